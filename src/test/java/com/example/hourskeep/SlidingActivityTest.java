/*
 * Drives SlidingActivity: the start screen, switching the centre screen from the side menu, the
 * title drop-downs, the rate prompt and the back key. choose opens the menu with R.id.Left, clicks
 * a row, and checks that the list is enabled before the click and disabled after it. dropDown
 * opens the title's popup, clicks a row, and checks that the popup is closed. The rate prompt
 * depends on "times" and "canrate" in the "sp" shared preferences, which the tests preset and read
 * back.
 */
package com.example.hourskeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.fragment.PageFragment1;
import com.example.hourskeep.fragment.ReportFragment;
import com.example.hourskeep.fragment.calandarFragment;
import com.example.hourskeep.fragment.invoiceFragment;
import com.example.hourskeep.fragment.payPeriodFragment;
import com.obrevio.hourskeeperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start screen, the side menu, the rate prompt and the back key. */
@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest {

	private SlidingActivity start() {
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// Idles after setup so that work posted during creation has run.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(SlidingActivity activity) {
		return ((TextView) activity.findViewById(R.id.text)).getText().toString();
	}

	private static Fragment centre(SlidingActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	private static void choose(SlidingActivity activity, int row) {
		activity.findViewById(R.id.Left).performClick();
		idle();
		ListFragment menu = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_frame);
		ListView list = menu.getListView();
		assertTrue(list.isEnabled());
		// A null row view is passed, with the row index as both position and id.
		list.performItemClick(null, row, row);
		idle();
		// The disabled list is how the test sees that the menu has closed after a choice.
		assertFalse(list.isEnabled());
	}

	private static void dropDown(SlidingActivity activity, int row) {
		activity.findViewById(R.id.text).performClick();
		// The newest popup the application has shown; it must be showing before the choice and
		// closed after it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
		list.getAdapter().getView(row, null, list).performClick();
		idle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void startShowsClientsAndTheNoClientNotice() {
		SlidingActivity activity = start();
		assertEquals("Clients", title(activity));
		assertTrue(centre(activity) instanceof PageFragment1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noclient).getVisibility());
	}

	@Test
	public void sideMenuSwapsTheScreenAndTheTitle() {
		SlidingActivity activity = start();
		// On the Clients screen, each title click flips foward: the first click hides it and the
		// second shows it again.
		activity.findViewById(R.id.text).performClick();
		idle();
		View foward = activity.findViewById(R.id.foward);
		assertEquals(View.GONE, foward.getVisibility());
		activity.findViewById(R.id.text).performClick();
		idle();
		assertEquals(View.VISIBLE, foward.getVisibility());

		choose(activity, 1);
		assertEquals("Pay Period", title(activity));
		assertTrue(centre(activity) instanceof payPeriodFragment);
		// On Pay Period, drop-down row 1 swaps the centre for the calendar fragment.
		dropDown(activity, 1);
		assertTrue(centre(activity) instanceof calandarFragment);

		choose(activity, 2);
		assertEquals("Invoice", title(activity));
		assertTrue(centre(activity) instanceof invoiceFragment);

		choose(activity, 3);
		assertEquals("Report", title(activity));
		assertTrue(centre(activity) instanceof ReportFragment);
		dropDown(activity, 1);
		// The expected header is the month of the first day of the current month, formatted
		// without a day.
		String month = VeDate.getEDatenoday(VeDate.getStartDateOfMonth(VeDate.getStringDateShort()));
		assertEquals(month, ((TextView) activity.findViewById(R.id.reporttime)).getText().toString());

		choose(activity, 0);
		assertEquals("Clients", title(activity));
		assertTrue(centre(activity) instanceof PageFragment1);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
	}

	private AlertDialog launchFifthTime() {
		// Stores 4 so that the launch below finds the fifth-launch condition. The reset clears
		// dialogs from earlier launches, so a null result means this launch showed none.
		prefs().edit().putInt("times", 4).commit();
		ShadowAlertDialog.reset();
		start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratePromptOnTheFifthLaunchUntilRemindedTwice() {
		// With 3 stored, the launch shows no dialog. No reset has run yet, so the null also shows
		// that no dialog was created before it.
		prefs().edit().putInt("times", 3).commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog dialog = launchFifthTime();
		assertTrue(dialog.isShowing());
		// The first remind closes the dialog, sets times back to 0 and leaves canrate true, so the
		// prompt can return.
		dialog.findViewById(R.id.rate_remindimage).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, prefs().getInt("times", -1));
		assertTrue(prefs().getBoolean("canrate", true));

		// A second remind sets canrate to false, and a further fifth launch shows no dialog.
		launchFifthTime().findViewById(R.id.rate_remindimage).performClick();
		assertFalse(prefs().getBoolean("canrate", true));
		assertNull(launchFifthTime());
	}

	@Test
	public void cancelStopsTheRatePrompt() {
		// Cancel sets canrate to false at once, with no second prompt needed.
		launchFifthTime().findViewById(R.id.rate_cancelimage).performClick();
		assertFalse(prefs().getBoolean("canrate", true));
		assertNull(launchFifthTime());
	}

	@Test
	public void backOnATopScreenAsksForASecondPress() {
		SlidingActivity activity = start();
		// Only a key-down is dispatched; the first back press shows the toast and leaves the
		// Clients screen in place.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
		assertEquals("Clients", title(activity));
	}

	@Test
	public void backOnAClientsScreenReturnsToTheClientList() {
		// ClockTest's helpers create a client with a rounding rule and open its screen, which puts
		// the client's name in the title.
		ClockTest.addClient("Acme", "1 minute up");
		SlidingActivity activity = ClockTest.openClient("Acme");
		idle();
		assertEquals("Acme", title(activity));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("Clients", title(activity));
		assertTrue(centre(activity) instanceof PageFragment1);
	}
}
