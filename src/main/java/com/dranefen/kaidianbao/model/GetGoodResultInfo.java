/*
 * Adds a Goods list, two text fields defaulting to "" and an int timestamp to SimpleResultInfo;
 * data starts null.
 */
package com.dranefen.kaidianbao.model;

import java.util.ArrayList;

public class GetGoodResultInfo extends SimpleResultInfo
{
    private static final long serialVersionUID = 1L;
    public String             maxsordid        = "";
    public String             sortlist         = "";
    public ArrayList<Goods>   data;
    public int                timestamp;
}
