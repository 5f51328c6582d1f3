package com.dranefen.kaidianbao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.LogManager;

import org.droidparts.util.IOUtils;
import org.droidparts.util.ui.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
	/** The longer side of a selectable photo may be at most this many times the shorter one. */
	private static final float MAX_ASPECT = 3f;

	/**
	 * Path of an upright copy of the image, 640 px on its shorter side, as JPEG under the temp
	 * image directory; made once per source file and modification time. The original path when it
	 * cannot be decoded or is already such a copy.
	 */
	public static String cutPic(String path) {
		String dir = FileManager.manager.tempImageDir();
		File src = new File(path);
		// A file already in the temp directory is taken as a copy and never processed again.
		if (path.startsWith(dir)) {
			return path;
		}
		// The name holds the path hash and modification time, so an edited source gets a new copy.
		File out = new File(dir, Integer.toHexString(src.getAbsolutePath().hashCode()) + "_" + src.lastModified() + ".jpg");
		if (!out.isFile()) {
			Bitmap bitmap = CompressPictureUtils.getBitmap(path);
			if (bitmap == null) {
				return path;
			}
			saveBitmap(bitmap, out.getPath());
			bitmap.recycle();
		}
		// saveBitmap deletes a failed write, so the source path comes back then.
		return out.isFile() ? out.getPath() : path;
	}

	/** Writes PNG for a ".png" path, JPEG otherwise; a failed write leaves no file. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		FileOutputStream out = null;
		boolean ok = false;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// JPEG quality 85; PNG ignores the quality value.
			ok = path.toLowerCase().endsWith(".png") ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
					: bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (Exception e) {
			LogManager.e("BitmapUtil", "saveBitmap " + path + ": " + e);
		} finally {
			IOUtils.silentlyClose(out);
		}
		if (!ok) {
			file.delete();
		}
	}

	public static Bitmap getRounded(Bitmap bitmap, float radius) {
		return BitmapUtils.getRounded(bitmap, Math.round(radius));
	}

	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * A copy of the bitmap on a transparent margin of radius dp, over its blurred silhouette
	 * shifted down by a third of the margin.
	 */
	public static Bitmap drawImageDropShadow(Bitmap bitmap, float radius, Context context) {
		// Kept at least 1 px because the blur needs a radius above 0; 4 dp at density 2 gives 8
		// px.
		int margin = Math.max(1, Math.round(radius * context.getResources().getDisplayMetrics().density));
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + 2 * margin, bitmap.getHeight() + 2 * margin,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint blur = new Paint();
		blur.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
		int[] offset = new int[2];
		// The blurred mask is larger than the bitmap; offset says where its corner sits relative
		// to it.
		Bitmap shadow = bitmap.extractAlpha(blur, offset);
		Paint color = new Paint();
		// Half-transparent black; the alpha mask is drawn in this paint's color.
		color.setColor(0x80000000);
		// Shadow first so the bitmap covers it; a margin of 9 moves it down 3 px.
		canvas.drawBitmap(shadow, margin + offset[0], margin + offset[1] + margin / 3, color);
		canvas.drawBitmap(bitmap, margin, margin, null);
		shadow.recycle();
		return out;
	}

	/** False for an empty size or one whose longer side exceeds MAX_ASPECT times the shorter. */
	public static boolean checkImageWithAndheigth(float width, float height) {
		if (width <= 0 || height <= 0) {
			return false;
		}
		// 300 x 900 has ratio 3 and passes; 300 x 901 fails.
		return Math.max(width, height) / Math.min(width, height) <= MAX_ASPECT;
	}
}
