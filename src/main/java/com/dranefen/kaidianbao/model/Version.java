/*
 * Bean of app version details behind private fields, with one getter and setter pair each. version
 * defaults to 0 and every String to "", though the setters store whatever they receive, null
 * included.
 */
package com.dranefen.kaidianbao.model;

public class Version
{

    /**
     * 版本号
     */
    private int    version;

    /**
     * 下载网址
     */
    private String url     = "";

    /**
     * 是否强制更新
     */
    private String forced  = "";

    /**
     * 号码管理版本号
     */
    private String editnumber  = "";

    /**
     * APp的大小
     */
    private String appsize  = "";

    /**
     * 最低的版本
     */
    private String editlow  = "";

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * forced is a String rather than a boolean, so callers must compare its text.
     */
    public String getForced() {
        return forced;
    }

    public void setForced(String forced) {
        this.forced = forced;
    }

    public String getEditnumber() {
        return editnumber;
    }

    public void setEditnumber(String editnumber) {
        this.editnumber = editnumber;
    }

    public String getAppsize() {
        return appsize;
    }

    public void setAppsize(String appsize) {
        this.appsize = appsize;
    }

    /**
     * editlow is also a String, so comparing it with the int version needs parsing.
     */
    public String getEditlow() {
        return editlow;
    }

    public void setEditlow(String editlow) {
        this.editlow = editlow;
    }

}
