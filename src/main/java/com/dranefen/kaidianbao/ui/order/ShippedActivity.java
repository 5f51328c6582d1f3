/*
 * Shows one order's details and lets the merchant choose a courier and tracking number, then sends
 * an order update that marks it shipped. The layout is set in onPreInject so that injection can
 * fill the view and extra fields, and onCreate then runs initlistener, which sets the status line,
 * the default courier, a watcher that shows or hides the tracking-number row, and all order fields
 * through initData. The confirm button checks the visible inputs and calls updateOrder, which
 * starts an UpdateOrderApi and shows the wait dialog. The result callbacks either open
 * ShippedSuccessActivity with the updated order or show a failure toast, and they share
 * updateOrderApi, waitDialog and logistic_name with the submit path.
 */
package com.dranefen.kaidianbao.ui.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.UpdateOrderApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 已发货页面
 */
public class ShippedActivity extends BaseActivity implements View.OnClickListener, BaseRestApi.BaseRestApiListener {

  /**
   * Wait dialog shown while the update request runs; success and error hide it, while the back
   * key, a cancelled request or onDestroy cancel it.
   */
  private CustomProgressDialog waitDialog;

  @InjectView(id = R.id.nav_bar)
  private NavBar mNavBar;

  /**
   * Screen the user came from. "PaymentMade" and "PaymentDue" pick their own status text, and any
   * other value gets the shipped text. It must be non-null because initlistener calls equals on
   * it, and it is passed on unchanged to the success screen.
   */
  @InjectBundleExtra(key = "from")
  private String from;

  /**
   * Order whose fields fill the page. On success, its logistics and logisticscode are overwritten
   * before it is handed on.
   */
  @InjectBundleExtra(key = "order")
  private Order order;

  @InjectView(click = true, id = R.id.ctx_order)
  public CheckedTextView mCheckedTextView;

  @InjectView(click = true, id = R.id.txt_express_name)
  private TextView mTxtExpressName;

  @InjectView(id = R.id.txt_title)
  public TextView mTxtTitle;

  @InjectView(id = R.id.txt_price)
  public TextView mTxtPrice;

  @InjectView(id = R.id.txt_address)
  public TextView mTxtAddress;

  @InjectView(id = R.id.txt_num)
  public TextView mTxtNum;

  @InjectView(id = R.id.txt_time)
  public TextView mTxtTime;

  @InjectView(id = R.id.txt_note)
  public TextView mTxtNote;

  @InjectView(id = R.id.txt_all_price)
  public TextView mTxtAllPrice;

  @InjectView(id = R.id.txt_name)
  public TextView mTxtName;

  @InjectView(id = R.id.iv_order)
  public ShadowImageView mIvOrder;

  @InjectView(id = R.id.order_num)
  private TextView mTxtOrderNum;

  @InjectView(id = R.id.order_state)
  private TextView mTxtOrderState;

  @InjectView(id = R.id.tab_num)
  public TableRow mTabExpressNum;
  
  /**
   * Its visibility decides whether the other-courier name is required on confirm and whether
   * onSuccessed re-reads the courier name.
   */
  @InjectView(id=R.id.tab_other_express_name)
  public TableRow mTabOtherExpressName;

  @InjectView(id = R.id.txt_express_num)
  public TextView mTxtExpress_num;
  
  @InjectView(id=R.id.txt_other_express_name)
  public TextView mTxtOtherExpressName;

  @InjectView(id = R.id.iv_div)
  public ImageView mIvDiv;

  @InjectView(click = true, id = R.id.txt_phone)
  public TextView mTxtPhone;

  @InjectView(id = R.id.order_detail)
  public LinearLayout mLinOrderDetail;

  @InjectView(id = R.id.pay_state)
  public TextView mTxtPayState;

  @InjectView(id = R.id.txt_payment)
  public TextView mTxtPayMent;

  @InjectView(id = R.id.txt_pay_time)
  public TextView mTxtPayTime;

  @InjectView(id = R.id.layout_pay)
  public LinearLayout lvPay;

  @InjectView(id = R.id.txt_all_new_price)
  public TextView mTxtAllNewPrice;

  @InjectView(id = R.id.txt_all_new_price_key)
  public TextView mTxtAllNewPriceKey;

  /**
   * Created fresh on each submit and null before the first one. The dialog's back key cancels it,
   * and unregisterListener detaches it.
   */
  private UpdateOrderApi updateOrderApi;
  /**
   * Courier name captured in updateOrder and reused by onSuccessed to build the success intent.
   */
  private String logistic_name;

  @Override
  public void onPreInject() {
    // The content view must exist before super.onPreInject so that the injected view fields can be
    // found in it.
    setContentView(R.layout.activity_shipped);
    super.onPreInject();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, by which time the injected views and bundle extras are in place.
    initlistener();
  }

  private void initlistener() {
    mNavBar.setTitle(R.string.shippedactivity_tit);
    mPageName = getResources().getString(R.string.shippedactivity_tit);
    waitDialog = new CustomProgressDialog(this);
    waitDialog.setMessage(getString(R.string.shippedactivity_sent));

    mNavBar.registerBackButtonListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Confirm checks only visible rows, in order: the other-courier name first, then the tracking
    // number. The first empty one shows its toast and stops the submit.
    mNavBar.registerRightTextListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mTabOtherExpressName.getVisibility() == View.VISIBLE && Strings.isEmpty(mTxtOtherExpressName.getText().toString())) {
          ToastManager.manager.show(ShippedActivity.this, R.string.shippedactivity_sent_group_name);
        } else if (mTabExpressNum.getVisibility() == View.VISIBLE && Strings.isEmpty(mTxtExpress_num.getText().toString())) {
          ToastManager.manager.show(ShippedActivity.this, R.string.shippedactivity_sent_id);
        } else {
          onEvent(mContext, UmengEvenStatistics.OrderDelieveryEvent.getCode());
          updateOrder();
        }

      }
    }, getString(R.string.walletactivity_sure));

    mLinOrderDetail.setVisibility(View.GONE);
    if (from.equals("PaymentMade")) {
      mTxtOrderState.setText(Html.fromHtml("状态	:	<font color=\"#c13965\">" + "已付款" + "</font>"));
    } else if (from.equals("PaymentDue")) {
      mTxtOrderState.setText(Html.fromHtml("状态	:	<font color=\"#c13965\">" + "待付款" + "</font>"));
      mTxtPayTime.setVisibility(View.GONE);
      mTxtPayMent.setVisibility(View.GONE);
    } else {
      mTxtOrderState.setText(Html.fromHtml("状态	:	<font color=\"#c13965\">" + "已发货" + "</font>"));
      // A shipped order with paytype 0 has no payment data, so the payment method and pay time
      // rows are hidden.
      if (order.paytype == 0) {
        mTxtPayTime.setVisibility(View.GONE);
        mTxtPayMent.setVisibility(View.GONE);
      }
    }

    // Default courier comes from the user preference. Any name other than the own-pickup resource
    // string reveals the tracking-number row and its divider; otherwise the rows keep their layout
    // visibility.
    String name = Workspace.userPreference().expressCompany();
    mTxtExpressName.setText(name);
    if(!name.equals(getString(R.string.expressnamelistactivity_mine_get))){
      mTabExpressNum.setVisibility(View.VISIBLE);
      mIvDiv.setVisibility(View.VISIBLE);
    }
    
    /**
     * 监听快递名是否为快递自取
     */
    mTxtExpressName.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text leaves both rows as they are. Only a non-empty name toggles them, so picking
        // the own-pickup name hides the tracking-number input.
        int length = mTxtExpressName.getText().toString().length();
        String name = mTxtExpressName.getText().toString();
        if (length > 0) {
          if (!name.equals(getString(R.string.expressnamelistactivity_mine_get))) {
            mTabExpressNum.setVisibility(View.VISIBLE);
            mIvDiv.setVisibility(View.VISIBLE);
          } else {
            mTabExpressNum.setVisibility(View.GONE);
            mIvDiv.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // This setText at 195 ran before the watcher was added, so only later changes, such as one
    // from onActivityResult, trigger the watcher.
    initData(order);

    // Back while waiting cancels both the request and the dialog. Returning false lets the
    // dialog's normal key handling continue.
    waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          updateOrderApi.cancel();
          waitDialog.cancel();
        }
        return false;
      }
    });

  }

  /**
   * The API listener is cleared so that a late result does not reach the finished activity. The
   * dialog is cancelled and nulled only if it is showing.
   */
  private void unregisterListener() {
    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.cancel();
      waitDialog = null;
    }
    if (updateOrderApi != null) {
      updateOrderApi.setListener(null);
      updateOrderApi = null;
    }
  }

  private void updateOrder() {
    // A network type of 0 is treated as no connection: the check-network toast appears and nothing
    // is sent.
    if (NetworkUtil.checkNetworkType(this) == 0) {
      ToastManager.manager.createToast(ShippedActivity.this, R.string.obligationfragment_check_net,
          Toast.LENGTH_SHORT);
    } else { 
      String order_num = mTxtExpress_num.getText().toString();
      logistic_name = mTxtExpressName.getText().toString();
      
      // For the literal "快递自取" courier, an empty tracking number is sent even if one was typed.
      if(logistic_name.equals("快递自取"))
        order_num = "";
      
      onEvent(mContext, UmengEvenStatistics.OrderInforSend.getCode());
      // Both values are trimmed, so " SF123 " is sent as "SF123".
      updateOrderApi = new UpdateOrderApi(order.orderid, order_num.trim(), logistic_name.trim());
      updateOrderApi.call();
      updateOrderApi.setListener(this);
      waitDialog.show();
    }
  }

  private void initData(Order result) {
    // Each field is written only when the order value is non-empty; otherwise the view keeps its
    // layout text.
    String productTitle = result.goodstitle;
    if (Strings.isNotEmpty(productTitle)) {
      mTxtTitle.setText(productTitle);
    }
    String order_num = result.orderid;
    if (Strings.isNotEmpty(order_num)) {
      mTxtOrderNum.setText(Html.fromHtml("订单号	:	<font color=\"#616161\">" + order_num + "</font>"));
    }
    String goodsnumber = order.goodsnumber;
    if (Strings.isNotEmpty(goodsnumber)) {
      // toString turns the HTML into plain text, dropping the font colour. Goods number "3" with
      // specification "red" gives "数量:  3件(red)".
      String number = Html.fromHtml("数量:  <font color=\"#616161\">" + goodsnumber + "件</font>").toString();
      if (Strings.isNotEmpty(order.specification)) {
        mTxtNum.setText(String.format(number + "(%s)", order.specification));
      } else
        mTxtNum.setText(number);
    }
    String goodsprice = order.goodsprice;
    if (Strings.isNotEmpty(goodsprice)) {
      mTxtPrice.setText(Html.fromHtml("<font color=\"#616161\">单价：</font>" + "\u00A5" + goodsprice));
    }
    String allPrice = result.totalprice;
    String allNewPrice = order.newprice;
    // With total "100" and new price "80", "¥100" is struck through and "¥80" is shown with its
    // label. An empty total skips both the total and the new price.
    if (Strings.isNotEmpty(allPrice)) {
      mTxtAllPrice.setText("\u00A5" + allPrice);
      if (Strings.isNotEmpty(allNewPrice)) {
        // setFlags replaces all paint flags with just strike-through and anti-aliasing.
        mTxtAllPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTxtAllNewPriceKey.setVisibility(View.VISIBLE);
        mTxtAllNewPrice.setText("\u00A5" + allNewPrice);
      } else {
        mTxtAllNewPriceKey.setVisibility(View.GONE);
      }
    }
    String phone = result.consigneephone;
    if (Strings.isNotEmpty(phone)) {
      mTxtPhone.setText(phone);
    }
    String name = result.consigneename;
    if (Strings.isNotEmpty(name)) {
      mTxtName.setText(Html.fromHtml("收货姓名	:	<font color=\"#616161\">" + name + "</font>"));
    }
    String province = result.province;
    String city = result.city;
    String area = result.area;
    String street = result.consigneeaddress;
    // Empty parts become "" so that "null" never reaches the address. City and area get three
    // non-breaking spaces in front. For example, province "P", city "C", empty area and street "S"
    // give "P&nbsp;&nbsp;&nbsp;CS".
    if (Strings.isEmpty(province))
      province = "";
    if (Strings.isEmpty(city))
      city = "";
    else
      city = "&nbsp;&nbsp;&nbsp;" + city;
    if (Strings.isEmpty(area))
      area = "";
    else
      area = "&nbsp;&nbsp;&nbsp;" + area;
    if (Strings.isEmpty(street))
      street = "";
    String address = province + city + area + street;
    // The address line is always set, even when every part is empty.
    mTxtAddress.setText(Html.fromHtml("收货地址	:	<font color=\"#616161\">" + address + "</font>"));
    String orderTime = order.ordertime;
    if (Strings.isNotEmpty(orderTime)) {
      mTxtTime.setText(Html.fromHtml("下单时间	:	<font color=\"#616161\">" + orderTime + "</font>"));
    }
    String note = order.ordermessage;
    if (Strings.isNotEmpty(note)) {
      mTxtNote.setText(Html.fromHtml("备注信息	:	<font color=\"#616161\">" + note + "</font>"));
    } else
      mTxtNote.setVisibility(View.GONE);

    String payMent = order.payment;
    if (Strings.isNotEmpty(payMent)) {
      mTxtPayMent.setText(Html.fromHtml("支付方式	:	<font color=\"#616161\">" + payMent + "</font>"));
    }
    String payTime = order.paytime;
    if (Strings.isNotEmpty(payTime)) {
      mTxtPayTime.setText(Html.fromHtml("付款时间	:	<font color=\"#616161\">" + payTime + "</font>"));
    }
    // paytype 1 and 0 get their own labels, and any other value falls through to the shipped
    // label.
    int payState = order.paytype;
    if (payState == 1) {
      mTxtPayState.setText(Html.fromHtml("支付状态	:	<font color=\"#616161\">" + "已付款" + "</font>"));
    } else if (payState == 0) {
      mTxtPayState.setText(Html.fromHtml("支付状态	:	<font color=\"#616161\">" + "未付款" + "</font>"));
    } else {
      mTxtPayState.setText(Html.fromHtml("支付状态	:	<font color=\"#616161\">" + "已发货" + "</font>"));
    }

    // The placeholder drawable is set first, then fetchImage is given the small-image URL built
    // from goodsphoto.
    mIvOrder.setImageResource(R.drawable.defunct_r_bg_img);
    mIvOrder.fetchImage(UrlHelper.buildProductSmallImageUrl(order.goodsphoto));
  }

  @Override
  public void onClick(View v) {
    if (v == mTxtExpressName) {
      Intent intent = new Intent(this, ExpressActivity.class);
      // The courier picker uses request code 0, but onActivityResult acts on any result code of
      // RESULT_OK without checking the request code.
      startActivityForResult(intent, 0);
      onEvent(mContext, UmengEvenStatistics.ChangeExpressCompanyEvent.getCode());
    } else if (v == mCheckedTextView) {
      // Detail and payment layouts are shown and hidden together, keyed on the detail layout,
      // which initlistener starts as GONE.
      mCheckedTextView.toggle();
      if (mLinOrderDetail.getVisibility() == View.VISIBLE) {
        mLinOrderDetail.setVisibility(View.GONE);
        lvPay.setVisibility(View.GONE);
      } else {
        mLinOrderDetail.setVisibility(View.VISIBLE);
        lvPay.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // Setting the returned name fires the TextWatcher, which toggles the tracking-number row for
      // the new courier.
      String name = data.getStringExtra("name");
      mTxtExpressName.setText(name);
    }
  }

  @Override
  public void onSuccessed(BaseRestApi api) {
    // The work runs on the UI thread because it reads views, starts an activity and hides the
    // dialog.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        Intent intent = new Intent(ShippedActivity.this, ShippedSuccessActivity.class);
        // When the other-courier row is visible, the name is re-read from the courier text view
        // rather than taken from the value captured at submit.
        if (mTabOtherExpressName.getVisibility() == View.VISIBLE) {
          logistic_name = mTxtExpressName.getText().toString();
        }
        intent.putExtra("name", logistic_name);
        String order_num = mTxtExpress_num.getText().toString();
        if(logistic_name.equals("快递自取"))
          order_num = "";
        intent.putExtra("order_num", order_num);
        intent.putExtra("from", from);
        // The order carries the chosen courier and number into ShippedSuccessActivity, with the
        // number emptied for "快递自取" just as in the request.
        order.logistics = logistic_name;
        order.logisticscode = order_num;
        intent.putExtra("order", order);
        startActivity(intent);
        // This screen closes once the success screen starts, and the dialog is then hidden if it
        // still exists.
        finish();
        if (waitDialog != null)
          waitDialog.hide();

      }
    });
  }

  @Override
  public void onFailed(BaseRestApi api, RestApiCode code, String message) {
    // Failures, whatever their code and message, and timeouts both go through onError, so the user
    // sees the same failure toast.
    onError(api, null);
  }

  @Override
  public void onError(BaseRestApi api, Exception e) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        ToastManager.manager.show(ShippedActivity.this, "发货失败!");
        if (waitDialog != null)
          waitDialog.hide();
      }
    });

  }

  @Override
  public void onTimeout(BaseRestApi api) {
    onError(api, null);
  }

  @Override
  public void onCancelled(BaseRestApi api) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // A cancelled request cancels the dialog rather than just hiding it.
        if (waitDialog != null)
          waitDialog.cancel();
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Listeners and the dialog are released before the base class tears down the activity.
    unregisterListener();
    super.onDestroy();
  }

}
