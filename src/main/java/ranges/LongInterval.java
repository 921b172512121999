package ranges;

/**
 * The longs from start to end, both included.
 */
public class LongInterval {

    private final long start;
    private final long end;

    public LongInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public boolean contains(long value) {
        return start <= value && value <= end;
    }
}
