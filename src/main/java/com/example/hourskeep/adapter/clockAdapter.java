/*
 * Binds a client's report entries into list rows: a date label that reads "Today" for entries
 * starting today, the start time in 12- or 24-hour form, worked time, money, and overtime, paid
 * and invoiced markers. reportEntriesActivity creates one on each reload and passes the list it
 * just loaded. The currency symbol and system clock setting are captured at construction. getView
 * reuses the ViewHolder kept in a recycled view's tag and sets text, colours and visibility for
 * each row, because the view may still show a previous row.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class clockAdapter extends BaseAdapter {
	// 指定一个集合的List
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity activity = null;
	String currencysymbol;
	String strTimeFormat;

	public clockAdapter(Activity m_activity,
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

		// A null list counts as empty, which covers reportEntriesActivity when its query returns
		// null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? 0 : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 它的前提是要，我们必须清楚的知道哪纸是复用的
	
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.entries_item, null);

			holder.textview = (TextView) convertView
					.findViewById(R.id.dateymd);
			holder.textview1 = (TextView) convertView
					.findViewById(R.id.entrysincetime);
			holder.textview2 = (TextView) convertView
					.findViewById(R.id.entrytime);

			holder.textview3 = (TextView) convertView
					.findViewById(R.id.item_entryrate);
			holder.textview4 = (TextView) convertView
					.findViewById(R.id.item_entryovertime);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.item_clockpaid);

			holder.imageview1 = (ImageView) convertView
					.findViewById(R.id.item_clocklocked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Base colours are set first; the invoiced branch below may override them.
		holder.textview.setTextColor(0xff333333);
		holder.textview2.setTextColor(0xff1077bb);
		holder.textview3.setTextColor(0xff549d0d);
		holder.textview4.setTextColor(0xffff0000);
		// VeDate.getDays compares the current date string with the entry's "startTime"; a result
		// of zero shows "Today", and any other result shows the first 10 characters of the start
		// passed through VeDate.getEDate.
		if (VeDate.getDays(VeDate.getStringDate(), list.get(position)
				.get("startTime").toString()) != 0L) {
			holder.textview.setText(VeDate.getEDate(list.get(position)
					.get("startTime").toString().substring(0, 10)));
		} else {
			holder.textview.setText("Today");
		}

		String ampm;
		// Only an exact "24" setting keeps HH:mm; otherwise e.g. 12:15 gives hh 12, then PM and 0,
		// then back to 12, shown as "12:15PM", while 00:15 stays AM and becomes "12:15AM".
		if((strTimeFormat != null) && strTimeFormat.equals("24")){
			holder.textview1.setText(list.get(position).get("startTime")
					.toString().substring(11, 16));
		}else{
			String[] strs = list.get(position).get("startTime")
					.toString().substring(11, 16).split(":");

			int hh = Integer.valueOf(strs[0]);
			if(hh/12 ==1){
				ampm = "PM";
				hh = hh%12;
			}else{
				ampm ="AM";
			}
			if(hh == 0){
				hh = 12;
			}

			holder.textview1.setText(hh+":"+strs[1]+ampm);
		}

		//总工作时间
		holder.textview2.setText(VeDate.timetohhmm(list.get(position)
				.get("date").toString()));

		// The money string must parse as a float, or NumberFormatException is thrown.
		holder.textview3.setText(currencysymbol
				+ VeDate.floatpoint2str(Float.valueOf(list
						.get(position).get("totalmoney").toString())));
        // 初始化时间和得续到的钱数

		if (((Integer) list.get(position).get("isOverTime")) == 1) {
			// Overtime rows reveal the label and shrink the money to 15; plain rows hide the label
			// with GONE, which frees its space, and use 18.
			holder.textview4.setVisibility(View.VISIBLE);
			holder.textview4.setText("isOverTime");
			holder.textview3.setTextSize(15);
		} else {
			holder.textview4.setVisibility(View.GONE);
			holder.textview3.setTextSize(18);
		}

		// "ispaid" toggles the item_clocklocked image; INVISIBLE keeps its space so the rows stay
		// aligned.
		if (((Integer) list.get(position).get("ispaid")) == 1) {
			// 左边那个是否支付的标志
			holder.imageview1.setVisibility(View.VISIBLE);
			// 使得显示出来
		} else {
			holder.imageview1.setVisibility(View.INVISIBLE);
			// 使得消失，这里用的是将其给显示不见的方法

		}

		// Invoiced rows are greyed out. Uninvoiced rows restore the date, time, money and overtime
		// colours, so a recycled grey view is repainted.
		if (((Integer) list.get(position).get("isinvoice")) == 1) {
			holder.imageview.setVisibility(View.VISIBLE);
			// 使得显示出来，并将文字变为灰色
			holder.textview.setTextColor(0xff737373);
			holder.textview1.setTextColor(0xff737373);
			holder.textview2.setTextColor(0xff737373);
			holder.textview3.setTextColor(0xff737373);
			holder.textview4.setTextColor(0xff737373);
		} else {
			holder.imageview.setVisibility(View.INVISIBLE);
			holder.textview.setTextColor(0xff333333);
			holder.textview2.setTextColor(0xff0a76bb);
			holder.textview3.setTextColor(0xff549d0d);
			holder.textview4.setTextColor(0xffff0000);
			// 使得消失，这里用的是将其给显示不见的方法
		}
		return convertView;
	}
}
