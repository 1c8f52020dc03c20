package com.example.hourskeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.obrevio.hourskeeperfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

/** Clock in and out from a client's clock screen. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

	static final String[] OVERTIME = { "dailyOverFirstHour", "dailyOverFirstTax", "dailyOverSecondHour",
			"dailyOverSecondTax", "weeklyOverFirstHour", "weeklyOverFirstTax", "weeklyOverSecondHour",
			"weeklyOverSecondTax" };

	/** A Gallery tells its listener after layout, as on a device, not inside setSelection. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void clearSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** A client at 20 an hour with the given rounding; returns its id. */
	static int addClient(String name, String round) {
		ContentValues v = new ContentValues();
		v.put("clientName", name);
		v.put("ratePerHour", 20f);
		v.put("timeRoundTo", round);
		for (String k : OVERTIME) {
			v.put(k, "0");
		}
		new DBManager(RuntimeEnvironment.getApplication()).addClient(v, 0);
		return new DBManager(RuntimeEnvironment.getApplication()).selectclientid(name);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app and taps the off-the-clock row of the named client. */
	static SlidingActivity openClient(String name) {
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		ListView off = (ListView) a.findViewById(R.id.offlist);
		for (int i = 0; i < off.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) off.getAdapter().getItem(i)).get("name"))) {
				off.performItemClick(off.getAdapter().getView(i, null, off), i, i);
			}
		}
		idle();
		return a;
	}

	/** In the open date_time_dialog: day offset from today, hour and minute, then Set. */
	static void pick(int day, int hour, int minute) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((Gallery) d.findViewById(R.id.gallery)).setSelection(10000 + day);
		TimePicker t = (TimePicker) d.findViewById(R.id.timepicker);
		t.setHour(hour);
		t.setMinute(minute);
		idle();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int image(SlidingActivity a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void clockInPutsTheClientOnTheClockAndItsTimeTicks() throws Exception {
		int id = addClient("Acme", "15 minutes up");
		SlidingActivity a = openClient("Acme");
		assertEquals("Acme", text(a.getWindow().getDecorView(), R.id.text));

		a.findViewById(R.id.Clockin).performClick();
		idle();
		assertEquals(R.drawable.btn_clock_out, image(a, R.id.Clockin));
		assertEquals(R.drawable.clock_out_at, image(a, R.id.Clockinat));
		assertEquals(View.VISIBLE, a.findViewById(R.id.timerunsince).getVisibility());
		assertEquals(id, new DBManager(a).selectOntimeClients().get(0).get("id"));

		a.findViewById(R.id.text).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ontheclocklayout).getVisibility());
		ListView on = (ListView) a.findViewById(R.id.onlist);
		assertEquals("Acme", text(on.getChildAt(0), R.id.item_clientnameon));
		String before = text(on.getChildAt(0), R.id.item_time);
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(before, text(on.getChildAt(0), R.id.item_time));
		// the screens tell each other of the tapped client inside the app only
		for (Intent sent : shadowOf(a.getApplication()).getBroadcastIntents()) {
			assertEquals(a.getPackageName(), sent.getPackage());
		}
	}

	@Test
	public void aClientClockedOutWhileTheListWasHiddenStopsItsTicker() {
		int id = addClient("Acme", "15 minutes up");
		ContentValues run = new ContentValues();
		run.put("startTime", VeDate.getStringDate());
		run.put("client_Uid", id);
		run.put("isNowTimeOn", 1);
		new DBManager(RuntimeEnvironment.getApplication()).createntry(run);
		ActivityController<SlidingActivity> c = Robolectric.buildActivity(SlidingActivity.class).setup();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.ontheclocklayout).getVisibility());
		c.pause();
		new DBManager(c.get()).deleteontimeentry(id);
		c.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, c.get().findViewById(R.id.ontheclocklayout).getVisibility());
	}

	/** Clocks the named client in and out through the two "at" dialogs, yesterday 9:00 to 10:20. */
	static ListView clockInAndOutAt(String name) {
		SlidingActivity a = openClient(name);
		a.findViewById(R.id.Clockinat).performClick();
		pick(-1, 9, 0);
		a.findViewById(R.id.Clockinat).performClick();
		pick(-1, 10, 20);
		assertEquals(R.drawable.btn_clock_in, image(a, R.id.Clockin));
		return (ListView) a.findViewById(R.id.entries);
	}

	@Test
	public void clockInAtStartsFromTheChosenMoment() {
		addClient("Acme", "15 minutes up");
		SlidingActivity a = openClient("Acme");
		a.findViewById(R.id.Clockinat).performClick();
		pick(-1, 9, 5);
		String yesterday = VeDate.getNextDay(VeDate.getStringDateShort(), "-1");
		assertEquals(yesterday + " 09:05:00", new DBManager(a).selectOntimeClients().get(0).get("date"));
		assertEquals("since 9:05 AM", text(a.getWindow().getDecorView(), R.id.timerunsince));
	}

	@Test
	public void clockOutSavesWorkedTimeAndMoneyRoundedUp() {
		int id = addClient("Up", "15 minutes up");
		ListView entries = clockInAndOutAt("Up");
		// 80 minutes: six quarter hours of 5.00
		Map<String, Object> e = new DBManager(entries.getContext()).getentries(id).get(0);
		assertEquals("1:30:00", e.get("date"));
		assertEquals("30.0", e.get("totalmoney"));
		View row = entries.getAdapter().getView(0, null, entries);
		assertEquals("1:30h", text(row, R.id.entrytime));
		assertEquals("$30.00", text(row, R.id.item_entryrate));
		assertNull(new DBManager(entries.getContext()).selectOntimeClients());
	}

	@Test
	public void clockOutSavesWorkedTimeAndMoneyRoundedDown() {
		int id = addClient("Down", "15 minutes down");
		ListView entries = clockInAndOutAt("Down");
		Map<String, Object> e = new DBManager(entries.getContext()).getentries(id).get(0);
		assertEquals("1:15:00", e.get("date"));
		assertEquals("25.0", e.get("totalmoney"));
	}
}
