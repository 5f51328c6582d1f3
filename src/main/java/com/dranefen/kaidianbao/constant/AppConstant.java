/*
 * Keeps app-wide values in static fields: a mutable debug flag, charset and timeout numbers, the
 * screen size that init copies from an Activity's default display, the current operate mode with
 * its four mode codes, a bitmap config, and nested interfaces of intent extra keys and request
 * codes. Only init computes anything, and it must run before screenWidth and screenHeight hold
 * anything but 0.
 */
package com.dranefen.kaidianbao.constant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class AppConstant {
    /**
     * 是否需要使用debug模式
     */
    public static  boolean isDebug = false;

    public static final String CHARSET = "UTF-8";
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int SO_TIMEOUT = 15000;
    public static final int BrowseGoodsTime = 3600000;

    /**
     * 通用参数
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Starts equal to OPERATE_INIT, 0, and is not final, so any caller can change the current
     * mode.
     */
    public static int OPERATE = 0;
    public static final int OPERATE_INIT = 0;
    public static final int OPERATE_REFRESH = 1;
    public static final int OPERATE_MORE = 2;
    public static final int OPERATE_PRODUCT_REFRESH = 17;

    public static final int GRAY_MARK = 1;
    public static final Bitmap.Config RGB_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Reads the default display's metrics in pixels into the two static fields; calling it again
     * overwrites them with the size the display reports at that moment.
     */
    public static void init(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Intent data key
     */
    public interface IntentKey {
        String IMAGEURL= "imgUrl";
        String VOICE_PATH="voicePath";
        String CHOOSE_PHOTO="choose_photo";
        String STATE="state_from";
        String ADDRESS="address_from";
        String FASHION="fashion_from";
        String FORGET="forget_from";
        String SHOP="shop_from";
        String ORDER_ID="order_from";
        String GOOD="good";
        String AFTER_PREVIEW="after_preview";
        String PRODUCT_TITLE="product_title";
        String TYPE="type_from";
        String TJAMOUNT="tjamount_from";
        String ORDER_STATE="order_state";
        String DURATION= "duration";

    }

    /**
     * The values 1, 3, 4, 5, 6 and 7 are distinct, so a result handler can tell these six cases
     * apart by code alone.
     */
    public interface IntentQuest{
        int PRODUCT_TITLE=1;
        int CHOOSE_PHOTO=3;
        int EDIT_PICTORIALT=4;
        int AFTER_PREVIEW=5;
        int PHOTO_CROP=6;
        int PRODUCT_VOICE=7;
    }
}
