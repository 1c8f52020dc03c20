/*
 * Client form: the fields set by the dialogs (rate, daily, weekly, paystyle, paynum1, paynum2,
 * paydate) are the state that save() writes, and the text views only show them. onCreate reads uid
 * and fills datas1, then initview binds the views, installs the rate watcher and calls initvalues.
 * initvalues either sets defaults or loads the row from DBManager.selectclient, then draws every
 * label from that state. The overtime, pay period, number and date dialogs each change the state
 * and redraw their label; Save checks the name and calls save() before finishing.
 */
package com.example.hourskeep.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.popupWindow.popupWindows;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adds a client, or edits the one whose uuid comes in the "uid" extra. Handler messages 4 and 5
 * come from the multiplier popups of the overtime dialog.
 */
public class AddClientsActivity extends Activity implements OnClickListener, Handler.Callback {

	Button save, cancel, showbutton;
	EditText clientname, rateperhour, address, email, phone, fax, website;
	TextView timetroundto, dailyovertime, weeklyovertime, payperiod;
	LinearLayout more;
	Dialog dialog;
	Button overtime1, overtime2;// on the overtime dialog
	EditText apply1, apply2;
	popupWindows p2, p3;
	/**
	 * Built in onCreate with this activity as its callback, so the popups' row clicks come back to
	 * handleMessage on the main thread.
	 */
	private Handler handler;

	/**
	 * 0 means a new client; the same value goes to selectclient(name, uid) and addClient.
	 */
	int uid;
	/**
	 * The number saved as ratePerHour; the text watcher keeps it equal to what the rate field
	 * shows.
	 */
	float rate = 0;
	/**
	 * Re-entry guard: the watcher's own setText fires afterTextChanged again, and this flag makes
	 * that second pass do nothing.
	 */
	boolean discountchanged = false;
	/**
	 * Chooses the array that showDialog edits; it must be set before showDialog is called.
	 */
	boolean isdaily = true;
	// FirstHour, FirstTax, SecondHour, SecondTax as the Clients columns keep them; "0" is off
	String[] daily = { "0", "0", "0", "0" };
	String[] weekly = { "0", "0", "0", "0" };
	/**
	 * 1 weekly, 2 bi-weekly, 3 semi-monthly, 4 monthly, 5 every four weeks, as in showperiod.
	 */
	int paystyle = 1;
	/**
	 * Weekday 1..7 for weekly, pay day for monthly, first pay day 1..15 for semi-monthly.
	 */
	int paynum1 = 1;
	/**
	 * Second semi-monthly pay day, 16..31; only shownumber's semi-monthly case changes it.
	 */
	int paynum2 = 31;
	/**
	 * Long date string; showdate and periodtext read it by fixed character positions, so it must
	 * stay "yyyy-MM-dd HH:mm:ss".
	 */
	String paydate;
	// readers take the first word as minutes and a last word "down" as rounding down
	String[] rounds = { "1 minute up", "1 minute down", "5 minutes up", "5 minutes down",
			"6 minutes up", "6 minutes down", "10 minutes up", "10 minutes down",
			"15 minutes up", "15 minutes down", "30 minutes up", "30 minutes down" };
	// payPeriodNum1 of a weekly period, 1 for Sunday
	String[] weekdays = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
	/**
	 * Choices of both multiplier popups; a message's "selIndex" indexes this list, and "None" at
	 * index 0 turns a tier off in settier.
	 */
	private ArrayList<String> datas1 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addclient);
		handler = new Handler(this);
		// Without the extra, uid is 0 and the form starts empty.
		uid = getIntent().getIntExtra("uid", 0);
		datas1.add("None");
		datas1.add("1.5");
		datas1.add("2.0");
		initview();
	}

	public void initview() {
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		showbutton = (Button) findViewById(R.id.showbutton);
		clientname = (EditText) findViewById(R.id.clientname);
		rateperhour = (EditText) findViewById(R.id.rateperhour);
		address = (EditText) findViewById(R.id.address);
		email = (EditText) findViewById(R.id.Email);
		phone = (EditText) findViewById(R.id.phone);
		fax = (EditText) findViewById(R.id.Fax);
		website = (EditText) findViewById(R.id.website);
		timetroundto = (TextView) findViewById(R.id.timetroundto);
		dailyovertime = (TextView) findViewById(R.id.dailyovertime);
		weeklyovertime = (TextView) findViewById(R.id.weeklyovertime);
		payperiod = (TextView) findViewById(R.id.payperiod);
		more = (LinearLayout) findViewById(R.id.more);

		rateperhour.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Digits are read as cents, as in Loginfo: "5" shows "0.05"; the flag stops the
				// setText below from coming back here.
				if (!discountchanged) {
					discountchanged = true;
					String str = s.toString();
					// Typing "7" after "12.50" gives "12.507", which becomes "12507" once the dot
					// is taken out and then "125.07".
					int dot = str.lastIndexOf('.');
					if (dot != -1) {
						str = str.substring(0, dot) + str.substring(dot + 1);
					}
					// Leading zeros are dropped but three digits are always kept, e.g. "0.051" ->
					// "0051" -> "051" -> "0.51".
					while (str.length() > 3 && str.charAt(0) == '0') {
						str = str.substring(1);
					}
					// A cleared field becomes "000", so the text shows "0.00" and Float.valueOf
					// never gets an empty string.
					while (str.length() < 3) {
						str = "0" + str;
					}
					str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2);
					rateperhour.setText(str);
					// setText puts the cursor at the start, so it is moved back to the end for the
					// next typed digit.
					rateperhour.setSelection(str.length());
					rate = Float.valueOf(str);
					discountchanged = false;
				}
			}
		});

		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		showbutton.setOnClickListener(this);
		payperiod.setOnClickListener(this);
		findViewById(R.id.timeroundrel).setOnClickListener(this);
		findViewById(R.id.dailyovertimerel).setOnClickListener(this);
		findViewById(R.id.weeklyovertimerel).setOnClickListener(this);
		// Runs after the watcher is attached, so the rate text that initvalues sets passes through
		// the watcher as well.
		initvalues();
	}

	// fills the form with the client being edited
	public void initvalues() {
		if (uid == 0) {
			timetroundto.setText(rounds[0]);
			// A new client's pay date is now, in the long format that showdate and periodtext take
			// apart.
			paydate = VeDate.getStringDate();
		} else {
			DBManager db = new DBManager(this);
			Map<String, Object> map = db.selectclient(uid);
			clientname.setText((String) map.get("clientName"));
			rate = Float.valueOf((String) map.get("ratePerHour"));
			timetroundto.setText((String) map.get("timeRoundTo"));
			daily[0] = (String) map.get("dailyOverFirstHour");
			daily[1] = (String) map.get("dailyOverFirstTax");
			daily[2] = (String) map.get("dailyOverSecondHour");
			daily[3] = (String) map.get("dailyOverSecondTax");
			weekly[0] = (String) map.get("weeklyOverFirstHour");
			weekly[1] = (String) map.get("weeklyOverFirstTax");
			weekly[2] = (String) map.get("weeklyOverSecondHour");
			weekly[3] = (String) map.get("weeklyOverSecondTax");
			// Parsed from toString, so the value works whether the map holds a number or a string.
			paystyle = Integer.parseInt(map.get("payPeriodStly").toString());
			paynum1 = Integer.parseInt(map.get("payPeriodNum1").toString());
			paynum2 = Integer.parseInt(map.get("payPeriodNum2").toString());
			paydate = map.get("payPeriodDate").toString();
			address.setText((String) map.get("address"));
			email.setText((String) map.get("email"));
			phone.setText((String) map.get("phone"));
			fax.setText((String) map.get("fax"));
			website.setText((String) map.get("website"));
		}
		// floatpoint2str gives exactly two decimals, so the watcher gives back the same text: 12.5
		// -> "12.50" -> "1250" -> "12.50".
		rateperhour.setText(VeDate.floatpoint2str(rate));
		dailyovertime.setText(setbtnvalue(daily));
		weeklyovertime.setText(setbtnvalue(weekly));
		payperiod.setText(periodtext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.save:
			// Trimmed, so a name of only spaces counts as empty.
			String name = clientname.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(this, "Please enter a client name.", Toast.LENGTH_SHORT).show();
			} else if (new DBManager(this).selectclient(name, uid)) {
				Toast.makeText(this, "A client with this name already exists.",
						Toast.LENGTH_SHORT).show();
			} else {
				save(name);
				finish();
			}
			break;
		case R.id.timeroundrel:
			new AlertDialog.Builder(this).setTitle("Time Rounding")
					.setItems(rounds, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen text itself is stored, because save() writes whatever
							// timetroundto shows.
							timetroundto.setText(rounds[which]);
						}
					}).show();
			break;
		case R.id.dailyovertimerel:
			// Set before showDialog, which picks the daily or weekly array from this flag.
			isdaily = true;
			showDialog();
			break;
		case R.id.weeklyovertimerel:
			isdaily = false;
			showDialog();
			break;
		case R.id.payperiod:
			showperiod();
			break;
		case R.id.showbutton:
			if (more.getVisibility() == View.GONE) {
				more.setVisibility(View.VISIBLE);
				showbutton.setText("Show Fewer");
				showbutton.setBackgroundResource(R.drawable.btn_fewer);
			} else {
				more.setVisibility(View.GONE);
				showbutton.setText("Show More");
				showbutton.setBackgroundResource(R.drawable.btn_show_more);
			}
			break;
		}
	}

	public void save(String name) {
		ContentValues values = new ContentValues();
		values.put("clientName", name);
		// The float kept by the watcher is saved, not the text of the field.
		values.put("ratePerHour", rate);
		values.put("timeRoundTo", timetroundto.getText().toString());
		values.put("dailyOverFirstHour", daily[0]);
		values.put("dailyOverFirstTax", daily[1]);
		values.put("dailyOverSecondHour", daily[2]);
		values.put("dailyOverSecondTax", daily[3]);
		values.put("weeklyOverFirstHour", weekly[0]);
		values.put("weeklyOverFirstTax", weekly[1]);
		values.put("weeklyOverSecondHour", weekly[2]);
		values.put("weeklyOverSecondTax", weekly[3]);
		values.put("payPeriodStly", paystyle);
		values.put("payPeriodNum1", paynum1);
		values.put("payPeriodNum2", paynum2);
		values.put("payPeriodDate", paydate);
		values.put("address", address.getText().toString());
		values.put("email", email.getText().toString());
		values.put("phone", phone.getText().toString());
		values.put("fax", fax.getText().toString());
		values.put("website", website.getText().toString());
		DBManager db = new DBManager(this);
		// uid tells addClient which client is being saved, with 0 for a new one.
		db.addClient(values, uid);
	}

	// the overtime dialog, shared by the daily and weekly tiers
	public void showDialog() {
		// Every call builds a new dialog and replaces overtime1, overtime2, p2 and p3, so
		// handleMessage always writes to the dialog that is open.
		View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogview);
		dialog.setCancelable(true);
		apply1 = (EditText) dialogview.findViewById(R.id.applyafter1);
		apply2 = (EditText) dialogview.findViewById(R.id.applyafter2);
		overtime1 = (Button) dialogview.findViewById(R.id.overtime1);
		overtime2 = (Button) dialogview.findViewById(R.id.overtime2);
		// Popup types 2 and 3 reach handleMessage as what 4 and 5, through OptionsAdapter's table.
		p2 = new popupWindows(overtime1, this, handler, datas1, 2);
		p3 = new popupWindows(overtime2, this, handler, datas1, 3);
		overtime1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				p2.initWedget();
				p2.popupWindowShowing();
			}
		});
		overtime2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				p3.initWedget();
				p3.popupWindowShowing();
			}
		});
		// An alias of the field array, not a copy, so settier writes straight into daily or
		// weekly.
		final String[] tiers = isdaily ? daily : weekly;
		// Only a tier that is on is filled in; a tier that is off keeps the layout's default
		// button text and an empty hours field.
		if (!tiertext(tiers[0], tiers[1]).equals("None")) {
			overtime1.setText(tiers[1]);
			apply1.setText(tiers[0]);
		}
		if (!tiertext(tiers[2], tiers[3]).equals("None")) {
			overtime2.setText(tiers[3]);
			apply2.setText(tiers[2]);
		}
		Button done = (Button) dialogview.findViewById(R.id.done);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tier is its multiplier button's text plus its hours field, e.g. "1.5" and
				// "8".
				settier(tiers, 0, overtime1.getText().toString(), apply1.getText().toString());
				settier(tiers, 2, overtime2.getText().toString(), apply2.getText().toString());
				if (isdaily) {
					dailyovertime.setText(setbtnvalue(daily));
				} else {
					weeklyovertime.setText(setbtnvalue(weekly));
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A tier without a multiplier or without hours is kept as "0" and "0", which the readers of
	 * the Clients table take as off.
	 */
	public void settier(String[] tiers, int i, String tax, String hour) {
		// hour is checked for "" before Float.valueOf, so an empty field never reaches the parse;
		// e.g. tax "1.5" with hour "8" stores "8", "1.5", and tax "None" stores "0", "0".
		if (tax.equals("None") || hour.equals("") || Float.valueOf(hour) == 0) {
			tiers[i] = "0";
			tiers[i + 1] = "0";
		} else {
			tiers[i] = hour;
			tiers[i + 1] = tax;
		}
	}

	public String tiertext(String hour, String tax) {
		// The "0" of a tier that is off makes this return "None"; "8" and "1.5" give "1.5x after
		// 8h".
		if (Float.valueOf(hour) == 0 || Float.valueOf(tax) == 0) {
			return "None";
		}
		return tax + "x after " + hour + "h";
	}

	// e.g. "1.5x after 8h & 2.0x after 12h"
	public String setbtnvalue(String[] tiers) {
		String s1 = tiertext(tiers[0], tiers[1]);
		String s2 = tiertext(tiers[2], tiers[3]);
		// When both tiers are off, s2 is itself "None", so the label reads "None".
		if (s1.equals("None")) {
			return s2;
		}
		if (s2.equals("None")) {
			return s1;
		}
		return s1 + " & " + s2;
	}

	@Override
	public boolean handleMessage(Message message) {
		// The row picked in the popup, e.g. 1 -> "1.5" from datas1.
		int index = message.getData().getInt("selIndex");
		switch (message.what) {
		case 4:// sets overtime1
			overtime1.setText(datas1.get(index));
			p2.dismiss();
			break;
		case 5:// sets overtime2
			overtime2.setText(datas1.get(index));
			p3.dismiss();
			break;
		}
		return false;
	}

	// pay period chooser: 1 weekly, 2 bi-weekly, 3 semi-monthly, 4 monthly, 5 every four weeks
	public void showperiod() {
		View view = LayoutInflater.from(this).inflate(R.layout.perioddialog, null);
		final Dialog perioddialog = new Dialog(this);
		perioddialog.setTitle("Pay Period");
		perioddialog.setContentView(view);
		perioddialog.setCancelable(true);
		// rows, images and texts line up by index, and index i is pay style i + 1.
		int[] rows = { R.id.periodweekly, R.id.periodbiweekly, R.id.periodsemimouthly,
				R.id.periodmouthly, R.id.periodfourweek };
		int[] images = { R.id.periodweeklyimage, R.id.periodbiweeklyimage,
				R.id.periodsemimouthlyimage, R.id.periodmouthlyimage, R.id.periodfourweekimage };
		int[] texts = { R.id.periodweeklytext, R.id.periodbiweeklytext,
				R.id.periodsemimouthlytext, R.id.periodmouthlytext, R.id.periodfourweektext };
		for (int i = 0; i < rows.length; i++) {
			final int style = i + 1;
			// Only the current style gets its check image and coloured text.
			if (style == paystyle) {
				view.findViewById(images[i]).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(texts[i])).setTextColor(0xFF2E86C1);
			}
			view.findViewById(rows[i]).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The period dialog closes before the date or number dialog opens.
					perioddialog.dismiss();
					// bi-weekly and four-weekly periods end on a pay date, the others on a day
					if (style == 2 || style == 5) {
						showdate(style);
					} else {
						shownumber(style);
					}
				}
			});
		}
		perioddialog.show();
	}

	public void shownumber(final int style) {
		View view = LayoutInflater.from(this).inflate(R.layout.numberpickdialog, null);
		TextView text = (TextView) view.findViewById(R.id.numberpicktext);
		final NumberPicker pick1 = (NumberPicker) view.findViewById(R.id.numberpicker1);
		final NumberPicker pick2 = (NumberPicker) view.findViewById(R.id.numberpicker2);
		String title;
		if (style == 1) {
			title = "Weekly";
			text.setText("Period ends on");
			pick1.setMinValue(1);
			pick1.setMaxValue(7);
			// The seven names cover values 1..7, so value v shows weekdays[v - 1], the same lookup
			// periodtext uses.
			pick1.setDisplayedValues(weekdays);
			pick2.setVisibility(View.GONE);
		} else if (style == 3) {
			// the first pay day comes before the second, as payPeriodFragment assumes
			title = "Semi-Monthly";
			text.setText("First and second pay day");
			pick1.setMinValue(1);
			pick1.setMaxValue(15);
			pick2.setMinValue(16);
			pick2.setMaxValue(31);
			pick2.setValue(paynum2);
		} else {
			title = "Monthly";
			text.setText("Pay day of the month");
			pick1.setMinValue(1);
			pick1.setMaxValue(31);
			pick2.setVisibility(View.GONE);
		}
		pick1.setValue(paynum1);
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Style and numbers are kept only on Done; Cancel leaves the earlier
						// choice in place.
						paystyle = style;
						paynum1 = pick1.getValue();
						if (style == 3) {
							// paynum2 changes only for semi-monthly, so the other styles leave it
							// as it was.
							paynum2 = pick2.getValue();
						}
						payperiod.setText(periodtext());
					}
				}).setNegativeButton("Cancel", null).show();
	}

	public void showdate(final int style) {
		DatePickerDialog datedialog = new DatePickerDialog(this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// DatePicker months run from 0; payPeriodDate is "yyyy-MM-dd HH:mm:ss"
				String m = (month < 9 ? "0" : "") + (month + 1);
				// Month 8 from the picker becomes "09", and day 5 becomes "05", keeping the fixed
				// positions that the substrings below read.
				String d = (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
				// Set only when a date is picked, so closing the picker keeps the old style.
				paystyle = style;
				paydate = year + "-" + m + "-" + d + " 00:00:00";
				payperiod.setText(periodtext());
			}
		}, Integer.parseInt(paydate.substring(0, 4)),
				Integer.parseInt(paydate.substring(5, 7)) - 1,
				Integer.parseInt(paydate.substring(8, 10)));
		datedialog.setTitle("Pay Date");
		datedialog.show();
	}

	public String periodtext() {
		switch (paystyle) {
		case 2:
			// Only the first ten characters, the short date, go to getEDate.
			return "Bi-Weekly, " + VeDate.getEDate(paydate.substring(0, 10));
		case 3:
			return "Semi-Monthly, " + paynum1 + " & " + paynum2;
		case 4:
			return "Monthly, " + paynum1;
		case 5:
			return "Every Four Weeks, " + VeDate.getEDate(paydate.substring(0, 10));
		default:
			// Covers style 1 and any other value; paynum1 1..7 maps to weekdays[0..6].
			return "Weekly, " + weekdays[paynum1 - 1];
		}
	}
}
