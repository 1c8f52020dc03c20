/*
 * Shows an AlertDialog holding a DatePicker and a 24-hour TimePicker from date_time_dialog, both
 * set to the current moment. The object registers itself as the listener on both pickers, so every
 * change calls changedate. changedate formats the picked date and time with VeDate.dateToStrLong
 * and puts the result in the dialog title. show() must run first, because changedate reads the
 * pickers and writes to ad, which are assigned only inside show().
 */
package com.example.hourskeep.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;

import java.util.Calendar;

public class PickerDialog implements DatePicker.OnDateChangedListener,TimePicker.OnTimeChangedListener{
	private DatePicker datePicker; 
	private TimePicker timePicker;
	private String dateTime;
	private String initDateTime;
	private AlertDialog ad;
	private Activity activity;

	public PickerDialog(Activity activity){
		this.activity=activity;
	}

	public AlertDialog show(){
		View view=View.inflate(activity, R.layout.date_time_dialog, null);
		datePicker=(DatePicker)view.findViewById(R.id.gallery);
		timePicker=(TimePicker)view.findViewById(R.id.timepicker);
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Built from the raw Calendar fields and used only as the first title, which the
		// changedate call right after show() replaces.
		initDateTime =calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DAY_OF_MONTH) + " " +calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
		datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		// Both button handlers are empty, so pressing either one simply lets the dialog close
		// itself as AlertDialog buttons do.
		ad=new AlertDialog.Builder(activity).setTitle(initDateTime).setView(view).setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();
		// This call comes only after ad is assigned, because changedate sets the title on ad.
		changedate();

		return ad;
	}




	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		changedate();		
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		changedate();
	}

	public void changedate(){
		Calendar calendar=Calendar.getInstance();
		// Only the year, month, day, hour and minute are set, so the seconds keep the values that
		// getInstance read from the current time.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());
		dateTime=VeDate.dateToStrLong(calendar.getTime());
		Log.i("datetime", dateTime);
		ad.setTitle(dateTime);
	}


}
