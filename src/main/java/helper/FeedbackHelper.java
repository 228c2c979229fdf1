/*
 * Resolves a string resource name to its id in the app's own package, then returns that string's
 * text.
 */
package helper;

import android.content.Context;

public class FeedbackHelper {

    /**
     * The string resource named key; throws Resources.NotFoundException when there is none.
     */
    public String getLocalizedText(Context context, String key) {
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }
}
