/*
 * Numbers its three constants 0, 1 and 2 in declaration order through the counter in
 * EnumsOrderListType; getCode returns the number as a string, so Shipment gives "2".
 */
package com.dranefen.kaidianbao.enums;

/**
 *
 * 订单列表
 *
 */
public enum OrderListType {

    PaymentMade          ,
    PaymentDue           ,
    Shipment          ;

    private int code;

    private OrderListType(int code) {
        this.code = code;
        EnumsOrderListType._basecode = this.code + 1;
    }

    private OrderListType() {
        this.code = EnumsOrderListType._basecode;
        EnumsOrderListType._basecode = EnumsOrderListType._basecode + 1;
    }

    public String getCode() {
        return String.valueOf(this.code);
    }

}
