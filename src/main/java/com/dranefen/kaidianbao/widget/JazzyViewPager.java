package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager whose paging can be switched off and whose pages can zoom while they scroll. The
 * adapter reports each page object with setObjectForPosition so the effect can find its view.
 */
public class JazzyViewPager extends ViewPager {
	/**
	 * The smallest scale a page reaches, at the end of a swipe.
	 */
	private static final float ZOOM_MAX = 0.5f;

	public enum TransitionEffect {
		Standard, ZoomIn
	}

	public boolean mEnabled = true;
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * A null object removes the entry, so that page is no longer zoomed.
	 */
	public void setObjectForPosition(Object obj, int position) {
		if (obj == null) {
			mObjs.remove(position);
		} else {
			mObjs.put(position, obj);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mEnabled && super.onTouchEvent(ev);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.ZoomIn) {
			// The page leaving shrinks toward ZOOM_MAX while the page coming in grows back to full size.
			zoom(findViewFromObject(position), ZOOM_MAX + (1 - ZOOM_MAX) * (1 - offset));
			// At offset 0.25 the left page is at 0.875 and the right one at 0.625; at 0.5 both are
			// at 0.75.
			zoom(findViewFromObject(position + 1), ZOOM_MAX + (1 - ZOOM_MAX) * offset);
		}
		// super also notifies page-change listeners, which then see the scaled pages.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void zoom(View view, float scale) {
		if (view != null) {
			view.setPivotX(view.getMeasuredWidth() * 0.5f);
			view.setPivotY(view.getMeasuredHeight() * 0.5f);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}

	/**
	 * Null when the position has no reported object or its view is not a current child, such as
	 * past the last page.
	 */
	private View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (o == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (adapter.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}
}
