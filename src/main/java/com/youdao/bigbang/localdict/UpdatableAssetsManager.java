/*
 * Resolves updatable resource files, grouped by type folder, either from the APK assets under
 * "updatable" or from a copy on external storage. A file comes from storage only when the
 * "updates_info" JSON in private SharedPreferences has a key for its type and the storage file
 * exists; otherwise the bundled asset is used. open, getString and getBaseURL all go through that
 * check. On the first construction while a preference flag is unset, the per-type storage folders
 * are deleted so older copies are not picked up.
 */
package com.youdao.bigbang.localdict;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.bigbang.env.Env;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatableAssetsManager {
	private static final String ASSETS_ROOT_DIR = "updatable";// 这个文件夹下装其他所有文件

	public static final String SDCARD_ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath().toString()
			+ "/Youdao/Dict/" + ASSETS_ROOT_DIR + "/";

	/**
	 * Files of the built-in type sit at the assets root and are never looked up on storage.
	 */
	public static final String TYPE_BUILT_IN_ASSETS = "built_in_assets";// 内置assets
	public static final String TYPE_UPDATABLE_OFFLINE_DICT = "offline_dict";// 离线词典
	public static final String TYPE_UPDATABLE_DICT_ESSENTIALS = "dict_essentials";// 词典资源
	public static final String TYPE_UPDATABLE_BASIC_PATCH = "basic_patch";// 基础Patch(def_word)
	public static final String TYPE_UPDATABLE_WEBFRONT = "webfront";// 前端页面

	/**
	 * Created eagerly, so the constructor, with its Env.context() read and first-run cleanup, runs
	 * when the class is first used.
	 */
	private static UpdatableAssetsManager instance = new UpdatableAssetsManager();

	private SharedPreferences mPreferences;

	public static UpdatableAssetsManager getInstance() {
		if (null == instance)
			instance = new UpdatableAssetsManager();
		return instance;
	}

	public UpdatableAssetsManager() {
		mPreferences = Env.context().getSharedPreferences(
				"com.youdao.dict.updator.assets", Context.MODE_PRIVATE);
		
		// isFirstTime stores false as it reads the flag, so this cleanup runs at most once until
		// preferences are cleared.
		if(isFirstTime("FirstTimeStartYoudaoDict_Key")){
			deleteSDCardFolderRecursively(new File(SDCARD_ROOT_DIR
					+ File.separator + TYPE_UPDATABLE_BASIC_PATCH));
			deleteSDCardFolderRecursively(new File(SDCARD_ROOT_DIR
					+ File.separator + TYPE_UPDATABLE_DICT_ESSENTIALS));
			deleteSDCardFolderRecursively(new File(SDCARD_ROOT_DIR
					+ File.separator + TYPE_UPDATABLE_OFFLINE_DICT));
			deleteSDCardFolderRecursively(new File(SDCARD_ROOT_DIR
					+ File.separator + TYPE_UPDATABLE_WEBFRONT));
		}
	}

	/**
	 * 是否优先使用assets下的文件
	 */
	public boolean needGetFromAssets(String type, String fileName) {
		// Stays true for the built-in type, unparseable JSON, the default empty object, a JSON
		// without this type's key, or a missing storage file; e.g. updates_info {"webfront":1}
		// with the file present on storage gives false for type webfront.
		boolean needGetFromAssets = true;
		if (!TYPE_BUILT_IN_ASSETS.equals(type)) {
			String json = mPreferences.getString("updates_info",
					"{}");
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					int lenth = obj.length();
					if (lenth > 0 && obj.has(type)) {
						File fileInSDCard = new File(
								getFilePathInSDCard(type, fileName));
						needGetFromAssets = !fileInSDCard.exists();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return needGetFromAssets;
	}

	/**
	 * 判断是否是第一次启动之有道词典.
	 * 
	 * @param key
	 * @return 是否是第一次启动
	 */
	private boolean isFirstTime(final String key) {
		// Returns the stored flag, true when absent, and writes false with a synchronous commit,
		// so later calls with the same key return false.
		boolean firstTime = mPreferences.getBoolean(key, true);
		mPreferences.edit().putBoolean(key, false).commit();
		return firstTime;
	}

	private String getFilePathInSDCard(final String type, final String fileName) {
		return SDCARD_ROOT_DIR + type + File.separator + fileName;
	}

	private String getFilePathInAssets(final String type, final String fileName) {
		String path;
		if (type.equals(TYPE_BUILT_IN_ASSETS)) {
			path = fileName;
		} else {
			path = ASSETS_ROOT_DIR + File.separator + type + File.separator
					+ fileName;
		}
		return path;
	}

	/**
	 * Depth-first: files and subfolders go before the folder itself, because File.delete removes
	 * only empty directories.
	 */
	private void deleteSDCardFolderRecursively(File dir) {
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File child = new File(dir, children[i]);
				if (child.isDirectory()) {
					deleteSDCardFolderRecursively(child);
				} else {
					if (child.exists())
						child.delete();
				}
			}
			dir.delete();
		}
	}

	/**
	 * Clears and recreates dest, then mirrors the asset tree; an asset path that lists children is
	 * recursed into as a folder, and any other entry is copied as a file.
	 */
	private void copyAssetsIntoSDCardRecursively(String assetsDir, String dest)
			throws IOException {
		AssetManager assetsManager = Env.context().getAssets();
		String[] names = assetsManager.list(assetsDir);

		// 清空并重建目标目录
		File sdBaseDir = new File(dest);
		deleteSDCardFolderRecursively(sdBaseDir);
		sdBaseDir.mkdirs();

		for (String name : names) {
			String assetsInnerDir = assetsDir + File.separator + name;
			String second = dest + File.separator + name;
			File baseDirOrFile = new File(assetsInnerDir);
			String[] innerNames = assetsManager.list(assetsInnerDir);
			if (innerNames != null && innerNames.length > 0) {
				copyAssetsIntoSDCardRecursively(assetsInnerDir, second);
			} else {
				copyAssetsIntoSDCard(assetsInnerDir, second);
			}
		}
	}

	private void copyAssetsIntoSDCard(String in, String out) throws IOException {
		AssetManager assetsManager = Env.context().getAssets();
		InputStream is = new BufferedInputStream(assetsManager.open(in));
		File fileOut = new File(out);
		OutputStream os = new BufferedOutputStream(new FileOutputStream(fileOut));
		// Copies in 1 KB chunks until read returns -1 at end of stream.
		byte[] bytes = new byte[1024];
		int writeBytes = 0;
		while ((writeBytes = is.read(bytes)) != -1) {
			os.write(bytes, 0, writeBytes);
		}
		is.close();
		os.flush();
		os.close();
	}

	/**
	 * Copies a whole type folder from assets/updatable/<type> to the matching storage folder.
	 */
	private void copyAssetsIntoSDCard(final String type) throws IOException {
		final String baseDir_assets = ASSETS_ROOT_DIR + File.separator + type;
		final String baseDir_sd = SDCARD_ROOT_DIR + type;

		copyAssetsIntoSDCardRecursively(baseDir_assets, baseDir_sd);
	}

	/**
	 * 通过type获得可更新文件的基础URL(包括assets和sd两种情况).
	 * 
	 * @param type
	 *            文件类型
	 * @param fileName
	 *            文件名（不包括上级目录）
	 * @return baseUrl or baseDir
	 */
	public String getBaseURL(String type, String fileName) {
		String finalBaseUrl;
		if (needGetFromAssets(type, fileName)) {
			finalBaseUrl = "file:///android_asset/" + ASSETS_ROOT_DIR
					+ File.separator + type + File.separator;
		} else {
			finalBaseUrl = "file:///sdcard/Youdao/Dict/" + ASSETS_ROOT_DIR
					+ "/" + type + "/";
		}
		return finalBaseUrl;
	}

	public InputStream open(String type, String fileName) throws IOException {
		// The assets path is built first so it can serve as the fallback if the storage file is
		// gone after the check.
		String realName = getFilePathInAssets(type, fileName);
		InputStream inputStream;
		if (needGetFromAssets(type, fileName)) {
			inputStream = Env.context().getAssets().open(realName);
		} else {
			File realFile = new File(getFilePathInSDCard(type, fileName));
			if (realFile.exists()) {
				inputStream = new FileInputStream(realFile);
			} else {
				inputStream = Env.context().getAssets().open(realName);
			}
		}
		return inputStream;
	}

	public String getString(String type, String filename) {
		String value = null;
		try {
			InputStream is = open(type, filename);
			// Sizes the buffer from available() and fills it with one read, decoding with the
			// platform default charset; an IOException leaves the result null.
			byte[] temp = new byte[is.available()];
			is.read(temp);
			is.close();
			value = new String(temp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
}
