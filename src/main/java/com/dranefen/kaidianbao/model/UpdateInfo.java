/*
 * Plain non-serializable holder; forceUpdate starts false and every String starts null.
 */
package com.dranefen.kaidianbao.model;

public class UpdateInfo {
	public boolean forceUpdate;
	public String updateDescription;
	public String updateTime;
	public String downloadURL;
	public String version;
	public String fileSize;
}
