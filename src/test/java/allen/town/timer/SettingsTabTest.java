/*
 * Exercises the settings screen through HomeActivity under Robolectric, advancing the main
 * looper's clock with idleFor so timed work runs. The long test records every data source given to
 * a MediaPlayer in played, flips every setting, and rebuilds the activity as an app restart. It
 * then runs a stored Tabata to see which effects fire. The other two tests call
 * My_Settings.maybeShowInterstitial directly and check when the speech switch may turn on. Static
 * hooks such as the media player providers, the AsyncTask executor and the TtsLanguageUtil fields
 * are set inside the tests that need them.
 */
package allen.town.timer;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;
import app.storage.TimerTabata;
import app.storage.TtsLanguageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * The installed and toggled arrays below are indexed in this same order, so a new switch needs
     * an entry in both.
     */
    private static final int[] SWITCHES = {R.id.sounds_switch, R.id.tts_switch, R.id.vibration_2,
            R.id.flight_s2, R.id.screen_flash2, R.id.ducking2, R.id.rotation2};

    /**
     * Filled by the media info provider with one entry per source a player is given, and cleared
     * at the restart.
     */
    private final List<DataSource> played = new ArrayList<>();

    private static Fragment screen(HomeActivity activity) {
        // The tab screen shown is a child fragment of the TabRootFragment in realtabcontent, found
        // there by the fragment container id.
        return ((TabRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent))
                .getChildFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void open(HomeActivity activity, int button) {
        activity.findViewById(button).performClick();
        // One second of looper time lets delayed posts from the click run, not only the immediate
        // ones.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DataSource alert(HomeActivity activity, String name) throws Exception {
        // Turns the asset's start offset inside the apk into a DataSource, the same way the
        // transform in the first test turns a player's file descriptor. The two compare equal when
        // a player opened that asset.
        return DataSource.toDataSource(String.valueOf(activity.getAssets().openFd("alert/" + name).getStartOffset()));
    }

    /** Starts the stored Tabata (prepare 4 s, one work of 4 s) and runs it to its end. */
    private static void runWorkout(HomeActivity activity) {
        open(activity, R.id.b1);
        activity.findViewById(R.id.start).performClick();
        // 4 s of prepare and 4 s of work end at 8 s, so 8500 ms leaves 500 ms for the end to be
        // handled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
    }

    @Test
    public void everySwitchAlertSoundAndTimeFormatSurviveARestartAndDriveTheTimer() throws Exception {
        // sounds are told apart by their place in the resources apk
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        // Every sound reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds); return new ShadowMediaPlayer.MediaInfo(100, 0); });
        // players refuse calls in the wrong state, as a device's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // The Tabata that runWorkout and the timed run after the restart rely on.
        new TimerTabata().updateTabata(activity, 1, 4000, 4000, 1000, 1, 1, 0);
        open(activity, R.id.b1);
        open(activity, R.id.b5);
        // The test calls the engine's init listener with SUCCESS itself, so speech counts as ready
        // before the switches are checked.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // stored at install: sounds, speech, vibration, ducking on; torch, screen flash, rotation off
        boolean[] installed = {true, true, true, false, false, true, false};
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(installed[i], ((Switch) activity.findViewById(SWITCHES[i])).isChecked());
        }
        // Rotation stored off gives SENSOR_PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("Beep", text(activity, R.id.sound_info));
        // the volume slider sets the music stream's volume
        ((SeekBar) activity.findViewById(R.id.s_volume)).setProgress(5);
        // The slider maps one to one: progress 5 sets the music stream's volume to 5.
        assertEquals(5, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));

        // alert sound: the dialog lists assets/alert, a tap plays the sound, Done keeps it
        activity.findViewById(R.id.alert_sound).performClick();
        Dialog sounds = ShadowDialog.getLatestDialog();
        ListView list = sounds.findViewById(R.id.listsong);
        ShadowLooper.idleMainLooper();
        // Three sounds come from assets/alert; child 1 is Bell, and item 2 is Whistle, as the
        // played source shows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bell", ((TextView) list.getChildAt(1).findViewById(R.id.alert)).getText().toString());
        shadowOf(list).performItemClick(2);
        ShadowLooper.idleMainLooper();
        // The newest entry is compared, because played keeps every source given so far.
        assertEquals(alert(activity, "Whistle.wav"), played.get(played.size() - 1));
        // tapped while Whistle still plays
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(alert(activity, "Bell.wav"), played.get(played.size() - 1));
        sounds.findViewById(R.id.done).performClick();
        // Done keeps the last sound tapped, Bell, not the first, Whistle.
        assertEquals("Bell", text(activity, R.id.sound_info));

        // time format: the third format, Done stores it
        activity.findViewById(R.id.time_format).performClick();
        Dialog formats = ShadowDialog.getLatestDialog();
        formats.findViewById(R.id.format3).performClick();
        formats.findViewById(R.id.done).performClick();
        // format3 shows hundredths, as the timer later does with 00:04.00 after the restart.
        assertEquals("00:00.00", text(activity, R.id.time_format_info));

        // torch on a device without a flash: an alert, and the switch goes back off
        Switch torch = activity.findViewById(R.id.flight_s2);
        torch.performClick();
        assertEquals("Sorry, your device doesn't support flash light!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without FEATURE_CAMERA_FLASH the torch switch is refused. The feature is turned on next,
        // so the later flip stays on.
        assertFalse(torch.isChecked());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        for (int id : SWITCHES) {
            // One click flips each switch, so toggled below is exactly the negation of installed.
            activity.findViewById(id).performClick();
        }
        // Rotation on gives SCREEN_ORIENTATION_USER.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

        // restart the app from the Settings tab: it opens again on the first tab
        controller.pause().stop().destroy();
        // From here on, only plays after the restart are counted.
        played.clear();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // A back-facing camera with a flash unit, added once the new activity exists, lets the
        // torch really turn on.
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // The engine that the new activity created. Speech is off, so nothing may be spoken into
        // it.
        TextToSpeech timerSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        CameraManager cameras = (CameraManager) activity.getSystemService(android.content.Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        // Counts down when any camera's torch turns on, which the timer run must cause within five
        // seconds.
        CountDownLatch torchLit = new CountDownLatch(1);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) torchLit.countDown();
            }
        }, null);

        // the timer shows the stored format and lets the screen turn
        open(activity, R.id.b1);
        // The stored 4 s of prepare, shown in the stored format3.
        assertEquals("00:04.00", text(activity, R.id.textView));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        View background = screen(activity).getView().findViewById(R.id.relativeLayout12);
        activity.findViewById(R.id.start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // 20 ms after start, the flash background already has a non-zero colour.
        assertNotEquals(0, ((ColorDrawable) background.getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        // With sounds, vibration and speech off, the whole run leaves no play, no vibration time
        // and no spoken text.
        assertTrue(played.isEmpty());
        assertEquals(0, shadowOf((Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(timerSpeech).getLastSpokenText());
        assertTrue(torchLit.await(5, TimeUnit.SECONDS));

        // the settings screen shows every stored state
        open(activity, R.id.b5);
        boolean[] toggled = {false, false, false, true, true, false, true};
        for (int i = 0; i < SWITCHES.length; i++) {
            // The switch's resource name is the assertion message, so a failure names the switch.
            assertEquals(activity.getResources().getResourceEntryName(SWITCHES[i]),
                    toggled[i], ((Switch) activity.findViewById(SWITCHES[i])).isChecked());
        }
        assertEquals("Bell", text(activity, R.id.sound_info));
        assertEquals("00:00.00", text(activity, R.id.time_format_info));

        // sounds back on: the last seconds beep and the phase ends with the stored alert
        activity.findViewById(R.id.sounds_switch).performClick();
        // played was cleared at the restart, and the earlier run added nothing, so these plays
        // come from this run only.
        runWorkout(activity);
        assertTrue(played.contains(alert(activity, "Beep.wav")));
        assertTrue(played.contains(alert(activity, "Bell.wav")));
    }

    @Test
    public void interstitialShowsAtMostOncePerIntervalByTheStoredTime() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.b5).performClick();
        ShadowLooper.idleMainLooper();
        My_Settings settings = (My_Settings) screen(activity);
        PrefsHelper prefs = new PrefsHelper();
        // A 300 interval, set straight on the static field.
        TtsLanguageUtil.adIntervalSeconds = 300;
        // Nothing stored yet reads as "", and the first call stores its time.
        assertEquals("", prefs.loadString(activity, "interst"));
        settings.maybeShowInterstitial(1000);
        assertEquals("1000", prefs.loadString(activity, "interst"));
        // 1300 - 1000 = 300 is not more than the interval, so the stored time stays. 1301 is one
        // past it and is stored.
        settings.maybeShowInterstitial(1300);
        assertEquals("1000", prefs.loadString(activity, "interst"));
        settings.maybeShowInterstitial(1301);
        assertEquals("1301", prefs.loadString(activity, "interst"));
    }

    @Test
    public void speechTurnsOnOnlyOnceTheEngineIsReadyAndChecksTheLanguage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        open(activity, R.id.b1);
        open(activity, R.id.b5);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Switch speech = activity.findViewById(R.id.tts_switch);
        // Two clicks come before the engine is ready, and the switch ends off with a toast about
        // missing voice data.
        speech.performClick();
        speech.performClick();
        assertFalse(speech.isChecked());
        assertEquals("You don\u2019t have installed any speech voice data in your mobile.", ShadowToast.getTextOfLatestToast());
        // Once init reports SUCCESS, one click turns speech on and sets ttsEnable to 1.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speech.performClick();
        assertTrue(speech.isChecked());
        assertEquals(1, TtsLanguageUtil.ttsEnable);
        // A later init ERROR turns the switch back off and sets ttsEnable to 0.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertFalse(speech.isChecked());
        assertEquals(0, TtsLanguageUtil.ttsEnable);

        // the device's language counts when the engine has it and the app lists it
        assertFalse(TtsLanguageUtil.isLocaleSupported(tts));
        // an engine that answers for the device's country as well
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        assertTrue(TtsLanguageUtil.isLocaleSupported(tts));
        ShadowTextToSpeech.addLanguageAvailability(new Locale(Locale.getDefault().getLanguage()));
        assertTrue(TtsLanguageUtil.isLocaleSupported(tts));
        // The qualifiers switch the app's resources to Polish and setDefault switches the JVM
        // locale, so getSystemLocale reports pl. The engine has pl, yet the check fails, so pl is
        // a language the app does not list.
        RuntimeEnvironment.setQualifiers("pl");
        Locale.setDefault(new Locale("pl"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pl"));
        assertEquals("pl", TtsLanguageUtil.getSystemLocale().getLanguage());
        assertFalse(TtsLanguageUtil.isLocaleSupported(tts));
    }
}
