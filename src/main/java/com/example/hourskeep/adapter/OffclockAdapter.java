/*
 * Lists off-the-clock clients from a list of maps, one row each with the name and the rate per
 * hour. The currency symbol is read once from the "SP" preferences when the adapter is built.
 * getView reuses rows through ViewHolder and formats the rate to two decimals.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the clients that are off the clock: name and rate per hour.
 */
public class OffclockAdapter extends BaseAdapter {
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity activity = null;
	String currencysymbol;

	public OffclockAdapter(Activity m_activity,
			ArrayList<Map<String, Object>> mlist) {
		activity = m_activity;
		list = mlist;
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		// Read only here, so a symbol changed later appears only in an adapter built after the
		// change.
		currencysymbol = sp.getString("symbol", "$");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.offclock_item, null);
			holder.textview = (TextView) convertView
					.findViewById(R.id.item_clientnameoff);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.item_rateperhouroff);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs "name" and "rate"; both are read with toString, so a missing key fails
		// here.
		holder.textview.setText(list.get(position).get("name").toString());
		// floatpoint2str rounds half up to two places, e.g. "12.5" with "$" shows "$12.50/h".
		holder.textview1.setText(currencysymbol
				+ VeDate.floatpoint2str(Float.valueOf(list.get(position)
						.get("rate").toString())) + "/h");
		return convertView;
	}
}
