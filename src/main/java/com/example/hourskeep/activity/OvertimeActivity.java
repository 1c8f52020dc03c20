/*
 * Computes overtime pay and overtime hours for one client over a chosen date range. Picking a
 * client loads its rate, pay-period settings, rounding step and daily/weekly overtime tiers from
 * DBManager. The tiers can then be edited in a dialog and a range chosen as one date, a pay period
 * or a custom span. setovertimemoney then reads that client's entries in the range, rounds each
 * one, and adds the daily and weekly premiums for it. The methods share state through fields:
 * clientid, starttime/endtime, rate, timeround/isdown and the eight tier values. Popup choices
 * come back through handleMessage as message codes 1, 3, 4 and 5.
 */
package com.example.hourskeep.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.clientAdapter;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.popupWindow.popupWindows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Acts as its own click listener for the top-level buttons and as the Handler callback for the
 * popup lists, so every popup choice lands in handleMessage on the main thread.
 */
public class OvertimeActivity extends FragmentActivity implements OnClickListener, Handler.Callback {

	Button overtime1,overtime2;
	TextView spinner;
	ArrayAdapter<String> adapter;
	ImageButton backbtn,forbtn;
	TextView periodtext,customstart,customend;
	TextView alltimetext,allmoneytext;
	EditText ratetext;
	/**
	 * p1 lists the range types for the select dialog; p2 and p3 list the multipliers in datas1 for
	 * the two overtime tiers.
	 */
	popupWindows p1,p2,p3;
	View selectdialogview;
	LinearLayout date,period,custom;
	DatePickerDialog dialog0,dialog1,dialog2 ;
	Button clientbtn,dailybtn,weeklybtn,datebtn;
	TextView text;
	String currencysymbol;
	FrameLayout frame;
	DatePicker pick;
	Calendar  calendar ;
	private Handler handler;
	View dialogview;
	Dialog dialog;
	Button done;//对话框上
	EditText apply1,apply2;
	
	/**
	 * Pay-period settings of the chosen client, read by gettime; paystyle picks the period rule
	 * and paynum1/paynum2 are its day numbers.
	 */
	String paydate;
	int paystyle;
	int paynum1;
	int paynum2;
	/**
	 * Hourly base rate; getovermoney multiplies only the premium part (multiplier minus 1) by it.
	 */
	float rate = 0;
	float allmoney = 0;
	/**
	 * Running overtime total for the range, kept in the same unit as the entry times (seconds, as
	 * the threshold arithmetic treats them).
	 */
	long alltime = 0;
	String starttime = null;//选定的时间 下同
	String endtime = null;
	int clientid = 0;
	/**
	 * Rounding step in minutes; every rounding multiplies it by 60 to get seconds. isdown makes
	 * rounding truncate instead of round up.
	 */
	int timeround = 1;
	boolean isdown = false;
	
	/**
	 * Re-entrancy guard: the TextWatcher calls setText on the field it watches, which would
	 * otherwise fire afterTextChanged again without end.
	 */
	boolean discountchanged = false;
	
	/**
	 * Overtime tiers in hours and multipliers; an hour or multiplier of 0 means the tier is off.
	 */
	float dailyOverFirstHour = 0;
	float dailyOverFirstTax = 0;
	float dailyOverSecondHour = 0;
	float dailyOverSecondTax = 0;
	float weeklyOverFirstHour = 0;
	float weeklyOverFirstTax = 0;
	float weeklyOverSecondHour = 0;
	float weeklyOverSecondTax = 0;
	boolean isdaily = true;//现在是对daily还是weekly操作
	ArrayList<String> list = new ArrayList<String>();//spinner的选项
	private ArrayList<String> datas1 = new ArrayList<String>();//对话框中pop的选项
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overtime);
		handler = new Handler(this);
		// Currency symbol comes from the "SP" preferences and falls back to "$"; it prefixes every
		// money label.
		currencysymbol = this.getSharedPreferences("SP", MODE_PRIVATE).getString("symbol", "$");
 		initview();
		
	}
	public void initview(){
		list.clear();
  		list.add("Date");
		list.add("Pay Period");
		list.add("Custom");
		
		
		
		Button left = (Button)findViewById(R.id.overtimeLeft);
		clientbtn = (Button)findViewById(R.id.overtimeclient);
		dailybtn = (Button)findViewById(R.id.overtimedaily);
		weeklybtn = (Button)findViewById(R.id.overtimeweekly);
		datebtn = (Button)findViewById(R.id.overtimedate);
		ratetext = (EditText)findViewById(R.id.ovtertimerate);
	    allmoneytext = (TextView)findViewById(R.id.overtimeallmoney);
	    alltimetext = (TextView)findViewById(R.id.overtimealltime);
	    allmoneytext.setText(currencysymbol+"0.00");
	    alltimetext.setText("0:00h");
		// Formats the rate field like a cash register: digits fill from the right with two fixed
		// decimals, and the parsed value becomes rate.
		ratetext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Only the outer call reformats; the nested call caused by setText below sees the
				// flag set and returns at once.
				if(!discountchanged){
					String str = s.toString();
					discountchanged= true;
					String temp = str;
					int dotIndex=-1;
					// Removes only the last dot, which is enough because the text was already
					// formatted with one dot before this keystroke.
					for(int i = str.length()-1; i>=0;i--){
						char c = str.charAt(i);
						if ('.' == c) {
							dotIndex=i;
							temp=str.substring(0,dotIndex)+ str.substring(dotIndex+1);
							break;
						}//得到没有小数点的串				
					}
					int len = temp.length();
					dotIndex=-1;
					// Strips leading zeros but stops at index len-3, so at least three digits
					// remain. Example: "0.051" becomes "0051" and is cut to "051".
					for(int i = 0; i < len-2; i++){
						if(temp.charAt(i)!= '0'){
							dotIndex = i;
							break;
						}
						else if(i== len-3){
							dotIndex = i;
							break;
						}
					}//把头上多余的0都去掉
					if(dotIndex!=-1)
						temp = temp.substring(dotIndex);
					// Pads short input to three digits. Example: deleting from "1.23" leaves "1.2"
					// and then "12", which pads to "012"; an empty field gives "000".
					while((temp.length())<3){
						temp = "0" +temp;
					}
					// Puts the dot before the last two digits: "051" becomes "0.51" and "12345"
					// becomes "123.45".
					temp = temp.substring(0,temp.length()-2)+"."+temp.substring(temp.length()-2);
					ratetext.setText(temp);
					ratetext.setSelection(temp.length());
					// Float.valueOf sees only digits and the single dot inserted above when the
					// input holds nothing but digits and dots.
					rate = Float.valueOf(temp);
					if(starttime!=null){
						
						setovertimemoney();
					}else {
						allmoneytext.setText(currencysymbol+"0.00");
						alltimetext.setText("0:00h");
					}
					
					 // Cleared last, after the recalculation, so that no setText above can
					 // re-enter.
					 discountchanged= false;}
			}
		});

		left.setOnClickListener(this);
		clientbtn.setOnClickListener(this);
		weeklybtn.setOnClickListener(this);
		dailybtn.setOnClickListener(this);
		datebtn.setOnClickListener(this);}
	@Override
	public void onClick(View v) {
		// One Message is built per click and sent only by the daily and weekly branches.
		Message msg=new Message();
		switch(v.getId()){
		case R.id.overtimeLeft:
			finish();
			break;
		case R.id.overtimeclient:
			showclient();
			break;
		case R.id.overtimedaily:
			// Daily and weekly tiers are client settings, so both dialogs stay closed until a
			// client has been chosen (clientid 0 means none).
			if(clientid!=0){
			isdaily = true;
			showDialog();
			// Queued rather than called directly, so p2 and p3 refresh their lists in
			// handleMessage case 3 after this click returns.
			msg.what=3;
			handler.sendMessage(msg);}
			else new AlertDialog.Builder(OvertimeActivity.this)
			.setMessage("Please Choose A Client").setPositiveButton("OK", null).show();
			
			break;
		case R.id.overtimeweekly:
			if(clientid!=0){
				isdaily = false;
				showDialog();
				msg.what=3;
				handler.sendMessage(msg);}
				else new AlertDialog.Builder(OvertimeActivity.this)
				.setMessage("Please Choose A Client").setPositiveButton("OK", null).show();
			
			break;
		case R.id.overtimedate:
			 if(clientid!=0)		{
				 selectdialog();		}
				else new AlertDialog.Builder(OvertimeActivity.this)
				.setMessage("Please Choose A Client").setPositiveButton("OK", null).show();
			
			 
			break;
		
		
		}
	}
	/**
	 * Builds a fresh tier dialog each time. It serves daily or weekly tiers according to isdaily,
	 * prefills the current values and writes them back when Done is pressed.
	 */
	public void showDialog(){
		dialogview = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogview);
		dialog.setCancelable(true);
		apply1 = (EditText)dialogview.findViewById(R.id.applyafter1);
		apply2 = (EditText)dialogview.findViewById(R.id.applyafter2);
		// Toggles the unit suffix on every focus change, gained or lost: "8" becomes "8 hours",
		// "1" becomes "1 hour", and text already holding "hour" is cut back to the number. Text
		// without "hour" must be a whole number for parseInt.
		apply1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String s = apply1.getText().toString();
				if (s!=null&&!s.equals("")&&!s.equals("None")){
					if(!s.contains("hour")){
						if (Integer.parseInt(s)==1){
							s = s+" hour";
						}
						else s = s+" hours";
					}
					else {
						s = s.split(" hour")[0];
					}
					apply1.setText(s);
					
				}
				
			}
		});
		apply2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String s = apply2.getText().toString();
				if (s!=null&&!s.equals("")&&!s.equals("None")){
					if(!s.contains("hour")){
						if (Integer.parseInt(s)==1){
							s = s+" hour";
						}
						else s = s+" hours";
					}
					else {
						s = s.split(" hour")[0];
					}
					apply2.setText(s);
					
				}
				
			}
		});
		overtime1 = (Button)dialogview.findViewById(R.id.overtime1);
		overtime2 = (Button)dialogview.findViewById(R.id.overtime2);
		
		// Both popups share the one datas1 list, filled by initData just below.
		p2 = new popupWindows(overtime1, this, handler, datas1, 2);
		p3 = new popupWindows(overtime2, this, handler, datas1, 3);
		initData();
		
		overtime2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				p3.popupWindowShowing();
			}
		});
		overtime1.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				p2.popupWindowShowing();
				
			}
		});
		done = (Button) dialogview.findViewById(R.id.done);
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turns the two tiers into a label and numbers. A tier whose multiplier is "None"
				// or whose hours are empty or "None" becomes a "None" label with hour and
				// multiplier "0". Example: 1.5 after 8 and 2.0 after 12 gives "1.5x after 8h &
				// 2.0x after 12h".
				String s = "";
				String over1,over2;
				String firsttax = overtime1.getText().toString();
				String secondtax = overtime2.getText().toString();
				String firsthour = apply1.getText().toString();
				String secondhour = apply2.getText().toString();
				
				// The focus listener may have left " hours" on the text; only the number before it
				// is kept for parsing.
				if (firsthour!=null&&!firsthour.equals("")&&!firsthour.equals("None")) firsthour =  firsthour.split(" hour")[0];
				if (secondhour!=null&&!secondhour.equals("")&&!secondhour.equals("None")) secondhour =  secondhour.split(" hour")[0];
				
				if(firsttax!=null&&firsthour!=null&&!firsttax.equals("None")&&!firsthour.equals("")&&!firsthour.equals("None")){
					if(Integer.parseInt(firsthour)==1) over1 = firsttax +"x after "+firsthour+"h";
					else over1 = firsttax +"x after "+firsthour+"h";}
				else {
					over1= "None";
					firsthour="0";
					// firsthour was just set to "0", so this stores a multiplier of 0 as well,
					// which marks the tier as off for the money and time methods.
					firsttax=firsthour;}
				if(secondtax!=null&&secondhour!=null&&!secondtax.equals("None")&&!secondhour.equals("")&&!secondhour.equals("None")){
					if(Integer.parseInt(secondhour)==1) over2 = secondtax +"x after "+secondhour+"h";
					else over2 = secondtax +"x after "+secondhour+"h";}
				else {
					over2= "None";
					secondhour="0";
					secondtax=secondhour;}
				
				// Joins both labels, shows one if the other is None, or shows "None" when both are
				// off.
				if(!over1.equals("None")&&!over2.equals("None")) s = over1+" & "+over2;
				else if( over1.equals("None")&& over2.equals("None")) s="None";
				else if( over1.equals("None")) s = over2;
				else s= over1;
				// Values go to the daily or weekly set chosen by the button that opened the
				// dialog.
				if(isdaily){
					dailybtn.setText(s);
					dailyOverFirstTax = Float.parseFloat(firsttax);
					dailyOverFirstHour = Float.parseFloat(firsthour);
					
					dailyOverSecondTax = Float.parseFloat(secondtax);
					dailyOverSecondHour = Float.parseFloat(secondhour);
					
				}
				else {
					weeklybtn.setText(s);
					
					weeklyOverFirstTax = Float.parseFloat(firsttax);
					weeklyOverFirstHour = Float.parseFloat(firsthour);
					
					weeklyOverSecondTax = Float.parseFloat(secondtax);
					weeklyOverSecondHour = Float.parseFloat(secondhour);
				}
				dialog.dismiss();
				// A range exists only after the select dialog has set starttime; without it the
				// totals just show zero.
				if(starttime!=null){
					
					setovertimemoney();
				}else {
					allmoneytext.setText(currencysymbol+"0.00");
					alltimetext.setText("0:00h");
				}
				
			}
		});
		// Prefills only when the button label is not "None", and only tiers with both a nonzero
		// multiplier and nonzero hours; hours are shown as whole numbers with "hour" for exactly
		// 1.
		if(isdaily){
			
		if(!dailybtn.getText().toString().equals("None")){
			if(dailyOverFirstTax!=0&&dailyOverFirstHour!=0){			
				overtime1.setText(dailyOverFirstTax+"");
				if(dailyOverFirstHour!=1)apply1.setText((int)dailyOverFirstHour+" hours");
				else apply1.setText((int)dailyOverFirstHour+" hour");
				
		       }
			if(dailyOverSecondTax!=0&&dailyOverSecondHour!=0){	
				overtime2.setText(dailyOverSecondTax+"");
				if(dailyOverSecondHour!=1)apply2.setText((int)dailyOverSecondHour+" hours");
				else apply2.setText((int)dailyOverSecondHour+" hour");
				
			}}
		}
		else{
				if(!weeklybtn.getText().toString().equals("None")){
					if(weeklyOverFirstTax!=0&&weeklyOverFirstHour!=0){			
						overtime1.setText(weeklyOverFirstTax+"");
						if(weeklyOverFirstHour!=1)apply1.setText((int)weeklyOverFirstHour+" hours");
						else apply1.setText((int)weeklyOverFirstHour+" hour");
						
				       }
					if(weeklyOverSecondTax!=0&&weeklyOverSecondHour!=0){	
						overtime2.setText(weeklyOverSecondTax+"");
						if(weeklyOverSecondHour!=1)apply2.setText((int)weeklyOverSecondHour+" hours");
						else apply2.setText((int)weeklyOverSecondHour+" hour");
						
			       }
			
			
			
		}	
		}
		dialog.show();	
	}
		
	/**
	 * Multiplier choices for both tiers; index 0 is "None", which the Done handler treats as the
	 * tier being off.
	 */
	private void initData() {
		datas1.clear();
		datas1.add("None");datas1.add("1.5");
		datas1.add("2.0");
	}
		 
		
 
	
	
	/**
	 * Receives popup choices, with the clicked row in the "selIndex" extra. Code 1 switches the
	 * range type, code 3 refreshes both multiplier popups, and codes 4 and 5 write the chosen
	 * multiplier to tier 1 or tier 2.
	 */
	@Override        
	public boolean handleMessage(Message message) {	
	 Bundle data =message.getData();
	 // Read for every message; for code 3 nothing uses it.
	 int index=data.getInt("selIndex");//获取被点击的位置
	 switch(message.what){	 
	  case 1:
		  if (index==0){
			  // Date mode narrows the range to the single day in starttime.
			  spinner.setText(list.get(index));
			  date.setVisibility(View.VISIBLE);
			  endtime = starttime;
			  text.setText(VeDate.getEDate(starttime));
			 period.setVisibility(View.GONE);					  
			  custom.setVisibility(View.GONE);
			  
		  }else if(index==1){
			  // Pay Period mode snaps the range to the period that holds the current end date.
			  spinner.setText(list.get(index));
				 gettime(0);
				 periodtext.setText(VeDate.getEDate(starttime).substring(0,6)+" - "+VeDate.getEDate(endtime));
 
			 date.setVisibility(View.GONE);
			  period.setVisibility(View.VISIBLE);
			  custom.setVisibility(View.GONE);		
		  }else {
			  spinner.setText(list.get(index));
			  customstart.setText(VeDate.getEDate(starttime));
			  // Custom mode keeps the range but moves endtime up to starttime when it lies before
			  // it.
			  if (VeDate.getTwoDayss(starttime, endtime)<0)
				  endtime = starttime;
			  customend.setText(VeDate.getEDate(endtime));
			  date.setVisibility(View.GONE);
			  period.setVisibility(View.GONE);
			  custom.setVisibility(View.VISIBLE);
		  }
		 
		  p1.dismiss();
		  break;
	  case 3://同时刷新 1.5 2.0
		  p2.initWedget();	  
		  p3.initWedget();	  
		  break;
	  case 4://设置overtime1
		  overtime1.setText(datas1.get(index));
		  p2.dismiss();
		  break;
	  case 5://设置overtime2
		  overtime2.setText(datas1.get(index));
		  p3.dismiss();
		  break;
	
	  
	 }
	// Returning false also passes the message on to the Handler's own handleMessage.
	return false;	
	} 
	
	/**
	 * getallclients returning null means no clients exist yet, so a prompt is shown instead of the
	 * list.
	 */
	public void showclient(){
		DBManager db = new DBManager(this);
		final ArrayList<Map<String, Object>> clientlists = db.getallclients();
		if(clientlists==null){
			new AlertDialog.Builder(this).setMessage("Please Creat A Client").setPositiveButton("OK", null).show();
		}
		else{
		final Dialog clientdialog = new Dialog(this);
		clientdialog.setTitle("Choose Client");
		View view = View.inflate(this, R.layout.currencydialog, null);
		ListView listview = (ListView)view.findViewById(R.id.currencylist);
		Button cancel = (Button)view.findViewById(R.id.currencybutton);
		clientAdapter ad = new clientAdapter(this, clientlists);
		listview.setAdapter(ad);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clientid = (Integer) clientlists.get(position).get("id");
				clientbtn.setText(clientlists.get(position).get("clientname").toString());
				// Reads timeround as a space-separated string: the first token is the step in
				// minutes, and a last token of "down" turns on truncation, any other rounds up.
				String[] ss = clientlists.get(position).get("timeround").toString().split(" ");
				timeround = Integer.parseInt(ss[0]);
				if(ss[ss.length-1].equals("down"))isdown = true;
				else isdown = false;
				// Must run after clientid is set, since initclientdate loads the row for that id.
				initclientdate();
				clientdialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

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
	/**
	 * Loads the chosen client's rate, pay-period settings and tiers, refreshes both tier labels,
	 * and writes the rate into the field.
	 */
	public void initclientdate(){
		DBManager db = new DBManager(this);
		Map<String, Object> map = db.selectclient(clientid);
		rate = Float.valueOf((String)map.get("ratePerHour"));
		paydate = map.get("payPeriodDate").toString();
		paystyle = Integer.parseInt(map.get("payPeriodStly").toString());
		paynum1 = Integer.parseInt(map.get("payPeriodNum1").toString());
		paynum2 = Integer.parseInt(map.get("payPeriodNum2").toString());
	    dailyOverFirstHour =  Float.parseFloat((String) map.get("dailyOverFirstHour"));
	    dailyOverFirstTax = Float.parseFloat((String) map.get("dailyOverFirstTax"));
	    dailyOverSecondHour = Float.parseFloat((String) map.get("dailyOverSecondHour")) ;
	    dailyOverSecondTax = Float.parseFloat((String) map.get("dailyOverSecondTax"));
	    weeklyOverFirstHour = Float.parseFloat((String) map.get("weeklyOverFirstHour")); 
	    weeklyOverFirstTax = Float.parseFloat((String) map.get("weeklyOverFirstTax")); 	    
	    weeklyOverSecondHour = Float.parseFloat((String) map.get("weeklyOverSecondHour"));
	    weeklyOverSecondTax = Float.parseFloat((String) map.get("weeklyOverSecondTax"));
	    
	    // Hours are cast to int before becoming strings, so setbtnvalue sees "8" rather than
	    // "8.0", while multipliers keep their decimal form such as "1.5".
	    dailybtn.setText(setbtnvalue(dailyOverFirstTax+"",dailyOverSecondTax+"",(int)dailyOverFirstHour+"",(int)dailyOverSecondHour+""));
	    weeklybtn.setText(setbtnvalue(weeklyOverFirstTax+"", weeklyOverSecondTax+"", (int)weeklyOverFirstHour+"", (int)weeklyOverSecondHour+""));
	    // setText fires the TextWatcher, which reformats the text, sets rate again from it, and
	    // recalculates when a range is chosen.
	    ratetext.setText(VeDate.floatpoint2str(rate));
	    
	}
	/**
	 * s1/s2 are the tier multipliers and s3/s4 their hours. A tier counts as off if either value
	 * is "None", "0" or "0.0", or its hours are empty. Example: ("0.0","2.0","0","12") gives "2.0x
	 * after 12h".
	 */
	public String setbtnvalue(String s1,String s2,String s3,String s4){
		String s = "";
		
		if(s1!=null&&s3!=null&&!s1.equals("None")&&!s3.equals("")&&!s1.equals("0.0")&&!s3.equals("0.0")&&!s1.equals("0")&&!s3.equals("0"))
		{
			s1 = s1 +"x after "+s3+"h";}
		else {
			s1= "None";}
		if(s2!=null&&s4!=null&&!s2.equals("None")&&!s4.equals("")&&!s2.equals("0.0")&&!s4.equals("0.0")&&!s2.equals("0")&&!s4.equals("0")){
			s2 = s2 +"x after "+s4+"h";}
		else {
			s2= "None";}
		
		if(!s1.equals("None")&&!s2.equals("None")) s = s1+" & "+s2;
		else if( s1.equals("None")&& s2.equals("None")) s="None";
		else if( s1.equals("None")) s = s2;
		else s= s1;
		return s;}
	
	/**
	 * Restores the range label and totals when the screen returns, since starttime and endtime
	 * survive in fields.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		if(starttime!=null){
			if(starttime.equals(endtime)){
				datebtn.setText(VeDate.getEDate(starttime));
			}else {
				datebtn.setText(VeDate.getEDate(starttime).substring(0,6)+" - "+VeDate.getEDate(endtime));
			}
			setovertimemoney();
		}else  {allmoneytext.setText(currencysymbol+"0.00");
		alltimetext.setText("0:00h");}
	}
	/**
	 * Totals the range: each entry's length is rounded to the client's step, and settotalmonery
	 * adds its money and overtime.
	 */
	public void setovertimemoney(){
		/*
		 * 1.根据选定的时间ｓｔａｒｔｔｉｍｅ和　ｅｎｄｔｉｍｅ天数　和选定的clientid取出所有记录
		 * 2.对每条记录，按天加钱和按周加钱，加在一起，然后累计
		 */
		allmoney = 0;
		alltime = 0;
		DBManager db = new  DBManager(this);
		// Widens the range to whole days: from 00:00:00 of the start date to 23:59:59 of the end
		// date, using the yyyy-MM-dd prefix of each.
		ArrayList<Map<String, Object>> lists = db.getentriesbytimes(starttime.substring(0,10)+" 00:00:00",endtime.substring(0,10)+" 23:59:59", clientid);
		if(lists!=null){
			for(int i = 0;i<lists.size();i++){
				String entrystart = lists.get(i).get("startTime").toString();
				long workedtime = VeDate.getTwoDayss(entrystart, lists.get(i).get("endTime").toString());
				// Rounds to timeround*60 seconds. Example: a step of 15 and 1000 seconds gives 900
				// when isdown is set and 1800 when it is not; exact multiples are kept as they
				// are.
				if(workedtime%(timeround*60)>0){
					if(isdown)   workedtime= workedtime-workedtime%(timeround*60);
					else  workedtime = workedtime-workedtime%(timeround*60)+timeround*60;	}
				// Key 1 holds the money as Float and key 2 the overtime as Long, matching the
				// casts below.
				SparseArray<Object> arry = settotalmonery(workedtime,entrystart);
				allmoney = allmoney+(Float)arry.get(1);
				alltime +=(Long)arry.get(2);
			}
		}
		allmoneytext.setText(currencysymbol+VeDate.floatpoint2str(allmoney));
		alltimetext.setText(VeDate.timetohhmmnoh(alltime)+"h");
		
	}
	/**
	 * Works out one entry against both the daily and the weekly tiers. Money is the sum of both
	 * premiums, rounded half-up to cents and floored at 0. Time is the larger of the two overtime
	 * amounts, so an hour that counts as both daily and weekly overtime is counted once.
	 */
	public SparseArray<Object> settotalmonery(long workedtime,String starttime){
		SparseArray<Object> arry = new SparseArray<Object>();
		int round = timeround*60;
		// Index 0 is the minutes already worked that day before this entry, index 1 the minutes
		// that week.
		long[] workedbefore = inittotalworkedtime(starttime);
		float money = 0;
		money+=getovermoney(dailyOverFirstHour, dailyOverFirstTax, dailyOverSecondHour, dailyOverSecondTax, round,workedbefore[0] , workedtime);
		money+=getovermoney(weeklyOverFirstHour, weeklyOverFirstTax, weeklyOverSecondHour, weeklyOverSecondTax, round,workedbefore[1] , workedtime);
		
		BigDecimal  b= new BigDecimal(money);
		float totalmoney =  b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		if(totalmoney<=0) totalmoney = 0;
		
		long dailyovertime = getovertimtime(dailyOverFirstHour, dailyOverSecondHour, workedbefore[0], workedtime);
		long weeklyovertime = getovertimtime(weeklyOverFirstHour, weeklyOverSecondHour, workedbefore[1], workedtime);
		long overtime = Math.max(dailyovertime, weeklyovertime);
		arry.put(1, totalmoney);
		arry.put(2, overtime);
		
		return arry;
	}
	/**
	 * Returns the seconds of this entry that fall past the overtime thresholds. hasworked is in
	 * minutes (hence *60) and the hours in hours (hence *3600). The result is rounded to the
	 * client's step.
	 */
	public long getovertimtime(float firsthour,float secondhour,long hasworked,long workedtime){
		long i =0;
		
		long over1 = 0;
		long over2 = 0;
		
		// With both thresholds at 0 there is no overtime at all.
		if(firsthour==0&&secondhour==0){i=0;}
		else if(firsthour!=0&&secondhour!=0){
			// A second threshold below the first is handled as if only the second tier existed.
			if(firsthour > secondhour) {				
				i = getovertimtime(0, secondhour, hasworked, workedtime);
			}
			else {
				// The first tier covers time between the two thresholds, the second tier time past
				// the second threshold, each capped at this entry's own time.
				over1 = (long) Math.max((workedtime+hasworked*60-firsthour*60*60), 0);
				// Part of the first band already used up before this entry; it shrinks the room
				// left in the band.
				long hasworked1 = (long) Math.max( 0, hasworked*60-firsthour*60*60);
				over1 = (long) Math.min(over1, Math.max((secondhour-firsthour)*60*60-hasworked1, 0));
				over1 = Math.min(over1, workedtime);
				// Example: thresholds 8h and 12h, 600 minutes done before, a 14400 s entry: over1
				// is capped to 14400-7200 = 7200 and over2 is 7200, so i = 14400.
				over2 = (long) Math.max(workedtime+hasworked*60-secondhour*60*60, 0);
				over2 = Math.min(over2, workedtime);
				i = over1+over2;
				if(i%(timeround*60)>0){
					if(isdown)   i= i-i%(timeround*60);
					else  i = i-i%(timeround*60)+timeround*60;	}
				
		 }}
		else{
			// Only one threshold is nonzero here, so their sum is that threshold.
			over1 = (long) Math.max((workedtime+hasworked*60-(secondhour+firsthour)*60*60), 0);
			over1 = Math.min(over1, workedtime);
			if(over1%(timeround*60)>0){
				if(isdown)   over1= over1-over1%(timeround*60);
				else  over1 = over1-over1%(timeround*60)+timeround*60;	}
			i = over1;
		}
		
		return i;
	}
	/**
	 * Returns the extra pay above the base rate for one entry: tier 1 time pays (firsttax-1) and
	 * tier 2 time pays (secondtax-1) per hour of rate. Time is counted in whole round-second units
	 * and always rounded up, whatever isdown is.
	 */
	public float getovermoney(float firsthour,float firsttax,float secondhour,float secondtax,int round,long hasworked,long workedtime){
		float money = 0;
		long over1 = 0;
		long over2 = 0;
		float tax = 0;
		
		if(firsthour==0&&secondhour==0){money=0;}
		else if(firsthour!=0&&secondhour!=0){
			// As in getovertimtime, only the second tier counts; its multiplier passes through
			// unchanged because firsttax is given as 0.
			if(firsthour > secondhour){
				money = getovermoney(0, 0, secondhour, secondtax, round, hasworked, workedtime);
			}
			else {
				over1 = (long) Math.max((workedtime+hasworked*60-firsthour*60*60), 0);
				long hasworked1 = (long) Math.max( 0, hasworked*60-firsthour*60*60);
				over1 = (long) Math.min(over1, Math.max((secondhour-firsthour)*60*60-hasworked1, 0));
				over1 = Math.min(over1, workedtime);
				over2 = (long) Math.max(workedtime+hasworked*60-secondhour*60*60, 0);
				over2 = Math.min(over2, workedtime);
				// Ceiling division into units. Example: a round of 900 and 7200 s gives 8 units;
				// 7201 s gives 9.
				if(over1%round==0){over1 = over1/round;}
				else {over1 = over1/round+1;}
				if(over2%round==0){over2 = over2/round;}
				else {over2 = over2/round+1;	}
		     // rate*timeround/60 is the pay for one unit. Example: rate 20 and step 15 give 5 per
		     // unit, so 8 units at 1.5x add 20 and 8 units at 2.0x add 40.
		     money = rate*timeround/60*over1*(firsttax-1)+rate*timeround/60*over2*(secondtax-1);
		 }}
		else{
			// Adds both multipliers; the Done handler stores 0 as the multiplier of a tier it
			// turns off, which leaves the active tier's value.
			tax = firsttax+secondtax;
			over1 = (long) Math.max((workedtime+hasworked*60-(secondhour+firsthour)*60*60), 0);
			over1 = Math.min(over1, workedtime);
			if(over1%round==0){over1 = over1/round;}
			else {over1 = over1/round+1;	}
			money = rate*timeround/60*over1*(tax-1);
		}
		
		return money;		
	}
	/**
	 * Sums, in minutes, the "worked" values (h:m:s) of this client's entries from midnight of the
	 * entry's day, and from the date VeDate.getWeek gives for "0", up to the entry's own start
	 * time.
	 */
	public long[] inittotalworkedtime(String starttime){
		long[] workedbefore = new long[2];
		DBManager db = new DBManager(this);
		// The upper bound is the full start timestamp, so only entries up to that moment count
		// toward the day.
		ArrayList<Map<String, Object>> lists = db.getentriesbytimes(starttime.substring(0,10)+ " 00:00:00", starttime, clientid);
		long dayworkedtime = 0;
		String[] workedarr;
		if(lists!=null){for(int i = 0;i<lists.size();i++){
			workedarr  = lists.get(i).get("worked").toString().split(":");
			dayworkedtime+=(Integer.parseInt(workedarr[0])*60+Integer.parseInt(workedarr[1]));
			// Any nonzero seconds add one whole minute. Example: "2:30:05" counts as 151 minutes.
			if(Integer.parseInt(workedarr[2])!=0)dayworkedtime = dayworkedtime+1;
		}}
		// Same sum over the week, which feeds the weekly thresholds.
		lists = db.getentriesbytimes(VeDate.getWeek(starttime, "0")+ " 00:00:00", starttime, clientid);
		long weekworkedtime = 0;
		if(lists!=null){for(int i = 0;i<lists.size();i++){
			workedarr  = lists.get(i).get("worked").toString().split(":");
			weekworkedtime+=(Integer.parseInt(workedarr[0])*60+Integer.parseInt(workedarr[1]));
			if(Integer.parseInt(workedarr[2])!=0)weekworkedtime = weekworkedtime+1;
		}}
		db.closDb();
		
		workedbefore[0] =  dayworkedtime;
		workedbefore[1] =  weekworkedtime;
		return workedbefore;
	}
	
	

	
	/**
	 * Builds the range dialog with three panels (single date, pay period, custom) switched by the
	 * spinner popup. Pressing Done shows the range on datebtn and recalculates.
	 */
	public void selectdialog(){
		selectdialogview = LayoutInflater.from(this).inflate(R.layout.selecttime, null);
		spinner = (TextView)selectdialogview.findViewById(R.id.selecttimetype);
		// Code 1 ties this popup to the range-type case of handleMessage.
		p1 = new popupWindows(spinner, this, handler, list, 1);
		spinner.setText("Date");
		spinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				p1.initWedget();
				p1.popupWindowShowing();
			}
		});
       period = (LinearLayout)selectdialogview.findViewById(R.id.selectperiod);
       backbtn = (ImageButton)selectdialogview.findViewById(R.id.selectbtn_pre_month);
       forbtn = (ImageButton)selectdialogview.findViewById(R.id.selectbtn_next_month);
       periodtext = (TextView)selectdialogview.findViewById(R.id.selectTop_Date);
       // Computes the period from the range that is current when the dialog opens; the Date panel
       // then resets the range to today further down.
       gettime(0);
       periodtext.setText(VeDate.getEDate(starttime).substring(0,6)+" - "+VeDate.getEDate(endtime));
       backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gettime(-1);
				periodtext.setText(VeDate.getEDate(starttime).substring(0,6)+" - "+VeDate.getEDate(endtime));
			}
		});
       forbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gettime(1);
				periodtext.setText(VeDate.getEDate(starttime).substring(0,6)+" - "+VeDate.getEDate(endtime));
				
			}
		});
       custom = (LinearLayout)selectdialogview.findViewById(R.id.selectcustom);
       customstart = (TextView)selectdialogview.findViewById(R.id.seletstarttime);
       customend = (TextView)selectdialogview.findViewById(R.id.seletendtime);
       
       customstart.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// DatePickerDialog months are zero-based, so the month taken from starttime is
				// reduced by one. This picker shares dateListener with the Date panel, so it moves
				// both ends.
				dialog1 = new DatePickerDialog(OvertimeActivity.this,dateListener,
						Integer.parseInt(starttime.substring(0,4)),
						Integer.parseInt(starttime.substring(5,7))-1,
						Integer.parseInt(starttime.substring(8,10)));
				dialog1.show();				
			} 
       });
       
     
       customend.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// endtimeListener changes only endtime and clamps it so it never falls before
				// starttime.
				dialog2 = new DatePickerDialog(OvertimeActivity.this,endtimeListener,
						Integer.parseInt(endtime.substring(0,4)),
						Integer.parseInt(endtime.substring(5,7))-1,
						Integer.parseInt(endtime.substring(8,10)));
				dialog2.show();				
			} 
       });
       
       date = (LinearLayout)selectdialogview.findViewById(R.id.selectdate);
       date.setVisibility(View.VISIBLE);
      
       text = (TextView)selectdialogview.findViewById(R.id.seletdateEt);
       // The dialog always opens in Date mode with today as a one-day range, whatever was chosen
       // before.
       starttime = endtime = VeDate.getStringDate();
       text.setText(VeDate.getEDate(starttime));
       calendar = Calendar.getInstance(); 
         text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog0 = new DatePickerDialog(OvertimeActivity.this,dateListener,
						Integer.parseInt(starttime.substring(0,4)),
						Integer.parseInt(starttime.substring(5,7))-1,
						Integer.parseInt(starttime.substring(8,10)));
				
				dialog0.show();
			}
		});
        // Dismissing by other means than Done leaves starttime and endtime changed but skips the
        // label update and the recalculation.
        new AlertDialog.Builder(this)
        .setTitle("Select date")
        .setView(selectdialogview)
        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		// A one-day range shows a single date; otherwise the first six characters of the
        		// start's VeDate.getEDate text are joined to the full end date.
        		if (starttime==null)starttime = VeDate.getStringDate();
				if(starttime.equals(endtime)){
					datebtn.setText(VeDate.getEDate(starttime));
				}else {
					datebtn.setText(VeDate.getEDate(starttime).substring(0,6)+" - "+VeDate.getEDate(endtime));
		           }
				setovertimemoney();
				
			}
		}).show();
	}
	
	/**
	 * Moves the range by i pay periods. i=0 snaps to the period containing the current end date.
	 * paystyle selects the period type: 1 is weekly, 2 is 14 days from paydate, 3 splits the month
	 * at paynum1 and paynum2, 4 is monthly at paynum1, and 5 is 28 days from paydate.
	 */
	public void gettime(int i){
		// With no range yet, both ends start from today before the period rules run.
		if(starttime==null)starttime = endtime = VeDate.getStringDate();
		switch (paystyle) {
			case 1:
				// Snaps endtime to the date VeDate.getWeek returns for paynum1-1 and starts six
				// days earlier, giving seven days inclusive; steps move both ends by 7*i days.
				if(i==0)	{
					endtime = VeDate.getWeek(endtime, (paynum1-1)+"");
					starttime = VeDate.getNextDay(endtime, "-6");
				}
				else{	
					endtime = VeDate.getNextDay(endtime, (i*7)+"");
					starttime = VeDate.getNextDay(starttime, (i*7)+"");}	
			     break;
			case 2:
				// Anchors on the first ten characters of paydate, not on the current range, and
				// starts 13 days before it; steps move 14*i days.
				if(i==0)	{
					endtime = paydate.substring(0, 10);
					starttime = VeDate.getNextDay(endtime, "-13");
				}
				else{	 
					endtime = VeDate.getNextDay(endtime, (i*14)+"");
					starttime = VeDate.getNextDay(starttime, (i*14)+"");}
				
			     break;
			case 3:
				 {
					 // Day-of-month numbers of both ends, read before any change, decide which
					 // half of the month the range is in.
					 int endday = Integer.parseInt(endtime.substring(8, 10 ));
					 int startday = Integer.parseInt(starttime.substring(8, 10));
					 if (i==0) {		
						// Snaps the end to the paynum1 date, then starts the day after the paynum2
						// date found paynum1+2 days back.
						endtime = VeDate.getSetDateOfMonth(endtime, paynum1,true);
						starttime = VeDate.getSetDateOfMonth(VeDate.getNextDay(endtime, "-"+(paynum1+2)),paynum2,false);
						starttime = VeDate.getNextDay(starttime, "1");
						 // When the end date's day was past paynum1, the range moves on to the
						 // half that starts the day after that end and runs to the paynum2 date.
						 if(endday>paynum1){
							 starttime = VeDate.getNextDay(endtime, "1");
							 endtime = VeDate.getSetDateOfMonth(starttime, paynum2, false);
							 // Inside this branch endday already exceeds paynum1, so this moves
							 // one more half forward only when it also exceeds paynum2.
							 if(endday<=paynum1||endday>paynum2){
							 starttime = VeDate.getNextDay(endtime, "1");
							 endtime = VeDate.getSetDateOfMonth(VeDate.getNextDay(starttime, (33-paynum2)+""), paynum1, true);	}
							 }
						   break;	}
					 else if (i>0) {
					    // Forward step: from the first half the next range runs to the paynum2
					    // date. Otherwise it jumps 33-paynum2 days past the new start before
					    // resolving the paynum1 date.
					    if(endday<=paynum1&&endday!=startday){
					    	starttime = VeDate.getNextDay(endtime, "1");
					       endtime = VeDate.getSetDateOfMonth(starttime, paynum2, false);
					    	break;}
					    else {
					    	starttime = VeDate.getNextDay(endtime, "1");
						       endtime = VeDate.getSetDateOfMonth(VeDate.getNextDay(starttime, (33-paynum2)+""), paynum1, true);
						    	break;
					       }
					 } 
					 else {//小于0
						 // Backward step: the new end is the day before the current start, and the
						 // new start is found from that end by the same paynum1 or paynum2 rule as
						 // above.
						 if(endday<=paynum1&&endday!=startday){
							  endtime = VeDate.getNextDay(starttime, "-1");
							 starttime = VeDate.getNextDay(VeDate.getSetDateOfMonth(endtime,paynum1, true), "1");
								break;}
						 else {
							 endtime = VeDate.getNextDay(starttime, "-1");
						     starttime = VeDate.getSetDateOfMonth(VeDate.getNextDay(endtime,"-"+(paynum1+2)), paynum2, false);
							 starttime = VeDate.getNextDay(starttime, "1");
							 break;
						 }
					 }
						
				}
			case 4:
				// Ending on day paynum1 and going back paynum1+2 days lands two days before the
				// previous month's last day, so the start is the day after the previous paynum1
				// date.
				if(i==0)	{
					endtime = VeDate.getSetDateOfMonth(endtime, paynum1, false);
					starttime = VeDate.getSetDateOfMonth(VeDate.getNextDay(endtime, "-"+(paynum1+2)), paynum1, false);
					starttime = VeDate.getNextDay(starttime, "1");}
				else if (i>0){					
					// From an end on day paynum1, adding 33-paynum1 days lands as if on day 33,
					// which is always in the next month, before the paynum1 date is resolved
					// there.
					starttime = VeDate.getNextDay(endtime, "1");
					endtime = VeDate.getSetDateOfMonth(VeDate.getNextDay(endtime, (33-paynum1)+""), paynum1, false);
				 }
				else{
					// Mirror of the forward step: going back paynum1+3 days from the start, one
					// day past the paynum1 date, lands in the month before.
					endtime = VeDate.getNextDay(starttime, "-1");
					starttime = VeDate.getSetDateOfMonth(VeDate.getNextDay(starttime, "-"+(paynum1+3)), paynum1, false);
					starttime = VeDate.getNextDay(starttime, "1");
				}
				 
			     break;
			case 5:
				// Same anchoring as paystyle 2, but over 28 days inclusive.
				if (i==0)	{
					endtime = paydate.substring(0, 10);
					starttime = VeDate.getNextDay(endtime, "-27");}
				else   { 
					endtime = VeDate.getNextDay(endtime, (i*28)+"");
					starttime = VeDate.getNextDay(starttime, (i*28)+"");}
				
			     break;
			}
		
		
	}

	  /**
	   * Used by both the Date panel and the custom start. It builds a zero-padded yyyy-MM-dd
	   * string and collapses the range to that one day in all three panels.
	   */
	  DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				starttime = year +"-";
				// month is zero-based, so month<9 means a shown month below 10 that needs a
				// leading zero.
				if(month<9) starttime = starttime +"0"+(month+1);
				else starttime =starttime+(month+1);
				if(dayOfMonth<10) starttime = starttime +"-0"+dayOfMonth;
				else starttime =starttime +"-"+dayOfMonth;
				endtime = starttime;
				text.setText(VeDate.getEDate(starttime));
				customstart.setText(VeDate.getEDate(starttime));
				customend.setText(VeDate.getEDate(starttime));
				
             
			}
			              
		};
		DatePickerDialog.OnDateSetListener endtimeListener=new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				endtime = year +"-";
				if(month<9) endtime = endtime +"0"+(month+1);
				else endtime =endtime+(month+1);
				if(dayOfMonth<10) endtime = endtime +"-0"+dayOfMonth;
				else endtime =endtime +"-"+dayOfMonth;
				// An end before the start is replaced by the start, so the range never runs
				// backwards.
				if(VeDate.getTwoDayss(starttime,endtime)<0) endtime = starttime;
				customend.setText(VeDate.getEDate(endtime));
				
      
			}
		};

}
