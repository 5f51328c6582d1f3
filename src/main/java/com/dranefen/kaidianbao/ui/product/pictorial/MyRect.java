package com.dranefen.kaidianbao.ui.product.pictorial;

import android.graphics.Point;

/**
 * A mutable integer rectangle (android.graphics.Rect is final). setWidth, setHeight and
 * setScale(float) keep the top-left corner where it is.
 */
public class MyRect {
	/**
	 * Edges are public and unchecked, so width() and height() go negative when right or bottom is
	 * set below left or top.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	public void setWidth(int width) {
		right = left + width;
	}

	public void setHeight(int height) {
		bottom = top + height;
	}

	public void setOffset(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	public void setRect(MyRect rect) {
		left = rect.left;
		top = rect.top;
		right = rect.right;
		bottom = rect.bottom;
	}

	public void setScale(float scale) {
		// Each side is rounded on its own: width 5 at scale 0.5 becomes 3, since 2.5 rounds up.
		right = left + Math.round(width() * scale);
		bottom = top + Math.round(height() * scale);
	}

	/** Scales about the given point, which stays where it is. */
	public void setScale(float scale, Point center) {
		// Each edge keeps its scaled distance from the center: left 10, center.x 50 and scale 2
		// give left -30.
		left = center.x + Math.round((left - center.x) * scale);
		top = center.y + Math.round((top - center.y) * scale);
		right = center.x + Math.round((right - center.x) * scale);
		bottom = center.y + Math.round((bottom - center.y) * scale);
	}

	public Point center() {
		return new Point((left + right) / 2, (top + bottom) / 2);
	}
}
