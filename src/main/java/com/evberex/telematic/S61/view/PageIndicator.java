/*
 * Draws one dot per page in a centred row, the selected page's dot white and the rest grey; each
 * setter stores its value and invalidates so onDraw repaints with it.
 */
package com.evberex.telematic.S61.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示器：每页一个圆点，当前页的圆点高亮
 */
public class PageIndicator extends View {
    private int pageCount;
    private int selectedPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setPageSelected(int page) {
        selectedPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All sizes come from the height: the radius is a quarter of it and the centre spacing
        // four radii, one full height, so width 300, height 20 and 3 pages give radius 5, gap 20
        // and centres 130, 150 and 170; with no pages nothing is drawn.
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        float left = (getWidth() - gap * (pageCount - 1)) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == selectedPage ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
