/*
 * Builds the four side menu rows, whose labels are fixed by item. For each row, getView takes the
 * icon, background and text colour at the row's position from the caller's arrays. Each array must
 * therefore hold at least four entries, in the same order as item.
 */
package com.example.hourskeep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

/**
 * Rows of the side menu. The icon, background and text colour arrays are the caller's own, read
 * on every getView, so changing them and notifying redraws the chosen row.
 */
public class LeftAdapter extends BaseAdapter {
	Context context;
	/**
	 * The order here sets the positions that the caller's arrays must follow.
	 */
	String[] item = { "Clients", "Pay Period", "Invoice", "Report" };
	int[] imageid;
	int[] listbackground;
	int[] textcolor;

	public LeftAdapter(Context context, int[] imageid, int[] listbackground, int[] textcolor) {
		this.context = context;
		this.imageid = imageid;
		this.listbackground = listbackground;
		this.textcolor = textcolor;
	}

	@Override
	public int getCount() {
		return item.length;
	}

	@Override
	public Object getItem(int position) {
		return item[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row's layout parameters
			// apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leftlistview, parent, false);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.leftitemimage);
			holder.textview = (TextView) convertView.findViewById(R.id.leftitemtext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every value is set on each call, because a recycled row still holds the look of the row
		// it showed before.
		holder.imageview.setImageResource(imageid[position]);
		holder.textview.setText(item[position]);
		holder.textview.setTextColor(textcolor[position]);
		convertView.setBackgroundResource(listbackground[position]);
		return convertView;
	}
}
