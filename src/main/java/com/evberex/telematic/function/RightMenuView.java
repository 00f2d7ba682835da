/*
 * Feeds every touch to a GestureDetector before normal dispatch and reports horizontal scroll
 * distances and finger-up to a ScrollListener. The detector's result for each event goes into
 * consumed, which onInterceptTouchEvent returns, so a mostly horizontal scroll takes the gesture
 * from child views. A listener must be set before the first touch.
 */
package com.evberex.telematic.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RightMenuView extends RelativeLayout {
	public interface ScrollListener {
		void onTouchUp();

		void onScrolled(float distanceX);
	}
	public ScrollListener listener;
	/** 手势检测器 */
	private GestureDetector gestureDetector;
	/** 是否拦截此次触摸事件 */
	private boolean consumed;
	/** 为 true 时 onScroll 不回调滑动距离，onTouchEvent 中复位 */
	private boolean downHandled = false;

	public RightMenuView(Context paramContext) {
		super(paramContext);
		gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	public RightMenuView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		gestureDetector = new GestureDetector(new ScrollGestureListener());
	}

	public void setOnScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before super, so consumed and downHandled are updated before interception and
		// onTouchEvent read or reset them for this event.
		consumed = gestureDetector.onTouchEvent(ev);

		// 触屏手指抬起时
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			listener.onTouchUp();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		
		return consumed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		downHandled = false;
		return super.onTouchEvent(event);
	}

	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			downHandled = true;
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			// downHandled stays true from onDown until this view's own onTouchEvent runs.
			// Distances are therefore reported only after the gesture has reached that method.
			if (!downHandled) {
				listener.onScrolled(distanceX);
			}
			
			// Example: distanceX 10 with distanceY 3 returns true and leads to interception, while
			// distanceX 2 with distanceY 8 leaves the gesture to the children.
			boolean vertical = Math.abs(distanceY) > Math.abs(distanceX);
			return !vertical;
		}
	}
}
