/*
 * Draws a stack of bitmap segments into one rectangle and turns the highlighted ones about its
 * center by a shared angle in degrees. setArcBounds must run first, because drawing and
 * calculateAngle read the rectangle, center and radius it sets, and all of these start at zero.
 * setProgress, setAngle and calculateAngle each write the angle and invalidate, so the next onDraw
 * applies it.
 */
package com.evberex.telematic.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressBar extends View {

    private RectF bounds = new RectF(0, 0, 0, 0);
    private Point center = new Point(0, 0);
    private float angle = 0;
    private float radius = 0;
    private List<FlaggedBitmapDrawable> segments = new ArrayList<FlaggedBitmapDrawable>();

    public ArcProgressBar(Context context) {
        super(context);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSegments(canvas);
    }

    private void drawSegments(Canvas canvas){
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        int index = 0;

        while (index < segments.size()) {
            if (segments.get(index) != null) {

                // Saved so that the restore below undoes this segment's rotation.
                canvas.save();
                // Only highlighted segments turn by angle. The others are rotated by zero and keep
                // their resting position.
                if (segments.get(index).highlighted) {
                    canvas.rotate(angle, center.x, center.y);

                } else {
                    canvas.rotate(0, center.x, center.y);
                }

                segments.get(index).setBounds((int) bounds.left,
                        (int) bounds.top, (int) bounds.right,
                        (int) bounds.bottom);
                segments.get(index).draw(canvas);
                try {

                    canvas.restore();

                }
                catch (Exception e) {

                }
            }

            ++index;
        }

    }

    public void setArcBounds(float left, float top, float right, float bottom) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;

        // Example: bounds 0,0,200,100 give center (100,50) and radius 100, since the radius is
        // taken from the width alone.
        center.x = (int) (bounds.left + ((bounds.right - bounds.left) / 2));
        center.y = (int) (bounds.top + ((bounds.bottom - bounds.top) / 2));
        radius = ((bounds.right - bounds.left) / 2);
    }

    public void setProgress(int progress) {
        // Maps percent onto a half circle: 50 gives 90 degrees and 100 gives 180. Nothing clamps
        // the input, so 150 gives 270, and abs turns -25 into 45.
        double temp = (progress / 100.0) * 180.0;
        angle = Math.abs((float)temp);
        invalidate();
    }

    /**
     * Example with bounds 0,0,200,200: the point (150,150) folds to about 45 degrees and lands in
     * the lower-right box, becoming 225. The last step then subtracts 90 and returns about 135,
     * which is also stored and drawn.
     */
    public float calculateAngle(float x, float y) {
    	//计算y相对于中心点现在偏离了几度，通过x，y来计算
        angle = (float) Math.atan((y - center.y) / (x - center.x));

        // Radians become degrees via 180/3.14, and abs drops the sign, so the value here lies
        // between 0 and roughly 90.
        double temp = angle;
        temp = temp * 180.0 / 3.14;
        angle = Math.abs((float)temp);

        // The boxes are split at bounds.left + radius and bounds.top + radius. They run from one
        // radius before left and top to one radius past right and bottom. The first match wins,
        // and a point inside none of them keeps its folded value.
        if (x >= (bounds.left - radius) && x <= (bounds.left + radius)
                && y >= (bounds.top - radius) 
                	&& y <= (bounds.top + radius)) {
        	//左上区域 角度保持不变
        }
        else if (x >= (bounds.left + radius) && x <= (bounds.right + radius)
                    && y >= (bounds.top - radius) 
                    	&& y <= (bounds.top + radius)) {
        	//右上区域
            angle = 90 - angle + 90;
        } else if (x >= (bounds.left + radius) && x <= (bounds.right + radius)
                        && y >= (bounds.top + radius)
                        	&& y <= (bounds.bottom + radius)) {
        	//右下区域
            angle = angle + 180;
        }else if (x >= (bounds.left - radius) && x <= (bounds.left + radius)
                && y >= (bounds.top + radius) 
                	&& y <= (bounds.bottom + radius)) {
        	//左下区域
            angle = 90 - angle + 90 + 90 + 90;
        }

        if (angle > 90) {
        	//大于90度时 逆时针旋转90度
            angle = angle - 90;
        } else {
        	//小于90度时 逆时针旋转270度
            angle = angle + 270;
        }
        invalidate();
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * This method does not invalidate, so a newly added segment appears only at the next redraw.
     */
    public void addSegment(boolean highlighted, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;    
        segments.add(new FlaggedBitmapDrawable(highlighted, BitmapFactory.decodeStream(getResources().openRawResource(resId), null, opts)));
    }

}
