/*
 * Fills the home screen list with entries that are currently running, each row showing a name, the
 * worked time, the clock-in time and the money so far. The constructor reads the currency symbol
 * from the "SP" preferences and the system 12/24-hour setting once, so a change to either appears
 * only in a new adapter. getView reuses recycled rows through a ViewHolder stored as the view's
 * tag.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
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
 * 
 *
 * 类型：继承自BaseAdapter
 * 
 * 功能描述：主页上面一条条正在工作的信息
 * 
 */
public class OnclockAdapter extends BaseAdapter {
	// 指定一个集合的List
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity activity = null;
	int i;
	String currencysymbol;
	String strTimeFormat;
	public OnclockAdapter(Activity m_activity,
			ArrayList<Map<String, Object>> mlist) {
		activity = m_activity;
		list = mlist;
		// 读取SharedPreferences中保存的货币符号
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		currencysymbol = sp.getString("symbol", "$");
		// 获取24时钟制的样子如果是24的话是显示24小时，如果不是的话，则就是12小时制
		strTimeFormat = Settings.System.getString(activity
				.getContentResolver(), Settings.System.TIME_12_24);
	}

	@Override
	public int getCount() {
		// 获得total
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
		//calandarAdapter的复用形式的写法


		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.onclock_item, null);

			holder.textview = (TextView) convertView
					.findViewById(R.id.item_clientnameon);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.item_sincetime);

			holder.textview3 = (TextView) convertView
					.findViewById(R.id.item_rateon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 为其赋予名字
		holder.textview
				.setText(list.get(position).get("name").toString());
		holder.textview1.setText(list.get(position).get("workedtime")
				.toString());


		String ampm;
		// Characters 11 to 15 of the row's "date" value are taken as HH:mm; they are shown
		// unchanged only when the system setting is exactly "24", while a null or other setting
		// falls through to 12-hour form.
		if((strTimeFormat != null) && strTimeFormat.equals("24")){
			holder.textview2.setText("since "+list.get(position).get("date")
					.toString().substring(11, 16));
		}else{
			String[] strs = list.get(position).get("date")
					.toString().substring(11, 16).split(":");

			int hh = Integer.valueOf(strs[0]);
			// hh/12 is 1 only for hours 12 to 23, which become PM; e.g. 14:05 gives "since
			// 2:05PM", 00:30 gives "since 12:30AM" and 12:10 turns to 0 and back to 12, giving
			// "since 12:10PM".
			if(hh/12 ==1){
				ampm = "PM";
				hh = hh%12;
			}else{
				ampm ="AM";
			}
			if(hh == 0){
				hh = 12;
			}

			holder.textview2.setText("since "+hh+":"+strs[1]+ampm);
		}

		// The row's "totalmoney" string is parsed as a float, so a non-numeric value throws
		// NumberFormatException.
		holder.textview3.setText(currencysymbol
				+ VeDate.floatpoint2str(Float.valueOf(list
				.get(position).get("totalmoney").toString())));
		return convertView;
	}
}
