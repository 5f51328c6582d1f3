/*
 * Shows one page of goods as a grid of shadow images with a GoodsItemView on top of each, and
 * handles drag reordering within and across pages. A view's slot is given by its own index field,
 * and onLayout places it with getRectAtIndex. The order of mItemViews is the order the slots
 * should end up in. While a drag is in progress the pager calls setBlankIndex to move the empty
 * slot; neighbours slide there by animation. Passing -1 drops the dragged goods into the blank.
 * reloadData refills the page from GoodsManager, and gesture-state notifications trigger it.
 * destroy unregisters the listener that the constructor adds.
 */
package com.dranefen.kaidianbao.ui.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.ui.home.GestureState;
import com.dranefen.kaidianbao.ui.home.GestureStateManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class GoodsPagedView extends ViewGroup implements NotificationListener {

	private final String TAG = "demo";
	private GoodsViewPager mViewPager;

	private final int LINE_ROW_GAG = 4;
	/**
	 * Shadow images, one per slot, laid out in list order rather than by item index.
	 */
	private List<ImageView> mBgViews;
	private int mRowNum = -1;
	private int mColumnNum = -1;
	private int mPageSize = -1;
	final int Duration_Animation = 500;
	public int mPageIndex = -1;
	/**
	 * Slot on this page left empty by the dragged item, or -1 when there is none.
	 */
	private int mBlankIndex = -1;
	/**
	 * List position is the target slot, while each view's index is the slot it is drawn in now;
	 * the two differ until a slide animation ends.
	 */
	private List<GoodsItemView> mItemViews;

	public GoodsPagedView(Context context, GoodsViewPager viewPager, int pageIndex, int rowNum,
			int columnNum) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		this.mViewPager = viewPager;
		this.mRowNum = rowNum;
		this.mColumnNum = columnNum;
		mPageSize = mRowNum * mColumnNum;

		this.mPageIndex = pageIndex;
		mItemViews = new ArrayList<>();

		mBgViews = new ArrayList<>();
		// Registered here so onNotification can reload on gesture-state changes; destroy removes
		// it.
		MyNotificationManager.manager.addListener(GestureStateManager.NotificationKey, this);
		// 创建背景
		for (int i = 0; i < mPageSize; i++) {
			ImageView bgview = new ImageView(getContext());
			bgview.setScaleType(ImageView.ScaleType.FIT_XY);
			bgview.setImageResource(R.drawable.index_move_shadow);
			mBgViews.add(bgview);
			// Backgrounds are added before the item views so the items draw on top of them.
			addView(bgview);
		}

		// 创建商品
		for (int i = 0; i < mPageSize; i++) {
			GoodsItemView itemView = new GoodsItemView(getContext(), mViewPager, mPageIndex, i, this);
			this.addView(itemView);
			mItemViews.add(itemView);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogManager.e("LifeCycle", "GoodsPagedView Destroyed");
	}

	public boolean isEmptyPage() {
		// Only the first slot is checked.
		return mItemViews.get(0).getGoods() == null;
	}

	public Rect getRectAtIndex2(int index) {
		int row = index / mColumnNum;
		int column = index % mColumnNum;
		int height = (getHeight() - 4 * 4) / 3;
		int width = (getWidth() - 4 * 4) / 3;
		Rect itemRect = new Rect(4 + column * (width + LINE_ROW_GAG), 4 + row
				* (height + LINE_ROW_GAG), (4 + column * (width + LINE_ROW_GAG)) + width, (4 + row
				* (height + LINE_ROW_GAG)) + height);
		return itemRect;

	}

	public Rect getRectAtIndex(int index) {

		int row = index / mColumnNum;
		int column = index % mColumnNum;
		int w_side = 4;
		int h_side = 4;
		int w_edge = 4;
		int h_edge = 0;

		int h_edges = h_edge * 2;
		int w_edges = w_edge * 2;
		// Each size is divided by 3, so this lays out a three-by-three grid whatever mRowNum and
		// mColumnNum are; the index only uses mColumnNum to find the row and column.
		int h = getHeight() + 0;
		int w = getWidth() - 8;
		// 三行之间有两个间隔
		int h_item = (h - h_edges - h_side * 2) / 3;
		int w_item = (w - w_edges) / 3;
		int h_2 = (h - h_edges - h_side * 2) % 3;
		int w_2 = (w - w_edges) % 3;
		int x_off = 0 + w_edge + column * (w_item + w_side);
		int y_off = 0 + h_edge + row * (h_item + h_side);
		// Leftover pixels go to the first rows. With a height of 502, 494 / 3 = 164 remainder 2:
		// row 0 is 0..165, row 1 is 169..334, and row 2 is 338..502.
		if (row == 0) {
			if (h_2 == 1 || h_2 == 2) {
				h_item++;
			}
		} else if (row == 1) {
			if (h_2 == 2) {
				h_item += 1;
			}
			y_off += h_2 != 0 ? 1 : 0;
		} else if (row == 2) {
			y_off += h_2;
		}

		// Columns share out the width remainder in the same way, so the three cells still end
		// exactly at the edge.
		if (column == 0) {
			if (w_2 == 1 || w_2 == 2) {
				w_item++;
			}
		} else if (column == 1) {
			if (w_2 == 2) {
				w_item++;
			}
			x_off += w_2 != 0 ? 1 : 0;
		} else if (column == 2) {
			x_off += w_2;
		}
		Rect itemRect = new Rect(x_off, y_off, x_off + w_item, y_off + h_item);
		return itemRect;
	}

	// 移动View位置缓存
	public List<GoodsItemView> moveViews(List<GoodsItemView> list, int fromIndex, int toIndex) {
		// Returns a new list and leaves the given one as it is. From [A,B,C,D], moving 1 to 3
		// gives [A,C,D,B].
		if (fromIndex != toIndex) {
			List<GoodsItemView> tmpList = new ArrayList<GoodsItemView>(list);
			GoodsItemView item = tmpList.get(fromIndex);
			tmpList.remove(fromIndex);
			tmpList.add(toIndex, item);
			list = tmpList;
		}
		return list;
	}

	public Integer setBlankIndex(int index) {
		LogManager.d(TAG, "setBlankIndex: " + index + " pageIndex: " + mPageIndex
				+ " mBlankIndex: " + mBlankIndex);
		// A non-negative index means the drag is over this page; -1 means the drop has finished.
		if (index != -1) {
			if (mBlankIndex != -1) {
				// On a forward drag, the target is pulled back once for each empty slot between
				// the blank and the target. With blank 2, target 5 and slots 4 and 5 empty, the
				// blank moves to 3 and does not pass the empty tail.
				if (index > mBlankIndex) {// 向后拖动进行校正
					for (Integer i = index; i > mBlankIndex; i--) {
						GoodsItemView tempView = mItemViews.get(i);
						if (tempView.getGoods() == null) {
							index--;
						}
					}
				}

				if (index == mBlankIndex) {// 相等
					return mBlankIndex;
				} else {

					mItemViews = moveViews(mItemViews, mBlankIndex, index);
					updateItemViews();
				}
			} else {
				// This is the first time the drag has entered this page, so there are no views to
				// shift. Only the item being dragged is hidden.
				if (mViewPager.dragItemView != null) {
					mViewPager.dragItemView.setVisibility(INVISIBLE);
				}
			}
		} else {
			if (mBlankIndex != -1) {// 还原处理

				Rect rect = getRectAtIndex(mBlankIndex);
				PointF newPF = new PointF(rect.left, rect.top);
				PointF oldPF = mViewPager.dragView.getPosition();
				// Captured because mBlankIndex is set to -1 below, before the animation ends.
				final int blankIndex = mBlankIndex;
				AnimationSet animSet = new AnimationSet(true);
				// Shrinks the dragged copy while sliding it from its current spot to the blank
				// slot's top-left corner.
				ScaleAnimation sAm = new ScaleAnimation(1.0f, (float) (200.0 / 210.0), 1.0f,
						(float) (200.0 / 210.0));
				animSet.addAnimation(sAm);

				TranslateAnimation tAm = new TranslateAnimation(0, newPF.x - oldPF.x, 0,
						newPF.y - oldPF.y);

				animSet.addAnimation(tAm);
				animSet.setDuration(Duration_Animation);
				animSet.setFillAfter(true);
				animSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						LogManager.d(TAG, String.format("mPageIndex:%d blankIndex:%d onAnimationEnd enter",
										mPageIndex, blankIndex));
						GestureStateManager.manager.setState(GestureState.GS_Deleting);
						Rect rect = getRectAtIndex(blankIndex);
						GoodsItemView removeView = mViewPager.dragItemView;
						// Goods dropped from another page go into the view that already sits in
						// the blank slot here. Goods from this page put the dragged view itself
						// back at the blank slot.
						if (removeView.pageIndex != mPageIndex) {// 移动到新的页面
							GoodsItemView itemView = mItemViews.get(blankIndex);
							itemView.setGoods(mViewPager.dragGoods);
							itemView.setVisibility(VISIBLE);
							LogManager.d(TAG, String.format("setBlankIndex A itemView.setVisibility(View.VISIBLE); index:%d", itemView.index));
							itemView.pageIndex = mPageIndex;

							itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
						} else {
							mViewPager.dragItemView.index = blankIndex;
							mViewPager.dragItemView.setVisibility(VISIBLE);
							mViewPager.dragItemView.layout(rect.left, rect.top, rect.right,
									rect.bottom);
							mViewPager.dragItemView.updateBackground();
							LogManager.d(TAG, String.format("setBlankIndex B mViewPager.dragItemView.setVisibility(View.VISIBLE); index:%d", mViewPager.dragItemView.index));
						}
						mViewPager.dragItemView.setDragState(false);
						requestLayout();
						// The gesture state becomes Deleting first. Clearing the moving state and
						// posting GoodsListUpdate come last, once the views are already placed.
						mViewPager.clearMovingState();
						MyNotificationManager.manager.postNotification(NotificationKeys.GoodsListUpdate);
						LogManager.d(TAG, "onAnimationEnd leave");
					}
				});

				mViewPager.dragView.startAnimation(animSet);
				mViewPager.dragItemView.updateBackgroundAnimation(Duration_Animation, blankIndex);

			}
		}
		mBlankIndex = index;
		LogManager.d(TAG,
				String.format("mPageIndex:%d mBlankIndex:%d", mPageIndex, mBlankIndex));
		return mBlankIndex;
	}

	void updateItemViews() {
		int blankIndex = -1;
		int minAnimIndex = -1;

		for (int i = 0; i < mItemViews.size(); i++) {
			GoodsItemView itemView = mItemViews.get(i);
			// The invisible view marks the blank slot. A view already at the right slot needs only
			// its index confirmed.
			if (itemView.getVisibility() != View.VISIBLE || itemView.index == i) {
				itemView.index = i;
				blankIndex = i;
			} else {
				if (itemView.getGoods() != null) {
					// Views with goods slide to their new slot and are raised so they draw over
					// views that stay still. Empty views snap there at once.
					itemView.bringToFront();
					itemView.startAnimation(createAnimation(itemView, i));
					itemView.updateBackgroundAnimation(Duration_Animation, i);
				} else {
					itemView.index = i;
					Rect rect = getRectAtIndex(itemView.index);
					itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
					itemView.updateBackground();
				}
				if (minAnimIndex > i) {
					minAnimIndex = i;
				}
			}
		}

		if (blankIndex < minAnimIndex) {
			int previousIndex = blankIndex - 1;
		}
	}

	Animation createAnimation(final GoodsItemView itemView, final int newP) {
		// The view's index stays at the old slot until the slide ends, so a layout pass during the
		// slide keeps the translation starting from the right place.
		final int index = itemView.index;
		final Rect newRect = getRectAtIndex(newP);
		Rect oldRect = getRectAtIndex(index);
		PointF oldPF = new PointF(oldRect.left, oldRect.top);
		PointF newPF = new PointF(newRect.left, newRect.top);
		TranslateAnimation animation = new TranslateAnimation(0, newPF.x - oldPF.x, 0, newPF.y
				- oldPF.y);
		animation.setDuration(Duration_Animation);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// fillAfter leaves the view drawn at the end point. Clearing the animation and
				// laying the view out at the new rect keeps it in place, and index now matches
				// what onLayout will use.
				itemView.index = newP;
				itemView.clearAnimation();
				itemView.layout(newRect.left, newRect.top, newRect.right, newRect.bottom);
			}

		});

		return animation;
	}

	public void resetViews() {
		LogManager.d(TAG,
				String.format("resetViews enter pageIndex:%d", mPageIndex));
		if (mBlankIndex == -1) {
			LogManager.e(TAG, "fillBlank this.mBlankIndex == -1");
		} else {
			if (mPageIndex == 2) {
				mPageIndex--;
				mPageIndex++;
			}
			// On the page the drag began from, the view in the blank slot is shown again with no
			// goods. On other pages only the blank marker is cleared.
			if (mPageIndex == mViewPager.movingOriginalPageIndex) {
				GoodsItemView itemView = mItemViews.get(mBlankIndex);
				itemView.setGoods(null);
				itemView.setVisibility(VISIBLE);
				LogManager.d(TAG, "setBlankIndex itemView.setVisibility(View.VISIBLE);");
				mBlankIndex = -1;
				LogManager.d(TAG,
						String.format("mPageIndex:%d mBlankIndex:%d", mPageIndex, mBlankIndex));
			} else {
				mBlankIndex = -1;
				LogManager.d(TAG,
						String.format("mPageIndex:%d mBlankIndex:%d", mPageIndex, mBlankIndex));
			}
			LogManager.d(TAG, "resetViews leave");
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout is skipped on the drag's starting page while moving, so layout passes do not snap
		// views that are in mid-drag or mid-slide.
		if (GestureStateManager.manager.getState() != GestureState.GS_Moving
				|| mViewPager.movingOriginalPageIndex != mPageIndex) {
			for (int i = 0; i < mBgViews.size(); i++) {
				ImageView bgview = mBgViews.get(i);
				Rect rect = getRectAtIndex(i);
				bgview.layout(rect.left, rect.top, rect.right, rect.bottom);
			}

			for (int i = 0; i < mItemViews.size(); i++) {
				GoodsItemView view = mItemViews.get(i);
				Rect rect = getRectAtIndex(view.index);
				view.layout(rect.left, rect.top, rect.right, rect.bottom);
			}
		}
	}

	/**
	 * Moves the item to the end of the run of filled slots after it, then slides the others back.
	 * With goods in 0..5 and item 2 removed, the scan stops at empty slot 6. The item goes to
	 * position 5, and views 3, 4 and 5 shift to 2, 3 and 4.
	 */
	public void removeItemView(GoodsItemView itemView) {
		int index = 0;
		// The scan reads list positions up to 8; if none is empty, the item goes to position 8.
		for (index = itemView.index + 1; index < 9; index++) {
			GoodsItemView view = mItemViews.get(index);
			if (view.getGoods() == null) {
				break;
			}
		}

		index--;
		mItemViews.remove(itemView);
		mItemViews.add(index, itemView);
		itemView.setGoods(null);
		updateItemViews();

	}

	public void destroy() {
		MyNotificationManager.manager.removeListener(this);
		this.removeAllViews();
		mViewPager = null;
		// Each item view is told to release itself after this page has detached it.
		for (int i = 0; i < mItemViews.size(); i++) {
			GoodsItemView itemView = mItemViews.get(i);
			itemView.destory();
		}
	}

	public void reloadData() {
		reloadData(-1);
	}

	public void reloadData(int blankIndex) {
		// Takes this page's slice of the goods list: page 1 with 9 slots reads entries 9 to 17.
		List<Goods> mGoodsArray = GoodsManager.getInstance()
				.getUIGoodsArray()
				.subList(mPageIndex * mPageSize, mPageIndex * mPageSize + mPageSize);
		if (blankIndex == -1) {
			// With no blank given, the page the drag started from keeps the dragged item's slot as
			// its blank.
			if (mViewPager.movingOriginalPageIndex == mPageIndex) {
				blankIndex = mViewPager.dragItemView.index;
			}
		}

		boolean flag = true;
		mBlankIndex = -1;
		for (int i = 0; i < mItemViews.size(); i++) {
			GoodsItemView itemView = mItemViews.get(i);
			Goods mGoods = mGoodsArray.get(i);
			if (mGoods == null) {
				// Only the first empty slot shows the add state, and only when no move or delete
				// is in progress; all later empty slots have it turned off.
				if (flag
						&& GestureStateManager.manager.getState() != GestureState.GS_Moving
						&& GestureStateManager.manager.getState() != GestureState.GS_Deleting) {
					itemView.setAddStatus(true);
					flag = false;
				} else {
					itemView.setAddStatus(false);
				}

			}
			itemView.setGoods(mGoods);
			// The blank slot is hidden so that the dragged copy stands in for it. Every other slot
			// is made visible again.
			if ((blankIndex != -1) && (blankIndex == i)) {

				mBlankIndex = i;
				if (itemView.getVisibility() != INVISIBLE) {
					LogManager.d(TAG,
							String.format("itemView.setVisibility(View.INVISIBLE); pageIndex:%d index:%d", mPageIndex, i));
					itemView.setVisibility(INVISIBLE);
				}
			} else {
				if (itemView.getVisibility() != VISIBLE) {
					itemView.setVisibility(VISIBLE);
					LogManager.d(TAG, String.format("itemView.setVisibility(View.VISIBLE); pageIndex:%d index:%d", mPageIndex, i));
				}
			}
		}
		LogManager.d(TAG,
				String.format("mPageIndex:%d mBlankIndex:%d", mPageIndex, mBlankIndex));
		LogManager.d(TAG,
				String.format("mPageIndex:%d setGoodsArray(blankIndex:%d)", mPageIndex, blankIndex));
	}

	@Override
	public void onNotification(String notificationKey, Notification notification) {
		if (notificationKey.equals(GestureStateManager.NotificationKey)) {
			// Reloads when Deleting is notified while the manager reports None, or when None is
			// notified while the manager reports Moving.
			GestureState state = (GestureState) notification.object;
			if (state == GestureState.GS_Deleting
					&& GestureStateManager.manager.getState() == GestureState.GS_None) {
				reloadData();
			} else if (state == GestureState.GS_None
					&& GestureStateManager.manager.getState() == GestureState.GS_Moving) {
				reloadData();
			}
		}
	}
}
