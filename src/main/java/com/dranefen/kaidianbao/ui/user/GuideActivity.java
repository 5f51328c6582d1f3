/*
 * Runs the onboarding pager of four inflated pages, with a three-dot indicator for the first
 * three, and on the last page's button either opens FirstLoginActivity or logs in automatically
 * with the stored phone number and password. The starting page comes from the "index" intent
 * extra. Login goes through LoginApi with a progress dialog: success opens the main screen and
 * records the login in Workspace, while failure, error, timeout, cancellation or no network send
 * the user to the login screen.
 */
package com.dranefen.kaidianbao.ui.user;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.GuideAdapter;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,BaseRestApi.BaseRestApiListener {
    private Button mBtExperience;
    private ArrayList<View> list;
    private ViewPager mPager;
    /**
     * Starting page from the "index" extra, 0 when absent.
     */
    private int index;
    private GuideAdapter adapter;
    private ArrayList<ImageView> mPointViews;
    private LinearLayout mPointPanel;

    private CustomProgressDialog waitDialog;
    private LoginApi loginApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mPageName="注册登录";
        findViewById();
        initListener();
    }

    private void findViewById(){
        mPager= (ViewPager) findViewById(R.id.viewpager);
        mPointPanel= (LinearLayout) findViewById(R.id.guide_point_panel);
        index=getIntent().getIntExtra("index",0);
    }
    private void initListener(){
        list=new ArrayList<>();
        View view1= LayoutInflater.from(mContext).inflate(R.layout.guide_view1, null);
        View view2= LayoutInflater.from(mContext).inflate(R.layout.guide_view2, null);
        View view3= LayoutInflater.from(mContext).inflate(R.layout.guide_view3, null);
        View view4= LayoutInflater.from(mContext).inflate(R.layout.guide_view4, null);
        // The button belongs to the fourth page's inflated view, so it is looked up there rather
        // than in the activity layout.
        mBtExperience= (Button) view4.findViewById(R.id.bt_experience);
        mBtExperience.setOnClickListener(this);
        list.add(view1);
        list.add(view2);
        list.add(view3);
        list.add(view4);
        adapter=new GuideAdapter(list);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(index);
        // Dots exist only for pages 0 to 2, and initPoint indexes them by the current page, so it
        // is called only when the start page is one of those.
        if (index<3) {
            initPoint();
        }
        waitDialog=new CustomProgressDialog(this);
        waitDialog.setMessage(getString(R.string.loginactivity_loging));

        //点击后退键取消加载
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Besides cancelling the login, back sends the user to the login screen; returning
                // false leaves the dialog's default key handling in place.
                if (keyCode==KeyEvent.KEYCODE_BACK) {
                    loginApi.cancel();
                    waitDialog.cancel();
                    UIHelper.showLoginActivity(GuideActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * 初始化轮播图的数量点
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initPoint() {
        // Old dots are removed first so each call leaves exactly three; this runs on every
        // selection of pages 0 to 2.
        if (mPointPanel.getChildCount() != 0) {
            mPointPanel.removeAllViews();
        }
        mPointViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // 信息点
            ImageView imgView = new ImageView(this);
            imgView.setImageResource(R.drawable.page_menu_point_select);
            // Dots are dimmed to 0.6 only on API 12 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                imgView.setAlpha(0.6f);
            }
            imgView.setPadding(6, 5, 6, 5);
            mPointViews.add(imgView);
            mPointPanel.addView(imgView);
        }
        // The current page's dot gets a different drawable to mark it, e.g. on page 1 the second
        // dot; callers keep the current item below 3 so the index is in range.
        mPointViews.get(mPager.getCurrentItem()).setImageResource(
                R.drawable.guide_page_menu_point_select);

    }
    @Override
    public void onClick(View view) {
        if (view==mBtExperience){
        // An empty stored password, as left by a password reset, means no auto-login: the
        // first-login screen opens and finish takes the guide off the back stack.
        if (Workspace.globalPreference().password().isEmpty()) {
            Intent intent=new Intent(this,FirstLoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            doLogin(Workspace.globalPreference().phoneNumber(),Workspace.globalPreference().password());
        }
            // The analytics event is logged on both branches.
            onEvent(mContext, UmengEvenStatistics.StandGuide.getCode());
    }
    }
    /**
     * Without a network the user goes straight to the login screen; otherwise the request starts
     * and the dialog shows until a callback cancels it.
     */
    private void doLogin(final String accountcode,String pwd) {
        if (NetworkUtil.checkNetworkType(GuideActivity.this) == 0) {
            ToastManager.manager.createCenterToast(GuideActivity.this, R.string.obligationfragment_check_net,Toast.LENGTH_SHORT);
            UIHelper.showLoginActivity(GuideActivity.this);
        } else {
            loginApi=new LoginApi(accountcode,pwd,mContext);
            loginApi.setListener(this);
            loginApi.call();
            waitDialog.show();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 3 is the last page with the experience button, where the dot panel is hidden.
        if (position >= 3) {
            mPointPanel.setVisibility(View.GONE);
        } else {
            mPointPanel.setVisibility(View.VISIBLE);
            initPoint();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSuccessed(BaseRestApi object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.cancel();
                UIHelper.showMainActivity(GuideActivity.this);
                // Hands the completed LoginApi to Workspace.onLogin to record the login.
                Workspace.onLogin(loginApi);

            }
        });
    }

    @Override
    public void onFailed(BaseRestApi object, RestApiCode code, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.manager.show(GuideActivity.this,"登录失败");
                UIHelper.showLoginActivity(GuideActivity.this);
                waitDialog.cancel();
            }
        });
    }

    @Override
    public void onError(BaseRestApi object, Exception ex) {
        // Error and timeout reuse onFailed with null code and message, which onFailed does not
        // read, so all three show the same toast and open the login screen.
        onFailed(object,null,null);
    }

    @Override
    public void onTimeout(BaseRestApi object) {
        onFailed(object,null,null);
    }

    @Override
    public void onCancelled(BaseRestApi object) {
        // Unlike onFailed, a cancelled login shows no toast before opening the login screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.cancel();
                UIHelper.showLoginActivity(GuideActivity.this);
            }
        });
    }
}
