/*
 * Runs as its own thread. A GET with connect and read timeouts streams the body into a ".part"
 * file beside the target, which is then renamed onto the target. Any non-200 status, I/O error or
 * failed rename ends in the catch, which deletes the part file.
 */
package com.dranefen.kaidianbao.helper;

import android.net.Uri;

import com.dranefen.kaidianbao.constant.AppConstant;

import org.droidparts.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into dirPath under its last path segment. The file is replaced only by a
 * complete download; failures are only logged.
 */
public class DownloaderFileHelper extends Thread {
	private final String url;
	private final String dirPath;

	public DownloaderFileHelper(String url, String dirPath) {
		this.url = url;
		this.dirPath = dirPath;
	}

	@Override
	public void run() {
		// The name comes from the last path segment, so ".../img/a.png?x=1" is saved as "a.png"
		// and the query is dropped.
		File file = new File(dirPath, Uri.parse(url).getLastPathSegment());
		File part = new File(dirPath, file.getName() + ".part");
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AppConstant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(AppConstant.CONNECTION_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// The directory is made only after a 200 response, so a failed request creates nothing
			// on disk.
			new File(dirPath).mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			IOUtils.copy(in, out);
			// The stream is closed before the rename, so every byte is written out before the part
			// file takes the target's name.
			out.close();
			if (!part.renameTo(file)) {
				throw new Exception("cannot rename " + part);
			}
		} catch (Exception e) {
			LogManager.e("DownloaderFileHelper", url + ": " + e);
			part.delete();
		} finally {
			IOUtils.silentlyClose(in, out);
		}
	}
}
