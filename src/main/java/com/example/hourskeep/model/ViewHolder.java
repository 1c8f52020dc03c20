/*
 * A container of public text, image and layout view references with no behaviour of its own;
 * callers set and read the fields directly.
 */
package com.example.hourskeep.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	public TextView textview;
	public ImageView imageview;
	public LinearLayout linlayout;
	public TextView textview1;
	public ImageView imageview1;
	public TextView textview2;
	public TextView textview3;
	public TextView textview4;
}
