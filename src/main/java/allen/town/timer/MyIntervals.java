/*
 * Lists the saved interval timers of one kind, chosen by TtsLanguageUtil.themeIndex (0 uses
 * TimerTabata, 1 TimerRounds, 2 Stopwatch), under a header that shows and edits the values the
 * timer runs with. Those running values sit in element 0 of the store's rows list and are copied
 * into the prepare/work/rest/rounds/cycles fields; onTimeUpdate replaces the fields, tapping an
 * item copies that item into row 0, and Start writes changed fields back to row 0 before closing.
 * Every method branches on themeIndex and touches only that theme's store, lists and adapter,
 * since only those are created. onResume reloads from storage and rebuilds the adapter whenever
 * the screen returns. Edit mode enables drag-sorting, and each drop saves the new order in a
 * background task.
 */
package allen.town.timer;

import com.mobeta.android.dslv.DragSortListView;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.HistoryListAdapter;
import adapter.StopwatchListAdapter;
import adapter.WorkoutHistoryAdapter;

import ads.BannerAds;
import ads.InterstitialAds;

import app.prefs.PrefsHelper;

import app.storage.ColorIconMapper;
import app.storage.OnFinishListener;
import app.storage.OnTimeUpdateListener;
import app.storage.ScreenOrientation;
import app.storage.Settings;
import app.storage.Stopwatch;
import app.storage.TimeFormatter;
import app.storage.TimerRounds;
import app.storage.TimerTabata;
import app.storage.TtsLanguageUtil;

import java.util.ArrayList;

public class MyIntervals extends Activity implements OnTimeUpdateListener, OnFinishListener {
    /**
     * selectionChanged tells selectItem whether the tapped item differs from the highlighted one;
     * hasPendingChanges is the starting value passed to hasUnsavedChanges; editMode switches
     * drag-sorting and survives recreation under "edit_v".
     */
    boolean selectionChanged, hasPendingChanges, editMode;
    TextView workValueView, restValueView, prepareValueView, cyclesValueView, restCyclesValueView, roundsValueView, cycleInfoView, titleView, cycleInfoOneView, cycleInfoTwoView, workLabelView, restLabelView, prepareLabelView, roundsLabelView, cyclesLabelView, restCyclesLabelView, mwValueView, totalTimeLabelView, newTimerView, workInfoView, restInfoView, roundsInfoView, prepareInfoView, restCyclesInfoView;
    Button editButton, startButton, closeButton;
    ImageView prepareColorView, workColorView, restColorView, roundsColorView, cyclesColorView, relaxColorView;
    /**
     * The running values shown in the header; only lastTimestamp has an initializer. lastTimestamp
     * is in whole seconds, the same unit as the value stored under "interst".
     */
    long prepareTime, workTime, restTime, restCyclesTime, lastTimestamp = 0;
    /**
     * selectedIndex is a position in the current items list, with -1 meaning no item; reloadData
     * sets it from the stored selection flag, and updateEditMode and the add-timer row reset it to
     * -1.
     */
    int roundCount, cycleCount, selectedIndex;
    PrefsHelper prefsHelper;
    TimerTabata tabataStore;
    TimerRounds roundsStore;
    Stopwatch stopwatchStore;
    /**
     * Rows comes from loadTabatas, loadTimerRounds or loadStopwatches, and its element 0 is read
     * and compared as the running values; Items comes from loadWorkouts and is the list the
     * adapter shows and reorders. Only the current theme's lists are created, the others stay
     * null.
     */
    ArrayList<TimerTabata> tabataOrder, tabataItems, tabataRows;
    ArrayList<TimerRounds> roundsOrder, roundsItems, roundsRows;
    ArrayList<Stopwatch> stopwatchItems, stopwatchRows;
    WorkoutHistoryAdapter tabataAdapter;
    HistoryListAdapter roundsAdapter;
    TimeFormatter tf;
    ColorIconMapper cm;
    TimerColorDialog cd;
    RelativeLayout prepareRow, workRow, restRow, roundsRow, cyclesRow, addTimerRow, restCyclesRow;
    DragSortListView history;
    View emptyView;
    InterstitialAds interstitialAds;
    BannerAds bannerAds;
    View headerView;
    Typeface headingFont, labelsFont, valuesFont;
    StopwatchListAdapter stopwatchAdapter;
    Settings settingsData;
    Settings settingsModel;

    /**
     * Builds the list with the editing header and an empty footer, both added as not selectable so
     * taps on them never reach the item click listener, wires every button and row, hides rows the
     * theme does not use and schedules the ad check. loadSettings must run before the items-list
     * checks below, because it creates those lists. The list is filled later, in onResume, which
     * follows every create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page1_1_listview_history);
        showBanner();
        setFonts();
        loadSettings();
        history = findViewById(R.id.history);
        headerView = getLayoutInflater().inflate(R.layout.page1_1_new, history, false);
        emptyView = getLayoutInflater().inflate(R.layout.empty, history, false);
        history.addFooterView(emptyView, null, false);
        history.addHeaderView(headerView, null, false);
        // Exactly one drop listener is installed, matching the one adapter type that rebindAdapter
        // attaches for the same theme.
        if (TtsLanguageUtil.themeIndex == 0) history.setDropListener(tabataDropListener);
        if (TtsLanguageUtil.themeIndex == 1) history.setDropListener(roundsDropListener);
        if (TtsLanguageUtil.themeIndex == 2) history.setDropListener(stopwatchDropListener);
        history.setCacheColorHint(0);
        history.setVerticalScrollBarEnabled(false);
        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The header shifts item positions by one. Example: with item 2 highlighted, tapping
            // list position 4 gives pos 3, so selectionChanged becomes true and the adapter moves
            // its highlight. Tapping the highlighted item leaves the flag as selectItem last left
            // it, false, and a single-item list forces it false. Because onResume ends with
            // updateEditMode setting selectedIndex to -1, the first tap after returning always
            // counts as a change. timerChanged is raised for every tap, repeat taps included.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so list positions are shifted by one
                int pos = position - 1;
                if (pos != selectedIndex) {
                    selectionChanged = true;
                } else {
                    if (TtsLanguageUtil.themeIndex == 0) {
                        if (tabataItems.size() == 1) selectionChanged = false;
                    }
                    if (TtsLanguageUtil.themeIndex == 1) {
                        if (roundsItems.size() == 1) selectionChanged = false;
                    }
                    if (TtsLanguageUtil.themeIndex == 2) {
                        if (stopwatchItems.size() == 1) selectionChanged = false;
                    }
                }
                selectItem(pos, selectionChanged);
                TtsLanguageUtil.timerChanged = true;
            }
        });
        prefsHelper = new PrefsHelper();
        startButton = findViewById(R.id.s2);
        closeButton = findViewById(R.id.c1);
        titleView = findViewById(R.id.t1);
        editButton = headerView.findViewById(R.id.edit);
        prepareRow = headerView.findViewById(R.id.prepare);
        workRow = headerView.findViewById(R.id.wt);
        restRow = headerView.findViewById(R.id.rt);
        roundsRow = headerView.findViewById(R.id.round);
        cyclesRow = headerView.findViewById(R.id.cycles);
        restCyclesRow = headerView.findViewById(R.id.rest_cycles);
        addTimerRow = findViewById(R.id.add_timer);
        workValueView = headerView.findViewById(R.id.wt2);
        restValueView = headerView.findViewById(R.id.rt2);
        prepareValueView = headerView.findViewById(R.id.prepare2);
        cyclesValueView = headerView.findViewById(R.id.cycles2);
        restCyclesValueView = headerView.findViewById(R.id.rest_cycles2);
        cycleInfoView = headerView.findViewById(R.id.cycle_info);
        roundsValueView = headerView.findViewById(R.id.round2);
        prepareInfoView = headerView.findViewById(R.id.prepare_info);
        workInfoView = headerView.findViewById(R.id.work_info);
        restInfoView = headerView.findViewById(R.id.rest_info);
        roundsInfoView = headerView.findViewById(R.id.round_info);
        cycleInfoOneView = headerView.findViewById(R.id.cycle_info_1);
        cycleInfoTwoView = headerView.findViewById(R.id.cycle_info_2);
        restCyclesInfoView = headerView.findViewById(R.id.rest_cycles_info);
        prepareLabelView = headerView.findViewById(R.id.prepare1);
        workLabelView = headerView.findViewById(R.id.wt1);
        restLabelView = headerView.findViewById(R.id.rt1);
        roundsLabelView = headerView.findViewById(R.id.round1);
        cyclesLabelView = headerView.findViewById(R.id.cycles1);
        restCyclesLabelView = headerView.findViewById(R.id.rest_cycles1);
        totalTimeLabelView = headerView.findViewById(R.id.ts1);
        mwValueView = headerView.findViewById(R.id.mw2);
        newTimerView = headerView.findViewById(R.id.new_timer);
        prepareColorView = findViewById(R.id.color_prepare);
        workColorView = findViewById(R.id.color_work);
        restColorView = findViewById(R.id.color_rest);
        roundsColorView = findViewById(R.id.color_round);
        cyclesColorView = findViewById(R.id.color_cycles);
        relaxColorView = findViewById(R.id.color_relax);
        if (TtsLanguageUtil.themeIndex == 0) {
            if (tabataItems.size() != -1) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            if (roundsItems.size() != -1) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            if (stopwatchItems.size() != -1) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
        }
        // Start compares the fields with row 0 through hasUnsavedChanges; only when something
        // differs are the fields written to the row with id 0 and every item's selected flag
        // cleared, because the edited values no longer match any saved item. The activity closes
        // in both cases.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasUnsavedChanges(hasPendingChanges)) {
                    if (TtsLanguageUtil.themeIndex == 0) {
                        // Id 0 is the running row. Rounds stores no cycle values, and the
                        // stopwatch store keeps only prepareTime and workTime, which it compares
                        // later as its time cap.
                        tabataStore.updateTabata(getApplicationContext(), 0, prepareTime, workTime, restTime, roundCount, cycleCount, restCyclesTime);
                        tabataStore.clearSelection(getApplicationContext());
                    }
                    if (TtsLanguageUtil.themeIndex == 1) {
                        roundsStore.updateTimerRounds(getApplicationContext(), 0, prepareTime, workTime, restTime, roundCount);
                        roundsStore.clearSelection(getApplicationContext());
                    }
                    if (TtsLanguageUtil.themeIndex == 2) {
                        stopwatchStore.updateStopwatch(getApplicationContext(), 0, prepareTime, workTime);
                        stopwatchStore.clearSelection(getApplicationContext());
                    }
                    TtsLanguageUtil.timerChanged = true;
                }
                hasPendingChanges = false;
                finish();
            }
        });
        // Close only finishes: dialog edits kept in the fields are not written, while values
        // copied by item taps are already in storage.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tap flips editMode; updateEditMode then applies it to dragging, the adapter and the
        // edit button, and clears selectedIndex.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    editMode = false;
                } else {
                    editMode = true;
                }
                updateEditMode();
            }
        });
        // Opens CreateNewIntervals with the extra "id" set to "-777" and drops the selection and
        // edit mode here; any new entry appears when onResume reloads the list on return.
        addTimerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIntervals.this, CreateNewIntervals.class);
                intent.putExtra("id", "-777");
                startActivity(intent);
                selectedIndex = -1;
                hasPendingChanges = false;
                editMode = false;
                selectedIndex = -1;
            }
        });
        // Every header row opens the same dialog with all six current values and the row's label
        // string as hint. The activity is passed twice, as context and as callback object; it
        // implements OnTimeUpdateListener and OnFinishListener.
        prepareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = getApplicationContext().getResources().getString(R.string.prepare);
                cd.setTimerValues(workTime, restTime, prepareTime, restCyclesTime, roundCount, cycleCount);
                cd.showDialog(MyIntervals.this, hint, MyIntervals.this);
            }
        });
        workRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = getApplicationContext().getResources().getString(R.string.work);
                cd.setTimerValues(workTime, restTime, prepareTime, restCyclesTime, roundCount, cycleCount);
                cd.showDialog(MyIntervals.this, hint, MyIntervals.this);
            }
        });
        restRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = getApplicationContext().getResources().getString(R.string.rest);
                cd.setTimerValues(workTime, restTime, prepareTime, restCyclesTime, roundCount, cycleCount);
                cd.showDialog(MyIntervals.this, hint, MyIntervals.this);
            }
        });
        roundsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = getApplicationContext().getResources().getString(R.string.rounds);
                cd.setTimerValues(workTime, restTime, prepareTime, restCyclesTime, roundCount, cycleCount);
                cd.showDialog(MyIntervals.this, hint, MyIntervals.this);
            }
        });
        cyclesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = getApplicationContext().getResources().getString(R.string.cycles);
                cd.setTimerValues(workTime, restTime, prepareTime, restCyclesTime, roundCount, cycleCount);
                cd.showDialog(MyIntervals.this, hint, MyIntervals.this);
            }
        });
        restCyclesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = getApplicationContext().getResources().getString(R.string.rest_between_cycles_scurt);
                cd.setTimerValues(workTime, restTime, prepareTime, restCyclesTime, roundCount, cycleCount);
                cd.showDialog(MyIntervals.this, hint, MyIntervals.this);
            }
        });
        // Rounds have no cycles, so both cycle rows are hidden; the stopwatch keeps only prepare
        // and work, with work relabelled as the time cap.
        if (TtsLanguageUtil.themeIndex == 1) {
            cyclesRow.setVisibility(View.GONE);
            restCyclesRow.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.rounds));
            workLabelView.setText(getResources().getString(R.string.work));
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            restRow.setVisibility(View.GONE);
            cyclesRow.setVisibility(View.GONE);
            restCyclesRow.setVisibility(View.GONE);
            roundsRow.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.stopwatch));
            workLabelView.setText(getResources().getString(R.string.time_cap));
            workInfoView.setText(getResources().getString(R.string.time_cap_info));
        }

        // The interstitial starts loading now; one second later, if the screen is still open,
        // checkInterstitial gets the current time in whole seconds and decides whether to show it.
        initInterstitialAds();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown once the screen has been closed.
                if (isFinishing()) return;
                lastTimestamp = System.currentTimeMillis() / 1000;
                checkInterstitial(lastTimestamp);
            }
        }, 1000);

        // Orientation at creation picks the start state: landscape hides the system bars, portrait
        // shows them; later changes go through onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterImmersiveMode();
        } else {
            exitImmersiveMode();
        }
    }

    /**
     * All three fonts load the same asset file, so headings, labels and values look alike; the
     * three fields let applyFonts assign them separately. Runs in onCreate, before applyFonts runs
     * in onResume.
     */
    private void setFonts() {
        headingFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeueBold.ttf");
        labelsFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeueBold.ttf");
        valuesFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BebasNeueBold.ttf");
    }

    /**
     * Runs on each onResume. Value texts, both buttons, the title and the new-timer text take
     * labelsFont; info texts, row labels, the total-time label and mwValueView take headingFont.
     */
    private void applyFonts() {
        workValueView.setTypeface(labelsFont);
        restValueView.setTypeface(labelsFont);
        prepareValueView.setTypeface(labelsFont);
        cyclesValueView.setTypeface(labelsFont);
        restCyclesValueView.setTypeface(labelsFont);
        cycleInfoView.setTypeface(labelsFont);
        roundsValueView.setTypeface(labelsFont);
        closeButton.setTypeface(labelsFont);
        startButton.setTypeface(labelsFont);
        newTimerView.setTypeface(labelsFont);
        titleView.setTypeface(labelsFont);
        prepareInfoView.setTypeface(headingFont);
        workInfoView.setTypeface(headingFont);
        restInfoView.setTypeface(headingFont);
        roundsInfoView.setTypeface(headingFont);
        cycleInfoOneView.setTypeface(headingFont);
        cycleInfoTwoView.setTypeface(headingFont);
        restCyclesInfoView.setTypeface(headingFont);
        prepareLabelView.setTypeface(headingFont);
        workLabelView.setTypeface(headingFont);
        restLabelView.setTypeface(headingFont);
        roundsLabelView.setTypeface(headingFont);
        cyclesLabelView.setTypeface(headingFont);
        restCyclesLabelView.setTypeface(headingFont);
        totalTimeLabelView.setTypeface(headingFont);
        mwValueView.setTypeface(headingFont);
    }

    /**
     * Creates the helpers and, for the current theme only, the store, an empty items list that
     * reloadData fills, and the rows list whose element 0 holds the running values. The other
     * themes' fields stay null, which is why every later use sits behind the same themeIndex test.
     */
    private void loadSettings() {
        tf = new TimeFormatter();
        settingsData = new Settings();
        settingsModel = settingsData.loadSettings(getApplicationContext());
        cm = new ColorIconMapper();
        cd = new TimerColorDialog();
        if (TtsLanguageUtil.themeIndex == 0) {
            tabataStore = new TimerTabata();
            tabataItems = new ArrayList<>();
            // Later code reads element 0, so the store must return at least one row.
            tabataRows = tabataStore.loadTabatas(getApplicationContext());
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            roundsStore = new TimerRounds();
            roundsItems = new ArrayList<>();
            roundsRows = roundsStore.loadTimerRounds(getApplicationContext());
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            stopwatchStore = new Stopwatch();
            stopwatchItems = new ArrayList<>();
            stopwatchRows = stopwatchStore.loadStopwatches(getApplicationContext());
        }
    }

    /**
     * restTime comes before workTime here, unlike the field order and setTimerValues. The six
     * values are kept in memory only, nothing is stored until Start; refreshAll then rebuilds the
     * adapter and header text from them.
     */
    @Override
    public void onTimeUpdate(long restTime, long workTime, long prepareTime, long restCyclesTime, int roundCount, int cycleCount) {
        this.workTime = workTime;
        this.restTime = restTime;
        this.prepareTime = prepareTime;
        this.restCyclesTime = restCyclesTime;
        this.roundCount = roundCount;
        this.cycleCount = cycleCount;
        refreshAll();
    }

    /**
     * Re-applies edit mode, then 250 ms later shows the edit button only if the theme's items list
     * is non-empty; an empty list hides it but keeps its space.
     */
    @Override
    public void onFinish() {
        updateEditMode();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TtsLanguageUtil.themeIndex == 0) {
                    if (tabataItems.size() != 0) {
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (TtsLanguageUtil.themeIndex == 1) {
                    if (roundsItems.size() != 0) {
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (TtsLanguageUtil.themeIndex == 2) {
                    if (stopwatchItems.size() != 0) {
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 250);
    }

    /**
     * Persists a drag-sorted order. doInBackground runs off the UI thread and writes the adapter's
     * items, which the drop listener has already reordered; onPostExecute runs on the UI thread
     * after the write finishes.
     */
    public class SaveTabataOrderTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            new TimerTabata().restoreWorkouts(getApplicationContext(), tabataAdapter.getItems());
            return null;
        }

        // The rows were stored anew under new ids: the list takes them, so delete and edit find them.
        @Override
        protected void onPostExecute(Void result) {
            tabataAdapter.clear();
            tabataAdapter.addAll(new TimerTabata().loadWorkouts(getApplicationContext()));
        }
    }

    /**
     * Rounds counterpart of the tabata task: writes roundsAdapter's current order in the
     * background, then refills the adapter from loadWorkouts on the UI thread.
     */
    public class SaveRoundsOrderTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            new TimerRounds().restoreWorkouts(getApplicationContext(), roundsAdapter.getItems());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            roundsAdapter.clear();
            roundsAdapter.addAll(new TimerRounds().loadWorkouts(getApplicationContext()));
        }
    }

    /**
     * Stopwatch counterpart: writes stopwatchAdapter's current order in the background, then
     * refills the adapter from loadWorkouts on the UI thread.
     */
    public class SaveStopwatchOrderTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            new Stopwatch().restoreWorkouts(getApplicationContext(), stopwatchAdapter.getItems());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            stopwatchAdapter.clear();
            stopwatchAdapter.addAll(new Stopwatch().loadWorkouts(getApplicationContext()));
        }
    }

    /**
     * Each swatch gets the icon resource that ColorIconMapper gives for the theme's color stored
     * in TtsLanguageUtil. Rounds set no relax or cycles swatch and the stopwatch sets only work
     * and prepare, so the others keep their layout background.
     */
    public void updateColors() {
        if (TtsLanguageUtil.themeIndex == 0) {
            workColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.tabataWorkColor, getApplicationContext()));
            restColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.tabataRestColor, getApplicationContext()));
            prepareColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.tabataPrepareColor, getApplicationContext()));
            relaxColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.tabataRbcColor, getApplicationContext()));
            roundsColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.tabataRoundsColor, getApplicationContext()));
            cyclesColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.tabataCyclesColor, getApplicationContext()));
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            workColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.roundsWorkColor, getApplicationContext()));
            restColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.roundsRestColor, getApplicationContext()));
            prepareColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.roundsPrepareColor, getApplicationContext()));
            roundsColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.roundsRoundsColor, getApplicationContext()));
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            workColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.stopwatchWorkColor, getApplicationContext()));
            prepareColorView.setBackgroundResource(cm.getIconRes(TtsLanguageUtil.stopwatchPrepareColor, getApplicationContext()));
        }
    }

    /**
     * The parameter shadows the field. The result starts as the value passed in and becomes true
     * when any compared field differs from row 0; it never turns true back to false, and neither
     * field nor storage is changed. Example: passed false, workTime 30, stored workTime 20, gives
     * true. Rounds compare workTime with roundTime and skip cycles; the stopwatch compares only
     * prepareTime and workTime against timeCap.
     */
    public boolean hasUnsavedChanges(boolean hasPendingChanges) {
        if (TtsLanguageUtil.themeIndex == 0) {
            if (prepareTime != tabataRows.get(0).prepareTime) {
                hasPendingChanges = true;
            }
            if (workTime != tabataRows.get(0).workTime) {
                hasPendingChanges = true;
            }
            if (restTime != tabataRows.get(0).restTime) {
                hasPendingChanges = true;
            }
            if (roundCount != tabataRows.get(0).rounds) {
                hasPendingChanges = true;
            }
            if (cycleCount != tabataRows.get(0).cycles) {
                hasPendingChanges = true;
            }
            if (restCyclesTime != tabataRows.get(0).pauseCycles) {
                hasPendingChanges = true;
            }
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            if (prepareTime != roundsRows.get(0).prepareTime) {
                hasPendingChanges = true;
            }
            if (workTime != roundsRows.get(0).roundTime) {
                hasPendingChanges = true;
            }
            if (restTime != roundsRows.get(0).restTime) {
                hasPendingChanges = true;
            }
            if (roundCount != roundsRows.get(0).rounds) {
                hasPendingChanges = true;
            }
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            if (prepareTime != stopwatchRows.get(0).prepareTime) {
                hasPendingChanges = true;
            }
            if (workTime != stopwatchRows.get(0).timeCap) {
                hasPendingChanges = true;
            }
        }
        return hasPendingChanges;
    }

    /**
     * Returns the last position whose selected flag equals 1, or -1 when none does. Example: flags
     * 0,1,1 give 2; all zeros or an empty list give -1. The found flag is needed because 0 is
     * itself a valid index.
     */
    public int indexOfActiveTabata(ArrayList<TimerTabata> list) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).selected == 1) {
                index = i;
                found = true;
            }
        }
        if (!found) {
            return -1;
        }
        return index;
    }

    /**
     * Same search as indexOfActiveTabata, over rounds items: last flagged position, or -1.
     */
    public int indexOfActiveRounds(ArrayList<TimerRounds> list) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).selected == 1) {
                index = i;
                found = true;
            }
        }
        if (!found) {
            return -1;
        }
        return index;
    }

    /**
     * Same search over stopwatch items: last flagged position, or -1.
     */
    public int indexOfActiveStopwatch(ArrayList<Stopwatch> list) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).selected == 1) {
                index = i;
                found = true;
            }
        }
        if (!found) {
            return -1;
        }
        return index;
    }

    // Shows an interstitial when none was shown yet or the last one is older than adIntervalSeconds
    public void checkInterstitial(long lastTimestamp) {
        // The value under "interst" is the time in seconds when the last ad was shown; an empty
        // string means none yet. Example: stored 5000, adIntervalSeconds 600: at 5700 the gap of
        // 700 exceeds 600, so 5700 is saved and the ad shows; at 5600 the gap is exactly 600 and
        // nothing happens. The timestamp is saved before show is called. A stored value that is
        // not a number makes parseLong throw.
        if (prefsHelper.loadString(getApplicationContext(), "interst").length() == 0) {
            prefsHelper.saveString("interst", String.valueOf(lastTimestamp), getApplicationContext());
            showInterstitialAd();
        } else if (lastTimestamp - Long.parseLong(prefsHelper.loadString(getApplicationContext(), "interst")) > TtsLanguageUtil.adIntervalSeconds) {
            prefsHelper.saveString("interst", String.valueOf(lastTimestamp), getApplicationContext());
            showInterstitialAd();
        }
    }

    /**
     * Leaving edit mode disables dragging and shows the edit button only when the theme has items;
     * entering it enables dragging and leaves the button as it is, so it can be tapped to leave
     * again. The adapter must already exist, which onResume ensures by calling rebindAdapter
     * first. selectedIndex returns to -1 in both cases.
     */
    public void updateEditMode() {
        if (TtsLanguageUtil.themeIndex == 0) {
            if (!editMode) {
                editMode = false;
                history.setDragEnabled(false);
                if (tabataItems.size() != 0) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
            } else {
                editMode = true;
                history.setDragEnabled(true);
            }
            tabataAdapter.setEditMode(editMode);
            selectedIndex = -1;
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            if (!editMode) {
                editMode = false;
                history.setDragEnabled(false);
                if (roundsItems.size() != 0) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
            } else {
                editMode = true;
                history.setDragEnabled(true);
            }
            roundsAdapter.setEditMode(editMode);
            selectedIndex = -1;
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            if (!editMode) {
                editMode = false;
                history.setDragEnabled(false);
                if (stopwatchItems.size() != 0) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
            } else {
                editMode = true;
                history.setDragEnabled(true);
            }
            stopwatchAdapter.setEditMode(editMode);
            selectedIndex = -1;
        }
    }

    /**
     * Redraws after an in-memory change such as a dialog edit: a new adapter over the same items
     * list, header text from the fields, then the swatches. Storage is not read, unlike
     * reloadData.
     */
    public void refreshAll() {
        refreshColorHelper();
        rebindAdapter();
        refreshLabels();
        updateColors();
    }

    /**
     * Items are read fresh from loadWorkouts, but the six values come from the rows list kept in
     * memory, loaded in loadSettings or last refreshed by selectItem, so this discards dialog
     * edits that Start has not written. selectedIndex becomes the flagged item's position or -1.
     */
    public void reloadData() {
        if (TtsLanguageUtil.themeIndex == 0) {
            // Refilled in place: the adapter holds this same list, so both always see one list.
            tabataItems.clear();
            tabataItems.addAll(tabataStore.loadWorkouts(getApplicationContext()));
            selectedIndex = indexOfActiveTabata(tabataItems);
            prepareTime = tabataRows.get(0).prepareTime;
            workTime = tabataRows.get(0).workTime;
            restTime = tabataRows.get(0).restTime;
            restCyclesTime = tabataRows.get(0).pauseCycles;
            roundCount = tabataRows.get(0).rounds;
            cycleCount = tabataRows.get(0).cycles;
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            roundsItems.clear();
            roundsItems.addAll(roundsStore.loadWorkouts(getApplicationContext()));
            selectedIndex = indexOfActiveRounds(roundsItems);
            prepareTime = roundsRows.get(0).prepareTime;
            workTime = roundsRows.get(0).roundTime;
            restTime = roundsRows.get(0).restTime;
            roundCount = roundsRows.get(0).rounds;
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            stopwatchItems.clear();
            stopwatchItems.addAll(stopwatchStore.loadWorkouts(getApplicationContext()));
            selectedIndex = indexOfActiveStopwatch(stopwatchItems);
            prepareTime = stopwatchRows.get(0).prepareTime;
            workTime = stopwatchRows.get(0).timeCap;
        }
        refreshLabels();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unless TtsLanguageUtil.rotation is 1, the screen is locked to portrait and the
        // bars are shown. Otherwise the bars follow the new orientation, and other orientations
        // change nothing.
        if (TtsLanguageUtil.rotation != 1) {
            ScreenOrientation.lockSensorPortrait(this);
            exitImmersiveMode();
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterImmersiveMode();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitImmersiveMode();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bannerAds is created in showBanner at the start of onCreate, so it exists for every
        // later lifecycle call.
        bannerAds.destroy();
    }

    /**
     * The banner pauses with the activity here and resumes at the end of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        bannerAds.pause();
    }

    /**
     * Restores the edit mode saved under "edit_v". This runs before onResume, whose rebindAdapter
     * and updateEditMode then apply the value to the list.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editMode = savedInstanceState.getBoolean("edit_v");
    }

    /**
     * Runs at first start and each time the screen returns. reloadData must fill the items list
     * and fields before rebindAdapter builds the adapter over that list, and updateEditMode comes
     * after the adapter exists; it also clears selectedIndex.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyFonts();
        refreshColorHelper();
        reloadData();
        rebindAdapter();
        updateColors();
        updateEditMode();
        bannerAds.resume();
    }

    /**
     * Only edit mode is saved; the list and values are read from storage again in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("edit_v", editMode);
    }

    /**
     * position is an index into the items list, header already subtracted. The item's values are
     * written to the row with id 0, the rows list is re-read so row 0 holds them, all selected
     * flags are cleared and the item with the same orderList is flagged. The adapter's highlight
     * moves only when changed is true. reloadData then refreshes items and fields from storage,
     * and selectedIndex ends as position. Example: tapping an item with work 45 leaves workTime 45
     * and hasUnsavedChanges false until a dialog edit.
     */
    public void selectItem(int position, boolean changed) {
        if (TtsLanguageUtil.themeIndex == 0) {
            tabataStore.updateTabata(getApplicationContext(), tabataItems.get(position).id, tabataItems.get(position).prepareTime, tabataItems.get(position).workTime, tabataItems.get(position).restTime, tabataItems.get(position).rounds, tabataItems.get(position).cycles, tabataItems.get(position).pauseCycles);
            tabataRows = tabataStore.loadTabatas(getApplicationContext());
            tabataStore.clearSelection(getApplicationContext());
            tabataStore.updateSelected(getApplicationContext(), 1, tabataItems.get(position).orderList);
            if (changed) tabataAdapter.selectItem(position);
            tabataAdapter.notifyDataSetChanged();
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            roundsStore.updateTimerRounds(getApplicationContext(), roundsItems.get(position).id, roundsItems.get(position).prepareTime, roundsItems.get(position).roundTime, roundsItems.get(position).restTime, roundsItems.get(position).rounds);
            roundsRows = roundsStore.loadTimerRounds(getApplicationContext());
            roundsStore.clearSelection(getApplicationContext());
            roundsStore.updateSelected(getApplicationContext(), 1, roundsItems.get(position).orderList);
            if (changed) roundsAdapter.selectItem(position);
            roundsAdapter.notifyDataSetChanged();
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            stopwatchStore.updateStopwatch(getApplicationContext(), stopwatchItems.get(position).id, stopwatchItems.get(position).prepareTime, stopwatchItems.get(position).timeCap);
            stopwatchRows = stopwatchStore.loadStopwatches(getApplicationContext());
            stopwatchStore.clearSelection(getApplicationContext());
            stopwatchStore.updateSelected(getApplicationContext(), 1, stopwatchItems.get(position).orderList);
            if (changed) stopwatchAdapter.selectItem(position);
            stopwatchAdapter.notifyDataSetChanged();
        }
        reloadData();
        refreshLabels();
        updateColors();
        selectedIndex = position;
        selectionChanged = false;
    }

    /**
     * Times go through TimeFormatter.formatMinSec; counts are shown as plain numbers by string
     * concatenation, and cycleInfoView shows the round count with spaces around it. Hidden rows
     * are filled too.
     */
    private void refreshLabels() {
        workValueView.setText(tf.formatMinSec(workTime));
        restValueView.setText(tf.formatMinSec(restTime));
        prepareValueView.setText(tf.formatMinSec(prepareTime));
        restCyclesValueView.setText(tf.formatMinSec(restCyclesTime));
        roundsValueView.setText("" + roundCount);
        cyclesValueView.setText("" + cycleCount);
        cycleInfoView.setText("  " + roundCount + " ");
    }

    /**
     * Each call creates a new adapter over the current items list and replaces the old one. The
     * new adapter takes the screen's edit mode; the selection is not carried over.
     */
    public void rebindAdapter() {
        if (TtsLanguageUtil.themeIndex == 0) {
            tabataAdapter = new WorkoutHistoryAdapter(getApplicationContext(), R.layout.item_tabata_list_history, tabataItems, MyIntervals.this);
            history.setAdapter(tabataAdapter);
            tabataAdapter.setEditMode(editMode);
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            roundsAdapter = new HistoryListAdapter(getApplicationContext(), R.layout.item_rounds_list_history, roundsItems, MyIntervals.this);
            history.setAdapter(roundsAdapter);
            roundsAdapter.setEditMode(editMode);
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            stopwatchAdapter = new StopwatchListAdapter(getApplicationContext(), R.layout.item_stopwatch_list_history, stopwatchItems, MyIntervals.this);
            history.setAdapter(stopwatchAdapter);
            stopwatchAdapter.setEditMode(editMode);
        }

    }

    /**
     * The persistable variants keep only prepareTime, under "tim"; onResume's reloadData later
     * sets prepareTime from row 0 again.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        prepareTime = savedInstanceState.getLong("tim");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onSaveInstanceState(savedInstanceState, persistentState);
        savedInstanceState.putLong("tim", prepareTime);
    }

    /**
     * A drop onto the same position does nothing. Because the adapter wraps tabataItems, remove
     * then insert reorder that same list. Example: items A,B,C, drop from 0 to 2: removing A
     * leaves B,C, inserting at 2 gives B,C,A. moveCheckState moves the list's check state with the
     * item, and SaveTabataOrderTask stores the new order.
     */
    private DragSortListView.DropListener tabataDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                tabataOrder = new ArrayList<TimerTabata>();
                TimerTabata item = tabataAdapter.getItem(from);
                tabataAdapter.remove(item);
                tabataAdapter.insert(item, to);
                history.moveCheckState(from, to);
                for (int i = 0; i < tabataItems.size(); ++i) {
                    tabataItems.get(i);
                }
                new SaveTabataOrderTask().execute();
            }
        }
    };

    /**
     * Same move as the tabata listener on roundsAdapter and roundsItems, stored by
     * SaveRoundsOrderTask.
     */
    private DragSortListView.DropListener roundsDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                roundsOrder = new ArrayList<TimerRounds>();
                TimerRounds item = roundsAdapter.getItem(from);
                roundsAdapter.remove(item);
                roundsAdapter.insert(item, to);
                history.moveCheckState(from, to);
                for (int i = 0; i < roundsItems.size(); ++i) {
                    roundsItems.get(i);
                }
                new SaveRoundsOrderTask().execute();
            }
        }
    };

    /**
     * Same move on stopwatchAdapter and stopwatchItems, stored by SaveStopwatchOrderTask.
     */
    private DragSortListView.DropListener stopwatchDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                tabataOrder = new ArrayList<TimerTabata>();
                Stopwatch item = stopwatchAdapter.getItem(from);
                stopwatchAdapter.remove(item);
                stopwatchAdapter.insert(item, to);
                history.moveCheckState(from, to);
                for (int i = 0; i < stopwatchItems.size(); ++i) {
                    stopwatchItems.get(i);
                }
                new SaveStopwatchOrderTask().execute();
            }
        }
    };

    /**
     * Builds a ColorIconMapper without keeping it; the swatches use cm, created in loadSettings.
     */
    public void refreshColorHelper() {
        new ColorIconMapper();
    }

    /**
     * Drops the fullscreen and hide-navigation flags so both bars show, but keeps the layout
     * flags, so content is laid out as in immersive mode and does not jump when switching.
     */
    private void exitImmersiveMode() {
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * With IMMERSIVE_STICKY, a swipe from the edge shows the bars for a moment and they hide again
     * by themselves. Called from onCreate and onConfigurationChanged in landscape.
     */
    public void enterImmersiveMode() {
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * The banner is attached to the window's content root; creating it first in onCreate gives
     * pause, resume and destroy an object to call.
     */
    private void showBanner() {
        bannerAds = new BannerAds();
        bannerAds.show(getWindow().getDecorView().findViewById(android.R.id.content), MyIntervals.this);
    }

    public void showInterstitialAd() {
        // interstitialAds is created in initInterstitialAds, which onCreate calls before the
        // delayed check can reach this.
        interstitialAds.show();
    }

    /**
     * Loading starts during onCreate, one second before the delayed check may call
     * showInterstitialAd.
     */
    private void initInterstitialAds() {
        interstitialAds = new InterstitialAds();
        interstitialAds.load(MyIntervals.this);
    }

}
