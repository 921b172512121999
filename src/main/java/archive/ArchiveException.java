package archive;

/**
 * A file that is not a readable zip archive.
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
