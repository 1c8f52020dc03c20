/*
 * Turns a list of client maps into rows that show only the value under "clientname". Rows are
 * reused through ViewHolder, with the name in the item_currency layout's nation text view.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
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
 * Rows of the client chooser dialog (currencydialog): one client name each.
 */
public class clientAdapter extends BaseAdapter {
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity activity = null;

	public clientAdapter(Activity m_activity,
			ArrayList<Map<String, Object>> mlist) {
		activity = m_activity;
		list = mlist;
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
			// Only the nation view of item_currency is filled, so its symbol view keeps the
			// layout's own text.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_currency, null);
			holder.textview = (TextView) convertView.findViewById(R.id.nation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold "clientname"; a missing key makes toString fail here.
		holder.textview.setText(list.get(position).get("clientname").toString());
		return convertView;
	}
}
