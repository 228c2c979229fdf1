/*
 * Shows saved interval timers (TimerRounds) as list rows, each with a name, prepare, work and rest
 * times as mm:ss, and a round count. getView builds a row or reuses one through a ViewHolder, then
 * sets it up for one of two modes. In normal mode a check icon marks the selected timer. In edit
 * mode, turned on by setEditMode, the row shows a drag handle, a delete button and a tappable area
 * that opens CreateNewIntervals. getView and selectItem share selectedIndex: getView records the
 * row whose selected flag is 1, and selectItem clears that row before marking the new one.
 */
package adapter;

import allen.town.timer.CreateNewIntervals;
import allen.town.timer.R;

import app.storage.OnFinishListener;
import app.storage.TimerRounds;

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

public class HistoryListAdapter extends ArrayAdapter<TimerRounds> implements
		View.OnTouchListener {

	Context context;
	int layoutResId;
	ArrayList<TimerRounds> items;
	boolean editMode;
	/**
	 * Index of the last timer drawn with selected == 1, written by getView and read by selectItem;
	 * it is 0 until such a row is drawn.
	 */
	int selectedIndex = 0;
	Typeface titleFont, subtitleFont, detailFont;
	String secondText, minuteText;
	int seconds, minutes;
	View convertView;
	OnFinishListener listener;

	public class ViewHolder {
		ImageView dragHandle, deleteButton;
		TextView nameView, prepareValue, restValue,
				workValue, roundsValue, prepareLabel, workLabel, restLabel,
				roundsLabel;

		RelativeLayout itemLayout;
		ImageView selectedIcon;
	}

	public HistoryListAdapter(Context context, int layoutResId,
			ArrayList<TimerRounds> items, OnFinishListener listener) {
		super(context, layoutResId, items);
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Formats milliseconds as zero-padded minutes and seconds, with minutes wrapping at 60:
	 * 3723000 ms (62 min 3 s) gives "02:03" and 5000 ms gives "00:05". Each call overwrites the
	 * adapter's shared minute and second fields.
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
	 * Swaps in new TimerRounds copies whose selected value is 0 for the old row and 1 for the new
	 * one, keeping every other field. It does not call notifyDataSetChanged, so rows change only
	 * on the next redraw.
	 */
	public void selectItem(int position) {
		TimerRounds item = items.get(position);
		// If selectedIndex is past the end of the list, for example after deletions, the exception
		// is swallowed and only the new item is marked.
		try {
			TimerRounds old = items.get(selectedIndex);
			old = new TimerRounds(old.id, old.name, old.prepareTime,
					old.roundTime, old.restTime, old.rounds, 0, old.orderList);
			items.set(selectedIndex, old);
		} catch (Exception e) {
		}
		// item was read before the old entry was cleared, so when position equals selectedIndex
		// the row is cleared and then set again, ending up selected.
		item = new TimerRounds(item.id, item.name, item.prepareTime, item.roundTime, item.restTime, item.rounds, 1,
				item.orderList);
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

		// A null view means there is no row to reuse, so one is inflated, its child views are
		// looked up once and the holder is stored as the row's tag; otherwise the holder comes
		// back from that tag.
		if (row == null) {

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_rounds_list_history, parent, false);

			holder = new ViewHolder();

			this.titleFont = Typeface.createFromAsset(context.getAssets(),
					"fonts/BebasNeueBold.ttf");
			this.subtitleFont = Typeface.createFromAsset(context.getAssets(),
					"fonts/BebasNeueBold.ttf");
			this.detailFont = Typeface.createFromAsset(context.getAssets(),
					"fonts/BebasNeueBold.ttf");

			holder.nameView = (TextView) convertView
					.findViewById(R.id.name_workout);
			holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
			holder.prepareValue = (TextView) convertView
					.findViewById(R.id.prepare_lv);
			holder.restValue = (TextView) convertView
					.findViewById(R.id.rest_lv);
			holder.workValue = (TextView) convertView.findViewById(R.id.work_lv);
			holder.roundsValue = (TextView) convertView.findViewById(R.id.rounds_lv);

			holder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.delete);
            holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.my_items);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.selected);

			holder.prepareLabel = (TextView) convertView.findViewById(R.id.prepare);
			holder.workLabel = (TextView) convertView.findViewById(R.id.work);
			holder.restLabel = (TextView) convertView.findViewById(R.id.rest);
			holder.roundsLabel = (TextView) convertView.findViewById(R.id.rounds);

			// The tag keeps the position the row was first inflated for and is not refreshed when
			// the row is reused for another position.
			holder.nameView.setTag(position);

			holder.nameView.setTypeface(titleFont);
			holder.prepareValue.setTypeface(titleFont);
			holder.workValue.setTypeface(titleFont);
			holder.roundsValue.setTypeface(titleFont);
			holder.prepareLabel.setTypeface(titleFont);
			holder.workLabel.setTypeface(titleFont);
			holder.roundsLabel.setTypeface(titleFont);
			holder.restValue.setTypeface(titleFont);
			holder.restLabel.setTypeface(titleFont);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (editMode) {
			holder.dragHandle.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
			// The listener captures this call's position: it deletes the stored record by id off
			// the UI thread, removes the item from the adapter, then calls the finish listener.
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
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not
					// be an Activity; the timer id is passed as a String extra named "id".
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
            // INVISIBLE rather than GONE keeps the button's space in the row.
            holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.itemLayout.setOnClickListener(null);
			holder.itemLayout.setVisibility(View.GONE);
		}

		// The filled check shows only on the selected timer outside edit mode; other rows show the
		// empty check, and edit mode hides all checks.
		if (items.get(position).selected == 1 && !editMode) {
			holder.selectedIcon.setImageResource(R.drawable.ic_checkselect);
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectedIcon.setVisibility(editMode ? View.INVISIBLE
					: View.VISIBLE);
			holder.selectedIcon.setImageResource(R.drawable.ic_checkselect_);
		}
		if (items.get(position).selected == 1)
			selectedIndex = position;
		holder.nameView.setText(items.get(position).name + "");

		holder.prepareValue.setText(formatTime(items.get(position).prepareTime));
		holder.workValue.setText(formatTime(items.get(position).roundTime));
		holder.restValue.setText(formatTime(items.get(position).restTime));
		holder.roundsValue.setText(items.get(position).rounds + "");

		return convertView;
	}

	@Override
	public TimerRounds getItem(int position) {
		return items.get(position);
	}

	public ArrayList<TimerRounds> getItems() {
		return items;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a row is removed.
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Deletes the stored timer with the given id on a background thread; it defines no step to run
	 * after the delete.
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Void> {
		Context context;
		int itemId;

		public DeleteTask(Context context, int itemId) {
			this.context = context;
			this.itemId = itemId;
		}

		@Override
		public Void doInBackground(Void... params) {
			TimerRounds item = new TimerRounds();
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
