/*
 * Adds a ClipZoomImageView that fills the layout and forwards the image and clip calls to it.
 * After the children draw, it paints a shade and a white frame using that view's clip rectangle.
 */
package com.dranefen.kaidianbao.widget.cuthead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * Shows a movable, zoomable image under a square frame; the area outside the frame is dimmed and
 * clip() returns the image inside it.
 */
public class ClipImageLayout extends RelativeLayout {
	private final ClipZoomImageView zoomImageView;
	private final Paint shadePaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One dp in pixels: the inner view keeps 20 dp from the edges, and the border is one dp
		// wide.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		zoomImageView = new ClipZoomImageView(context, (int) (20 * dp));
		addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadePaint.setColor(0xaa000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(dp);
	}

	public void setImageBitmap(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

	public Bitmap clip() {
		return zoomImageView.clip();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the shade and frame above the image.
		super.dispatchDraw(canvas);
		RectF r = zoomImageView.getClipRect();
		int w = getWidth(), h = getHeight();
		// Four bands leave the square clear: full-width strips above and below it, then left and
		// right strips between its top and bottom.
		canvas.drawRect(0, 0, w, r.top, shadePaint);
		canvas.drawRect(0, r.bottom, w, h, shadePaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
		canvas.drawRect(r.right, r.top, w, r.bottom, shadePaint);
		canvas.drawRect(r, borderPaint);
	}
}
