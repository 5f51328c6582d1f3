/*
 * One-method callback whose postExecute may throw HTTP, I/O and JSON exceptions to its caller.
 */
package com.dranefen.kaidianbao.Interface;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 所有下拉页面的地址回调接口
 * 
 */
public interface ICallBack {
    public void postExecute() throws ClientProtocolException, IOException,
    JSONException;
}
