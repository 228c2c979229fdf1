// Stand-in for the ad service's banner: it shows nothing.
package ads;

import android.content.Context;
import android.view.View;

public class BannerAds {

    public void init(View root, Context context) {
    }

    public void show(View root, Context context) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
