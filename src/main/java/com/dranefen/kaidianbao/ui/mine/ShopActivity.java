/*
 * Lets the user view and edit a shop's logo, name, phone and address, and shows the shop URL with
 * a copy button. On creation the fields are filled from the user session, and if a network is
 * present a GetShopInfoApi fetch runs and refills them on success. Tapping the nav bar's right
 * text either closes the screen when nothing changed, or validates and submits. A newly picked
 * local logo is uploaded first, and its success callback chains into the OperateShopInfoApi
 * submission; a successful submission writes the values back into the session and closes. The
 * location button reverse-geocodes the device position into the address field. All REST callbacks
 * share one wait dialog and tell requests apart by comparing against the held api fields.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.AppContextWithMap;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.BaseRestApi.BaseRestApiListener;
import com.dranefen.kaidianbao.restapi.GetShopInfoApi;
import com.dranefen.kaidianbao.restapi.OperateShopInfoApi;
import com.dranefen.kaidianbao.restapi.UploadPicApi;
import com.dranefen.kaidianbao.util.BitmapUtil;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.PermissionManager;
import com.dranefen.kaidianbao.util.StringUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import java.io.File;

/**
 * The activity is itself the listener for clicks, geocoder results, text changes on the nav bar's
 * right text, and every REST request it starts.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShopActivity extends BaseActivity implements OnClickListener,
		OnGeocodeSearchListener ,TextWatcher, BaseRestApiListener{
	private GeocodeSearch geocoder;
	private RelativeLayout shop_;
	private ShadowImageView shop_logo;
	private EditText shop_name;
	private EditText shop_addr;
	private EditText shop_tel;
	private TextView shop_url;
	private ImageView shop_copy_url;
	private ImageButton shop_location;
	private NavBar mNavBar;
	private CustomProgressDialog waitDialog;
	/**
	 * longitude and latitude are set only by the location button; until it is pressed they stay
	 * null and are passed to OperateShopInfoApi as null.
	 */
	private String longitude;
	private String latitude;
	private String addressName;
	private LatLonPoint latLonPoint =null;
	/**
	 * Starts as the session photo and is replaced by the uploaded file name after a successful
	 * upload; this value, not chosenImage, is what gets submitted and saved.
	 */
	private String returnImageUrl;
	
	private UploadPicApi uploadPicApi;
	private OperateShopInfoApi operateShopInfoApi;
	private GetShopInfoApi getShopInfoApi;
	
	/**
	 * shopName, shopTel, address and shopPhoto hold the session values captured once in initView;
	 * the submit handler compares the fields against them to detect changes.
	 */
	private String shopName;
	private String shopTel;
	private String address;
	private String shopPhoto;
	private String shopUrl;
	/**
	 * Either the session's remote photo path or a local file path from the picker; only an
	 * existing local file triggers an upload.
	 */
	private String chosenImage;
	private String url;
	/**
	 * Set when the user backs out of the wait dialog, so a later upload success does not go on to
	 * submit.
	 */
	public boolean isCancel = false;
	
	/**
	 * The order matters: views must be resolved before initView uses them, and registerListener
	 * needs the geocoder and waitDialog that initView creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		
		findViewById();
		initView();
		registerListener();
		initData();
		
		// A result of 0 is treated as no connection, as in submitShopInfo; offline, the fields
		// keep the session values and no fetch is made.
		if(NetworkUtil.checkNetworkType(this) != 0){
			waitDialog.setMessage("数据获取中");
			getShopInfoApi = new GetShopInfoApi();
			getShopInfoApi.setListener(this);
			getShopInfoApi.call();		
			waitDialog.show();
		}
	}

	/**
	 * A private no-argument overload that only resolves views; the calls inside use the
	 * framework's findViewById(int).
	 */
	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		shop_ = (RelativeLayout) findViewById(R.id.shop_);
		shop_logo = (ShadowImageView) findViewById(R.id.shop_logo);
		shop_name = (EditText) findViewById(R.id.shop_name);
		shop_tel = (EditText) findViewById(R.id.shop_tel);
		shop_addr = (EditText) findViewById(R.id.shop_addr);
		shop_url = (TextView) findViewById(R.id.shop_url);
		shop_copy_url = (ImageView) findViewById(R.id.shop_copy_url);
		shop_location = (ImageButton) findViewById(R.id.shop_location);

	}
	
	private void initView() {
		mNavBar.setTitle(R.string.shopactivity_tit);
		mPageName = getResources().getString(R.string.shopactivity_tit);
		shopPhoto = Workspace.userSession().shopPhoto;
		returnImageUrl = shopPhoto;
		chosenImage = shopPhoto;
		shopName = Workspace.userSession().shopName;
		shopTel = Workspace.userSession().shopTel;
		address = Workspace.userSession().shopAddress;
		// Starts disabled; onTextChanged, attached to this same view, enables it whenever its text
		// is non-empty.
		mNavBar.mTxtRight.setEnabled(false);
		geocoder = new GeocodeSearch(this);
		shopUrl = UrlHelper.getShopUrl();
		waitDialog = new CustomProgressDialog(this);
		waitDialog.setMessage(getString(R.string.shopactivity_msg_up));
		
		shopUrl = shopUrl.trim().replace("http://", "");
		if(shopUrl.endsWith("/"))
			shopUrl = shopUrl.substring(0, shopUrl.length() - 1);
		shop_url.setText(shopUrl);
	}
	
	private void registerListener() {

		geocoder.setOnGeocodeSearchListener(this);
		mNavBar.mTxtRight.addTextChangedListener(this);
		shop_.setOnClickListener(this);
		shop_location.setOnClickListener(this);
		shop_copy_url.setOnClickListener(this);

		mNavBar.registerBackButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mNavBar.registerRightTextListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When photo, name, address and phone all compare equal to the session values
				// through StringUtil.compareString, the screen just closes without any request.
				if (StringUtil.compareString(shopPhoto, chosenImage) && StringUtil.compareString(shopName, shop_name.getText().toString())
						&& StringUtil.compareString(address, shop_addr.getText().toString())
						&& StringUtil.compareString(shopTel, shop_tel.getText().toString())){
					finish();
				}else{
					submitShopInfo();
				}
			}
		}, getString(R.string.feedbackactivity_submit));
		
		// Back during the initial fetch cancels only that fetch. Otherwise it sets isCancel,
		// cancels any pending upload or submission and closes the dialog. Returning false leaves
		// the key to the dialog's default handling.
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(getShopInfoApi != null && !getShopInfoApi.isCompleted()){
						getShopInfoApi.cancel();
					}else{
						isCancel = true;
						if(uploadPicApi != null && !uploadPicApi.isCompleted()){
							uploadPicApi.cancel();
						}
						if(operateShopInfoApi != null && !operateShopInfoApi.isCompleted()){
							operateShopInfoApi.cancel();
						}
						waitDialog.cancel();
					}
				}
				return false;
			}
		});
	}

	
	/**
	 * Clears view listeners and detaches this activity from all three APIs, so callbacks arriving
	 * after destruction no longer reach it. The dialog is cancelled and nulled only if it is
	 * showing at that moment.
	 */
	private void unregistenListener() {
		shop_name.removeTextChangedListener(this);
		geocoder.setOnGeocodeSearchListener(null);
		mNavBar.mTxtRight.removeTextChangedListener(this);
		shop_.setOnClickListener(null);		
		shop_copy_url.setOnClickListener(null);
		shop_location.setOnClickListener(null);
		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.cancel();
			waitDialog = null;
		}
		
		if(uploadPicApi != null) {
			uploadPicApi.setListener(null);
			uploadPicApi = null;
		}
		
		if(operateShopInfoApi != null) {
			operateShopInfoApi.setListener(null);
			operateShopInfoApi = null;
		}
		
		if(getShopInfoApi != null) {
			getShopInfoApi.setListener(null);
			getShopInfoApi = null;
		}
	}

	@Override
	protected void onDestroy() {
		unregistenListener();
		super.onDestroy();
	}
	
	/**
	 * Runs three checks in order: a network is required, some image must be set, and the trimmed
	 * name must be 3 to 10 characters. For example, " ab " trims to length 2 and is rejected. The
	 * untrimmed text is what gets sent.
	 */
	public void submitShopInfo() {
		if(NetworkUtil.checkNetworkType(this) == 0){ 
			ToastManager.manager.createCenterToast(this, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
		}else {
			if(Strings.isEmpty(chosenImage) && Strings.isEmpty(url)){
				ToastManager.manager.createCenterToast(this, R.string.shopactivity_add_head, Toast.LENGTH_SHORT);
				return;
			}
			String shopName = shop_name.getText().toString();
			if(shopName.trim().length() >= 3 && shopName.trim().length() <= 10){
				String address = shop_addr.getText().toString();
				String tel = shop_tel.getText().toString();
				// A session photo is a remote path, so the existence check is false for it and the
				// current returnImageUrl is submitted directly.
				if(chosenImage != null && new File(chosenImage).exists()){
					waitDialog.setMessage("正在上传店铺头像...");
					isCancel = false;
					uploadPicApi = new UploadPicApi(chosenImage);
					uploadPicApi.setListener(this);
					// Submission continues in onSuccessed once the upload reports back.
					uploadPicApi.call(true);
					waitDialog.show();
				}else{
					submit(shopName,tel,address);
				}
			}else{
				ToastManager.manager.show(mContext, R.string.shopactivity_shopname_hint);
			}
		}
	}
	
	/**
	 * The empty strings fill request parameters this screen does not edit; the image sent is
	 * returnImageUrl, whether freshly uploaded or kept from the session.
	 */
	private void submit(String shopName,String tel,String address){
		waitDialog.setMessage("正在提交店铺信息...");
		operateShopInfoApi = new OperateShopInfoApi(shopName, "", tel, "", "", address, "", latitude, longitude, returnImageUrl);
		operateShopInfoApi.call();
		operateShopInfoApi.setListener(this);
		waitDialog.show();
	}
	
	/**
	 * Writing back into the session makes the next opening of this screen start from the submitted
	 * values, since initView and initData read from there.
	 */
	private void saveInfo(){
		Workspace.userSession().shopPhoto = returnImageUrl;
		Workspace.userSession().shopName = shop_name.getText().toString();
		Workspace.userSession().shopTel = shop_tel.getText().toString();
		Workspace.userSession().shopAddress = shop_addr.getText().toString();
	}
	
	/**
	 * Also rerun after a successful fetch; a literal "null" string is treated the same as an empty
	 * value.
	 */
	private void initData() {
		String shopName = Workspace.userSession().shopName;
		if (Strings.isNotEmpty(shopName)&&!shopName.equals("null")) {
			shop_name.setText(shopName);
		}
		String shopTel = Workspace.userSession().shopTel;
		if (Strings.isNotEmpty(shopTel)&&!shopTel.equals("null")) {
			shop_tel.setText(shopTel);
		}
		String shopAddress = Workspace.userSession().shopAddress;
		if (Strings.isNotEmpty(shopAddress)&&!shopAddress.equals("null")) {
			shop_addr.setText(shopAddress);
		}
		String shopPhoto = Workspace.userSession().shopPhoto;
		if (Strings.isNotEmpty(shopPhoto)&&!shopPhoto.equals("null")) {
			// A stored photo name is turned into a full image URL, with add_head_icon shown as the
			// fallback.
			shop_logo.fetchShopImage(UrlHelper.buildProductImageUrl(shopPhoto), R.drawable.add_head_icon);
		}else{
			shop_logo.setImageResource(R.drawable.add_head_icon);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == shop_) {
			// One photo is picked; the picker answers with request code 3, which onActivityResult handles.
			UIHelper.showChoosePhotoActivity(this, 1,true);
		} else if (view == shop_location) {
			// Ignores rapid repeated taps so only one location lookup starts.
			if(!AppContext.isFastDoubleClick()){
				if(PermissionManager.isOPen(mContext)){
					AppContextWithMap contenxt = AppContextWithMap.getInstance();
					// Coordinates are read right after initLication and reused twice: as strings
					// for submission and as the point to reverse-geocode.
					contenxt.initLication();
					longitude = contenxt.getLongitude().toString();
					latitude = contenxt.getLatitude().toString();
					latLonPoint = new LatLonPoint(contenxt.getLatitude(), contenxt.getLongitude());
					waitDialog.setMessage("正在定位...");
					waitDialog.setCancelable(true);
					getAddress(latLonPoint);
					waitDialog.show();
					// Stays disabled until a geocoder callback re-enables it, preventing
					// overlapping lookups.
					shop_location.setEnabled(false);
				}else{
					Toast.makeText(mContext, "请检查是否有获取位置的权限", Toast.LENGTH_SHORT).show();
				}
			}
		} else if(view == shop_copy_url){
			VersionCompatibilityHelper.copy(mContext, shopUrl.trim());
			ToastManager.manager.show(mContext, R.string.shopactivity_copy);
		}
	}

	/**
	 * Starts an asynchronous reverse geocode within a 100 radius using AMap coordinates; the
	 * answer arrives in onRegeocodeSearched.
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,GeocodeSearch.AMAP);
		geocoder.getFromLocationAsyn(query);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, from any request, resets chosenImage to the session photo.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				chosenImage = data.getStringExtra("path");
				Bitmap bitmap = BitmapManager.decodeFile(chosenImage);
				if (bitmap != null) { 
					// The decoded file is shown with corners rounded at radius 60; if decoding
					// fails, the old logo stays but chosenImage still holds the new path.
					shop_logo.setImageBitmap(BitmapUtil.getRounded(bitmap, 60f));
				}
			}
		}else{
			chosenImage = shopPhoto;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				addressName = String.format(getString(R.string.shopactivity_lr),address.getLatLonPoint().toString(), address.getFormatAddress());
				String area = address.getProvince();
				String loc = address.getCity();
				String subLoc = address.getDistrict();
				String township = address.getTownship();
				StringBuffer stringBuffer = new StringBuffer();
				if (area != null) {
					stringBuffer.append(area);

				}
				if (loc != null) {
					if (!area.equals(loc))
						stringBuffer.append(loc);
				}
				if (subLoc != null) {
					stringBuffer.append(subLoc);
				}
				if (township != null) {
					stringBuffer.append(township);
				}
			} else {
				ToastManager.manager.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastManager.manager.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastManager.manager.show(this, R.string.error_key);
		} else {
			ToastManager.manager.show(this, getString(R.string.error_other)+ rCode);
		}
		// Every branch ends by re-enabling the location button and closing the wait dialog.
		shop_location.setEnabled(true);
		waitDialog.cancel();
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress()
	                        .getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()+ getString(R.string.shopactivity_nearby);
				if(Strings.isEmpty(shop_addr.getText().toString())){
					shop_addr.setText(addressName);
				}else{
					final CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
					String address = shop_addr.getText().toString();
					if (!address.equals(addressName)) {
						alertDialog.setMessage(getString(R.string.shopactivity_shop_add)+addressName);
					}else{
						alertDialog.setMessage(getString(R.string.shopactivity_local_suc));
					}
					alertDialog.registerLeftButton(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							alertDialog.cancel();
							shop_addr.setText(addressName);
						}});
					alertDialog.show();
				}
			} else {
				ToastManager.manager.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastManager.manager.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastManager.manager.show(this, R.string.error_key);
		} else {
			ToastManager.manager.show(this,getString(R.string.error_other) + rCode);
		}
		// Runs on every outcome, success or error code, so the location button is re-enabled.
		waitDialog.cancel();
		shop_location.setEnabled(true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	/**
	 * Since this listener is attached to the nav bar's right text, submission is possible only
	 * while that label has text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		if (length == 0) {
			mNavBar.mTxtRight.setEnabled(false);
		}else{
			mNavBar.mTxtRight.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(object.equals(uploadPicApi)){
					UploadPicApi uploadpicApi = (UploadPicApi)object;
					// A failed upload still continues to submit, reusing the previous
					// returnImageUrl. isCancel is cleared when an upload starts and after its
					// result, so the flag applies to one upload only.
					if(uploadpicApi.code == RestApiCode.RestApi_OK){
						returnImageUrl = uploadpicApi.filename;
					}if(!isCancel){
						submit(shop_name.getText().toString(),shop_tel.getText().toString(),shop_addr.getText().toString());
					}
					isCancel = false;
				} else if(object.equals(operateShopInfoApi)){
					// The session is updated before finish so the values survive the screen
					// closing.
					saveInfo();
					finish();
					ToastManager.manager.show(mContext, "店铺信息提交成功");
				} else if(object.equals(getShopInfoApi)){
					// Refills the fields from the session; the baseline values from initView are
					// not refreshed here.
					initData();
				}
				// Closes the dialog for every outcome, including an upload that chained into
				// submit, which had just shown it again.
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onFailed(final BaseRestApi object, RestApiCode code,String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onError(object, null);
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onError(final BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(object.equals(uploadPicApi)){
					ToastManager.manager.show(mContext, R.string.shopactivity_update_head_fal);
				}else if(object.equals(operateShopInfoApi)){
					ToastManager.manager.show(mContext, "店铺信息提交失败！");
					waitDialog.cancel();
				}else if(object.equals(getShopInfoApi)){
					ToastManager.manager.show(mContext, "店铺信息获取失败！");
				}
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onTimeout(final BaseRestApi object) {
		this.onError(object, null);
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog.cancel();
			}
		});
	}

}
