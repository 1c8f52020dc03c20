/*
 * Drives a form that creates a new invoice or edits a stored one, chosen by the invoiceid intent
 * extra, where 0 means new. The user picks a client, then picks that client's entries that are not
 * yet invoiced; their subtotal feeds inputchanged together with the discount, tax and paid fields
 * to derive the total and balance due. Each amount is kept as text in its widget and mirrored in a
 * float field, and save writes those floats plus the text fields through DBManager, then links
 * every chosen entry id to the invoice. In edit mode, lists holds the entries that were on the
 * invoice when the form loaded and is the state that the closing and pausing paths share.
 */
package com.example.hourskeep.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.clientAdapter;
import com.example.hourskeep.adapter.jobsAdapter;
import com.example.hourskeep.db.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class InvoiceInfoActivity extends Activity implements OnClickListener, TextWatcher {
	long exitTime = 0;
	ImageButton cancel;
	ImageButton save;

	/**
	 * Numeric mirrors of the amount widgets, read by inputchanged and save. taxnu is a fraction
	 * (0.08 for 8%) while the tax field shows the percentage; the others are plain currency
	 * amounts.
	 */
	float subtotalnu;// 数字
	float discountnu;
	float taxnu;
	float paidnu;
	float totalnu;
	float balancenu;

	Button client;
	Button jobs;
	Button invoicedate;

	TextView subtotal;
	TextView total;
	TextView balance;

	EditText discount;
	EditText tax;
	EditText paid;

	EditText subject;
	EditText invoice;
	EditText terms;
	EditText note;

	/**
	 * Re-entrancy guards for the three amount watchers: each watcher rewrites its own field, and
	 * that setText fires the same watcher again, which must return at once.
	 */
	Boolean taxchanged;
	Boolean discountchanged;
	Boolean paidchanged;

	/**
	 * Entry ids currently chosen for the invoice, filled by the jobs picker or, in edit mode, from
	 * the loaded entries; save links these ids.
	 */
	int jobsid[];
	/**
	 * 0 means no client has been chosen yet, and showjobs then shows a prompt instead of the
	 * picker.
	 */
	int clientid = 0;
	/**
	 * Stays 0 for a new invoice until save inserts it and reads back the new id.
	 */
	int invoiceid;
	Dialog clientdialog;

	Dialog jobsdialog;
	jobsAdapter jobsad;

	String clientname;
	String currencysymbol;
	ArrayList<Map<String, Object>> clientlists = null;
	ArrayList<Map<String, Object>> jobslists = null;
	/**
	 * Count of chosen entries, stored in the invoice's credit column and read back from it in edit
	 * mode.
	 */
	int jobnu;

	boolean flag = false; // 界面暂停后，恢复时重新初始化
	/**
	 * Entries attached to the edited invoice when the form loaded; null for a new invoice and
	 * after a save.
	 */
	ArrayList<Map<String, Object>> lists =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoiceinfo);
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		currencysymbol = sp.getString("symbol", "$");
		initview();
		// Left false here so the first onResume after onCreate does not run initview a second
		// time.
		flag =false;
	}

	// 初始化内容
	public void initview() {
		cancel = (ImageButton) findViewById(R.id.cancelinvoice);
		save = (ImageButton) findViewById(R.id.saveinvoice);
		client = (Button) findViewById(R.id.invoiceclient);
		jobs = (Button) findViewById(R.id.invoicejobs);
		invoicedate = (Button) findViewById(R.id.invoicedate);
		subtotal = (TextView) findViewById(R.id.subtotals);
		total = (TextView) findViewById(R.id.total);
		balance = (TextView) findViewById(R.id.balancedue);
		discount = (EditText) findViewById(R.id.discount);
		tax = (EditText) findViewById(R.id.tax);
		paid = (EditText) findViewById(R.id.paid);
		subject = (EditText) findViewById(R.id.subject);
		invoice = (EditText) findViewById(R.id.invoice);
		terms = (EditText) findViewById(R.id.terms);
		note = (EditText) findViewById(R.id.note);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		client.setOnClickListener(this);
		jobs.setOnClickListener(this);
		invoicedate.setOnClickListener(this);
		// Values are filled before inittext attaches the amount watchers, so the text set in edit
		// mode is not reformatted on this first pass.
		initvalues();
		inittext();
	}

	// 对文本的处理
	public void inittext() {
		discountchanged = false;
		taxchanged = false;
		paidchanged = false;

		// The activity itself watches the subtotal label, so a subtotal set by the jobs picker
		// recomputes total and balance.
		subtotal.addTextChangedListener(this);

		discount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (discountchanged)
					return;
				// Treats the field as a cents register: drop the last dot, trim leading zeros
				// while keeping at least three digits, left-pad to three, then put the dot before
				// the last two. Typing 4 after 1.23 gives 1234, shown as 12.34; deleting the last
				// digit of 12.34 gives 123, shown as 1.23; an emptied field gives 0.00.
				String str = s.toString();
				// Set before the setText below, which fires this watcher again; the early return
				// above stops that nested call.
				discountchanged = true;
				String temp;
				int i = 0;
				// 去除原字符串中的小数点
				for (i = str.length() - 1; i >= 0; i--) {
					char c = str.charAt(i);
					if ('.' == c) {
						str = str.substring(0, i) + str.substring(i + 1);
						break;
					}
				}

				int length = str.length();
				int start = -1;
				// 去除开始的0
				for (i = 0; i < length - 2; i++) {
					if (str.charAt(i) != '0') {
						start = i;
						break;
					}
					if (i == length - 3) {
						start = i;
						break;
					}
				}
				// start stays -1 only for strings of two digits or fewer, which the padding below
				// brings up to three.
				if (start != -1) {
					temp = str.substring(start);
				} else {
					temp = str;
				}
				// 补全为3位字符串
				while (temp.length() < 3) {
					temp = "0" + temp;
				}
				// 给字符串加上小数点
				temp = temp.substring(0, temp.length() - 2) + "."
						+ temp.substring(temp.length() - 2);
				// 把字符串赋值回去
				discount.setText(temp);
				// The cursor goes to the end so the next digit enters at the cents position again.
				discount.setSelection(temp.length());
				// Recomputes total and balance from the reformatted value.
				inputchanged();
				discountchanged = false;
			}
		});

		tax.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same cents formatting as the discount watcher; the value is a percentage, which
				// inputchanged divides by 100.
				if (taxchanged)
					return;
				String str = s.toString();
				taxchanged = true;
				String temp;
				int i = 0;
				// 去除原字符串中的小数点
				for (i = str.length() - 1; i >= 0; i--) {
					char c = str.charAt(i);
					if ('.' == c) {
						str = str.substring(0, i) + str.substring(i + 1);
						break;
					}
				}
				int length = str.length();
				int start = -1;
				// 去除开始的0
				for (i = 0; i < length - 2; i++) {
					if (str.charAt(i) != '0') {
						start = i;
						break;
					}
					if (i == length - 3) {
						start = i;
						break;
					}
				}
				if (start != -1) {
					temp = str.substring(start);
				} else {
					temp = str;
				}
				// 补全为3位字符串
				while (temp.length() < 3) {
					temp = "0" + temp;
				}
				// 给字符串加上小数点
				temp = temp.substring(0, temp.length() - 2) + "."
						+ temp.substring(temp.length() - 2);
				// 把字符串赋值回去
				tax.setText(temp);
				tax.setSelection(temp.length());
				inputchanged();
				taxchanged = false;
			}
		});

		paid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same cents formatting as the discount watcher, applied to the amount already
				// paid.
				if (paidchanged)
					return;
				String str = s.toString();
				paidchanged = true;

				String temp;
				int i = 0;
				// 去除原字符串中的小数点
				for (i = str.length() - 1; i >= 0; i--) {
					char c = str.charAt(i);
					if ('.' == c) {
						str = str.substring(0, i) + str.substring(i + 1);
						break;
					}
				}

				int length = str.length();
				int start = -1;
				// 去除开始的0
				for (i = 0; i < length - 2; i++) {
					if (str.charAt(i) != '0') {
						start = i;
						break;
					}
					if (i == length - 3) {
						start = i;
						break;
					}
				}
				if (start != -1) {
					temp = str.substring(start);
				} else {
					temp = str;
				}
				// 补全为3位字符串
				while (temp.length() < 3) {
					temp = "0" + temp;
				}
				// 给字符串加上小数点
				temp = temp.substring(0, temp.length() - 2) + "."
						+ temp.substring(temp.length() - 2);
				// 把字符串赋值回去
				paid.setText(temp);
				paid.setSelection(temp.length());
				inputchanged();
				paidchanged = false;
			}
		});

	}

	// 内容全空
	public void initvalue() {
		// Resets the form for a new invoice: the invoice number comes from hasinvoice, the date is
		// today's, and every amount widget and mirror is zeroed. Discount, tax and paid get only
		// hints, so they stay empty until typed into. The client picker also calls this.
		DBManager db = new DBManager(this);

		invoice.setText(db.hasinvoice() + "");
		jobs.setText("");
		discount.setHint("0.00");
		subtotal.setText("0.00");
		total.setText("0.00");
		balance.setText("0.00");
		paid.setHint("0.00");
		tax.setHint("0.00");
		// Uses the same weekday, comma, date composition as showdatepicker, so dueDate is stored
		// in one format.
		invoicedate.setText(VeDate.getWeekStrEeng(VeDate.getStringDateShort())
				+ ", " + VeDate.getEDate(VeDate.getStringDateShort()));

		balancenu = 0.0f;
		paidnu = 0.0f;
		totalnu = 0.0f;
		taxnu = 0.0f;
		discountnu = 0.0f;
		subtotalnu = 0.0f;
	}

	// 内容注入编辑模式
	public void initvalues() {
		DBManager db = new DBManager(this);
		Intent it = getIntent();
		// A missing extra also yields 0, so the activity then opens as a new invoice.
		invoiceid = it.getIntExtra("invoiceid", 0);
		if (invoiceid == 0) {
			initvalue();
		} else {

			Map<String, Object> invoicemap = db.getinvoice(currencysymbol, invoiceid);
			clientid = Integer.parseInt(invoicemap.get("parentUid").toString());
			// The stored job count is kept in the credit column.
			jobnu = Integer.parseInt(invoicemap.get("credit").toString());
			DBManager dbm = new DBManager(this);
			Map<String, Object> clientmap = dbm.selectclient(clientid);

			client.setText(clientmap.get("clientName").toString());
			jobs.setText(jobnu + "");
			invoicedate.setText(invoicemap.get("dueDate").toString());
			float subtot = Float.valueOf(invoicemap.get("subtotal").toString());
			// Display copy truncated to two decimals by the int cast, not rounded: 12.349 becomes
			// 1234.9, then 1234, then 12.34.
			int tem1 = (int) (subtot * 100);
			subtot = (float) tem1 / 100;
			subtotal.setText(currencysymbol + VeDate.floatpoint2str(subtot));


			float toTalDue = Float.valueOf(invoicemap.get("toTalDue").toString());
			int tem = (int) (toTalDue * 100);// 保留两位小数
			toTalDue = (float) tem / 100;
			total.setText(currencysymbol + VeDate.floatpoint2str(toTalDue));
			balance.setText(currencysymbol
					+ VeDate.floatpoint2str(Float.valueOf(invoicemap
							.get("balanceDuenum").toString())));

			float dis = Float.valueOf(invoicemap.get("discout").toString());
			int tem2 = (int) (dis * 100);
			dis = (float) tem2 / 100;
			discount.setText(VeDate.floatpoint2str(dis));

			// The tax is stored as a fraction and shown as a percentage. Example: 0.08 is stored
			// and "8.00" is shown. inputchanged divides by 100 again.
			float taxf = Float.valueOf(invoicemap.get("tax").toString()) * 100;
			int temp = (int) (taxf * 100);// 保留两位小数
			taxf = (float) temp / 100;
			tax.setText(VeDate.floatpoint2str(taxf));

			float pa = Float.valueOf(invoicemap.get("paidDue").toString());
			int temp3 = (int) (pa * 100);
			pa = (float) temp3 / 100;
			paid.setText(VeDate.floatpoint2str(pa));
			subject.setText(invoicemap.get("title").toString());
			invoice.setText(invoicemap.get("invoiceNO").toString());
			terms.setText(invoicemap.get("terms").toString());
			
			note.setText(invoicemap.get("message").toString());
			// The mirrors take the stored numbers directly, without the display truncation above.
			subtotalnu = Float.valueOf(invoicemap.get("subtotal").toString());
			discountnu = Float.valueOf(invoicemap.get("discout").toString());
			// 税率在数据库中已按小数保存
			taxnu = Float.valueOf(invoicemap.get("tax").toString());
			totalnu = Float.valueOf(invoicemap.get("toTalDue").toString());
			paidnu = Float.valueOf(invoicemap.get("paidDue").toString());
			balancenu = Float.valueOf(invoicemap.get("balanceDuenum").toString());
			DBManager db4 = new DBManager(this);
			// The invoice's current entries are detached (invoice_Uid 0, isInvoice false) so that
			// getnotinvoiceentries lists them in the jobs picker. Cancel, back, onPause and
			// onDestroy attach these same entries again, unless the form was saved.
			lists = db4.getinvoiceentries(invoiceid);
			DBManager db3 = new DBManager(this);
			// isPaid is cleared as well, so re-attaching on exit sets it true only when the
			// balance is zero.
			ContentValues entryvalue = new ContentValues();
			entryvalue.put("invoice_Uid", 0);
			entryvalue.put("isInvoice", false);
			entryvalue.put("isPaid", false);
			int i=0;
			if(lists!=null){
				for (i=0;i<lists.size(); i++) {
					db3.invoiceupdateentry(entryvalue, Integer.parseInt(lists.get(i).get("uuid").toString()));
				}
			}
			db3.closDb();
		
			if(lists!=null){
			// jobsid starts as the invoice's own entries, so saving without opening the picker
			// links them again.
			jobsid = new int[lists.size()];
			for (i=0;i<lists.size(); i++) {
				jobsid[i] =Integer.parseInt(lists.get(i).get("uuid").toString());
			}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelinvoice:
					if(lists !=null){
					DBManager db3 = new DBManager(this);
					ContentValues entryvalue = new ContentValues();
					entryvalue.put("invoice_Uid", invoiceid);
					entryvalue.put("isInvoice", true);
					// isPaid is written only for a zero balance; otherwise the false left by the
					// detach in initvalues stays.
					if(balancenu==0.0f){
						entryvalue.put("isPaid", true);
					}
					for (int i=0;i<lists.size(); i++) {
						db3.invoiceupdateentry(entryvalue, Integer.parseInt(lists.get(i).get("uuid").toString()));
					}
					db3.closDb();
					}
					finish();
					break; 
			
		case R.id.saveinvoice:
					// Saving needs a client name, a non-empty job count and a subject; the other
					// fields may be blank.
					if (client.getText().toString().equals("")
							|| jobs.getText().toString().equals("")
							|| subject.getText().toString().equals("")) {
						new AlertDialog.Builder(this)
								.setMessage("Client, Jobs, Subject are needed.")
								.setPositiveButton("OK", null).show();

					} else {
						save();
						// the saved jobs are linked; onPause and onDestroy must not link the rest
						lists = null;
						finish();
					}
					break;
		case R.id.invoiceclient:
					showclient();
					break;
		case R.id.invoicejobs:
					showjobs();
					break;
		case R.id.invoicedate:
					showdatepicker();
					break;
		}
	}

	// 时间选择器
	public void showdatepicker() {
		// The picker opens on today's date, whatever date the button currently shows.
		Calendar calendar = Calendar.getInstance();
		// 实例化DatePickerDialog对象
		Dialog dialog = new DatePickerDialog(InvoiceInfoActivity.this,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int dayOfMonth) {
						String m;
						// DatePicker months are 0-based, so month 2 becomes 03; month and day are
						// zero-padded into a year-MM-dd string, e.g. month 2 and day 5 give
						// -03-05.
						if ((month + 1) < 10) {
							m = "0" + (month + 1);
						} else {
							m = String.valueOf(month + 1);
						}
						String d;
						if (dayOfMonth < 10) {
							d = "0" + (dayOfMonth);
						} else {
							d = String.valueOf(dayOfMonth);
						}

						invoicedate.setText(VeDate.getWeekStrEeng(year + "-"
								+ m + "-" + d)
								+ ", "
								+ VeDate.getEDate(year + "-" + m + "-" + d));

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();

	}

	// 保存数据到数据库
	public void save() {
		// The long cast truncates the total to two decimals, as inputchanged does, before it is
		// stored.
		long temp = (long)(totalnu * 100);
		totalnu = (float) temp / 100;
		ContentValues values = new ContentValues();// 用来存储数据

		// Amounts are stored from the float mirrors, so tax goes in as the fraction, not the
		// percentage shown.
		values.put("balanceDue", balancenu);

		values.put("discout", discountnu);

		values.put("dueDate", invoicedate.getText().toString());
		values.put("invoiceNO", invoice.getText().toString());
		values.put("message", note.getText().toString());
		values.put("paidDue", paidnu);
		values.put("parentUid", clientid);
		values.put("subtotal", subtotalnu);
		values.put("terms", terms.getText().toString());
		values.put("tax", taxnu);
		values.put("title", subject.getText().toString());
		values.put("toTalDue", totalnu);
		values.put("credit", jobnu);
		DBManager db = new DBManager(this);
		// A new invoice is inserted and its id read back through getinvoiceid so the entries below
		// can point at it; an existing one is updated in place.
		if (invoiceid == 0) {
			db.saveinvoice(values);
			invoiceid = db.getinvoiceid();
		} else {
			DBManager db2 = new DBManager(this);
			db2.updateinvoice(values, invoiceid);
		}
		ContentValues entryvalue = new ContentValues();
		entryvalue.put("invoice_Uid", invoiceid);
		entryvalue.put("isInvoice", true);
		// isPaid is added only for a zero balance, so for a partly paid invoice each entry keeps
		// its current isPaid.
		if(balancenu==0.0f){
			entryvalue.put("isPaid", true);
		}
		Log.e("adfadf", jobsid.length+"");
		// Links each chosen entry; entries left out of the selection are not touched here.
		for (int i = 0; i < jobsid.length; i++) {
			db.invoiceupdateentry(entryvalue, jobsid[i]);
		}
		db.closDb();
	}

	// 选择Client 的对话框
	public void showclient() {
		DBManager db = new DBManager(this);
		clientlists = db.getallclients();
		// A null result is shown as a prompt to create a client instead of an empty list.
		if (null == clientlists) {
			new AlertDialog.Builder(this)
					.setMessage("Please create a client first.")
					.setPositiveButton("OK", null).show();

		} else {
			clientdialog = new Dialog(this);
			clientdialog.setTitle("Choose Client");
			View view = View.inflate(this, R.layout.currencydialog, null);
			ListView listview = (ListView) view.findViewById(R.id.currencylist);
			Button cancel = (Button) view.findViewById(R.id.currencybutton);
			clientAdapter ad = new clientAdapter(this, clientlists);
			listview.setAdapter(ad);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Choosing a client resets the form through initvalue, so amounts, date and
					// job count start over; the name is set after that reset so it is not cleared.
					clientid = (Integer) clientlists.get(position).get("id");
					initvalue();
					client.setText(clientlists.get(position).get("clientname")
							.toString());
					clientdialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clientdialog.dismiss();
				}
			});
			clientdialog.setContentView(view);
			clientdialog.setCancelable(true);
			clientdialog.setCanceledOnTouchOutside(true);
			clientdialog.show();
		}
	}

	// 选择添加工作量的Jobs对话框
	public void showjobs() {
		DBManager db = new DBManager(this);
		// 获取所有在此client下且未生成invoice的工作量
		jobslists = db.getnotinvoiceentries(clientid);
		// 标记已经选中的工作量
		if (jobslists != null) {
			// Each entry gets isselect 1 when its uid is in jobsid and 0 otherwise; this map is
			// what jobsAdapter receives.
			if (jobsid != null) {
				for (int i = 0; i < jobslists.size(); i++) {
					int id = Integer.valueOf(jobslists.get(i).get("uid")
							.toString());
					jobslists.get(i).put("isselect", 0);
					for (int j = 0; j < jobsid.length; j++) {
						if (id == jobsid[j]) {
							jobslists.get(i).put("isselect", 1);
						}
					}
				}
			} else {
				for (int i = 0; i < jobslists.size(); i++) {
					jobslists.get(i).put("isselect", 0);
				}
			}
		}
		// 对话框
		jobsdialog = new Dialog(this);
		jobsdialog.setTitle("Choose Jobs");
		View view = View.inflate(this, R.layout.clientdialog, null);
		ListView listview = (ListView) view.findViewById(R.id.clientdialoglist);
		Button cancel = (Button) view.findViewById(R.id.clientdialogcancelbutton);
		Button save = (Button) view.findViewById(R.id.clientdialogsavebutton);
		// These listeners read the jobsdialog field when clicked; once the else branch below runs,
		// that field holds the AlertDialog showing this same view.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jobsdialog.dismiss();
			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getid gives the chosen ids joined by colons, or an empty string for none; e.g.
				// 12:15 gives jobsid {12, 15} and a job count of 2.
				String str = jobsad.getid();
				Log.e("adfadf", str + "adsf");
				if (!str.equals("")) {
					String strarray[] = str.split(":");
					jobnu = strarray.length;
					jobsid = null;
					jobsid = new int[strarray.length];
					for (int i = 0; i < strarray.length; i++) {
						jobsid[i] = Integer.parseInt(strarray[i]);
					}
					Log.e("adfadf", strarray.length + "" + "qersdf");
					// The adapter's subtotal is truncated to cents, and setting the subtotal label
					// then triggers inputchanged through the activity's watcher.
					subtotalnu = jobsad.getsubtotal();

					long temp = (long)(subtotalnu * 100);
					subtotalnu = (float) temp / 100;
					jobs.setText(strarray.length + "");
					subtotal.setText(currencysymbol
							+ VeDate.floatpoint2str(subtotalnu));
				} else {
					// An empty choice clears the selection and zeroes the subtotal.
					jobsid = null;
					subtotalnu = 0;
					jobs.setText("");
					subtotal.setText(currencysymbol + "0.00");
				}
				jobsdialog.dismiss();

			}

		});
		// With no client, or no entries returned, a message is shown instead of the picker.
		if (clientid == 0) {
			new AlertDialog.Builder(this)
					.setMessage("Please choose a client first.")
					.setPositiveButton("OK", null).show();
		} else if (jobslists == null) {
			new AlertDialog.Builder(this).setMessage("No logs are found.")
					.setPositiveButton("OK", null).show();
		} else {
			jobsad = new jobsAdapter(this, jobslists);
			listview.setAdapter(jobsad);
			// Wraps the same view in an AlertDialog; its Save button applies the selection the
			// same way as the view's own save button.
			jobsdialog = new AlertDialog.Builder(InvoiceInfoActivity.this)
					.setTitle("Choose Jobs")
					.setView(view)
					.setPositiveButton("Save", // 设置保存按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String str = jobsad.getid();
									
									if (!str.equals("")) {
										String strarray[] = str.split(":");
										jobnu = strarray.length;
										jobsid = new int[strarray.length];
										for (int i = 0; i < strarray.length; i++) {
											jobsid[i] = Integer
													.parseInt(strarray[i]);
										}
										subtotalnu = jobsad.getsubtotal();

										long temp = (long)(subtotalnu * 100);
										subtotalnu = (float) temp / 100;
										jobs.setText(strarray.length + "");
										subtotal.setText(currencysymbol
												+ VeDate.floatpoint2str(subtotalnu));
									} else {
										jobsid = null;
										subtotalnu = 0;
										jobs.setText("");
										subtotal.setText(currencysymbol
												+ "0.00");
									}
								}
							})
					.setNegativeButton("Cancel", // 设置取消按钮
							new DialogInterface.OnClickListener() {
								// Nothing to do: AlertDialog dismisses itself on a button press,
								// and the previous selection stays.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}
	//Change里面所有的 监听器
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the subtotal label uses this listener, so each new subtotal recomputes total and
		// balance.
		inputchanged();
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {


	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	//改变各种variable 的信息
	public void inputchanged() {
		// Each amount field reads as 0 when empty; a lone dot also counts as 0 and the field is
		// cleared.
		if (discount.getText().toString().equals("")) {
			discountnu = 0.0f;
		} else {
			if (discount.getText().toString().equals(".")) {
				discountnu = 0.0f;
				discount.setText("");
			} else
				discountnu = Float
						.valueOf(discount.getText().toString());
		}
		// Tax text is a percentage, so 8.00 becomes taxnu 0.08.
		if (tax.getText().toString().equals("")) {
			taxnu = 0.0f;
		} else {
			if (tax.getText().toString().equals(".")) {
				taxnu = 0.0f;
				tax.setText("");
			} else
				taxnu = Float.valueOf(tax.getText().toString()) / 100;
		}
		if (paid.getText().toString().equals("")) {
			paidnu = 0.0f;
		} else {
			if (paid.getText().toString().equals(".")) {
				paidnu = 0.0f;
				paid.setText("");
			} else
				paidnu = Float
						.valueOf(paid.getText().toString());
		}

		// Tax applies to the subtotal before the discount is taken off, and total and balance are
		// floored at zero. Example: subtotal 100, tax 8.00 and discount 5 give 100 × 1.08 − 5 =
		// 103; paid 50 leaves a balance of 53, and paid 200 leaves 0.
		totalnu =   subtotalnu * (1+taxnu) - discountnu;
		if (totalnu < 0.0f) {
			totalnu = 0.0f;
		}
		balancenu = totalnu - paidnu;
		if (balancenu < 0.0f) {
			balancenu = 0.0f;
		}
		// Both values are truncated, not rounded, to two decimals by a long cast: 10.456 becomes
		// 1045.6, then 1045, then 10.45.
		long temp = (long)(totalnu * 100);
		totalnu = (float) temp / 100;
		balancenu = (long)(balancenu * 100);
		balancenu = balancenu / 100;
		total.setText(currencysymbol
				+ VeDate.floatpoint2str(totalnu));
		balance.setText(currencysymbol
				+ VeDate.floatpoint2str(balancenu));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 返回键
		// Back re-links the loaded entries the same way cancel does before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			DBManager db3 = new DBManager(this);
			ContentValues entryvalue = new ContentValues();
			entryvalue.put("invoice_Uid", invoiceid);
			entryvalue.put("isInvoice", true);
			if(balancenu==0.0f){
				entryvalue.put("isPaid", true);
			}
			if(lists!=null){
				for (int i=0;i<lists.size(); i++) {
					db3.invoiceupdateentry(entryvalue, Integer.parseInt(lists.get(i).get("uuid").toString()));
				}
			}
			db3.closDb();
			finish();
		}
		return super.onKeyDown(keyCode, event); // 必须有

	}

	protected void onDestroy() {

		// This runs on every exit path, so entries detached in edit mode are linked to the invoice
		// again, unless save cleared lists. invoiceid is 0 for a new invoice that was never saved.
		DBManager db3 = new DBManager(this);
		ContentValues entryvalue = new ContentValues();
		entryvalue.put("invoice_Uid", invoiceid);
		entryvalue.put("isInvoice", true);
		if(balancenu==0.0f){
			entryvalue.put("isPaid", true);
		}
		if(lists!=null){
			for (int i=0;i<lists.size(); i++) {
				db3.invoiceupdateentry(entryvalue, Integer.parseInt(lists.get(i).get("uuid").toString()));
			}
		}
		db3.closDb();
		super.onDestroy();


	}
	@Override
	protected void onPause() {
		// Entries are re-attached while the screen is hidden (after a save lists is null and the
		// saved links stay). The flag makes onResume rebuild the form, which detaches them again
		// and reloads the stored values, so unsaved edits are replaced.
		DBManager db3 = new DBManager(this);
		ContentValues entryvalue = new ContentValues();
		entryvalue.put("invoice_Uid", invoiceid);
		entryvalue.put("isInvoice", true);
		if(balancenu==0.0f){
			entryvalue.put("isPaid", true);
		}
		if(lists!=null){
			for (int i=0;i<lists.size(); i++) {
				db3.invoiceupdateentry(entryvalue, Integer.parseInt(lists.get(i).get("uuid").toString()));
			}
		}
		db3.closDb();
		flag = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		// flag is still false on the first resume after onCreate, so the form is rebuilt only
		// after a pause.
		if(flag){
			initview();
		}
		super.onResume();
	}
	
	
}
