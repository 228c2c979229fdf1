// Stand-in for the ad service's interstitial: it loads and shows nothing.
package ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAds {

    public void init(Activity activity) {
    }

    public void load(Context context) {
    }

    public void show() {
    }
}
