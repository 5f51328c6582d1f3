/*
 * Shows the details of an order that is still awaiting payment and lets the merchant mark it
 * shipped, change its price, delete it, copy its link or copy the consignee's details. The order
 * arrives as an intent extra and is rendered into the injected views when the activity is created.
 * Price changes and deletions run as REST calls, and this activity is their listener. It shows a
 * shared progress dialog while a call runs and reacts to success, failure, timeout or
 * cancellation. The listeners are detached in onDestroy.
 */
package com.dranefen.kaidianbao.ui.order;

import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.ChangeOrderEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.ChangeOrderOKAlertRetryEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.ChangeOrder_AlertOKEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.DialEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.OrderDel;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.OrderDelieveryEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.OrderDueAddressEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.OrderMoreEvent;
import static com.dranefen.kaidianbao.enums.UmengEvenStatistics.OrderSend;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.BaseRestApi.BaseRestApiListener;
import com.dranefen.kaidianbao.restapi.DeleteOrderApi;
import com.dranefen.kaidianbao.restapi.UpdateOrderPriceApi;
import com.dranefen.kaidianbao.ui.order.fragment.OrderTopFragment;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.BottomView;
import com.dranefen.kaidianbao.widget.CopyOrderInfoDialog;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.CustomUpdatePriceDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectFragment;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;
import org.droidparts.util.intent.IntentFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DidntPaysOrderActivity extends BaseActivity implements
		OnClickListener, BaseRestApiListener {

	@InjectBundleExtra(key = "order")
	private Order order;
	@InjectBundleExtra(key = "posttion")
	private int posttion;
	@InjectFragment(id = R.id.order_fragment)
	private OrderTopFragment fragment;

	@InjectView(id = R.id.nav_bar)
	private NavBar mNavbar;
	@InjectView(id = R.id.iv_order)
	private ShadowImageView mIvOrder;
	@InjectView(id = R.id.txt_num)
	public TextView mTxtNum;
	@InjectView(id = R.id.txt_price)
	public TextView mTxtPrice;
	@InjectView(id = R.id.txt_time)
	public TextView mTxtTime;
	@InjectView(id = R.id.txt_title)
	public TextView mTxtTitle;
	@InjectView(id = R.id.order_num)
	private TextView mTxtOrderNum;
	@InjectView(id = R.id.order_state)
	private TextView mTxtOrderState;

	@InjectView(id = R.id.txt_name)
	public TextView mTxtName;
	@InjectView(click = true, id = R.id.txt_phone)
	public TextView mTxtPhone;
	@InjectView(id = R.id.txt_address)
	public TextView mTxtAddress;
	@InjectView(id = R.id.txt_note)
	public TextView mTxtNote;

	@InjectView(id = R.id.txt_payment)
	public TextView mTxtPayMent;
	@InjectView(id = R.id.txt_pay_time)
	public TextView mTxtPayTime;
	@InjectView(id = R.id.pay_state)
	public TextView mTxtPayState;

	@InjectView(id = R.id.txt_company)
	public TextView mTxtCompany;
	@InjectView(id = R.id.txt_order_num)
	public TextView mTxtONum;
	@InjectView(id = R.id.order_line)
	public ImageView mIvLine;

	@InjectView(click = true, id = R.id.iv_guide_ok)
	public ImageView mIvGuideOk;
	@InjectView(id = R.id.layout_guide)
	public RelativeLayout layoutGuide;

	@InjectView(click = true, id = R.id.address_layout)
	private RelativeLayout layout;

	@InjectView(id = R.id.txt_all_price)
	public TextView mTxtAllPrice;
	@InjectView(id = R.id.txt_all_new_price)
	public TextView mTxtAllNewPrice;
	@InjectView(id = R.id.txt_all_new_price_key)
	public TextView mTxtAllNewPriceKey;

	/**
	 * Progress dialog reused by both the price-change and delete requests; only its message
	 * differs between them.
	 */
	private CustomProgressDialog waitDialog;
	private UpdateOrderPriceApi updateOrderPriceApi;
	private DeleteOrderApi deleteOrderApi;

	/**
	 * Price dialog kept as a field because onSuccessed reads the entered price from it and
	 * onCancelled closes it after the request returns.
	 */
	private CustomUpdatePriceDialog dialog;

	/**
	 * Address assembled in initData with HTML non-breaking spaces; onLongClick strips them before
	 * copying.
	 */
	private String address;

	/**
	 * Consignee name and phone cached in initData for the copy dialog; either stays null when the
	 * order has none.
	 */
	private String consigneename;
	private String consigneephone;

	@Override
	public void onPreInject() {
		// The layout is set before super.onPreInject() so the view lookups behind the @InjectView
		// fields have a layout to search.
		setContentView(R.layout.activity_orderr_detail);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		// Order matters: initView creates waitDialog, which registerListener then uses, and
		// initData fills views that initView has already configured.
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		mNavbar.setTitle(R.string.obligationforderdetailactivity_tit);
		mPageName = getResources().getString(
				R.string.obligationforderdetailactivity_tit);
		// The state label is fixed here because this screen is only for unpaid orders, whatever
		// the order object says.
		mTxtOrderState.setText(Html
				.fromHtml("状态	:	<font color=\"#c13965\">待付款</font>"));
		mTxtCompany.setVisibility(View.GONE);
		mTxtONum.setVisibility(View.GONE);
		mIvLine.setVisibility(View.GONE);

		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("请求中…");

		// The first-use guide stays visible until its OK image is clicked, which clears this
		// preference in onClick.
		if (Workspace.userPreference().firstEnterOrderDetail()) {
			layoutGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * register listener
	 */
	private void registerListener() {
		mNavbar.registerBackButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNavbar.registerRightImageListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onEvent(mContext, OrderMoreEvent.getCode());
				showBottomView();
			}
		}, R.drawable.head_more_ico);

		layout.setOnClickListener(this);

		// Back while the progress dialog is up cancels an in-flight price update, if there is one,
		// and closes the dialog. Returning false leaves the key event for the dialog's own
		// handling.
		waitDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截具体键值
					if (updateOrderPriceApi != null) {
						updateOrderPriceApi.cancel();
					}
					waitDialog.cancel();
				}
				return false;
			}
		});
	}

	/**
	 * unregister listeners
	 */
	private void unregisterListener() {
		// Clearing each API's listener keeps a response that arrives after destruction from
		// calling into this finished activity.
		if (updateOrderPriceApi != null) {
			updateOrderPriceApi.setListener(null);
			updateOrderPriceApi = null;
		}

		if (deleteOrderApi != null) {
			deleteOrderApi.setListener(null);
			deleteOrderApi = null;
		}
		layout.setOnLongClickListener(null);
		waitDialog.cancel();

		// dialog is only created once the price dialog has been opened, hence the null check.
		if (dialog != null)
			dialog.cancel();
	}

	@Override
	protected void onDestroy() {
		unregisterListener();

		super.onDestroy();
	}

	/**
	 * Builds a fresh bottom sheet on each "more" tap; every option performs its action and then
	 * dismisses the sheet.
	 */
	private void showBottomView() {
		final BottomView bottomView = new BottomView(this,
				R.style.BottomViewTheme_Defalut, R.layout.update_dfk_order);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.showBottomView(true);
		View view = bottomView.getView(); // 获得setContentView里面的View对象，可以为该View设置OnClick

		// 发货
		view.findViewById(R.id.txt_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showHintDialog();
						onEvent(mContext, OrderDelieveryEvent.getCode());
						bottomView.dismissBottomView();
					}
				});

		view.findViewById(R.id.txt_update).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showUpdatePriceDialog();
						bottomView.dismissBottomView();
					}
				});

		// 关闭
		view.findViewById(R.id.txt_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						bottomView.dismissBottomView();
					}
				});

		// 删除
		view.findViewById(R.id.txt_del).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						delOrder();
						bottomView.dismissBottomView();
					}
				});

		view.findViewById(R.id.txt_copy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The copied text is the order URL built from the whole order, and it is
						// also written to the debug log.
						String url = UrlHelper.getOrderUrl(order);
						LogManager.d(url);
						VersionCompatibilityHelper
								.copy(mContext, url);
						ToastManager.manager.createCenterToast(
								DidntPaysOrderActivity.this,
								R.string.orderactivity_copy,
								Toast.LENGTH_SHORT);

						bottomView.dismissBottomView();
					}
				});
	}

	/**
	 * Confirming with the left button opens ShippedActivity with the order and a "PaymentDue"
	 * origin, then finishes this screen, so back does not return to the unpaid view.
	 */
	private void showHintDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(this,
				CustomAlertDialog.Type.normal);
		dialog.setMessage(getString(R.string.obligationforderdetailactivity_sent_alert));
		dialog.registerLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onEvent(mContext, OrderSend.getCode());
				Intent intent = new Intent(DidntPaysOrderActivity.this,
						ShippedActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("from", "PaymentDue");
				startActivity(intent);
				finish();
				dialog.cancel();
			}

		});
		dialog.registerRightButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		dialog.show();
	}

	/**
	 * 订单改价
	 */
	private void showUpdatePriceDialog() {
		// The dialog starts prefilled with the current total; only the left button is wired here.
		onEvent(mContext, ChangeOrderEvent.getCode());

		dialog = new CustomUpdatePriceDialog(this);
		dialog.setMessage("订单改价");

		dialog.setPrice(order.totalprice);

		dialog.registerLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepts any non-empty price except a lone "." and the old totalprice.
				if ((Strings.isNotEmpty(dialog.getPrice()) && !".".equals(dialog
						.getPrice())) && !dialog.getPrice().equals(order.totalprice)) {
					// The request sends the price as entered. The order itself is updated only in
					// onSuccessed, so a failed or cancelled call leaves the display unchanged.
					updateOrderPriceApi = new UpdateOrderPriceApi(order.orderid,
							dialog.getPrice());
					updateOrderPriceApi.setListener(DidntPaysOrderActivity.this);
					updateOrderPriceApi.call();

					onEvent(AppContext.getInstance(),
							ChangeOrderOKAlertRetryEvent.getCode());

					waitDialog.setMessage("请求中…");
					waitDialog.show();

				} else {

					// This branch is reached when the price is empty, "." or the old totalprice. If
					// getPrice() were ever null, equals() here would throw.
					if (dialog.getPrice().equals(order.totalprice)) {
						ToastManager.manager.show(mContext, "不能与原价相同");
					} else {
						ToastManager.manager.show(mContext, "请输入正确价格");
					}

				}

				// This event is logged on every confirm tap, whether or not a request was sent.
				onEvent(AppContext.getInstance(),
						ChangeOrder_AlertOKEvent.getCode());
			}
		});

		dialog.show();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Each field is written only when non-empty, so an empty field keeps the layout's default
		// text unless the code below hides it.
		String title = order.goodstitle;
		if (Strings.isNotEmpty(title)) {
			mTxtTitle.setText(title);
		}

		String ordernum = order.orderid;
		if (Strings.isNotEmpty(ordernum)) {
			mTxtOrderNum.setText((Html
					.fromHtml("订单号	:	<font color=\"#616161\">" + ordernum
							+ "</font>")));
		}

		String number = order.goodsnumber;
		if (Strings.isNotEmpty(number)) {
			String specification = order.specification;
			if (Strings.isNotEmpty(specification)) {
				// The quantity is spliced into the format pattern: goodsnumber "2" with
				// specification "red" gives "2(red)件".
				mTxtNum.setText(Html.fromHtml("数量 :  <font color=\"#616161\">"
						+ String.format((number + "(%s)件"),
								order.specification) + "</font>"));
			} else {
				mTxtNum.setText(Html.fromHtml("数量 :  <font color=\"#616161\">"
						+ number + "件</font>"));
			}
		}

		String price = order.goodsprice;
		if (Strings.isNotEmpty(price)) {
			// Unit price is shown with a yen sign prefix; the order totals are handled by
			// priceChangedCheck.
			mTxtPrice.setText(Html.fromHtml("<font color=\"#616161\">单价：</font>"
					+ "\u00A5" + price));
		}
		priceChangedCheck();

		consigneephone = order.consigneephone;
		if (Strings.isNotEmpty(consigneephone)) {
			mTxtPhone.setText(consigneephone);
		}

		consigneename = order.consigneename;
		if (Strings.isNotEmpty(consigneename)) {
			mTxtName.setText(Html.fromHtml("收货姓名	:	<font color=\"#616161\">"
					+ consigneename + "</font>"));
		}

		String express = order.logistics;
		if (Strings.isNotEmpty(express)) {
			mTxtCompany.setText(Html
					.fromHtml("<font color=\"#8f9195\">快递公司	:	</font>"
							+ express));
		}

		String expressnum = order.logisticscode;
		if (Strings.isNotEmpty(expressnum)) {
			mTxtONum.setText(Html
					.fromHtml("<font color=\"#8f9195\">快递单号	:	</font>"
							+ expressnum));
		} else {
			// Also hidden unconditionally in initView, so the logistics rows never appear on this
			// screen.
			mTxtONum.setVisibility(View.GONE);
		}

		String province = order.province;
		String city = order.city;
		String dist = order.area;
		String orderaddress = order.consigneeaddress;
		// Missing parts become empty strings. City and district get three non-breaking spaces in
		// front, so province "A", city "B", no district, street "X" gives "A&nbsp;&nbsp;&nbsp;BX".
		if (Strings.isEmpty(province)) {
			province = "";
		}
		if (Strings.isEmpty(city)) {
			city = "";
		} else {
			city = "&nbsp;&nbsp;&nbsp;" + city;
		}
		if (Strings.isEmpty(dist)) {
			dist = "";
		} else {
			dist = "&nbsp;&nbsp;&nbsp;" + dist;
		}
		if (Strings.isEmpty(orderaddress)) {
			orderaddress = "";
		}
		address = province + city + dist + orderaddress;
		// The address row is always shown, even when every part is empty.
		mTxtAddress
				.setText(Html
						.fromHtml("收货地址	:	<font color=\"#616161\">"
								+ address
								+ "</font>"));

		String note = order.ordermessage;
		if (Strings.isNotEmpty(note)) {
			mTxtNote.setText(Html
					.fromHtml("备注信息	:	<font color=\"#616161\">" + note
							+ "</font>"));
		} else {
			mTxtNote.setVisibility(View.GONE);
		}

		String time = order.ordertime;
		if (Strings.isNotEmpty(time)) {
			mTxtTime.setText(Html.fromHtml("下单时间	:	<font color=\"#616161\">"
					+ time + "</font>"));

		}

		String paytime = order.paytime;
		if (Strings.isNotEmpty(paytime)) {
			mTxtPayTime.setText(Html
					.fromHtml("<font color=\"#8f9195\">付款时间	:	</font>"
							+ paytime));
		}

		int paytype = order.paytype;
		// paytype 1 shows paid. 0 shows unpaid and hides both the payment method and pay time
		// rows. Any other value shows the shipped label and hides only the pay time.
		if (paytype == 1) {
			mTxtPayState
					.setText(Html
							.fromHtml("支付状态	:	<font color=\"#616161\">已付款</font>"));

		} else if (paytype == 0) {
			mTxtPayState
					.setText(Html
							.fromHtml("支付状态	:	<font color=\"#616161\">未付款</font>"));

			mTxtPayMent.setVisibility(View.GONE);
			mTxtPayTime.setVisibility(View.GONE);
		} else {
			mTxtPayState.setText(Html
					.fromHtml("支付状态	:	<font color=\"#616161\">已发货</font>"));
			mTxtPayTime.setVisibility(View.GONE);
		}

		// The placeholder image is set first so it shows until fetchImage loads the product
		// thumbnail.
		mIvOrder.setImageResource(R.drawable.defunct_r_bg_img);
		mIvOrder.fetchImage(UrlHelper.buildProductSmallImageUrl(order
				.goodsphoto));
	}

	/**
	 * 价格变动
	 */
	private void priceChangedCheck() {
		// Nothing changes when totalprice is empty. Otherwise the total is shown, and a non-empty
		// newprice strikes it through and reveals the new-price row.
		String price = order.totalprice;
		String newprice = order.newprice;
		if (Strings.isNotEmpty(price)) {
			mTxtAllPrice.setText("¥" + price);

			if (Strings.isNotEmpty(newprice)) {
				// setFlags replaces the paint's flag set, so anti-aliasing is re-added alongside
				// the strikethrough.
				mTxtAllPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线

				mTxtAllNewPriceKey.setVisibility(View.VISIBLE);
				mTxtAllNewPrice.setText("¥" + newprice);
			} else {
				// Only the label is hidden here; mTxtAllNewPrice keeps whatever text it already
				// had.
				mTxtAllNewPriceKey.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the injected fields; the phone opens the dialer
		// with the order's consignee number.
		if (v == mTxtPhone) {
			String phoneNumber = order.consigneephone;
			Intent intent = IntentFactory.getDialIntent(phoneNumber);
			startActivity(intent);

			onEvent(mContext, DialEvent.getCode());

		} else if (v == mIvGuideOk) {
			layoutGuide.setVisibility(View.GONE);
			// initView shows the guide only while firstEnterOrderDetail() is true, so this
			// preference write controls its next appearance.
			Workspace.userPreference().setFirstEnterOrderDetail(false);

		} else if (v == layout) {
			// A click on the address area opens the same copy dialog as onLongClick.
			onLongClick(v);
		}
	}

	private void delOrder() {
		final CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
		alertDialog.setMessage("确定要删除订单");
		alertDialog.registerLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onEvent(mContext, OrderDel.getCode());

				alertDialog.cancel();
				// When checkNetworkType reports 0, only a toast is shown and no delete request is
				// made.
				if (NetworkUtil.checkNetworkType(mContext) == 0) {
					ToastManager.manager.createCenterToast(mContext,
							R.string.obligationfragment_check_net,
							Toast.LENGTH_SHORT);
				} else {
					deleteOrderApi = new DeleteOrderApi(order.orderid);
					deleteOrderApi.call();
					deleteOrderApi
							.setListener(DidntPaysOrderActivity.this);

					waitDialog.setMessage("正在删除订单...");
					waitDialog.show();
				}
			}

		});
		alertDialog.registerRightButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}

		});
		alertDialog.show();
	}

	/**
	 * Opens a dialog with the consignee's name, phone and plain-text address for copying; returns
	 * false.
	 */
	public boolean onLongClick(final View v) {

		onEvent(mContext, OrderDueAddressEvent.getCode());

		CopyOrderInfoDialog dialog = new CopyOrderInfoDialog(this);

		// A null consigneename or consigneephone is left blank.
		dialog.setName(getString(R.string.obligationforderdetailactivity_name)
				+ (consigneename == null ? "" : consigneename));
		dialog.setPhone(getString(R.string.obligationforderdetailactivity_tel)
				+ (consigneephone == null ? "" : consigneephone));
		// Removing "&nbsp;" joins the parts with no separator: "A&nbsp;&nbsp;&nbsp;BX" becomes
		// "ABX".
		dialog.setAddress(getString(R.string.obligationforderdetailactivity_add)
				+ address.replace("&nbsp;", ""));
		dialog.show();

		return false;
	}

	@Override
	public void onSuccessed(BaseRestApi api) {
		// UI work is posted with runOnUiThread so this callback can update views from whatever
		// thread delivers it.
		if (api instanceof UpdateOrderPriceApi) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.cancel();
					waitDialog.cancel();

					// The accepted price comes from the still-open price dialog's field and
					// becomes newprice, so priceChangedCheck strikes out the old total and shows
					// the new one.
					order.newprice = dialog.getPrice();
					priceChangedCheck();

					// Posts FRESH_DPAY with 0 to MyNotificationManager after the price change is
					// stored.
					MyNotificationManager.manager.postNotification(
							NotificationKeys.FRESH_DPAY, 0);

					final CustomAlertDialog alertDialog = new CustomAlertDialog(
							mContext);
					alertDialog.setMessage("改价成功");
					// The link in the success alert closes it and opens ShareOrderActivity with
					// the updated order.
					alertDialog
							.registerJump(
									"你可以让买家刷新订单<br />还可以<a href=''>重新发送订单</a>",
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.cancel();
											Intent intent = new Intent(
													mContext,
													ShareOrderActivity.class);
											intent.putExtra("order", order);
											mContext.startActivity(intent);
										}
									});
					alertDialog.registerOnlyBtnStyle();
					alertDialog.registerRightButton("知道了",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.cancel();
								}
							});
					alertDialog.show();

					ToastManager.manager.show(mContext, "改价成功！");

				}
			});

		} else if (api instanceof DeleteOrderApi) {
			// Returns RESULT_OK with the unchanged posttion extra and closes the screen.
			Intent intent = new Intent();
			intent.putExtra("posttion", posttion);
			setResult(RESULT_OK, intent);

			this.finish();
		}
	}

	@Override
	public void onFailed(BaseRestApi api, RestApiCode code, String message) {
		// Failures and timeouts are routed to onError with a null exception, so all three outcomes
		// show the same per-request toast.
		onError(api, null);
	}

	@Override
	public void onError(BaseRestApi api, Exception ex) {
		// Each branch shows a retry or failure toast and closes the progress dialog; the order is
		// left as it was.
		if (api instanceof UpdateOrderPriceApi) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastManager.manager.show(mContext, "改价失败,请重试");
					waitDialog.cancel();
				}
			});

		} else if (api instanceof DeleteOrderApi) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastManager.manager.show(mContext, "订单删除失败");
					waitDialog.cancel();
				}
			});
		}
	}

	@Override
	public void onTimeout(BaseRestApi api) {
		onError(api, null);
	}

	@Override
	public void onCancelled(BaseRestApi api) {
		// Closes the progress dialog and the price dialog on the UI thread for whichever request
		// was cancelled.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitDialog.cancel();
				dialog.cancel();
			}
		});
	}

}
