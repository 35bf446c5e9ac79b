package com.zenririo.dpanda.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.zenririo.dpanda.util.DPLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap cache on disk, limited in size, usable as Volley's image cache.
 * Each entry is the PNG file "entryName.0" in the cache folder; the entry name is
 * the MD5 of the key, or the key itself when it is not hashed.
 */
public class DPDiskImageCache implements ImageLoader.ImageCache {
	private static final String ENTRY_SUFFIX = ".0";
	private final File mDir;
	private final long mMaxBytes;
	
	/**
	 * @param   context                     Context
	 * @param   folder                      Name of the folder in the app cache dir
	 * @param   maxBytes                    Maximum total size of the cached entries
	 */
	public DPDiskImageCache(Context context, String folder, int maxBytes) {
		mDir = DPUtilCache.getDiskCacheDir(context, folder);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		mMaxBytes = maxBytes;
	}
	
	/**
	 * Tells whether there is an entry for the key (hashed).
	 */
	public synchronized boolean containsKey(String key) {
		return getEntryFile(key, true).isFile();
	}
	
	/**
	 * Gets the bitmap for the key (hashed), or null when missing or undecodable.
	 */
	@Override
	public synchronized Bitmap getBitmap(String key) {
		File file = getEntryFile(key, true);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	/**
	 * Stores the bitmap for the key (hashed).
	 */
	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		putBitmap(key, bitmap, true);
	}
	
	/**
	 * Stores the bitmap as PNG.
	 *
	 * @param   key                         Entry key
	 * @param   bitmap                      Bitmap to store
	 * @param   hashKey                     true to name the entry with the MD5 of the key,
	 *                                      false to name it with the key itself (must then
	 *                                      be a valid file name)
	 */
	public synchronized void putBitmap(String key, Bitmap bitmap, boolean hashKey) {
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		File file = getEntryFile(key, hashKey);
		boolean written = false;
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DPLog.w(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DPLog.w(e);
				}
			}
		}
		if (written) {
			trimToSize(file);
		} else {
			file.delete();
		}
	}
	
	private File getEntryFile(String key, boolean hashKey) {
		String name = hashKey ? DPUtilCache.generateKeyFromUrl(key) : key;
		return new File(mDir, name + ENTRY_SUFFIX);
	}
	
	/**
	 * Deletes the least recently modified entries (the new one last) while the entries
	 * take more than the maximum size. Other files in the folder are left alone.
	 */
	private void trimToSize(File newEntry) {
		File[] entries = mDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(ENTRY_SUFFIX);
			}
		});
		if (entries == null) {
			return;
		}
		long total = 0;
		final Map<File, Long> modified = new HashMap<>();
		for (File entry : entries) {
			total += entry.length();
			modified.put(entry, entry.equals(newEntry) ? Long.MAX_VALUE : entry.lastModified());
		}
		if (total <= mMaxBytes) {
			return;
		}
		Arrays.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long l = modified.get(lhs);
				long r = modified.get(rhs);
				return l < r ? -1 : (l == r ? 0 : 1);
			}
		});
		for (int i = 0; i < entries.length && total > mMaxBytes; i++) {
			long length = entries[i].length();
			if (entries[i].delete()) {
				total -= length;
			}
		}
	}
}
