/*
 * Binds each Logistics item to a row inflated from item_loc and shows its logisticsname in one
 * TextView. Rows are recycled through a holder kept as the view's tag.
 */
package com.dranefen.kaidianbao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.model.Logistics;
import com.dranefen.kaidianbao.util.Strings;

import java.util.ArrayList;

public class LogisticsAdapter extends MyBaseAdapter<Logistics> {
	public LogisticsAdapter(Context ctx, ArrayList<Logistics> list) {
		super(ctx, list);
		this.list = list;
	}

	@Override
	public View initView(int position, View convertView) {
		ItemLogisticsHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_loc, null);

			holder = new ItemLogisticsHolder();
			convertView.setTag(holder);
		} else {
			holder = (ItemLogisticsHolder) convertView.getTag();
		}

		// The lookup runs on every call, recycled rows included, so the holder saves only the
		// holder allocation, not findViewById.
		holder.mTxtName = (TextView) convertView
				.findViewById(R.id.txt_loc_name);

		Logistics loc = list.get(position);
		String name = loc.logisticsname;
		// An empty or missing name skips setText, so the row keeps whatever text it already holds.
		if (Strings.isNotEmpty(name)) {
			holder.mTxtName.setText(loc.logisticsname);
		}
		return convertView;
	}

	class ItemLogisticsHolder {
		public TextView mTxtName;
	}
}
