/*
 * Plain non-serializable holder; imageCounts defaults to 0 and both strings start empty.
 */
package com.dranefen.kaidianbao.model;

public class ImageBean
{
    public String topImagePath = "";         //第一张选中照片的路径
    public String folderName   = "";         //选中照片的所在文件夹名称
    public int    imageCounts;

}
