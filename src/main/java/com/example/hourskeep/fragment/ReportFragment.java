/*
 * Shows each client's share of worked minutes or of money earned over one week, month, quarter or
 * year, as a pie chart plus a sorted list. Control runs through the period label. settime works
 * out starttime and endtime and writes the label text, which triggers afterTextChanged. That
 * callback calls getentries to query totals per client, then fills the headline totals and calls
 * initpiechartview and initlistview. list, alltime, allmoney, the range strings and ishours are
 * shared fields, so the refresh methods must run in that order. Toggling hours versus amount
 * recomputes shares on the already loaded list without a new query.
 */
package com.example.hourskeep.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.reportEntriesActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.reportAdapter;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.PieChartView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReportFragment extends Fragment implements View.OnClickListener,
		TextWatcher {

	View view;
	LinearLayout amount;
	LinearLayout hours;
	ImageButton forword, backword;
	TextView time;
	TextView allhours, allamount;
	PieChartView piechartview;
	ListView entrieslist;
	String currencysymbol;
	int width;
	ArrayList<Map<String, Object>> list;
	float allmoney;
	long alltime;
	String starttime, endtime;
	String[] datetype = { "Week", "Mouth", "Quarter", "Year" };
	/**
	 * Day offsets for stepping to the neighbouring period, indexed by datetypenum and passed to
	 * VeDate.getNextDay by the arrow buttons.
	 */
	int daybetween[] = { 8, 32, 93, 366 };
	/**
	 * Index into datetype and daybetween; settime's switch handles only 0 to 3, and any other
	 * value leaves the range unchanged.
	 */
	int datetypenum = 0;
	String nowtime;
	/**
	 * Selects whether initpiechartview weighs clients by minutes (true) or by money (false).
	 */
	boolean ishours = true;
	float[] size = new float[0];
	String[] color = new String[0];
	reportAdapter ad = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report, null);
		SharedPreferences sp = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
		currencysymbol = sp.getString("symbol", "$");
		forword = (ImageButton) view.findViewById(R.id.reportforword);
		backword = (ImageButton) view.findViewById(R.id.reportbackword);
		time = (TextView) view.findViewById(R.id.reporttime);
		allhours = (TextView) view.findViewById(R.id.main_charts_allexpense_tv);
		allhours.setText("00:00h");
		allamount = (TextView) view.findViewById(R.id.main_charts_allincome_tv);
		allamount.setText(currencysymbol + "0.00");
		hours = (LinearLayout) view.findViewById(R.id.main_charts_expense_lv);
		amount = (LinearLayout) view.findViewById(R.id.main_charts_income_lv);
		piechartview = (PieChartView) view.findViewById(R.id.piechart_view);
		entrieslist = (ListView) view.findViewById(R.id.reportlist);
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				(getActivity().getApplicationContext().WINDOW_SERVICE));
		// A quarter of the screen width, used as the pie radius.
		width = wm.getDefaultDisplay().getWidth() / 4;
		initview();
		setdatetype(datetypenum);
		return view;
	}

	public void initview() {
		piechartview.setAnimEnabled(false);
		// A single full white slice is the placeholder until data arrives.
		piechartview.setItemsSizes(new float[] { 100 });
		piechartview.setItemsColors(new String[] { "#FFFFFF" });
		piechartview.setRaduis(width);
		piechartview.setStrokeWidth(6);
		piechartview.setStrokeColor("#FFFFFF");
		piechartview.setRotateWhere(-1);
		piechartview.setTotal(100);

		forword.setOnClickListener(this);
		backword.setOnClickListener(this);
		hours.setOnClickListener(this);
		amount.setOnClickListener(this);
		// Registering the watcher makes every later label change reload the data.
		time.addTextChangedListener(this);
	}

	public void initpiechartview() {
		if (list != null)
		{
			size = new float[list.size()];
			color=new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				color[i]=list.get(i).get("color").toString();;
				if (ishours) 
				{
					// This is the client's share of all minutes as a percentage. For example, 90
					// of 360 minutes gives 25.0, stored as "25.0%"; with no minutes at all each
					// share is 0.0.
					float weight=floatpoint2(Float.valueOf(list.get(i)
							.get("time").toString()) * 100 / (alltime == 0 ? 1 : alltime));

					// Scales the percentage to the chart's total; with total 100 and weight 25.0
					// the slice is 25.
					size[i] = piechartview.getTotal() * weight / 100;
					// The "%" suffix is stripped again by weightcomparator before parsing, so
					// weight must be put on every entry before the sort.
					list.get(i).put("weight",weight+"%");
					list.get(i).put("see",getworkedtimestr(Long.valueOf(list.get(i).get("time").toString())));
				 }
				else
				{
					// This is the same share computed over money. For example, 50 of 200 gives
					// 25.0, and nothing earned gives 0.0.
					float weight=floatpoint2(Float.valueOf(list.get(i)
							.get("money").toString()) * 100 / (allmoney == 0 ? 1 : allmoney));
					size[i] = piechartview.getTotal() *weight/ 100;
					
					list.get(i).put("weight",weight+"%");
					list.get(i).put("see",currencysymbol+VeDate.floatpoint2str(Float.valueOf(list.get(i)
							.get("money").toString())));
				}
			}
			// Sorts list in place, so adapter rows and item-click positions follow the descending
			// weight order.
			Collections.sort(list, weightcomparator);
			piechartview.setItemsSizes(size);
			piechartview.setItemsColors(color);
		} 
		else 
		{
			piechartview.setItemsSizes(new float[] { piechartview.getTotal() });
			piechartview.setItemsColors(new String[] { "#FFFFFF" });
		}

	}

	// Orders entries by their "weight" percentage (e.g. "12.5%"), largest first
	static Comparator<Map<String, Object>> weightcomparator = new Comparator<Map<String, Object>>() {
		public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
			// Drops the last character (the "%"), so "12.5%" parses as 12.5.
			double num1 = Double.parseDouble(lhs.get("weight").toString()
					.substring(0, lhs.get("weight").toString().length() - 1));
			double num2 = Double.parseDouble(rhs.get("weight").toString()
					.substring(0, rhs.get("weight").toString().length() - 1));
			// Arguments are swapped to give largest-first order.
			return Double.compare(num2, num1);
		}
	};


	public void initlistview() 
	{
		if (list != null) 
		{
			entrieslist.setVisibility(View.VISIBLE);
			ad = new reportAdapter(getActivity(), list);
			entrieslist.setAdapter(ad);
			entrieslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long arg3) {
							Intent it = new Intent();
							it.setClass(getActivity(),
									reportEntriesActivity.class);
							// clientid is stored as an Integer in getentries and rebuilt here from
							// its string form.
							it.putExtra("clientid",Integer.valueOf(list.get(pos).get("clientid").toString()));
							it.putExtra("clientname",list.get(pos).get("clientname").toString());
							it.putExtra("timebeween", time.getText().toString());
							// The same day bounds as getentries, so the detail screen covers the
							// identical range.
							it.putExtra("starttime", starttime + " 00:00:00");
							it.putExtra("endtime", endtime + " 23:59:59");
							startActivity(it);
						}
					});
		}
		else
		{
			entrieslist.setVisibility(View.INVISIBLE);
		}
	}

	public void setdatetype(int i) 
	{
		// Resets the reference date to today, so choosing a period type always starts from the
		// current period.
		datetypenum = i;
		nowtime = VeDate.getStringDateShort();
		this.settime();
	}

	public void type(int i) 
	{
		// Only records the index; nothing reloads until settime runs.
		datetypenum = i;
	}

	public void settime() 
	{
		switch (datetypenum) {
		case 0:
			// The week runs from day "0" to day "6" of nowtime's week, as VeDate resolves them.
			starttime = VeDate.getWeek(nowtime, "0");
			endtime = VeDate.getWeek(nowtime, "6");
			// Shows the first six characters of the formatted start date, then the full end date.
			time.setText(VeDate.getEDate(starttime).substring(0,6) + " - " + VeDate.getEDate(endtime));
			break;
		case 1:
			starttime = VeDate.getStartDateOfMonth(nowtime);
			endtime = VeDate.getEndDateOfMonth(nowtime);
			time.setText(VeDate.getEDatenoday(starttime));
			break;
		case 2:
			starttime = VeDate.getStartQuarter(nowtime);
			endtime = VeDate.getEndQuarter(nowtime);
			time.setText(VeDate.getEDate(starttime).substring(0,6)+ " - "+ VeDate.getEDate(endtime));
			break;
		case 3:
			// Takes the year from nowtime's first four characters, giving a range such as
			// "yyyy-01-01" to "yyyy-12-31".
			starttime = nowtime.substring(0, 4) + "-01-01";
			endtime = nowtime.substring(0, 4) + "-12-31";
			time.setText(nowtime.substring(0, 4));
			break;
		}
	}

	public void getentries() 
	{
		DBManager db = new DBManager(getActivity());
		ArrayList<Map<String, Object>> clientlist = db.getallclients();
		alltime = 0;
		allmoney = 0;
		// list stays null when no client returns entries, and the callers treat null as no data.
		list = null;
		if (clientlist != null)
		{
			for (int i = 0; i < clientlist.size(); i++) 
			{
				int id = (Integer) clientlist.get(i).get("id");
				// A separate manager per client is closed after its query.
				DBManager dbm = new DBManager(getActivity());
				ArrayList<Map<String, Object>> entries = dbm
				.getentriesbytimes(starttime + " 00:00:00", endtime + " 23:59:59", id);
			   // Clients whose query returns null are left out of list and out of the totals.
			   if (entries != null) 
			   {
				if (list == null)
					list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				long time = 0;
				float money = 0;
				String[] workedarr;
				for (int j = 0; j < entries.size(); j++) 
				{
					// "worked" is h:m:s; summed in minutes, any leftover seconds count as a full minute
					workedarr = ((String) entries.get(j).get("worked")).split(":");
					// For example "2:05:30" gives 125 minutes, plus 1 for the seconds, so 126.
					time += ((Integer.parseInt(workedarr[0]) * 60) + (Integer.parseInt(workedarr[1])));
				    if(Integer.parseInt(workedarr[2])!=0)
				    	time+=1;
					money += Float.valueOf(entries.get(j).get("totalMoney").toString());
				    }
				map.put("clientid", id);
				map.put("clientname", clientlist.get(i).get("clientname"));
				map.put("color", clientlist.get(i).get("color"));
				map.put("time", time);
				map.put("money", money);
				// These sums are the denominators for the percentage shares.
				alltime += time;
				allmoney += money;
				list.add(map);
			   }
			   dbm.closDb();
			}
		}
	}

	public String getworkedtimestr(Long workedtime) 
	{
		// For example 126 minutes gives "2:06h"; minutes are padded to two digits, hours are not.
		Long hh = workedtime / 60;
		Long mm = workedtime % 60;
		String workedtimestr = hh + ":";
		if (mm < 10) 	
			workedtimestr += "0" + mm + "h";		
		else 
		workedtimestr += mm + "h";		
		
		return workedtimestr;
	}
	
	public float floatpoint2(float num)
	{
		// Keeps two decimals, rounding half up: 0.125 becomes 0.13.
		return new BigDecimal(num).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.reportforword:
			// Steps from the current range's bounds, so settime must already have set starttime
			// and endtime; the new nowtime is then expanded by settime.
			nowtime = VeDate.getNextDay(endtime, "-"+ daybetween[datetypenum]);
			settime();
			break;
		case R.id.reportbackword:
			nowtime = VeDate.getNextDay(starttime, daybetween[datetypenum] +"");
			settime();
			break;
		case R.id.main_charts_expense_lv:
			// Recomputes weights and order on the existing list in place; the adapter holds that
			// same list, so notifying it is enough to redraw the rows.
			hours.setBackgroundResource(R.drawable.btn_blue);
			amount.setBackgroundResource(R.drawable.incom_down);
			ishours = true;
			initpiechartview();
			if(ad!=null)
				ad.notifyDataSetChanged();
			break;
		case R.id.main_charts_income_lv:
			hours.setBackgroundResource(R.drawable.income_lin);
			amount.setBackgroundResource(R.drawable.green);
			ishours = false;
			initpiechartview();
			if(ad!=null)
				ad.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Runs whenever the period label changes, querying the database again for the new range.
		this.getentries();
		if (list != null) 
		{
			allhours.setText(getworkedtimestr(alltime));
			// The total money is rounded to two decimals before formatting.
			allamount.setText(currencysymbol+ VeDate.floatpoint2str(floatpoint2(allmoney)));
		} 
		else 
		{
			allhours.setText("00:00h");
			allamount.setText(currencysymbol + "0.00");
		}
		initpiechartview();
		initlistview();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		SharedPreferences sp = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
		currencysymbol = sp.getString("symbol", "$");
		// Re-running settime rewrites the label, which reloads everything with the possibly
		// changed currency symbol.
		settime();
	}
}
