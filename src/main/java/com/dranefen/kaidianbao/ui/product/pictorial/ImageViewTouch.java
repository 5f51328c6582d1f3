/*
 * Turns touches into drag and pinch-zoom of a child MyImageView, and animates the child outward
 * toward its initial frame after a zoom leaves part of the display area uncovered. Touches are
 * handled only while isFinish is true. One finger drags by raw-coordinate deltas, and a second
 * finger switches to zoom by the ratio of finger distances. Taps alternately send messages 1 and 2
 * to the handler passed to init, so init and the public imageView field must be set before touches
 * arrive.
 */
package com.dranefen.kaidianbao.ui.product.pictorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.preference.Configuration;

@SuppressLint("ClickableViewAccessibility")
public class ImageViewTouch extends ImageView {
	private enum MODE {
		NONE, DRAG, ZOOM
	}

	/**
	 * Flipped on each single tap; it starts false, so the first tap sends 1.
	 */
	boolean isFirst;
	GestureDetector gesture = new GestureDetector(new MyGestureListener());
	Configuration config;
	private Activity mActivity;
	private Handler handler;
	/**
	 * True while the restore animation runs; onTouchEvent skips drag and zoom handling until the
	 * background loop reaches the initial frame.
	 */
	private boolean isDoingScaleAnim = false;

	/**
	 * 
	 * @param activity
	 *            activity
	 * @param intentHandler
	 *            单击时接收消息的Handler
	 */
	public void init(Activity activity, Handler intentHandler) {
		this.mActivity = activity;
		this.handler = intentHandler;
	}

	public MyImageView imageView;
	private MODE mode = MODE.NONE;

	// 拖拽
	private int moveBegin_x, moveBegin_y, moveEnd_x, moveEnd_y;
	// 缩放
	private float afterLenght, beforeLenght;
	// 是否处理触摸事件
	public boolean isFinish;

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean b) {
		this.isFinish = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		if (isFinish()) {
			res = true;
			// The gesture detector gets every event, even during the animation, so taps still
			// reach the handler.
			gesture.onTouchEvent(event);
			LogManager.d("Demo", "MotionEvent(" + event.toString() + ") action=" + event.getAction());
			if (!isDoingScaleAnim) {
				// Masking removes the pointer index bits, so a second finger's down and up events
				// match the POINTER cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					MyNotificationManager.manager.postNotification(NotificationKeys.down);
					onTouchDown(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					onPointerDown(event);
					break;
				case MotionEvent.ACTION_UP:
					mode = MODE.NONE;
					MyNotificationManager.manager.postNotification(NotificationKeys.up);
					break;
				case MotionEvent.ACTION_CANCEL:
					mode = MODE.NONE;
					MyNotificationManager.manager.postNotification(NotificationKeys.up);
					// The animation starts only if the last setScale left part of the display rect
					// uncovered.
					if (imageView.isScaleAnim) {
						doScaleAnim();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one of two fingers ends the zoom; the remaining finger does not drag
					// until a new ACTION_DOWN.
					mode = MODE.NONE;
					if (imageView.isScaleAnim) {
						doScaleAnim();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					onTouchMove(event);
					break;
				}
			}
		}
		return res;
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogManager.d("demo", "onSingleTapUp");
			if (!isFirst) {
				handler.sendEmptyMessage(1);
				isFirst = true;
			} else {
				handler.sendEmptyMessage(2);
				isFirst = false;
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			LogManager.d("demo", "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
	}

	void onTouchDown(MotionEvent event) {
		mode = MODE.DRAG;
		// Raw screen coordinates are used so the deltas stay correct while the view itself moves
		// under the finger.
		moveBegin_x = (int) event.getRawX();
		moveBegin_y = (int) event.getRawY();
		LogManager.d("Demo", "onTouchDown x=" + moveBegin_x + " y=" + moveBegin_y);
	}

	public void setHeight(int height) {
		// The frame set here also becomes the child's current frame, which later drags and zooms
		// start from.
		MyRect rect = imageView.getFrame();
		rect.setHeight(height);
		imageView.setFrame(rect);
	}

	/** 求两个点之间的距离 */
	@SuppressLint("FloatMath")
	float getDistance(MotionEvent event) {
		// Only pointers 0 and 1 are used; any third finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	void onPointerDown(MotionEvent event) {
		// Only the second finger enters zoom mode; a third finger leaves the mode unchanged.
		if (event.getPointerCount() == 2) {// 当前手指数是否为2
			mode = MODE.ZOOM;
			beforeLenght = getDistance(event);
		}
	}

	void onTouchMove(MotionEvent event) {
		if (mode == MODE.DRAG) {
			moveEnd_x = (int) event.getRawX();
			moveEnd_y = (int) event.getRawY();
			imageView.setOffset(moveEnd_x - moveBegin_x, moveEnd_y
					- moveBegin_y);
			LogManager.d("Demo", "onTouchMove Begin x=" + moveBegin_x + " y="
					+ moveBegin_y);
			LogManager.d("Demo", "onTouchMove End x=" + moveEnd_x + " y="
					+ moveEnd_y);
			// The start moves to the end, so each move applies only its increment; raw x going
			// 100, 130, 135 offsets by 30 and then by 5.
			moveBegin_x = moveEnd_x;
			moveBegin_y = moveEnd_y;
		} else if (mode == MODE.ZOOM) {
			afterLenght = getDistance(event);// 获取两点间距离
			float gapLenght = afterLenght - beforeLenght;// 变化的长度
			// Changes of 5 pixels or less keep beforeLenght, so small movements build up until
			// they pass the threshold; a distance going from 200 to 210 gives scale 1.05 against
			// the current frame.
			if (Math.abs(gapLenght) > 5f) {
				float scale = afterLenght / beforeLenght;
				imageView.setScale(scale);
				beforeLenght = afterLenght;
			}
		}

	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		config = new Configuration(context);
	}

	/**
	 * Blocks touch handling and starts growing the child from its current laid-out edges.
	 */
	public void doScaleAnim() {
		isDoingScaleAnim = true;
		myAsyncTask = new MyAsyncTask(getWidth(),
				this.imageView.getWidth(), imageView.getHeight());
		myAsyncTask.setLTRB(imageView.getLeft(), imageView.getTop(),
				imageView.getRight(), imageView.getBottom());
		myAsyncTask.execute();
	}

	private MyAsyncTask myAsyncTask;

	class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Pixels each side moves per step horizontally; the vertical step is scaled by height over
		 * width to keep the aspect ratio, so a 400x600 frame grows 16 and 24 pixels per side every
		 * 10 ms.
		 */
		private float STEP = 16;
		private int left;
		private int top;
		private int right;
		private int bottom;
		private float scale_WH;
		private float step_H, step_V;

		public void setLTRB(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public MyAsyncTask(int screen_W, int current_Width, int current_Height) {

			scale_WH = ((float) current_Height / (float) current_Width);
			step_H = STEP;
			step_V = scale_WH * STEP;
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (true) {
				// Each edge moves outward and is then clamped to the initial frame, so the loop
				// ends once all four edges equal it.
				left = (int) (left - step_H);
				right = (int) (right + step_H);
				top = (int) (top - step_V);
				bottom = (int) (bottom + step_V);
				MyRect initRect = imageView.getInitFrame();
				left = Math.max(left, initRect.left);
				right = Math.min(right, initRect.right);
				top = Math.max(top, initRect.top);
				bottom = Math.min(bottom, initRect.bottom);
				LogManager.d("Demo", "top=" + top + ",bottom=" + bottom
						+ ",left=" + left + ",right=" + right);
				// Called directly on the background thread, so the frame change is posted to the
				// UI thread through the activity given to init.
				onProgressUpdate(left, top, right, bottom);
				if (left == initRect.left && right == initRect.right
						&& top == initRect.top && bottom == initRect.bottom) {
					// Clearing both flags here lets touch handling resume and stops a restore from
					// starting again.
					imageView.isScaleAnim = false;
					isDoingScaleAnim = false;
					MyNotificationManager.manager.postNotification(NotificationKeys.update);
					break;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MyRect rect = new MyRect();
					rect.left = values[0];
					rect.top = values[1];
					rect.right = values[2];
					rect.bottom = values[3];
					imageView.setFrame(rect);
					LogManager.d("更新画报了");
				}
			});
		}
	}

}
