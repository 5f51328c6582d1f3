/*
 * Decodes image files into Bitmaps under memory limits. Most methods first decode only the bounds
 * with inJustDecodeBounds to learn the size, pick an inSampleSize from it, then decode again with
 * bounds-only turned off. readPictureDegree reads the EXIF orientation, and the getBitmap variants
 * and getImageThumbnail send any rotated photo to rotateImage, which samples toward 640 pixels and
 * turns the image with a Matrix. File, stream and thumbnail decoding and bitmap creation go
 * through BitmapManager, while getBitMap and getImageThumbnail scale and crop with ThumbnailUtils.
 */
package com.dranefen.kaidianbao.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.LogManager;

import org.droidparts.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("FloatMath")
public class CompressPictureUtils {

    /**
     * 获取图片的宽高，不把图片读入内存.
     * 
     * @param f
     * @return
     */
    public static int[] getBitmapOption(String f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding, just outWidth and outHeight are filled in and no pixel memory
        // is allocated, so this is cheap even for large photos.
        options.inJustDecodeBounds = true;
        BitmapManager.decodeFile(f, options);
        return new int[] { options.outWidth, options.outHeight };
    }

    public static Bitmap getBitmap(String imagePath) {
        // Only EXIF rotations of 90, 180 or 270 give a positive degree. Both branches aim at
        // roughly 640 pixels, and any Exception thrown inside them is printed and turns into a
        // null result.
        int degree = readPictureDegree(imagePath);
        Bitmap bitmap = null;
        try {
            if (degree > 0) {
                bitmap = rotateImage(degree, imagePath);
            } else {
                bitmap = getBitMap(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getBitmap(File file) {
        return getBitmap(file.getAbsolutePath());
    }

    /**
     * 根据比率得到Bitmap
     * 
     * @param filePath 文件路径
     * @param ratio 比率
     * @return
     */
    public static Bitmap getBitmap(String filePath, int ratio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A ratio of 4 yields a quarter of the width and height. The decoder treats values of 1 or
        // less as full size and rounds other values down to a power of two.
        options.inSampleSize = ratio;
        return BitmapManager.decodeFile(filePath, options);
    }

    /**
     * 对指定的图片大小进行压缩，@param reqWidth，@param reqHeight，最后得到正确角度的图片。
     * 
     * @param imagePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap getBitmap(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapManager.decodeFile(imagePath, options);

        // The bounds pass above must run first, since the ratios below read outWidth and
        // outHeight. reqWidth and reqHeight must be positive, because the integer division throws
        // ArithmeticException on zero.
        int degree = readPictureDegree(imagePath);
        // Integer division floors each ratio. The larger one wins, so 3000x2000 asked as
        // 1000x1000 gives a sample of 3.
        int widthRatio = options.outWidth / reqWidth;
        int heightRatio = options.outHeight / reqHeight;
        options.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        // inSampleSize is computed even for rotated images but is then unused for them.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // A rotated image ignores reqWidth and reqHeight and goes through the fixed 640 sampling
        // in rotateImage.
        if (degree > 0) {
            bitmap = rotateImage(degree, imagePath);
        } else {
            bitmap = BitmapManager.decodeFile(imagePath, options);
        }
        return bitmap;
    }

    public static Bitmap getBitMap(String filepath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 先只读取尺寸
        opts.inJustDecodeBounds = true;
        BitmapManager.decodeFile(filepath, opts);
        opts.inJustDecodeBounds = false;
        int height = opts.outHeight;
        int width = opts.outWidth;
        // Target of 640 pixels for the longer side when choosing the sample size.
        int ww = 640;
        int yy = 640;
        // 按照指定长度和宽度输出bitmap
        if (width < height) {
            // The longer side divided by 640, floored. A side under 640 gives 0, which the decoder
            // treats as no sampling.
            opts.inSampleSize = opts.outHeight / yy;
        } else {
            opts.inSampleSize = opts.outWidth / ww;
        }
        Bitmap bmp = BitmapManager.decodeFile(filepath, opts);
        // After the real decode, outWidth and outHeight hold the sampled size rather than the
        // file's size.
        height = opts.outHeight;
        width = opts.outWidth;
        float ratio = 1.0f * width / height;
        // The shorter side of the target becomes 640 and the other side keeps the aspect ratio.
        // For example, 2560x1920 samples by 4 to 640x480, ratio 1.333, giving a target of 853x640,
        // so extractThumbnail scales up to that and recycles bmp.
        if (width >= height) {
            ww = (int) (yy * ratio);
        } else {
            yy = (int) (ww / ratio);
        }
        return ThumbnailUtils.extractThumbnail(bmp, ww, yy, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap rotateImage(int angle, String imagePath) {
        // 对图片进行二次采样
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // 读到options中，不要读到内存中
        BitmapManager.decodeFile(imagePath, op);

        // 生成的图片的大小
        int height = op.outHeight;
        int width = op.outWidth;
        // 压缩比, 比如是4，就是压缩4倍（注意返回值必须是整数）
        // 最终生成的图片是原图的 1/inSampleSize大小 对原图尺寸压缩比例
        int reqHeight = 640;
        int reqWidth = 640;
        int widthRatio = width / reqWidth;
        int heightRatio = height / reqHeight;
        // The smaller ratio keeps the shorter side at or above 640 before decoder rounding. For
        // example, 4000x3000 gives ratios of 6 and 4, so the sample is 4.
        int inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        // An image under 640 on either side gives a ratio of 0, which is raised to 1 to decode at
        // full size.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        op.inSampleSize = inSampleSize;
        op.inJustDecodeBounds = false;

        Bitmap cutBitmap = null;
        Bitmap endBitmap = null;
        cutBitmap = BitmapManager.decodeFile(imagePath, op);
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // If the decode fails, cutBitmap is null and getWidth throws NullPointerException; the
        // getBitmap(String) caller catches it and returns null.
        int wi = cutBitmap.getWidth();
        int hi = cutBitmap.getHeight();
        // The rotation is about the origin, and createBitmap re-bounds the result, so width and
        // height swap for 90 and 270 degrees. The true filter argument smooths the resampled
        // pixels.
        matrix.setRotate(angle);
        LogManager.d("角度" + angle);
        // 创建新的图片
        endBitmap = BitmapManager.createBitmap(cutBitmap, 0, 0, wi, hi, matrix, true);
        return endBitmap;
    }

    /**
     * 把uri装成Bitmap，一般Uri指定的图片位于相册
     * 
     * @param ctx
     * @param uri
     * @return bitmap型图片
     */
    public static Bitmap decodeUriAsBitmap(Context ctx, Uri uri) {
        // Decodes at full size with no sampling. A Uri that cannot be opened returns null, and the
        // stream is closed in finally on every path.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = ctx.getContentResolver().openInputStream(uri);
            bitmap = BitmapManager.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.silentlyClose(in);
        }
        return bitmap;
    }

    @SuppressLint("FloatMath")
    public static Bitmap getBitmap2(String filePath, int width, int heigth) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapManager.decodeFile(filePath, option);
        // ceil rounds any overshoot up, so an 1001-pixel width asked as 1000 already gives 2.
        int size_w = (int) Math.ceil((float) option.outWidth / width);
        int size_h = (int) Math.ceil((float) option.outHeight / heigth);
        // 宽高都超出时取较大的缩放比
        if (size_w > 1 && size_h > 1) {
            if (size_w > size_h) {
                option.inSampleSize = size_w;
            } else {
                option.inSampleSize = size_h;
            }
        }
        option.inJustDecodeBounds = false;
        return BitmapManager.decodeFile(filePath, option);

    }

    public static Bitmap ImageCrop(long nImageID, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Loads the MediaStore mini thumbnail of the given image id, with dithering off and
        // ARGB_8888 pixels.
        Bitmap srcBitmap = BitmapManager
                .getThumbnail(context.getContentResolver(), nImageID, MediaStore.Images.Thumbnails.MINI_KIND, options);

        // Cuts a centered square whose side is the shorter edge. For example, 512x384 gives wh
        // 384, retX 64 and retY 0.
        int wh = srcBitmap.getWidth() > srcBitmap.getHeight() ? srcBitmap.getHeight() : srcBitmap.getWidth(); // 得到最短边
        int retX = srcBitmap.getWidth() > srcBitmap.getHeight() ? (srcBitmap.getWidth() - srcBitmap.getHeight()) / 2 : 0;
        int retY = srcBitmap.getWidth() > srcBitmap.getHeight() ? 0 : (srcBitmap.getHeight() - srcBitmap.getWidth()) / 2;
        return BitmapManager.createBitmap(srcBitmap, retX, retY, wh, wh, null, false);
    }

    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapManager.decodeFile(imagePath, options);

        options.inJustDecodeBounds = false;

        int degree = readPictureDegree(imagePath);

        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        // Unlike getBitmap(String, int, int), the smaller ratio wins, so the decoded image still
        // covers the requested box before extractThumbnail crops it. For example, 4000x3000 into
        // 200x200 gives ratios of 20 and 15, so the sample is 15.
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // Rotated images ignore be and go through rotateImage's 640 sampling instead.
        if (degree > 0) {
            bitmap = rotateImage(degree, imagePath);
        } else {
            bitmap = BitmapManager.decodeFile(imagePath, options);
        }

        // extractThumbnail scales and center-crops to exactly width by height and recycles its
        // input, because of OPTIONS_RECYCLE_INPUT.
        return BitmapManager.recycleAndUpdate(bitmap, ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
    }

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag falls back to normal orientation. Flip and transpose values hit the
            // default case and give 0, as does an IOException.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL); // 读取图片中相机方向信息
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 计算图片的缩放值
     * 
     * @param options
     * @param reqWidth
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {

        int width = options.outWidth;

        int inSampleSize = 1;
        // Only the width is considered and the ratio is rounded, not floored. For example, 1500
        // over 1000 gives 2, while 1400 over 1000 gives 1.
        if (width > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        return inSampleSize;
    }

    /**
     * 根据路径获得图片资源并压缩
     * @param pathName
     * @param reqWidth
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass so that calculateInSampleSize can read outWidth before the real decode.
        BitmapManager.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapManager.decodeFile(pathName, options);
    }
}
