/*
 * Model pairing a name with an int id; its only constructor takes both, so there is no no-argument
 * form.
 */
package com.dranefen.kaidianbao.model;

public class ShareIcon extends Model
{
    private static final long serialVersionUID = 1L;
    public String             name             = "";
    public int                id;

    public ShareIcon(String name, int id)
    {
        this.name = name;
        this.id = id;
    }
}
