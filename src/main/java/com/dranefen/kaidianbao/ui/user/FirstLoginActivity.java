/*
 * Shows the first-launch entry screen with login, register and two underlined agreement links, and
 * routes a tap on any of the four views through this activity's single click handler to the
 * matching screen via UIHelper.
 */
package com.dranefen.kaidianbao.ui.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.UIHelper;

public class FirstLoginActivity extends BaseActivity implements
        View.OnClickListener {
    private Button mBtLogin;
    private Button mBtRegister;
    private TextView mTxtAgreement, mTxtAgreement1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view5);
        mPageName = "开机引导";
        initListener();
    }

    /**
     * Each view is looked up in the guide_view5 layout set in onCreate, so this must run after
     * setContentView or the lookups would fail.
     */
    private void initListener() {
        mBtLogin = (Button) findViewById(R.id.bt_login);
        mBtLogin.setOnClickListener(this);


        mBtRegister = (Button) findViewById(R.id.bt_register);
        mBtRegister.setOnClickListener(this);
        mTxtAgreement = (TextView) findViewById(R.id.txt_agreement);
        mTxtAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mTxtAgreement.setOnClickListener(this);
        mTxtAgreement1 = (TextView) findViewById(R.id.txt_agreement1);
        mTxtAgreement1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mTxtAgreement1.setOnClickListener(this);

    }


    /**
     * Finds the tapped view by reference against the stored fields; both agreement links open the
     * same agreement screen, told apart by the second argument, 0 or 1.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtLogin) {
            UIHelper.showLoginActivity(this);
        } else if (v == mBtRegister) {
            UIHelper.showRegisterActivity(mContext);
        }else if (v==mTxtAgreement){
            UIHelper.showUseAgreementActivity(this,0);
        }else if(v==mTxtAgreement1){
            UIHelper.showUseAgreementActivity(this,1);
        }


    }

}
