package duration;

/**
 * A duration held in one long: see {@link DurationKt} for its encoding.
 */
public abstract class TimeSpan {

    /**
     * @return the duration with this raw encoded value.
     */
    public static long of(long rawValue) {
        return rawValue;
    }
}
