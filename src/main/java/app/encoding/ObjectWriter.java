package app.encoding;

import java.io.IOException;

/**
 * Writes encoded values to its output.
 */
public interface ObjectWriter {

    void write(Object obj) throws IOException;
}
