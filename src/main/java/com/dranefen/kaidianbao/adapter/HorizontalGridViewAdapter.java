/*
 * Adapter for a horizontal grid of chosen product pictures. Unless isHide is set, the pictures are
 * followed by one extra cell that asks the registered addPhotoListener for another photo. getCount
 * and getItemViewType work together: picture positions are type 0 and the position after the last
 * picture is type 1. Remote pictures load through BitmapManager with a progress bar. Local
 * pictures are drawn by PictureGridView, either from a product image id or from a file path.
 */
package com.dranefen.kaidianbao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.util.ImageResource;
import com.dranefen.kaidianbao.widget.PictureGridView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * 发布已拍摄图片 已选图片 Adapter
 */
@SuppressLint("UseSparseArrays")
public class HorizontalGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImageResource> imageResources;
	/**
	 * Maps each position to its selected flag. initMap sets it to false for each picture, and
	 * setSeclection flips it, which requires the entry to exist already.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private addPhotoListener listener;

	public interface addPhotoListener {
		public void AddPhoto();
	}

	/**
	 * When true, the add cell is left out of the count and only the pictures are shown.
	 */
	public boolean isHide;

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public void registAddPhotoListener(addPhotoListener addPhotoListener) {
		listener = addPhotoListener;
	}

	public HorizontalGridViewAdapter(Context context, List<ImageResource> imageResources) {
		this.imageResources = imageResources;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initMap();
	}

	public void initMap() {
		for (int i = 0; i < imageResources.size(); i++) {
			map.put(i, false);
		}
	}

	public void setSeclection(int position) {
		if (!map.get(position)) {
			map.put(position, true);
		} else {
			map.put(position, false);
		}
	}

	@Override
	public int getCount() {
		if (!isHide) {
			// For example, three pictures with isHide false give a count of 4, and position 3 is
			// the add cell. A null list gives a count of 1, which is the add cell alone.
			return imageResources == null ? 1 : imageResources.size() + 1;
		} else {
			return imageResources.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return imageResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts are used, so the framework keeps a separate pool of recycled views for each.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position at or past the end of the picture list is the add cell.
		return position < imageResources.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The image cells and the add cell inflate different layouts, so each is a view type of its
		// own and a recycled view always comes from a cell of the same kind.
		if (position < imageResources.size()) {
			CellHolder cellHolder;
			final ImageResource item = imageResources.get(position);

			if (convertView == null) {
				cellHolder = new CellHolder();
				convertView = mInflater.inflate(R.layout.item_prduct_image, null);
				cellHolder.ivIcon = (PictureGridView) convertView.findViewById(R.id.ivIcon);
				cellHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				convertView.setTag(cellHolder);
			} else {
				cellHolder = (CellHolder) convertView.getTag();
			}

			if (!item.isLocal()) {
				final CellHolder holder = cellHolder;
				BitmapManager.displayImage(item.imageURL72(), cellHolder.ivIcon, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						holder.ivIcon.setImageResource(R.drawable.defunct_r_bg_img);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						holder.ivIcon.setImageResource(R.drawable.defunct_r_bg_img);

						holder.mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						holder.mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						holder.mProgressBar.setVisibility(View.GONE);

					}
				});

			} else {
				// Local pictures need no download, so the progress bar is hidden at once.
				cellHolder.mProgressBar.setVisibility(View.GONE);

				// An image id other than -1 is drawn through fetchProductImage; -1 means the
				// picture is known only by its file path.
				if (item.getImageid() != -1) {
					cellHolder.ivIcon.fetchProductImage(item.getImageid());
				} else {
					cellHolder.ivIcon.fetchBigImage(item.getFilePath());
					
				}
			}
		} else {
			CellHolder cellHolder;
			if (convertView == null) {
				cellHolder = new CellHolder();
				convertView = mInflater.inflate(R.layout.item_add_photo, null);
				cellHolder.ivIcon = (PictureGridView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(cellHolder);
			} else {
				cellHolder = (CellHolder) convertView.getTag();
			}
			// The click listener is set again on every bind; when no addPhotoListener is
			// registered, a tap does nothing.
			cellHolder.ivIcon.setImageResource(R.drawable.newgoods_add_photo);
			cellHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.AddPhoto();
					}

				}
			});

		}
		return convertView;
	}

	private class CellHolder {
		/**
		 * In the add cell only ivIcon is bound, and mProgressBar stays null.
		 */
		PictureGridView ivIcon;
		ProgressBar mProgressBar;
	}
}
