/*
 * Names the notifications passed around the app as string constants, so a sender and a receiver
 * can refer to one event through the same field. The string values, not the field names, are what
 * get compared: toLogin carries "tologin" and news_list carries "notification_news_list".
 */
package com.dranefen.kaidianbao.constant;

public class NotificationKeys {
    public static final String BrowsesData = "BrowsesData";
    public static final String CategoryChanged = "";
    public static final String CategoryMenuShow = "";
    public static final String CategoryMenuClose = "";

    public static final String GoodsListUpdate = "GoodsListUpdate";

    public static final String TabChange = "TabChange";
    public static final String imgaeLoadFinish = "imgaeLoadFinish";

    // Notification Recent Photo Updated
    public static final String updateImg = "updateImg";
    /**
     * These three order keys use lowercase snake-case values, unlike most camel-case neighbours,
     * so code written against the literal text must copy the exact value.
     */
    public static final String DEL_ORDER = "del_order";
    public static final String FRESH_SHIP = "fresh_ship";//地址待发货刷新
    public static final String FRESH_PAY = "fresh_pay";//已付款刷新
    public static final String FRESH_DPAY = "fresh_dpay";//未付款刷新
    public static final String updateApp = "updateApp";
    public static final String up =  "up";
    public static final String down= "down";
    public static final String toLogin = "tologin";
    public static final String AddGoodsHide = "AddGoodsHide";
    public static final String AddGoods = "AddGoods";
    public static final String StopDrag = "StopDrag";
    public static final String UpdatePosition = "UpdatePosition";
    public static final String GUIDE = "GUIDE";

    public static final String start_share = "start_share" ;
    public static final String end_share = "end_share" ;
    public static final String SENDSUCCESS = "sendsuccess";
    public static final String saveimage = "saveimage";
    public static final String startsaveimage = "startsaveimage";
    /**
     * update, updateApp and updateImg differ as whole strings, so exact comparison keeps these
     * three events apart.
     */
    public static final String update = "update";
    public static final String tohome = "tohome";
    public static final String changePage = "changePage";
    public static final String refreshVisitTag = "refreshVisitTag";
    public static final String news_list = "notification_news_list";

    /**
     * news and news_list both carry the notification_ prefix in their values, which their field
     * names do not show.
     */
    public static final String news = "notification_news";
    public static final String SUCCESS = "success";
    public static final String changePointBar = "changePointBar";

}
