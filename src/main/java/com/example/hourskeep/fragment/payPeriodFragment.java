/*
 * Lists each client's pay periods and totals the hours and money across them. onResume asks
 * DBManager for a pair of bounding dates and shows an empty message if there are none; otherwise
 * it calls initlist. initlist reads each client's pay-period settings and hands off to one
 * generator per period style. Each generator walks period start and end dates across the bounds
 * and passes each span to addmap, which appends a row to the shared list and adds to the running
 * totals. The rows are then sorted by end date, newest first, and bound to the adapter; tapping a
 * row opens the entries report for that client and span.
 */
package com.example.hourskeep.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.OvertimeActivity;
import com.example.hourskeep.activity.reportEntriesActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.payPeriodAdapter;
import com.example.hourskeep.db.DBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class payPeriodFragment extends Fragment
{
    View view;
    LinearLayout rel;
    LinearLayout entrieslayout;
    TextView time;
    TextView money;
    ImageView ot;
    TextView notimesheet;
    ListView entrieslist;
    String currencysymbol;

    /**
     * Rows for the list view, one per client and period whose query returned entries. initlist
     * rebuilds it and addmap fills it. The click listener reads it by position, so it must stay in
     * the same sorted order the adapter was given.
     */
    ArrayList<Map<String,Object>> list;

    /**
     * Bounds from DBManager.getentriesbytimes(): index 0 is where the generators start, index 1 is
     * where they stop. Null means there are no entries, and initlist must not run then, because it
     * reads both slots.
     */
    String[] timestr;
    /**
     * Running totals across all rows, in seconds worked and money; initlist resets both before it
     * rebuilds.
     */
    long totaltime = 0;
    float totalmoney = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SharedPreferences sp=getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
        currencysymbol=sp.getString("symbol","$");

        view=inflater.inflate(R.layout.payperiod,null);
        entrieslayout=(LinearLayout) view.findViewById(R.id.payperiodlayout);
        time=(TextView) view.findViewById(R.id.payperiodmoney);
        money=(TextView) view.findViewById(R.id.payperiodtime);
        ot=(ImageView) view.findViewById(R.id.payperiodovertime);
        notimesheet=(TextView) view.findViewById(R.id.nopayperiod);
        entrieslist=(ListView) view.findViewById(R.id.payperiodlist);
        rel=(LinearLayout) view.findViewById(R.id.payperiodrela);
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
        return view;
    }

    @Override
    public void onResume()
    {
        // Read again on every resume so a changed currency symbol shows without recreating the
        // view.
        SharedPreferences sp=getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
        currencysymbol=sp.getString("symbol","$");

        timestr=null;
        DBManager db=new DBManager(getActivity());
        timestr=db.getentriesbytimes();
        // With no bounds, hide the list and totals and show the no-timesheet message instead.
        if(timestr==null)
        {
            entrieslayout.setVisibility(View.GONE);
            rel.setVisibility(View.GONE);
            notimesheet.setVisibility(View.VISIBLE);
        }


        else
        {
            notimesheet.setVisibility(View.GONE);
            rel.setVisibility(View.VISIBLE);
            entrieslayout.setVisibility(View.VISIBLE);

            initlist();
        }
        db.closDb();
        super.onResume();
    }

    public void initlist()
    {
        // Reads both slots of timestr, which is safe only because onResume calls initlist when
        // timestr is non-null.
        Log.e("time",timestr[0]+"and"+timestr[1]);
        DBManager db=new DBManager(getActivity());
        ArrayList<Map<String, Object>> clientlist=db.getallclients();
        // list is created lazily inside the client loop, so it stays null when there are no
        // clients, and the binding below is then skipped.
        list=null;
        totalmoney=0;
        totaltime=0;
        if(clientlist!=null)
        {
            for (int i = 0; i < clientlist.size(); i++)
            {
                if (list == null) {
                    list = new ArrayList<Map<String, Object>>();
                }
                String paydate;
                int paystyle,paynum1,paynum2;
                // Missing or non-numeric settings fall back to style 1 with paynum1 1, anchored on
                // today's date, so the client still gets seven-day periods.
                try
                {
                    paydate= clientlist.get(i).get("payPeriodDate").toString();
                    paystyle=Integer.valueOf(clientlist.get(i).get("payPeriodStly").toString());
                    paynum1=Integer.valueOf(clientlist.get(i).get("payPeriodNum1").toString());
                    paynum2=Integer.valueOf(clientlist.get(i).get("payPeriodNum2").toString());
                }catch (Exception e)
                {
                    paydate=VeDate.getStringDate();
                    paystyle=1;
                    paynum1=1;paynum2=31;
                }
                int clientid= Integer.valueOf(clientlist.get(i).get("id").toString());
                String clientname= clientlist.get(i).get("clientname").toString();
                Log.e("period",paydate+"'"+paystyle+"'"+paynum1+"'"+paynum2+"id"+clientid+","+clientname);
                // Style 1 gives seven-day periods, 2 gives fourteen-day periods around paydate, 3
                // gives two periods per cycle from paynum1 and paynum2, 4 gives one period per
                // cycle from paynum1, and 5 gives twenty-eight-day periods around paydate. Any
                // other value adds no rows for this client.
                switch (paystyle)
                {
                    case 1:
                        // paynum1 is passed minus one, so the fallback value 1 reaches
                        // VeDate.getWeek as offset 0.
                        getweekentries(paynum1-1,clientid,clientname);
                        break;
                    case 2:
                        getbiweekentries(paydate,clientid,clientname);
                        break;
                    case 3:
                        getsemientries(paynum1,paynum2,clientid,clientname);
                        break;
                    case 4:
                        getmonthentries(paynum1,clientid,clientname);
                        break;
                    case 5:
                        getfourweekentries(paydate,clientid,clientname);
                        break;
                    default:
                        break;
                }
            }
        }
        // list is non-null whenever at least one client exists, even if no period had entries; in
        // that case it is empty.
        if(list!=null)
        {
            entrieslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3)
                {
                    Intent it=new Intent();
                    it.setClass(getActivity(), reportEntriesActivity.class);
                    // start and end are plain dates; the extras widen them to the whole first and
                    // last day, the same range addmap queried.
                    String start=list.get(position).get("start").toString();
                    String end=list.get(position).get("end").toString();
                    it.putExtra("clientid", Integer.valueOf(list.get(position).get("clientid").toString()));
                    it.putExtra("clientname", list.get(position).get("clientname").toString());
                    it.putExtra("timebeween", VeDate.getEDate(start).substring(0, 6)+"-"+VeDate.getEDate(end));
                    it.putExtra("starttime", start+" 00:00:00");
                    it.putExtra("endtime", end+" 23:59:59");
                    startActivity(it);
                }
            });
            // Sorting happens after all clients are added, so rows of different clients interleave
            // by end date.
            Collections.sort(list, enddatecomparator);
            final payPeriodAdapter adapter = new payPeriodAdapter(getActivity(), list);
            entrieslist.setAdapter(adapter);
            // totaltime is in seconds, as addmap sums it.
            time.setText(VeDate.timetohhmmnoh(totaltime)+"h");
            money.setText(currencysymbol+VeDate.floatpoint2str(totalmoney));
        }
    }
    /**
     * Queries one client's entries from the start of the first day to the end of the last day.
     * Only when the result is non-null does it append a row with the summed time and money, the
     * entry count and the span, and add to the totals. It requires list to be non-null, which
     * initlist ensures before any generator runs.
     */
    public void addmap(DBManager db,String start,String end,String clientname,int clientid)
    {
        ArrayList<Map<String, Object>> entries=db.getentriesbytimes(start+" 00:00:00",end+" 23:59:59",clientid);
        if(entries!=null)
        {
            Map<String, Object> map=new HashMap<String, Object>();
            long time = 0;
            float money = 0;
            for (int j = 0; j < entries.size(); j++)
            {
                // "worked" is stored as hh:mm:ss, summed here in seconds
                String[] workedarr = ((String) entries.get(j).get("worked")).split(":");
                // For example, "01:30:15" adds 3600 + 1800 + 15 = 5415 seconds.
                time = time + Integer.parseInt(workedarr[0]) * 60 * 60 + Integer.parseInt(workedarr[1]) * 60+Integer.parseInt(workedarr[2]);
                money = money + Float.valueOf(entries.get(j).get("totalMoney").toString());
            }
            map.put("clientid", clientid);
            map.put("clientname", clientname);
            map.put("time", VeDate.timetohhmmnoh(time)+"h");
            // money is stored as a Float for the adapter, while time is stored already formatted
            // as text.
            map.put("money", money);
            map.put("size", entries.size());
            map.put("start", start);
            map.put("end", end);
            list.add(map);
            totaltime=totaltime+time;
            totalmoney=totalmoney+money;
        }
    }
    /**
     * end comes from the lower bound via VeDate.getWeek with paynum, and start is six days
     * earlier, so each span covers seven days inclusive. Both step forward seven days while start
     * is not after the upper bound. One DBManager serves every addmap call and is closed after the
     * loop.
     */
    public void getweekentries(int paynum,int clientid,String clientname)
    {
        String end=timestr[0];
        end=VeDate.getWeek(end,paynum+"");
        String start=VeDate.getNextDay(end, "-6");

        DBManager db=new DBManager(getActivity());
        while ((VeDate.strToDate(start).getTime())<=(VeDate.strToDate(timestr[1]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            start=VeDate.getNextDay(start, "7");
            end=VeDate.getNextDay(end, "7");
        }
        db.closDb();
    }
    /**
     * The anchor is paydate's first ten characters. The first loop starts with the period ending
     * on paydate and steps back fourteen days while its end is not before the lower bound. The
     * second loop starts the day after paydate and steps forward while its start is not after the
     * upper bound. Periods end on paydate, paydate−14 and so on, and the next one runs from
     * paydate+1 to paydate+14.
     */
    public void getbiweekentries(String paydate,int clientid,String clientname)
    {
        String start;
        String end=paydate.substring(0, 10);
        start=VeDate.getNextDay(end, "-13");
        Log.e("starttime",start+","+end);
        DBManager db=new DBManager(getActivity());
        while ((VeDate.strToDate(end).getTime())>=(VeDate.strToDate(timestr[0]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            end=VeDate.getNextDay(end, "-14");
            start=VeDate.getNextDay(start, "-14");
        }

        start=VeDate.getNextDay(paydate.substring(0, 10), "1");
        end=VeDate.getNextDay(start, "13");
        while ((VeDate.strToDate(start).getTime())<=(VeDate.strToDate(timestr[1]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            start=VeDate.getNextDay(start, "14");
            end=VeDate.getNextDay(end, "14");
        }
        db.closDb();
    }
    /**
     * Same two-direction walk as getbiweekentries, but with 28-day periods: −27 gives the span
     * ending on paydate, and each step is 28 days.
     */
    public void getfourweekentries(String paydate,int clientid,String clientname)
    {
        String start;
        String end=paydate.substring(0, 10);
        start=VeDate.getNextDay(end, "-27");
        Log.e("starttime",start+","+end);
        DBManager db=new DBManager(getActivity());
        while ((VeDate.strToDate(end).getTime())>=(VeDate.strToDate(timestr[0]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            end=VeDate.getNextDay(end, "-28");
            start=VeDate.getNextDay(start, "-28");
        }
        start=VeDate.getNextDay(paydate.substring(0, 10), "1");
        end=VeDate.getNextDay(start, "27");
        while ((VeDate.strToDate(start).getTime())<=(VeDate.strToDate(timestr[1]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            start=VeDate.getNextDay(start, "28");
            end=VeDate.getNextDay(end, "28");
        }
        db.closDb();
    }
    /**
     * end resolves paynum in the lower bound's month with getSetDateOfMonth. start is the day
     * after paynum is resolved again from a date paynum+2 days earlier; with end on day paynum,
     * that date falls in the previous month. Each loop, the next start is the day after end. The
     * next end steps 33−paynum days forward first, reaching day 33 of the current month, past any
     * month's last day. For example, paynum 15 with end on the 15th steps 18 days, landing early
     * in the next month.
     */
    public void getmonthentries(int paynum,int clientid,String clientname)
    {
        String end=timestr[0];
        end=VeDate.getSetDateOfMonth(end,paynum,false);
        String start=VeDate.getNextDay(VeDate.getSetDateOfMonth(VeDate.getNextDay(end, "-"+(paynum+2)),paynum,false),"1");
        DBManager db=new DBManager(getActivity());
        while ((VeDate.strToDate(start).getTime())<=(VeDate.strToDate(timestr[1]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            start=VeDate.getNextDay(end, "1");
            end=VeDate.getSetDateOfMonth(VeDate.getNextDay(end, 33-paynum+""), paynum, false);
        }
        db.closDb();
    }
    /**
     * Each pass adds two periods. The first runs from start to end, where end is paynum1 resolved
     * with the true flag. The second runs from the next day to paynum2 resolved in that month. The
     * next end is paynum1 resolved with the true flag after stepping 33−paynum2 days. The loop
     * condition is checked only before the first period of a pair, so the second is added whatever
     * its start.
     */
    public void getsemientries(int paynum1,int paynum2,int clientid,String clientname)
    {
        String start,end=timestr[0];
        end=VeDate.getSetDateOfMonth(end, paynum1,true);
        start=VeDate.getNextDay(VeDate.getSetDateOfMonth(VeDate.getNextDay(end, "-"+(paynum1+2)),paynum2,false),"1");
        DBManager db=new DBManager(getActivity());
        while ((VeDate.strToDate(start).getTime())<=(VeDate.strToDate(timestr[1]).getTime()))
        {
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);

            start=VeDate.getNextDay(end, "1");
            end=VeDate.getSetDateOfMonth(start, paynum2, false);
            Log.e("starttime",start+","+end);
            addmap(db,start,end,clientname,clientid);
            start=VeDate.getNextDay(end, "1");
            end=VeDate.getSetDateOfMonth(VeDate.getNextDay(start, 33-paynum2+""), paynum1, true);
        }
        db.closDb();
    }
    // Sorts periods by end date, newest first
    static Comparator<Map<String, Object>> enddatecomparator = new Comparator<Map<String, Object>>(){
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {// 实现接口中的方法

            // The values are compared explicitly rather than subtracted, since a long difference
            // cast to int could change sign; equal end dates return 0.
            long num1= VeDate.strToDate(object1.get("end").toString()).getTime();
            long num2= VeDate.strToDate(object2.get("end").toString()).getTime();
            return num1>num2?-1:(num1==num2?0:1);
        }
    };
}
