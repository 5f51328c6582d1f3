/*
 * Lists picture folders in a list view, one row per folder with its name, its picture count plus
 * the 张 suffix, and a thumbnail of its first picture. Rows reuse inflated views through a holder
 * kept in the view tag. Each thumbnail is decoded on an AsyncTask, so a row shows a placeholder
 * first and the bitmap later.
 */
package com.dranefen.kaidianbao.ui.choose.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.model.PictureFileListData;
import com.dranefen.kaidianbao.util.PictureCommFunction;
import com.dranefen.kaidianbao.widget.PictureGridView;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PictureFileListData> pictureFileListDatas;/* 数据 */
	
	public PhotoAlbumAdapter(final ArrayList<PictureFileListData> pictureFileListDatas,
			Context ctx) {
		this.pictureFileListDatas = pictureFileListDatas;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return pictureFileListDatas == null ? 0 : pictureFileListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list this returns null, which is the list field itself; otherwise it returns the
		// folder at the position.
		return pictureFileListDatas == null ? pictureFileListDatas
				: pictureFileListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoAlbumHoder holder;
		if (convertView == null) {
			// The parent is passed with attachToRoot false so the layout's size params apply,
			// while the list view adds the returned row itself.
			convertView = mInflater.inflate(R.layout.picture_file_list_item,
					parent, false);
			holder = new PhotoAlbumHoder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoAlbumHoder) convertView.getTag();
		}
		PictureFileListData item = pictureFileListDatas.get(position);

		holder.fileName.setText(item.getFileName());
		holder.fileCount.setText(item.pictureInfos.size() + "张");
		// The first folder may begin with a null picture entry, which is removed from the folder
		// data itself, so the count is rewritten without it. Example: entries [null, a, b] become
		// [a, b] and show 2张, and a thumbnail loads only if a picture remains.
		if (position == 0) {
			if (item.pictureInfos.get(0) == null) {
				item.pictureInfos.remove(0);
			}
			holder.fileCount.setText(item.pictureInfos.size() + "张");
			if (item.pictureInfos.size() != 0) {
				loadImage(holder, item);
			}
		} else {
			loadImage(holder, item);
		}

		return convertView;
	}

	private void loadImage(final PhotoAlbumHoder holder,
			final PictureFileListData item) {
		// Decodes the first picture's id; the placeholder is set before the decode starts, and the
		// result replaces it afterwards, even when it is null.
		new AsyncTask<Long, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Long... params) {
				return PictureCommFunction.thumbnail(params[0],
						AppContext.getInstance());
			}

			protected void onPreExecute() {
				super.onPreExecute();
				holder.fileLogo.setImageResource(R.drawable.defunct_r_bg_img);
			};

			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				holder.fileLogo.setImageBitmap(result);
			}
		}.execute(item.pictureInfos.get(0).id);
	}

	class PhotoAlbumHoder {
		public PictureGridView fileLogo;
		public TextView fileName, fileCount;

		public PhotoAlbumHoder(View v) {
			fileLogo = (PictureGridView) v.findViewById(R.id.fileLogo);
			fileName = (TextView) v.findViewById(R.id.fileName);
			fileCount = (TextView) v.findViewById(R.id.fileCount);
		}
	}
}
