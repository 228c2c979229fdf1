/*
 * Static helpers that lock an activity to portrait or reverse portrait by sensor, or hand
 * orientation back to the user's setting.
 */
package app.storage;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenOrientation {

    public static void lockSensorPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

}
