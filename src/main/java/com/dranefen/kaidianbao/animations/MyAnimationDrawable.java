package com.dranefen.kaidianbao.animations;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * A copy of a frame animation that calls onAnimationEnd on the main thread once the frames have
 * played through after start(). A later start() moves that call.
 */
public abstract class MyAnimationDrawable extends AnimationDrawable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			onAnimationEnd();
		}
	};

	/**
	 * Only the frame list and durations are copied; the frame drawables themselves are shared with
	 * source.
	 */
	public MyAnimationDrawable(AnimationDrawable source) {
		for (int i = 0; i < source.getNumberOfFrames(); i++) {
			addFrame(source.getFrame(i), source.getDuration(i));
		}
		setOneShot(source.isOneShot());
	}

	/** Sum of the frame durations in ms. */
	public int getTotalFrameDuration() {
		int total = 0;
		for (int i = 0; i < getNumberOfFrames(); i++) {
			total += getDuration(i);
		}
		return total;
	}

	@Override
	public void start() {
		super.start();
		// Removing first keeps a single pending end call, so a restart pushes it a full pass from
		// now.
		handler.removeCallbacks(end);
		// Fires after one pass, even when the animation loops. For example, frames of 100, 100 and
		// 200 ms give a 400 ms delay.
		handler.postDelayed(end, getTotalFrameDuration());
	}

	protected abstract void onAnimationEnd();
}
