/*
 * Lists saved stopwatches as rows showing a name, a prepare time and a time cap as mm:ss. getView
 * inflates or reuses each row through a ViewHolder and sets it up for normal or edit mode, which
 * setEditMode switches. Normal mode marks the selected stopwatch with a check icon. Edit mode
 * shows a drag handle, a delete button and a tappable area that opens CreateNewIntervals with the
 * stopwatch's id. selectedIndex links getView, which records the row whose selected flag is 1,
 * with selectItem, which clears that row before marking the new one.
 */
package adapter;

import allen.town.timer.CreateNewIntervals;
import allen.town.timer.R;

import app.storage.OnFinishListener;
import app.storage.Stopwatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StopwatchListAdapter extends ArrayAdapter<Stopwatch> implements
        View.OnTouchListener {

    Context context;
    int layoutResId;
    ArrayList<Stopwatch> items;
    boolean editMode;
    /**
     * Position of the last stopwatch drawn as selected; selectItem clears this entry, and it is 0
     * until a selected row is drawn.
     */
    int selectedIndex = 0;
    Typeface titleFont, subtitleFont, detailFont;
    String secondText, minuteText;
    int seconds, minutes;
    View convertView;
    OnFinishListener listener;

    public class ViewHolder {
        ImageView dragHandle, deleteButton;
        TextView nameView, prepareValue,
                workValue, prepareLabel, workLabel;

        RelativeLayout itemLayout;
        ImageView selectedIcon;
    }

    public StopwatchListAdapter(Context context, int layoutResId,
                                ArrayList<Stopwatch> items, OnFinishListener listener) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Minutes wrap at 60, so a cap of 3723000 ms shows as "02:03" and 90000 ms as "01:30". The
     * result is built in shared fields that each call overwrites.
     */
    public String formatTime(long millis) {
        minutes = (int) ((millis / (1000 * 60)) % 60);
        if (minutes < 10)
            minuteText = "0" + minutes;
        else
            minuteText = minutes + "";
        seconds = (int) ((millis / 1000) % 60);
        if (seconds < 10)
            secondText = "0" + seconds;
        else
            secondText = seconds + "";

        return minuteText + ":" + secondText;
    }

    /**
     * Replaces both entries with new Stopwatch copies whose selected value is 0 for the old one
     * and 1 for the new one. The list is not notified, so the change shows at the next redraw.
     */
    public void selectItem(int position) {
        Stopwatch item = items.get(position);
        // An out-of-range selectedIndex, such as one left after a deletion, throws here and is
        // ignored, so only the new entry is marked.
        try {
            Stopwatch old = items.get(selectedIndex);
            old = new Stopwatch(old.id, old.name, old.prepareTime,
                    old.timeCap, 0, old.orderList);
            items.set(selectedIndex, old);
        } catch (Exception e) {

        }
        // Built from the item read before the old entry was cleared, so selecting the already
        // selected position leaves it selected.
        item = new Stopwatch(item.id, item.name, item.prepareTime,
                item.timeCap, 1, item.orderList);
        items.set(position, item);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = null;
        row = view;
        convertView = view;
        ViewHolder holder = null;

        if (row == null) {

            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_stopwatch_list_history, parent, false);

            holder = new ViewHolder();

            this.titleFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BebasNeueBold.ttf");
            this.subtitleFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BebasNeueBold.ttf");
            this.detailFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BebasNeueBold.ttf");

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.name_workout);
            holder.prepareValue = (TextView) convertView
                    .findViewById(R.id.prepare_lv);
            holder.workValue = (TextView) convertView.findViewById(R.id.work_lv);
            holder.prepareLabel = (TextView) convertView.findViewById(R.id.prepare);
            holder.workLabel = (TextView) convertView.findViewById(R.id.work);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.delete);

            holder.nameView.setTypeface(titleFont);
            holder.prepareValue.setTypeface(titleFont);
            holder.workValue.setTypeface(titleFont);
            holder.prepareLabel.setTypeface(titleFont);
            holder.workLabel.setTypeface(titleFont);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.my_items);
            holder.selectedIcon = (ImageView) convertView
                    .findViewById(R.id.selected);
            // Starts hidden on a new row; the selection check below then picks its real
            // visibility.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if (editMode) {
            holder.dragHandle.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            // position is fixed when the listener is created. A tap starts the background delete
            // by id, removes the item from the adapter, then calls onFinish.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new DeleteTask(context, items.get(position).id).execute();
                    remove(getItem(position));
                    listener.onFinish();
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that may not be
                    // an Activity; the id goes in as a String extra named "id".
                    Intent intent = new Intent(getContext(),
                            CreateNewIntervals.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id",
                            String.valueOf(items.get(position).id));
                    context.startActivity(intent);
                }
            });
            holder.itemLayout.setVisibility(View.VISIBLE);
        } else {
            holder.dragHandle.setVisibility(View.GONE);
            // INVISIBLE keeps the delete button's space in the row, while the drag handle and item
            // area are removed with GONE.
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setVisibility(View.GONE);
        }

        // Outside edit mode every row shows a check, filled only when selected; in edit mode all
        // checks are hidden.
        if (items.get(position).selected == 1 && !editMode) {
            holder.selectedIcon.setImageResource(R.drawable.ic_checkselect);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(editMode ? View.INVISIBLE
                    : View.VISIBLE);
            holder.selectedIcon.setImageResource(R.drawable.ic_checkselect_);
        }
        // Remembers the selected row as it is drawn, so the next selectItem knows which entry to
        // clear.
        if (items.get(position).selected == 1)
            selectedIndex = position;
        holder.nameView.setText(items.get(position).name + "");

        holder.prepareValue.setText(formatTime(items.get(position).prepareTime));
        holder.workValue.setText(formatTime(items.get(position).timeCap));

        return convertView;
    }

    @Override
    public Stopwatch getItem(int position) {
        return items.get(position);
    }

    public ArrayList<Stopwatch> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier rows are removed.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Runs deleteById for the given id on a background thread and defines no step for after it
     * completes.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Void> {
        Context context;
        int itemId;

        public DeleteTask(Context context, int itemId) {
            this.context = context;
            this.itemId = itemId;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            Stopwatch item = new Stopwatch();
            item.deleteById(context, itemId);
            return null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Integer position = (Integer) v.getTag();
        return false;
    }
}
