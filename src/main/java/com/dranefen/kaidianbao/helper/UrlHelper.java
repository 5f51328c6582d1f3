/*
 * Builds every server address the app uses. Each fixed address is picked by AppConstant.isDebug,
 * then passed through standIn, which can swap its host at runtime through a system property.
 * Per-user paths add the accountid, and for uploads also the checkoutcode, from
 * Workspace.userSession(). Share links are made by filling placeholders in templates taken from
 * Workspace.remotePreference(). Of the methods that read the session, only
 * buildProductSmallImageUrl checks it for null.
 */
package com.dranefen.kaidianbao.helper;

import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.preference.Workspace;

/**
 * url帮助类
 */
public class UrlHelper {
	
    /**
     * 系统属性 kaidianbao.host（host:port）设置时，替换下面每个地址的主机；未设置时地址不变。
     */
    private static String standIn(String url) {
    	String host = System.getProperty("kaidianbao.host");
    	return (host == null) ? url : url.replaceFirst("^(http://)?[^/]+", "$1" + host);
    }
	
    /**
     * 获取api主机地址
     */
    public static String getApiHost() {
    	StringBuffer host = new StringBuffer();
    	host.append(standIn((AppConstant.isDebug) ? "203.0.113.10:8082" : "api.shopservice.example"));
        return host.toString();
    }
    
    /**
     * 获取上传图片ip
     */
    public static String getUploadHost() {
    	StringBuffer host = new StringBuffer();
    	// Both bases end in "/imgapi/", which the upload URL formats rely on when they append a
    	// segment with no slash before it.
    	host.append(standIn((AppConstant.isDebug) ?
    			"http://upload.mediahost.example:8001/imgapi/" : "http://upload.mediahost.example:8011/imgapi/"));
    	return host.toString();
    }
    
    /**
     * 获取上传图片地址
     */
    public static String getUploadPicUrl() {
    	// Gives, for example, ".../imgapi/GpsUpFile/<accountid>/<checkoutcode>/", with a trailing
    	// slash; a null session throws NullPointerException.
    	return String.format("%s%s/%s/%s/", getUploadHost(), "GpsUpFile",
    			Workspace.userSession().accountid,Workspace.userSession().checkoutcode);
    }
    
    /**
     * 活动界面地址
     */
    public static final String activity = "http://www.storefront.example/news_active.html";
    public static String getActivityUrl() {
    	// Only this getter applies the host override; reading the public field directly gives the
    	// unchanged address.
    	return standIn(activity);
    }
    
    /***
     * 上传音频地址
     */
    public static String getUploadAudioUrl() {
        return String.format("%s%s/%s/%s/", getUploadHost(), "GpsAudioFile",
        		Workspace.userSession().accountid, Workspace.userSession().checkoutcode);
    }
    
    /**
     * 服务接口地址（定义restful风格接口地址）
     * @param relativeUrl
     * @return
     */
    public static String getRestApiUrl(String relativeUrl) {
        return String.format("http://%s/storeappapi/%s", getApiHost(), relativeUrl);
    }
    
    /**
     * 物流信息地址
     * @return
     */
    public static String getLogisticsUrl() {
        return String.format("http://%s/logistics.json", getApiHost());
    }
    
    /**
     * 获取银行列表地址
     * @return
     */
    public static String getBanksUrl() {
        return String.format("http://%s/bank.json", getApiHost());
    }
    
    /**
     * 获取网银网页
     * @return
     */
    public static String getBankNotificationUrl() {
        return String.format("http://%s/bank_new.html", getApiHost());
    }
    
    /**
     * 获取注册协议网页
     * @return
     */
    public static String getRegistrationProtocolUrl() {
        return String.format("http://%s/registration_protocol.html", getApiHost());
    }
    
    /**
     * 获取全部商品地址
     * @return
     */
    public static String getCommodityManagementUrl() {
        return String.format("http://%s/commodity_management.html", getApiHost());
    }

    /**
     * 获取应用内更新地址
     * @return
     */
    public static String getVersionUrl() {
        return String.format("http://%s/xml/Edition.xml", getApiHost());
    }

    
    /**
     * 获取服务器状态数据的地址
     * @return
     */
    public static String getServerStatusUrl() {
    	return standIn((!AppConstant.isDebug) ? 
    			"http://sys.storefront.example/server.json" : "http://203.0.113.20:8023/server.json");
    }
    
    /**
     * 拼接商品图片地址
     * @param path
     * @return
     */
    public static String buildProductImageUrl(String path) {
    	// The base ends in "/", then come the accountid, "/" and the trimmed path; a null path
    	// throws NullPointerException.
    	return standIn((!AppConstant.isDebug) ? "http://images.mediahost.example/" : "http://203.0.113.20:802/") +
    		Workspace.userSession().accountid + "/" + path.trim();
    }
    
    /**
     * 拼接商品缩略图图片地址
     * @param path
     * @return
     */
    public static String buildProductSmallImageUrl(String path) {
    	// With a session, accountid "123" and path "/a.jpg" give ".../123/72/a.jpg"; without a
    	// session the account segment is dropped and "/72" follows the base directly.
    	return (Workspace.userSession() != null) ? 
    			standIn((!AppConstant.isDebug) ? "http://images.mediahost.example/" : "http://203.0.113.20:802/") +
    					Workspace.userSession().accountid + "/72" + path.trim() 
    					: standIn((!AppConstant.isDebug) ? "http://images.mediahost.example/" : "http://203.0.113.20:802/") + "/72" + path.trim();
    }
    /**
     * 默认头像地址
     * @return
     */
    public static String avatarImageUrl() {
    	return standIn((!AppConstant.isDebug) ? "http://api.shopservice.example/default.png" : "http://203.0.113.30:8082/default.png");
    }
    
    /**
     * 拼接商品语音地址
     * @param path
     * @return
     */
    public static String buildAudioUrl(String path) {
    	return standIn((!AppConstant.isDebug) ? "http://sounds.mediahost.example/" : "http://203.0.113.20:801/") +
    				Workspace.userSession().accountid + "/" + path.trim();
    }

    /**
     * 构建全部商品分享地址
     * @return
     */
    public static String getGoodUrl(String goods_id) {
    	// String.replace swaps every occurrence of each placeholder, and a null goods_id throws
    	// NullPointerException.
    	return Workspace.remotePreference().format_goods_url
                                           .replace("<account_id>",Workspace.userSession().accountid)
                                           .replace("<goods_id>",goods_id);
    }
    
    /**
     * 构建订单分享地址
     * @param order
     * @return
     */
    public static String getOrderUrl(Order order) {
    	// The order's PassCode, not another id, fills the <order_id> placeholder; the String
    	// overload below does the same with a PassCode passed in directly.
    	return Workspace.remotePreference().format_order_url
    			.replace("<account_id>", Workspace.userSession().accountid)
    			.replace("<order_id>", order.PassCode);
    }
    
    /**
     * 构建订单分享地址
     * @param PassCode
     * @return
     */
    public static String getOrderUrl(String PassCode) {
    	return Workspace.remotePreference().format_order_url
    			.replace("<account_id>", Workspace.userSession().accountid)
    			.replace("<order_id>", PassCode);
    }
    
    /**
     * 构建店铺分享地址
     * @return
     */
    public static String getShopUrl() {
    	// Only <account_id> is filled here; any other placeholder in the template is left as it
    	// is.
    	return Workspace.remotePreference().format_shop_url
    			.replace("<account_id>",Workspace.userSession().accountid);
    }
}
