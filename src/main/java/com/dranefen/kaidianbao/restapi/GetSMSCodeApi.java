/*
 * Requests an SMS verification code for a phone number, choosing the endpoint and statistics
 * events by SMSCodeTypes. The URL is fixed once in the constructor through a static helper, and
 * each event hook switches on the stored type. requestJson sends the phone number and an
 * encrypt-derived check value without reading any session, and parseResponseData keeps the
 * returned code in smscode.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.SMSCodeTypes;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSMSCodeApi extends BaseRestApi {

    private String phoneNumber;
    /**
     * Filled from the response's "sortname" field; a non-empty value is what makes the parse
     * succeed.
     */
    public String smscode;

    /**
     * Stored so the four event hooks can choose per-type statistics after construction.
     */
    private SMSCodeTypes type;

    public GetSMSCodeApi(String phoneNumber, SMSCodeTypes type) {
        // The URL has to be computed before super runs, so the helper is static; a null type makes
        // its switch throw NullPointerException and construction fails.
        super(urlForSMSCodeTypes(type));
        this.phoneNumber = phoneNumber;
        this.type = type;
    }

    @Override
    protected boolean parseResponseData(String json) {
        boolean result = false;
        // Returns false at once for any non-OK code, leaving smscode unset.
        if (this.code != RestApiCode.RestApi_OK) {
            return result;
        }

        try {
            JSONObject object = new JSONObject(json);
            this.smscode = JsonHelper.getString(object, "sortname");
            // An empty code counts as failure; if smscode came back null, the isEmpty call throws
            // and the catch also leaves result false.
            if (! this.smscode.isEmpty()) {
                result = true;
            }
        } catch (Exception ignored) {}

        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        // No session is read, so the body can be built before anyone is logged in.
        object.put("phonenumber", this.phoneNumber);
        // checkoutcode here is derived from the phone number through encrypt, not taken from a
        // session.
        object.put("checkoutcode", encrypt(this.phoneNumber));
        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        UmengEvenStatistics code;
        // Register maps to the OutSMScoderegion events, FindPassword to OutSMScode and SettingBank
        // to OutSMScodebank; any other type falls back to the Register events, and the failed,
        // error and timeout hooks follow the same pattern.
        switch (this.type) {
            case Register:
                code = UmengEvenStatistics.OutSMScoderegionSuccessed;
                break;
            case FindPassword:
                code = UmengEvenStatistics.OutSMScodeSuccessed;
                break;
            case SettingBank:
                code = UmengEvenStatistics.OutSMScodebankSuccessed;
                break;
            default:
                code = UmengEvenStatistics.OutSMScoderegionSuccessed;
                break;
        }
        return code;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        UmengEvenStatistics code;
        switch (this.type) {
            case Register:
                code = UmengEvenStatistics.OutSMScoderegionFailed;
                break;
            case FindPassword:
                code = UmengEvenStatistics.OutSMScodeFailed;
                break;
            case SettingBank:
                code = UmengEvenStatistics.OutSMScodebankFailed;
                break;
            default:
                code = UmengEvenStatistics.OutSMScoderegionFailed;
                break;
        }
        return code;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        UmengEvenStatistics code;
        switch (this.type) {
            case Register:
                code = UmengEvenStatistics.OutSMScoderegionError;
                break;
            case FindPassword:
                code = UmengEvenStatistics.OutSMScodeError;
                break;
            case SettingBank:
                code = UmengEvenStatistics.OutSMScodebankError;
                break;
            default:
                code = UmengEvenStatistics.OutSMScoderegionError;
                break;
        }
        return code;
    }

    private static String urlForSMSCodeTypes(SMSCodeTypes type) {
        String url;
        // Example: FindPassword and any unlisted type resolve to OutSMScode/, Register to
        // OutSMScoderegion/, and SettingBank to OutSMScodebank/.
        switch (type) {
            case Register:
                url = UrlHelper.getRestApiUrl("OutSMScoderegion/");
                break;
            case FindPassword:
                url = UrlHelper.getRestApiUrl("OutSMScode/");
                break;
            case SettingBank:
                url = UrlHelper.getRestApiUrl("OutSMScodebank/");
                break;
            default:
                url = UrlHelper.getRestApiUrl("OutSMScode/");
                break;
        }
        return url;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        UmengEvenStatistics code;
        switch (this.type) {
            case Register:
                code = UmengEvenStatistics.OutSMScoderegionTimeout;
                break;
            case FindPassword:
                code = UmengEvenStatistics.OutSMScodeTimeout;
                break;
            case SettingBank:
                code = UmengEvenStatistics.OutSMScodebankTimeout;
                break;
            default:
                code = UmengEvenStatistics.OutSMScoderegionTimeout;
                break;
        }
        return code;
    }
}
