/*
 * Checks the packed duration encoding: the count is shifted left one bit, with a low bit of 0 for
 * nanoseconds and 1 for milliseconds. A value stays in nanoseconds while it fits and otherwise
 * moves to milliseconds, clamped to the largest count the encoding holds.
 */
package duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DurationKtTest {

    @Test
    public void countsInAUnitAreEncodedInNanosecondsOrMilliseconds() {
        // 3 ns packs to 3<<1 = 6. 5 ms fits in nanoseconds, so it packs as 5,000,000<<1 =
        // 10,000,000.
        assertEquals(6, DurationKt.durationOfInt(3, TimeSpanUnit.NANOSECONDS));
        assertEquals(10_000_000, DurationKt.durationOfInt(5, TimeSpanUnit.MILLISECONDS));
        assertEquals(2 * 60_000_000_000L, DurationKt.durationOfInt(1, TimeSpanUnit.MINUTES));
        // This is the largest nanosecond count still kept in nanoseconds.
        assertEquals(2 * 4_611_686_018_426_999_999L, DurationKt.durationOfLong(4_611_686_018_426_999_999L, TimeSpanUnit.NANOSECONDS));

        long days = 200L * 365 * 24 * 60 * 60 * 1000;
        // 200 years of days overflow the nanosecond range, so they are kept in milliseconds with
        // the low bit 1.
        assertEquals((days << 1) + 1, DurationKt.durationOfLong(200L * 365, TimeSpanUnit.DAYS));
        // Counts beyond the range are clamped to 2^62-1 milliseconds, and to its negative for
        // Long.MIN_VALUE.
        assertEquals((4_611_686_018_427_387_903L << 1) + 1, DurationKt.durationOfLong(Long.MAX_VALUE, TimeSpanUnit.DAYS));
        assertEquals((-4_611_686_018_427_387_903L << 1) + 1, DurationKt.durationOfLong(Long.MIN_VALUE, TimeSpanUnit.HOURS));
    }

    @Test
    public void rawEncodingsAndConversions() {
        // 5 with unit bit 1 packs to (5<<1)+1 = 11, the same as 5 ms packed directly.
        assertEquals(11, DurationKt.makeRawDuration(5, 1));
        assertEquals(11, DurationKt.makeMillisDuration(5));
        assertEquals(7_000_000, DurationKt.millisToNanos(7));

        // Kotlin's null check on the unit parameter throws before any conversion.
        NullPointerException error = assertThrows(NullPointerException.class, () -> DurationKt.durationOfLong(1, null));
        assertEquals("Parameter specified as non-null is null: unit", error.getMessage());
    }
}
