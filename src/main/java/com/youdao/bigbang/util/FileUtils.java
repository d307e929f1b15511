package com.youdao.bigbang.util;

import android.content.Context;
import android.os.Environment;

import com.youdao.bigbang.constant.PreferenceConsts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Paths and file helpers. The app keeps its files under BBEnglish/ on external storage:
 * data/&lt;level&gt;/&lt;mission&gt;/ for lesson data, json/ for lesson images, temp/ for downloads,
 * recordings and shared images, engine_model/htk/conf/ for the speech engine model.
 */
public class FileUtils {

	private static final String TEMP_DIR = "BBEnglish/temp/";
	private static final String DATA_DIR = "BBEnglish/data/";
	private static final String JSON_DIR = "BBEnglish/json/";
	private static final String ENGINE_MODEL_DIR = "BBEnglish/engine_model/";
	private static final String HTK_CONF_DIR = ENGINE_MODEL_DIR + "htk/conf/";

	/**
	 * "BBEnglish/x" or "/BBEnglish/x" gives &lt;external storage&gt;/BBEnglish/x.
	 */
	public static String toSDCardPath(String path) {
		String root = formatPath(Environment.getExternalStorageDirectory().getAbsolutePath());
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return root + path;
	}

	public static String toClientTempPath(String name) {
		return toSDCardPath(TEMP_DIR + name);
	}

	public static String toHtkConfPath(String name) {
		return toSDCardPath(HTK_CONF_DIR + name);
	}

	/**
	 * Also makes the engine model folder when it is missing.
	 */
	public static String toEngineModelPath(String name) {
		new File(toSDCardPath(ENGINE_MODEL_DIR)).mkdirs();
		return toSDCardPath(ENGINE_MODEL_DIR + name);
	}

	/**
	 * Adds a trailing "/" when missing.
	 */
	public static String formatPath(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * The asset as UTF-8 text, or null when it cannot be read.
	 */
	public static String readFromAssetsFile(Context context, String path) {
		try {
			return readStream(context.getAssets().open(path));
		} catch (IOException e) {
			Logger.e(FileUtils.class, "cannot read asset " + path);
			return null;
		}
	}

	/**
	 * The file at the absolute path as UTF-8 text, or null when it cannot be read.
	 */
	public static String readFromSDCardFile(Context context, String path) {
		try {
			return readStream(new FileInputStream(path));
		} catch (IOException e) {
			Logger.e(FileUtils.class, "cannot read " + path);
			return null;
		}
	}

	/**
	 * Writes content to rel, a path under external storage such as "BBEnglish/test.html" (as toSDCardPath takes it),
	 * and returns the absolute path, or null on failure.
	 */
	public static String saveAsFileAtSDCard(String content, String rel) {
		String path = toSDCardPath(rel);
		try {
			new File(path).getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(path);
			try {
				os.write(content.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the stream to the file at path, making its folder, and closes the stream.
	 */
	public static void copyFile(InputStream in, String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		OutputStream os;
		try {
			os = new FileOutputStream(path);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			copy(in, os);
		} finally {
			in.close();
			os.close();
		}
	}

	/**
	 * Copies src into the folder dir under its own name.
	 */
	public static void copyFile(File src, String dir) throws IOException {
		copyFile(new FileInputStream(src), formatPath(dir) + src.getName());
	}

	/**
	 * Moves what the zip of that name in temp/ unpacked (the folder of the same base name) into
	 * BBEnglish/json/, where the lesson images are read from.
	 */
	public static void copyFile(String zipName) throws IOException {
		copyDir(new File(toClientTempPath(baseName(zipName))), new File(toSDCardPath(JSON_DIR)));
	}

	/**
	 * temp/&lt;name&gt;/ (an unpacked mission zip) goes to data/&lt;level&gt;/&lt;name&gt;/.
	 */
	public static void copyMissionData(String level, String name) throws IOException {
		copyDir(new File(toClientTempPath(name)), new File(toSDCardPath(DATA_DIR + level + "/" + name)));
	}

	/**
	 * temp/&lt;name&gt;/ (an unpacked level zip, one folder per mission) goes to data/&lt;name&gt;/.
	 */
	public static void copyLevelData(String name) throws IOException {
		copyDir(new File(toClientTempPath(name)), new File(toSDCardPath(DATA_DIR + name)));
	}

	/**
	 * Deletes the downloaded zip temp/&lt;zipName&gt; and the folder it unpacked to.
	 */
	public static void clearDownDir(String zipName) {
		new File(toClientTempPath(zipName)).delete();
		delDir(toClientTempPath(baseName(zipName)));
	}

	/**
	 * Deletes the downloaded file temp/&lt;name&gt;.
	 */
	public static void clearDownFile(String name) {
		new File(toClientTempPath(name)).delete();
	}

	/**
	 * Deletes the recordings left in temp/.
	 */
	public static void clearTrash() {
		File[] files = new File(toClientTempPath("")).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (f.isFile() && (name.endsWith(".wav") || name.endsWith(".mp3"))) {
				f.delete();
			}
		}
	}

	/**
	 * Deletes the folder and all it holds (or the file).
	 */
	public static void delDir(String path) {
		delete(new File(path));
	}

	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * Total bytes of the files under dir.
	 */
	public static long getDirSize(File dir) {
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/**
	 * Unpacks the zip into dir, keeping its folders, through ZipUtils.unzipFile; bufferSize is the
	 * callers' and not needed there.
	 */
	public static void decompress(File zip, File dir, int bufferSize) throws IOException {
		if (!ZipUtils.unzipFile(zip.getPath(), dir.getPath(), true, null)) {
			throw new IOException("cannot unzip " + zip);
		}
	}

	/**
	 * Fetches the splash ad image on a worker thread into temp/, then records its URL and path in
	 * the preferences the splash screen reads.
	 */
	public static void downloadAdPic(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = toClientTempPath("splash_ad_" + Integer.toHexString(url.hashCode()) + ".png");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					try {
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							return;
						}
						copyFile(conn.getInputStream(), path);
					} finally {
						conn.disconnect();
					}
					PreferenceUtil.putString(PreferenceConsts.LAST_CACHED_SPLASH_AD_PATH, path);
					PreferenceUtil.putString(PreferenceConsts.SPLASH_AD_STORED_IMAGE_URL, url);
				} catch (IOException e) {
					Logger.e(FileUtils.class, "splash ad download failed: " + e);
				}
			}
		}).start();
	}

	private static String baseName(String zipName) {
		return zipName.endsWith(".zip") ? zipName.substring(0, zipName.length() - 4) : zipName;
	}

	private static void copyDir(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			File[] files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					copyDir(f, new File(dst, f.getName()));
				}
			}
		} else if (src.isFile()) {
			copyFile(new FileInputStream(src), dst.getAbsolutePath());
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
