/*
 * Shows the stored invoices in two lists, open and paid, read from DBManager with the saved
 * currency symbol, and totals the open balances. initview reloads both lists, and each show method
 * builds its own adapter and section from them. The shared path field is set by a tap or long
 * press and later read by the dialog callbacks to remove the invoice's PDF. Tapping an invoice
 * that has entries opens its details. A long press offers actions, and an invoice with no entries
 * is offered for deletion instead.
 */
package com.example.hourskeep.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.activity.DetailActivity;
import com.example.hourskeep.activity.InvoiceInfoActivity;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class invoiceFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	View view;
	/**
	 * Each list is null when the database returns nothing, and the show methods treat null, not an
	 * empty list, as "hide this section".
	 */
	ArrayList<Map<String, Object>> openlists, paidlists;
	/**
	 * path is shared state: each tap or long press overwrites it before any dialog that deletes a
	 * PDF can read it.
	 */
	String currencysymbol, path;
	/**
	 * Folder on external storage where an invoice PDF is expected as title plus invoice number
	 * plus ".pdf", e.g. title "Acme" and number "7" give .../Acme7.pdf.
	 */
	String dir = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "hello";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.invoice, null);
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		// Falls back to "$" when no symbol has been saved under "symbol" in the "SP" preferences.
		currencysymbol = preferences.getString("symbol", "$");

		initview();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds both sections from a fresh DBManager and closes it at the end, so every delete
	 * callback calls this to make the screen match the database.
	 */
	public void initview() {
		DBManager db = new DBManager(getActivity());
		openlists = db.getopeninvoice(currencysymbol);
		showopen();
		paidlists = db.getpaidinvoice(currencysymbol);
		showpaid();
		TextView noinvoice = (TextView) view.findViewById(R.id.noinvoice);
		// The "no invoice" text shows only when both queries return null; one non-null list hides
		// it.
		if (openlists == null && paidlists == null) {
			noinvoice.setVisibility(View.VISIBLE);
		} else {
			noinvoice.setVisibility(View.GONE);
		}

		db.closDb();
	}

	public void showopen() {
		LinearLayout openlayout = (LinearLayout) view
				.findViewById(R.id.openlayout);
		// When this list is non-null, the section gets an adapter, shares this fragment as click
		// and long-click listener, and shows a total.
		if (openlists != null) {
			openlayout.setVisibility(View.VISIBLE);
			ListView openlistview = (ListView) view.findViewById(R.id.openlist);
			SimpleAdapter openad = new SimpleAdapter(getActivity(), openlists,
					R.layout.openlist, new String[] { "title", "dueDate",
							"balanceDue" }, new int[] { R.id.openname,
							R.id.opentime, R.id.openmoney });
			openlistview.setAdapter(openad);
			openlistview.setOnItemClickListener(this);
			openlistview.setOnItemLongClickListener(this);

			float money = 0;
			TextView open = (TextView) view.findViewById(R.id.opentext);
			// Sums the numeric "balanceDuenum" field, not the displayed "balanceDue" text; a value
			// Float.valueOf cannot parse throws NumberFormatException. Example: 10.005 and 2.344
			// sum to about 12.349, which shows as 12.34.
			for (int i = 0; i < openlists.size(); i++) {
				money += Float.valueOf(openlists.get(i).get("balanceDuenum")
						.toString());
			}
			// truncate the total to two decimal places
			money = (long) (money * 100) / 100f;
			open.setText(currencysymbol
					+ VeDate.floatpoint2str(money));

		} else {
			openlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same layout logic as showopen, with "toTalDue" as the amount column and no total line.
	 */
	public void showpaid() {
		LinearLayout paidlayout = (LinearLayout) view
				.findViewById(R.id.paidlayout);
		if (paidlists == null) {
			paidlayout.setVisibility(View.GONE);
		} else {
			paidlayout.setVisibility(View.VISIBLE);
			ListView paidlistview = (ListView) view.findViewById(R.id.paidlist);
			SimpleAdapter paidad = new SimpleAdapter(getActivity(), paidlists,
					R.layout.paidlist,
					new String[] { "title", "dueDate", "toTalDue" },
					new int[] { R.id.paidname, R.id.paidtime, R.id.paidmoney });
			paidlistview.setAdapter(paidad);
			paidlistview.setOnItemClickListener(this);
			paidlistview.setOnItemLongClickListener(this);
		}
	}

	/**
	 * Both lists share this handler, so parent.getId() decides which list the position indexes
	 * into.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long rowId) {
		Intent it = new Intent();
		it.setClass(getActivity(), DetailActivity.class);
		switch (parent.getId()) {
		case R.id.openlist:
			// Set before the entry check so the delete callback below removes the PDF that belongs
			// to this row.
			path = dir
					+ File.separator
					+ openlists.get(position).get("title").toString()
					+ openlists.get(position).get("invoiceNO").toString()
					+ ".pdf";
			DBManager openDb = new DBManager(getActivity());
			ArrayList<Map<String, Object>> openentries = openDb
					.getinvoiceentries(Integer.parseInt(openlists.get(position)
							.get("uuid").toString()));
			// A null entry list means the invoice has no entries. The user can then delete the
			// invoice row and its PDF, and nothing is opened.
			if (openentries == null) {
				new AlertDialog.Builder(getActivity())
						.setMessage("Entriy Is Not exist,Do You Want Delete It?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DBManager deleteDb = new DBManager(
												getActivity());
										// position is final so the anonymous listener can read the
										// row again when Yes is pressed; a "uuid" that is not an
										// integer makes parseInt throw.
										deleteDb.deleteinvoice(Integer.parseInt(openlists
												.get(position).get("uuid")
												.toString()));
										deleteDb.closDb();
										File f = new File(path);
										if (f.exists()) {
											f.delete();
										}
										initview();
									}
								}).setNegativeButton("NO", null).show();
			} else {
				// DetailActivity gets the invoice id, the client id from "parentUid" and the paid
				// flag, which is false here and true in the paid branch.
				it.putExtra("invoiceid",
						Integer.parseInt(openlists.get(position).get("uuid")
								.toString()));
				it.putExtra("clientid",
						Integer.parseInt(openlists.get(position)
								.get("parentUid").toString()));
				it.putExtra("ispaid", false);
				startActivity(it);
			}

			break;
		case R.id.paidlist:
			// Same flow as the open branch, but it reads paidlists and passes ispaid true.
			path = dir
					+ File.separator
					+ paidlists.get(position).get("title").toString()
					+ paidlists.get(position).get("invoiceNO").toString()
					+ ".pdf";
			DBManager paidDb = new DBManager(getActivity());
			ArrayList<Map<String, Object>> paidentries = paidDb
					.getinvoiceentries(Integer.parseInt(paidlists.get(position)
							.get("uuid").toString()));
			if (paidentries == null) {
				new AlertDialog.Builder(getActivity())
						.setMessage("Entriy Is Not Exist,Do You Want Delete It?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DBManager deleteDb = new DBManager(
												getActivity());
										deleteDb.deleteinvoice(Integer.parseInt(paidlists
												.get(position).get("uuid")
												.toString()));
										deleteDb.closDb();
										File f = new File(path);
										if (f.exists()) {
											f.delete();
										}
										initview();
									}
								}).setNegativeButton("NO", null).show();
			} else {
				it.putExtra("invoiceid",
						Integer.parseInt(paidlists.get(position).get("uuid")
								.toString()));
				it.putExtra("clientid",
						Integer.parseInt(paidlists.get(position)
								.get("parentUid").toString()));
				it.putExtra("ispaid", true);
				startActivity(it);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Re-reads the currency symbol and reloads both lists each time the fragment resumes, so a
	 * symbol changed in the preferences and any invoice edits show up again.
	 */
	@Override
	public void onResume() {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		currencysymbol = preferences.getString("symbol", "$");
		initview();
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long rowId) {
		// name and id stay null and 0 unless the selected invoice has entries; the check after the
		// switch depends on that.
		String name = null;
		int id = 0;
		switch (parent.getId()) {
		case R.id.openlist:
			// The path is set first, so either delete below targets this invoice's PDF.
			path = dir
					+ File.separator
					+ openlists.get(position).get("title").toString()
					+ openlists.get(position).get("invoiceNO").toString()
					+ ".pdf";
			DBManager openDb = new DBManager(getActivity());
			ArrayList<Map<String, Object>> openentries = openDb
					.getinvoiceentries(Integer.parseInt(openlists.get(position)
							.get("uuid").toString()));
			if (openentries == null) {
				new AlertDialog.Builder(getActivity())
						.setMessage("Entriy Is Not exist,Do You Want Delete It?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DBManager deleteDb = new DBManager(
												getActivity());
										deleteDb.deleteinvoice(Integer.parseInt(openlists
												.get(position).get("uuid")
												.toString()));
										deleteDb.closDb();
										File f = new File(path);
										if (f.exists()) {
											f.delete();
										}
										initview();
									}
								}).setNegativeButton("NO", null).show();

			} else {
				// Integer.valueOf gives the same id as the parseInt calls elsewhere; a non-numeric
				// "uuid" throws here too.
				id = Integer.valueOf(openlists.get(position).get("uuid")
						.toString());
				name = openlists.get(position).get("title").toString();
			}

			break;
		case R.id.paidlist:
			// Mirrors the open branch for the paid list, including setting path before the dialog
			// can read it.
			path = dir
					+ File.separator
					+ paidlists.get(position).get("title").toString()
					+ paidlists.get(position).get("invoiceNO").toString()
					+ ".pdf";
			DBManager paidDb = new DBManager(getActivity());
			ArrayList<Map<String, Object>> paidentries = paidDb
					.getinvoiceentries(Integer.parseInt(paidlists.get(position)
							.get("uuid").toString()));
			if (paidentries == null) {
				new AlertDialog.Builder(getActivity())
						.setMessage("Entriy Is Not Exist,Do You Want Delete It?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DBManager deleteDb = new DBManager(
												getActivity());
										deleteDb.deleteinvoice(Integer.parseInt(paidlists
												.get(position).get("uuid")
												.toString()));
										deleteDb.closDb();
										File f = new File(path);
										if (f.exists()) {
											f.delete();
										}
										initview();
									}
								}).setNegativeButton("NO", null).show();

			} else {
				id = Integer.valueOf(paidlists.get(position).get("uuid")
						.toString());
				name = paidlists.get(position).get("title").toString();
			}

			break;

		default:
			break;
		}

		// The action menu opens only for an invoice with entries; a missing list left id at 0 and
		// the delete offer is shown instead.
		if (id != 0) {
			showdialog(id, name);
		}

		// Returning true consumes the long press, so onItemClick does not also run for the same
		// touch.
		return true;
	}

	/**
	 * Opens an action dialog titled with the invoice name. Create opens InvoiceInfoActivity for
	 * this invoice id, and delete asks for confirmation first. The delete path reads the path
	 * field that the long press just set.
	 */
	public void showdialog(final int id, String name) {
		final View dialogview = View.inflate(getActivity(),
				R.layout.dialog_entry, null);
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(name);
		dialog.setContentView(dialogview);
		dialog.setCancelable(true);
		TextView crebtn = (TextView) dialogview.findViewById(R.id.createentry);
		TextView delbtn = (TextView) dialogview.findViewById(R.id.deleteentry);

		crebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), InvoiceInfoActivity.class);
				it.putExtra("invoiceid", id);
				startActivity(it);
				dialog.dismiss();
			}
		});
		delbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation is shown and the action dialog is dismissed at once by the line
				// after this builder, so only the confirmation stays on screen.
				new AlertDialog.Builder(getActivity())
						.setTitle("Confirm").setMessage("Really Delete It？")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the invoice, then detaches its entries instead of
								// deleting them: each one gets invoice_Uid 0 and isInvoice and
								// isPaid false.
								DBManager db = new DBManager(getActivity());
								db.deleteinvoice(id);
								ContentValues values = new ContentValues();
								values.put("invoice_Uid", 0);
								values.put("isInvoice", false);
								values.put("isPaid", false);
								DBManager entriesDb = new DBManager(
										getActivity());
								// The entries are looked up by the deleted invoice's id; a null
								// result leaves nothing to update.
								ArrayList<Map<String, Object>> entries = entriesDb
										.getinvoiceentries(id);
								if (entries != null) {
									for (int i = 0; i < entries.size(); i++) {
										db.invoiceupdateentry(
												values,
												Integer.parseInt(entries.get(i)
														.get("uuid").toString()));
									}
								}
								db.closDb();
								// Removes the PDF named by the last tapped or long-pressed row, if
								// that file exists.
								File f = new File(path);
								if (f.exists()) {
									f.delete();
								}
								initview();
								// This dialog is the confirmation's own DialogInterface parameter,
								// which hides the outer action dialog inside this callback.
								dialog.dismiss();
							}
						}).setNegativeButton("No", null).show();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
