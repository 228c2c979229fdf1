package app.storage;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide static state: the settings as stored, and the phase colours of each mode, which
 * PhaseViewUpdater compares against colour resources, so they hold ARGB colour ints.
 */
public class TtsLanguageUtil {
    /**
     * Values 0, 1 and 2 select the tabata, rounds and stopwatch colours for PhaseViewUpdater; other
     * values fall back to the tabata colours where a fallback exists.
     */
    public static int themeIndex;
    public static int timeFormat;
    public static int vibration;
    public static int rotation;
    public static int ducking;
    public static int flashLight;

    public static int roundsPrepareColor;
    public static int roundsWorkColor;
    public static int roundsRestColor;

    public static int totalRoundsC;
    public static int totalCyclesC;
    public static int soundEnable;
    public static int workSecondsC;
    public static int restSecondsC;

    public static int stopwatchPrepareColor;
    public static int stopwatchWorkColor;

    public static int tabataPrepareColor;
    public static int tabataWorkColor;
    public static int tabataRestColor;
    public static int tabataRbcColor;

    /**
     * Colours of the rounds and cycles counters; screen flash on when 1.
     */
    public static int tabataRoundsColor;
    public static int tabataCyclesColor;
    public static int roundsRoundsColor;
    public static int screenFlash;

    /**
     * -1 keeps the landscape play selector on the idle start button.
     */
    public static int startIconStyle;

    public static String soundScheme;

    public static boolean timerChanged;
    public static boolean colorsChanged;
    public static int adIntervalSeconds = 300;
    public static String ttsVoice;

    public static int ttsEnable;
    public static int speechRate;

    public static HashMap<String, String> supportedLanguages;

    /**
     * Always returns true, even when setLanguage throws; the exception is only printed.
     */
    public static boolean setUsLanguage(TextToSpeech textToSpeech) {
        try {
            textToSpeech.setLanguage(Locale.US);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * True only when the engine has the default locale's language (LANG_AVAILABLE, or a country
     * or variant level code) and that language is a key in supportedLanguages.
     * initSupportedLanguages must run first, or the map lookup throws NullPointerException.
     */
    public static boolean isLocaleSupported(TextToSpeech textToSpeech) {
        int result = 0;
        try {
            result = textToSpeech.setLanguage(Locale.getDefault());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (result < TextToSpeech.LANG_AVAILABLE)
            return false;

        // From API 24 the first entry of the system locale list is used; older releases read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (supportedLanguages.get(getSystemLocale().getLanguage()) != null)
                return true;
            else
                return false;
        } else {
            if (supportedLanguages.get(getSystemLanguageCode().toString()) != null)
                return true;
            else
                return false;
        }

    }

    /**
     * Keys are two-letter language codes as returned by Locale.getLanguage(); only key presence is
     * checked. Calling this again replaces the map.
     */
    public static void initSupportedLanguages() {
        supportedLanguages = new HashMap<>();
        supportedLanguages.put("en", "en");
        supportedLanguages.put("fr", "fr");
        supportedLanguages.put("de", "de");
        supportedLanguages.put("it", "it");
        supportedLanguages.put("es", "es");
        supportedLanguages.put("pt", "pt");
        supportedLanguages.put("sv", "sv");
        supportedLanguages.put("tr", "tr");
        supportedLanguages.put("nl", "nl");
        supportedLanguages.put("ru", "ru");
        supportedLanguages.put("th", "th");
        supportedLanguages.put("ja", "ja");
        supportedLanguages.put("ko", "ko");
        supportedLanguages.put("zh", "zh");
    }

    /**
     * Reads the system configuration, not any locale override applied to the app's own resources.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static String getSystemLanguageCode() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }
}
