/*
 * Static wrappers over BitmapFactory, Bitmap and the media-store thumbnail call, so that bitmap
 * creation and recycling go through one class. The class also calls ImageLoader for remote images:
 * the display calls use the loader's default options, while the blocking load uses NO_CACHE.
 */
package com.dranefen.kaidianbao.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.droidparts.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One place where the app makes and frees bitmaps, and shows remote images through the
 * Universal Image Loader that AppContext configures.
 */
public class BitmapManager {
	/**
	 * These options keep a one-off load out of both the memory and disk caches, so the loader's
	 * memory cache never holds the returned bitmap.
	 */
	private static final DisplayImageOptions NO_CACHE = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).build();

	public static Bitmap decodeFile(String pathName) {
		return decodeFile(pathName, null);
	}

	/** As BitmapFactory.decodeFile (null when unreadable), through a plain stream. */
	public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(pathName));
			// When options has inJustDecodeBounds set, this returns null but fills outWidth and
			// outHeight, which lets callers size a file without decoding its pixels.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, an IOException, so it also ends here as
			// null rather than as a thrown error.
			return null;
		} finally {
			IOUtils.silentlyClose(in);
		}
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}

	public static Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
		return Bitmap.createBitmap(source, x, y, width, height);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		return Bitmap.createBitmap(source, x, y, width, height, m, filter);
	}

	public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so calling this twice on one bitmap does
		// nothing the second time.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Returns fresh, recycling old unless it is the same bitmap. */
	public static Bitmap recycleAndUpdate(Bitmap old, Bitmap fresh) {
		// Without this check, recycleAndUpdate(b, b) would recycle b and then return it; with it,
		// b comes back untouched.
		if (old != fresh) {
			recycleBitmap(old);
		}
		return fresh;
	}

	/** Loads a remote image on the calling thread, bypassing the caches; null on failure. */
	public static Bitmap syncloadImageUrlNoCache(String url) {
		try {
			// This blocks until the image is downloaded and decoded, so callers run it off the
			// main thread.
			return ImageLoader.getInstance().loadImageSync(url, NO_CACHE);
		} catch (RuntimeException e) {
			// Runtime exceptions from the loader are logged and give null, the same result a
			// failed load gives.
			LogManager.e("BitmapManager", "load " + url + ": " + e);
			return null;
		}
	}

	public static void displayImage(String url, ImageView imageView) {
		// This is asynchronous: the loader fills imageView later, using its default display
		// options.
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		// The listener receives the loader's started, complete, failed and cancelled callbacks for
		// this load.
		ImageLoader.getInstance().displayImage(url, imageView, listener);
	}
}
