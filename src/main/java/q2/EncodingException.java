package q2;

public class EncodingException extends RuntimeException {

    public EncodingException(String message) {
        super(message);
    }
}
