/*
 * Shows one list row per pay-period map, with the client name, entry count, time, amount and end
 * date. getView reuses recycled rows through a ViewHolder kept in the view tag. A date header is
 * shown only on the first row of each run of equal "end" values, so rows with the same end date
 * must sit next to each other.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class payPeriodAdapter extends BaseAdapter{
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	Activity activity=null;
	/**
	 * Read once in the constructor, so a symbol changed later in preferences is seen only by a new
	 * adapter.
	 */
	String currencysymbol;
	public payPeriodAdapter(Activity activity,ArrayList<Map<String, Object>> list) {

		this.activity=activity;
		this.list=list;
		SharedPreferences sp = activity.getSharedPreferences("SP", activity.MODE_PRIVATE);
		// Falls back to "$" when the "symbol" key has never been written to the "SP" preferences.
		currencysymbol=sp.getString("symbol", "$");
		
    }
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		// With no recycled row, the layout is inflated and its views are looked up once and cached
		// in the tag, so later calls skip findViewById.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(activity).inflate(R.layout.payperioditem, null);
			viewHolder.textview=(TextView) convertView.findViewById(R.id.periodname);
			viewHolder.textview1=(TextView) convertView.findViewById(R.id.periodentrysize);
			viewHolder.textview2=(TextView) convertView.findViewById(R.id.periodtime);
			viewHolder.textview3=(TextView) convertView.findViewById(R.id.periodrate);
			viewHolder.textview4=(TextView) convertView.findViewById(R.id.periodtimebetween);
			viewHolder.linlayout=(LinearLayout) convertView.findViewById(R.id.periodtopla);
			
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
			viewHolder.textview.setText(list.get(position).get("clientname").toString());
			viewHolder.textview.setMaxEms(9);
			// Throws NumberFormatException if "size" is not an integer string; 1 gives "1 entry",
			// while 0 or 3 give "0 entries" or "3 entries".
			int size=Integer.parseInt((list.get(position).get("size").toString()));
			if (size==1) {
				viewHolder.textview1.setText(size+" entry");	
			}else {
				viewHolder.textview1.setText(size+" entries");	
			}
			viewHolder.textview2.setText(list.get(position).get("time").toString());
			viewHolder.textview3.setText(currencysymbol+VeDate.floatpoint2str(Float.valueOf(list.get(position).get("money").toString())));
			viewHolder.textview4.setText(VeDate.getWeekStrEeng(list.get(position).get("end").toString())+", "+VeDate.getEDate(list.get(position).get("end").toString()));

			// Both branches set visibility, because a recycled row may still carry the header
			// state of another position.
			if (position!=0) {
				// If the end date equals the previous row's, the header is hidden with GONE so it
				// takes no space.
				if (list.get(position).get("end").toString().equals((list.get(position-1).get("end").toString()))) {
					viewHolder.linlayout.setVisibility(View.GONE);
				}else {
					viewHolder.linlayout.setVisibility(View.VISIBLE);
				}
			}else {
				viewHolder.linlayout.setVisibility(View.VISIBLE);
			}
		return convertView;
	}

}
