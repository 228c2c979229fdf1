// Stand-in for the analytics service's start-up: it starts nothing.
package services;

import android.content.Context;

public class AnalyticsManager {

    public static void init(Context context) {
    }
}
