/*
 * Shared string keys and integer codes as static fields; only FROMTOOTHER is final.
 */
package com.dranefen.kaidianbao.helper;

public class IntentKey {
	public static final String FROMTOOTHER = "fromtoother";
	public static String OPENSHOP = "openshop";
	public static String EDITSHOPINFO = "editshopinfo";
	 
	public static int TAKEPHOTO = 16;
	public static int EDITPHOTO = 17;
}
