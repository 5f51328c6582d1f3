/*
 * Pages a ViewPager through a list of OrderListFragment objects supplied by the caller, one page
 * per element in list order. The list is kept by reference, not copied, so the page count follows
 * its size at each getCount call.
 */
package com.dranefen.kaidianbao.ui.order.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranefen.kaidianbao.ui.order.fragment.OrderListFragment;

import java.util.ArrayList;

public class PageFragment extends FragmentPagerAdapter{
	private ArrayList<OrderListFragment> pagerList;
	
	
	public PageFragment(FragmentManager fm,
			ArrayList<OrderListFragment> list) {
		super(fm);
		this.pagerList = list;
	}

	@Override
	public Fragment getItem(int postion) {
		return pagerList.get(postion);
	}

	@Override
	public int getCount() {
		return pagerList.size();
	}

}
