/*
 * Opens settings from SlidingActivity and checks that a chosen currency symbol replaces the dollar
 * sign on the report total and on the clients' hourly rates. openSettings opens the side menu,
 * presses the settings button, checks that the started intent targets Settingactivity, and builds
 * that activity from it. The main activity's controller is paused and stopped while settings is in
 * front, then restarted and resumed, so the new currency is read on return.
 */
package com.example.hourskeep;

import static com.example.hourskeep.ReportTest.idle;
import static com.example.hourskeep.ReportTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.example.hourskeep.activity.Settingactivity;
import com.example.hourskeep.activity.SlidingActivity;
import com.obrevio.hourskeeperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings, from the settings button the title bar shows while the side menu is open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens the side menu with the menu button and presses the settings button; the menu stays open. */
	static Settingactivity openSettings(SlidingActivity a) {
		// The side menu must be open first; only then does R.id.add start settings.
		a.findViewById(R.id.Left).performClick();
		idle();
		a.findViewById(R.id.add).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Settingactivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(Settingactivity.class, it).setup().get();
	}

	@Test
	public void chosenCurrencyShowsOnReportAndClients() {
		int acme = ReportTest.addClient("Acme", "10");
		ReportTest.addEntry(acme, ReportTest.TODAY, "01:00:00", "10");
		ActivityController<SlidingActivity> c = Robolectric.buildActivity(SlidingActivity.class).setup();
		SlidingActivity a = c.get();
		ReportTest.menu(a, 3);
		assertEquals("$10.00", text(a, R.id.main_charts_allincome_tv));

		Settingactivity settings = openSettings(a);
		// Pauses and stops the main activity as it would be while settings covers it, so the
		// restart and resume below run its return-to-front callbacks.
		c.pause().stop();
		settings.findViewById(R.id.currencylayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.currencylist);
		assertEquals("Europe", text(list.getAdapter().getView(1, null, list), R.id.nation));
		// Row 1 is the row labelled Europe, and choosing it shows the euro sign, written as a
		// Unicode escape, in currencyselect.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("\u20ac", text(settings, R.id.currencyselect));
		settings.findViewById(R.id.settingback).performClick();
		assertTrue(settings.isFinishing());

		// After the restart and resume, idle lets posted work finish; the same 10.00 total now
		// carries the euro sign.
		c.restart().resume();
		idle();
		assertEquals("\u20ac10.00", text(a, R.id.main_charts_allincome_tv));
		// Row 0 of the side menu is Clients; its offlist rows show the rate with "/h".
		ReportTest.pick(a, 0);
		ListView offlist = (ListView) a.findViewById(R.id.offlist);
		assertEquals("\u20ac10.00/h", text(offlist.getAdapter().getView(0, null, offlist), R.id.item_rateperhouroff));
	}
}
