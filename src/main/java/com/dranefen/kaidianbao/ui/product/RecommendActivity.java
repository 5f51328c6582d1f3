/*
 * Edits the recommendation text for a product. The text is prefilled from the "product_title"
 * extra and returned under the same key with RESULT_OK. The right nav button is enabled only while
 * the text is non-empty, through the TextWatcher callbacks. Cancel and the back key ask for
 * confirmation only when the text differs from the starting one.
 */
package com.dranefen.kaidianbao.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.util.StringUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import org.droidparts.annotation.inject.InjectView;

/**
 * 描述推荐理由界面
 */
@SuppressLint("HandlerLeak")
public class RecommendActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	@InjectView(id = R.id.share_nav_bar)
	private NavBar mNavBar;
	@InjectView(id = R.id.recommend, click = true)
	private EditText recommend;
	/**
	 * Once set to true it is never reset, so later exits keep asking for confirmation.
	 */
	private boolean changed = false;
	private String title;

	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_recommend);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerListener();
		// May be null when the caller passes no text; showDialog handles the null case separately.
		title = getIntent().getStringExtra("product_title");
		if (Strings.isNotEmpty(title)) {
			recommend.setText(title);
		}
	}

	private void registerListener() {
		mNavBar.registerBackTextListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String newTitle = recommend.getText().toString();
				// Only when StringUtil.compareString reports a difference does the flow go to
				// showDialog, which then repeats its own comparison.
				if (!StringUtil.compareString(title, newTitle)) {
					showDialog("确定退出推荐理由编辑吗？");
				} else {
					finish();
				}
			}
		}, getString(R.string.cancel));
		mNavBar.registerRightTextListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// This local shadows the field, so the field keeps the starting text used for
				// change detection.
				String title = recommend.getText().toString();
				if (Strings.isNotEmpty(title)) {
					if (title.length() < 1) {
						ToastManager.manager.show(mContext, R.string.recommendactivity_alert);
					} else {
						intent.putExtra("product_title", title);
						setResult(RESULT_OK, intent);
						RecommendActivity.this.finish();
					}
				} else {
					// 推荐理由为空，提示输入内容
					ToastManager.manager.show(mContext, R.string.recommendactivity_input_context);
				}
			}
		}, getString(R.string.finish));
		mNavBar.setTitle(R.string.recommendactivity_text_desc);
		mPageName = getResources().getString(
				R.string.recommendactivity_text_desc);
		// Disabled here and enabled again by onTextChanged when onCreate then sets a non-empty
		// starting title, because the watcher is already attached by that point.
		mNavBar.mTxtRight.setEnabled(false);
		recommend.addTextChangedListener(this);
	}

	// 内容有改动时弹出确认框，否则直接退出
	private void showDialog(String alertxt) {
		// With no starting title, any non-empty text counts as a change. Otherwise the comparison
		// is exact: for a title "abc", the text "abc " counts as changed.
		if (title == null && !"".equals(recommend.getText().toString())) {
			changed = true;
		} else if (title != null
				&& !recommend.getText().toString().equals(title)) {
			changed = true;
		}

		if (!changed) {
			finish();
		} else {
			final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
			dialog.setMessage(alertxt);
			// Only the left button leaves the screen; closing the dialog any other way keeps the
			// user editing.
			dialog.registerLeftButton(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
					dialog.cancel();
				}
			});

			dialog.show();
		}

	}

	/**
	 * 监听back按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed here: showDialog either finishes or leaves that to the dialog.
			showDialog(getString(R.string.recommendactivity_exit_sure));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		// Checks the full text length after each change, so deleting the last character disables
		// the finish button again.
		if (length == 0) {
			mNavBar.mTxtRight.setEnabled(false);
		} else {
			mNavBar.mTxtRight.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == recommend) {

		}
	}

}
