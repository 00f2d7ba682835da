/*
 * Wraps a refreshable view, puts layout children into it, and turns a downward drag that starts at
 * its top into a refresh call. Unlike the library's base view, this one has no pull modes and no
 * pull from the end, and its header is a plain text view with fixed Chinese labels instead of the
 * library's loading layouts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view, which no registry here serves: only the
 * members this app calls. It wraps a refreshable view (children from the layout go into it); a
 * downward pull while that view is at its top shows a header and, once released past the
 * threshold, calls the OnRefreshListener. onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final TextView header;
    private final T refreshableView;
    private final int threshold;
    private OnRefreshListener<T> onRefreshListener;
    private float downY = -1;
    private boolean refreshing;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Is the refreshable view scrolled to its top, so that a pull means refresh? */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == header || child == refreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, index, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = isReadyForPull() && !refreshing ? event.getY() : -1;
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0 && event.getY() - downY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downY < 0) {
            return false;
        }
        float pulled = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
                header.setVisibility(pulled > 0 ? VISIBLE : GONE);
                return true;
            case MotionEvent.ACTION_UP:
                downY = -1;
                if (pulled > threshold && onRefreshListener != null) {
                    refreshing = true;
                    header.setText("正在刷新…");
                    onRefreshListener.onRefresh(this);
                } else {
                    header.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                header.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
