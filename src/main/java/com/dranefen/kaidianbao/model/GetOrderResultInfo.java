/*
 * Adds three int amounts, each defaulting to 0, and an Order list that starts null to
 * SimpleResultInfo.
 */
package com.dranefen.kaidianbao.model;

import java.util.ArrayList;

public class GetOrderResultInfo extends SimpleResultInfo
{
    private static final long serialVersionUID = 1L;

    public int                amount_paymentsdue;
    public int                amount_paymentsmade;
    public int                amount_shipments;

    public ArrayList<Order>   data;      //返回的订单列表以及其他信息
}
