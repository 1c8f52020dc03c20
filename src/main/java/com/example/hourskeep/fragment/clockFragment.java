/*
 * Runs a clock-in/clock-out timer for one client whose id, rate, rounding rule and overtime
 * thresholds come from the fragment arguments. Clocking in, either now or at a time picked in a
 * day-gallery and time-picker dialog, inserts a running entry through DBManager and starts a
 * one-second Handler loop that refreshes the elapsed time and the earned amount. Clocking out
 * rounds the elapsed seconds to the rounding block and writes the finished entry. isstart,
 * starttime and workedtime are shared by all these paths, and initlists must run before initview
 * because the view setup reads them. The entries list is reloaded from the database after each
 * save, delete and resume.
 */
package com.example.hourskeep.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.Loginfo;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.clockAdapter;
import com.example.hourskeep.adapter.myAdapter;
import com.example.hourskeep.db.DBManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class clockFragment extends Fragment implements View.OnClickListener,TimePicker.OnTimeChangedListener,AdapterView.OnItemSelectedListener{
	View view = null;
	TextView timerun,text,raterun,timesince;
	ImageButton clockinbtn,clockinatbtn;
	TimePicker timePicker;
	Gallery gallery;
	AlertDialog alertd;
	String initDateTime,currencysymbol;
	int tickqueued = 0;
	boolean is24 =false;
	boolean isstart = false,isovertime=false,isdown=false;
	float rate;
	String starttime=null,endTime,name;
	int id,onclockid;
	/**
	 * workedtime is the current session in seconds, as the formatters divide it by 3600 for hours;
	 * dayworkedtime and weekworkedtime are minutes already logged earlier that day and week.
	 */
	long workedtime = 0,dayworkedtime = 0,weekworkedtime = 0;
	clockAdapter adapter ;
	ArrayList<Map<String, Object>> lists;
	float totalmoney;
    /**
     * Rounding block length in minutes; timeround*60 is the same block in seconds, the unit used
     * by every rounding step.
     */
    int timeround;
    /**
     * Overtime thresholds in hours with their multipliers; getovermoney pays (tax - 1) times the
     * base block pay for each block past a threshold, because the base pay is already counted.
     */
    float dailyOverFirstHour, dailyOverFirstTax, dailyOverSecondHour,
	     dailyOverSecondTax, weeklyOverFirstHour, weeklyOverFirstTax,
		 weeklyOverSecondHour, weeklyOverSecondTax;
    
	Handler handler = new Handler();
//	default constructor
	public clockFragment(){
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.clock,null);
		text = (TextView) inflater.inflate(R.layout.main,null).findViewById(R.id.text);
		// Read before initview because initview writes the symbol into raterun.
		currencysymbol = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE).getString("symbol", "$");
	    // initlists must come first: initview reads isstart, starttime and timeround, which only
	    // initlists sets.
	    initlists();
	    initview();
		return view;
		
	}
	//show the start time under the clock in clock out image button
	public void timesince(){
		// starttime must be "yyyy-MM-dd HH:mm:ss"; characters 11 to 16 are "HH:mm". Hours 12 to 23
		// get "PM" and drop 12, so "13:05" shows as "since 1:05 PM"; hour 0 shows as 12.
		String[] strs = starttime.substring(11,16).split(":");
		int hh = Integer.valueOf(strs[0]) ; 
		String ampm;
        if(hh/12==1)
        {
            ampm="PM";
        	hh=hh%12;
        }
        else
        	ampm="AM";
        if(hh==0)
        	hh=12;
		timesince.setText("since "+hh+":"+strs[1]+" "+ampm);	
	}
	// Intial and set the button image show
	public void initview(){
		timerun = (TextView) view.findViewById(R.id.timerun);
		timesince = (TextView) view.findViewById(R.id.timerunsince);
		raterun = (TextView) view.findViewById(R.id.raterun);
		raterun.setText(currencysymbol+"0.00");
		clockinbtn = (ImageButton) view.findViewById(R.id.Clockin);
		clockinatbtn = (ImageButton) view.findViewById(R.id.Clockinat);
		// When the fragment opens on a running entry, the amount is computed at once, because
		// updatemoney only recomputes just after a block boundary.
		if(isstart){
			clockinbtn.setImageResource(R.drawable.btn_clock_out);
			clockinatbtn.setImageResource(R.drawable.clock_out_at);
			getworkertime(starttime, VeDate.getStringDate());
			settotalmonery(timeround*60);
			timesince.setVisibility(View.VISIBLE);
			timesince();
			// tickqueued is set with the post so onResume doesn't start a second loop.
			handler.post(updateThread);
			tickqueued = 1;
		}else{
			timesince.setVisibility(View.INVISIBLE);
		}
		clockinbtn.setOnClickListener(this);
		clockinatbtn.setOnClickListener(this);
		setlistview();
	}
	
	// Button Click Listener
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.Clockin:
			updatebutton(VeDate.getStringDate());
			break;
		case R.id.Clockinat:
			showdialog();
			break;
		}
	}
	//intial the intent data
	public void initlists(){
		// Needs the arguments bundle; a missing timeroundto or overtime string makes the parsing
		// below throw.
		id = getArguments().getInt("id",0);
		isstart= getArguments().getBoolean("isstart",false);
		rate = getArguments().getFloat("rate",0);
		starttime = getArguments().getString("starttime");
		String timeroundto = getArguments().getString("timeroundto");
        // The first word is the block length in minutes and the last word picks the direction: a
        // value starting "15" and ending "down" gives timeround 15 and isdown true; any other last
        // word rounds up.
        String[] roundparts=timeroundto.split(" ");
        timeround = Integer.parseInt(roundparts[0]);
        Log.e("fdads", timeroundto+roundparts[roundparts.length-1]);
        if(roundparts[roundparts.length-1].equals("down"))
        	isdown = true;
        else
        	isdown = false;
   	    dailyOverFirstHour = Float.parseFloat(getArguments().getString("dailyOverFirstHour"));
   		dailyOverFirstTax = Float.parseFloat(getArguments().getString("dailyOverFirstTax"));
   		dailyOverSecondHour = Float.parseFloat(getArguments().getString("dailyOverSecondHour"));
   		dailyOverSecondTax = Float.parseFloat(getArguments().getString("dailyOverSecondTax"));
   		weeklyOverFirstHour = Float.parseFloat(getArguments().getString("weeklyOverFirstHour"));
   		weeklyOverFirstTax = Float.parseFloat(getArguments().getString("weeklyOverFirstTax"));
   		weeklyOverSecondHour = Float.parseFloat(getArguments().getString("weeklyOverSecondHour"));
   		weeklyOverSecondTax = Float.parseFloat(getArguments().getString("weeklyOverSecondTax"));
		name = getArguments().getString("name");
	}
	//get total work time from database
	public void inittotalworkedtime(){
		ArrayList<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
		DBManager db =new DBManager(getActivity());
		// Day window runs from midnight of starttime's date up to starttime, so only entries
		// before this session count.
		String time1  =  starttime.substring(0,10)+" 00:00:00";
		String time2  =  starttime;
		lists = db.getentriesbytimes(time1, time2, id);
		dayworkedtime = 0;  
		if (lists!=null){
			for(int i =0; i <lists.size();i++){
				// Each "worked" value is H:M:S; it is summed as minutes, and any nonzero seconds
				// add one whole minute, so "1:30:20" counts as 91.
				String[ ] workedarr= ((String) lists.get(i).get("worked")).split(":");
				dayworkedtime = dayworkedtime+(Integer.parseInt(workedarr[0])*60+Integer.parseInt(workedarr[1]));
				if((Integer.parseInt(workedarr[2]))!=0){
					dayworkedtime = dayworkedtime +1;
				}
			}
		}
		// Week window starts at midnight of the date VeDate.getWeek returns for starttime with
		// "0".
		time1  =  VeDate.getWeek(starttime, "0")+" 00:00:00";
		time2  =  starttime;
		lists = db.getentriesbytimes(time1, time2, id);
		weekworkedtime = 0;  
		if (lists!=null){
			for(int i =0; i <lists.size();i++){
				String[ ] workedarr= ((String) lists.get(i).get("worked")).split(":");
				weekworkedtime = weekworkedtime+(Integer.parseInt(workedarr[0])*60+Integer.parseInt(workedarr[1]));
				if((Integer.parseInt(workedarr[2]))!=0){
					weekworkedtime = weekworkedtime +1;
				}
			}
		}
		db.closDb();
	}
	// get total work time including this back ground work; the totals are kept in
	// dayworkedtime and weekworkedtime, as the arguments are only copies
	public void inittotalworkedtime(String starttime1,long dayworkedtime1,long weekworkedtime1){
		ArrayList<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
		DBManager db =new DBManager(getActivity());
		String time1  =  starttime1.substring(0,10)+" 00:00:00";
		String time2  =  starttime1;
		lists = db.getentriesbytimes(time1, time2, id);
		dayworkedtime1 = 0;  
		if (lists!=null){
			for(int i =0; i <lists.size();i++){
				String[ ] workedarr= ((String) lists.get(i).get("worked")).split(":");
				dayworkedtime1 = dayworkedtime1+(Integer.parseInt(workedarr[0])*60+Integer.parseInt(workedarr[1]));
				if((Integer.parseInt(workedarr[2]))!=0){
					dayworkedtime1 = dayworkedtime1 +1;
				}
		}
		}
		time1  =  VeDate.getWeek(starttime1, "0")+" 00:00:00";
		time2  =  starttime1;
		lists = db.getentriesbytimes(time1, time2, id);
		weekworkedtime1 = 0; 
		if (lists!=null){
			for(int i =0; i <lists.size();i++){
				String[ ] workedarr= ((String) lists.get(i).get("worked")).split(":");
				weekworkedtime1 = weekworkedtime1+(Integer.parseInt(workedarr[0])*60+Integer.parseInt(workedarr[1]));
				if((Integer.parseInt(workedarr[2]))!=0){
					weekworkedtime1 = weekworkedtime1 +1;
				}
			}
		}
		dayworkedtime = dayworkedtime1;
		weekworkedtime = weekworkedtime1;
		db.closDb();
	}
	
//	creat content values to put to the database
	public void creatEntry(String date){
		// Sets starttime before the worked time is measured, so a start picked in the past shows
		// its amount straight away.
		this.starttime = date;
		getworkertime(starttime, VeDate.getStringDate());
		if(workedtime>0)
		   settotalmonery(timeround*60);
		ContentValues values= new ContentValues();
		values.put("startTime",starttime);
		values.put("client_Uid",id);
		values.put("ratePerHour",rate);
		// isNowTimeOn 1 marks the row as running; worked 0 and endTime equal to the start are
		// placeholders until saveEntry writes the real values.
		values.put("isNowTimeOn",1);
		values.put("totalMoney",0);
		values.put("isAlreadyFinish",0);
		values.put("worked",0);
		values.put("endTime",starttime);
		DBManager db = new DBManager(getActivity());
		db.createntry(values);	
	}
	
//	save the entry endtime in to the database
	public void saveEntry( String date){
		this.endTime = date;
		// The amount is computed from the unrounded seconds; settotalmonery does its own block
		// rounding, so it agrees with the rounded worked string.
		getworkertime(starttime, date);
		settotalmonery(timeround*60);
		DBManager db = new DBManager(getActivity());
		// A span of zero or less (end at or before start) is not saved; the row goes to
		// deleteontimeentry instead.
		if(workedtime>0){
			ContentValues values =new ContentValues();
			values.put("totalMoney", String.valueOf(totalmoney));
			values.put("isNowTimeOn", 0);
			values.put("isAlreadyFinish", 1);
			values.put("isOverTime", isovertime);
			// getworkedtimestr1 rounds workedtime in place; once rounded the remainder is zero, so
			// the second call on the log line returns the same string.
			values.put("worked",getworkedtimestr1() );
			values.put("endTime",endTime);
			values.put("notes", "");
			Log.e("time", starttime+"asdf"+endTime+"ad"+getworkedtimestr1());
			db.saveentry(values,id);
		}else{
			db.deleteontimeentry(id);
		}
		setlistview();
		isovertime = false;
	}
	
//	update the buttons status and refresh the entry list view
	public void updatebutton(String date){
		// isstart is still the old state inside both branches and is flipped only at the end, so
		// each branch acts on what the button meant when pressed.
		if(isstart){
			// The tick is removed before saving so no later tick overwrites the reset labels with
			// a running time.
			handler.removeCallbacks(updateThread);
			tickqueued=0;
			saveEntry(date);
			timerun.setText(R.string.clockstart);
			raterun.setText(R.string.startrate);
			clockinbtn.setImageResource(R.drawable.btn_clock_in);
			clockinatbtn.setImageResource(R.drawable.btn_clock_in_at);
			timesince.setVisibility(View.INVISIBLE);
		}
		else{
		    // Clocking in: creatEntry also sets starttime, which timesince and the tick loop read.
		    creatEntry(date); 
			clockinbtn.setImageResource(R.drawable.btn_clock_out);
			clockinatbtn.setImageResource(R.drawable.clock_out_at);
			timesince.setVisibility(View.VISIBLE);
			timesince();
			handler.post(updateThread);
			tickqueued =1;
		}isstart = !isstart;
	}
	
//	show the work set on the user interface
	public void timerun(){
		// Recomputes the elapsed seconds from starttime to now on each tick, so missed ticks don't
		// make the counter drift.
		getworkertime(starttime, VeDate.getStringDate());
		if(workedtime>0){
			updatetime();
			updatemoney();
		}
	}
	
//	get the difference of two times
	public void getworkertime(String starttime,String endtime){
		// VeDate.getTwoDayss gives the span that the rest of the class treats as seconds.
		workedtime = VeDate.getTwoDayss(starttime, endtime);
	}
	
//	pop up a dialog to choose the stop Date and time 
	public void showdialog() {
		ContentResolver cv = getActivity().getContentResolver();
		is24 = false;
		// The system 12/24-hour setting decides both the picker mode and how the dialog title
		// shows the time.
		String strTimeFormat = Settings.System.getString(cv,
				Settings.System.TIME_12_24);
		View dialogview=View.inflate(getActivity(), R.layout.date_time_dialog, null);
		timePicker=(TimePicker) dialogview.findViewById(R.id.timepicker);
		gallery=(Gallery) dialogview.findViewById(R.id.gallery);
		myAdapter ad=new myAdapter(getActivity());
		gallery.setAdapter(ad);  
		gallery.setOnItemSelectedListener(this);    
		// Position 10000 is today: onItemSelected turns the position into a day offset of position
		// minus 10000, so 9999 is yesterday.
		gallery.setSelection( 10000);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		initDateTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY)
				+ ":" + calendar.get(Calendar.MINUTE) + ":00";
		if (strTimeFormat != null && strTimeFormat.equals("24")) {
			timePicker.setIs24HourView(true);
			is24 = true;
		} 
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		alertd=new AlertDialog.Builder(getActivity())
				.setTitle(VeDate.getEDate(initDateTime.split(" ")[0])+" "+setinittime(initDateTime.split(" ")[1], is24))
				.setView(dialogview)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// initDateTime holds the time chosen in the dialog; updatebutton
								// uses it as the start when clocked out and as the end when
								// running.
								updatebutton(initDateTime);
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,int whichButton) {
								// Intentionally left blank
							}
						}).show();

	}

	// update the timer on the user interface
	public void updatetime(){
		timerun.setText(getworkedtimestr());	
	}
	
//	 Runnable object to update the timer every second
	Runnable updateThread = new Runnable()
	{
		public void run()
		{
			// The next tick is queued before the work runs, so the loop keeps a one-second beat
			// until removeCallbacks cancels it.
			handler.postDelayed(updateThread, 1000);
			timerun();
		}
	};
	
	//When the fragment pauses, stop the timer
	public void onPause(){
		// tickqueued records whether a tick is queued, so onResume posts only one loop.
		handler.removeCallbacks(updateThread);
		tickqueued=0;
		super.onPause();
	}
	
//	update the money order to the user rate and work time
	public void updatemoney(){
		int round = timeround*60;
		// Recomputes only one second past each block boundary: with a 15-minute block, round is
		// 900 and the amount refreshes at 901, 1801 and so on, when round-up adds a block.
		if(workedtime%round==1){
			settotalmonery(round);
		}
	}
//	list view in the clock main page
	public void setlistview(){
		DBManager db = new DBManager(getActivity());
		lists = db.getentries(id);
		db.closDb();
		ListView listview= (ListView) view.findViewById(R.id.entries);
		LinearLayout infolayout = (LinearLayout) view.findViewById(R.id.entriesinfo);
		// When there are no entries, the info row is hidden and the list's rows are dropped.
		if(lists==null){
		infolayout.setVisibility(View.INVISIBLE);
		listview.setAdapter(null);
		}else{
		infolayout.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent it=new Intent();
				// Both the item tap and the long-press "create" option open Loginfo with the
				// entry's id and uid.
				it.putExtra("clientid", (Integer) lists.get(position).get("id"));
				it.putExtra("uid", (Integer)lists.get(position).get("uid"));
				it.setClass(getActivity(), Loginfo.class);
				startActivity(it);
			}
			
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
			    View dialogview=View.inflate(getActivity(), R.layout.dialog_entry, null);
			    final Dialog dialog = new Dialog(getActivity());
			    // Long names are cut to 17 characters plus "..."; the field itself is shortened,
			    // and a second cut gives the same text.
			    if(name.length()>17){
			    	name=name.substring(0,17)+"...";
			    }
				dialog.setTitle(name);
			    dialog.setContentView(dialogview);
	            dialog.setCancelable(true);
	            TextView crebtn = (TextView) dialogview.findViewById(R.id.createentry);
				TextView delbtn  =  (TextView) dialogview.findViewById(R.id.deleteentry);
				crebtn.setOnClickListener(new android.view.View.OnClickListener() {
					
					public void onClick(View v) {
							Intent it = new Intent();
							it.putExtra("clientid", (Integer)lists.get(position).get("id"));
							it.putExtra("uid", (Integer)lists.get(position).get("uid"));
							it.setClass(getActivity(), Loginfo.class);
							startActivity(it);
							dialog.dismiss();
						}
				});
				delbtn.setOnClickListener(new android.view.View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
						String mes;
						// The warning mentions the invoice only when the entry's isinvoice value
						// is 1.
						if(Integer.valueOf(lists.get(position).get("isinvoice").toString())==1){
							  mes="Are you sure you want to delete this log? It will also be removed from the associated invoice.";
						}else{
							  mes="Are you sure you want to delete this log?";
						}
							new AlertDialog.Builder(getActivity())
							.setTitle("Warning")
							.setMessage(mes)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,int which) {
											DBManager db	= new DBManager(getActivity());
											// Deletes by the entry's uid, then reloads the list so
											// positions match the data again.
											db.deleteentrybyid((Integer)lists.get(position).get("uid"));
											dialog.dismiss();
											setlistview();
										}
									}).setNegativeButton("No", null).show();
							
						}
				});
				  dialog.show();
				  return true;
			}
			});
			adapter =new clockAdapter(getActivity(), lists);
			listview.setAdapter(adapter);
		}
	}

	
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// A time change rebuilds the title the same way as a new day in the gallery; the null
		// arguments are unused there.
		onItemSelected(null, null, 0, 0l);
		
	}
	
	// Set the selected date and time in the gallery view pop up dialog
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Calendar c = Calendar.getInstance();  
		int s = 0;
		// While running, the chosen end keeps the start's seconds (characters 17 on of starttime),
		// so the span is a whole number of minutes.
		if(isstart)
			s=Integer.parseInt(starttime.substring(17));
		// Today's date shifted by the gallery position minus 10000 days.
		String selecttime=VeDate.getNextDay(VeDate.getStringDateShort(), String.valueOf(gallery.getSelectedItemPosition()-10000));
		// Calendar months are zero-based, so the parsed month is lowered by one.
		c.set(
				Integer.parseInt(selecttime.substring(0,4)),
				Integer.parseInt(selecttime.substring(5,7))-1,
				Integer.parseInt(selecttime.substring(8,10)),
		        timePicker.getCurrentHour(), timePicker.getCurrentMinute(),s);
		initDateTime = VeDate.dateToStrLong(c.getTime());
		alertd.setTitle(VeDate.getEDate(initDateTime.split(" ")[0])+" "+setinittime(initDateTime.split(" ")[1], is24));	
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
    
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		currencysymbol = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE).getString("symbol", "$");
		// Restarts the loop only when running and no tick is queued, so pausing and resuming never
		// doubles the tick rate.
		if(tickqueued==0&&isstart){
			handler.post(updateThread);
			tickqueued=1;
		}
		setlistview();
		super.onResume();
	}
    @Override
	public void onStop() {
		super.onStop();
	}
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    @Override
	public void onDetach() {
		super.onDetach();
	}
    /**
     * Rounds workedtime in place to a whole number of blocks before formatting it as H:MM:SS with
     * hours unpadded; with a 15-minute block and 1000 seconds, rounding down gives 900 ("0:15:00")
     * and rounding up gives 1800 ("0:30:00").
     */
    public String getworkedtimestr1() {
    	if(workedtime%(timeround*60)>0){
    	if(isdown)
    		workedtime =workedtime-workedtime%(timeround*60);
    	else
    		workedtime =workedtime-workedtime%(timeround*60)+timeround*60;
    	}
    	
    	Long hh = (workedtime/60/60);
    	Long mm = (workedtime/60)%60;
    	Long ss = workedtime%60;
    	String workedtimestr = hh+":"; 
    	if(mm<10){
    		workedtimestr = workedtimestr+"0"+mm+":";
    	}else
    		workedtimestr = workedtimestr+mm+":";
    	if(ss<10){
    		workedtimestr = workedtimestr+"0"+ss;
    	}else
    		workedtimestr = workedtimestr+ss;
    	return workedtimestr;
     }
	public String getworkedtimestr() {
		Long hh = (workedtime/60/60);
		Long mm = (workedtime/60)%60;
		Long ss = workedtime%60;
		String workedtimestr;
		// Builds a zero-padded HH:MM:SS and then drops leading zero hours for the running display.
		if(hh<10){
			workedtimestr= "0"+hh+":";
		}else
			workedtimestr = hh+":";
		if(mm<10){
			workedtimestr = workedtimestr+"0"+mm+":";
		}else
			workedtimestr = workedtimestr+mm+":";
		if(ss<10){
    		workedtimestr = workedtimestr+"0"+ss;
    	}else
    		workedtimestr = workedtimestr+ss;
		// "00:12:05" becomes "12:05" and "00:05:07" becomes "5:07"; from one hour up the full form
		// stays.
		if(hh==0&&mm>=10){
			workedtimestr = workedtimestr.substring(3);
		}else if(hh==0&&mm<10)
			workedtimestr = workedtimestr.substring(4);
		return workedtimestr;
	}
	
	
	/**
	 * round is the block length in seconds; blocks is workedtime divided by it, rounded up unless
	 * isdown.
	 */
	public void settotalmonery(int round){
		long blocks;
		if(workedtime%round==0){
			blocks= workedtime/round;
		}else{
			if(isdown)
				blocks= workedtime/round;
			else
		        blocks= workedtime/round+1;
		}
		// rate is per hour, so one block pays rate*timeround/60: at rate 20 and 15-minute blocks
		// that is 5, and 1000 seconds gives 2 blocks rounded up (10.00) or 1 rounded down (5.00).
		float rateperround = rate*timeround/60;
		Log.e("isdown", isdown+"'"+blocks);
		float money = blocks*rateperround;
		if(money>blocks*rateperround){
			isovertime = true;
		}else{
			isovertime = false;
		}
		// Rounded half-up to cents through BigDecimal; a result of zero or less is shown as zero.
		this.totalmoney = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		if(totalmoney<=0){
			totalmoney = 0;
		}
		raterun.setText(currencysymbol+VeDate.floatpoint2str((Float.valueOf(totalmoney))));
	}
	
    /**
     * Prices a session of workedtime1 seconds starting at starttime1, with overtime added from the
     * earlier day and week minutes.
     */
    public void settotalmonery(float totalmoney, boolean isovertime,String starttime1,long workedtime1,
    		long dayworkedtime1,long weekworkedtime1){
    	Log.e("asdf",  dayworkedtime1+"adadf"+weekworkedtime1);
    	// This call reloads the earlier day and week minutes into the fields; they are copied back
    	// into the local parameters right after.
    	inittotalworkedtime(starttime1,dayworkedtime1,weekworkedtime1);
    	dayworkedtime1 = dayworkedtime;
    	weekworkedtime1 = weekworkedtime;
    	Log.e("asdf",  dayworkedtime1+"adadf"+weekworkedtime1);
    	long blocks;
    	int round = timeround*60;
		// Blocks here always round up, whatever isdown says.
		if(workedtime1%round==0){
			blocks= workedtime1/round;
		}else
		    blocks= workedtime1/round+1;
		
		float rateperround = rate*timeround/60;
		float money = blocks*rateperround;
		// Daily and weekly premiums are priced separately on the same session seconds and then
		// added to the base amount.
		float dailyovermoney = getovermoney(dailyOverFirstHour, dailyOverFirstTax, 
				dailyOverSecondHour, dailyOverSecondTax, round, dayworkedtime1,workedtime1);
		float weeklyovermoney = getovermoney(weeklyOverFirstHour, weeklyOverFirstTax, weeklyOverSecondHour, 
				weeklyOverSecondTax, round, weekworkedtime1,workedtime1);
		money= money+dailyovermoney+weeklyovermoney;
		money =new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		if(money<=0)
		{
			
		}else
	    return ;
    }
	/**
	 * Premium for the current session (the workedtime field, in seconds), given hasworked minutes
	 * already logged in the period; hasworked*60 turns those minutes into seconds.
	 */
	public float getovermoney(float firsthour,float firsttax,float secondhour,float secondtax,int round,long hasworked){
		float overmoney;
		// Both thresholds zero means no overtime rule.
		if(firsthour==0&&secondhour==0){
			overmoney=0;
		}else if(firsthour!=0&&secondhour!=0){
			// If the first threshold is above the second, only the second tier applies: it is
			// priced as a single threshold with the first tier zeroed.
			if(firsthour>secondhour){
				overmoney = getovermoney(0, 0, secondhour, secondtax, round, hasworked);
			}else{
    		// time1 is the session time past the first threshold, capped at the room left in the
    		// first tier and at the session length: with thresholds of 8 and 12 hours, 7 hours
    		// logged and a 2-hour session, time1 is 3600 seconds and time2 is 0.
    		long time1 =(long) Math.max(workedtime+hasworked*60-(firsthour*60)*60, 0);
    		long time = (long) Math.max(0,hasworked*60-(firsthour*60)*60);
    		time1 =(long) Math.min(time1, Math.max((secondhour-firsthour)*60*60-time, 0));
    		time1 = Math.min(time1, workedtime);
		    long time2 = (long) Math.max(workedtime+hasworked*60-(secondhour*60)*60, 0);
		    time2 = Math.min(time2, workedtime);
		    long firstblocks,secondblocks;
		    if(time1%round==0){
		    	firstblocks= time1/round;
			}else
			    firstblocks= time1/round+1;
		    if(time2%round==0){
		    	secondblocks= time2/round;
			}else
			    secondblocks= time2/round+1;
    		// Continuing that example at rate 20, 15-minute blocks and tax 1.5: 4 blocks times 5
    		// times 0.5 gives 10.
    		overmoney=rate*timeround/60*firstblocks*(firsttax-1)+rate*timeround/60*secondblocks*(secondtax-1);
			}

    	}else{
    		// Exactly one threshold is nonzero here, so the sum picks it out; both taxes are also
    		// added, so a tax set beside a zero threshold still counts.
    		float hour = firsthour+secondhour;
    		float tax = firsttax+secondtax;
			long time =(long) Math.max(workedtime+hasworked*60-(hour*60)*60, 0);
			time = Math.min(time, workedtime);
			long blocks;
			if(time%round==0){
				blocks= time/round;
			}else
				blocks= time/round+1;
			overmoney = rate*timeround/60*blocks*(tax-1);
    	}
		return overmoney;	
	}
	/**
	 * Same pricing as the version above, but the session length comes from workedtime1 and not
	 * from the workedtime field.
	 */
	public float getovermoney(float firsthour,float firsttax,float secondhour,float secondtax,int round,long hasworked,long workedtime1){
		float overmoney;
		if(firsthour==0&&secondhour==0){
			overmoney=0;
		}else if(firsthour!=0&&secondhour!=0){
			if(firsthour>secondhour){
				overmoney = getovermoney(0, 0, secondhour, secondtax, round, hasworked, workedtime1);
			}else{
				long time1 =(long) Math.max(hasworked*60+workedtime1-(firsthour*60)*60, 0);
				long time = (long) Math.max(0,hasworked*60-(firsthour*60)*60);
				time1 =(long) Math.min(time1, Math.max((secondhour-firsthour)*60*60-time, 0));
				time1 = Math.min(time1, workedtime1);
				long time2 = (long) Math.max(hasworked*60+workedtime1-(secondhour*60)*60, 0);
				time2 = Math.min(time2, workedtime1);
				long firstblocks,secondblocks;
				if(time1%round==0){
					firstblocks= time1/round;
				}else
					firstblocks= time1/round+1;
				if(time2%round==0){
					secondblocks= time2/round;
				}else
					secondblocks= time2/round+1;
				overmoney=rate*timeround/60*firstblocks*(firsttax-1)+rate*timeround/60*secondblocks*(secondtax-1);
			}
			
		}else{
			float tax = firsttax+secondtax;
			long time =(long) Math.max(hasworked*60+workedtime1-((firsthour+secondhour)*60)*60, 0);
			time = Math.min(time, workedtime1);
			long blocks;
			if(time%round==0){
				blocks= time/round;
			}else
				blocks= time/round+1;
				overmoney = rate*timeround/60*blocks*(tax-1);
		}
		return overmoney;	
	}
	/**
	 * In 12-hour mode turns "HH:mm:ss" into an hour from 1 to 12 with minutes and AM or PM, so 13
	 * becomes 1 PM and 0 becomes 12 AM; in 24-hour mode the input comes back unchanged, seconds
	 * included.
	 */
	public String setinittime(String time,boolean is24){
		String newtime=time;
		if(!is24){
			String[] strs = newtime.split(":");
			int hh = Integer.valueOf(strs[0]) ; 
		    if(hh/12==1){
		    	newtime=" PM";
		    	hh=hh%12;
		    }else{
		    	newtime=" AM";
		    }
		    if(hh==0)
		    	hh=12;
			newtime=hh+":"+strs[1]+" "+newtime;
		}
		return newtime;
		
	}
	
}
