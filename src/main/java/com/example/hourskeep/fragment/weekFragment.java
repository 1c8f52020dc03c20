/*
 * Builds a scrolling timesheet with one section per week or per calendar month, chosen by the
 * "index" argument; each section has a date header and a list of per-client totals. initlist walks
 * periods from the one containing the first bounding date up to the last bounding date. For each
 * period it queries every client's entries and adds a header and a list view only when at least
 * one client has entries. Grand totals of minutes and money go to the top labels. onCreateView
 * builds the view once; onResume rebuilds it on every later resume. Tapping a client row opens the
 * entries report for that client and period.
 */
package com.example.hourskeep.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.OvertimeActivity;
import com.example.hourskeep.activity.reportEntriesActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.timesheetAdapter;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class weekFragment extends Fragment
{
	View view;
	LinearLayout.LayoutParams Param;
	LinearLayout entrieslayout;
	LinearLayout rel;
	TextView time;
	TextView money;
	ImageView ot;
	ScrollView scr;
	TextView notimesheet;

	ListView entrieslist;
	TextView timebetween;
	String currencysymbol;

	/**
	 * Days added to a period's start to reach a date in the next period. 8 from a week start lands
	 * one day into the following week. 33 from the first of a month lands on day 3 to day 6 of the
	 * next month, never skipping a month.
	 */
	int stepdays=8;
	String[] timestr;

	/**
	 * Grand totals across every period and client, in minutes and money.
	 */
	long totaltime = 0;
	float totalmoney = 0;
	/**
	 * Stays false until the first onResume, which only sets it. That resume follows onCreateView,
	 * which has already built the list.
	 */
	boolean flag=false;
	int index=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// getArguments() must be non-null, so the fragment has to be created with arguments; index
		// 0 gives weeks and any other value gives months.
		index=getArguments().getInt("index",0);
		if(index==0)
		{
			stepdays=8;
		}
		else
		{
			stepdays=33;
		}

		SharedPreferences sp=getActivity().getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		currencysymbol=sp.getString("symbol","$");

		view=inflater.inflate(R.layout.timesheetentries, null);
		entrieslayout=(LinearLayout) view.findViewById(R.id.timesheetlayout);
		time=(TextView) view.findViewById(R.id.timesheetmoney);
		money=(TextView) view.findViewById(R.id.timesheettime);
		ot=(ImageView) view.findViewById(R.id.timesheetovertime);
		notimesheet=(TextView) view.findViewById(R.id.notimesheet);
		scr = (ScrollView) view.findViewById(R.id.timesheetscroll);

		rel=(LinearLayout) view.findViewById(R.id.timesheetrela);
		ot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent();
				i.setClass(getActivity(), OvertimeActivity.class);
				startActivity(i);
			}
		});
		Param=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			DBManager db = new DBManager(getActivity());
			timestr = db.getentriesbytimes();
			db.closDb();
			if (timestr == null)
			{
				notimesheet.setVisibility(View.VISIBLE);
                scr.setVisibility(View.GONE);
                rel.setVisibility(View.GONE);

			} else
			{
				notimesheet.setVisibility(View.GONE);
                scr.setVisibility(View.VISIBLE);
                rel.setVisibility(View.VISIBLE);

				initlist();
			}
		return view;
	}
	public void initlist()
	{
		// Clearing first stops repeated rebuilds from onResume from stacking duplicate sections.
		entrieslayout.removeAllViews();
		DBManager db=new DBManager(getActivity());
		timestr=db.getentriesbytimes();
		// If the bounds are gone, today serves as both bounds, so the loop covers only the current
		// period.
		if(timestr==null)
		{
			timestr=new String[2];
			timestr[0]=VeDate.getStringDate();
			timestr[1]=VeDate.getStringDate();
		}
		String starttime;
		String endtime;
		if(index==0)
		{
			// getWeek offsets 0 and 6 give a seven-day span, inclusive.
			starttime=VeDate.getWeek(timestr[0],0+"");
			endtime=VeDate.getWeek(timestr[0],6+"");
		}
		else
		{
			starttime=VeDate.getStartDateOfMonth(timestr[0]);
			endtime=VeDate.getEndDateOfMonth(timestr[0]);
		}

		ArrayList<Map<String, Object>> clientlist=db.getallclients();
		if(clientlist!=null)
		{
			// The totals are reset only when clients exist.
			totaltime=0;
			totalmoney=0;
			// Continues while the period's start is not after the upper bound; sections are added
			// oldest first.
			while ((VeDate.strToDate(starttime).getTime())<=(VeDate.strToDate(timestr[1]).getTime()))
			{
				ArrayList<Map<String, Object>> list=null;
				for(int i=0;i<clientlist.size();i++)
				{
					int id= (Integer) clientlist.get(i).get("id");
					// Each client query opens and closes its own DBManager.
					DBManager dbm = new DBManager(getActivity());
					ArrayList<Map<String, Object>> entries = dbm.getentriesbytimes(starttime+" 00:00:00",endtime+" 23:59:59",id);
					if(entries!=null)
					{
						if(list==null)
						{
							list=new ArrayList<Map<String,Object>>();
						}
						Map<String, Object> map=new HashMap<String, Object>();
						long time = 0;
						float money = 0;
						for (int j = 0; j < entries.size(); j++)
						{
							// summed in minutes; leftover seconds count as a full minute
							String[] workedarr = ((String) entries.get(j).get("worked")).split(":");
							// For example, "0:45:10" adds 46 minutes, while "1:20:00" adds exactly
							// 80.
							time = time + Integer.parseInt(workedarr[0]) * 60 +Integer.parseInt(workedarr[1]);

							if(Integer.parseInt(workedarr[2])!=0)
							{
								time=time+1;
							}
							money = money + Float.valueOf(entries.get(j).get("totalMoney").toString());
						}
						map.put("clientid", id);
						map.put("clientname", clientlist.get(i).get("clientname"));
						map.put("color", clientlist.get(i).get("color"));
						map.put("time",getworkedtimestr(time));
						map.put("money", money);
						map.put("size", entries.size());
						list.add(map);
						totaltime=totaltime+time;
						totalmoney=totalmoney+money;

					}
					dbm.closDb();

				}
				if(list!=null)
				{
					timebetween=new TextView(getActivity());
					timebetween.setLayoutParams(Param);
					timebetween.setPadding(10, 0, 10, 0);
					timebetween.setBackgroundColor(0xffececec);
					timebetween.setTextColor(Color.GRAY);
					LinearLayout.LayoutParams	Param1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					entrieslist=new ListView(getActivity());
					entrieslist.setLayoutParams(Param1);
					entrieslist.setDivider(null);
					entrieslist.setPadding(10, 0, 10, 0);
					entrieslist.setBackgroundColor(Color.WHITE);
					// Final copies are needed because list, starttime and endtime change each
					// pass, and each listener must keep its own section's values.
					final ArrayList<Map<String,Object>> lists=list;
                    final String starttimes=starttime;
                    final String endtimes=endtime;
					entrieslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int position, long arg3)
						{
							Intent it=new Intent();
							it.setClass(getActivity(), reportEntriesActivity.class);

							it.putExtra("clientid", Integer.valueOf(lists.get(position).get("clientid").toString()));
							it.putExtra("clientname", lists.get(position).get("clientname").toString());
                            if(index==0)
                            {
                                it.putExtra("timebeween", VeDate.getEDate(starttimes).substring(0, 6)+"-"+VeDate.getEDate(endtimes));
                            }
                            else
                            {
                                // The monthly label is the first four characters of the start
                                // date, then the first three characters of VeDate.getEDate(start).
                                it.putExtra("timebeween", starttimes.substring(0,4)+" "+VeDate.getEDate(starttimes).substring(0,3));
                            }

                            it.putExtra("starttime", starttimes+" 00:00:00");
                            it.putExtra("endtime",endtimes+" 23:59:59");
                            startActivity(it);
						}
					});
					timesheetAdapter adapter = new timesheetAdapter(getActivity(), list);
					entrieslist.setAdapter(adapter);
					// Called after setAdapter so the list's rows are already present.
					Utility.setListViewHeightBasedOnChildren(entrieslist);
                    if(index==0)
                    {
                        timebetween.setText(VeDate.getEDate(starttime).substring(0, 6)+" - "+VeDate.getEDate(endtime));
                    }
                    else
                    {
                        timebetween.setText(VeDate.getEDatenoday(starttime));
                    }
                    entrieslayout.addView(timebetween);
					entrieslayout.addView(entrieslist);
				}
				// Stepping stepdays then normalizing back to the period's first day gives the next
				// period, whatever day of the period the step lands on.
				starttime=VeDate.getNextDay(starttime,stepdays+"");
				if(index==0)
				{
					starttime=VeDate.getWeek(starttime,0+"");
					endtime=VeDate.getWeek(starttime,6+"");
				}
				else
				{
					starttime=VeDate.getStartDateOfMonth(starttime);
					endtime=VeDate.getEndDateOfMonth(starttime);
				}
			}
		}
		// totaltime is in minutes here, matching getworkedtimestr.
		time.setText(getworkedtimestr(totaltime));
		money.setText(currencysymbol+VeDate.floatpoint2str(totalmoney));

	}
    /**
     * Takes minutes and formats hours:minutes, e.g. 91 gives "1:31h".
     */
    public String getworkedtimestr(Long workedtime) {

        Long hh = (workedtime / 60);
        Long mm = (workedtime % 60);
        String workedtimestr = hh +":";
        // Minutes below ten are padded and hours are not, so 65 gives "1:05h" and 600 gives
        // "10:00h".
        if (mm < 10L)
        {
            workedtimestr=workedtimestr+"0"+mm+"h";
        }
        else
        {
            workedtimestr=workedtimestr+mm+"h";
        }
        return workedtimestr;
    }
	@Override
	public void onResume() 
	{
		SharedPreferences sp=getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
		currencysymbol=sp.getString("symbol","$");
		// Rebuilds the view with fresh bounds, so changes made in other screens show when the user
		// returns.
		if(flag)
		{

			DBManager db=new DBManager(getActivity());
			timestr=db.getentriesbytimes();
			db.closDb();
			if(timestr==null)
			{
				scr.setVisibility(View.GONE);
				rel.setVisibility(View.GONE);
				notimesheet.setVisibility(View.VISIBLE);
			}
			else
			{
				notimesheet.setVisibility(View.GONE);
				scr.setVisibility(View.VISIBLE);
				rel.setVisibility(View.VISIBLE);
				initlist();
			}
		}
		else
		{
			flag=true;
		}

		super.onResume();
	}

}
