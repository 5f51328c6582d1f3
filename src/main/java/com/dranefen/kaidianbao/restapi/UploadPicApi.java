/*
 * Uploads a picture as the raw request body and, on success, keeps the name returned by the server
 * in the public filename field. requestStream first passes the path through PictureUtil.cutPic and
 * stores the result in place of the old path. It then reads that whole file into memory and
 * returns it as a byte stream. call(boolean) forwards to the two-argument call with 60000 as the
 * second argument, the same value the voice upload uses.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.util.PictureUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class UploadPicApi extends BaseRestApi {

	private String file;
	/**
	 * Set by parseResponseData from the reply's "amount" field; stays null until a reply parses
	 * successfully.
	 */
	public String filename;
	
	public UploadPicApi(String file) {
		super(UrlHelper.getUploadPicUrl());
		this.file = file;
	}
	
	@Override
	public void call(boolean async) {
		call(async, 60000);
	}
	
	@Override
	protected InputStream requestStream() {
		byte[] bytes = null;
		// The stored path is overwritten, so calling requestStream again runs cutPic on its own
		// earlier output.
		file = PictureUtil.cutPic(file);
		File myfile = new File(file);

		// A missing file throws Error, which is not an Exception, so callers that catch Exception
		// will not stop it.
		if (!myfile.exists()) {
			throw new Error();
		}
		try {
			InputStream inStream = new FileInputStream(file);
			// The buffer size comes from the file length cast to int. The loop is needed because
			// one read may return fewer bytes than asked: a 10000-byte file read as 4096, 4096 and
			// 1808 ends with read equal to 10000.
			bytes = new byte[(int) myfile.length()];
			int read = 0, n;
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
		// Any non-OK code fails at once, without parsing the body.
		if(this.code != RestApiCode.RestApi_OK){
			return false;
		}
		try{
			JSONObject json = new JSONObject(responseString);
			filename = JsonHelper.getString(json, "amount");
			return true;
		} catch (Exception ex){
			return false;
		}
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.GpsUpFileSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.GpsUpFileFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.GpsUpFileError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.GpsUpFileTimeout;
	}
}
