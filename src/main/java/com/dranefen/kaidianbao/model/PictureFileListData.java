package com.dranefen.kaidianbao.model;

import java.util.ArrayList;

public class PictureFileListData extends Model {

    private static final long	serialVersionUID	= -1366794279347410982L;
    private String				fileName			= "";				// 文件名
    private String				path				= "";				// 路径
    /**
     * A public, mutable list that starts empty and is never null at construction.
     */
    public ArrayList<PictureData.PictureInfo>	pictureInfos	= new ArrayList<PictureData.PictureInfo>();


    /**
     * get file name.
     *
     * @return file name
     */
    public String getFileName() {
        // A null name reads back as "未知", but an empty string is returned as it is.
        return fileName != null ? fileName : "未知";
    }


    /**
     * set file name.
     *
     * @param fileName
     *            of the iamge
     */
    public void setFileName(String fileName) {
        // Storing null here is allowed, because the getter replaces null with "未知".
        this.fileName = fileName;
    }


    /**
     * get file path.
     *
     * @return the path of iamge
     */
    public String getPath() {
        // Reads back the same way as getFileName: null becomes "未知", and an empty path is returned
        // unchanged.
        return path != null ? path : "未知";
    }


    /**
     * set file path.
     *
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }
}
