/*
 * Covers the timesheet screens: the pay-period list, a period's entries in reportEntriesActivity,
 * the week and month pager pages, and the calendar. seed writes five clients, one per pay-period
 * style, each with the same four entries, so every view can be checked against hand-worked
 * periods. Rows are written straight through DBManager, and the screens are reached through the
 * side menu and the title drop-down. clickPeriod finds a row by client name and end label, checks
 * its totals, and returns the intent it starts. shownPage locates a pager page through the
 * fragment tag the pager adapter assigns.
 */
package com.example.hourskeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hourskeep.activity.Loginfo;
import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.activity.reportEntriesActivity;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.DateWidgetDayCell;
import com.obrevio.hourskeeperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The timesheet by pay period, the calendar, the week and month pages, a period's entries. */
@RunWith(RobolectricTestRunner.class)
public class TimesheetsTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * stly picks the pay-period style, and num1, num2 and paydate set where periods fall, as
	 * seed's pairs show: 1 weekly, 2 bi-weekly, 3 semi-monthly, 4 monthly and 5 every four weeks.
	 * Every overtime threshold and rate is "0", and the time rounds to the minute.
	 */
	static int client(String name, int stly, int num1, int num2, String paydate, String rate, String dailyhour, String dailytax) {
		Context c = RuntimeEnvironment.getApplication();
		ContentValues v = new ContentValues();
		v.put("clientName", name);
		v.put("ratePerHour", Float.valueOf(rate));
		v.put("timeRoundTo", "1 minute up");
		v.put("dailyOverFirstHour", dailyhour);
		v.put("dailyOverFirstTax", dailytax);
		for (String k : new String[] { "dailyOverSecondHour", "dailyOverSecondTax", "weeklyOverFirstHour",
				"weeklyOverFirstTax", "weeklyOverSecondHour", "weeklyOverSecondTax" }) {
			v.put(k, "0");
		}
		v.put("payPeriodStly", stly);
		v.put("payPeriodNum1", num1);
		v.put("payPeriodNum2", num2);
		v.put("payPeriodDate", paydate);
		new DBManager(c).addClient(v, 0);
		DBManager db = new DBManager(c);
		int id = db.selectclientid(name);
		// Closes this DBManager once the id is read; addClient above used a separate instance.
		db.closDb();
		return id;
	}

	/**
	 * Start and end are written as "day HH:MM:00", while the worked time and money are stored
	 * exactly as passed. Each call adds a row: seed's 20 calls produce the 75:00h total asserted
	 * below.
	 */
	static void entry(int client, String day, String from, String to, String worked, String money) {
		ContentValues v = new ContentValues();
		v.put("startTime", day + " " + from + ":00");
		v.put("endTime", day + " " + to + ":00");
		v.put("worked", worked);
		v.put("finalMoney", "0:00");
		v.put("notes", "");
		v.put("isNowTimeOn", false);
		v.put("ratePerHour", "10.00");
		v.put("isAlreadyFinish", true);
		v.put("client_Uid", client);
		v.put("totalMoney", money);
		v.put("isOverTime", false);
		new DBManager(RuntimeEnvironment.getApplication()).updateentry(v, 0);
	}

	/** One client per pay-period style, each with the same four entries over March and April 2024 (15h, $150). */
	static int seed() {
		// Per client, 8 + 4 + 2 + 1 = 15h and $150; five clients make 75h and $750.
		int weekly = client("Weekly", 1, 7, 31, "2024-01-01 00:00:00", "10", "0", "0"); // ends Saturday
		int[] ids = { weekly, client("Biweekly", 2, 1, 31, "2024-03-15 00:00:00", "10", "0", "0"),
				client("Semi", 3, 10, 25, "2024-01-01 00:00:00", "10", "0", "0"),
				client("Monthly", 4, 15, 31, "2024-01-01 00:00:00", "10", "0", "0"),
				client("Fourweek", 5, 1, 31, "2024-03-09 00:00:00", "10", "0", "0") };
		for (int id : ids) {
			entry(id, "2024-03-04", "09:00", "17:00", "8:00:00", "80.0"); // Mon
			entry(id, "2024-03-15", "09:00", "13:00", "4:00:00", "40.0"); // Fri
			entry(id, "2024-03-16", "10:00", "12:00", "2:00:00", "20.0"); // Sat
			entry(id, "2024-04-01", "09:00", "10:00", "1:00:00", "10.0"); // Mon
		}
		return weekly;
	}

	static SlidingActivity openPayPeriod() {
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		a.findViewById(R.id.text).performClick();
		idle();
		ListView menu = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.left_frame)).getListView();
		menu.performItemClick(row(menu, 1), 1, 1);
		idle();
		assertEquals("Pay Period", text(a.getWindow().getDecorView(), R.id.text));
		return a;
	}

	/** Clicks the period row of this client ending on this day and returns the intent it starts. */
	static Intent clickPeriod(SlidingActivity a, String name, String end, String size, String time, String money) {
		// Scans every row, not just those on screen, and checks the entry count, time and money
		// before clicking the matching row.
		ListView list = (ListView) a.findViewById(R.id.payperiodlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			if (text(r, R.id.periodname).equals(name) && text(r, R.id.periodtimebetween).equals(end)) {
				assertEquals(size, text(r, R.id.periodentrysize));
				assertEquals(time, text(r, R.id.periodtime));
				assertEquals(money, text(r, R.id.periodrate));
				list.performItemClick(r, i, i);
				Intent it = shadowOf(a).getNextStartedActivity();
				assertEquals(reportEntriesActivity.class.getName(), it.getComponent().getClassName());
				return it;
			}
		}
		// Reached only when no row matches both the name and the end label.
		throw new AssertionError("no row " + name + " " + end);
	}

	static void assertRange(Intent it, String start, String end) {
		// The extras cover whole days: the start at midnight and the end at 23:59:59.
		assertEquals(start + " 00:00:00", it.getStringExtra("starttime"));
		assertEquals(end + " 23:59:59", it.getStringExtra("endtime"));
	}

	@Test
	public void payPeriodsFollowEachStyle() {
		seed();
		SlidingActivity a = openPayPeriod();
		// Only periods holding entries are listed. Weekly has 3 (weeks of Mar 3, Mar 10 and Mar
		// 31), Biweekly 3 (Mar 2-15, Mar 16-29, Mar 30-Apr 12), Semi 3, Monthly 2 and Fourweek 2,
		// for 13 in all.
		assertEquals(13, ((ListView) a.findViewById(R.id.payperiodlist)).getAdapter().getCount());
		// the hours land in the view named money, the money in the one named time
		assertEquals("75:00h", text(a.getWindow().getDecorView(), R.id.payperiodmoney));
		assertEquals("$750.00", text(a.getWindow().getDecorView(), R.id.payperiodtime));
		// weekly, ending Saturday: Friday and Saturday share a Sunday-to-Saturday week
		assertRange(clickPeriod(a, "Weekly", "Sat, Mar 16, 2024", "2 entries", "6:00h", "$60.00"), "2024-03-10", "2024-03-16");
		// bi-weekly and every four weeks, anchored on the pay date
		assertRange(clickPeriod(a, "Biweekly", "Fri, Mar 15, 2024", "2 entries", "12:00h", "$120.00"), "2024-03-02", "2024-03-15");
		// Mar 10 to Apr 6 holds Mar 15, Mar 16 and Apr 1: 4 + 2 + 1 = 7h, $70. The bi-weekly Mar
		// 2-15 period holds 8 + 4 = 12h.
		assertRange(clickPeriod(a, "Fourweek", "Sat, Apr 06, 2024", "3 entries", "7:00h", "$70.00"), "2024-03-10", "2024-04-06");
		// semi-monthly on the 10th and 25th, monthly on the 15th
		assertRange(clickPeriod(a, "Semi", "Mon, Mar 25, 2024", "2 entries", "6:00h", "$60.00"), "2024-03-11", "2024-03-25");
		// Semi's Mar 11-25 period holds Mar 15 and 16 (6h); Monthly's Mar 16-Apr 15 period holds
		// Mar 16 and Apr 1, 2 + 1 = 3h.
		assertRange(clickPeriod(a, "Monthly", "Mon, Apr 15, 2024", "2 entries", "3:00h", "$30.00"), "2024-03-16", "2024-04-15");
	}

	@Test
	public void periodRowListsTheClientsEntriesWithInvoicedTotals() {
		int weekly = seed();
		Context c = RuntimeEnvironment.getApplication();
		DBManager db = new DBManager(c);
		ContentValues inv = new ContentValues();
		inv.put("title", "Invoice");
		inv.put("invoiceNO", "1");
		db.saveinvoice(inv);
		ContentValues mark = new ContentValues();
		// getinvoiceid is used as the id of the invoice just saved, so the marked entries link to
		// it.
		mark.put("invoice_Uid", db.getinvoiceid());
		mark.put("isInvoice", true);
		for (Map<String, Object> e : db.getentries(weekly)) {
			// Only Weekly's Mar 15 entry, worth $40, is marked as invoiced.
			if (e.get("startTime").toString().startsWith("2024-03-15")) {
				db.invoiceupdateentry(mark, (Integer) e.get("uid"));
			}
		}
		db.closDb();

		SlidingActivity a = openPayPeriod();
		Intent it = clickPeriod(a, "Weekly", "Sat, Mar 16, 2024", "2 entries", "6:00h", "$60.00");
		reportEntriesActivity r = Robolectric.buildActivity(reportEntriesActivity.class, it).setup().get();
		View v = r.getWindow().getDecorView();
		assertEquals("Weekly", text(v, R.id.reportentriestext));
		assertEquals("Mar 10-Mar 16, 2024", text(v, R.id.reportentriestext1));
		// The summary of $60 splits into $40 invoiced (Mar 15) and $20 not invoiced (Mar 16).
		assertEquals("$60.00", text(v, R.id.summary));
		assertEquals("$40.00", text(v, R.id.invoiced));
		assertEquals("$20.00", text(v, R.id.uninvoiced));
		ListView list = (ListView) r.findViewById(R.id.reportentrieslist);
		assertEquals(2, list.getAdapter().getCount());
		// Rows come newest first: Mar 16 at row 0, then Mar 15, whose paid marker shows because it
		// is invoiced.
		assertEquals("Mar 16, 2024", text(row(list, 0), R.id.dateymd));
		assertEquals("$20.00", text(row(list, 0), R.id.item_entryrate));
		assertEquals("Mar 15, 2024", text(row(list, 1), R.id.dateymd));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_clockpaid).getVisibility());
	}

	/** Chooses a row of the timesheet title's drop-down. */
	static void choose(SlidingActivity a, int i, String label) {
		a.findViewById(R.id.text).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.list);
		// Each option row is itself a TextView holding the label.
		assertEquals(label, ((TextView) row(options, i)).getText().toString());
		row(options, i).performClick();
		idle();
	}

	/** The view of the page the shown pager has on screen, which must be the given one. */
	static View shownPage(SlidingActivity a, int page) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(page, pager.getCurrentItem());
		// "android:switcher:<pager id>:<position>" is the tag the support FragmentPagerAdapter
		// gives its page fragments. assertSame checks that the view sits in this pager and is not
		// a leftover page.
		View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
		assertSame(pager, v.getParent());
		return v;
	}

	@Test
	public void weekAndMonthPagesGroupTheSameEntries() {
		seed();
		SlidingActivity a = openPayPeriod();
		// The week page groups the three weeks that hold entries, and the month page groups March
		// and April.
		String[][] heads = { { "Mar 03 - Mar 09, 2024", "Mar 10 - Mar 16, 2024", "Mar 31 - Apr 06, 2024" },
				{ "Mar 2024", "Apr 2024" } };
		// the week of Mar 10 and the month of March
		int[] lists = { 3, 1 };
		// Weekly's week of Mar 10 holds Mar 15 and 16: 6h, $60. Its March holds Mar 4, 15 and 16:
		// 14h, $140.
		String[][] firstrows = { { "Weekly", "2 entries", "6:00h", "$60.00" }, { "Weekly", "3 entries", "14:00h", "$140.00" } };
		for (int page = 0; page < 2; page++) {
			choose(a, 2 + page, page == 0 ? "Week" : "Month");
			View v = shownPage(a, page);
			assertEquals("75:00h", text(v, R.id.timesheetmoney));
			assertEquals("$750.00", text(v, R.id.timesheettime));
			ViewGroup groups = (ViewGroup) v.findViewById(R.id.timesheetlayout);
			// Each group adds a header followed by its list, so there are twice as many children
			// as groups and the lists sit at odd indexes: 3 is the second week's list, 1 is
			// March's.
			assertEquals(heads[page].length * 2, groups.getChildCount());
			for (int g = 0; g < heads[page].length; g++) {
				assertEquals(heads[page][g], ((TextView) groups.getChildAt(2 * g)).getText().toString());
				// Every group lists one row per client, five in all, each with the client's name
				// in dateymd.
				assertEquals(5, ((ListView) groups.getChildAt(2 * g + 1)).getAdapter().getCount());
			}
			View r = row((ListView) groups.getChildAt(lists[page]), 0);
			assertEquals(firstrows[page][0], text(r, R.id.dateymd));
			assertEquals(firstrows[page][1], text(r, R.id.entrysincetime));
			assertEquals(firstrows[page][2], text(r, R.id.entrytime));
			assertEquals(firstrows[page][3], text(r, R.id.item_entryrate));
			if (page == 0) {
				// Switches back to Pay Period to check that the list is unchanged; the next loop
				// pass then chooses Month.
				choose(a, 0, "Pay Period");
				assertEquals(13, ((ListView) a.findViewById(R.id.payperiodlist)).getAdapter().getCount());
			}
		}
		// the menu's Pay Period row reopens the month page
		a.findViewById(R.id.Left).performClick();
		idle();
		ListView menu = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.left_frame)).getListView();
		menu.performItemClick(row(menu, 1), 1, 1);
		idle();
		shownPage(a, 1);
	}

	static String day(Calendar cal) {
		// %tF prints yyyy-MM-dd, the same day form that entry writes and that the cells are keyed
		// by.
		return String.format("%tF", cal);
	}

	static boolean draws(View cell, String s) {
		// The cell must already be laid out, since its width and height size the bitmap. The
		// method then checks whether any text drawn on the canvas equals s exactly.
		Canvas canvas = new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888));
		cell.draw(canvas);
		ShadowCanvas sc = shadowOf(canvas);
		for (int i = 0; i < sc.getTextHistoryCount(); i++) {
			if (sc.getDrawnTextEvent(i).text.equals(s)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void calendarMarksDaysWithEntriesAndListsAChosenDay() {
		Calendar tenth = Calendar.getInstance();
		// Uses the 10th and 20th of the current month, so both days appear on the calendar that
		// opens on today.
		tenth.set(Calendar.DAY_OF_MONTH, 10);
		Calendar twentieth = (Calendar) tenth.clone();
		twentieth.set(Calendar.DAY_OF_MONTH, 20);
		int acme = client("Acme", 1, 1, 31, "2024-01-01 00:00:00", "10", "0", "0");
		int beta = client("Beta", 1, 1, 31, "2024-01-01 00:00:00", "10", "0", "0");
		// The 10th holds 8:00 + 1:30 = 9:30h and $80 + $15 = $95; the 20th holds 2:00h.
		entry(acme, day(tenth), "09:00", "17:00", "8:00:00", "80.0");
		entry(beta, day(tenth), "18:00", "19:30", "1:30:00", "15.0");
		entry(acme, day(twentieth), "09:00", "11:00", "2:00:00", "20.0");

		SlidingActivity a = openPayPeriod();
		choose(a, 1, "Calendar");

		Map<String, DateWidgetDayCell> cells = new HashMap<String, DateWidgetDayCell>();
		ViewGroup weeks = (ViewGroup) a.findViewById(R.id.calendarmain);
		for (int w = 0; w < weeks.getChildCount(); w++) {
			ViewGroup week = (ViewGroup) weeks.getChildAt(w);
			for (int d = 0; d < week.getChildCount(); d++) {
				DateWidgetDayCell cell = (DateWidgetDayCell) week.getChildAt(d);
				cells.put(day(cell.getDate()), cell);
			}
		}
		Calendar eleventh = (Calendar) tenth.clone();
		eleventh.add(Calendar.DAY_OF_MONTH, 1);
		DateWidgetDayCell cell10 = cells.get(day(tenth)), cell11 = cells.get(day(eleventh)), cell20 = cells.get(day(twentieth));
		assertTrue(draws(cell10, "9:30h"));
		assertTrue(draws(cell20, "2:00h"));
		// A day with no entries draws its day number but no hours label.
		assertFalse(draws(cell11, "0:00h"));
		assertTrue(draws(cell11, "11"));

		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap, which selects the 10th.
		cell10.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cell10.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		View v = a.getWindow().getDecorView();
		assertEquals("9:30h", text(v, R.id.calendartext2));
		assertEquals("$95.00", text(v, R.id.calendartext3));
		ListView list = (ListView) a.findViewById(R.id.list);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(list, i), R.id.dateymd));
		}
		// Beta's 18:00 entry is listed before Acme's 09:00 one.
		assertEquals("[Beta, Acme]", names.toString());

		// "+" logs an entry on the chosen day
		a.findViewById(R.id.add).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Loginfo.class.getName(), it.getComponent().getClassName());
		// The new entry's start time is the chosen cell's date, in milliseconds.
		assertEquals(cell10.getDate().getTimeInMillis(), it.getLongExtra("starttime", 0));
	}
}
