/*
 * Declares the setters a loading indicator exposes: texts for the pull, release, refreshing and
 * last-updated states, plus typeface and drawable.
 */
package com.dranefen.kaidianbao.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(String pullLabel);

	public void setRefreshingLabel(String refreshingLabel);

	public void setReleaseLabel(String releaseLabel);

	public void setTextTypeface(Typeface tf);

	void setLoadingDrawable(Drawable drawable);

	void setLastUpdatedLabel(String label);
}
