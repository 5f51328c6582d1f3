package com.dranefen.kaidianbao.enums;

import java.util.Iterator;

/**
 *
 * 服务器返回的状态代码（响应中的 code）
 *
 */
public enum RestApiCode {

    /**
     * Codes come from declaration order: Error 0, OK 1, NotModify 2, UnCompatible 3. The internal
     * code below is negative, so a server never sends it.
     */
    RestApi_Error                       ,   /* 失败，message 说明原因 */
    RestApi_OK                          ,   /* 成功                   */
    RestApi_NotModify                   ,   /* 未修改（仍带完整数据） */
    RestApi_UnCompatible                ,   /* 版本不兼容，强制更新   */

    RestApi_Internal_JSONException (-1) ,   /* 客户端：响应无法解析   */
    ;

    private int code;

    private RestApiCode(int code) {
        this.code = code;
        // The next constant without an explicit code gets this code + 1. A plain constant after
        // RestApi_Internal_JSONException would get 0, the same code as RestApi_Error.
        EnumsRestApiCode._basecode = this.code + 1;
        EnumsRestApiCode._enumArray.add(this);
    }

    private RestApiCode() {
        // Codes follow declaration order, so inserting or reordering constants renumbers every
        // constant after them.
        this.code = EnumsRestApiCode._basecode;
        EnumsRestApiCode._basecode = EnumsRestApiCode._basecode + 1;
        EnumsRestApiCode._enumArray.add(this);
    }

    /**
     * The numeric code as decimal text.
     */
    public String getCode() {
        return String.valueOf(this.code);
    }

    /**
     * Linear search by the server's numeric code. Unlike NotificationCMD.createCMD, an unknown code
     * gives RestApi_Error, so a failure always carries a code.
     */
    public static RestApiCode createCode(int code) {
        // The first match in declaration order wins, so a repeated code resolves to the earlier
        // constant.
        Iterator<RestApiCode> ite = EnumsRestApiCode._enumArray.iterator();
        while (ite.hasNext()) {
            RestApiCode c = ite.next();
            if (c.code == code) {
                return c;
            }
        }
        return RestApi_Error;
    }

}
