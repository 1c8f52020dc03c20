/*
 * Tests OvertimeActivity, reached from the overtime icon on the pay-period timesheet opened by
 * TimesheetsTest helpers. Clients and entries are seeded with those helpers. start follows the
 * started intent into an OvertimeActivity built from it. A client must be chosen first: until one
 * is chosen, the date field only asks for a client. Confirming the date dialog fills in the total
 * overtime hours and the extra money for that day or range.
 */
package com.example.hourskeep;

import static com.example.hourskeep.TimesheetsTest.idle;
import static com.example.hourskeep.TimesheetsTest.row;
import static com.example.hourskeep.TimesheetsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.hourskeep.activity.OvertimeActivity;
import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.obrevio.hourskeeperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The overtime calculator, opened by the overtime icon of the pay-period timesheet. */
@RunWith(RobolectricTestRunner.class)
public class OvertimeTest {

	/** A weekly client paid on Saturdays at $20 an hour, 1.5x after 8h a day, with 10 hours worked today. */
	static OvertimeActivity open() {
		int acme = TimesheetsTest.client("Acme", 1, 7, 31, VeDate.getStringDate(), "20", "8", "1.5");
		// 08:00 to 18:00 is 10 hours, at 20 an hour 200.0.
		TimesheetsTest.entry(acme, VeDate.getStringDateShort(), "08:00", "18:00", "10:00:00", "200.0");
		return start();
	}

	static OvertimeActivity start() {
		SlidingActivity a = TimesheetsTest.openPayPeriod();
		a.findViewById(R.id.payperiodovertime).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(OvertimeActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(OvertimeActivity.class, it).setup().get();
	}

	static void chooseClient(OvertimeActivity o) {
		o.findViewById(R.id.overtimeclient).performClick();
		ListView clients = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.currencylist);
		// The first row of the chooser is Acme, the only client. Choosing it fills in the client's
		// daily tier and rate.
		clients.performItemClick(row(clients, 0), 0, 0);
	}

	@Test
	public void asksForAClientThenPaysTheHoursPastTheDailyTier() {
		OvertimeActivity o = open();
		View v = o.getWindow().getDecorView();
		o.findViewById(R.id.overtimedate).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Choose A Client", shadowOf(ask).getMessage().toString());
		// The prompt is closed before the client is chosen.
		ask.dismiss();

		chooseClient(o);
		assertEquals("Acme", text(v, R.id.overtimeclient));
		assertEquals("1.5x after 8h", text(v, R.id.overtimedaily));
		assertEquals("20.00", text(v, R.id.ovtertimerate));
		// the date dialog starts on today
		o.findViewById(R.id.overtimedate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// two hours past 8h, paid the extra half of $20
		assertEquals("2:00h", text(v, R.id.overtimealltime));
		// 10 h less 8 h gives 2 h, and 2 × 20.00 × (1.5 − 1) gives $20.00, only the premium above
		// base pay.
		assertEquals("$20.00", text(v, R.id.overtimeallmoney));
	}

	/** With 2x after 12h too, a second session of the day counts only its own hour at 1.5x. */
	@Test
	public void aLaterSessionInTheFirstTierCountsOnlyItsOwnTime() {
		int acme = TimesheetsTest.client("Acme", 1, 7, 31, VeDate.getStringDate(), "20", "8", "1.5");
		ContentValues second = new ContentValues();
		second.put("dailyOverSecondHour", "12");
		second.put("dailyOverSecondTax", "2");
		// Passing Acme's id with only the second-tier columns adds the 2x-after-12h tier to the
		// existing client.
		new DBManager(RuntimeEnvironment.getApplication()).addClient(second, acme);
		TimesheetsTest.entry(acme, VeDate.getStringDateShort(), "08:00", "17:00", "9:00:00", "180.0");
		// 9 h plus this 1 h makes 10 h, below the 12 h tier. The first session is 1 h past 8 h and
		// this session adds its own hour, giving the 2:00h asserted below.
		TimesheetsTest.entry(acme, VeDate.getStringDateShort(), "18:00", "19:00", "1:00:00", "20.0");
		OvertimeActivity o = start();
		chooseClient(o);
		o.findViewById(R.id.overtimedate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2:00h", text(o.getWindow().getDecorView(), R.id.overtimealltime));
		assertEquals("$20.00", text(o.getWindow().getDecorView(), R.id.overtimeallmoney));
	}

	@Test
	public void weeklyPayPeriodEndsOnTheClientsPayDay() {
		OvertimeActivity o = open();
		chooseClient(o);
		o.findViewById(R.id.overtimedate).performClick();
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		// Opens a popup list of period types. The second row picks the type that yields the weekly
		// range asserted below.
		select.findViewById(R.id.selecttimetype).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		row(types, 1).performClick();
		idle();
		// Sunday to Saturday of this week, so today's entry is in it
		Calendar sunday = Calendar.getInstance();
		// Calendar.SUNDAY is 1, so on a Wednesday (4) this goes back 3 days.
		sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
		Calendar saturday = (Calendar) sunday.clone();
		saturday.add(Calendar.DAY_OF_MONTH, 6);
		// Builds the range as "MMM dd - MMM dd, yyyy" in English, matching both the dialog header
		// and the date field.
		String range = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(sunday.getTime()) + " - "
				+ new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(saturday.getTime());
		assertEquals(range, text(select.getWindow().getDecorView(), R.id.selectTop_Date));
		select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(range, text(o.getWindow().getDecorView(), R.id.overtimedate));
		// The week holds only today's 10 h entry, so the money matches the single-day $20.00.
		assertEquals("$20.00", text(o.getWindow().getDecorView(), R.id.overtimeallmoney));
	}
}
