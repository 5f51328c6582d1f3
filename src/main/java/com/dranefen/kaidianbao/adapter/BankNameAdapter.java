/*
 * List adapter that shows each string of its list as one item_loc row. MyBaseAdapter calls
 * initView for each position, and the row's holder is kept in the view's tag so recycled rows
 * reuse it instead of creating a new one.
 */
package com.dranefen.kaidianbao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.util.Strings;

import java.util.ArrayList;

public class BankNameAdapter extends MyBaseAdapter<String> {

	public BankNameAdapter(Context mContext, ArrayList<String> list) {
		super(mContext, list);
		this.list = list;
	}

	@Override
	public View initView(int position, View convertView) {
		ItemLogisticsHolder mBankHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_loc, null);
			mBankHolder = new ItemLogisticsHolder();
			convertView.setTag(mBankHolder);
		} else {
			mBankHolder = (ItemLogisticsHolder) convertView.getTag();
		}

		mBankHolder.mTxtName = (TextView) convertView.findViewById(R.id.txt_loc_name);

		String name = list.get(position);
		// A null or empty name skips setText.
		if (Strings.isNotEmpty(name)) {
			mBankHolder.mTxtName.setText(name);
		}

		return convertView;
	}

	class ItemLogisticsHolder {
		public TextView mTxtName;
	}
}
