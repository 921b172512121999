/*
 * Forwards one value per use to the owner's write methods, along with the target writer and
 * null-skipping flag set by the last reset. reset must run before each value; it clears the guard,
 * so a second add without a reset throws EncodingException.
 */
package app.encoding;

import java.io.IOException;

/**
 *  Accepts a single value and writes it through its owning {@link ObjectWriterImpl}.
 */
class EncoderContextImpl implements ValueEncoderContext {

  private ObjectWriter context;
  private boolean encoded = false;
  private boolean ignoreNulls = false;
  private final ObjectWriterImpl owner;


  EncoderContextImpl(ObjectWriterImpl owner) {
    this.owner = owner;
  }

  /**
   * The flag is set before the write, so a write that throws still counts as the one value.
   */
  private void ensureSingleValue() {
    if(encoded) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    encoded = true;
  }

  @Override
  public ValueEncoderContext add(String value) throws IOException {
    ensureSingleValue();
    owner.writeString(context, value, ignoreNulls);
    return this;
  }

  @Override
  public ValueEncoderContext add(boolean value) throws IOException {
    ensureSingleValue();
    owner.writeBoolean(context, value, ignoreNulls);
    return this;
  }

  void reset(ObjectWriter objectWriter, boolean ignoreNulls) {
    this.encoded = false;
    this.context = objectWriter;
    this.ignoreNulls = ignoreNulls;
  }

}
