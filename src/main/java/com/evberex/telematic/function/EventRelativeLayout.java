/*
 * Watches key events before the input method sees them and calls the registered BackPressListener
 * on each back key down. The event then continues through normal dispatch, so registering a
 * listener never consumes the key.
 */
package com.evberex.telematic.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class EventRelativeLayout extends RelativeLayout {

	public interface BackPressListener{
		void onBackPressed();
	}
	BackPressListener listener;
	
	public EventRelativeLayout(Context context) {
		super(context);
	}

	
	public EventRelativeLayout(Context context, AttributeSet attrs) {
	  super(context, attrs);
	 }
	public EventRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	 }
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Only ACTION_DOWN counts, so the matching ACTION_UP does not call the listener again.
		// With no listener set, nothing happens.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if (listener != null) {
					listener.onBackPressed();
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
	
	public void setEventListener(BackPressListener l){
		listener = l;
	}
}
