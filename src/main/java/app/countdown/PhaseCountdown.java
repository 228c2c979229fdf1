/*
 * Wraps an Android CountDownTimer for one named phase. setup stores the callback and the name,
 * start builds and starts a new timer, each tick passes the remaining time to the callback, and
 * the end goes to the listener. Both targets are read at call time and null-checked, so either may
 * be set or changed after start.
 */
package app.countdown;

import android.os.CountDownTimer;

import app.listeners.CountdownCallback;
import app.listeners.CountdownListener;

/**
 * Counts one phase down on the main thread, ticking often enough for hundredths, then reports
 * the phase's end. cancel stops it without reporting an end.
 */
public class PhaseCountdown {

    private static final long TICK_MS = 10;

    private CountdownCallback callback;
    private CountdownListener listener;
    private String phaseName;
    private CountDownTimer timer;

    public void setup(CountdownCallback callback, String phaseName) {
        this.callback = callback;
        this.phaseName = phaseName;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Call setup first, or the ticks and the end report carry a null phase name.
     */
    public void start(long durationMs) {
        timer = new CountDownTimer(durationMs, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) {
                    callback.onTick(millisUntilFinished, phaseName);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onPhaseEnd(phaseName);
                }
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
