/*
 * Tests the invoice flow: the Invoice page of SlidingActivity, the InvoiceInfoActivity form, and
 * DetailActivity with the PDF it writes as hello/<subject>.pdf under external storage, read back
 * with iText. Every test starts with client Acme at 20 an hour and two uninvoiced entries worth
 * 40.0 and 30.0, so an invoice that picks every job totals $70.00. The sliding field holds the
 * SlidingActivity controller, and pause().resume() reloads its lists after a form or detail screen
 * has changed the data. Activities the app starts are followed by building them from
 * getNextStartedActivity. Tests address the first invoice saved as id 1.
 */
package com.example.hourskeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hourskeep.activity.DetailActivity;
import com.example.hourskeep.activity.InvoiceInfoActivity;
import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.MyViewPager;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** The invoice form, the invoice list and the invoice detail with its PDF. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {
	/**
	 * Acme's id, looked up by name after the insert because the insert call returns nothing that
	 * is used here.
	 */
	int clientid;
	/**
	 * Set by openInvoices and replaced each time it is called, so refreshes act on the latest
	 * SlidingActivity.
	 */
	ActivityController<SlidingActivity> sliding;

	@Before
	public void seed() {
		ContentValues client = new ContentValues();
		client.put("clientName", "Acme");
		client.put("ratePerHour", "20");
		// Id 0 is passed when a new client is inserted.
		new DBManager(RuntimeEnvironment.getApplication()).addClient(client, 0);
		clientid = new DBManager(RuntimeEnvironment.getApplication()).selectclientid("Acme");
		addEntry("2:00:00", "40.0");
		addEntry("1:30:00", "30.0");
	}

	void addEntry(String worked, String money) {
		ContentValues entry = new ContentValues();
		entry.put("client_Uid", clientid);
		// Start and end are both now. The amounts the tests check follow totalMoney, for example
		// 40.0 + 30.0 gives the $70.00 subtotal.
		entry.put("startTime", VeDate.getStringDate());
		entry.put("endTime", VeDate.getStringDate());
		entry.put("worked", worked);
		entry.put("ratePerHour", "20");
		entry.put("totalMoney", money);
		entry.put("isNowTimeOn", false);
		new DBManager(RuntimeEnvironment.getApplication()).updateentry(entry, 0);
	}

	static void idle() {
		// Runs the tasks posted to the main looper, so dialog results and list refreshes land
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(ListView list, int i) {
		// The adapter's own row view and item id are passed, so listeners see the same values a
		// real tap would give.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		idle();
	}

	/** SlidingActivity, title opens the side menu, Invoice. */
	SlidingActivity openInvoices() {
		sliding = Robolectric.buildActivity(SlidingActivity.class).setup();
		SlidingActivity a = sliding.get();
		// Clicking the title opens the side menu. Item 2 of the left list is the Invoice page,
		// which the title check confirms.
		a.findViewById(R.id.text).performClick();
		idle();
		click(((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.left_frame)).getListView(), 2);
		assertEquals("Invoice", ((TextView) a.findViewById(R.id.text)).getText().toString());
		return a;
	}

	/** "+" on Invoice, the client and every uninvoiced entry chosen, the subject typed. */
	InvoiceInfoActivity newInvoice(SlidingActivity a, String subject) {
		a.findViewById(R.id.add).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		InvoiceInfoActivity form = Robolectric.buildActivity(InvoiceInfoActivity.class, it).setup().get();
		form.findViewById(R.id.invoiceclient).performClick();
		// The first row of the client chooser is Acme, the only client.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.currencylist), 0);
		form.findViewById(R.id.invoicejobs).performClick();
		AlertDialog jobs = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) jobs.findViewById(R.id.clientdialoglist);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Clicking each row's layout ticks it. This relies on every row starting unticked,
			// which holds for a new invoice.
			rows.getAdapter().getView(i, null, rows).findViewById(R.id.item_clientlayout).performClick();
		}
		jobs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) form.findViewById(R.id.subject)).setText(subject);
		return form;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for an activity that looks in its window's decor view.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Opens the first open invoice and waits for its PDF to be built and shown. */
	DetailActivity openDetail(SlidingActivity a) {
		ListView open = (ListView) a.findViewById(R.id.openlist);
		click(open, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, it).setup().get();
		waitForPdf();
		return d;
	}

	static void waitForPdf() {
		// Polls up to 200 times, 50 ms apart, which is about 10 seconds. It stops once the latest
		// dialog, shown while the PDF is built, closes. Idle is called each round so results
		// posted from background work can close it.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			idle();
			try {
				// The sleep gives background work time to run. An interruption is ignored and the
				// loop goes on.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void invoiceOfTwoEntriesListsAsOpen() {
		SlidingActivity a = openInvoices();
		// The empty-state view shows before any invoice exists.
		assertEquals(View.VISIBLE, a.findViewById(R.id.noinvoice).getVisibility());
		InvoiceInfoActivity form = newInvoice(a, "March work");
		assertEquals("2", text(form, R.id.invoicejobs));
		assertEquals("$70.00", text(form, R.id.subtotals));
		// amounts are typed as cents: 10% tax, 5.00 discount
		((EditText) form.findViewById(R.id.tax)).setText("1000");
		((EditText) form.findViewById(R.id.discount)).setText("500");
		// "1000" typed as cents reads 10.00. So 70.00 plus 7.00 tax less 5.00 gives the $72.00
		// balance.
		assertEquals("10.00", text(form, R.id.tax));
		assertEquals("$72.00", text(form, R.id.balancedue));
		form.findViewById(R.id.saveinvoice).performClick();
		assertTrue(form.isFinishing());

		// Pause and resume make the list show the invoice saved by the form.
		sliding.pause().resume();
		ListView open = (ListView) a.findViewById(R.id.openlist);
		assertEquals(1, open.getAdapter().getCount());
		View row = open.getAdapter().getView(0, null, open);
		assertEquals("March work", text(row, R.id.openname));
		assertEquals("$72.00", text(row, R.id.openmoney));
		assertEquals("$72.00", text(a, R.id.opentext));
		// No invoice is paid yet, so the paid section stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.paidlayout).getVisibility());
		// Once every entry is invoiced, getnotinvoiceentries returns null.
		assertNull(new DBManager(a).getnotinvoiceentries(clientid));
	}

	/** Long press on the first open invoice, Edit: the form as the app starts it. */
	static ActivityController<InvoiceInfoActivity> edit(SlidingActivity a) {
		ListView open = (ListView) a.findViewById(R.id.openlist);
		// Long press on row 0, then the createentry button of the menu dialog starts the edit
		// form. The controller is returned so the test can drive the form's lifecycle.
		open.getOnItemLongClickListener().onItemLongClick(open, open.getAdapter().getView(0, null, open), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.createentry).performClick();
		return Robolectric.buildActivity(InvoiceInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup();
	}

	@Test
	public void editDropsAnUntickedJobAndCancelKeepsThemAll() throws Exception {
		// A third job of 15.0 brings the invoice to 85.00, with three jobs.
		addEntry("0:45:00", "15.0");
		SlidingActivity a = openInvoices();
		newInvoice(a, "Draft").findViewById(R.id.saveinvoice).performClick();
		sliding.pause().resume();

		// Cancel, the form then paused and destroyed as Android does: all three stay on the invoice
		ActivityController<InvoiceInfoActivity> form = edit(a);
		assertEquals("Draft", text(form.get(), R.id.subject));
		assertEquals("3", text(form.get(), R.id.invoicejobs));
		form.get().findViewById(R.id.cancelinvoice).performClick();
		// These lifecycle steps run after Cancel, as Android would run them. Invoice 1 must still
		// hold all three entries afterwards.
		form.pause().stop().destroy();
		assertEquals(3, new DBManager(a).getinvoiceentries(1).size());

		// untick the $30 job, rename, save
		form = edit(a);
		form.get().findViewById(R.id.invoicejobs).performClick();
		AlertDialog jobs = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) jobs.findViewById(R.id.clientdialoglist);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Finds the $30 job by its money text. Clicking its layout unticks it.
			if (text(row, R.id.invoiceclientmoney).startsWith("$30")) {
				row.findViewById(R.id.item_clientlayout).performClick();
			}
		}
		jobs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2", text(form.get(), R.id.invoicejobs));
		((EditText) form.get().findViewById(R.id.subject)).setText("Final");
		form.get().findViewById(R.id.saveinvoice).performClick();
		form.pause().stop().destroy();

		sliding.pause().resume();
		ListView open = (ListView) a.findViewById(R.id.openlist);
		assertEquals("Final", text(open.getAdapter().getView(0, null, open), R.id.openname));
		// 40.00 + 15.00 with no tax or discount gives $55.00.
		assertEquals("$55.00", text(open.getAdapter().getView(0, null, open), R.id.openmoney));
		assertEquals(2, new DBManager(a).getinvoiceentries(1).size());
		// the unticked job is offered to a new invoice
		InvoiceInfoActivity next = newInvoice(a, "Next");
		// The freed 30.0 entry is uninvoiced again, so it is the only job offered.
		assertEquals("1", text(next, R.id.invoicejobs));
		assertEquals("$30.00", text(next, R.id.subtotals));

		openDetail(a);
		// The PDF's file name follows the saved subject, Final.
		PdfReader reader = new PdfReader(new File(Environment.getExternalStorageDirectory(), "hello/Final.pdf").getPath());
		String all = PdfTextExtractor.getTextFromPage(reader, 1);
		reader.close();
		// Passing the text as the message prints it if the check fails.
		assertTrue(all, all.contains("$40.00") && all.contains("$15.00"));
		assertFalse(all, all.contains("$30.00"));
	}

	/** An edit form that dies before it links its jobs back leaves the invoice without entries. */
	@Test
	public void anInvoiceLeftWithoutEntriesOpensForEditAndIsOfferedForDeletion() {
		SlidingActivity a = openInvoices();
		newInvoice(a, "Lost").findViewById(R.id.saveinvoice).performClick();
		sliding.pause().resume();
		// The edit form is built and set up but never saved or closed. After that, invoice 1 has
		// no entries, which getinvoiceentries shows by returning null.
		edit(a);
		assertNull(new DBManager(a).getinvoiceentries(1));
		Intent it = new Intent(a, InvoiceInfoActivity.class).putExtra("invoiceid", 1);
		// The form still opens from an invoiceid extra and fills in the saved subject.
		InvoiceInfoActivity form = Robolectric.buildActivity(InvoiceInfoActivity.class, it).setup().get();
		assertEquals("Lost", text(form, R.id.subject));

		// a new start of the app: a long press offers deletion alone
		a = openInvoices();
		ListView open = (ListView) a.findViewById(R.id.openlist);
		open.getOnItemLongClickListener().onItemLongClick(open, open.getAdapter().getView(0, null, open), 0, 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Entriy Is Not exist,Do You Want Delete It?", shadowOf(offer).getMessage().toString());
		// The offer is also the latest dialog, so no edit menu opened after it.
		assertEquals(offer, ShadowDialog.getLatestDialog());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the offer deletes the invoice, and the empty-state view shows again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.noinvoice).getVisibility());
	}

	@Test
	public void formRefusesEmptySubject() {
		SlidingActivity a = openInvoices();
		InvoiceInfoActivity form = newInvoice(a, "");
		// The subject is empty while client and jobs are set. The form must raise the alert and
		// not finish.
		form.findViewById(R.id.saveinvoice).performClick();
		assertEquals("Client, Jobs, Subject are needed.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		assertEquals(1, new DBManager(a).hasinvoice());
	}

	@Test
	public void detailWritesPdfAndShowsItsPages() throws Exception {
		// 20 more 1 h entries at 20.0 give 400.00. With the seeded 70.00 that makes $470.00, and
		// 22 rows fill more than one PDF page.
		for (int i = 0; i < 20; i++) {
			addEntry("1:00:00", "20.0");
		}
		SlidingActivity a = openInvoices();
		newInvoice(a, "Spring").findViewById(R.id.saveinvoice).performClick();
		sliding.pause().resume();
		DetailActivity d = openDetail(a);
		assertEquals("Spring", text(d, R.id.detailLeft));

		File pdf = new File(Environment.getExternalStorageDirectory(), "hello/Spring.pdf");
		assertTrue(pdf.exists());
		PdfReader reader = new PdfReader(pdf.getPath());
		int pages = reader.getNumberOfPages();
		StringBuilder all = new StringBuilder();
		for (int p = 1; p <= pages; p++) {
			all.append(PdfTextExtractor.getTextFromPage(reader, p));
		}
		reader.close();
		assertTrue(pages > 1);
		assertTrue(all.toString(), all.toString().contains("Invoice #: 1"));
		assertTrue(all.toString(), all.toString().contains("Invoice for: Acme"));
		assertTrue(all.toString(), all.toString().contains("Total Due:"));
		assertTrue(all.toString(), all.toString().contains("$470.00"));

		MyViewPager pager = (MyViewPager) d.findViewById(R.id.edit_photo_viewpagger);
		LinearLayout dots = (LinearLayout) d.findViewById(R.id.pagepoint);
		// The pager holds one page, and the dot row one dot, for each page of the PDF.
		assertEquals(pages, pager.getAdapter().getCount());
		assertEquals(pages, dots.getChildCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		// Clicking dot 1 moves the pager to page 1. The clicked dot shows yuan_sel and the others
		// show pagepoint.
		dots.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId(), R.drawable.yuan_sel);
		assertEquals(shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId(), R.drawable.pagepoint);
	}

	/** A subject that cannot name a file: the PDF is not written and no page is shown. */
	@Test
	public void detailOfAnUnwritablePdfShowsNoPages() {
		SlidingActivity a = openInvoices();
		// The slash turns the name into a path through a Repairs 3 folder, so no PDF is written.
		newInvoice(a, "Repairs 3/4").findViewById(R.id.saveinvoice).performClick();
		sliding.pause().resume();
		DetailActivity d = openDetail(a);
		assertEquals(0, ((MyViewPager) d.findViewById(R.id.edit_photo_viewpagger)).getAdapter().getCount());
		assertEquals(0, ((LinearLayout) d.findViewById(R.id.pagepoint)).getChildCount());
		// A touch on the empty pager must return without throwing. The test has no assertion after
		// it.
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void paymentOfWholeBalanceMakesInvoiceAndEntriesPaid() {
		SlidingActivity a = openInvoices();
		newInvoice(a, "Paid up").findViewById(R.id.saveinvoice).performClick();
		sliding.pause().resume();
		DetailActivity d = openDetail(a);
		d.findViewById(R.id.detailaddpay).performClick();
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		// The pay dialog shows the whole $70.00 balance.
		assertEquals("$70.00", text(pay.getWindow().getDecorView(), R.id.dialogbanlance));
		((EditText) pay.findViewById(R.id.addpay)).setText("70");
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog closes, as it does when the detail first opens.
		waitForPdf();
		// Once the balance is paid, the pay button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.detailaddpay).getVisibility());

		ArrayList<Map<String, Object>> entries = new DBManager(d).getinvoiceentries(1);
		assertEquals(2, entries.size());
		for (Map<String, Object> e : entries) {
			// Every entry of the paid invoice is stored with ispaid set to 1.
			assertEquals(1, e.get("ispaid"));
		}
		sliding.pause().resume();
		// With no open invoice left, the open section is hidden and the invoice appears in the
		// paid list.
		assertEquals(View.GONE, a.findViewById(R.id.openlayout).getVisibility());
		ListView paid = (ListView) a.findViewById(R.id.paidlist);
		assertEquals("Paid up", text(paid.getAdapter().getView(0, null, paid), R.id.paidname));
	}

	@Test
	public void deleteFreesEntriesForANewInvoice() {
		SlidingActivity a = openInvoices();
		newInvoice(a, "Gone").findViewById(R.id.saveinvoice).performClick();
		sliding.pause().resume();
		DetailActivity d = openDetail(a);
		File pdf = new File(Environment.getExternalStorageDirectory(), "hello/Gone.pdf");
		assertTrue(pdf.exists());
		d.findViewById(R.id.detaildelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(d.isFinishing());
		// Confirming the delete finishes the detail screen and removes the invoice's PDF file.
		assertFalse(pdf.exists());

		sliding.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.noinvoice).getVisibility());
		InvoiceInfoActivity form = newInvoice(a, "Again");
		// Both entries are offered again, with their full $70.00.
		assertEquals("2", text(form, R.id.invoicejobs));
		assertEquals("$70.00", text(form, R.id.subtotals));
	}
}
