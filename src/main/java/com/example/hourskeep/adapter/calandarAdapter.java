/*
 * Builds the rows of a calendar entry list: client name, start time in 12- or 24-hour form, worked
 * time, money, and overtime, paid and invoiced markers. The currency symbol and clock setting are
 * read once in the constructor. Because rows are recycled, getView resets the text colours to
 * their defaults before the per-row flags change them, so a greyed invoiced row does not pass its
 * colour on to the next row drawn in that view.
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

/**
 * 
 * 类型：继承自BaseAdapter
 * 
 * 功能描述：calandar的中的填写的每一条数据的信息
 * 
 */
public class calandarAdapter extends BaseAdapter {
	// 指定一个集合的List
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Activity activity = null;
	String currencysymbol;
	String strTimeFormat;
	public calandarAdapter(Activity m_activity,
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

		// A null list counts as empty, and getItem then returns the Integer 0 rather than a row
		// map.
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
		//calandarAdapter的复用形式的写法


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
		// Defaults: dark grey name, blue worked time, green money and a red overtime label.
		holder.textview.setTextColor(0xff333333);
		holder.textview2.setTextColor(0xff1077bb);
		holder.textview3.setTextColor(0xff549d0d);
		holder.textview4.setTextColor(0xffff0000);

		// 为其赋予名字
		holder.textview
				.setText(list.get(position).get("clientname").toString());

		String ampm;
		// The start time comes from characters 11 to 15 of "startTime"; in 12-hour form 09:45
		// becomes "9:45AM" and 23:00 becomes "11:00PM", with no "since" prefix here.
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

		// Worked time is the row's "date" value passed through VeDate.timetohhmm.
		holder.textview2.setText(VeDate.timetohhmm(list.get(position)
				.get("date").toString()));
		// Money is parsed from the "totalmoney" string. The flags read below are cast to Integer,
		// so the row maps must hold Integer values for "isOverTime", "ispaid" and "isinvoice".
		holder.textview3.setText(currencysymbol
				+ VeDate.floatpoint2str(Float.valueOf(list
				.get(position).get("totalmoney").toString())));
		// 初始化时间和得续到的钱数

		if (((Integer) list.get(position).get("isOverTime")) == 1) {
			holder.textview4.setVisibility(View.VISIBLE);
			holder.textview4.setText("isOverTime");
			holder.textview3.setTextSize(15);
		} else {
			holder.textview4.setVisibility(View.GONE);
			// Plain rows show the money at 18; overtime rows are set back to the layout's 15
			// beside their label.
			holder.textview3.setTextSize(18);
		}

		// "ispaid" drives the item_clocklocked image and "isinvoice" the item_clockpaid image;
		// INVISIBLE keeps their space, so row layout does not shift.
		if (((Integer) list.get(position).get("ispaid")) == 1) {
			// 左边那个是否支付的标志
			holder.imageview1.setVisibility(View.VISIBLE);
			// 使得显示出来
		} else {
			holder.imageview1.setVisibility(View.INVISIBLE);
			// 使得消失，这里用的是将其给显示不见的方法

		}

		// Invoiced rows grey every text; uninvoiced rows only move the worked time to a slightly
		// different blue and rely on the reset at the top for the other colours.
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
			holder.textview2.setTextColor(0xff0a76bb);
			// 使得消失，这里用的是将其给显示不见的方法
		}
		return convertView;
	}
}
