/*
 * Base activity that feeds all touch input through a GestureDetector built in onCreate. A long
 * horizontal fling triggers onReady or goBack, and taps are swallowed while isNavigating is set.
 */
package com.tortavia.cling.util.baseactivity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tortavia.cling.util.ClingCommonUtil;

public abstract class ClingGestureActivity extends ClingBaseActivity implements GestureDetector.OnGestureListener {
	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gestureDetector= new GestureDetector(this,this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try{
			// The detector sees every event first, and normal view dispatch runs only when it does
			// not consume the event. Exceptions are printed, and false is returned either way.
			if(null==gestureDetector|| false==gestureDetector.onTouchEvent(ev)){
				super.dispatchTouchEvent(ev);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
		return false;
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	  @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	      boolean result = false; 
			// With a screenWidth of 1080, the threshold is 360. A swipe from x=900 to x=400 gives
			// 500 and calls onReady; the reverse swipe gives -500 and calls goBack.
			float lowerPercent=screenWidth / 3;
	        float diffY = e1.getX() - e2.getX();
	        // Only mostly horizontal flings count. diffY holds the start-minus-end X distance
	        // despite its name.
	        if (Math.abs(e1.getY() - e2.getY()) < Math.abs(diffY)) { 
	            if ((diffY) >lowerPercent)
	            {
	               onReady();
	                result = true;
	            } else if ((diffY) < -lowerPercent) {
	            	goBack();
	                result = true;
	            }
	        }
	        return result;
	    }

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(isNavigating){
			return true;
		}
		return false;
	}
	  @Override
	    public boolean onTouchEvent(MotionEvent event)    {
		  ClingCommonUtil.recordTouch();
	        if (gestureDetector != null) {
	            return gestureDetector.onTouchEvent(event);
	        }
	        return false;
	    }
}
