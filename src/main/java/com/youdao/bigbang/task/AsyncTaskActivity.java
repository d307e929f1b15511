package com.youdao.bigbang.task;

import android.os.Handler;
import android.os.Message;

import com.youdao.bigbang.activity.AnalyticsBaseActivity;
import com.youdao.bigbang.util.Logger;

public class AsyncTaskActivity extends AnalyticsBaseActivity {
	/**
	 * One runner shared by every activity instance; each submission still starts its own thread.
	 */
	private static final YTaskRunner TASK_RUNNER = new YTaskRunner();
	
	/**
	 * Created with no Looper argument, so it binds to the thread building the activity and task
	 * messages reach onTaskReport there.
	 */
	private final Handler mMainHandler = new Handler() {
		// handleMessage() for Thread in YTask, all operations cannot
		// touch UI elements directly, that's the way to notify UI changing
		@Override
		public void handleMessage(Message msg) {
			onTaskReport(msg);
		}
	};
	
	protected void runTask(YTask task) {
		if (task != null) {
			task.setHandler(mMainHandler);
			TASK_RUNNER.runTask(task);
		}
	}
	
	protected void runTasks(YTask[] tasks) {
		if (tasks != null) {
			for (int n = 0, count = tasks.length; n < count; n++) {
				if (tasks[n] != null) {
					tasks[n].setHandler(mMainHandler);
				}
			}
			// All tasks in the array run one after another on a single worker thread.
			TASK_RUNNER.runTaskQueue(tasks);
		}
	}
	
	/**
	 * Subclasses read arg1 for the message type and arg2 for the task id.
	 */
	protected void onTaskReport(Message msg) {
		if (msg.arg1 == YTask.NORMAL_ERROR) {
			// common error handler process
			Logger.e(this, "error occurred when execute YTask");
		}
	}
}
