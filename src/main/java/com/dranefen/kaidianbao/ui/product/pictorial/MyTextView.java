/*
 * Text view whose position can be read as a MyRect built from its laid-out edges, and set from a
 * MyRect by passing its four edges to the view's setFrame.
 */
package com.dranefen.kaidianbao.ui.product.pictorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView
{

	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyRect getFrame()
	{
		MyRect rect = new MyRect();
		rect.left = this.getLeft();
		rect.top = this.getTop();
		rect.right = this.getLeft() + getWidth();
		rect.bottom = this.getTop() + getHeight();
		return rect;
	}

	public boolean setFrame(MyRect rect)
	{
		return this.setFrame(rect.left, rect.top, rect.right, rect.bottom);
	}
}
