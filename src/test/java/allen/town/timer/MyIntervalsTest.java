/*
 * Drives My intervals and its editor as separate Robolectric controllers. openIntervals and
 * openEditor take the intent the last click recorded, pause the screen that sent it and build the
 * target activity from that intent; saveAndReturn resumes My intervals so its list reloads.
 * Workouts are seeded straight into storage through TimerRounds and Stopwatch. The fields hold the
 * current controllers, so row, rowCheck and savedRows always read the most recently opened My
 * intervals, and home must be resumed before its views show a change.
 */
package allen.town.timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import app.storage.Stopwatch;
import app.storage.TimerRounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My intervals and the new/edit workout screen, from the timer tab's intervals button. A tall
 * screen keeps the header and the saved rows on screen together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyIntervalsTest {

    /**
     * Built once per test in setUp, and replaced only where a test restarts the app.
     */
    private ActivityController<HomeActivity> home;
    /**
     * Replaced on every openIntervals call.
     */
    private ActivityController<MyIntervals> intervals;

    @Before
    public void setUp() {
        // the list's database tasks run at once, on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs work posted during startup before any test clicks.
        ShadowLooper.idleMainLooper();
    }

    /** The drawer button picks the mode; the timer tab's intervals button opens My intervals. */
    private MyIntervals openIntervals(int drawerButton) {
        home.get().findViewById(drawerButton).performClick();
        ShadowLooper.idleMainLooper();
        home.get().findViewById(R.id.intervals).performClick();
        // Robolectric records the started intent without starting anything, so the activity is
        // built from that intent by hand.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Pausing home, as a real switch would, means its later resume runs onResume again, and
        // that is when the tests expect home to show new values.
        home.pause();
        intervals = Robolectric.buildActivity(MyIntervals.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return intervals.get();
    }

    /** Follows the activity that the last click started into CreateNewIntervals. */
    private CreateNewIntervals openEditor(String expectedId) {
        Intent intent = shadowOf(intervals.get()).getNextStartedActivity();
        assertEquals(CreateNewIntervals.class.getName(), intent.getComponent().getClassName());
        // The tests expect -777 from the add row and 1 from the first saved row opened in edit
        // mode.
        assertEquals(expectedId, intent.getStringExtra("id"));
        // Paused so that the resume in saveAndReturn reruns the onResume of MyIntervals.
        intervals.pause();
        return Robolectric.buildActivity(CreateNewIntervals.class, intent).setup().get();
    }

    private void saveAndReturn(CreateNewIntervals editor) {
        editor.findViewById(R.id.s2).performClick();
        // The click must finish the editor. Resuming My intervals then replays its onResume, and
        // idling runs what it posts before the later checks read the list.
        assertTrue(editor.isFinishing());
        intervals.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a value row and turns the dialog's wheels (a count wheel when seconds is -1). */
    private Dialog setValue(Activity screen, int row, int first, int seconds) {
        screen.findViewById(row).performClick();
        // Wheel positions map straight onto values: minutes 1 and seconds 30 give 01:30. A count
        // wheel starts at 1, so position 5 gives 6 rounds and position 9 gives 10.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelPicker) dialog.findViewById(R.id.whell1)).setSelectedItemPosition(first);
        if (seconds >= 0) ((WheelPicker) dialog.findViewById(R.id.whell2)).setSelectedItemPosition(seconds);
        // Callers click s1_2 on the returned dialog, after which the chosen value shows in the
        // tapped row's text view.
        return dialog;
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A value of the saved workout at list position (the header is position 0). */
    private String row(int position, int id) {
        ListView list = intervals.get().findViewById(R.id.history);
        // getChildAt indexes the laid-out children, so its positions match adapter positions only
        // while the list sits unscrolled at its top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private int rowCheck(int position) {
        ListView list = intervals.get().findViewById(R.id.history);
        ImageView check = list.getChildAt(position).findViewById(R.id.selected);
        // The checked row shows ic_checkselect and every other row shows ic_checkselect_.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    /**
     * With one saved workout the adapter counts 3, which gives 1.
     */
    private int savedRows() {
        // header and footer besides the saved workouts
        return ((ListView) intervals.get().findViewById(R.id.history)).getAdapter().getCount() - 2;
    }

    @Test
    public void addRowCreatesAWorkoutThatShowsInTheList() {
        MyIntervals screen = openIntervals(R.id.b1);
        screen.findViewById(R.id.add_timer).performClick();
        CreateNewIntervals editor = openEditor("-777");

        setValue(editor, R.id.wt, 0, 45).findViewById(R.id.s1_2).performClick();
        setValue(editor, R.id.rt, 0, 15).findViewById(R.id.s1_2).performClick();
        // Round wheel position 5 means 6 rounds, as asserted below.
        setValue(editor, R.id.round, 5, -1).findViewById(R.id.s1_2).performClick();
        assertEquals("00:45", text(editor, R.id.wt2));
        ((EditText) editor.findViewById(R.id.workout)).setText("Legs");
        saveAndReturn(editor);

        // The one saved workout sits at position 1, after the header. Its work and rest come from
        // the 45 s and 15 s set above.
        assertEquals(1, savedRows());
        assertEquals("Legs", row(1, R.id.name_workout));
        assertEquals("00:45", row(1, R.id.work_lv));
        assertEquals("00:15", row(1, R.id.rest_lv));
        assertEquals("6", row(1, R.id.rounds_lv));
    }

    @Test
    public void editModeOpensARowWithItsValuesAndSaveChangesIt() {
        // The editor must show 60000 ms as 01:00, 30000 ms as 00:30 and 4 as the round count.
        new TimerRounds().insertWorkout(home.get(), "Run", 5000, 60000, 30000, 4, 0);
        MyIntervals screen = openIntervals(R.id.b2);
        // In edit mode, a click on a row's my_items view opens the editor for that row.
        screen.findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) screen.findViewById(R.id.history)).getChildAt(1).findViewById(R.id.my_items).performClick();
        CreateNewIntervals editor = openEditor("1");

        assertEquals("Run", ((EditText) editor.findViewById(R.id.workout)).getText().toString());
        assertEquals("01:00", text(editor, R.id.wt2));
        assertEquals("00:30", text(editor, R.id.rt2));
        assertEquals("4", text(editor, R.id.round2));
        // Minutes 1 and seconds 30 give 01:30. The rest stays 00:30 because only the work value
        // changed.
        setValue(editor, R.id.wt, 1, 30).findViewById(R.id.s1_2).performClick();
        saveAndReturn(editor);

        assertEquals(1, savedRows());
        assertEquals("Run", row(1, R.id.name_workout));
        assertEquals("01:30", row(1, R.id.work_lv));
        assertEquals("00:30", row(1, R.id.rest_lv));

        // a stopwatch workout is changed in place too, and an emptied name takes the default
        new Stopwatch().insertWorkout(home.get(), "Easy", 5000, 120000, 0);
        screen.findViewById(R.id.c1).performClick();
        // openIntervals paused home, so it is resumed before the next openIntervals clicks in it.
        home.resume();
        screen = openIntervals(R.id.b3);
        screen.findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) screen.findViewById(R.id.history)).getChildAt(1).findViewById(R.id.my_items).performClick();
        editor = openEditor("1");
        ((EditText) editor.findViewById(R.id.workout)).setText("");
        // The blank name is saved, and the stored 120000 ms must read 02:00 in the row.
        saveAndReturn(editor);
        assertEquals(1, savedRows());
        assertEquals("Stopwatch workout", row(1, R.id.name_workout));
        assertEquals("02:00", row(1, R.id.work_lv));
    }

    @Test
    public void tappingARowMakesItTheCurrentTimer() {
        new Stopwatch().insertWorkout(home.get(), "Easy", 5000, 120000, 0);
        // For Hard, 7000 ms must reach home as 00:07 in textView and 300000 ms as 05:00 in count4.
        new Stopwatch().insertWorkout(home.get(), "Hard", 7000, 300000, 0);
        MyIntervals screen = openIntervals(R.id.b3);
        ListView list = screen.findViewById(R.id.history);
        // newest first: Hard at position 1
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();

        // The check moves to Hard at position 1, and Easy at position 2 shows the unchecked
        // drawable.
        assertEquals(R.drawable.ic_checkselect, rowCheck(1));
        assertEquals(R.drawable.ic_checkselect_, rowCheck(2));
        screen.findViewById(R.id.s2).performClick();
        assertTrue(screen.isFinishing());
        home.resume();
        ShadowLooper.idleMainLooper();
        // Hard's values, not Easy's, reach home.
        assertEquals("00:07", text(home.get(), R.id.textView));
        assertEquals("05:00", text(home.get(), R.id.count4));
    }

    @Test
    public void headerRowChangesTheCurrentValueAndThePhaseColour() {
        // The colour that home's round text is expected to take once bt_greend is chosen.
        int red = ContextCompat.getColor(home.get(), R.color.cycles);
        MyIntervals screen = openIntervals(R.id.b1);
        // Count wheel position 9 means 10 rounds.
        Dialog dialog = setValue(screen, R.id.round, 9, -1);
        dialog.findViewById(R.id.bt_greend).performClick();
        // The selection mark moves to sel_dg, and sel_blue hides.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sel_dg).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sel_blue).getVisibility());
        dialog.findViewById(R.id.s1_2).performClick();
        assertEquals("10", text(screen, R.id.round2));

        screen.findViewById(R.id.s2).performClick();
        home.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("10", text(home.get(), R.id.round));
        assertEquals(red, ((TextView) home.get().findViewById(R.id.round)).getCurrentTextColor());

        // restart the app: the colour was stored
        home.pause().stop().destroy();
        // A fresh HomeActivity, built after the old one was destroyed, must still show the stored
        // colour.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        screen = openIntervals(R.id.b1);
        assertEquals(red, ((TextView) home.get().findViewById(R.id.round)).getCurrentTextColor());
        // My intervals shows the same choice as the i_red background on color_round.
        assertEquals(R.drawable.i_red, shadowOf(screen.findViewById(R.id.color_round).getBackground()).getCreatedFromResId());
    }

    @Test
    public void editModeDeletesRowsAndDraggingReordersThem() {
        for (String name : new String[]{"A", "B", "C"}) {
            new TimerRounds().insertWorkout(home.get(), name, 5000, 60000, 30000, 4, 0);
        }
        MyIntervals screen = openIntervals(R.id.b2);
        screen.findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        // C, B, A: drag C below A, as the list calls its drop listener on a drop (item positions)
        DragSortListView list = screen.findViewById(R.id.history);
        // The private mDropListener is read by reflection, so the drop can be called directly
        // instead of simulating a drag gesture.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
        // Item positions leave out the header. Moving C from 0 to 2 gives B, A, C, which list
        // positions 1 and 3 confirm.
        drop.drop(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("B", row(1, R.id.name_workout));
        assertEquals("C", row(3, R.id.name_workout));

        // Child 2 is A. Once it is gone, C moves up to position 2 and two rows remain.
        list.getChildAt(2).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, savedRows());
        assertEquals("C", row(2, R.id.name_workout));

        screen.findViewById(R.id.c1).performClick();
        home.resume();
        // Reopening reloads from storage, so both the reorder and the delete must have been saved.
        openIntervals(R.id.b2);
        assertEquals(2, savedRows());
        assertEquals("B", row(1, R.id.name_workout));
        assertEquals("C", row(2, R.id.name_workout));
    }

    @Test
    public void theCheckAndTheValuesFollowTheSelectionBetweenRows() {
        new TimerRounds().insertWorkout(home.get(), "A", 5000, 30000, 15000, 3, 0);
        new TimerRounds().insertWorkout(home.get(), "B", 7000, 40000, 20000, 4, 0);
        MyIntervals screen = openIntervals(R.id.b2);
        ListView list = screen.findViewById(R.id.history);
        // B at 1, A at 2: tap A, then B, then A again
        for (int position : new int[]{2, 1, 2}) {
            list.performItemClick(list.getChildAt(position), position, position);
            ShadowLooper.idleMainLooper();
            assertEquals(R.drawable.ic_checkselect, rowCheck(position));
            assertEquals(R.drawable.ic_checkselect_, rowCheck(3 - position));
            // Each row keeps its own values whatever is selected. B's 40000 and 20000 ms read
            // 00:40 and 00:20, and A's 30000 and 15000 ms read 00:30 and 00:15.
            assertEquals("00:40", row(1, R.id.work_lv));
            assertEquals("00:20", row(1, R.id.rest_lv));
            assertEquals("00:30", row(2, R.id.work_lv));
            assertEquals("00:15", row(2, R.id.rest_lv));
        }
        // The last tap was on A, so the header shows A's 30 s of work, 15 s of rest and 3 rounds.
        assertEquals("00:30", text(screen, R.id.wt2));
        assertEquals("00:15", text(screen, R.id.rt2));
        assertEquals("3", text(screen, R.id.round2));
    }

    @Test
    public void aTapAfterADeleteGivesTheTimerTheTappedWorkout() {
        new TimerRounds().insertWorkout(home.get(), "A", 5000, 10000, 5000, 3, 0);
        new TimerRounds().insertWorkout(home.get(), "B", 5000, 20000, 5000, 3, 0);
        new TimerRounds().insertWorkout(home.get(), "C", 5000, 30000, 5000, 3, 0);
        MyIntervals screen = openIntervals(R.id.b2);
        ListView list = screen.findViewById(R.id.history);
        // C, B, A: tap A, delete C, then tap B
        list.performItemClick(list.getChildAt(3), 3, 3);
        screen.findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        // Child 1 is C. With it gone, B moves up to position 1, and B's 20000 ms of work must
        // reach both the header and home.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        screen.findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("00:20", text(screen, R.id.wt2));
        screen.findViewById(R.id.s2).performClick();
        home.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("00:20", text(home.get(), R.id.count4));
    }

    @Test
    public void aTapAfterDeleteDragAndAddChecksOneRow() {
        for (String name : new String[]{"A", "B", "C"}) {
            // Inserted as A, B, C, and listed newest first as C, B, A.
            new Stopwatch().insertWorkout(home.get(), name, 5000, 60000, 0);
        }
        MyIntervals screen = openIntervals(R.id.b3);
        screen.findViewById(R.id.edit).performClick();
        ShadowLooper.idleMainLooper();
        DragSortListView list = screen.findViewById(R.id.history);
        // Child 3 is A. Dropping item 0 onto 1 then orders the rest B, C.
        list.getChildAt(3).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
        drop.drop(0, 1);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.add_timer).performClick();
        // The editor is saved untouched, which adds a third workout with default values.
        saveAndReturn(openEditor("-777"));
        // Only one tap is made, yet the reopened list must show exactly one checked row among
        // positions 1 to 3, whatever the delete, drag and add did to the stored selection.
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen.findViewById(R.id.c1).performClick();
        home.resume();
        openIntervals(R.id.b3);
        int checked = 0;
        for (int position = 1; position <= 3; position++) {
            if (rowCheck(position) == R.drawable.ic_checkselect) checked++;
        }
        assertEquals(1, checked);
    }

    @Test
    public void untouchedValuesTakeTheDefaults() {
        // a new workout left as it is: the mode's name, one round, one cycle, 5 s of work
        MyIntervals screen = openIntervals(R.id.b1);
        screen.findViewById(R.id.add_timer).performClick();
        saveAndReturn(openEditor("-777"));
        assertEquals("Tabata workout", row(1, R.id.name_workout));
        assertEquals("1", row(1, R.id.rounds_lv));
        assertEquals("1", row(1, R.id.cycles_lv));
        assertEquals("00:05", row(1, R.id.work_lv));

        // the current work time set to zero becomes one second
        setValue(screen, R.id.wt, 0, 0).findViewById(R.id.s1_2).performClick();
        assertEquals("00:01", text(screen, R.id.wt2));
    }
}
