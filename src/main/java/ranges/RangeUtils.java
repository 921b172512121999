package ranges;

public abstract class RangeUtils {

    /**
     * @return the value, or the nearer bound when it lies outside them.
     */
    public static long coerceIn(long value, long minimum, long maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
