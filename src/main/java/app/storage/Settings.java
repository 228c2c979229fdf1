package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.AssetDatabaseHelper;

/**
 * Model of the settings row in the table named setings; every query must use that spelling. The
 * setters update with no where clause, which sets every row of the table.
 */
public class Settings {

    public int id;
    public String presetName;
    public int soundEnable;
    public int ducking;
    public int vibration;
    public String soundScheme;
    public int tts;
    public String ttsVoice;
    public int timeFormat;
    public int screenFlash;
    public int flashLight;
    public int timerLayout;
    public int rotation;
    public int theme;

    public Settings() {
    }

    /**
     * Parameters follow the table's column order, not the field order. Swapping two of the int
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public Settings(int id, String presetName, int ducking, int flashLight, int rotation, int screenFlash, int soundEnable, int timeFormat, int tts, int vibration, String soundScheme, String ttsVoice, int timerLayout, int theme) {
        this.id = id;
        this.presetName = presetName;
        this.soundEnable = soundEnable;
        this.ducking = ducking;
        this.vibration = vibration;
        this.soundScheme = soundScheme;
        this.tts = tts;
        this.ttsVoice = ttsVoice;
        this.timeFormat = timeFormat;
        this.screenFlash = screenFlash;
        this.flashLight = flashLight;
        this.timerLayout = timerLayout;
        this.rotation = rotation;
        this.theme = theme;
    }

    /**
     * Returns null when the table is empty. With several rows, the last one read wins. Columns are
     * read by position, and column 0 is passed as the id.
     */
    public Settings loadSettings(Context ctx) {

        Settings settings = null;

        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();
        Cursor list = sql.rawQuery("select * from setings", null);

        while (list.moveToNext()) {
            int sound_on = list.getInt(0);
            String preset = list.getString(1);
            int ducking = list.getInt(2);
            int flash_light = list.getInt(3);
            int rotation = list.getInt(4);
            int screen_flash = list.getInt(5);
            int sound_enable = list.getInt(6);
            int time_format = list.getInt(7);
            int tts = list.getInt(8);
            int vibration = list.getInt(9);
            String sound_scheme = list.getString(10);
            String tts_voice = list.getString(11);
            int timerl = list.getInt(12);
            int theme = list.getInt(13);

            settings = new Settings(sound_on, preset, ducking, flash_light, rotation, screen_flash, sound_enable, time_format, tts, vibration, sound_scheme, tts_voice, timerl, theme);
        }

        list.close();
        sql.close();
        entry.close();

        return settings;
    }

    /**
     * Like every setter here, this writes the value into every row of setings.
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

    /**
     * Unlike the int setters, the scheme string goes in as a bound argument.
     */
    public void setSoundScheme(Context ctx, String scheme) {
        AssetDatabaseHelper entry = new AssetDatabaseHelper(ctx);

        SQLiteDatabase sql = entry.getReadableDatabase();

        sql.execSQL("update setings set sound_scheme=?", new Object[]{scheme});

        sql.close();
        entry.close();
    }


}
