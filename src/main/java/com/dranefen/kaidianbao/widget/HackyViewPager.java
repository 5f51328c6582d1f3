package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable image pages: pinch gestures in a page can make ViewPager read a pointer
 * index that no longer exists, so that exception is swallowed. Paging can be switched off.
 */
public class HackyViewPager extends ViewPager {
	private boolean mEnabled = true;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch to the page, so a zoomed image can pan.
		if (!mEnabled) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Disabled, the pager consumes no touches.
		return mEnabled && super.onTouchEvent(ev);
	}
}
