package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes an object structure into an output stream.
 */
public class DataEncoder {

  private final Map objectEncoders;
  private final Map valueEncoders;
  private final ObjectEncoder fallbackEncoder;

  DataEncoder(Map objectEncoders,
                       Map valueEncoders, ObjectEncoder fallbackEncoder) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * @return new {@link Builder} for DataEncoder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Encode an object structure into provided {@link OutputStream}
   *
   * @param obj Object to encode
   * @param out Destination {@link OutputStream}
   * @throws IOException if writing to the stream fails
   */
  public void encodeTo(Object obj, OutputStream out) throws IOException {
    // A new writer is built for every call, so nothing from one encoding carries into the next;
    // only the encoder maps and fallback are shared.
    ObjectWriterImpl objectWriter = new ObjectWriterImpl(out, objectEncoders, valueEncoders, fallbackEncoder);
    objectWriter.write(obj);
  }

  /**
   * Encode an object structure into a byte array
   *
   * @param obj Object to encode
   * @return Encoded bytes
   */
  public byte[] encode(Object obj) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      encodeTo(obj, os);
    } catch (IOException ex) {
      // Shall not happen
    }
    // If encodeTo throws partway, the exception is dropped and whatever bytes were already written
    // are returned.
    return os.toByteArray();
  }

  /**
   * Configuration builder for DataEncoder
   */
  public static final class Builder implements Configurator {

    private final Map objectEncoders = new HashMap();
    private final Map valueEncoders = new HashMap();
    private ObjectEncoder fallbackEncoder = defaultEncoder;

    /**
     * The default fallback throws EncodingException naming the object's canonical class name
     * instead of writing anything.
     */
    private static final ObjectEncoder defaultEncoder =
      (obj, context) -> throwNoEncoder(obj, (ObjectEncoderContext) context);

    private static void throwNoEncoder(Object obj, ObjectEncoderContext ctx) {
      throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    /**
     * Create new {@link DataEncoder}
     * @return new ready to use {@link DataEncoder}
     */
    public DataEncoder build() {
      // The maps are copied, so registering more encoders on this builder later does not change an
      // encoder already built.
      return new DataEncoder(
        new HashMap(objectEncoders),
        new HashMap(valueEncoders),
        fallbackEncoder);
    }

    public Builder configure(ConfigurationBlock block) {
      block.configure(this);
      return this;
    }

    @Override
    public Builder registerEncoder(Class cls, ObjectEncoder enc) {
      // Registering an object encoder removes any value encoder for the same class, so the builder
      // keeps at most one of the two per class.
      objectEncoders.put(cls, enc);
      valueEncoders.remove(cls);
      return this;
    }
  }
}
