/*
 * Keeps an image view's frame covering a display rectangle while it is panned and zoomed, and
 * converts that frame to and from a ChangeInfo. init scales the bitmap so it covers the display
 * rect, centred with its aspect ratio kept, and stores that as the initial frame, then reapplies
 * saved offsets and scale. getChangeInfo measures the current frame against the same initial frame
 * and display size. setScale and setOffset build a new frame from the current one and apply it
 * through setFrame. init must run first, because setScale needs the rectangles it sets.
 */
package com.dranefen.kaidianbao.ui.product.pictorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dranefen.kaidianbao.helper.LogManager;

public class MyImageView extends ImageView  {
	private MyRect _displayRect;
	private MyRect _initRect;
	/**
	 * The last frame passed to setFrame(MyRect); scaling starts from this frame, not from the
	 * laid-out edges.
	 */
	private MyRect _currentRect;
	/**
	 * Set by setScale when the new frame leaves some of the display rect uncovered; ImageViewTouch
	 * reads it to start its restore animation, which clears it.
	 */
	public boolean isScaleAnim;

	/***
	 * 匹配MatchRect到SetTarget中，Match出位置矩形参数
	 * 
	 * @param Rect
	 *            Match出矩形
	 * @param matchRect
	 *            Target矩形
	 * @return
	 */
	public static MyRect matchRect(MyRect Rect, MyRect matchRect) {
		int oriWidth = Rect.width();
		int oriHeight = Rect.height();

		// The larger of the two target-to-source ratios picks the side that fills the target, so
		// the other side overflows: 100x200 into 300x300 gives ratios 3 and 1.5 and a 300x600
		// rect, then centred on the target.
		boolean isWidthMax = Float.compare(
				(float) matchRect.width() * 1 / (float) oriWidth,
				(float) matchRect.height() * 1 / (float) oriHeight) > 0;
		if (isWidthMax) {
			// 获取原图等比缩放后的高度
			Rect.setHeight(matchRect.width() * oriHeight / oriWidth);
			Rect.setWidth(matchRect.width());
		} else {
			// 获取原图等比缩放后的宽度
			Rect.setWidth(matchRect.height() * oriWidth / oriHeight);
			Rect.setHeight(matchRect.height());
		}

		int off_x = matchRect.left + matchRect.width() / 2 - (Rect.left + Rect.width() / 2);
		int off_y = matchRect.top + matchRect.height() / 2 - (Rect.top + Rect.height() / 2);
		Rect.setOffset(off_x, off_y);

		return Rect;
	}

	public MyRect getFrame() {
		MyRect rect = new MyRect();
		rect.left = this.getLeft();
		rect.top = this.getTop();
		rect.right = this.getLeft() + getWidth();
		rect.bottom = this.getTop() + getHeight();
		return rect;
	}

	public MyRect getDisplayRect() {
		return _displayRect;
	}

	public boolean setFrame(MyRect rect) {
		_currentRect = rect;
		LogManager.d("Demo", "setFrame rect.left=" + rect.left + " rect.top=" + rect.top + " rect.right="
				+ rect.right + " rect.bottom=" + rect.bottom);
		return this.setFrame(rect.left, rect.top, rect.right, rect.bottom);
	}

	public MyRect getInitFrame() {
		return _initRect;
	}

	/**
	 * 根据Bitmap, Displayrect, ChangeInfo 初始化当前ImageView
	 * @param bitmap ：该图片
	 * @param rect ：约束范围
	 * @param info ：当前编辑信息
	 */
	public void init(Bitmap bitmap, MyRect rect, ChangeInfo info) {
		_displayRect = rect;
		_initRect = new MyRect();
		_initRect.left = 0;
		_initRect.top = 0;
		_initRect.right = bitmap.getWidth();
		_initRect.bottom = bitmap.getHeight();

		_initRect = matchRect(_initRect, _displayRect);
		_currentRect = new MyRect();
		_currentRect.setRect(_initRect);
		// Offsets are stored as fractions of the display size, so x of 0.1 on a 500-pixel-wide
		// display moves the frame 50 pixels.
		if (info != null) {
			_currentRect.setOffset((int) (info.x * _displayRect.width()), (int) (info.y * _displayRect.height()));
			_currentRect.setScale(info.scale);
		}

		setFrame(_currentRect);
	}

	/**
	 * 获取当前编辑信息ChangeInfo.
	 * @return
	 */
	public ChangeInfo getChangeInfo() {
		if (_initRect == null)
			return null;

		// The inverse of init: pixel offsets from the initial frame, divided by the display size,
		// and width relative to the initial width.
		float x = (float) (_currentRect.left - _initRect.left) / (float) _displayRect.width();
		float y = (float) (_currentRect.top - _initRect.top) / (float) _displayRect.height();
		float scale = (float) _currentRect.width() / (float) _initRect.width();

		ChangeInfo info = new ChangeInfo();
		info.x = x;
		info.y = y;
		info.scale = scale;
		return info;
	}

	/*
	 * 最大缩放比例
	 */
	private final static float SCALE_MAX = 2.0f;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScale(float scale) {
		// This limits only the step factor; the limit on the overall zoom is checked on the result
		// below.
		scale = scale > SCALE_MAX ? SCALE_MAX : scale;

		MyRect newFrame = new MyRect();
		newFrame.setRect(_currentRect);
		newFrame.setScale(scale, _displayRect.center());

		float x_left_off = 0, x_right_off = 0, y_top_off = 0, y_bottom_off = 0;

		// Each value is the gap between an edge of the scaled frame and the display edge, which
		// would show uncovered area.
		if (newFrame.left > _displayRect.left) {
			x_left_off = newFrame.left - _displayRect.left;
		}
		if (newFrame.top > _displayRect.top) {
			y_top_off = newFrame.top - _displayRect.top;
		}
		if (newFrame.right < _displayRect.right) {
			x_right_off = _displayRect.right - newFrame.right;
		}
		if (newFrame.bottom < _displayRect.bottom) {
			y_bottom_off = _displayRect.bottom - newFrame.bottom;
		}

		// 修复x,y轴,并且两个边不是都存在偏移

		if (!(x_left_off != 0 && x_right_off != 0)) {
			// A gap on one side only is closed by shifting the frame toward that side; gaps on
			// both sides mean the frame is smaller than the display, so no shift can close them
			// and the frame stays as it is.
			if (x_left_off != 0) {
				newFrame.left = (int) (newFrame.left - x_left_off);
				newFrame.right = (int) (newFrame.right - x_left_off);
			} else if (x_right_off != 0) {
				newFrame.left = (int) (newFrame.left + x_right_off);
				newFrame.right = (int) (newFrame.right + x_right_off);
			}
		}
		if (!(y_top_off != 0 && y_bottom_off != 0)) {
			if (y_top_off != 0) {
				newFrame.top = (int) (newFrame.top - y_top_off);
				newFrame.bottom = (int) (newFrame.bottom - y_top_off);
			} else if (y_bottom_off != 0) {
				newFrame.top = (int) (newFrame.top + y_bottom_off);
				newFrame.bottom = (int) (newFrame.bottom + y_bottom_off);
			}
		}

		if (newFrame.left <= _displayRect.left && newFrame.right >= _displayRect.right
				&& newFrame.top <= _displayRect.top && newFrame.bottom >= _displayRect.bottom) {
			isScaleAnim = false;
		} else {
			isScaleAnim = true;
		}

		float newScale = (float) newFrame.width() / (float) _initRect.width();
		// The frame is applied only if the total zoom against the initial frame stays at most 2;
		// at 1.8, a step of 1.2 gives 2.16, and that step is dropped.
		if (!(newScale > SCALE_MAX)) {
			setFrame(newFrame);
		}
	}

	/**
	 * 设置imageView整个矩形偏移
	 * @param off_x
	 * @param off_y
	 */
	public void setOffset(int off_x, int off_y) {
		if (_displayRect == null)
			return;

		// Each offset is limited so the view keeps covering the display rect. When the view is
		// narrower or shorter than the display, the second check of each pair overrides the first.
		if (getLeft() + off_x > _displayRect.left) {
			off_x = _displayRect.left - getLeft();
		}
		if (getRight() + off_x < _displayRect.right) {
			off_x = _displayRect.right - getRight();
		}
		if (getTop() + off_y > _displayRect.top) {
			off_y = _displayRect.top - getTop();
		}
		if (getBottom() + off_y < _displayRect.bottom) {
			off_y = _displayRect.bottom - getBottom();
		}
		MyRect newFrame = new MyRect();
		newFrame.setRect(_currentRect);
		newFrame.setOffset(off_x, off_y);
		setFrame(newFrame);
	}
}
