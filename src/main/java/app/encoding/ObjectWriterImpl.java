/*
 * Serializes an object graph as UTF-8 JSON to an output stream. write picks a route by type: null,
 * strings, booleans and numbers are written directly. A class with an object encoder becomes a
 * braced object, and that encoder calls add back on this writer for each field. A class with a
 * value encoder writes through the shared value context, and anything else goes to the fallback
 * encoder. add and write recurse into each other, and firstField decides where commas go.
 */
package app.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import utils.JsonEncoder;

/**
 * Writes an object structure as JSON: texts, booleans and numbers as they are, other objects
 * through their encoders.
 */
class ObjectWriterImpl implements ObjectEncoderContext, ObjectWriter {

  private final OutputStream out;
  private final Map objectEncoders;
  private final Map valueEncoders;
  private final ObjectEncoder fallbackEncoder;
  private final EncoderContextImpl valueContext = new EncoderContextImpl(this);
  /**
   * True until the object being written has a field, so add writes a comma only before the second
   * and later fields.
   */
  private boolean firstField = true;

  ObjectWriterImpl(OutputStream out, Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
    this.out = out;
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  private void append(String text) throws IOException {
    out.write(text.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public void write(Object obj) throws IOException {
    if (obj == null) {
      append("null");
    } else if (obj instanceof String) {
      append(JsonEncoder.encode((String) obj));
    } else if (obj instanceof Boolean || obj instanceof Number) {
      append(obj.toString());
    } else if (objectEncoders.containsKey(obj.getClass())) {
      // Saved and restored around the nested object so its fields leave the outer comma state
      // intact, e.g. {"a":{"x":1},"b":2} still gets its comma before "b".
      boolean outerFirstField = firstField;
      firstField = true;
      append("{");
      ((ObjectEncoder) objectEncoders.get(obj.getClass())).encode(obj, this);
      append("}");
      firstField = outerFirstField;
    } else if (valueEncoders.containsKey(obj.getClass())) {
      valueContext.reset(this, false);
      ((ObjectEncoder) valueEncoders.get(obj.getClass())).encode(obj, valueContext);
    } else {
      fallbackEncoder.encode(obj, this);
    }
  }

  @Override
  public ObjectEncoderContext add(String name, Object value) throws IOException {
    if (!firstField) {
      append(",");
    }
    firstField = false;
    append(JsonEncoder.encode(name) + ":");
    write(value);
    return this;
  }

  void writeString(ObjectWriter writer, String value, boolean ignoreNulls) throws IOException {
    if (value != null || !ignoreNulls) {
      writer.write(value);
    }
  }

  void writeBoolean(ObjectWriter writer, boolean value, boolean ignoreNulls) throws IOException {
    writer.write(value);
  }
}
