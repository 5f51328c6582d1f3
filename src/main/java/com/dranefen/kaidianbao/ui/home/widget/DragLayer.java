package com.dranefen.kaidianbao.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Top layer of the products screen on which drag images float. A child whose LayoutParams have
 * customPosition is placed at (x, y) with its params' width and height.
 */
public class DragLayer extends FrameLayout {
    private final int[] mTmpXY = new int[2];

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the top-left corner of view, relative to this layer, into outXY.
     */
    public void getLocationInDragLayer(View view, int[] outXY) {
        // Both positions are in window coordinates, so their difference is relative to this layer.
        // For example, the layer at (0, 75) and the view at (40, 200) give (40, 125).
        getLocationInWindow(mTmpXY);
        view.getLocationInWindow(outXY);
        outXY[0] -= mTmpXY[0];
        outXY[1] -= mTmpXY[1];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout lays out every child first, and customPosition children are then moved on
        // top of that.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children with other LayoutParams keep FrameLayout's placement.
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.customPosition) {
                    // width and height are used as pixels here, so they must be exact sizes.
                    // MATCH_PARENT or WRAP_CONTENT would give a negative size.
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        public boolean customPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
