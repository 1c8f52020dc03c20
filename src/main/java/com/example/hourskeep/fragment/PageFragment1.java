/*
 * Lists the clients from DBManager in two sections, off the clock and on the clock, and shows a
 * placeholder when both queries return null. While on-clock rows exist, a Runnable on the Handler
 * reposts itself every second to recompute each row's elapsed time and earnings, then refreshes
 * the adapter. The fields flag and hason track whether that ticker is scheduled and whether the
 * last reload found on-clock clients, and lifecycle callbacks stop and restart it. Tapping a row
 * opens clockFragment with the client's settings as arguments; a long press offers to edit or
 * delete the client. Broadcasts limited to the app's own package report msg 1 when the view is
 * built and msg 2 with id and name when a client is opened.
 */
package com.example.hourskeep.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.AddClientsActivity;
import com.example.hourskeep.adapter.OffclockAdapter;
import com.example.hourskeep.adapter.OnclockAdapter;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class PageFragment1 extends Fragment {
	View view;
	ArrayList<Map<String, Object>> offlists;
	ArrayList<Map<String, Object>> onlists;
	/**
	 * True while update is scheduled; every post checks it first, so only one ticker runs and rows
	 * advance once per second.
	 */
	boolean flag = false;
	boolean hason = false;
	OnclockAdapter onclockAdapter = null;
	OffclockAdapter offclockAdapter = null;
	/**
	 * Sum of both list sizes, reset and recounted on each initview.
	 */
	public int clientcount = 0;
	Handler handler = new Handler();
	/**
	 * Reposts itself before doing the work, so it keeps running until removeCallbacks; it uses
	 * onclockAdapter, which exists only after setonlistview has taken its non-null branch.
	 */
	Runnable update = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(update, 1000);
			getworkedtime();
			onclockAdapter.notifyDataSetChanged();
		}

	};
	String currencysymbol;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		send(1);
		view = inflater.inflate(R.layout.client, null);
		initview();
		SharedPreferences sp = getActivity().getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		// Falls back to "$" when no currency symbol has been saved.
		currencysymbol = sp.getString("symbol", "$");
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Rebuilds both lists from the database and recounts clientcount, since both list setup methods
	 * add to it.
	 */
	public void initview() {
		clientcount = 0;
		DBManager db = new DBManager(getActivity());
		offlists = db.selectOfftimeClients();
		setofflistview();
		onlists = db.selectOntimeClients();
		setonlistview();
		TextView noclient = (TextView) view.findViewById(R.id.noclient);
		// Only null lists count as absent here; a non-null list hides the placeholder.
		if (offlists == null && onlists == null) {
			noclient.setVisibility(View.VISIBLE);
		} else {
			noclient.setVisibility(View.GONE);
		}
		db.closDb();
	}

	public void setofflistview() {
		LinearLayout offlayout = (LinearLayout) view
				.findViewById(R.id.offtheclocklayout);
		if (offlists == null) {
			offlayout.setVisibility(View.GONE);
		} else {
			// Accumulates into clientcount, which initview resets before both list setups run.
			clientcount += offlists.size();
			offlayout.setVisibility(View.VISIBLE);
			ListView offlistview = (ListView) view.findViewById(R.id.offlist);
			offlistview.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			offclockAdapter = new OffclockAdapter(getActivity(), offlists) {

			};
			offlistview.setAdapter(offclockAdapter);
			offlistview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// Returning true consumes the long press, so the item click listener
							// does not also run for the same touch.
							int id = (Integer) offlists.get(position).get("id");
							String name = (String) offlists.get(position)
									.get("name");
							showdialog(id, name);
							return true;
						}

					});
			offlistview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Off-clock tap: opens clockFragment with isstart false and no starttime. The
					// overtime values travel as strings, and the transaction is put on the back
					// stack so Back returns to this list.
					clockFragment clock = new clockFragment();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					Bundle args = new Bundle();
					int id = (Integer) offlists.get(position).get("id");
					String timeroundto = (String) offlists.get(position).get(
							"timeroundto");
					float rate = (Float) offlists.get(position).get("rate");
					String name = (String) offlists.get(position).get("name");
					args.putString("dailyOverFirstHour", offlists.get(position)
							.get("dailyOverFirstHour").toString());
					args.putString("dailyOverFirstTax", offlists.get(position)
							.get("dailyOverFirstTax").toString());
					args.putString("dailyOverSecondHour", offlists.get(position)
							.get("dailyOverSecondHour").toString());
					args.putString("dailyOverSecondTax", offlists.get(position)
							.get("dailyOverSecondTax").toString());
					args.putString("weeklyOverFirstHour", offlists.get(position)
							.get("weeklyOverFirstHour").toString());
					args.putString("weeklyOverFirstTax", offlists.get(position)
							.get("weeklyOverFirstTax").toString());
					args.putString("weeklyOverSecondHour", offlists.get(position)
							.get("weeklyOverSecondHour").toString());
					args.putString("weeklyOverSecondTax", offlists.get(position)
							.get("weeklyOverSecondTax").toString());

					args.putInt("id", id);
					args.putBoolean("isstart", false);
					args.putString("timeroundto", timeroundto);
					args.putFloat("rate", rate);
					args.putString("name", name);
					clock.setArguments(args);
					ft.replace(R.id.center_frame, clock);
					ft.addToBackStack(null);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
					send(2, id, name);
				}
			});
		}
	}

	public void setonlistview() {

		LinearLayout onlayout = (LinearLayout) view
				.findViewById(R.id.ontheclocklayout);
		// With no on-clock rows, the section is hidden and any pending ticker is removed, because
		// update would otherwise touch rows that are gone.
		if (onlists == null) {
			onlayout.setVisibility(View.GONE);
			hason = false;
			// A ticker posted before the reload has no on-clock rows left to update.
			handler.removeCallbacks(update);
			flag = false;
		} else {
			clientcount += onlists.size();
			hason = true;
			onlayout.setVisibility(View.VISIBLE);
			ListView onlistview = (ListView) view.findViewById(R.id.onlist);
			onlistview.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Fills workedtime and totalmoney before the adapter is created, so the first draw
			// already shows values.
			getworkedtime();
			onclockAdapter = new OnclockAdapter(getActivity(), onlists) {

			};
			onlistview.setAdapter(onclockAdapter);
			// Starts the ticker only if one is not already scheduled.
			if (!flag) {
				handler.post(update);
				flag = true;
			}
			onlistview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							int id = (Integer) onlists.get(position).get("id");
							String name = (String) onlists.get(position)
									.get("name");
							showdialog(id, name);
							return true;
						}

					});
			onlistview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// On-clock tap: same as the off-clock case, but isstart is true and starttime
					// carries the row's "date".
					clockFragment clock = new clockFragment();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();

					Bundle args = new Bundle();
					int id = (Integer) onlists.get(position).get("id");
					String timeroundto = (String) onlists.get(position).get(
							"timeroundto");
					float rate = (Float) onlists.get(position).get("rate");
					String starttime = (String) onlists.get(position).get("date");
					String name = (String) onlists.get(position).get("name");
					args.putString("dailyOverFirstHour", onlists.get(position)
							.get("dailyOverFirstHour").toString());
					args.putString("dailyOverFirstTax", onlists.get(position)
							.get("dailyOverFirstTax").toString());
					args.putString("dailyOverSecondHour", onlists.get(position)
							.get("dailyOverSecondHour").toString());
					args.putString("dailyOverSecondTax", onlists.get(position)
							.get("dailyOverSecondTax").toString());
					args.putString("weeklyOverFirstHour", onlists.get(position)
							.get("weeklyOverFirstHour").toString());
					args.putString("weeklyOverFirstTax", onlists.get(position)
							.get("weeklyOverFirstTax").toString());
					args.putString("weeklyOverSecondHour", onlists.get(position)
							.get("weeklyOverSecondHour").toString());
					args.putString("weeklyOverSecondTax", onlists.get(position)
							.get("weeklyOverSecondTax").toString());

					args.putInt("id", id);
					args.putString("name", name);
					args.putBoolean("isstart", true);
					args.putString("timeroundto", timeroundto);
					args.putFloat("rate", rate);
					args.putString("starttime", starttime);
					clock.setArguments(args);
					ft.replace(R.id.center_frame, clock);
					ft.addToBackStack(null);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
					send(2, id, name);
				}
			});
		}
	}

	/**
	 * For every on-clock row, takes the seconds from the row's "date" to now via
	 * VeDate.getTwoDayss, stores them as HH:MM:SS under workedtime, and stores the formatted
	 * earnings under totalmoney. timeroundto must start with a nonzero whole number of minutes, or
	 * the modulo below throws ArithmeticException; a last word of "down" trims partial units.
	 */
	public void getworkedtime() {
		for (int i = 0; i < onlists.size(); i++) {
			String workedtime = longtotime(VeDate.getTwoDayss((String) onlists
					.get(i).get("date"), VeDate.getStringDate()));
			onlists.get(i).remove("workedtime");
			onlists.get(i).put("workedtime", workedtime);

			float money;
			long worked = VeDate.getTwoDayss((String) onlists.get(i).get("date"),
					VeDate.getStringDate());
			float rate = Float.valueOf(onlists.get(i).get("rate").toString());
			String timeroundto = onlists.get(i).get("timeroundto").toString();
			String[] roundparts = timeroundto.split(" ");
			int timeround = Integer.parseInt(roundparts[0]);
			String starttime = onlists.get(i).get("date").toString();
			int id = Integer.valueOf(onlists.get(i).get("id").toString());
			boolean isdown;

			if (roundparts[roundparts.length - 1].equals("down")) {
				isdown = true;
			} else {
				isdown = false;
			}
			// Example: timeroundto "15 down" and 1000 s worked: the unit is 900 s, the remainder
			// is 100, and worked becomes 900.
			if (worked % (timeround * 60) > 0) {
				if (isdown) {
					worked = worked - (worked % (timeround * 60));
				} else
					worked = (worked - worked % (timeround * 60))
							+ worked % (timeround * 60);
			}
			float dailyOverFirstHour = Float.valueOf(onlists.get(i)
					.get("dailyOverFirstHour").toString());
			float dailyOverFirstTax = Float.valueOf(onlists.get(i)
					.get("dailyOverFirstTax").toString());
			float dailyOverSecondHour = Float.valueOf(onlists.get(i)
					.get("dailyOverSecondHour").toString());
			float dailyOverSecondTax = Float.valueOf(onlists.get(i)
					.get("dailyOverSecondTax").toString());
			float weeklyOverFirstHour = Float.valueOf(onlists.get(i)
					.get("weeklyOverFirstHour").toString());
			float weeklyOverFirstTax = Float.valueOf(onlists.get(i)
					.get("weeklyOverFirstTax").toString());
			float weeklyOverSecondHour = Float.valueOf(onlists.get(i)
					.get("weeklyOverSecondHour").toString());
			float weeklyOverSecondTax = Float.valueOf(onlists.get(i)
					.get("weeklyOverSecondTax").toString());
			// Day and week totals are passed as 0.
			money = settotalmonery(worked, rate, timeround, 0, 0, starttime,
					id, dailyOverFirstHour, dailyOverFirstTax,
					dailyOverSecondHour, dailyOverSecondTax,
					weeklyOverFirstHour, weeklyOverFirstTax,
					weeklyOverSecondHour, weeklyOverSecondTax);
			onlists.get(i).put("totalmoney", VeDate.floatpoint2(money));
		}

	}

	/**
	 * Converts seconds to zero-padded HH:MM:SS without wrapping hours, so 90061 gives "25:01:01";
	 * a negative input gives "--:--".
	 */
	public String longtotime(long sec) {
		long hh = sec / 60 / 60;
		long mm = (sec / 60) % 60;
		long ss = sec % 60;
		String time;
		if (sec < 0) {
			time = "--:--";
		} else {
			if (hh < 10) {
				time = "0" + hh;
			} else {
				time = hh + "";
			}
			if (mm < 10) {
				time += ":0" + mm;
			} else {
				time += ":" + mm;
			}
			if (ss < 10) {
				time += ":0" + ss;
			} else {
				time += ":" + ss;
			}
		}
		return time;
	}

	/**
	 * Clears flag along with the callback so onResume or setonlistview can schedule the ticker
	 * again.
	 */
	public void onPause() {
		handler.removeCallbacks(update);
		flag = false;
		super.onPause();
	}

	/**
	 * Restarts the ticker if the previous load had on-clock rows, then reloads. If the reload
	 * finds none, setonlistview removes the ticker again; if it finds some that were not there
	 * before, setonlistview starts it.
	 */
	public void onResume() {
		SharedPreferences sp = getActivity().getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		currencysymbol = sp.getString("symbol", "$");
		if (!flag) {
			if (hason) {
				handler.post(update);
				flag = true;
			}
		}
		initview();
		super.onResume();
	}

	/**
	 * Create opens AddClientsActivity with the client id as "uid". Delete asks for confirmation;
	 * the first dialog closes right away, without waiting for the answer.
	 */
	public void showdialog(final int id, final String name) {
		final View dialogview = View
				.inflate(getActivity(), R.layout.dialog_entry, null);
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(name);
		dialog.setContentView(dialogview);
		dialog.setCancelable(true);
		TextView crebtn = (TextView) dialogview.findViewById(R.id.createentry);
		TextView delbtn = (TextView) dialogview.findViewById(R.id.deleteentry);
		crebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("uid", id);
				it.setClass(getActivity(), AddClientsActivity.class);
				startActivity(it);
				dialog.dismiss();
			}
		});
		delbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Warning")
						.setMessage(
								"Delete this client will also delete all the logs and invoices associated with it!")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// On confirmation, removes the client's entries and then
										// the client itself, stops the ticker and rebuilds both
										// lists.
										DBManager db = new DBManager(
												getActivity());
										db.deleteentry(id);
										db.deleteClients(id);
										handler.removeCallbacks(update);
										flag = false;
										initview();

									}
								}).setNegativeButton("No", null).show();

				dialog.dismiss();
			}
		});

		dialog.show();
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Stops the ticker when the view goes away, since update refreshes the on-clock adapter.
		handler.removeCallbacks(update);
		flag = false;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * setPackage limits delivery to receivers in this app's own package.
	 */
	public void send(int msg) {
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("msg", msg);
		getActivity().sendBroadcast(intent);
	}

	public void send(int msg, int id, String name) {
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("msg", msg);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Charges whole rounding units, counting any partial unit as a full one, at timeround*rate/60
	 * per unit, where rate is per hour. Example: timeround 15, rate 20, 1000 s worked: 1000 % 900
	 * is nonzero, so 2 units at 5.0 make 10.0.
	 */
	public float settotalmonery(long workedtime, float rate, int timeround,
			int dayworkedtime, int weekworkedtime, String starttime, int id,
			float dailyOverFirstHour, float dailyOverFirstTax,
			float dailyOverSecondHour, float dailyOverSecondTax,
			float weeklyOverFirstHour, float weeklyOverFirstTax,
			float weeklyOverSecondHour, float weeklyOverSecondTax) {
		float totalmoney = 0f;
		float rateperround;
		float money = 0f;
		long rounds;
		int round = timeround * 60;

		if (workedtime % round == 0) {
			rounds = workedtime / round;
		} else {
			rounds = workedtime / round + 1;
		}
		rateperround = timeround * rate / 60;
		money = rounds * rateperround;

		// Rounds half-up to two decimals through BigDecimal and clamps results at or below zero to
		// 0.
		totalmoney = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();

		if (totalmoney <= 0) {
			totalmoney = 0;
		}
		return totalmoney;
	}
}
