/*
 * Gives the same three tabs, in the same order, as OrderFragmentPageAdapter. It is built on
 * FragmentPagerAdapter, which keeps each created fragment in the FragmentManager and only detaches
 * its view when it is off-screen.
 */
package com.dranefen.kaidianbao.ui.order.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranefen.kaidianbao.enums.OrderListType;
import com.dranefen.kaidianbao.ui.order.fragment.OrderListFragment;

import java.util.HashMap;

public class OrderPageAdapter extends FragmentPagerAdapter {
	private HashMap<Integer, OrderListFragment> maps = null;
	public OrderPageAdapter(FragmentManager fm) {
		super(fm);
		maps = new HashMap<Integer, OrderListFragment>();
	}

	@Override
	public Fragment getItem(int position) {
		OrderListFragment ret = maps.get(Integer.valueOf(position));
		// A fragment is created only on a cache miss, and then stored so later calls for that
		// position reuse it.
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
