/*
 * Picks between older and newer Android APIs by checking Build.VERSION.SDK_INT at runtime, so one
 * call works on both sides of a version boundary. It covers copying text to the clipboard, setting
 * an ImageView background, and setting a Cordova web view's initial scale. The deprecation
 * warnings from the old-API branches are suppressed.
 */
package com.dranefen.kaidianbao.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import org.apache.cordova.CordovaWebView;

/**
 * 此类只包含API版本兼容相关方法
 */
public class VersionCompatibilityHelper {

    /**
     * Puts content on the system clipboard as plain text; ctx is only used to get the clipboard
     * service.
     */
    @SuppressWarnings("deprecation")
    public static void copy(Context ctx, String content) {
        // Before Honeycomb only the android.text ClipboardManager exists; later versions return
        // the android.content one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        }
    }

    /**
     * setBackground
     * @param v ImageView
     * @param d Drawable
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(ImageView v, Drawable d) {
        // View.setBackground exists only from Jelly Bean onward, so older devices use the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }
    
    /**
     * The two branches differ only in the scale value passed, split at KitKat.
     */
    public static void setInitialScale(CordovaWebView appView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	appView.setInitialScale(101);
        } else {
        	appView.setInitialScale(1);
        }       
    }
}
