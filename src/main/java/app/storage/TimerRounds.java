/*
 * Represents either a row of the round-timer table or a saved round-timer workout, and reads and
 * writes the timer_rounds and timer_rounds_workout tables. Each method opens its own
 * AssetDatabaseHelper and database, runs its statements and closes both, so no connection is kept
 * between calls. Loaded lists come newest id first. Workout inserts and restores leave order_list
 * equal to id so that updateSelected can match rows by it.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.AssetDatabaseHelper;

import java.util.ArrayList;

public class TimerRounds {

    public int id;
    public long prepareTime;
    public long roundTime;
    public long restTime;
    public int rounds;
    public String name;
    public int selected;
    public int orderList;

    public TimerRounds() {
    }

    /**
     * Used for timer_rounds rows, which have no name, selection or order.
     */
    public TimerRounds(int id, long prepareTime, long roundTime, long restTime, int rounds) {
        this.id = id;
        this.prepareTime = prepareTime;
        this.roundTime = roundTime;
        this.restTime = restTime;
        this.rounds = rounds;
    }

    /**
     * Times are read as doubles and truncated to long. Columns are read by position as id,
     * prepare, round time, rest time and rounds.
     */
    public ArrayList<TimerRounds> loadTimerRounds(Context ctx) {
        ArrayList<TimerRounds> stopwatches = new ArrayList<>();

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from timer_rounds order by id desc", null);

        while (list.moveToNext()) {
            int id = list.getInt(0);
            long prepare = (long) list.getDouble(1);
            long work = (long) list.getDouble(2);
            long rest = (long) list.getDouble(3);
            int round = list.getInt(4);

            stopwatches.add(new TimerRounds(id, prepare, work, rest, round));
        }

        list.close();
        sql.close();
        entry.close();

        return stopwatches;
    }

    /**
     * Column positions are id, name, prepare, round time, rest time, rounds, selected and
     * order_list, and the list is ordered by id descending.
     */
    public ArrayList<TimerRounds> loadWorkouts(Context ctx) {
        ArrayList<TimerRounds> workouts = new ArrayList<>();

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from timer_rounds_workout order by id desc", null);

        while (list.moveToNext()) {
            int id = list.getInt(0);
            String name = list.getString(1);
            long prepare = (long) list.getDouble(2);
            long work = (long) list.getDouble(3);
            long rest = (long) list.getDouble(4);
            int round = list.getInt(5);
            int selected = list.getInt(6);
            int order = list.getInt(7);

            workouts.add(new TimerRounds(id, name, prepare, work, rest, round, selected, order));
        }

        list.close();
        sql.close();
        entry.close();

        return workouts;
    }

    public TimerRounds(int id, String name, long prepareTime, long roundTime, long restTime, int rounds, int selected, int orderList) {
        this.id = id;
        this.name = name;
        this.prepareTime = prepareTime;
        this.roundTime = roundTime;
        this.restTime = restTime;
        this.rounds = rounds;
        this.selected = selected;
        this.orderList = orderList;
    }

    /**
     * The name is bound, while the numbers are concatenated. order_list is set to -1 first as a
     * marker, and the follow-up update replaces every -1 with that row's id, including any row an
     * earlier call left at -1.
     */
    public void insertWorkout(Context ctx, String name, long prepareTime, long roundTime, long restTime, int rounds, int selected) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("insert into timer_rounds_workout (name_workout, prepare, round_time, rest_time, rounds, selected, order_list) values(?," + prepareTime + "," + roundTime + "," + restTime + "," + rounds + "," + selected + ",-1)", new Object[]{name});

        // the new row takes its own id as its list position
        sql.execSQL("update timer_rounds_workout set order_list=id where order_list=-1");

        sql.close();
        entry.close();

    }

    /**
     * Removes only the workout row with this id and leaves timer_rounds untouched.
     */
    public void deleteById(Context ctx, int id) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("delete from timer_rounds_workout where id=" + id);

        sql.close();
        entry.close();
    }

    /**
     * Empties timer_rounds_workout. restoreWorkouts calls it first, so a restore never adds to old
     * rows.
     */
    public void clearAll(Context ctx) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("delete from timer_rounds_workout");

        sql.close();
        entry.close();
    }

    /**
     * Replaces the whole list. Walking from the last element to the first turns a newest-first
     * list, as loadWorkouts returns it, into oldest-first inserts, so new ids keep the same
     * relative order. The id column is not written, selected is stored as given and order_list
     * becomes the new id. An empty list leaves the table empty.
     */
    public void restoreWorkouts(Context ctx, ArrayList<TimerRounds> workouts) {
        clearAll(ctx);

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        for (int i = workouts.size() - 1; i >= 0; i--) {

            int id = workouts.get(i).id;
            // The orderList written here is replaced by the update that follows the loop.
            sql.execSQL("insert into timer_rounds_workout (name_workout,prepare, round_time, rest_time, rounds, selected, order_list) values(?," + workouts.get(i).prepareTime + "," + workouts.get(i).roundTime + "," + workouts.get(i).restTime + "," + workouts.get(i).rounds + "," + workouts.get(i).selected + "," + workouts.get(i).orderList + ")", new Object[]{workouts.get(i).name});

        }

        // each row takes its new id as order_list, as in insertWorkout, so updateSelected finds one
        sql.execSQL("update timer_rounds_workout set order_list=id");

        sql.close();
        entry.close();
    }

    /**
     * The update has no where clause, so prepare, round_time, rest_time and rounds are written to
     * every row of timer_rounds.
     */
    public void updateTimerRounds(Context ctx, int id, long prepare, long work, long rest, int rounds) {

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("update timer_rounds set prepare=" + prepare + ",round_time=" + work + ",rest_time=" + rest + ",rounds=" + rounds);

        sql.close();
        entry.close();
    }

    /**
     * Only the name is bound, and the other values are concatenated. The row is picked by id
     * rather than order_list.
     */
    public void updateWorkout(Context ctx, String name, long prepare, long work, long rest, int rounds, int selected, int id) {

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("update timer_rounds_workout set name_workout=?, prepare=" + prepare + ", round_time=" + work + ", rest_time=" + rest + ", rounds=" + rounds + ", selected=" + selected + " where id=" + id, new Object[]{name});

        sql.close();
        entry.close();

    }

    /**
     * Rows are matched by order_list, not id. insertWorkout and restoreWorkouts make the two
     * equal.
     */
    public void updateSelected(Context ctx, int selected, int orderList) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        // Values are concatenated into the SQL; if no row holds that order_list, nothing changes.
        sql.execSQL("update timer_rounds_workout set selected=" + selected + " where order_list=" + orderList);

        sql.close();
        entry.close();
    }

    /**
     * Resets only rows whose selected is exactly 1.
     */
    public void clearSelection(Context ctx) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update timer_rounds_workout set selected=0 where selected=1");

        sql.close();
        entry.close();
    }

}
