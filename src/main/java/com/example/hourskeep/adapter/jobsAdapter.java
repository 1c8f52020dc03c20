/*
 * Lists a client's work entries as selectable rows for building an invoice, each showing the start
 * date, the hours worked and the money. Tapping a row toggles its tick image and writes "isselect"
 * 1 or 0 back into that row's map, so the caller's list itself carries the selection. getid walks
 * the list, joins the selected uids and totals their money; getsubtotal only returns that stored
 * total, so it must be called after getid.
 */
package com.example.hourskeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.model.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * 类型：继承自BaseAdapter
 *
 * 功能描述：报表上面的一条条工作信息
 *
 */
public class jobsAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<Map<String, Object>> lists;
	String currencysymbol;
	public jobsAdapter(Activity m_activity,ArrayList<Map<String, Object>> mlist){
		this.activity=m_activity;
		lists=mlist;
		SharedPreferences sp=activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
		currencysymbol=sp.getString("symbol","$");
	}
	@Override
	public int getCount() {
		// 获得其集合的总数
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//定义一个传递到工作类是invoice时候的一些数据
	String id="";
	float subtotal=0;
	/**
	 * Both results are rebuilt on each call: e.g. selected rows with uids 3 and 7 and money 20 and
	 * 12.5 give "3:7:" and a subtotal of 32.5, while no selection gives an empty string and 0.
	 */
	public String getid(){
		id="";
		subtotal=0;
		for(int i=0;i<lists.size();i++){
			if(Integer.parseInt(lists.get(i).get("isselect").toString())==1){
				id+=lists.get(i).get("uid")+":";
				subtotal+=Float.valueOf(lists.get(i).get("totalmoney").toString());

			}
		}

		return id;

	}

	public float getsubtotal(){

		return subtotal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化
		// 给其监听事件

		ViewHolder holder=new ViewHolder();
		// A fresh view is inflated on every call and convertView is ignored, so each click
		// listener toggles only the holder of its own view.
		convertView=activity.getLayoutInflater().inflate(R.layout.item_clientdialog, null);
		// 设置它的ViewHolder
		holder.textview=(TextView) convertView.findViewById(R.id.invoiceclient);
		holder.textview1=(TextView) convertView.findViewById(R.id.invoiceclienttime);
		// Money is shown as the stored text, without floatpoint2str formatting, and the hours get
		// an "h" suffix.
		holder.textview2=(TextView) convertView.findViewById(R.id.invoiceclientmoney);

		holder.imageview=(ImageView) convertView.findViewById(R.id.invoicegou);
		holder.linlayout=(LinearLayout) convertView.findViewById(R.id.item_clientlayout);
		convertView.setTag(holder);
		//起始时间的日期部分
		holder.textview.setText(lists.get(position).get("startTime").toString().substring(0, 10));
		//总工作时间
		holder.textview1.setText(VeDate.timetohhmmnoh((lists.get(position).get("date").toString()))+"h");
		//总收入
		holder.textview2.setText(currencysymbol+(lists.get(position).get("totalmoney").toString()));

		//重定义其已经选定的索引项，则显示出来，否则消失不见
		if(Integer.valueOf(lists.get(position).get("isselect").toString())==1){
			holder.imageview.setVisibility(View.VISIBLE);
		}else{
			holder.imageview.setVisibility(View.INVISIBLE);
		}
		//设定一个点击事件让其出现或者消失不见
		holder.linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击事件则使得其消失不见或者显示出来
				if(holder.imageview.getVisibility()==View.INVISIBLE){
					holder.imageview.setVisibility(View.VISIBLE);
					lists.get(position).put("isselect", 1);

				}else{
					holder.imageview.setVisibility(View.INVISIBLE);
					lists.get(position).put("isselect", 0);
				}
			}
		});
		return convertView;
	}

}
