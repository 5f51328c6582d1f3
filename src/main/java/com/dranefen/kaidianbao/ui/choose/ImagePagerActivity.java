/*
 * Shows the images passed in the "imageResources" intent extra as full-screen swipeable pages,
 * starting at the "position" extra, with the nav bar title showing the current page and the total.
 * The activity and its adapter share one list, so a delete confirmed in the bottom sheet shrinks
 * what the pager shows and what is returned. Every exit through back() hands that list back with
 * RESULT_OK. Paging on the HackyViewPager is switched on when an imgaeLoadFinish notification
 * arrives.
 */
package com.dranefen.kaidianbao.ui.choose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.fragment.ImageDetailFragment;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.util.ImageResource;
import com.dranefen.kaidianbao.widget.BottomView;
import com.dranefen.kaidianbao.widget.HackyViewPager;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity implements NotificationListener {

	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Static, so the title and visibility calls here reach whichever instance last assigned it;
	 * onDestroy sets it back to null.
	 */
	public static NavBar mNavBar;

	/**
	 * The same list object is handed to the adapter, edited in place by deletes, and put into the
	 * result intent by back().
	 */
	private ArrayList<ImageResource> imageResources;

	private HackyViewPager mPager;

	private int pagerPosition;

	private ImagePagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		mPageName = "预览商品图片";
		LogManager.d("demo", "ImagePagerActivity.onCreate");
		findViewById();
	}

	@Override
	protected void onDestroy() {
		// The listeners come off before super.onDestroy so that MyNotificationManager stops
		// delivering notifications to this finished activity.
		unregisterListener();
		mNavBar = null;
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogManager.d("demo", "ImagePagerActivity.finalize");
	}

	/**
	 * Needs mPager and mNavBar to be set already. For example, a position extra of 2 with 5 images
	 * builds the title from 3 and 5 and opens on the third page.
	 */
	private void initData() {
		imageResources = getIntent().getParcelableArrayListExtra(
				"imageResources");
		pagerPosition = getIntent().getIntExtra("position", 0);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				imageResources);
		mPager.setAdapter(mAdapter);
		CharSequence text = getString(R.string.viewpager_indicator,
				pagerPosition + 1, mPager.getAdapter().getCount());
		mNavBar.setTitle(text.toString());
		mNavBar.setBg(R.color.transparent);
		mPager.setCurrentItem(pagerPosition);
	}

	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		registerListener();
		// onCreate runs on the main thread, so runOnUiThread runs initData at once, after the
		// listeners are registered.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		});
	}

	private void registerListener() {
		MyNotificationManager.manager.addListener(NotificationKeys.imgaeLoadFinish, this);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Shows the page number counting from 1, as in initData.
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				mNavBar.setTitle(text.toString());
			}
		});

		mPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap on the pager toggles the nav bar, so it can be hidden while viewing.
				if (mNavBar.getVisibility() == View.INVISIBLE) {
					mNavBar.setVisibility(View.VISIBLE);
				} else {
					mNavBar.setVisibility(View.INVISIBLE);
				}
			}
		});

		mNavBar.registerBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onEvent(mContext, UmengEvenStatistics.EditProductPreBack.getCode());
				back();
			}
		});
		mNavBar.registerRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onEvent(mContext, UmengEvenStatistics.EditProductPreDel.getCode());
				confirmDelete();
			}
		}, "删除");
	}

	private void unregisterListener() {
		mPager.setOnClickListener(null);
		mPager.setOnPageChangeListener(null);
		MyNotificationManager.manager.removeListener(this);
	}

	private void confirmDelete() {
		BottomView bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.del_good);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.showBottomView(true);
		bottomView.getView().findViewById(R.id.txt_del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With more than one image, the current one is removed and the pager rebuilds. For
				// example, deleting page 2 of 3 leaves the current index at 1, so the title reads
				// 2/2 and shows what was the third image.
				if (mPager.getAdapter().getCount() > 1) {
					imageResources.remove(mPager.getCurrentItem());
					mAdapter.notifyDataSetChanged();
					CharSequence text = getString(R.string.viewpager_indicator,
							mPager.getCurrentItem() + 1, mPager.getAdapter().getCount());
					mNavBar.setTitle(text.toString());

				} else {
					// Deleting the only image clears the list and leaves through back(), which
					// returns the empty list.
					imageResources.clear();
					back();
				}
				// Posted in both branches, so listeners learn of the change even when the activity
				// is finishing.
				MyNotificationManager.manager
						.postNotification(NotificationKeys.updateImg);
				bottomView.dismissBottomView();
			}
		});
		bottomView.getView().findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bottomView.dismissBottomView();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	/**
	 * The caller gets the possibly shortened list under "imageResources", the same key the intent
	 * used to bring it in.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("imageResources", imageResources);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reads the activity's list by reference, so getCount follows removals without the list being
	 * passed in again.
	 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<ImageResource> imageResources;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageResource> imageResources) {
			super(fm);
			this.imageResources = imageResources;
		}

		@Override
		public int getCount() {
			return imageResources == null ? 0 : imageResources.size();
		}

		@Override
		public Fragment getItem(int position) {
			ImageResource imageResource = imageResources.get(position);
			return ImageDetailFragment.newInstance(imageResource);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page
			// fragment, so a deleted image cannot stay on screen at a stale index.
			return POSITION_NONE;
		}

	}

	@Override
	public void onNotification(String notificationKey,
			NotificationListener.Notification notification) {
		if (notificationKey.equals(NotificationKeys.imgaeLoadFinish)) {
			mPager.setPagingEnabled(true);
		}
	}

}
