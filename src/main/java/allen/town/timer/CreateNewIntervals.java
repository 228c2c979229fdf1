/*
 * Lets the user create or edit a saved workout of one of three kinds, chosen by the shared
 * TtsLanguageUtil.themeIndex: an interval plan with rounds and cycles (0), a rounds plan (1) or a
 * stopwatch with a time cap (2). onCreate sets the system bars for the current orientation, then
 * calls initViews, which binds the rows, loads settings and, when workoutId is not -777, copies
 * the stored workout into the duration fields. Tapping a row hands every current value to
 * TimerDurationDialog, whose onTimeUpdate callback writes them back and redraws the labels. Save
 * fills in zero values, then inserts or updates the record before closing, and a delayed check may
 * show an interstitial ad.
 */
package allen.town.timer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.BannerAds;
import ads.InterstitialAds;
import app.prefs.PrefsHelper;
import app.storage.ColorIconMapper;
import app.storage.Settings;
import app.storage.ScreenOrientation;
import app.storage.Stopwatch;
import app.storage.TimeFormatter;
import app.storage.TimerRounds;
import app.storage.TimerTabata;
import app.storage.TtsLanguageUtil;
import app.storage.OnTimeUpdateListener;

import java.util.ArrayList;

public class CreateNewIntervals extends Activity implements OnTimeUpdateListener {

    Button saveButton;
    Button cancelButton;
    PrefsHelper prefs;
    TimerTabata intervalStore;
    TimeFormatter formatter;
    ArrayList<Stopwatch> stopwatchList;
    ArrayList<TimerTabata> intervalList;
    Stopwatch stopwatchStore;
    TimerRounds roundsItem;
    ArrayList<TimerRounds> roundsList;
    RelativeLayout workRow, restRow, roundRow, cyclesRow, restCyclesRow, prepareRow;
    TextView workValueText, restValueText, prepareValueText, cyclesValueText, restCyclesValueText, roundValueText, cycleInfoText, prepareLabelText, prepareInfoText, workLabelText, workInfoText, restLabelText, restInfoText, roundLabelText, roundInfoText, cyclesLabelText, cycleInfoOneText, cycleInfoTwoText, restCyclesLabelText, restCyclesInfoText;
    EditText nameInput;
    public RelativeLayout rootLayout;
    /**
     * Working copy of the workout being edited. loadExisting or onTimeUpdate fills these fields,
     * and only saveWorkout writes them to storage.
     */
    int cycles, rounds;
    long workTime, restTime, prepareTime, restBetweenCycles;
    Settings settings;
    InterstitialAds interstitialAds;
    /**
     * Id from the launching intent; -777 means a new workout, so saveWorkout inserts instead of
     * updating.
     */
    int workoutId;
    /**
     * Index, in the list loaded for the current mode, of the entry whose id equals workoutId.
     */
    int selectedIndex;
    /**
     * Seconds since the epoch at the moment the delayed ad check ran.
     */
    long startTime = 0;
    String workoutName = "";
    BannerAds bannerAds;
    TimerDurationDialog durationDialog;
    Settings profileLoader;

    Typeface titleFont;
    Typeface labelFont;
    Typeface valueFont;
    TextView titleText;

    /**
     * Hides the rows the current mode does not use and adjusts the work label and the name hint.
     * Mode 0 keeps every row as inflated. It runs after loadExisting, so it changes only
     * visibility and text, never the loaded values.
     */
    private void applyModeHints() {
        int mode = TtsLanguageUtil.themeIndex;
        if (mode == 1) {
            cyclesRow.setVisibility(View.GONE);
            restCyclesRow.setVisibility(View.GONE);
            workLabelText.setText(getResources().getString(R.string.work));
            nameInput.setHint(R.string.enter_name_rounds);
        }
        // Stopwatch mode keeps only the prepare and work rows, and the work row is relabelled as
        // the time cap.
        if (mode == 2) {
            restRow.setVisibility(View.GONE);
            cyclesRow.setVisibility(View.GONE);
            restCyclesRow.setVisibility(View.GONE);
            roundRow.setVisibility(View.GONE);
            workLabelText.setText(getResources().getString(R.string.time_cap));
            workInfoText.setText(getResources().getString(R.string.time_cap_info));
            nameInput.setHint(R.string.enter_name_stopwatch);
        }
    }

    /**
     * Loads the stored settings through a fresh Settings instance, which is kept as profileLoader.
     */
    private void initStores() {
        rootLayout = findViewById(R.id.relativeLayout12);
        profileLoader = new Settings();
        settings = profileLoader.loadSettings(getApplicationContext());
    }

    private void initInterstitialAds() {
        interstitialAds = new InterstitialAds();
        interstitialAds.init(this);
    }

    /**
     * Binds every view and wires its click handlers, reads the workout id, loads an existing
     * workout and schedules the ad check. Most later steps depend on the views bound here, so the
     * findViewById calls must come first.
     */
    private void initViews() {
        bannerAds = new BannerAds();
        bannerAds.init(getWindow().getDecorView().findViewById(android.R.id.content), this);

        titleFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeueBold.ttf");
        labelFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeueBold.ttf");
        valueFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeueBold.ttf");

        prefs = new PrefsHelper();
        saveButton = findViewById(R.id.s2);
        cancelButton = findViewById(R.id.c1);
        titleText = findViewById(R.id.t1);
        prepareRow = findViewById(R.id.prepare);
        workRow = findViewById(R.id.wt);
        restRow = findViewById(R.id.rt);
        roundRow = findViewById(R.id.round);
        cyclesRow = findViewById(R.id.cycles);
        restCyclesRow = findViewById(R.id.rest_cycles);
        workValueText = findViewById(R.id.wt2);
        restValueText = findViewById(R.id.rt2);
        prepareValueText = findViewById(R.id.prepare2);
        cyclesValueText = findViewById(R.id.cycles2);
        restCyclesValueText = findViewById(R.id.rest_cycles2);
        cycleInfoText = findViewById(R.id.cycle_info);
        prepareLabelText = findViewById(R.id.prepare1);
        prepareInfoText = findViewById(R.id.prepare_info);
        workLabelText = findViewById(R.id.wt1);
        workInfoText = findViewById(R.id.work_info);
        restLabelText = findViewById(R.id.rt1);
        restInfoText = findViewById(R.id.rest_info);
        roundLabelText = findViewById(R.id.round1);
        roundInfoText = findViewById(R.id.round_info);
        cyclesLabelText = findViewById(R.id.cycles1);
        cycleInfoOneText = findViewById(R.id.cycle_info_1);
        cycleInfoTwoText = findViewById(R.id.cycle_info_2);
        restCyclesLabelText = findViewById(R.id.rest_cycles1);
        restCyclesInfoText = findViewById(R.id.rest_cycles_info);
        nameInput = findViewById(R.id.workout);
        roundValueText = findViewById(R.id.round2);

        // saveWorkout runs before finish so the record is written while this activity still holds
        // the values.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWorkout();
                finish();
            }
        });

        // Cancel closes the screen without saving; edits made through the dialog exist only in the
        // fields and are dropped.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prepareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getApplicationContext().getResources().getString(R.string.prepare);
                // The handlers read durationDialog only when clicked, so assigning it after the
                // listeners are set still works. Every row passes the current values, and the
                // dialog reports back through onTimeUpdate.
                durationDialog.setTimerValues(workTime, restTime, prepareTime, restBetweenCycles, rounds, cycles);
                durationDialog.showDialog(CreateNewIntervals.this, title, CreateNewIntervals.this);
            }
        });

        workRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getApplicationContext().getResources().getString(R.string.work);
                durationDialog.setTimerValues(workTime, restTime, prepareTime, restBetweenCycles, rounds, cycles);
                durationDialog.showDialog(CreateNewIntervals.this, title, CreateNewIntervals.this);
            }
        });

        restRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getApplicationContext().getResources().getString(R.string.rest);
                durationDialog.setTimerValues(workTime, restTime, prepareTime, restBetweenCycles, rounds, cycles);
                durationDialog.showDialog(CreateNewIntervals.this, title, CreateNewIntervals.this);
            }
        });

        roundRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getApplicationContext().getResources().getString(R.string.rounds);
                durationDialog.setTimerValues(workTime, restTime, prepareTime, restBetweenCycles, rounds, cycles);
                durationDialog.showDialog(CreateNewIntervals.this, title, CreateNewIntervals.this);
            }
        });

        cyclesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getApplicationContext().getResources().getString(R.string.cycles);
                durationDialog.setTimerValues(workTime, restTime, prepareTime, restBetweenCycles, rounds, cycles);
                durationDialog.showDialog(CreateNewIntervals.this, title, CreateNewIntervals.this);
            }
        });

        restCyclesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getApplicationContext().getResources().getString(R.string.rest_between_cycles_scurt);
                durationDialog.setTimerValues(workTime, restTime, prepareTime, restBetweenCycles, rounds, cycles);
                durationDialog.showDialog(CreateNewIntervals.this, title, CreateNewIntervals.this);
            }
        });

        durationDialog = new TimerDurationDialog();
        formatter = new TimeFormatter();

        // The caller passes the id as a string under "id". Integer.parseInt throws
        // NumberFormatException for null or non-numeric text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String workoutIdString = extras.getString("id");
            workoutId = Integer.parseInt(workoutIdString);
        }

        // applyTypeface needs the views bound above, and loadExisting calls refreshLabels, which
        // needs the formatter created just before.
        initStores();
        applyTypeface();
        initAds();

        // -777 marks a new workout; any other id edits an existing one
        if (workoutId != -777) {
            loadExisting();
        }

        // Mode hints run after the load so that hiding rows does not depend on whether a workout
        // was found.
        applyModeHints();
        initInterstitialAds();

        // The ad check runs one second after setup on this thread's looper. By then
        // initInterstitialAds has created interstitialAds, which showInterstitial needs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Nothing is shown once the screen has been closed.
                if (isFinishing()) return;
                startTime = System.currentTimeMillis() / 1000;
                maybeShowInterstitial(startTime);
            }
        }, 1000L);
    }

    /**
     * Applies the same bundled typeface to every label, value, button and the name field bound in
     * initViews.
     */
    private void applyTypeface() {
        workValueText.setTypeface(titleFont);
        restValueText.setTypeface(titleFont);
        prepareValueText.setTypeface(titleFont);
        cyclesValueText.setTypeface(titleFont);
        restCyclesValueText.setTypeface(titleFont);
        cycleInfoText.setTypeface(titleFont);
        cancelButton.setTypeface(titleFont);
        saveButton.setTypeface(titleFont);
        titleText.setTypeface(titleFont);
        roundValueText.setTypeface(titleFont);
        nameInput.setTypeface(titleFont);
        prepareLabelText.setTypeface(titleFont);
        prepareInfoText.setTypeface(titleFont);
        workLabelText.setTypeface(titleFont);
        workInfoText.setTypeface(titleFont);
        restLabelText.setTypeface(titleFont);
        restInfoText.setTypeface(titleFont);
        roundLabelText.setTypeface(titleFont);
        roundInfoText.setTypeface(titleFont);
        cyclesLabelText.setTypeface(titleFont);
        cycleInfoOneText.setTypeface(titleFont);
        cycleInfoTwoText.setTypeface(titleFont);
        restCyclesLabelText.setTypeface(titleFont);
        restCyclesInfoText.setTypeface(titleFont);
    }

    /**
     * Redraws every value label from the fields, so any change to them must be followed by this
     * call. Durations go through formatMinSec and counts are shown as plain numbers. For example,
     * rounds 8 shows "8" in the rounds row and "  8 " in the cycle info line.
     */
    private void refreshLabels() {
        workValueText.setText(formatter.formatMinSec(workTime));
        restValueText.setText(formatter.formatMinSec(restTime));
        prepareValueText.setText(formatter.formatMinSec(prepareTime));
        restCyclesValueText.setText(formatter.formatMinSec(restBetweenCycles));
        roundValueText.setText(rounds + "");
        cyclesValueText.setText(cycles + "");
        cycleInfoText.setText("  " + rounds + " ");
    }

    /**
     * The parameter order is rest, work, prepare, pause, rounds, cycles. This is not the order
     * durationDialog.setTimerValues takes, so match each by name. pauseTime becomes
     * restBetweenCycles.
     */
    @Override
    public void onTimeUpdate(long restTime, long workTime, long prepareTime, long pauseTime, int rounds, int cycles) {
        this.workTime = workTime;
        this.restTime = restTime;
        this.prepareTime = prepareTime;
        this.restBetweenCycles = pauseTime;
        this.rounds = rounds;
        this.cycles = cycles;
        // Labels update at once, but nothing is stored until Save is pressed.
        refreshLabels();
    }

    // "interst" holds the time in seconds when the interstitial was last shown
    public void maybeShowInterstitial(long now) {
        // When no time is stored yet, the current time is saved and the ad is shown at once.
        if (prefs.loadString(getApplicationContext(), "interst").length() == 0) {
            prefs.saveString("interst", String.valueOf(now), getApplicationContext());
            showInterstitial();
        } else {
            // Otherwise the ad shows only when strictly more than adIntervalSeconds have passed.
            // For example, with a stored 1000, a now of 1100 and an interval of 60, 100 > 60
            // holds, so 1100 is saved and the ad shows. At a now of 1060 the difference equals 60
            // and nothing happens.
            long interstTime = Long.parseLong(prefs.loadString(getApplicationContext(), "interst"));
            if ((now - interstTime) > TtsLanguageUtil.adIntervalSeconds) {
                prefs.saveString("interst", String.valueOf(now), getApplicationContext());
                showInterstitial();
            }
        }
    }

    /**
     * Reloads the full list for the current mode and copies the entry whose id matches workoutId
     * into the fields. The search loop does not stop at the first match, so when ids repeat the
     * last match wins. Each mode reads only the fields it has, and its work duration lands in
     * workTime.
     */
    public void loadExisting() {

        if (TtsLanguageUtil.themeIndex == 0) {

            intervalStore = new TimerTabata();
            intervalList = intervalStore.loadWorkouts(getApplicationContext());
            for (int input = 0; input < intervalList.size(); input++) {
                if (intervalList.get(input).id == workoutId) {
                    selectedIndex = input;
                }
            }

            // Interval mode is the only one that loads rest between cycles and the cycle count.
            prepareTime = intervalList.get(selectedIndex).prepareTime;
            workTime = intervalList.get(selectedIndex).workTime;
            restTime = intervalList.get(selectedIndex).restTime;
            restBetweenCycles = intervalList.get(selectedIndex).pauseCycles;
            rounds = intervalList.get(selectedIndex).rounds;
            cycles = intervalList.get(selectedIndex).cycles;
            nameInput.setText(intervalList.get(selectedIndex).name);
        }

        if (TtsLanguageUtil.themeIndex == 1) {

            roundsItem = new TimerRounds();
            roundsList = roundsItem.loadWorkouts(getApplicationContext());
            for (int input = 0; input < roundsList.size(); input++) {
                if (roundsList.get(input).id == workoutId) {
                    selectedIndex = input;
                }
            }

            // Rounds mode stores its work duration as roundTime; cycles and restBetweenCycles keep
            // their current values.
            restTime = roundsList.get(selectedIndex).restTime;
            prepareTime = roundsList.get(selectedIndex).prepareTime;
            workTime = roundsList.get(selectedIndex).roundTime;
            rounds = roundsList.get(selectedIndex).rounds;
            nameInput.setText(roundsList.get(selectedIndex).name);
        }

        if (TtsLanguageUtil.themeIndex == 2) {

            stopwatchStore = new Stopwatch();
            stopwatchList = stopwatchStore.loadWorkouts(getApplicationContext());
            for (int input = 0; input < stopwatchList.size(); input++) {
                if (stopwatchList.get(input).id == workoutId) {
                    selectedIndex = input;
                }
            }

            // Stopwatch mode stores its work duration as timeCap and has no rest, rounds or
            // cycles.
            prepareTime = stopwatchList.get(selectedIndex).prepareTime;
            workTime = stopwatchList.get(selectedIndex).timeCap;
            nameInput.setText(stopwatchList.get(selectedIndex).name);
        }

        refreshLabels();
    }

    /**
     * Writes the working values through the store class of the current mode. Zero rounds or cycles
     * become 1 and a zero work time becomes 5000, so a new form left untouched saves 1 round, 1
     * cycle and work 5000, with prepare and rest at 0.
     */
    public void saveWorkout() {

        if (rounds == 0) {
            rounds = 1;
        }
        if (cycles == 0) {
            cycles = 1;
        }

        // An empty name field falls back to a default name string for the current mode, and a
        // typed name is kept as entered.
        if (!nameInput.getText().toString().isEmpty()) {
            workoutName = String.valueOf(nameInput.getText());
        } else {
            if ((TtsLanguageUtil.themeIndex == 0)) {
                workoutName = getApplicationContext().getResources().getString(R.string.workout_name);
            } else if (TtsLanguageUtil.themeIndex == 1) {
                workoutName = getApplicationContext().getResources().getString(R.string.rounds_name);
            } else if (TtsLanguageUtil.themeIndex == 2) {
                workoutName = getApplicationContext().getResources().getString(R.string.stopwatch_name);
            }
        }

        if (workTime == 0) {
            workTime = 5000;
        }

        if (TtsLanguageUtil.themeIndex == 0) {
            TimerTabata interval = new TimerTabata();

            // An existing id updates that record in place; -777 adds a new one.
            if (workoutId != -777) {
                interval.updateWorkout(getApplicationContext(), workoutName, prepareTime, workTime, restTime, rounds, cycles, restBetweenCycles, 0, workoutId);
            } else {
                interval.insertWorkout(getApplicationContext(), workoutName, prepareTime, workTime, restTime, rounds, cycles, restBetweenCycles, 0);
            }
        }

        if (TtsLanguageUtil.themeIndex == 1) {
            TimerRounds roundsItem = new TimerRounds();

            // Rounds mode passes no cycles or rest between cycles, even if the fields hold values.
            if (workoutId != -777) {
                roundsItem.updateWorkout(getApplicationContext(), workoutName, prepareTime, workTime, restTime, rounds, 0, workoutId);
            } else {
                roundsItem.insertWorkout(getApplicationContext(), workoutName, prepareTime, workTime, restTime, rounds, 0);
            }
        }

        if (TtsLanguageUtil.themeIndex == 2) {
            Stopwatch stopwatchStore = new Stopwatch();
            // Stopwatch mode saves only the name, prepare time and work time.
            if (workoutId != -777) {
                stopwatchStore.updateWorkout(getApplicationContext(), workoutName, prepareTime, workTime, 0, workoutId);
            } else {
                stopwatchStore.insertWorkout(getApplicationContext(), workoutName, prepareTime, workTime, 0);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Unless TtsLanguageUtil.rotation is 1, the screen is held in sensor portrait with the
        // system bars shown. When rotation is allowed, landscape hides the bars and portrait
        // brings them back.
        if (TtsLanguageUtil.rotation != 1) {
            ScreenOrientation.lockSensorPortrait(this);
            exitImmersiveMode();
        } else if (config.orientation == config.ORIENTATION_LANDSCAPE) {
            enterImmersiveMode();
        } else if (config.orientation == config.ORIENTATION_PORTRAIT) {
            exitImmersiveMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page1_1_add_timer);

        // The starting orientation gets the same bar handling as onConfigurationChanged, before
        // initViews builds the rest of the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterImmersiveMode();
        } else {
            exitImmersiveMode();
        }

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner's destroy, pause and resume calls follow the activity's own lifecycle, each
        // after the matching super call.
        bannerAds.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerAds.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerAds.resume();
    }

    private void exitImmersiveMode() {
        // Bars stay visible, while content is laid out as if the navigation bar were hidden, so
        // switching modes does not shift the layout.
        getWindow().getDecorView().setSystemUiVisibility(0
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public void enterImmersiveMode() {
        // Hides both the status and navigation bars. Sticky immersive lets a swipe reveal them
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(0
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void initAds() {
        ColorIconMapper colorIconMapper = new ColorIconMapper();
    }

    public void showInterstitial() {
        interstitialAds.show();
    }
}
