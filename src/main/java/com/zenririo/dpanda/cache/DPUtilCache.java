package com.zenririo.dpanda.cache;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache utils.
 */
public class DPUtilCache {
	/**
	 * Gets the cache directory with the given name in the application cache dir.
	 * The directory is not created.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}
	
	/**
	 * Gets a key that is a valid file name for the URL (lower-case hex MD5 of it).
	 */
	public static String generateKeyFromUrl(String url) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
		byte[] hash = digest.digest(url.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
