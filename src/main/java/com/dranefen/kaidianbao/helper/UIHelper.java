/*
 * Static launchers that open each app screen: every method builds an explicit Intent for one
 * screen, attaches its extras under string keys, and starts it. Methods that use
 * startActivityForResult reuse fixed request codes (1, 3, 6, 7, 17, 99), so the caller's
 * onActivityResult must branch on those same numbers. The class holds no state. Methods that take
 * a Context but cast it to Activity throw ClassCastException when given any other Context.
 */
package com.dranefen.kaidianbao.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.SafeguardActivity;
import com.dranefen.kaidianbao.ui.choose.NewChoosePhotoActivity;
import com.dranefen.kaidianbao.ui.mine.BrowserActivity;
import com.dranefen.kaidianbao.ui.mine.SeeWalletActivity;
import com.dranefen.kaidianbao.ui.mine.ShareShopActivity;
import com.dranefen.kaidianbao.ui.mine.ShopActivity;
import com.dranefen.kaidianbao.ui.mine.WriteWalletActivity;
import com.dranefen.kaidianbao.ui.product.OperateProductActivity;
import com.dranefen.kaidianbao.ui.product.OperateProductSuccessAvctivity;
import com.dranefen.kaidianbao.ui.product.ProductPreviewActivity;
import com.dranefen.kaidianbao.ui.product.RecommendActivity;
import com.dranefen.kaidianbao.ui.product.RecommendVoiceActivity;
import com.dranefen.kaidianbao.ui.product.ShareProductActivity;
import com.dranefen.kaidianbao.ui.product.classify.ClassifyManagerActivity;
import com.dranefen.kaidianbao.ui.product.classify.OperateClassifyActivity;
import com.dranefen.kaidianbao.ui.user.ForgetPasswordActivity;
import com.dranefen.kaidianbao.ui.user.GuideActivity;
import com.dranefen.kaidianbao.ui.user.LoginActivity;
import com.dranefen.kaidianbao.ui.user.RegisterActivity;
import com.dranefen.kaidianbao.ui.user.ResetPasswordFinishActivity;
import com.dranefen.kaidianbao.ui.user.SetupShopSuccesActivity;
import com.dranefen.kaidianbao.ui.user.UseAgreementActivity;

public class UIHelper {

	/**
	 * 主界面
	 * @param ctx
	 */
	public static void showMainActivity(Context ctx) {
		Intent intent = new Intent(ctx, MainFrameActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 保障主界面
	 * @param ctx
	 */
	public static void showSafeguardActivity(Activity ctx) {
		Intent intent = new Intent(ctx, SafeguardActivity.class);
		ctx.startActivity(intent);
		// Finishing the caller right after starting the safeguard screen removes it from the back
		// stack, so Back does not return to it; this is why the parameter is an Activity and not a
		// Context.
		ctx.finish();
	}
	
	/**
	 *商品引导界面
	 * 
	 */
	public static void showGuideActivity(Context ctx,int index) {
		Intent intent = new Intent(ctx, GuideActivity.class);
		// The receiving screen can only find the value under this exact key, so the key here and
		// the reader must change together.
		intent.putExtra("index", index);
		ctx.startActivity(intent);
	}	

	/**
	 * 登陆页
	 */
	public static void showLoginActivity(Context ctx) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		ctx.startActivity(intent);
	}	

	/**
	 * 注册页
	 */
	public static void showRegisterActivity(Context ctx) {
		Intent intent = new Intent(ctx, RegisterActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 开店完成界面
	 * @param ctx
	 */
	public static void showSetUpShopSuccesActivity(Context ctx) {
		Intent intent = new Intent(ctx, SetupShopSuccesActivity.class);
		ctx.startActivity(intent);
	}

	
	/**
	 * 推荐标题界面
	 * @param ctx
	 * @param title
	 */
	public static void showRecommendActivity(Activity ctx, String title) {
		Intent intent = new Intent(ctx, RecommendActivity.class);
		intent.putExtra("product_title", title);
		// Request code 1 is also used by showClassifyManagerActivity, showAddClassifyActivity and
		// showUpdateClassifyActivity, so an activity that launches more than one of these cannot
		// tell their results apart by code alone.
		ctx.startActivityForResult(intent, 1);
	}
	
	/**
	 * 推荐语音界面
	 * @param ctx
	 * @param voicePath
	 * @param duration
	 */
	public static void showRecommendVoiceActivity(Activity ctx, String voicePath, String duration) {
		Intent intent = new Intent(ctx, RecommendVoiceActivity.class);
		// Both values travel as Strings, including duration, so the receiver must read it with
		// getStringExtra.
		intent.putExtra("voicePath", voicePath);
		intent.putExtra("duration", duration);
		ctx.startActivityForResult(intent, 7);
	}
	
	/**
	 *预览界面
	 * 
	 */
	public static void showProductPreviewActivity(Context ctx ,Goods good) {
		Intent intent = new Intent(ctx, ProductPreviewActivity.class);
		// This putExtra overload only compiles if Goods is Serializable or Parcelable, which every
		// method that passes a "good" extra relies on.
		intent.putExtra("good", good);
		ctx.startActivity(intent);
	}	
	
	/**
	 *添加商品页
	 * 
	 */
	public static void showAddProductActivity(Activity ctx) {
		Intent intent = new Intent(ctx,OperateProductActivity.class);
		// Adding and editing open the same screen with the same code 99; the only difference is
		// that add sends no "good" extra, so the receiver has to tell the two apart by whether
		// that extra is present.
		ctx.startActivityForResult(intent, 99);
	}	
	
	/**
	 *编辑商品页
	 * 
	 */
	public static void showEditProductActivity(Activity ctx,Goods goods) {
		Intent intent = new Intent(ctx,OperateProductActivity.class);
		intent.putExtra("good", goods);
		ctx.startActivityForResult(intent,99);
	}	
	
	/**
	 *添加商品成功
	 * 
	 */
	public static void showAddProductSuccessAvctivity(Activity ctx,Goods goods) {
		Intent intent = new Intent(ctx,OperateProductSuccessAvctivity.class);
		// goods.id is read before anything is sent, so a null goods throws NullPointerException
		// here instead of opening the screen.
		intent.putExtra("id", goods.id);//添加商品返回商品id
		intent.putExtra("good", goods);
		// Code 99 again, so the result of the success screen arrives in the same onActivityResult
		// branch as add and edit.
		ctx.startActivityForResult(intent, 99);
	}	
	
	/**
	 *分享商品页
	 * 
	 */
	public static void showShareProductActivity(Activity ctx, Object good, int type, int current) {
		Intent intent = new Intent(ctx,ShareProductActivity.class);
		// The Object argument is cast to Goods: any other type throws ClassCastException, while
		// null passes the cast and is sent as a null extra.
		intent.putExtra("good", (Goods)good);
		intent.putExtra("type", type);
		intent.putExtra("current", current);
		ctx.startActivityForResult(intent, 6);
	}	
	
	/**
	 * 选择照片界面
	 * @param act
	 * @param count
	 */
	public static void showChoosePhotoActivity(Activity act, int count) {
		Intent intent = new Intent(act, NewChoosePhotoActivity.class);
		// Code 3 is shared by both overloads; in this one "isHeadIcon" is absent, so the receiver
		// sees whatever default it passes to getBooleanExtra.
		intent.putExtra("count", count);
		act.startActivityForResult(intent, 3);        
	}
	
	/**
	 * 选择照片界面
	 * @param act
	 * @param count
	 * @param isHeadIcon
	 */
	public static void showChoosePhotoActivity(Activity act, int count,boolean isHeadIcon) {
		Intent intent = new Intent(act, NewChoosePhotoActivity.class);
		intent.putExtra("count", count);
		intent.putExtra("isHeadIcon", isHeadIcon);
		act.startActivityForResult(intent, 3);     
	}
	
	/**
	 * 分享微店页面
	 * @param ctx
	 */
	public static void showShareShopActivity(Context ctx) {
		Intent intent = new Intent(ctx, ShareShopActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 推广店铺界面
	 * @param ctx
	 */
	public static void showShopActivity(Context ctx,String other) {
		Intent intent = new Intent(ctx, ShopActivity.class);
		// The caller's string is forwarded unchanged under the key "fromtoother".
		intent.putExtra("fromtoother", other);
		ctx.startActivity(intent);
	}
	
	/**
	 * 写钱包设置界面
	 * @param ctx
	 */
	public static void showWalletActivity(Context ctx) {
		Intent intent = new Intent(ctx, WriteWalletActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * 查看钱包设置界面
	 * @param ctx
	 */
	public static void showSeeWalletActivity(Context ctx) {
		Intent intent = new Intent(ctx, SeeWalletActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 调起浏览器
	 * @param ctx
	 * @param url
	 * @param name
	 */
	public static void showBrowserActivity(Context ctx, String url, String name) {
		Intent intent = new Intent(ctx, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		// FLAG_ACTIVITY_NEW_TASK is what lets a non-Activity Context, such as the application
		// context, start an activity; it is the only launcher here that adds it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	

	/**
	 * 协议
	 * @param ctx
	 * @param type
	 */
	public static void showUseAgreementActivity(Context ctx, int type) {
		Intent intent = new Intent(ctx, UseAgreementActivity.class);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}	

	
	
	
	/**
	 * 忘记密码页
	 */
	public static void showForgetPasswordActivity(Context ctx) {
		Intent intent = new Intent(ctx, ForgetPasswordActivity.class);
		ctx.startActivity(intent);
	}
	
	
	/**
	 *重置密码成功页
	 */
	public static void showResetPasswordFinishActivity(Context ctx) {
		Intent intent = new Intent(ctx, ResetPasswordFinishActivity.class);
		ctx.startActivity(intent);
	}	

	/**
	 * 选择照片界面
	 * @param ctx
	 */
	public static void showChoosePhotoActivity(Context ctx) {
		Intent intent = new Intent(ctx, NewChoosePhotoActivity.class);
		// This overload sends no count and uses plain startActivity, so no result comes back to
		// the caller, unlike the two code-3 overloads.
		ctx.startActivity(intent);
	}
	
	/**
	 * 分类管理界面（带OP标记）
	 * @param ctx
	 */
	public static void showClassifyManagerActivityFromOP(Context ctx) {
		Intent intent = new Intent(ctx, ClassifyManagerActivity.class);
		// The "OP" flag and request code 17 are what separate this launch from
		// showClassifyManagerActivity, which sends no extras and uses code 1; the Activity cast on
		// the next line means ctx must really be an Activity.
		intent.putExtra("OP", true);
		((Activity) ctx).startActivityForResult(intent, 17);
	}
	
	/**
	 * 分类管理界面
	 * @param ctx
	 */
	public static void showClassifyManagerActivity(Context ctx) {
		Intent intent = new Intent(ctx, ClassifyManagerActivity.class);
		((Activity) ctx).startActivityForResult(intent, 1);
	}
	
	/**
	 * 添加分类界面
	 * @param ctx
	 */
	public static void showAddClassifyActivity(Context ctx) {
		// No extras are sent, unlike showUpdateClassifyActivity, which opens the same screen with
		// a category and its position.
		Intent intent = new Intent(ctx, OperateClassifyActivity.class);
		((Activity) ctx).startActivityForResult(intent, 1);
	}
	
	/**
	 * 修改分类界面
	 * @param ctx
	 * @param goodsType
	 * @param position
	 */
	public static void showUpdateClassifyActivity(Context ctx, Category goodsType, int position) {
		Intent intent = new Intent(ctx, OperateClassifyActivity.class);
		// Category must be Serializable or Parcelable for this putExtra, and the receiver reads it
		// back under the key "GoodsType".
		intent.putExtra("GoodsType", goodsType);
		intent.putExtra("position", position);
		((Activity) ctx).startActivityForResult(intent, 1);
	}
	
	
}
