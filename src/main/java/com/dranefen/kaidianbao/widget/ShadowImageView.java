/*
 * Displays an image downloaded from a URI, showing a local placeholder drawable until the download
 * finishes. It also offers helpers that decode an image file and compress a bitmap to JPEG bytes.
 * Each fetch method builds a MyAsyncTask: onExecute loads the bitmap through BitmapManager,
 * onPreExecute sets the placeholder, and onPostExecute swaps in the result. Both fetch methods
 * share the alreadyFetchImage flag, so once either load succeeds, neither shows a placeholder
 * again.
 */
package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.util.MyAsyncTask;

import java.io.ByteArrayOutputStream;

public class ShadowImageView extends ImageView {

	private int bitmap_width;
	private int bitmap_heigth;
	/**
	 * Set to true after the first successful load and never cleared in this class; while it is
	 * true, a later fetch keeps the current image on screen instead of flashing the placeholder.
	 */
	private boolean		alreadyFetchImage	= false;
	public static final int	FETCH_END			= 10001;

	public ShadowImageView(Context context) {
		super(context);
	}

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void fetchImage(final String uri) {
		new MyAsyncTask<Bitmap>() {

			@Override
			protected Bitmap onExecute(Void... params) throws Exception {
				return BitmapManager.syncloadImageUrlNoCache(uri);
			}

			@Override
			protected void onPreExecute() {
				if (alreadyFetchImage == false) {
					ShadowImageView.this
							.setImageResource(R.drawable.defunct_r_bg_img);
				}
			}

			@Override
			protected void onPostExecute(Bitmap result, Exception exception) {
				// On failure the stack trace is printed and the view keeps what it showed before,
				// which is the placeholder on a first fetch, so alreadyFetchImage stays false.
				if (exception == null) {
					ShadowImageView.this.setImageBitmap(result);
					alreadyFetchImage = true;

				}
				else {
					exception.printStackTrace();
				}
			}

		}.execute();
	}
	
	/**
	 * Same flow as fetchImage, except that the caller supplies the placeholder resource id through
	 * image instead of the fixed default drawable.
	 */
	public void fetchShopImage(final String uri,final int image) {
		new MyAsyncTask<Bitmap>() {

			@Override
			protected Bitmap onExecute(Void... params) throws Exception {
				return BitmapManager.syncloadImageUrlNoCache(uri);
			}

			@Override
			protected void onPreExecute() {
				if (alreadyFetchImage == false) {
					ShadowImageView.this
							.setImageResource(image);
				}
			}

			@Override
			protected void onPostExecute(Bitmap result, Exception exception) {
				if (exception == null) {
					ShadowImageView.this.setImageBitmap(result);
					alreadyFetchImage = true;

				}
				else {
					exception.printStackTrace();
				}
			}

		}.execute();
	}

	public int getBitmap_width() {
		return bitmap_width;
	}

	public void setBitmap_width(int bitmap_width) {
		this.bitmap_width = bitmap_width;
	}

	public int getBitmap_heigth() {
		return bitmap_heigth;
	}

	public void setBitmap_heigth(int bitmap_heigth) {
		this.bitmap_heigth = bitmap_heigth;
	}

	/**
	 * Decodes the file at imagePath using the app's configured pixel format and returns whatever
	 * BitmapManager.decodeFile yields for these options.
	 */
	public static Bitmap getSDCardImg(String imagePath) {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = AppConstant.RGB_CONFIG;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bitmap = BitmapManager.decodeFile(imagePath, opt);
		return bitmap;
	}

	public byte[] imgBigToByte(Bitmap bitmap)
	{
		byte[] byttarray;
		if (bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byttarray = baos.toByteArray();

		return byttarray;
	}

	public byte[] imgToByte(Bitmap bitmap)
	{
		byte[] byttarray;
		if (bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 0 gives the smallest, lowest-quality JPEG, while imgBigToByte uses 80 for the
		// same kind of output; both return null for a null bitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
		byttarray = baos.toByteArray();

		return byttarray;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}
}
