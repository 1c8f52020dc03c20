package com.example.hourskeep.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds the side menu under the centre view. showLeftView opens or closes the menu at once: open,
 * the left view is VISIBLE and the centre is moved right by the menu width; closed, the left view
 * is GONE. The handler then gets 9, and 10 (menu opened) or 11 (menu closed).
 */
public class SlidingMenu extends RelativeLayout {
	View leftview;
	View centerview;
	Handler handler;
	int leftwidth;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftwidth = (int) (200 * context.getResources().getDisplayMetrics().density);
	}

	public void setLeftView(View view) {
		leftview = view;
		leftview.setVisibility(View.GONE);
		addView(leftview, new LayoutParams(leftwidth, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		centerview = view;
		addView(centerview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void sethandler(Handler handler) {
		this.handler = handler;
	}

	public void showLeftView() {
		boolean open = leftview.getVisibility() != View.VISIBLE;
		leftview.setVisibility(open ? View.VISIBLE : View.GONE);
		centerview.setTranslationX(open ? leftwidth : 0);
		handler.sendEmptyMessage(9);
		handler.sendEmptyMessage(open ? 10 : 11);
	}
}
