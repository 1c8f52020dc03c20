package com.example.hourskeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.hourskeep.activity.AddClientsActivity;
import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.obrevio.hourskeeperfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Add, edit and delete a client from the client list, with the lite limit. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

	ActivityController<SlidingActivity> main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(SlidingActivity.class).setup();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// "+" in the title bar opens the add screen; null when no screen was started
	ActivityController<AddClientsActivity> plus() {
		main.get().findViewById(R.id.add).performClick();
		idle();
		Intent it = shadowOf(main.get()).getNextStartedActivity();
		return it == null ? null : Robolectric.buildActivity(AddClientsActivity.class, it).setup();
	}

	// fills name and rate, saves and comes back to the list
	void save(ActivityController<AddClientsActivity> add, String name, String rate) {
		AddClientsActivity a = add.get();
		((EditText) a.findViewById(R.id.clientname)).setText(name);
		((EditText) a.findViewById(R.id.rateperhour)).setText(rate);
		a.findViewById(R.id.save).performClick();
		idle();
		if (a.isFinishing()) {
			main.pause().resume();
			idle();
		}
	}

	ListView offlist() {
		return (ListView) main.get().findViewById(R.id.offlist);
	}

	String row(int i) {
		ListView list = offlist();
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.item_clientnameoff)).getText() + " "
				+ ((TextView) v.findViewById(R.id.item_rateperhouroff)).getText();
	}

	// long press on an off-the-clock row, then Edit or Delete of dialog_entry
	void longPress(int i, int choice) {
		ListView list = offlist();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
	}

	int clientId(String name) {
		DBManager db = new DBManager(main.get());
		int id = db.selectclientid(name);
		db.closDb();
		return id;
	}

	Object entries(int id) {
		DBManager db = new DBManager(main.get());
		Object list = db.getentries(id);
		db.closDb();
		return list;
	}

	@Test
	public void addShowsClientOffTheClockWithItsRate() {
		save(plus(), "Acme", "25.50");
		assertEquals(View.GONE, main.get().findViewById(R.id.noclient).getVisibility());
		assertEquals(1, offlist().getAdapter().getCount());
		assertEquals("Acme $25.50/h", row(0));
	}

	@Test
	public void editChangesTheRow() {
		save(plus(), "Acme", "25.50");
		longPress(0, R.id.createentry);
		Intent it = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AddClientsActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<AddClientsActivity> edit = Robolectric.buildActivity(AddClientsActivity.class, it).setup();
		assertEquals("Acme", ((EditText) edit.get().findViewById(R.id.clientname)).getText().toString());
		assertEquals("25.50", ((EditText) edit.get().findViewById(R.id.rateperhour)).getText().toString());
		save(edit, "Acme Ltd", "30.00");
		assertEquals(1, offlist().getAdapter().getCount());
		assertEquals("Acme Ltd $30.00/h", row(0));
	}

	@Test
	public void emptyAndDuplicateNamesAreRefused() {
		save(plus(), "Acme", "10.00");
		ActivityController<AddClientsActivity> add = plus();
		save(add, "  ", "10.00");
		assertEquals("Please enter a client name.", ShadowToast.getTextOfLatestToast());
		assertFalse(add.get().isFinishing());
		save(add, "Acme", "10.00");
		assertEquals("A client with this name already exists.", ShadowToast.getTextOfLatestToast());
		assertFalse(add.get().isFinishing());
		assertEquals(1, offlist().getAdapter().getCount());
	}

	@Test
	public void liteVersionStopsAtTwoClients() {
		save(plus(), "Acme", "10.00");
		save(plus(), "Beta", "12.00");
		assertNull(plus());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Time to Upgrade?", shadowOf(dialog).getTitle().toString());
		assertEquals(2, offlist().getAdapter().getCount());
	}

	@Test
	public void choosersSaveWhatTheReadersParse() {
		ActivityController<AddClientsActivity> add = plus();
		AddClientsActivity a = add.get();
		a.findViewById(R.id.timeroundrel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		assertEquals("15 minutes down", ((TextView) a.findViewById(R.id.timetroundto)).getText().toString());

		a.findViewById(R.id.dailyovertimerel).performClick();
		Dialog tiers = ShadowDialog.getLatestDialog();
		tiers.findViewById(R.id.overtime1).performClick();
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		options.getAdapter().getView(1, null, options).performClick();
		idle();
		((EditText) tiers.findViewById(R.id.applyafter1)).setText("8");
		tiers.findViewById(R.id.done).performClick();
		assertEquals("1.5x after 8h", ((TextView) a.findViewById(R.id.dailyovertime)).getText().toString());

		// weekly: payPeriodFragment asks getWeek for day paynum1-1 of a Sunday-first week
		a.findViewById(R.id.payperiod).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.periodweekly).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) days.findViewById(R.id.numberpicker1)).setValue(6);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Weekly, Friday", ((TextView) a.findViewById(R.id.payperiod)).getText().toString());

		a.findViewById(R.id.payperiod).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.periodbiweekly).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		save(add, "Acme", "10.00");

		Map<String, Object> c = new DBManager(main.get()).selectclient(clientId("Acme"));
		assertEquals("15 minutes down", c.get("timeRoundTo"));
		assertEquals("8", c.get("dailyOverFirstHour"));
		assertEquals("1.5", c.get("dailyOverFirstTax"));
		assertEquals("0", c.get("dailyOverSecondHour"));
		assertEquals("0", c.get("weeklyOverSecondTax"));
		assertEquals("2", c.get("payPeriodStly"));
		assertEquals("6", c.get("payPeriodNum1"));
		assertEquals("2024-01-05 00:00:00", c.get("payPeriodDate"));
	}

	@Test
	public void deleteRemovesTheClientAndItsEntries() {
		save(plus(), "Acme", "10.00");
		int id = clientId("Acme");
		String now = VeDate.getStringDate();
		ContentValues entry = new ContentValues();
		entry.put("client_Uid", id);
		entry.put("startTime", now);
		entry.put("endTime", now);
		entry.put("worked", "01:00:00");
		entry.put("totalMoney", "10.0");
		entry.put("ratePerHour", "10.0");
		entry.put("isNowTimeOn", false);
		new DBManager(main.get()).createntry(entry);
		assertNotNull(entries(id));

		longPress(0, R.id.deleteentry);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.noclient).getVisibility());
		assertNull(entries(id));
		assertFalse(new DBManager(main.get()).hasClients());
	}
}
