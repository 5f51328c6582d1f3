/*
 * Registers a new account through the "Register/" endpoint and, on success, copies the account's
 * profile, shop, bank and notice values from the reply into public fields. requestJson sends the
 * phone number as account code, the password, and a checkout code made by encrypt over phone plus
 * password. It also sends fixed source and type flags and device details read through the Android
 * Context given to the constructor. parseResponseData fills the fields only when the inherited
 * code equals RestApi_OK, and any exception during parsing yields false.
 */
package com.dranefen.kaidianbao.restapi;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.util.AppUtils;
import com.dranefen.kaidianbao.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterApi extends BaseRestApi {

    public String phoneNumber;
    public String password;

    /**
     * ctx is kept so the telephony service and network state can be reached when the request body
     * is built.
     */
    private Context ctx;

    public RegisterApi(String phone, String password, Context ctx) {
        super(UrlHelper.getRestApiUrl("Register/"));
        this.phoneNumber = phone;
        this.password = password;
        this.ctx = ctx;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accountcode", phoneNumber);
        json.put("pwd", password);
        // encrypt is inherited and works on the plain concatenation, so account "user1" with
        // password "pw" is sent as encrypt("user1pw").
        json.put("checkoutcode", encrypt(phoneNumber + password));
        json.put("registersource", "1");
        // Two device identifiers go out: mobileimei from AppUtils using the application context,
        // and Equipmentcode below from TelephonyManager, which needs the READ_PHONE_STATE
        // permission.
        json.put("mobileimei", AppUtils.getDeviceId(AppContext.getInstance()));
        json.put("weixinid", "0");
        json.put("accounttype", "1");
        // ctx must be non-null here, because getSystemService is called on it directly.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        json.put("Mobilemodel", Build.MODEL);
        json.put("Systemversion", "Android " + Build.VERSION.RELEASE);
        json.put("Equipmentcode", tm.getDeviceId());
        json.put("Networkenvironment", NetworkUtil.netState(ctx));

        return json;
    }

    public String shopphoto;
    public String shoptel;
    public String shopaddress;
    public String shopCount;
    public String shopdescription;
    public String shopname;
    public String weixin;
    public String nickname;
    public String qq;
    public String bankCard;
    public String bankName;
    public String userName;
    public String bankMessage;
    public String accountid;
    public String checkoutcode;
    public String personality;
    public String personalitytag;
    public String name;
    public String location;
    /**
     * The four news_ values below are longs read from string fields of the reply by
     * getStringAsLong.
     */
    public long news_updatetime;// 最新信息
    public long news_ordertime;// 新订单数量
    public long news_paytime;// 刚刚付款
    public long news_shipments_paymade;// 待发货(已付款)

    /**
     * The four URL fields start as empty strings, so they stay non-null when the reply has no
     * imgurl.
     */
    public String format_shop_url = "";
    public String format_goods_url = "";
    public String format_order_url = "";
    public String tutorial_url = "";
    public String notification;

    @Override
    protected boolean parseResponseData(String responseString) {
        if (code != RestApiCode.RestApi_OK)
            return false;
        try {
            JSONObject json = new JSONObject(responseString);
            accountid = JsonHelper.getString(json, "accountid");// 用户id

            checkoutcode = JsonHelper.getString(json, "checkoutcode");

            shopphoto = JsonHelper.getString(json, "shopphoto");

            shoptel = JsonHelper.getString(json, "shoptel");
            shopaddress = JsonHelper.getString(json, "shopaddress");
            // shopCount falls back to "0" when the key is absent, while the other string fields
            // use getString's own default.
            shopCount = JsonHelper
                    .getString(json, "shopCount", "0");
            shopdescription = JsonHelper.getString(json, "shopdescription");
            shopname = JsonHelper.getString(json, "shopname");

            weixin = JsonHelper.getString(json, "weixin");
            nickname = JsonHelper.getString(json, "nickname");
            qq = JsonHelper.getString(json, "qq");
            // Reply keys differ from the field names: bankName comes from "opening", userName from
            // "accountname" and bankMessage from "amount". The first two are the same keys that
            // SetBankInfoApi sends.
            bankCard = JsonHelper.getString(json, "bankcard");
            bankName = JsonHelper.getString(json, "opening");
            userName = JsonHelper.getString(json, "accountname");
            bankMessage = JsonHelper.getString(json, "amount");
            personalitytag = JsonHelper.getString(json, "personalitytag");
            personality = JsonHelper.getString(json, "personality");
            name = JsonHelper.getString(json, "personality");

            news_updatetime = JsonHelper.getStringAsLong(json, "updatetime");
            news_ordertime = JsonHelper.getStringAsLong(json, "ordertime");
            news_paytime = JsonHelper.getStringAsLong(json, "paytime");
            // news_shipments_paymade is read from the key "nopaytime".
            news_shipments_paymade = JsonHelper.getStringAsLong(json, "nopaytime");

            // imgurl holds a JSON object encoded as a string, so it is parsed a second time; the
            // URL fields stay empty when it is empty.
            String imgurl = JsonHelper.getString(json, "imgurl");
            if (!imgurl.isEmpty()) {
                JSONObject imgUrlObj = new JSONObject(imgurl);
                format_shop_url = JsonHelper.getString(imgUrlObj, "shop_url");
                format_goods_url = JsonHelper.getString(imgUrlObj, "goods_url");
                format_order_url = JsonHelper.getString(imgUrlObj, "order_url");
                tutorial_url = JsonHelper.getString(imgUrlObj, "tutorial_url");
            }

            notification = JsonHelper.getString(json,"ammount");// 公告
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.RegisterSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.RegisterFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.RegisterError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.RegisterTimeout;
    }
}
