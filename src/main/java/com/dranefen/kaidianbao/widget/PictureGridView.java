/*
 * ImageView that shows a picture for a numeric id or a file path, loading it off the main thread
 * with AsyncTask. The id loaders first look in CacheStore's persistent store for PNG bytes and
 * decode them at once. On a miss, a task builds the bitmap, stores its bytes and sets it when
 * done. The id loaders share one task field, so a new request cancels the previous one. A
 * cancelled task's onPostExecute is not called, so a stale image cannot replace a newer one.
 */
package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.util.CacheStore;
import com.dranefen.kaidianbao.util.CompressPictureUtils;
import com.dranefen.kaidianbao.util.PictureCommFunction;
import com.dranefen.kaidianbao.util.ResourceUtils;

import java.io.ByteArrayOutputStream;

public class PictureGridView extends ImageView {
    public static final int FETCH_END = 10001;
    private Context context;
    private int bitmap_width;
    private int bitmap_heigth;
    /**
     * Set after the first background load finishes. From then on, later misses keep the current
     * picture while loading instead of showing the placeholder.
     */
    boolean alreadyFetchImage;
    private AsyncTask<ImageView, String, Bitmap> task;

    public PictureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PictureGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void fetchProductImage(final Long id) {
        // The cache key is the id as a decimal string. fetchBigImage keeps its larger image under
        // "big" and the id, so neither fetch is handed the other's picture.
        final byte[] b = (byte[]) CacheStore.persistentStore().get(id + "");
        if (task != null) {
            // cancel(false) lets doInBackground finish, so its result is still cached, but
            // AsyncTask then skips onPostExecute.
            task.cancel(false);
        }
        if (b != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha channel.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            Bitmap bm = BitmapManager.decodeByteArray(b, 0, b.length, opt);
            setImageBitmap(bm);

        } else {
            task = new AsyncTask<ImageView, String, Bitmap>() {

                @Override
                protected Bitmap doInBackground(ImageView... params) {
                    // thumbnail is called for the same id before ImageCrop builds the bitmap that
                    // is cached and returned.
                    PictureCommFunction.thumbnail(id, context);
                    Bitmap bitmap = CompressPictureUtils.ImageCrop(id, context);
                    // Runs on the background thread, so the cache is filled even when the task has
                    // been cancelled.
                    CacheStore.persistentStore().put(id + "", imgToByte(bitmap));
                    return bitmap;
                }

                @Override
                protected void onPreExecute() {
                    if (!alreadyFetchImage) {
                        setImageResource(R.drawable.defunct_r_bg_img);
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    setImageBitmap(bitmap);
                    alreadyFetchImage = true;
                }
            }.execute(this);
        }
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

    public void fetchBigImage(final Long id) {
        final byte[] b = (byte[]) CacheStore.persistentStore().get("big" + id);
        if (task != null) {
            task.cancel(false);
        }
        if (b != null) {
            // Decoded without the RGB_565 options, so the big image keeps the default pixel
            // config.
            Bitmap bm = BitmapManager.decodeByteArray(b, 0, b.length);
            setImageBitmap(bm);
        } else {
            task = new AsyncTask<ImageView, String, Bitmap>() {
                @Override
                protected Bitmap doInBackground(ImageView... params) {
                    Bitmap bitmap = PictureCommFunction.thumbnailBig(id, context);
                    CacheStore.persistentStore().put("big" + id, imgBigToByte(bitmap));
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    setImageBitmap(bitmap);
                }
            }.execute(this);
        }
    }

    public void fetchBigImage(final String path) {
        // Path loads skip the cache and the id keys. The thumbnail is requested with 90 dp
        // converted to pixels for both dimensions.
        task = new AsyncTask<ImageView, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(ImageView... params) {
                Bitmap bitmap = CompressPictureUtils.getImageThumbnail(path, ResourceUtils.dpToPx(context, 90), ResourceUtils.dpToPx(context, 90));
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                setImageBitmap(bitmap);
            }
        }.execute();
    }


    /**
     * Static, so it uses no view state; it decodes a file with the same RGB_565 options as the
     * small cached image.
     */
    public static Bitmap getSDCardImg(String imagePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapManager.decodeFile(imagePath, opt);
    }

    public byte[] imgBigToByte(Bitmap bp) {
        if (bp == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and Bitmap.compress ignores quality for it, so 80 here and 0 in
        // imgToByte give the same bytes for the same bitmap.
        bp.compress(Bitmap.CompressFormat.PNG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * A null bitmap yields null rather than an exception from compress.
     */
    public static byte[] imgToByte(Bitmap bp) {
        if (bp == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bp.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }
}
