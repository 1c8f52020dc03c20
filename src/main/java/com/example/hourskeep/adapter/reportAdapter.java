/*
 * Shows one row per report map: a colour swatch, the client name, a "weight" text and a "see"
 * text. Rows are recycled through a ViewHolder kept in the view tag. Every map needs non-null
 * "color", "clientname", "weight" and "see" values.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class reportAdapter extends BaseAdapter{
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	Activity activity=null;
	public reportAdapter(Activity activity,ArrayList<Map<String, Object>> list) {
		this.activity=activity;
		this.list=list;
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
		
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(activity).inflate(R.layout.report_item, null);
			viewHolder.textview=(TextView) convertView.findViewById(R.id.reportitemcolor);
			viewHolder.textview1=(TextView) convertView.findViewById(R.id.reportitemclientnam);
			viewHolder.textview2=(TextView) convertView.findViewById(R.id.reportitemweight);
			viewHolder.textview3=(TextView) convertView.findViewById(R.id.reportitemsee);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}

			// Color.parseColor throws IllegalArgumentException unless the string is a
			// "#RRGGBB"-style value or a colour name it knows.
			viewHolder.textview.setBackgroundColor(Color.parseColor(list.get(position).get("color").toString()));
			// Text colour matches the background, so any text in this view blends into the block
			// of colour.
			viewHolder.textview.setTextColor(Color.parseColor(list.get(position).get("color").toString()));
			viewHolder.textview1.setText(list.get(position).get("clientname").toString());
			viewHolder.textview2.setText(list.get(position).get("weight").toString());
			viewHolder.textview3.setText(list.get(position).get("see").toString());
			// A "see" value with a colon, such as "3:30", splits into two parts and gets the first
			// colour. One without a colon, such as "12", stays one part and gets the second. A
			// colour is set on every call because rows are recycled.
			if (list.get(position).get("see").toString().split(":").length>1) {
				
				viewHolder.textview3.setTextColor(0xff1077BB);
			}else {
				viewHolder.textview3.setTextColor(0xff549D0D);
			}
			
		return convertView;
	}

}
