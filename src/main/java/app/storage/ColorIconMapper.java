/*
 * Maps a resolved color int to a drawable resource id by comparing it against the app's color
 * resources, which are resolved through ContextCompat with the given context on every call.
 */
package app.storage;

import allen.town.timer.R;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorIconMapper {

    /**
     * colorRes must be a resolved color value, not a resource id, because it is compared with
     * getColor results. Prepare and work share one icon, and an unmatched color returns 0.
     */
    public int getIconRes(int colorRes, Context ctx) {

        if (colorRes == ContextCompat.getColor(ctx, R.color.prepare) || colorRes == ContextCompat.getColor(ctx, R.color.work)) {
            return R.drawable.i_yellow;
        } else if (colorRes == ContextCompat.getColor(ctx, R.color.rest)) {
            return R.drawable.i_green;
        } else if (colorRes == ContextCompat.getColor(ctx, R.color.rounds)) {
            return R.drawable.i_blue;
        } else if (colorRes == ContextCompat.getColor(ctx, R.color.cycles)) {
            return R.drawable.i_red;
        } else if (colorRes == ContextCompat.getColor(ctx, R.color.rest)) {
            return R.drawable.i_green;
        } else if (colorRes == ContextCompat.getColor(ctx, R.color.no_color)) {
            return R.drawable.def;
        }

        return 0;
    }

}
