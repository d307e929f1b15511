/*
 * Unless the context is null or BigBangApplication.isFirstTime returns true, calls
 * FileUtils.toEngineModelPath with an empty string and discards the result.
 */
package com.youdao.bigbang.task;

import android.content.Context;

import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.util.FileUtils;

public class InitEvaluationEngineTask extends YTask {
	
	private Context mContext = null;

	public InitEvaluationEngineTask(Context context, int id) {
		super(id);
		mContext = context;
	}
	
	@Override
	public void run() {
		if (null == mContext) {
			return;			
		}
		if(BigBangApplication.isFirstTime(mContext)){
			return;
		}
		
		FileUtils.toEngineModelPath("");
	}
}
