/*
 * Runs the app's server requests and local data-folder jobs on background AsyncTasks and delivers
 * each outcome to a listener on the main thread. A caller passes an HttpRequestParam, and
 * optionally a Handler, to request. doInBackground checks the arguments and the network, builds a
 * fresh Apache HTTP client and switches on the param's method id. Most branches post a UTF-8 form
 * to one of the server endpoints, some stream zip or beep files to storage, and two only scan or
 * delete the local data directory. Every path ends in an HttpResponseData, and onPostExecute maps
 * its status to onTimeOut, onFail or onSuccess. The object is an eagerly created singleton, so the
 * update dialog and wait-view fields are shared by all tasks, and the task touches them only
 * through Runnables posted to the caller's handler.
 */
package com.youdao.bigbang.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.R;
import com.youdao.bigbang.constant.HttpConstant;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.DownloadInfo;
import com.youdao.bigbang.data.DownloadItem;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.HttpResponseData;
import com.youdao.bigbang.data.HttpStatus;
import com.youdao.bigbang.data.LessonCenter;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.ScoreCenter;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.engine.SpeechEvaluater;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.DateUtil;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.HttpClientUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.RefreshView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 英语口语的网络请求客户端，它主要功能是响应给自于主线程的请求，尽量以软件最新服务器的数据更新客户端数据
 * @attention 其中每个请求给的是简单的语义请求，至于具体的实现，则由此客户端完成
 */
public class BigBangHttpAsyncClient implements View.OnClickListener {

	/**
	 * Base host for the sns, appdata and checkupdate endpoints below; those constants are
	 * concatenated from it at class initialisation, so changing this one value moves all three.
	 */
	public static final String URL = "http://app.example";

	public static final String TEST_URL = "http://test.example:9007/";

	/**
	 * Alias of URL.
	 */
	public static final String ONLINE_URL = URL;

	/**
	 * Milliseconds. doInBackground applies them as the connect and socket-read timeouts of the
	 * Apache client only; the HttpURLConnection downloads set their own connect timeout or none.
	 */
	public static final int CONNECT_TIME_OUT_MAX = 5000;
	public static final int SO_TIME_OUT_MAX = 10000;

	/**
	 * Each endpoint ends in "?" with no query; all parameters travel in the form-encoded POST body
	 * built in doInBackground.
	 */
	public static final String URL_SNS = URL + "/sns?";

	public static final String URL_APP_DATA = URL + "/appdata?";

	public static final String URL_UPDATE = URL + "/checkupdate?";

	/**
	 * Push endpoints append their path ("register?", "genSignature?") to this base, so it must
	 * keep its trailing slash.
	 */
	public static final String PUSH_BASE_URL = "http://push.example/";
	
	/**
	 * Header name and the parts that getAppUserAgentValue assembles into the User-Agent value.
	 */
	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String HEADER_APP_NAME = "bigbang";
	public static final String HEADER_APP_OS = "Android";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	/**
	 * Sent by both wrapHeader overloads, so GET requests carry it too even though they have no
	 * body.
	 */
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

	/**
	 * Created eagerly when the class loads; every task and every click on the update dialog goes
	 * through this one object and its UI fields.
	 */
	private static BigBangHttpAsyncClient instance = new BigBangHttpAsyncClient();

	public static BigBangHttpAsyncClient getInstance() {
		return instance;
	}

	/**
	 * Executes the task with the param as its only argument, so the handler inside doInBackground
	 * is null. Branches that post to or send through the handler (CHECK_UPDATE with click true,
	 * the downloads, DELETE_CACHE_FILE_SD) therefore need the two-argument overload.
	 * AsyncTask.execute must be called on the main thread. The task is returned so the caller can
	 * cancel it.
	 */
	public HttpRequestTask request(HttpRequestParam param) {
		HttpRequestTask requestTask = new HttpRequestTask();
		requestTask.execute(param);
		return requestTask;
	}

	/**
	 * Passes the handler as the second execute argument. The log call reads
	 * getJsonParam().toString(), so the param must carry a non-null JSON object.
	 */
	public HttpRequestTask request(HttpRequestParam param, Handler handler) {
		HttpRequestTask requestTask = new HttpRequestTask();
		requestTask.execute(param, handler);
		Logger.d(param.getContext(), "request params: "
				+ param.getJsonParam().toString());
		return requestTask;
	}

	/**
	 * Non-static inner class, so the posted Runnables can reach showWaitView, hideWaitView and
	 * popAskWindow on the outer singleton.
	 */
	public class HttpRequestTask extends
			AsyncTask<Object, Object, HttpResponseData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the main thread. In this class publishProgress is called only by
		 * UPDATE_AND_COMMIT_USER_DATA, with the param as its single value, and the value is only
		 * logged here.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {

				HttpRequestParam httpRequestParam = (HttpRequestParam) values[0];
				Logger.d(this, "onProgressUpdate refresh UI!");

			}
		}

		/**
		 * Guards run in a fixed order. No arguments gives NULL_PARAM, a null method gives
		 * INVALID_PARAM, and no network gives TIMEOUT. Only then is a client built and a case
		 * chosen. Any exception in a case is caught at the bottom and turned into TIMEOUT; a
		 * method id without a case falls through to FAIL.
		 */
		@Override
		protected HttpResponseData doInBackground(Object... params) {
			// The NULL_PARAM result has no method and no listener, so onPostExecute notifies
			// nobody.
			if (params == null || params.length == 0) {
				return new HttpResponseData(null, HttpStatus.NULL_PARAM, null);
			}
			// params[0] must be an HttpRequestParam, or the cast throws before any guard result
			// can be returned. The log line also needs a non-null JSON param.
			final HttpRequestParam param = (HttpRequestParam) params[0];
			Logger.d(param.getContext(), "params len: " + params.length
					+ " doInBackground param: "
					+ param.getJsonParam().toString());
			// The handler is optional and taken from the second execute argument when present.
			Handler handler = null;
			if (params.length > 1) {
				handler = (Handler) params[1];
			}
			if (param.getMethod() == null) {
				return new HttpResponseData(param.getMethod(), null,
						HttpStatus.INVALID_PARAM, null);
			}
			// Offline requests end here as TIMEOUT with the caller's JSON unchanged. The two
			// SD-card methods are exempt because they make no network call.
			if (!NetWorkUtils.isNetworkAvailable(param.getContext())
					&& HttpMethodId.SCAN_CACHE_FILE_SD != param.getMethod()
					&& HttpMethodId.DELETE_CACHE_FILE_SD != param.getMethod()) {
				return new HttpResponseData(param.getMethod(),
						param.getJsonParam(), HttpStatus.TIMEOUT,
						param.getListener());
			}
			// 创建请求客户端
			try {
				// The client is rebuilt for every task: plain sockets on port 80 for http, and the
				// MySSLSocketFactory factory on 443 for https.
				SSLSocketFactory sf = MySSLSocketFactory.getFixedSocketFactory();
				HttpParams httpParams = new BasicHttpParams();
				/* 设置连接超时和 Socket 超时 */
				HttpConnectionParams.setConnectionTimeout(httpParams,
						CONNECT_TIME_OUT_MAX);
				// The socket timeout bounds each read, not the whole request; a slow but steady
				// response can last longer than 10 s.
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT_MAX);
				// 设置 http 版本
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				// 设置字符集
				HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));

				// A thread-safe manager lets UPDATE_AND_COMMIT_USER_DATA issue its two or three
				// sequential requests on this same client.
				ClientConnectionManager manager = new ThreadSafeClientConnManager(
						httpParams, schemeRegistry);
				DefaultHttpClient httpClient = new DefaultHttpClient(manager,
						httpParams);

				// Zero retries, and already-sent requests are not retried, so a failed POST throws
				// straight into the catch block and is reported as TIMEOUT.
				httpClient.setHttpRequestRetryHandler(
						new DefaultHttpRequestRetryHandler(0, false));
				// Each case returns its own result. Only a method id with no case reaches default
				// and the FAIL return after the try block.
				switch (param.getMethod()) {
				// The whole JSON param is sent as loginInfo. The reply is only logged, and the
				// result carries no listener, so onPostExecute calls nothing for this method.
				case LOGIN: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.LOGIN.toString()));
					nvps.add(new BasicNameValuePair("loginInfo", param
							.getJsonParam().toString()));
					// Called after the method-specific fields are added, so whatever Env.agent()
					// appends goes into the same form list.
					Env.agent().wrapCommonInfo(nvps);
					
					Logger.d(this, "loginInfo: "
							+ param.getJsonParam().toString());
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "LOGIN: " + result);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, null);
				}
				// Unlike GET_SCORE, the uid field here carries the whole serialized JSON param,
				// not a single uid value. The result carries no listener.
				case GET_USER_INFO: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_USER_INFO.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.toString()));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, null);
				}
				// The reply body is handed to UserCenter.resumeUserInfo on this background thread.
				// The result has no listener, so completion is observable only through UserCenter.
				case GET_SCORE: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					Logger.d(this, "getScore uid: "
							+ param.getJsonParam().optString("uid"));
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_SCORE.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_SCORE: " + result);
					// An empty body (parseEntity returns "" for a missing entity) is passed on as
					// is.
					UserCenter.getInstance().resumeUserInfo(
							param.getContext(), result);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, null);
				}
				// The whole JSON param is sent as the score field; the reply is only logged.
				case UPDATE_SCORE: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.UPDATE_SCORE.toString()));
					nvps.add(new BasicNameValuePair("score", param
							.getJsonParam().toString()));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "UPDATE_SCORE: " + result);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, null);
				}
				// The mid field carries the serialized JSON param.
				case GET_MISSION_INFO: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_MISSION_INFO.toString()));
					nvps.add(new BasicNameValuePair("mid", param.getJsonParam()
							.toString()));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, null);
				}
				// As with GET_USER_INFO, the uid field is the whole serialized JSON param.
				case GET_ALL_MISSION_INFO: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_ALL_MISSION_INFO.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.toString()));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, null);
				}
				// With initLocalDB true the local tables are set up before the network call, so
				// they are initialised even if the request then fails.
				case GET_USER_DATA_VERSION: {
					if (param.getJsonParam().optBoolean("initLocalDB", false)) {
						Logger.d(this, "GET_USER_DATA_VERSION begin initLocalDB!");
						LessonCenter lessonCenter = new LessonCenter();
						// 初始化本地表
						lessonCenter.initLocalDB(param.getContext());
					}

					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_USER_DATA_VERSION.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					Env.agent().wrapCommonInfo(nvps);
					
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_USER_DATA_VERSION: " + result);
					// An empty body leaves -1. A non-numeric body makes Long.valueOf throw
					// NumberFormatException, which the outer catch reports as TIMEOUT.
					long serverVer = -1;
					if (!TextUtils.isEmpty(result)) {
						serverVer = Long.valueOf(result.trim());
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("serverVer", serverVer);
					// A negative version is reported as TIMEOUT tagged status "error", so
					// listeners must read the "status" key to tell it apart from a network
					// timeout.
					if (serverVer < 0) {
						jsonObject.put("status", "error");
						return new HttpResponseData(param.getMethod(),
								jsonObject, HttpStatus.TIMEOUT,
								param.getListener());
					}
					// Return code 3 maps to SUCCESS, 2 to FAIL, and anything else to TIMEOUT
					// tagged "no async need". When the first call does not return 3,
					// compareUserDataVersion runs a second time. Example: body "12" gives
					// serverVer 12; a return of 2 delivers FAIL with {"serverVer":12}.
					if (UserCenter.getInstance().compareUserDataVersion(
							param.getContext(), serverVer) == 3) {
						return new HttpResponseData(param.getMethod(),
								jsonObject, HttpStatus.SUCCESS,
								param.getListener());
					} else if (UserCenter.getInstance()
							.compareUserDataVersion(param.getContext(),
									serverVer) == 2) {
						return new HttpResponseData(param.getMethod(),
								jsonObject, HttpStatus.FAIL, param.getListener());
					}
					jsonObject.put("status", "no async need");
					return new HttpResponseData(param.getMethod(), jsonObject,
							HttpStatus.TIMEOUT, param.getListener());
				}
				// The form has no method field; it carries token, keyfrom and push from the JSON
				// param plus the common info. The reply must be a JSON object, or the
				// JSONException becomes TIMEOUT.
				case PUSH_REGISTER: {
					HttpPost httpPost = new HttpPost(PUSH_BASE_URL
							+ "register?");
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("token", param
							.getJsonParam().optString("token")));
					nvps.add(new BasicNameValuePair("keyfrom", param
							.getJsonParam().optString("keyfrom")));
					nvps.add(new BasicNameValuePair("push", param
							.getJsonParam().optString("push")));

					Env.agent().wrapCommonInfo(nvps);
					
					Logger.d(this,
							"PUSH_REGISTER param: "
									+ param.getJsonParam().toString());
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "PUSH_REGISTER result: " + result);
					JSONObject json = new JSONObject(result);
					// SUCCESS needs success true and a mask equal to AppData's stored push mask. A
					// missing mask reads as -1 and always fails. Example: reply mask 3 with stored
					// mask 3 gives SUCCESS; with stored mask 5 it gives FAIL.
					if (json.optBoolean("success", false)) {
						int mask = json.optInt("mask", -1);
						Logger.d(this,
								"mask: " + mask + " AppData Pushmask: "
										+ AppData.getInstance().getPushMask());
						if (mask != AppData.getInstance().getPushMask()
								|| mask == -1) {
							return new HttpResponseData(param.getMethod(),
									json, HttpStatus.FAIL, param.getListener());
						}
						return new HttpResponseData(param.getMethod(), json,
								HttpStatus.SUCCESS, param.getListener());
					} else {
						return new HttpResponseData(param.getMethod(), json,
								HttpStatus.FAIL, param.getListener());
					}
				}
				// Only keyfrom and the common info are posted; the parsed reply object is returned
				// in both outcomes so the listener can read the signature fields.
				case PUSH_GEN_SIGNATURE: {
					HttpPost httpPost = new HttpPost(PUSH_BASE_URL
							+ "genSignature?");
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();

					nvps.add(new BasicNameValuePair("keyfrom", param
							.getJsonParam().optString("keyfrom")));
					Env.agent().wrapCommonInfo(nvps);
					
					Logger.d(this, "PUSH_GEN_SIGNATURE param: "
							+ param.getJsonParam().toString());
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "PUSH_GEN_SIGNATURE result: " + result);
					JSONObject json = new JSONObject(result);
					if (json.optBoolean("success", false)) {
						return new HttpResponseData(param.getMethod(), json,
								HttpStatus.SUCCESS, param.getListener());
					} else {
						return new HttpResponseData(param.getMethod(), json,
								HttpStatus.FAIL, param.getListener());
					}
				}
				// The payload is rebuilt from local storage: recent seven-day scores, all mission
				// scores and the current local data version. The version is not incremented,
				// unlike the commit step of UPDATE_AND_COMMIT_USER_DATA.
				case UPDATE_USER_MISSION_SCORE: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					JSONObject userData = new JSONObject();
					userData.put("scoreInfo", ScoreCenter.getInstance()
							.getRecentSevenDayScoreInfo(param.getContext()));
					LessonCenter lessonCenter = new LessonCenter();
					userData.put("lessonInfo", lessonCenter
							.getAllMissionsScore(param.getContext()));
					userData.put("version", UserCenter.getInstance()
							.getLocalUserDataVersion());
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.UPDATE_USER_MISSION_SCORE.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					nvps.add(new BasicNameValuePair("scores", userData
							.toString()));
					Env.agent().wrapCommonInfo(nvps);
					Logger.d(this,
							"UPDATE_USER_MISSION_SCORE uid: "
									+ param.getJsonParam().optString("uid"));
					Logger.d(this,
							"UPDATE_USER_MISSION_SCORE scores: "
									+ userData.toString());
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "UPDATE_USER_MISSION_SCORE: " + result);
					// Only the exact body "ok" counts as success; any other reply, including an
					// empty one, goes to the error path.
					if ("ok".equals(result)) {
						return new HttpResponseData(param.getMethod(), null,
								HttpStatus.SUCCESS, param.getListener());
					}
					// The caller's own JSON object is modified in place with status "error" and
					// returned with TIMEOUT.
					JSONObject jsonParam = param.getJsonParam();
					if (jsonParam != null) {
						try {
							jsonParam.put("status", "error");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return new HttpResponseData(param.getMethod(), jsonParam,
							HttpStatus.TIMEOUT, param.getListener());

				}
				// A three-step sync. First fetch the server scores with the GET_USER_MISSION_SCORE
				// method and merge them into local storage. If either merge reports success, or
				// serverVer is 0 or below, upload the local data with version local+1. Otherwise
				// send GET_USER_INFO. A missing serverVer reads as 0 and so always leads to the
				// upload.
				case UPDATE_AND_COMMIT_USER_DATA: {
					// 一次性完成用户成绩与lesson info的同步更新
					long serverVer = param.getJsonParam()
							.optLong("serverVer");
					Logger.d(this, "LESSON_INFO_UPDATED is true serverVer: " + serverVer);
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_USER_MISSION_SCORE.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "UPDATE_AND_COMMIT_USER_DATA GET_USER_MISSION_SCORE result: " + result);
					boolean scoreSucc = false, lessonSucc = false;
					LessonCenter lessonCenter = new LessonCenter();
					// An empty reply skips both merges and leaves both flags false, so the next
					// choice depends on serverVer alone.
					if (!TextUtils.isEmpty(result)) {
						JSONObject json = new JSONObject(result);
						JSONArray scoreInfoArray = json
								.optJSONArray("scoreInfo");
						JSONArray lessonInfoArray = json
								.optJSONArray("lessonInfo");
						// Only logs lesson items whose id starts with the given prefix; the data
						// passed on is unchanged.
						if (null != lessonInfoArray) {
							for (int idx = 0; idx < lessonInfoArray.length(); ++idx) {
								JSONObject item = lessonInfoArray.optJSONObject(idx);
								if (item.optString("id").startsWith("1-40")) {
									Logger.d(this, "UPDATE_AND_COMMIT_USER_DATA up item: " + item);
								}
							}
						}
						// optJSONArray returns null when a key is absent, so both update methods
						// may receive null arrays.
						scoreSucc = ScoreCenter.getInstance()
								.updateScoreInfoFromServer(
										param.getContext(),
										scoreInfoArray);
						lessonSucc = lessonCenter
								.updateAllMissionsScoreFromServer(
										param.getContext(),
										lessonInfoArray);
						Logger.d(this, "UPDATE_AND_COMMIT_USER_DATA updateAllMissionsScoreFromServer finished");
					}
					// Posts the param to onProgressUpdate on the main thread after the merge and
					// before any upload.
					publishProgress(param);
					if (scoreSucc || lessonSucc || serverVer <= 0) {        
						Logger.d(this,
								"UPDATE_AND_COMMIT_USER_DATA scoreSuccess: "
										+ scoreSucc + " missionSuccess: "
										+ lessonSucc + " serverVer: "
										+ serverVer + " LocalUserDataVersion: "
										+ UserCenter.getInstance()
												.getLocalUserDataVersion());
						// Raises the local version to the server's when it lags, so the upload
						// carries max(local, server)+1. Example: local 4 and serverVer 7 set local
						// to 7 and send version 8; an "ok" reply then stores 8.
						if (UserCenter.getInstance().getLocalUserDataVersion() < param
								.getJsonParam().optLong("serverVer")) {
							// 本地version落后于服务器端时,修改本地version为服务器端version
							UserCenter.getInstance().setLocalUserDataVersion(
									param.getJsonParam().optLong("serverVer"));
						}
						// Reuses the same client and connection manager for the second request.
						httpPost = new HttpPost(URL_SNS);
						wrapHeader(httpPost);
						JSONObject userData = new JSONObject();
						userData.put("scoreInfo", ScoreCenter.getInstance()
								.getRecentSevenDayScoreInfo(param.getContext()));
						userData.put("lessonInfo", lessonCenter
								.getAllMissionsScore(param.getContext()));
						// 以本地version+1提交
						userData.put("version", UserCenter.getInstance()
								.getLocalUserDataVersion() + 1);
						nvps = new LinkedList<NameValuePair>();
						nvps.add(new BasicNameValuePair(
								"method",
								HttpMethodId.UPDATE_USER_MISSION_SCORE
										.toString()));
						nvps.add(new BasicNameValuePair("uid", param
								.getJsonParam().optString("uid")));
						nvps.add(new BasicNameValuePair("scores", userData
								.toString()));
						Env.agent().wrapCommonInfo(nvps);
						JSONArray ja = userData.optJSONArray("lessonInfo");
						if (null != ja) {
							for (int idx = 0; idx < ja.length(); ++idx) {
								JSONObject item = ja.optJSONObject(idx);
								if (item.optString("id").startsWith("1-40")) {
									Logger.d(this, "UPDATE_AND_COMMIT_USER_DATA ci item: " + item);
								}
							}
						}
						httpPost.setEntity(new UrlEncodedFormEntity(nvps,
								HTTP.UTF_8));
						response = httpClient.execute(httpPost);
						entity = response.getEntity();
						result = parseEntity(entity);
						Logger.d(this,
								"UPDATE_AND_COMMIT_USER_DATA UPDATE_USER_MISSION_SCORE: "
										+ result);
						// Local version advances only on the exact body "ok", so a failed upload
						// leaves it as the server's value or the older local one.
						if ("ok".equals(result)) {
							// 提交成功，修改本地version+1
							UserCenter.getInstance().setLocalUserDataVersion(
									UserCenter.getInstance()
											.getLocalUserDataVersion() + 1);
							return new HttpResponseData(param.getMethod(),
									null, HttpStatus.SUCCESS, param.getListener());
						} else {
							// The caller's JSON is tagged "error", but the FAIL result itself
							// carries null JSON, so a listener sees the tag only through its own
							// reference to that object.
							JSONObject jsonParam = param.getJsonParam();
							if (jsonParam != null) {
								try {
									jsonParam.put("status", "error");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return new HttpResponseData(param.getMethod(),
									null, HttpStatus.FAIL, param.getListener());
						}
					}
					// 未同步时继续执行GET_USER_INFO请求
					httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_USER_INFO.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.toString()));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					response = httpClient.execute(httpPost);
					entity = response.getEntity();
					parseEntity(entity);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, param.getListener());
				}
				// getJSONArray throws when scoreInfo or lessonInfo is missing, and the outer catch
				// then tags the caller's JSON "error" and reports TIMEOUT before anything is
				// merged.
				case GET_USER_MISSION_SCORE: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_USER_MISSION_SCORE.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_USER_MISSION_SCORE: " + result);
					JSONObject json = new JSONObject(result);
					JSONArray scoreInfoArray = json.getJSONArray("scoreInfo");
					JSONArray lessonInfoArray = json.getJSONArray("lessonInfo");
					// The score merge runs before the lesson merge; if the lesson merge throws,
					// scores are already written but the version below is not recorded.
					ScoreCenter.getInstance().updateScoreInfoFromServer(
							param.getContext(), scoreInfoArray);
					LessonCenter lessonCenter = new LessonCenter();
					lessonCenter.updateAllMissionsScoreFromServer(
							param.getContext(), lessonInfoArray);
					// 本地数据同步完毕,记录服务器端version
					PreferenceUtil.putLong(User.getInstance().getUserid()
							+ "pref_user_data_ver", param.getJsonParam()
							.optLong("serverVer"));
					// The server version is stored under the user id followed by
					// "pref_user_data_ver" only after both merges; a missing serverVer stores 0.
					Logger.d(param.getContext(),
							"enter MainActivity from GET_USER_MISSION_SCORE logic finished");
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, param.getListener());
				}
				// The reply must be a JSON array; it is wrapped under "array" because
				// HttpResponseData carries a JSONObject.
				case GET_GLOBAL_RANK: {
					HttpPost httpPost = new HttpPost(URL_SNS);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_GLOBAL_RANK.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					nvps.add(new BasicNameValuePair("type", param
							.getJsonParam().optString("type")));
					nvps.add(new BasicNameValuePair("courseInfo", param
							.getJsonParam().optString("courseInfo")));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_GLOBAL_RANK: " + result);
					JSONObject json = new JSONObject();
					JSONArray array = new JSONArray(result);
					json.put("array", array);
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				// The click flag decides whether the wait view, the "latest" toast and the
				// once-a-day limit on the dialog apply. With click true the handler must be
				// non-null, because handler.post is called without a check.
				case CHECK_UPDATE: {
					final boolean isUserClick = param.getJsonParam().optBoolean(
							"click");
					// Captured as final so the posted Runnables can use it on the main thread.
					final Context context = param.getContext();
					if (isUserClick) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// show progress bar
								showWaitView(context);
							}
						});
					}
					HttpPost httpPost = new HttpPost(URL_UPDATE);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.CHECK_UPDATE.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					// The current app version and the literal os value let the server choose the
					// reply.
					nvps.add(new BasicNameValuePair("version", Env.agent()
							.version()));
					nvps.add(new BasicNameValuePair("os", "android"));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "CHECK_UPDATE: " + result);
					if (!TextUtils.isEmpty(result)) {
						// Compared exactly with the spelling the server returns; any other
						// non-empty body is parsed as a JSON download item.
						if ("lastest".equals(result)) {
							Logger.d(this, "your app is newest version!");
							if (isUserClick) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideWaitView(context);
										Toaster.toast(context, "当前已是最新版本");
									}
								});
							}
							// attention: 没有更新时,修改isNeedUpdate为false
							changeUpdatePref(context, false);
						} else {
							final JSONObject json = new JSONObject(result);
							final DownloadItem item = new DownloadItem()
									.fromJson(json);
							// The dialog is shown and isNeedUpdate set true only when both the
							// item and the handler exist; without a handler nothing is shown and
							// the preference stays unchanged.
							if (item != null && handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (isUserClick) {
											hideWaitView(context);
										}
										// popup window to indicate and
										// confirm to download
										popAskWindow(context,
												item.getDownloadUrl(),
												item.isHotFix(), isUserClick);
									}
								});
								// attention: 需要更新时,修改isNeedUpdate为true
								changeUpdatePref(context, true);
							} else if (handler != null) {
								if (isUserClick) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											hideWaitView(context);
										}
									});
								}
							}
						}
					} else if (isUserClick) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								hideWaitView(context);
							}
						});
					}
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, param.getListener());
				}
				// Beep check: "lastest" returns at once. Otherwise a reply with a download URL
				// triggers a blocking download of the beep file into the temp folder. The file is
				// then copied to the HTK config path and the speech engine reloads it. Errors
				// inside the download are logged and swallowed, so the result is SUCCESS with the
				// parsed reply either way.
				case CHECK_BEEP: {
					HttpPost httpPost = new HttpPost(URL_UPDATE);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.CHECK_BEEP.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					nvps.add(new BasicNameValuePair("size", param
							.getJsonParam().optString("size")));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "CHECK_BEEP: " + result);
					if ("lastest".equals(result)) {
						return new HttpResponseData(param.getMethod(), null,
								HttpStatus.SUCCESS, param.getListener());
					}
					final JSONObject json = new JSONObject(result);
					final DownloadItem item = new DownloadItem()
							.fromJson(json);
					if (!TextUtils.isEmpty(item.getDownloadUrl())) {
						// mkdir creates only the last path level, so the parent BBEnglish folder
						// must already exist.
						File file = new File(
								FileUtils
										.toSDCardPath("BBEnglish/temp/"));
						if (!file.exists()) {
							file.mkdir();
						}
						RandomAccessFile oSavedFile = null;
						long DownedBeepFileLength = 0;
						InputStream is = null;
						try {
							URL url = new URL(item.getDownloadUrl());
							URLConnection conn = url.openConnection();
							if (conn.getReadTimeout() == 5) {
								Logger.d(this, "download beep failed!");
							}
							// Mode "rwd" writes file content through to storage on each write, and
							// seek(0) overwrites any old beep from the start.
							oSavedFile = new RandomAccessFile(
									FileUtils
											.toSDCardPath("BBEnglish/temp/beep"),
									"rwd");
							oSavedFile.seek(0);
							is = conn.getInputStream();
							byte[] buff = new byte[4096];
							int hasRead = 0;
							long DownedBeepFileSize = conn
									.getContentLength();
							// The loop stops once Content-Length bytes are written. If the length
							// is unknown (-1), the loop does not run and an empty file is copied.
							while (DownedBeepFileLength < DownedBeepFileSize) {
								Logger.d(this, "DownedBeepFileLength: "
										+ DownedBeepFileLength);
								hasRead = is.read(buff);
								DownedBeepFileLength += hasRead;
								oSavedFile.write(buff, 0, hasRead);
							}
							// 下载成功后复制到配置目录并重新加载beep
							File srcBeep = new File(FileUtils
									.toSDCardPath("BBEnglish/temp/beep"));
							// Copy, clear, then reload, so the speech engine reloads only after
							// the new file is in the config path.
							FileUtils.copyFile(srcBeep,
									FileUtils.toHtkConfPath(""));
							FileUtils.clearDownFile("beep");
							SpeechEvaluater.getInstance()
									.reloadBeepFile();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (oSavedFile != null) {
								try {
									oSavedFile.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					return new HttpResponseData(param.getMethod(),
							json, HttpStatus.SUCCESS, param.getListener());
				}
				// Mission data download. The first connection only reads the total size. The file
				// is then resumed with a Range header or fetched fresh, unzipped into the temp
				// folder, and copied by level and name. Progress goes to the handler with obj set
				// to the mission name: what 0 with the size in arg1, 1 with percent in arg1, 2
				// when the download ends, 7 (mode "all") or 5 with the version in arg2 when done,
				// and -1 on failure.
				case DOWNLOAD_MISSION_DATA: {
					Logger.d(param.getContext(),
							"Async Client getJsonParam: "
									+ param.getJsonParam().toString());
					// The url is passed through convertTestUrl first. An empty url returns FAIL
					// before the handler is used.
					String url = HttpClientUtils.convertTestUrl(param
							.getJsonParam().optString("url"));
					String path = param.getJsonParam().optString("path");
					String name = param.getJsonParam().optString("name");
					String level = param.getJsonParam().optString("level");
					String mode = param.getJsonParam().optString("mode");
					String version =param.getJsonParam().optString("version");
					if (TextUtils.isEmpty(url)) {
						return new HttpResponseData(param.getMethod(), null,
								HttpStatus.FAIL, param.getListener());
					}
					long DownedFileLength = 0, FileLength;
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url)
								.openConnection();
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.setRequestProperty("Connection", "Keep-Alive");
						if (conn.getReadTimeout() == 5) {
							Logger.d(this, "mission data download failed!");
							Message msg = Message.obtain();
							msg.what = -1;
							msg.obj = name;
							handler.sendMessage(msg);
						}
						File file = new File(path);
						file.getParentFile().mkdirs();
						int hasRead;
						byte[] buff = new byte[4096];
						FileLength = conn.getContentLength();
						// This connection is used only for its content length and is closed before
						// any data is read; the actual transfer opens new connections below.
						conn.disconnect();
						// 通知UI界面初始化开始知道内容总大小
						Message beginMsg = Message.obtain();
						beginMsg.what = 0;// 开始
						beginMsg.obj = name;
						beginMsg.arg1 = (int) FileLength;// attention可能存在溢出风险
						handler.sendMessage(beginMsg);
						Message initMsg = Message.obtain();
						initMsg.what = 1;
						initMsg.obj = name;
						// DownedFileLength is still 0 here, so this first progress message is
						// always 0. A content length of 0 makes this long division throw
						// ArithmeticException, which the catch turns into a -1 message and FAIL.
						initMsg.arg1 = (int) (95 * DownedFileLength / FileLength);
						// 下载进度最多按95%计
						handler.sendMessage(initMsg);
						RandomAccessFile oSavedFile;
						boolean hasAllDownloaded = false;
						// A leftover file whose size equals the server length is deleted and then
						// fetched again in full by the fresh branch. If the delete fails, the
						// resume branch runs with Range from the full length and its loop does not
						// run.
						if (FileLength == file.length()) {
							Logger.d(this,
									"mission data zip has downloaded!");
							if (file.delete()) {
								hasAllDownloaded = true;
							}
						}
						if (file.exists() && !hasAllDownloaded) {
							Logger.d(this,
									"mission data download zip exist in SD!");
							oSavedFile = new RandomAccessFile(file, "rwd");
							conn = (HttpURLConnection) new URL(url)
									.openConnection();
							((HttpURLConnection) conn).setConnectTimeout(5000);
							((HttpURLConnection) conn).setRequestMethod("GET");
							((HttpURLConnection) conn).setRequestProperty(
									"Accept-Encoding", "identity");
							((HttpURLConnection) conn).setRequestProperty(
									"Connection", "Keep-Alive");
							// Resumes from the bytes already on disk. Example: total 1000 and a
							// 400-byte file send "bytes=400-", pre-size the file to 1000, write
							// from offset 400, and report 95*400/1000 = 38 first.
							conn.setRequestProperty("Range", "bytes="
									+ file.length() + "-");
							DownedFileLength = file.length();
							oSavedFile.setLength(FileLength);
							oSavedFile.seek(DownedFileLength);
							InputStream inputStream = conn.getInputStream();
							while (DownedFileLength < FileLength) {
								// Cancellation is checked only in this resume loop. It returns
								// SUCCESS and keeps the partial file, so a later run resumes from
								// it; onCancelled, not the listener, then runs.
								if (this.isCancelled()) {
									Logger.d(param.getContext(),
											"thread cancled!!!");
									return new HttpResponseData(
											param.getMethod(), null,
											HttpStatus.SUCCESS,
											param.getListener());
								}
								hasRead = inputStream.read(buff);
								// An early end of stream throws, so the catch sends what -1 and
								// returns FAIL while the partial file stays on disk for the next
								// resume.
								if (hasRead == -1) {
									throw new IOException("incomplete download");
								}
								if (hasRead > 0) {
									DownedFileLength += hasRead;
									oSavedFile.write(buff, 0, hasRead);
								}
								Message downMsg = Message.obtain();
								downMsg.what = 1;
								downMsg.obj = name;
								// Computed in long before the int cast, capped at 95 so the unzip
								// and copy fill the rest. Example: 500 of 1000 bytes gives 47.
								downMsg.arg1 = (int) (95 * DownedFileLength / FileLength);
								handler.sendMessage(downMsg);
							}
							if (oSavedFile != null) {
								oSavedFile.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							conn.disconnect();
						} else {
							Logger.d(this,
									"download zip not exist in SD!");
							conn = (HttpURLConnection) new URL(url)
									.openConnection();
							((HttpURLConnection) conn).setConnectTimeout(5000);
							((HttpURLConnection) conn).setRequestMethod("GET");
							((HttpURLConnection) conn).setRequestProperty(
									"Accept-Encoding", "identity");
							((HttpURLConnection) conn).setRequestProperty(
									"Connection", "Keep-Alive");
							InputStream inputStream = conn.getInputStream();
							DownedFileLength = 0;
							// FileOutputStream truncates, so the fresh branch always starts the
							// file from byte 0.
							OutputStream os = new FileOutputStream(file);
							while (DownedFileLength < FileLength) {
								hasRead = inputStream.read(buff);
								if (hasRead == -1) {
									throw new IOException("incomplete download");
								}
								if (hasRead > 0) {
									DownedFileLength += hasRead;
									os.write(buff, 0, hasRead);
								}
								Message downMsg = Message.obtain();
								downMsg.what = 1;
								downMsg.obj = name;
								downMsg.arg1 = (int) (95 * DownedFileLength / FileLength);
								handler.sendMessage(downMsg);
							}

							os.flush();
							if (os != null) {
								os.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							conn.disconnect();
						}
						// Sent once the bytes are on disk and before unzipping, which can take a
						// while for large zips.
						Message downMsg = Message.obtain();
						downMsg.what = 2;
						downMsg.obj = name;
						handler.sendMessage(downMsg);
						FileUtils.decompress(new File(path), new File(
								FileUtils.toSDCardPath("BBEnglish/temp/")),
								1024);
						FileUtils.copyMissionData(level, name);
						if ("all".equals(mode)) {
							Message allMsg = Message.obtain();
							allMsg.what = 7;
							allMsg.obj = name;
							// Integer.parseInt throws on an empty or non-numeric version, so the
							// catch reports -1 and FAIL even though the mission data has already
							// been copied.
							allMsg.arg2 = Integer.parseInt(version);
							handler.sendMessage(allMsg);
						} else {
							Message compressDownMsg = Message.obtain();
							compressDownMsg.what = 5;
							compressDownMsg.obj = name;
							compressDownMsg.arg2 = Integer.parseInt(version);
							handler.sendMessage(compressDownMsg);
						}
						// The zip is cleared only after the completion message, so the UI may
						// react before cleanup ends.
						FileUtils.clearDownDir(name + ".zip");
					} catch (Exception e) {
						e.printStackTrace();
						Logger.d(param.getContext(), "exception in download!");
						Message failMsg = Message.obtain();
						failMsg.what = -1;
						failMsg.obj = name;
						handler.sendMessage(failMsg);
						return new HttpResponseData(param.getMethod(), null,
								HttpStatus.FAIL, param.getListener());
					}
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, param.getListener());
				}
				// The reply JSON goes straight to compLessonVerAndLoadLessonInfo; the listener
				// gets SUCCESS with no JSON and must read the lesson data from LessonCenter.
				case GET_LEVEL_INFO: {
					HttpPost httpPost = new HttpPost(URL_UPDATE);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_LEVEL_INFO.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					Env.agent().wrapCommonInfo(nvps);
					Logger.d(this, "GET_LEVEL_INFO enter!");
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_LEVEL_INFO: " + result);
					JSONObject json = new JSONObject(result);
					LessonCenter lessonCenter = new LessonCenter();
					lessonCenter.compLessonVerAndLoadLessonInfo(
							param.getContext(), json);
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, param.getListener());
				}
				// Level data download. Asks appdata for a download item, then streams the zip with
				// its progress kept in DownloadDao so a later run can resume. Messages here put
				// the slider position in arg1 and the percent or version in arg2, unlike
				// DOWNLOAD_MISSION_DATA, which uses obj for the name and arg1 for the percent.
				case GET_LEVEL_DATA: {
					HttpPost httpPost = new HttpPost(URL_APP_DATA);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_LEVEL_DATA.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					nvps.add(new BasicNameValuePair("type", "level"));
					nvps.add(new BasicNameValuePair("level", param
							.getJsonParam().optString("level")));
					Env.agent().wrapCommonInfo(nvps);
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_LEVEL_INFO: " + result);
					JSONObject json = new JSONObject(result);
					DownloadItem item = new DownloadItem().fromJson(json);
					String url = item.getDownloadUrl();
					if (TextUtils.isEmpty(url)) {
						return new HttpResponseData(param.getMethod(), null,
								HttpStatus.FAIL, param.getListener());
					}
					// The item name comes from the server and becomes part of a file path. The
					// canonical zip path must stay inside the temp folder, or the request ends as
					// FAIL before any file is opened. Example: a name of "../x" resolves beside
					// the temp folder and is rejected.
					if (!isInsideDir(
							new File(FileUtils.toSDCardPath("BBEnglish/temp/")),
							new File(FileUtils.toSDCardPath("BBEnglish/temp/"
									+ item.getName() + ".zip")))) {
						return new HttpResponseData(param.getMethod(), null,
								HttpStatus.FAIL, param.getListener());
					}
					// A missing pos reads as 0, so messages then target the first slider item.
					int sliderViewPos = param.getJsonParam().optInt("pos");
					File file = new File(
							FileUtils.toSDCardPath("BBEnglish/temp/"));
					if (!file.exists()) {
						file.mkdir();
					}
					RandomAccessFile oSavedFile = null;
					long DownedFileLength = 0, SavedFileLength = 0, FileLength = 0;
					InputStream is = null;
					try {
						URL url2 = new URL(url);
						URLConnection conn = url2.openConnection();
						if (conn.getReadTimeout() == 5) {
							Logger.d(this, "download failed!");
							Message msg = Message.obtain();
							msg.what = -1;
							msg.arg1 = sliderViewPos;
							handler.sendMessage(msg);
						}
						oSavedFile = new RandomAccessFile(
								FileUtils.toSDCardPath("BBEnglish/temp/"
										+ item.getName() + ".zip"), "rwd");
						byte[] buff = new byte[4096];
						int hasRead = 0;
						// A saved record resumes with Range bytes=completeSize-endPos and writes
						// from completeSize. Without a record the download starts at 0, and a new
						// record is saved with the length just read.
						if (BigBangApplication.getInstance().getDownloadDao()
								.hasInfo(item.getName())) {
							Logger.d(this, "download zip exist in DB!");
							List<DownloadInfo> list = BigBangApplication
									.getInstance().getDownloadDao()
									.getInfos(item.getName());
							if (list.size() > 0) {
								DownloadInfo info = list.get(0);
								conn.setRequestProperty("Range", "bytes="
										+ info.getCompeleteSize() + "-"
										+ info.getEndPos());
								DownedFileLength = info.getCompeleteSize();
								SavedFileLength = info.getEndPos();
								oSavedFile.seek(DownedFileLength);
								is = conn.getInputStream();
							}
						} else {
							Logger.d(this, "download zip not exist in DB!");
							oSavedFile.seek(0);
							is = conn.getInputStream();
							FileLength = conn.getContentLength();
							DownloadInfo info = new DownloadInfo(0, FileLength,
									0, item.getName());
							BigBangApplication.getInstance().getDownloadDao()
									.saveInfo(info);
						}
						// A saved end position overrides the reply's length. Example: saved 300
						// done of 1000 sends "bytes=300-1000"; the partial reply reports 700, but
						// FileLength stays 1000, so the loop runs until offset 1000.
						FileLength = conn.getContentLength();
						FileLength = (SavedFileLength == 0) ? FileLength
								: SavedFileLength;
						// 通知UI界面开始下载
						Message beginMsg = Message.obtain();
						beginMsg.what = 0;// 开始
						beginMsg.arg1 = sliderViewPos;
						handler.sendMessage(beginMsg);
						Message initMsg = Message.obtain();
						initMsg.what = 1;
						initMsg.arg1 = sliderViewPos;
						initMsg.arg2 = (int) (95 * DownedFileLength / FileLength);
						// 下载进度最多按95%计
						handler.sendMessage(initMsg);
						// 每读取5次更新一次数据库中的下载进度
						int mode = 5;
						while (DownedFileLength < FileLength) {
							hasRead = is.read(buff);
							DownedFileLength += hasRead;
							oSavedFile.write(buff, 0, hasRead);
							if (mode <= 0) {
								BigBangApplication.getInstance()
										.getDownloadDao()
										.updateInfos(DownedFileLength,
												item.getName());
								mode = 5;
							}
							Message downMsg = Message.obtain();
							downMsg.what = 1;
							downMsg.arg1 = sliderViewPos;
							downMsg.arg2 = (int) (95 * DownedFileLength / FileLength);
							handler.sendMessage(downMsg);
							mode--;
						}
						// Carries no slider position, unlike the other messages of this branch.
						Message downMsg = Message.obtain();
						downMsg.what = 2;
						handler.sendMessage(downMsg);
						Logger.d(this, "BBEnglish/temp/" + item.getName()
								+ ".zip");
						FileUtils.decompress(new File(
								FileUtils.toSDCardPath("BBEnglish/temp/"
										+ item.getName() + ".zip")),
								new File(FileUtils
										.toSDCardPath("BBEnglish/temp/")), 1024);
						FileUtils.copyLevelData(item.getName());
						Message compressDownMsg = Message.obtain();
						compressDownMsg.what = 5;
						compressDownMsg.arg1 = sliderViewPos;
						compressDownMsg
								.arg2 = Integer.parseInt(item.getVersion());
						handler.sendMessage(compressDownMsg);
						// The database record and the zip are removed only after unzipping,
						// copying and the completion message.
						BigBangApplication.getInstance().getDownloadDao()
								.delete(item.getName());
						FileUtils.clearDownDir(item.getName() + ".zip");
					} catch (Exception e) {
						e.printStackTrace();
						Logger.d(this, "exception in download!");
						BigBangApplication.getInstance().getDownloadDao()
								.delete(item.getName());
						DownloadInfo info = new DownloadInfo(0, FileLength,
								DownedFileLength, item.getName());
						BigBangApplication.getInstance().getDownloadDao()
								.saveInfo(info);
						Message failMsg = Message.obtain();
						failMsg.what = -1;
						failMsg.arg1 = sliderViewPos;
						handler.sendMessage(failMsg);
					} finally {
						if (oSavedFile != null) {
							try {
								oSavedFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					return new HttpResponseData(param.getMethod(), null,
							HttpStatus.SUCCESS, param.getListener());
				}
				// The reply must be a JSON array. The request's mode and missionId are echoed back
				// so the listener knows which screen asked.
				case GET_MISSION_LIST: {
					HttpPost httpPost = new HttpPost(URL_APP_DATA);
					wrapHeader(httpPost);
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_MISSION_LIST.toString()));
					nvps.add(new BasicNameValuePair("uid", param.getJsonParam()
							.optString("uid")));
					nvps.add(new BasicNameValuePair("level", param
							.getJsonParam().optString("level")));
					Env.agent().wrapCommonInfo(nvps);
					Logger.d(this, "GET_MISSION_LIST enter!");
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_MISSION_LIST: " + result);
					JSONArray array = new JSONArray(result);
					JSONObject json = new JSONObject();
					json.put("array", array);
					json.put("mode", param.getJsonParam().optString("mode"));
					json.put("missionId", param.getJsonParam().optString("missionId"));
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				// Runs offline. Sizes each subfolder of BBEnglish/data whose name contains "-".
				// LessonCenter turns the name-to-size map into lesson items, and their
				// toSimpleJson forms are returned under "array". A missing folder or no matching
				// subfolder gives an empty array.
				case SCAN_CACHE_FILE_SD: {
					// key: level目录名; value: fileSize
					Logger.d(this, "SCAN_CACHE_FILE_SD enter!");
					Map<String, Long> levelSizeMap = new HashMap<String, Long>();
					List<LessonItemInfo> lessonInfoList = new ArrayList<LessonItemInfo>();
					LessonCenter lessonCenter = new LessonCenter();
					File file = new File(FileUtils.toSDCardPath("BBEnglish/data/"));
					long fileSize = 0;
					if (file.isDirectory()) {
						File[] levelSet = file.listFiles();
						if (levelSet != null && levelSet.length > 0) {
							for (File level : levelSet) {
								if (level.isDirectory()) {
									if (!level.getName().contains("-")) {
										continue;
									}
									fileSize = FileUtils.getDirSize(level);
									levelSizeMap.put(level.getName(), fileSize);
								}
							}
						}
						if (levelSizeMap.size() > 0) {
							lessonInfoList = lessonCenter.getLevelsAsIdSizeMap(param.getContext(), levelSizeMap);
						}
					}
					JSONObject json = new JSONObject();
					JSONArray array = new JSONArray();
					for (LessonItemInfo item : lessonInfoList) {
						JSONObject itemJSON = item.toSimpleJson();
						if (itemJSON != null) {
							array.put(itemJSON);
						}
					}
					json.put("array", array);
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				// Runs offline. Expects the caller's JSON to hold an "array" of objects with "id"
				// and "fileSize", the shape SCAN_CACHE_FILE_SD returns. Each listed level folder
				// is deleted mission by mission, and each deleted name has its level-data update
				// tag reset to 0. Without an "array" key nothing is deleted and SUCCESS is still
				// returned.
				case DELETE_CACHE_FILE_SD: {
					Logger.d(this, "DELETE_CACHE_FILE_SD enter!");
					String rootPath = FileUtils.toSDCardPath("BBEnglish/data/");
					JSONObject rootJsonObj = param.getJsonParam();
					if (rootJsonObj != null && rootJsonObj.has("array")) {
						JSONArray scanLevelArray = rootJsonObj
								.getJSONArray("array");
						double totalDelSize = 0, MBSize = 0;
						for (int i = 0; i < scanLevelArray.length(); ++i) {
							// Each element must be a JSONObject and each must have a numeric
							// fileSize, or the exception ends the whole task as TIMEOUT before
							// anything is deleted.
							JSONObject jo = (JSONObject) scanLevelArray.get(i);
							totalDelSize += jo.getDouble("fileSize");
						}
						MBSize = 1024 * 1024;
						double FileLength = MBSize, DownedFileLength = 0;
						File file;
						LessonCenter lessonCenter = new LessonCenter();
						for (int i = 0; i < scanLevelArray.length(); ++i) {
							JSONObject jo = (JSONObject) scanLevelArray.get(i);
							String levelId = jo.optString("id");
							if (TextUtils.isEmpty(levelId)) {
								continue;
							}
							Logger.d(this, "del level : " + levelId);
							// 先删除其mission子目录
							String levelDir = rootPath + "/" + levelId;
							file = new File(levelDir);
							if (!file.exists() || !file.isDirectory()) {
								continue;
							}
							File[] subFile = file.listFiles();
							for (File mission : subFile) {
								if (!mission.exists() || !mission.isDirectory()) {
									continue;
								}
								Logger.d(this, "del mission : " + mission.getName());
								// Each mission's size is divided by 1024*1024, so the percentage
								// is right only if the fileSize entries are in megabytes. Example:
								// 10 in total and a 2 MB mission give arg1 = 20 for what 100.
								FileLength = FileUtils.getDirSize(mission) / MBSize;
								FileUtils.delDir(mission.getAbsolutePath());
								lessonCenter.setLevelDataUpdateTag(param.getContext(), mission.getName(), 0);
								DownedFileLength += FileLength;
								Logger.d(this, "delSize : " + DownedFileLength + " totalSize: " + totalDelSize);
								Message msg = Message.obtain();
								msg.what = 100;
								msg.arg1 = (int) (100 * DownedFileLength / totalDelSize);
								handler.sendMessage(msg);
							}
							// The level's own tag is reset and its folder removed only after all
							// its mission subfolders are gone.
							lessonCenter.setLevelDataUpdateTag(param.getContext(), file.getName(), 0);
							FileUtils.delDir(file.getAbsolutePath());
						}
					}
					JSONObject json = new JSONObject();
					json.put("method", HttpMethodId.DELETE_CACHE_FILE_SD.toString());
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				// The reply body is not parsed; it is passed as the string "result", with
				// showHeader echoed as a string so the listener can decide how to render it.
				case GET_OP_DATA: {
					HttpPost httpPost = new HttpPost(URL_APP_DATA);
					wrapHeader(httpPost);
					boolean showHeader = param.getJsonParam().optBoolean("showHeader");
					List<NameValuePair> nvps = new LinkedList<NameValuePair>();
					nvps.add(new BasicNameValuePair("method",
							HttpMethodId.GET_OP_DATA.toString()));
					nvps.add(new BasicNameValuePair("start", param
							.getJsonParam().optString("start")));
					nvps.add(new BasicNameValuePair("len", param.getJsonParam()
							.optString("len")));
					nvps.add(new BasicNameValuePair("header", String.valueOf(showHeader)));
					Env.agent().wrapCommonInfo(nvps);
					
					httpPost.setEntity(new UrlEncodedFormEntity(nvps,
							HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_HOME_DATA: " + result);
					JSONObject json = new JSONObject();
					json.put("result", result);
					json.put("method", HttpMethodId.GET_OP_DATA.toString());
					json.put("showHeader", String.valueOf(showHeader));
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				// A GET to the fixed community URL with the same headers; the body must be a JSON
				// object.
				case GET_COMMUNITY_DATA: {
					HttpGet httpGet = new HttpGet(
							HttpConstant.URL_INDEX_COMMUNITY);
					wrapHeader(httpGet);
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_COMMUNITY_DATA: " + result);
					JSONObject json = new JSONObject(result);
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				// The message URL is a format string filled with the current user id.
				case GET_MESSAGE_DATA: {
					String url_message = String.format(
							HttpConstant.URL_MESSAGE, User.getInstance()
									.getUserid());
					HttpGet httpGet = new HttpGet(url_message);
					wrapHeader(httpGet);
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					String result = parseEntity(entity);
					Logger.d(this, "GET_MESSAGE_DATA: " + result);
					JSONObject json = new JSONObject(result);
					return new HttpResponseData(param.getMethod(), json,
							HttpStatus.SUCCESS, param.getListener());
				}
				default:
					break;
				}
			} catch (Exception e) {
				Logger.d(this, "exception occurred!");
				e.printStackTrace();

				if (HttpMethodId.GET_USER_MISSION_SCORE == param.getMethod()
						|| HttpMethodId.UPDATE_USER_MISSION_SCORE == param
								.getMethod()
						|| HttpMethodId.UPDATE_AND_COMMIT_USER_DATA == param
								.getMethod()) {
					JSONObject jsonParam = param.getJsonParam();
					if (jsonParam != null) {
						try {
							jsonParam.put("status", "error");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					return new HttpResponseData(param.getMethod(), jsonParam,
							HttpStatus.TIMEOUT, param.getListener());
				}
				return new HttpResponseData(param.getMethod(),
						param.getJsonParam(), HttpStatus.TIMEOUT,
						param.getListener());
			}
			// Reached only through the default case, that is, a method id this switch does not
			// handle.
			return new HttpResponseData(param.getMethod(), param.getJsonParam(),
					HttpStatus.FAIL, param.getListener());
		}

		/**
		 * Runs on the main thread and calls the listener only when there is one. NULL_PARAM and
		 * INVALID_PARAM results fall through the switch without any callback.
		 */
		@Override
		protected void onPostExecute(HttpResponseData result) {
			if (result != null) {
				if (result.getListener() != null) {
					switch (result.getStatus()) {
					case TIMEOUT:
						result.getListener().onTimeOut(result.getMethod(),
								result.getJson());
						break;
					case FAIL:
						result.getListener().onFail(result.getMethod(),
								result.getJson());
						break;
					case SUCCESS:
						result.getListener().onSuccess(result.getMethod(),
								result.getJson());
					default:
						break;
					}
				}
				super.onPostExecute(result);
			}
		}

		/**
		 * When a task is cancelled, AsyncTask calls this instead of onPostExecute, so the listener
		 * is not called at all.
		 */
		@Override
		protected void onCancelled(HttpResponseData httpResponseData) {
			Logger.d(this, "enter onCancelled");
		}

	}

	/**
	 * Canonical paths resolve "." , ".." and links before comparing. The added separator stops a
	 * sibling such as "temp2" from matching the prefix "temp". An IOException here ends the
	 * request as TIMEOUT.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	/**
	 * Joins the lines without their line breaks, so "a\nb" becomes "ab", and decodes with the
	 * platform default charset. A null entity or a read error gives "" or whatever was read before
	 * the error, which callers test with TextUtils.isEmpty.
	 */
	public static String parseEntity(HttpEntity entity) {
		String result = "";
		if (entity != null) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(
						entity.getContent()));

				String line = "";
				while (null != (line = reader.readLine())) {
					result += line;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * setHeader replaces any earlier value, and the cookie from User is added on every request.
	 */
	public static void wrapHeader(HttpPost httpPost){
		if (null != httpPost) {
			httpPost.setHeader(HEADER_USER_AGENT, getAppUserAgentValue());
			httpPost.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);
			httpPost.addHeader("Cookie", User.getInstance().getCookieString());
		}
	}
	
	/**
	 * Same headers for GET, including the form content type.
	 */
	public static void wrapHeader(HttpGet httpGet){
		if (null != httpGet) {
			httpGet.setHeader(HEADER_USER_AGENT, getAppUserAgentValue());
			httpGet.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);
			httpGet.addHeader("Cookie", User.getInstance().getCookieString());
		}
	}
	
	/**
	 * Built once on first use and reused; the format is bigbang/<app version>(Android/<os
	 * release>/<locale>;<device model>).
	 */
	private static String app_user_agent = "";
	public static String getAppUserAgentValue(){
		if (app_user_agent == "") {
			String osVersion = android.os.Build.VERSION.RELEASE;
			String osLang = Locale.getDefault().toString();
			String deviceName = android.os.Build.MODEL;
			String versionName = Env.agent().version();
			StringBuilder uaB = new StringBuilder();
			uaB.append(HEADER_APP_NAME).append("/");
			uaB.append(versionName).append("(");
			uaB.append(HEADER_APP_OS).append("/").append(osVersion);
			uaB.append("/").append(osLang).append(";").append(deviceName);
			uaB.append(")");
			app_user_agent = uaB.toString();
		}
		return app_user_agent;
	}

	/**
	 * Created once, on the first show or hide, and attached to the window of the Activity passed
	 * then; later calls reuse it even from another context.
	 */
	private RefreshView refreshView = null;

	/**
	 * The negative and close buttons only hide the dialog. The positive button also opens
	 * mAppDownloadUrl with an ACTION_VIEW intent from mCurContext, both set by the latest
	 * popAskWindow call.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_dialog_negative_btn:
		case R.id.alert_close_button:
			askWindow.setVisibility(View.GONE);
			break;
		case R.id.alert_dialog_positive_btn:
			askWindow.setVisibility(View.GONE);
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(mAppDownloadUrl));
			mCurContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the update flag in the private "appUpdateInfo" preferences as "isNeedUpdate".
	 */
	private void changeUpdatePref(Context context, boolean flag){
		SharedPreferences pref = context.getSharedPreferences("appUpdateInfo", Context.MODE_PRIVATE);
		pref.edit().putBoolean("isNeedUpdate", flag).commit();
	}
	
	/**
	 * The context must be an Activity, or the cast throws. The view is added as a child of the
	 * decor view so it draws above the activity's own content.
	 */
	public void addViewInWindowTop(Context context, View refreshView) {
		View rv = ((Activity) context).getWindow().getDecorView();
		if (rv instanceof ViewGroup) {
			((ViewGroup) rv).addView(refreshView);
		}
	}

	/**
	 * Dialog state shared by popAskWindow and onClick; each popup replaces all three.
	 */
	private RelativeLayout askWindow = null;
	private String mAppDownloadUrl = null;
	private Context mCurContext = null;
	/**
	 * Automatic checks show the dialog at most once per day. The stored date is compared with
	 * today's and, when they differ, replaced with today's before showing; the default "0" never
	 * matches. A user click skips the check and leaves the stored date unchanged.
	 */
	private void popAskWindow(Context context, String downloadUrl,
			boolean forceMode, boolean isUserClick) {
		if (!isUserClick) {
			String preShowDate = PreferenceUtil.getString(
					"alertAppUpdateToday", "0");
			Logger.d(this, "preShowUpdateDate: " + preShowDate + " getCurDate: " + DateUtil.getCurDate());
			if (preShowDate.equals(DateUtil.getCurDate())) {
				return;
			} else {
				PreferenceUtil.putString("alertAppUpdateToday",
						DateUtil.getCurDate());
			}

		}
		// Each call inflates a new dialog and adds it to the window; only the newest is referenced
		// by askWindow, which onClick hides.
		mAppDownloadUrl = downloadUrl;
		mCurContext = context;
		askWindow = new RelativeLayout(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ask_dialog_view, askWindow, true);
		LinearLayout positiveBtn = (LinearLayout) askWindow
				.findViewById(R.id.alert_dialog_positive_btn);
		LinearLayout negativeBtn = (LinearLayout) askWindow
				.findViewById(R.id.alert_dialog_negative_btn);
		ImageView separatorLine = (ImageView) askWindow
				.findViewById(R.id.dialog_sep_line);
		TextView positiveText = (TextView) askWindow
				.findViewById(R.id.alert_dialog_positive_text);
		TextView negativeText = (TextView) askWindow
				.findViewById(R.id.alert_dialog_negative_text);
		positiveText.setText("确认下载");
		negativeText.setText("稍后下载");
		ImageButton closeBtn = (ImageButton) askWindow
				.findViewById(R.id.alert_close_button);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		// Forced mode removes the "later" button and the separator and stretches the confirm
		// button; the close button stays visible.
		if (forceMode) {
			separatorLine.setVisibility(View.GONE);
			negativeBtn.setVisibility(View.GONE);
			positiveBtn.setBackgroundResource(R.drawable.alert_dialog_whole_button);
		}
		TextView title = (TextView) askWindow
				.findViewById(R.id.alert_dialog_text);
		// The first line is bold and the question follows on a second line.
		SpannableStringBuilder spb = new SpannableStringBuilder();
		String text = "发现新版本";
		SpannableString spt = new SpannableString(text);
		spt.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spb.append(spt);
		spb.append("\n");
		spb.append("是否现在下载？");
		title.setText(spb);
		addViewInWindowTop(context, askWindow);
		askWindow.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds and attaches the wait view once, hidden, so show and hide can be called in any order.
	 */
	private void initWaitView(Context context) {
		if (refreshView == null) {
			refreshView = new RefreshView(context);
			addViewInWindowTop(context, refreshView);
			refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread through the handler post in CHECK_UPDATE.
	 */
	private void showWaitView(Context context) {
		initWaitView(context);
		if (refreshView != null) {
			refreshView.show();
		}
	}

	/**
	 * Calling this first also creates the hidden view, so hiding never fails for lack of a view.
	 */
	private void hideWaitView(Context context) {
		initWaitView(context);
		if (refreshView != null) {
			refreshView.dismiss();
		}
	}

}
