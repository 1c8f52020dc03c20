/*
 * Edits one client time-log entry: a new one when the uid extra is 0, otherwise the stored entry
 * with that uid. initview fills start, end, duration and break from the current time, a passed
 * start time or the stored row. The dialogs keep these values linked: picking a start or end
 * recomputes the duration, picking a duration moves the end, and picking a break shortens the net
 * duration. Times live in starttext and endtext as "yyyy-MM-dd HH:mm" strings, and minutes live in
 * durationint and breaktimeint. On save, saveentry prices the net minutes by the client's rounding
 * rule, writes the entry through DBManager and, if the entry sits on an invoice, recomputes that
 * invoice's totals and paid flags.
 */
package com.example.hourskeep.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.clientAdapter;
import com.example.hourskeep.adapter.myAdapter;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.customTitleTimePickerDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click, gallery-selection and time-change listener for its own views; the two
 * time-set listeners are fields further down.
 */
public class Loginfo extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener,TimePicker.OnTimeChangedListener{
	
	ImageButton save,cancel;
	Button start,end,duration,breaktime,clientbtn;
	RelativeLayout clienttext;
	EditText ratebtn,note;
	View view;
	SimpleAdapter adapter;
	TimePicker timePicker;
	AlertDialog alertd;
	Gallery gallery;
	/**
	 * Date and time being picked in the showdialog dialog, as "yyyy-MM-dd HH:mm"; the Set button
	 * copies it into starttext or endtext.
	 */
	String initDateTime;
	/**
	 * True when the system clock setting is "24"; setinittime then leaves times in 24-hour form.
	 */
	boolean is24 = false;
	Map<String, Object> map;
	int invoicedid = 0;
	TimePickerDialog durationtpd = null,breaktimetpd = null;
	/**
	 * 0 means no client is chosen; onClick refuses to save in that state.
	 */
	int clientid;
	float rate;
	/**
	 * Minutes per billing block, taken from the first token of the client's timeRoundTo text.
	 */
	int roundto;
	/**
	 * Minutes. durationint is kept net of breaktimeint, while the duration button shows the gross
	 * span.
	 */
	long durationint=0,breaktimeint=0;
	/**
	 * Both hold "yyyy-MM-dd HH:mm"; the code appends ":00" wherever a full timestamp is needed.
	 */
	String starttext,endtext;
	/**
	 * Tells the shared Set handler in showdialog whether the end time or the start time is being
	 * edited.
	 */
	boolean isendclick = false,isovertime = false;
	/**
	 * True when the client's timeRoundTo ends in "down"; blocks are then rounded down instead of
	 * up.
	 */
	boolean isdown = false;
	/**
	 * Millisecond start time passed in the intent; only read when creating a new entry.
	 */
	long dayworkedtime = 0,weekworkedtime = 0,time=0;
	/**
	 * Re-entry guard for the rate watcher, whose own setText call fires it again.
	 */
	boolean discountchanged = false;
	float dailyOverFirstHour;
	float dailyOverFirstTax;
	float dailyOverSecondHour;
	float dailyOverSecondTax;
	float weeklyOverFirstHour;
	float weeklyOverFirstTax;
	float weeklyOverSecondHour;
	float weeklyOverSecondTax;
	/**
	 * Set by settotalmonery, rounded to two decimals.
	 */
	float totalmoney;
	
	/**
	 * Entry id from the intent; 0 means a new entry.
	 */
	int uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginfo);
		view = LayoutInflater.from(this).inflate(R.layout.loginfo, null);
		Intent it = getIntent();
		// Each extra defaults to 0 when absent, which selects the "no client", "no start time" and
		// "new entry" paths.
		clientid = it.getIntExtra("clientid", 0);
		time = it.getLongExtra("starttime", 0);
		uid = it.getIntExtra("uid", 0);
		// The setting can be null; is24 then stays false and times show in 12-hour form.
		String strTimeFormat = android.provider.Settings.System.getString(getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		if (strTimeFormat != null) {
			if (strTimeFormat.equals("24")) {
				is24 = true;
			}
		}
		initview();
	}
	
	public void initclientdate(){
		DBManager db;
		db = new DBManager(this);
		// Client columns arrive as strings and are parsed here; non-numeric text throws
		// NumberFormatException.
		Map<String, Object> map = db.selectclient(clientid);
		rate = Float.valueOf((String) map.get("ratePerHour"));
		ratebtn.setText(VeDate.floatpoint2str(rate));

		// The first space-separated token is the block size and the last decides the direction; a
		// value such as "15 min down" gives roundto 15 with rounding down.
		String timeRoundTo = (String) map.get("timeRoundTo");
		String[] ss = timeRoundTo.split(" ");
		roundto = Integer.parseInt(ss[0]);
		if(ss[ss.length-1].equals("down")){
			isdown = true;
		}else{
			isdown = false;
		}
		
		// Daily and weekly overtime thresholds and their rates are copied into fields as floats.
		dailyOverFirstHour = Float.parseFloat((String) map.get("dailyOverFirstHour"));
		dailyOverFirstTax = Float.parseFloat((String) map.get("dailyOverFirstTax"));
		dailyOverSecondHour = Float.parseFloat((String) map.get("dailyOverSecondHour"));
		dailyOverSecondTax = Float.parseFloat((String) map.get("dailyOverSecondTax"));
		
		weeklyOverFirstHour = Float.parseFloat((String) map.get("weeklyOverFirstHour"));
		weeklyOverFirstTax = Float.parseFloat((String) map.get("weeklyOverFirstTax"));
		weeklyOverSecondHour = Float.parseFloat((String) map.get("weeklyOverSecondHour"));
		weeklyOverSecondTax = Float.parseFloat((String) map.get("weeklyOverSecondTax"));
	}
	

	public void initview(){
		clientbtn = (Button) findViewById(R.id.logclient);
		ratebtn = (EditText) findViewById(R.id.ratelog);
		rate = 0;
		ratebtn.setText(VeDate.floatpoint2str(rate));
		ratebtn.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Treats typing like a cash register, keeping exactly two decimals. Adding "5" to
				// "12.50" gives "12.505", which becomes "125.05"; deleting from "12.50" gives
				// "12.5", which becomes "1.25".
				if (!discountchanged) {
					String str = s.toString();
					discountchanged = true;
					int i;
					// Removes only the last '.', leaving a plain digit string.
					for (i = str.length() - 1; i >= 0; i--) {
						char c = str.charAt(i);
						if ('.' == c) {
							String s1 = str.substring(0, i);
							String s2 = str.substring(i + 1);
							str = s1 + s2;
							break;
						}
					}
					i = str.length();

					int j = -1;
					// Strips leading zeros but keeps at least three digits, so "0001" becomes
					// "001" and reads as "0.01".
					for (int k = 0; k < i - 2; k++) {
						if (str.charAt(k) != '0') {
							j = k;
							break;
						}
						if (k == i - 3) {// 到最后了
							j = k;
							break;
						}
					}
					if (j != -1) {
						str = str.substring(j);
					}
					// Pads short input, so "5" becomes "005" and then "0.05".
					for (; str.length() < 3;)
						str = "0" + str;
					String str1 = str.substring(0, str.length() - 2);
					String str2 = str.substring(str.length() - 2);
					StringBuilder strb = new StringBuilder();
					strb.append(str1).append(".").append(str2);

					// This setText fires the watcher again; discountchanged makes that call a
					// no-op. The cursor is moved to the end so the next digit is appended.
					ratebtn.setText(strb.toString());
					ratebtn.setSelection(strb.toString().length());
					rate = Float.valueOf(strb.toString());
					discountchanged = false;
				}
			}

		});
		
		clienttext = (RelativeLayout) findViewById(R.id.logtext);
		cancel = (ImageButton) findViewById(R.id.cancellog);
		save = (ImageButton) findViewById(R.id.savelog);
		
		start = (Button) findViewById(R.id.starttimelog);
		start.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whenever the start text changes, the end is reset to the start, both string and
				// label; any code that sets the start must set the end afterwards.
				endtext = starttext;
				end.setText(start.getText());
			}
		});
		end = (Button) findViewById(R.id.endtimelog);
		
		duration = (Button) findViewById(R.id.durationlog);
		
		breaktime = (Button) findViewById(R.id.breaktimelog);
		
		note = (EditText) findViewById(R.id.notelog);
		
		clientbtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		duration.setOnClickListener(this);
		breaktime.setOnClickListener(this);
		
		// With no client yet the picker row is shown; with a client its rate and rounding are
		// loaded now.
		if(clientid==0){
			clientbtn.setVisibility(View.VISIBLE);
			clienttext.setVisibility(View.VISIBLE);
		}else{
			initclientdate();
			clientbtn.setVisibility(View.GONE);
			clienttext.setVisibility(View.GONE);
		}
		
		if(uid==0){
			// Characters 0-10 are the date and 11-16 are "HH:mm".
			starttext = VeDate.getStringDate().substring(0, 16);
			start.setText(VeDate.getEDate( starttext.substring(0, 10)) + ", "
					+ setinittime(starttext.substring(11, 16),is24));
			
			endtext = VeDate.getStringDate().substring(0, 16);
			end.setText(VeDate.getEDate( endtext.substring(0, 10)) + ", "
					+ setinittime(endtext.substring(11, 16),is24));
			
			duration.setText(R.string.oo);
			breaktime.setText(R.string.oo);
			
			// A passed start time replaces "now" for both start and end.
			if(time!=0){
				Date date = new Date();
				date.setTime(time);
				starttext = VeDate.dateToStrLong(date).substring(0, 16);
				start.setText(VeDate.getEDate( starttext.substring(0, 10)) + ", "
						+ setinittime(starttext.substring(11, 16),is24));
				endtext = starttext;
				end.setText(VeDate.getEDate( endtext.substring(0, 10)) + ", "
						+ setinittime(endtext.substring(11, 16),is24));
			}
			
		}else{
			DBManager db;
			db = new DBManager(this);
			map = db.getentry(uid);
			
			starttext = map.get("startTime").toString().substring(0, 16);
			start.setText(VeDate.getEDate( starttext.substring(0, 10)) + ", "
					+ setinittime(starttext.substring(11, 16),is24));
			endtext = map.get("endtime").toString().substring(0, 16);
			end.setText(VeDate.getEDate(endtext.substring(0, 10)) + ", "
					+ setinittime(endtext.substring(11, 16),is24));

			Log.e("time", map.get("startTime").toString()+"adf"+
					map.get("endtime").toString());
			
			rate = Float.valueOf((String) map.get("ratePerHour"));
			ratebtn.setText(VeDate.floatpoint2str(rate));
			
			long i = VeDate.getTwoDayss(map.get("startTime").toString(), map
					.get("endtime").toString());
			// isdown is only set by initclientdate, so this takes one off the span only when a
			// client id was passed.
			if(isdown){
				i -= 1;
			}
			Log.e("adf", isdown+"'");
			
			duration.setText(VeDate.timetohhmmnoh(i));
			Log.e("time", duration.getText().toString());
			String str1[] = duration.getText().toString().split(":");
			// Replays the duration through durationotsl, which recomputes endtext as start plus
			// duration; breaktimeint is still 0 here, and durationtpd is null, so nothing is
			// dismissed.
			durationotsl.onTimeSet(null, Integer.valueOf(str1[0]), Integer.valueOf(str1[1]));
			
			String breakstr = map.get("breaktime").toString();
			// Drops leading zeros from the hour, so "01:30" shows as "1:30".
			breakstr = Integer.valueOf(breakstr.split(":")[0]) + ":"
					+ breakstr.split(":")[1];
			breaktime.setText(breakstr);
			invoicedid = Integer.parseInt(map.get("invoice_Uid").toString());
			
			note.setText(map.get("notes").toString());
		}
		// Net minutes come from the button texts: "2:30" and "0:15" give 150 − 15 = 135.
		String str1[] = duration.getText().toString().split(":");
		durationint = Integer.parseInt(str1[0])*60+Integer.parseInt(str1[1]);
		String str2[] = breaktime.getText().toString().split(":");
		breaktimeint = Integer.parseInt(str2[0])*60+Integer.parseInt(str2[1]);
		durationint -= breaktimeint;
	}
	
	/**
	 * Writes the edited entry, then keeps any invoice that holds it consistent.
	 */
	public void saveentry(){
		// Nothing is written when the net duration is zero or less.
		if(durationint <= 0){
			return;
		}
		ContentValues values = new ContentValues();
		// Must run before the puts below, because it sets totalmoney and isovertime.
		settotalmonery();
		values.put("startTime", starttext + ":00");
		values.put("endTime", endtext + ":00");
		// Net minutes are formatted as "H:MM:00" and rounded to roundto blocks; 125 minutes with
		// roundto 15 rounding up gives "2:15:00".
		values.put("worked", getworkedtimestr1(mintohhmm((int) durationint)+":00"));
		values.put("finalMoney", breaktime.getText().toString());
		values.put("notes", note.getText().toString());
		values.put("isNowTimeOn", false);
		values.put("ratePerHour", rate);
		values.put("isAlreadyFinish", true);
		values.put("client_Uid", clientid);
		values.put("totalMoney", String.valueOf(totalmoney));
		values.put("isOverTime", isovertime);

		DBManager db;
		db = new DBManager(this);
		db.updateentry(values, uid);
		
		db = new DBManager(this);
		// Re-reads the row to learn whether it is invoiced and on which invoice.
		Map<String, Object> entry = db.getentry(uid);
		if (entry != null) {
			int invoiced = Integer.valueOf(entry.get("isInvoice").toString());
			int invoicedid = Integer.valueOf(entry.get("invoice_Uid").toString());
			if (invoiced == 1) {// update invoice
				db = new DBManager(this);
				Map<String, Object> map = db.getinvoice("", invoicedid);
				float subtotal = Float.valueOf(map.get("subtotal").toString());
				Float.valueOf(map.get("balanceDue").toString());
				float discout = Float.valueOf(map.get("discout").toString());
				float paidDue = Float.valueOf(map.get("paidDue").toString());
				float tax = Float.valueOf(map.get("tax").toString());
				float toTalDue = Float.valueOf(map.get("toTalDue").toString());

				db = new DBManager(this);
				ArrayList<Map<String, Object>> list = db
						.getinvoiceentries(invoicedid);
				// The subtotal is rebuilt from every entry on the invoice, including the one just
				// updated, rather than taken from the stored value.
				subtotal = 0f;
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						subtotal += Float.valueOf(list.get(i).get("totalmoney").toString());
					}

					// The stored tax is a rate, as the invoice screen keeps it: the new total is the
					// taxed sum of the entries less the discount, clamped at zero like the balance.
					toTalDue = subtotal * (1 + tax) - discout;
					// The balance uses the unclamped total. Subtotal 100, tax 0.1, discount 10 and
					// paid 50 give a total of 100 and a balance of 50.
					float balancedue = toTalDue - paidDue;
					if (toTalDue < 0) {
						toTalDue = 0f;
					}
					if (balancedue < 0) {
						balancedue = 0f;
					}

					ContentValues value = new ContentValues();
					value.put("balanceDue", VeDate.floatpoint2str(balancedue));
					value.put("discout", VeDate.floatpoint2str(discout));
					value.put("paidDue", VeDate.floatpoint2str(paidDue));
					value.put("subtotal", VeDate.floatpoint2str(subtotal));
					value.put("toTalDue", VeDate.floatpoint2str(toTalDue));

					db = new DBManager(this);
					db.updateinvoice(value, invoicedid);

					ContentValues entryvalue = new ContentValues();
					// All entries on the invoice get the same paid flag, true only when the
					// clamped balance is 0.
					if (balancedue == 0) {
						entryvalue.put("isPaid", true);
					} else {
						entryvalue.put("isPaid", false);
					}
					for (int i = 0; i < list.size(); i++) {
						db = new DBManager(this);
						db.invoiceupdateentry(entryvalue,
								Integer.valueOf(list.get(i).get("uuid")
										.toString()));
					}
				}
			}
		}
	}
	
	public void durationlogshow(){
		// The picker's hour range is 0–23, so a 25:10 duration opens at 1:10.
		int hour = Integer.parseInt(duration.getText().toString().split(":")[0]) % 24;
		int minute = Integer.parseInt(duration.getText().toString().split(":")[1]);
		durationtpd = new customTitleTimePickerDialog(Loginfo.this,
				durationotsl, hour, minute, true);
		durationtpd.show();
	}
	public void breaktimelogshow(){
		int hour = Integer.parseInt(breaktime.getText().toString().split(":")[0]);
		int minute = Integer.parseInt(breaktime.getText().toString().split(":")[1]);
		breaktimetpd = new TimePickerDialog(Loginfo.this,
				breaktimeotsl, hour, minute, true);
		breaktimetpd.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancellog:
			finish();
			break;
		case R.id.savelog:
			// Saving needs a client because the rate and roundto come from it; without one only a
			// message is shown.
			if(clientid==0){
				new AlertDialog.Builder(this)
				.setMessage("Please Choose A Client")
				.setPositiveButton("OK", null).show();
				return;
			}else{
				saveentry();
				finish();
			}
			
			break;
		case R.id.logclient:
			showclient();
			break;
		case R.id.starttimelog:
			// Hour is chars 11–13 and minute is char 14 onward of "yyyy-MM-dd HH:mm".
			String starttimelog = starttext;
			int hour = Integer.parseInt(starttimelog.substring(11, 13));
			int minute = Integer.parseInt(starttimelog.substring(14));
			showdialog(starttimelog, hour, minute);
			break;
		case R.id.endtimelog:
			String endtimelog = endtext;
			// Set before the shared dialog opens; the Set handler clears it after use.
			isendclick = true;
			int endhour = Integer.parseInt(endtimelog.substring(11, 13));
			int endminute = Integer.parseInt(endtimelog.substring(14));
			showdialog(endtimelog, endhour, endminute);
			break;
		case R.id.durationlog:
			durationlogshow();
			
			
			break;
		case R.id.breaktimelog:
			breaktimelogshow();
			break;
		}
	}
	
	/**
	 * Lists all clients in a dialog built on the currency-list layout; a null list means no
	 * clients exist.
	 */
	public void showclient(){
		DBManager db;
		db = new DBManager(this);
		final ArrayList<Map<String, Object>> clientlists = db.getallclients();


		if (clientlists == null) {
			new AlertDialog.Builder(Loginfo.this)
					.setMessage("Please create a client first.")
					.setPositiveButton("OK", null).show();
		} else {
			final Dialog clientdialog = new Dialog(Loginfo.this);
			clientdialog.setTitle("Choose Client");
			View view = View.inflate(this, R.layout.currencydialog, null);
			ListView listview = (ListView) view.findViewById(R.id.currencylist);
			Button cancel = (Button) view.findViewById(R.id.currencybutton);
			clientAdapter ad = new clientAdapter(this, clientlists);
			listview.setAdapter(ad);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// Picking a client loads its rate, rounding and overtime values at once,
					// replacing whatever rate was typed.
					clientid = (Integer) clientlists.get(position).get("id");
					clientbtn.setText(clientlists.get(position).get("clientname")
							.toString());
					initclientdate();
					clientdialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clientdialog.dismiss();
				}
			});
			clientdialog.setContentView(view);

			clientdialog.setCancelable(true);
			clientdialog.setCanceledOnTouchOutside(true);
			clientdialog.show();
		}
	}
	
	
	//breaktimelog OnTimeSetListener
	TimePickerDialog.OnTimeSetListener breaktimeotsl = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// A 60-minute break on a 120-minute span gives durationint 60. The check compares
			// against the current net minutes, so with an old 30-minute break (net 90), a new
			// 100-minute break is dropped.
			breaktimeint = hourOfDay * 60 + minute ;
			// A break longer than the current net duration is dropped and shown as "00:00", so
			// the duration is the whole span from start to end again.
			if (breaktimeint > durationint) {
				breaktimeint = 0;
				breaktime.setText("00:00");
				durationint = VeDate.getTwoDayss(starttext + ":00", endtext + ":00") / 60;
			} else {
				breaktime.setText(mintohhmm(hourOfDay * 60 + minute));
				durationint = VeDate.getTwoDayss(starttext + ":00", endtext + ":00") / 60 - breaktimeint;
			}
			// breaktimetpd is always set here, since this listener is only attached in
			// breaktimelogshow.
			breaktimetpd.dismiss();
		}
	};
	
	
	/**
	 * Formats minutes as unpadded hours with two-digit minutes: 135 gives "2:15" and 605 gives
	 * "10:05".
	 */
	public String mintohhmm(int min){
		String s;
		// Negative input also resets durationint to 0, a side effect callers rely on when a start
		// is picked after the end.
		if(min<0){
			durationint = 0;
			s = "0:00";
		}else{
			// Prefixing "0" and keeping the last two characters pads single-digit minutes.
			String mm = "0"+(min%60);
			String hh;
			if(min/60<10){
				hh = ""+min/60;
			}else{
				hh = ""+min/60;
			}
			s = hh+":"+mm.substring(mm.length()-2);
		}
		return s;
	}
	
	//durationlog OnTimeSetListener
	TimePickerDialog.OnTimeSetListener durationotsl = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The picked value is the gross duration; the net figure subtracts the current break.
			duration.setText(mintohhmm(hourOfDay * 60 + minute));
			durationint = hourOfDay * 60 + minute;
			durationint -= breaktimeint;
			
			
			try {
				// The locale only fixes how the pattern's digits are formatted and parsed.
				Locale loc = Locale.CHINESE;
				SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc);
				Date date = mformat.parse(starttext+":00"); 
				// End = start + (net + break) minutes = start + picked duration; 08:00 with 2:30
				// picked gives 10:30. A parse failure is printed and leaves the end unchanged.
				long lt = date.getTime() + (durationint+breaktimeint)*60*1000;
				Date date2 = new Date(lt);
				String str = mformat.format(date2);
				endtext = str.substring(0, 16);
				end.setText(VeDate.getEDate(endtext.substring(0, 10)) + " "+ setinittime(endtext.substring(11, 16),is24));
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			
			// The null check is needed because initview calls this listener directly without a
			// dialog.
			if (durationtpd != null) {
				durationtpd.dismiss();
			}
		}
	};
	
	/**
	 * Builds a date-and-time dialog from a day Gallery and a TimePicker; both feed onItemSelected,
	 * which keeps initDateTime and the title current.
	 */
	public void showdialog(String inittime,int currentHour,int currentMinute){
		String strTimeFormat = android.provider.Settings.System.getString(
				getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		View dialogview = View.inflate(this, R.layout.date_time_dialog, null);
		timePicker = (TimePicker) dialogview.findViewById(R.id.timepicker);
		gallery = (Gallery) dialogview.findViewById(R.id.gallery);
		myAdapter ad = new myAdapter(this);
		gallery.setAdapter(ad);
		gallery.setOnItemSelectedListener(this);
		// onItemSelected reads position − 10000 as a day offset from today, so the selection is
		// 10000 minus the day gap from VeDate.getTwoDay.
		int i = (int) VeDate.getTwoDay(VeDate.getStringDate(), inittime+ ":00");
		gallery.setSelection(10000 - i);
		
		initDateTime = inittime;


		// Also switches is24 on, so titles and labels follow a setting changed since onCreate.
		if (strTimeFormat != null) {
			if (strTimeFormat.equals("24")) {
				timePicker.setIs24HourView(true);
				is24 = true;
			}
		}

		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);

		timePicker.setOnTimeChangedListener(this);
		

		alertd = new AlertDialog.Builder(this)
				.setTitle(
						VeDate.getEDate(initDateTime.split(" ")[0]) + " "
								+ setinittime(initDateTime.split(" ")[1],is24))
				.setView(dialogview)
				.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								// Picking an end keeps the start; the duration shows the gross
								// span and durationint becomes that span minus the break.
								if(isendclick){
									isendclick = false;
									endtext = initDateTime;
									end.setText(
											VeDate.getEDate(
													endtext.substring(0, 10))
													+ ", "
													+ setinittime(endtext
															.substring(11, 16),is24));
									durationint = VeDate.getTwoDayss(starttext + ":00", endtext + ":00") / 60;
									duration.setText(mintohhmm((int) durationint));
									durationint -= breaktimeint;
									
								}else{
									// Setting the start label fires the start watcher, which moves
									// the end to the new start, so the span is measured to an end
									// equal to the start.
									starttext = initDateTime;
									start.setText(VeDate
											.getEDate(
													starttext.substring(0, 10))
											+ ", "
											+ setinittime(starttext
													.substring(11, 16),is24));
								
									durationint = VeDate.getTwoDayss(starttext + ":00", endtext + ":00") / 60;
									duration.setText(mintohhmm((int) durationint));
									durationint -= breaktimeint;
								}

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Reuses the gallery handler, which ignores its arguments and reads the gallery and picker
		// directly.
		onItemSelected(null, null, 0, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Calendar calendar = Calendar.getInstance();
		// Today plus (position − 10000) days, as "yyyy-MM-dd".
		String selecttime = VeDate.getNextDay(VeDate.getStringDateShort(),
				String.valueOf(gallery.getSelectedItemPosition() - 10000));

		// Calendar months are zero-based, hence the −1; seconds are fixed at 0.
		calendar.set(Integer.parseInt(selecttime.substring(0, 4)),
				Integer.parseInt(selecttime.substring(5, 7)) - 1,
				Integer.parseInt(selecttime.substring(8, 10)),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);

		initDateTime = VeDate.dateToStrLong(calendar.getTime()).substring(0, 16);
		alertd.setTitle(VeDate.getEDate(initDateTime.split(" ")[0]) + " "
				+ setinittime(initDateTime.split(" ")[1],is24));

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
	/**
	 * Charges per started roundto block. For example, rate 20, roundto 15 and 50 net minutes give
	 * 50 % 15 = 5, so blocks = 4 rounding up (3 rounding down); each block costs 20 * 15 / 60 = 5, so
	 * the total is 20.00.
	 */
	public void settotalmonery(){
		// An exact multiple needs no rounding: 45 minutes with roundto 15 gives 3 blocks either
		// way.
		long blocks;
		if(durationint%roundto==0){
			blocks = durationint/roundto;
		}else{
			if(isdown){
				blocks = durationint/roundto;
			}else{
				blocks = durationint/roundto + 1;
			}
		}
		//total money
		float money;

		float rateperround = rate*roundto/60f;
		money = blocks*rateperround;					
		if(money>blocks*rateperround){//超时了
			isovertime = true;
		}else{
			isovertime = false;
		}
		
		// Rounds half-up to cents: rate 7.5, roundto 15 and 3 blocks give 1.875 × 3 = 5.625,
		// stored as 5.63.
		BigDecimal   b   =   new   BigDecimal(money); 
		totalmoney =   b.setScale(2,   BigDecimal.ROUND_HALF_UP).  floatValue();
	}
	
	/**
	 * Turns "HH:mm" into 12-hour form when is24 is false. For example, "13:05" gives "1:05PM", and
	 * "00:30" gives "12:30AM".
	 */
	public String setinittime(String str,boolean is24){
		Log.e(str,str);
		String hhmm = str;
		// In 24-hour mode the text is returned unchanged.
		if(!is24){
			String[] ss = hhmm.split(":");
			String ampm;
			int hour = Integer.valueOf(ss[0]);
			// Hours 12–23 give PM, 0–11 give AM.
			if(hour/12==1){
				ampm = "PM";
			}else{
				ampm = "AM";
			}
			hhmm = (hour%12==0 ? 12 : hour%12) + ":" + ss[1] + ampm;
		}
		return hhmm;
	}
	
	/**
	 * Rounds an "H:MM:SS" duration to whole roundto blocks: "2:05:00" with roundto 15 is 7500 s,
	 * 7500 % 900 = 300, so rounding up gives 8100 s ("2:15:00") and rounding down gives 7200 s
	 * ("2:00:00").
	 */
	public String getworkedtimestr1(String str){
		/**
		 * String 的参数格式 02:30:08
		 */
		
		long worked = Long.parseLong(str.split(":")[0])*3600 + 
				Long.parseLong(str.split(":")[1])*60 + Long.parseLong(str.split(":")[2]);
		
		// Values already on a block boundary are left as they are.
		if(worked%(roundto*60) > 0){
			if(isdown){
				worked -= worked%(roundto*60);
			}else{
				worked = worked - worked%(roundto*60) + roundto*60;
			}
			
		}
		
		// Hours are left unpadded, while minutes and seconds are padded to two digits below.
		Long hh = worked/60/60;
		Long mm = worked/60%60;
		Long ss = worked%60;
		
		String workedstr = hh +":";
		if(mm<10){
			workedstr += "0" + mm + ":";
		}else{
			workedstr += mm + ":";
		}
		if(ss<10){
			workedstr += "0" + ss ;
		}else{
			workedstr += ss ;
		}
		
		return workedstr;
    }
}
