/*
 * Draws a two-bitmap switch thumb inside its own bounds and tracks a checked state. setBitmaps
 * must run after layout params exist and before the first draw, because it reads their size and
 * loads the bitmaps onDraw uses. setChecked moves thumbX to one end, notifies the listener and
 * redraws.
 */
package com.evberex.telematic.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class YFSwitch extends View implements View.OnTouchListener {
	public interface ChangeListener {
		void onChanged(YFSwitch s, boolean checkState);
	}

	private ChangeListener changeListener;
	private boolean dragging = false;
	private float thumbX;
	private int trackWidth, thumbWidth, verticalOffset;
	private boolean checked = false;
	private Bitmap onBitmap, offBitmap;

	public YFSwitch(Context context) {
		super(context);
	}

	public YFSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmaps(int offResource, int onResource, int width,
			int height) {
		Bitmap temp = BitmapFactory.decodeResource(getResources(), offResource);
		offBitmap = Bitmap.createScaledBitmap(temp, width, height, true);
		temp = BitmapFactory.decodeResource(getResources(), onResource);
		onBitmap = Bitmap.createScaledBitmap(temp, width, height, true);
		// verticalOffset centers the thumb vertically and also serves as the horizontal inset at
		// both ends. For example, a 100x50 track with a 40x40 thumb gives an offset of 5.
		trackWidth = getLayoutParams().width;
		thumbWidth = width;
		verticalOffset = (getLayoutParams().height - height) / 2;
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		float X;
		// we either use the drag position or whether we're checked to decide
		// placement of the thumb.
		if (dragging) {
			// With track 100, thumb 40 and offset 5, X is clamped to 5..55. Dragging at thumbX 30
			// gives 10, and thumbX 120 gives 80, clamped to 55. Otherwise, checked sits at 5 and
			// unchecked at 55.
			X = thumbX >= trackWidth ? trackWidth - thumbWidth / 2 : thumbX
					- thumbWidth / 2;
		} else if (checked)
			X = verticalOffset;
		else
			X = trackWidth - thumbWidth - verticalOffset;

		// don't let the thumb overdraw us. We're also applying a small offset
		// so it doesn't overdraw to the right.
		if (X < verticalOffset)
			X = verticalOffset;
		else if (X > trackWidth - thumbWidth - verticalOffset)
			X = trackWidth - thumbWidth - verticalOffset;
		// The bitmap follows thumbX, not checked. After setChecked(true), thumbX is 0, below half
		// the track, so offBitmap is drawn.
		if(thumbX < trackWidth/2){
			canvas.drawBitmap(offBitmap, X, verticalOffset, paint);
		}else{
			canvas.drawBitmap(onBitmap, X, verticalOffset, paint);
		}
			
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		return false;
	}

	public void setOnChangedListener(ChangeListener listener) {
		this.changeListener = listener;
	}
	
	/**
	 * Notifies the listener on every call, even when the state does not change.
	 */
	public void setChecked(boolean isChecked){
		if(isChecked)
			thumbX = 0;
		else
			thumbX=trackWidth;
		checked=isChecked;
		if(changeListener!=null)
			changeListener.onChanged(this, checked);
		invalidate();
		
		
	}
	public boolean getChecked(){
		return checked;
	}
}
