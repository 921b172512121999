/*
 * Pairs each constant with the java.util.concurrent TimeUnit of the same name, which toTimeUnit
 * returns for conversions.
 */
package duration;

import java.util.concurrent.TimeUnit;

/**
 * Units of a duration, from the finest to the coarsest.
 */
public enum TimeSpanUnit {

    NANOSECONDS(TimeUnit.NANOSECONDS),
    MICROSECONDS(TimeUnit.MICROSECONDS),
    MILLISECONDS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS),
    MINUTES(TimeUnit.MINUTES),
    HOURS(TimeUnit.HOURS),
    DAYS(TimeUnit.DAYS);

    private final TimeUnit timeUnit;

    TimeSpanUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public TimeUnit toTimeUnit() {
        return timeUnit;
    }
}
