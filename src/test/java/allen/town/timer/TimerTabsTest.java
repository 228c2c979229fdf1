/*
 * Drives HomeActivity under Robolectric with its main looper paused, writing timer settings into
 * the database before launch and then stepping the looper clock to check what the Tabata, Rounds
 * and Stopwatch tabs show at each point. Each test launches its own activity after freshProcess
 * has prepared the database. The helpers read phase, time, rounds and cycles as one string, so a
 * whole screen is compared at once. Other tests cover the reset dialog, switching tabs, the drawer
 * and Back, recreation, the torch pulse and the time formats selected through
 * TtsLanguageUtil.timeFormat.
 */
package allen.town.timer;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.storage.Stopwatch;
import app.storage.TimeFormatter;
import app.storage.TimerRounds;
import app.storage.TimerTabata;
import app.storage.TtsLanguageUtil;
import db.AssetDatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerTabsTest {

    private Application app;
    /**
     * Set by launch, or directly by tests that keep the controller; text, click and settleDrawer
     * all act on it, so they must not run before it is set.
     */
    private HomeActivity activity;

    /**
     * Runs before every test, so each starts from the database that createDataBase makes, and only
     * then are its own settings written in by the update calls.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new AssetDatabaseHelper(app).createDataBase();
    }

    /**
     * Builds HomeActivity through create, start and resume, then runs only what is already due;
     * the looper clock does not move, so a timer stays put until idle is given a positive time.
     */
    private void launch() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(0);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due, delayed
     * ones included; idle(0) runs only what is due now. Timer ticks therefore follow these calls,
     * not wall time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Phase label, time, rounds left and cycles left, as the screen shows them. */
    private String screen() {
        // For example "WORK 00:02 2 2" means Work with 00:02 showing, 2 rounds left and 2 cycles
        // left.
        return text(R.id.info_timer) + " " + text(R.id.textView) + " " + text(R.id.round) + " " + text(R.id.cycle);
    }

    /** The drawer slides in as it is drawn, frame by frame. */
    private void settleDrawer() {
        // The 480×800 bitmap gives the decor view a surface to draw into. Sixty steps of 16 ms
        // advance the looper about 960 ms, with a draw after each step, so the slide can finish
        // before the caller checks it.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void click(int id) {
        // performClick calls the listener directly, and idle(0) then runs anything the listener
        // posted.
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void tabataRunsEveryPhaseInOrderPausesAndEnds() {
        // Durations are in ms, as the trace below bears out: prepare 2 s, Work 3 s, Rest 1 s, 2
        // rounds, 2 cycles and 2 s between cycles (RBC). The total is 00:18: 2 + 4 × 3 Work + 2 ×
        // 1 Rest + 2 RBC, because the last round of a cycle has no Rest after it.
        new TimerTabata().updateTabata(app, 0, 2000, 3000, 1000, 2, 2, 2000);
        launch();
        assertEquals("PREPARE 00:02 2 2", screen());
        assertEquals("00:18", text(R.id.total_timer));

        click(R.id.start);
        idle(1000);
        assertEquals("PREPARE 00:00 2 2", screen());
        assertEquals("PAUSE", text(R.id.start_info));
        // 2.5 s in, Work began at 2 s, so 2.5 s remain and the display floors that to 00:02. The
        // total floors 15.5 s to 00:15, and the next-up panel names the Rest that follows.
        idle(1500);
        assertEquals("WORK 00:02 2 2", screen());
        assertEquals("00:15", text(R.id.total_timer));
        assertEquals("REST 00:01", text(R.id.info_count4) + " " + text(R.id.count4));

        // Pauses at 2.5 s. Leaving the tab and coming back must keep the pause, and 5 s more of
        // looper time then changes nothing on screen.
        click(R.id.start);
        click(R.id.b2);                   // another tab and back: still paused
        click(R.id.b1);
        assertEquals("RESUME", text(R.id.start_info));
        idle(5000);
        assertEquals("WORK 00:02 2 2", screen());
        // Resumes from 2.5 s of the workout, which is the time the elapsed comments below count
        // from.
        click(R.id.start);
        idle(3000);                       // 5.5 s of the workout
        // Work ran from 2 to 5 s. The rounds count drops as the first round ends, and 0.5 s of
        // Rest remains.
        assertEquals("REST 00:00 1 2", screen());
        idle(2000);                       // 7.5 s
        // With one round left in this cycle, the panel shows RBC as next instead of Rest.
        assertEquals("WORK 00:01 1 2", screen());
        assertEquals("RBC 00:02", text(R.id.info_count4) + " " + text(R.id.count4));
        idle(3000);                       // 10.5 s
        // The second Work ended at 9 s, closing cycle one. RBC runs from 9 to 11 s, rounds go back
        // to 2 and cycles drop to 1.
        assertEquals("RBC 00:00 2 1", screen());
        idle(2000);                       // 12.5 s
        assertEquals("WORK 00:01 2 1", screen());
        idle(2000);                       // 14.5 s
        assertEquals("REST 00:00 1 1", screen());
        idle(2000);                       // 16.5 s
        assertEquals("WORK 00:01 1 1", screen());
        // At 18 s the last Work of the last cycle ends with no Rest or RBC after it, and the
        // screen returns to its starting values.
        idle(2000);                       // 18.5 s: done
        assertEquals("PREPARE 00:02 2 2", screen());
        assertEquals("START", text(R.id.start_info));
        assertEquals("00:18", text(R.id.total_timer));
    }

    @Test
    public void resetAsksFirstThenAbortsOrCarriesOn() {
        new TimerTabata().updateTabata(app, 0, 2000, 3000, 1000, 2, 2, 2000);
        launch();
        // Run to 2.5 s, half a second into Work.
        click(R.id.start);
        idle(2500);

        click(R.id.reset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog. The timer ran on while the dialog was up, so at 3.5 s Work
        // shows 1.5 s, floored to 00:01.
        dialog.findViewById(R.id.cancel_exit).performClick();
        idle(1000);
        assertFalse(dialog.isShowing());
        assertEquals("WORK 00:01 2 2", screen());

        click(R.id.reset);
        // OK aborts the run, and the screen goes back to the prepare values with START, as before
        // the first click.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_exit).performClick();
        idle(1000);
        assertEquals("PREPARE 00:02 2 2", screen());
        assertEquals("START", text(R.id.start_info));
    }

    @Test
    public void roundsTabRunsOneCycleWithoutRbc() {
        // Prepare 1 s, Work 2 s, Rest 1 s, 2 rounds. The total 00:06 is 1 + 2 × 2 + 1, with one
        // Rest between the rounds and no cycles, so the cycle view is hidden.
        new TimerRounds().updateTimerRounds(app, 0, 1000, 2000, 1000, 2);
        launch();
        click(R.id.b2);
        assertEquals("ROUNDS", text(R.id.t1));
        assertEquals(View.GONE, activity.findViewById(R.id.cycle).getVisibility());
        assertEquals("00:06", text(R.id.total_timer));

        click(R.id.start);
        idle(1500);
        // screen() still appends the hidden cycle view's text, so only the prefix is compared.
        assertTrue(screen().startsWith("WORK 00:01 2"));
        idle(2000);                       // 3.5 s
        assertTrue(screen().startsWith("REST 00:00 1"));
        idle(2000);                       // 5.5 s: the last round, no RBC after it
        // The last Work runs from 4 to 6 s, so 0.5 s is left and shown as 00:00.
        assertTrue(screen().startsWith("WORK 00:00 1"));
        idle(1000);                       // 6.5 s: done
        assertEquals("START", text(R.id.start_info));
        assertTrue(screen().startsWith("PREPARE 00:01 2"));
    }

    @Test
    public void stopwatchCountsWorkUpTowardsTheCapAndRepeats() {
        // Prepare 2 s, then a cap of 5 s for each Work, as the trace below shows.
        new Stopwatch().updateStopwatch(app, 0, 2000, 5000);
        launch();
        click(R.id.b3);
        assertEquals("STOPWATCH", text(R.id.t1));

        click(R.id.start);
        idle(500);
        assertEquals("PREPARE", text(R.id.info_timer));
        assertEquals("00:01", text(R.id.textView));
        idle(4000);                       // 2.5 s into the first Work
        assertEquals("TIME CAP", text(R.id.info_timer));
        // Work counts up: 2.5 s elapsed reads 00:02.
        assertEquals("00:02", text(R.id.textView));
        idle(4000);                       // 1.5 s into the second Work: still counting up
        assertEquals("TIME CAP", text(R.id.info_timer));
        // The second Work began at 7 s with no prepare in between. 00:06 is the first Work's 5 s
        // plus 1.5 s, so the count carries on rather than starting again at zero.
        assertEquals("00:06", text(R.id.textView));
        assertEquals("PAUSE", text(R.id.start_info));
    }

    @Test
    public void drawerSwitchesTabsAndBackOpensTheDrawerThenAsksToExit() {
        launch();
        // Each click must leave only its own button pressed. After the last one, b5, My_Settings
        // fills the tab's child fragment slot, and b4 then swaps in More_new.
        int[] buttons = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5};
        for (int pressed : buttons) {
            click(pressed);
            for (int b : buttons) {
                assertEquals(b == pressed, activity.findViewById(b).isPressed());
            }
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                .getChildFragmentManager().findFragmentById(R.id.fragment) instanceof My_Settings);
        click(R.id.b4);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                .getChildFragmentManager().findFragmentById(R.id.fragment) instanceof More_new);

        // The first Back, with the drawer closed, is expected to open the drawer. The slide
        // completes only as frames are drawn.
        activity.onBackPressed();
        settleDrawer();
        assertTrue(HomeActivity.drawerLayout.isDrawerOpen(Gravity.LEFT));

        // Back with the drawer open shows the exit dialog. Cancel keeps the activity running with
        // b4 still selected.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cancel_exit).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.b4).isPressed());

        // The next Back shows the dialog again, and OK finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedHomeShowsOneTabScreen() {
        // Keeps the controller so the same activity can be recreated, as on a configuration
        // change.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = home.get();
        click(R.id.b2);
        // After recreation, and again after another tab switch, realtabcontent must hold exactly
        // one child, so restored and new tab screens do not pile up.
        activity = home.recreate().get();
        idle(0);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.realtabcontent)).getChildCount());
        click(R.id.b3);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.realtabcontent)).getChildCount());
        assertEquals("STOPWATCH", text(R.id.t1));
    }

    @Test
    public void phaseRulesRestZeroAndLastRound() {
        // rest 0: Work follows Work, and the next-up panel shows no Rest
        new TimerTabata().updateTabata(app, 0, 1000, 2000, 0, 2, 1, 5000);
        launch();
        // 00:05 is 1 s prepare + 2 × 2 s Work. Rest 0 adds nothing, and the 5 s RBC is not counted
        // because there is a single cycle.
        assertEquals("00:05", text(R.id.total_timer));
        click(R.id.start);
        idle(1500);
        assertEquals("WORK 00:01 2 1", screen());
        assertEquals("", text(R.id.info_count4));
        idle(2000);                       // 3.5 s: the second Work, the last round of the last cycle
        assertEquals("WORK 00:01 1 1", screen());
        // On the last round of the last cycle nothing comes next, so the panel's time is empty as
        // well.
        assertEquals("", text(R.id.count4));
        idle(2000);                       // 5.5 s: done
        assertEquals("START", text(R.id.start_info));
    }

    @Test
    public void torchPulseFlashesThreeTimesAndEndsOff() throws Exception {
        // A back-facing camera that reports a flash unit, added to the CameraManager only after
        // the activity is up.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        launch();
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", camera);
        // Synchronized because the torch callback may run on a thread other than the test's.
        List<Boolean> torch = Collections.synchronizedList(new ArrayList<>());
        // With a null handler, the framework delivers callbacks on the registering thread's
        // looper, which here is the main one.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        TabataRoundsStopWatch_Fragment timer = (TabataRoundsStopWatch_Fragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.realtabcontent).getChildFragmentManager().findFragmentById(R.id.fragment);
        timer.torchPulse();
        // Sleeps in real time, which the looper clock does not count, giving the pulse 1.5 s.
        // idle(0) then delivers any callbacks still queued on the main looper.
        Thread.sleep(1500);
        idle(0);
        // Three on/off pairs, with the torch left off at the end.
        assertEquals(Arrays.asList(true, false, true, false, true, false), torch);
    }

    @Test
    public void timeFormatsChosenInSettings() {
        TimeFormatter formatter = new TimeFormatter();
        long ms = 3725432;                // 1 h 2 min 5.432 s
        // timeFormat is a static setting read by every formatter. 1 gives minutes and seconds and
        // drops the hour, 2 and 3 add tenths and hundredths, 4 gives only the seconds within the
        // minute, and 0 gives an empty string.
        TtsLanguageUtil.timeFormat = 1;
        assertEquals("02:05", formatter.formatTime(ms));
        TtsLanguageUtil.timeFormat = 2;
        assertEquals("02:05.4", formatter.formatTime(ms));
        TtsLanguageUtil.timeFormat = 3;
        assertEquals("02:05.43", formatter.formatTime(ms));
        TtsLanguageUtil.timeFormat = 4;
        assertEquals("5", formatter.formatTime(ms));
        TtsLanguageUtil.timeFormat = 0;
        assertEquals("", formatter.formatTime(ms));
    }
}
