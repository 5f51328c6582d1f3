/*
 * Adapter that shows each Category as its type name followed by its count in parentheses, in an
 * item_classify_checked row, and recycles rows through a holder kept in the view tag.
 */
package com.dranefen.kaidianbao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.util.Strings;

import java.util.ArrayList;

/**
 * 
 * 描述：类型
 */
public class ClassifyNameAdapter extends MyBaseAdapter<Category> {

	public ClassifyNameAdapter(Context mContext, ArrayList<Category> list) {
		super(mContext, list);
	}

	@Override
	public View initView(int position, View convertView) {
		
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_classify_checked, null);
			holder = new ItemHolder();
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.mTxtName = (TextView) convertView.findViewById(R.id.txt_loc_name);
		
		Category goodType = list.get(position);
		if (goodType != null) {
			
			int num = goodType.num;
			if (Strings.isNotEmpty(goodType.goodsTypeName)) {
				// For example, the name "Shoes" with num 12 is shown as "Shoes(12)". A null
				// Category or an empty name skips setText.
				holder.mTxtName.setText(String.format("%s(%s)", goodType.goodsTypeName,num));
			}
			
		}

		return convertView;
	}

	class ItemHolder {
		public TextView mTxtName;
	}
	
}
