/*
 * Shows the shop's goods as pages of a 3 by 3 grid, and lets the user drag goods to new places,
 * drag them across pages, fling one upward to share it, and delete one after confirming. The goods
 * list comes from GoodsManager's UI array and goes through GoodsPagerAdapter into one
 * GoodsPagedView per page, which are kept in mPages by page index. A drag runs as startDrag, then
 * repeated onDrag calls with the finger position, then stopDrag and clearMovingState. While the
 * finger is held still, timers reorder the shared list through GoodsManager.dragGoods after 200 ms
 * and turn the page after 700 ms. Notifications stop a drag, upload the new order, rebuild the
 * pages and switch paging off, and REST callbacks report the results as toasts. setup must run
 * before any drag, fling or delete, because they all use mDesktop.
 */
package com.dranefen.kaidianbao.ui.home.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.UpdateGoodsStatusApi;
import com.dranefen.kaidianbao.restapi.UpdateProductSortApi;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.ui.home.GestureState;
import com.dranefen.kaidianbao.ui.home.GestureStateManager;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.ResourceUtils;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.JazzyViewPager;
import com.dranefen.kaidianbao.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: GoodsViewPager
 * @Description:商品页面viewPager
 */
@SuppressLint("UseSparseArrays")
public class GoodsViewPager extends JazzyViewPager implements NotificationListener,
        BaseRestApi.BaseRestApiListener {
    private final String TAG = "demo";

    /**
     * Columns per page; with ROW this gives 9 cells per page, which is the stride that turns a
     * page-local cell index into a global list index.
     */
    private final int COLUMN = 3;

    private final int ROW = 3;

    /**
     * Factor by which the floating drag image is enlarged, both in the start animation and in the
     * scale kept after it ends.
     */
    public static final float Drag_Scale = 1.05f;

    private GoodsPagerAdapter mPagerAdapter = null;

    private PageProductsActivity mDesktop;

    /**
     * Reused output buffer for drag-layer coordinates, so no new array is made on each drag or
     * fling.
     */
    int[] mTempXY = new int[2];

    /**
     * Pages created so far, keyed by page index. A page may be missing from the map, and the
     * adapter can store a null value while it moves a page to a new key.
     */
    private HashMap<Integer, GoodsPagedView> mPages = null;

    public DragView dragView = null;

    public DragView flingView = null;

    public GoodsItemView dragItemView;

    // 存储被拖拽对象
    public Goods dragGoods;

    /**
     * Page-local cell (0 to 8) that the drag image currently sits over, capped at the page's last
     * filled cell; -1 means none.
     */
    private int overlapIndex = -1;

    // 移动前的index
    public int movingOriginalPageIndex = -1;

    // 最近一次拖动的坐标
    private int _lastX = -1;

    /**
     * Kept together with _lastX and _lastLocPoint so that onPageSelected can replay the last drag
     * position against the newly shown page.
     */
    private int _lastY = -1;

    /**
     * Raw finger position used for the screen-edge checks, while _lastX and _lastY move the drag
     * image.
     */
    private Point _lastLocPoint;

    // 翻页滑动进行中
    private boolean _scrolling = false;

    public GoodsItemView flingItemView;

    /**
     * Pending 700 ms timers for turning to the previous or next page; a non-null value means a
     * turn is already scheduled.
     */
    private Timer mLeftTimer;

    private Timer mRightTimer;

    /**
     * Pending 200 ms timer that reorders goods once the drag image has rested over one cell.
     */
    private Timer mMoveTimer;

    /**
     * Set in the constructor from dp values, so the thresholds stay the same physical size on
     * every screen density.
     */
    private int MAX_DISTANCE;

    private int MAX_SCROLL_DISTANCE;

    protected void finalize() throws Throwable {
        super.finalize();
        // Logs when the garbage collector finalizes this view, to follow its lifetime.
        LogManager.e("LifeCycle", "GoodsViewPager Destroyed");
    }

    public GoodsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);

        // 拖动时判定覆盖格子的距离阈值
        MAX_DISTANCE = ResourceUtils.dpToPx(getContext(), 50);
        // 靠近屏幕边缘触发翻页的距离
        MAX_SCROLL_DISTANCE = ResourceUtils.dpToPx(getContext(), 30);

        // Listeners are registered as soon as the view is built; unregisterListener must be called
        // to undo this.
        registerListener();
    }

    /**
     * 注册通知
     */
    private void registerListener() {
        MyNotificationManager.manager.addListener(NotificationKeys.UpdatePosition, this);
        MyNotificationManager.manager.addListener(NotificationKeys.GoodsListUpdate, this);
        MyNotificationManager.manager.addListener(GestureStateManager.NotificationKey, this);
        MyNotificationManager.manager.addListener(NotificationKeys.StopDrag, this);
        // Page changes are relayed to other screens and also used to keep an active drag in step
        // with the visible page.
        setOnPageChangeListener(new OnPageChangeListener() {

            public void onPageSelected(int position) {
                // Other screens get the new page index through the changePage notification.
                MyNotificationManager.manager.postNotification(NotificationKeys.changePage, position);
                // 这儿要处理下拖动的显示
                if (dragItemView != null) {
                    // Replays the last drag coordinates, so the overlap cell and edge checks are
                    // worked out again against the page that has just appeared.
                    onDrag(_lastX, _lastY, _lastLocPoint);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int state) {
                LogManager.w(TAG, "onPageScrollStateChanged state==" + state);
                // _scrolling is set by delayScrollNextPage and delayScrollPreviousPage and is
                // cleared only here, when the page animation comes to rest; until then onDrag
                // ignores moves.
                if (state == SCROLL_STATE_IDLE) {
                    LogManager.w(TAG, "onPageScrollStateChanged.setPagingEnabled");
                    _scrolling = false;
                } else {
                    // Any scroll state other than idle posts changePointBar with -1.
                    MyNotificationManager.manager.postNotification(NotificationKeys.changePointBar, -1);
                    LogManager.w(TAG, "onNotification.setPagingEnabled false");
                }
            }

        });
    }

    public void unregisterListener() {
        // Removes this view from every notification key it joined and drops the page listener.
        MyNotificationManager.manager.removeListener(this);
        setOnPageChangeListener(null);
        // The pending requests are detached so that their callbacks, which use mDesktop and
        // getContext, no longer reach this view.
        if(delGoodsApi != null){
            delGoodsApi.setListener(null);
            delGoodsApi = null;
        }
        if(updateGoodsSortApi != null){
            updateGoodsSortApi.setListener(null);
            updateGoodsSortApi = null;
        }
       
    }

    public void setup(PageProductsActivity desktop) {
        // Holds the host activity, which supplies the drag layer, strings and the UI thread for
        // timer and request callbacks.
        mDesktop = desktop;
    }

    /**
     * 清空父视图
     */
    void clearPagedViews() {
        // 移除所有page
        if (mPages != null) {
            // Every page is removed from the pager, then the map is replaced with an empty one, so
            // instantiateItem will build fresh pages.
            Iterator<?> iter = mPages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                GoodsPagedView pagedView = (GoodsPagedView) entry.getValue();
                removeView(pagedView);
            }
        }
        mPages = new HashMap<Integer, GoodsPagedView>();
    }

    /**
     * 更新父视图
     */
    void updatePagedViews() {
        Iterator<?> iter = mPages.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            GoodsPagedView pagedView = (GoodsPagedView) entry.getValue();
            // Only visible pages are reloaded; a page hidden by destroyItem during a drag keeps
            // its current contents.
            if (pagedView != null && pagedView.getVisibility() == VISIBLE) {
                pagedView.reloadData();
            }
        }
    }

    boolean slide = false;

    boolean show20 = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogManager.d("viewpager", "goodViewpager" + event.getAction());
        // When paging is enabled and pages exist, the first touch with more than one page only
        // sets slide and is consumed without scrolling. Later touches, or any touch with one page,
        // go to the normal pager handling. Touches are refused when paging is disabled or before
        // the first reloadData.
        if (mEnabled && mPages != null) {
            if (!slide && mPages.size() > 1) {

                slide = true;
            } else {
                return super.onTouchEvent(event);
            }
        }
        return false;
    }

    /**
     * 开始拖动
     * 
     * @param itemView
     */
    public void startDrag(GoodsItemView itemView) {
        // Setting the moving state makes onNotification switch paging off, so the pager does not
        // scroll by itself while an item is dragged.
        GestureStateManager.manager.setState(GestureState.GS_Moving);
        dragGoods = itemView.getGoods();
        itemView.setDragState(true);
        dragItemView = itemView;
        // Remembers the page the item started on before any cross-page moves change
        // itemView.pageIndex.
        movingOriginalPageIndex = itemView.pageIndex;

        // 截取被拖动对象的图像创建drayView
        Bitmap bm = convertViewToBitmap(itemView);
        // The snapshot is placed in the drag layer at the item's own position, so the floating
        // copy starts exactly over the item.
        mDesktop.getDragLayer().getLocationInDragLayer(itemView, mTempXY);

        dragView = new DragView(mDesktop, bm, mTempXY[0], mTempXY[1]);
        dragView.show();

        // 控制拖动图像的大小
        final ScaleAnimation animation = new ScaleAnimation(1.0f,
                Drag_Scale, 1.0f, Drag_Scale);
        dragView.setAnimation(animation);
        animation.setDuration(100);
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
                // Once the animation ends it is replaced by a fixed scale and a shadow on the drag
                // view, so the enlarged look stays after the animation is cleared.
                dragView.clearAnimation();
                dragView.setScale(Drag_Scale);
                dragView.setShadow();
            }
        });
        animation.start();

        // 把当前拖动的目标容器的index放到最后去
        dragItemView.index = getCurrentPagedView().setBlankIndex(itemView.index);
    }

    /**
     * 拖动时回调事件
     * 
     * @param x
     * @param y
     */
    public void onDrag(int x, int y, Point locPoint) {
        // The coordinates are stored before the _scrolling check, so a move during a page turn can
        // still be replayed once the new page is selected.
        _lastX = x;
        _lastY = y;
        _lastLocPoint = locPoint;
        if (_scrolling)
            return;
        if (dragView != null) {
            dragView.move(x, y);
            boolean moveLeftPage = false;
            boolean moveRightPage = false;
            // 判断是否需要滑到相邻的页面
            if ((AppConstant.screenWidth - locPoint.x) < MAX_SCROLL_DISTANCE) {
                if (getCurrentItem() < getAdapter().getCount() - 1) {
                    moveRightPage = true;
                    if (mLeftTimer != null) {
                        mLeftTimer.cancel();
                        mLeftTimer = null;
                    }
                } else {
                    // show toast
                    ToastManager.manager.createCenterToast(mDesktop,
                            R.string.goodsviewpager_nopage, 500);
                }
            } else if (locPoint.x < MAX_SCROLL_DISTANCE) {
                if (getCurrentItem() > 0) {
                    moveLeftPage = true;
                    if (mRightTimer != null) {
                        mRightTimer.cancel();
                        mRightTimer = null;
                    }
                }
            } else {
                if (mLeftTimer != null) {
                    mLeftTimer.cancel();
                    mLeftTimer = null;
                }
                if (mRightTimer != null) {
                    mRightTimer.cancel();
                    mRightTimer = null;
                }
            }

            // 判断拖动图像移动到某一个位置是否合适，合适则更新，不合适则进入下一个循环进行判断
            Integer overlap = -1;
            // The first cell whose top-left corner is within MAX_DISTANCE of the drag image's
            // top-left on both axes is taken. For example, with a 50 dp threshold at density 2
            // (100 px), an image at (210, 40) matches a cell at (150, 0) because 60 and 40 are
            // both under 100.
            for (Integer index = 0; index < ROW * COLUMN; index++) {
                Rect rect = getCurrentPagedView().getRectAtIndex(index);
                PointF pos = dragView.getPosition();
                if (Math.abs(pos.x - rect.left) < MAX_DISTANCE
                        && Math.abs(pos.y - rect.top) < MAX_DISTANCE) {
                    overlap = index;
                    break;
                }
            }
            // A change of cell cancels the pending reorder, so goods move only after the image has
            // stayed over one cell for the whole 200 ms.
            if (overlapIndex != overlap && mMoveTimer != null) {
                mMoveTimer.cancel();
                mMoveTimer = null;
            }
            overlapIndex = overlap;

            // A drop past the goods on this page is capped to the last filled cell. For example,
            // on a page holding 5 goods, a hover over cell 7 becomes 4.
            int lastIndex = getLastIndexAtPage(getCurrentItem());
            if (overlapIndex > lastIndex) {
                overlapIndex = lastIndex;
            }

            // A new reorder is scheduled only if none is pending; the test uses the uncapped cell,
            // so any matched cell counts.
            if (overlap != -1 && mMoveTimer == null) {
                final Timer moveTimer = new Timer();
                mMoveTimer = moveTimer;
                mMoveTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Timers run on a background thread; the field is cleared and the actual
                        // work done on the UI thread, only while this timer is still the pending one.
                        mDesktop.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The identity check drops a timer that was cancelled or replaced
                                // after it had already fired.
                                if (mMoveTimer == moveTimer) {
                                    mMoveTimer = null;
                                    delayMove();
                                }
                            }
                        });
                    }
                }, 200);
            }

            // A turn to the previous page is scheduled once; later moves near the same edge leave
            // the pending timer alone until it fires or is cancelled.
            if (moveLeftPage && mLeftTimer == null) {
                mLeftTimer = new Timer();
                mLeftTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mLeftTimer = null;
                        mDesktop.runOnUiThread(new Runnable() {
                            public void run() {
                                delayScrollPreviousPage();
                            }
                        });
                    }
                }, 700);
            }

            if (moveRightPage) {
                LogManager.d("NextPage", "向右滑动了");
                if (mRightTimer == null) {
                    mRightTimer = new Timer();
                    mRightTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            mRightTimer = null;
                            mDesktop.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    delayScrollNextPage();
                                }
                            });

                        }
                    }, 700);
                } else {
                    return;
                }
            }
        }

    }

    /**
     * @Title: getLastIndexAtPage
     * @Description:获取一页的最后一个商品
     * @return int
     */
    int getLastIndexAtPage(int pageIndex) {
        // Looks at the 9 entries of the page, for example indices 9 to 17 for page 1, and returns
        // the position of the last non-null one before the first null. Entries 9 to 13 filled and
        // 14 null give 4, while a null first entry gives -1. subList throws if the list holds
        // fewer than (pageIndex + 1) * 9 entries.
        List<Goods> array = mPagerAdapter.getData().subList(
                pageIndex * COLUMN * ROW, pageIndex * COLUMN * ROW + COLUMN
                        * ROW);
        int lastIndex = -1;
        for (int i = 0; i < array.size(); i++) {
            Goods goods = array.get(i);
            if (goods == null) {
                break;
            }
            lastIndex = i;
        }
        return lastIndex;
    }

    public void stopDrag() {
        LogManager.d("stopDrag", "还原");
        // All three timers are cancelled first, so no reorder or page turn scheduled during the
        // drag can run after it ends.
        if (mLeftTimer != null) {
            mLeftTimer.cancel();
            mLeftTimer = null;
        }
        if (mRightTimer != null) {
            mRightTimer.cancel();
            mRightTimer = null;
        }
        if (mMoveTimer != null) {
            mMoveTimer.cancel();
            mMoveTimer = null;
        }

        // 把当前拖动的目标容器的index放回最后去
        if (getCurrentPagedView() != null) {
            // Passing -1 clears the blank cell that marked the dragged item's slot on the current
            // page; the drag view itself is removed later by clearMovingState.
            getCurrentPagedView().setBlankIndex(-1);
        }
        show20 = true;
    }

    /**
     * 开始分享弹跳动画
     * 
     * @param itemView
     */
    public void startFling(GoodsItemView itemView) {
        // Items without an image view are ignored, and no fling state is set for them.
        if (itemView == null || itemView.getImageView() == null) {
            return;
        }
        GestureStateManager.manager.setState(GestureState.GS_Fling);
        RoundedImageView tempImageView = itemView.getImageView();
        Bitmap bm = convertViewToBitmap(tempImageView);
        flingItemView = itemView;
        mDesktop.getDragLayer().getLocationInDragLayer(tempImageView, mTempXY);
        // The snapshot is cut 17 dp shorter at the bottom, so only the upper part of the snapshot
        // flies away.
        flingView = new DragView(mDesktop, BitmapManager.createBitmap(bm, 0, 0,
                bm.getWidth(), bm.getHeight() - ResourceUtils.dpToPx(mDesktop, 17)),
                mTempXY[0], mTempXY[1]);
        // 移动动画
        flingView.show();
        // 动画从当前位置移动到隐藏位置
        PointF fromPt = flingView.getPosition();
        // The target y is the negative height, which puts the image fully above the top of the
        // drag layer.
        PointF toPt = new PointF(fromPt.x, -flingView.height());

        TranslateAnimation shareAnima = new TranslateAnimation(0, 0, 0, toPt.y
                - fromPt.y);
        shareAnima.setDuration(300);
        shareAnima.setFillAfter(true);
        flingView.startAnimation(shareAnima);
        // The original image is hidden so that only the flying copy is seen; stopFling shows it
        // again.
        flingItemView.getImageView().setVisibility(View.INVISIBLE);

        shareAnima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The share screen opens only after the upward animation has finished, and the
                // fling is logged as a statistics event.
                PageProductsActivity.onEvent(mDesktop,
                        UmengEvenStatistics.GoodsPanEvent.getCode());
                UIHelper.showShareProductActivity((Activity) getContext(),
                        itemView.getGoods(), -1, 0);
            }
        });
        // The full-size snapshot is recycled once the cropped bitmap has been made from it.
        BitmapManager.recycleBitmap(bm);
        // 记录已使用过分享
        if (!Workspace.userPreference().ShareGoods()) {
            Workspace.userPreference().setShareGoods(true);
        }
    }

    public void stopFling() {
        // Needs a prior startFling, because it reads flingView and flingItemView without checks.
        PointF toPt = flingView.getPosition();
        PointF fromPt = new PointF(toPt.x, -flingView.height());
        // Plays the fling in reverse: the image starts one height above the top of the layer and
        // slides back to its place over 600 ms.
        TranslateAnimation backAnima = new TranslateAnimation(0, 0, fromPt.y
                - toPt.y, 0);
        backAnima.setDuration(600);
        // fillAfter is false because the view is removed when the animation ends.
        backAnima.setFillAfter(false);
        flingView.startAnimation(backAnima);

        backAnima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Gesture state, the floating view and the hidden original image are all restored
                // only after the return animation ends.
                GestureStateManager.manager.setState(GestureState.GS_None);
                flingView.remove();
                flingView = null;
                flingItemView.getImageView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs from the 200 ms move timer on the UI thread and moves the dragged item's blank slot to
     * the cell being hovered over.
     */
    public void delayMove() {

        LogManager.d("NextPage", "开始滑动");
        // 覆盖位置不超过本页最后一个商品
        if (overlapIndex != -1) {

            // The cap is checked again because the page's contents may have changed since onDrag
            // capped it.
            Integer lastIndex = getLastIndexAtPage(getCurrentItem());
            if (overlapIndex > lastIndex) {
                overlapIndex = lastIndex;
            }
            moveItemView(dragItemView.index, overlapIndex);
        }
    }

    private void delayScrollNextPage() {
        LogManager.d("NextPage", "滑向下一页");
        // Index 19 is the 20th page, the most the adapter ever shows, so no further page is
        // offered.
        if (getCurrentItem() == 19) {
            ToastManager.manager.createCenterToast(mDesktop,
                    R.string.goodsviewpager_max20, 500);
        } else if (getCurrentItem() < mPagerAdapter.getCount() - 1) {
            // 刚好一页的处理
            if (getCurrentItem() == mPagerAdapter.getCount() - 2
                    && GoodsManager.getInstance().getCurrentGoodsArray().size()
                            % (ROW * COLUMN) == 0) {
                ToastManager.manager.createCenterToast(mDesktop,
                        R.string.goodsviewpager_nopage, 500);
            } else {
                // Data is moved before setCurrentItem, so the new page is already laid out with
                // the blank slot when it slides in, and _scrolling blocks drag moves until the
                // scroll comes to rest.
                _scrolling = true;
                // 移动到下一页
                willLeavePage(getCurrentItem(), getCurrentItem() + 1);
                willEnterPage(getCurrentItem() + 1);
                setCurrentItem(getCurrentItem() + 1, true);
            }

        } else {
            // show toast
            ToastManager.manager.createCenterToast(mDesktop,
                    R.string.goodsviewpager_nopage, 500);
        }

    }

    private void delayScrollPreviousPage() {
        if (getCurrentItem() > 0) {
            _scrolling = true;
            // Same order of steps as delayScrollNextPage, in the other direction and with no page
            // limit besides page 0.
            willLeavePage(getCurrentItem(), getCurrentItem() - 1);
            willEnterPage(getCurrentItem() - 1);
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }

    /**
     * Converts page-local cells to positions in the shared list and moves the goods entry there.
     * For example, on page 2 a move from cell 1 to cell 4 becomes dragGoods(19, 22). The blank
     * cell then follows the target, and the index it returns becomes the dragged item's index.
     */
    private void moveItemView(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }
        int pageIndex = getCurrentItem();
        GoodsManager.getInstance().dragGoods(pageIndex * (ROW * COLUMN) + fromIndex,
                pageIndex * (ROW * COLUMN) + toIndex);
        dragItemView.index = getCurrentPagedView().setBlankIndex(toIndex);
    }

    private void willLeavePage(int pageIndex, int newPageIndex) {
        if (dragItemView == null) {
            return;
        }
        // The blank slot is first pushed to the last filled cell of the old page, so the following
        // list move takes the dragged entry and not another item.
        Integer lastIndex = getLastIndexAtPage(pageIndex);
        // 当前占位的位置在元素中跑，所以需要把他放到末尾
        if (dragItemView.index != lastIndex && lastIndex != -1) {
            moveItemView(dragItemView.index, lastIndex);
        }
        // The new page's last filled cell is read before the move. For example, leaving page 0
        // whose last cell is 8 for page 1 whose last cell is 4 gives dragGoods(8, 13).
        int newLastIndex = getLastIndexAtPage(newPageIndex);
        // 如果自己的元素一个都没有就不需要调用dragGoods
        if (newLastIndex != -1) {
            GoodsManager.getInstance().dragGoods(pageIndex * (ROW * COLUMN) + lastIndex,
                    newPageIndex * (ROW * COLUMN) + newLastIndex);
        }
        // 刷新数据,
        GoodsPagedView view = mPages.get(pageIndex);
        view.reloadData();
    }

    private void willEnterPage(int pageIndex) {
        if (dragItemView == null) {
            return;
        }
        // The last cell is read after willLeavePage has moved the entry, so it is the cell where
        // the dragged goods now sits, and the page is drawn with that cell as the blank.
        GoodsPagedView pagedView = mPages.get(pageIndex);
        pagedView.reloadData(getLastIndexAtPage(pageIndex));
        // The dragged item now refers to the new page and cell, so later moveItemView calls work
        // out list positions on that page.
        dragItemView.index = getLastIndexAtPage(pageIndex);
        dragItemView.pageIndex = pageIndex;
    }

    public GoodsPagedView getCurrentPagedView() {
        // Returns null if the current page has not been built or has been removed from mPages.
        return mPages.get(getCurrentItem());
    }

    public PointF getDragViewPosition() {
        return dragView.getPosition();
    }

    public Bitmap convertViewToBitmap(View view) {
        // 为了弥补气泡边缘的轨迹的显示，所以必须把图片放大
        int width = view.getWidth() + ResourceUtils.dpToPx(getContext(), 16);
        int height = view.getHeight() + ResourceUtils.dpToPx(getContext(), 16);

        Bitmap bitmap = BitmapManager.createBitmap(width, height,
                AppConstant.RGB_CONFIG);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public void clearMovingState() {
        LogManager.d(TAG,
                String.format("PageIndex:%d onAnimationEnd", getCurrentItem()));
        if (dragView != null) {
            dragView.remove();
            dragView = null;
        }
        // Notifying the adapter makes the pager ask getItemPosition for each page, which drops
        // pages that have become empty and shifts the ones after them.
        mPagerAdapter.notifyDataSetChanged();
        dragItemView = null;
        dragGoods = null;
        // The drag view has already been removed above when present, so this assignment only
        // repeats the clearing.
        dragView = null;
        movingOriginalPageIndex = -1;
        overlapIndex = -1;
        // 刷新每一页的数据
        updatePagedViews();
    }

    /**
     * Goods awaiting deletion, kept so that onSuccessed can remove it locally once the server
     * confirms.
     */
    private Goods delGoods = null;
    /**
     * 删除商品
     * 
     * @param goods
     */
    public void delProduct(final Goods goods) {
        delGoods = goods;
        final CustomAlertDialog alertDialog = new CustomAlertDialog(getContext());
        alertDialog
                .setMessage(mDesktop.getString(R.string.goodsviewpager_delpro));
        alertDialog.registerLeftButton(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.cancel();
                // A network type of 0 is treated as offline, and no request is sent.
                int networkType = NetworkUtil.checkNetworkType(getContext());
                if (networkType != 0) {
                    final List<String> idList = GoodsManager.getInstance()
                            .getGoodsIdList();
                    //去掉id
                    for (String id : idList) {
                        if (goods.id.equals(id)) {
                            idList.remove(id);
                            break;
                        }
                    }

                    // The request id is kept in delGoodsApi, so the shared result callbacks can
                    // tell a delete result from a sort result.
                    delGoodsApi = new UpdateGoodsStatusApi(goods.id,
                            2,
                            Strings.join(idList, ","), "0", idList.size() + "");
                    delGoodsApi.setListener(GoodsViewPager.this);
                    delGoodsApi.call();
                } else {
                    ToastManager.manager.createCenterToast(getContext(),
                            R.string.obligationfragment_check_net, 0);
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

    public void createOrUpdateGoods(GoodsItemView goodsItemView){
        // Quick repeated taps are ignored. An empty cell, whose goods is null, opens the add
        // screen, and a filled cell opens the editor for that goods.
        if (!AppContext.isFastDoubleClick()) {
            PageProductsActivity.onEvent(mDesktop,
                    UmengEvenStatistics.GoodsClickEvent.getCode());
            if (goodsItemView.getGoods() == null) {
                UIHelper.showAddProductActivity((Activity) getContext());
            } else {
                UIHelper.showEditProductActivity((Activity) getContext(),
                        goodsItemView.getGoods());
            }
        }
    }
    
    private UpdateGoodsStatusApi delGoodsApi;
    
    private UpdateProductSortApi updateGoodsSortApi;
    
    @Override
    public void onNotification(String notificationKey, Notification notification) {
        // Keys are checked in turn and any other key is ignored.
        if (notificationKey.equals(NotificationKeys.StopDrag)) {
            stopDrag();
        } else if (notificationKey.equals(NotificationKeys.UpdatePosition)) {
            //更新本地和服务器的商品顺序
            updateGoodsSortApi = new UpdateProductSortApi(Strings.join(
                    GoodsManager.getInstance().getGoodsIdList(), ","));
            updateGoodsSortApi.setListener(this);
            updateGoodsSortApi.call();

        } else if (notificationKey.equals(NotificationKeys.GoodsListUpdate)) {
            reloadData();
        } else if (notificationKey.equals(GestureStateManager.NotificationKey)) {
            // Paging is disabled only while the gesture state is moving, and any other state
            // enables it again.
            if (GestureState.GS_Moving
                    .equals(GestureStateManager.manager.getState())) {
                setPagingEnabled(false);
            } else {
                setPagingEnabled(true);
            }
        }
    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        // Callbacks are handled on the UI thread because they show toasts and change goods data.
        mDesktop.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any request other than the current delete request, in practice the sort upload,
                // is reported as an order update.
                if (object.equals(delGoodsApi)) {
                    GoodsManager.getInstance().deleteGoods(delGoods);
                    ToastManager.manager.createCenterToast(getContext(),
                            R.string.goodsviewpager_delsuc, 2000);
                    
                } else {
                    ToastManager.manager.createCenterToast(getContext(),
                            R.string.goodsviewpager_localsuc, 0);
                }
            }
        });
    }

    @Override
    public void onFailed(BaseRestApi object, RestApiCode code, String message) {
        // Failure, timeout and cancellation all go through onError, so each request type shows a
        // single failure message.
        onError(object, null);
    }

    @Override
    public void onError(final BaseRestApi object, Exception e) {
        mDesktop.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Matched against delGoodsApi the same way as in onSuccessed.
                if (object.equals(delGoodsApi)) {
                    ToastManager.manager.show(getContext(),
                            R.string.goodsviewpager_delfal);
                    
                } else {
                    ToastManager.manager.createCenterToast(getContext(),
                            R.string.goodsviewpager_localfal, 0);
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
        onError(object, null);
    }

    /**
     * 
     * @Title: reloadData
     * @Description:刷新数据
     * @return void
     */
    public void reloadData(){
        // Old pages are cleared before the new adapter is set, so instantiateItem builds fresh
        // page views.
        clearPagedViews();
        int currentItem = getCurrentItem();
        mPagerAdapter = new GoodsPagerAdapter();
        mPagerAdapter.setGoodsArray(GoodsManager.getInstance()
                .getUIGoodsArray());
        setAdapter(mPagerAdapter);
        setTransitionEffect(TransitionEffect.ZoomIn);
        // The previous page is restored but capped to the new last page. For example, being on
        // page 3 when only 2 pages remain gives page 1.
        if(currentItem>=mPagerAdapter.getCount()){
            currentItem = mPagerAdapter.getCount()-1;
        }
        setCurrentItem(currentItem);
    }

    /******************************************************** 子类 ****************************************************/
    /**
     * @ClassName: GoodsPagerAdapter
     * @Description:内部类
     */
    private class GoodsPagerAdapter extends PagerAdapter {
        /**
         * Counts empty pages found so far in the current update, so that getItemPosition can shift
         * each later page left by that many.
         */
        private int _removePages = 0;

        private ArrayList<Goods> _goodsArray;

        @Override
        public int getCount() {
            // 最多20页
            return _goodsArray.size() / (ROW * COLUMN) <= 20 ? _goodsArray.size()
                    / (ROW * COLUMN) : 20;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogManager.d(TAG, String
                    .format("GoodsPagerAdapter instantiateItem : %d", position));

            // A page already in mPages, such as one hidden during a drag, is reused. Its old key
            // is cleared and it is stored under the new position.
            GoodsPagedView pagedView = mPages.get(position);
            if (pagedView == null) {
                pagedView = new GoodsPagedView(getContext(), GoodsViewPager.this,
                        position, COLUMN, ROW);
                container.addView(pagedView);
                mPages.put(position, pagedView);
            } else {
                mPages.put(pagedView.mPageIndex, null);
                pagedView.mPageIndex = position;
                mPages.put(position, pagedView);

                pagedView.setVisibility(VISIBLE);
            }
            pagedView.reloadData();
            // setObjectForPosition ties the view to its position for the transition effect, and
            // destroyItem clears it with null.
            setObjectForPosition(pagedView, position);
            return pagedView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogManager.d(TAG,
                    String.format("GoodsPagerAdapter destroyItem :%d", position));
            GoodsPagedView goodsPagedView = (GoodsPagedView) object;
            // 当拖动的目标在该页面时，把该页面置为不可见
            if (dragItemView != null && dragItemView.pagedView == goodsPagedView) {
                goodsPagedView.setVisibility(GONE);
            } else {
                container.removeView((View) object);
                // 置空这个view
                mPages.remove(position);
                setObjectForPosition(null, position);
                goodsPagedView.destroy();

                // A collection is requested after each page is destroyed.
                System.gc();
                LogManager.e("LifeCycle", "remove PagedView");
            }
        }

        @Override
        public int getItemPosition(Object object) {
            GoodsPagedView goodsPagedView = (GoodsPagedView) object;
            // An empty page is dropped with POSITION_NONE, and every later page moves back by the
            // number dropped before it. For example, after one empty page, the page at index 3 is
            // reported at 2.
            if (goodsPagedView.isEmptyPage()) {
                _removePages++;
                return POSITION_NONE;
            } else {
                return _removePages > 0 ? goodsPagedView.mPageIndex
                        - _removePages : POSITION_UNCHANGED;
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
            // Counting restarts whenever the pager begins an update.
            _removePages = 0;
        }

        public void setGoodsArray(ArrayList<Goods> currentGoodsArray) {
            // Holds the list that is passed in, so getLastIndexAtPage and getCount read the same
            // entries that the pages display.
            _goodsArray = currentGoodsArray;
        }

        public ArrayList<Goods> getData() {
            return _goodsArray;
        }

    }
}
