/*
 * A choice between CLASSIC and SKYBLUE, with no data or behaviour attached.
 */
package com.dranefen.kaidianbao.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
