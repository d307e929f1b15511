package com.youdao.bigbang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps from the network, assets, files, and the temp/ folder. Readers return null when the
 * image cannot be had.
 */
public class PicUtils {

	private static final String ASSETS_PREFIX = "assets://";

	/**
	 * Blocking download; call it off the main thread.
	 */
	public static Bitmap getBitmapByUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				return BitmapFactory.decodeStream(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Logger.e(PicUtils.class, "cannot fetch " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Saves the bitmap as temp/&lt;name&gt; in PNG.
	 */
	public static void savePngAtTemp(Bitmap bitmap, String name) {
		File file = new File(FileUtils.toClientTempPath(name));
		file.getParentFile().mkdirs();
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			Logger.e(PicUtils.class, "cannot save " + file + ": " + e);
		}
	}

	public static Bitmap getBitmapFromTemp(String name) {
		return getBitmapFromSDCard(FileUtils.toClientTempPath(name));
	}

	public static boolean hasUserPhoto(String name) {
		return new File(FileUtils.toClientTempPath(name)).exists();
	}

	public static Bitmap getBitmapFromSDCard(String path) {
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	public static Bitmap getPngBitmap(String path) {
		return getBitmapFromSDCard(path);
	}

	/**
	 * path is an asset path, with or without a leading "assets://".
	 */
	public static Bitmap readBmpFromAsset(Context context, String path) {
		if (path.startsWith(ASSETS_PREFIX)) {
			path = path.substring(ASSETS_PREFIX.length());
		}
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e(PicUtils.class, "cannot read asset " + path);
			return null;
		}
	}
}
