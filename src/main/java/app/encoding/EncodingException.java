/*
 * Unchecked error for failures in encoding, carrying only a message.
 */
package app.encoding;

public class EncodingException extends RuntimeException {

    public EncodingException(String message) {
        super(message);
    }
}
