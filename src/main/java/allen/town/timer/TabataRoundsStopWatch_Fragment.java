/*
 * Runs an interval workout screen with three modes chosen by TtsLanguageUtil.themeIndex. Modes 0
 * and 1 count down a Prepare, Work, Rest and RBC sequence, and mode 2 repeats Work under a time
 * cap that counts up. Two PhaseCountdown objects run side by side: one for the current phase and
 * one named "Total". Their onTick and onPhaseEnd callbacks feed refreshTimer and onPhaseComplete,
 * which redraw the views and start the next phase. The state string goes from START to PAUSE on a
 * start tap, flips between PAUSE and RESUME on later taps, and returns to START when the last
 * phase ends or the workout is reset. Cues such as speech, beeps, vibration and screen or torch
 * flashes hang off one-shot flags that are re-armed at every phase end.
 */
package allen.town.timer;

import allen.town.timer.advanced_class.AutoResizeTextView;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.natasa.progressviews.CircleProgressBar;

import ads.InterstitialAds;
import app.countdown.PhaseCountdown;
import app.listeners.CountdownCallback;
import app.listeners.CountdownListener;
import app.prefs.PrefsHelper;
import app.storage.PhaseViewUpdater;
import app.storage.ScreenOrientation;
import app.storage.Stopwatch;
import app.storage.TimeFormatter;
import app.storage.TimerRounds;
import app.storage.TimerTabata;
import app.storage.TtsLanguageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TabataRoundsStopWatch_Fragment extends Fragment implements CountdownCallback, CountdownListener {

    /**
     * Focus changes are ignored. This single listener object is shared by requestAudioFocus and
     * releaseAudioFocus, and AudioManager matches an abandon to the request made with the same
     * listener.
     */
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    Vibrator vibrator;
    MediaPlayer player;
    AudioManager focusAudio;
    public TextToSpeech tts;
    String orientation;
    public View rootView;
    ImageButton intervalsButton, menuButton;
    AutoResizeTextView totalTimer, timeText, cycleText, roundText, infoTimer, headerText;
    BootstrapProgressBar stripedProgress;
    int progressValue;
    TextView roundsLeftText, cycleLeftText, startInfo;
    CircleProgressBar circleProgress;
    PhaseViewUpdater themeHelper;
    ArrayList<TimerTabata> tabataItems;
    ArrayList<TimerRounds> roundItems;
    ArrayList<Stopwatch> stopwatchItems;
    TimerTabata tabataRepo;
    TimerRounds roundRepo;
    Stopwatch stopwatchRepo;
    TimeFormatter timeFormatter;
    AudioManager audioManager;
    private LinearLayout bigTimer;
    private View resetBackground;
    private PercentRelativeLayout centerPanel;
    private LinearLayout futureTimer;
    private RelativeLayout upNextLayout;
    private AutoResizeTextView nextText;
    private RelativeLayout topPanelLayout;
    private RelativeLayout doneLayout;
    private AutoResizeTextView workDoneText;
    private AutoResizeTextView infoCount4Land;
    AutoResizeTextView infoCount4, count4Text;
    private LinearLayout centerAnimationPanel;
    private PhaseCountdown phaseCountdown, totalCountdown;
    /**
     * Button state rather than timer state: "START" is idle, "PAUSE" means the countdowns are
     * running and the button offers pause, and "RESUME" means stopped mid-workout. It is written
     * only by onStartClicked, pauseWorkout, onPhaseComplete and resetWorkout.
     */
    String state = "START";
    /**
     * cyclesDone counts finished cycles and intervalIndex counts the Work intervals finished in
     * the current cycle. The counters on screen show cycleCount - cyclesDone and rounds -
     * intervalIndex.
     */
    int cyclesDone = 0, intervalIndex = 0;
    /**
     * phaseMillis and totalMillis hold the remaining time from the latest tick of each countdown,
     * so a resume restarts both where they stopped. elapsedMs is changed only in addPhaseTime and
     * resetWorkout.
     */
    long elapsedMs = 0, phaseMillis = 0, totalMillis = 0;
    int cycleCount = 2;
    private boolean firstLaunch = true;
    String phase = "";
    boolean needsReload = false;
    TranslateAnimation slideAnimation;
    int flashInterval = 150;
    /**
     * Seconds text of the previous tick. Starting at "4" keeps it outside the announced values 3
     * to 1, so the first 3 of a phase is not treated as a repeat.
     */
    private String lastSecondsText = "4";
    String secondsLeft;
    int progressPercent = 0;
    int progress = 0;
    boolean torchOn = false;
    String savedTimeText = "", savedInfoText = "", savedInfoCount = "", savedCount4 = "", savedTotalText = "";
    /**
     * Defaults only. loadData replaces them with the saved settings of the active mode in
     * onCreate, before any workout can start.
     */
    long prepareMillis = 3, restMillis = 3, pauseCycles = 4, startTime = 0;
    int rounds = 3;
    /**
     * One-shot flags. onPhaseComplete sets them true and the first tick of the next phase clears
     * them. updateNeeded drives updateLabels, colorSet drives the progress colour and triggerBack
     * drives the theme colours, so each runs once per phase rather than on every tick.
     */
    boolean updateNeeded = true, colorSet = true, triggerBack = true;

    Typeface boldTypeface, cycleTypeface, timerTypeface;
    PrefsHelper prefsHelper = new PrefsHelper();

    ImageView startIcon, resetButton, timeIcon;
    RelativeLayout backgroundLayout;
    boolean finished;
    InterstitialAds interstitialAd;
    /**
     * Count-up base for mode 2. loadData seeds it and onPhaseComplete moves it forward.
     */
    long workTotalCap = 0;
    /**
     * Last progress written to the view; an unchanged value skips the redraw.
     */
    long lastProgressValue;
    long reservedTime = 0;
    long workMillis = 5;

    int pausedProgress;
    int pausedRound;
    int pausedSet;
    int intPausedRound = 0;
    int intPausedSet = 0;

    /**
     * speakPending lets maybeAnnounce speak and flash once per phase, and beepFired lets
     * maybeVibrateNearEnd fire once per phase. Both are re-armed by onPhaseComplete and
     * resetDisplay.
     */
    boolean speakPending = true, beepFired = true;

    /**
     * Used only below Android 7.0, where torchPulse opens this legacy Camera. From 7.0,
     * CameraManager.setTorchMode is used and these fields stay untouched.
     */
    Camera camera;
    Camera.Parameters cameraParameters;

    /**
     * Blinks the background with eight messages sent 0, 100, ... 700 ms ahead. Even messages set
     * colour c and odd ones set 0, which is transparent, so there are four blinks and the last
     * message clears the colour. The Handler binds to the looper of the calling thread, and the
     * colour changes run there.
     */
    public void flashColor(final int c) {
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case 0:
                        backgroundLayout.setBackgroundColor(c);
                        break;
                    case 1:
                        backgroundLayout.setBackgroundColor(0);
                        break;
                }
                super.handleMessage(m);
            }

        };
        for (int i = 0; i < 8; i++) {
            Message m = new Message();

            if (i % 2 == 0)
                m.what = 0;
            else
                m.what = 1;

            handler.sendMessageDelayed(m, i * 100);
        }

    }

    /**
     * From START it first sets up the Prepare phase and the total time. From RESUME it reuses
     * phase, phaseMillis and totalMillis as the last ticks left them. In both cases the two
     * countdowns restart as new PhaseCountdown objects, the total one first.
     */
    public void onStartClicked() {
        if (state.equals("START") || state.equals("RESUME")) { // start tapped
            if (state.equals("START")) {
                phaseMillis = prepareMillis;
                phase = "Prepare";
                // Each cycle holds rounds Work and rounds - 1 Rest, cycles are separated by
                // cycleCount - 1 RBC pauses, and one Prepare leads. Example: prepare 10, work 20,
                // rest 10, rounds 3, cycles 2, pause 60 gives 2 * (90 - 10 + 60) + 10 - 60 = 230.
                totalMillis = (long) cycleCount * (rounds * (workMillis + restMillis) - restMillis + pauseCycles) + prepareMillis - pauseCycles;
                // A zero Prepare is skipped. The first phase becomes Work and the idle display is
                // redrawn for it before the countdowns start.
                if (prepareMillis == 0) {
                    addPhaseTime("Prepare");
                    phaseMillis = workMillis;
                    phase = "Work";
                    resetDisplay();
                }
            }
            startTotalTimer(totalMillis, "Total");
            startPhaseTimer(phaseMillis, phase);
            startIcon.setImageResource(themeHelper.getPlayDrawableForOrientation(phase, orientation));
            startInfo.setText(R.string.pause);
            state = "PAUSE";
            finished = false;
        } else if (state.equals("PAUSE")) {
            pauseWorkout();
        }
    }

    /**
     * finished is set before resetWorkout because resetWorkout ends in resetDisplay, which would
     * otherwise restore the texts saved by pauseWorkout. Both countdowns must already exist.
     * abortWorkout calls this inside a try that discards the exception raised when they do not.
     */
    public void finishWorkout() {
        phaseCountdown.cancel();
        finished = true;
        totalCountdown.cancel();
        resetWorkout();
        doneLayout.setVisibility(View.GONE);
    }

    /**
     * torchOn starts false, as the torch is, so the first toggle turns the torch on.
     */
    public void toggleTorch() { // on/off
        if (!torchOn)
            torchOn();
        else
            torchOff();
    }

    /**
     * From Android 7.0 it switches off the torch of every back-facing camera that reports a flash,
     * and prints and ignores any camera error. Below 7.0 it acts only on the camera opened by
     * torchPulse, and only when its flash mode is torch. torchOn is cleared in every case, even
     * when no camera was touched.
     */
    public void torchOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // >= Android 7.0
            try {
                CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIdList = cameraManager.getCameraIdList();
                for (String cameraId : cameraIdList) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensDirection = characteristics.get(CameraCharacteristics.LENS_FACING);

                    if (isFlashAvailable != null && isFlashAvailable && lensDirection != null && lensDirection == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraManager.setTorchMode(cameraId, false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // < Android 7.0
            if (camera != null) {
                cameraParameters = camera.getParameters();

                if (cameraParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                }
            }
        }
        torchOn = false;
    }

    /**
     * Mirrors torchOff. From 7.0 every back-facing camera with a flash is switched on; below 7.0
     * only the camera held by torchPulse is used. torchOn is set even if no torch was found.
     */
    public void torchOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // >= Android 7.0
            try {
                CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIdList = cameraManager.getCameraIdList();
                for (String cameraId : cameraIdList) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensDirection = characteristics.get(CameraCharacteristics.LENS_FACING);

                    if (isFlashAvailable != null && isFlashAvailable && lensDirection != null && lensDirection == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraManager.setTorchMode(cameraId, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // < Android 7.0
            if (camera != null) {
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }
        }
        torchOn = true;
    }

    /**
     * Vibrates for 200 ms. The Vibrator service is fetched again on each call.
     */
    public void vibrate() {
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Tick handler for both countdowns. A "Total" tick only stores and shows the remaining total.
     * Any other tick redraws the phase views, stores phase and phaseMillis for a later resume, and
     * runs updateProgress for the progress view and cues. Any exception is discarded, and the
     * remaining updates of that tick are skipped.
     */
    public void refreshTimer(long milliSecondsLeftOver, String phaseName) {
        try {
            if (phaseName.equals("Total")) {
                totalMillis = milliSecondsLeftOver;
                totalTimer.setText(timeFormatter.formatTime(milliSecondsLeftOver));
            } else {
                // With themeIndex 2, every phase except Prepare counts up as workTotalCap minus
                // the remaining time. Example: with a cap of 60 the first Work shows 0 to 60. The
                // cap then becomes 120, so the next Work shows 60 to 120.
                if (TtsLanguageUtil.themeIndex != 2) {
                    timeText.setText("" + timeFormatter.formatTime(milliSecondsLeftOver));
                } else {
                    if (phaseName.equals("Prepare")) {
                        timeText.setText("" + timeFormatter.formatTime(milliSecondsLeftOver));
                    } else {
                        timeText.setText("" + timeFormatter.formatTime(workTotalCap - milliSecondsLeftOver));
                    }
                }
                // The label is set before updateProgress runs because maybeAnnounce speaks the
                // text of infoTimer. This way the new phase name is what gets spoken.
                infoTimer.setText("" + phaseLabel(phaseName));
                // Theme colours are applied on the first tick of each phase only, and the flag is
                // cleared right after.
                if (triggerBack) {
                    if (TtsLanguageUtil.themeIndex == 0) {
                        themeHelper.applyTabataColors(orientation, false, phaseName, rounds, restMillis, intervalIndex, cycleCount, cyclesDone, infoTimer, timeText, totalTimer, headerText, startInfo, infoCount4, count4Text, bigTimer, resetBackground, menuButton, intervalsButton, startIcon, futureTimer, centerPanel, upNextLayout, nextText, topPanelLayout, doneLayout, workDoneText, infoCount4Land);
                    }
                    if (TtsLanguageUtil.themeIndex == 1) {
                        themeHelper.applyRoundsColors(orientation, false, phaseName, rounds, restMillis, intervalIndex, cycleCount, cyclesDone, infoTimer, timeText, totalTimer, headerText, startInfo, infoCount4, count4Text, bigTimer, resetBackground, menuButton, intervalsButton, startIcon, futureTimer, centerPanel, upNextLayout, nextText, topPanelLayout, doneLayout, workDoneText, infoCount4Land);
                    }
                    if (TtsLanguageUtil.themeIndex == 2) {
                        themeHelper.applyStopwatchColors(orientation, false, phaseName, rounds, restMillis, intervalIndex, cycleCount, cyclesDone, infoTimer, timeText, totalTimer, headerText, startInfo, infoCount4, count4Text, bigTimer, resetBackground, menuButton, intervalsButton, startIcon, futureTimer, centerPanel, upNextLayout, nextText, topPanelLayout, doneLayout, workDoneText, infoCount4Land);
                    }
                    triggerBack = false;
                }
                updateProgress(milliSecondsLeftOver, phaseName);
                // The counters are rewritten on every tick, so a change made by onPhaseComplete or
                // a rebind shows within one tick.
                cycleText.setText("" + (cycleCount - cyclesDone));
                roundText.setText("" + (rounds - intervalIndex));
                phase = phaseName;
                phaseMillis = milliSecondsLeftOver;

                // The up-next panel is filled once per phase, and again after a rotation, because
                // reinflateLayout sets updateNeeded.
                if (updateNeeded) {
                    updateLabels(phaseName);
                    updateNeeded = false;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flashes the torch on a new thread with six toggles spaced flashInterval (150 ms) apart. Six
     * is an even count, so the torch ends in the state it started in. Below Android 7.0 it opens
     * the default back camera with Camera.open, starts a preview, and stops and releases the
     * camera afterwards. Any failure is printed.
     */
    public void torchPulse() {

        new Thread() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        if (camera == null) {
                            camera = Camera.open();
                            try {
                                camera.setPreviewDisplay(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            camera.startPreview();
                        }
                    }
                    for (int i = 0; i < 6; i++) {
                        toggleTorch();
                        sleep(flashInterval);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stops, reloads and resets the workout. pauseWorkout and finishWorkout throw if no countdown
     * was ever started, so both calls are wrapped. loadData runs first so the reset shows the
     * current saved settings. finishWorkout then runs 150 ms later on a Handler of the calling
     * thread.
     */
    public void abortWorkout() {
        try {
            pauseWorkout();
        } catch (Exception e) {
        }
        loadData();
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishWorkout();
                        } catch (Exception e) {
                        }
                    }
                },
                150);
    }

    /**
     * Rebuilds the views inside the existing root view instead of recreating the fragment. State,
     * counters and the running countdowns therefore carry over to the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup root = (ViewGroup) getView();
        reinflateLayout(config, inflater, root);
    }

    /**
     * The TtsLanguageUtil flags are one-shot requests. timerChanged aborts and resets the workout,
     * while colorsChanged only re-applies the layout; each is cleared once handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An orientation lock set by reinflateLayout is released only when
        // TtsLanguageUtil.rotation is 1.
        if (TtsLanguageUtil.rotation == 1) {
            ScreenOrientation.unlockOrientation(getActivity());
        }
        if (needsReload) {
            loadData();
            resetWorkout();
            needsReload = false;
        }
        // Runs on every resume. For a paused workout it puts the saved texts back, because
        // finished is false then.
        resetDisplay();
        // resetWorkout is called right after abortWorkout so the display resets at once, before
        // the delayed finishWorkout runs.
        if (TtsLanguageUtil.timerChanged) {
            abortWorkout();
            resetWorkout();
            TtsLanguageUtil.timerChanged = false;
        } else if (TtsLanguageUtil.colorsChanged) {
            applyModeLayout();
            TtsLanguageUtil.colorsChanged = false;
        }
    }

    /**
     * Picks the system UI mode from the current orientation and sets a portrait default that
     * onCreateView corrects. It also loads the settings before any view exists, so the first bind
     * can draw from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterImmersiveMode();
        } else {
            enterLayoutFullscreen();
        }
        orientation = "portrait";
        loadData();
    }

    /**
     * tts is null when initialisation failed, so it is checked before shutdown. A running workout
     * stops with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phaseCountdown != null) {phaseCountdown.cancel();}
        if (totalCountdown != null) {totalCountdown.cancel();}
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Both countdowns are cancelled first so no tick changes the texts while they are copied.
     * resetDisplay and later rebinds put the copied texts back. phase, phaseMillis and totalMillis
     * need no copy because refreshTimer keeps them current.
     */
    public void pauseWorkout() {
        phaseCountdown.cancel();
        totalCountdown.cancel();
        startIcon.setImageResource(orientation.equals("portrait") ? themeHelper.getPlayDrawable(phase) : R.drawable.play_selector_landscape);
        startInfo.setText(R.string.resume);
        state = "RESUME";
        pausedProgress = progressValue;
        pausedRound = intPausedRound;
        pausedSet = intPausedSet;
        savedInfoText = infoTimer.getText().toString();
        savedTimeText = timeText.getText().toString();
        savedInfoCount = infoCount4.getText().toString();
        savedCount4 = count4Text.getText().toString();
        savedTotalText = totalTimer.getText().toString();
    }

    /**
     * Plays an alert off the main thread, because playAlert prepares the player synchronously.
     * Every task uses the one player field, and each playAlert starts with reset, so a new alert
     * replaces one still playing.
     */
    public class SoundTask extends AsyncTask<Void, Void, Void> {
        String alertAssetName;

        SoundTask(String assetName) {
            this.alertAssetName = assetName;
        }

        @Override
        public Void doInBackground(final Void... params) {
            playAlert(alertAssetName);
            return null;
        }
    }

    /**
     * Plays alert/<assetName> from the packaged assets. The start offset and length are passed
     * because an asset file descriptor points into the package file. The descriptor is closed once
     * setDataSource has taken it. Errors are printed and the alert is skipped.
     */
    public void playAlert(String assetName) {

        try {
            player.reset();
            AssetFileDescriptor afd;
            afd = getContext().getAssets().openFd("alert/" + assetName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Transition table. Prepare goes to Work. Work goes to Rest, or straight to Work if
     * restMillis is 0, until the last interval of a cycle. After that comes RBC if cycles remain,
     * otherwise the workout finishes. Rest and RBC both go to Work. Example for rounds 3 and
     * cycles 2: P W R W R W RBC W R W R W, then done.
     */
    public void onPhaseComplete(String completedPhase) {// timer hit zero
        // Any exception is discarded, which silently stops the remaining steps of the transition.
        try {
            // Re-arms the one-shot flags so the first tick of the next phase redraws colours and
            // labels and plays its cues again.
            beepFired = true;
            speakPending = true;
            colorSet = true;
            triggerBack = true;
            updateNeeded = true;
            // The Work case must add before the Prepare case could reset. After Prepare the cap
            // equals one workMillis, and each finished Work adds one more.
            if (completedPhase.equals("Work") && TtsLanguageUtil.themeIndex == 2) {workTotalCap += workMillis;}
            if (completedPhase.equals("Prepare") && TtsLanguageUtil.themeIndex == 2) {workTotalCap = workMillis;}
            if (completedPhase.equals("Prepare")) {
                startPhaseTimer(workMillis, "Work");
            }
            if (completedPhase.equals("Work")) {
                if (intervalIndex < rounds - 1) {
                    if (restMillis > 0) {
                        startPhaseTimer(restMillis, "Rest");
                    } else {
                        startPhaseTimer(workMillis, "Work");
                    }
                    // The index rises after the next timer has started. Example with rounds 3: the
                    // first Work ends with index 0 < 2, Rest starts, the index becomes 1 and the
                    // counter shows 2.
                    intervalIndex++;
                } else { // "Round" repeat or finish
                    intervalIndex = 0;
                    // cyclesDone counts finished cycles. It is only raised before an RBC and is
                    // set back to 0 when the workout finishes.
                    if (cyclesDone < cycleCount - 1) { // rbr-cycle needed
                        cyclesDone++;
                        startPhaseTimer(pauseCycles, "RBC");
                    } else {
                        // No new timer is started here, so the sequence stops. resetWorkout then
                        // clears the counters and redraws the idle display.
                        cyclesDone = 0;
                        state = "START";
                        startIcon.setImageResource(orientation.equals("portrait") ? themeHelper.getPlayDrawable(completedPhase) : R.drawable.play_selector_landscape);
                        startInfo.setText(R.string.start);
                        finished = true;
                        if (TtsLanguageUtil.ttsEnable == 1) {
                            try {
                                new SpeechTask(getContext().getResources().getString(R.string.workout_done)).execute();
                            } catch (Exception e) {
                            }
                        }
                        resetWorkout();
                    }
                }
            }
            if (completedPhase.equals("Rest")) {
                if (intervalIndex < rounds)
                    startPhaseTimer(workMillis, "Work");
            }
            if (completedPhase.equals("RBC")) {
                startPhaseTimer(workMillis, "Work");
            }
            // In the mode where themeIndex is 2, rounds grows by one on every phase end while
            // intervalIndex grows by at most one. The check intervalIndex < rounds - 1 therefore
            // stays true, and Work repeats until the user stops it. Example: rounds 2 and index 0;
            // after Prepare, rounds is 3; after Work, index is 1 and rounds is 4.
            if (TtsLanguageUtil.themeIndex == 2) {
                rounds++;
            }
            // Redrawn here because refreshTimer updates the counters only on the next phase tick.
            cycleText.setText("" + (cycleCount - cyclesDone));
            roundText.setText("" + (rounds - intervalIndex));
            doneLayout.setVisibility(View.GONE);
            addPhaseTime(completedPhase);
            // The torch pulse fires at every phase end, including the finish. The slide-in
            // animation runs in every mode except 2.
            if (TtsLanguageUtil.flashLight == 1) {torchPulse();}
            if (TtsLanguageUtil.themeIndex != 2) {
                slideIn(centerAnimationPanel, 200);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Speaks text off the main thread. QUEUE_FLUSH drops anything still queued, so a new countdown
     * number cuts off the previous one. The utterance id is set so the progress listener from
     * bindViews receives onDone, which releases audio focus.
     */
    public class SpeechTask extends AsyncTask<Void, Void, Void> {

        String speechText;

        SpeechTask(String speechText) {
            this.speechText = speechText;
        }

        @Override
        public Void doInBackground(final Void... params) {
            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, params2);
            return null;
        }
    }

    /**
     * An ended Prepare or Rest adds workMillis, an ended Work adds restMillis, and an ended RBC
     * sets the sum to workMillis. Other names change nothing. Example with work 20 and rest 10: 20
     * after Prepare, then 30 after the first Work.
     */
    private void addPhaseTime(String phaseName) {
        if (phaseName.equals("Prepare")) {
            elapsedMs += workMillis;
        }
        if (phaseName.equals("Work")) {
            elapsedMs += restMillis;
        }
        if (phaseName.equals("Rest")) {
            elapsedMs += workMillis;
        }
        if (phaseName.equals("RBC")) {
            elapsedMs = workMillis;
        }
    }

    /**
     * Returns to the idle START state with round and cycle at zero and Prepare as the phase. It
     * zeroes the progress view of the current orientation, and resetDisplay redraws the rest. It
     * does not cancel the countdowns; finishWorkout does that before calling it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void resetWorkout() {
        intervalIndex = 0;
        cyclesDone = 0;
        phase = "Prepare";
        state = "START";
        startIcon.setImageResource(orientation.equals("portrait") ? themeHelper.getPlayDrawable(phase) : R.drawable.play_selector_landscape);
        startInfo.setText(R.string.start);
        elapsedMs = 0;
        if (orientation.equals("portrait")) {
            circleProgress.setProgress(0.0F);
        } else {
            stripedProgress.setProgress(0);
        }
        resetDisplay();
    }

    /**
     * Fires once per phase, on the first tick with less than 200 remaining: a vibration and/or the
     * alert named by soundScheme. With ducking on, transient focus is requested first so other
     * audio ducks. The sound loop releases that focus once the player stops.
     */
    private void maybeVibrateNearEnd(long milliSecondsLeftOver, String phaseName) {
        if (milliSecondsLeftOver < 200 && beepFired) {
            beepFired = false;
            if (TtsLanguageUtil.vibration == 1) {vibrate();}
            if (TtsLanguageUtil.soundEnable == 1) {
                if (TtsLanguageUtil.ducking == 1) {
                    requestAudioFocus();
                }
                new SoundTask(TtsLanguageUtil.soundScheme).execute();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void maybeAnnounce(long milliSecondsLeftOver, String phaseName) {
        if (speakPending) {
            speakPending = false;
            try {
                speakPhase(phaseName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TtsLanguageUtil.screenFlash == 1) {
                if (TtsLanguageUtil.themeIndex == 0) {
                    flashColor(themeHelper.getTabataColor(phaseName));
                }
                if (TtsLanguageUtil.themeIndex == 1) {
                    flashColor(themeHelper.getRoundsColor(phaseName));
                }
                if (TtsLanguageUtil.themeIndex == 2) {
                    flashColor(themeHelper.getStopwatchColor(phaseName));
                }
            }
        }
    }

    /**
     * Fills the up-next panel (infoCount4, count4Text and infoCount4Land) with what follows
     * phaseName. The counts are read when this runs, which is the first tick of the phase.
     */
    private void updateLabels(String phaseName) {
        int leftRounds = rounds - intervalIndex;
        int leftCycles = cycleCount - cyclesDone;
        // set only when the last work interval of the last cycle is running
        boolean showCycles = false;

        // Prepare previews Work. Mode 2 shows the time cap instead and overwrites the landscape
        // text set just above.
        if (phaseName.equals("Prepare")) {
            infoCount4Land.setText(getContext().getResources().getString(R.string.work) + " " + timeFormatter.formatMinSec(workMillis));
            if (TtsLanguageUtil.themeIndex == 0) {
                infoCount4.setText(getContext().getResources().getString(R.string.work));
            }
            if (TtsLanguageUtil.themeIndex == 1) {
                infoCount4.setText(getResources().getString(R.string.work));
            }
            if (TtsLanguageUtil.themeIndex == 2) {
                infoCount4.setText(getResources().getString(R.string.time_cap));
                infoCount4Land.setText(getResources().getString(R.string.time_cap) + " " + timeFormatter.formatMinSec(workMillis));
            }
            count4Text.setText(timeFormatter.formatMinSec(workMillis));
        }
        if (phaseName.equals("Work")) {
            // Example with rounds 3, cycles 2 and rest 10: the first Work has leftRounds 3 and
            // previews Rest. The third Work of cycle one has leftRounds 1 and leftCycles 2 and
            // previews the RBC length. The third Work of cycle two falls through to the final
            // branch.
            if (leftRounds > 1 && restMillis != 0) {
                infoCount4.setText(getContext().getResources().getString(R.string.rest));
                count4Text.setText(timeFormatter.formatMinSec(restMillis));
                infoCount4Land.setText(getContext().getResources().getString(R.string.rest) + " " + timeFormatter.formatMinSec(restMillis));

            } else if (leftRounds == 1 && leftCycles > 1) {

                infoCount4.setText(getContext().getResources().getString(R.string.rest_between_cycles_scurt));
                count4Text.setText(timeFormatter.formatMinSec(pauseCycles));
                infoCount4Land.setText(getContext().getResources().getString(R.string.rest_between_cycles_scurt) + " " + timeFormatter.formatMinSec(pauseCycles));

            } else if (leftRounds > 1 && restMillis == 0) {
                infoCount4.setText("");
                count4Text.setText("");
                infoCount4Land.setText(getContext().getResources().getString(R.string.work) + " " + timeFormatter.formatMinSec(workMillis));

            } else {
                infoCount4.setText("");
                count4Text.setText("");
                infoCount4Land.setText("");
                showCycles = true;

            }
        }
        if (phaseName.equals("Rest")) {

            infoCount4.setText(getContext().getResources().getString(R.string.work));
            count4Text.setText(timeFormatter.formatMinSec(workMillis));
            infoCount4Land.setText(getContext().getResources().getString(R.string.work) + " " + timeFormatter.formatMinSec(workMillis));

        }

        if (phaseName.equals("RBC")) {

            infoCount4.setText(getContext().getResources().getString(R.string.work));
            count4Text.setText(timeFormatter.formatMinSec(workMillis));
            infoCount4Land.setText(getContext().getResources().getString(R.string.work) + " " + timeFormatter.formatMinSec(workMillis));
        }
        // The done layout is shown only in landscape during the final Work. With themeIndex 2 the
        // time cap labels are shown instead.
        if (showCycles && orientation.equals("landscape")) {
            if (TtsLanguageUtil.themeIndex != 2) {
                doneLayout.setVisibility(View.VISIBLE);
            } else {
                infoCount4.setText(getContext().getResources().getString(R.string.time_cap));
                count4Text.setText(timeFormatter.formatMinSec(workMillis));
                infoCount4Land.setText(getContext().getResources().getString(R.string.time_cap) + " " + timeFormatter.formatMinSec(workMillis));
            }
        } else {
            // Outside the final landscape Work, mode 2 always shows the time cap and the other
            // modes hide the done layout.
            if (TtsLanguageUtil.themeIndex == 2) {
                infoCount4.setText(getContext().getResources().getString(R.string.time_cap));
                count4Text.setText(timeFormatter.formatMinSec(workMillis));
                infoCount4Land.setText(getContext().getResources().getString(R.string.time_cap) + " " + timeFormatter.formatMinSec(workMillis));
            } else {
                doneLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fires once for each distinct whole value 3, 2 and 1, speaking and/or beeping it.
     * lastSecondsText is updated on every tick, so a repeated value is ignored. Nothing fires in
     * the mode where themeIndex is 2.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void maybeBeep(long milliSecondsLeftOver) {
        secondsLeft = timeFormatter.formatSecTenths(milliSecondsLeftOver);
        if (TtsLanguageUtil.themeIndex != 2) {
            // Integer.valueOf throws on text that is not a whole number. refreshTimer's catch then
            // ends that tick before lastSecondsText is updated.
            if ((Integer.valueOf(secondsLeft) < 4 && !secondsLeft.equals(lastSecondsText))
                    && Integer.valueOf(secondsLeft) > 0) {
                if (TtsLanguageUtil.ttsEnable == 1) {
                    try {
                        new SpeechTask(secondsLeft).execute();
                    } catch (Exception e) {
                    }
                }
                if (TtsLanguageUtil.soundEnable == 1) {
                    new SoundTask("Beep.wav").execute();
                }
            }
        }
        lastSecondsText = secondsLeft;
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode and lays content out behind
     * them. LAYOUT_STABLE keeps the layout insets fixed when the bars reappear.
     */
    public void enterImmersiveMode() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Lays content out under the navigation bar while both bars stay visible.
     */
    private void enterLayoutFullscreen() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Slides v up into place from one view height below over durationMillis. The animation object
     * is built once, so its start offset is the height of v at the first call; later calls only
     * reset duration and listener. The end listener clears any animation on rootView.
     */
    private void slideIn(View v, long durationMillis) {

        if (slideAnimation == null) {
            slideAnimation = new TranslateAnimation(0, 0, v.getHeight(), 0);
        }
        slideAnimation.setDuration(durationMillis);
        slideAnimation.setFillAfter(true);
        slideAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(slideAnimation);
        v.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakPhase(String phaseName) {
        if (TtsLanguageUtil.ttsEnable == 1) {
            if (TtsLanguageUtil.ducking == 1) {
                requestAudioFocus();
            }
            if (tts != null) {
                new SpeechTask(infoTimer.getText().toString()).execute();
            }
            speakPending = false;
        }
    }

    /**
     * Asks for transient focus on the music stream, which lets other audio duck. Any exception,
     * such as focusAudio not yet being set, is discarded.
     */
    private void requestAudioFocus() {
        try {
            focusAudio.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        } catch (Exception e) {
        }
    }

    /**
     * Abandons the focus requested with the shared listener. It is called when speech ends and
     * from the one-second loops.
     */
    public void releaseAudioFocus() {
        try {
            focusAudio.abandonAudioFocus(audioFocusListener);
        } catch (Exception e) {
        }
    }

    /**
     * Maps a phase name to its display string; Work reads as the time cap in mode 2. Any other
     * name, such as "Total", gives an empty string.
     */
    private String phaseLabel(String phaseName) {
        if (phaseName.equals("Work")) {
            return (getResources().getString(TtsLanguageUtil.themeIndex != 2 ? R.string.work : R.string.time_cap));
        } else if (phaseName.equals("Prepare")) {
            return (getResources().getString(R.string.prepare));

        } else if (phaseName.equals("Rest")) {
            return (getResources().getString(R.string.rest));

        } else if (phaseName.equals("RBC")) {
            return (getResources().getString(R.string.rest_between_cycles_scurt));

        } else {
            return ("");
        }
    }

    private void initInterstitial() {
        interstitialAd = new InterstitialAds();
    }

    /**
     * Needs initInterstitial to have run first; bindViews does that before it posts maybeShowAd.
     */
    public void showInterstitial() {
        interstitialAd.show();
    }

    /**
     * Settings come from the first saved item of the active mode; for themeIndex 1 the work time
     * comes from the last item. An empty list from the repository throws here.
     */
    private void loadData() {
        if (TtsLanguageUtil.themeIndex == 0) {
            tabataItems = new ArrayList<>();
            tabataRepo = new TimerTabata();
            List<TimerTabata> tabatas = tabataItems = tabataRepo.loadTabatas(getContext());
            rounds = tabatas.get(0).rounds;
            cycleCount = tabatas.get(0).cycles;
            workMillis = tabatas.get(0).workTime;
            restMillis = tabatas.get(0).restTime;
            prepareMillis = tabatas.get(0).prepareTime;
            pauseCycles = tabatas.get(0).pauseCycles;
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            roundItems = new ArrayList<>();
            roundRepo = new TimerRounds();
            List<TimerRounds> roundList = roundItems = roundRepo.loadTimerRounds(getContext());
            // Index of the last saved item, used only for the round time.
            int count = roundItems.size() - 1;
            rounds = roundList.get(0).rounds;
            cycleCount = 1;
            workMillis = roundList.get(count).roundTime;
            restMillis = roundList.get(0).restTime;
            prepareMillis = roundList.get(0).prepareTime;
            pauseCycles = 0;
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            stopwatchItems = new ArrayList<>();
            stopwatchRepo = new Stopwatch();
            List<Stopwatch> stopwatches = stopwatchItems = stopwatchRepo.loadStopwatches(getContext());
            // Fixed values: two rounds, one cycle, no rest and no RBC pause. Only the cap and the
            // Prepare time come from storage.
            rounds = 2;
            cycleCount = 1;
            workMillis = stopwatches.get(0).timeCap;
            restMillis = 0;
            prepareMillis = stopwatches.get(0).prepareTime;
            pauseCycles = 0;
            // Seeds the count-up base used by refreshTimer for themeIndex 2.
            workTotalCap = workMillis;
        }
    }

    /**
     * Each phase gets a new PhaseCountdown whose callbacks return to this fragment with the phase
     * name. It is started only after the previous phase has ended or been cancelled.
     */
    private void startPhaseTimer(long durationMillis, String phase) {
        phaseCountdown = new PhaseCountdown();
        phaseCountdown.setup(this, phase);
        phaseCountdown.setListener(this);
        phaseCountdown.start(durationMillis);
    }

    /**
     * Runs under the name "Total" so refreshTimer and onPhaseEnd can tell its ticks from phase
     * ticks.
     */
    private void startTotalTimer(long durationMillis, String phase) {
        totalCountdown = new PhaseCountdown();
        totalCountdown.setup(this, phase);
        totalCountdown.setListener(this);
        totalCountdown.start(durationMillis);
    }

    /**
     * Returns the length of a phase as set by loadData; any other name, such as "Total", gives 0.
     * updateProgress divides by this value.
     */
    public long phaseDuration(String phase) {
        if (phase.equals("Prepare")) {
            return prepareMillis;
        }
        if (phase.equals("Work")) {
            return workMillis;
        }
        if (phase.equals("Rest")) {
            return restMillis;
        }
        if (phase.equals("RBC")) {
            return pauseCycles;
        } else {
            return 0;
        }
    }

    /**
     * Runs on every view creation and reinflation. Each run creates a new MediaPlayer, a new
     * TextToSpeech, a new ad object and, when ducking is 1, new release loops.
     */
    private void bindViews(View rootView) {

        boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeueBold.ttf");
        cycleTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeueBold.ttf");
        timerTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeueBold.ttf");

        timeIcon = rootView.findViewById(R.id.ic_time);
        backgroundLayout = rootView.findViewById(R.id.relativeLayout12);

        infoTimer = rootView.findViewById(R.id.info_timer);
        timeText = rootView.findViewById(R.id.textView);
        cycleText = rootView.findViewById(R.id.cycle);
        roundText = rootView.findViewById(R.id.round);
        headerText = rootView.findViewById(R.id.t1);
        infoCount4 = rootView.findViewById(R.id.info_count4);
        count4Text = rootView.findViewById(R.id.count4);
        startIcon = rootView.findViewById(R.id.start);
        // The start icon is the only control that starts, pauses and resumes.
        startIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });
        resetButton = rootView.findViewById(R.id.reset);
        totalTimer = rootView.findViewById(R.id.total_timer);
        if (orientation.equals("portrait")) {
            circleProgress = rootView.findViewById(R.id.circle_progress);
            circleProgress.setStartPositionInDegrees(-90);
            circleProgress.setRoundEdgeProgress(true);
            circleProgress.setBackgroundColor(getResources().getColor(R.color.grey));
            circleProgress.setProgressColor(Color.RED);
        } else {
            stripedProgress = rootView.findViewById(R.id.stripedProgress);
        }

        // Reset acts only once a workout has started, in the PAUSE or RESUME state, and even then
        // it only asks for confirmation.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state.equals("PAUSE")) {
                    showExitDialog();
                } else if (state.equals("RESUME")) {
                    showExitDialog();
                }
            }

        });
        startInfo = rootView.findViewById(R.id.start_info);
        roundsLeftText = rootView.findViewById(R.id.rounds_left);
        cycleLeftText = rootView.findViewById(R.id.cycle_left);
        menuButton = rootView.findViewById(R.id.menu);
        // Opening the drawer also pauses a running workout.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.drawerLayout.openDrawer(Gravity.LEFT);
                if (state.equals("PAUSE")) {
                    pauseWorkout();
                }
            }
        });

        intervalsButton = rootView.findViewById(R.id.intervals);
        intervalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timerChanged is cleared before MyIntervals opens, so a true value seen in
                // onResume was set after this click.
                TtsLanguageUtil.timerChanged = false;
                if (state.equals("PAUSE")) {
                    pauseWorkout();
                }
                startActivity(new Intent(getActivity(), MyIntervals.class));
            }
        });

        timeFormatter = new TimeFormatter();

        themeHelper = new PhaseViewUpdater(getContext());

        // The player and speech engine of an earlier bind are released before they are replaced.
        if (player != null) {player.release();}
        if (tts != null) {tts.shutdown();}
        player = new MediaPlayer();
        focusAudio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        (tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.ERROR) {
                    TtsLanguageUtil.ttsEnable = 0;
                    tts = null;
                } else {
                    if (TtsLanguageUtil.isLocaleSupported(tts)) {
                        tts.setLanguage(Locale.getDefault());
                    } else {
                        if (TtsLanguageUtil.setUsLanguage(tts)) {
                            tts.setLanguage(Locale.ENGLISH);
                        } else {
                            tts = null;
                            TtsLanguageUtil.ttsEnable = 0;
                        }
                    }
                }
            }
        })).setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                releaseAudioFocus();
            }

            @Override
            public void onError(String utteranceId) {
            }

            @Override
            public void onStart(String utteranceId) {
            }
        });
        // With ducking on, these loops check each second and release focus whenever nothing is
        // playing or speaking.
        if (TtsLanguageUtil.ducking == 1) {startSoundLoop();}
        if (TtsLanguageUtil.ducking == 1) {startSpeechLoop();}

        if (orientation.equals("portrait")) {circleProgress.animate();}

        initInterstitial();
        // The ad check runs one second after binding. startTime is in seconds because maybeShowAd
        // compares it with adIntervalSeconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown once the app has been closed.
                if (getActivity() == null || getActivity().isFinishing()) return;
                startTime = System.currentTimeMillis() / 1000;
                maybeShowAd(startTime);
            }
        }, 1000);

        centerPanel = rootView.findViewById(R.id.centerPanel);
        centerAnimationPanel = rootView.findViewById(R.id.centerPanel_animation);
        bigTimer = rootView.findViewById(R.id.big_timer);
        resetBackground = rootView.findViewById(R.id.background_reset);
        futureTimer = rootView.findViewById(R.id.future_timer);
        upNextLayout = rootView.findViewById(R.id.up_next);
        nextText = rootView.findViewById(R.id.next_txt);
        topPanelLayout = rootView.findViewById(R.id.topPanel_l);
        doneLayout = rootView.findViewById(R.id.layout_done);
        workDoneText = rootView.findViewById(R.id.work_done);
        infoCount4Land = rootView.findViewById(R.id.info_count4_land);

        // Runs last because it uses views, such as nextText and workDoneText, that are found just
        // above.
        applyTypefaces();
    }

    /**
     * Redraws the idle display for the current settings and re-arms beepFired, speakPending and
     * colorSet. When a workout is paused and not finished, it then puts back the texts saved by
     * pauseWorkout.
     */
    private void resetDisplay() {
        cycleText.setText("" + (cycleCount - cyclesDone));
        roundText.setText("" + (rounds - intervalIndex));
        infoTimer.setText("" + getResources().getString(R.string.prepare));
        timeText.setText(timeFormatter.formatTime(prepareMillis));
        applyModeLayout();
        // Same total as in onStartClicked. Mode 1 example with prepare 10, work 60, rest 30,
        // rounds 3, one cycle and no pause: 10 + (270 - 30) = 250.
        totalTimer.setText(timeFormatter.formatTime(prepareMillis + (long) cycleCount * (rounds * (workMillis + restMillis) - restMillis + pauseCycles) - pauseCycles));
        // Every mode other than 0 takes its rounds colour from roundsRoundsColor.
        if (TtsLanguageUtil.themeIndex == 0) {roundText.setTextColor(TtsLanguageUtil.tabataRoundsColor);} else
            roundText.setTextColor(TtsLanguageUtil.roundsRoundsColor);
        cycleText.setTextColor(TtsLanguageUtil.tabataCyclesColor);
        count4Text.setText(timeFormatter.formatMinSec(workMillis));
        infoCount4.setText(getResources().getString(R.string.work));
        infoCount4Land.setText(getResources().getString(R.string.work) + " " + timeFormatter.formatMinSec(workMillis));
        if (TtsLanguageUtil.themeIndex == 2) {
            infoCount4.setText(getResources().getString(R.string.time_cap));
            infoCount4Land.setText(getResources().getString(R.string.time_cap) + " " + timeFormatter.formatMinSec(workMillis));
        }
        beepFired = true;
        speakPending = true;
        colorSet = true;
        configureModeViews();
        // savedInfoText stays empty until the first pause. finished is true after a completed or
        // aborted workout, so old paused texts are not restored then.
        if (savedInfoText.length() > 0 && !finished) {
            infoTimer.setText(savedInfoText);
            timeText.setText(savedTimeText);
            infoCount4.setText(savedInfoCount);
            count4Text.setText(savedCount4);
            infoCount4Land.setText(savedInfoCount + " " + savedCount4);
            totalTimer.setText(savedTotalText);
            finished = false;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(TtsLanguageUtil.themeIndex == 2 ? R.layout.page_tabactivity_landscape_stopwatch : R.layout.page_tabactivity_landscape, container, false);
            orientation = "landscape";
            enterImmersiveMode();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.page_tabactivity_portrait, container, false);
            orientation = "portrait";
            enterLayoutFullscreen();
        }

        // A paused or running workout gets its button back on the new views.
        updateControls(rootView);
        // resetWorkout runs only on the first view of this fragment instance; later views keep the
        // workout state.
        if (firstLaunch) {
            firstLaunch = false;
            resetWorkout();
        }
        return rootView;
    }

    /**
     * Reposts itself every 1000 ms on the Handler's looper, and nothing here removes it. Each run
     * releases audio focus while the player is idle, so focus taken for an alert is held until
     * about a second after the sound ends.
     */
    public void startSoundLoop() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!player.isPlaying()) {
                    releaseAudioFocus();
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

    }

    /**
     * Same one-second loop as startSoundLoop, but it releases focus when the speech engine is
     * idle. A null tts skips the check.
     */
    public void startSpeechLoop() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tts != null) {
                    if (!tts.isSpeaking()) {
                        releaseAudioFocus();
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

    }

    @Override
    public void onPhaseEnd(String phaseName) {
        // The total countdown only feeds the total text; its end is not a phase end.
        if (!phaseName.equals("Total")) {onPhaseComplete(phaseName);}
    }

    @Override
    public void onTick(long millisUntilFinished, String phase) {
        refreshTimer(millisUntilFinished, phase);
    }

    /**
     * The "interst" preference holds the last show time in seconds. If it is empty, the ad is
     * shown at once. Otherwise the ad is shown only when more than adIntervalSeconds have
     * passed, and the stored time is then refreshed.
     */
    public void maybeShowAd(long time_now) {
        if (prefsHelper.loadString(getContext(), "interst").length() == 0) {
            prefsHelper.saveString("interst", String.valueOf(time_now), getContext());
            showInterstitial();
        } else {
            long lastShown = Long.parseLong(prefsHelper.loadString(getContext(), "interst"));
            // Example: with adIntervalSeconds 300 and a stored 1000, a time of 1301 gives 301 >
            // 300, so the ad shows and 1301 is stored. A time of 1300 shows nothing.
            if ((time_now - lastShown) > TtsLanguageUtil.adIntervalSeconds) {
                prefsHelper.saveString("interst", String.valueOf(time_now), getContext());
                showInterstitial();
            }
        }
    }

    /**
     * Rebinds every view and then restores the start button for the state. RESUME gets the resume
     * label, the saved progress and the phase colour. START gets the play label. PAUSE, a running
     * workout, gets the pause label and the icon from getPlayDrawableForOrientation.
     */
    private void updateControls(View newContent) {

        bindViews(newContent);

        if (state.equals("RESUME")) {
            startIcon.setImageResource(orientation.equals("portrait") ? themeHelper.getPlayDrawable(phase) : R.drawable.play_selector_landscape);
            startInfo.setText(R.string.resume);
            if (orientation.equals("portrait")) {
                circleProgress.setProgress(pausedProgress);
            } else {
                stripedProgress.setProgress(pausedProgress);
            }

            if (TtsLanguageUtil.themeIndex == 0) {
                if (orientation.equals("portrait")) {
                    circleProgress.setProgressColor(themeHelper.getTabataColor(phase));
                } else {
                    themeHelper.setTabataBarBrand(phase, stripedProgress);
                }
            }
            if (TtsLanguageUtil.themeIndex == 1) {
                if (orientation.equals("portrait")) {
                    circleProgress.setProgressColor(themeHelper.getRoundsColor(phase));
                } else {
                    themeHelper.setRoundsBarBrand(phase, stripedProgress);
                }
            }
            if (TtsLanguageUtil.themeIndex == 2) {
                if (orientation.equals("portrait")) {
                    circleProgress.setProgressColor(themeHelper.getStopwatchColor(phase));
                } else {
                    themeHelper.setStopwatchBarBrand(phase, stripedProgress);
                }
            }
        } else {
            if (state.equals("START")) {
                startIcon.setImageResource(orientation.equals("portrait") ? themeHelper.getPlayDrawable(phase) : R.drawable.play_selector_landscape);
                if (orientation.equals("landscape")) {
                    if (TtsLanguageUtil.startIconStyle == -1) {
                        startIcon.setImageResource(R.drawable.play_selector_landscape);
                    }
                }
                startInfo.setText(R.string.start);
            } else {
                startIcon.setImageResource(themeHelper.getPlayDrawableForOrientation(phase, orientation));
                startInfo.setText(R.string.pause);
            }
        }
    }

    /**
     * Applies the active mode's theme to every panel for the current phase, passing true where
     * refreshTimer passes false. In landscape it also styles the striped bar.
     */
    private void applyModeLayout() {
        if (TtsLanguageUtil.themeIndex == 0) {
            themeHelper.applyTabataColors(orientation, true, phase, rounds, restMillis, intervalIndex, cycleCount, cyclesDone, infoTimer, timeText, totalTimer, headerText, startInfo, infoCount4, count4Text, bigTimer, resetBackground, menuButton, intervalsButton, startIcon, futureTimer, centerPanel, upNextLayout, nextText, topPanelLayout, doneLayout, workDoneText, infoCount4Land);
            if (!orientation.equals("portrait")) {themeHelper.setTabataBarBrand(phase, stripedProgress);}
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            themeHelper.applyRoundsColors(orientation, true, phase, rounds, restMillis, intervalIndex, cycleCount, cyclesDone, infoTimer, timeText, totalTimer, headerText, startInfo, infoCount4, count4Text, bigTimer, resetBackground, menuButton, intervalsButton, startIcon, futureTimer, centerPanel, upNextLayout, nextText, topPanelLayout, doneLayout, workDoneText, infoCount4Land);
            if (!orientation.equals("portrait")) {themeHelper.setRoundsBarBrand(phase, stripedProgress);}
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            themeHelper.applyStopwatchColors(orientation, true, phase, rounds, restMillis, intervalIndex, cycleCount, cyclesDone, infoTimer, timeText, totalTimer, headerText, startInfo, infoCount4, count4Text, bigTimer, resetBackground, menuButton, intervalsButton, startIcon, futureTimer, centerPanel, upNextLayout, nextText, topPanelLayout, doneLayout, workDoneText, infoCount4Land);
            if (!orientation.equals("portrait")) {themeHelper.setStopwatchBarBrand(phase, stripedProgress);}
        }
    }

    private void applyTypefaces() {
        infoTimer.setTypeface(timerTypeface);
        timeText.setTypeface(boldTypeface);
        cycleText.setTypeface(cycleTypeface);
        roundText.setTypeface(cycleTypeface);
        totalTimer.setTypeface(boldTypeface);
        nextText.setTypeface(boldTypeface);
        count4Text.setTypeface(orientation.equals("portrait") ? timerTypeface : boldTypeface);
        headerText.setTypeface(cycleTypeface);
        roundsLeftText.setTypeface(timerTypeface);
        cycleLeftText.setTypeface(timerTypeface);
        startInfo.setTypeface(timerTypeface);

        infoCount4.setTypeface(cycleTypeface);
        workDoneText.setTypeface(cycleTypeface);
        infoCount4Land.setTypeface(boldTypeface);
    }

    /**
     * Runs on each phase tick. It sets the progress colour once per phase and writes progress as a
     * value out of 1000. It then runs the vibration, announcement and countdown checks, in that
     * order.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateProgress(long milliSecondsLeftOver, String phaseName) {
        if (colorSet) {
            if (TtsLanguageUtil.themeIndex == 0) {
                if (orientation.equals("portrait")) {
                    circleProgress.setProgressColor(themeHelper.getTabataColor(phaseName));
                } else {
                    themeHelper.setTabataBarBrand(phaseName, stripedProgress);
                }
            }
            if (TtsLanguageUtil.themeIndex == 1) {
                if (orientation.equals("portrait")) {
                    circleProgress.setProgressColor(themeHelper.getRoundsColor(phaseName));
                } else {
                    themeHelper.setRoundsBarBrand(phaseName, stripedProgress);
                }
            }
            if (TtsLanguageUtil.themeIndex == 2) {
                if (orientation.equals("portrait")) {
                    circleProgress.setProgressColor(themeHelper.getStopwatchColor(phaseName));
                } else {
                    themeHelper.setStopwatchBarBrand(phaseName, stripedProgress);
                }
            }
            colorSet = false;
        }
        try {
            // Example: a phase length of 20000 with 5000 left gives a divisor of 20, then 5000 /
            // 20 = 250, so progress is 750. A length under 1000 makes the divisor 0; the
            // ArithmeticException is caught and progressValue keeps its last value.
            progressValue = 1000 - (int) (milliSecondsLeftOver / (phaseDuration(phaseName) / 1000));
        } catch (Exception e) {
        }
        if (lastProgressValue != progressValue) {
            lastProgressValue = progressValue;
            if (orientation.equals("portrait")) {
                circleProgress.setProgress(progressValue);
            } else {
                stripedProgress.setProgress(progressValue);
                progress = progressPercent;
            }
        }
        maybeVibrateNearEnd(milliSecondsLeftOver, phaseName);
        // Announcements are limited to ticks with more than 900 left, so a phase that starts below
        // that is never announced.
        if (milliSecondsLeftOver > 900)
            maybeAnnounce(milliSecondsLeftOver, phaseName);
        maybeBeep(milliSecondsLeftOver);
    }

    /**
     * themeIndex 1 hides the cycle counter. themeIndex 2 hides every counter and the total timer,
     * and shows the stopwatch header only in portrait.
     */
    private void configureModeViews() {
        if (TtsLanguageUtil.themeIndex == 1) {
            headerText.setText(getResources().getString(R.string.rounds));
            cycleLeftText.setVisibility(View.GONE);
            cycleText.setVisibility(View.GONE);
        }
        // Stopwatch mode
        if (TtsLanguageUtil.themeIndex == 2) {
            if (!orientation.equals("portrait")) {
                headerText.setVisibility(View.INVISIBLE);
            } else {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(getResources().getString(R.string.stopwatch));
            }
            cycleLeftText.setVisibility(View.GONE);
            cycleText.setVisibility(View.GONE);
            roundText.setVisibility(View.GONE);
            roundsLeftText.setVisibility(View.GONE);
            totalTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Closes only through its buttons, since outside taps and back are disabled. OK aborts and
     * resets the workout, while cancel only closes the dialog. The countdowns keep running or stay
     * paused while the dialog is open.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.ActivityDialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_exit_body);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        RelativeLayout resetBack = dialog.findViewById(R.id.bg_reset);
        TextView textview = dialog.findViewById(R.id.footer_txt);
        textview.setTypeface(boldTypeface);

        Button okButton = dialog.findViewById(R.id.ok_exit);
        okButton.setTypeface(boldTypeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                abortWorkout();
            }
        });
        Button dialogButtonN = dialog.findViewById(R.id.cancel_exit);
        dialogButtonN.setTypeface(boldTypeface);
        dialogButtonN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * When TtsLanguageUtil.rotation is not 1, the portrait layout is always used and the
     * sensor is locked to portrait, whatever the new configuration says. Otherwise the layout
     * follows config.orientation.
     */
    private void reinflateLayout(Configuration config, LayoutInflater inflater, ViewGroup root) {
        // The requested orientation is cleared first so an earlier lock does not decide the
        // layout. Portrait is locked again below when rotation is not 1.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        root.removeAllViewsInLayout();
        View newContent = null;

        if (TtsLanguageUtil.rotation != 1) {
            ScreenOrientation.lockSensorPortrait(getActivity());
            // inflate with a root attaches the layout and returns the root itself, so newContent
            // is the container holding the new views.
            newContent = inflater.inflate(R.layout.page_tabactivity_portrait, root);
            orientation = "portrait";
            enterLayoutFullscreen();
        } else {
            // Only landscape and portrait are handled; any other value leaves newContent null.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newContent = inflater.inflate(TtsLanguageUtil.themeIndex == 2 ? R.layout.page_tabactivity_landscape_stopwatch : R.layout.page_tabactivity_landscape, root);
                orientation = "landscape";
                enterImmersiveMode();
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                newContent = inflater.inflate(R.layout.page_tabactivity_portrait, root);
                orientation = "portrait";
                enterLayoutFullscreen();
            }
        }

        // Forces the next tick to refill the up-next labels in the new views.
        updateNeeded = true;

        // updateControls binds the new views first, because resetDisplay writes to them and
        // restores any paused texts.
        updateControls(newContent);
        resetDisplay();
    }

}
