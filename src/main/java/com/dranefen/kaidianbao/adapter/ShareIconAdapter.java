/*
 * Shows each ShareIcon as an image plus a title. si.id is used as a drawable resource id and
 * si.name as the text.
 */
package com.dranefen.kaidianbao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.model.ShareIcon;

import java.util.ArrayList;

public class ShareIconAdapter extends MyBaseAdapter<ShareIcon> {

	public ShareIconAdapter(Context ctx, ArrayList<ShareIcon> list) {
		super(ctx, list);
		this.list = list;
	}

	@Override
	public View initView(int position, View convertView) {
		// A new row is inflated on every call and convertView is ignored, so no row view is ever
		// reused.
		View v = layoutInflater.inflate(R.layout.item_share_icon, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
		TextView tv = (TextView) v.findViewById(R.id.txt_title);
		ShareIcon si = list.get(position);
		iv.setImageDrawable(v.getContext().getResources()
				.getDrawable(si.id));
		tv.setText(si.name);
		return v;
	}

}
