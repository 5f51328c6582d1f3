/*
 * Clips by rebuilding a path inside the padding on every draw; the setters only store a value and
 * request a redraw.
 */
package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its content to a rounded rectangle or to an oval.
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private boolean oval;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With neither shape set, drawing is unchanged and no clip is made.
		if (!oval && cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The shape follows the content box, so the padding stays outside the rounded area.
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		path.reset();
		if (oval) {
			// When oval is set, the corner radius is ignored.
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		// Restoring to the saved count keeps the clip from reaching anything drawn after this
		// view.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
