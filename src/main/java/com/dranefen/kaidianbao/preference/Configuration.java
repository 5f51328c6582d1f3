/*
 * Reads and writes single string values in a properties file named login.properties under the
 * app's private files directory. Every get and put reloads the whole file into a fresh Properties,
 * and put writes every entry back, so the file is the only lasting state and the field p holds
 * just the last loaded copy.
 */
package com.dranefen.kaidianbao.preference;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Configuration {
	private Properties p;
	private Context context;

	public Configuration(Context context) {
		this.context = context;
	}

	public String get(String key) {
		p = new Properties();
		try {
			String PROP_PATH = context.getFilesDir().getAbsolutePath();
			InputStream in = new FileInputStream(PROP_PATH + "/login.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {

		}
		// If the file is missing or unreadable, the failure is swallowed and the empty Properties
		// returns null for any key.
		return p.getProperty(key);

	}

	public void put(String key, String value) {
		p = new Properties();
		String PROP_PATH = context.getFilesDir().getAbsolutePath();
		try {
			InputStream in = new FileInputStream(PROP_PATH + "/login.properties");
			// 从输入流中读取属性列表（键和元素对）
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed read still goes on, so a missing file is created holding only this one pair; a
		// failed write is rethrown unchecked.
		p.setProperty(key, value);
		try {
			OutputStream fos = new FileOutputStream(PROP_PATH + "/login.properties");
			p.store(fos, null);
			fos.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
