/*
 * Lists sound file names in a ListView and marks one as chosen by coloring its text and swapping
 * its icon. getView styles each row by comparing its name with selectedSound and records that
 * row's position. selectPosition restyles the rows on screen directly through the ListView given
 * by setListView, without a full refresh. The two paths keep separate state: selectPosition tracks
 * selectedPosition while getView reads selectedSound, so a caller changing the choice should
 * update both to keep recycled rows consistent.
 */
package adapter;

import allen.town.timer.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SoundAdapter extends ArrayAdapter {
    Context context;
    int layoutResId;
    ArrayList<String> items;
    String selectedSound;
    ListView listView;

	public SoundAdapter(Context context, int layoutResourceId, ArrayList<String> data, String sound) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = data;
        this.selectedSound = sound;
    }

    /**
     * Starts at INVALID_POSITION (-1), so the first selectPosition call has no earlier row to
     * clear.
     */
    int selectedPosition = AdapterView.INVALID_POSITION;
    int lastSelectedPosition = 0;

    public class SoundViewHolder {
        TextView alertText;
        ImageView selectedIcon;
    }
    
    /**
     * Requires setListView to have been called first. Adapter positions are turned into child
     * indexes by subtracting the first visible position. A row scrolled off screen gives a null
     * child; the resulting exception is swallowed and that row is left for getView to style.
     */
    public void selectPosition(int position){
    	getItemViewType(position);

        try {
            View mView = listView.getChildAt(position- listView.getFirstVisiblePosition());
            ((TextView) mView.findViewById(R.id.alert)).setTextColor(context.getResources().getColor(R.color.rest));
            ((ImageView) mView.findViewById(R.id.selected)).setImageResource(R.drawable.ic_sound_);
            mView.setSelected(true);
        }catch (Exception e){}


        // Clears the old highlight only when the selection actually moved, so reselecting the same
        // row keeps it highlighted.
        if (position!= selectedPosition) {
            try {

                View mView = listView.getChildAt(selectedPosition- listView.getFirstVisiblePosition());
                ((TextView) mView.findViewById(R.id.alert)).setTextColor(context.getResources().getColor(R.color.white));
                ((ImageView)mView. findViewById(R.id.selected)).setImageResource(R.drawable.ic_sound);
                mView.setSelected(false);
            }catch (Exception e){}

        }
        selectedPosition = position;
    }
    View rowView;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        SoundViewHolder viewHolder; // view lookup cache stored in tag

            if (rowView == null) {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                rowView = inflater.inflate(R.layout.item_alert_sound, null);
                viewHolder = new SoundViewHolder();
                viewHolder.alertText = (TextView) rowView.findViewById(R.id.alert);
                viewHolder.selectedIcon = (ImageView) rowView.findViewById(R.id.selected);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (SoundViewHolder) convertView.getTag();
            }

            // lastSelectedPosition ends as the position of the most recently rendered row that
            // matches selectedSound.
            if (items.get(position).equals(selectedSound)) {
                viewHolder.alertText.setTextColor(context.getResources().getColor(R.color.rest));
                viewHolder.selectedIcon.setImageResource(R.drawable.ic_sound_);
                lastSelectedPosition = position;
            } else {
                viewHolder.selectedIcon.setImageResource(R.drawable.ic_sound);
                viewHolder.alertText.setTextColor(context.getResources().getColor(R.color.white));
            }


        // Shows the name without its extension, e.g. "bell.wav" becomes "bell".
        viewHolder.alertText.setText(""+items.get(position).replace(".wav", ""));

        return rowView;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setSelectedSound(String selectedSound) {
        this.selectedSound = selectedSound;
    }
}
