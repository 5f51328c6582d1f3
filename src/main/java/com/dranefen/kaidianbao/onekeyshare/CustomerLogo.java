/*
 * Plain holder of two bitmaps, a label and a click listener, all public.
 */
package com.dranefen.kaidianbao.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public String label;
	public View.OnClickListener listener;
}
