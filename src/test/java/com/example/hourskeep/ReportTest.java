/*
 * Seeds clients and finished entries straight through DBManager, opens the report from the side
 * menu of SlidingActivity, and reads its totals and rows back as text. The tests cover hour
 * shares, the switch to amounts, week navigation, a period with nothing worked, and the month
 * choice in the title drop-down. The static helpers here (idle, menu, pick, text, addClient,
 * addEntry, TODAY) are imported by the other test classes.
 */
package com.example.hourskeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.activity.reportEntriesActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.obrevio.hourskeeperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The report of hours and amounts per client, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Computed once when the class loads, so every entry dated TODAY in a run uses the same day
	 * string.
	 */
	static final String TODAY = VeDate.getStringDateShort();

	static int addClient(String name, String rate) {
		ContentValues v = new ContentValues();
		v.put("clientName", name);
		v.put("ratePerHour", rate);
		new DBManager(RuntimeEnvironment.getApplication()).addClient(v, 0);
		// The id is looked up by name, so each test gives its clients distinct names.
		return new DBManager(RuntimeEnvironment.getApplication()).selectclientid(name);
	}

	/**
	 * Every entry spans 09:00 to 17:00, but the worked time and money are stored independently.
	 * The report sums these stored values, as the 3:00 and 1:00 entries in
	 * reportSharesHoursThenAmounts show.
	 */
	static void addEntry(int client, String day, String worked, String money) {
		ContentValues v = new ContentValues();
		v.put("startTime", day + " 09:00:00");
		v.put("endTime", day + " 17:00:00");
		v.put("worked", worked);
		v.put("totalMoney", money);
		v.put("ratePerHour", "10");
		v.put("client_Uid", client);
		v.put("isNowTimeOn", false);
		v.put("isAlreadyFinish", true);
		v.put("isOverTime", false);
		new DBManager(RuntimeEnvironment.getApplication()).createntry(v);
	}

	static void idle() {
		// Runs every task queued on the main looper, so work posted by clicks or fragment changes
		// is done before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side menu from the title and chooses a row (0 Clients .. 3 Report). */
	static void menu(FragmentActivity a, int row) {
		a.findViewById(R.id.text).performClick();
		idle();
		pick(a, row);
	}

	/** Chooses a row of the open side menu. */
	static void pick(FragmentActivity a, int row) {
		// The menu is the ListFragment in left_frame. The click passes a freshly built row view,
		// with the row index as both position and id.
		ListView list = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.left_frame)).getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Each report row as "name weight see". */
	static String rows(Activity a) {
		// The third column shows hours or an amount, depending on the mode shown; each row ends
		// with ';'. Rows are built with getView(i, null, list), so all of them are read, not just
		// those on screen.
		ListView list = (ListView) a.findViewById(R.id.reportlist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.reportitemclientnam)).append(' ').append(text(row, R.id.reportitemweight))
					.append(' ').append(text(row, R.id.reportitemsee)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void reportSharesHoursThenAmounts() {
		int a = addClient("Acme", "10");
		int b = addClient("Bolt", "40");
		addEntry(a, TODAY, "03:00:00", "30");
		addEntry(b, TODAY, "01:00:00", "40");
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		menu(activity, 3);

		assertEquals("Report", text(activity, R.id.text));
		// Hours add up to 3:00 + 1:00 = 4:00h and money to 30 + 40 = $70.00; the hour shares are
		// 3/4 = 75.0% and 1/4 = 25.0%.
		assertEquals("4:00h", text(activity, R.id.main_charts_allexpense_tv));
		assertEquals("$70.00", text(activity, R.id.main_charts_allincome_tv));
		assertEquals("Acme 75.0% 3:00h;Bolt 25.0% 1:00h;", rows(activity));
		ListView list = (ListView) activity.findViewById(R.id.reportlist);
		View first = list.getAdapter().getView(0, null, list);
		// the first client takes the first colour of the palette
		assertEquals(Color.parseColor("#6A5ACD"),
				((ColorDrawable) first.findViewById(R.id.reportitemcolor).getBackground()).getColor());

		activity.findViewById(R.id.main_charts_income_lv).performClick();
		// Amount shares are 40/70 = 57.14% and 30/70 = 42.86%. Row order follows the chosen
		// measure, with the larger share first in both modes.
		assertEquals("Bolt 57.14% $40.00;Acme 42.86% $30.00;", rows(activity));

		// After the switch, row 0 is Bolt, so the started intent must carry b as "clientid".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(reportEntriesActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(b, it.getIntExtra("clientid", 0));
	}

	@Test
	public void previousAndNextWeek() {
		int a = addClient("Acme", "10");
		addEntry(a, TODAY, "03:00:00", "30");
		// getNextDay with "-7" gives the date one week before TODAY, so this entry falls in the
		// previous week.
		String lastweek = VeDate.getNextDay(TODAY, "-7");
		addEntry(a, lastweek, "02:00:00", "20");
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		menu(activity, 3);

		activity.findViewById(R.id.reportforword).performClick();
		// The header is the week's first day cut to its first six characters, then " - ", then the
		// week's last day in full, both derived from lastweek.
		assertEquals(VeDate.getEDate(VeDate.getWeek(lastweek, "0")).substring(0, 6) + " - "
				+ VeDate.getEDate(VeDate.getWeek(lastweek, "6")), text(activity, R.id.reporttime));
		assertEquals("Acme 100.0% 2:00h;", rows(activity));
		assertEquals("$20.00", text(activity, R.id.main_charts_allincome_tv));

		// Going back the other way returns to the current week, which holds only the 3:00 entry.
		activity.findViewById(R.id.reportbackword).performClick();
		assertEquals("3:00h", text(activity, R.id.main_charts_allexpense_tv));
	}

	/** A job rounded down to nothing: no minutes and no money to share. */
	@Test
	public void aPeriodOfNothingWorkedSharesNothing() {
		// Both the stored time and the money are zero, so each total is zero. The single row shows
		// 0.0% in both modes rather than failing on a zero total.
		addEntry(addClient("Acme", "10"), TODAY, "0:00:00", "0.0");
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		menu(activity, 3);
		assertEquals("Acme 0.0% 0:00h;", rows(activity));
		activity.findViewById(R.id.main_charts_income_lv).performClick();
		assertEquals("Acme 0.0% $0.00;", rows(activity));
	}

	@Test
	public void titleDropDownChoosesMonth() {
		int a = addClient("Acme", "10");
		addEntry(a, TODAY, "03:00:00", "30");
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		menu(activity, 3);

		activity.findViewById(R.id.text).performClick();
		idle();
		// The drop-down opens in its own window, so the newest window view is searched for its
		// list; option 1 is Month.
		ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView options = (ListView) windows.get(windows.size() - 1).findViewById(R.id.list);
		View month = options.getAdapter().getView(1, null, options);
		assertEquals("Month", text(month, R.id.item_text));
		month.performClick();
		idle();
		assertEquals(VeDate.getEDatenoday(TODAY), text(activity, R.id.reporttime));
		// Only the entry dated TODAY falls in this month's range, giving $30.00.
		assertEquals("$30.00", text(activity, R.id.main_charts_allincome_tv));

		// Report chosen again from the menu keeps showing the month
		activity.findViewById(R.id.Left).performClick();
		// On the report screen the title opens the period drop-down, so the side menu is reached
		// through the R.id.Left button here, and then row 3 is picked.
		idle();
		pick(activity, 3);
		assertEquals(VeDate.getEDatenoday(TODAY), text(activity, R.id.reporttime));
	}
}
