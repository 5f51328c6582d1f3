/*
 * Runs the launch screen, which waits for two asynchronous results, the server status and the end
 * of the fade animation. The fade starts directly when offline; otherwise it starts only after the
 * version check reports no update. Server status is always requested, and a maintenance flag sends
 * the user to SafeguardActivity. Once both results are in with no maintenance, animationListener
 * chooses the guide page, or an auto-login with the stored phone and password. A successful login
 * opens the main screen and stores it via Workspace.onLogin; failure, error or cancel leads to the
 * login screen.
 */
package com.dranefen.kaidianbao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranefen.kaidianbao.Interface.KaiDianBaoUpdate;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.DownloaderFileHelper;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.UpdateInfo;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.restapi.ServerStatusApi;
import com.dranefen.kaidianbao.service.DownLoadService;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.UpdateDialog;

/**
 * <pre>
 * 描述 : 欢迎界面加载数据
 * </pre>
 **/
public class WelcomeActivity extends BaseActivity implements BaseRestApi.BaseRestApiListener, KaiDianBaoUpdate.UpdateListener {

    private RelativeLayout mLayoutWelcome;

    private Animation animation;

    private CustomProgressDialog waitDialog;

    private LoginApi loginApi;
    private KaiDianBaoUpdate update;
    private ServerStatusApi statusApi;

    /**
     * ismaintain holds the last server status. statusKnown and animationEnded are set by the two
     * asynchronous paths, so whichever finishes second triggers animationListener.
     */
    private boolean ismaintain = false;
    private boolean statusKnown, animationEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mLayoutWelcome = (RelativeLayout) findViewById(R.id.welcome_bg);
        initListener();
    }

    private void initListener() {
        animation = AnimationUtils.loadAnimation(this, R.anim.fade);
        waitDialog = new CustomProgressDialog(this);
        waitDialog.setMessage(getString(R.string.loginactivity_loging));
        // The bank notification file download starts on every launch, whether or not a network is
        // available.
        new DownloaderFileHelper(UrlHelper.getBankNotificationUrl(), FileManager.manager.bankHintFileDir()).start();
        // When offline, the version check is skipped and the fade starts right away. When online,
        // the fade waits for the update callbacks.
        if (NetworkUtil.checkNetworkType(mContext) == 0) {
            mLayoutWelcome.startAnimation(animation);
        } else {
            update = new KaiDianBaoUpdate();
            update.registerListener(this);
            update.checkVersion(100);
        }
        // The status request is sent in both branches.
        statusApi = new ServerStatusApi();
        statusApi.setListener(this);
        statusApi.call();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                animationEnded = true;
                // If the status is not yet known, the ServerStatusApi branch of onSuccessed makes
                // this call instead once it arrives.
                if (statusKnown && !ismaintain) {
                    animationListener();
                }
            }
        });
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back on the wait dialog cancels the login and goes to the login screen.
                    // Returning false leaves the key event unconsumed.
                    loginApi.cancel();
                    waitDialog.cancel();
                    toLogin();
                }
                return false;
            }
        });
    }

    private void animationListener() {
        // Routing works as follows: a first launch goes to guide page 0, an empty stored password
        // goes to guide page 4, and otherwise the stored credentials are used to log in.
        if (Workspace.appPreference().firstLogin()) {
            UIHelper.showGuideActivity(this, 0);
            finish();
        } else {
            if (Workspace.globalPreference().password().isEmpty()) {
                UIHelper.showGuideActivity(this, 4);
                finish();
            } else {
                doLogin(Workspace.globalPreference().phoneNumber(), Workspace.globalPreference().password());
            }
        }
    }

    private void doLogin(String accountcode, String pwd) {
        // When offline, auto-login is abandoned for the manual login screen.
        if (NetworkUtil.checkNetworkType(this) == 0) {
            ToastManager.manager.createCenterToast(this, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
            toLogin();
        } else {
            loginApi = new LoginApi(accountcode, pwd, mContext);
            loginApi.setListener(this);
            loginApi.call();
            // The wait dialog appears after the request is issued and is dismissed by the login
            // callbacks.
            waitDialog.show();
        }
    }

    private void toLogin() {
        UIHelper.showLoginActivity(this);
        finish();
    }

    /**
     * 描述：请求成功调用此方法
     *
     * @param object 接口模型.
     */
    @Override
    public void onSuccessed(final BaseRestApi object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (object instanceof ServerStatusApi) {
                    ServerStatusApi ssa = (ServerStatusApi) object;
                    ismaintain = ssa.ismaintain;
                    statusKnown = true;
                    // Maintenance wins whether or not the animation has ended, and this screen is
                    // finished.
                    if (ismaintain) {
                        UIHelper.showSafeguardActivity(WelcomeActivity.this);
                        WelcomeActivity.this.finish();
                    } else if (animationEnded) {
                        animationListener();
                    }
                } else if (object instanceof LoginApi) {
                    waitDialog.cancel();
                    // A login success is ignored while maintenance is flagged. Otherwise the main
                    // screen is started before Workspace.onLogin receives the finished login API.
                    if (!ismaintain) {
                        UIHelper.showMainActivity(WelcomeActivity.this);
                        Workspace.onLogin(loginApi);
                        WelcomeActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * 描述：请求失败调用此方法.
     */
    @Override
    public void onFailed(BaseRestApi object, RestApiCode code, final String message) {
        // Only login failures are handled. A failed status request leaves statusKnown false, so
        // the animation end alone will not advance.
        if (object instanceof LoginApi) {// 登陆失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toLogin();
                    waitDialog.cancel();
                    ToastManager.manager.show(WelcomeActivity.this, "登录失败！");
                }
            });
        }
    }

    /**
     * 描述：取消监听.
     */
    private void unregisterListener() {
        if (waitDialog != null) {
            // waitDialog is cancelled and cleared only if it is still showing.
            if (waitDialog.isShowing()) {
                waitDialog.cancel();
                waitDialog = null;
            }
        }
        if (update != null) {
            update.registerListener(null);
        }
        if (loginApi != null) {
            loginApi.setListener(null);
            loginApi = null;
        }
        if (statusApi != null) {
            statusApi.setListener(null);
            statusApi = null;
        }
    }

    /**
     * 描述：请求出错调用此方法.
     */
    @Override
    public void onError(BaseRestApi object, Exception e) {
        if (object instanceof ServerStatusApi) {
            // A status error is handled as a success, so ismaintain is read from the API object as
            // it stands and statusKnown becomes true.
            onSuccessed(object);
        }
        if (object instanceof LoginApi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.manager.show(WelcomeActivity.this, "登录失败");
                    toLogin();
                    waitDialog.cancel();
                }
            });
        }
    }

    /**
     * 描述：请求超时调用此方法.
     *
     * @param object 接口模型.
     */
    @Override
    public void onTimeout(BaseRestApi object) {
        // A timeout follows the same path as an error for both request types.
        onError(object, null);
    }

    /**
     * 描述：请求取消调用此方法.
     */
    @Override
    public void onCancelled(BaseRestApi object) {
        // Only a login cancel navigates, to the login screen. Cancelling the status request does
        // nothing here.
        if (object instanceof LoginApi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.cancel();
                    toLogin();
                }
            });
        }
    }

    /**
     * 描述：Activity销毁时销毁全局变量并移除监听器.
     */
    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    @Override
    public void update(final UpdateInfo updateInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null update info is handled like having no update, so the fade animation starts.
                if (updateInfo == null) {
                    mLayoutWelcome.startAnimation(animation);
                } else {
                    final UpdateDialog updateDialog = new UpdateDialog(mContext);
                    // With a forced update, the button starts DownLoadService with the download
                    // URL and closes this screen without continuing the login flow.
                    if (updateInfo.forceUpdate) {
                        updateDialog.setSingleUpdate();
                        updateDialog.registerUpdateButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(WelcomeActivity.this, DownLoadService.class);
                                intent.putExtra("url", updateInfo.downloadURL);
                                WelcomeActivity.this.startService(intent);
                                updateDialog.cancel();
                                WelcomeActivity.this.finish();
                            }
                        });
                    } else {
                        updateDialog.registerUpdateButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(WelcomeActivity.this, DownLoadService.class);
                                intent.putExtra("url", updateInfo.downloadURL);
                                WelcomeActivity.this.startService(intent);
                                updateDialog.cancel();
                                // An optional update starts the download and then calls
                                // animationListener directly, without waiting for the animation or
                                // status flags.
                                WelcomeActivity.this.animationListener();
                            }
                        });
                    }
                    updateDialog.show();
                    // Skipping the update also goes straight to animationListener.
                    updateDialog.registerUnUpdateButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateDialog.cancel();
                            WelcomeActivity.this.animationListener();

                        }
                    });
                }
            }
        });
    }

    @Override
    public void Noupdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Having no update starts the fade, whose end may continue the flow once the
                // status is known.
                mLayoutWelcome.startAnimation(animation);
            }
        });
    }
}
