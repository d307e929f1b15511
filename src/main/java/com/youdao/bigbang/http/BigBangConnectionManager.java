package com.youdao.bigbang.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接队列：BigBangHttpConnection 按先后顺序执行，同时最多 MAX_CONNECTIONS 个，每个在自己的线程中运行。
 */
public class BigBangConnectionManager {
	public static final int MAX_CONNECTIONS = 5;

	private static BigBangConnectionManager instance = null;

	private List<BigBangHttpConnection> queue = new ArrayList<BigBangHttpConnection>();
	private List<BigBangHttpConnection> active = new ArrayList<BigBangHttpConnection>();

	public static synchronized BigBangConnectionManager getInstance() {
		if (instance == null) {
			instance = new BigBangConnectionManager();
		}
		return instance;
	}

	/**
	 * Queues a connection; it starts as soon as a slot is free.
	 */
	public synchronized void push(BigBangHttpConnection connection) {
		queue.add(connection);
		startNext();
	}

	/**
	 * Called by a connection when it has finished, which frees its slot.
	 */
	public synchronized void didComplete(BigBangHttpConnection connection) {
		active.remove(connection);
		startNext();
	}

	private void startNext() {
		while (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			BigBangHttpConnection next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}
}
