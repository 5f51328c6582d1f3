/*
 * Shows the server-maintenance screen that the welcome flow opens. The back key is swallowed, so
 * the page cannot be left that way. Tapping the wait text reveals the content image and plays
 * OffAnimation; when it starts the background appears, and when it ends the whole app exits
 * through AppManager.
 */
package com.dranefen.kaidianbao.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.animations.OffAnimation;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.widget.NavBar;

import org.droidparts.annotation.inject.InjectView;

public class SafeguardActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.nav_bar)
	private NavBar mNavbar;

	@InjectView(id = R.id.iv_bg)
	private ImageView mIvBg;

	@InjectView(id = R.id.iv_content)
	private ImageView mIvContent;

	@InjectView(id = R.id.txt_wait, click = true)
	private TextView mTxtWait;

    private OffAnimation animation;

	@Override
	public void onPreInject() {
		// The layout is set before the base pre-inject step so that the @InjectView fields can be
		// resolved from it.
		setContentView(R.layout.activity_safeguard);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * <p>
	 * Describe:		初始化
	 * </p>
	 */
	private void init() {
		mNavbar.setTitle("开店宝");
        animation = new OffAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIvBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Exiting the app happens only at animation end, so it follows the full
                // OffAnimation.
                AppManager.getAppManager().AppExit(mContext);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so this page can only be left through the exit
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
        if (v==mTxtWait){
            mIvContent.setVisibility(View.VISIBLE);
            // The same OffAnimation instance is used for every tap on the wait text.
            mIvContent.startAnimation(animation);
        }
	}
}
