/*
 * Serializable order record made only of public fields. Each String starts as "", so it reads as
 * empty rather than null until assigned, and paytype starts at 0.
 */
package com.dranefen.kaidianbao.model;

public class Order extends Model
{
    private static final long serialVersionUID = 1L;

    public String             consigneeaddress = "";
    public String             consigneename    = "";
    public String             consigneephone   = "";
    public String             distribution     = "";
    public String             goodsid          = "";
    /**
     * goodsnumber and the price fields are Strings, so any arithmetic on them needs them parsed
     * first.
     */
    public String             goodsnumber      = "";
    public String             goodsphoto       = "";
    public String             goodsprice       = "";
    public String             newprice         = "";
    public String             goodstitle       = "";
    public String             orderid          = "";
    public String             ordermessage     = "";
    public String             payment          = "";
    public String             ordertime        = ""; //订购时间
    public String             paytime          = ""; //付款时间
    public String             sourceid         = "";
    public String             totalprice       = "";
    public String             province         = "";
    public String             city             = "";
    public String             area             = "";
    public String             deliverstate     = "";
    public String             PassCode         = "";
    public String             deliverstime     = ""; //发货时间
    public String             logistics        = ""; //物流名称
    public String             logisticscode    = ""; //物流代码
    public String             specification    = ""; //商品规格

    /**
     * The only numeric field; an order whose paytype was never set reads as 0.
     */
    public int                paytype;
    
}
