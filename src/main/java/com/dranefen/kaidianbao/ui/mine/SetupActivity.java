/*
 * Settings screen with two rows. One row opens the share-account binding screen. The other asks
 * for the current password in a dialog, and only then opens the password change screen. Views and
 * click listeners are set up once in onCreate, while the two platform checkmarks are read again
 * from ShareSDK on every resume. A single onClick routes taps by comparing the clicked view with
 * the stored row fields, and the row listeners are cleared again in onDestroy.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.widget.CustomEditDialog;
import com.dranefen.kaidianbao.widget.NavBar;

public class SetupActivity extends BaseActivity implements View.OnClickListener {

    private NavBar mNavbar;
    private RelativeLayout secret_;
    private RelativeLayout share_;
    private CheckedTextView sina_icon;
    private CheckedTextView zone_icon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        mPageName = "设置";
        initView();
    }

    /**
     * Runs after onCreate and on every return to this screen. Each checkmark therefore shows
     * whether its platform holds a valid authorization right now, including bindings or unbindings
     * just made in ShareActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        sina_icon.setChecked(ShareSDK.getPlatform(SinaWeibo.NAME).isValid());
        zone_icon.setChecked(ShareSDK.getPlatform(QZone.NAME).isValid());
    }

    private void initView() {
        mNavbar = (NavBar) findViewById(R.id.nav_bar);
        mNavbar.setTitle(R.string.aboutactivity_setup);
        share_ = (RelativeLayout) findViewById(R.id.share_);
        secret_ = (RelativeLayout) findViewById(R.id.secret_);
        sina_icon = (CheckedTextView) findViewById(R.id.sina_icon);
        zone_icon = (CheckedTextView) findViewById(R.id.zone_icon);
        registerListener();
    }

    /**
     * Called at the end of initView because it dereferences mNavbar, share_ and secret_, which
     * must already be assigned.
     */
    private void registerListener() {
        mNavbar.registerBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share_.setOnClickListener(this);
        secret_.setOnClickListener(this);
    }

    private void unregisterListener() {
        share_.setOnClickListener(null);
        secret_.setOnClickListener(null);
    }

    /**
     * Detaches the row listeners before the base class tears down, so the rows stop referring to
     * this activity.
     */
    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    /**
     * Matches by reference identity against the two row fields; a click from any other view falls
     * through and does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == share_) {
            gotoShareAuthSetting();
        } else if (v == secret_) {
            gotoUpdatePassword();
        }
    }

    protected void gotoShareAuthSetting() {
        onEvent(mContext, UmengEvenStatistics.MineShareEvent.getCode());
        Intent it = new Intent(mContext, ShareActivity.class);
        mContext.startActivity(it);
    }

    protected void gotoUpdatePassword() {
        onEvent(mContext, UmengEvenStatistics.MinePasswordEvent.getCode());
        // Final so that the button listener below can read the typed password from this same
        // dialog and close it.
        final CustomEditDialog dialog = new CustomEditDialog(this, CustomEditDialog.Type.password);
        dialog.setMessage(getString(R.string.usercenteractivity_alert2));
        dialog.registerLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only open the password change screen once the current password is confirmed
                if(dialog.getPassword().equals(Workspace.userSession().password)){
                    // On a match the dialog closes, the change screen opens, and only then is the
                    // confirm event recorded.
                    dialog.cancel();
                    Intent it = new Intent(mContext, SecretActivity.class);
                    mContext.startActivity(it);
                    onEvent(mContext, UmengEvenStatistics.PasswordAlertOKEvent.getCode());
                }else{
                    // On a mismatch the dialog stays open with an error line, so the user can
                    // retry without reopening it.
                    dialog.setPswAlert(getString(R.string.usercenteractivity_old_pswfal));
                }
            }
        });
        dialog.show();

    }
}
