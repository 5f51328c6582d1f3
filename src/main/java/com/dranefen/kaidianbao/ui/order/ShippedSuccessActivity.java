/*
 * Shows a read-only summary of one order, filled entirely from intent extras that the droidparts
 * annotations inject into the fields. onPreInject sets the layout before injection so the view
 * fields can bind. onCreate then calls initlistener, which picks the status line and hides the
 * payment rows based on the "from" extra, shows or hides the courier rows, and hands the order to
 * initData to fill every other row. The nav bar's finish button closes the earlier order screens
 * through AppManager, posts SENDSUCCESS with the order, and finishes this screen. The back key is
 * swallowed, so that button is the exit offered here.
 */
package com.dranefen.kaidianbao.ui.order;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class ShippedSuccessActivity extends BaseActivity {
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	@InjectView(click = true, id = R.id.txt_phone)
	public TextView mTxtPhone;
	@InjectView(id = R.id.txt_title)
	public TextView mTxtTitle;
	@InjectView(id = R.id.txt_name)
	public TextView mTxtName;
	@InjectView(id = R.id.txt_address)
	public TextView mTxtAddress;
	@InjectView(id = R.id.txt_price)
	public TextView mTxtPrice;
	@InjectView(id = R.id.txt_time)
	public TextView mTxtTime;
	@InjectView(id = R.id.pay_state)
	public TextView mTxtPayState;
	@InjectView(id = R.id.txt_num)
	public TextView mTxtNum;
	@InjectView(id = R.id.iv_order)
	public ShadowImageView mIvOrder;
	@InjectView(id = R.id.txt_pay_time)
	public TextView mTxtPayTime;
	@InjectView(id = R.id.txt_payment)
	public TextView mTxtPayMent;
	@InjectView(id = R.id.order_state)
	private TextView mTxtOrderState;
	/**
	 * Courier company name; an empty value hides the courier row in initlistener.
	 */
	@InjectBundleExtra(key="name")
	private String name = "";
	/**
	 * Tracking number; an empty value hides the tracking row.
	 */
	@InjectBundleExtra(key="order_num")
	private String order_num;
	/**
	 * The order shown here; initlistener and initData both read it, and it travels with the
	 * SENDSUCCESS notification when the screen finishes.
	 */
	@InjectBundleExtra(key="order")
	private Order order;
	/**
	 * Origin tag compared with "PaymentMade" and "PaymentDue"; any other value is treated as an
	 * already shipped order.
	 */
	@InjectBundleExtra(key = "from")
	private String from;
	@InjectView(id = R.id.order_num)
	private TextView mTxtOrderNum;
	@InjectView(id = R.id.txt_all_new_price_key)
	public TextView mTxtAllNewPriceKey;
	@InjectView(id = R.id.txt_all_new_price)
	public TextView mTxtAllNewPrice;
	@InjectView(id = R.id.txt_all_price)
	public TextView mTxtAllPrice;
	@InjectView(id = R.id.txt_express_name)
	public TextView mTxtExpressName;
	@InjectView(id = R.id.txt_express_num)
	public TextView mTxtExpressNum;
	@InjectView(id = R.id.txt_note)
	public TextView mTxtNote;
	/**
	 * Built in initlistener with the "sent" message; unregisterListener cancels it on destroy.
	 */
	private CustomProgressDialog dialog;

	@Override
	public void onPreInject() {
		// The layout has to exist before super.onPreInject runs, or the InjectView fields would
		// have no views to bind to.
		setContentView(R.layout.activity_shipped_success);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initlistener, called right after, replaces this page name with the title string
		// resource.
		mPageName = "订单发货完成";
		initlistener();
	}

	private void initlistener() {
		mNavBar.setTitle(R.string.obligationforderdetailactivity_tit);
		mPageName =  getResources().getString(R.string.obligationforderdetailactivity_tit);
		mNavBar.registerRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShippedActivity, OrderActivity and DidntPaysOrderActivity are closed first, so
				// finishing this screen does not land back on one of them. SENDSUCCESS then hands
				// the order to its subscribers before this screen goes.
				AppManager.getAppManager().finishActivity(ShippedActivity.class);
				AppManager.getAppManager().finishActivity(OrderActivity.class);
				AppManager.getAppManager().finishActivity(DidntPaysOrderActivity.class);
				MyNotificationManager.manager.postNotification(NotificationKeys.SENDSUCCESS,order);
				finish();
			}
		}, getString(R.string.finish));
		
		// "PaymentMade" shows paid. "PaymentDue" shows awaiting payment and hides the pay time and
		// pay method rows, since nothing has been paid. Any other origin shows shipped and hides
		// those rows only when paytype is 0.
		if (from.equals("PaymentMade")) {
			mTxtOrderState.setText(Html.fromHtml("状态\t:\t<font color=\"#c13965\">已付款</font>"));
		}else if(from.equals("PaymentDue")){
			mTxtOrderState.setText(Html.fromHtml("状态\t:\t<font color=\"#c13965\">待付款</font>"));
			mTxtPayTime.setVisibility(View.GONE);
			mTxtPayMent.setVisibility(View.GONE);
		}else {
			mTxtOrderState.setText(Html.fromHtml("状态\t:\t<font color=\"#c13965\">已发货</font>"));
			if(order.paytype == 0){
				mTxtPayTime.setVisibility(View.GONE);
				mTxtPayMent.setVisibility(View.GONE);
			}
		}
		// Courier name and tracking number are optional: each row is hidden instead of left blank
		// when its extra is empty.
		if(Strings.isNotEmpty(name)){
			mTxtExpressName.setText(Html.fromHtml("快递公司\t:\t<font color=\"#616161\">"+name+"</font>"));
		}else{
			mTxtExpressName.setVisibility(View.GONE);
		}
		if(Strings.isNotEmpty(order_num)){
			mTxtExpressNum.setText(Html.fromHtml("快递单号\t:\t<font color=\"#616161\">"+order_num+"</font>"));
		}else {
			mTxtExpressNum.setVisibility(View.GONE);
		}
		// Only configured here with its message; onDestroy cleans it up through
		// unregisterListener.
		dialog = new CustomProgressDialog(this);
		dialog.setMessage(getString(R.string.shippedactivity_sent));
		initData(order);
	}

	/**
	 * Cancels only when the dialog exists and is showing, then drops the reference. A dialog that
	 * exists but is hidden keeps its reference.
	 */
	private void unregisterListener() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
	}
	/**
	 * Fills each row only when its field is non-empty, otherwise leaving the layout's own text.
	 * result and the order field are the same object, because initlistener passes order in, so
	 * mixing the two reads the same values.
	 */
	private void initData(Order result) {
		String goodstitle = result.goodstitle;
		if (Strings.isNotEmpty(goodstitle)) {
			mTxtTitle.setText(goodstitle);
		}
		String orderid = result.orderid;
		if (Strings.isNotEmpty(orderid)) {
			mTxtOrderNum.setText(Html.fromHtml("订单号\t:\t<font color=\"#616161\">"+orderid+"</font>"));
		}
		String goodsnumber = order.goodsnumber;
		if(Strings.isNotEmpty(goodsnumber)) {
			// The colored span is turned back into a plain String before the specification is
			// appended. For example, goodsnumber "2" and specification "red" give "数量:  2件(red)".
			String num = Html.fromHtml("数量:  <font color=\"#616161\">"+goodsnumber + "件</font>").toString();
			String specification = order.specification;
			if(Strings.isNotEmpty(specification)){
				mTxtNum.setText(String.format(num + "(%s)", order.specification));
			}else{
				mTxtNum.setText(num);
			}
		}
		String goodsprice = order.goodsprice;
		if (Strings.isNotEmpty(goodsprice)) {
			mTxtPrice.setText(Html.fromHtml("<font color=\"#616161\">单价：</font>"+"¥" + goodsprice));
		}
		String totalprice = result.totalprice;
		String newprice = order.newprice;
		// When a new price exists, the original total is struck through and the new price is shown
		// with its label. Without one, only the label is hidden.
		if (Strings.isNotEmpty(totalprice)) {
			mTxtAllPrice.setText("¥" + totalprice);
			if (Strings.isNotEmpty(newprice)) {
				mTxtAllPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				mTxtAllNewPriceKey.setVisibility(View.VISIBLE);
				mTxtAllNewPrice.setText("¥" + newprice);
			} else {
				mTxtAllNewPriceKey.setVisibility(View.GONE);
			}
		}
		String consigneephone = result.consigneephone;
		if (Strings.isNotEmpty(consigneephone)) {
			mTxtPhone.setText(consigneephone);
		}
		String consigneename = result.consigneename;
		if (Strings.isNotEmpty(consigneename)) {
			mTxtName.setText(Html.fromHtml("收货姓名\t:\t<font color=\"#616161\">"+consigneename+"</font>"));
		}
		String province = result.province;
		String city = result.city;
		String area = result.area;
		String consigneeaddress = result.consigneeaddress;
		// Missing parts become empty. City and area get three non-breaking spaces in front, so
		// province "P", city "C", no area and address "D" give "P&nbsp;&nbsp;&nbsp;CD", which
		// Html.fromHtml renders with a visible gap.
		if (Strings.isEmpty(province)) {
			province = "";
		}
		if (Strings.isEmpty(city)) {
			city = "";
		} else {
			city = "&nbsp;&nbsp;&nbsp;" + city;
		}
		if (Strings.isEmpty(area)) {
			area = "";
		} else {
			area = "&nbsp;&nbsp;&nbsp;" + area;
		}
		if (Strings.isEmpty(consigneeaddress)) {
			consigneeaddress = "";
		}
		String address = province + city + area + consigneeaddress;
		LogManager.d("address=" + address);
		mTxtAddress.setText(Html.fromHtml("收货地址\t:\t<font color=\"#616161\">"+address+"</font>"));
		String note = order.ordermessage;
		if (Strings.isNotEmpty(note)) {
			mTxtNote.setText(Html.fromHtml("备注信息\t:\t<font color=\"#616161\">"+note+"</font>"));
		}else{
			mTxtNote.setVisibility(View.GONE);
		}
		String ordertime = result.ordertime;
		if (Strings.isNotEmpty(ordertime)) {
			mTxtTime.setText(Html.fromHtml("下单时间\t:\t<font color=\"#616161\">"+ordertime+ "</font>"));
		}
		String paytime = result.paytime;
		if (Strings.isNotEmpty(paytime)) {
			mTxtPayTime.setText(Html.fromHtml("付款时间\t:\t<font color=\"#616161\">"+paytime + "</font>"));
		}
		String payment = order.payment;
		if (Strings.isNotEmpty(payment)) {
			mTxtPayMent.setText(Html.fromHtml("支付方式\t:\t<font color=\"#616161\">"+payment + "</font>"));
		}
		
		// paytype 1 reads as paid, 0 as unpaid, and any other value as shipped.
		int paytype = result.paytype;
		if (paytype == 1) {
			mTxtPayState.setText(Html.fromHtml("支付状态\t:\t<font color=\"#616161\">"	+ "已付款</font>"));
		} else if (paytype == 0) {
			mTxtPayState.setText(Html.fromHtml("支付状态\t:\t<font color=\"#616161\">"	+ "未付款</font>"));
		} else{
			mTxtPayState.setText(Html.fromHtml("支付状态\t:\t<font color=\"#616161\">"	+ "已发货</font>"));
		}
		// The default drawable stays visible until fetchImage replaces it with the small product
		// image built from goodsphoto.
		mIvOrder.setImageResource(R.drawable.defunct_r_bg_img);
		mIvOrder.fetchImage(UrlHelper.buildProductSmallImageUrl(order.goodsphoto));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so back does nothing here and the nav bar's finish
		// button is the way out.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The dialog is cancelled before the activity is torn down by super.onDestroy.
		unregisterListener();
		super.onDestroy();
	}
}
