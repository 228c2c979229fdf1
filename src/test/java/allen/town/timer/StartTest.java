/*
 * Launches HomeActivity once on a fresh Robolectric install. It checks that the timer database
 * file now exists and that the first screen shows the stored tabata before anything is started.
 */
package allen.town.timer;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallCopiesTheDatabaseAndShowsTheTabataTimer() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs whatever the launch posted to the main looper, so the screen is read only after
        // that work has run.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getDatabasePath("timer.sqlite").exists());
        // stored tabata: prepare 10 s, work 20 s, rest 10 s, 8 rounds, 1 cycle
        assertEquals("PREPARE", ((TextView) activity.findViewById(R.id.info_timer)).getText().toString());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        // 04:00 is 10 s prepare + 8 × 20 s Work + 7 × 10 s Rest = 240 s, since no Rest follows the
        // last round, as the traces in TimerTabsTest show.
        assertEquals("04:00", ((TextView) activity.findViewById(R.id.total_timer)).getText().toString());
    }
}
