/*
 * Displays template bitmaps and keeps a selected flag per position in a map, set to false for
 * every list index at construction. setSeclection flips one flag and initView shows the border
 * view only for flagged positions.
 */
package com.dranefen.kaidianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplateAdapter extends MyBaseAdapter<Bitmap> {
	/**
	 * Keys are the positions 0..size-1 as they were when initMap last ran.
	 */
	private HashMap<Integer, Boolean> map = null;

	public TemplateAdapter(Context ctx, ArrayList<Bitmap> list) {
		super(ctx, list);
		map = new HashMap<Integer, Boolean>();
		this.list = list;
		initMap();
	}

	/**
	 * Resets every current position to unselected; positions added to the list later have no entry
	 * until this runs again.
	 */
	public void initMap() {
		for (int i = 0; i < list.size(); i++) {
			map.put(i, false);
		}
	}

	/**
	 * Flips the flag: false becomes true and true becomes false. The position must already have an
	 * entry from initMap, because the Boolean is unboxed for the comparison.
	 */
	public void setSeclection(int position) {
		if (false == map.get(position)) {
			map.put(position, true);
		} else {
			map.put(position, false);
		}
	}

	public boolean isSeclection(int position) {
		return map.get(position);
	}

	@Override
	public View initView(int position, View convertView) {
		CellHolder cellHolder = null;
		if (convertView == null) {
			cellHolder = new CellHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_prduct_template, null);
			cellHolder.ivIcon = (RoundedImageView) convertView
					.findViewById(R.id.ivIcon);
			cellHolder.ivBorder = (ImageView) convertView
					.findViewById(R.id.iv_border);
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}
		Bitmap bitmap = list.get(position);
		cellHolder.ivIcon.setImageBitmap(bitmap);
		// INVISIBLE rather than GONE keeps the border's layout space, so a cell has the same size
		// whether selected or not.
		if (false == map.get(position)) {
			cellHolder.ivBorder.setVisibility(View.INVISIBLE);
		} else {
			cellHolder.ivBorder.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class CellHolder {
		RoundedImageView ivIcon;
		ImageView ivBorder;
	}

}
