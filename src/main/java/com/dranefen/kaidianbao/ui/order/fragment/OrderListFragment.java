/*
 * Lists the orders of one OrderListType in a pull-to-refresh list and keeps that list in step with
 * the server and with app notifications. Each load goes through getOrder. It either fails at once
 * when no network is reported, or it starts a ListOrderApi for the current page. The reply reaches
 * onSuccessed or onError, which post to the UI thread and then rebuild the adapter, append to it,
 * or swap in an empty-view adapter. The fields list, orderadapter, pageindex, operate and isFail
 * are shared by all these paths. Callers must set operate before getOrder, because the reply
 * handlers read it to decide what to do.
 */
package com.dranefen.kaidianbao.ui.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.fragment.BaseFragment;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.OrderListType;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.ListOrderApi;
import com.dranefen.kaidianbao.ui.order.DidntPaysOrderActivity;
import com.dranefen.kaidianbao.ui.order.OrderActivity;
import com.dranefen.kaidianbao.ui.order.adapter.OrderAdapter;
import com.dranefen.kaidianbao.ui.order.adapter.OrderEmptyAdapter;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.OrderProgressDialog;
import com.dranefen.kaidianbao.widget.PullToRefreshLayout;
import com.dranefen.kaidianbao.widget.PullableListView;

import java.util.ArrayList;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * Shows one page-indexed list of orders for a single OrderListType, reloaded on pull-to-refresh,
 * load-more, empty-view retry and app notifications. The fragment's own operate field selects the
 * mode: 0 is first load with a wait dialog, 1 is refresh, 2 is load more.
 */
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener, Handler.Callback, BaseRestApi.BaseRestApiListener,
        NotificationListener {
	private static String TAG = "OrderListFragment";
	protected OrderAdapter orderadapter;
	protected OrderProgressDialog waitDialog;
	protected int pageindex = 1;
	// Kept per fragment: a shared mode would let another tab's request steer this tab's reply.
	protected int operate = AppConstant.OPERATE_INIT;
	/**
	 * Set true when a load could not reach the server, either offline or an error with nothing on
	 * screen. onRefresh picks its finish code from it, and OrderEmptyAdapter receives it.
	 */
	protected boolean isFail;
	/**
	 * Holds the rows from the latest load. After a load-more append it is pointed at
	 * orderadapter.list, so notification edits and onActivityResult act on the full list on
	 * screen.
	 */
	protected ArrayList<Order> list;
	@InjectView(id = R.id.refresh_view)
	private PullToRefreshLayout mPullToRefreshLayout;
	@InjectView(id = R.id.content_view)
	private PullableListView mPullRefreshListView;
	@InjectView(id = R.id.loadmore_view)
	private RelativeLayout mLayoutFoot;
	@InjectView(id = R.id.head_view)
	private RelativeLayout mLayoutHead;

	private ListOrderApi listorderApi;
	private OrderListType orderListType;

	/**
	 * Built with this fragment as its callback and handed to OrderEmptyAdapter, so a message from
	 * the empty view lands in handleMessage.
	 */
	protected Handler hander;

	/**
	 * orderListType is kept in the arguments, so a fragment recreated by the system keeps its type.
	 */
	public static OrderListFragment newInstance(OrderListType orderListType) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle args = new Bundle();
		args.putSerializable("orderListType", orderListType);
		fragment.setArguments(args);
		LogManager.d(TAG, "OrderListFragment");
		return fragment;
	}

	@Override
	public View onCreateView(Bundle savedInstanceState,
			LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_order, null);
		LogManager.d(TAG, "onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before init, because the first getOrder builds its ListOrderApi from
		// orderListType.
		orderListType = (OrderListType) getArguments().getSerializable("orderListType");
		init();
	}

	private void init() {
		initViewAndData();
		registerListener();
	}

	private void initViewAndData() {
		// The handler must exist before getOrder, because the offline branch can reach setEmpty,
		// which passes hander to the empty adapter.
		hander = new Handler(this);

		list = new ArrayList<Order>();

		// 初始化等待dialog
		waitDialog = new OrderProgressDialog(getActivity());
		waitDialog.setMessage(getString(R.string.accountpaidfragment_loadinglist));

		// Removed again in onDestroy. Only FRESH_DPAY and SENDSUCCESS change anything in
		// onNotification; DEL_ORDER and SUCCESS arrive there without effect.
		MyNotificationManager.manager.addListener(NotificationKeys.SENDSUCCESS, this);
		MyNotificationManager.manager.addListener(NotificationKeys.FRESH_DPAY, this);
		MyNotificationManager.manager.addListener(NotificationKeys.DEL_ORDER, this);
		MyNotificationManager.manager.addListener(NotificationKeys.SUCCESS, this);
		getOrder();

	}

	private void registerListener() {
		mPullToRefreshLayout.setOnRefreshListener(this);
	}

	private void getOrder() {
		// A result of 0 is treated as no connection. No request is sent, both pull states finish
		// with code 1 as in onError, and outside a refresh the empty view replaces the list.
		if (NetworkUtil.checkNetworkType(getActivity()) == 0) {
			isFail = true;
			if (operate == AppConstant.OPERATE_MORE) {
				// Undoes loadMore's increment so a retry asks for the same page: page 3 goes back
				// to 2.
				pageindex--;
			}
			mPullRefreshListView.setLoadMore(false);
			mPullToRefreshLayout.refreshFinish(1);
			mPullToRefreshLayout.loadmoreFinish(1);
			if (operate != AppConstant.OPERATE_REFRESH) {
				setEmpty();
			}
		} else {
			listorderApi = new ListOrderApi(orderListType, pageindex);
			listorderApi.setListener(this);
			listorderApi.call();
			// Only the first load shows the blocking dialog; refresh and load-more show none.
			if (operate == AppConstant.OPERATE_INIT) {
				waitDialog.show();
			}
		}
	}

	/**
	 * A new adapter is built on first load or when the current adapter has no rows. Otherwise the
	 * existing adapter is pointed at list and notified. onSuccessed calls this when rows came
	 * back, unless it is appending a load-more page to an existing adapter.
	 */
	private void initData() {
		mPullRefreshListView.setOnItemClickListener(this);
		if (orderadapter != null) {
			if (operate == AppConstant.OPERATE_INIT) {
				orderadapter = new OrderAdapter(getActivity(), list);
				mPullRefreshListView.setAdapter(orderadapter);
			} else if (orderadapter.list.size() == 0) {
				orderadapter = new OrderAdapter(getActivity(), list);
				mPullRefreshListView.setAdapter(orderadapter);
			} else {
				orderadapter.list = list;
				orderadapter.notifyDataSetChanged();
			}
		} else {
			orderadapter = new OrderAdapter(getActivity(), list);
			mPullRefreshListView.setAdapter(orderadapter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	private void unregisterListener() {
		MyNotificationManager.manager.removeListener(this);
		// A showing dialog is cancelled before the fragment goes away.
		if (waitDialog != null)
			if (waitDialog.isShowing())
				waitDialog.cancel();
		// Detaches this fragment from a pending request so a reply that comes later is not
		// delivered here.
		if (listorderApi != null) {
			listorderApi.setListener(null);
			listorderApi = null;
		}
		MyNotificationManager.manager.removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Order order = (Order) parent.getItemAtPosition(position);
		Intent i;

		LogManager.d(TAG, "orderListType=" + orderListType);
		String from = "";
		// PaymentDue opens DidntPaysOrderActivity. Other types open OrderActivity with a from
		// extra, which stays empty for types other than PaymentMade and Shipment.
		if (orderListType == OrderListType.PaymentMade) {
			from = "PaymentMade";
		}

		if (orderListType == OrderListType.Shipment) {
			from = "Shipment";
		}

		if (orderListType == OrderListType.PaymentDue)
			i = new Intent(getActivity(), DidntPaysOrderActivity.class);
		else {
			i = new Intent(getActivity(), OrderActivity.class);
			i.putExtra("from", from);

		}

		// The row position goes out under the key posttion and comes back in onActivityResult,
		// where it picks the row to remove. Request code 0 is not checked there.
		i.putExtra("posttion", position);
		i.putExtra("order", order);
		startActivityForResult(i, 0);

		onEvent(getActivity(), UmengEvenStatistics.OrderMoreEvent.getCode());
	}

	/**
	 * Restarts from page 1 in refresh mode, and the reply replaces the list through initData.
	 */
	public void refresh() {
		operate = AppConstant.OPERATE_REFRESH;
		pageindex = 1;
		getOrder();
	}

	public void loadMore() {
		operate = AppConstant.OPERATE_MORE;
		// pageindex is advanced before the call and rolled back when the load-more fails, so the
		// next try asks for the same page.
		pageindex++;
		getOrder();
		if (orderListType == OrderListType.PaymentDue) {
			onEvent(getActivity(), UmengEvenStatistics.OrderMoreEvent.getCode());
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// refresh() returns once the request is sent. So isFail here comes from the offline check
		// or an earlier load; when offline it gives code 1.
		refresh();
		if (!isFail) {
			mPullToRefreshLayout
					.refreshFinish(0);
		} else {
			mPullToRefreshLayout.refreshFinish(1);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		loadMore();
	}

	/**
	 * Clears any rows shown and swaps in OrderEmptyAdapter, which gets isFail and the handler.
	 * Item clicks are switched off while it is showing.
	 */
	public void setEmpty() {
		if (orderadapter != null) {
			orderadapter.list.clear();
			orderadapter.notifyDataSetChanged();
		}

		OrderEmptyAdapter adapter = new OrderEmptyAdapter(getActivity(),
				isFail, hander);

		mPullRefreshListView.setDivider(null);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(null);

	}

	// Message from the empty view's adapter: reload from the first state
	@Override
	public boolean handleMessage(Message msg) {
		operate = AppConstant.OPERATE_INIT;
		getOrder();
		return false;
	}

	/**
	 * Compares this tab's stored time with the session's time: PaymentDue uses orderTime and
	 * ordertime, PaymentMade uses payTime and paymenttime, and any other type uses noPayTime and
	 * shipmenttime. On a difference it stores the session value, posts NotificationKeys.news with
	 * 0, and returns true. A second call with unchanged session times returns false.
	 */
	private boolean updateTimeStamp() {
		boolean needRefresh = false;
		if (orderListType == OrderListType.PaymentDue) {
			if (Workspace.userPreference().orderTime() != Workspace.userSession().ordertime) {
				needRefresh = true;
				Workspace.userPreference().setOrderTime(Workspace.userSession().ordertime);
				MyNotificationManager.manager.postNotification(
						NotificationKeys.news, 0);
			}
		} else if (orderListType == OrderListType.PaymentMade) {
			if (Workspace.userPreference().payTime() != Workspace.userSession().paymenttime) {
				needRefresh = true;
				Workspace.userPreference().setPayTime(Workspace.userSession().paymenttime);

				MyNotificationManager.manager.postNotification(
						NotificationKeys.news, 0);
			}
		} else {
			if (Workspace.userPreference().noPayTime() != Workspace.userSession().shipmenttime) {
				needRefresh = true;
				Workspace.userPreference().setNoPayTime(Workspace.userSession().shipmenttime);
				MyNotificationManager.manager.postNotification(
						NotificationKeys.news, 0);
			}
		}
		return needRefresh;
	}

	/**
	 * Reloads only when updateTimeStamp saw a changed time, so showing a tab whose time is the
	 * same sends no request.
	 */
	public void willShow() {
		if (updateTimeStamp()) {
			refresh();
		}
	}

	@SuppressWarnings("null")
	@Override
	public void onSuccessed(final BaseRestApi object) {
		ListOrderApi listorderApi = (ListOrderApi) object;
		// The fetched page replaces list here; all view changes are posted to the UI thread.
		list = listorderApi.orderList.data;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs after each successful load so the stored time matches the session, and a
				// later willShow does not reload the same data.
				updateTimeStamp();
				waitDialog.cancel();
				isFail = false;
				if (list.size() > 0) {
					// Appending needs an existing adapter. With none, a load-more result is shown
					// as a fresh list through initData.
					if (operate != AppConstant.OPERATE_MORE || orderadapter == null) {
						initData();
					} else {
						// The page is added to the adapter's rows, for example 20 shown plus 20
						// fetched gives 40. list then points at those rows so later edits act on
						// all 40.
						orderadapter.addList(list);
						list = orderadapter.list;
						orderadapter.notifyDataSetChanged();
						mPullToRefreshLayout
								.loadmoreFinish(0);
					}
					mPullRefreshListView.setLoadMore(false);

				} else {
					// An empty load-more page with rows already shown means the end of the data
					// (loadmoreFinish code 2). Otherwise the list is truly empty.
					if (operate == AppConstant.OPERATE_MORE && orderadapter != null && orderadapter.getCount() > 0) {
						list = orderadapter.list;
						mPullToRefreshLayout
								.loadmoreFinish(2);
						mPullRefreshListView.setLoadMore(false);
					} else {
						setEmpty();
						mPullRefreshListView.setLoadMore(true);
					}
				}
			}
		});

	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		// Failure and timeout both take the onError path.
		onError(object, null);
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitDialog.cancel();
				ToastManager.manager.show(
						getActivity(),
						getString(R.string.accountpaidfragment_choking));
				mPullToRefreshLayout
						.loadmoreFinish(1);
				// Rolls back the load-more page as getOrder's offline branch does.
				if (operate == AppConstant.OPERATE_MORE) {
					pageindex--;
				}
				// When rows are already shown, a failure keeps them and only shows a toast. The
				// empty view appears only when nothing is listed.
				if (orderadapter == null || orderadapter.getCount() == 0) {
					isFail = true;
					setEmpty();
				}
			}
		});
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A cancelled call only closes the dialog; pageindex and the list are left as they
				// are.
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onNotification(String notificationKey, NotificationListener.Notification notification) {
		if (NotificationKeys.FRESH_DPAY == notificationKey) {
			refresh();
		} else {
			if (NotificationKeys.SENDSUCCESS == notificationKey) {
				// SENDSUCCESS carries an Order in notification.object. PaymentDue drops it by
				// orderid, PaymentMade drops it only when its paytime is set, and Shipment puts it
				// first.
				Order order = (Order) notification.object;
				if (orderListType == OrderListType.PaymentDue) {

					for (Order o : list) {
						if (o.orderid.equals(order.orderid)) {
							// The loop breaks right after remove, because iterating on after
							// changing an ArrayList would throw ConcurrentModificationException.
							list.remove(o);
							clear();
							break;
						}
					}
				} else if (orderListType == OrderListType.PaymentMade) {

					if (Strings.isNotEmpty(order.paytime)) {
						for (Order o : list) {
							if (o.orderid.equals(order.orderid)) {
								list.remove(o);
								clear();
								break;
							}
						}
					}

				} else if (orderListType == OrderListType.Shipment) {
					list.add(0, order);
					// A first row means the list view may hold the empty adapter, so a new
					// OrderAdapter is set instead of notifying.
					if (list.size() == 1) {
						orderadapter = new OrderAdapter(getActivity(), list);
						mPullRefreshListView.setAdapter(orderadapter);
					} else {
						orderadapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * After a removal, an emptied list shows the empty view, marked as failed when offline;
	 * otherwise the adapter is told of the change.
	 */
	private void clear() {
		if (list.size() == 0) {
			if (NetworkUtil.checkNetworkType(getActivity()) == 0) {
				isFail = true;
				orderadapter.list.clear();
			}
			setEmpty();
		} else {
			orderadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The position sent by onItemClick picks the row to drop, and the adapter is then
			// rebuilt over list.
			int posttion = data.getIntExtra("posttion", -1);
			if (list.size() > 0) {
				list.remove(posttion);
				orderadapter = new OrderAdapter(getActivity(), list);
				mPullRefreshListView.setAdapter(orderadapter);
			} else {
				clear();
			}
			LogManager.d("当前list" + list.size());
		}
	}
}
