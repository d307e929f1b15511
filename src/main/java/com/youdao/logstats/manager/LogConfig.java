/*
 * Holds the upload settings for the logging library: a Builder collects defaults and overrides
 * through chained setters, and build() wraps that same Builder in a LogConfig whose getters read
 * straight from it. Because the config keeps a reference to the Builder rather than copying its
 * fields, setter or addServer calls made on the Builder after build() still show through the
 * config's getters.
 */
package com.youdao.logstats.manager;

import android.content.Context;

import com.youdao.logstats.model.Server;

import java.util.HashMap;
import java.util.Map;

public class LogConfig {
	private Builder builder;

	private LogConfig() {
	}

	private LogConfig(Builder builder) {
		this.builder = builder;
	}

	public Map<String, Server> getServers() {
		return builder.servers;
	}

	public int getUploadTimeoutMS() {
		return builder.uploadTimeoutMS;
	}

	public int getUploadIntervalMS() {
		return builder.uploadIntervalMS;
	}

	public int getUploadMinNum() {
		return builder.uploadMinNum;
	}

	public int getRetryTimes() {
		return builder.retryTimes;
	}

	public String getLogDBName() {
		return builder.logDBName;
	}

	public Context getContext() {
		return builder.context;
	}

	public static class Builder {
		private int uploadTimeoutMS;// 上传超时时间
		private int uploadIntervalMS;// 上传间隔时间
		private int uploadMinNum;// 触发上传最小数量
		private int retryTimes;// 重试次数
		private String logDBName;// 数据库名称
		private Map<String, Server> servers;
		private Context context;

		public Builder(Context context) {
			// Only the application context is kept, so the config does not hold on to an Activity;
			// if getApplicationContext() returns null, the builder refuses to construct.
			this.context = context.getApplicationContext();
			if (this.context == null) {
				throw new IllegalStateException("context can not be null");
			}
			uploadTimeoutMS = 10 * 1000;// 默认10秒
			uploadIntervalMS = 60 * 1000;// 默认60秒
			uploadMinNum = 30;// 默认30条
			retryTimes = 10;// 默认10次
			logDBName = "com_youdao_logstats.db";//默认数据库名称
			servers = new HashMap<String, Server>();
		}

		/**
		 * 添加server
		 */
		public Builder addServer(String serverKey, Server server) {
			// Keys are unique in the map, so adding a server under an existing key replaces the
			// earlier one.
			servers.put(serverKey, server);
			return this;
		}

		/**
		 * 设置默认server地址
		 */
		public Builder setDefaultServer(Server server) {
			// This key matches the one the single-argument trackEvent overloads in YDLogManager
			// send to.
			addServer("default_server", server);
			return this;
		}

		/**
		 * 设置上传超时时间
		 */
		public Builder setUploadTimeoutMS(int uploadTimeoutMS) {
			this.uploadTimeoutMS = uploadTimeoutMS;
			return this;
		}

		/**
		 * 设置上传间隔时间
		 */
		public Builder setUploadIntervalMS(int uploadIntervalMS) {
			this.uploadIntervalMS = uploadIntervalMS;
			return this;
		}

		/**
		 * 设置最少上传条数
		 */
		public Builder setUploadMinNum(int uploadMinNum) {
			this.uploadMinNum = uploadMinNum;
			return this;
		}

		/**
		 * 设置失败重试次数
		 */
		public Builder setRetryTimes(int retryTimes) {
			this.retryTimes = retryTimes;
			return this;
		}
		
		/**
		 * 设置日志数据库名称
		 */
		public Builder setLogDBName(String dbName){
			this.logDBName = dbName;
			return this;
		}

		/**
		 * 创建
		 */
		public LogConfig build() {
			return new LogConfig(this);
		}
	}
}
