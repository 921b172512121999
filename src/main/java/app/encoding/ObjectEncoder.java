package app.encoding;

import java.io.IOException;

/**
 * Writes an object through a context: an object encoder adds the object's fields to an
 * {@link ObjectEncoderContext}, a value encoder gives one value to a {@link ValueEncoderContext}.
 */
public interface ObjectEncoder<C> {

    void encode(Object obj, C context) throws IOException;
}
