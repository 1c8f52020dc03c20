/*
 * A single day square for a calendar grid, drawn entirely in onDraw from the values given to
 * setData. Drawing runs in layers: drawDayNumber fills the today background, drawDayView adds the
 * focus or selection highlight and calls CreateReminder for days with a record, and then the day
 * number is painted on top. Touch up and the centre or enter key both go through doItemClick to
 * the registered OnItemClick listener. fTextSize, todayBgColor and dayBgColor are static, so every
 * cell shares them and each new cell's constructor overwrites them.
 */
package com.example.hourskeep.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.obrevio.hourskeeperfree.R;

import java.util.Calendar;

@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class DateWidgetDayCell extends View { 
	/**
	 * Length in milliseconds of the fade that startAlphaAnimIn runs on touch down; it is public
	 * and not final, so changing it affects every cell.
	 */
	public static int ANIM_ALPHA_DURATION = 100;
	
	public interface OnItemClick { 
		void OnClick(DateWidgetDayCell item);
	} 

	private OnItemClick itemClick = null; 
	
	private Paint pt = new Paint();  
	private RectF rect = new RectF(); 
	/**
	 * This is shared by all cells and reset by each constructor, so the most recently built cell's
	 * width sets the text size for all of them.
	 */
	private static int fTextSize = 40;
	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;
	private boolean hasRecord = false;
	/**
	 * Assigned in the constructor and read by the static getColorBkg, which returns 0 for both
	 * colours until at least one cell has been built.
	 */
	static int todayBgColor;
	static int dayBgColor;
	 /**
	  * Text shown under the day number; setData sets it, and CreateReminder draws it only when
	  * hasRecord is true.
	  */
	 String time;
	public DateWidgetDayCell(Context context, int iCellWidth, int iCellHeight) {
		
		super(context);  
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iCellWidth, iCellHeight)); 
		// The text size scales with the cell width; for example, a 160-pixel-wide cell gives 160 /
		// 3.2 = 50.
		fTextSize=(int) (iCellWidth/3.2);
		
		todayBgColor = getResources().getColor(R.color.isToday_BgColor);
		dayBgColor  = getResources().getColor(R.color.Calendar_DayBgColor);
		setBackgroundColor(Color.WHITE); 
	} 
	
	/**
	 * clear() resets every field first, so the result is midnight on the stored day. iDateMonth
	 * goes in unchanged as Calendar.MONTH, so callers must pass a zero-based month.
	 */
	public Calendar getDate() { 
		Calendar calDate = java.util.Calendar.getInstance(); 
		calDate.clear();
		calDate.set(Calendar.YEAR, iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DAY_OF_MONTH, iDateDay);
		return calDate;
	}
	
	/**
	 * bIsActiveMonth is true only when iMonth equals iActiveMonth, which gives days from
	 * neighbouring months in the grid the lighter text colour. Nothing is invalidated here, so the
	 * new data appears on the next redraw.
	 */
	public void setData(int iYear, int iMonth, int iDay, Boolean bToday,  Boolean bHoliday, int iActiveMonth, boolean hasRecord, String time) {
		this.time = time;
        iDateYear = iYear;
        iDateMonth = iMonth;
        iDateDay = iDay;       
        sDate = Integer.toString(iDateDay);       
        bIsActiveMonth = (iDateMonth == iActiveMonth);
        this.bToday = bToday;
        this.hasRecord = hasRecord;
	}    
	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 
		// The rectangle is rebuilt on every draw so it follows size changes. The one-pixel inset
		// leaves a thin strip of the white background showing between adjacent cells.
		rect.set(0, 0, getWidth(), getHeight());
		rect.inset(1, 1);    
		drawDayNumber(canvas, IsViewFocused());
		
	}  
 
	/**
	 * True while the view has key focus or while a finger is down on it, so both cases get the
	 * same highlight.
	 */
	public boolean IsViewFocused() {
		return isFocused() || bTouchedDown;
	}


	/**
	 * Focus is checked before selection, but both paint the same fill. When neither applies,
	 * nothing is drawn and the background stays white.
	 */
	private void drawDayView(Canvas canvas, boolean bFocused) {
		pt.setStyle(Paint.Style.FILL);  
		pt.setStrokeWidth(0);                            
		   
        if (bFocused) {  
        	pt.setColor(0xffa2d5ff);
        	canvas.drawRect(rect, pt);
        } else if (bSelected) {  
        	pt.setColor(0xffa2d5ff);
        	canvas.drawRect(rect, pt);
        } else {
        	pt.setColor(Color.WHITE);
			
			this.setBackgroundColor(Color.WHITE);
        }    
        if(hasRecord) {                      
        	CreateReminder(canvas, getResources().getColor(R.color.specialReminder));
        }
        
	}
	
                    
	/**
	 * The layer order matters: the today fill goes first, any highlight from drawDayView covers
	 * it, and the number is drawn last so it stays on top.
	 */
	public void drawDayNumber(Canvas canvas, boolean bFocused) {
		if (bToday) {
			pt.setColor(0xffe3e5e9);
			canvas.drawRect(rect, pt); 
		}
		
		drawDayView(canvas, bFocused);
		
		pt.setTypeface(null);	
		pt.setAntiAlias(true);  
	    pt.setShader(null);     
		pt.setFakeBoldText(true);     
		pt.setTextSize(fTextSize); 

		pt.setColor(getResources().getColor(R.color.isPresentMonth_FontColor)); 
	      
	    pt.setUnderlineText(false);  
	              
		pt.setColor(0xff8d99a6);
        if (!bIsActiveMonth) pt.setColor(0xffced4d9);
		// Centres the text horizontally. For example, left 1, width 158 and text width 30 give 1 +
		// 79 - 15 = 65.
		int iPosX = ((int)rect.left + ((int)rect.width() >> 1) - ((int)pt.measureText(sDate) >> 1));
		// The baseline is centred vertically and then scaled by 4/5, which lifts the number into
		// the upper part and leaves room for the reminder text. For example, height 160, text
		// height 50 and bottom 10 give 160 - 55 - 10 = 95, and 95 * 4 / 5 = 76.
		int iPosY = (int) (getHeight() - ((getHeight() - getTextHeight() ) / 2) - pt.getFontMetrics().bottom);
		canvas.drawText(sDate, iPosX, iPosY*4/5, pt); 
		pt.setUnderlineText(false);

	} 

	
	private int getTextHeight() { 
		return (int) (-pt.ascent() + pt.descent());
	} 	
	
	/**
	 * Returns todayBgColor when bToday is set and dayBgColor otherwise, reading the static values
	 * the constructor loaded.
	 */
	public static int getColorBkg(boolean bHoliday , boolean bToday) {
		if (bToday ) return todayBgColor;
		return dayBgColor;
	} 
	@Override
	public void setSelected(boolean bEnable) {
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	} 
	
	public void setItemClick(OnItemClick event) {
		itemClick = event;
	}
	
	public void doItemClick() { 
		if (itemClick != null) itemClick.OnClick(this);
	}
	
	/**
	 * Returning true on DOWN is what lets the later UP and CANCEL events reach this view. UP
	 * clears the highlight and fires the click without checking where the finger lifted, while
	 * CANCEL clears the highlight without a click.
	 */
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		boolean bHandled = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bHandled = true;
			bTouchedDown = true;
			invalidate(); 
			startAlphaAnimIn(this);
		}   
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();  
		}  
		
		if (event.getAction() == MotionEvent.ACTION_UP ) {
			bHandled = true; 
			bTouchedDown = false;
			invalidate();
			doItemClick();	
		}
	    return bHandled;
	    
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// super runs first so default key handling still happens; the click fires on the centre or
		// enter key.
		boolean bResult = super.onKeyDown(keyCode, event);

		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			doItemClick();			
		}
		return bResult;
	} 

	/**
	 * Fades the view from half opacity to full opacity over ANIM_ALPHA_DURATION milliseconds.
	 */
	public static void startAlphaAnimIn(View view) {          
		AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f); 
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow(); 
		view.startAnimation(anim);
	}  
	/**
	 * The time text uses its own Paint at two thirds of fTextSize and is centred on rect.right /
	 * 2. Its baseline sits at half the height plus fTextSize; for example, with height 158 and
	 * text size 50 it lands at 79 + 50 = 129, below the day number.
	 */
	public void CreateReminder(Canvas canvas,int Color) {
		pt.setStyle(Paint.Style.FILL_AND_STROKE);
		pt.setColor(Color);
		pt.setColor(0xffbbddff); 

		Paint p=new Paint();	
		p.setTypeface(null);	
		p.setAntiAlias(true);  
	    p.setShader(null);       
		p.setFakeBoldText(true);   
		p.setTextSize(fTextSize*2/3);
		p.setColor(getResources().getColor(R.color.isPresentMonth_FontColor)); 
	    p.setUnderlineText(false);  
	    p.setColor(0xff0a76bb); 
        if (!bIsActiveMonth) p.setColor(0xffced4d9);
		   
        Log.e("time", this.sDate);
        Log.e("time", this.time);
        int iPosX1 = (int) (rect.right/2 - (int)(p.measureText(time)/2));
        int iPosY1= (int) (rect.height()/2  + fTextSize);
		canvas.drawText(time, iPosX1, iPosY1, p); 
        
        
		
	}
	
	
}
