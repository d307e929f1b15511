/*
 * Extracts a zip archive into the BBEnglish directory on external storage and reports progress to
 * the task's Handler. run passes the archive path and an observer to ZipUtils.unzipFile. The
 * observer turns each callback into a Message with one of the TYPE_ constants in arg1 and the task
 * id in arg2. The file count, the remaining count or the file name goes into its Bundle under the
 * KEY_ constants. A false result sends TYPE_UNZIP_FILE_ERROR.
 */
package com.youdao.bigbang.task;

import android.os.Bundle;
import android.os.Message;

import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.ZipUtils;

public class UnzipTask extends YTask {
	private String mFileDirectory = null;
	
	/**
	 * These arg1 values differ from YTask.NORMAL_ERROR (-1) and from the runner's begin and end
	 * types (20000, 20001), so a receiver can switch on arg1 alone.
	 */
	public static final int TYPE_UNZIP_FILE_NUM = 100;
	public static final int TYPE_UNZIP_FILE_DONE = 101;
	public static final int TYPE_UNZIP_FILE_ERROR = 102;
	public static final int TYPE_UNZIP_FILE_UNZIP = 103;
	public static final int TYPE_UNZIP_TASK_FINISH = 104;
	
	public static final String KEY_UNZIP_FILE_NUM = "unzip-file-num";
	public static final String KEY_UNZIP_FILE_LEFT = "unzip-file-left";
	public static final String KEY_UNZIP_FILE_NAME = "unzip-file-name";

	public UnzipTask(int id, String directory) {
		super(id);
		mFileDirectory = directory;
	}
	
	/**
	 * Takes effect only if called before run reads the path.
	 */
	public void setDirectory(String directory) {
		mFileDirectory = directory;
	}

	@Override
	public void run() {
	    
		boolean result = ZipUtils.unzipFile(mFileDirectory, FileUtils.toSDCardPath("/BBEnglish/"), true, mObserver);
	    
		if (!result) {
			// report error
			Message msg = createMsg(TYPE_UNZIP_FILE_ERROR);
			sentMsg(msg);
		}
	}
	
	private ZipUtils.UnzipObserver mObserver = new ZipUtils.UnzipObserver(){

		@Override
		public void unzipFilesNum(int num) {
			Message msg = createMsg(TYPE_UNZIP_FILE_NUM);
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_UNZIP_FILE_NUM, num);
			msg.setData(bundle);
			sentMsg(msg);
		}

		@Override
		public void unzipFileDone(int leftNum) {
			Message msg = createMsg(TYPE_UNZIP_FILE_DONE);
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_UNZIP_FILE_LEFT, leftNum);
			msg.setData(bundle);
			sentMsg(msg);
		}

		@Override
		public void unzipFile(String fileName) {
			Message msg = createMsg(TYPE_UNZIP_FILE_UNZIP);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_UNZIP_FILE_NAME, fileName);
			msg.setData(bundle);
			sentMsg(msg);
		}

		@Override
		public void taskFinished() {
			// The finish message is queued before toEngineModelPath runs, so the receiver may
			// handle it before that call completes.
			Message msg = createMsg(TYPE_UNZIP_TASK_FINISH);
			sentMsg(msg);
			FileUtils.toEngineModelPath("");
		}
		
	};
}
