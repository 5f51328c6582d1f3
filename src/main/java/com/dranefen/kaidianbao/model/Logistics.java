/*
 * Serializable entry with code and name strings, both starting as empty.
 */
package com.dranefen.kaidianbao.model;

public class Logistics extends Model
{
    private static final long serialVersionUID = 1L;

    public String             logisticscode    = "";
    public String             logisticsname    = "";

}
