/*
 * Base class for background work: subclasses implement run, and all of them report through
 * Messages built by createMsg, with the type in arg1 and the task id in arg2. sentMsg drops a
 * message silently when no Handler has been set.
 */
package com.youdao.bigbang.task;

import android.os.Handler;
import android.os.Message;

public abstract class YTask {
	private Handler mHandler = null;
	private int mId = 0;
	
	public static final int NORMAL_ERROR = -1;
	
	public YTask(int id) {
		mId = id;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public Handler getHandler() {
		return mHandler;
	}

	public void sentMsg(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	public Message createMsg(int type) {
		Message msg = new Message();
		msg.arg1 = type;
		msg.arg2 = getId();
		
		return msg;
	}

	public void sentNormalError() {
		sentMsg(createMsg(NORMAL_ERROR));
	}
	
	public abstract void run();
}
