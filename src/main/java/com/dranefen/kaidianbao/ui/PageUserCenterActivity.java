/*
 * Shows the shop owner's "mine" page. On every resume it fills the logo, name and a shortened shop
 * address from the stored user session, then requests fresh shop info through GetShopInfoApi; the
 * success callback repaints the name and logo on the UI thread. Taps on the rows lead to copying
 * the address, the in-app browser, sharing, a password-gated wallet, settings, the about list, or
 * a logout confirmation. A listener on NotificationKeys.news_list toggles the "new" marker on the
 * about row, and each refresh also recomputes that marker. Listeners added in onCreate are removed
 * again in onDestroy.
 */
package com.dranefen.kaidianbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.IntentKey;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.GetShopInfoApi;
import com.dranefen.kaidianbao.ui.mine.AboutListActivity;
import com.dranefen.kaidianbao.ui.mine.SetupActivity;
import com.dranefen.kaidianbao.ui.user.FirstLoginActivity;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.CustomEditDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

public class PageUserCenterActivity extends BaseActivity implements View.OnClickListener, BaseRestApi.BaseRestApiListener,
        NotificationListener {

    private NavBar mNavbar;

    private RelativeLayout shop_;
    private RelativeLayout wallet_;
    private RelativeLayout about_;
    private RelativeLayout setup_;

    private LinearLayout shop_copy;
    private Button mBtExit;

    private Animation animation;

    private ShadowImageView shop_logo;
    private TextView shop_name;
    private TextView shop_url;

    private LinearLayout shop_edit;

    private LinearLayout shop_share;

    private ImageView about_new;

    private RelativeLayout activity_;
    private RelativeLayout test_;
    private ImageView iv_icon_activity;
    private GetShopInfoApi getShopInfoApi;

    /**
     * The order matters: findViewById fills the view fields that both initdata and
     * registerListener dereference, so it must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        findViewById();
        initdata();
        registerListener();
    }

    private void initdata() {
        // The navbar title and mPageName, a field inherited from BaseActivity, get the same string
        // resource.
        mNavbar.setTitle(R.string.usercenteractivity_my);
        mPageName = getString(R.string.usercenteractivity_my);
    }

    private void findViewById() {
        mNavbar = (NavBar) findViewById(R.id.nav_bar);
        mBtExit = (Button) findViewById(R.id.bt_exit);

        shop_ = (RelativeLayout) findViewById(R.id.shop_);
        shop_edit = (LinearLayout) findViewById(R.id.radio_edit);
        shop_copy = (LinearLayout) findViewById(R.id.radio_copy);
        shop_share = (LinearLayout) findViewById(R.id.radio_share);
        wallet_ = (RelativeLayout) findViewById(R.id.wallet_);
        setup_ = (RelativeLayout) findViewById(R.id.setup_);

        about_ = (RelativeLayout) findViewById(R.id.about_);
        activity_ = (RelativeLayout) findViewById(R.id.activity_);
        test_ = (RelativeLayout) findViewById(R.id.test_);
        about_new = (ImageView) findViewById(R.id.about_new);
        iv_icon_activity = (ImageView) findViewById(R.id.iv_icon_activity);

        shop_logo = (ShadowImageView) findViewById(R.id.shop_logo);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_url = (TextView) findViewById(R.id.shop_url);
        // The animation is loaded and started once here, on the activity icon, and is not
        // restarted on resume.
        animation = AnimationUtils.loadAnimation(this, R.anim.activity_animation);
        iv_icon_activity.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    /**
     * The header is rebuilt and re-requested each time the page returns to the foreground, so
     * changes made on other pages show up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 描述：刷新店铺信息.
     */
    private void refreshShop() {
        // A network type of 0 is treated as offline. A toast is shown, the request is skipped, and
        // the about marker is not recomputed on this path.
        if (NetworkUtil.checkNetworkType(mContext) == 0) {
            ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
            return;
        } else {
            // A new API object is made on every refresh. The field keeps only the latest one,
            // which is what unregisterListener detaches.
            getShopInfoApi = new GetShopInfoApi();
            getShopInfoApi.setListener(this);
            getShopInfoApi.call();
            // onNotification ignores both of its arguments, so this call with an empty key and
            // null simply re-evaluates the about-row marker.
            onNotification("", null);
        }
    }

    private void registerListener() {
        // Only the news_list key is subscribed. onNotification will also run for any other key
        // this listener is later added under.
        MyNotificationManager.manager.addListener(NotificationKeys.news_list, this);
        mBtExit.setOnClickListener(this);
        shop_.setOnClickListener(this);
        shop_edit.setOnClickListener(this);
        shop_copy.setOnClickListener(this);
        shop_share.setOnClickListener(this);
        wallet_.setOnClickListener(this);
        setup_.setOnClickListener(this);
        about_.setOnClickListener(this);
        activity_.setOnClickListener(this);
        test_.setOnClickListener(this);
    }

    private void unregisterListener() {
        // Better to remove listener.
        MyNotificationManager.manager.removeListener(this);
        // This is still null if refreshShop never reached the request branch, for example when
        // every resume happened offline.
        if (getShopInfoApi != null) {
            getShopInfoApi.setListener(null);
        }
        mBtExit.setOnClickListener(null);
        shop_.setOnClickListener(null);
        shop_edit.setOnClickListener(null);
        shop_copy.setOnClickListener(null);
        shop_share.setOnClickListener(null);
        wallet_.setOnClickListener(null);
        setup_.setOnClickListener(null);
        about_.setOnClickListener(null);
        activity_.setOnClickListener(null);
        test_.setOnClickListener(null);
    }

    private void initData() {
        String shopPhoto = Workspace.userSession().shopPhoto;
        // A photo counts as absent when it is empty or the literal text "null". In that case the
        // avatar drawable is shown instead of a fetched image.
        if (Strings.isNotEmpty(shopPhoto) && !shopPhoto.equals("null"))
            shop_logo.fetchShopImage(UrlHelper.buildProductImageUrl(shopPhoto), R.drawable.avatar);
        else
            shop_logo.setImageResource(R.drawable.avatar);

        String shopName = Workspace.userSession().shopName;
        // The same empty-or-"null" rule applies to the name, which then shows as blank.
        shop_name.setText(Strings.isNotEmpty(shopName) && !shopName.equals("null") ? shopName : "");

        String shopUrl = UrlHelper.getShopUrl();
        LogManager.d(shopUrl);
        shopUrl = shopUrl.trim().replace("http://", "");
        if (shopUrl.endsWith("/")) {
            shopUrl = shopUrl.substring(0, shopUrl.length() - 1);
        }
        shop_url.setText(shopUrl);

        refreshShop();
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view identity. Tapping the shop row copies the full, unshortened
        // shop URL to the clipboard, not the text shown in shop_url.
        if (view == shop_) {// 我的店铺格子
            onEvent(mContext, UmengEvenStatistics.MineCopy.getCode());
            // 复制
            VersionCompatibilityHelper.copy(mContext, UrlHelper.getShopUrl());
            ToastManager.manager.show(mContext, R.string.shopactivity_copy);

        } else if (view == shop_edit) {
            gotoShopInfo();
        } else if (view == shop_copy) {
            // Despite its field name, shop_copy opens the shop page in the in-app browser.
            UIHelper.showBrowserActivity(mContext, UrlHelper.getShopUrl(), "我的店铺");
        } else if (view == shop_share) {
            gotoShopShare();
        } else if (view == wallet_) {
            gotoBank();
        } else if (view == setup_) {
            gotoSetup();
        } else if (view == about_) {
            gotoAboutList();
        } else if (view == mBtExit) {
            onEvent(mContext, UmengEvenStatistics.MineLogoutEvent.getCode());
            // Logout is not immediate. It waits for the left button of the confirmation dialog,
            // which calls exit.
            showDialog(getString(R.string.usercenteractivity_exit_sure));
        } else if (view == activity_) {
            UIHelper.showBrowserActivity(mContext, UrlHelper.getActivityUrl(), "活动");
        }
    }

    /**
     * The steps run in this order: all tracked activities are finished, the first-login screen is
     * started, and then Workspace.onLogout clears the session.
     */
    private void exit() {
        AppManager.finishAllActivity();
        Intent intent = new Intent(PageUserCenterActivity.this, FirstLoginActivity.class);
        startActivity(intent);
        Workspace.onLogout();
    }

    private void showDialog(String alertxt) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setMessage(alertxt);
        // Only the left button is wired here. Any other button keeps whatever default
        // CustomAlertDialog gives it.
        dialog.registerLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exit();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onSuccessed(BaseRestApi object) {
        // The result is applied through runOnUiThread because the callback may arrive off the main
        // thread. The name and photo are read back from the session, not from the API object, and
        // the name is set without the "null" filtering used in initData.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                shop_name.setText(Workspace.userSession().shopName);
                String photo = Workspace.userSession().shopPhoto;
                if (Strings.isNotEmpty(photo) && !photo.equals("null"))
                    shop_logo.fetchShopImage(UrlHelper.buildProductImageUrl(photo), R.drawable.avatar);
                else
                    shop_logo.setImageResource(R.drawable.avatar);
            }
        });
    }

    @Override
    public void onFailed(BaseRestApi object, RestApiCode code, String message) {
        // Failure and timeout both go through onError, so every problem shows the same toast and
        // the code and message are dropped.
        onError(object, null);
    }

    @Override
    public void onError(BaseRestApi object, Exception e) {
        ToastManager.manager.show(mContext, "获取店铺信息失败");
    }

    @Override
    public void onTimeout(BaseRestApi object) {
        onError(object, null);
    }

    /**
     * A cancelled shop request changes nothing on screen.
     */
    @Override
    public void onCancelled(BaseRestApi object) {

    }

    protected void gotoShopInfo() {// 编辑店铺
        onEvent(mContext, UmengEvenStatistics.MineShopEvent.getCode());
        UIHelper.showShopActivity(mContext, IntentKey.EDITSHOPINFO);
    }

    protected void gotoShopShare() {// 店铺分享点击
        UIHelper.showShareShopActivity(mContext);
        onEvent(mContext, UmengEvenStatistics.ShareShopEvent.getCode());
    }

    /**
     * 进入钱包
     */
    protected void gotoBank() {
        onEvent(mContext, UmengEvenStatistics.MineBankEvent.getCode());
        // The password-type dialog compares the typed text with the session password by plain
        // string equality.
        final CustomEditDialog dialog = new CustomEditDialog(this, CustomEditDialog.Type.password);
        dialog.setMessage(getString(R.string.usercenteractivity_alert));
        dialog.registerLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.getPassword().equals(Workspace.userSession().password)) {// 密码正确则进入钱包
                    dialog.cancel();
                    String um = Workspace.userSession().userName;
                    // After a correct password, an empty userName leads to showWalletActivity and
                    // a non-empty one to showSeeWalletActivity.
                    if (Strings.isEmpty(um)) {
                        UIHelper.showWalletActivity(mContext);
                    } else {
                        UIHelper.showSeeWalletActivity(mContext);
                    }
                } else {
                    // On a wrong password the dialog stays open and shows the error text, and the
                    // user can retry.
                    dialog.setPswAlert(getString(R.string.usercenteractivity_old_pswfal));
                    return;
                }
            }
        });
        dialog.show();
    }

    /**
     * 点击系统设置
     */
    private void gotoSetup() {// 系统设置
        onEvent(mContext, UmengEvenStatistics.AboutUserSetup.getCode());
        Intent i = new Intent(mContext, SetupActivity.class);
        mContext.startActivity(i);
    }

    /**
     * 点击进入关于我们页面
     */
    private void gotoAboutList() {
        onEvent(mContext, UmengEvenStatistics.AboutUserAboutUs.getCode());
        Intent i = new Intent(mContext, AboutListActivity.class);
        mContext.startActivity(i);
    }

    /**
     * 新消息提示
     */
    @Override
    public void onNotification(String notificationKey, NotificationListener.Notification notification) {
        // The about marker is hidden only when the session's updatetime equals the global
        // preference's updateTime and Strategy() is true. In every other case it is visible.
        if (Workspace.userSession().updatetime == Workspace.globalPreference().updateTime()
                && Workspace.globalPreference().Strategy()) {
            about_new.setVisibility(View.INVISIBLE);
        } else {
            about_new.setVisibility(View.VISIBLE);
        }
    }
}
