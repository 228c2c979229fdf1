/*
 * Shows a picker dialog for one timer setting, chosen by the label string, with the color row
 * hidden. setTimerValues caches the current values. showDialog then picks a 1–99 count wheel or a
 * minute/second wheel pair based on the label and sets the starting positions from the cache. Save
 * turns the wheel positions back into a count or milliseconds and passes all six values to the
 * OnTimeUpdateListener, with no minimum applied to the work time.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import app.storage.OnTimeUpdateListener;
import app.storage.TtsLanguageUtil;

import java.util.ArrayList;

public class TimerDurationDialog {
    WheelPicker secondsPicker;
    private long workMs;
    private long restMs;
    private long prepareMs;
    private long restBetweenCyclesMs;
    private int roundsValue;
    private int cyclesValue;
    WheelPicker minutesPicker;
    private TextView minTextView;
    private TextView secTextView;
    Button cancelButton, saveButton;
    TextView titleText;
    OnTimeUpdateListener callback;
    private Typeface typeface;
    LinearLayout colorsLayout;

    /**
     * The rounds and cycles labels get the one-wheel layout and all others get the minute/second
     * layout. setContentView happens here, so this call must come after requestWindowFeature in
     * showDialog.
     */
    private void setupContent(Dialog dialog, String label, Context context) {
        if (label.equals(context.getResources().getString(R.string.rounds)) || label.equals(context.getResources().getString(R.string.cycles))) {
            setupRoundsPicker(label, dialog, context);
        } else {
            setupTimePickers(label, dialog, context);
        }
    }

    /**
     * Entries run from "1" to "99", so position p means count p + 1. restoreRoundsSelection
     * scrolls to the stored count − 1; for example, cyclesValue 3 selects position 2.
     */
    private void setupRoundsPicker(String label, Dialog dialog, Context context) {

        dialog.setContentView(R.layout.page_dialog_rounds);
        ArrayList<String> rounds = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            if (i < 10) {
                rounds.add( "" + i);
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
     * Both wheels get "00" to "59", so each position equals its minute or second value.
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
        secondsPicker.setTypeface(typeface);
        minutesPicker.setData(minutes);
        secondsPicker.setData(seconds);
        minTextView.setTypeface(typeface);
        secTextView.setTypeface(typeface);
        restoreTimeSelection(label, context, minutesPicker, secondsPicker);
    }

    private void restoreRoundsSelection(String label, Context context, WheelPicker minutesPicker) {
        if (label.equals(context.getResources().getString(R.string.rounds))) {
            minutesPicker.setSelectedItemPosition(roundsValue - 1);
        }
        if (label.equals(context.getResources().getString(R.string.cycles))) {
            minutesPicker.setSelectedItemPosition(cyclesValue - 1);
        }
    }

    /**
     * Splits the stored duration of the labelled setting into minute and second positions; for
     * example, prepareMs 10000 gives 0 and 10. Durations of an hour or more go beyond the 0–59
     * minute wheel.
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
     * setTimerValues should run first, because setupContent sets the starting wheel positions from
     * the cached values. No color controls are wired up here.
     */
    public void showDialog(final Context context, final String label, OnTimeUpdateListener listener) {

        this.callback = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueBold.ttf");
        final Dialog dialog = new Dialog(context);
        // This must come before setupContent, because Android requires window features to be
        // requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupContent(dialog, label, context);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Copies the current attributes and overrides only full width, wrap-content height and
        // centering.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // GONE removes the shared layout's color row along with its space, so only the wheels and
        // buttons remain.
        colorsLayout = dialog.findViewById(R.id.colors);
        colorsLayout.setVisibility(View.GONE);
        titleText = dialog.findViewById(R.id.workt);
        titleText.setText(label);
        // For the work label, theme 1 shows the round string and theme 2 shows the time cap string
        // instead of the label.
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
        titleText.setTypeface(typeface);
        cancelButton = dialog.getWindow().findViewById(R.id.c1_2);
        saveButton = dialog.getWindow().findViewById(R.id.s1_2);
        // Save reads the picker fields when clicked. For count labels secondsPicker is never read.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(context, label, minutesPicker, secondsPicker);
                dialog.dismiss();
            }
        });
        saveButton.setTypeface(typeface);
        // Cancel closes the dialog without calling the listener, so the cached values stay as they
        // were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setTypeface(typeface);
        dialog.show();
    }

    /**
     * This cache sets the starting wheel positions and is sent back by saveSelection, where only
     * the field matching the saved label changes.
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
     * Durations become minute position × 60000 + second position × 1000; for example, 1 and 15
     * give 75000 ms. Counts become position + 1. A 00:00 work time is sent as 0.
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

        // The listener receives rest before work, followed by prepare, rest between cycles, rounds
        // and cycles.
        callback.onTimeUpdate(restMs, workMs, prepareMs, restBetweenCyclesMs, roundsValue, cyclesValue);
    }

    /**
     * Whole minutes; for example, 75000 ms gives 1.
     */
    private int minutesOf(long ms) {
        return (int) (ms / (60 * 1000));
    }

    /**
     * Remaining seconds; for example, 75000 ms gives 75 % 60 = 15.
     */
    private int secondsOf(long ms) {
        return (int) ((ms / 1000) % 60);
    }
}
