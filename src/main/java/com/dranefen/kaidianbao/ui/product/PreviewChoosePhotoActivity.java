/*
 * Shows a swipeable full-screen preview of the image list passed in the Intent extras "itemList"
 * and "position", lets the user delete the current image, and returns the remaining list as the
 * "after_preview" result. onCreate reads the extras, builds one ImageView per entry, then attaches
 * the adapter and listeners before jumping to the starting page. nowImgNum is shared between the
 * page-change listener and the delete handler. Back, the nav back button and deleting the last
 * image all finish with RESULT_OK.
 */
package com.dranefen.kaidianbao.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.util.CompressPictureUtils;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;

public class PreviewChoosePhotoActivity extends BaseActivity {
	/**
	 * Starting page index from the Intent, defaulting to 0.
	 */
	private int position;
	private ViewPager viewPager;
	private NavBar mNavBar;
	private ArrayList<ImageView> mImageViews;
	private ArrayList<String> itemList;
	/**
	 * Index of the page on screen; it indexes itemList and mImageViews together, so both lists
	 * must stay parallel.
	 */
	private int nowImgNum = 0;
	private TranslateAnimation inTranAnim;
	private TranslateAnimation outTranAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);

		findViewById();

		mImageViews = new ArrayList<ImageView>();
		// Views are built in itemList order so that one index addresses both lists.
		for (int i = 0; i < itemList.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Entries starting with "http" load through BitmapManager after fullSizeUrl; any other
			// entry is read as a local file path by CompressPictureUtils with 200, 200 arguments.
			if(itemList.get(i).startsWith("http")){
				BitmapManager.displayImage(fullSizeUrl(itemList.get(i)), imageView);
			}else{
				imageView.setImageBitmap(CompressPictureUtils.getBitmap(itemList.get(i), 200, 200));
			}
			mImageViews.add(imageView);
		}
		viewPager.setAdapter(new MyAdapter());
		initListener();
		// Runs after initListener so a non-zero start position reaches onPageSelected and updates
		// nowImgNum and the title.
		viewPager.setCurrentItem(position);
		
		// The in animation slides the nav bar down from one own height above into place, and the
		// out animation slides it up, each over 300 ms.
		inTranAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,  0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,TranslateAnimation.RELATIVE_TO_SELF,  0.0f);
		inTranAnim.setDuration(300l);
		outTranAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,  0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,  -1.0f);
		outTranAnim.setDuration(300l);
	}

	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.share_nav_bar);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// This must run before the loop in onCreate reads itemList; without the extra the list is
		// null.
		itemList = getIntent().getStringArrayListExtra("itemList");
		position = getIntent().getIntExtra("position", 0);
	}

	private void initListener() {
		mNavBar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("after_preview", itemList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});
		mNavBar.registerRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With one image left, the data is removed and the screen closes at once.
				if (mImageViews.size() == 1) {// 只剩一张图片，先删除数据，在跳出界面
					itemList.remove(nowImgNum);
					Intent intent = new Intent();
					intent.putExtra("after_preview", itemList);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {// 删除数据
					itemList.remove(nowImgNum);
					mImageViews.remove(nowImgNum);
					// Example: with three images and index 2 deleted, the size drops to 2, so
					// nowImgNum equals it and steps back to 1.
					if (nowImgNum == mImageViews.size()) {// 删除的图片是最后一张时
						mNavBar.setTitle("1/1");
						nowImgNum = mImageViews.size() - 1;
					} else {
						mNavBar.setTitle((nowImgNum + 1) + "/" + mImageViews.size());
					}
					// A fresh adapter makes the pager rebuild its pages from the shortened list
					// before the index is re-selected.
					viewPager.setAdapter(new MyAdapter());
					viewPager.setCurrentItem(nowImgNum);
				}
			}
		}, "删除");
		// The title starts at page 1; onPageSelected corrects it when the Intent passed a different
		// starting position.
		mNavBar.setTitle("1/" + mImageViews.size());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				nowImgNum = position;
				mNavBar.setTitle((position + 1) + "/" + mImageViews.size());
			}
		});
	}
	/**
	 * 生成新的URL,去除"/72"
	 * @param url
	 * @return String 
	 */
	private String fullSizeUrl(String url){
		String u = url;
		// The three characters from the last "/" are compared, so "a/b/72x.jpg" becomes
		// "a/b/x.jpg"; replace swaps every "/72" in the URL, not only the last one.
		if("/72".equals(url.substring(url.lastIndexOf("/"), url.lastIndexOf("/")+3))){
			u = url.replace(url.substring(url.lastIndexOf("/"), url.lastIndexOf("/")+3), "/");
		}
		return u;
	}

	// 回退键的点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("after_preview", itemList);
			setResult(Activity.RESULT_OK, intent);
			finish();
			// The event is reported as unhandled after finishing, the same as for other keys.
			return false;
		}
		return false;
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the ImageView itself, so identity decides the match.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews.get(position % mImageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// getCount equals the list size, so the modulo leaves positions unchanged.
			View view = mImageViews.get(position % mImageViews.size());
			// Tapping an image toggles the nav bar with the slide animations.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNavBar.getVisibility() == View.VISIBLE) {
						mNavBar.startAnimation(outTranAnim);
						mNavBar.setVisibility(View.GONE);
					} else {
						mNavBar.startAnimation(inTranAnim);
						mNavBar.setVisibility(View.VISIBLE);
					}
				}
			});
			((ViewPager) container).addView(view, 0);
			// Returns the same view added above, which isViewFromObject then matches.
			return mImageViews.get(position % mImageViews.size());
		};

	}

}
