/*
 * Shows one goods entry as a cell in a paged goods grid: the product picture, a price tag, a
 * visit-count icon, and a delete button and unshelved overlay when needed. It also turns touches
 * into taps, long-press drags and vertical flings, which it hands to the owning GoodsViewPager.
 * setGoods creates child views lazily the first time goods arrive and removes them all when goods
 * are cleared, while onLayout positions whichever children currently exist. The view listens on
 * the shared notification manager for gesture-state changes from construction on, and for
 * visit-count refreshes only while it holds goods. The delete button follows the shared
 * GestureStateManager state; destory undoes both registrations.
 */
package com.dranefen.kaidianbao.ui.home.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.BrowseCountBean;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.ProductCountDBHelper;
import com.dranefen.kaidianbao.ui.home.GestureState;
import com.dranefen.kaidianbao.ui.home.GestureStateManager;
import com.dranefen.kaidianbao.util.ResourceUtils;
import com.dranefen.kaidianbao.util.StringUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends ViewGroup directly, so children are placed only by onLayout through the private layout
 * helper; it is its own long-click listener, the click listener of the delete button and lower
 * strip, and a notification listener.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint({"ViewConstructor", "ClickableViewAccessibility"})
public class GoodsItemView extends ViewGroup implements View.OnLongClickListener, NotificationListener, View.OnClickListener
{
    // Tag for most debug logs here; some log calls pass their own tags instead.
    private final String TAG = "demo";          //用于LogCat识别
    public Context context;
    // Pager that performs drag, fling, create/update and delete; destory sets it to null, so no
    // touch or click should reach this view afterwards.
    private GoodsViewPager mViewPager;
    private Goods mGoods;
    private ImageView backgroundImage;
    private RoundedImageView imageView;
    private ImageView deleteButton;
    private ImageView backShadowView;//拖动时的背景阴影
    // When true, a cell without goods shows the centred add image and still opens create on a tap.
    private boolean isAddStatus = false;//添加状态
    private TextView priceTag;
    private ImageView visitTag;
    private TextView lowerHalf;
    public int pageIndex;
    public int index;
    // Raw screen coordinates of the last ACTION_DOWN; drag offsets and the fling threshold are
    // measured from them for the whole gesture.
    private int mLastX;
    private int mLastY;
    // Pointer id that was down when the long press started a drag; -1 once the drag is stopped,
    // which also stops further onDrag calls.
    private int longPressEventPointId;// long press event pointId
    // Pointer id from the last ACTION_DOWN, copied into longPressEventPointId when a long press
    // starts a drag.
    private int mLastPointid;
    // Full-cell overlay that exists only while the goods have type 1.
    private ImageView unshelveView;
    public GoodsPagedView pagedView;


    // Only the background child is created here and it lives as long as the view; every other
    // child waits for setGoods. Registering for gesture-state notifications here keeps the
    // delete-button visibility in step even for empty cells.
    public GoodsItemView(Context context, GoodsViewPager viewPager, int pageIndex, int index, GoodsPagedView pagedView)
    {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        this.mViewPager = viewPager;
        setOnLongClickListener(this);
        this.context = context;
        this.pageIndex = pageIndex;
        this.index = index;
        this.pagedView = pagedView;

        if (backgroundImage == null)
        {
            backgroundImage = new ImageView(getContext());
            backgroundImage.setScaleType(ScaleType.FIT_XY);
            this.addView(backgroundImage);
            this.updateBackground();
        }

        MyNotificationManager.manager.addListener(GestureStateManager.NotificationKey, this);
    }

    public RoundedImageView getImageView()
    {
        return imageView;
    }

    //手势检测
    GestureDetector gesture = new GestureDetector(new MyGestureListener());

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        LogManager.e("LifeCycle", "GoodsItemView Destroyed");
    }

    //长按开始拖动
    @Override
    public boolean onLongClick(View v)
    {
        // A drag starts only for a cell with goods and only while no drag or fling is running;
        // true is returned in every case, so the long click is always consumed.
        if (mGoods != null && GestureState.GS_Moving != GestureStateManager.manager.getState() && GestureState.GS_Fling != GestureStateManager.manager.getState())
        {
            // onTouchEvent ends the drag only when this same pointer lifts, and feeds onDrag only
            // while this value is not -1.
            longPressEventPointId = mLastPointid;// save pointId
            LogManager.d(TAG, String.format("GoodsItemView startDrag(x:%d,y:%d)", mLastX, mLastY));
            mViewPager.startDrag(this);
        }
        return true;
    }

    // 手势监听
    class MyGestureListener extends SimpleOnGestureListener
    {

        // 单击
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            LogManager.d(TAG, "onSingleTapUp");
            // Taps act only with no gesture running and the pager enabled, and only for the add
            // cell or a cell holding goods; an empty non-add cell ignores them.
            if ((GestureState.GS_None == GestureStateManager.manager.getState()) && GoodsItemView.this.mViewPager.mEnabled && (GoodsItemView.this.isAddStatus || GoodsItemView.this.mGoods != null))
            {
                GoodsItemView.this.mViewPager.createOrUpdateGoods(GoodsItemView.this);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            LogManager.d(TAG, "onSingleTapConfirmed");
            return super.onSingleTapConfirmed(e);
        }


    }

    // Adds the shadow child while dragging and removes it afterwards, so repeated calls with the
    // same value do nothing extra.
    @SuppressLint("WrongCall")
    public void setDragState(boolean dragState)
    {
        if (dragState)
        {
            if (backShadowView == null)
            {
                backShadowView = new ImageView(getContext());
                backShadowView.setScaleType(ScaleType.FIT_XY);
                backShadowView.setImageResource(R.drawable.bg_mengc);
                // Index 0 puts the shadow first in drawing order, beneath the background image and
                // every other child.
                addView(backShadowView, 0);
            }
        }else {
            if (backShadowView != null)
            {
                removeView(backShadowView);
                backShadowView = null;
            }
        }
        // Re-places the children at the current bounds right away instead of waiting for the next
        // layout pass.
        onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        LogManager.d(TAG, "index: " + index + " setDragState: " + dragState);
    }

    // Both registered keys land here; the visit-count branch runs only for refreshVisitTag, but
    // the delete-button branch below runs on every call, including the call from setGoods with a
    // null key.
    @Override
    public void onNotification(String notificationKey, Notification notification)
    {
        if (NotificationKeys.refreshVisitTag.equals(notificationKey))
        {
            ProductCountDBHelper dbHelper = new ProductCountDBHelper(context);
            // mGoods.id must parse as an integer. "refreshVisitTag" is registered only while
            // setGoods has given this view goods, so mGoods and visitTag are set here.
            BrowseCountBean bcb = dbHelper.query(Integer.valueOf(mGoods.id));
            // A missing record and a zero tcount both give the off icon; any nonzero tcount gives
            // the on icon.
            if (bcb == null || bcb.tcount == 0)
            {
                visitTag.setImageResource(R.drawable.flow_icon_off);
            }else {
                visitTag.setImageResource(R.drawable.flow_icon_on);
            }
            dbHelper.close();
        }
        // The delete button shows only in the Moving or Deleting state; in any other state it is
        // hidden and any animation on the goods image is cleared. The null checks cover cells
        // without goods.
        if (GestureState.GS_Moving == GestureStateManager.manager.getState() || GestureState.GS_Deleting == GestureStateManager.manager.getState())
        {
            if (deleteButton != null)
            {
                deleteButton.setVisibility(VISIBLE);
            }
        }else {
            if (imageView != null)
            {
                imageView.clearAnimation();
            }
            if (deleteButton != null)
            {
                deleteButton.setVisibility(INVISIBLE);
            }
        }
    }

    public void updateBackground()
    {
    }
    public void updateBackgroundAnimation(double duration, int index)
    {
        if (this.backgroundImage != null)
        {

        }
    }

    public Goods getGoods()
    {
        return this.mGoods;
    }

    // With goods: builds missing children, refreshes the visit icon, derives the price text, adds
    // or removes the unshelved overlay, syncs the delete button and starts loading the first
    // photo. With null: unregisters the visit refresh and removes every goods child.
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    void setGoods(Goods goods)
    {

        this.mGoods = goods;
        if (this.mGoods != null)
        {
            // This registration is repeated on every setGoods with goods. Children below are
            // created only once and then reused; the price text and visit icon are set again for
            // each goods.
            MyNotificationManager.manager.addListener(NotificationKeys.refreshVisitTag, this);//刷新浏览次数
            backgroundImage.setBackgroundResource(R.drawable.on_bg);
            if (null == imageView)
            {
                imageView = new RoundedImageView(getContext());
                imageView.setCornerRadius(ResourceUtils.dpToPx(getContext(), 5));
                imageView.setOval(false);

                imageView.setScaleType(ScaleType.CENTER_CROP);
                // Placeholder shown until the image loader replaces it.
                imageView.setImageResource(R.drawable.defunct_big_bg);
                addView(imageView);
            }

            if (null == deleteButton)
            {
                deleteButton = new ImageView(getContext());
                deleteButton.setImageResource(R.drawable.menu_ico_delete);
                deleteButton.setScaleType(ScaleType.FIT_XY);
                // Delete clicks go to onClick, which acts only in the Deleting state.
                deleteButton.setOnClickListener(this);
                addView(deleteButton);
            }

            if (visitTag == null)
            {

                visitTag = new ImageView(getContext());
                visitTag.setScaleType(ScaleType.FIT_XY);
                addView(visitTag);
            }
            ProductCountDBHelper dbHelper = new ProductCountDBHelper(context);
            BrowseCountBean bcb = dbHelper.query(Integer.valueOf(mGoods.id));
            if (bcb == null || bcb.tcount == 0)
            {
                visitTag.setImageResource(R.drawable.flow_icon_off);
                visitTag.setOnClickListener(null);
            }else {
                visitTag.setImageResource(R.drawable.flow_icon_on);
            }
            dbHelper.close();

            if (priceTag == null)
            {
                priceTag = new TextView(context);
                priceTag.setGravity(Gravity.RIGHT);
                addView(priceTag);
            }
            // Worked example: a specification of two entries priced "12.5" and "9" takes "12.5"
            // first; the loop compares 9 <= 12.5 and keeps "9", which then has no decimal point
            // and goes through StringUtil.getNum.
            String price = mGoods.specification;
            // Entries with no specification, or the literal "[]", fall back to the plain price
            // field. The emptiness check comes first, so a null specification falls back too.
            if (!Strings.isNotEmpty(price) || price.equals("[]"))
            {
                price = mGoods.price;
            } else
            {
                try
                {
                    // If parsing or a "price" lookup throws, the exception is printed and price
                    // keeps its last assigned value, which is the raw specification text when the
                    // array itself could not be parsed; that text then gets the same formatting
                    // below.
                    JSONArray jsonArray = new JSONArray(price);
                    // A single entry's price is taken as is, without the empty-to-"0" step of the
                    // multi-entry branch. An empty array written other than as the literal "[]"
                    // reaches the else branch, where getJSONObject(0) throws and is caught.
                    if (jsonArray.length() == 1)
                    {
                        price = jsonArray.getJSONObject(0).getString("price");

                    } else
                    {
                        // 多个规格时取最低价
                        price = jsonArray.getJSONObject(0).getString("price");
                        if (Strings.isEmpty(price))
                        {
                            price = "0";
                        }
                        // Using <= means that on equal amounts the later entry's text wins, for
                        // example "5.00" replacing "5".
                        for (int i = 1; i < jsonArray.length(); i++)
                        {
                            String mix = jsonArray.getJSONObject(i).getString("price");
                            if (Strings.isEmpty(mix))
                            {
                                mix = "0";
                            }
                            // Compared as formatted amounts, so "到店咨询" counts as 0 and keeps its text.
                            if (Float.valueOf(StringUtil.formatPrice(mix)) <= Float.valueOf(StringUtil.formatPrice(price)))
                            {
                                price = mix;
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // The literal 到店咨询, whether it came from the price field or from a specification
            // entry, is shown as 0.00.
            if (price.equals("到店咨询"))
            {
                price = "0.00";
            }
            // Commas are removed before the length check: "1,234,567.00" becomes "1234567.00", ten
            // characters, so it is cut to "12345...". The ellipsis contains dots, so any cut price
            // takes the verbatim branch below.
            price = price.replace(",", "");
            if (price.length() > 6)
            {
                price = price.substring(0, 5) + "...";
            }

            // Prices without a decimal point go through StringUtil.getNum; those with one are
            // shown exactly as derived.
            if (!price.contains("."))
            {
                priceTag.setText("￥" + " " + StringUtil.getNum(price));
            } else
            {
                priceTag.setText("￥" + " " + price);
            }
            // An empty TextView over the bottom tag strip that serves only as the click target for
            // browse statistics.
            if (lowerHalf == null)
            {
                lowerHalf = new TextView(context);
                lowerHalf.setOnClickListener(this);
                addView(lowerHalf);
            }


            // Type 1 goods get the overlay; ACTION_MOVE also starts a fling only for type 0 goods.
            if (mGoods.type == 1)
            {
                if (unshelveView == null)
                {
                    unshelveView = new ImageView(getContext());
                    unshelveView.setImageResource(R.drawable.unshelve);
                    unshelveView.setScaleType(ScaleType.CENTER_CROP);
                    addView(unshelveView);
                }
            } else if (unshelveView != null)
            {
                removeView(unshelveView);
                unshelveView = null;
            }
            //手动调用
            onNotification(null, null);

            // load picture
            String photos = mGoods.photo;

            // Only the first comma-separated photo is loaded, as a small-image URL; the
            // placeholder is set again first because the image view is reused from previous goods.
            if (Strings.isNotEmpty(photos))
            {
                String[] photo = photos.split(",");

                imageView.setImageResource(R.drawable.defunct_big_bg);

                BitmapManager.displayImage(UrlHelper.buildProductSmallImageUrl(photo[0]), imageView, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                    }

                });
            }
        } else
        {
            // Every goods child is removed and its field nulled, so the next setGoods with goods
            // rebuilds them; the background image stays.
            MyNotificationManager.manager.removeListener(NotificationKeys.refreshVisitTag, this);
            if (null != imageView)
            {
                imageView.clearAnimation();
                removeView(imageView);
                imageView = null;
            }
            if (null != deleteButton)
            {
                removeView(deleteButton);
                deleteButton = null;
            }

            if (visitTag != null)
            {
                removeView(visitTag);
                visitTag = null;
            }

            if (priceTag != null)
            {
                removeView(priceTag);
                priceTag = null;
            }

            if (unshelveView != null)
            {
                removeView(unshelveView);
                unshelveView = null;
            }

            if (lowerHalf != null)
            {
                removeView(lowerHalf);
                lowerHalf = null;
            }
            // In add mode the cell, cleared of any previous goods, shows the add button.
            if (isAddStatus)
            {

                // The add image gets no corner radius or scale type here; onLayout centres it as a
                // square while isAddStatus is true.
                if (imageView == null)
                {
                    imageView = new RoundedImageView(getContext());
                    imageView.setImageResource(R.drawable.add_btn);
                    addView(imageView);
                }
            }
        }
    }

    // Coordinates are raw screen values, unaffected by the view's own position. Each event first
    // goes to the gesture detector for taps, then through the switch for drag and fling, and
    // finally to super.onTouchEvent, which drives the long-click detection that starts a drag.
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        LogManager.d("GestureState", GestureStateManager.manager.getState().toString());

        LogManager.d("gooitem", "actionxxx=" + event.getAction());
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        gesture.onTouchEvent(event);

        // The switch compares the unmasked action, so a case matches only when the full action
        // value equals its constant; a second pointer going down carries index bits and does not
        // match ACTION_POINTER_DOWN.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_HOVER_MOVE:
                LogManager.d("action", "HOVER_MOVE");
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                LogManager.d("action", "HOVER_EXIT");
                break;
            case MotionEvent.ACTION_DOWN:
                LogManager.d("action", "ACTION_DOWN");
                // A new first touch while this view is still the drag target with the same pointer
                // id ends that drag before the new start point is recorded.
                if (GestureState.GS_Moving == GestureStateManager.manager.getState() && mViewPager.dragItemView == this && longPressEventPointId == event.getPointerId(0))
                {
                    longPressEventPointId = -1;
                    LogManager.d(TAG, "ACTION_UP longPressEventPointId = -1");
                    mViewPager.stopDrag();
                }
                LogManager.d(TAG, String.format("ACTION_DOWN ItemView:%d pointerid:%d longPressEventPointId:%d", hashCode(), event.getPointerId(0), longPressEventPointId));
                mLastX = x;
                mLastY = y;
                mLastPointid = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogManager.d("action", "ACTION_POINTER_DOWN");
                LogManager.d(TAG, String.format("ACTION_POINTER_DOWN ItemView:%d pointerid:%d longPressEventPointId:%d", hashCode(), event.getPointerId(0), longPressEventPointId));
                break;
            case MotionEvent.ACTION_OUTSIDE:
                LogManager.d("action", "OUTSIDE");
                LogManager.d(TAG, String.format("ACTION_OUTSIDE ItemView:%d pointerid:%d longPressEventPointId:%d", hashCode(), event.getPointerId(0), longPressEventPointId));
                break;
            case MotionEvent.ACTION_MOVE://移动事件，超过一定距离就要弹
                LogManager.d("action", "ACTION_MOVE");
                LogManager.d(TAG, String.format("ACTION_MOVE ItemView:%d pointerid:%d longPressEventPointId:%d", hashCode(), event.getPointerId(0), longPressEventPointId));
                // Fling needs more than 100dp of vertical travel from the down point with no
                // gesture running; at 3x density that is 300px, so a down at y=800 flings once y
                // reaches 499. Horizontal travel is ignored.
                if (GestureState.GS_None == GestureStateManager.manager.getState() && Math.abs(y - mLastY) > ResourceUtils.dpToPx(context, 100) && mGoods != null && mGoods.type == 0)
                {
                    mViewPager.startFling(this);
                }
                // Deltas are from the down point, not the previous move, so onDrag receives the
                // total offset plus the current raw point.
                if (GestureState.GS_Moving == GestureStateManager.manager.getState() && longPressEventPointId != -1 && mViewPager.dragItemView == this)
                {
                    mViewPager.onDrag(x - mLastX, y - mLastY, new Point(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogManager.d(TAG, String.format("GoodsItemView ACTION_UP/ACTION_CANCEL(x:%d,y:%d) ItemView:%d, pointerid:%d", x, y, hashCode(), event.getPointerId(0)));
                // Up or cancel ends the drag only when this view is the drag target and the
                // starting pointer is the event's first pointer; every other case only logs.
                if (GestureState.GS_Moving == GestureStateManager.manager.getState() && mViewPager.dragItemView == this)
                {
                    if (longPressEventPointId == event.getPointerId(0))
                    {
                        longPressEventPointId = -1;
                        LogManager.d(TAG, "ACTION_UP longPressEventPointId = -1");
                        mViewPager.stopDrag();
                    } else
                    {
                        LogManager.d(TAG, "ACTION_UP/ACTION_CANCEL ????");
                    }
                }else
                {
                    LogManager.d(TAG, String.format("longPressEventPointId=%s", GestureStateManager.manager.getState()));
                    LogManager.d(TAG, String.format("longPressEventPointId=%s", longPressEventPointId));
                    LogManager.d(TAG, String.format("getPointerId=%s", event.getPointerId(0)));
                    if (mViewPager.dragItemView == this)
                    {
                        LogManager.d(TAG, "ACTION_UP/ACTION_CANCEL 111");
                    }else
                    {
                        LogManager.d(TAG, "ACTION_UP/ACTION_CANCEL 222");
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogManager.d("action", "ACTION_POINTER_UP");
                LogManager.d(TAG, String.format("ACTION_POINTER_UP ItemView:%d pointerid:%d longPressEventPointId:%d", hashCode(), event.getPointerId(0), longPressEventPointId));
                // Like the other branches, this compares the id of the event's first pointer.
                if (GestureState.GS_Moving == GestureStateManager.manager.getState() && mViewPager.dragItemView == this && longPressEventPointId == event.getPointerId(0))
                {
                    longPressEventPointId = -1;
                    LogManager.d(TAG, "ACTION_UP longPressEventPointId = -1");
                    mViewPager.stopDrag();
                }
                break;
            case MotionEvent.ACTION_MASK:
                LogManager.d("action", "ACTION_MASK");
                break;
        }

        return super.onTouchEvent(event);

    }

    // Uses getWidth and getHeight instead of the passed bounds and reserves a 28dp strip at the
    // bottom for tags. Example at 2x density with a 300px square: the strip is 56px, so the image
    // is 300x244; the 30px visit icon sits at (13,257), the price at (43,257) with width 244, and
    // the lower strip covers 300x56 from y=244. In add mode the image is a 260px square at
    // (20,20).
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int w = getWidth();
        int h = getHeight();
        layout(backgroundImage, w, h, 0, 0);

        int tagHeight = ResourceUtils.dpToPx(getContext(), 28);
        int imageHeight = h - tagHeight;

        if (isAddStatus)
        {
            int width = w - ResourceUtils.dpToPx(getContext(), 20);
            layout(imageView, width, width, (w - width) / 2, (h - width) / 2);
        } else
        {
            layout(imageView, w, imageHeight, 0, 0);
        }
        int delSize = ResourceUtils.dpToPx(getContext(), 30);
        layout(deleteButton, delSize, delSize, 0, 0);

        int visitSize = ResourceUtils.dpToPx(getContext(), 15);

        layout(visitTag, visitSize, visitSize, (tagHeight - visitSize)/2, imageHeight + (tagHeight - visitSize)/2);
        layout(priceTag, w - tagHeight, visitSize, (tagHeight - visitSize)/2 + visitSize, imageHeight + (tagHeight - visitSize)/2);
        layout(lowerHalf, w, tagHeight, 0, imageHeight);
        layout(unshelveView, w, h, 0, 0);
    }


    // Null views are skipped, so onLayout places only the children that currently exist.
    private void layout(View view, int w, int h, int x, int y)
    {
        if (view != null)
        {
            view.layout(x, y, x + w, y + h);
        }
    }

    // Delete acts only in the Deleting state, so a click while Moving does nothing even though the
    // button is visible. The lower strip posts BrowsesData with count and tcount from the
    // database, or with mGoods.count, which must parse as an integer, and 0 when no record exists.
    @Override
    public void onClick(View v)
    {
        if (deleteButton == v)
        {
            if (GestureState.GS_Deleting == GestureStateManager.manager.getState())
            {
                mViewPager.delProduct(getGoods());
            }

        }else if (lowerHalf == v)
        {
            ProductCountDBHelper dbHelper = new ProductCountDBHelper(context);
            BrowseCountBean bcb = dbHelper.query(Integer.valueOf(mGoods.id));
            if (bcb == null)
            {
                MyNotificationManager.manager.postNotification(NotificationKeys.BrowsesData, Integer.valueOf(mGoods.count).intValue(), 0);
            }else
            {
                MyNotificationManager.manager.postNotification(NotificationKeys.BrowsesData, bcb.count, bcb.tcount);
            }
            dbHelper.close();
        }
    }

    // Undoes both listener registrations and drops the pager and paged view references; the child
    // views are left in place.
    public void destory()
    {
        setOnLongClickListener(null);
        if (null != deleteButton)
        {
            deleteButton.setOnLongClickListener(null);
        }
        MyNotificationManager.manager.removeListener(GestureStateManager.NotificationKey, this);
        MyNotificationManager.manager.removeListener(NotificationKeys.refreshVisitTag, this);
        mViewPager = null;
        pagedView = null;
    }

    // Only stores the flag; it takes effect at the next setGoods(null), layout pass and tap.
    public void setAddStatus(boolean b)
    {
        this.isAddStatus = b;

    }
}
