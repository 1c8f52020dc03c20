/*
 * Builds a drop-down PopupWindow, anchored under the view passed in, that lists datas through an
 * OptionsAdapter given the handler and type. initWedget must run before popupWindowShowing or
 * dismiss, since both use selectPopupWindow, which is null until then. The popup's width matches
 * the anchor's width except for types 4 and 5, which use a fraction of the display width. The
 * popup takes focus and accepts outside touches, with a background drawable set so a tap outside
 * can close it.
 */
package com.example.hourskeep.popupWindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.OptionsAdapter;

import java.util.ArrayList;

public class popupWindows {
	 private PopupWindow selectPopupWindow = null;

	   private OptionsAdapter optionsAdapter = null;

	   private ListView listView = null;
	   View view;
	   Activity context;
	   private Handler handler;
	   private ArrayList<String> datas;
	   private int pwidth;
	   int type;

	   public popupWindows(View v, Activity activity, Handler handler, ArrayList<String> data, int type) {
		view = v;
		context = activity;
		this.handler = handler;
		this.datas = data;
		this.type = type;
	}


	public void initWedget() {


		pwidth = 0;  
		pwidth = view.getWidth();
		// For types 4 and 5 the width ends up as two fifths of the display width, whatever the
		// anchor width is; for example, a 1080-pixel display gives 2 * 1080 / 5 = 432.
		if(this.type == 4 || this.type == 5) {
			pwidth = pwidth + view.getWidth();
			pwidth = 2*(context.getWindowManager().getDefaultDisplay().getWidth())/5;
		}
		Log.i("sdafs", String.valueOf(pwidth)+"kuandu");
		View optionsview = context.getLayoutInflater().inflate(
				R.layout.options, null);

		listView = (ListView) optionsview.findViewById(R.id.list);

		optionsAdapter = new OptionsAdapter(context, handler,
				datas, this.type);
		listView.setAdapter(optionsAdapter);

		// The height wraps the list content, and the final argument makes the popup focusable so
		// it receives input while shown.
		selectPopupWindow = new PopupWindow(optionsview, pwidth,
				LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Places the popup directly below the anchor view, with no offset.
	 */
	public void popupWindowShowing() {
		selectPopupWindow.showAsDropDown(view, 0, 0);
	}

	public void dismiss() {
		selectPopupWindow.dismiss();
	}

}
