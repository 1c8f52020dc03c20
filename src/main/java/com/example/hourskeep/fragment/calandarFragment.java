package com.example.hourskeep.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.Loginfo;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.calandarAdapter;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.DateWidgetDayCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A month of day cells (Sunday first, six weeks), each day with entries showing its worked time;
 * the chosen day's entries are listed below.
 */
public class calandarFragment extends Fragment
{
	View view;
	LinearLayout calendarmain;
	TextView topdate;
	Button premonth, nextmonth;
	TextView daytext, daytime, daymoney;
	ListView entrieslist;
	String currencysymbol;
	// starts as now, so "+" before any tap logs at the current time
	Calendar calSelected = Calendar.getInstance();
	Calendar calMonth = Calendar.getInstance();
	ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	ArrayList<Map<String, Object>> daylist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.calendar_main, null);
		calendarmain = (LinearLayout) view.findViewById(R.id.calendarmain);
		topdate = (TextView) view.findViewById(R.id.Top_Date);
		premonth = (Button) view.findViewById(R.id.btn_pre_month);
		nextmonth = (Button) view.findViewById(R.id.btn_next_month);
		daytext = (TextView) view.findViewById(R.id.calendartext1);
		daytime = (TextView) view.findViewById(R.id.calendartext2);
		daymoney = (TextView) view.findViewById(R.id.calendartext3);
		entrieslist = (ListView) view.findViewById(R.id.list);
		calMonth.set(Calendar.DAY_OF_MONTH, 1);
		premonth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				calMonth.add(Calendar.MONTH, -1);
				initcalendar();
			}
		});
		nextmonth.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				calMonth.add(Calendar.MONTH, 1);
				initcalendar();
			}
		});
		entrieslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				Intent it = new Intent();
				it.putExtra("clientid", (Integer) daylist.get(position).get("id"));
				it.putExtra("uid", (Integer) daylist.get(position).get("uid"));
				it.setClass(getActivity(), Loginfo.class);
				startActivity(it);
			}
		});
		return view;
	}

	@Override
	public void onResume()
	{
		SharedPreferences sp = getActivity().getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		currencysymbol = sp.getString("symbol", "$");
		initcalendar();
		super.onResume();
	}

	public Calendar getcalSelected()
	{
		return calSelected;
	}

	public void initcalendar()
	{
		calendarmain.removeAllViews();
		days.clear();
		topdate.setText(VeDate.getEDatenoday(daystr(calMonth)));
		Calendar day = (Calendar) calMonth.clone();
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		Calendar end = (Calendar) day.clone();
		end.add(Calendar.DAY_OF_MONTH, 42);

		// worked seconds per day of the six shown weeks, summed as in payPeriodFragment
		Map<String, Long> worked = new HashMap<String, Long>();
		DBManager db = new DBManager(getActivity());
		ArrayList<Map<String, Object>> entries = db.getentriesbytimes(
				daystr(day) + " 00:00:00", daystr(end) + " 00:00:00", 0);
		db.closDb();
		if (entries != null)
		{
			for (int j = 0; j < entries.size(); j++)
			{
				String key = entries.get(j).get("startTime").toString().substring(0, 10);
				Long time = worked.get(key);
				worked.put(key, (time == null ? 0 : time) + workedseconds(entries.get(j)));
			}
		}

		String today = daystr(Calendar.getInstance());
		String selected = daystr(calSelected);
		int width = getResources().getDisplayMetrics().widthPixels / 7;
		for (int w = 0; w < 6; w++)
		{
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int d = 0; d < 7; d++)
			{
				String key = daystr(day);
				Long time = worked.get(key);
				DateWidgetDayCell cell = new DateWidgetDayCell(getActivity(), width, width * 4 / 5);
				cell.setData(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
						day.get(Calendar.DAY_OF_MONTH), key.equals(today), false,
						calMonth.get(Calendar.MONTH), time != null,
						time == null ? "" : VeDate.timetohhmmnoh(time) + "h");
				cell.setSelected(key.equals(selected));
				cell.setItemClick(new DateWidgetDayCell.OnItemClick()
				{
					@Override
					public void OnClick(DateWidgetDayCell item)
					{
						calSelected = item.getDate();
						for (int i = 0; i < days.size(); i++)
						{
							days.get(i).setSelected(days.get(i) == item);
						}
						initdaylist();
					}
				});
				days.add(cell);
				row.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			calendarmain.addView(row);
		}
		initdaylist();
	}

	/**
	 * Lists the chosen day's entries, with the day's date, worked time and money above them.
	 */
	public void initdaylist()
	{
		String selected = daystr(calSelected);
		Calendar next = (Calendar) calSelected.clone();
		next.add(Calendar.DAY_OF_MONTH, 1);
		DBManager db = new DBManager(getActivity());
		daylist = db.getentriesbytimes(selected + " 00:00:00", daystr(next) + " 00:00:00", 0);
		db.closDb();
		long time = 0;
		float money = 0;
		if (daylist != null)
		{
			for (int j = 0; j < daylist.size(); j++)
			{
				time = time + workedseconds(daylist.get(j));
				money = money + Float.valueOf(daylist.get(j).get("totalMoney").toString());
			}
		}
		daytext.setText(VeDate.getEDate(selected));
		daytime.setText(VeDate.timetohhmmnoh(time) + "h");
		daymoney.setText(currencysymbol + VeDate.floatpoint2str(money));
		entrieslist.setAdapter(new calandarAdapter(getActivity(), daylist));
	}

	// "worked" is stored as hh:mm:ss
	long workedseconds(Map<String, Object> entry)
	{
		String[] workedarr = entry.get("worked").toString().split(":");
		return Integer.parseInt(workedarr[0]) * 60 * 60 + Integer.parseInt(workedarr[1]) * 60
				+ Integer.parseInt(workedarr[2]);
	}

	String daystr(Calendar cal)
	{
		return VeDate.dateToStrLong(cal.getTime()).substring(0, 10);
	}
}
