/*
 * Title bar that inflates the nav_bar layout into itself and exposes its parts: a title, left,
 * back, close and right texts, a right image, a radio group and a background layout. Every
 * constructor runs the same inflation, so the child references are set before any other method is
 * used. Most register methods make their child visible, set its text or image and attach the
 * listener. registerColoseListener and registerRightText leave visibility unchanged.
 */
package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;

public class NavBar extends RelativeLayout {

	private TextView mTxtTitle;

	public TextView mTxtLeft;

	public TextView mTxtRight;

	public TextView mCloseBack;

	public TextView mTxtBack;

	public ImageView mIvRight;

	private RelativeLayout mReBackBg;
	
	private RadioGroup mRadioGroup;

	public NavBar(Context context) {
		super(context);
		initWidthContext(context);
	}

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidthContext(context);
	}

	public NavBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidthContext(context);
	}

	private void initWidthContext(Context context) {
		// attachToRoot true adds the layout's views under this RelativeLayout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.nav_bar, this, true);
		mTxtTitle = (TextView) findViewById(R.id.nav_title);
		mTxtRight = (TextView) findViewById(R.id.txt_right);
		mCloseBack = (TextView) findViewById(R.id.txt_close);
		mTxtLeft = (TextView) findViewById(R.id.txt_left);
		mReBackBg = (RelativeLayout) findViewById(R.id.nav_layout);
		mTxtBack = (TextView) findViewById(R.id.txt_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mIvRight = (ImageView) findViewById(R.id.img_right);
	}

	/**
	 * Makes the title visible as well, in case the layout starts with it hidden.
	 */
	public void setTitle(String text) {
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText(text);
	}

	public void setTitle(int text) {
		mTxtTitle.setVisibility(View.VISIBLE);
		mTxtTitle.setText(text);
	}

	public void registerBackTextListener(android.view.View.OnClickListener onClickListener,
			String txt) {
		mTxtBack.setVisibility(View.VISIBLE);
		mTxtBack.setText(txt);
		mTxtBack.setOnClickListener(onClickListener);
	}

	/**
	 * Uses the left text view, not txt_back, and gives it the fixed label 返回.
	 */
	public void registerBackButtonListener(android.view.View.OnClickListener onClickListener) {
		mTxtLeft.setVisibility(View.VISIBLE);
		mTxtLeft.setText("返回");
		mTxtLeft.setOnClickListener(onClickListener);
	}

	public void registerRightTextListener(android.view.View.OnClickListener onClickListener,
			String txt) {
		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setText(txt);
		mTxtRight.setOnClickListener(onClickListener);
	}

	/**
	 * Changes only the text; the right view must already have been made visible elsewhere.
	 */
	public void registerRightText(String txt) {
		mTxtRight.setText(txt);
	}

	public void registerLeftTextListener(android.view.View.OnClickListener onClickListener,
			String txt) {
		mTxtLeft.setVisibility(View.VISIBLE);
		mTxtLeft.setText(txt);
		mTxtLeft.setOnClickListener(onClickListener);
	}

	/**
	 * Only attaches the listener. showCloseButton must be called for the close text to appear.
	 */
	public void registerColoseListener(android.view.View.OnClickListener onClickListener) {
		mCloseBack.setOnClickListener(onClickListener);
	}

	public void showCloseButton() {
		mCloseBack.setVisibility(View.VISIBLE);
	}

	public void setRightEnable(boolean enable) {
		mTxtRight.setEnabled(enable);
	}
	
	/**
	 * Acts on the back text view (txt_back), the one shown by registerBackTextListener, not on the
	 * left text.
	 */
	public void setLeftEnable(boolean enable) {
		mTxtBack.setEnabled(enable);
	}

	public void registerRightImageListener( android.view.View.OnClickListener onClickListener,
			int img) {
		mIvRight.setVisibility(View.VISIBLE);
		mIvRight.setImageResource(img);
		mIvRight.setOnClickListener(onClickListener);
	}
	
	/**
	 * checkType is the view id of a radio button in the group; RadioGroup.check(-1) clears the
	 * selection.
	 */
	public void setCheckType(int checkType){
		mRadioGroup.check(checkType);
	}
	
	public void setHideOrShow(boolean bool){
		if(bool){
			mTxtRight.setVisibility(View.VISIBLE);
		}else{
			mTxtRight.setVisibility(View.GONE);
		}
	}
	
	public void registerRadioGroupListener(android.widget.RadioGroup.OnCheckedChangeListener onCheckedChangeListener){
		mRadioGroup.setVisibility(View.VISIBLE);
		mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	/**
	 * Clears the listener before hiding, so the view does nothing if it is made visible again
	 * without a new listener.
	 */
	public void hideControl(View v) {
		v.setOnClickListener(null);
		v.setVisibility(View.GONE);
	}

	/**
	 * resId is a drawable resource applied to the nav_layout container.
	 */
	public void setBg(int resId) {
		mReBackBg.setBackgroundResource(resId);
	}

}
