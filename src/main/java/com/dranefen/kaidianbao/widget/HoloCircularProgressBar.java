/*
 * Draws a circular progress ring on a square canvas: a progress arc for mProgress, an optional
 * grey arc for mPathProgress, an optional marker line, and a filled thumb at the end of the
 * progress arc. onMeasure must run before onDraw. It fixes the square size, the radius, the arc
 * bounds centred on the origin, and the translation that moves that origin to the view's centre.
 * Of the setters, only setProgress calls invalidate, so other changes show at the next redraw.
 * Paints are built once in the constructor, after the stroke widths are scaled by px2dip.
 */
package com.dranefen.kaidianbao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.dranefen.kaidianbao.R;

public class HoloCircularProgressBar extends View {
	/**
	 * Square from -mRadius to mRadius on both axes, so arcs are centred on the translated origin.
	 * It is set in onMeasure.
	 */
	private final RectF mCircleBounds = new RectF();
	private Paint mBackgroundColorPaint = new Paint();
	/**
	 * Starting value in pixels, replaced through px2dip in the constructor. Each paint then scales
	 * it: three times for the progress and path arcs, five times for the thumb, and half for the
	 * marker.
	 */
	private int mCircleStrokeWidth = 3;

	/**
	 * Places the square circle within a non-square measured area; computeInsets reads it.
	 */
	private int mGravity = Gravity.CENTER;
	
	private int mHorizontalInset = 0;
	private int mVerticalInset = 0;

	/**
	 * While true, setProgress does nothing. The constructor clears it after the paints exist.
	 */
	private boolean mIsInitializing = true;
	private boolean mIsMarkerEnabled = false;
	private boolean mIsThumbEnabled = true;

	private float mMarkerProgress = 0F;

	private Paint mMarkerColorPaint;
	private Paint mProgressColorPaint;
	private Paint mPathColorPaint;
	private Paint mThumbColorPaint = new Paint();

	private float mRadius;

	private float mThumbPosX;
	private float mThumbPosY;

	private float mTranslationOffsetX;
	private float mTranslationOffsetY;

	/**
	 * Set by setProgress for values above 1. While set, both arcs are drawn as full circles.
	 */
	private boolean mOverrdraw = false;

	// 画实线
	public float mProgress = 0.0F;
	// 灰色路径的进度
	public float mPathProgress = 0.0F;
	/**
	 * onMeasure keeps five sixths of this away from the edge. onDraw uses half of it as the thumb
	 * radius, with integer division, so 15 gives 7.
	 */
	private int mThumbRadius = 15;

	public void setThumbRadius(int Radius) {
		this.mThumbRadius = Radius;
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		// Uses the circularProgressBarStyle theme attribute as the default style.
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mCircleStrokeWidth = px2dip(context, mCircleStrokeWidth);
		mThumbRadius = px2dip(context, mThumbRadius);

		System.out.println("mCircleStrokeWidth="
				+ px2dip(context, mCircleStrokeWidth));
		System.out
				.println("mThumbRadius=" + px2dip(context, mThumbRadius));

		// The paints must exist before any draw, which is why mIsInitializing is cleared only
		// after these calls.
		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();
		mIsInitializing = false;
	}

	/**
	 * Below density 2, divides by the density and rounds; otherwise truncates the value unchanged.
	 * At density 1.5, 15 becomes (int)(10 + 0.5) = 10, while at density 3, 15 stays 15.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		if (scale < 2) {
			return (int) (pxValue / scale + 0.5f);
		} else {
			return (int) pxValue;
		}
	}

	public float getPathProgress() {
		return mPathProgress;
	}

	public void setPathProgress(float mPathProgress) {
		this.mPathProgress = mPathProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Moves the origin to the circle's centre, so mCircleBounds and the thumb coordinates,
		// which are centred on zero, land inside the view.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

		float progressRotation = getCurrentRotation();

		if (ismIsDrawPath()) {

			mPathColorPaint.setColor(Color.parseColor("#b1b1b1"));
			// A start angle of 270 is the top. When mOverrdraw is set, the arc is a full circle
			// whatever mPathProgress holds.
			canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360
					: mPathProgress * 360, false, mPathColorPaint);
		}

		// Drawn after the grey path, so the progress arc covers it where both overlap.
		canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : progressRotation,
				false, mProgressColorPaint);

		// Draw the marker
		if (mIsMarkerEnabled) {
			float markerRotation = getMarkerRotation();

			// save and restore keep this rotation from affecting the thumb drawn next.
			canvas.save();
			// Rotating by the angle minus 90 carries the point (mThumbPosX, mThumbPosY), which
			// sits at angle 0 on the right, to the marker's angle measured from the top. The line
			// is then a short radial stroke across the ring.
			canvas.rotate(markerRotation - 90);
			canvas.drawLine((float) (mThumbPosX + (mThumbRadius / 2 * 1.4)),
					mThumbPosY,
					(float) (mThumbPosX - (mThumbRadius / 2 * 1.4)), mThumbPosY,
					mMarkerColorPaint);
			canvas.restore();
		}

		// Draw the thumb
		if (isThumbEnabled()) {
			canvas.save();
			// Same rotation as the marker. At progress 0.25 the canvas turns 90 - 90 = 0 degrees,
			// so the thumb sits on the right, at the end of a quarter arc that starts at the top.
			canvas.rotate(progressRotation - 90);
			canvas.rotate(45, (mThumbPosX / (float) 1.02),
					(mThumbPosY / (float) 1.02));
			// Dividing by 1.02 pulls the thumb centre slightly inside the ring's radius.
			canvas.drawCircle(mThumbPosX / (float) 1.02, mThumbPosY
					/ (float) 1.02, mThumbRadius / 2, mThumbColorPaint);
			canvas.restore();
		}
	}

	/**
	 * When true, onDraw draws the grey path arc under the progress arc.
	 */
	private boolean mIsDrawPath = false;

	public boolean ismIsDrawPath() {
		return mIsDrawPath;
	}

	public void setmIsDrawPath(boolean mIsDrawPath) {
		this.mIsDrawPath = mIsDrawPath;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(
				getSuggestedMinimumHeight() + getPaddingTop()
						+ getPaddingBottom(), heightMeasureSpec);
		int width = getDefaultSize(
				getSuggestedMinimumWidth() + getPaddingLeft()
						+ getPaddingRight(), widthMeasureSpec);

		int diameter;
		// A measure spec equal to 0 is UNSPECIFIED with size 0, so that axis is ignored and the
		// other one sets the diameter.
		if (heightMeasureSpec == 0) {
			diameter = width;
			computeInsets(0, 0);
		} else if (widthMeasureSpec == 0) {
			diameter = height;
			computeInsets(0, 0);
		} else {
			// Otherwise the smaller side wins and gravity places the leftover. A 300 by 200 area
			// gives diameter 200, dx 100 and, when centred, a horizontal inset of 50.
			diameter = Math.min(width, height);
			computeInsets(width - diameter, height - diameter);
		}
		setMeasuredDimension(diameter, diameter);

		float halfWidth = diameter * 0.5f;
		float drawedWith;
		// Leaves room so the thumb or the stroke is not clipped at the edge. With the thumb on and
		// mThumbRadius 15, a diameter of 200 gives mRadius 100 - 12.5 - 0.5 = 87.
		if (isThumbEnabled()) {
			drawedWith = mThumbRadius * 0.8333333f;
		} else {
			drawedWith = mCircleStrokeWidth / 2.0f;
		}

		mRadius = halfWidth - drawedWith - 0.5f;
		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);

		// cos 0 and sin 0 put the thumb's base point at (mRadius, 0). onDraw then rotates the
		// canvas to move it along the ring.
		mThumbPosX = (float) (mRadius * Math.cos(0));
		mThumbPosY = (float) (mRadius * Math.sin(0));

		mTranslationOffsetX = mHorizontalInset + halfWidth;
		mTranslationOffsetY = mVerticalInset + halfWidth;
	}

	/**
	 * Only zero versus non-zero matters: 0 selects grey, and any other value selects red rather
	 * than the given colour.
	 */
	public void setProgressColor(int color) {
		if (color == 0) {
			mProgressColorPaint.setColor(Color.parseColor("#b1b1b1"));
			return;
		}
		mProgressColorPaint.setColor(Color.RED);
	}

	public float getMarkerProgress() {
		return this.mMarkerProgress;
	}

	public boolean isThumbEnabled() {
		return mIsThumbEnabled;
	}

	public void setMarkerEnabled(boolean enabled) {
		this.mIsMarkerEnabled = enabled;
	}

	public void setMarkerProgress(float progress) {
		this.mIsMarkerEnabled = true;
		this.mMarkerProgress = progress;
	}

	public void setProgress(float progress) {
		// A value equal to the current progress causes no redraw unless a full circle is drawn.
		// Exactly 1 stays 1. Above 1 draws a full circle and keeps the fraction for the thumb, so
		// 1.25 gives a full arc with the thumb at 90 degrees. Negative values keep their sign under %.
		if ((!mIsInitializing) && (progress != this.mProgress || this.mOverrdraw)) {
			if (progress == 1)
				this.mOverrdraw = false;
			else if (progress >= 1)
				this.mOverrdraw = true;
			else
				this.mOverrdraw = false;

			if (progress == 1) {
				this.mProgress = 1;
			} else {
				this.mProgress = (progress % 1.0F);
			}

			if (!mIsInitializing) {
				invalidate();
			}
		}
	}

	public void setThumbEnabled(boolean thumbEnabled) {
		this.mIsThumbEnabled = thumbEnabled;
	}

	@SuppressLint("NewApi")
	private void computeInsets(int dx, int dy) {
		int absoluteGravity = mGravity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			absoluteGravity = Gravity.getAbsoluteGravity(mGravity,
					getLayoutDirection());

		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			mHorizontalInset = 0;
			break;
		case Gravity.RIGHT:
			mHorizontalInset = dx;
			break;
		case Gravity.CENTER_HORIZONTAL:
		default:
			mHorizontalInset = dx / 2;
			break;
		}
		switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			mVerticalInset = 0;
			break;
		case Gravity.BOTTOM:
			mVerticalInset = dy;
			break;
		case Gravity.CENTER_VERTICAL:
		default:
			mVerticalInset = dy / 2;
			break;
		}
	}

	private float getCurrentRotation() {
		// Converts the progress fraction to degrees; 0.5 gives 180.
		return 360.0F * this.mProgress;
	}

	private float getMarkerRotation() {
		return 360.0F * this.mMarkerProgress;
	}

	/**
	 * Builds a black stroke paint at the base stroke width.
	 */
	private void updateBackgroundColor() {
		this.mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mBackgroundColorPaint.setColor(Color.BLACK);
		this.mBackgroundColorPaint.setStyle(Paint.Style.STROKE);

		this.mBackgroundColorPaint.setStrokeWidth(this.mCircleStrokeWidth);
		invalidate();
	}

	private void updateMarkerColor() {
		this.mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mMarkerColorPaint.setColor(Color.TRANSPARENT);
		this.mMarkerColorPaint.setStyle(Paint.Style.STROKE);
		// Integer division, so a base width of 3 gives a stroke of 1.
		this.mMarkerColorPaint.setStrokeWidth(this.mCircleStrokeWidth / 2);
		
		invalidate();
	}

	/**
	 * The progress and path paints share width and style. onDraw recolours the path paint grey on
	 * every draw, so the red set here lasts only until then.
	 */
	private void updateProgressColor() {
		this.mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mProgressColorPaint.setColor(Color.RED);
		this.mProgressColorPaint.setStyle(Paint.Style.STROKE);
		this.mProgressColorPaint.setAntiAlias(true);
		this.mProgressColorPaint.setStrokeWidth(this.mCircleStrokeWidth * 3);

		this.mPathColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mPathColorPaint.setColor(Color.RED);
		this.mPathColorPaint.setStyle(Paint.Style.STROKE);
		this.mPathColorPaint.setAntiAlias(true);
		this.mPathColorPaint.setStrokeWidth(this.mCircleStrokeWidth * 3);

		this.mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mThumbColorPaint.setColor(Color.RED);
		this.mThumbColorPaint.setAntiAlias(true);
		// FILL_AND_STROKE centres the stroke on the outline, so the drawn thumb is larger than
		// mThumbRadius / 2 by half of this stroke width.
		this.mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.mThumbColorPaint.setStrokeWidth(this.mCircleStrokeWidth * 5);

		invalidate();
	}
}
