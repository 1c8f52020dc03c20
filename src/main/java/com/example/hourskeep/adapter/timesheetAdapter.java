/*
 * Shows one list row per entry map, with client name, entry count, time and amount. The currency
 * symbol comes from preferences when the adapter is built. Rows are recycled through a ViewHolder
 * kept in the view tag. The paid and locked icons and the overtime text are cached but hidden on
 * every bind, so no row shows them.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class timesheetAdapter extends BaseAdapter{
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	Activity activity=null;
	/**
	 * Taken from the "symbol" key of the "SP" preferences, with "$" as the default. It is not
	 * re-read afterwards.
	 */
	String currencysymbol;
	public timesheetAdapter(Activity activity,ArrayList<Map<String, Object>> list) {

		this.activity=activity;
		this.list=list;
		SharedPreferences sp = activity.getSharedPreferences("SP", activity.MODE_PRIVATE);
		currencysymbol=sp.getString("symbol", "$");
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

		// Row ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(activity).inflate(R.layout.entries_item, null);
			viewHolder.textview=(TextView) convertView.findViewById(R.id.dateymd);
			viewHolder.textview1=(TextView) convertView.findViewById(R.id.entrysincetime);
			viewHolder.textview2=(TextView) convertView.findViewById(R.id.entrytime);
			viewHolder.textview3=(TextView) convertView.findViewById(R.id.item_entryrate);
			viewHolder.textview4=(TextView) convertView.findViewById(R.id.item_entryovertime);
			viewHolder.imageview=(ImageView) convertView.findViewById(R.id.item_clockpaid);
			viewHolder.imageview1=(ImageView) convertView.findViewById(R.id.item_clocklocked);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
			viewHolder.textview.setText(list.get(position).get("clientname").toString());
			viewHolder.textview.setMaxEms(9);
			// NumberFormatException if "size" is not an integer string. A count of exactly 1 takes
			// the singular word, and any other count, 0 included, takes "entries".
			int size=Integer.parseInt((list.get(position).get("size").toString()));
			if (size==1) {
				viewHolder.textview1.setText(size+" entry");	
			}else {
				viewHolder.textview1.setText(size+" entries");	
			}
			viewHolder.textview2.setText(list.get(position).get("time").toString());
			// "money" must parse as a float through Float.valueOf, or NumberFormatException is
			// thrown before the text is set.
			viewHolder.textview3.setText(currencysymbol+VeDate.floatpoint2str(Float.valueOf(list.get(position).get("money").toString())));
			// INVISIBLE keeps the paid icon's space in the layout, while GONE below lets the
			// locked icon and overtime text collapse. They are set on each bind because recycled
			// views keep earlier state.
			viewHolder.imageview.setVisibility(View.INVISIBLE);
			viewHolder.imageview1.setVisibility(View.GONE);
			viewHolder.textview4.setVisibility(View.GONE);
		return convertView;
	}

}
