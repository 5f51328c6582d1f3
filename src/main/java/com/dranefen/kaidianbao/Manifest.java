/*
 * Holds the custom permission string used for JPush messages.
 */
package com.dranefen.kaidianbao;

public final class Manifest {
	  public static final class permission {
	    public static final String JPUSH_MESSAGE="com.dranefen.kaidianbao.permission.JPUSH_MESSAGE";
	  }
}
