/*
 * Fills a list with a single placeholder row that stands in for an empty or failed order list.
 * When isFail is true, the row shows the fail image and a tap anywhere on it sends message 0 to
 * the given handler, leaving the response to the handler's owner. Otherwise it shows the empty
 * image, and its share button posts the tohome notification.
 */
package com.dranefen.kaidianbao.ui.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.util.ResourceUtils;

@SuppressLint("NewApi") public class OrderEmptyAdapter extends BaseAdapter{
	private Handler handler;
	private Context ctx;
	private boolean isFail;
	public OrderEmptyAdapter(Context ctx,boolean isFail,Handler handler) {
		this.ctx = ctx;
		this.isFail = isFail;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
	    // A fresh view is inflated on every call and contentView is ignored, so a listener set for
	    // one mode never carries over to the other.
	    contentView = LayoutInflater.from(ctx).inflate(R.layout.empty_layout, null);
	    // AbsListView.LayoutParams is required for a list row. dpToPx turns 450 dp into pixels for
	    // the screen density.
	    contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ResourceUtils.dpToPx(ctx, 450)));
	    ImageView image = (ImageView) contentView.findViewById(R.id.iv_hint);
	    Button btShare = (Button) contentView.findViewById(R.id.bt_share);
	    
	    if(isFail){
	    	image.setImageResource(R.drawable.status_fail);
	    	contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(0);
				}
			});
	    }else {
	    	image.setImageResource(R.drawable.status_empty);
			btShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyNotificationManager.manager.postNotification(NotificationKeys.tohome);
				}
			});
	    }
		return contentView;
	}

}
