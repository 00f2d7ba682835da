/*
 * Draws a vertical wheel of the adapter's items with the current item in the middle row, and
 * animates forward scrolls. scroll runs a ValueAnimator that moves scrollOffset from 0 to the item
 * count, onDraw shifts the rows by that offset, and at the end setCurrentItem lands on the target
 * and clears the offset, so currentItem changes only then.
 */
package com.evberex.telematic.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 滚轮：显示适配器的一项，scroll 时向后滚动若干项（里程表的一位数字）
 */
public class WheelView extends View {
    private static final int TEXT_SIZE = 24;
    /**
     * Static, so one setDisplayMetrics call sets the density for every wheel; while unset, onDraw
     * uses the view's own resources.
     */
    private static DisplayMetrics displayMetrics;

    private NumericWheelAdapter adapter;
    private int visibleItems = 1;
    private boolean cyclic;
    private int currentItem;
    // 当前项之后已滚过的项数（动画中）
    private float scrollOffset;
    private ValueAnimator scroller;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 按屏幕密度确定文字大小 */
    public static void setDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidate();
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Cyclic wheels wrap both ways, so with 10 items -1 gives 9 and 12 gives 2; otherwise the
        // index is clamped, so 12 gives 9; an empty or missing adapter returns above and leaves
        // currentItem as it was.
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 在 time 毫秒内向后滚动 itemsToScroll 项，结束时停在目标项。A scroll still running is dropped:
     * the new one counts from getCurrentItem(), as its caller did.
     */
    public void scroll(final int itemsToScroll, int time) {
        // Listeners are removed before cancel because cancel still fires onAnimationEnd, which
        // would otherwise jump to the dropped scroll's target.
        if (scroller != null) {
            scroller.removeAllListeners();
            scroller.cancel();
        }
        // Captured now so the end lands exactly itemsToScroll past it, wrapped or clamped by
        // setCurrentItem.
        final int start = currentItem;
        scroller = ValueAnimator.ofFloat(0, itemsToScroll);
        scroller.setDuration(time);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setCurrentItem(start + itemsToScroll);
            }
        });
        scroller.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float density = displayMetrics != null ? displayMetrics.density : getResources().getDisplayMetrics().density;
        paint.setTextSize(TEXT_SIZE * density);
        float itemHeight = getHeight() / (float) visibleItems;
        // The whole part picks which items are shown and the fraction slides them up: an offset of
        // 2.25 moves the list two items on and draws each row a quarter row higher.
        int passed = (int) scrollOffset;
        float fraction = scrollOffset - passed;
        int count = adapter.getItemsCount();
        // Rows -1 and visibleItems draw the partly visible items above and below the window while
        // it moves.
        for (int row = -1; row <= visibleItems; row++) {
            // Subtracting (visibleItems - 1) / 2 puts currentItem in the middle row, row 1 of 3; a
            // non-cyclic wheel skips indexes outside the adapter, a cyclic one wraps them.
            int index = currentItem + passed + row - (visibleItems - 1) / 2;
            if (!cyclic && (index < 0 || index >= count)) {
                continue;
            }
            float centre = (row + 0.5f - fraction) * itemHeight;
            // Shifting the baseline by half of descent plus ascent centres the glyphs vertically
            // on the row centre.
            canvas.drawText(adapter.getItem(((index % count) + count) % count), getWidth() / 2f,
                    centre - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
