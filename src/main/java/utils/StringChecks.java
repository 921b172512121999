package utils;

public abstract class StringChecks {

    /**
     * @return true for "true" in any case.
     */
    public static boolean isTrue(String text) {
        return Boolean.parseBoolean(text);
    }
}
