/*
 * Asks for a new price beside the original one and keeps the typed value in a money format.
 * initWidget binds the views and installs a TextWatcher that rewrites the input as it changes. It
 * also makes the right button cancel and log an analytics event. Callers show the old price with
 * setPrice, attach a confirm handler with registerLeftButton and read the result with getPrice.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.umeng.analytics.MobclickAgent;

public class CustomUpdatePriceDialog extends Dialog {

    private TextView mMessage;

    private TextView mBeginPrice;
    private EditText mChangePrice;

    private Button mBtLeft;
    private Button mBtRight;

    public CustomUpdatePriceDialog(Context context) {
        super(context, R.style.CustomEditDialog);
        initWidget();
    }

    private void initWidget() {
        this.setContentView(R.layout.dialog_update_alert);

        mMessage = (TextView) findViewById(R.id.txt_alert_message);

        mBeginPrice = (TextView) findViewById(R.id.iv_begin_price);
        mChangePrice = (EditText) findViewById(R.id.ie_change_price);

        /**
         * 限制最大8位整数，2位小数，小数点为第一位时前面补0
         */
        mChangePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each setText here runs this watcher again on the rewritten text. In the cases traced
            // below, that second pass matches no branch and changes nothing.
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // A lone "." becomes "0.", and the cursor is moved to the end so typing continues
                // after it.
                if (value.length() == 1) {
                    //限制第一位为小数点
                    if (value.charAt(0) == '.') {
                        mChangePrice.setText("0" + value);
                        mChangePrice.setSelection(mChangePrice.length());
                    }
                } else if (value.length() == 9 && !value.contains(".")) {
                    //限制8位整数
                    mChangePrice.setText(value.substring(0, 8));
                    // A ninth digit typed with no decimal point is dropped, so "123456789" becomes
                    // "12345678". Once a point is present this branch no longer applies.
                    mChangePrice.setSelection(mChangePrice.getText().length());
                } else if (value.length() > 3 && value.charAt(value.length() - 4) == '.') {
                    //限制2位小数，超出时，恢复上一状态
                    mChangePrice.setText(value.substring(0, value.length() - 1));
                    // Fires when the point sits fourth from the end, meaning three decimals.
                    // "12.345" has length 6 and a point at index 2, so the last character is cut
                    // to give "12.34".
                    mChangePrice.setSelection(mChangePrice.length());
                }
            }
        });

        mBtLeft = (Button) findViewById(R.id.bt_left);
        mBtRight = (Button) findViewById(R.id.bt_right);
        mBtRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel();
                MobclickAgent.onEvent(AppContext.getInstance(), UmengEvenStatistics.ChangeOrder_AlertCancelEvent.getCode());
            }
        });
    }

    public void setMessage(String message) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);
    }

    public void setMessage(int message) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);
    }

    public void setPrice(String price) {
        // Only the original-price label gets the currency prefix; the editable field starts as the
        // layout defines it.
        mBeginPrice.setText("￥" + price);
    }

    public String getPrice() {
        // Returns the raw text, which may be empty or end with a point such as "12.". Parsing and
        // range checks are left to the caller.
        return mChangePrice.getText().toString();
    }

    /**
     * The int is a string resource id. initWidget puts no listener on the left button, so a
     * register call is the only way it gets a click action.
     */
    public void registerLeftButton(int text, View.OnClickListener onClickListener) {
        mBtLeft.setText(text);
        mBtLeft.setOnClickListener(onClickListener);
        mBtLeft.setVisibility(View.VISIBLE);
    }

    public void registerLeftButton(String text, View.OnClickListener onClickListener) {
        mBtLeft.setText(text);
        mBtLeft.setOnClickListener(onClickListener);
        mBtLeft.setVisibility(View.VISIBLE);
    }

    public void registerLeftButton(View.OnClickListener onClickListener) {
        mBtLeft.setOnClickListener(onClickListener);
        mBtLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the default handler, so the cancel and its analytics event happen only if the new
     * listener does them.
     */
    public void registerRightButton(int text, View.OnClickListener onClickListener) {
        mBtRight.setText(text);
        mBtRight.setOnClickListener(onClickListener);
        mBtRight.setVisibility(View.VISIBLE);
    }

    public void registerRightButton(String text, View.OnClickListener onClickListener) {
        mBtRight.setText(text);
        mBtRight.setOnClickListener(onClickListener);
        mBtRight.setVisibility(View.VISIBLE);
    }

    public void registerRightButton(View.OnClickListener onClickListener) {
        mBtRight.setOnClickListener(onClickListener);
        mBtRight.setVisibility(View.VISIBLE);
    }

}
