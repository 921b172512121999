/*
 * Stand-in for the analytics service's settings: analytics is off, as no service is there.
 */
package analytics;

public class AnalyticsSettings {

    private final boolean enabled;

    private AnalyticsSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public static AnalyticsSettings getCurrent() {
        return new AnalyticsSettings(false);
    }

    /**
     * @return the setting as the page's setGASetting takes it.
     */
    @Override
    public String toString() {
        return String.valueOf(enabled);
    }
}
