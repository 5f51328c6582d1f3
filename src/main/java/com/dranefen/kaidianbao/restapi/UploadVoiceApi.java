/*
 * Uploads an audio file the same way as the picture upload, but without any preprocessing. The
 * path given to the constructor is read whole into memory and sent as the request body. On
 * success, the name returned by the server is kept in the public filename field. The constructor
 * parameter called filename becomes the private path; the public field of the same name holds only
 * the server's answer.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class UploadVoiceApi extends BaseRestApi {
	
	private String file;
	public String filename;
	
	public UploadVoiceApi(String filename) {
		super(UrlHelper.getUploadAudioUrl());
		this.file = filename;
	}
	
	@Override
	public void call(boolean async) {
		// Uses the same 60000 second argument as the picture upload.
		call(async, 60000);
	}
	
	@Override
	protected InputStream requestStream() {
		byte[] bytes = null;
		File myfile = new File(file);

		// A missing file throws Error rather than an Exception.
		if (!myfile.exists()) {
			throw new Error();
		}
		try {
			InputStream inStream = new FileInputStream(file);
			bytes = new byte[(int) myfile.length()];
			int read = 0, n;
			// Reads until the buffer is full or the stream ends; a short read just moves the
			// offset forward.
			while (read < bytes.length && (n = inStream.read(bytes, read, bytes.length - read)) != -1) {
				read += n;
			}
			inStream.close();
		} catch (Exception e) {
		}
		return new ByteArrayInputStream(bytes);
	}
	
	@Override
	protected boolean parseResponseData(String responseString) {
		if(this.code != RestApiCode.RestApi_OK){
			return false;
		}
		try{
			JSONObject json = new JSONObject(responseString);
			// The returned name comes from the reply's "amount" field.
			filename = JsonHelper.getString(json, "amount");
			return true;
		} catch (Exception ex){
			// An unparseable reply counts as failure, and filename keeps its previous value.
			return false;
		}
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.GpsAudioFileSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.GpsAudioFileFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.GpsAudioFileError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.GpsAudioFileTimeout;
	}
}
