/*
 * Runs a version check through CheckUpdateApi and turns the result into one of two UpdateListener
 * calls. Success, and a failure coded RestApi_UnCompatible, pass the API's updateInfo to update;
 * any other failure, an error, a timeout or a cancellation calls Noupdate. When no listener is
 * registered, results are dropped.
 */
package com.dranefen.kaidianbao.Interface;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.model.UpdateInfo;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.CheckUpdateApi;

public class KaiDianBaoUpdate implements BaseRestApi.BaseRestApiListener {

	private CheckUpdateApi updateVersionApi;

	public interface UpdateListener {
		public void update(UpdateInfo updateInfo);

		public void Noupdate();

	}

	private UpdateListener listener;

	public void registerListener(UpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Each call creates a new CheckUpdateApi and replaces the field, so only the latest request is
	 * referenced; this object is attached as its listener after call has started the request.
	 */
	public void checkVersion(int timeout) {
		updateVersionApi = new CheckUpdateApi();
		updateVersionApi.call(true, timeout);
		updateVersionApi.setListener(this);
	}

	@Override
	public void onSuccessed(BaseRestApi object) {
		if (listener != null) {
			updateVersionApi = (CheckUpdateApi) object;
			listener.update(updateVersionApi.updateInfo);
		}
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		// 强制更新
		if (code == RestApiCode.RestApi_UnCompatible && listener != null) {
			listener.update(updateVersionApi.updateInfo);
		} else if (listener != null) {
			listener.Noupdate();
		}
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		if (listener != null) {
			listener.Noupdate();
		}
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		if (listener != null) {
			listener.Noupdate();
		}
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		if (listener != null) {
			listener.Noupdate();
		}
	}
}
