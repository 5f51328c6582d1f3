/*
 * One singleton remembers the last toast shown. toast() builds a runnable that cancels that toast,
 * shows the new one and records it. The runnable runs at once on the main thread and is posted to
 * it from any other thread, so the toast field is only touched on the main thread.
 */
package com.dranefen.kaidianbao.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows toasts from any thread, one at a time: a new toast cancels the one still showing.
 * Durations above LENGTH_LONG are milliseconds; the toast is cancelled once they pass.
 */
public class ToastManager {
	public final static ToastManager manager = new ToastManager();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Toast toast;

	private ToastManager() {
	}

	public void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public void show(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT, false);
	}

	public void createToast(Context context, int resId, int duration) {
		toast(context, context.getString(resId), duration, false);
	}

	public void createCenterToast(Context context, int resId, int duration) {
		createCenterToast(context, context.getString(resId), duration);
	}

	public void createCenterToast(Context context, CharSequence text, int duration) {
		toast(context, text, duration, true);
	}

	private void toast(final Context context, final CharSequence text, final int duration, final boolean center) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				// The application context keeps the toast from holding on to an activity. Every
				// duration except LENGTH_LONG is shown as a short toast.
				final Toast t = Toast.makeText(context.getApplicationContext(), text,
						duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				if (center) {
					t.setGravity(Gravity.CENTER, 0, 0);
				}
				t.show();
				toast = t;
				// Example: a duration of 1500 is above LENGTH_LONG (1), so the toast is made short
				// and cancelled once 1500 ms have passed.
				if (duration > Toast.LENGTH_LONG) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							t.cancel();
						}
					}, duration);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			handler.post(show);
		}
	}
}
