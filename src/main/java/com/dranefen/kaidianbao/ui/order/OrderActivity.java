/*
 * Shows the details of one order passed in the launching Intent and offers actions on it. onCreate
 * inflates the layout and binds the views. registerListener then reads the "order" and "from"
 * extras and sets up the header state, nav bar actions and click handlers. initData fills each
 * text view from the Order fields and caches the consignee name, phone and assembled address so
 * the copy dialog opened from the address row can reuse them. The "from" value picks the status
 * label, and together with paytype it decides whether pay details and the menu for copying a
 * payment link are offered.
 */
package com.dranefen.kaidianbao.ui.order;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.IntentFactory;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.BottomView;
import com.dranefen.kaidianbao.widget.CopyOrderInfoDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

/**
 * A single onClick serves the phone number, the address row and the guide dismiss button, and
 * tells them apart by identity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrderActivity extends BaseActivity implements OnClickListener {

  /**
   * Deserialized from the "order" extra and read by initData, the ship action and the payment link
   * copy, so it must be set before any of them run.
   */
  private Order order;
  /**
   * Cached by initData for onLongClick, which turns a null value into blank text after the label.
   */
  private String consigneename;
  private String consigneephone;
  private String address;
  private NavBar mNavbar;
  private ShadowImageView mIvOrder;
  private TextView mTxtOrderState, mTxtOrderNum;
  public TextView mTxtTitle, mTxtNum, mTxtName, mTxtPhone,
      mTxtPrice, mTxtAllPrice, mTxtAddress, mTxtTime, mTxtPayMent, mTxtPayTime, mTxtNote,
      mTxtPayState, mTxtCompany, mTxtONum;
  public TextView mTxtAllNewPrice, mTxtAllNewPriceKey;
  public ImageView mIvGuideOk;
  public RelativeLayout layoutGuide;
  public LinearLayout layout_company;
  private RelativeLayout layout;
  /**
   * Value of the "from" extra. "PaymentMade" selects the paid layout and anything else selects the
   * shipped one; it is passed on unchanged to ShippedActivity.
   */
  private String from;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_orderr_detail);
    // This is the private no-argument findViewById, which binds the views and then runs
    // registerListener and initData, so all setup finishes inside onCreate.
    findViewById();
  }

  private void findViewById() {
    mNavbar = (NavBar) findViewById(R.id.nav_bar);
    mIvOrder = (ShadowImageView) findViewById(R.id.iv_order);
    mTxtOrderState = (TextView) findViewById(R.id.order_state);
    mTxtOrderNum = (TextView) findViewById(R.id.order_num);
    mTxtTitle = (TextView) findViewById(R.id.txt_title);
    mTxtNum = (TextView) findViewById(R.id.txt_num);
    mTxtName = (TextView) findViewById(R.id.txt_name);
    mTxtPrice = (TextView) findViewById(R.id.txt_price);
    mTxtAllPrice = (TextView) findViewById(R.id.txt_all_price);
    layout_company = (LinearLayout) findViewById(R.id.layout_company);
    mTxtAllNewPriceKey = (TextView) findViewById(R.id.txt_all_new_price_key);
    mTxtAllNewPrice = (TextView) findViewById(R.id.txt_all_new_price);
    mTxtAddress = (TextView) findViewById(R.id.txt_address);
    mTxtTime = (TextView) findViewById(R.id.txt_time);
    mTxtPayTime = (TextView) findViewById(R.id.txt_pay_time);
    mTxtNote = (TextView) findViewById(R.id.txt_note);
    mTxtPayState = (TextView) findViewById(R.id.pay_state);
    mTxtCompany = (TextView) findViewById(R.id.txt_company);
    mTxtONum = (TextView) findViewById(R.id.txt_order_num);
    mTxtPayMent = (TextView) findViewById(R.id.txt_payment);
    mIvGuideOk = (ImageView) findViewById(R.id.iv_guide_ok);
    layoutGuide = (RelativeLayout) findViewById(R.id.layout_guide);
    mTxtPhone = (TextView) findViewById(R.id.txt_phone);
    layout = (RelativeLayout) findViewById(R.id.address_layout);
    // Listener setup and data filling both use the views bound above, so they must come after
    // every lookup.
    registerListener();
    initData();
  }

  private void registerListener() {
    mNavbar.setTitle(R.string.obligationforderdetailactivity_tit);
    mPageName = getResources().getString(R.string.obligationforderdetailactivity_tit);
    mNavbar.registerBackButtonListener(new OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    // The listener reads order and from only when tapped, so assigning them a few lines below is
    // early enough.
    mNavbar.registerRightTextListener(new OnClickListener() {
      @Override public void onClick(View v) {
        onEvent(mContext, UmengEvenStatistics.OrderDelieveryEvent.getCode());
        Intent intent = new Intent(mContext, ShippedActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("from", from);
        startActivity(intent);
      }
    }, "发货");

    // from is dereferenced with equals, so the launching Intent must supply this extra.
    from = getIntent().getStringExtra("from");
    order = (Order) getIntent().getSerializableExtra("order");
    if (from.equals("PaymentMade")) {
      // A paid order shows its pay time and hides the courier block, which has nothing to show
      // yet.
      mTxtOrderState.setText(Html.fromHtml("状态\t:\t<font color=\"#c13965\">已付款</font>"));
      layout_company.setVisibility(View.GONE);
      mTxtPayTime.setVisibility(View.VISIBLE);
    } else {/*发货*/
      mTxtOrderState.setText(Html.fromHtml("状态\t:\t<font color=\"#c13965\">已发货</font>"));
      // An unpaid shipped order has no payment details, so the pay time and pay method rows are
      // hidden.
      if (order.paytype == 0) {/*未付款的*/
        mTxtPayTime.setVisibility(View.GONE);
        mTxtPayMent.setVisibility(View.GONE);
      }
      mNavbar.setHideOrShow(false);
      // Only unpaid orders get the more icon, whose bottom menu copies a payment link for the
      // order.
      if (order.paytype == 0){
        mNavbar.registerRightImageListener(new OnClickListener() {
          @Override public void onClick(View v) {
            onEvent(mContext, UmengEvenStatistics.OrderMoreEvent.getCode());
            showBottomView();
          }
        }, R.drawable.head_more_ico);
      }
    }
    layout.setOnClickListener(this);
    mTxtPhone.setOnClickListener(this);
    mIvGuideOk.setOnClickListener(this);
    // The guide overlay appears while the preference reports this screen as not yet seen; tapping
    // mIvGuideOk clears that flag.
    if (Workspace.userPreference().firstEnterOrderDetail()) {
      layoutGuide.setVisibility(View.VISIBLE);
    }
    initData();
  }

  @Override protected void onDestroy() {
    unregisterListener();
    super.onDestroy();
  }

  private void unregisterListener() {
    layout.setOnLongClickListener(null);
    mIvGuideOk.setOnLongClickListener(null);
    mTxtPhone.setOnLongClickListener(null);
  }

  /**
   * Each label is written only when its Order field is non-empty, otherwise the layout's own text
   * stays; the courier number and note rows are hidden instead. Values are wrapped in a grey font
   * tag and rendered through Html.fromHtml.
   */
  private void initData() {
    // 商品标题
    String goodstitle = order.goodstitle;
    if (Strings.isNotEmpty(goodstitle)) {
      mTxtTitle.setText(goodstitle);
    }
    String orderid = order.orderid;//订单编号
    if (Strings.isNotEmpty(orderid)) {
      mTxtOrderNum.setText(
          Html.fromHtml("订单号\t:\t<font color=\"#616161\">" + orderid + "</font>"));
    }
    //订单数量
    String goodsnumber = order.goodsnumber;
    //订单规格
    if (Strings.isNotEmpty(goodsnumber)) {
      String specification = order.specification;
      if (Strings.isNotEmpty(specification)) {
        // The count becomes part of the format string and the specification fills %s, so
        // goodsnumber "2" with specification "红色" shows "2(红色)件".
        mTxtNum.setText(Html.fromHtml("数量 :  <font color=\"#616161\">" + String.format(
            goodsnumber + "(%s)件", order.specification) + "</font>"));
      } else {
        mTxtNum.setText(
            Html.fromHtml("数量 :  <font color=\"#616161\">" + goodsnumber + "件" + "</font>"));
      }
    }
    //单价
    String goodsprice = order.goodsprice;
    if (Strings.isNotEmpty(goodsprice)) {
      mTxtPrice.setText(Html.fromHtml("<font color=\"#616161\">单价：</font>¥" + goodsprice));
    }

    String totalprice = order.totalprice;
    String newprice = order.newprice;
    if (Strings.isNotEmpty(totalprice)) {
      mTxtAllPrice.setText("¥" + totalprice);
      // With a new price the old total is struck through and the new price label shown, for
      // example ¥100 crossed out beside ¥80. setFlags replaces every paint flag, which is why
      // anti-aliasing is passed again.
      if (Strings.isNotEmpty(newprice)) {
        mTxtAllPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTxtAllNewPriceKey.setVisibility(View.VISIBLE);
        mTxtAllNewPrice.setText("¥" + newprice);
      } else {
        mTxtAllNewPriceKey.setVisibility(View.GONE);
      }
    }
    //收货电话
    consigneephone = order.consigneephone;
    if (Strings.isNotEmpty(consigneephone)) {
      mTxtPhone.setText(consigneephone);
    }
    //收货人
    consigneename = order.consigneename;
    if (Strings.isNotEmpty(consigneename)) {
      mTxtName.setText(
          Html.fromHtml("收货姓名\t:\t<font color=\"#616161\">" + consigneename + "</font>"));
    }
    //快递公司
    String logistics = order.logistics;//公司名称
    if (Strings.isNotEmpty(logistics)) {
      mTxtCompany.setText(
          Html.fromHtml("快递公司\t:\t<font color=\"#616161\">" + logistics + "</font>"));
    }
    //快递单号
    String logisticscode = order.logisticscode;
    if (Strings.isNotEmpty(logisticscode)) {
      mTxtONum.setText(
          Html.fromHtml("快递单号\t:\t<font color=\"#616161\">" + logisticscode + "</font>"));
    } else {
      mTxtONum.setVisibility(View.GONE);
    }
    // 收货地址
    String province = order.province;
    String city = order.city;
    String area = order.area;
    String consigneeaddress = order.consigneeaddress;
    // Missing address parts become empty strings so the concatenation never contains "null". City
    // and area get three non-breaking spaces in front, for example "省" + "&nbsp;&nbsp;&nbsp;市" +
    // "&nbsp;&nbsp;&nbsp;区" + street.
    if (Strings.isEmpty(province)) province = "";
    if (Strings.isEmpty(city)) city = "";
    else city = "&nbsp;&nbsp;&nbsp;" + city;
    if (Strings.isEmpty(area)) area = "";
    else area = "&nbsp;&nbsp;&nbsp;" + area;
    if (Strings.isEmpty(consigneeaddress)) consigneeaddress = "";
    // address keeps the &nbsp; markup for Html.fromHtml. onLongClick strips it out before copying
    // the text.
    address = province + city + area + consigneeaddress;
    mTxtAddress.setText(
        Html.fromHtml("收货地址\t:\t<font color=\"#616161\">" + address + "</font>"));

    String note = order.ordermessage;
    if (Strings.isNotEmpty(note)) {
      mTxtNote.setText(
          Html.fromHtml("备注信息\t:\t<font color=\"#616161\">" + note + "</font>"));
    } else {
      mTxtNote.setVisibility(View.GONE);
    }

    String ordertime = order.ordertime;
    if (Strings.isNotEmpty(ordertime)) {
      mTxtTime.setText(
          Html.fromHtml("下单时间\t:\t<font color=\"#616161\">" + ordertime + "</font>"));
    }
    String payment = order.payment;
    if (Strings.isNotEmpty(payment)) {
      mTxtPayMent.setText(
          Html.fromHtml("支付方式\t:\t<font color=\"#616161\">" + payment + "</font>"));
    }

    String paytime = order.paytime;
    if (Strings.isNotEmpty(paytime)) {
      mTxtPayTime.setText(
          Html.fromHtml("付款时间\t:\t<font color=\"#616161\">" + paytime + "</font>"));
    }

    int paytype = order.paytype;
    if (paytype == 1) {//1已付款
      mTxtPayState.setText(
          Html.fromHtml("支付状态\t:\t<font color=\"#616161\">已付款</font>"));
    } else if (paytype == 0) {//0未付款
      mTxtPayState.setText(
          Html.fromHtml("支付状态\t:\t<font color=\"#616161\">未付款</font>"));
    } else {//其他状态显示为已发货
      mTxtPayState.setText(
          Html.fromHtml("支付状态\t:\t<font color=\"#616161\">已发货</font>"));
    }
    // The placeholder is set first so the view is not blank while fetchImage loads the small
    // product image.
    mIvOrder.setImageResource(R.drawable.defunct_r_bg_img);
    mIvOrder.fetchImage(UrlHelper.buildProductSmallImageUrl(order.goodsphoto));
  }

  @Override public void onClick(View view) {
    if (view == mTxtPhone) {
      String phoneNumber = order.consigneephone;// 获取订单中的客户号码
      // The intent is built from the order's phone number, the same value shown in mTxtPhone.
      Intent intent = IntentFactory.getDialIntent(phoneNumber);
      startActivity(intent);
      onEvent(mContext, UmengEvenStatistics.DialEvent.getCode());
    } else if (view == mIvGuideOk) {
      layoutGuide.setVisibility(View.GONE);
      // Storing false keeps the guide hidden on later visits, because registerListener checks this
      // flag.
      Workspace.userPreference().setFirstEnterOrderDetail(false);
    } else if (view == layout) {
      // A plain tap on the address row opens the same copy dialog.
      onLongClick(view);
    }
  }

  /**
   * This opens the copy dialog built from the fields cached in initData; a missing name or phone
   * is left blank. It always returns false, and it is reached only through a plain click on the
   * address layout.
   */
  public boolean onLongClick(View v) {
    onEvent(mContext, UmengEvenStatistics.OrderAddressEvent.getCode());
    CopyOrderInfoDialog dialog = new CopyOrderInfoDialog(OrderActivity.this);
    dialog.setName(getString(R.string.obligationforderdetailactivity_name)
        + (consigneename == null ? "" : consigneename));
    dialog.setPhone(getString(R.string.obligationforderdetailactivity_tel)
        + (consigneephone == null ? "" : consigneephone));
    // Removing "&nbsp;" leaves the address parts joined with no separator, for example "省市区"
    // followed by the street.
    dialog.setAddress(
        getString(R.string.obligationforderdetailactivity_add) + address.replace("&nbsp;", ""));
    dialog.show();
    return false;
  }

  /**
   * Builds a new bottom sheet from the update_order layout on every call. Its send row is reused
   * as a "copy payment link" item and the copy row is hidden. Cancel only dismisses the sheet.
   * Send copies a link built from the current order to the clipboard, shows a toast and dismisses.
   */
  private void showBottomView() {
    final BottomView bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.update_order);
    bottomView.setAnimation(R.style.BottomToTopAnim);
    TextView txtSend = (TextView) bottomView.getView().findViewById(R.id.txt_send);
    TextView txtCopy = (TextView) bottomView.getView().findViewById(R.id.txt_copy);
    // 取消
    TextView txtCancel = (TextView) bottomView.getView().findViewById(R.id.txt_cancle);
    txtCopy.setVisibility(View.GONE);
    txtSend.setText("复制付款链接");
    bottomView.showBottomView(true);
    txtCancel.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        bottomView.dismissBottomView();
      }
    });
    txtSend.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        String order_url = UrlHelper.getOrderUrl(order);
        LogManager.d(order_url);
        VersionCompatibilityHelper.copy(mContext, order_url);
        ToastManager.manager.createCenterToast(mContext, R.string.activity_copy,
            Toast.LENGTH_SHORT);

        bottomView.dismissBottomView();
        onEvent(mContext, UmengEvenStatistics.CopyOrderLinkEvent.getCode());
      }
    });
  }
}
