package com.youdao.bigbang.task;

public class YTaskRunner {

	/*
	 * YTaskRunner class, which provides methods to run tasks serially in a secondary thread.
	 * The runner itself does not report any final result of running tasks, instead it
	 * sends begin/end messages for each task, which tell whether the task is running
	 * and whether it has finished.
	 * 
	 * Task IDs are not checked for overlap, so callers need to guarantee
	 * all task IDs are different.
	 * The runner cannot abort tasks.
	 * A task SHOULD NOT modify UI directly, as tasks run in a secondary thread.
	 * 
	 * NOTICE:
	 * 
	 * Every call to runTask or runTaskQueue starts a new thread, even for a task object
	 * that is already running, so callers must make sure a task is not submitted twice.
	 */
	public static class TaskMsgType {
		/**
		 * Fields are public, static and not final. These types arrive in arg1 around every task.
		 */
		public static int TYPE_TASK_TYPE_BEGIN = 20000;
		public static int TYPE_TASK_TYPE_END = 20001;
	}
	
	/**
	 * One thread per submitted array.
	 */
	private class TaskThread extends Thread {
		private YTask[] mTasks = null;
		
		public TaskThread(YTask[] data) {
			mTasks = data;
		}
		
		public void run() {
			int tag = (int)Math.round((Math.random() * 100000));
			
			// An exception from run() ends the thread: that task gets no END, and later tasks in
			// the array never run.
			if (mTasks != null) {
				// queue method with tasks
				for (int n = 0, count = mTasks.length; n < count; n++) {
					// notify task begins
					mTasks[n].sentMsg(mTasks[n].createMsg(TaskMsgType.TYPE_TASK_TYPE_BEGIN));
					// execute
					mTasks[n].run();
					// notify task ends
					mTasks[n].sentMsg(mTasks[n].createMsg(TaskMsgType.TYPE_TASK_TYPE_END));
				}
			}
		}
	}
	
	public YTaskRunner() {
	}
	
	/**
	 * A null or empty array starts no thread.
	 */
	public void runTaskQueue(YTask[] tasks) {
		if (tasks != null && tasks.length != 0) {
			TaskThread thread = new TaskThread(tasks);
			thread.start();
		}
	}
	
	public void runTask(YTask task) {
		if (task != null) {
			// A single task runs as a one-element queue with the same BEGIN/END messages.
			YTask[] tasks = new YTask[]{task};
			TaskThread thread = new TaskThread(tasks);
			thread.start();
		}
	}
}
