/*
 * Encodes a duration by shifting its count left one bit and storing a unit flag in the low bit, 0
 * for nanoseconds and 1 for milliseconds, then passing it to TimeSpan.of. Values use nanoseconds
 * when they fit and otherwise fall back to clamped milliseconds.
 */
package duration;

import checks.NullChecks;

import ranges.LongInterval;
import ranges.RangeUtils;

public abstract class DurationKt {

    public static final long makeRawDuration(long j, int i) {
        return encodeWithFlag(j, i);
    }

    public static final long makeMillisDuration(long j) {
        return encodeMillis(j);
    }

    public static final long millisToNanos(long j) {
        return scaleMillisToNanos(j);
    }

    private static final long encodeWithFlag(long j, int i) {
        return TimeSpan.of((j << 1) + i);
    }

    private static final long encodeMillis(long j) {
        // For example, 5 ms becomes 11, while encodeNanos(5) gives 10.
        return TimeSpan.of((j << 1) + 1L);
    }

    private static final long encodeNanos(long j) {
        return TimeSpan.of(j << 1);
    }

    private static final long scaleMillisToNanos(long j) {
        return j * 1000000;
    }

    public static final long durationOfInt(int i, TimeSpanUnit unit) {
        NullChecks.checkParameterNotNull(unit, "unit");
        return unit.compareTo(TimeSpanUnit.SECONDS) <= 0 ? encodeNanos(DurationUnitsKt.convertUnitSafe(i, unit, TimeSpanUnit.NANOSECONDS)) : durationOfLong(i, unit);
    }

    // Values outside the nanosecond range are converted to milliseconds and clamped.
    public static final long durationOfLong(long j, TimeSpanUnit unit) {
        NullChecks.checkParameterNotNull(unit, "unit");
        TimeSpanUnit nanoseconds = TimeSpanUnit.NANOSECONDS;
        // The bound is converted into the caller's unit so the range test itself cannot overflow;
        // 5 SECONDS falls inside and becomes 5000000000 ns.
        long maxInUnit = DurationUnitsKt.convertUnitSafe(4611686018426999999L, nanoseconds, unit);
        if (new LongInterval(-maxInUnit, maxInUnit).contains(j)) {
            return encodeNanos(DurationUnitsKt.convertUnitSafe(j, unit, nanoseconds));
        }
        // Clamping to 2^62−1 keeps the shift inside a long: (2^62−1)·2+1 equals Long.MAX_VALUE.
        return encodeMillis(RangeUtils.coerceIn(DurationUnitsKt.convertUnit(j, unit, TimeSpanUnit.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
    }
}
