package app.listeners;

/**
 * Receives the remaining milliseconds and the phase name on each tick.
 */
public interface CountdownCallback {

    /**
     * Reports the time left in the named phase.
     */
    void onTick(long millisUntilFinished, String phase);
}
