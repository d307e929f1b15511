/*
 * Holds one upload batch for the log manager: the joined JSON content, the target server and its
 * entry count, plus the retry bookkeeping that the failed-log store keeps between attempts.
 */
package com.youdao.logstats.model;

public class FailedLog {
	private int id;// 数据库id
	private String logContent;// 发送日志
	private Server logServer;// 发送服务
	private String logTime;// 日志创建时间
	/**
	 * Raised by one on each failed upload attempt before the batch is stored again.
	 */
	private int logRetryTimes = 0;// 重试次数
	private String logRetryDate;// 重试时间
	private int logCount;// 发送日志条数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogContent() {
		return logContent;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}

	public Server getLogServer() {
		return logServer;
	}

	public void setLogServer(Server logServer) {
		this.logServer = logServer;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public int getLogRetryTimes() {
		return logRetryTimes;
	}

	public void setLogRetryTimes(int logRetryTimes) {
		this.logRetryTimes = logRetryTimes;
	}

	public String getLogRetryDate() {
		return logRetryDate;
	}

	public void setLogRetryDate(String logRetryDate) {
		this.logRetryDate = logRetryDate;
	}

	public int getLogCount() {
		return logCount;
	}

	public void setLogCount(int logCount) {
		this.logCount = logCount;
	}

	public FailedLog() {
		// Records the creation time in epoch milliseconds, stored as a string.
		logTime = String.valueOf(System.currentTimeMillis());
		logRetryTimes = 0;
	}

}
