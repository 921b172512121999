package app.encoding;

import java.io.IOException;

public interface ObjectEncoderContext {

    /**
     * Adds a named field, encoding its value.
     */
    ObjectEncoderContext add(String name, Object value) throws IOException;
}
