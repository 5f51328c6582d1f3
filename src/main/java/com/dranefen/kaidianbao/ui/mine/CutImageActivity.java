/*
 * Lets the user crop an image to use as the shop avatar. The caller passes the source file in the
 * "path" extra, and onCreate loads it into a ClipImageLayout. The nav bar's "使用" button crops the
 * image, writes it to header.png in the camera directory and returns that path with RESULT_OK. The
 * back button returns RESULT_CANCELED with no data.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.util.BitmapUtil;
import com.dranefen.kaidianbao.util.CompressPictureUtils;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.cuthead.ClipImageLayout;

public class CutImageActivity extends BaseActivity
{
	private ClipImageLayout clipImage;
	private NavBar mNavbar;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutimage);
		mPageName = "选择店铺头像";
		findViewById();
	}

	private void findViewById()
	{

		mNavbar = (NavBar) findViewById(R.id.nav_bar);
		clipImage = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		path = getIntent().getStringExtra("path");
		registerListener();
		Bitmap bitmap = CompressPictureUtils.getBitmap(path);
		// The log records whether decoding produced a bitmap; a null result is still passed on to
		// setImageBitmap.
		LogManager.d("CutImageActivity path:" + path + " bitmap:" + (bitmap != null));
		clipImage.setImageBitmap(bitmap);
	}

	private void registerListener()
	{

		mNavbar.registerBackButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mNavbar.registerRightTextListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The bitmap is recycled once it is saved, so the caller receives only the file
				// path. Because the file name is fixed, each crop overwrites the previous
				// header.png.
				Bitmap bitmap = clipImage.clip();
				String filepath = FileManager.manager.cameraDir() + "header.png";
				BitmapUtil.saveBitmap(bitmap, filepath);
				BitmapManager.recycleBitmap(bitmap);
				Intent intent = new Intent();
				intent.putExtra("path", filepath);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, "使用");
	}

}
