package com.dranefen.kaidianbao.model;

import com.dranefen.kaidianbao.util.StringUtil;

/**
 * One goods item as the server sends it (the field names are the JSON keys). Text fields start
 * empty rather than null; type is 0 on shelf, 1 off shelf.
 */
public class Goods extends Model implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String             id            = "";
    public String             goodstitle    = "";
    public String             description   = "";
    public String             price         = "";
    public String             invertory     = "";
    public String             photo         = "";  //逗号分隔的图片名
    public String             audio         = "";
    public String             audiotime     = "0";
    public String             specification = "";  //规格, JSON数组
    public int                type;
    public String             count         = "0"; //浏览次数
    public String             goodsTypeCode = "";
    public String             modelid       = "";
    public String             modelimg      = "";  //画报裁剪, JSON

    @Override
    public Goods clone()
    {
        try {
            // A shallow copy is enough, because the fields are immutable Strings and an int.
            return (Goods) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since Goods implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * True when every field the edit screen can change is equal; empty and null count as equal.
     */
    public boolean compare(Goods other)
    {
        // id, type and count are left out, so a change only in them does not count as an edit.
        return StringUtil.compareString(description, other.description)
                && StringUtil.compareString(goodstitle, other.goodstitle)
                && StringUtil.compareString(price, other.price)
                && StringUtil.compareString(specification, other.specification)
                && StringUtil.compareString(audio, other.audio)
                && StringUtil.compareString(audiotime, other.audiotime)
                && StringUtil.compareString(modelid, other.modelid)
                && StringUtil.compareString(modelimg, other.modelimg)
                && StringUtil.compareString(invertory, other.invertory)
                && StringUtil.compareString(goodsTypeCode, other.goodsTypeCode)
                && StringUtil.compareString(photo, other.photo);
    }
}
