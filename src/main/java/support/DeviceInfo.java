/*
 * Builds a three-line text: manufacturer and model, the Android release with its API level, and
 * the app's version name followed by its version code in parentheses.
 */
package support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The device and app versions that feedback mails carry.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getSummary() {
        // Stays empty when the package lookup throws, so a summary is still returned.
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp: " + appVersion;
    }
}
