/*
 * Declares two setters for an empty view, a plain one and an internal one.
 */
package com.dranefen.kaidianbao.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public abstract void setEmptyViewInternal(View emptyView);

	public abstract void setEmptyView(View emptyView); 

}
