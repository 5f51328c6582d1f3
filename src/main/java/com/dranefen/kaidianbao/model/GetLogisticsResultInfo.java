/*
 * Model wrapping a list of Logistics entries, null until assigned.
 */
package com.dranefen.kaidianbao.model;

import java.util.ArrayList;

public class GetLogisticsResultInfo extends Model
{
    private static final long  serialVersionUID = 1L;
    public ArrayList<Logistics> logistics;       //返回的物流公司列表
}
