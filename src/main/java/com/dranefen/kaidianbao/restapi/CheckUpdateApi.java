/*
 * Asks the CheckUpdate endpoint for the latest app version, sending an empty body and no session
 * data. parseResponseData compares the server's versioncode with BuildConfig.VERSION_CODE and
 * builds updateInfo only for a newer build. It marks the update as forced when the server answers
 * RestApi_UnCompatible or sets forceUpdate to "1".
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.BuildConfig;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateApi extends BaseRestApi {

    /**
     * 最新版本信息；服务器的 versioncode 不高于本版本时为 null（已是最新）。
     */
    public UpdateInfo updateInfo;

    public CheckUpdateApi() {
        super(UrlHelper.getRestApiUrl("CheckUpdate/"));
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        boolean result = false;
        // An UnCompatible answer is still parsed so updateInfo can be filled, but result stays
        // false because only RestApi_OK sets it below.
        if (this.code == RestApiCode.RestApi_OK || this.code == RestApiCode.RestApi_UnCompatible) {
            // Only JSONException is swallowed; fields assigned before a failing read keep their
            // values.
            try {
                JSONObject json = new JSONObject(responseString);
                // Example: a server versioncode of "12" against VERSION_CODE 10 builds updateInfo,
                // while "10" leaves it null; 0 is passed as the helper's default.
                if (JsonHelper.getStringAsInt(json, "versioncode", 0) > BuildConfig.VERSION_CODE) {
                    updateInfo = new UpdateInfo();
                    updateInfo.version = JsonHelper.getString(json, "version");
                    updateInfo.downloadURL = JsonHelper.getString(json, "downloadURL");
                    updateInfo.updateDescription = JsonHelper.getString(json, "updateDescription");
                    updateInfo.updateTime = JsonHelper.getString(json, "updateTime");
                    updateInfo.fileSize = JsonHelper.getString(json, "fileSize");
                    updateInfo.forceUpdate = this.code == RestApiCode.RestApi_UnCompatible
                            || JsonHelper.getString(json, "forceUpdate").equals("1");
                }
            } catch (JSONException ignored) {}
        }
        if (this.code == RestApiCode.RestApi_OK) {
            result = true;
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        // No request fields are needed, so this body can be built without a logged-in session.
        JSONObject object =  new JSONObject();
        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.CheckUpdateSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.CheckUpdateFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.CheckUpdateError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.CheckUpdateTimeout;
    }
}
