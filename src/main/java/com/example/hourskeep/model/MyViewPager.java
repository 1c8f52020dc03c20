/*
 * A ViewPager that lets a zoomed ImageViewTouch scroll its own image before the pager takes a
 * horizontal swipe. On touch down it records the X position and lets ViewPager handle the event as
 * usual. On each move it compares the current X with that starting point and asks the image
 * whether it can scroll that way, and it lets ViewPager intercept only when the image cannot.
 * setImage must be called before any move event arrives, because the move branch calls the image.
 */
package com.example.hourskeep.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MyViewPager extends ViewPager{
	/**
	 * Updated only on ACTION_DOWN, so the direction on every move is measured from where the
	 * gesture started.
	 */
	private float oldX;
	private ImageViewTouch image;
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) { 
        boolean intercept = false; 
        switch (event.getAction()) { 
        case MotionEvent.ACTION_DOWN: 
            oldX=event.getX(); 
            intercept=super.onInterceptTouchEvent(event); 
            break; 
        case MotionEvent.ACTION_MOVE: 
            float newX=event.getX(); 
            // Movement to the right, or no movement, checks canScroll(1); movement to the left
            // checks canScroll(-1).
            if(newX>=oldX){
                if(!image.canScroll(1)){
                	  intercept=super.onInterceptTouchEvent(event); 
                } 
            }else{
                if(!image.canScroll(-1)){
                	  intercept=super.onInterceptTouchEvent(event); 
                } 
            } 
            
            break; 
        default:
       	 intercept=super.onInterceptTouchEvent(event);
       	 break;
        } 
        return intercept; 
	} 

	public void setImage(ImageViewTouch image) {
		this.image = image;
	}
	

}
