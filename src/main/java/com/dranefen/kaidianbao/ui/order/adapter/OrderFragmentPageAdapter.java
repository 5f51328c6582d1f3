/*
 * Supplies three order-list tabs to a ViewPager: position 1 is PaymentDue, 2 is Shipment, and 0 or
 * any other position is PaymentMade. getItem caches each fragment by position, so asking for the
 * same position again returns the same instance. FragmentStatePagerAdapter may still save and drop
 * a page's state when it leaves view.
 */
package com.dranefen.kaidianbao.ui.order.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dranefen.kaidianbao.enums.OrderListType;
import com.dranefen.kaidianbao.ui.order.fragment.OrderListFragment;

import java.util.HashMap;

public class OrderFragmentPageAdapter extends FragmentStatePagerAdapter {
	private HashMap<Integer, OrderListFragment> maps = null;
	public OrderFragmentPageAdapter(FragmentManager fm) {
		super(fm);
		maps = new HashMap<Integer, OrderListFragment>();
	}

	@Override
	public Fragment getItem(int position) {
		OrderListFragment ret = maps.get(Integer.valueOf(position));
		if (null == ret) {
			OrderListType type = OrderListType.PaymentMade;
			if (1 == position) {
				type = OrderListType.PaymentDue;
			} else if (2 == position) {
				type = OrderListType.Shipment;
			}
			ret = OrderListFragment.newInstance(type);
			maps.put(position, ret);
		}
		return ret;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
