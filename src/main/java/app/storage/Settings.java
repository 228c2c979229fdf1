/*
 * Holds one row of the setings table as public fields and reads or writes it through a fresh
 * AssetDatabaseHelper on each call. loadSettings builds a new Settings from the table, and each
 * setter runs a single update statement before closing the database and helper. No method changes
 * the fields of the object it is called on. Callers therefore use the object that loadSettings
 * returns, and they reload after a setter to see the change.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.AssetDatabaseHelper;

public class Settings {

    public int id;
    public String soundScheme;
    public int ducking;
    public int preset;
    public int timeFormat;
    public String speechRate;
    public int rotation;
    public String ttsVoice;
    public int theme;
    public int screenFlash;
    public int vibration;
    public int soundEnable;
    public int flashLight;
    public int tts;

    public Settings() {
    }

    /**
     * Parameters follow the setings column order that loadSettings reads, not the order of the
     * field declarations above.
     */
    public Settings(int id, String soundScheme, int preset, int vibration, int flashLight, int screenFlash, int ducking, int theme, int rotation, int timeFormat, String speechRate, String ttsVoice, int soundEnable, int tts) {
        this.id = id;
        this.soundScheme = soundScheme;
        this.ducking = ducking;
        this.preset = preset;
        this.timeFormat = timeFormat;
        this.speechRate = speechRate;
        this.rotation = rotation;
        this.ttsVoice = ttsVoice;
        this.theme = theme;
        this.screenFlash = screenFlash;
        this.vibration = vibration;
        this.soundEnable = soundEnable;
        this.flashLight = flashLight;
        this.tts = tts;
    }

    /**
     * Returns a new object rather than filling this one. It returns null when the table has no
     * rows; if there are several, the last row read wins.
     */
    public Settings loadSettings(Context ctx) {

        Settings settings = null;

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from setings", null);

        // Columns are read by position, so the table's column order must match indexes 0 to 13
        // here.
        while (list.moveToNext()) {
            int id = list.getInt(0);
            String sound_scheme = list.getString(1);
            int preset = list.getInt(2);
            int vibration = list.getInt(3);
            int flash_light = list.getInt(4);
            int screen_flash = list.getInt(5);
            int ducking = list.getInt(6);
            int theme = list.getInt(7);
            int rotation = list.getInt(8);
            int time_format = list.getInt(9);
            String speech_rate = list.getString(10);
            String tts_voice = list.getString(11);
            int sound_enable = list.getInt(12);
            int tts = list.getInt(13);

            settings = new Settings(id, sound_scheme, preset, vibration, flash_light, screen_flash, ducking, theme, rotation, time_format, speech_rate, tts_voice, sound_enable, tts);
        }

        // Cursor, database and helper are closed in the reverse order of opening; each call
        // reopens them.
        list.close();
        sql.close();
        entry.close();

        return settings;
    }

    /**
     * The update has no where clause, so every row of setings gets the value, and the same holds
     * for each setter below. The int is concatenated into the SQL text.
     */
    public void setSoundEnable(Context ctx, int soundEnable) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set sound_enable=" + soundEnable);

        sql.close();
        entry.close();
    }

    public void setTts(Context ctx, int tts) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set tts=" + tts);

        sql.close();
        entry.close();

    }

    public void setVibration(Context ctx, int vibration) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set vibration=" + vibration);

        sql.close();
        entry.close();
    }

    public void setScreenFlash(Context ctx, int screenFlash) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set screen_flash=" + screenFlash);

        sql.close();
        entry.close();
    }

    public void setFlashLight(Context ctx, int flashLight) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set flash_light=" + flashLight);

        sql.close();
        entry.close();
    }

    public void setTimeFormat(Context ctx, int timeFormat) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set time_format=" + timeFormat);

        sql.close();
        entry.close();
    }

    public void setDucking(Context ctx, int ducking) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set ducking=" + ducking);

        sql.close();
        entry.close();
    }

    public void setRotation(Context ctx, int rotation) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set rotation=" + rotation);

        sql.close();
        entry.close();
    }

    public void setSoundScheme(Context ctx, String scheme) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        // The scheme string is bound as an argument rather than concatenated, so quotes inside it
        // need no escaping.
        sql.execSQL("update setings set sound_scheme=?", new Object[]{scheme});

        sql.close();
        entry.close();
    }


}
