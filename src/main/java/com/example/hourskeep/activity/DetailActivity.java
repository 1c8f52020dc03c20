/*
 * Shows one invoice as a rendered PDF and handles the actions on it. initdate reads the profile,
 * client, invoice and its entries from the database. newinitpdf runs on a worker thread: it lays
 * them out with iText into a PDF under dir, then renders each page to a bitmap with vudroid. A
 * Handler message with what == 1 brings control back to the UI thread, where initimage fills the
 * pager and dot indicators from those bitmaps. The buttons send the file by email, open the
 * editor, record a payment or delete the invoice, and the payment and return paths rebuild the PDF
 * the same way. initdate must run before initview and newinitpdf, and newinitpdf before initimage.
 */
package com.example.hourskeep.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.MyPageAdapter;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;
import com.example.hourskeep.model.MyViewPager;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

/**
 * All five toolbar buttons register this activity as their listener, and onClick tells them apart
 * by view id. The lint suppression covers the HashMap keyed by Integer page index.
 */
@SuppressLint("UseSparseArrays") public class DetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Target pixel size handed to renderBitmap for every page, so each page bitmap is 1200 by 1720
	 * whatever the device screen is.
	 */
	private float screen_width = 1200;
	private float screen_height = 1720;
	/**
	 * Filled by initdate from getinvoice. Keys read here are title, balanceDuenum, subtotal,
	 * discout, tax, toTalDue, paidDue, terms, message, invoiceNO and dueDate, mostly parsed with
	 * Float.valueOf on their toString.
	 */
	Map<String, Object> invoicemap;
	/**
	 * Both ids come from the launching intent and fall back to 0 when the extra is absent.
	 */
	int invoiceid;
	int clientid;
	/**
	 * One map per invoice entry, read through the keys startTime, date, ratePerHour, totalmoney
	 * and uuid.
	 */
	ArrayList<Map<String, Object>> entries;
	LinearLayout pagepoint;
	/**
	 * One dot per rendered page, indexed like the pages in map; rebuilt by initimage on every
	 * refresh.
	 */
	ImageView points[];
	Button left;
	/**
	 * Bound to the views of the most recently inflated payment dialog; showpaydialog reassigns
	 * them each time it opens.
	 */
	EditText paytext;
	TextView balancetext;
	String currencysymbol;
	boolean ispaid;

	Map<String, Object> clientmap;
	Map<String, Object> profilemap;

	PdfContext pdf_context;
	/**
	 * Page index to rendered bitmap. newinitpdf fills keys 0..n-1 with no gaps, and initimage and
	 * onDestroy rely on that by looping from 0 to size() - 1.
	 */
	Map<Integer, Bitmap> map;
	MyPageAdapter ad;
	MyViewPager mpager;
	/**
	 * num is the page shown in the pager, and last is the page whose dot is highlighted;
	 * onPageSelected moves the highlight from last to num.
	 */
	int num;
	int last = 0;
	/**
	 * Absolute path of the PDF last written by newinitpdf or initpdf; it stays null until one of
	 * them has run.
	 */
	String path = null;
	String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "hello";
	/**
	 * Taken from the invoice title, so the file is dir/<title>.pdf, and a rebuild overwrites the
	 * file of the same invoice.
	 */
	String filename = null;
	ProgressDialog progressDialog = null;
	/**
	 * Set by every button click so that the next onResume reloads the data and regenerates the
	 * PDF; cleared where no rebuild is wanted.
	 */
	boolean flag = false;

	@SuppressLint("HandlerLeak") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoicedetail);
		// The currency symbol is prefixed to every amount in the PDF and the dialog, defaulting to
		// "$".
		SharedPreferences spf = this.getSharedPreferences("SP", Activity.MODE_PRIVATE);
		currencysymbol = spf.getString("symbol", "$");
		Intent it = getIntent();
		invoiceid = it.getIntExtra("invoiceid", 0);
		clientid = it.getIntExtra("clientid", 0);
		ispaid = it.getBooleanExtra("ispaid", false);
		mpager = (MyViewPager) this.findViewById(R.id.edit_photo_viewpagger);
		// Keeps up to three pages on each side of the current one alive in the pager.
		mpager.setOffscreenPageLimit(3);
		pagepoint = (LinearLayout) this.findViewById(R.id.pagepoint);
		map = new HashMap<Integer, Bitmap>();
		pdf_context = new PdfContext();
		// A non-cancellable spinner covers the screen while the worker thread builds the PDF; the
		// handler cancels it when the pages are ready.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		// initview reads invoicemap, so the data has to be loaded first.
		initdate();
		initview();
		// Created on the main thread, so handleMessage runs there and may touch views. It reads
		// the progressDialog field when the message arrives, so it cancels whichever dialog was
		// shown most recently.
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// The bitmaps are in map before the message is sent, so the pager is built
					// only after rendering has finished.
					initimage();
					progressDialog.cancel();
					// Runs again so the add-payment button follows the reloaded balance.
					initview();
					break;
				}
			}

		};
		// PDF writing and page rendering run off the UI thread. myHandler is assigned above before
		// start, so the thread never sees it null.
		new Thread() {
			public void run() {
				newinitpdf();
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);

			};
		}.start();
		progressDialog.show();
		// The first onResume after onCreate must not start a second build.
		flag = false;

	}

	/**
	 * Each query uses its own DBManager instance. Anything that reads invoicemap, clientmap,
	 * profilemap or entries depends on this having run, including the filename chosen for the PDF.
	 */
	public void initdate() {
		DBManager db = new DBManager(this);
		profilemap = db.getprofile();
		DBManager db1 = new DBManager(this);
		clientmap = db1.selectclient(clientid);
		DBManager db2 = new DBManager(this);
		invoicemap = db2.getinvoice(currencysymbol, invoiceid);
		DBManager db3 = new DBManager(this);
		entries = db3.getinvoiceentries(invoiceid);
		filename = (String) invoicemap.get("title");
	}

	/**
	 * Looks up the toolbar buttons, attaches this activity as their click listener and shows the
	 * invoice title on the back button. It can be called repeatedly, since it only re-binds the
	 * same views.
	 */
	public void initview() {
		left = (Button) this.findViewById(R.id.detailLeft);

		ImageButton send = (ImageButton) this.findViewById(R.id.detailsend);
		Button update = (Button) this.findViewById(R.id.detailupdate);
		Button addpay = (Button) this.findViewById(R.id.detailaddpay);
		Button delete = (Button) this.findViewById(R.id.detaildelete);
		left.setOnClickListener(this);
		send.setOnClickListener(this);
		update.setOnClickListener(this);
		addpay.setOnClickListener(this);
		delete.setOnClickListener(this);

		left.setText(invoicemap.get("title").toString());

		// The add-payment button is hidden only when the balance parses to exactly zero. For
		// example "0.00" gives 0.0 and the button is hidden, while "12.5" keeps it visible. A
		// non-numeric value throws NumberFormatException.
		if (Float.valueOf(invoicemap.get("balanceDuenum").toString()) == 0) {
			addpay.setVisibility(View.GONE);
		} else {
			addpay.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Writes a simpler single-table layout of the invoice to the same path that newinitpdf uses,
	 * without rendering pages afterwards.
	 */
	public void initpdf() {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		Document document = new Document();

		try {
			path = dir + File.separator + filename + ".pdf";
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));

			document.open();

			Font fonttitle = new Font(Font.FontFamily.HELVETICA, 25, Font.BOLD);
			Paragraph title = new Paragraph("Invoice", fonttitle);
			title.setAlignment(Paragraph.ALIGN_CENTER);
			// Four columns: full-width rows use colspan 4, and the left and right halves of the
			// header use two cells of colspan 2.
			PdfPTable table = new PdfPTable(4);

			PdfPCell cell = new PdfPCell(title);
			cell.setColspan(4);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPaddingBottom(5);
			table.addCell(cell);

			Font font1 = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
			Font font = new Font(Font.FontFamily.TIMES_ROMAN);
			PdfPCell cell11 = new PdfPCell();
			Font fontcontent = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD);
			Paragraph profilename = new Paragraph(profilemap.get("name").toString(), fontcontent);
			profilename.setAlignment(Paragraph.ALIGN_CENTER);
			profilename.setSpacingBefore(20);
			profilename.setSpacingAfter(20);
			cell11.addElement(profilename);

			Paragraph profilecompany = new Paragraph((String) profilemap.get("company"), fontcontent);
			profilecompany.setAlignment(Paragraph.ALIGN_CENTER);
			profilecompany.setSpacingAfter(5);
			cell11.addElement(profilecompany);

			Paragraph profileemail = new Paragraph((String) profilemap.get("email"), fontcontent);
			profileemail.setAlignment(Paragraph.ALIGN_CENTER);
			profileemail.setSpacingAfter(5);
			cell11.addElement(profileemail);
			cell11.setBorder(Rectangle.NO_BORDER);
			cell11.setBorderWidthTop(1);
			cell11.setColspan(2);

			table.addCell(cell11);

			PdfPCell cell21 = new PdfPCell();
			Paragraph clientname = new Paragraph((String) clientmap.get("clientName"), fontcontent);
			clientname.setAlignment(Paragraph.ALIGN_RIGHT);
			clientname.setSpacingBefore(20);
			clientname.setSpacingAfter(20);
			cell21.addElement(clientname);

			Paragraph clientname6 = new Paragraph(" ", fontcontent);
			clientname6.setAlignment(Paragraph.ALIGN_RIGHT);
			clientname6.setSpacingAfter(5);
			cell21.addElement(clientname6);

			Paragraph clientemail = new Paragraph((String) clientmap.get("email"), fontcontent);
			clientemail.setAlignment(Paragraph.ALIGN_RIGHT);
			clientemail.setSpacingAfter(5);
			cell21.addElement(clientemail);
			cell21.setBorder(Rectangle.NO_BORDER);
			cell21.setColspan(2);
			table.addCell(cell21);

			PdfPCell cell31 = new PdfPCell();
			Paragraph profilestreet = new Paragraph((String) profilemap.get("street"));
			profilestreet.setAlignment(Paragraph.ALIGN_LEFT);
			profilestreet.setSpacingBefore(20);
			profilestreet.setSpacingAfter(5);
			cell31.addElement(profilestreet);

			Paragraph profilecity = new Paragraph((String) profilemap.get("city"));
			profilecity.setAlignment(Paragraph.ALIGN_LEFT);
			profilecity.setSpacingAfter(5);
			cell31.addElement(profilecity);

			Paragraph profilephone = new Paragraph((String) profilemap.get("phone"));
			profilephone.setAlignment(Paragraph.ALIGN_LEFT);
			profilephone.setSpacingAfter(5);
			cell31.addElement(profilephone);

			Paragraph profilefax = new Paragraph((String) profilemap.get("fax"));
			profilefax.setAlignment(Paragraph.ALIGN_LEFT);
			profilefax.setSpacingAfter(20);
			cell31.addElement(profilefax);


			Paragraph invoicenum = new Paragraph("Invoie No:" + invoicemap.get("invoiceNO"), fontcontent);
			invoicenum.setAlignment(Paragraph.ALIGN_LEFT);
			invoicenum.setSpacingAfter(5);
			cell31.addElement(invoicenum);

			cell31.setBorder(Rectangle.NO_BORDER);
			cell31.setColspan(2);
			cell31.setBorderWidthBottom(1);
			table.addCell(cell31);

			PdfPCell cell41 = new PdfPCell();
			Paragraph clientstreet = new Paragraph((String) clientmap.get("street"));
			clientstreet.setAlignment(Paragraph.ALIGN_RIGHT);
			clientstreet.setSpacingBefore(20);
			clientstreet.setSpacingAfter(5);
			cell41.addElement(clientstreet);

			Paragraph clientphone = new Paragraph((String) clientmap.get("phone"));
			clientphone.setAlignment(Paragraph.ALIGN_RIGHT);
			clientphone.setSpacingAfter(5);
			cell41.addElement(clientphone);

			Paragraph clientfax = new Paragraph((String) clientmap.get("fax"));
			clientfax.setAlignment(Paragraph.ALIGN_RIGHT);
			clientfax.setSpacingAfter(20);
			cell41.addElement(clientfax);
			
			Paragraph clientfaxkong = new Paragraph(" ");
			clientfaxkong.setAlignment(Paragraph.ALIGN_RIGHT);
			clientfaxkong.setSpacingAfter(5);
			cell41.addElement(clientfaxkong);

			Paragraph invoicedate = new Paragraph("Invoie Date:" + invoicemap.get("dueDate"), fontcontent);
			invoicedate.setAlignment(Paragraph.ALIGN_RIGHT);
			invoicedate.setSpacingAfter(5);
			cell41.addElement(invoicedate);

			cell41.setBorder(Rectangle.NO_BORDER);
			cell41.setColspan(2);
			cell41.setBorderWidthBottom(1);
			table.addCell(cell41);

			PdfPCell cellkong = new PdfPCell(new Paragraph("\n"));
			cellkong.setBorder(Rectangle.NO_BORDER);
			cellkong.setColspan(4);
			table.addCell(cellkong);

			for (int i = 0; i < entries.size(); i++) {
				// Takes the first ten characters of startTime; a shorter value throws
				// StringIndexOutOfBoundsException.
				PdfPCell cell5 = new PdfPCell(new Paragraph(entries.get(i).get("startTime").toString().substring(0, 10)));
				cell5.setBackgroundColor(BaseColor.LIGHT_GRAY);
				cell5.setBorder(Rectangle.NO_BORDER);
				table.addCell(cell5);

				PdfPCell cell6 = new PdfPCell(new Paragraph(VeDate.timetohhmm((String) entries.get(i).get("date"))));
				cell6.setBackgroundColor(BaseColor.LIGHT_GRAY);
				cell6.setBorder(Rectangle.NO_BORDER);
				cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(cell6);

				PdfPCell cell7 = new PdfPCell(new Paragraph(currencysymbol + VeDate.floatpoint2str(Float.valueOf((String) entries.get(i).get("ratePerHour")))));
				cell7.setBackgroundColor(BaseColor.LIGHT_GRAY);
				cell7.setBorder(Rectangle.NO_BORDER);
				cell7.setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(cell7);

				PdfPCell cell8 = new PdfPCell(new Paragraph(currencysymbol + VeDate.floatpoint2str(Float.valueOf((String) entries.get(i).get("totalmoney")))));
				cell8.setBackgroundColor(BaseColor.LIGHT_GRAY);
				cell8.setBorder(Rectangle.NO_BORDER);
				cell8.setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(cell8);
			}

			PdfPCell cell9 = new PdfPCell(new Paragraph("\n\n\n\n\n\n"));
			cell9.setBorder(Rectangle.NO_BORDER);
			cell9.setColspan(4);
			cell9.setBorderWidthBottom(1);
			table.addCell(cell9);

			PdfPCell cell10 = new PdfPCell(new Paragraph("Terms&Notes:\n\n" + invoicemap.get("terms").toString() + "\n\n" + invoicemap.get("message").toString()));
			cell10.setColspan(2);
			cell10.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell10);

			PdfPCell cell111 = new PdfPCell();
			Paragraph pro = new Paragraph();
			pro.add("Sub Total:\n\n");
			pro.setAlignment(Paragraph.ALIGN_RIGHT);
			cell111.addElement(pro);

			Paragraph pro1 = new Paragraph();
			pro1.add("Discount:\n\n");
			pro1.setAlignment(Paragraph.ALIGN_RIGHT);
			cell111.addElement(pro1);

			Paragraph pro2 = new Paragraph();
			pro2.add("Tax:\n\n");
			pro2.setAlignment(Paragraph.ALIGN_RIGHT);
			cell111.addElement(pro2);

			Paragraph pro3 = new Paragraph();
			pro3.add("Total Due:\n\n");
			pro3.setFont(fontcontent);
			pro3.setAlignment(Paragraph.ALIGN_RIGHT);
			cell111.addElement(pro3);

			Paragraph pro4 = new Paragraph();
			pro4.add("Paid:\n\n");
			pro4.setFont(fontcontent);
			pro4.setAlignment(Paragraph.ALIGN_RIGHT);
			cell111.addElement(pro4);

			Paragraph pro5 = new Paragraph();
			pro5.add("BalanceDue:\n\n");
			pro5.setFont(fontcontent);
			pro5.setAlignment(Paragraph.ALIGN_RIGHT);
			cell111.addElement(pro5);

			cell111.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell111);

			PdfPCell cell121 = new PdfPCell();

			Paragraph money = new Paragraph();
			float subtotal = Float.valueOf(invoicemap.get("subtotal").toString());
			// Multiplying by 100, casting to int and dividing back truncates to cents toward zero
			// rather than rounding. For example 12.349 becomes 1234 and then 12.34.
			int temp = (int) (subtotal * 100);
			subtotal = (float) temp / 100;
			money.add(currencysymbol + VeDate.floatpoint2str(subtotal));
			money.add("\n\n");
			money.setFont(font);
			money.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money);

			Paragraph money1 = new Paragraph();
			float discout = Float.valueOf(invoicemap.get("discout").toString());
			temp = (int) (discout * 100);
			discout = (float) temp / 100;
			money1.add(currencysymbol + VeDate.floatpoint2str(discout));
			money1.add("\n\n");
			money1.setFont(font);
			money1.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money1);

			Paragraph money2 = new Paragraph();
			// The stored tax value is multiplied by the subtotal. For example 0.08 times 150 gives
			// 12.0.
			float tax = Float.valueOf(invoicemap.get("tax").toString()) * Float.valueOf(invoicemap.get("subtotal").toString());
			temp = (int) (tax * 100);
			tax = (float) temp / 100;
			money2.add(currencysymbol + VeDate.floatpoint2str(tax));

			money2.add("\n\n");
			money2.setFont(font);
			money2.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money2);

			Paragraph money3 = new Paragraph();
			float totaldue = Float.valueOf(invoicemap.get("toTalDue").toString());
			temp = (int) (totaldue * 100);
			totaldue = (float) temp / 100;
			money3.add(currencysymbol + VeDate.floatpoint2str(totaldue));
			money3.add("\n\n");
			money3.setFont(font1);
			money3.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money3);

			Paragraph money4 = new Paragraph();
			float paidDue = Float.valueOf(invoicemap.get("paidDue").toString());
			temp = (int) (paidDue * 100);
			paidDue = (float) temp / 100;
			money4.add(currencysymbol + VeDate.floatpoint2str(paidDue));
			money4.add("\n\n");
			money4.setFont(font1);
			money4.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money4);

			Paragraph money5 = new Paragraph();
			money5.add(currencysymbol + VeDate.floatpoint2str(Float.valueOf(invoicemap.get("balanceDuenum").toString())));
			money5.add("\n\n");
			money5.setFont(font1);
			money5.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money5);

			cell121.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell121);

			table.setWidthPercentage(100);
			PdfContentByte cb1 = writer.getDirectContent();

			cb1.setLineWidth(2f);
			cb1.setLineDash(5f, 0f, 0f);

			document.add(table);

			document.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the invoice PDF at dir/<filename>.pdf, then opens that file and renders every page
	 * into map. It is called on a worker thread by onCreate, onResume and the payment dialog, and
	 * it never throws, so the caller's follow-up message is always sent.
	 */
	public void newinitpdf() {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		Document document = new Document();
		// Becomes true only once document.close() has returned, so a partly written file is never
		// opened for rendering.
		boolean written = false;
		try {
			path = dir + File.separator + filename + ".pdf";
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));

			document.open();

			Font fonttitle = new Font(Font.FontFamily.HELVETICA, 28, Font.BOLD);
			Paragraph title = new Paragraph("Invoice", fonttitle);
			title.setSpacingAfter(20);
			title.setAlignment(Paragraph.ALIGN_CENTER);
			// The outer four-column table holds, in order, the title, the logo cell plus a
			// three-column info block, the description label, the line-item table, the terms
			// beside the totals, and a closing rule.
			PdfPTable table = new PdfPTable(4);

			PdfPCell cell = new PdfPCell(title);
			cell.setColspan(4);
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			// Padding under the title separates it from the ruled header band below.
			cell.setPaddingBottom(15);
			table.addCell(cell);

			Font font1 = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
			PdfPCell cellimage = new PdfPCell();

			// Profile logo, if one has been saved
			if (new File(dir + File.separator + "IMG_yyyyMMdd_HHmmss " + ".JPEG").exists()) {
				Image jpg = Image.getInstance(dir + File.separator + "IMG_yyyyMMdd_HHmmss " + ".JPEG");
				// The image is rotated by 360 minus the degree read from the file, so a reading of
				// 90 gives setRotationDegrees(270) and a reading of 0 gives 360.
				int i = ProfileActivity.readPictureDegree(dir + File.separator + "IMG_yyyyMMdd_HHmmss " + ".JPEG");
				jpg.setRotationDegrees(360 - i);
				cellimage.addElement(jpg);
			} else {
				// A blank paragraph keeps the cell's layout when no logo file exists.
				cellimage.addElement(new Paragraph("  "));
			}

			cellimage.setBorder(Rectangle.NO_BORDER);
			cellimage.setPaddingBottom(5);
			cellimage.setPaddingTop(5);
			// The top and bottom borders of this cell and of table1cell line up into one
			// horizontal band across the header.
			cellimage.setBorderWidthTop(1);
			cellimage.setBorderWidthBottom(1);
			cellimage.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cellimage);

			PdfPCell table1cell = new PdfPCell();
			// Three columns, filled row by row as profile detail, right-aligned label and
			// left-aligned value: name with client, company with invoice number, phone with date,
			// and email with due amount.
			PdfPTable table1 = new PdfPTable(3);
			PdfPCell cell11 = new PdfPCell();
			Font fontcontent = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD);
			Font fontcontentyellow = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.ORANGE);

			Paragraph profilename = new Paragraph(" " + profilemap.get("name").toString(), fontcontent);
			profilename.setAlignment(Paragraph.ALIGN_LEFT);
			profilename.setSpacingBefore(20);
			// Each of the four rows uses one spacingAfter value (10, 30, 18, 20) across its three
			// cells so their baselines line up.
			profilename.setSpacingAfter(10);
			cell11.addElement(profilename);
			cell11.setBorder(Rectangle.NO_BORDER);
			// The right border on each profile cell draws the vertical divider between the profile
			// column and the invoice details.
			cell11.setBorderWidthRight(1);
			table1.addCell(cell11);

			PdfPCell cell12 = new PdfPCell();
			Paragraph clientnametitle = new Paragraph("Invoice for:", fontcontentyellow);
			clientnametitle.setAlignment(Paragraph.ALIGN_RIGHT);
			clientnametitle.setSpacingBefore(20);
			clientnametitle.setSpacingAfter(10);
			cell12.addElement(clientnametitle);
			cell12.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell12);

			PdfPCell cell13 = new PdfPCell();
			Paragraph clientname = new Paragraph(" " + clientmap.get("clientName"), fontcontentyellow);
			clientname.setAlignment(Paragraph.ALIGN_LEFT);
			clientname.setSpacingBefore(20);
			clientname.setSpacingAfter(10);
			cell13.addElement(clientname);
			cell13.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell13);

			PdfPCell cell14 = new PdfPCell();
			cell14.setVerticalAlignment(Element.ALIGN_BOTTOM);
			Paragraph profilecompany = new Paragraph(" " + profilemap.get("company"));
			profilecompany.setAlignment(Paragraph.ALIGN_LEFT);
			profilecompany.setSpacingAfter(30);
			profilecompany.setSpacingBefore(8);
			cell14.setBorder(Rectangle.NO_BORDER);
			cell14.setColspan(1);
			cell14.addElement(profilecompany);
			cell14.setBorderWidthRight(1);
			table1.addCell(cell14);

			PdfPCell cell15 = new PdfPCell();
			Paragraph invoicenumtitle = new Paragraph("Invoice #:", fontcontent);
			invoicenumtitle.setAlignment(Paragraph.ALIGN_RIGHT);
			invoicenumtitle.setSpacingAfter(30);
			cell15.setBorder(Rectangle.NO_BORDER);
			cell15.setColspan(1);
			cell15.addElement(invoicenumtitle);
			table1.addCell(cell15);

			PdfPCell cell16 = new PdfPCell();
			Paragraph invoicenum = new Paragraph(" " + invoicemap.get("invoiceNO"), fontcontent);
			invoicenum.setAlignment(Paragraph.ALIGN_LEFT);
			invoicenum.setSpacingAfter(30);
			cell16.setBorder(Rectangle.NO_BORDER);
			cell16.setColspan(1);
			cell16.addElement(invoicenum);
			table1.addCell(cell16);

			PdfPCell cell17 = new PdfPCell();
			cell17.setVerticalAlignment(Element.ALIGN_BOTTOM);
			Paragraph profilephone = new Paragraph(" " + profilemap.get("phone"));
			profilephone.setAlignment(Paragraph.ALIGN_LEFT);
			profilephone.setSpacingAfter(18);
			profilephone.setSpacingBefore(8);
			cell17.addElement(profilephone);
			cell17.setBorder(Rectangle.NO_BORDER);
			cell17.setBorderWidthRight(1);
			cell17.setColspan(1);
			table1.addCell(cell17);

			PdfPCell cell18 = new PdfPCell();
			Paragraph invoicedatetitle = new Paragraph("Invoice Date:", fontcontent);
			invoicedatetitle.setAlignment(Paragraph.ALIGN_RIGHT);
			invoicedatetitle.setSpacingAfter(18);
			cell18.addElement(invoicedatetitle);
			cell18.setBorder(Rectangle.NO_BORDER);
			cell18.setColspan(1);
			table1.addCell(cell18);

			PdfPCell cell19 = new PdfPCell();
			// Drops the first five characters of dueDate; a value shorter than five characters
			// throws StringIndexOutOfBoundsException, which the catch below absorbs.
			Paragraph invoicedate = new Paragraph(" " + invoicemap.get("dueDate").toString().substring(5), fontcontent);
			invoicedate.setAlignment(Paragraph.ALIGN_LEFT);
			invoicedate.setSpacingAfter(18);
			cell19.addElement(invoicedate);
			cell19.setBorder(Rectangle.NO_BORDER);
			cell19.setColspan(1);
			table1.addCell(cell19);

			PdfPCell cell110 = new PdfPCell();
			cell110.setVerticalAlignment(Element.ALIGN_BOTTOM);
			Paragraph profileemail = new Paragraph(" " + profilemap.get("email"));
			profileemail.setAlignment(Paragraph.ALIGN_LEFT);
			profileemail.setSpacingBefore(8);
			profileemail.setSpacingAfter(20);
			cell110.addElement(profileemail);
			cell110.setBorder(Rectangle.NO_BORDER);
			cell110.setBorderWidthRight(1);
			table1.addCell(cell110);

			PdfPCell cell111 = new PdfPCell();
			Paragraph dueamounttitle = new Paragraph("Due Amount:", fontcontent);
			dueamounttitle.setAlignment(Paragraph.ALIGN_RIGHT);
			dueamounttitle.setSpacingAfter(20);
			cell111.addElement(dueamounttitle);
			cell111.setBorder(Rectangle.NO_BORDER);
			cell111.setColspan(1);
			table1.addCell(cell111);

			PdfPCell cell112 = new PdfPCell();
			// The due amount shows balanceDuenum without the cent truncation applied to the totals
			// further down.
			Paragraph dueamount = new Paragraph(" " + currencysymbol + VeDate.floatpoint2str(Float.valueOf(invoicemap.get("balanceDuenum").toString())), fontcontent);
			dueamount.setAlignment(Paragraph.ALIGN_LEFT);
			dueamount.setSpacingAfter(20);
			cell112.addElement(dueamount);
			cell112.setBorder(Rectangle.NO_BORDER);
			cell112.setColspan(1);
			table1.addCell(cell112);

			table1.setWidthPercentage(100);

			table1cell.addElement(table1);
			// Takes the three columns beside the logo cell so this row fills all four outer
			// columns.
			table1cell.setColspan(3);
			table1cell.setBorder(Rectangle.NO_BORDER);
			table1cell.setBorderWidthBottom(1);
			table1cell.setBorderWidthTop(1);
			table.addCell(table1cell);

			PdfPCell desc = new PdfPCell();

			Paragraph desccontent = new Paragraph("Description:", fontcontent);
			desccontent.setAlignment(Paragraph.ALIGN_LEFT);
			desccontent.setSpacingAfter(20);
			desccontent.setSpacingAfter(20);
			desc.addElement(desccontent);
			desc.setBorder(Rectangle.NO_BORDER);
			desc.setColspan(4);
			table.addCell(desc);

			PdfPCell desc1 = new PdfPCell();
			// Five columns: Date, Client, Quantity, Rate and Line Total. The header cells carry
			// only a bottom border, which underlines the header row.
			PdfPTable table11 = new PdfPTable(5);
			PdfPCell cell26 = new PdfPCell();
			Paragraph field1 = new Paragraph("Date", fontcontent);
			field1.setAlignment(Paragraph.ALIGN_CENTER);
			field1.setSpacingAfter(10);
			cell26.setBorder(Rectangle.NO_BORDER);
			cell26.setBorderWidthBottom(1);
			cell26.addElement(field1);
			table11.addCell(cell26);

			PdfPCell cell28 = new PdfPCell();
			Paragraph field2 = new Paragraph("Client", fontcontent);
			field2.setAlignment(Paragraph.ALIGN_CENTER);
			field2.setSpacingAfter(10);
			cell28.setBorder(Rectangle.NO_BORDER);
			cell28.setBorderWidthBottom(1);
			cell28.addElement(field2);
			table11.addCell(cell28);

			PdfPCell cell30 = new PdfPCell();
			Paragraph field3 = new Paragraph("Quantity", fontcontent);
			field3.setAlignment(Paragraph.ALIGN_CENTER);
			field3.setSpacingAfter(10);
			cell30.setBorder(Rectangle.NO_BORDER);
			cell30.setBorderWidthBottom(1);
			cell30.addElement(field3);
			table11.addCell(cell30);

			PdfPCell cell32 = new PdfPCell();
			Paragraph field4 = new Paragraph("Rate", fontcontent);
			field4.setSpacingAfter(10);
			field4.setAlignment(Paragraph.ALIGN_CENTER);
			cell32.setBorder(Rectangle.NO_BORDER);
			cell32.setBorderWidthBottom(1);
			cell32.addElement(field4);
			table11.addCell(cell32);

			PdfPCell cell34 = new PdfPCell();
			Paragraph field5 = new Paragraph("Line Total", fontcontent);
			field5.setAlignment(Paragraph.ALIGN_CENTER);
			field5.setSpacingAfter(10);
			cell34.setBorder(Rectangle.NO_BORDER);
			cell34.setBorderWidthBottom(1);
			cell34.addElement(field5);
			table11.addCell(cell34);

			// Each entry adds exactly five cells, so every row of table11 is complete. With no
			// entries only the header row appears.
			for (int i = 0; i < entries.size(); i++) {
				PdfPCell cell36 = new PdfPCell();
				Paragraph fieldcontent1 = new Paragraph(VeDate.getEDate(entries.get(i).get("startTime").toString()), fontcontent);
				fieldcontent1.setAlignment(Paragraph.ALIGN_CENTER);
				cell36.setPaddingTop(10);
				fieldcontent1.setSpacingAfter(5);
				cell36.setBorder(Rectangle.NO_BORDER);
				cell36.setUseAscender(true);
				cell36.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell36.addElement(fieldcontent1);
				table11.addCell(cell36);

				PdfPCell cell38 = new PdfPCell();
				// The client column repeats the same client name on every row, because all entries
				// belong to this invoice's client.
				Paragraph fieldcontent2 = new Paragraph(clientmap.get("clientName").toString(), fontcontent);
				fieldcontent2.setAlignment(Paragraph.ALIGN_CENTER);
				fieldcontent2.setSpacingAfter(5);
				cell38.setPaddingTop(10);
				cell38.setBorder(Rectangle.NO_BORDER);
				cell38.setUseAscender(true);
				cell38.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell38.addElement(fieldcontent2);
				table11.addCell(cell38);

				PdfPCell cell40 = new PdfPCell();
				// Quantity is the entry's date field formatted by VeDate.timetohhmmnoh with an "h"
				// suffix.
				Paragraph fieldcontent3 = new Paragraph(VeDate.timetohhmmnoh(entries.get(i).get("date").toString()) + "h", fontcontent);
				fieldcontent3.setAlignment(Paragraph.ALIGN_CENTER);
				fieldcontent3.setSpacingAfter(5);
				cell40.setPaddingTop(10);
				cell40.setBorder(Rectangle.NO_BORDER);
				cell40.setUseAscender(true);
				cell40.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell40.addElement(fieldcontent3);
				table11.addCell(cell40);

				PdfPCell cell42 = new PdfPCell();
				Paragraph fieldcontent4 = new Paragraph(currencysymbol + VeDate.floatpoint2str(Float.valueOf((String) entries.get(i).get("ratePerHour"))) +"/h", font1);
				fieldcontent4.setSpacingAfter(5);
				cell42.setPaddingTop(10);
				fieldcontent4.setAlignment(Paragraph.ALIGN_CENTER);
				cell42.setBorder(Rectangle.NO_BORDER);
				cell42.setUseAscender(true);
				cell42.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell42.addElement(fieldcontent4);
				table11.addCell(cell42);

				PdfPCell cell44 = new PdfPCell();
				Paragraph fieldcontent5 = new Paragraph(currencysymbol + VeDate.floatpoint2str(Float.valueOf((String) entries.get(i).get("totalmoney"))), font1);
				fieldcontent5.setAlignment(Paragraph.ALIGN_CENTER);
				fieldcontent5.setSpacingAfter(5);
				cell44.setPaddingTop(10);
				cell44.setBorder(Rectangle.NO_BORDER);
				cell44.setUseAscender(true);
				cell44.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell44.addElement(fieldcontent5);
				table11.addCell(cell44);

			}

			table11.setWidthPercentage(100);

			desc1.setBorder(Rectangle.NO_BORDER);
			desc1.setColspan(4);
			desc1.addElement(table11);
			table.addCell(desc1);
			
			PdfPCell termscell = new PdfPCell();
			// One column alternating label and value: the labels have no border, and each value
			// sits in a one-point box at least 80 points tall, so an empty value still shows a
			// box.
			PdfPTable termstable = new PdfPTable(1);
			PdfPCell termscell1 = new PdfPCell();
			Paragraph termscell1terms = new Paragraph("Terms:", fontcontent);
			termscell1terms.setSpacingBefore(30);
			termscell1terms.setSpacingAfter(5);
			termscell1.addElement(termscell1terms);
			termscell1.setBorder(Rectangle.NO_BORDER);
			termstable.addCell(termscell1);
			PdfPCell termscell11 = new PdfPCell();
			Paragraph termscell11termsvalue = new Paragraph(invoicemap.get("terms").toString(), fontcontent);
			termscell11termsvalue.setSpacingAfter(20);
			termscell11.addElement(termscell11termsvalue);
			termscell11.setBorderWidth(1);
			termscell11.setMinimumHeight(80);
			termstable.addCell(termscell11);
			
			PdfPCell termscell12 = new PdfPCell();
			Paragraph termscell12terms = new Paragraph("Note:", fontcontent);
			termscell12terms.setSpacingBefore(30);
			termscell12terms.setSpacingAfter(5);
			termscell12.addElement(termscell12terms);
			termscell12.setBorder(Rectangle.NO_BORDER);
			termstable.addCell(termscell12);
			PdfPCell termscell13 = new PdfPCell();
			Paragraph termscell13termsvalue = new Paragraph(invoicemap.get("message").toString(), fontcontent);
			termscell13termsvalue.setSpacingAfter(20);
			termscell13.addElement(termscell13termsvalue);
			termscell13.setBorderWidth(1);
			termscell13.setMinimumHeight(80);
			termstable.addCell(termscell13);
			
			// With splitLate off and splitRows on, a row that does not fit starts on the current
			// page and continues on the next, instead of being pushed whole onto the next page.
			termstable.setSplitLate(false);
			termstable.setSplitRows(true);
			termstable.setWidthPercentage(100);
			
			// The terms take the left two columns and the totals cell takes the right two,
			// completing one four-column row.
			termscell.setColspan(2);
			termscell.setBorder(Rectangle.NO_BORDER);
			termscell.setPaddingTop(30);
			termscell.addElement(termstable);
			table.addCell(termscell);

			PdfPCell invoicecell = new PdfPCell();
			// Labels on the left and amounts on the right. Every paragraph ends in "\n\n", which
			// keeps the six labels level with their six amounts.
			PdfPTable invoicetable = new PdfPTable(2);
			PdfPCell cell1115 = new PdfPCell();
			Paragraph pro1 = new Paragraph();
			pro1.setFont(fontcontent);
			pro1.add("Sub Total:\n\n");
			pro1.setAlignment(Paragraph.ALIGN_RIGHT);
			cell1115.addElement(pro1);

			Paragraph pro11 = new Paragraph();
			pro11.setFont(fontcontent);
			pro11.add("Discount:\n\n");
			pro11.setAlignment(Paragraph.ALIGN_RIGHT);
			cell1115.addElement(pro11);

			Paragraph pro21 = new Paragraph();
			pro21.setFont(fontcontent);
			pro21.add("Tax:\n\n");
			pro21.setAlignment(Paragraph.ALIGN_RIGHT);
			cell1115.addElement(pro21);

			Paragraph pro31 = new Paragraph();
			pro31.setFont(fontcontent);
			pro31.add("Total Due:\n\n");
			pro31.setFont(fontcontent);
			pro31.setAlignment(Paragraph.ALIGN_RIGHT);
			cell1115.addElement(pro31);

			Paragraph pro41 = new Paragraph();
			pro41.setFont(fontcontent);
			pro41.add("Paid:\n\n");
			pro41.setFont(fontcontent);
			pro41.setAlignment(Paragraph.ALIGN_RIGHT);
			cell1115.addElement(pro41);

			Paragraph pro51 = new Paragraph();
			pro51.setFont(fontcontent);
			pro51.add("Balance Due:\n\n");
			pro51.setFont(fontcontent);
			pro51.setAlignment(Paragraph.ALIGN_RIGHT);
			cell1115.addElement(pro51);
			
			cell1115.setBorder(Rectangle.NO_BORDER);
			invoicetable.addCell(cell1115);

			PdfPCell cell121 = new PdfPCell();

			Paragraph money = new Paragraph();
			float subtotal = Float.valueOf(invoicemap.get("subtotal").toString());
			int temp = (int) (subtotal * 100);
			subtotal = (float) temp / 100;
			money.add(currencysymbol + VeDate.floatpoint2str(subtotal));
			money.add("\n\n");
			money.setFont(font1);
			money.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money);

			Paragraph money1 = new Paragraph();
			float discout = Float.valueOf(invoicemap.get("discout").toString());
			temp = (int) (discout * 100);
			discout = (float) temp / 100;
			money1.add(currencysymbol + VeDate.floatpoint2str(discout));
			money1.add("\n\n");
			money1.setFont(font1);
			money1.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money1);

			Paragraph money2 = new Paragraph();
			// The tax amount is the stored tax value times the untruncated subtotal parsed again
			// from the map. For example 0.1 times 123.456 is 12.3456, which truncates to 12.34.
			float tax = Float.valueOf(invoicemap.get("tax").toString()) * Float.valueOf(invoicemap.get("subtotal").toString());
			temp = (int) (tax * 100);
			tax = (float) temp / 100;

			money2.add(currencysymbol + VeDate.floatpoint2str(tax));

			money2.add("\n\n");
			money2.setFont(font1);
			money2.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money2);

			Paragraph money3 = new Paragraph();
			float totaldue = Float.valueOf(invoicemap.get("toTalDue").toString());
			temp = (int) (totaldue * 100);
			totaldue = (float) temp / 100;
			money3.add(currencysymbol + VeDate.floatpoint2str(totaldue));
			money3.add("\n\n");
			money3.setFont(font1);
			money3.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money3);

			Paragraph money4 = new Paragraph();
			float paidDue = Float.valueOf(invoicemap.get("paidDue").toString());
			temp = (int) (paidDue * 100);
			paidDue = (float) temp / 100;
			money4.add(currencysymbol + VeDate.floatpoint2str(paidDue));
			money4.add("\n\n");
			money4.setFont(font1);
			money4.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money4);

			Paragraph money5 = new Paragraph();
			// The balance is printed without the truncation step the other five amounts go
			// through.
			money5.add(currencysymbol + VeDate.floatpoint2str(Float.valueOf(invoicemap.get("balanceDuenum").toString())));
			money5.add("\n\n");
			money5.setFont(font1);
			money5.setAlignment(Paragraph.ALIGN_RIGHT);
			cell121.addElement(money5);
			cell121.setBorder(Rectangle.NO_BORDER);
			invoicetable.addCell(cell121);
			invoicetable.setWidthPercentage(100);
			invoicecell.setColspan(2);
			invoicecell.setBorder(Rectangle.NO_BORDER);
			invoicecell.addElement(invoicetable);
			// The 80-point top padding lowers the totals relative to the terms column beside them.
			invoicecell.setPaddingTop(80);
			table.addCell(invoicecell);

			// A full-width blank row whose bottom border closes the layout under the terms and
			// totals.
			PdfPCell cellfinally = new PdfPCell();
			cellfinally.addElement(new Paragraph("\n"));
			cellfinally.setBorder(Rectangle.NO_BORDER);
			cellfinally.setBorderWidthBottom(1);
			cellfinally.setColspan(4);
			table.addCell(cellfinally);

			table.setWidthPercentage(100);
			
			table.setSplitLate(false);
			table.setSplitRows(true);
			PdfContentByte cb1 = writer.getDirectContent();

			cb1.setLineWidth(2f);
			cb1.setLineDash(5f, 0f, 0f);

			document.add(table);

			// Closing the document flushes the writer and completes the file on disk; only after
			// that can it be opened for rendering.
			document.close();
			written = true;

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh map drops the pages of an earlier build while the shown adapter keeps its own;
		// a file whose writing failed above is not opened.
		map = new HashMap<Integer, Bitmap>();
		if (!written) {
			return;
		}
		// Opens the file just written, through the shared PdfContext.
		PdfDocument d = pdf_context.openDocument(path);

		// Render pages until getPage fails past the last one
		int i = 0;
		while (true) {
			try {

				PdfPage vuPage = d.getPage(i);

				// A rectangle from (0,0) to (1,1) covers the whole page, which is then drawn at
				// the fixed screen_width by screen_height size.
				RectF rf = new RectF();
				rf.right = 1;
				rf.bottom = 1;
				Bitmap bitmap = vuPage.renderBitmap((int) (screen_width), (int) (screen_height), rf);

				// Pages go in at consecutive keys from 0, so map.size() equals the number of pages
				// rendered.
				map.put(i, bitmap);
				i++;
			} catch (Exception e) {
				break;
			}
		}
	}

	/**
	 * Rebuilds the page indicator and pager from map on the UI thread after a build. One dot is
	 * made per page and tapping a dot jumps to its page. It must run after newinitpdf has filled
	 * map, because it reads the page count and hands the map to the adapter.
	 */
	public void initimage() {
		// The array length follows the page count; with no pages it is empty and the loop adds
		// nothing.
		points = new ImageView[map.size()];
		pagepoint.removeAllViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < map.size(); i++) {
			ImageView point = new ImageView(this);
			point.setLayoutParams(params);
			// The five-pixel left padding spaces the dots apart.
			point.setPadding(5, 0, 0, 0);
			point.setBackgroundColor(Color.TRANSPARENT);
			point.setImageResource(R.drawable.pagepoint);
			pagepoint.addView(point);
			// getlistener fixes the page index in its own final parameter, because the loop
			// variable cannot be captured directly by an anonymous class.
			point.setOnClickListener(getlistener(i));
			points[i] = point;
		}
		// Marks page 0 as selected to match setCurrentItem(0) below, when there is a page.
		if (points.length > 0) {
			points[0].setImageResource(R.drawable.yuan_sel);
		}
		// The new pager starts at page 0, so the stored positions are reset to match it.
		num = 0;
		last = 0;

		// With zero or one page the dots are hidden; INVISIBLE still reserves their space in the
		// layout.
		if (map.size() <= 1) {
			pagepoint.setVisibility(View.INVISIBLE);
		} else {
			pagepoint.setVisibility(View.VISIBLE);
		}

		ad = new MyPageAdapter(this, map);
		mpager.setAdapter(ad);
		mpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Clears the old dot and then highlights the new one. For example, moving from page 0
			// to page 2 resets points[0], sets last to 2 and highlights points[2].
			public void onPageSelected(int position) {
				num = position;
				points[last].setImageResource(R.drawable.pagepoint);
				last = num;
				points[num].setImageResource(R.drawable.yuan_sel);
			}
		});
		mpager.setCurrentItem(0);
	}

	/**
	 * Returns a listener bound to page j, which the dot indicators use to jump straight to that
	 * page.
	 */
	public View.OnClickListener getlistener(final int j) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				mpager.setCurrentItem(j);

			}
		};

	}

	/**
	 * Runs before every touch so the pager's zoom target is the photo view tagged with the current
	 * page index, when such a page exists.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mpager.findViewWithTag(num) != null) {
			// The tag lookup uses the Integer num, so it matches only a view tagged with an equal
			// Integer, and the view found there must contain an ImageViewTouch with id photo.
			ImageViewTouch image = (ImageViewTouch) mpager.findViewWithTag(num).findViewById(R.id.photo);
			mpager.setImage(image);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override public void onClick(View v) {
		// Set before the switch so that returning from the editor, or any other pause after a
		// click, rebuilds on the next onResume; the send case clears it again so that coming back
		// from the chooser does not rebuild.
		flag = true;
		switch (v.getId()) {
		case R.id.detailLeft:
			finish();
			break;
		case R.id.detailsend:
			sendemail();
			flag = false;
			break;
		case R.id.detailupdate:
			Intent it = new Intent();
			it.setClass(DetailActivity.this, InvoiceInfoActivity.class);
			it.putExtra("invoiceid", invoiceid);
			startActivity(it);
			break;
		case R.id.detailaddpay:
			showpaydialog();
			break;
		case R.id.detaildelete:
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds an ACTION_SEND intent with the current PDF attached by file URI. The recipient list
	 * holds one empty address for the user to fill in, and the second setType replaces the first,
	 * so the MIME type sent is application/pdf. path must already be set, since new File(null)
	 * throws NullPointerException.
	 */
	public void sendemail() {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		File file = new File(path);
		email.setType("application/octet-stream");
		String[] emailReciver = new String[] { "" };
		String emailTitle = "Invoice";
		String emailContent = "This invoice was generated by Hours Keeper.\n";
		email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
		email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		email.setType("application/pdf");
		startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}

	/**
	 * Asks for confirmation first; only "Yes" deletes the invoice, unlinks its entries, removes
	 * the PDF file and closes the screen.
	 */
	public void delete() {
		new AlertDialog.Builder(DetailActivity.this).setTitle("Confirm").setMessage("Really Delete It？").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// One DBManager serves both the invoice delete and every entry update, and it is
				// closed after the loop.
				DBManager db = new DBManager(DetailActivity.this);
				db.deleteinvoice(invoiceid);

				// Detach the entries from the deleted invoice
				ContentValues entryvalue = new ContentValues();
				// Each entry's invoice link is reset to 0 and its invoice and paid flags cleared,
				// so the entries return to the uninvoiced state.
				entryvalue.put("invoice_Uid", 0);
				entryvalue.put("isInvoice", false);
				entryvalue.put("isPaid", false);
				for (int i = 0; i < entries.size(); i++) {
					// Uses the entries loaded by the last initdate, so any entry added to the
					// invoice after that load is not reset.
					db.invoiceupdateentry(entryvalue, Integer.parseInt(entries.get(i).get("uuid").toString()));
				}
				db.closDb();

				new File(path).delete();
				finish();

			}
		}).setNegativeButton("No", null).show();
	}

	/**
	 * Shows the current balance and a payment field. On "Set" it lowers the balance and raises the
	 * amount paid, saves both, and regenerates the PDF the same way onCreate does.
	 */
	public void showpaydialog() {
		View view = View.inflate(this, R.layout.addpay, null);
		balancetext = (TextView) view.findViewById(R.id.dialogbanlance);
		paytext = (EditText) view.findViewById(R.id.addpay);
		balancetext.setText(currencysymbol + VeDate.floatpoint2str(Float.valueOf(invoicemap.get("balanceDuenum").toString())));
		paytext.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// A lone "." would make Float.valueOf throw NumberFormatException on "Set", so it
				// is cleared as soon as it is typed.
				if (paytext.getText().toString().equals(".")) {
					paytext.setText("");
				}
			}
		});
		new AlertDialog.Builder(this).setTitle("Add Payment").setView(view).setPositiveButton("Set", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// An empty field leaves the dialog without any change.
				if (paytext.getText().toString().equals("")) {
					return;
				}
				// The balance is clamped at zero, but the amount paid grows by the full input. For
				// example, with a balance of 50 and a payment of 80, the new balance is 0 and paid
				// rises by 80. With a balance of 100 and a payment of 30, the new balance is 70.
				float newbalance = Float.valueOf(invoicemap.get("balanceDuenum").toString()) - Float.valueOf(paytext.getText().toString());
				if (newbalance < 0) {
					newbalance = 0;
				}
				float newpaid = Float.valueOf(paytext.getText().toString()) + Float.valueOf(invoicemap.get("paidDue").toString());

				// The balance is truncated to cents: 70.129 becomes 7012 and then 70.12.
				int temp = (int) (newbalance * 100);
				newbalance = (float) temp / 100;

				ContentValues values = new ContentValues();
				values.put("balanceDue", newbalance);
				values.put("paidDue", newpaid);
				// The exact comparison is reliable after the clamp and truncation; for example a
				// remainder of 0.004 truncates to 0.0 and counts as fully paid.
				if (newbalance == 0) {
					// Fully paid: mark all entries of this invoice as paid
					DBManager db4 = new DBManager(DetailActivity.this);
					ArrayList<Map<String, Object>> lists = db4.getinvoiceentries(invoiceid);
					DBManager db3 = new DBManager(DetailActivity.this);
					ContentValues entryvalue = new ContentValues();
					// Entries stay linked to this invoice with both flags set to true.
					entryvalue.put("invoice_Uid", invoiceid);
					entryvalue.put("isInvoice", true);
					entryvalue.put("isPaid", true);
					for (int i = 0; i < lists.size(); i++) {
						db3.invoiceupdateentry(entryvalue, Integer.parseInt(lists.get(i).get("uuid").toString()));
					}
					db3.closDb();
				}
				DBManager db = new DBManager(DetailActivity.this);
				db.updateinvoice(values, invoiceid);
				dialog.dismiss();
				// A new dialog replaces the field so that the handler cancels this one when the
				// rebuild finishes.
				progressDialog = new ProgressDialog(DetailActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();

				// The data is reloaded on the UI thread before the worker starts, so newinitpdf
				// sees the updated balance and amount paid.
				initdate();
				new Thread() {
					public void run() {
						newinitpdf();
						Message msg = new Message();
						msg.what = 1;
						myHandler.sendMessage(msg);

					};
				}.start();

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	/**
	 * Assigned in onCreate before any worker thread starts, and used by every rebuild thread to
	 * hand control back to the UI thread.
	 */
	private Handler myHandler;

	/**
	 * After a button click has set flag, returning here reloads the invoice, refreshes the buttons
	 * and rebuilds the PDF and pages in the background, as onCreate does.
	 */
	@Override protected void onResume() {
		if (flag) {
			progressDialog = new ProgressDialog(DetailActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			initdate();
			initview();
			left.setText(invoicemap.get("title").toString());
			new Thread() {
				public void run() {
					newinitpdf();
					Message msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);

				};
			}.start();
			// Cleared so that later resumes without a click do not rebuild.
			flag = false;
		}
		super.onResume();
	}

	@Override protected void onDestroy() {
		if (map != null) {
			// Releases each page bitmap's pixel memory, relying on map keys running from 0 to
			// size() - 1 as newinitpdf puts them.
			for (int i = 0; i < map.size(); i++) {
				map.get(i).recycle();
			}
		}

		super.onDestroy();
	}

}
