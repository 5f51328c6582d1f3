/*
 * Serializable Model with three String fields, each null until assigned.
 */
package com.dranefen.kaidianbao.model;

public class BrowseCount extends Model
{
	private static final long	serialVersionUID	= 1L;
	public String				count;
	public String				tcount;
	public String				goodsid;
}
