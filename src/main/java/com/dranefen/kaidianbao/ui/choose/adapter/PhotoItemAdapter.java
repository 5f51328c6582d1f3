/*
 * Drives the photo grid used to pick pictures: each cell shows a thumbnail decoded off the UI
 * thread, a checkbox for selection and a toggle button for taps. Selection lives in the caller's
 * pathesList, is capped at count entries, and each change is reported to the caller's Handler as a
 * Message. When index is 0, the first cell is a camera cell backed by a null entry that the
 * constructor inserts into the caller's list. At the end of getView, after the listeners are
 * attached, a reused cell's checked state is reset from pathesList.
 */
package com.dranefen.kaidianbao.ui.choose.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.helper.AnimationHelper;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.model.PictureData;
import com.dranefen.kaidianbao.util.BitmapUtil;
import com.dranefen.kaidianbao.util.PictureCommFunction;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.PictureGridView;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;

public class PhotoItemAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<PictureData.PictureInfo> path;
	private ArrayList<PictureData.PictureInfo> pathesList;
	/**
	 * 0 marks the grid that starts with the camera cell; it also decides arg2 of tap messages.
	 */
	private int index;
	/**
	 * Largest number of pictures that can be selected in normal, non head-icon mode.
	 */
	private int count;
	private Handler handler;
	public boolean isHeadIcon;

	public PhotoItemAdapter(ArrayList<PictureData.PictureInfo> path,
			ArrayList<PictureData.PictureInfo> selpath, Context ctx, int index, int count,
			Handler handler, boolean isHeadIcon) {
		super();
		this.path = path;
		this.pathesList = selpath;
		this.ctx = ctx;
		this.index = index;
		this.count = count;
		this.handler = handler;
		this.isHeadIcon = isHeadIcon;
		// This adds a null entry to the caller's list itself, so getCount includes the camera cell
		// and every real photo sits one position later.
		if (index == 0) {
			path.add(0, null);
		}
	}

	@Override
	public int getCount() {
		return path.size();
	}

	@Override
	public Object getItem(int position) {
		return path.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PhotoItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_photo,
					null);
			holder = new PhotoItemHolder(convertView);
			convertView.setTag(holder);
		}

		else {
			holder = (PhotoItemHolder) convertView.getTag();
		}
		final PhotoItemHolder itemHolder = holder;
		final PictureData.PictureInfo info = path.get(position);
		// A recycled cell's earlier thumbnail task paints only while the cell still shows its info.
		holder.mImageView.setTag(info);

		// The camera cell's entry is null, so it gets a fixed icon and no checkbox instead of a
		// thumbnail task.
		if (position == 0 && index == 0) {
			holder.mImageView.setImageResource(R.drawable.take_photo);
			holder.mCheckBox.setVisibility(View.GONE);
		} else {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			new AsyncTask<Long, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Long... params) {
					return PictureCommFunction.thumbnail(params[0], ctx);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					itemHolder.mImageView.setImageResource(R.drawable.defunct_r_bg_img);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if (result != null && itemHolder.mImageView.getTag() == info)
						itemHolder.mImageView.setImageBitmap(result);
				}
			}.execute(info.id);
		}

		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogManager.d("开始"+System.currentTimeMillis());
				// Decodes the thumbnail again, on the UI thread, to confirm that the picture can
				// be read and to measure its proportions before the selection changes.
				Bitmap bitmap = PictureCommFunction.thumbnail(info.id, ctx);
				if (bitmap == null) {
					ToastManager.manager.show(ctx, "该照片已损坏请重新选择照片");
					itemHolder.mCheckBox.setChecked(false);
				}else{
					float bitmapWith = bitmap.getWidth();
					float heigth = bitmap.getHeight();
					LogManager.d("bitmap","宽度="+bitmapWith);
					LogManager.d("bitmap","高度="+heigth);
					LogManager.d("结束"+System.currentTimeMillis());
					// If the proportions pass, in normal mode the checkbox state, already flipped
					// by the click, decides whether info joins or leaves pathesList. In head-icon
					// mode the picture is added and the checkbox is hidden.
					if (BitmapUtil.checkImageWithAndheigth(bitmapWith, heigth)) {
						if (!isHeadIcon) {
							AnimationHelper.addAnimation(itemHolder.mCheckBox);
							itemHolder.mToggleButton.setChecked(itemHolder.mCheckBox
									.isChecked());
							if (!pathesList.contains(info)
									&& itemHolder.mCheckBox.isChecked()) {
								// Example: with count 9 and nine already chosen, a tenth tap
								// unchecks the box and shows the limit dialog unless the tap
								// follows the last one too quickly. It then returns without
								// sending any message.
								if (pathesList.size() == count) {
									itemHolder.mCheckBox.setChecked(false);
									if (!AppContext.isFastDoubleClick()
											&& !isHeadIcon) {
										CustomAlertDialog dialog = new CustomAlertDialog(
												ctx);
										dialog.setMessage(String.format(ctx
												.getString(R.string.photoitemadapter_only_fmt), count));
										dialog.registerOnlyBtnStyle();
										dialog.show();
									}
									itemHolder.mToggleButton.setChecked(itemHolder.mCheckBox
											.isChecked());
									return;
								} else {
									pathesList.add(info);
								}
							} else if (pathesList.contains(info)
									&& !itemHolder.mCheckBox.isChecked()) {
								pathesList.remove(info);
							}
						} else {
							itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
							pathesList.add(info);
						}
						// arg1 0 marks a selection change; what carries the new selection size and
						// the bundle carries pathesList itself.
						Message msg = new Message();
						msg.what = pathesList.size();
						Bundle data = new Bundle();
						msg.arg1 = 0;
						data.putSerializable("pathesList", pathesList);
						msg.setData(data);
						handler.sendMessage(msg);
					}else{
						itemHolder.mCheckBox.setChecked(false);
						ToastManager.manager
								.show(AppContext.getInstance(), "请选择合适比例的图片");
					}
				}
			}
		});
		holder.mToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle mirrors the checkbox instead of its own click, and on the camera cell
				// it always stays off.
				if (position == 0 && index == 0) {
					itemHolder.mToggleButton.setChecked(false);
				} else {
					itemHolder.mToggleButton.setChecked(itemHolder.mCheckBox
							.isChecked());
				}
				// arg1 1 marks a cell tap, what is the tapped position, and arg2 is 1 when the
				// grid has the leading camera cell.
				Message msg = new Message();
				if (index == 0) {
					msg.arg2 = 1;
				} else {
					msg.arg2 = 0;
				}
				msg.arg1 = 1;
				msg.what = position;
				handler.sendMessage(msg);
			}
		});
		// Restores the checked state from pathesList, because a reused cell may last have shown
		// another picture.
		holder.mToggleButton.setChecked(pathesList.contains(info));
		holder.mCheckBox.setChecked(pathesList.contains(info));
		return convertView;
	}

	class PhotoItemHolder extends ViewHolder {
		public PictureGridView mImageView;
		public CheckBox mCheckBox;
		public ToggleButton mToggleButton;

		public PhotoItemHolder(View view) {
			super(view);
			mImageView = (PictureGridView) view.findViewById(R.id.iv_photo);
			mToggleButton = (ToggleButton) view.findViewById(R.id.toggle_button);
			mCheckBox = (CheckBox) view.findViewById(R.id.child_checkbox);
		}
	}
}
