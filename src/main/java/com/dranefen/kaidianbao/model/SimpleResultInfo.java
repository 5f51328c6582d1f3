/*
 * Base of result objects with an int status code and String fields defaulting to "";
 * GetGoodResultInfo and GetOrderResultInfo extend it.
 */
package com.dranefen.kaidianbao.model;

import java.io.Serializable;

public class SimpleResultInfo implements Serializable
{
    private static final long	serialVersionUID	= 1L;
    public int					code;																		//返回状态代码
    public String				message				= "";													//返回描述
    public String				amount				= "";//返回值
    public String				imgurl				= "";
}
