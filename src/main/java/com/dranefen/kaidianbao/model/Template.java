/*
 * Model holding a single int imageid, which defaults to 0.
 */
package com.dranefen.kaidianbao.model;

public class Template extends Model
{
    private static final long serialVersionUID = 1L;
    public int                imageid;

}
