/*
 * Stand-in for the analytics service, which is not part of this app: it logs what it is
 * given and sends nothing.
 */
package analytics;

import android.content.Context;
import android.util.Log;

public abstract class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void init(Context context) {
        Log.i(TAG, "Analytics stand-in started for " + context.getPackageName());
    }

    public static void track(String data) {
        Log.i(TAG, "Tracked: " + data);
    }
}
