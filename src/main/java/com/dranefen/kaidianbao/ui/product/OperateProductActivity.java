/*
 * Screen for creating a new product or editing an existing one, chosen by whether the launching
 * intent carries a "good" extra. onCreate builds an AddProductBusiness or EditProductBusiness into
 * _business, and the activity's click, back-key, activity-result and add-photo callbacks hand off
 * to it. Saving runs a chain: checkInput, updateData(true), uploadPics on a background task,
 * uploadVoice, then commitProduct, which starts AddGoodsApi or UpdateGoodApi. Request results come
 * back to onSuccessed or onError on this activity, which switch to the UI thread and close the
 * shared waitDialog. The isCancel flag, set by the back key on that dialog, stops the chain
 * between steps. The screen also plays the product's voice clip and swaps the single price field
 * for a list of specification labels.
 */
package com.dranefen.kaidianbao.ui.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.HorizontalGridViewAdapter;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.FileHelper;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.model.Modelimg;
import com.dranefen.kaidianbao.model.Param;
import com.dranefen.kaidianbao.model.PictureData;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.AddGoodsApi;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.UpdateGoodApi;
import com.dranefen.kaidianbao.restapi.UpdateGoodsStatusApi;
import com.dranefen.kaidianbao.restapi.UploadPicApi;
import com.dranefen.kaidianbao.restapi.UploadVoiceApi;
import com.dranefen.kaidianbao.ui.choose.ImagePagerActivity;
import com.dranefen.kaidianbao.ui.product.pictorial.ChangeInfo;
import com.dranefen.kaidianbao.util.ImageResource;
import com.dranefen.kaidianbao.util.JSONUtils;
import com.dranefen.kaidianbao.util.MyAsyncTask;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.ResourceUtils;
import com.dranefen.kaidianbao.util.StringUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.MyGridView;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.StandardLabel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener for every REST request it starts, the photo grid's add-photo
 * callback and the updateImg notification, so each callback must work out which request or event
 * it received.
 */
public class OperateProductActivity extends BaseActivity implements OnClickListener, BaseRestApi.BaseRestApiListener,
		HorizontalGridViewAdapter.addPhotoListener, NotificationListener {

	/**
	 * Request fields are kept so that unregisterListener can detach them and the wait dialog's
	 * back key can cancel any that are unfinished.
	 */
	private AddGoodsApi addGoodsApi;
	/**
	 * Deletion is sent as an UpdateGoodsStatusApi with status 2, so its results arrive in the same
	 * UpdateGoodsStatusApi branches as a listing change and are told apart by type == 2.
	 */
	private UpdateGoodsStatusApi delGoodsApi;
	private UpdateGoodApi updateGoodApi;
	private UploadPicApi uploadPicApi;

	/**
	 * Set once in initData (again on "continue adding"); every handler below calls it without a
	 * null check, so it must exist before any listener fires.
	 */
	private ProductBusiness _business;

	/**
	 * A new player is created for each playback started by playerListener; stopAnimation stops
	 * whichever one was created last.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * True from the start of a playback until the completion listener or a second tap resets it;
	 * the tap handler uses it to decide between starting and stopping.
	 */
	private boolean playState = false;
	/**
	 * Taken from mIvPlay's drawable in findViewById, so the play icon's drawable must be an
	 * AnimationDrawable or the cast fails.
	 */
	private AnimationDrawable playAnimation;
	private RelativeLayout add_standard;
	private CheckedTextView sold;
	private RelativeLayout recommend_layout;
	private RelativeLayout type_layout;
	/**
	 * Only one of these is shown at a time: price_layout for a single price, standard_layout for
	 * specification labels.
	 */
	private LinearLayout standard_layout, price_layout;
	private Button del_product;
	private TextView recommend, type;
	private MyGridView hor_srv;
	private EditText mEdtPrice;
	private UpdateGoodsStatusApi updateGoodsStatusApi;
	private UploadVoiceApi uploadVoiceApi;

	/**
	 * Matched by reference, not by type, in onSuccessed and onError, because it shares the
	 * UploadPicApi class with the per-photo uploads.
	 */
	private UploadPicApi uploadPictorialApi;

	// 刷新图片列表
	private boolean isUpdatePic;

	/**
	 * mSoundLayout, mTxtPreview and mTxtShare are handled in onClick, but registerListener never
	 * gives them a listener, so their clicks depend on click = true here.
	 */
	@InjectView(click = true, id = R.id.sound_layout)
	private RelativeLayout mSoundLayout;
	@InjectView(id = R.id.iv_play)
	private ImageView mIvPlay;
	@InjectView(id = R.id.txt_play)
	private TextView mTxtPlay;
	@InjectView(id = R.id.invertory)
	private EditText mEdtInvertory;
	@InjectView(id = R.id.layout_play)
	private LinearLayout mlayoutPlay;
	@InjectView(id = R.id.share_nav_bar)
	private NavBar mNavBar;
	@InjectView(id = R.id.layout_top)
	private LinearLayout mLayoutTop;
	@InjectView(id = R.id.iv_share)
	private ImageView mIvShare;
	@InjectView(click = true, id = R.id.txt_preview)
	private TextView mTxtPreview;
	@InjectView(click = true, id = R.id.txt_share)
	private TextView mTxtShare;

	/**
	 * Values are returned in the "operateType" result extra; GoOnADD is also the request code for
	 * the image pager, and its result is checked for GoOnADD after request 99.
	 */
	public interface OperateType {
		int ADD = 1, EDIT = 2, DEL = 3, ShareOver = 4, GoOnADD = 5;
	}

	/**
	 * The content view is set before super.onPreInject so the annotated views exist when they are
	 * injected.
	 */
	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_add_product);
		super.onPreInject();
	}

	/**
	 * findViewById must run before initData because the business's initView reads those views;
	 * listeners are attached last, once the initial data is in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		initData();
		registerListener();
	}

	private void findViewById() {
		add_standard = (RelativeLayout) findViewById(R.id.add_standard_layout);
		sold = (CheckedTextView) findViewById(R.id.sold);
		recommend_layout = (RelativeLayout) findViewById(R.id.recommend_layout);
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);
		del_product = (Button) findViewById(R.id.del_product);
		price_layout = (LinearLayout) findViewById(R.id.price_layout);
		standard_layout = (LinearLayout) findViewById(R.id.standard_layout);
		recommend = (TextView) findViewById(R.id.recommend);
		type = (TextView) findViewById(R.id.type);
		mEdtPrice = (EditText) findViewById(R.id.price);
		hor_srv = (MyGridView) findViewById(R.id.gridView);
		// Relies on mIvPlay having been injected before onCreate runs.
		playAnimation = (AnimationDrawable) mIvPlay.getDrawable();

	}

	/**
	 * Also called again from the request-99 "continue adding" path, which replaces _business with
	 * a fresh AddProductBusiness and a blank Goods.
	 */
	private void initData() {
		Goods goods = (Goods) getIntent().getSerializableExtra("good");
		if (goods != null) {
			// 编辑商品
			_business = new EditProductBusiness(goods);
			add_standard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(mContext, 50)));
		} else {
			// 添加商品
			_business = new AddProductBusiness();
			add_standard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(mContext, 50)));
		}
		_business.initView();
	}

	void registerListener() {
		mEdtPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Keeps the price text well formed. Examples: "." becomes "0."; a ninth digit with no
			// dot, as in "123456789", is cut back to "12345678"; a third decimal, as in "12.345",
			// is dropped to give "12.34". Each setText fires this watcher again, but the rewritten
			// text matches none of the rules, so it stops there.
			@Override
			public void afterTextChanged(Editable s) {
				String s1 = s.toString();
				if (s1.length() == 1) {
					if (s1.charAt(0) == '.') {
						mEdtPrice.setText("0" + s1);
						mEdtPrice.setSelection(mEdtPrice.length());
					}
				} else if (s1.length() == 9 && !s1.contains(".")) {
					mEdtPrice.setText(s1.substring(0, 8));
					mEdtPrice.setSelection(mEdtPrice.getText().length());
				} else if (s1.length() > 3 && s1.charAt(s1.length() - 4) == '.') {
					mEdtPrice.setText(s1.substring(0, s1.length() - 1));
					mEdtPrice.setSelection(mEdtPrice.length());
				}
			}
		});

		// Opens the image pager with the current photo list and the tapped position; the pager's
		// result replaces _photos under request code GoOnADD.
		hor_srv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEvent(mContext, UmengEvenStatistics.GoodsEditImageClickEvent.getCode());
				stopAnimation();

				// 设置图片数据源
				ArrayList<ImageResource> imageResources = _business.getImageList();
				startActivityForResult(new Intent(mContext, ImagePagerActivity.class).putExtra("imageResources", imageResources)
						.putExtra("position", position), OperateType.GoOnADD);
			}
		});
		recommend_layout.setOnClickListener(this);
		mlayoutPlay.setOnClickListener(playerListener);
		type_layout.setOnClickListener(this);
		standard_layout.setOnClickListener(this);
		del_product.setOnClickListener(this);
		add_standard.setOnClickListener(this);
		sold.setOnClickListener(this);
		// Listens for updateImg so that onNotification can mark the photo grid for a rebuild when
		// the pager returns.
		MyNotificationManager.manager.addListener(NotificationKeys.updateImg, this);
	}

	/**
	 * 语音播放/停止监听
	 */
	OnClickListener playerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (OperateProductActivity.this.mIvPlay.getVisibility() == View.VISIBLE) {
				if (!playState) {
					mediaPlayer = new MediaPlayer();
					try {
						if (Strings.isNotEmpty(_business.getGoods().audio)) {
							mediaPlayer.setDataSource(UrlHelper.buildAudioUrl(_business.getGoods().audio));
							mediaPlayer.prepare();
							mediaPlayer.start();
						} else
							play(FileManager.manager.audioFile(), mediaPlayer);
						playAnimation.start();
						playState = true;
						// The completion listener resets playState and the animation, so the next
						// tap starts a new player.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								playState = false;
								mIvPlay.setVisibility(View.VISIBLE);
								stopAnimation();
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Whether or not the player is still playing, playState ends false, so the
					// next tap always starts a new playback.
					if (mediaPlayer.isPlaying()) {
						if (playAnimation != null && playAnimation.isRunning()) {
							playAnimation.stop();
							playAnimation.selectDrawable(0);
						}
						mediaPlayer.stop();
						playState = false;
					} else {
						playState = false;
					}
				}
			}
		}
	};

	/**
	 * Compares the view against each known view and does the first matching action.
	 */
	@Override
	public void onClick(View view) {
		if (view == recommend_layout) {
			onEvent(mContext, UmengEvenStatistics.GoodsEditRecommendEvent.getCode());
			_business.onShowEditRecommand();
		} else if (view == mSoundLayout) {
			onEvent(mContext, UmengEvenStatistics.EditProductSound.getCode());
			_business.onShowEditRecommandVoice();
		} else if (view == add_standard) {
			onEvent(mContext, UmengEvenStatistics.GoodsEditTypeAddEvent.getCode());
			_business.onAddStandard();
		} else if (view == sold) {
			// Without a network the tap is refused before the checkbox changes, so nothing needs
			// undoing.
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_net_err);
				return;
			}
			// The checkbox is toggled before the request is sent. The new checked state selects
			// the status: checked sends 0 and unchecked sends 1. onSuccessed reads the checked
			// state to set goods.type, and onError toggles it back.
			sold.toggle();
			int _sold = 1;
			if (sold.isChecked()) {
				_sold = 0;
			}
			updateGoodsStatusApi = new UpdateGoodsStatusApi(_business.getGoods().id, _sold);
			updateGoodsStatusApi.setListener(this);
			updateGoodsStatusApi.call();
			_business.waitDialog.show();
		} else if (view == type_layout) {
			UIHelper.showClassifyManagerActivityFromOP(this);
			stopAnimation();
		} else if (view == del_product) {
			onEvent(mContext, UmengEvenStatistics.GoodsEditDeleteEvent.getCode());
			if (_business instanceof EditProductBusiness) {
				EditProductBusiness business = (EditProductBusiness) _business;
				business.onDeleteProduct();
			}
			stopAnimation();
		} else if (view == mTxtShare) {
			// Share-guide bookkeeping, done only while ShareGoods() is false: a known-times value
			// of 1 adds one to the stored share count, and 0 resets it to 0; other values leave it
			// alone.
			int KnownTimes = Workspace.userPreference().getShareGuideclickKnownTimes();
			if (!Workspace.userPreference().ShareGoods()) {
				if (KnownTimes == 1) {
					int count = Workspace.userPreference().shareGoodsCount();
					count++;
					Workspace.userPreference().setShareGoodsCount(count);
				} else if (KnownTimes == 0) {
					Workspace.userPreference().setShareGoodsCount(0);
				}
			}
			UIHelper.showShareProductActivity(this, _business.getGoods(), 0, 1);
			stopAnimation();
		} else if (view == mTxtPreview) {
			UIHelper.showProductPreviewActivity(this, _business.getGoods());
			stopAnimation();
		}
	}

	/**
	 * Back goes to the business's onCancel, which may ask for confirmation; returning true keeps
	 * the system from finishing the activity by itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_business.onCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acivity应答数据回来
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_business.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		stopAnimation();
		super.onDestroy();
	}

	/**
	 * 停止动画播放
	 */
	private void stopAnimation() {
		if ((playAnimation != null) && (playAnimation.isRunning())) {
			playAnimation.stop();
			playAnimation.selectDrawable(0);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Reads _business.waitDialog and the layout fields, so it assumes onCreate finished normally.
	 */
	private void unregisterListener() {
		if (_business.waitDialog != null && _business.waitDialog.isShowing()) {
			_business.waitDialog.cancel();
		}
		if (delGoodsApi != null) {
			delGoodsApi.setListener(null);
			delGoodsApi = null;
		}
		if (updateGoodApi != null) {
			updateGoodApi.setListener(null);
			updateGoodApi = null;
		}
		if (uploadPicApi != null) {
			uploadPicApi.setListener(null);
			uploadPicApi = null;
		}
		if (addGoodsApi != null) {
			addGoodsApi.setListener(null);
			addGoodsApi = null;
		}
		if (uploadPictorialApi != null) {
			uploadPictorialApi.setListener(null);
			uploadPictorialApi = null;
		}
		if (uploadVoiceApi != null) {
			uploadVoiceApi.setListener(null);
			uploadVoiceApi = null;
		}
		if (updateGoodsStatusApi != null) {
			updateGoodsStatusApi.setListener(null);
			updateGoodsStatusApi = null;
		}

		recommend_layout.setOnClickListener(null);
		mlayoutPlay.setOnClickListener(null);
		type_layout.setOnClickListener(null);
		standard_layout.setOnClickListener(null);
		add_standard.setOnClickListener(null);
		sold.setOnClickListener(null);

		MyNotificationManager.manager.removeListener(this);
	}

	/**
	 * Returns RESULT_OK with the finished operation code so the caller can tell add, edit and
	 * delete apart.
	 */
	private void finishWithResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("operateType", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Request callbacks may arrive off the UI thread, so every branch posts its view updates
	 * through runOnUiThread.
	 */
	@Override
	public void onSuccessed(final BaseRestApi object) {

		if (object instanceof UpdateGoodsStatusApi) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateGoodsStatusApi ugsa = (UpdateGoodsStatusApi) object;
					// 删除
					if (ugsa.type == 2) {
						LogManager.d("demo", "删除成功" + GoodsManager.getInstance().getGoodsArray().size());
						finishWithResult(OperateType.DEL);
						object.message = "商品删除成功";
						GoodsManager.getInstance().deleteGoods(_business.getGoods());
					} else {
						// The checkbox already holds the new state from onClick, so checked means
						// the product is now listed (type 0, sharing shown) and unchecked means
						// delisted (type 1, sharing hidden).
						if (sold.isChecked()) {
							_business.getGoods().type = 0;
							sold.setText("商品已上架");
							mTxtShare.setVisibility(View.VISIBLE);
							mIvShare.setVisibility(View.VISIBLE);
							object.message = "商品已上架";
						} else {
							_business.getGoods().type = 1;
							sold.setText("商品已下架");
							mTxtShare.setVisibility(View.GONE);
							mIvShare.setVisibility(View.GONE);
							object.message = "商品已下架";
						}
						GoodsManager.getInstance().updateGoods(_business.getGoods());
					}
					ToastManager.manager.show(mContext, object.message);
					_business.waitDialog.cancel();
				}
			});
		} else if (object instanceof AddGoodsApi) {
			// Photos still marked local after uploadPics are the ones whose upload produced no
			// file name, so their number is reported. The server id is stored on the goods before
			// it goes to the success screen and the GoodsManager cache.
			final AddGoodsApi addGoodsApi = (AddGoodsApi) object;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_business.waitDialog.cancel();

					int count = 0;
					for (int i = 0; i < _business._photos.size(); i++) {
						ImageResource item = _business._photos.get(i);
						if (item.isLocal())
							count++;
					}
					if (count > 0) {
						ToastManager.manager.show(mContext,
								String.format(getString(R.string.operateproductactivity_upload_pro_fal_num), count));
					}

					_business.getGoods().id = addGoodsApi.goodsId;
					UIHelper.showAddProductSuccessAvctivity(OperateProductActivity.this, _business.getGoods());

					GoodsManager.getInstance().addGoods(_business.getGoods());
				}
			});
		} else if (object instanceof UpdateGoodApi) {
			// An edit closes the screen with EDIT and updates the cached copy of the goods.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastManager.manager.show(mContext, R.string.walletactivity_update_suc);
					_business.waitDialog.cancel();
					finishWithResult(OperateType.EDIT);
					GoodsManager.getInstance().updateGoods(_business.getGoods());
				}
			});
		} else if (object == uploadPictorialApi) {
			// Saves the template image: the uploaded file name, the file name of the selected
			// preview photo and the offsets and scale from _usedChangeInfo are stored as JSON in
			// goods.modelimg. The chain then continues to commitProduct unless the user cancelled.
			// The count logged is always 1.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					count++;
					UploadPicApi uploadpicApi = (UploadPicApi) object;
					ImageResource imageResource = _business._photos.get(_business._selectPhotoIndex);
					Modelimg modelimg = new Modelimg();
					modelimg.photo = uploadpicApi.filename;
					modelimg.yphoto = imageResource.getFileName();
					modelimg.param = new Param(_business._usedChangeInfo.x + "", _business._usedChangeInfo.y + "",
							_business._usedChangeInfo.scale + "");
					_business.getGoods().modelimg = JSONUtils.toJson(modelimg, false);
					LogManager.d("pictorialt" + String.format("第%s张", count) + uploadpicApi.filename);
					LogManager.d("pictorialt" + uploadpicApi.filename);

					// isCancel is cleared whichever way this goes, so a later save starts with it
					// false.
					if (!_business.isCancel) {
						_business.commitProduct();
					}
					_business.isCancel = false;
				}
			});

		} else if (object == uploadVoiceApi) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UploadVoiceApi uploadvoiceApi = (UploadVoiceApi) object;
					// Only an OK code stores the returned file name as goods.audio and moves on to
					// commitProduct.
					if (uploadvoiceApi.code == RestApiCode.RestApi_OK) {
						_business.getGoods().audio = uploadvoiceApi.filename;
						if (!_business.isCancel) {
							_business.commitProduct();
						}
						_business.isCancel = false;
					}
				}
			});
		}
	}

	/**
	 * Failure codes and messages are handled exactly like errors; the code and message text are
	 * not used.
	 */
	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		 onError(object, null);
	}

	/**
	 * Each branch shows a request-specific toast and closes the wait dialog. Cancel-time cleanup
	 * is done by the wait dialog's key handler, not here.
	 */
	@Override
	public void onError(BaseRestApi object, Exception e) {
		if (object instanceof UpdateGoodsStatusApi) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateGoodsStatusApi ugsa = (UpdateGoodsStatusApi) object;
					int alert_txt = R.string.goodsviewpager_delfal;
					// Undoes the checkbox toggle that onClick made before sending, so the control
					// again matches the server state; a failed deletion changed nothing locally.
					if (ugsa.type != 2) {
						alert_txt = R.string.operateproductactivity_update_status_err;
						sold.toggle();
					}
					ToastManager.manager.show(mContext, alert_txt);
					_business.waitDialog.cancel();
				}
			});
		} else if (object instanceof AddGoodsApi) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastManager.manager.show(mContext, R.string.operateproductactivity_upload_pro_fal);
					_business.waitDialog.cancel();
				}
			});
		} else if (object instanceof UpdateGoodApi) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastManager.manager.show(mContext, R.string.operateproductactivity_update_fal);
					_business.waitDialog.cancel();
				}
			});
		}

		else if (object == uploadPictorialApi) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastManager.manager.show(mContext, R.string.operateproductactivity_upload_pictorial_fal);
					_business.waitDialog.cancel();
				}
			});

		} else if (object == uploadVoiceApi) {
			// With voicePath empty, the next save treats the product as having no voice clip:
			// uploadVoice clears goods.audio and skips the upload.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 上传语音失败，清空语音信息
					_business.voicePath = "";
					_business.waitDialog.cancel();
					ToastManager.manager.show(mContext, R.string.operateproductactivity_upload_voice_fal);
				}
			});
		}
	}

	/**
	 * A timeout gets the same handling as an error.
	 */
	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
	}

	/**
	 * Clearing isCancel here means the next save is not stopped by an old cancel.
	 */
	@Override
	public void onCancelled(BaseRestApi object) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_business.waitDialog.cancel();
				_business.isCancel = false;
			}
		});

	}

	/**
	 * 播放指定路径的本地语音文件
	 */
	public void play(String path, MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			try {
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 商品业务的抽象基类
	 */
	private abstract class ProductBusiness implements NavbarListener, Handler.Callback {
		/**
		 * JSON key holding a label's child index inside each specification entry; it lets
		 * validation find the label, and is removed before the specification is saved.
		 */
		private static final String CURSOR = "tag";

		/**
		 * Progress message: arg1 is the 1-based photo number, arg2 the photo count.
		 */
		protected static final int MSG_UPLOAD_UPDATE = 0;

		protected HorizontalGridViewAdapter adapter;
		/**
		 * The label being removed; set on touch and read by MyAnimationListener once the slide-out
		 * ends.
		 */
		protected View thisView;
		private MyAnimationListener animationListener = new MyAnimationListener();
		protected Animations animations = new Animations();
		/**
		 * One dialog for the whole save or delete chain; every ending path (success, error,
		 * cancel, no network) is expected to close it.
		 */
		protected CustomProgressDialog waitDialog = new CustomProgressDialog(getContext());
		/**
		 * Created when the business is built in onCreate, on the UI thread, so handleMessage runs
		 * there even though the upload loop posts from a background thread.
		 */
		protected Handler handler = new Handler(this);
		/**
		 * Path or name of the voice clip: a local recording path after request 7, the server audio
		 * name at the start of editing, and empty when there is no clip.
		 */
		protected String voicePath = "";
		/**
		 * Blocks a second label slide-out until the running one ends.
		 */
		protected boolean animRunning = false;

		/**
		 * Offsets and scale of the template preview currently saved on the goods; the model's
		 * stored values are loaded here, and new choices from request 4 go to _newChangeInfo.
		 */
		protected ChangeInfo _usedChangeInfo = new ChangeInfo();
		// 保存用户改善的预览图信息
		protected ChangeInfo _newChangeInfo = null;
		// 最新选择更改的图片
		protected ImageResource _newChoosePhoto = null;
		// 最新使用的图片
		protected ImageResource _usedPhoto = null;
		// 最新使用的图片索引
		protected int _selectPhotoIndex = 0;
		// 模板索引
		protected int Templateindex = -1;

		/**
		 * Edit mode's snapshot of the server photos, used only to detect a change in photo count.
		 */
		ArrayList<ImageResource> _originalPhotos = new ArrayList<ImageResource>();
		/**
		 * Photos shown in the grid, local and server, capped at 9; the image pager's result can
		 * replace the whole list.
		 */
		protected ArrayList<ImageResource> _photos = new ArrayList<ImageResource>();
		/**
		 * Set by the wait dialog's back key; the upload loop and the success callbacks check it
		 * before taking the next step.
		 */
		public boolean isCancel = false;

		/**
		 * 初始化界面
		 */
		public void initView() {
			_usedChangeInfo.clone();
			_newChangeInfo = _usedChangeInfo.clone();
			_newChoosePhoto = _usedPhoto;

			waitDialog.setCancelable(false);
			// 商品已下架，隐藏分享选项
			if (getGoods() != null && getGoods().type == 1) {
				mTxtShare.setVisibility(View.GONE);
				mIvShare.setVisibility(View.GONE);
			}
		}

		/**
		 * The chooser is asked only for the remaining slots; with 6 photos it gets 3.
		 */
		public void onAddPicture() {
			if (_photos.size() < 9) {
				UIHelper.showChoosePhotoActivity(OperateProductActivity.this, 9 - _photos.size());
			} else {
				CustomAlertDialog dialog = new CustomAlertDialog(getContext());
				dialog.setMessage(getString(R.string.photoitemadapter_only_9));
				dialog.registerOnlyBtnStyle();
				dialog.show();
			}
		}

		public void onShowEditRecommand() {
			UIHelper.showRecommendActivity(OperateProductActivity.this, recommend.getText().toString());
			OperateProductActivity.this.stopAnimation();
		}

		/**
		 * The recorder screen receives the current clip and duration, and its result returns as
		 * request 7.
		 */
		public void onShowEditRecommandVoice() {
			UIHelper.showRecommendVoiceActivity(OperateProductActivity.this, voicePath, getGoods().audiotime);
			if (playAnimation != null && playAnimation.isRunning()) {
				playAnimation.stop();
				playAnimation.selectDrawable(0);
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}

		/**
		 * Turns on specification mode. The first label added takes the typed single price, so that
		 * price is not lost when the price field is hidden.
		 */
		public void onAddStandard() {
			LogManager.d("Standard", "点击添加");
			price_layout.setVisibility(View.GONE);
			standard_layout.setVisibility(View.VISIBLE);
			final StandardLabel label = new StandardLabel(mContext);
			label.setStandard_delEven(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Removal starts when the finger lifts, and animRunning
					// allows only one removal animation at a time. The label itself is removed in
					// MyAnimationListener.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						thisView = label;
						if (!animRunning) {
							animRunning = true;
							label.startAnimation(animations.outTranAnim);
						}
						onEvent(mContext, UmengEvenStatistics.DelStandard.getCode());
					}
					return false;
				}
			});

			// Slides the new label in from the left (inTranAnim).
			label.startAnimation(animations.inTranAnim);

			// The copy is made only when no label exists yet; later labels start blank.
			String price_str = mEdtPrice.getText().toString();
			// 如果单价不为空且之前没有规格
			if (Strings.isNotEmpty(price_str) && standard_layout.getChildCount() == 0) {
				LogManager.d("price=" + price_str);
				label.setStandard_price(StringUtil.formatPrice(price_str));
			}
			standard_layout.addView(label);
		}

		/**
		 * The left text leads to onCancel and the right text to onOK. It also installs the wait
		 * dialog's back-key handler, which is the only way a running save or delete can be
		 * cancelled.
		 */
		protected void registerNavbar(String title, String sure, String cancel, final NavbarListener listener) {
			mNavBar.setTitle(title);
			mNavBar.registerBackTextListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onEvent(mContext, UmengEvenStatistics.GoodsEditCancelEvent.getCode());
					listener.onCancel();
				}
			}, cancel);
			mNavBar.registerRightTextListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onEvent(mContext, UmengEvenStatistics.GoodsEditUpdateEvent.getCode());
					listener.onOK();
				}
			}, sure);
			waitDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// A running delete is cancelled by itself. Otherwise isCancel is set so the
					// chain stops at its next check, each unfinished request is cancelled, and an
					// unfinished status change has its optimistic checkbox toggle undone.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (delGoodsApi != null && !delGoodsApi.isCompleted()) {
							delGoodsApi.cancel();
						} else {
							isCancel = true;
							if (uploadPicApi != null && !uploadPicApi.isCompleted()) {
								uploadPicApi.cancel();
							}
							if (uploadVoiceApi != null && !uploadVoiceApi.isCompleted()) {
								uploadVoiceApi.cancel();
							}
							if (addGoodsApi != null && !addGoodsApi.isCompleted()) {
								addGoodsApi.cancel();
							}
							if (updateGoodApi != null && !updateGoodApi.isCompleted()) {
								updateGoodApi.cancel();
							}
							if (uploadPictorialApi != null && !uploadPictorialApi.isCompleted()) {
								uploadPictorialApi.cancel();
							}
							if (updateGoodsStatusApi != null && !updateGoodsStatusApi.isCompleted()) {
								updateGoodsStatusApi.cancel();
								if (updateGoodsStatusApi.type != 2) {
									sold.toggle();
								}
							}
							waitDialog.cancel();
						}
					}
					// Returning false lets the dialog's own key handling run as well; the dialog
					// was made non-cancelable in initView.
					return false;
				}
			});

		}

		protected Context getContext() {
			return OperateProductActivity.this;
		}

		/**
		 * Uploads photos in a background task before anything else is saved. The network is
		 * checked first, and without it the dialog closes and nothing is sent.
		 */
		protected void uploadPics() {
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
				waitDialog.cancel();
				return;
			}
			waitDialog.setMessage(getString(R.string.operateproductactivity_upload_pic));
			new MyAsyncTask<Boolean>() {
				@Override
				protected Boolean onExecute(Void... params) {
					// 循环上传所有图片
					for (int i = 0; i < _photos.size(); i++) {
						// Progress is posted for every photo, server ones included; with 3 photos
						// the dialog reads 1/3, 2/3, then 3/3.
						Message msg = handler.obtainMessage(MSG_UPLOAD_UPDATE, i + 1, _photos.size());
						handler.sendMessage(msg);

						ImageResource item = _photos.get(i);
						if (item.isLocal()) {
							LogManager.e("demo", "uploadPics...");
							if (isCancel)
								return false;

							// Each local photo is uploaded in turn, and its file name is read
							// right after call(false) returns. A photo that gets no name stays
							// local and is left out of goods.photo.
							uploadPicApi = new UploadPicApi(item.getFilePath());
							uploadPicApi.call(false);
							if (uploadPicApi.isCancelled()) {
								return false;
							}
							if (!Strings.isEmpty(uploadPicApi.filename)) {
								item.setNetworkResource(uploadPicApi.filename);
							}
						}
					}
					ArrayList<String> names = new ArrayList<String>();
					for (int i = 0; i < _photos.size(); i++) {
						ImageResource item = _photos.get(i);
						if (!item.isLocal()) {
							names.add(item.getFileName());
						}
					}
					// Joins the server names by turning the list text into a comma list: [a.jpg,
					// b.jpg] becomes "a.jpg,b.jpg". This works only while names contain no spaces,
					// commas or brackets.
					getGoods().photo = names.toString().replace("[", "").replace("]", "").replace(" ", "").trim();
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result, Exception exception) {
					// The selected preview photo must have uploaded; if it is still local the save
					// stops here, and otherwise the chain moves on to the voice clip. A cancelled
					// run only clears isCancel.
					if (exception == null) {
						if (!isCancel) {
							// 判断选中的图片是否上传成功
							ImageResource imageResource = _photos.get(_selectPhotoIndex);
							if (imageResource.isLocal()) {
								ToastManager.manager.show(mContext, "商品上传失败");
								waitDialog.cancel();
							} else {
								uploadVoice();
							}
						} else {
							isCancel = false;
						}
					}
				}

			}.execute();
		};

		/**
		 * Three cases: a non-empty voicePath that names an existing file is a new recording and is
		 * uploaded; a non-empty path with no file (the server name kept while editing) is sent
		 * unchanged; an empty path clears goods.audio. The last two go straight to commitProduct,
		 * while an upload continues from the uploadVoiceApi branch of onSuccessed.
		 */
		private void uploadVoice() {
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
				waitDialog.cancel();
				return;
			}
			boolean needUploadVoice = true;
			if (Strings.isNotEmpty(voicePath)) {
				if (!FileHelper.exist(voicePath)) {
					needUploadVoice = false;
				}
			} else {
				getGoods().audio = voicePath;
				needUploadVoice = false;
			}
			if (!needUploadVoice) {
				_business.commitProduct();
			} else {
				waitDialog.setMessage(getString(R.string.operateproductactivity_upload_voice));
				uploadVoiceApi = new UploadVoiceApi(voicePath);
				uploadVoiceApi.setListener(OperateProductActivity.this);
				uploadVoiceApi.call(true);
			}
		}

		protected abstract Goods getGoods();

		protected abstract Goods getOriginalGoods();

		protected abstract void commitProduct();

		/**
		 * Builds a clone that reflects the UI, for change detection, without touching the working
		 * goods.
		 */
		protected Goods getGoodsFromUI() {
			Goods goods = getGoods().clone();
			if (Templateindex != 0)
				goods.modelid = "" + Templateindex;
			goods.description = recommend.getText().toString();
			goods.goodstitle = StringUtil.getTitle(goods.description);

			if (standard_layout.getVisibility() != View.GONE) {
				String specification = null;
				JsonArray temp = specifications();

				for (int i = 0; i < temp.size(); i++) {
					JsonObject jsonObject = (JsonObject) temp.get(i);
					jsonObject.remove(CURSOR);
				}

				// A single entry with a price but no name is not really a specification: e.g. one
				// label ("", "9.90") sets goods.price to "9.90" and the entry array is reset to
				// empty.
				if (temp.size() == 1) {
					JsonObject jsonObject = (JsonObject) temp.get(0);
					String price = jsonObject.get("price").getAsString();
					String cond = jsonObject.get("cond").getAsString();
					if (Strings.isEmpty(cond) && Strings.isNotEmpty(price)) {
						goods.price = price;
						specification = "";
						temp = new JsonArray();
					}
				}

				if (Strings.isEmpty(specification))
					specification = temp.toString();
				goods.specification = specification;

				// In specification mode the goods price is the first label that has a price; with
				// labels ("S", "") and ("M", "12") it becomes "12".
				for (int i = 0; i < standard_layout.getChildCount(); i++) {
					StandardLabel tempStandard = (StandardLabel) standard_layout.getChildAt(i);
					String p = tempStandard.getStandard_price();
					if (Strings.isNotEmpty(p)) {
						goods.price = p;
						break;
					}
				}
			} else {
				goods.price =
						StringUtil.formatPrice(mEdtPrice.getText().toString());
			}

			// The empty-clip duration here is "0.00", while updateData writes "0"; checkChange
			// makes the two forms equal before comparing.
			if (voicePath != null && voicePath.isEmpty()) {
				goods.audio = "";
				goods.audiotime = "0.00";
			}

			return goods;
		}

		/**
		 * With true, copies the UI into the working goods ahead of saving; with false, fills the
		 * UI from the goods. Template index 0 never overwrites modelid.
		 */
		protected void updateData(boolean update) {
			if (update) {
				if (Templateindex != 0)
					getGoods().modelid = "" + Templateindex;
				getGoods().description = recommend.getText().toString();
				getGoods().goodstitle = StringUtil.getTitle(getGoods().description);
				getGoods().invertory = mEdtInvertory.getText().toString();
				if (standard_layout.getVisibility() != View.GONE) {
					String specification = null;
					JsonArray specifications = specifications();

					for (int i = 0; i < specifications.size(); i++) {
						JsonObject jsonObject = (JsonObject) specifications.get(i);
						jsonObject.remove(CURSOR);
					}
					if (specifications.size() == 1) {
						JsonObject jsonObject = (JsonObject) specifications.get(0);
						String price = jsonObject.get("price").getAsString();
						String cond = jsonObject.get("cond").getAsString();
						if (Strings.isEmpty(cond) && Strings.isNotEmpty(price)) {
							getGoods().price = price;
							specification = "";
						}
					}

					// With several entries only complete ones are kept: [("L", "5"), ("", "3")]
					// saves just the "L" entry.
					if (specification == null) {
						JsonArray temp = new JsonArray();
						for (int i = 0; i < specifications.size(); i++) {
							JsonObject jsonObject = (JsonObject) specifications.get(i);
							String price = jsonObject.get("price").getAsString();
							String cond = jsonObject.get("cond").getAsString();
							if (Strings.isNotEmpty(cond) && Strings.isNotEmpty(price)) {
								temp.add(jsonObject);
							}
						}
						specification = temp.toString();
					}
					getGoods().specification = specification;
					for (int i = 0; i < standard_layout.getChildCount(); i++) {
						StandardLabel tempStandard = (StandardLabel) standard_layout.getChildAt(i);
						String p = tempStandard.getStandard_price();
						if (Strings.isNotEmpty(p)) {
							getGoods().price = p;
							break;
						}
					}
				} else {
					getGoods().price =

							StringUtil.formatPrice(mEdtPrice.getText().toString());
				}

				if (voicePath != null && voicePath.isEmpty()) {
					getGoods().audio = "";
					getGoods().audiotime = "0";
				}
			} else {
				// 刷新图片列表
				initPhotoData();

				mEdtInvertory.setText(getGoods().invertory);

				recommend.setText(getGoods().description);

				if (type != null) {
					Category category = CategoryManager.getInstance().categoryFromId(getGoods().goodsTypeCode);
					type.setText(category.goodsTypeName);
				}

				// Type 0 is listed and type 1 delisted; any other value leaves the checkbox as it
				// was.
				if (getGoods().type == 0) {
					onEvent(mContext, UmengEvenStatistics.SlodUp.getCode());
					sold.setChecked(true);
					sold.setText("商品已上架");
				}
				if (getGoods().type == 1) {
					onEvent(mContext, UmengEvenStatistics.SlodDown.getCode());
					sold.setChecked(false);
					sold.setText("商品已下架");
				}

				if (Strings.isEmpty(getGoods().audio)) {
					// 已被删除 || （未添加，则不显示播放图标）
					mIvPlay.setVisibility(View.GONE);
				} else {
					mIvPlay.setVisibility(View.VISIBLE);
					stopAnimation();

					setVoiceTime();
				}

				boolean hasSpec = false;
				// The text "[]" counts as having no specification. A parse failure leaves hasSpec
				// false, which falls back to the single price field.
				if (Strings.isNotEmpty(getGoods().specification)) {

					if (!getGoods().specification.equals("[]")) {

						standard_layout.removeAllViews();
						standard_layout.setVisibility(View.VISIBLE);

						try {
							JSONArray jarray = new JSONArray(getGoods().specification);
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject o = jarray.getJSONObject(i);

								final StandardLabel label = new StandardLabel(mContext);
								label.setStandard_name(o.getString("cond"));
								label.setStandard_price(o.getString("price"));
								label.setStandard_delEven(new OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if (event.getAction() == MotionEvent.ACTION_UP) {
											thisView = label;
											if (!animRunning) {
												animRunning = true;
												label.startAnimation(animations.outTranAnim);
											}
										}
										return false;
									}
								});
								standard_layout.addView(label);
							}

							hasSpec = true;
						} catch (Exception e) {
							// 默认为没有规格
						}
					}
				} else {
					getGoods().price = StringUtil.formatPrice(getGoods().price);
					mEdtPrice.setText(getGoods().price);
				}
				// Once labels are built they hold the specification, so the stored string is
				// cleared and rebuilt from the labels at save time.
				if (hasSpec) {
					price_layout.setVisibility(View.GONE);
					getGoods().specification = "";
				} else {
					standard_layout.removeAllViews();
					standard_layout.setVisibility(View.GONE);
					mEdtPrice.setText(StringUtil.formatPrice(getGoods().price));
				}

				// Restores the saved preview offsets and scale; bad JSON is ignored and the
				// current values stay.
				if (Strings.isNotEmpty(getGoods().modelimg)) {
					Modelimg modelimg = null;
					try {
						modelimg = JSONUtils.fromJson(getGoods().modelimg, Modelimg.class);
					} catch (Exception e) {
					}

					if (modelimg != null && modelimg.param != null) {
						_usedChangeInfo.x = Float.parseFloat(modelimg.param.x);
						_usedChangeInfo.y = Float.parseFloat(modelimg.param.y);
						_usedChangeInfo.scale = Float.parseFloat(modelimg.param.zoom);
					}
				}
			}
		}

		/**
		 * 设置语音时长
		 */
		private void setVoiceTime() {
			// The duration shown is capped at 60: "75.3" is stored back as "60" and shown as 60";
			// a zero duration hides the play icon instead.
			float time = Float.parseFloat(getGoods().audiotime);
			if (time > 60) {
				getGoods().audiotime = "60";
			}
			if (time != 0) {
				mTxtPlay.setText(getGoods().audiotime + "\"");
			} else {
				mIvPlay.setVisibility(View.GONE);
			}
		}

		/**
		 * 初始化图片数据
		 */
		public void initPhotoData() {
			adapter = new HorizontalGridViewAdapter(OperateProductActivity.this, _photos);
			// 不显示图片选中效果
			hor_srv.setSelector(R.color.transparent);
			if (_photos.size() == 9) {
				adapter.setHide(true);
			}
			adapter.registAddPhotoListener(OperateProductActivity.this);
			hor_srv.setAdapter(adapter);
		}

		/**
		 * The index is a child position in standard_layout, the same value stored under CURSOR.
		 */
		protected StandardLabel getStandardLabel(int index) {
			return (StandardLabel) standard_layout.getChildAt(index);
		}

		/**
		 * Checks photos, then description, then either the specification labels or the single
		 * price, and stops at the first problem with a toast. The label at fault is given to
		 * setSelection. In specification mode the price field is not checked.
		 */
		protected boolean checkInput() {
			boolean isPriceEmpty = Strings.isEmpty(mEdtPrice.getText().toString());
			if (_photos.size() == 0) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_choose_pic);
				return false;
			} else if ("".equals(recommend.getText().toString())) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_recommend);
				return false;
			} else if (standard_layout.getVisibility() != View.GONE) {
				JsonArray specifications = specifications();
				// Zero entries means every label is blank, because specifications() skips labels
				// with neither field.
				if (specifications.size() == 0) {
					ToastManager.manager.show(mContext, "请完善商品型号与价格！");
					StandardLabel slabel = getStandardLabel(0);
					slabel.setSelection(false);
					return false;
				} else if (specifications.size() == 1) {
					JsonObject specification = (JsonObject) specifications.get(0);
					String price = specification.get("price").getAsString();
					String cond = specification.get("cond").getAsString();
					int tag = specification.get(CURSOR).getAsInt();
					StandardLabel slabel = getStandardLabel(tag);
					if (Strings.isNotEmpty(price) && Strings.isNotEmpty(cond)) {

					} else {
						// A lone price with no name is accepted and written directly to the
						// working goods as a plain price.
						if (Strings.isNotEmpty(price)) {
							// 只有价格
							getGoods().price = price;
							getGoods().specification = "";
						} else if (Strings.isNotEmpty(cond)) {
							ToastManager.manager.show(mContext, "请填写商品价格!");
							slabel.setSelection(true);
							return false;
						} else {
							ToastManager.manager.show(mContext, "请完善商品型号与价格！");
							slabel.setSelection(false);
							return false;
						}
					}
				} else {
					for (int i = 0; i < specifications.size(); i++) {
						JsonObject specification = (JsonObject) specifications.get(i);
						String price = specification.get("price").getAsString();
						String cond = specification.get("cond").getAsString();
						int tag = specification.get(CURSOR).getAsInt();
						StandardLabel slabel = getStandardLabel(tag);
						// 校验参数
						if (Strings.isNotEmpty(price) && Strings.isNotEmpty(cond)) {

						} else {
							if (Strings.isNotEmpty(price)) {
								ToastManager.manager.show(mContext, "请填写商品型号!");
								slabel.setSelection(false);
								return false;
							} else if (Strings.isNotEmpty(cond)) {
								ToastManager.manager.show(mContext, "请填写商品价格!");
								slabel.setSelection(true);
								return false;
							} else {
								ToastManager.manager.show(mContext, "请完善商品型号与价格！");
								slabel.setSelection(false);
								return false;
							}
						}
					}
				}
			} else if (isPriceEmpty) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_price);
				// 打开键盘
				mEdtPrice.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) OperateProductActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mEdtPrice, 0);
				return false;
			} else if (!isPriceEmpty) {
				return true;
			}

			return true;
		}

		/**
		 * False only when there are no photos, no description, the label list is hidden and the
		 * price is empty; add mode then closes without asking.
		 */
		protected boolean hasInput() {
			return !(_photos.size() == 0 && recommend.getText().toString().length() == 0 && standard_layout.getVisibility() == View.GONE && mEdtPrice
					.getText().toString().length() == 0);
		}

		/**
		 * One JSON object per label, skipping labels with both fields empty, and tagged with the
		 * child index. Example: labels ("S", "5"), ("", ""), ("M", "") give entries tagged 0 and
		 * 2.
		 */
		protected JsonArray specifications() {
			JsonArray specifications = new JsonArray();
			for (int i = 0; i < standard_layout.getChildCount(); i++) {
				JsonObject jObject = new JsonObject();
				String name = ((StandardLabel) standard_layout.getChildAt(i)).getStandard_name();
				String price = ((StandardLabel) standard_layout.getChildAt(i)).getStandard_price();
				((StandardLabel) standard_layout.getChildAt(i)).getStandard_price();
				// 过滤空的
				if (!Strings.isNotEmpty(name) && !Strings.isNotEmpty(price)) {
					continue;
				}
				jObject.addProperty(CURSOR, i);
				jObject.addProperty("cond", ((StandardLabel) standard_layout.getChildAt(i)).getStandard_name());
				jObject.addProperty("price", ((StandardLabel) standard_layout.getChildAt(i)).getStandard_price());
				specifications.add(jObject);
			}
			return specifications;
		}

		/**
		 * 确认后放弃编辑并关闭页面
		 */
		protected void confirmCancel(String title) {
			final CustomAlertDialog dialog = new CustomAlertDialog(OperateProductActivity.this);
			dialog.setMessage(title);
			dialog.registerLeftButton(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					OperateProductActivity.this.finish();

					dialog.cancel();
				}
			});
			dialog.show();
		}

		/**
		 * Runs at the end of a label's slide-out. It clears animRunning so another removal can
		 * start, and removes the label saved in thisView.
		 */
		private class MyAnimationListener implements Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animRunning = false;

				// A child count of 1 means the label being removed is the last one, so its price
				// is moved into the single price field first.
				if (standard_layout.getChildCount() == 1) {
					// 删除最后一个规格时，将其价格填回单价
					StandardLabel tempStandard = (StandardLabel) standard_layout.getChildAt(0);
					standard_layout.getChildAt(0);
					LogManager.d("price=" + tempStandard.getStandard_price());
					mEdtPrice.setText(StringUtil.formatPrice(tempStandard.getStandard_price()));
				}
				standard_layout.removeView(thisView);

				// With no labels left the screen returns to single-price mode and slides the price
				// row in from the right.
				if (standard_layout.getChildCount() == 0) {

					price_layout.setVisibility(View.VISIBLE);
					standard_layout.setVisibility(View.GONE);
					price_layout.startAnimation(animations.outTranAnim1);
				}
			}
		}

		/**
		 * All four are 300 ms horizontal moves of one view width. outTranAnim fills after, so the
		 * label stays off-screen until MyAnimationListener removes it.
		 */
		private class Animations {
			private TranslateAnimation inTranAnim, outTranAnim, inTranAnim1, outTranAnim1;

			public Animations() {
				inTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				inTranAnim.setDuration(300);

				inTranAnim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				inTranAnim1.setDuration(300);

				outTranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				outTranAnim.setDuration(300);
				outTranAnim.setFillAfter(true);
				outTranAnim.setAnimationListener(animationListener);

				outTranAnim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				outTranAnim1.setDuration(300);
			}
		}

		/*
		 * 返回结果
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				if (data != null && requestCode == 17) {
					Category goodsType = (Category) data.getSerializableExtra("17");
					getGoods().goodsTypeCode = goodsType.goodsTypecode + "";
					type.setText(goodsType.goodsTypeName);
				}
				if (requestCode == 1) {
					// 推荐
					String description = data.getStringExtra("product_title");
					recommend.setText(description);
					getGoods().description = description;
				} else if (requestCode == 7) {
					// 录音
					voicePath = data.getStringExtra("voicePath");
					getGoods().audiotime = data.getStringExtra("duration");
					if (Strings.isEmpty(voicePath)) {
						mTxtPlay.setText("");
						mIvPlay.setVisibility(View.GONE);
					} else {
						_business.getGoods().audio = "";
						mIvPlay.setVisibility(View.VISIBLE);
						stopAnimation();
						setVoiceTime();
					}
				} else if (requestCode == 3) {
					// 添加图片
					ArrayList<PictureData.PictureInfo> pictureInfos = (ArrayList<PictureData.PictureInfo>) data.getSerializableExtra("pathesList");
					if (Strings.isNotEmpty(getGoods().modelid)) {
						Templateindex = Integer.parseInt(getGoods().modelid);
					}
					for (PictureData.PictureInfo pic : pictureInfos) {
						// photoid
						ImageResource imageResource = new ImageResource(pic.getPhotoUrl(), true);
						imageResource.setImageid(pic.id);
						// 将新添加图片加入到_photos中
						_photos.add(imageResource);
					}
					if (_photos.size() != 0 && _newChoosePhoto == null) {
						// 第一次添加时候默认选择第一张图片为预览图
						_newChoosePhoto = _photos.get(0);
					}
					updatePictures();
				} else if (requestCode == OperateType.GoOnADD) {
					// 图片预览或者删除图片后重新给_photos赋值
					_photos = data.getParcelableArrayListExtra("imageResources");
					if (_photos.size() == 0) {
						// 如果当前剩余图片数量为0
						_newChoosePhoto = null;
						_selectPhotoIndex = 0;
					} else if (_selectPhotoIndex >= _photos.size()) {
						// The preview photo was among those deleted; the first photo takes its place.
						_selectPhotoIndex = 0;
					}
					// 需要时刷新图片列表
					if (isUpdatePic) {
						updatePictures();
						isUpdatePic = false;
					}
				} else if (requestCode == 4) {
					_selectPhotoIndex = data.getIntExtra("position", 0);
					Templateindex = data.getIntExtra("templateindex", 0);
					LogManager.d("pictorialt" + Templateindex);
					// 模板信息
					Param param = (Param) data.getSerializableExtra("param");

					_newChoosePhoto = _photos.get(_selectPhotoIndex);
					getGoods().modelid = Templateindex + "";
					// changeinfo信息
					_newChangeInfo.x = Float.parseFloat(param.x);
					_newChangeInfo.y = Float.parseFloat(param.y);
					_newChangeInfo.scale = Float.parseFloat(param.zoom);

				} else if (requestCode == 99) {
					// 添加成功后
					// 继续添加或者编辑
					if (data.getIntExtra("operateType", 0) == OperateType.GoOnADD) {
						// 继续添加
						initData();
						recommend.setText("");
						mEdtPrice.setText("");
						getGoods().audio = "";
						standard_layout.removeAllViews();
						standard_layout.setVisibility(View.GONE);
						mIvPlay.setVisibility(View.GONE);
						mTxtPlay.setText("");
						stopAnimation();
						price_layout.setVisibility(View.VISIBLE);
					} else {
						finishWithResult(OperateType.ADD);
					}
				}
			}
		}

		/**
		 * Example: arg1 2 and arg2 5 put 2 and 5 into the upload-progress text. Returning false
		 * reports the message as not consumed.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_UPDATE:
				int index = msg.arg1;
				int count = msg.arg2;
				waitDialog.setMessage(String.format(getString(R.string.operateproductactivity_upload_pic_alert), index, count));
				break;
			default:
				break;
			}
			return false;
		}

		public ArrayList<ImageResource> getImageList() {
			return _photos;
		}

		/**
		 * Same rebuild as initPhotoData, used after photos are added or the pager changes the
		 * list.
		 */
		private void updatePictures() {
			adapter = new HorizontalGridViewAdapter(OperateProductActivity.this, _photos);
			hor_srv.setSelector(R.color.transparent);
			if (_photos.size() == 9) {
				adapter.setHide(true);
			}
			hor_srv.setAdapter(adapter);
			adapter.registAddPhotoListener(OperateProductActivity.this);
		}
	}

	/**
	 * Add mode: the working goods starts empty, and the working and original goods are the same
	 * object.
	 */
	private class AddProductBusiness extends ProductBusiness {
		Goods _goods;

		public AddProductBusiness() {
			_goods = new Goods();
		}

		@Override
		public void initView() {
			super.initView();
			registerNavbar(getString(R.string.operateproductactivity_add_pro), getString(R.string.operateproductactivity_create),
					getString(R.string.cancel), this);
			mPageName = getResources().getString(R.string.operateproductactivity_add_pro);

			waitDialog.setMessage(getString(R.string.operateproductactivity_adding));

			del_product.setVisibility(View.GONE);
			// 添加状态下隐藏顶部的预览和分享layout
			mLayoutTop.setVisibility(View.GONE);
			// 添加状态下隐藏播放图标
			mIvPlay.setVisibility(View.GONE);
			// 初始化图片数据
			initPhotoAdapter();
		}

		/**
		 * 初始化图片数据
		 */
		private void initPhotoAdapter() {
			adapter = new HorizontalGridViewAdapter(OperateProductActivity.this, _photos);
			// 不显示图片选中效果
			hor_srv.setSelector(R.color.transparent);
			if (_photos.size() == 9) {
				adapter.setHide(true);
			}
			hor_srv.setAdapter(adapter);
			adapter.registAddPhotoListener(OperateProductActivity.this);
		}

		@Override
		public void onCancel() {
			if (hasInput()) {
				confirmCancel(getString(R.string.operateproductactivity_cancel_add));
			} else {
				OperateProductActivity.this.finish();
			}
		}

		/**
		 * The wait dialog is shown before uploadPics starts the chain, and the chain's ending
		 * callbacks close it.
		 */
		@Override
		public void onOK() {
			if (checkInput()) {
				updateData(true);
				waitDialog.setCancelable(false);
				waitDialog.show();
				uploadPics();
			}
		}

		@Override
		protected Goods getGoods() {
			return _goods;
		}

		@Override
		protected Goods getOriginalGoods() {
			return _goods;
		}

		/**
		 * Sends the new product together with the cached id list plus a "-1" entry for the new
		 * item: ids [7, 9] are sent as "7,9,-1" with count "3".
		 */
		@Override
		protected void commitProduct() {
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_net_warnning);
				return;
			}
			waitDialog.setMessage(getString(R.string.operateproductactivity_upload_pro));

			if (Templateindex != -1 && Templateindex != -2) {
				if (Templateindex != -3) {
				} else {
				}
			}

			ArrayList<String> idList = GoodsManager.getInstance().getGoodsIdList();
			idList.add("-1");
			addGoodsApi =
					new AddGoodsApi(getGoods().description, getGoods().price, getGoods().invertory, getGoods().photo, getGoods().goodstitle,
							getGoods().audio, "0", getGoods().audiotime, getGoods().specification, "", "", "", "", Strings.join(idList, ","), "0",
							idList.size() + "",getGoods().goodsTypeCode);
			addGoodsApi.setListener(OperateProductActivity.this);
			addGoodsApi.call();
		}
	}

	/**
	 * Edit mode: _goods is the product passed in, and _updateGoods is a clone the UI writes into,
	 * so the two can be compared to detect edits.
	 */
	private class EditProductBusiness extends ProductBusiness {

		private Goods _goods, _updateGoods;

		/**
		 * voicePath starts as the server audio name, so uploadVoice finds no local file and keeps
		 * that audio. The stored template JSON supplies the saved offsets and the preview photo's
		 * file name.
		 */
		public EditProductBusiness(Goods goods) {
			_goods = goods;
			_updateGoods = _goods.clone();
			voicePath = _goods.audio;
			if (goods.modelimg != null && !goods.modelimg.isEmpty()) {
				Modelimg modelimg = JSONUtils.fromJson(goods.modelimg, Modelimg.class);
				if (modelimg != null) {
					_usedChangeInfo.x = Float.parseFloat(modelimg.param.x);
					_usedChangeInfo.y = Float.parseFloat(modelimg.param.y);
					_usedChangeInfo.scale = Float.parseFloat(modelimg.param.zoom);
					_usedPhoto = new ImageResource(modelimg.yphoto, false);
				}
			}
			// 获取当前商品修改后的图片的模板索引
			String modelid = goods.modelid;
			// A modelid of "0" leaves Templateindex at its default of -1, and an empty modelid
			// sets -1 directly.
			if (Strings.isNotEmpty(modelid)) {
				int index = Integer.parseInt(modelid);
				if (index != 0) {
					Templateindex = Integer.parseInt(modelid);
				}
			} else {
				// 没有模板
				Templateindex = -1;
			}

			// The preview index is the first photo whose url equals the saved preview file name:
			// with photo "a.jpg,b.jpg" and preview "b.jpg" it is 1. It falls back to 0 when none
			// matches.
			_selectPhotoIndex = -1;

			String[] urls = goods.photo.trim().split(",");
			for (int i = 0; i < urls.length; i++) {
				String url = urls[i];
				ImageResource imageResource = new ImageResource(url, false);

				_originalPhotos.add(imageResource);
				_photos.add(imageResource);

				if (_selectPhotoIndex == -1 && _usedPhoto != null && _usedPhoto.getFileName().equals(url)) {
					_selectPhotoIndex = i;
				}
			}

			if (_selectPhotoIndex == -1)
				_selectPhotoIndex = 0;
		}

		/**
		 * Replaces a modelid of "0" with Templateindex, which the constructor left at -1 in that
		 * case, before updateData(false) fills the UI.
		 */
		@Override
		public void initView() {
			super.initView();

			this.registerNavbar(getString(R.string.operateproductactivity_edit_pro), getString(R.string.secretactivity_referred),
					getString(R.string.cancel), this);
			mPageName = getResources().getString(R.string.operateproductactivity_edit_pro);
			waitDialog.setMessage(getString(R.string.operateproductactivity_pro_updating));
			del_product.setVisibility(View.VISIBLE);

			// 模板Id为0时使用当前模板索引
			if (Strings.isNotEmpty(getGoods().modelid)) {
				if (Integer.parseInt(getGoods().modelid) == 0) {
					getGoods().modelid = "" + Templateindex;
				}
			}
			updateData(false);

		}

		/**
		 * Asks for confirmation only when checkChange finds an edit.
		 */
		@Override
		public void onCancel() {
			onEvent(mContext, UmengEvenStatistics.PictorialCancelEvent.getCode());
			if (checkChange()) {
				// 更改
				this.confirmCancel(getString(R.string.operateproductactivity_cancel_edit));
			} else {
				// 不变
				OperateProductActivity.this.finish();
			}
		}

		/**
		 * The cheap checks come first: unsent local photos, a different photo count, a different
		 * voice clip. Only then is the UI clone compared field by field with Goods.compare.
		 */
		boolean checkChange() {
			// 存在未上传的本地图片
			for (int i = 0; i < _photos.size(); i++) {
				ImageResource item = _photos.get(i);
				if (item.isLocal()) {
					return true;
				}
			}
			// 判断Photo link是否有变更
			if (_photos.size() != _originalPhotos.size())
				return true;
			// 判断音频地址是否有变更
			if (!StringUtil.compareString(getOriginalGoods().audio, voicePath))
				return true;
			Goods goodsFromUI = this.getGoodsFromUI();
			// Durations of "0" are written as "0.00" on both objects so that the two empty-clip
			// forms compare equal.
			if (_goods.audiotime.equals("0"))
				_goods.audiotime = "0.00";
			if (goodsFromUI.audiotime.equals("0"))
				goodsFromUI.audiotime = "0.00";
			if (!_goods.compare(goodsFromUI)) {
				return true;
			}

			return false;
		}

		/**
		 * With nothing changed the screen just closes, and no request is sent.
		 */
		@Override
		public void onOK() {
			onEvent(mContext, UmengEvenStatistics.PictorialUpdateEvent.getCode());
			if (checkChange()) {
				if (checkInput()) {
					this.updateData(true);
					this.waitDialog.show();
					this.uploadPics();
				}
			} else {
				OperateProductActivity.this.finish();
			}
		}

		@Override
		protected Goods getGoods() {
			return _updateGoods;
		}

		@Override
		protected Goods getOriginalGoods() {
			return _goods;
		}

		/**
		 * Unlike the add variant, a missing network here also closes the wait dialog.
		 */
		@Override
		protected void commitProduct() {
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_net_err);
				waitDialog.cancel();
				return;
			}
			waitDialog.setMessage(getString(R.string.operateproductactivity_updating));

			if (Templateindex != -1 && Templateindex != -2) {
				if (Templateindex != -3) {
				} else {
				}
			}

			updateGoodApi = new UpdateGoodApi(getGoods().id, getGoods().description, getGoods().price, getGoods().photo, getGoods().audio,
					getGoods().goodstitle, "", getGoods().audiotime, getGoods().specification, "", "", "", "", "",getGoods().goodsTypeCode);
			updateGoodApi.setListener(OperateProductActivity.this);
			updateGoodApi.call();

		}

		/**
		 * Sends status 2 (delete) with the id list minus this product.
		 */
		private void deleteProduct() {
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				ToastManager.manager.show(mContext, R.string.operateproductactivity_net_err);
				return;
			}
			List<String> idList = GoodsManager.getInstance().getGoodsIdList();
			for (String id : idList) {
				// The break right after remove is required, because continuing a for-each over the
				// list after a removal would throw ConcurrentModificationException.
				if (getGoods().id.equals(id)) {
					idList.remove(id);
					break;
				}
			}
			delGoodsApi = new UpdateGoodsStatusApi(getGoods().id, 2, Strings.join(idList, ","), "0", idList.size() + "");
			delGoodsApi.setListener(OperateProductActivity.this);
			delGoodsApi.call();

			waitDialog.setMessage("正在删除商品...");
			waitDialog.show();
		}

		/**
		 * Deletion runs only from the dialog's left button, which closes the dialog before
		 * starting the request.
		 */
		public void onDeleteProduct() {
			final CustomAlertDialog alertDialog = new CustomAlertDialog(getContext());
			alertDialog.setMessage(getString(R.string.goodsviewpager_delpro));
			alertDialog.registerLeftButton(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alertDialog.cancel();
					deleteProduct();
				}
			});

			alertDialog.show();
		}
	}

	/**
	 * Implemented by both business classes and wired to the navigation bar's cancel and confirm
	 * texts in registerNavbar.
	 */
	private interface NavbarListener {
		void onCancel();

		void onOK();
	}

	/**
	 * Called by the photo grid adapter when the add tile is tapped; stops any voice playback
	 * before the chooser opens.
	 */
	@Override
	public void AddPhoto() {
		onEvent(mContext, UmengEvenStatistics.GoodsEditImageAddEvent.getCode());
		_business.onAddPicture();
		stopAnimation();
	}

	/**
	 * Only sets a flag; the grid is rebuilt later, when the image pager returns under GoOnADD.
	 */
	@Override
	public void onNotification(String notificationKey, NotificationListener.Notification notification) {
		if (notificationKey.equals(NotificationKeys.updateImg)) {
			// 刷新图片列表
			isUpdatePic = true;
		}
	}

}
