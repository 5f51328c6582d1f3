/*
 * Screen for binding and unbinding Sina Weibo and QZone accounts through ShareSDK. Each platform
 * has a checkable view whose state mirrors Platform.isValid(). Tapping a checked view removes the
 * stored account at once, while tapping an unchecked one starts authorization with an
 * AuthActionListener built on this activity's handler. handleMessage reads the result code, shows
 * a toast and, on success, re-reads the platform to update its checkmark.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.onekeyshare.AuthActionListener;
import com.dranefen.kaidianbao.widget.NavBar;

public class ShareActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private CheckedTextView ctvQzwbt;
    private CheckedTextView ctvXlwbt;
    private NavBar mNavbar;
    /**
     * Created during construction on the main thread with this activity as its callback, so
     * messages sent to it are handled in handleMessage on the UI thread.
     */
    protected Handler handler = new Handler(this);
    private Platform sinaplatform;
    private Platform txplatform;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById();
    }

    /**
     * Sets the page name and nav bar, then finds the two checkable views. registerListener and
     * initData come last because both depend on those fields.
     */
    private void findViewById() {
        mPageName = getResources().getString(R.string.shareactivity_tit);
        mNavbar = (NavBar) findViewById(R.id.nav_bar);
        mNavbar.setTitle(R.string.shareactivity_tit);
        mNavbar.registerBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ctvQzwbt = (CheckedTextView) findViewById(R.id.qq_zone_ic_true);
        ctvXlwbt = (CheckedTextView) findViewById(R.id.sina_weibo_ic_true);
        registerListener();
        initData();
    }

    private void registerListener() {
        ctvQzwbt.setOnClickListener(this);
        ctvXlwbt.setOnClickListener(this);
    }

    /**
     * Caches both Platform objects for onClick and sets each checkmark from whether a valid
     * authorization is stored.
     */
    private void initData() {
        sinaplatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        txplatform = ShareSDK.getPlatform(this, QZone.NAME);

        ctvQzwbt.setChecked(txplatform.isValid());
        ctvXlwbt.setChecked(sinaplatform.isValid());
    }

    @Override
    public void onClick(View v) {
        // Unbinding is local and immediate, so the checkmark is cleared here. Binding finishes
        // later, so the checkmark is only set from handleMessage.
        if (v == ctvXlwbt) {
            if (sinaplatform.isValid()) {
                sinaplatform.removeAccount();
                ctvXlwbt.setChecked(false);
            } else {
                sinaplatform.setPlatformActionListener(new AuthActionListener(handler));
                sinaplatform.authorize();
            }
        }

        if (v == ctvQzwbt) {
            // QZone is fetched again on each tap, replacing the instance cached in initData.
            txplatform = ShareSDK.getPlatform(this, QZone.NAME);
            if (txplatform.isValid()) {
                txplatform.removeAccount();
                ctvQzwbt.setChecked(false);
            } else {
                txplatform.authorize();
            }
            txplatform.setPlatformActionListener(new AuthActionListener(handler));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }

    private void unregisterListener() {
        ctvQzwbt.setOnClickListener(null);
        ctvXlwbt.setOnClickListener(null);
    }

    /**
     * msg.obj carries the Platform, arg1 the outcome code, and arg2 an action value that
     * AppContext turns into a label. Returning false lets the Handler also run its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Platform pm = (Platform) msg.obj;
        String text = AppContext.actionToString(msg.arg2);
        switch (msg.arg1) {
            // Success has no break, so after its toast it falls into the default branch and
            // refreshes the checkmark. Failure and cancel only show a toast, and any other code
            // only refreshes.
            case 1: { // 成功
                text = pm.getName() + " completed at " + text;
                Toast.makeText(this, R.string.shareactivity_banding_suc, Toast.LENGTH_SHORT).show();
            }
            default: { // 获取数据更新界面
                showBinding(pm);
            }
            break;
            case 2: { // 失败
                text = pm.getName() + " caught error at " + text;
                Toast.makeText(this, R.string.shareactivity_banding_fal, Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: { // 取消
                text = pm.getName() + " canceled at " + text;
                Toast.makeText(this, R.string.shareactivity_banding_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    /**
     * Returns early on null. It matches the platform by name so one method serves both checkmarks,
     * and it ignores any other platform.
     */
    private void showBinding(Platform pm) {
        if (pm == null) return;
        String pmName = pm.getName();
        if (SinaWeibo.NAME.equals(pmName)) {
            ctvXlwbt.setChecked(pm.isValid());
        } else if (QZone.NAME.equals(pmName)) {
            ctvQzwbt.setChecked(pm.isValid());
        }
    }
}
