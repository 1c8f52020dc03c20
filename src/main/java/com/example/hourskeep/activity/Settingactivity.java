/*
 * Shows the stored currency symbol and lets the user replace it with one of six, written under
 * "symbol" in the private "SP" preferences. A row opens ProfileActivity, and the back control
 * finishes the activity. showcurrency builds a list dialog from nations and symbols, and a tap on
 * a row commits the matching symbol, updates the label and closes the dialog.
 */
package com.example.hourskeep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings: the currency symbol every screen reads from "SP"/"symbol", and the way to the profile.
 */
public class Settingactivity extends Activity implements OnClickListener {
	/**
	 * Lines up index for index with symbols, so a tapped list position picks symbols[position].
	 */
	static final String[] nations = { "United States", "Europe", "United Kingdom", "Japan",
			"Switzerland", "India" };
	static final String[] symbols = { "$", "\u20ac", "\u00a3", "\u00a5", "CHF", "Rs" };
	SharedPreferences sp;
	TextView currencyselect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		currencyselect = (TextView) findViewById(R.id.currencyselect);
		// "$" when nothing is stored, the same default that OffclockAdapter reads.
		currencyselect.setText(sp.getString("symbol", "$"));
		findViewById(R.id.settingback).setOnClickListener(this);
		findViewById(R.id.profile).setOnClickListener(this);
		findViewById(R.id.currencylayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingback:
			finish();
			break;
		case R.id.profile:
			Intent it = new Intent();
			it.setClass(this, ProfileActivity.class);
			startActivity(it);
			break;
		case R.id.currencylayout:
			showcurrency();
			break;
		}
	}

	public void showcurrency() {
		// Each map gives SimpleAdapter the "nation" and "symbol" text of one row.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < nations.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nation", nations[i]);
			map.put("symbol", symbols[i]);
			list.add(map);
		}
		final Dialog currencydialog = new Dialog(this);
		currencydialog.setTitle("Currency");
		View view = View.inflate(this, R.layout.currencydialog, null);
		ListView listview = (ListView) view.findViewById(R.id.currencylist);
		Button cancel = (Button) view.findViewById(R.id.currencybutton);
		listview.setAdapter(new SimpleAdapter(this, list, R.layout.item_currency,
				new String[] { "nation", "symbol" }, new int[] { R.id.nation, R.id.symbol }));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// commit writes at once. OffclockAdapter reads the symbol only in its constructor,
				// so its rows show the new symbol only once it is built again.
				sp.edit().putString("symbol", symbols[position]).commit();
				currencyselect.setText(symbols[position]);
				currencydialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currencydialog.dismiss();
			}
		});
		currencydialog.setContentView(view);
		currencydialog.setCancelable(true);
		currencydialog.setCanceledOnTouchOutside(true);
		currencydialog.show();
	}
}
