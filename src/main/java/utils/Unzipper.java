package utils;

/**
 * Unzipping an edition: the listener follows its progress and may cancel it.
 */
public abstract class Unzipper {

    public interface ProgressListener {
        boolean isCancelled();

        void onProgress(int progress);
    }
}
