package com.example.hourskeep.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of one slice per item: item i takes itemsSizes[i] / total of the circle, filled with
 * itemsColors[i] ("#RRGGBB") and outlined in the stroke colour. Slices run clockwise from the top.
 */
public class PieChartView extends View {
	float[] itemsSizes = new float[0];
	String[] itemsColors = new String[0];
	float total = 100;
	int radius = 100;
	int strokeWidth = 0;
	String strokeColor = "#FFFFFF";
	// The report draws a still pie: no animation and no turning of a chosen slice (-1).
	boolean animEnabled;
	int rotateWhere = -1;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF oval = new RectF();

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimEnabled(boolean animEnabled) {
		this.animEnabled = animEnabled;
	}

	public void setItemsSizes(float[] itemsSizes) {
		this.itemsSizes = itemsSizes;
		invalidate();
	}

	public void setItemsColors(String[] itemsColors) {
		this.itemsColors = itemsColors;
		invalidate();
	}

	public void setRaduis(int radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		requestLayout();
		invalidate();
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}

	public void setRotateWhere(int rotateWhere) {
		this.rotateWhere = rotateWhere;
	}

	public void setTotal(float total) {
		this.total = total;
		invalidate();
	}

	public float getTotal() {
		return total;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = 2 * radius + strokeWidth;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float start = -90;
		for (int i = 0; i < itemsSizes.length; i++) {
			float sweep = itemsSizes[i] * 360 / total;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor(itemsColors[i]));
			canvas.drawArc(oval, start, sweep, true, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(Color.parseColor(strokeColor));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
