/*
 * Serializable holder of x, y and zoom strings set together by the only constructor, which
 * overwrites zoom's "" default even with null.
 */
package com.dranefen.kaidianbao.model;

import java.io.Serializable;

public class Param implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Param(String x, String y, String zoom)
    {
        this.y = y;
        this.x = x;
        this.zoom = zoom;
    }

    public String             y;
    public String             x;
    public String             zoom             = "";
}
