/*
 * Keeps one Matrix as the image transform: reset makes the image cover the square and centres it,
 * pinches and drags change the matrix, and applyMatrix moves the image back over the square after
 * each change. clip draws the bitmap through the same matrix.
 */
package com.dranefen.kaidianbao.widget.cuthead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that can be dragged and pinch-zoomed but always covers the centred clip square, whose
 * sides keep horizontalPadding from the view's shorter edges.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final RectF clipRect = new RectF();
	private final RectF imageRect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final int horizontalPadding;
	private Bitmap bitmap;
	private float lastX, lastY;
	private int lastPointers;

	public ClipZoomImageView(Context context, int horizontalPadding) {
		super(context);
		this.horizontalPadding = horizontalPadding;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public RectF getClipRect() {
		return clipRect;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 1080×1920 view with padding 60 gives size 960 and a square from (60, 480) to (1020,
		// 1440).
		float size = Math.min(w, h) - 2 * horizontalPadding;
		clipRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		reset();
	}

	/** The smallest scale at which the image still covers the clip square. */
	private float minScale() {
		Drawable d = getDrawable();
		// A 2000×1000 image in a 960 square gives max(0.48, 0.96) = 0.96, so the short side fills
		// the square.
		return Math.max(clipRect.width() / d.getIntrinsicWidth(), clipRect.height() / d.getIntrinsicHeight());
	}

	private void reset() {
		Drawable d = getDrawable();
		// Before layout or without an image, the matrix stays as it is; onSizeChanged or
		// setImageBitmap calls again later.
		if (d == null || getWidth() == 0) {
			return;
		}
		float scale = minScale();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	/** Moves the image back so that no part of the clip square is left uncovered. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(imageRect);
		float dx = 0, dy = 0;
		// One correction per axis is enough because the scale never drops below minScale, so the
		// image is at least as wide and tall as the square.
		if (imageRect.left > clipRect.left) {
			dx = clipRect.left - imageRect.left;
		} else if (imageRect.right < clipRect.right) {
			dx = clipRect.right - imageRect.right;
		}
		if (imageRect.top > clipRect.top) {
			dy = clipRect.top - imageRect.top;
		} else if (imageRect.bottom < clipRect.bottom) {
			dy = clipRect.bottom - imageRect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float min = minScale();
		// Clamps the new scale between minScale and four times it, then converts it to a factor of
		// the current scale: at 0.96, a large pinch gives 3.84 / 0.96 = 4.
		float factor = Math.max(min, Math.min(scale * detector.getScaleFactor(), min * MAX_ZOOM)) / scale;
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		applyMatrix();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return getDrawable() != null;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed without an image, so touches do not pass through.
		if (getDrawable() == null) {
			return true;
		}
		scaleDetector.onTouchEvent(event);
		// Drags follow the centre of all fingers; a change in their number restarts the drag.
		int pointers = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < pointers; i++) {
			x += event.getX(i) / pointers;
			y += event.getY(i) / pointers;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && pointers == lastPointers) {
			matrix.postTranslate(x - lastX, y - lastY);
			applyMatrix();
		}
		// The count is also recorded on DOWN, so the first move of a new gesture measures from the
		// touch point.
		lastPointers = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : pointers;
		lastX = x;
		lastY = y;
		return true;
	}

	/** The part of the image inside the clip square, at screen size. */
	public Bitmap clip() {
		// The output is the square's size in view pixels, not at the bitmap's resolution; without
		// a bitmap it stays transparent.
		Bitmap out = Bitmap.createBitmap((int) clipRect.width(), (int) clipRect.height(), Bitmap.Config.ARGB_8888);
		if (bitmap != null) {
			Canvas canvas = new Canvas(out);
			// Shifting by the square's corner maps its top-left to (0, 0) in the output.
			canvas.translate(-clipRect.left, -clipRect.top);
			canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		return out;
	}
}
