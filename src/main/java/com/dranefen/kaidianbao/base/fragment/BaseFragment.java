package com.dranefen.kaidianbao.base.fragment;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.droidparts.fragment.support.v4.Fragment;

/**
 * Support fragment with droidparts injection: subclasses build their view in
 * onCreateView(Bundle, LayoutInflater, ViewGroup) and get @InjectView fields filled from it.
 */
public class BaseFragment extends Fragment {

	/**
	 * Records the event id with Umeng analytics.
	 */
	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}
}
