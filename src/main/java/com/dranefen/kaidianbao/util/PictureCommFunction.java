/*
 * Groups picture info by the name of its parent directory and wraps MediaStore mini-thumbnail
 * loads. getPictureFileLists walks the input once and finds an existing group through the linear
 * search in getPictureFileListIndex. Groups therefore appear in the order their first picture
 * appears, and the work grows with groups times pictures.
 */
package com.dranefen.kaidianbao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.model.PictureData;
import com.dranefen.kaidianbao.model.PictureFileListData;

import java.util.ArrayList;

public class PictureCommFunction {
	/**
	 * 按所在文件夹对图片分组
	 * 
	 * @param pictureinfos
	 * @return
	 */
	public static ArrayList<PictureFileListData> getPictureFileLists(
	        ArrayList<PictureData.PictureInfo> pictureinfos) {
		ArrayList<PictureFileListData> lists = new ArrayList<PictureFileListData>();
		for (int i = 0; i < pictureinfos.size(); i++) {
			// Groups are keyed by the parent directory name alone, so "/a/DCIM/x.jpg" and
			// "/b/DCIM/y.jpg" land in the same "DCIM" group.
			String fileName = getFileName(pictureinfos.get(i).getPhotoUrl());
			int index = getPictureFileListIndex(lists, fileName);
			if (index != -1){
				
				lists.get(index).pictureInfos.add(pictureinfos.get(i));
			}
			
			else {
				PictureFileListData pictureFileListData = new PictureFileListData();
				pictureFileListData.setFileName(fileName);
				// The stored path is the first picture's full file path with "/mnt/sdcard"
				// removed, not the directory path.
				String path=pictureinfos.get(i).getPhotoUrl();
				path=path.replace("/mnt/sdcard", "");
				pictureFileListData.setPath(path);
				pictureFileListData.pictureInfos.add(pictureinfos.get(i));
				lists.add(pictureFileListData);

			}

		}
		return lists;
	}

	public static int getPictureFileListIndex(ArrayList<PictureFileListData> lists,
	        String fileName) {
		int index = -1;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getFileName().equals(fileName)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 取路径中文件所在的上级目录名，路径不足两级时返回空串
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileName(String fileName) {
		// "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM" and "a.jpg", giving "DCIM". split
		// drops trailing empty strings, so "/sdcard/DCIM/" gives "sdcard", and "a.jpg" alone gives
		// "".
		String[] temp = fileName.split("/");
		String file="";
		if(temp.length>=2){
			file = temp[temp.length - 2];
		}
		
		return file;
	}

	public static Bitmap thumbnail(long masterimageid,Context context){
		// Passes null options, so the thumbnail is decoded with default settings.
		return BitmapManager.getThumbnail(context.getContentResolver(), masterimageid, MediaStore.Images.Thumbnails.MINI_KIND, null);
	}

	public static Bitmap thumbnailBig(long masterimageid, Context contentContext) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Same MINI_KIND thumbnail as thumbnail, but decoded with dithering off and ARGB_8888
		// pixels.
		options.inDither = false;            /* Disable Dithering mode*/
		
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return BitmapManager.getThumbnail(contentContext.getContentResolver(), masterimageid, MediaStore.Images.Thumbnails.MINI_KIND, options);
	}

}
