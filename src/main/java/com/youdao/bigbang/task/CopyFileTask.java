/*
 * Replaces BBEnglish/web.zip on external storage with the web.zip bundled in the app assets, as a
 * YTask. An existing file is first renamed to a timestamped name and then deleted; I/O errors are
 * only printed.
 */
package com.youdao.bigbang.task;

import android.content.Context;

import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.Logger;

import java.io.File;
import java.io.IOException;

public class CopyFileTask extends YTask {
	private Context mContext = null;

	public CopyFileTask(Context context, int id) {
		super(id);
		mContext = context;
	}

	@Override
	public void run() {
		if (null == mContext) {
			return;
		}
		try {
			File toWeb = new File(FileUtils.toSDCardPath("BBEnglish/web.zip"));
			if(toWeb.exists()) {
				File rename = new File(FileUtils.toSDCardPath("BBEnglish/web" + System.currentTimeMillis() + ".zip"));
				// The old file is deleted only if the rename succeeds; otherwise it stays and the
				// copy is written to the same path.
				if(toWeb.renameTo(rename)) {
					rename.delete();
				}
			}
			FileUtils.copyFile(mContext.getAssets().open("web.zip"), FileUtils.toSDCardPath("BBEnglish/web.zip"));
			Logger.d(mContext, "CopyFileTask finished!");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
