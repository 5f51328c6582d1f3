/*
 * Lets the user pick photos from the device's albums or take a new one with the camera, up to the
 * "count" extra, and returns the picks to the caller. FetchPicture loads the pictures while a wait
 * dialog shows, and a Handler message with what -1 then fills the grid. The same handler is given
 * to each PhotoItemAdapter, which reports selection changes back through messages carrying the
 * selected list. In head-icon mode ("isHeadIcon"), a single pick or a camera shot goes to
 * CutImageActivity for cropping, and its result is forwarded as this activity's own. Otherwise the
 * Finish button returns the selection, and a camera shot is rescaled in the background and then
 * returned at once.
 */
package com.dranefen.kaidianbao.ui.choose;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.IntentKey;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.model.PictureData;
import com.dranefen.kaidianbao.model.PictureFileListData;
import com.dranefen.kaidianbao.ui.choose.adapter.PhotoAlbumAdapter;
import com.dranefen.kaidianbao.ui.choose.adapter.PhotoItemAdapter;
import com.dranefen.kaidianbao.ui.mine.CutImageActivity;
import com.dranefen.kaidianbao.util.BitmapUtil;
import com.dranefen.kaidianbao.util.CompressPictureUtils;
import com.dranefen.kaidianbao.util.FetchPicture;
import com.dranefen.kaidianbao.util.PictureCommFunction;
import com.dranefen.kaidianbao.util.ResourceUtils;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.PhotoListPopupWindow;

import java.io.File;
import java.util.ArrayList;

public class NewChoosePhotoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {
	/**
	 * 导航条
	 */
	private NavBar mNavBar;
	/**
	 * 全部图片按钮
	 */
	private TextView mTxtAll;
	/**
	 * 完成按钮
	 */
	private TextView mTxtFinish;
	/**
	 * 数据容器
	 */
	private ArrayList<PictureData.PictureInfo> path;
	/**
	 * 底部布局
	 */
	private RelativeLayout bottom;
	/**
	 * 照片列表
	 */
	private GridView mGridView;
	/**
	 * 菜单弹出对话框
	 */
	private PhotoListPopupWindow menuWindow;
	/**
	 * 保存到数据容器
	 */
	private ArrayList<PictureData.PictureInfo> selpath;

	private PictureData pictureData;
	private ArrayList<PictureFileListData> pictureFileListDatas;
	private PhotoAlbumAdapter popadapter;
	private PhotoItemAdapter adapter;

	/**
	 * 最多可选多少张图片
	 */
	private int count;
	/**
	 * Shared with FetchPicture and every PhotoItemAdapter; callbacks arrive in handleMessage on
	 * the main thread.
	 */
	private Handler handler = new Handler(this);
	/**
	 * 等待框
	 */
	protected CustomProgressDialog waitDialog;

	/**
	 * 是否是头像
	 */
	private boolean isHeadIcon;
	/**
	 * Holds the path of the first selected picture or of the latest camera shot; it is returned
	 * under "path" and sent to the crop screen.
	 */
	private String imagepath;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_photo);
		mPageName="选择商品照片";
		findViewById();
		// Restores the camera target file saved in onSaveInstanceState, so a TAKEPHOTO result can
		// still be read after the activity was recreated.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("photoFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this process; the shot's path is needed when its result comes.
		if (mCurrentPhotoFile != null) {
			outState.putString("photoFile", mCurrentPhotoFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		unregiserListener();
		super.onDestroy();
	}

	private void unregiserListener() {
		// Adapters are detached before their fields are nulled, so the grid and popup drop their
		// references to them.
		menuWindow.setAdapter(null);
		mGridView.setAdapter(null);
		menuWindow = null;
		popadapter = null;
		adapter = null;
		handler = null;
		mGridView.setOnItemClickListener(null);
	}

	/**
	 * 控件实例化
	 */
	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mTxtAll = (TextView) findViewById(R.id.txt_name);
		mTxtFinish = (TextView) findViewById(R.id.txt_finish);
		bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		mGridView = (GridView) findViewById(R.id.grid_photo);
		waitDialog = new CustomProgressDialog(mContext);
		registerListener();
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		mNavBar.setTitle(R.string.newchoosephotoactivity_allpic);
		// count defaults to 0 when the extra is missing, and then takePicture always shows the
		// limit dialog.
		count = getIntent().getIntExtra("count", 0);
		isHeadIcon = getIntent().getBooleanExtra("isHeadIcon", false);// 是否为换为头像
		path = new ArrayList<PictureData.PictureInfo>();
		selpath = new ArrayList<PictureData.PictureInfo>();

		// Called from onCreate on the main thread, so this runs at once, and pictureFileListDatas
		// is filled before popadapter is built below.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pictureData = FetchPicture.fetch(mContext, handler);
				path = pictureData.pictureInfos;
				// 全部照片
				PictureFileListData data = new PictureFileListData();
				data.pictureInfos = path;
				data.setFileName(getString(R.string.newchoosephotoactivity_allpic));
				// 为了获取目录信息进行处理
				pictureFileListDatas = PictureCommFunction
						.getPictureFileLists(path);
				// The "all photos" entry sits at index 0, ahead of the per-folder lists, so the
				// album popup always has at least one entry.
				pictureFileListDatas.add(0, data);
				waitDialog.show();
			}
		});

		mGridView.setSelector(android.R.color.transparent);
		// 弹出框实例化
		menuWindow = new PhotoListPopupWindow(this, new Listener());
		// 弹出框的适配器
		popadapter = new PhotoAlbumAdapter(pictureFileListDatas, this);
		menuWindow.setAdapter(popadapter);
		// 50 dp converted to pixels; the grid starts with this much top padding.
		int padding = ResourceUtils.dpToPx(mContext, 50);
		mGridView.setPadding(0, padding, 0, 0);
		// Adjusts the padding by scroll state. At the top with content that fits, both top and
		// bottom get padding. When scrolled more than padding past the top, with more than padding
		// of content left below, all padding is removed. When within padding of the bottom, only
		// bottom padding is kept. When within padding of the top, only top padding is kept.
		// Returning false lets the grid handle the touch as usual.
		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getScrollY() == 0
						&& mGridView.getMeasuredHeight() == v.getHeight()) {
					mGridView.setPadding(0, padding, 0, padding);
				} else if (v.getScrollY() > padding
						&& mGridView.getMeasuredHeight() > v.getScrollY()
								+ v.getHeight() + padding) {
					mGridView.setPadding(0, 0, 0, 0);
				} else if (mGridView.getMeasuredHeight() < v.getScrollY()
						+ v.getHeight() + padding) {
					mGridView.setPadding(0, 0, 0, padding);
				} else if (mGridView.getMeasuredHeight() > 0
						&& v.getScrollY() < padding) {
					mGridView.setPadding(0, padding, 0, 0);
				}
				return false;
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set in onScroll when the last item comes into view, and read and reset in
			// onScrollStateChanged once scrolling goes idle.
			boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
					// When scrolling stops with the final item visible, bottom padding is added so
					// the last row is not flush with the edge.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						mGridView.setPadding(0, 0, 0, padding);
					} else {
						mGridView.setPadding(0, 0, 0, 0);
					}
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
				if (mGridView.getScrollY() > 0) {
					mGridView.setPadding(0, 0, 0, 0);
				} else {
					mGridView.setPadding(0, padding, 0, 0);
				}
				// This check runs after the scrollY one and overrides it, so top padding stays
				// only while item 0 is visible.
				if (view.getFirstVisiblePosition() == 0) {
					mGridView.setPadding(0, padding, 0, 0);
				} else {
					mGridView.setPadding(0, 0, 0, 0);
				}
			}
		});
		if (isHeadIcon) {
			mTxtFinish.setVisibility(View.GONE);
		} else {
			// Shows the selection limit, for example "(0/9)" when count is 9.
			mTxtFinish.setText(getString(R.string.finish) + "(0/" + count + ")");
		}
		LogManager.d("selectPath=" + selpath);
	}

	/**
	 * 监听器注册
	 */
	private void registerListener() {
		mNavBar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNavBar.registerRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, getString(R.string.cancel));
		mGridView.setOnItemClickListener(this);
		mTxtAll.setOnClickListener(this);
		mTxtFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (AppContext.isFastDoubleClick()) {
			return;
		}
		if (v == mTxtAll) {

			// The popup only opens when there is an album besides the "all photos" entry at index
			// 0.
			if (pictureFileListDatas.size() > 1) {
				menuWindow.showAsDropDown(bottom);
				menuWindow.update();
			}

		}

		else if (v == mTxtFinish) {
			Intent intent = new Intent();
			// Returns the current selection under "pathesList" and the first picture's path under
			// "path".
			intent.putExtra("pathesList", selpath);
			intent.putExtra("path", imagepath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Grid cell 0 is handled here as the camera entry; picking other cells is left to the
		// adapter through the handler.
		if (position == 0) {
			takePicture();
		}

	}

	/**
	 * 单击事件监听器
	 */
	class Listener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			menuWindow.dismiss();
			// Choosing an album replaces the grid adapter with one for that album's pictures. It
			// keeps the shared selpath list and passes the album's index in the popup.
			PictureFileListData data = (PictureFileListData) parent.getItemAtPosition(position);
			path = data.pictureInfos;
			mTxtAll.setText(data.getFileName());
			adapter = new PhotoItemAdapter(data.pictureInfos, selpath,
					NewChoosePhotoActivity.this, position, count, handler, isHeadIcon);
			mGridView.setAdapter(adapter);
			mNavBar.setTitle(data.getFileName());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		LogManager.d("what=" + msg.what);
		// The checks run in order, so a message with arg1 0 is handled as a selection update even
		// when its what is 0 and arg2 is 1.
		if (msg.what == -1) {
			// 获取照片完毕
			waitDialog.cancel();
			// A new empty selection starts once loading ends, and the first adapter shows the full
			// list at album index 0.
			selpath = new ArrayList<PictureData.PictureInfo>();
			adapter = new PhotoItemAdapter(path, selpath,
					NewChoosePhotoActivity.this, 0, count, handler, isHeadIcon);
			mGridView.setAdapter(adapter);
		} else if (msg.arg1 == 0) {
			// In a selection update, the bundle carries the selected list and what carries the
			// number of selected pictures shown on the Finish button. For example, what 3 with
			// count 9 reads "(3/9)".
			selpath = (ArrayList<PictureData.PictureInfo>) msg.getData().get("pathesList");
			if (selpath.size() > 0) {
				imagepath = selpath.get(0).getPhotoUrl();
				LogManager.d("path=" + selpath.get(0).getPhotoUrl());
			}
			LogManager.d("count=" + msg.what);
			if (msg.what > 0) {
				mTxtFinish.setEnabled(true);
				if (!isHeadIcon) {
					mTxtFinish.setText(String.format(getString(R.string.finish)
							+ "(%s/" + count + ")", msg.what));
				} else {
					// In head-icon mode, the first pick goes straight to cropping. The selection
					// is then cleared so the grid shows nothing selected.
					Intent intent = new Intent(NewChoosePhotoActivity.this,
							CutImageActivity.class);
					intent.putExtra("path", imagepath);
					// 为了剪切成头像
					startActivityForResult(intent, IntentKey.EDITPHOTO);
					selpath.clear();
					adapter.notifyDataSetChanged();
				}
			} else {
				mTxtFinish.setText(R.string.finish);
				mTxtFinish.setEnabled(false);
			}
		} else if (msg.what == 0 && msg.arg2 == 1) {
			takePicture();
		}
		return false;
	}

	/**
	 * 照相
	 */
	protected void takePicture() {
		try {
			// Checks the camera against the same limit as grid picks. For example, with count 9
			// and 9 already chosen, the dialog is shown instead of the camera.
			if (selpath.size() < count) {
				// Stored in a field because the camera app writes to this file, and
				// onActivityResult reads it back by the same path.
				mCurrentPhotoFile = new File(FileManager.manager.cameraDir(),
						getPhotoFileName());

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, IntentKey.TAKEPHOTO);
			} else {
				CustomAlertDialog dialog = new CustomAlertDialog(mContext);
				dialog.setMessage(String.format(
						mContext.getString(R.string.photoitemadapter_only_fmt),
						count));
				dialog.registerOnlyBtnStyle();
				dialog.show();
			}
		} catch (Exception e) {
			// Any exception while preparing or launching the camera, such as a missing permission,
			// ends in a toast instead of a crash.
			ToastManager.manager.show(mContext, "请检查是否有拍照权限");
		}

	}

	private String getPhotoFileName() {
		// Names the shot by the current time in milliseconds, for example 1000 gives "1000.jpg".
		return System.currentTimeMillis() + ".jpg";
	}

	/** 拍照的位置 */
	private File mCurrentPhotoFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == IntentKey.TAKEPHOTO) {
				// Relies on mCurrentPhotoFile being set from takePicture or restored in onCreate.
				imagepath = mCurrentPhotoFile.getPath();
				PictureData.PictureInfo pictureInfo = new PictureData.PictureInfo();
				// id -1 marks this entry as a camera shot and not one from the loaded list.
				pictureInfo.id = -1;
				pictureInfo.setPhotoUrl(imagepath);
				// 保存到原有的数据结构体中，
				selpath.add(pictureInfo);
				if (!isHeadIcon) {
					// 为了图片适应屏幕; the path goes back once the file is rewritten
					adjustImage(imagepath);
				} else {
					adapter.isHeadIcon = isHeadIcon;
					Intent EditPhotointent = new Intent(
							NewChoosePhotoActivity.this, CutImageActivity.class);
					EditPhotointent.putExtra("path", imagepath);
					// 为了剪切成头像
					startActivityForResult(EditPhotointent, IntentKey.EDITPHOTO);
					selpath.clear();
					adapter.notifyDataSetChanged();

				}

			} 
			else if (requestCode == IntentKey.EDITPHOTO) {
				// The crop screen's own intent, with its "path" extra, becomes this activity's
				// result.
				String filepath = data.getStringExtra("path");
				data.putExtra("path", filepath);
				setResult(RESULT_OK, data);
				finish();
			}
		}
		// Resets the adapter's head-icon flag after any result, including cancelled ones.
		if(adapter!=null){
			adapter.isHeadIcon = isHeadIcon;
		}
	}

	private void adjustImage(final String imagepath) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Decodes through CompressPictureUtils and writes the bitmap back over the same
				// file, then recycles it. All of this runs off the main thread.
				Bitmap bitmap = CompressPictureUtils.getBitmap(imagepath);
				BitmapUtil.saveBitmap(bitmap, imagepath);
				BitmapManager.recycleBitmap(bitmap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only after the file is rewritten does the selection, holding the camera shot, go
				// back to the caller under "pathesList".
				Intent intent = new Intent();
				intent.putExtra("pathesList", selpath);
				setResult(RESULT_OK, intent);
				finish();
			}
		}.execute();
	}
}
