/*
 * Tab-host base activity that registers with AppManager like the other bases, with no injection,
 * event bus or analytics. Subclasses call drawGuideStyle to lay a full-screen ShareOperateGuide
 * over the tab host and start one of the GUIDE_STYLE animations. dpToPx converts dp to pixels with
 * the current display density.
 */
package com.dranefen.kaidianbao.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dranefen.kaidianbao.ui.guides.ShareOperateGuide;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		AppManager.getAppManager().addMemory(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AppManager.getAppManager().finalize(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("ResourceAsColor")
	private void addGuideImage(int guideStyle) {
		// The overlay goes into the tab host's parent FrameLayout so it covers all tab content. If
		// the tab host is not found, or its parent is not a FrameLayout, nothing is added.
		View view = getWindow().getDecorView().findViewById(
				android.R.id.tabhost);
		if (view != null) {
			ViewParent vp = view.getParent();
			if (vp instanceof FrameLayout) {
				FrameLayout parent = (FrameLayout) vp;
				ShareOperateGuide iv = new ShareOperateGuide(this);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				iv.setLayoutParams(layoutParams);
				parent.addView(iv);
				// The guide view is already attached before this switch, so a style with no case
				// here, LONGCLICKORDERDETAIL included, leaves it attached without show being
				// called.
				switch (guideStyle) {
				case GUIDE_STYLE.SLIPEUP:
					iv.show(GUIDE_STYLE.SLIPEUP);
					break;
				case GUIDE_STYLE.LONGCLICK:
					iv.show(GUIDE_STYLE.LONGCLICK);
					break;
				case GUIDE_STYLE.SLIPELR:
					iv.show(GUIDE_STYLE.SLIPELR);
					break;
				default:
					break;
				}
			}
		}
	}

	protected void drawGuideStyle(int guideStyle) {
		addGuideImage(guideStyle);
	}

	/**
	 * Style codes passed to drawGuideStyle and on to ShareOperateGuide.show.
	 */
	public interface GUIDE_STYLE {
		int LONGCLICK = 32;
		int SLIPEUP = 48;
		int SLIPELR = 64;
		int LONGCLICKORDERDETAIL = 96;
	}

	/**
	 * Worked: at density 2.0, 10 dp gives 20 px. The float result is truncated, so 3 dp at density
	 * 1.5 gives 4.5 and returns 4.
	 */
	public static int dpToPx(Context ctx, int val) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				val, ctx.getResources().getDisplayMetrics());
	}
}
