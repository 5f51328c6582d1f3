/*
 * One-method callback that asks the implementer to reload, through reLoad.
 */
package com.dranefen.kaidianbao.Interface;

/**
 * H5重新加载接口回调
 * 
 */
public interface IWebViewLoad {
	public void reLoad();
}
