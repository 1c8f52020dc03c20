/*
 * Supplies date labels for a Gallery that appears endless: getCount reports Integer.MAX_VALUE and
 * position 10000 stands for the day the adapter was created. Each getView call builds a new
 * TextView from VeDate helpers, offset from that saved date.
 */
package com.example.hourskeep.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

public class myAdapter extends BaseAdapter {
	Context mContext = null;
	String nowtime ;

	public myAdapter(Context context) {
		mContext = context;
		// Captured once, so every label stays anchored to this date even after midnight passes.
		nowtime=VeDate.getStringDateShort();

	}

	@Override
	public int getCount() {

		return Integer.MAX_VALUE;
	}
	@Override
	public Object getItem(int position) {
			
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 以第10000项为今天，计算相对天数
		long dayoffset =position-10000;
		
		String heretime = VeDate.getNextDay(nowtime,String.valueOf(dayoffset));
	
		String week = VeDate.getWeekStrEeng(heretime);
		heretime = VeDate.getEDate(heretime);
	
		TextView tx = new TextView(mContext);
	    tx.setText(week+", "+heretime.substring(0,6));
		tx.setTextSize(18);
		tx.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		tx.setPadding(70,0, 70, 0);
		tx.setGravity(Gravity.CENTER);
		return tx;
	}
}
