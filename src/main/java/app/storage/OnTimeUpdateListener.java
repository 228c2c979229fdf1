/*
 * Callback that receives the prepare, work, rest and total times plus the current round and cycle.
 */
package app.storage;

public interface OnTimeUpdateListener {

    void onTimeUpdate(long timePrep, long timeWork, long timeRest, long timeTotal, int currRound, int currCycle);

}
