/*
 * Turns a millisecond count into display text in one of four styles, with formatTime choosing the
 * style from the shared TtsLanguageUtil.timeFormat value. Each style uses TimeUnit to split the
 * count into minutes within the hour, seconds within the minute and the leftover milliseconds.
 */
package app.storage;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /**
     * The style comes from TtsLanguageUtil.timeFormat: 1 gives mm:ss, 2 adds tenths, 3 adds
     * hundredths, and 4 shows seconds only. Any other value returns an empty string.
     */
    public String formatTime(long ms) {
        String time = "";

        switch (TtsLanguageUtil.timeFormat) {
            case 1:

                time = formatMinSec(ms);
                break;

            case 2:

                time = formatMinSecTenths(ms);
                break;
            case 3:

                time = formatMinSecHundredths(ms);
                break;

            case 4:

                time = formatSecTenths(ms);
                break;
        }

        return time;
    }

    /**
     * Hours are dropped. For example, 3,725,400 ms is 62 minutes, and subtracting 60 for the hour
     * leaves 2. Then 3,725 s minus 3,720 leaves 5, so the result is 02:05.
     */
    public String formatMinSec(long ms) {
        return String.format("%02d:%02d", (TimeUnit.MILLISECONDS.toMinutes(ms) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms))) % 60,
                TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
    }

    /**
     * The millisecond remainder divided by 100 gives tenths: 3,725,400 ms leaves 400, so the
     * result is 02:05.4.
     */
    public String formatMinSecTenths(long ms) {
        return String.format("%02d:%02d.%1d", (TimeUnit.MILLISECONDS.toMinutes(ms) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms))) % 60,
                TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)),
                (TimeUnit.MILLISECONDS.toMillis(ms) -
                        TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(ms))) / 100);
    }

    /**
     * Dividing the remainder by 10 gives hundredths: 400 ms becomes 40, so the result is 02:05.40.
     */
    public String formatMinSecHundredths(long ms) {
        return String.format("%02d:%02d.%02d", (TimeUnit.MILLISECONDS.toMinutes(ms) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms))) % 60,
                TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)),
                (TimeUnit.MILLISECONDS.toMillis(ms) -
                        TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(ms))) / 10);
    }

    /**
     * Only the first argument has a placeholder, and String.format ignores the rest, so 3,725,400
     * ms gives 5.
     */
    public String formatSecTenths(long ms) {
        return String.format("%1d", TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)),
                (TimeUnit.MILLISECONDS.toMillis(ms) -
                        TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(ms))) / 100);
    }

}
