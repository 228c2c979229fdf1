/*
 * Represents either a row of the stopwatch table or a saved stopwatch workout, and reads and
 * writes the stopwatch and stopwatch_workout tables through a fresh AssetDatabaseHelper per call.
 * Load methods return new objects, newest id first. Workout writes leave order_list equal to id,
 * and updateSelected relies on that to find a row. restoreWorkouts rewrites the whole workout
 * table by calling clearAll and then inserting from the given list.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.AssetDatabaseHelper;

import java.util.ArrayList;

public class Stopwatch {

    public int id;
    public long prepareTime;
    public long timeCap;
    public String name;
    public int selected;
    public int orderList;

    public Stopwatch() {
    }

    /**
     * Used for stopwatch rows, which carry no name, selection or list position.
     */
    public Stopwatch(int id, long prepareTime, long timeCap) {
        this.id = id;
        this.prepareTime = prepareTime;
        this.timeCap = timeCap;
    }

    /**
     * Times are read as doubles and cast to long, so any fractional part is dropped; for example,
     * 1500.9 becomes 1500.
     */
    public ArrayList<Stopwatch> loadStopwatches(Context ctx) {
        ArrayList<Stopwatch> stopwatches = new ArrayList<>();

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from stopwatch order by id desc", null);

        while (list.moveToNext()) {
            int id = list.getInt(0);
            long prepare = (long) list.getDouble(1);
            long timeCap = (long) list.getDouble(2);

            stopwatches.add(new Stopwatch(id, prepare, timeCap));
        }

        list.close();
        sql.close();
        entry.close();

        return stopwatches;
    }

    /**
     * Columns are read by position: id, name, prepare, time cap, selected, order_list. Rows come
     * newest id first.
     */
    public ArrayList<Stopwatch> loadWorkouts(Context ctx) {
        ArrayList<Stopwatch> stopwatches = new ArrayList<>();

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from stopwatch_workout order by id desc", null);

        while (list.moveToNext()) {
            int id = list.getInt(0);
            String name = list.getString(1);
            long prepare = (long) list.getDouble(2);
            long timeCap = (long) list.getDouble(3);
            int selected = list.getInt(4);
            int order = list.getInt(5);

            stopwatches.add(new Stopwatch(id, name, prepare, timeCap, selected, order));
        }

        list.close();
        sql.close();
        entry.close();

        return stopwatches;
    }

    public Stopwatch(int id, String name, long prepareTime, long timeCap, int selected, int order) {
        this.id = id;
        this.name = name;
        this.prepareTime = prepareTime;
        this.timeCap = timeCap;
        this.selected = selected;
        this.orderList = order;
    }

    /**
     * The name is bound as an argument, while the numbers are concatenated into the SQL.
     * order_list starts at -1 as a marker for the row just inserted. Any row an earlier call left
     * at -1 would be renumbered by the follow-up update too.
     */
    public void insertWorkout(Context ctx, String name, long prepare, long timeCap, int selected) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("insert into stopwatch_workout (name_workout, prepare, time_cap, selected, order_list) values(?," + prepare + "," + timeCap + "," + selected + ",-1)", new Object[]{name});

        // the new row takes its own id as its list position
        sql.execSQL("update stopwatch_workout set order_list=id where order_list=-1");

        sql.close();
        entry.close();

    }

    /**
     * All five values are bound in placeholder order, and the row is chosen by id, not order_list.
     */
    public void updateWorkout(Context ctx, String name, long prepare, long timeCap, int selected, int id) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("update stopwatch_workout set name_workout=?, prepare=?, time_cap=?, selected=? where id=?", new Object[]{name, prepare, timeCap, selected, id});

        sql.close();
        entry.close();
    }

    /**
     * Deleting an id that has no row changes nothing.
     */
    public void deleteById(Context ctx, int id) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("delete from stopwatch_workout where id=" + id);

        sql.close();
        entry.close();
    }

    /**
     * Removes every workout row and leaves the stopwatch table untouched.
     */
    public void clearAll(Context ctx) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("delete from stopwatch_workout");

        sql.close();
        entry.close();
    }

    /**
     * Inserting from the end of the list turns a newest-first list into oldest-first inserts, so
     * new ids keep the list's relative order. Ids are not written. selected is kept; order_list
     * becomes the new id.
     */
    public void restoreWorkouts(Context ctx, ArrayList<Stopwatch> workouts) {
        clearAll(ctx);

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        for (int i = workouts.size() - 1; i >= 0; i--) {

            int id = workouts.get(i).id;
            // The orderList written here is overwritten by the update that follows the loop.
            sql.execSQL("insert into stopwatch_workout (name_workout,prepare, time_cap, selected, order_list) values(?," + workouts.get(i).prepareTime + "," + workouts.get(i).timeCap + "," + workouts.get(i).selected + "," + workouts.get(i).orderList + ")", new Object[]{workouts.get(i).name});
        }

        // each row takes its new id as order_list, as in insertWorkout, so updateSelected finds one
        sql.execSQL("update stopwatch_workout set order_list=id");

        sql.close();
        entry.close();
    }

    /**
     * With no where clause, this writes prepare and time_cap to every row of stopwatch.
     */
    public void updateStopwatch(Context ctx, int id, long prepare, long timeCap) {

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("update stopwatch set prepare=" + prepare + ",time_cap=" + timeCap);

        sql.close();
        entry.close();
    }

    /**
     * Matches on order_list rather than id; insertWorkout and restoreWorkouts make the two equal.
     */
    public void updateSelected(Context ctx, int selected, int orderList) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        // Both values are concatenated into the SQL; if no row has that order_list, nothing
        // changes.
        sql.execSQL("update stopwatch_workout set selected=" + selected + " where order_list=" + orderList);

        sql.close();
        entry.close();
    }

    /**
     * Only rows whose selected is exactly 1 are reset; other values are left as stored.
     */
    public void clearSelection(Context ctx) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update stopwatch_workout set selected=0 where selected=1");

        sql.close();
        entry.close();
    }
}
