/*
 * Shows a picker dialog for one timer setting, chosen by the label string, and lets the user pick
 * a progress color for that setting in the same dialog. A caller loads the current values with
 * setTimerValues and then calls showDialog. The label decides whether a single 1–99 count wheel or
 * a minute/second wheel pair is shown, and which cached value sets the starting wheel positions.
 * Save turns the wheel positions back into a value and hands all six values to the
 * OnTimeUpdateListener. Color taps take effect at once, whether or not Save is pressed: each
 * writes to a ColorProgressBarItem and to a TtsLanguageUtil static field chosen by
 * TtsLanguageUtil.themeIndex.
 */
package allen.town.timer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;

import app.storage.ColorProgressBarItem;
import app.storage.OnTimeUpdateListener;
import app.storage.TtsLanguageUtil;

import java.util.ArrayList;

public class TimerColorDialog {
    WheelPicker secondsPicker;
    TextView minTextView;
    TextView secTextView;
    TextView titleText;
    Button cancelButton;
    Button saveButton;
    WheelPicker minutesPicker;
    /**
     * setTimerValues fills these cached settings and the restore methods read them to place the
     * wheels. saveSelection overwrites only the one matching the label, then passes all six on.
     */
    private long workMs;
    private long restMs;
    private long prepareMs;
    private long restBetweenCyclesMs;
    /**
     * Counts sit on the 1–99 wheel at position count − 1, so they are expected to be between 1 and
     * 99.
     */
    private int roundsValue;
    private int cyclesValue;
    OnTimeUpdateListener callback;
    ImageButton greenButton, redButton, blueButton, darkGreenButton;
    ImageView greenSelector, redSelector, darkGreenSelector, blueSelector;
    ColorProgressBarItem colorStore;
    /**
     * Names the color slot being edited. It stays empty until selectColorForPhase matches the
     * label for the current theme, and storeColor ignores an empty key.
     */
    String progressKey = "";
    /**
     * Passed to ColorProgressBarItem.updateField. updateModeIndex sets it to themeIndex + 1 for
     * themes 0 to 2 and leaves it unchanged for any other theme.
     */
    public int modeIndex;
    /**
     * Built by selectColorForPhase and read by the color button listeners when they are clicked.
     */
    ArrayList<ImageView> selectors;
    private Typeface typeface;

    /**
     * The rounds and cycles labels get the one-wheel count layout and every other label gets the
     * minute/second layout. setContentView happens here, so this call must come after
     * requestWindowFeature in showDialog.
     */
    private void setupContent(Dialog dialog, String label, Context context) {
        if (label.equals(context.getResources().getString(R.string.rounds)) || label.equals(context.getResources().getString(R.string.cycles))) {
            setupRoundsPicker(label, dialog, context);
        } else {
            setupTimePickers(label, dialog, context);
        }
    }
    /**
     * Maps themeIndex 0, 1 and 2 to modeIndex 1, 2 and 3; for example, themeIndex 1 gives
     * modeIndex 2.
     */
    private void updateModeIndex() {
        if (TtsLanguageUtil.themeIndex == 0) {
            modeIndex = 1;
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            modeIndex = 2;
        }
        if (TtsLanguageUtil.themeIndex == 2) {
            modeIndex = 3;
        }
    }
    /**
     * For the current theme, finds the stored color for the labelled setting, marks the matching
     * selector and records the key that storeColor and updateField will use. Theme 0 handles six
     * settings, theme 1 four (not rest between cycles or cycles), and theme 2 only work and
     * prepare. Any other label leaves progressKey as it was.
     */
    private void selectColorForPhase(String label, Context context) {
        // Built from the selector view fields, so this must run after showDialog has looked them
        // up; before that the fields are still null.
        selectors = new ArrayList<>();
        selectors.add(greenSelector);
        selectors.add(redSelector);
        selectors.add(darkGreenSelector);
        selectors.add(blueSelector);
        if (TtsLanguageUtil.themeIndex == 0) {
            if (label.equals(context.getResources().getString(R.string.work))) {
                selectColorSelector(TtsLanguageUtil.tabataWorkColor, selectors, context);
                progressKey = "work_progress";
            }
            if (label.equals(context.getResources().getString(R.string.rest))) {
                selectColorSelector(TtsLanguageUtil.tabataRestColor, selectors, context);
                progressKey = "rest_progress";
            }
            if (label.equals(context.getResources().getString(R.string.prepare))) {
                selectColorSelector(TtsLanguageUtil.tabataPrepareColor, selectors, context);
                progressKey = "prepare";
            }
            if (label.equals(context.getResources().getString(R.string.rest_between_cycles_scurt))) {
                selectColorSelector(TtsLanguageUtil.tabataRbcColor, selectors, context);
                progressKey = "rest_cycle_progress";
            }
            if (label.equals(context.getResources().getString(R.string.rounds))) {
                selectColorSelector(TtsLanguageUtil.tabataRoundsColor, selectors, context);
                progressKey = "rounds_progress";
            }
            if (label.equals(context.getResources().getString(R.string.cycles))) {
                selectColorSelector(TtsLanguageUtil.tabataCyclesColor, selectors, context);
                progressKey = "cycles_progress";
            }


        }
        if (TtsLanguageUtil.themeIndex == 1) {
            if (label.equals(context.getResources().getString(R.string.work))) {
                selectColorSelector(TtsLanguageUtil.roundsWorkColor, selectors, context);
                progressKey = "work_progress";
            }
            if (label.equals(context.getResources().getString(R.string.rest))) {
                selectColorSelector(TtsLanguageUtil.roundsRestColor, selectors, context);
                progressKey = "rest_progress";
            }
            if (label.equals(context.getResources().getString(R.string.prepare))) {
                selectColorSelector(TtsLanguageUtil.roundsPrepareColor, selectors, context);
                progressKey = "prepare";
            }
            if (label.equals(context.getResources().getString(R.string.rounds))) {
                selectColorSelector(TtsLanguageUtil.roundsRoundsColor, selectors, context);
                progressKey = "rounds_progress";
            }


        }
        if (TtsLanguageUtil.themeIndex == 2) {
            if (label.equals(context.getResources().getString(R.string.work))) {
                selectColorSelector(TtsLanguageUtil.stopwatchWorkColor, selectors, context);
                progressKey = "work_progress";
            }
            if (label.equals(context.getResources().getString(R.string.prepare))) {
                selectColorSelector(TtsLanguageUtil.stopwatchPrepareColor, selectors, context);
                progressKey = "prepare";
            }

        }


    }

    /**
     * Maps a stored color value back to a selector by comparing it with the four resource colors:
     * work to green, rest to red, rounds to blue and cycles to dark green. A value equal to none
     * of them leaves every selector's visibility as it was.
     */
    private void selectColorSelector(int colorStoreKy, ArrayList<ImageView> selectors, Context context) {
        if (colorStoreKy == ContextCompat.getColor(context, R.color.work)) {
            showOnlySelector(greenSelector, selectors);
        }
        if (colorStoreKy == ContextCompat.getColor(context, R.color.rest)) {
            showOnlySelector(redSelector, selectors);
        }
        if (colorStoreKy == ContextCompat.getColor(context, R.color.rounds)) {
            showOnlySelector(blueSelector, selectors);
        }
        if (colorStoreKy == ContextCompat.getColor(context, R.color.cycles)) {
            showOnlySelector(darkGreenSelector, selectors);
        }


    }

    /**
     * Fills the single wheel with "1" to "99", which is 99 entries with no padding, so position p
     * stands for count p + 1.
     */
    private void setupRoundsPicker(String label, Dialog dialog, Context context) {
        dialog.setContentView(R.layout.page_dialog_rounds);
        ArrayList<String> rounds = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            if (i < 10) {
                rounds.add("" + i);
            } else {
                rounds.add("" + i);
            }
        }
        minutesPicker = dialog.findViewById(R.id.whell1);
        minutesPicker.setData(rounds);
        minutesPicker.setTypeface(typeface);
        restoreRoundsSelection(label, context, minutesPicker);
    }

    /**
     * Fills both wheels with two-digit labels "00" to "59", so each wheel position equals its
     * minute or second value. restoreTimeSelection then scrolls the wheels to the stored duration.
     */
    private void setupTimePickers(String label, Dialog dialog, Context context) {
        dialog.setContentView(R.layout.page_dialog_time);
        ArrayList<String> minutes = new ArrayList<>();
        ArrayList<String> seconds = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                seconds.add("0" + i);
            } else {
                seconds.add("" + i);
            }
        }
        minutesPicker = dialog.findViewById(R.id.whell1);
        secondsPicker = dialog.findViewById(R.id.whell2);
        minTextView = dialog.findViewById(R.id.txt_min);
        secTextView = dialog.findViewById(R.id.txt_sec);

        minutesPicker.setTypeface(typeface);
        minutesPicker.setData(minutes);
        secondsPicker.setData(seconds);
        secondsPicker.setTypeface(typeface);
        minTextView.setTypeface(typeface);
        secTextView.setTypeface(typeface);
        restoreTimeSelection(label, context, minutesPicker, secondsPicker);
    }

    /**
     * Turns a stored count into a wheel position by subtracting one. For example, roundsValue 8
     * selects position 7, which shows "8".
     */
    private void restoreRoundsSelection(String label, Context context, WheelPicker minutesPicker) {
        if (label.equals(context.getResources().getString(R.string.rounds))) {
            minutesPicker.setSelectedItemPosition(roundsValue - 1);
        }
        if (label.equals(context.getResources().getString(R.string.cycles))) {
            minutesPicker.setSelectedItemPosition(cyclesValue - 1);
        }
    }

    /**
     * Splits the stored milliseconds of the labelled phase into whole minutes and leftover
     * seconds; for example, restMs 95000 gives minute 1 and second 35. The minute wheel ends at
     * 59, so only durations under an hour fit onto it.
     */
    private void restoreTimeSelection(String label, Context context, WheelPicker minutesPicker, WheelPicker secondsPicker) {
        if (label.equals(context.getResources().getString(R.string.work))) {
            minutesPicker.setSelectedItemPosition(minutesOf(workMs));
            secondsPicker.setSelectedItemPosition(secondsOf(workMs));
        }
        if (label.equals(context.getResources().getString(R.string.rest))) {
            minutesPicker.setSelectedItemPosition(minutesOf(restMs));
            secondsPicker.setSelectedItemPosition(secondsOf(restMs));
        }
        if (label.equals(context.getResources().getString(R.string.prepare))) {
            minutesPicker.setSelectedItemPosition(minutesOf(prepareMs));
            secondsPicker.setSelectedItemPosition(secondsOf(prepareMs));
        }
        if (label.equals(context.getResources().getString(R.string.rest_between_cycles_scurt))) {
            minutesPicker.setSelectedItemPosition(minutesOf(restBetweenCyclesMs));
            secondsPicker.setSelectedItemPosition(secondsOf(restBetweenCyclesMs));
        }
    }

    /**
     * Builds and shows the dialog for one label. setTimerValues should already have run, because
     * the layout setup reads the cached values to place the wheels.
     */
    public void showDialog(final Context context, final String label, OnTimeUpdateListener listener) {
        updateModeIndex();
        this.callback = listener;
        // The font is loaded from assets on every call and applied to the wheels, text labels and
        // buttons.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueBold.ttf");
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // come before setupContent.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupContent(dialog, label, context);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Copies the current window attributes so that only full width, wrap-content height and
        // centering are overridden.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        titleText = dialog.findViewById(R.id.workt);
        titleText.setText(label);
        titleText.setTypeface(typeface);
        // For the work label the title depends on the theme: theme 0 keeps the label, theme 1
        // shows the round string and theme 2 shows the time cap string.
        if (label.equals(context.getResources().getString(R.string.work))) {
            if (TtsLanguageUtil.themeIndex == 0) {
                titleText.setText(label);
            }
            if (TtsLanguageUtil.themeIndex == 1) {
                titleText.setText(context.getResources().getString(R.string.round));
            }
            if (TtsLanguageUtil.themeIndex == 2) {
                titleText.setText(context.getResources().getString(R.string.time_cap));
            }
        }
        cancelButton = dialog.getWindow().findViewById(R.id.c1_2);
        cancelButton.setTypeface(typeface);
        saveButton = dialog.getWindow().findViewById(R.id.s1_2);
        saveButton.setTypeface(typeface);

        greenButton = dialog.findViewById(R.id.bt_green);
        redButton = dialog.findViewById(R.id.bt_red);
        darkGreenButton = dialog.findViewById(R.id.bt_greend);
        blueButton = dialog.findViewById(R.id.bt_blue);
        greenSelector = dialog.findViewById(R.id.sel_green);
        redSelector = dialog.findViewById(R.id.sel_red);
        darkGreenSelector = dialog.findViewById(R.id.sel_dg);
        blueSelector = dialog.findViewById(R.id.sel_blue);

        // A new store is created on each showDialog call, and every color tap calls its
        // updateField with the context, color, key and mode.
        colorStore = new ColorProgressBarItem();

        // Save reads the picker fields when clicked. On the count layout only minutesPicker is
        // used, because saveSelection reads secondsPicker only for the duration labels.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(context, label, minutesPicker, secondsPicker);
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog. Wheel changes are dropped, but color taps already made
        // stay stored.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each color button shows only its own selector, then records its color in three places:
        // updateField on colorStore under progressKey and modeIndex, storeColor into the theme's
        // static field, and the colorsChanged flag. Green, red, dark green and blue map to the
        // work, rest, cycles and rounds colors.
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlySelector(greenSelector, selectors);
                colorStore.updateField(context, ContextCompat.getColor(context, R.color.work), progressKey, modeIndex);
                storeColor(progressKey, ContextCompat.getColor(context, R.color.work));
                TtsLanguageUtil.colorsChanged = true;
            }
        });
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlySelector(redSelector, selectors);
                colorStore.updateField(context, ContextCompat.getColor(context, R.color.rest), progressKey, modeIndex);
                storeColor(progressKey, ContextCompat.getColor(context, R.color.rest));
                TtsLanguageUtil.colorsChanged = true;

            }
        });

        darkGreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlySelector(darkGreenSelector, selectors);
                colorStore.updateField(context, ContextCompat.getColor(context, R.color.cycles), progressKey, modeIndex);
                storeColor(progressKey, ContextCompat.getColor(context, R.color.cycles));
                TtsLanguageUtil.colorsChanged = true;
            }
        });
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlySelector(blueSelector, selectors);
                colorStore.updateField(context, ContextCompat.getColor(context, R.color.rounds), progressKey, modeIndex);
                storeColor(progressKey, ContextCompat.getColor(context, R.color.rounds));
                TtsLanguageUtil.colorsChanged = true;
            }
        });

        // Runs after the selector views have been looked up, so the list holds them. It also runs
        // before show, so the current color is already marked when the dialog appears.
        selectColorForPhase(label, context);

        dialog.show();
    }

    /**
     * Caches the current settings. saveSelection later sends them back unchanged, except for the
     * one being edited.
     */
    public void setTimerValues(long workMs, long restMs, long prepareMs, long restBetweenCyclesMs, int roundsValue, int cyclesValue) {
        this.workMs = workMs;
        this.restMs = restMs;
        this.prepareMs = prepareMs;
        this.restBetweenCyclesMs = restBetweenCyclesMs;
        this.roundsValue = roundsValue;
        this.cyclesValue = cyclesValue;
    }

    /**
     * Durations become minute position × 60000 + second position × 1000; for example, positions 2
     * and 30 give 150000 ms. Counts become position + 1. The largest duration, 59:59, is 3,599,000
     * ms, which fits in an int before it is widened to long.
     */
    public void saveSelection(Context context, String label, WheelPicker minutesPicker, WheelPicker secondsPicker) {
        if (label.equals(context.getResources().getString(R.string.work))) {
            workMs = minutesPicker.getCurrentItemPosition() * 60 * 1000 + secondsPicker.getCurrentItemPosition() * 1000;
        }
        if (label.equals(context.getResources().getString(R.string.rest))) {
            restMs = minutesPicker.getCurrentItemPosition() * 60 * 1000 + secondsPicker.getCurrentItemPosition() * 1000;
        }
        if (label.equals(context.getResources().getString(R.string.prepare))) {
            prepareMs = minutesPicker.getCurrentItemPosition() * 60 * 1000 + secondsPicker.getCurrentItemPosition() * 1000;
        }
        if (label.equals(context.getResources().getString(R.string.rest_between_cycles_scurt))) {
            restBetweenCyclesMs = minutesPicker.getCurrentItemPosition() * 60 * 1000 + secondsPicker.getCurrentItemPosition() * 1000;
        }
        if (label.equals(context.getResources().getString(R.string.rounds))) {
            roundsValue = minutesPicker.getCurrentItemPosition() + 1;
        }
        if (label.equals(context.getResources().getString(R.string.cycles))) {
            cyclesValue = minutesPicker.getCurrentItemPosition() + 1;
        }
        // A zero work interval falls back to one second
        if (workMs == 0) {
            workMs = 1000;
        }
        // The fallback above runs whichever label was edited, so a cached zero work time is sent
        // as 1000 even when rounds are saved. The listener receives rest first, then work,
        // prepare, rest between cycles, rounds and cycles.
        callback.onTimeUpdate(restMs, workMs, prepareMs, restBetweenCyclesMs, roundsValue, cyclesValue);
    }

    /**
     * Writes the color into the static field for the key under the current theme, using the keys
     * set in selectColorForPhase. A key the theme does not handle, such as "" or "cycles_progress"
     * in theme 1, changes nothing.
     */
    public void storeColor(String key, int color) {
        if (TtsLanguageUtil.themeIndex == 0) {
            if (key.equals("work_progress")) {
                TtsLanguageUtil.tabataWorkColor = color;
            }
            if (key.equals("rest_progress")) {
                TtsLanguageUtil.tabataRestColor = color;
            }
            if (key.equals("prepare")) {
                TtsLanguageUtil.tabataPrepareColor = color;
            }
            if (key.equals("rest_cycle_progress")) {
                TtsLanguageUtil.tabataRbcColor = color;
            }
            if (key.equals("rounds_progress")) {
                TtsLanguageUtil.tabataRoundsColor = color;
            }
            if (key.equals("cycles_progress")) {
                TtsLanguageUtil.tabataCyclesColor = color;
            }
        }
        if (TtsLanguageUtil.themeIndex == 1) {
            if (key.equals("work_progress")) {
                TtsLanguageUtil.roundsWorkColor = color;
            }
            if (key.equals("rest_progress")) {
                TtsLanguageUtil.roundsRestColor = color;
            }
            if (key.equals("prepare")) {
                TtsLanguageUtil.roundsPrepareColor = color;
            }

            if (key.equals("rounds_progress")) {
                TtsLanguageUtil.roundsRoundsColor = color;
            }

        }
        if (TtsLanguageUtil.themeIndex == 2) {
            if (key.equals("work_progress")) {
                TtsLanguageUtil.stopwatchWorkColor = color;
            }
            if (key.equals("prepare")) {
                TtsLanguageUtil.stopwatchPrepareColor = color;
            }
        }

    }

    /**
     * Whole minutes, with seconds dropped; for example, 125000 ms gives 2.
     */
    private int minutesOf(long ms) {
        return (int) (ms / (60 * 1000));
    }

    /**
     * Seconds left after the whole minutes; for example, 125000 ms gives 125 % 60 = 5.
     */
    private int secondsOf(long ms) {
        return (int) ((ms / 1000) % 60);
    }

    /**
     * Compares views by reference. The matching view becomes visible and every other one becomes
     * INVISIBLE, which keeps its layout space. If the selected view is not in the list, all of
     * them are hidden.
     */
    public void showOnlySelector(ImageView selectedImageView, ArrayList<ImageView> allImageViews) {
        for (int i = 0; i < allImageViews.size(); i++) {
            if (selectedImageView == allImageViews.get(i)) {
                selectedImageView.setVisibility(View.VISIBLE);
            } else {
                allImageViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}
