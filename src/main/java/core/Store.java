package core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Facts about the installed app.
 */
public class Store {

    private final Context context;

    public Store(Context context) {
        this.context = context;
    }

    /**
     * @return the app's version code, 0 when it cannot be read.
     */
    public int getVersion() {
        try {
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
