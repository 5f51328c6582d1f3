package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a goods item on shelf, takes it off, or deletes it; type selects both the endpoint and the
 * statistics events.
 */
public class UpdateGoodsStatusApi extends BaseRestApi {
    public final static int SoldUp = 0;

    public final static int SoldOut = 1;

    public final static int Delete = 2;

    public String sortid;

    public int type;

    private String sortlist;

    private String loc; private String len;
    /**
     * Only 0, 1 and 2 are accepted; any other type throws before the superclass is built.
     */
    private static String getUrl(int type){
        String url ;
        if(type == 0) {
            url = UrlHelper.getRestApiUrl("PutOnShelves/");
        }else if( 1 == type) {
            url = UrlHelper.getRestApiUrl("PullOffShelves/");
        }
        else
        if( 2 == type){
                url=  UrlHelper.getRestApiUrl("DeleteGoods/");
        }
        else{
            throw new RuntimeException();
        }
        return url;
    }
    public UpdateGoodsStatusApi(String sortid, int type,String sortlist,String loc, String len) {
        super(getUrl(type));

        this.sortid = sortid;
        this.type = type;
        this.sortlist = sortlist;
        this.loc = loc;
        this.len = len;
    }

    /**
     * Builds a status change with no sort list, loc or len.
     */
    public UpdateGoodsStatusApi(String sortid, int type){
        this(sortid,type,null,null,null);
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userid",
                Workspace.userSession().accountid);
        object.put("checkoutcode",
                Workspace.userSession().checkoutcode);
        object.put("sortid", sortid);
        // The condition also tests sortid, so the extra keys are added whenever sortid is set;
        // null values put into JSONObject leave their keys out.
        if(sortid!=null||loc!=null||len!=null){
            object.put("sortlist", sortlist);
            object.put("loc",loc);
            object.put("len",len);
        }
        return object;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return code == RestApiCode.RestApi_OK;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        // This type-to-event mapping mirrors getUrl; Nul is unreachable because the constructor
        // rejects other types.
        return type == 0 ? UmengEvenStatistics.SoldOnSuccessed
                : 1 == type ? UmengEvenStatistics.SoldOffSuccessed :
                2== type ?  UmengEvenStatistics.DeleteGoodsSuccessed:UmengEvenStatistics.Nul ;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return type == 0 ? UmengEvenStatistics.SoldOnFailed
                        : 1 == type ? UmengEvenStatistics.SoldOffFailed:
                2==type? UmengEvenStatistics.DeleteGoodsFailed:UmengEvenStatistics.Nul;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return type == 0 ? UmengEvenStatistics.SoldOnError
                        : 1 == type ? UmengEvenStatistics.SoldOffError :
                2 == type? UmengEvenStatistics.DeleteGoodsError :UmengEvenStatistics.Nul;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return type == 0 ? UmengEvenStatistics.SoldOnTimeout
                        : 1 == type ? UmengEvenStatistics.SoldOffTimeout:
                2 == type?UmengEvenStatistics.DeleteGoodsTimeout:UmengEvenStatistics.Nul;
    }

}
