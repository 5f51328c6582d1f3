/*
 * Hosts the three order list tabs in a ViewPager backed by OrderFragmentPageAdapter, with radio
 * buttons as tab headers and a red dot per tab. onCreate binds the views; registerListener wires
 * page changes, tab clicks and the TabChange and news notifications; initData attaches the
 * adapter, registers for SENDSUCCESS and refreshes the dots. The opening tab comes from a pending
 * remote notification command. Tab clicks and notifications only move the pager, and
 * onPageSelected then checks the matching radio button and tells that tab's fragment it will be
 * shown.
 */
package com.dranefen.kaidianbao.ui.order;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.notification.RemoteNotificationHandler;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.ui.order.adapter.OrderFragmentPageAdapter;
import com.dranefen.kaidianbao.ui.order.fragment.OrderListFragment;

public class PageOrdersActivity extends BaseActivity
    implements NotificationListener, OnPageChangeListener, OnClickListener {

  // 订单分页
  public static ViewPager mViewPager;
  private RadioButton rb_tab1, rb_tab2, rb_tab3;
  /**
   * Dots for tabs 0, 1 and 2 in that order. They are toggled with INVISIBLE rather than GONE, so
   * the header keeps its size.
   */
  public static ImageView order_radio_point, order_radio_point1, order_radio_point2;

  //fragment适配器
  private OrderFragmentPageAdapter adapter;

  /**
   * One third of the screen width, the width of one tab and the step used by onPageScrolled.
   */
  private int tabWidth;// 滑动卡位图宽度

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order);
    findViewById();
  }

  /**
   * Posted from initData: a page set before the pager has made its pages is lost. The launch
   * command is used once.
   */
  private void showLaunchPage() {
    if (RemoteNotificationHandler.handler.launchInfo != null) {
      switch (RemoteNotificationHandler.handler.launchInfo.cmd()) {
        case CMD_EXTRA_ORDER_PAYMENTMADE:
        case CMD_ORDER_PAYMENTMADE:
          mViewPager.setCurrentItem(0);
          break;
        case CMD_ORDER_PAYMENTDUE:
        case CMD_EXTRA_ORDER_PAYMENTDUE:
          mViewPager.setCurrentItem(1);
          break;
        case CMD_EXTRA_ORDER_SHIPMENTS:
          mViewPager.setCurrentItem(2);
          break;
        default:
          mViewPager.setCurrentItem(0);
          break;
      }
    } else {
      mViewPager.setCurrentItem(0);
    }
    // Cleared even when it was null, so a later visit to this screen opens on tab 0 instead of
    // replaying the old command.
    RemoteNotificationHandler.handler.launchInfo = null;
  }

  private void initData() {
    // setAdapter runs further down this method, and posting keeps setCurrentItem after it.
    mViewPager.post(new Runnable() {
      @Override public void run() {
        showLaunchPage();
      }
    });
    // On a 1080-pixel-wide screen each tab is 360 pixels, and the bitmap below is a 360 by 5 strip
    // filled with the selected tab colour.
    tabWidth = AppConstant.screenWidth / 3;
    Bitmap mbp = BitmapManager.createBitmap(tabWidth, 5, AppConstant.RGB_CONFIG);
    Canvas canvasTemp = new Canvas(mbp);
    canvasTemp.drawColor(getResources().getColor(R.color.tab_text_selected));

    MyNotificationManager.manager.addListener(NotificationKeys.SENDSUCCESS,
        this);
    mPageName = getString(R.string.orderactivity_tit);

    adapter = new OrderFragmentPageAdapter(getSupportFragmentManager());
    // 为ViewPager设置Adapter
    mViewPager.setAdapter(adapter);
    // 设置ViewPager中Fragment缓存的数量
    mViewPager.setOffscreenPageLimit(2);
    // Called directly so the dots reflect the stored times on first show, before any news
    // notification arrives.
    onNotification(NotificationKeys.news, null);
  }

  private void findViewById() {
    rb_tab1 = (RadioButton) findViewById(R.id.txt_tab1);
    rb_tab2 = (RadioButton) findViewById(R.id.txt_tab2);
    rb_tab3 = (RadioButton) findViewById(R.id.txt_tab3);

    order_radio_point = (ImageView) findViewById(R.id.order_radio_point);
    order_radio_point1 = (ImageView) findViewById(R.id.order_radio_point1);
    order_radio_point2 = (ImageView) findViewById(R.id.order_radio_point2);// 已发货 小红点
    mViewPager = (ViewPager) findViewById(R.id.pager);
    registerListener();
    initData();
  }

  private void registerListener() {
    mViewPager.setOnPageChangeListener(this);

    rb_tab1.setOnClickListener(this);
    rb_tab2.setOnClickListener(this);
    rb_tab3.setOnClickListener(this);
    MyNotificationManager.manager.addListener(NotificationKeys.TabChange, this);
    MyNotificationManager.manager.addListener(NotificationKeys.news, this);
  }

  private void unregisterListener() {
    mViewPager.setOnPageChangeListener(null);
    rb_tab1.setOnClickListener(null);
    rb_tab2.setOnClickListener(null);
    rb_tab3.setOnClickListener(null);

    MyNotificationManager.manager.removeListener(this);
  }

  @Override protected void onDestroy() {
    unregisterListener();
    super.onDestroy();
  }

  @Override public void onNotification(String key, final NotificationListener.Notification notification) {
    if (NotificationKeys.news.equals(key)) {
      //订单通知
      if (Workspace.userPreference().payTime() != Workspace.userSession().paymenttime) {
        order_radio_point.setVisibility(View.VISIBLE);
      } else {
        order_radio_point.setVisibility(View.INVISIBLE);
      }
      if (Workspace.userPreference().orderTime() != Workspace.userSession().ordertime) {
        order_radio_point1.setVisibility(View.VISIBLE);
      } else {
        order_radio_point1.setVisibility(View.INVISIBLE);
      }
      if (Workspace.userPreference().noPayTime() != Workspace.userSession().shipmenttime) {
        order_radio_point2.setVisibility(View.VISIBLE);
      } else {
        order_radio_point2.setVisibility(View.INVISIBLE);
      }
    } else if (NotificationKeys.SENDSUCCESS.equals(key)) {//发货成功
      mViewPager.setCurrentItem(2);
    } else if (NotificationKeys.TabChange.equals(key)) {//切换页签
      // runOnUiThread runs at once on the UI thread and posts otherwise, so this works whichever
      // thread delivers the notification. The notification must be non-null here, and its arg2 is
      // the tab index.
      runOnUiThread(new Runnable() {
        @Override public void run() {
          mViewPager.setCurrentItem(notification.arg2);
        }
      });
    }
  }

  @Override public void onPageScrollStateChanged(int arg0) {

  }

  /**
   * The indicator offset is the start of the page's tab plus the scrolled fraction of one tab.
   * With tabWidth 360, position 1 and offset 0.5 give 360 + 180 = 540 pixels.
   */
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    Matrix matrix = new Matrix();
    switch (position) {
      case 0:
        matrix.setTranslate(0, 0);
        break;
      case 1:
        matrix.setTranslate(tabWidth, 0);
        break;
      case 2:
        matrix.setTranslate(tabWidth * 2, 0);
        break;
    }
    float t = tabWidth * positionOffset;
    matrix.postTranslate(t, 0);
  }

  /**
   * Keeps exactly one radio button checked, matching the page now shown.
   */
  @Override public void onPageSelected(int position) {
    switch (position) {
      case 0:
        rb_tab1.setChecked(true);
        rb_tab2.setChecked(false);
        rb_tab3.setChecked(false);
        break;
      case 1:
        rb_tab1.setChecked(false);
        rb_tab2.setChecked(true);
        rb_tab3.setChecked(false);
        break;
      case 2:
        rb_tab1.setChecked(false);
        rb_tab2.setChecked(false);
        rb_tab3.setChecked(true);
        break;
    }

    // The fragment for this position is taken from the adapter and told it is about to be shown.
    OrderListFragment orderListFragment = (OrderListFragment) adapter.getItem(position);
    orderListFragment.willShow();
  }

  /**
   * Only moves the pager; the onPageSelected call that follows updates the radio buttons.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txt_tab1:
        mViewPager.setCurrentItem(0);
        break;
      case R.id.txt_tab2:
        mViewPager.setCurrentItem(1);
        break;
      case R.id.txt_tab3:
        mViewPager.setCurrentItem(2);
        break;

    }
  }
}
