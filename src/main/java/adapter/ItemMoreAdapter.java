/*
 * Fills "more" menu rows from KeyValue pairs, where the value names a drawable resource and the
 * key is the fallback label. getView inflates item_more when it gets no row to reuse and keeps
 * that row's text and image views in a ViewHolder tag. Each time it binds a row it sets the icon,
 * the label and the font again.
 */
package adapter;

import allen.town.timer.R;

import app.storage.KeyValue;

import helper.FeedbackHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemMoreAdapter extends ArrayAdapter {
	Context context;
	int layoutResId;
	ArrayList<KeyValue> items;
	Resources resources;
	FeedbackHelper textLocalizer;
	View itemView;
	Typeface titleFont, subtitleFont, detailFont;
	int selectedPosition = -1;

	public class ViewHolder {
		TextView textView;
		ImageView imageView;

	}

	public ItemMoreAdapter(Context context, int layoutResId,
			ArrayList<KeyValue> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
		this.resources = context.getResources();
		this.textLocalizer = new FeedbackHelper();

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = null;
		row = view;
		ViewHolder holder = null;
		itemView = view;

		if (row == null) {
			itemView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_more, null);

			holder = new ViewHolder();

			this.titleFont = Typeface.createFromAsset(
					this.context.getAssets(), "fonts/BebasNeueBold.ttf");
			this.subtitleFont = Typeface.createFromAsset(
					this.context.getAssets(), "fonts/BebasNeueBold.ttf");
			this.detailFont = Typeface.createFromAsset(this.context.getAssets(),
					"fonts/BebasNeueBold.ttf");

			holder.textView = (TextView) itemView.findViewById(R.id.text_more);
			holder.imageView = (ImageView) itemView.findViewById(R.id.more_img);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		// The icon is looked up by name among this app's drawables; getIdentifier returns 0 when
		// no drawable has that name.
		holder.imageView.setImageResource(resources.getIdentifier(
				items.get(position).value, "drawable",
				context.getPackageName()));
		// The key goes in first, so it stays as the label if the localized lookup below throws;
		// that exception is ignored.
		holder.textView.setText(items.get(position).key + "");
		try {
			holder.textView.setText(textLocalizer.getLocalizedText(context, items.get(position).value));
		} catch (Exception e) {
		}

		holder.textView.setTypeface(this.titleFont);

		return itemView;
	}
}
