/*
 * Inflates the product layout as this fragment's view, with no data binding or listeners; the view
 * is built without attaching it to the container.
 */
package com.dranefen.kaidianbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.fragment.BaseFragment;

public class HomeProductFragment extends BaseFragment {
	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_product, null);
		return view;
	}
}
