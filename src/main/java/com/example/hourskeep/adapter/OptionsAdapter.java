/*
 * Shows one text row per string in datas for a popupWindows list. A click does not change anything
 * here; it sends the handler a message whose what comes from the popup type and whose Bundle holds
 * the row under "selIndex". The receiver, such as AddClientsActivity.handleMessage, maps that
 * index back into its own list.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;

import java.util.ArrayList;

/**
 * Rows of a popupWindows drop-down. A click on a row sends the handler the message of the
 * popup's type (1 -> 1, 2 -> 4, 3 -> 5, 4 -> 7, 5 -> 6) with the row in "selIndex".
 */
public class OptionsAdapter extends BaseAdapter {
	Activity activity;
	Handler handler;
	ArrayList<String> datas;
	int type;
	/**
	 * Indexed by type: 0 -> 0, 1 -> 1, 2 -> 4, 3 -> 5, 4 -> 7, 5 -> 6.
	 */
	int[] what = { 0, 1, 4, 5, 7, 6 };

	public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> datas, int type) {
		this.activity = activity;
		this.handler = handler;
		this.datas = datas;
		this.type = type;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.option_item, parent, false);
		}
		TextView textview = (TextView) convertView.findViewById(R.id.item_text);
		textview.setText(datas.get(position));
		// The listener is set again on every call, so a recycled row reports its current position
		// and not the one it was built for.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sent with a fresh Bundle, so the receiver reads only "selIndex".
				Message msg = new Message();
				msg.what = what[type];
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
