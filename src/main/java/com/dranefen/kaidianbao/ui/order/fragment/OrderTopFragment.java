/*
 * Inflates the fragment_good_top layout as its view and adds no behaviour beyond BaseFragment;
 * onActivityCreated only passes through to the superclass.
 */
package com.dranefen.kaidianbao.ui.order.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.fragment.BaseFragment;

public class OrderTopFragment extends BaseFragment {
	@Override
	public View onCreateView(Bundle savedInstanceState,
			LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_good_top, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}
