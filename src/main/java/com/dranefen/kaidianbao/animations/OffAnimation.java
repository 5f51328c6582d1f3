/*
 * A 500 ms scale animation that flattens a view into a horizontal line around its centre and then
 * shrinks the line to nothing, keeping the final state.
 */
package com.dranefen.kaidianbao.animations;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OffAnimation extends Animation {
	private int centerX = 0;
	private int centerY = 0;

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		setDuration(500);
		setFillAfter(true);
		// The pivot is taken from the view's own size, so scaling stays centred on it.
		centerX = width / 2;
		centerY = height / 2;
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		// Worked: by t=0.8, x grows from 1 to 1.5 and y falls from 1.01 to 0.01. After that y
		// holds 0.01 while x falls from 7.5*0.2=1.5 to 0 at t=1, so the two phases meet at 1.5.
		if (interpolatedTime < 0.8) {
			matrix.preScale(1 + 0.625f * interpolatedTime, 1 - 1.25f
					* interpolatedTime + 0.01f, centerX, centerY);
		} else {
			matrix.preScale(7.5f * (1 - interpolatedTime), 0.01f, centerX,
					centerY);
		}
	}
}
