package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Layout of three children in this order: a head view, a Pullable content view and a load-more
 * view. Pulling the content down past the head's height and releasing refreshes; pulling it up
 * past the load-more view's height and releasing loads more. The first TextView and ProgressBar
 * inside the head and load-more views show the state.
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Added to 3 to index the result texts: FAIL gives HEAD_TEXT[4], NO_MORE gives FOOT_TEXT[5].
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	public static final int NO_MORE = 2;

	/**
	 * States up to REFRESHING index HEAD_TEXT directly; RELEASE_TO_LOAD and LOADING index
	 * FOOT_TEXT after subtracting 2.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private static final String[] HEAD_TEXT = { "下拉刷新", "释放立即刷新", "正在刷新...", "刷新成功", "刷新失败" };
	private static final String[] FOOT_TEXT = { "上拉加载更多", "释放立即加载", "正在加载...", "加载成功", "加载失败", "没有更多数据了" };

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private View headView, contentView, footView;
	private TextView headText, footText;
	private ProgressBar headProgress, footProgress;
	private int state = INIT;
	/** Pull distance: above 0 the head shows, below 0 the load-more view shows. */
	private float offset;
	private float lastY;
	private boolean skipMove;

	/** Moves the content back toward where the current state keeps it, a part of the way per frame. */
	private final Runnable back = new Runnable() {
		@Override
		public void run() {
			// Removes any pending run so a direct call never leaves two animations going.
			removeCallbacks(this);
			float target = state == REFRESHING ? headView.getMeasuredHeight()
					: state == LOADING ? -footView.getMeasuredHeight() : 0;
			// A quarter of the remaining distance per frame, at least 4 px: 100 px away moves 25,
			// then 18.75.
			float step = Math.max(Math.abs(offset - target) / 4, 4);
			// Snaps when within one step so it ends exactly on target.
			offset = Math.abs(offset - target) <= step ? target : offset + (offset > target ? -step : step);
			requestLayout();
			if (offset != target) {
				// About 60 frames per second.
				postDelayed(this, 16);
			}
		}
	};

	private final Runnable done = new Runnable() {
		@Override
		public void run() {
			// DONE targets 0, so back closes the view while the result text stays.
			changeState(DONE);
			back.run();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children must come in this order, and the content view must implement Pullable.
		headView = getChildAt(0);
		contentView = getChildAt(1);
		footView = getChildAt(2);
		headText = find(headView, TextView.class);
		footText = find(footView, TextView.class);
		headProgress = find(headView, ProgressBar.class);
		footProgress = find(footView, ProgressBar.class);
		// Sets the first texts and hides both progress bars.
		changeState(INIT);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, so the first match in layout order wins; null if none, and setText and
		// setVisible then do nothing.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** result: SUCCEED or FAIL. Ignored unless a refresh is running. */
	public void refreshFinish(int result) {
		if (state == REFRESHING) {
			// Only SUCCEED or FAIL: NO_MORE would give index 5, beyond HEAD_TEXT.
			finish(headText, headProgress, HEAD_TEXT[3 + result]);
		}
	}

	/** result: SUCCEED, FAIL or NO_MORE. Ignored unless a load is running. */
	public void loadmoreFinish(int result) {
		if (state == LOADING) {
			finish(footText, footProgress, FOOT_TEXT[3 + result]);
		}
	}

	/** Shows the result for a second while the view is still pulled, then moves back. */
	private void finish(TextView text, ProgressBar progress, String message) {
		setText(text, message);
		setVisible(progress, false);
		// A second call restarts the delay instead of running done twice.
		removeCallbacks(done);
		if (offset != 0) {
			postDelayed(done, 1000);
		} else {
			// Already closed, so it returns at once.
			done.run();
		}
	}

	private void changeState(int to) {
		state = to;
		// Head text only for INIT, RELEASE_TO_REFRESH and REFRESHING; DONE keeps the result text.
		if (to <= REFRESHING) {
			setText(headText, HEAD_TEXT[to]);
		}
		if (to == INIT || to == RELEASE_TO_LOAD || to == LOADING) {
			// RELEASE_TO_LOAD 3 and LOADING 4 map to FOOT_TEXT 1 and 2.
			setText(footText, FOOT_TEXT[to == INIT ? 0 : to - 2]);
		}
		setVisible(headProgress, to == REFRESHING);
		setVisible(footProgress, to == LOADING);
	}

	private static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any return animation, so the view can be caught halfway.
			lastY = ev.getY();
			skipMove = false;
			removeCallbacks(back);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The tracked y jumps when a finger comes or goes.
			skipMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halved, so the view moves at half the finger's speed.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// The first move after a finger change only resets lastY.
			if (skipMove) {
				skipMove = false;
				break;
			}
			Pullable pullable = (Pullable) contentView;
			// A pull already showing goes on; a new one starts only at the content's edge with no
			// load running. Clamping at 0 stops it from flipping direction.
			if (offset > 0 || (offset == 0 && dy > 0 && state != LOADING && pullable.canPullDown())) {
				offset = Math.max(0, Math.min(offset + dy, getMeasuredHeight()));
			} else if (offset < 0 || (offset == 0 && dy < 0 && state != REFRESHING && pullable.canPullUp())) {
				offset = Math.min(0, Math.max(offset + dy, -getMeasuredHeight()));
			} else {
				break;
			}
			if (state != REFRESHING && state != LOADING) {
				// offset > 0 keeps a zero-height head from arming a refresh at rest; the foot
				// check does the same below.
				int to = offset >= headView.getMeasuredHeight() && offset > 0 ? RELEASE_TO_REFRESH
						: -offset >= footView.getMeasuredHeight() && offset < 0 ? RELEASE_TO_LOAD : INIT;
				if (to != state) {
					changeState(to);
				}
			}
			requestLayout();
			// Up to 8 px of pull still reaches the content as a normal gesture.
			if (Math.abs(offset) > 8) {
				// The content must not take the pull as a scroll or a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (listener != null) {
					listener.onLoadMore(this);
				}
			}
			// Runs after the state change, so it targets the head or foot height once a refresh or
			// load starts.
			back.run();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never starts a refresh or load.
			if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				changeState(INIT);
			}
			back.run();
			break;
		}
		// Children still get every event; returning true keeps the rest of the gesture coming
		// here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Everything is placed from offset: head right above the content, foot right below it.
		int y = (int) offset;
		int contentBottom = y + contentView.getMeasuredHeight();
		headView.layout(0, y - headView.getMeasuredHeight(), headView.getMeasuredWidth(), y);
		contentView.layout(0, y, contentView.getMeasuredWidth(), contentBottom);
		footView.layout(0, contentBottom, footView.getMeasuredWidth(), contentBottom + footView.getMeasuredHeight());
	}
}
