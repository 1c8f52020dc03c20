/*
 * Drives a four-entry side menu whose rows are drawn from icon, background and text-colour arrays
 * that the adapter is built from. A row click first reports the position to the host activity
 * through OnHeadlineSelectedListener, then moves the highlight by editing those arrays in place
 * and notifying the adapter. The host activity must implement the listener, or onAttach throws.
 */
package com.example.hourskeep.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.LeftAdapter;

public class LeftFragment extends ListFragment {
	OnHeadlineSelectedListener mCallback;
	int mCurCheckPosition = 0;
	LeftAdapter ad;
	String[] item = { "Clinets", "Pay Period", "Invoice", "Report" };
	int[] imageid = { R.drawable.icon_clientbtn, R.drawable.icon_timesheetbtn,
			R.drawable.icon_invoicebtn, R.drawable.icon_reportbtn };
	int[] imagepressedid = { R.drawable.icon_clientssel,
			R.drawable.icon_timesheetsel, R.drawable.icon_invoicessel,
			R.drawable.icon_reportsel };
	int[] listbackground = { R.drawable.leftbackground,
			R.drawable.leftbackground, R.drawable.leftbackground,
			R.drawable.leftbackground };
	int[] textcolor = { 0xffa7b7c7, 0xffa7b7c7, 0xffa7b7c7, 0xffa7b7c7 };

	/**
	 * Index of the currently highlighted row and the normal icon it had before being highlighted;
	 * the starting values match row 0 in its unhighlighted state.
	 */
	int last = 0;

	int lastres = imageid[0];

	public interface OnHeadlineSelectedListener {
		public void onArticleSelected(int position);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter receives the same arrays that setlistviewselect later edits, before it calls
		// notifyDataSetChanged.
		ad = new LeftAdapter(getActivity(), imageid, listbackground, textcolor);
		setListAdapter(ad);
		if (savedInstanceState != null) {

			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Row 0 is highlighted on every creation, even when a saved curChoice was restored above.
		setlistviewselect(0);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		mCallback.onArticleSelected(position);
		setlistviewselect(position);

	}

	/**
	 * Restores the previous row before saving the new row's icon, so reselecting the same row
	 * still keeps its normal icon. Example: last 0, position 2: row 0 gets icon_clientbtn back,
	 * lastres becomes icon_invoicebtn, and row 2 shows icon_invoicessel.
	 */
	public void setlistviewselect(int position) {
		imageid[last] = lastres;
		listbackground[last] = R.drawable.leftbackground;
		textcolor[last] = 0xffa7b7c7;

		lastres = imageid[position];

		imageid[position] = imagepressedid[position];
		listbackground[position] = R.drawable.cellsel;
		textcolor[position] = Color.WHITE;

		last = position;

		ad.notifyDataSetChanged();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.left_frame, container, false);
	}

	/**
	 * Enables or disables clicks on the whole menu list.
	 */
	public void setclickedable() {
		getListView().setEnabled(true);
	}

	public void setenclickedable() {
		getListView().setEnabled(false);
	}
}
