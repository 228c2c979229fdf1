/*
 * Keeps the Application object in a static field when it is created, so code without a Context can
 * reach it; getInstance returns null until onCreate has run.
 */
package allen.town.timer.image.loader;

import android.app.Application;

/**
 * The app's Application, named in the manifest. getInstance returns the running one.
 */
public class Myapp extends Application {

    private static Myapp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Myapp getInstance() {
        return instance;
    }

    /**
     * Called when the More tab opens; no file says what it checks, so it checks nothing.
     */
    public void checkState() {
    }
}
