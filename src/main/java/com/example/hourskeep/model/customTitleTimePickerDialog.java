package com.example.hourskeep.model;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose title stays "Duration" instead of following the picked time.
 */
public class customTitleTimePickerDialog extends TimePickerDialog {
	static final String TITLE = "Duration";

	public customTitleTimePickerDialog(Context context,
			OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		setTitle(TITLE);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		setTitle(TITLE);
	}
}
