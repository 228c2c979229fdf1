/*
 * Represents either a row of the tabata table or a saved tabata workout, adding a cycle count and
 * a cycle pause to the round timer's values. It reads and writes timer_tabata and
 * timer_tabata_workout, opening and closing its own AssetDatabaseHelper and database in each
 * method. Load methods return rows newest id first. insertWorkout and restoreWorkouts set
 * order_list to the row id, and updateSelected then uses that to find rows; restoreWorkouts
 * depends on clearAll running first.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.AssetDatabaseHelper;

import java.util.ArrayList;

public class TimerTabata {

    public int id;
    public String name;
    public long prepareTime;
    public long workTime;
    public long restTime;
    public int rounds;
    public int cycles;
    public long pauseCycles;
    public int selected;
    public int orderList;

    public TimerTabata() {
    }

    /**
     * Used for timer_tabata rows, which carry no name, selection or order.
     */
    public TimerTabata(int id, long prepareTime, long workTime, long restTime, int rounds, int cycles, long pauseCycles) {
        this.id = id;
        this.prepareTime = prepareTime;
        this.workTime = workTime;
        this.restTime = restTime;
        this.rounds = rounds;
        this.cycles = cycles;
        this.pauseCycles = pauseCycles;
    }

    /**
     * Columns are read by position: id, prepare, work, rest, rounds, cycles, pause. Each time is
     * read as a double and truncated to long, so 2000.7 becomes 2000.
     */
    public ArrayList<TimerTabata> loadTabatas(Context ctx) {
        ArrayList<TimerTabata> tabatas = new ArrayList<>();

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from timer_tabata order by id desc", null);

        while (list.moveToNext()) {
            int id = list.getInt(0);
            long prepare = (long) list.getDouble(1);
            long work = (long) list.getDouble(2);
            long rest = (long) list.getDouble(3);
            int round = list.getInt(4);
            int cycles = list.getInt(5);
            long pause = (long) list.getDouble(6);

            tabatas.add(new TimerTabata(id, prepare, work, rest, round, cycles, pause));
        }

        list.close();
        sql.close();
        entry.close();

        return tabatas;
    }

    /**
     * Ten columns are read by position, with name second and selected and order_list last; rows
     * come newest id first.
     */
    public ArrayList<TimerTabata> loadWorkouts(Context ctx) {
        ArrayList<TimerTabata> workouts = new ArrayList<>();

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from timer_tabata_workout order by id desc", null);

        while (list.moveToNext()) {
            int id = list.getInt(0);
            String name = list.getString(1);
            long prepare = (long) list.getDouble(2);
            long work = (long) list.getDouble(3);
            long rest = (long) list.getDouble(4);
            int round = list.getInt(5);
            int cycles = list.getInt(6);
            long pause = (long) list.getDouble(7);
            int selected = list.getInt(8);
            int order = list.getInt(9);

            workouts.add(new TimerTabata(id, name, prepare, work, rest, round, cycles, pause, selected, order));
        }

        list.close();
        sql.close();
        entry.close();

        return workouts;
    }

    public TimerTabata(int id, String name, long prepareTime, long workTime, long restTime, int rounds, int cycles, long pauseCycles, int selected, int order) {
        this.id = id;
        this.name = name;
        this.prepareTime = prepareTime;
        this.workTime = workTime;
        this.restTime = restTime;
        this.rounds = rounds;
        this.cycles = cycles;
        this.pauseCycles = pauseCycles;
        this.selected = selected;
        this.orderList = order;
    }

    /**
     * The name is bound as an argument and the numbers are concatenated. Cycles is capitalised in
     * the SQL, and SQLite matches column names without regard to case. order_list starts at -1 so
     * the next statement can find the new row.
     */
    public void insertWorkout(Context ctx, String name, long prepare, long work, long rest, int rounds, int cycles, long pause, int selected) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("insert into timer_tabata_workout (name_workout, prepare, work_time, rest_time, rounds, Cycles, pause_cycles, selected,order_list) values(?," + prepare + "," + work + "," + rest + "," + rounds + "," + cycles + "," + pause + "," + selected + ",-1)", new Object[]{name});

        // the new row takes its own id as its list position
        sql.execSQL("update timer_tabata_workout set order_list=id where order_list=-1");

        sql.close();
        entry.close();

    }

    /**
     * Deletes the workout with this id; an id with no row deletes nothing.
     */
    public void deleteById(Context ctx, int id) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("delete from timer_tabata_workout where id=" + id);

        sql.close();
        entry.close();
    }

    /**
     * Removes every workout row and leaves timer_tabata alone.
     */
    public void clearAll(Context ctx) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("delete from timer_tabata_workout");

        sql.close();
        entry.close();
    }

    /**
     * Clears the table, then inserts from the last element to the first. A newest-first list is
     * therefore stored oldest-first, and its fresh ids keep the same relative order. selected is
     * written back unchanged; order_list becomes the new id.
     */
    public void restoreWorkouts(Context ctx, ArrayList<TimerTabata> workouts) {
        clearAll(ctx);

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        for (int i = workouts.size() - 1; i >= 0; i--) {

            int id = workouts.get(i).id;
            // The orderList is written here only to be replaced by the update that follows the
            // loop.
            sql.execSQL("insert into timer_tabata_workout (name_workout,prepare, work_time, rest_time, rounds, Cycles, pause_cycles, selected, order_list) values(?," + workouts.get(i).prepareTime + "," + workouts.get(i).workTime + "," + workouts.get(i).restTime + "," + workouts.get(i).rounds + "," + workouts.get(i).cycles + "," + workouts.get(i).pauseCycles + "," + workouts.get(i).selected + "," + workouts.get(i).orderList + ")", new Object[]{workouts.get(i).name});
        }

        // each row takes its new id as order_list, as in insertWorkout, so updateSelected finds one
        sql.execSQL("update timer_tabata_workout set order_list=id");

        sql.close();
        entry.close();
    }

    /**
     * With no where clause, every row of timer_tabata receives these values.
     */
    public void updateTabata(Context ctx, int id, long prepare, long work, long rest, int rounds, int cycles, long pause) {

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("update timer_tabata set prepare=" + prepare + ",work_time=" + work + ",rest_time=" + rest + ",rounds=" + rounds + ",Cycles=" + cycles + ",pause_cycles=" + pause);

        sql.close();
        entry.close();
    }

    /**
     * Rows are found by order_list, which insertWorkout and restoreWorkouts set to the id.
     */
    public void updateSelected(Context ctx, int selected, int orderList) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        // selected and orderList are concatenated into the SQL; if no row has that order_list,
        // nothing changes.
        sql.execSQL("update timer_tabata_workout set selected=" + selected + " where order_list=" + orderList);

        sql.close();
        entry.close();
    }

    /**
     * Only rows whose selected is exactly 1 are reset to 0.
     */
    public void clearSelection(Context ctx) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);
        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update timer_tabata_workout set selected=0 where selected=1");

        sql.close();
        entry.close();
    }

    /**
     * The name is bound and all other values are concatenated. The row is chosen by id, unlike
     * updateSelected, which matches order_list.
     */
    public void updateWorkout(Context ctx, String name, long prepare, long work, long rest, int rounds, int cycles, long pause, int selected, int id) {

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        sql.execSQL("update timer_tabata_workout set name_workout=?, prepare=" + prepare + ", work_time=" + work + ", rest_time=" + rest + ", rounds=" + rounds + ", Cycles=" + cycles + ", pause_cycles=" + pause + ", selected=" + selected + " where id=" + id, new Object[]{name});

        sql.close();
        entry.close();

    }

}
