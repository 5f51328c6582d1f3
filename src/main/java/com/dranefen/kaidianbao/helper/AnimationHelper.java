package com.dranefen.kaidianbao.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {

	/** A short "pop": the view grows by a third about its centre and shrinks back. */
	public static void addAnimation(View view) {
		ScaleAnimation pop = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 120 ms out, then one reversed repeat of 120 ms back, 240 ms in total.
		pop.setDuration(120);
		pop.setRepeatCount(1);
		pop.setRepeatMode(Animation.REVERSE);
		view.startAnimation(pop);
	}
}
