/*
 * Queries MediaStore's external image table on the calling thread and signals a Handler once the
 * cursor is closed. fetch builds a PictureData of files that still exist on disk, newest
 * modification first, and sends message -1. fetchs collects only the DATE_MODIFIED values in
 * DATE_TAKEN order and sends message 0.
 */
package com.dranefen.kaidianbao.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.dranefen.kaidianbao.model.PictureData;

import java.io.File;
import java.util.ArrayList;

public class FetchPicture {

	public static PictureData fetch(Context context, Handler handler) {

		PictureData pictureDatas = new PictureData();

		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
				MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns._ID };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
		        null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

		// A null cursor returns an empty PictureData and sends no message, so the handler must not
		// rely on being signalled.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The DATA column holds the file path. Rows whose path is not an existing regular
				// file are skipped.
				File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
				// 只保留实际存在的文件
				if (file.isFile()) {

					PictureData.PictureInfo pictureData = new PictureData.PictureInfo();
					pictureData.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
					// Index 2 of the projection is DISPLAY_NAME, so description and photo name end
					// up with the same value.
					pictureData.setDescription(cursor.getString(2));
					pictureData.setPhotoName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
					pictureData.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));

					pictureDatas.pictureInfos.add(pictureData);
				}
			}
			cursor.close();
			handler.sendEmptyMessage(-1);
		}
		return pictureDatas;
	}

	public static ArrayList<String> fetchs(Context context, Handler handler) {
		ArrayList<String> pictureDatas = new ArrayList<String>();

		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
				MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns._ID };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
		        null, null, MediaStore.Images.ImageColumns.DATE_TAKEN);
		// Unlike fetch, the cursor is not checked for null here, so a null query result throws
		// NullPointerException before any message is sent.
		while (cursor.moveToNext()) {
			// Each entry is a modification timestamp string, not a path.
			pictureDatas.add(cursor.getString(cursor
			        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
		}
		cursor.close();
		handler.sendEmptyMessage(0);

		return pictureDatas;
	}

}
