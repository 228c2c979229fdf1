package app.listeners;

/**
 * Receives the name of a phase once its countdown has run out.
 */
public interface CountdownListener {

    /**
     * Reports that the named phase has run out.
     */
    void onPhaseEnd(String phaseName);
}
