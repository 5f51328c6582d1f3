/*
 * Shows a first-use guide as a dimmed overlay with a finger image, a text image and a dismiss
 * button, placed according to the guide style. The caller adds the view and calls show with a
 * style from BaseTabActivity.GUIDE_STYLE. Tapping the button posts an AddGoodsHide notification
 * carrying that style, and hide removes a child from the given view's parent. Only the swipe-up
 * style animates: a six-frame animation on a circle image plus finger translations run in two
 * phases. The end of the second phase posts to the handler, which starts the cycle again, so it
 * loops.
 */
package com.dranefen.kaidianbao.ui.guides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.animations.MyAnimationDrawable;
import com.dranefen.kaidianbao.base.BaseTabActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;
import com.dranefen.kaidianbao.notification.MyNotificationManager;

public class ShareOperateGuide extends FrameLayout {
	ImageView flyImageView;// 文字
	ImageView fingerImageView;// 手指
	ImageView KonwImageView;// 确定
	ImageView circleImageView;// 圆
	/**
	 * Offsets in dp for the swipe-up layout: the finger starts at 55 = START_X + Finger_Off_X and
	 * at 140 = START_Y + Finger_FIRST_MOVE_Y + Finger_OFF_Y, then rises 30 and 60 in the two
	 * phases.
	 */
	static int START_X = 50, START_Y = 100, Finger_Off_X = 5, Finger_OFF_Y = 10;
	static int FLY_Y = 50, FLY_X = 50;
	static int Finger_FIRST_MOVE_Y = 30, Finger_SECOND_MOVE_Y = 60;
	
	public ShareOperateGuide(Context context) {
		super(context);
	}

	public ShareOperateGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * 显示新手引导的方法，请调用此方法
	 */
	public void show(final int guideStyle) {
		// Black at alpha 150 of 255 dims the screen behind the guide while leaving it visible.
		setBackgroundColor(Color.parseColor("#000000"));
		getBackground().setAlpha(150);
		// These 30 dp params at (START_X, START_Y) go to the swipe-up circle. The finger keeps
		// them only when the style matches no case.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				dpToPx(getContext(), 30), dpToPx(getContext(), 30));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = dpToPx(getContext(), START_X);
		params.topMargin = dpToPx(getContext(), START_Y);
		flyImageView = new ImageView(getContext());
		fingerImageView = new ImageView(getContext());
		KonwImageView = new ImageView(getContext());
		switch (guideStyle) {
		case BaseTabActivity.GUIDE_STYLE.LONGCLICK:
			params = new FrameLayout.LayoutParams(dpToPx(getContext(), 120),
					dpToPx(getContext(), 180));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = dpToPx(getContext(), 128);
			params.topMargin = dpToPx(getContext(), 35);
			fingerImageView.setImageResource(R.drawable.operation_drag_finger);
			flyImageView.setImageResource(R.drawable.operation_drag_txt);
			KonwImageView.setImageResource(R.drawable.operation_drag_btn_en);
			break;
		case BaseTabActivity.GUIDE_STYLE.SLIPEUP:
			// doAnimation reads circleImageView, and it is created only for this style.
			circleImageView = new ImageView(getContext());
			circleImageView.setLayoutParams(params);
			addView(circleImageView);
			params = new FrameLayout.LayoutParams(dpToPx(getContext(), 50),
					dpToPx(getContext(), 78));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = dpToPx(getContext(), START_X + Finger_Off_X);
			params.topMargin = dpToPx(getContext(), START_Y + Finger_FIRST_MOVE_Y
					+ Finger_OFF_Y);
			fingerImageView.setImageResource(R.drawable.operation_panup_finger);
			flyImageView.setImageResource(R.drawable.operation_panup_txt);
			KonwImageView.setImageResource(R.drawable.operation_panup_btn_know);
			doAnimation();
			break;
		case BaseTabActivity.GUIDE_STYLE.SLIPELR:
			params = new FrameLayout.LayoutParams(dpToPx(getContext(), 120),
					dpToPx(getContext(), 180));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = dpToPx(getContext(), 125);
			params.topMargin = dpToPx(getContext(), 30);
			fingerImageView.setImageResource(R.drawable.operation_swipe_finger);
			flyImageView.setImageResource(R.drawable.operation_swipe_txt);
			KonwImageView.setImageResource(R.drawable.operation_swipe_btn_en);
			break;

		default:
			break;
		}

		fingerImageView.setLayoutParams(params);

		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				dpToPx(getContext(), 160), dpToPx(getContext(), 120));
		params1.gravity = Gravity.LEFT | Gravity.TOP;
		params1.leftMargin = dpToPx(getContext(), 100);
		params1.topMargin = dpToPx(getContext(), 255);
		flyImageView.setLayoutParams(params1);
		addView(flyImageView);
		addView(fingerImageView);

		params = new FrameLayout.LayoutParams(dpToPx(getContext(), 120),
				dpToPx(getContext(), 80));
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.leftMargin = dpToPx(getContext(), 120);
		params.topMargin = dpToPx(getContext(), 380);
		KonwImageView.setLayoutParams(params);
		addView(KonwImageView);

		// The empty listener makes the overlay consume taps so they don't reach the views
		// underneath.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		KonwImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("guideStyle="+guideStyle);
				// Dismissal is left to whoever listens for this notification; the style tells the
				// listener which guide was closed.
				MyNotificationManager.manager.postNotification(
						NotificationKeys.AddGoodsHide, guideStyle);
			}
		});
	}
	/**
	 * Binds to the Looper of the thread that builds the view, so each restart of doAnimation runs
	 * there. The message's content is ignored.
	 */
	Handler handler=new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			doAnimation();	
			return false;
		}
	});
	/**
	 * 隐藏新手引导的方法，请调用此方法
	 */
	public void hide(View view) {
		// Removes whichever child sits at index 1 of the given view's parent, not necessarily the
		// view itself. Parents that are not FrameLayouts are left unchanged.
		ViewParent viewParent=view.getParent();
		if (viewParent instanceof FrameLayout) {
			((FrameLayout) viewParent).removeViewAt(1);
		}	
	}

	@SuppressLint("NewApi")
	private void doAnimation() {
		// Clearing first drops any translation left from the previous cycle before new ones are
		// set.
		fingerImageView.clearAnimation();
		circleImageView.clearAnimation();
		// 获取动画数据
		AnimationDrawable anim = new AnimationDrawable();
		// Frames come from drawables named operation_panup_01 to operation_panup_06, looked up by
		// name at run time. Each is shown for 150 ms, so one pass of six frames takes 900 ms.
		for (int i = 1; i <= 6; i++) {
			int id = getResources().getIdentifier(
					"operation_panup_0" + i,
					"drawable", AppContext.getInstance().getPackageName());
			Drawable drawable = getResources().getDrawable(id);
			anim.addFrame(drawable, 150);
		}
		MyAnimationDrawable myAnimationDrawable = new MyAnimationDrawable(anim) {
			@Override
			protected void onAnimationEnd() {
				fingerImageView.clearAnimation();
				circleImageView.clearAnimation();
				// Second phase: the finger goes from 30 dp up to 90 dp up, that is from top 110 to
				// 50. The circle rises 60 dp, from top 100 to 40, so the two move together over
				// 900 ms.
				TranslateAnimation anim2 = new TranslateAnimation(
						0,
						0,
						-dpToPx(getContext(), Finger_FIRST_MOVE_Y),
						-dpToPx(
								getContext(),
										Finger_FIRST_MOVE_Y
												+ Finger_SECOND_MOVE_Y));
				TranslateAnimation anim3 = new TranslateAnimation(0, 0, 0,
						-dpToPx(getContext(),
										Finger_SECOND_MOVE_Y));
				anim2.setDuration(900);
				anim3.setDuration(900);
				fingerImageView.setAnimation(anim2);
				circleImageView.setAnimation(anim3);
				// Only anim2 carries the listener. Its end clears both views and posts to the
				// handler, which calls doAnimation again.
				Animation.AnimationListener listener=new Animation.AnimationListener() {					
					@Override
					public void onAnimationStart(Animation animation) {
					}		
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						 fingerImageView.clearAnimation();
						 circleImageView.clearAnimation();
						 handler.sendEmptyMessage(0);					
					}
				};
				anim2.setAnimationListener(listener);
				anim2.start();
				anim3.start();
			}
		};
		VersionCompatibilityHelper.setBackground(circleImageView, myAnimationDrawable);	
		myAnimationDrawable.start();
		// First phase: the finger rises 30 dp while the circle plays its frames, timed to the
		// total duration that MyAnimationDrawable reports.
		TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0,
				-dpToPx(getContext(), Finger_FIRST_MOVE_Y));
		fingerImageView.setAnimation(anim2);
		anim2.setDuration(myAnimationDrawable.getTotalFrameDuration());
		anim2.start();
	}

	/**
	 * dp值转px
	 */
	public static int dpToPx(Context ctx, int val) {
		// The cast truncates: 30 dp at density 1.5 is 45 px, and at 1.33 it is 39.9, giving 39.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				val, ctx.getResources().getDisplayMetrics());
	}

}
