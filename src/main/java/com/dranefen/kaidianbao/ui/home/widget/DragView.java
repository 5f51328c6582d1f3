/*
 * Draws a bitmap inside the activity's DragLayer at a custom position that follows a drag. The
 * constructor stores the bitmap and the registration offset, and measures the view. show() adds
 * the view to the layer and creates its layout params. move() then repositions it by the touch
 * point plus that offset. setScale and setShadow replace the bitmap and resize the params, and
 * remove() recycles the bitmap before detaching the view on a later post.
 */
package com.dranefen.kaidianbao.ui.home.widget;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;

import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.util.BitmapUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DragView extends View {
    private DragLayer mDragLayer = null;

    private Bitmap mBitmap;
    private Paint mPaint;
    private boolean mHasDrawn = false;
    private DragLayer.LayoutParams mLayoutParams;
    /**
     * The registration offsets seed the first layout position and are added to every touch point
     * in move.
     */
    private int mRegistrationX;
    private int mRegistrationY;

    public DragView(PageProductsActivity desktop, Bitmap bitmap, int registrationX, int registrationY) {
        super(desktop);

        mDragLayer = desktop.getDragLayer();

        mBitmap = bitmap;

        mRegistrationX = registrationX;
        mRegistrationY = registrationY;

        // The specs are ignored by onMeasure, so the measured size comes from the bitmap alone.
        final int ms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(ms, ms);

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogManager.d("demo","onMeasure");

        // With no bitmap, as after remove() recycled it, the view measures 0 by 0.
        if(mBitmap != null)
        {
            setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
        }
        else
        {
            setMeasuredDimension(0, 0);
        }
    }

    protected void onDraw(Canvas canvas) {
        // Set even when there is no bitmap to draw.
        mHasDrawn = true;

        if(mBitmap != null)
        {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }

    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        if (mPaint == null) {
            mPaint = new Paint();
        }

        // Maps alpha from 0..1 onto 0..255; for example, 0.5 gives 127.5, which truncates to 127.
        mPaint.setAlpha((int) (255 * alpha));

        invalidate();
    }

    public void setScale(float s)
    {
        if(mBitmap != null)
        {
            // Scales the current bitmap, so calling twice with 0.5 turns 100x60 into 50x30 and
            // then 25x15.
            mBitmap = BitmapUtil.zoomImg(mBitmap, (int)(mBitmap.getWidth()*s), (int)(mBitmap.getHeight()*s));

            updateLayout();

            invalidate();
        }
    }

    public void setShadow()
    {
        if(mBitmap != null)
        {
            LogManager.d("demo",String.format("drawImageDropShadow before mBitmap.getWidth=%d mBitmap.getHeight=%d",
                    mBitmap.getWidth(), mBitmap.getHeight()));

            mBitmap = BitmapManager.recycleAndUpdate(mBitmap, BitmapUtil.drawImageDropShadow(mBitmap, 3.0f,getContext()));

            LogManager.d("demo",String.format("drawImageDropShadow after mBitmap.getWidth=%d mBitmap.getHeight=%d",
                    mBitmap.getWidth(), mBitmap.getHeight()));

            updateLayout();
            invalidate();
        }
    }
    public int height() { return mBitmap == null ? 0 : mBitmap.getHeight(); }
    public int width() { return mBitmap == null ? 0 : mBitmap.getWidth(); }

    public void show() {
        mDragLayer.addView(this);

        updateLayout();
    }

    /**
     * Reuses existing params, so x and y set by move survive a resize; only the first call takes x
     * and y from the registration offset. Does nothing when the bitmap is null.
     */
    private void updateLayout()
    {
        if(mBitmap != null) {

            DragLayer.LayoutParams lp = mLayoutParams;
            if(lp == null) {

                lp = new DragLayer.LayoutParams(0, 0);
                lp.x = mRegistrationX;
                lp.y = mRegistrationY;
            }

            lp.width = mBitmap.getWidth();
            lp.height = mBitmap.getHeight();

            lp.customPosition = true;
            setLayoutParams(lp);

            mLayoutParams = lp;

        }
    }

    /**
     * Requires that show() has already run with a bitmap, since mLayoutParams is null otherwise.
     * For example, a touch at (200,300) with a registration of (-40,-50) places the view at
     * (160,250).
     */
    public void move(int touchX, int touchY) {
        DragLayer.LayoutParams lp = mLayoutParams;
        lp.x = touchX + mRegistrationX;
        lp.y = touchY + mRegistrationY;

        // The params were changed in place rather than through setLayoutParams, so the layer must
        // lay out again to apply them.
        mDragLayer.requestLayout();
    }

    public void remove() {
        recycleBitmap();

        // Removal runs later through the view's message queue; because the bitmap is already null,
        // any draw before then paints nothing.
        post(new Runnable() {
            @Override
            public void run() {
                mDragLayer.removeView(DragView.this);
            }
        });
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    /**
     * Has the same precondition as move, because it reads mLayoutParams.
     */
    public PointF getPosition()
    {
        LogManager.d("point",String.format("x=:%d, y=:%d",mLayoutParams.x,mLayoutParams.y));
        return new PointF(mLayoutParams.x,mLayoutParams.y);
    }

    /**
     * Nulling the field makes width(), height(), onMeasure and onDraw treat the view as empty.
     */
    public void recycleBitmap()
    {
        BitmapManager.recycleBitmap(mBitmap);
        mBitmap = null;
    }
}
