// Stand-in for the ad service's start-up: it starts nothing.
package services;

import android.content.Context;

public class AdManager {

    public static void init(Context context) {
    }
}
