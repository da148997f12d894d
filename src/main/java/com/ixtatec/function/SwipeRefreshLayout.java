/*
 * Detects pulls by comparing the finger's Y at ACTION_DOWN with its Y at ACTION_UP, checked
 * against the first child only. A pull past the slop at an edge sets the matching busy flag and
 * calls the listener once. The flag stays set, blocking repeats, until the caller clears it with
 * setRefreshing(false) or setLoading(false).
 */
package com.ixtatec.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a list: pulling down at its top refreshes it, pulling up at its end loads the next page.
 * The list keeps its own scroll listener.
 */
public class SwipeRefreshLayout extends FrameLayout {

    private OnRefreshListener mOnRefreshListener;
    private OnLoadListener mOnLoadListener;
    private boolean isRefreshing, isLoading;
    private float mDownY;
    private final int mTouchSlop;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the system touch slop, so short scrolls do not count; with a slop of 8px, a
        // pull must go past 32px.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View list = getChildCount() > 0 ? getChildAt(0) : null;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && list != null) {
            float dy = event.getY() - mDownY;
            // A dy above zero means the finger moved down, and canScrollVertically(-1) being false
            // means the list is already at its top.
            if (dy > mTouchSlop && !list.canScrollVertically(-1) && !isRefreshing && mOnRefreshListener != null) {
                setRefreshing(true);
                mOnRefreshListener.onRefresh();
            } else if (dy < -mTouchSlop && !list.canScrollVertically(1) && !isLoading && mOnLoadListener != null) {
                setLoading(true);
                mOnLoadListener.onLoad();
            }
        }
        // Events are always passed on, so the list still scrolls and receives clicks.
        return super.dispatchTouchEvent(event);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
