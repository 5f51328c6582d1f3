/*
 * Mutable holder of five public string fields, each starting empty rather than null.
 */
package com.dranefen.kaidianbao.preference;

/**
 * 接口地址 
 */
public class RemotePreference {
	public String notification = "";
	public String format_shop_url = "";
	public String format_goods_url = "";
	public String format_order_url = "";
	public String tutorial_url = "";

	public RemotePreference() {
	}
}
