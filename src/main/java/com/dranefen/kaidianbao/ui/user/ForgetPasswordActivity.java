/*
 * Resets a forgotten password by phone: getCode checks the phone number and requests an SMS code,
 * and reset checks phone, entered code and new password before submitting the change. Both
 * requests share one progress dialog and report back through the BaseRestApiListener callbacks,
 * which post their view updates through runOnUiThread. A successful code request locks the phone
 * field and the get-code link and starts a 60-second countdown whose end unlocks them. onDestroy
 * stops the countdown and detaches the API listeners.
 */
package com.dranefen.kaidianbao.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.SMSCodeTypes;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.RegularHelper;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.GetSMSCodeApi;
import com.dranefen.kaidianbao.restapi.UpdatePasswordApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher, BaseRestApi.BaseRestApiListener {
    private EditText mEdtPhone, mEdtPsw, mEdtCode;
    private TextView mTxtGetCode;
    private CustomProgressDialog waitDialog;
    private GetSMSCodeApi getsmscodeApi;
    private UpdatePasswordApi updatepasswordApi;
    private MyCountDownTimer timer;
    private NavBar mNavBar;
    /**
     * Phone number passed in the "loginUser" intent extra; it prefills the phone field and may be
     * null when no extra was given.
     */
    private String loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // Must run before registerListener, which uses the views and loginUser set here.
        findViewById();
        registerListener();

    }

    /**
     * Takes no arguments, so the calls inside resolve to Activity's findViewById(int) and do not
     * recurse.
     */
    private void findViewById() {
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        mEdtPhone = (EditText) findViewById(R.id.login_username);
        mEdtPsw = (EditText) findViewById(R.id.login_psw);
        mEdtCode = (EditText) findViewById(R.id.login_code);
        mTxtGetCode = (TextView) findViewById(R.id.txt_get_code);
        loginUser = getIntent().getStringExtra("loginUser");
    }

    private void registerListener() {
        mTxtGetCode.setOnClickListener(this);
        mPageName = getString(R.string.forgetpasswordactivity_tit);
        waitDialog = new CustomProgressDialog(mContext);
        waitDialog.setMessage(getString(R.string.banknamelistactivity_getting));
        // Counts down 60000 ms in 1000 ms ticks, so a new code can be requested once a minute; a
        // fresh instance is not needed because start restarts the same countdown.
        timer = new MyCountDownTimer(60000, 1000);
        mNavBar.registerBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right nav text acts as the submit button and starts disabled until a field gets
        // text.
        mNavBar.registerRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        }, getString(R.string.walletactivity_sure));
        mNavBar.setTitle(mPageName);
        mNavBar.mTxtRight.setEnabled(false);
        mEdtPhone.setText(loginUser);
        mEdtPhone.addTextChangedListener(this);
        mEdtPsw.addTextChangedListener(this);
        mEdtCode.addTextChangedListener(this);
        // When a phone number arrived with the intent, focus skips to the code field since the
        // phone is already filled.
        if (Strings.isNotEmpty(loginUser)) {
            mEdtCode.requestFocus();
        }


        // Back while the dialog shows cancels whichever request is still running, checking the SMS
        // request first, so at most one is cancelled per press; returning false leaves the
        // dialog's default key handling in place.
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getsmscodeApi != null && !getsmscodeApi.isCompleted()) {
                        getsmscodeApi.cancel();
                    } else if (updatepasswordApi != null && !updatepasswordApi.isCompleted()) {
                        updatepasswordApi.cancel();
                    }
                    waitDialog.cancel();
                }
                return false;
            }
        });
    }

    private void unregisterListener() {
        mTxtGetCode.setOnClickListener(null);
        // The dialog is only cancelled and dropped while showing; otherwise the reference is kept.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
            waitDialog = null;
        }
        // Clearing the listeners means late API callbacks no longer reach this activity's views.
        if (getsmscodeApi != null) {
            getsmscodeApi.setListener(null);
            getsmscodeApi = null;
        }
        if (updatepasswordApi != null) {
            updatepasswordApi.setListener(null);
            updatepasswordApi = null;
        }
    }

    /**
     * Checks run in order (network, empty phone, phone format) and the first failure shows its
     * toast and stops. The code then has to pass Workspace.validateSmsCode; if it does not, this
     * method ends without a toast.
     */
    private void reset() {
        String phone = mEdtPhone.getText().toString().trim();
        if (NetworkUtil.checkNetworkType(mContext) == 0) {
            ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
        } else if (Strings.isEmpty(phone)) {
            ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, R.string.forgetpasswordactivity_tel, Toast.LENGTH_SHORT);
        } else if (!RegularHelper.isMobileNO(phone)) {
            ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, R.string.forgetpasswordactivity_tel_fal, Toast.LENGTH_SHORT);
        } else {
            String code = mEdtCode.getText().toString().trim();
            if (Workspace.validateSmsCode(code)) {
                String psw = mEdtPsw.getText().toString().trim();
                // A password rejected by RegularHelper.isValidPassword gets a fixed message and
                // nothing is sent.
                if (!RegularHelper.isValidPassword(psw)) {
                    ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, "密码必须为6到16位数字或字母", Toast.LENGTH_SHORT);
                } else {
                    updatepasswordApi = new UpdatePasswordApi(phone, psw);
                    updatepasswordApi.setListener(this);
                    updatepasswordApi.call();
                    // The shared dialog text is replaced here because it was first set to the
                    // fetching message in registerListener.
                    waitDialog.setMessage("正在提交...");
                    waitDialog.show();
                }
            }
        }
    }

    /**
     * Applies the same network and phone checks as reset, then logs the GetSMSCode analytics event
     * and requests a code of type FindPassword.
     */
    public void getCode() {
        String phone = mEdtPhone.getText().toString().trim();
        if (NetworkUtil.checkNetworkType(mContext) == 0) {
            ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
        } else if (Strings.isEmpty(phone)) {
            ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, R.string.forgetpasswordactivity_tel, Toast.LENGTH_SHORT);
        } else if (!RegularHelper.isMobileNO(phone)) {
            ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, R.string.forgetpasswordactivity_tel_fal, Toast.LENGTH_SHORT);
        } else {
            onEvent(mContext, UmengEvenStatistics.GetSMSCode.getCode());
            getsmscodeApi = new GetSMSCodeApi(phone, SMSCodeTypes.FindPassword);
            getsmscodeApi.setListener(this);
            getsmscodeApi.call();
            waitDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTxtGetCode) {
            getCode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The enabled state follows only the field just edited; for example, typing one digit into the
     * code field enables submit even if the phone field is empty.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        int length = charSequence.length();
        if (length == 0) {
            mNavBar.mTxtRight.setEnabled(false);
        } else {
            mNavBar.mTxtRight.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * An inner class so its callbacks can reach the activity's views directly.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the link text and unlocks the link and phone field that onSuccessed disabled.
         */
        @Override
        public void onFinish() {
            mTxtGetCode.setText(R.string.walletactivity_get_check_code);
            mTxtGetCode.setEnabled(true);
            mEdtPhone.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 42300 ms remaining gives 42300 / 1000 = 42 in the
            // formatted resource string.
            mTxtGetCode.setText(String.format(getString(R.string.walletactivity_second), (millisUntilFinished / 1000) + ""));
        }
    }

    @Override
    public void onSuccessed(BaseRestApi object) {
        if (object instanceof GetSMSCodeApi) {
            GetSMSCodeApi getsmscodeApi = (GetSMSCodeApi) object;
            // Stores the code the server returned through Workspace.recordSmsCode, which reset
            // later pairs with Workspace.validateSmsCode on the entered code.
            Workspace.recordSmsCode(getsmscodeApi.smscode);
            // Copied into a final local so the Runnable can read it.
            final String msg = getsmscodeApi.message;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, msg, Toast.LENGTH_SHORT);
                    // The link and phone field stay disabled until the countdown's onFinish
                    // re-enables them.
                    mTxtGetCode.setEnabled(false);
                    mEdtPhone.setEnabled(false);
                    timer.start();
                    waitDialog.cancel();
                }
            });

        } else if (object instanceof UpdatePasswordApi) {
            // Clearing the stored password and saving the phone number means GuideActivity's
            // experience button, which checks for an empty stored password, opens
            // FirstLoginActivity instead of logging in with old credentials.
            Workspace.globalPreference().setPassword("");
            Workspace.globalPreference().setPhoneNumber(mEdtPhone.getText().toString().trim());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIHelper.showResetPasswordFinishActivity(mContext);
                }
            });
        }
    }

    /**
     * Shows the server's message as given and closes the dialog so the user can retry.
     */
    @Override
    public void onFailed(BaseRestApi object, final RestApiCode code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.manager.createCenterToast(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT);
                waitDialog.cancel();
            }
        });
    }

    @Override
    public void onError(BaseRestApi object, Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
                waitDialog.cancel();
            }
        });

    }

    /**
     * Timeout and cancellation both reuse onError, so they show the network toast and close the
     * dialog.
     */
    @Override
    public void onTimeout(BaseRestApi object) {
        onError(object, null);
    }

    @Override
    public void onCancelled(BaseRestApi object) {
        onError(object, null);
    }


    @Override
    protected void onDestroy() {
        // The countdown is stopped first so no tick writes to the views of a destroyed activity.
        timer.cancel();
        unregisterListener();
        super.onDestroy();
    }

}
