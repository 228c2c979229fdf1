/*
 * Callback with no arguments, run when something finishes.
 */
package app.storage;

public interface OnFinishListener {

    void onFinish();

}
