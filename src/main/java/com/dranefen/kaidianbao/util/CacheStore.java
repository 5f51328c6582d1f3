package com.dranefen.kaidianbao.util;

import android.util.LruCache;

import com.dranefen.kaidianbao.helper.FileManager;

import org.droidparts.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte cache of picture thumbnails: an in-memory LRU in front of one file per key under the image
 * cache directory, so entries survive a restart. get returns null on a miss.
 */
public class CacheStore {
	private static CacheStore persistent;

	/**
	 * sizeOf returns byte counts, so the limit is 4 MiB of thumbnail data.
	 */
	private final LruCache<String, byte[]> memory = new LruCache<String, byte[]>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};
	private final File dir;

	private CacheStore(File dir) {
		this.dir = dir;
	}

	public static synchronized CacheStore persistentStore() {
		if (persistent == null) {
			// Created once on first use; the lock gives every thread the same instance.
			persistent = new CacheStore(new File(FileManager.manager.imageCatchDir(), "thumbs"));
		}
		return persistent;
	}

	public synchronized Object get(String key) {
		byte[] value = memory.get(key);
		File file = new File(dir, key);
		// A disk hit is put back into memory; an unreadable file is deleted so it misses next
		// time.
		if (value == null && file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				value = IOUtils.readToByteArray(in);
				memory.put(key, value);
			} catch (Exception e) {
				file.delete();
			} finally {
				IOUtils.silentlyClose(in);
			}
		}
		return value;
	}

	/** A null value is not stored. */
	public synchronized void put(String key, byte[] value) {
		if (value == null) {
			return;
		}
		memory.put(key, value);
		OutputStream out = null;
		try {
			dir.mkdirs();
			// The key becomes the file name, so it must be a single valid file name.
			out = new FileOutputStream(new File(dir, key));
			out.write(value);
		} catch (Exception e) {
			// A failed write removes the file but keeps the memory entry.
			new File(dir, key).delete();
		} finally {
			IOUtils.silentlyClose(out);
		}
	}
}
