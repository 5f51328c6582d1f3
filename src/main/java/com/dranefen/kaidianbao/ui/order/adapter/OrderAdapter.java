/*
 * Binds each Order to an item_order row and pauses image loading while a list is flung. initView
 * reuses the ItemOrderHolder kept in a recycled row's tag, then writes every field of that row.
 * Empty values clear text or hide the new-price label, so a reused row never keeps an earlier
 * order's content. onScrollStateChanged only takes effect once the adapter is also set as the
 * list's scroll listener.
 */
package com.dranefen.kaidianbao.ui.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.MyBaseAdapter;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.util.DateUtils;
import com.dranefen.kaidianbao.widget.ShadowImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

@SuppressLint("NewApi") public class OrderAdapter extends MyBaseAdapter<Order> implements AbsListView.OnScrollListener {

	public OrderAdapter(Context ctx, ArrayList<Order> list) {
		super(ctx, list);
		// initView reads orders from list by position.
		this.list = list;
	}

	/**
	 * Holds the row's child views bound through InjectView. One is made per inflated row and
	 * stored in its tag.
	 */
	class ItemOrderHolder extends ViewHolder {
		@InjectView(id = R.id.iv_order)
		public ShadowImageView mIvOrder;
		@InjectView(id = R.id.txt_name)
		public TextView mTxtName;
		@InjectView(id = R.id.txt_time)
		public TextView mTxtTime;
		@InjectView(id = R.id.txt_standard)
		public TextView mTxtStandard;
		@InjectView(id = R.id.txt_new_price)
		public TextView mTxtNewPrice;
		@InjectView(id = R.id.txt_num)
		public TextView mTxtNum;
		@InjectView(id = R.id.txt_price)
		public TextView mTxtPrice;
		@InjectView(id = R.id.txt_new_price_key)
		public TextView mTxtNewPriceKey;
		@InjectView(id = R.id.item_layout)
		public RelativeLayout layout;

		public ItemOrderHolder(View v) {
			super(v);
		}
	}

	@Override
	public View initView(int position, View contentView) {
		// A null contentView means no row is available to recycle, so one is inflated and its
		// holder is tagged. Otherwise the holder saved on the reused row is taken back.
		ItemOrderHolder holder = null;
		if (null == contentView) {
			contentView = layoutInflater.inflate(R.layout.item_order, null);
			holder = new ItemOrderHolder(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ItemOrderHolder) contentView.getTag();
		}

		Order order = list.get(position);
		holder.mIvOrder.fetchImage(UrlHelper.buildProductSmallImageUrl(order.goodsphoto));
		String name = order.consigneename;
		// Empty fields clear the recycled row's old text, so no row shows an earlier order's details.
		if (Strings.isNotEmpty(name)) {
			holder.mTxtName.setText(name);
		} else {
			holder.mTxtName.setText("");
		}
		String time = order.ordertime;
		if (Strings.isNotEmpty(time)) {
			holder.mTxtTime.setText(DateUtils.toMMDD(time));
		} else {
			holder.mTxtTime.setText("");
		}
		String goodstitle = order.goodstitle;
		if (Strings.isNotEmpty(goodstitle)) {
			holder.mTxtStandard.setText(goodstitle);
		} else {
			holder.mTxtStandard.setText("");
		}
		String goodsnumber = order.goodsnumber;
		if(Strings.isNotEmpty(goodsnumber)) {
			String specification = order.specification;
			if(Strings.isNotEmpty(specification)){
				// Specification goes inside the count, e.g. goodsnumber "3" and specification "L"
				// give "3(L)件" in the colored span.
				holder.mTxtNum.setText(Html.fromHtml("数量 :  <font color=\"#616161\">"+ String.format(goodsnumber + "(%s)件", order.specification)+"</font>"));
			}else{
				holder.mTxtNum.setText(Html.fromHtml("数量 :  <font color=\"#616161\">"+ goodsnumber + "件"+"</font>"));
			}
		} else {
			holder.mTxtNum.setText("");
		}
		String totalprice = order.totalprice;
		String newprice = order.newprice;
		// Paint flags are set in both branches because the TextView is recycled. A row that struck
		// through an earlier total has the strike removed when the next order has no new price.
		if (Strings.isNotEmpty(totalprice )) {
			holder.mTxtPrice.setText("¥" + totalprice);
			if(Strings.isNotEmpty(newprice)) {
				holder.mTxtPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.mTxtNewPriceKey.setVisibility(View.VISIBLE);
				holder.mTxtNewPrice.setText("¥" + newprice);
			} else {
				holder.mTxtPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				holder.mTxtNewPriceKey.setVisibility(View.GONE);
				holder.mTxtNewPrice.setText("");
			}
		} else {
			holder.mTxtPrice.setText("");
			holder.mTxtNewPriceKey.setVisibility(View.GONE);
			holder.mTxtNewPrice.setText("");
		}
		return contentView;
	}

	/**
	 * A fling pauses the shared ImageLoader, so image work waits until the fling ends. Any other
	 * state resumes it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			ImageLoader.getInstance().pause();
			break;

		default:
			ImageLoader.getInstance().resume();
			break;
		}
	}

	/**
	 * Only scroll state changes matter here; positions reported during scrolling are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
