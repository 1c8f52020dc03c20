/*
 * Hosts a sliding menu with a left navigation list and a center frame, and swaps the center among
 * the client list, timesheet views, invoices and reports. A menu choice reaches onArticleSelected,
 * which replaces the center fragment and calls showLeft with a code. handleMessage then retitles
 * the header text and rebinds the header buttons for that screen. The same Handler is also handed
 * to MyReceiver, the SlidingMenu and both popup lists; codes 6 and 7 apply a chosen timesheet or
 * report view, and codes 9 to 11 react to menu state. A launch counter in the "sp" preferences
 * decides when to show a rating prompt.
 */
package com.example.hourskeep.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.fragment.LeftFragment;
import com.example.hourskeep.fragment.PageFragment1;
import com.example.hourskeep.fragment.ReportFragment;
import com.example.hourskeep.fragment.ViewPageFragment;
import com.example.hourskeep.fragment.calandarFragment;
import com.example.hourskeep.fragment.invoiceFragment;
import com.example.hourskeep.fragment.payPeriodFragment;
import com.example.hourskeep.popupWindow.popupWindows;
import com.example.hourskeep.receiver.MyReceiver;
import com.example.hourskeep.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SlidingActivity extends FragmentActivity implements LeftFragment.OnHeadlineSelectedListener,Callback {
	SlidingMenu mSlidingMenu;
	ImageButton Left,foward;
	ImageButton add;
	LeftFragment leftFragment;
	View leftview;
	TextView text;
	PageFragment1 clientFragment;
	ViewPageFragment viewPageFragment;
	MyReceiver receiver;
	Drawable image;
	Handler handler;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	String packagename="com.obrevio.hourskeeperfree";
	ReportFragment reportfragment=null;
	/**
	 * Position in datas1 of the last chosen timesheet view, so reopening the timesheet entry shows
	 * it again; 0 is the pay-period list.
	 */
	int timesheetindex=0;
	/**
	 * Last report date-type index, passed back to the reused ReportFragment each time the report
	 * entry is chosen.
	 */
	int reportindex = 0;
	/**
	 * Time of the last back press on a top-level screen; starting at 0 means the first press
	 * always shows the exit toast.
	 */
	long exitTime = 0;
	boolean ispause = false;
	calandarFragment calfragment =null;
	/**
	 * Entries for the report popup p1, while datas1 feeds the timesheet popup p2; the list
	 * positions are the indices that cases 6 and 7 of handleMessage receive.
	 */
	ArrayList<String> datas=new ArrayList<String>();
	ArrayList<String> datas1 = new ArrayList<String>();
	/**
	 * Both popups are built lazily the first time case 5 or case 8 runs, and are then reused.
	 */
	popupWindows p1= null;
	popupWindows p2= null;
	DBManager dbm;
	/**
	 * Last code passed to showLeft, read by leftchange; it is 0 until a menu choice is made.
	 */
	int shownmsg = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		initDatas();
		initDatas1();
		image = getResources().getDrawable(R.drawable.triangle);
		image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
		// Passing this as the callback routes every message sent to the handler into
		// handleMessage; it must exist before init hands it to the SlidingMenu and before the
		// receiver is built.
		handler=new Handler(this);
		receiver =  new MyReceiver(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_BROADCAST");
		// Registration comes before init(), so the broadcast init sends can already reach this
		// receiver; it is unregistered in onDestroy.
		registerReceiver(receiver, filter);
		init();
		dbm = new DBManager(this);
		// Copies the settings id from the database into the "sp" preferences under "Settingsuid",
		// closing the database right after the read.
		SharedPreferences sp = this.getSharedPreferences("sp", MODE_PRIVATE);
		Editor editor1=sp.edit();
		editor1.putInt("Settingsuid", dbm.getSettingid());
		dbm.closDb();
		editor1.commit();
		preferences = getSharedPreferences("sp", MODE_PRIVATE);
		editor = preferences.edit();
		// Launch counter read by rate() after the increment; on the fifth launch "times" becomes
		// 5, which meets the prompt threshold.
		int times = preferences.getInt("times", 0);

		editor.putInt("times", times+1);
		editor.commit();
		// The inflater must be set here, before rate(), because rate() inflates the dialog layout
		// with it.
		inflater =  LayoutInflater.from(this);
		rate();
	}
   
	/**
	 * The order matters: case 7 passes the chosen position straight to ReportFragment.setdatetype,
	 * so Week is 0 and Year is 3.
	 */
	public void initDatas(){
		datas.clear();
		datas.add("Week");
		datas.add("Month");
		datas.add("Quarter");
		datas.add("Year");
	}
	/**
	 * Positions map onto the timesheet views in cases 1 and 6: 0 Pay Period, 1 Calendar, and 2 and
	 * 3 become pages 0 and 1 of the ViewPageFragment after subtracting 2.
	 */
	public void initDatas1(){
		datas1.clear();
		datas1.add("Pay Period");
		datas1.add("Calendar");
		datas1.add("Week");
		datas1.add("Month");
	}
	private void init() {
		mSlidingMenu=(SlidingMenu) findViewById(R.id.slidingMenu);
		leftview=getLayoutInflater().inflate(R.layout.left_frame, null);
		
		mSlidingMenu.setLeftView(leftview);
		mSlidingMenu.sethandler(handler);
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		// The left and center fragments go into one transaction, so both frames are filled by a
		// single commit.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		t.replace(R.id.left_frame, leftFragment);
		clientFragment = new PageFragment1();
		t.replace(R.id.center_frame, clientFragment);
		t.commit();
		
		Left=(ImageButton) findViewById(R.id.Left);
		foward=(ImageButton) findViewById(R.id.foward);
		add=(ImageButton) findViewById(R.id.add);
		text = (TextView) findViewById(R.id.text);
		// Code 1 is the same code handleMessage uses for the Clients header; setPackage keeps the
		// broadcast inside this app.
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("msg", 1);
		// 发送一个广播
		sendBroadcast(intent);
	}
	
	/**
	 * The value is stored in the field shownmsg because leftchange() later reads it to choose which
	 * message to broadcast when the menu closes. The message is then handled directly on this
	 * thread rather than posted.
	 */
	public void showLeft(int shownmsg){
		mSlidingMenu.showLeftView();
		
		this.shownmsg = shownmsg;
		Message mes=new Message();
		mes.what=shownmsg;
		handleMessage(mes);
	}
	/**
	 * Runs for code 9: with the menu showing it broadcasts code 3, and otherwise it restores the
	 * header for the current screen.
	 */
	public void leftchange() {
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getPackageName());
		if(leftview.getVisibility()==View.VISIBLE){
			foward.setVisibility(View.GONE);
			// 发送一个广播
			intent.putExtra("msg", 3);
			sendBroadcast(intent);
		}else{
			foward.setVisibility(View.VISIBLE);
			leftFragment.setenclickedable();
			// When the last screen was the client list but the header shows a client name instead
			// of "Clients", the client id is looked up by that name and code 2 is broadcast with
			// the id and name. Otherwise the stored shownmsg is broadcast again.
			if((shownmsg == 1||shownmsg == 0)&& !text.getText().toString().equals("Clients")){
				DBManager db = new DBManager(SlidingActivity.this);
			int id = db.selectclientid(text.getText().toString());
			db.closDb();
			intent.putExtra("msg", 2);
			intent.putExtra("id", id);
			intent.putExtra("name", text.getText().toString());
			}else{
				intent.putExtra("msg", shownmsg);
			}
			// 发送一个广播
			sendBroadcast(intent);
		}
		
	}

	@Override
	public void onArticleSelected(int position) {
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		
		// Positions 0 and 4 both rebuild the client list, 1 is the timesheet, 2 invoices and 3 the
		// report; each path ends in showLeft with the header code for that screen.
		switch(position){
		case 0:clientFragment = new PageFragment1();
		t.replace(R.id.center_frame, clientFragment);
		t.commit();
		
		showLeft(1);
		break;
		case 1:
			// Uses the same index mapping as case 6: with timesheetindex 3, showweekmonth gets
			// page 1, the month page.
			if(timesheetindex>1){
				showweekmonth(t, timesheetindex-2);
			}else if(timesheetindex!=1){
				payPeriodFragment weekfragment = new payPeriodFragment();
				t.replace(R.id.center_frame, weekfragment);
				t.commit();
			}else{
				calfragment = new calandarFragment();
				t.replace(R.id.center_frame, calfragment);
				t.commit();
			}
			
		showLeft(8);
		break;
		case 2:invoiceFragment invoiceFragment=new invoiceFragment();
		t.replace(R.id.center_frame, invoiceFragment);
		t.commit();
		showLeft(4);
		break;
		// The report fragment is created once and kept, so its state survives switching to other
		// screens.
		case 3:if(reportfragment==null){
		         reportfragment=new ReportFragment();
			}
		// replacing the report with itself would drop it from center_frame
		if(!reportfragment.isAdded()){
		t.replace(R.id.center_frame, reportfragment);
		}
		t.commit();
		// Restores the last chosen date type after the fragment has been placed.
		reportfragment.type(reportindex);
		showLeft(5);
			break;
		case 4:clientFragment = new PageFragment1();
		t.replace(R.id.center_frame, clientFragment);
		t.commit();
		
		showLeft(1);
		break;
		}
	}
	/** Shows the one ViewPageFragment on its week (page 0) or month (page 1) page. */
	void showweekmonth(FragmentTransaction t, int page){
		// The fragment is kept in a field so that switching between week and month reuses one
		// instance and only changes its page.
		if(viewPageFragment==null){
			viewPageFragment = new ViewPageFragment();
		}
		viewPageFragment.setpage(page);
		// replacing a fragment with itself would drop it from center_frame
		if(!viewPageFragment.isAdded()){
			t.replace(R.id.center_frame, viewPageFragment);
		}
		t.commit();
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        boolean flag = true;  
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)  
        {  
            	String title = text.getText().toString();
            	// These four titles mark top-level screens, where back means exit; any other title
            	// means a nested view.
            	if(title.equals("Clients")||title.equals("Pay Period")||title.equals("Invoice")||title.equals("Report")){
            		// a second back press within two seconds exits
            		if (System.currentTimeMillis() - exitTime > 2000) {
						Toast.makeText(getApplicationContext(), "Press again to exit!",Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						System.exit(0);
					}
            	}else{

				// From a nested view, back returns to a fresh client list, and code 1 resets the
				// header to match it.
				FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
				clientFragment = new PageFragment1();
				t.replace(R.id.center_frame, clientFragment);
				t.commit();

				Message msg = new Message();
				msg.what = 1;
				handleMessage(msg);
            	}
        }  
        else  
            flag = super.onKeyDown(keyCode, event);  
        
        return flag;  
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		ispause = true;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
  	    // Pairs with the registerReceiver call in onCreate.
  	    unregisterReceiver(receiver);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries a client id for code 2, and the "selIndex" extra carries the popup position
		// for codes 6 and 7, defaulting to 0 when absent.
		int id = msg.arg1;
		Bundle data = msg.getData();
		int index = data.getInt("selIndex", 0);
		// Every header code rebinds text, foward, Left and add, so the last code handled decides
		// what those controls do.
		switch(msg.what){
		case 0:
		// Code 0 falls through to 1: header "Clients" with no drop-down icon, and every header
		// control reopens the menu on the client entry.
		case 1:text.setText("Clients");
		text.setCompoundDrawables(null, null, null, null);
		foward.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showLeft(1);
			}
			
		});
		text.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showLeft(1);
			}
			
		});
		Left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showLeft(1);
			}
			
		});
		add.setImageResource(R.drawable.btn_add);
		add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// When clientFragment.clientcount is 2 or more, an upgrade dialog replaces the
				// add-client screen.
				if(clientFragment.clientcount>=2){
					new Builder(SlidingActivity.this).setTitle("Time to Upgrade?").setMessage("You've reached the maximun number of clients allowed for this lite version.").setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String appName = packagename;

							// Scans the installed apps for the Play Store package; when it is
							// found, the market: link is aimed at it, otherwise the web store URL
							// is opened.
							final List<ApplicationInfo> ls = getPackageManager().getInstalledApplications(0);
							final int size = ls.size();
							ApplicationInfo wating_for_market_package = null;
							for (int i = 0; i < size; i++) {
								if (ls.get(i).packageName.equals("com.android.vending")) {
									wating_for_market_package = ls.get(i);
								}
							}

							if (wating_for_market_package != null) {
								Intent intent = new Intent("android.intent.action.VIEW");
								intent.setData(Uri.parse("market://details?id=" + appName));
								intent.setPackage(wating_for_market_package.packageName);

								startActivity(intent);
							}
							else {
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id="
										+ appName)));
							}
						}
					}).setNegativeButton("Cancel", null).show();
				}else{
				Intent it = new Intent();
				it.setClass(SlidingActivity.this, AddClientsActivity.class);
				startActivity(it);
				}
			}
			
		});
			
			break;
		case 2:
			// The header shows the selected client's name; foward, text and Left all return to the
			// client list without opening the menu.
			text.setText(data.getString("name"));
			text.setCompoundDrawables(null, null, null, null);
			foward.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					FragmentTransaction t = getSupportFragmentManager().beginTransaction();
					clientFragment = new PageFragment1();
					t.replace(R.id.center_frame, clientFragment);
					t.commit();
				}
				
			});
			text.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					FragmentTransaction t = getSupportFragmentManager().beginTransaction();
					clientFragment = new PageFragment1();
					t.replace(R.id.center_frame, clientFragment);
					t.commit();
				}
				
			});
			Left.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					FragmentTransaction t = getSupportFragmentManager().beginTransaction();
					clientFragment = new PageFragment1();
					t.replace(R.id.center_frame, clientFragment);
					t.commit();
				}
				
			});
			add.setImageResource(R.drawable.btn_add);
			add.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SlidingActivity.this, Loginfo.class);
					// The add button opens a log entry for this client, using the id read from
					// arg1 above.
					it.putExtra("clientid", id);
					startActivity(it);
				}
				
			});
			
			break;
		// The header text is left as it is; only "Pay Period" and "Report" get a menu-reopening
		// click, and add becomes a settings button.
		case 3:text.setCompoundDrawables(null, null, null, null);
		if(text.getText().toString().equals("Pay Period")){
			text.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLeft(8);
				}
				
			});
		}else if (text.getText().toString().equals("Report")){
			text.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLeft(5);
				}
				
			});
		}
		add.setImageResource(R.drawable.btn_setting);
		add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SlidingActivity.this, Settingactivity.class);
				startActivity(it);
			}
			
		});
			
			break;
		case 4:
			// Invoice header: every control reopens the menu on the invoice entry, and add opens a
			// new invoice.
			text.setText("Invoice");
		text.setCompoundDrawables(null, null, null, null);		
		text.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showLeft(4);
			}
			
		});
		foward.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showLeft(4);
			}
			
		});
		Left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showLeft(4);
			}
			
		});
		add.setImageResource(R.drawable.btn_add);
		add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SlidingActivity.this, InvoiceInfoActivity.class);
				startActivity(it);
			}
			
		});
			
			break;
		case 5:text.setText("Report");
			// The triangle drawable marks the title as a drop-down that opens the report popup.
			text.setCompoundDrawables(null,null,image , null);
			if(p1== null){
			p1 = new popupWindows(text,this,handler,datas,4);
			p1.initWedget();
			}
			text.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					p1.popupWindowShowing();
				}
				
			});
			Left.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLeft(5);
				}
				
			});
			foward.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLeft(5);
				}
				
			});
			add.setImageResource(R.drawable.btn_add);
			add.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SlidingActivity.this, Loginfo.class);
					// Client id 0 is passed when adding an entry from the report screen.
					it.putExtra("clientid", 0);
					startActivity(it);
				}
				
			});
			break;
		// The popup index is stored in timesheetindex so that reopening the timesheet entry from
		// the menu shows the same view; index 1 is the calendar, 2 and 3 the week and month pages,
		// and 0 the pay-period list.
		case 6:FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		timesheetindex = index;
		if(index>1){
			showweekmonth(t, index-2);
		}else if(index!=1){
			payPeriodFragment weekfragment = new payPeriodFragment();
			t.replace(R.id.center_frame, weekfragment);
			t.commit();
		}else{
			calfragment = new calandarFragment();
			t.replace(R.id.center_frame, calfragment);
			t.commit();
		}
		// p2 is built by case 8, which runs through showLeft(8) each time the timesheet entry is
		// chosen.
		p2.dismiss();
			break;
		// reportfragment and p1 are set up by the report path through cases 3 and 5.
		case 7:reportfragment.setdatetype(index);
		reportindex = index;
		p1.dismiss();
			break;
		case 8:text.setText("Pay Period");
			text.setCompoundDrawables(null,null,image , null);
			
			// Built with datas1 and the handler, so a choice in this list comes back as a message
			// with "selIndex".
			if(p2==null){
			p2 = new popupWindows(text,this,handler,datas1,5);
			p2.initWedget();
			}
			text.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					p2.popupWindowShowing();
				}
				
			});
			foward.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLeft(8);
				}
				
			});
			Left.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showLeft(8);
				}
				
			});
			add.setImageResource(R.drawable.btn_add);
			add.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SlidingActivity.this, Loginfo.class);
					it.putExtra("clientid", 0);
					// Once a calendar fragment has been created, its selected day becomes the
					// entry's start time; before that, the current time is used.
					if(calfragment != null){
					it.putExtra("starttime", calfragment.getcalSelected().getTimeInMillis());
					}else{
						it.putExtra("starttime", VeDate.getNow().getTime());
					}
					startActivity(it);
				}
				
			});
			break;
		// Codes 9 to 11 only switch menu state: 9 updates the header through leftchange, and 10
		// and 11 call the two click-state setters on leftFragment.
		case 9:leftchange();
			break;
		case 10:
			leftFragment.setclickedable();
			break;
		case 11:leftFragment.setenclickedable();
			break;
		}
		
		
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	private LayoutInflater inflater;
	public void rate(){
		
		
		// The prompt appears only while "canrate" is unset or true and at least five launches have
		// been counted since the last reset.
		if(preferences.getBoolean("canrate", true)&&(preferences.getInt("times", 0)>=5)){
			View view = inflater.inflate(R.layout.rate, null);
			final AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("Rate Hours Keeper")
					.setView(view).create();
			mDialog.show();
		// The buttons come from the inflated view, and each click stores its choice before
		// dismissing the dialog.
		ImageView rate = (ImageView) view.findViewById(R.id.rate_rateimage);
		ImageView remind = (ImageView) view.findViewById(R.id.rate_remindimage);
		ImageView cancel = (ImageView) view.findViewById(R.id.rate_cancelimage);
		rate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String appName = packagename;

				final List<ApplicationInfo> ls = getPackageManager().getInstalledApplications(0);
				final int size = ls.size();
				ApplicationInfo wating_for_market_package = null;
				for (int i = 0; i < size; i++) {
					if (ls.get(i).packageName.equals("com.android.vending")) {
						wating_for_market_package = ls.get(i);
					}
				}

				if (wating_for_market_package != null) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse("market://details?id=" + appName));
					intent.setPackage(wating_for_market_package.packageName);

					startActivity(intent);
				}
				else {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id="
							+ appName)));
				}
				// Rating once turns the prompt off for good.
				editor.putBoolean("canrate", false);
				editor.commit();
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
			
		});
		remind.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// a second "remind later" stops further rating prompts
				if(preferences.getBoolean("remind", false)){
					
					editor.putBoolean("canrate", false);
					
				}
				// Resetting the counter means the prompt returns after five more launches.
				editor.putInt("times", 0);
				editor.putBoolean("remind", true);
				editor.commit();
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
			
		});
		cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cancel turns the prompt off permanently, unlike remind.
				editor.putBoolean("canrate", false);
				editor.commit();
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
			
		});
		// Closing the dialog with back resets the counter but, unlike remind, does not set
		// "remind".
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				editor.putInt("times", 0);
				editor.commit();
			}
		});
		
		}
	}
	
}
