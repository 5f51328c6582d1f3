/*
 * Shows every category held by CategoryManager in a list and lets the user either pick one or open
 * it for editing. onCreate finds the views, builds the adapter and then wires the listeners, and
 * onDestroy removes them. The boolean extra "OP" chooses the mode: when true a tap returns the
 * chosen Category to the caller, otherwise it opens the update screen. A RESULT_FIRST_USER result
 * from a child screen rebuilds the list.
 */
package com.dranefen.kaidianbao.ui.product.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private NavBar mTitBar; // 标题
	private ListView classify_list; // 类别
	private RelativeLayout add_classify_bar;

	/**
	 * Snapshot taken in initData; list row positions index straight into it, so it must be rebuilt
	 * together with the adapter.
	 */
	private ArrayList<Category> goodsTypelise;
	/**
	 * Pick mode flag read from the "OP" extra, false when absent.
	 */
	private boolean OP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_classify_manager);

		initView();
		initData();
		registerListener();
	}

	private void initView() {
		mTitBar = (NavBar) findViewById(R.id.nav_bar);
		add_classify_bar = (RelativeLayout) findViewById(R.id.add_classify_bar);
		classify_list = (ListView) findViewById(R.id.classify_list);
	}

	private void initData() {
		mTitBar.setTitle(R.string.classify_manager_tit);
		OP = getIntent().getBooleanExtra("OP", false);

		goodsTypelise = CategoryManager.getInstance().categoriesArray();

		// Each row is a one-key map; SimpleAdapter copies the "classify_name" value into
		// R.id.classify_name of item_classify.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < goodsTypelise.size(); i++) {
			Category goodsType = goodsTypelise.get(i);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("classify_name", goodsType.goodsTypeName);
			list.add(item);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, list,
				R.layout.item_classify, new String[] { "classify_name" },
				new int[] { R.id.classify_name });

		classify_list.setAdapter(simpleAdapter);
	}

	private void registerListener() {
		mTitBar.registerBackButtonListener(this);
		add_classify_bar.setOnClickListener(this);
		classify_list.setOnItemClickListener(this);
	}

	private void unregisterListener() {
		mTitBar.registerBackButtonListener(null);
		add_classify_bar.setOnClickListener(null);
		classify_list.setOnItemClickListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitBar.mTxtLeft) {
			finish();
		} else if (v == add_classify_bar) {
			UIHelper.showAddClassifyActivity(mContext);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In pick mode the tapped Category goes back under extra key "17" with RESULT_OK;
		// otherwise it and its row index go to the update screen.
		if (OP) {
			Intent intent = new Intent();
			intent.putExtra("17", goodsTypelise.get(position));
			this.setResult(RESULT_OK, intent);
			finish();
		} else {
			UIHelper.showUpdateClassifyActivity(mContext, goodsTypelise.get(position), position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child finishing with RESULT_FIRST_USER triggers
		// a reload whatever the request code.
		switch (resultCode) {
		case Activity.RESULT_FIRST_USER:
			// Rebuilds the adapter from CategoryManager and passes the change on to its own caller.
			initData();
			setResult(Activity.RESULT_FIRST_USER);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Listeners are cleared before the superclass teardown.
		unregisterListener();
		super.onDestroy();
	}

}
