/*
 * Passes View clicks unchanged to the abstract onClicked, which subclasses implement.
 */
package listener;

import android.view.View;

/**
 * A click listener whose clicks go to onClicked.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
