/*
 * Full-width popup, 450 dp tall, holding a list from photo_list_pop whose row clicks go to the
 * listener passed in. The constructor sets it up completely, and callers supply rows through
 * setAdapter before showing it. A touch listener on the root closes the popup when a tap ends
 * above the list.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.util.ResourceUtils;

public class PhotoListPopupWindow extends PopupWindow {
	private View mMenuView;
	private ListView mListView;

	public PhotoListPopupWindow(Activity context,
			AdapterView.OnItemClickListener mItemClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.photo_list_pop, null);
		mListView = (ListView) mMenuView.findViewById(R.id.listview);
		mListView.setOnItemClickListener(mItemClickListener);
		// 设置弹出窗体的View
		setContentView(mMenuView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ResourceUtils.dpToPx(context, 450));
		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// 点击列表上方的区域时关闭弹出窗体
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is in the root view's coordinates, and so is event.getY here. A smaller y
				// means the finger lifted in the area above the list.
				int height = mMenuView.findViewById(R.id.listview).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true lets the root keep receiving the rest of the gesture, so the
				// ACTION_UP that closes the popup arrives.
				return true;
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mListView.setOnItemSelectedListener(listener);
	}

}
