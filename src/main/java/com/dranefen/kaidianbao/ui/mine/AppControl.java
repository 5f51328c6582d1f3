/*
 * Bridges calls from page script to native navigation through a Cordova plugin. execute maps each
 * action name to a private helper that opens a screen, a browser page, a dialog or a main tab, or
 * that answers with the app version or the user session. The helpers act through the static
 * webviewActivity, which BrowserActivity sets on resume. Most of them return false when there is
 * no user session or that activity is gone. Tab changes first trim the activity stack with
 * finishOther and then post a TabChange notification.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.ui.PageUserCenterActivity;
import com.dranefen.kaidianbao.ui.order.PageOrdersActivity;
import com.dranefen.kaidianbao.ui.product.OperateProductActivity;
import com.dranefen.kaidianbao.ui.product.ProductPreviewActivity;
import com.dranefen.kaidianbao.ui.product.ShareProductActivity;
import com.dranefen.kaidianbao.util.AppUtils;
import com.dranefen.kaidianbao.util.JSONUtils;
import com.dranefen.kaidianbao.widget.CustomEditDialog;

import java.lang.ref.WeakReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppControl extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// result starts true so that the getVersion and getUserSession branches, which answer
		// through the callback and not through a helper, report the action as handled.
		boolean result = true;

		// Navigation actions never call callbackContext. A false from a helper makes Cordova treat
		// the action as invalid, while true leaves the page's callback unanswered.
		if(action.equals("gotoAbout")){
			result = gotoAbout();
		}
		else if(action.equals("gotoEditBank")){
			result = gotoEditBank();
		}
		else if(action.equals("gotoFeedback")){
			result = gotoFeedback();
		}
		else if(action.equals("gotoGoodsAdd")){
			result = gotoGoodsAdd();
		}
		else if(action.equals("gotoSetting")){
			result = gotoSetting();
		}
		else if(action.equals("gotoAboutUs")){
			result = gotoAboutUs();
		}
		else if(action.equals("gotoSetPassword")){
			result = gotoSetPassword();
		}
		else if(action.equals("gotoShareAuthSetting")){
			result = gotoShareAuthSetting();
		}
		else if(action.equals("gotoShopSetting")){
			result = gotoShopSetting();
		}
		else if(action.equals("gotoShopShare")){
			result = gotoShopShare();
		}
		else if(action.equals("gotoShopInfo")){
			result = gotoShopInfo();
		}
		else if(action.equals("gotoUsementProtocol")){
			result = gotoUsementProtocol();
		}
		else if(action.equals("gotoActivity")){
			result = gotoActivity();
		}
		else if(action.equals("gotoTutorial")){
			result = gotoTutorial();
		}
		else if(action.equals("showOrderList")){
			result = showOrderList(args);
		}
		else if(action.equals("jumpStartupGuide")){
			result = jumpStartupGuide();
		}
		else if(action.equals("jumpLogin")){
			result = jumpLogin();
		}
		else if(action.equals("jumpRegister")){
			result = jumpRegister();
		}
		else if(action.equals("jumpResetPassword")){
			result = jumpResetPassword();
		}
		else if(action.equals("jumpSignLogin")){
			result = jumpSignLogin();
		}
		else if(action.equals("gotoGoodsEdit")){
			result = gotoGoodsEdit(args);
		}
		else if(action.equals("gotoGoodsShare")){
			result = gotoGoodsShare(args);
		}
		else if(action.equals("gotoGoodsInfo")){
			result = gotoGoodsInfo(args);
		}
		else if(action.equals("gotoCategoryEdit")){
			result = gotoCategoryEdit(args);
		}
		else if(action.equals("gotoOrderInfo")){
			result = gotoOrderInfo(args);
		}
		else if(action.equals("showGoodsList")){
			result = showGoodsList();
		}
		else if(action.equals("showMine")){
			result = showMine();
		}
		else if(action.equals("gotoOrderShare")){
			result = gotoOrderShare(args);
		}
		else if(action.equals("getVersion")){
			// The version string goes straight to the success callback, and unlike the helpers no
			// session is required.
			callbackContext.success(getVersion());
		}
		else if (action.equals("getUserSession")) {
			try {
				// Any exception while building the session JSON goes back to the page through the
				// error callback with its message, so it is not thrown out of execute.
				callbackContext.success(getUserSession());
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
		}
		else{
			// Unknown action names return false, so Cordova reports an invalid action to the
			// caller.
			return false;
		}
		return result;
	}

	/**
	 * 跳转店铺分享设置页
	 */
	private boolean gotoShareAuthSetting() {
		// The do/while(false) block runs once, and each break jumps to the return with result
		// still false. So a missing session or a lost activity yields false without opening
		// anything; the same pattern repeats in the helpers below.
		boolean result = false;

		do {
			// webviewActivity is null until a BrowserActivity has resumed, and get() turns null
			// once that activity is collected. Both are checked before get() is used.
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			Intent intent = new Intent(webviewActivity.get(), ShareActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转店铺设置页
	 */
	private boolean gotoShopSetting() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			Intent intent = new Intent(webviewActivity.get(), ShopActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转分享店铺页
	 */
	private boolean gotoShopShare() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			Intent intent = new Intent(webviewActivity.get(), ShareShopActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转店铺
	 */
	private boolean gotoShopInfo() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			// 跳转店铺
			UIHelper.showBrowserActivity(webviewActivity.get(),
					UrlHelper.getShopUrl(), "我的店铺");
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转使用协议
	 */
	private boolean gotoUsementProtocol() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			UIHelper.showUseAgreementActivity(webviewActivity.get(), 0);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转活动
	 */
	private boolean gotoActivity() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			UIHelper.showBrowserActivity(webviewActivity.get(),
					UrlHelper.getActivityUrl(), "活动");
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转玩转攻略
	 */
	private boolean gotoTutorial() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			// The tutorial address comes from Workspace.remotePreference(), not UrlHelper, so it
			// is whatever the remote preferences hold at call time.
			UIHelper.showBrowserActivity(webviewActivity.get(),
					Workspace.remotePreference().tutorial_url, "玩转攻略");
			result = true;
		} while (false);

		return result;
	}
	
	/**
	 * 跳转所有订单
	 */
	private boolean showOrderList(JSONArray args) {
		boolean result = false;

		do {
			try {
				// args must hold at least one element. An empty array, or no session, returns
				// false.
				if(args == null || args.length() == 0 || Workspace.userSession() == null){
					break;
				}

				if(webviewActivity == null || webviewActivity.get() == null){
					break;
				}

				// The order type arrives as a string and is parsed, so "1" gives 1. Text such as
				// "abc" throws NumberFormatException, which the catch below turns into false; "5"
				// passes parsing but fails the range check.
				int type = Integer.parseInt(args.getString(0));
				// 只接受 0~2 的订单类型
				if(type < 0 || type > 2)
					break;

				// Finishes the activities stacked above the first tab-level screen before the tab
				// change is posted.
				finishOther();

				// Posts TabChange with 1 and the order type, so type 2 posts (1, 2). showGoodsList
				// posts 0 and showMine posts 2, each with no extra value.
				MyNotificationManager.manager.postNotification(NotificationKeys.TabChange,1,type);

				result = true;
			} catch (Exception e) {
				// Errors are only printed, and result stays false.
				e.printStackTrace();
			}
		} while (false);

		return result;
	}
	
	/**
	 * 跳转我
	 */
	private boolean showMine() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			finishOther();

			MyNotificationManager.manager.postNotification(NotificationKeys.TabChange,2);
			
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转操作引导页
	 */
	private boolean jumpStartupGuide() {
		// Returns false unconditionally. The same holds for jumpLogin, jumpRegister,
		// jumpResetPassword, jumpSignLogin, gotoOrderInfo, gotoCategoryEdit and gotoOrderShare, so
		// Cordova answers these actions as invalid.
		return false;
	}
	
	/**
	 * 跳转登陆
	 */
	private boolean jumpLogin() {
		return false;
	}

	/**
	 * 跳转操作注册
	 */
	private boolean jumpRegister() {
		return false;
	}

	/**
	 * 跳转重置密码
	 */
	private boolean jumpResetPassword() {
		return false;
	}

	/**
	 * 跳转操作登陆
	 */
	private boolean jumpSignLogin() {
		return false;
	}

	/**
	 * 跳转订单信息页
	 */
	private boolean gotoOrderInfo(JSONArray args) {
		return false;
	}

	/**
	 * 跳转修改分类页
	 */
	private boolean gotoCategoryEdit(JSONArray args) {
		return false;
	}

	/**
	 * 跳转商品信息预览页
	 */
	private boolean gotoGoodsInfo(JSONArray args) {
		boolean result = false;

		do {
			try {
				if(args == null || args.length() == 0 || Workspace.userSession() == null){
					break;
				}

				if(webviewActivity == null || webviewActivity.get() == null){
					break;
				}

				// args[0] is the goods id, looked up in the GoodsManager singleton. An unknown id
				// makes good null and the method return false.
				String goodsId = args.getString(0);
				Goods good = GoodsManager.getInstance().getGood(goodsId);
				if(good == null)
					break;

				Intent intent = new Intent(webviewActivity.get(), ProductPreviewActivity.class);
				// The Goods object travels in the intent extra "good", so it must be Serializable
				// or Parcelable for putExtra to accept it.
				intent.putExtra("good", good);
				webviewActivity.get().startActivity(intent);

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return result;
	}

	/**
	 * 跳转商品分享页
	 */
	private boolean gotoGoodsShare(JSONArray args) {
		boolean result = false;

		do {
			try {
				if(args == null || args.length() == 0 || Workspace.userSession() == null){
					break;
				}

				if(webviewActivity == null || webviewActivity.get() == null){
					break;
				}

				String goodsId = args.getString(0);
				// Same lookup as gotoGoodsInfo; only the target activity differs.
				Goods good = GoodsManager.getInstance().getGood(goodsId);
				if(good == null)
					break;

				Intent intent = new Intent(webviewActivity.get(), ShareProductActivity.class);
				intent.putExtra("good", good);
				webviewActivity.get().startActivity(intent);

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return result;
	}

	/**
	 * 跳转修改商品页
	 */
	private boolean gotoGoodsEdit(JSONArray args) {
		boolean result = false;

		do {
			try {
				if(args == null || args.length() == 0 || Workspace.userSession() == null){
					break;
				}

				if(webviewActivity == null || webviewActivity.get() == null){
					break;
				}

				String goodsId = args.getString(0);
				Goods good = GoodsManager.getInstance().getGood(goodsId);
				if(good == null)
					break;

				// gotoGoodsAdd opens this same activity without the "good" extra.
				Intent intent = new Intent(webviewActivity.get(), OperateProductActivity.class);
				intent.putExtra("good", good);
				webviewActivity.get().startActivity(intent);

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		return result;
	}

	/**
	 * 跳转商品列表
	 */
	private boolean showGoodsList() {
		boolean result = false;

		do {
			if(Workspace.userSession() == null || webviewActivity == null || webviewActivity.get() == null){
				break;
			}

			finishOther();

			MyNotificationManager.manager.postNotification(NotificationKeys.TabChange,0);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转关于我们
	 */
	private boolean gotoAboutUs() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			Intent intent = new Intent(webviewActivity.get(),
					AboutListActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}
	
	/**
	 * 跳转修改密码页
	 */
	private boolean gotoSetPassword() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			Intent intent = new Intent(webviewActivity.get(),
					SecretActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转设置页
	 */
	private boolean gotoSetting() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			Intent intent = new Intent(webviewActivity.get(),
					SetupActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转添加商品页
	 */
	private boolean gotoGoodsAdd() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			Intent intent = new Intent(webviewActivity.get(),
					OperateProductActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转添加银行卡
	 */
	private boolean gotoEditBank() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			// Cordova calls execute off the UI thread, so the dialog is made and shown on it.
			webviewActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is built inside the posted runnable, so webviewActivity.get() is
					// read again when the runnable runs on the UI thread.
					final CustomEditDialog dialog = new CustomEditDialog(
							webviewActivity.get(), CustomEditDialog.Type.password);
					dialog.setMessage(webviewActivity.get().getString(
							R.string.usercenteractivity_alert));
					dialog.registerLeftButton(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The typed password is compared with the password in the current user
							// session. A match cancels the dialog and opens the wallet screen; a
							// mismatch keeps the dialog open and sets its password alert text.
							if (dialog.getPassword().equals(
									Workspace.userSession().password)) {
								dialog.cancel();
								UIHelper.showWalletActivity(webviewActivity.get());
							} else {
								dialog.setPswAlert(webviewActivity.get().getString(
										R.string.usercenteractivity_old_pswfal));
							}
						}
					});
					dialog.show();
				}
			});
			// result becomes true as soon as the runnable is posted, before the dialog appears or
			// any password is checked. So true means only that the dialog was scheduled.
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转关于页
	 */
	private boolean gotoAbout() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			Intent intent = new Intent(webviewActivity.get(),
					AboutActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}

	/**
	 * 跳转反馈页
	 */
	private boolean gotoFeedback() {
		boolean result = false;

		do {
			if (Workspace.userSession() == null || webviewActivity == null
					|| webviewActivity.get() == null) {
				break;
			}

			Intent intent = new Intent(webviewActivity.get(),
					FeedbackActivity.class);
			webviewActivity.get().startActivity(intent);
			result = true;
		} while (false);

		return result;
	}
	
	/**
	 * 跳转订单分享页
	 */
	private boolean gotoOrderShare(JSONArray args) {
		return false;
	}

	/**
	 * 获取当前app的版本号
	 */
	private String getVersion() {
		// Unlike the helpers, this has no session or activity check; the version name is read
		// through the browser activity as context.
		return AppUtils.getVersionName(webviewActivity.get(), false);
	}

	/**
	 * 获取用户会话
	 */
	private JSONObject getUserSession() throws JSONException {
		// The session is serialized with JSONUtils and parsed back into a JSONObject so that
		// single keys can be removed before it reaches the page.
		JSONObject session = new JSONObject(JSONUtils.toJson(Workspace.userSession(), false));
		session.remove("password");
		return session;
	}

	/**
	 * Walks AppManager.activityStack from the last index down, finishing each activity until it
	 * meets a MainFrameActivity, PageOrdersActivity, PageProductsActivity or
	 * PageUserCenterActivity. That screen and everything below it stay. Example: with
	 * [MainFrameActivity, BrowserActivity, ProductPreviewActivity] it finishes index 2, then index
	 * 1, and stops at index 0. If none of those classes is on the stack, every entry is finished.
	 */
	private void finishOther(){
		// Counting down means that finishing entry i never shifts the indexes 0 to i-1 still to be
		// visited.
		for (int i = AppManager.activityStack.size() - 1; i >= 0; i--) {
			// Matching is by exact class name, so a subclass of these screens does not stop the
			// walk.
			if (AppManager.activityStack.get(i).getClass().getName()
					.equals(MainFrameActivity.class.getName())) {
				break;
			} else if (AppManager.activityStack.get(i).getClass().getName()
					.equals(MainFrameActivity.class.getName())) {
				break;
			} else if (AppManager.activityStack.get(i).getClass().getName()
					.equals(PageOrdersActivity.class.getName())) {
				break;
			} else if (AppManager.activityStack.get(i).getClass().getName()
					.equals(PageProductsActivity.class.getName())) {
				break;
			} else if (AppManager.activityStack.get(i).getClass().getName()
					.equals(PageUserCenterActivity.class.getName())) {
				break;
			}
			AppManager.getAppManager().finishActivity(
					AppManager.activityStack.get(i));
		}
	}

	/**
	 * Holds the browser activity most recently resumed. The reference is weak so the static field
	 * does not keep that activity alive, and callers must check both the field and get() for null.
	 */
	public static WeakReference<Activity> webviewActivity;
}
