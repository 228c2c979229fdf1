/*
 * Shows saved interval workouts as list rows with their name, prepare, work, rest, rounds, cycles
 * and relax values, and marks the one whose selected flag is 1. An edit mode, switched by
 * setEditMode, shows a drag handle and a delete button and makes the row open CreateNewIntervals
 * for editing. Deleting removes the row from the adapter, runs the database delete in a
 * DeleteWorkoutTask and then calls the OnFinishListener. selectItem moves the selected flag from
 * the row last rendered as selected to a new row by replacing both TimerTabata objects in the
 * shared list.
 */
package adapter;

import allen.town.timer.CreateNewIntervals;
import allen.town.timer.R;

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

import app.storage.OnFinishListener;
import app.storage.TimerTabata;

import java.util.ArrayList;

public class WorkoutHistoryAdapter extends ArrayAdapter<TimerTabata> implements View.OnTouchListener {
    Context context;
    int layoutResId;
    ArrayList<TimerTabata> items;
    OnFinishListener listener;
    boolean editMode;

    Typeface typeface;
    Typeface typefaceSecondary;
    Typeface typefaceTertiary;

    /**
     * Index of the row last rendered with selected == 1; getView updates it and selectItem uses it
     * to clear the old selection.
     */
    int activeIndex=0;

    int minutes, seconds;
    View rowView;
    String minutesText, secondsText;

    public WorkoutHistoryAdapter(Context context, int layoutResourceId, ArrayList<TimerTabata> data, OnFinishListener listener) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = data;
        this.listener = listener;

    }

    /**
     * Formats milliseconds as mm:ss. Minutes wrap at 60, so hours are dropped. Example: 125000
     * gives minutes 125000/60000 = 2 and seconds 125 % 60 = 5, so "02:05"; 3725000 (one hour more)
     * also gives "02:05". Writes its results into the shared minutes and seconds fields.
     */
    public String formatDuration(long time){

        minutes = (int) ((time / (1000 * 60)) % 60);
        if(minutes<10)
            minutesText = "0"+minutes;
        else
            minutesText = ""+minutes;

        seconds = (int) ((time / 1000) % 60);
        if(seconds<10)
            secondsText = "0"+seconds;
        else
            secondsText = ""+seconds;

        return minutesText+":"+secondsText;
    }


    /**
     * Replaces items rather than mutating them: the old active item is rebuilt with selected 0 and
     * the chosen one with selected 1, copying every other field. activeIndex is not changed here
     * and nothing redraws the list, so the caller must refresh the view for the new icons to show.
     */
    public void selectItem(int position){


        TimerTabata mItem = items.get(position);

        // If activeIndex is beyond the list, e.g. after rows were removed, the exception is
        // swallowed and only the new item is marked.
        try {
            TimerTabata inactive = items.get(activeIndex);
            items.set(activeIndex, new TimerTabata(inactive.id, inactive.name,inactive.prepareTime,inactive.workTime,inactive.restTime,inactive.rounds, inactive.cycles , inactive.pauseCycles,0, inactive.orderList));
        }catch (Exception e){

        }
        items.set(position, new TimerTabata(mItem.id, mItem.name,mItem.prepareTime,mItem.workTime,mItem.restTime,mItem.rounds, mItem.cycles , mItem.pauseCycles,1, mItem.orderList));


    }

    /**
     * Rebinds every visible row so the edit controls and click handlers appear or disappear.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view


        rowView = convertView;
        final WorkoutViewHolder viewHolder; // view lookup cache stored in tag

        if (rowView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.item_tabata_list_history_new, parent, false);

            viewHolder = new WorkoutViewHolder();

            // Fonts are loaded only when a row is inflated; recycled rows keep the typeface
            // already set on their views.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueBold.ttf");
            typefaceSecondary = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueBold.ttf");
            typefaceTertiary = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueBold.ttf");


            viewHolder.nameText = (TextView) rowView.findViewById(R.id.name_workout);
            viewHolder.prepareValue = (TextView) rowView.findViewById(R.id.prepare_lv);
            viewHolder.workValue = (TextView) rowView.findViewById(R.id.work_lv);
            viewHolder.restValue = (TextView) rowView.findViewById(R.id.rest_lv);
            viewHolder.roundsValue = (TextView) rowView.findViewById(R.id.rounds_lv);
            viewHolder.cyclesValue = (TextView) rowView.findViewById(R.id.cycles_lv);
            viewHolder.relaxValue = (TextView) rowView.findViewById(R.id.relax_lv);

            viewHolder.prepareLabel = (TextView) rowView.findViewById(R.id.prepare);
            viewHolder.workLabel = (TextView) rowView.findViewById(R.id.work);
            viewHolder.restLabel = (TextView) rowView.findViewById(R.id.rest);
            viewHolder.roundsLabel = (TextView) rowView.findViewById(R.id.rounds);
            viewHolder.cyclesLabel = (TextView) rowView.findViewById(R.id.cycles);
            viewHolder.relaxLabel = (TextView) rowView.findViewById(R.id.relax);

            viewHolder.dragHandle = (ImageView) rowView.findViewById(R.id.drag_handle);
            viewHolder.deleteButton = (ImageView) rowView.findViewById(R.id.delete);
            viewHolder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.my_items);
            viewHolder.selectedIcon = (ImageView) rowView.findViewById(R.id.selected);

            viewHolder.nameText.setTypeface(typeface);
            viewHolder.prepareValue.setTypeface(typeface);
            viewHolder.workValue.setTypeface(typeface);
            viewHolder.restValue.setTypeface(typeface);
            viewHolder.roundsValue.setTypeface(typeface);
            viewHolder.cyclesValue.setTypeface(typeface);
            viewHolder.relaxValue.setTypeface(typeface);

            viewHolder.prepareLabel.setTypeface(typeface);
            viewHolder.workLabel.setTypeface(typeface);
            viewHolder.restLabel.setTypeface(typeface);
            viewHolder.roundsLabel.setTypeface(typeface);
            viewHolder.cyclesLabel.setTypeface(typeface);
            viewHolder.relaxLabel.setTypeface(typeface);

            rowView.setTag(viewHolder);

        }else{
            viewHolder = (WorkoutViewHolder) convertView.getTag();
        }



        // Edit-mode listeners are reattached on every bind so they capture the current position of
        // a recycled row.
        if (editMode) {
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The database delete runs off the main thread while the row is removed from
                    // the adapter at once. remove edits the same list held in items and notifies
                    // observers, and then the listener is told the list changed.
                    new DeleteWorkoutTask(context, items.get(position).id).execute();
                    remove(getItem(position));
                    listener.onFinish();
                }
            });

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity. The workout id is passed as a string extra under "id".
                        intent = new Intent(getContext(), CreateNewIntervals.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", String.valueOf(items.get(position).id));
                    context.startActivity(intent);
                }
            });

            viewHolder.itemLayout.setVisibility(View.VISIBLE);

        } else {
            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
            // Outside edit mode the item layout is hidden and its listener cleared, so a recycled
            // row keeps no edit handler.
            viewHolder.itemLayout.setOnClickListener(null);
            viewHolder.itemLayout.setVisibility(View.GONE);
        }


        // Selected rows show the check icon outside edit mode. Every other case shows the
        // unchecked icon, made INVISIBLE in edit mode so it still takes space.
        if(items.get(position).selected ==1 && !editMode){
            viewHolder.selectedIcon.setImageResource(R.drawable.ic_checkselect);
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.selectedIcon.setVisibility(editMode? View.INVISIBLE:View.VISIBLE);
            viewHolder.selectedIcon.setImageResource(R.drawable.ic_checkselect_);
        }

        if(items.get(position).selected ==1)
            activeIndex = position;



        viewHolder.nameText.setText(""+items.get(position).name);
        viewHolder.prepareValue.setText(formatDuration(items.get(position).prepareTime));//prepare
        viewHolder.workValue.setText(formatDuration(items.get(position).workTime));
        viewHolder.restValue.setText(formatDuration(items.get(position).restTime));
        viewHolder.roundsValue.setText(""+items.get(position).rounds);
        viewHolder.cyclesValue.setText(""+items.get(position).cycles);
        viewHolder.relaxValue.setText(formatDuration(items.get(position).pauseCycles));

        // Return the completed view to render on screen
        return rowView;
    }


    @Override
    public TimerTabata getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list backing the adapter, so changes a caller makes show after the next
     * refresh.
     */
    public ArrayList<TimerTabata> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when a row is removed.
        return position;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Integer index = (Integer) v.getTag();
        return false;
    }

    public class WorkoutViewHolder {

        TextView nameText;
        TextView prepareValue;
        TextView workValue;
        TextView restValue;
        TextView roundsValue;
        TextView cyclesValue;
        TextView relaxValue;
        TextView prepareLabel;
        TextView workLabel;
        TextView restLabel;
        TextView roundsLabel;
        TextView cyclesLabel;
        TextView relaxLabel;

        ImageView deleteButton;
        ImageView dragHandle;
        RelativeLayout itemLayout;
        ImageView selectedIcon;

    }


    /**
     * Deletes a workout by id through TimerTabata on a background thread; no result is returned or
     * reported.
     */
    public class DeleteWorkoutTask extends AsyncTask<Void, Void, Void> {
        Context context;
        int workoutId;

       public DeleteWorkoutTask(Context context, int workoutId) {
            this.context = context;
            this.workoutId = workoutId;
        }

        @Override
        public Void doInBackground(Void... params) {
            new TimerTabata().deleteById(context, workoutId);
            return null;
        }

    }



}
