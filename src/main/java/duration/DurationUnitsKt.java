/*
 * Converts counts between TimeSpanUnit values through their java.util.concurrent.TimeUnit forms.
 * TimeUnit.convert truncates toward a coarser unit, so 1500 ms gives 1 s, and it saturates at the
 * long limits.
 */
package duration;

import checks.NullChecks;

abstract class DurationUnitsKt {

    public static final long convertUnit(long j, TimeSpanUnit sourceUnit, TimeSpanUnit targetUnit) {
        NullChecks.checkParameterNotNull(sourceUnit, "sourceUnit");
        NullChecks.checkParameterNotNull(targetUnit, "targetUnit");
        return targetUnit.toTimeUnit().convert(j, sourceUnit.toTimeUnit());
    }

    public static final long convertUnitSafe(long j, TimeSpanUnit sourceUnit, TimeSpanUnit targetUnit) {
        NullChecks.checkParameterNotNull(sourceUnit, "sourceUnit");
        NullChecks.checkParameterNotNull(targetUnit, "targetUnit");
        return targetUnit.toTimeUnit().convert(j, sourceUnit.toTimeUnit());
    }
}
