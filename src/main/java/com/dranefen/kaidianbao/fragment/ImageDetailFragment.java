/*
 * Shows one ImageResource passed in the arguments under "image". The view is returned at once with
 * its loading indicator, while a plain thread runs loadBitmap. view.post then returns the bitmap
 * to the UI thread, which sets it, hides the indicator and posts imgaeLoadFinish. The fragment
 * keeps the bitmap it showed and recycles it when its view is destroyed.
 */
package com.dranefen.kaidianbao.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.fragment.BaseFragment;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.ui.choose.ImagePagerActivity;
import com.dranefen.kaidianbao.util.ImageResource;
import com.dranefen.kaidianbao.widget.NavBar;

/**
 * One page of ImagePagerActivity: the image is loaded off the UI thread and shown full screen; a
 * tap shows or hides the pager's title bar.
 */
public class ImageDetailFragment extends BaseFragment {

	private ImageView mImageView;

	private Bitmap mBitmap;

	/**
	 * The resource travels as a Parcelable argument, so a fragment the framework recreates from
	 * its arguments gets the same image again.
	 */
	public static ImageDetailFragment newInstance(ImageResource imageResource) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("image", imageResource);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		final View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
		mImageView = (ImageView) view.findViewById(R.id.image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar is a static field of the pager activity; while it is null the tap does
				// nothing.
				NavBar navBar = ImagePagerActivity.mNavBar;
				if (navBar != null) {
					navBar.setVisibility(navBar.getVisibility() == View.INVISIBLE ? View.VISIBLE
							: View.INVISIBLE);
				}
			}
		});
		final ImageResource imageResource = getArguments().getParcelable("image");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = imageResource.loadBitmap();
				// Runs once the view is attached; a page already gone never runs it.
				view.post(new Runnable() {
					@Override
					public void run() {
						// Kept so that onDestroyView can recycle exactly the bitmap this page
						// displayed.
						mBitmap = bitmap;
						mImageView.setImageBitmap(bitmap);
						view.findViewById(R.id.loading).setVisibility(View.GONE);
						MyNotificationManager.manager.postNotification(NotificationKeys.imgaeLoadFinish);
					}
				});
			}
		}).start();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The bitmap is detached before it is recycled, so the ImageView is never left drawing a
		// recycled bitmap.
		mImageView.setImageBitmap(null);
		BitmapManager.recycleBitmap(mBitmap);
		mBitmap = null;
		super.onDestroyView();
	}
}
