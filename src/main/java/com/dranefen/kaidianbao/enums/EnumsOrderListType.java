/*
 * Holds the counter that OrderListType's constructors read and advance, starting at 0.
 */
package com.dranefen.kaidianbao.enums;

/**
 *
 * 订单列表
 *
 */
class EnumsOrderListType {

    public static int _basecode = 0;

}
