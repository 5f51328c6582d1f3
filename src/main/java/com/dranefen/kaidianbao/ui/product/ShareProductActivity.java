/*
 * Shows one product's title and first photo and lets the user share the product page to one of
 * five social platforms. The list built in initListener and the position switch in onItemClick
 * must keep the same order, because each row index selects a platform. The sharing itself is
 * handed to AppContext.showShare. This activity listens for the start_share and end_share
 * notifications to show and hide a progress dialog. Leaving through the nav back button returns
 * RESULT_OK with operateType 4 to the caller.
 */
package com.dranefen.kaidianbao.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.ShareIconAdapter;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.model.ShareIcon;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import java.util.ArrayList;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class ShareProductActivity extends BaseActivity implements AdapterView.OnItemClickListener, NotificationListener {

    @InjectView(id = R.id.share_nav_bar)
    private NavBar mNavBar;
    @InjectView(id = R.id.iv_product_icon)
    private ShadowImageView mIvProduct;
    @InjectView(id = R.id.text_desc)
    private TextView mTxtDesc;
    @InjectView(id = R.id.listview)
    private ListView mListview;
    @InjectView(id = R.id.product_layout)
    private RelativeLayout product_layout;

    private ShareIconAdapter adapter;

    /**
     * Product passed in the intent; when it is missing, no share rows, image, dialog or
     * notification listeners are set up.
     */
    private Goods good;
    /**
     * First holds the raw name of the first photo, then the small-image URL built from it, which
     * is the one sent when sharing.
     */
    private String url;
    private String content;
    private String good_url;
    /**
     * Intent extra that decides how the hardware back key leaves the screen.
     */
    private int current;

    private CustomProgressDialog waitDialog;

    @Override
    public void onPreInject() {
        setContentView(R.layout.avtivity_share_product);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = "分享商品";
        initListener();
    }

    private void initListener() {
        mNavBar.registerBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        mNavBar.registerRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showProductPreviewActivity(ShareProductActivity.this, good);
            }
        }, "预览");
        mNavBar.setTitle("分享商品");

        product_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showProductPreviewActivity(ShareProductActivity.this, good);
            }
        });
        good = (Goods) getIntent().getSerializableExtra("good");
        current = getIntent().getIntExtra("current", 0);
        // Everything below depends on the product, so when the extra is missing only the nav bar
        // and the product layout respond.
        if (good != null) {
            if (Strings.isNotEmpty(good.goodstitle)) {
                mTxtDesc.setText(good.goodstitle);
            }

            String photos = good.photo;
            if (Strings.isNotEmpty(photos)) {
                // Only the first entry of a comma-separated list is shown, so "a.jpg,b.jpg" uses
                // "a.jpg".
                String[] photo = photos.split(",");
                url = photo[0];
                if (Strings.isNotEmpty(url)) {
                    mIvProduct.fetchImage(UrlHelper.buildProductSmallImageUrl(url));
                } else {
                    mIvProduct.setImageResource(R.drawable.defunct_r_bg_img);
                }
            }
            ArrayList<ShareIcon> list = new ArrayList<ShareIcon>();
            ShareIcon wechat = new ShareIcon(getString(R.string.shareproductfragment_wechat), R.drawable.ic_wechat);
            ShareIcon wechat_friend = new ShareIcon(getString(R.string.shareproductfragment_friend), R.drawable.ic_wechat_friend);
            ShareIcon qq = new ShareIcon(getString(R.string.shareproductfragment_qq), R.drawable.ic_qq);
            ShareIcon zone = new ShareIcon(getString(R.string.shareproductfragment_zone), R.drawable.ic_zone);
            ShareIcon sina = new ShareIcon(getString(R.string.shareproductfragment_sina), R.drawable.ic_sina);
            // The order added here fixes the row positions, which must stay aligned with the
            // platform switch in onItemClick.
            list.add(wechat);
            list.add(wechat_friend);
            list.add(qq);
            list.add(zone);
            list.add(sina);

            good_url = UrlHelper.getGoodUrl(good.id);
            LogManager.d(good_url);
            // The share text is the title shown on screen, with a fixed fallback line when the
            // product has no title.
            content = mTxtDesc.getText().toString();
            if (Strings.isEmpty(content)) {
                content = "亲，本商品有语音描述哦！";
            }

            url = UrlHelper.buildProductSmallImageUrl(url);
            adapter = new ShareIconAdapter(mContext, list);
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(this);

            // Registered only when a product exists, so waitDialog is always created whenever
            // these notifications can arrive.
            MyNotificationManager.manager.addListener(NotificationKeys.start_share, this);
            MyNotificationManager.manager.addListener(NotificationKeys.end_share, this);
            waitDialog = new CustomProgressDialog(mContext);
            waitDialog.setMessage("正在分享...");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // current 为 0 时把结果返回给上一个界面，否则直接关闭
            if (current == 0) {
                back();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets RESULT_OK with operateType 4 before closing. The nav back button comes here, and so
     * does the back key when current is 0.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("operateType", 4);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each position maps to one platform. For Sina Weibo the product URL is also appended directly
     * to the text, so "Tea set" becomes "Tea set" followed at once by the link. Every click also
     * logs the share statistics event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                AppContext.showShare(false, Wechat.NAME, good_url, url, content, false, mIvProduct);
                break;
            case 1:
                AppContext.showShare(false, WechatMoments.NAME, good_url, url, content, false, mIvProduct);
                break;
            case 2:
                AppContext.showShare(false, QQ.NAME, good_url, url, content, false, mIvProduct);
                break;
            case 3:
                AppContext.showShare(false, QZone.NAME, good_url, url, content, false, mIvProduct);
                break;
            case 4:
                LogManager.d("good_url=" + good_url);
                AppContext.showShare(false, SinaWeibo.NAME, good_url, url, content + good_url, false, mIvProduct);
                break;
        }
        onEvent(mContext, UmengEvenStatistics.ShareURLEvent.getCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the notification manager it joined in initListener, and
        // cancels the wait dialog if it is still showing when the activity is destroyed.
        MyNotificationManager.manager.removeListener(this);
        product_layout.setOnClickListener(null);
        mListview.setOnItemClickListener(null);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    @Override
    public void onNotification(String notificationKey, NotificationListener.Notification notification) {
        // waitDialog exists here because these keys are registered only after initListener creates
        // it.
        if (notificationKey.equals(NotificationKeys.start_share)) {
            waitDialog.show();
        } else if (notificationKey.equals(NotificationKeys.end_share)) {
            waitDialog.cancel();
        }
    }
}
