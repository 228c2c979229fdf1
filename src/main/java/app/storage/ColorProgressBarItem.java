/*
 * Holds one row of the color_progress_bar table as six strings and reads or writes that table
 * through AssetDatabaseHelper. loadAll opens the database, turns every row into a new item, and
 * closes the cursor, the database and the helper before returning. updateField opens its own
 * connection, writes one column of one row and closes it again. The two calls share nothing but
 * the table.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import db.AssetDatabaseHelper;

public class ColorProgressBarItem {
    public String workValue;
    public String prepareValue;
    public String restValue;
    public String roundsValue;
    public String restCyclesValue;
    public String cyclesValue;

    public ColorProgressBarItem() {
    }

    /**
     * Neither reads nor changes this instance's fields; it only builds new items, so any instance
     * can make the call.
     */
    public ArrayList<ColorProgressBarItem> loadAll(Context context) {
        ArrayList<ColorProgressBarItem> all = new ArrayList<>();

        AssetDatabaseHelper dbh = new AssetDatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.rawQuery("select * from color_progress_bar", null);
        while (c.moveToNext()) {
            // Depends on the table's column order: column 0 is skipped, and columns 1 to 6 fill
            // workValue through cyclesValue in constructor order. An empty table yields an empty
            // list.
            all.add(new ColorProgressBarItem(c.getString(1), c.getString(2), c
                    .getString(3), c.getString(4), c.getString(5), c.getString(6)));
        }
        c.close();
        db.close();
        dbh.close();

        return all;
    }

    /**
     * Sets the column named by field, in the row whose id equals labelId, to value stored as its
     * decimal text. A labelId that matches no row changes nothing. The helper and the database are
     * closed after the single statement.
     */
    public void updateField(Context context, int value, String field, int labelId) {

        AssetDatabaseHelper dbh = new AssetDatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();

        String stringValue = String.valueOf(value);

        db.execSQL("update color_progress_bar set " + field + "='"
                + stringValue + "' where id=" + labelId);
        db.close();
        dbh.close();
    }

    public ColorProgressBarItem(String workValue, String prepareValue, String restValue, String roundsValue, String restCyclesValue, String cyclesValue) {
        this.workValue = workValue;
        this.prepareValue = prepareValue;
        this.restValue = restValue;
        this.roundsValue = roundsValue;
        this.restCyclesValue = restCyclesValue;
        this.cyclesValue = cyclesValue;
    }
}
