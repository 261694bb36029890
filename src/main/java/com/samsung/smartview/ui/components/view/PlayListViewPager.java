/*
 * A ViewPager whose touch handling can be switched off. setPagingEnabled sets a flag, and while
 * the flag is false both touch handlers answer false without running the ViewPager code.
 */
package com.samsung.smartview.ui.components.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Header pager of the playlist screen; swiping can be switched off while the list is edited.
 */
public class PlayListViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public PlayListViewPager(Context context) {
        super(context);
    }

    public PlayListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because of the && operator, the super call is not made when paging is off, so the pager
        // neither scrolls nor consumes the event.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets touches pass through to the pager's children instead of
        // starting a swipe.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
