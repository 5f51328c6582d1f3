/*
 * Adds, renames or deletes one goods category through a server call and mirrors the outcome in
 * CategoryManager. The "GoodsType" extra decides the mode: null means add, with the delete button
 * hidden; a Category means edit, with its name prefilled. Each submit shows the wait dialog and
 * starts one API object with this activity as listener, and the callbacks move to the UI thread to
 * close the dialog and show a toast. On success the activity sets RESULT_FIRST_USER and finishes;
 * pressing back on the dialog cancels any pending call.
 */
package com.dranefen.kaidianbao.ui.product.classify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.DeleteGoodsTypeApi;
import com.dranefen.kaidianbao.restapi.InputGoodsTypeApi;
import com.dranefen.kaidianbao.restapi.UpdateGoodsTypeApi;
import com.dranefen.kaidianbao.util.ResourceUtils;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.Strings;

public class OperateClassifyActivity extends BaseActivity implements
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
		BaseRestApi.BaseRestApiListener, DialogInterface.OnKeyListener,
		Handler.Callback {

	private NavBar mTitBar; // 标题
	private EditText classify_name; // 类别名称
	private Button del_classify; // 删除按钮
	/**
	 * Null in add mode; after a successful add it is replaced by the category held by
	 * InputGoodsTypeApi.
	 */
	private Category goodsType; // 需要修改的类别
	/**
	 * Measured on each global layout to size del_classify_layout.
	 */
	private View view; // 用于改变del_classify_layout大小
	private RelativeLayout del_classify_layout; // 修与删除按钮父容器

	/**
	 * Each API field keeps the last call of its kind so the dialog key handler and onDestroy can
	 * cancel it or detach its listener.
	 */
	private InputGoodsTypeApi inputGoodsTypeApi;
	private UpdateGoodsTypeApi updateGoodsTypeApi;
	private DeleteGoodsTypeApi deleteGoodsTypeApi;

	private CustomProgressDialog waitDialog;
	/**
	 * Bound to this activity's handleMessage; used here only to post the delayed resize.
	 */
	protected Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_classify_operate);

		/* 为修改数据是取得要修改的类别,如果是添加则为null */
		goodsType = (Category) getIntent().getSerializableExtra("GoodsType");

		initView();
		initData();
		registerListener();
	}

	private void initView() {
		view = findViewById(R.id.view);
		del_classify_layout = (RelativeLayout) findViewById(R.id.del_classify_layout);
		mTitBar = (NavBar) findViewById(R.id.nav_bar);
		classify_name = (EditText) findViewById(R.id.classify_name);
		del_classify = (Button) findViewById(R.id.del_classify);

		waitDialog = new CustomProgressDialog(this);
	}

	private void initData() {
		waitDialog.setMessage("请求中…");

		if (goodsType == null) {
			mTitBar.setTitle(R.string.classify_add_tit);
		} else {
			mTitBar.setTitle(R.string.classify_operate_tit);
		}

		if (goodsType == null) {
			del_classify.setVisibility(View.GONE);
		} else {
			classify_name.setText(goodsType.goodsTypeName);
			// Places the cursor after the prefilled name, e.g. at index 4 for a 4-character name.
			classify_name.setSelection(classify_name.getText().toString()
					.length());
		}
	}

	private void registerListener() {
		mTitBar.registerBackButtonListener(this);
		// The right nav text becomes the submit action handled in onClick.
		mTitBar.registerRightTextListener(this,
				getString(R.string.feedbackactivity_submit));
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		del_classify.setOnClickListener(this);

		// Lets the back key on the wait dialog cancel the pending request.
		waitDialog.setOnKeyListener(this);
	}

	private void unregisterListener() {
		// The dialog is cancelled and dropped only if showing; API listeners are cleared so late
		// callbacks no longer reach this activity.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
			waitDialog = null;
		}

		if (inputGoodsTypeApi != null) {
			inputGoodsTypeApi.setListener(null);
			inputGoodsTypeApi = null;
		}

		if (updateGoodsTypeApi != null) {
			updateGoodsTypeApi.setListener(null);
			updateGoodsTypeApi = null;
		}

		if (deleteGoodsTypeApi != null) {
			deleteGoodsTypeApi.setListener(null);
			deleteGoodsTypeApi = null;
		}

		mTitBar.registerBackButtonListener(null);
		mTitBar.registerRightTextListener(null, "");
		view.getViewTreeObserver().addOnGlobalLayoutListener(null);
		del_classify.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitBar.mTxtLeft) {
			finish();
		} else if (v == mTitBar.mTxtRight) {
			String classifyName = classify_name.getText().toString();
			// An empty name blocks the request; only a toast appears and the wait dialog is not
			// shown.
			if (Strings.isEmpty(classifyName)) {
				ToastManager.manager
						.show(mContext, R.string.classify_alert_nul);
			} else {
				waitDialog.show();
				if (goodsType == null) {
					inputGoodsTypeApi = new InputGoodsTypeApi(classifyName);
					inputGoodsTypeApi.setListener(this);
					inputGoodsTypeApi.call();
				} else {
					// The update API takes parallel lists of codes and names; here each holds one
					// entry, the code turned into a string by concatenating it with "".
					List<String> goodsTypeListCode = new ArrayList<String>();
					goodsTypeListCode.add("" + goodsType.goodsTypecode);
					List<String> goodsTypeListName = new ArrayList<String>();
					goodsTypeListName.add(classifyName);
					updateGoodsTypeApi = new UpdateGoodsTypeApi(
							goodsTypeListCode, goodsTypeListName);
					updateGoodsTypeApi.setListener(this);
					updateGoodsTypeApi.call();
				}
			}
		} else if (v == del_classify) {
			waitDialog.show();
			List<String> list = new ArrayList<String>();
			// Reachable only in edit mode, because the button is hidden when goodsType is null.
			list.add("" + goodsType.goodsTypecode);
			deleteGoodsTypeApi = new DeleteGoodsTypeApi(list);
			deleteGoodsTypeApi.setListener(this);
			deleteGoodsTypeApi.call();
		}
	}

	@Override
	public void onGlobalLayout() {
		// Posted with a 1 ms delay so the params are applied outside the layout callback; the
		// layout gets the root width and the view height minus 50 dp, e.g. a 600 px view with 50
		// dp equal to 100 px gives 500 px.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						view.getRootView().getWidth(),
						view.getHeight()
								- ResourceUtils.dpToPx(mContext, 50));
				del_classify_layout.setLayoutParams(params);
			}
		}, 1);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only requests that are still running are cancelled; finished ones are left alone.
			if (inputGoodsTypeApi != null && !inputGoodsTypeApi.isCompleted()) {
				inputGoodsTypeApi.cancel();
			}

			if (updateGoodsTypeApi != null && !updateGoodsTypeApi.isCompleted()) {
				updateGoodsTypeApi.cancel();
			}

			if (deleteGoodsTypeApi != null && !deleteGoodsTypeApi.isCompleted()) {
				deleteGoodsTypeApi.cancel();
			}

			waitDialog.cancel();
		}

		// Returning false leaves the key to the dialog's own handling too.
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No messages are consumed here.
		return false;
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		// Callbacks may arrive off the main thread, so dialog, toast and CategoryManager work is
		// moved onto it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog.cancel();
				if (object instanceof InputGoodsTypeApi) {
					ToastManager.manager.show(mContext,
							R.string.classify_add_suc);
					goodsType = ((InputGoodsTypeApi) object).goodsType;
					CategoryManager.getInstance().addCategory(goodsType);
				} else if (object instanceof UpdateGoodsTypeApi) {
					ToastManager.manager.show(mContext,
							R.string.classify_update_suc);
					// The new name is read from the field as it is now, then written into the
					// shared category.
					goodsType.goodsTypeName = classify_name.getText()
							.toString();
					CategoryManager.getInstance().updateCategory(goodsType);
				} else if (object instanceof DeleteGoodsTypeApi) {
					ToastManager.manager.show(mContext,
							R.string.classify_del_suc);
					CategoryManager.getInstance().deleteCategory(goodsType);
				}
				// ClassifyManagerActivity reloads its list when it sees this result code.
				setResult(Activity.RESULT_FIRST_USER);
				finish();
			}
		});
	}

	@Override
	public void onFailed(final BaseRestApi object, RestApiCode code,
			String message) {
		// Failure and timeout both go through onError with a null exception, so the user sees the
		// same failure toast for each.
		onError(object, null);
	}

	@Override
	public void onError(final BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog.cancel();
				if (object instanceof InputGoodsTypeApi) {
					ToastManager.manager.show(mContext,
							R.string.classify_add_fai);
				} else if (object instanceof UpdateGoodsTypeApi) {
					ToastManager.manager.show(mContext,
							R.string.classify_update_fai);
				} else if (object instanceof DeleteGoodsTypeApi) {
					ToastManager.manager.show(mContext,
							R.string.classify_del_fai);
				}
			}
		});
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A cancelled call only closes the dialog, with no toast and no result set.
				waitDialog.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Detaches API and view listeners before teardown.
		unregisterListener();
		super.onDestroy();
	}

}
