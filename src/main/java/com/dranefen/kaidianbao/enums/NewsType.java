/*
 * Numbers its constants from a counter kept in EnumsNewsType, since an enum constructor may not
 * read the enum's own mutable static fields; each bare constant takes the counter and advances it,
 * giving 0 to 3 in declaration order, and getCode returns "3" for NT_MINE_CHECKUPDATE.
 */
package com.dranefen.kaidianbao.enums;

/**
 *
 * 信息类型
 *
 */
public enum NewsType {

    NT_ORDER_PAYMENTMADE         ,
    NT_ORDER_PAYMENTDUE          ,
    NT_ORDER_SHIPMENTS           ,
    NT_MINE_CHECKUPDATE          ;

    private int code;

    private NewsType(int code) {
        this.code = code;
        EnumsNewsType._basecode = this.code + 1;
    }

    private NewsType() {
        this.code = EnumsNewsType._basecode;
        EnumsNewsType._basecode = EnumsNewsType._basecode + 1;
    }

    public String getCode() {
        return String.valueOf(this.code);
    }

}
