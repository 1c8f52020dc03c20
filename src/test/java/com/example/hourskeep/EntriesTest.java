/*
 * Robolectric tests of logging, editing and deleting time entries through the Loginfo activity and
 * a client's entry list in SlidingActivity. Static helpers seed entries and an invoice straight
 * through DBManager, with dates set relative to today. Each test opens the client with the
 * ClockTest helpers and follows the started intent into a Loginfo built from that same intent. It
 * then sets times through dialogs, saves, and reads the stored rows back. A system property
 * switches on real spinner selection before each test and is cleared after it.
 */
package com.example.hourskeep;

import static com.example.hourskeep.ClockTest.addClient;
import static com.example.hourskeep.ClockTest.idle;
import static com.example.hourskeep.ClockTest.openClient;
import static com.example.hourskeep.ClockTest.pick;
import static com.example.hourskeep.ClockTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.example.hourskeep.activity.Loginfo;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** Log an entry by hand in Loginfo, edit an invoiced one, delete one. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

	@Before
	public void realSpinnerSelection() {
		// Robolectric reads this property when the activity is built, so it must be set before any
		// test builds one.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void clearSpinnerSelection() {
		// The property is process-wide, so clearing it keeps it from reaching later test classes
		// that run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Returns the date offset days from today in VeDate's short format. For example, -1 gives
	 * yesterday, and tests use it both to seed rows and to build expected start and end strings.
	 */
	static String day(int offset) {
		return VeDate.getNextDay(VeDate.getStringDateShort(), String.valueOf(offset));
	}

	static void addEntry(int client, int dayOffset, String worked, String money) {
		ContentValues v = new ContentValues();
		v.put("startTime", day(dayOffset) + " 09:00:00");
		// The end hour is 9 plus the hour part of worked, so "2:00:00" ends at 11:00:00. Only the
		// hour part is used.
		v.put("endTime", day(dayOffset) + " " + (9 + Integer.parseInt(worked.split(":")[0])) + ":00:00");
		v.put("worked", worked);
		v.put("totalMoney", money);
		v.put("ratePerHour", 20f);
		v.put("client_Uid", client);
		v.put("isNowTimeOn", false);
		v.put("isAlreadyFinish", true);
		v.put("finalMoney", "0:00");
		v.put("notes", "");
		// Id 0 is passed for a new row, as the other seeding helpers do.
		new DBManager(RuntimeEnvironment.getApplication()).updateentry(v, 0);
	}

	/** Two entries of the client (1 h yesterday, 2 h the day before) on one invoice: 60.00, 10% tax, 5.00 off. */
	static int invoiceTwoEntries(int client) {
		// At 20 an hour, 1 h gives 20.0 and 2 h gives 40.0, which makes the 60.00 subtotal below.
		addEntry(client, -1, "1:00:00", "20.0");
		addEntry(client, -2, "2:00:00", "40.0");
		ContentValues v = new ContentValues();
		v.put("title", "Work");
		v.put("invoiceNO", "1");
		v.put("parentUid", client);
		v.put("subtotal", "60.00");
		v.put("tax", "0.1");
		v.put("discout", "5.00");
		v.put("paidDue", "0.00");
		// 60.00 plus 10% tax (6.00) less 5.00 gives 61.00.
		v.put("toTalDue", "61.00");
		v.put("balanceDue", 61f);
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.saveinvoice(v);
		// The id is read right after the save and taken as the id of the invoice just saved.
		int invoice = db.getinvoiceid();
		ContentValues on = new ContentValues();
		on.put("invoice_Uid", invoice);
		on.put("isInvoice", true);
		// Links every entry of the client to the invoice, so the helper expects the client to have
		// only these two entries.
		for (Map<String, Object> e : new DBManager(RuntimeEnvironment.getApplication()).getentries(client)) {
			db.invoiceupdateentry(on, (Integer) e.get("uid"));
		}
		return invoice;
	}

	static Loginfo follow(Activity from) {
		// Pops the intent the last click started. Building Loginfo from it gives the activity the
		// extras the app passed.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(Loginfo.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(Loginfo.class, it).setup().get();
	}

	static void setTime(Loginfo log, int button, int hour, int minute) {
		log.findViewById(button).performClick();
		// The button is expected to open a TimePickerDialog as the latest dialog. The positive
		// button applies the time, and idle runs the work it posts.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Reads the invoice row with this id as a map from column name to value.
	 */
	static Map<String, Object> invoice(int id) {
		return new DBManager(RuntimeEnvironment.getApplication()).getinvoice("", id);
	}

	@Test
	public void newEntryWithStartEndAndBreakSavesWorkedTimeAndMoney() {
		int id = addClient("Acme", "15 minutes up");
		SlidingActivity a = openClient("Acme");
		a.findViewById(R.id.add).performClick();
		Loginfo log = follow(a);

		log.findViewById(R.id.starttimelog).performClick();
		// ClockTest's pick chooses yesterday at 09:00, which the stored startTime below confirms.
		pick(-1, 9, 0);
		log.findViewById(R.id.endtimelog).performClick();
		pick(-1, 11, 10);
		// 09:00 to 11:10 is 130 minutes, shown before any break.
		assertEquals("2:10", text(log.getWindow().getDecorView(), R.id.durationlog));
		setTime(log, R.id.breaktimelog, 0, 30);
		assertEquals("0:30", text(log.getWindow().getDecorView(), R.id.breaktimelog));
		log.findViewById(R.id.savelog).performClick();

		assertTrue(log.isFinishing());
		// 100 minutes net: seven started quarter hours of 5.00
		Map<String, Object> e = new DBManager(log).getentries(id).get(0);
		assertEquals(day(-1) + " 09:00:00", e.get("startTime"));
		assertEquals(day(-1) + " 11:10:00", e.get("endTime"));
		// 100 net minutes round up to 105 minutes, which is stored as worked.
		assertEquals("1:45:00", e.get("date"));
		assertEquals("35.0", e.get("totalmoney"));
	}

	@Test
	public void aRefusedBreakIsDroppedAndAnEmptiedSpanSavesNothing() {
		int id = addClient("Acme", "15 minutes up");
		SlidingActivity a = openClient("Acme");
		a.findViewById(R.id.add).performClick();
		Loginfo log = follow(a);
		// The duration is set to 1:00, then a 2:00 break longer than it is refused and the field
		// is reset.
		setTime(log, R.id.durationlog, 1, 0);
		setTime(log, R.id.breaktimelog, 2, 0);
		assertEquals("00:00", text(log.getWindow().getDecorView(), R.id.breaktimelog));
		setTime(log, R.id.durationlog, 3, 0);
		log.findViewById(R.id.savelog).performClick();
		// The later 3:00 duration is saved with no break subtracted, so the refused break was not
		// kept.
		assertEquals("3:00:00", new DBManager(log).getentries(id).get(0).get("date"));

		// a new start moves the end onto it, leaving a break longer than the span
		a.findViewById(R.id.add).performClick();
		log = follow(a);
		setTime(log, R.id.durationlog, 1, 0);
		setTime(log, R.id.breaktimelog, 0, 30);
		log.findViewById(R.id.starttimelog).performClick();
		pick(-1, 9, 0);
		// The duration reads 0:00, so the 30-minute break exceeds the span. Saving then stores
		// nothing and the count stays at 1.
		assertEquals("0:00", text(log.getWindow().getDecorView(), R.id.durationlog));
		log.findViewById(R.id.savelog).performClick();
		assertEquals(1, new DBManager(log).getentries(id).size());
	}

	@Test
	public void saveWithNoClientAsksForOneThenTheChosenClientIsUsed() {
		int id = addClient("Acme", "15 minutes up");
		// A clientid of 0 starts the form with no client, so saving must only raise the alert and
		// leave the activity open.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Loginfo.class).putExtra("clientid", 0);
		Loginfo log = Robolectric.buildActivity(Loginfo.class, it).setup().get();
		log.findViewById(R.id.savelog).performClick();
		assertEquals("Please Choose A Client", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(log.isFinishing());

		log.findViewById(R.id.logclient).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = (ListView) chooser.findViewById(R.id.currencylist);
		// The first row is Acme, the only client. Choosing it fills in the name and its 20.00
		// rate.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Acme", text(log.getWindow().getDecorView(), R.id.logclient));
		assertEquals("20.00", text(log.getWindow().getDecorView(), R.id.ratelog));
		setTime(log, R.id.durationlog, 1, 0);
		log.findViewById(R.id.savelog).performClick();
		assertTrue(log.isFinishing());
		// 1 h at 20.00 gives 20.0.
		assertEquals("20.0", new DBManager(log).getentries(id).get(0).get("totalmoney"));
	}

	@Test
	public void editingAnInvoicedEntryRecomputesTheInvoice() {
		int id = addClient("Acme", "15 minutes up");
		int invoice = invoiceTwoEntries(id);
		SlidingActivity a = openClient("Acme");
		ListView entries = (ListView) a.findViewById(R.id.entries);
		// Row 0 is yesterday's 1 h entry, as the 1:00 below shows. getentries(id).get(0) further
		// down also reads that entry.
		entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
		Loginfo log = follow(a);
		assertEquals("1:00", text(log.getWindow().getDecorView(), R.id.durationlog));
		setTime(log, R.id.durationlog, 2, 0);
		log.findViewById(R.id.savelog).performClick();

		assertEquals("40.0", new DBManager(log).getentries(id).get(0).get("totalmoney"));
		// 80.00 plus 10% tax less 5.00
		Map<String, Object> inv = invoice(invoice);
		// The edited 2 h (40.00) plus the other 40.00 gives 80.00. Adding 8.00 tax and taking off
		// 5.00 gives 83.00.
		assertEquals("80.00", inv.get("subtotal"));
		assertEquals("83.00", inv.get("toTalDue"));
		assertEquals(83f, (Float) inv.get("balanceDuenum"), 0.001);
	}

	@Test
	public void deleteRemovesTheEntryAndTakesItOffItsInvoice() {
		int id = addClient("Acme", "15 minutes up");
		int invoice = invoiceTwoEntries(id);
		SlidingActivity a = openClient("Acme");
		ListView entries = (ListView) a.findViewById(R.id.entries);
		// The long-click listener is called directly with a null view and position 0.
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteentry).performClick();
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warn).getMessage().toString().contains("removed from the associated invoice"));
		warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The adapter drops the row at once, and only the 2 h entry stays in the database.
		assertEquals(1, entries.getAdapter().getCount());
		ArrayList<Map<String, Object>> left = new DBManager(a).getentries(id);
		assertEquals(1, left.size());
		assertEquals("2:00:00", left.get(0).get("date"));
		// 40.00 plus 10% tax less 5.00
		assertEquals("39.00", invoice(invoice).get("toTalDue"));

		// the last one goes with its row and its emptied invoice
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteentry).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Once the last entry goes, the list has no adapter and getentries returns null rather
		// than an empty list.
		assertNull(entries.getAdapter());
		assertNull(new DBManager(a).getentries(id));
	}
}
