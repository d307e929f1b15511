/*
 * Connects a WebView's JavaScript to native handlers: the constructor enables JavaScript and
 * registers JsMainHandler under a fixed name, while JsBridgeImpl keeps the handler table and an
 * outgoing message queue. Native-to-page traffic is pull based: whenever JsBridgeImpl queues a
 * message it asks for a dispatch, which loads a script calling the page's
 * WebViewJavascriptBridge._androidDispatchRequest, and _fetchQueue hands over and empties the
 * queue as a JSON array. Page-to-native traffic arrives as a JSON array in _flushMessageQueue, is
 * parsed with Gson and passed to JsBridgeImpl.receive. Requests that arrive before addJsHandler
 * has registered their method name are answered with a CANNOT_FOUND_HANDLER error.
 */
package com.youdao.jssdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与JS交互类<br>
 * <br>
 * <p>
 * <b>1.</b> {@link JsBridge#JsBridge JsBridge构造器}<br>
 * <b>2.</b> {@link JsBridge#setJsBridgeListener 设置监听器}<br>
 * {@link JsBridgeImpl.Listener 监听器本人}<br>
 * <b>3.</b> {@link JsBridge#addJsHandler 添加后台方法的实现处理器}
 * </p>
 */
public class JsBridge {

	/**
	 * 调Js内Obj的分发请求
	 */
	private static final String DISPATCH_JS = "javascript:WebViewJavascriptBridge._androidDispatchRequest()";
	/**
	 * 给Js的命名空间
	 */
	private static final String JS_BRIDGE_SPACENAME = "_WebViewJavascriptBridge_";

	private static final String TAG = JsBridge.class.getSimpleName();

	/**
	 * May be null; initWebView and dispatchRequest then do nothing, so queued messages stay in the
	 * queue.
	 */
	private final WebView mWebView;
	private final JsBridgeImpl mImpl;
	private final Gson mGson;

	/**
	 * Constructor.
	 * 
	 * @param webView
	 */
	public JsBridge(WebView webView) {
		mWebView = webView;
		mGson = new Gson();
		mImpl = new JsBridgeImpl(new JsBridgeImpl.NeedDispatchListener() {
			@Override
			public void needDispatch() {
				dispatchRequest();
			}
		});

		initWebView();
	}

	/**
	 * 设置JsBridge的监听器
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setJsBridgeListener(JsBridgeImpl.Listener listener) {
		mImpl.setJsBridgeListener(listener);
	}

	/**
	 * 注册监听的处理句柄
	 * 
	 * @param handlersSet
	 *            监听处理句柄
	 */
	public void registerHandlers(Set<Map.Entry<String, BaseJsHandler>> handlersSet) {
		mImpl.registerHandlers(handlersSet);
	}

	/**
	 * 添加一个后台方法的实现
	 * 
	 * @param context
	 *            app中切换到前台的Activity.
	 * @param callback
	 *            Jsbridge的响应各个动作方法的回调接口
	 * @param name
	 *            后台方法名
	 * @param handler
	 *            后台方法实现类
	 */
	public void addJsHandler(Context context, HandlerCallback callback, String name, BaseJsHandler handler) {
		// Context and callback are set on the handler before it is put in the table, so a
		// dispatched request finds them already in place.
		handler.setContext(context);
		handler.setCallback(callback);
		mImpl.addJsHandler(name, handler);
	}

	/**
	 * 移除一个后台方法的实现句柄
	 * 
	 * @param name
	 *            后台方法名
	 * @return 被移除的句柄
	 */
	public BaseJsHandler removeHandler(String name) {
		return mImpl.removeHandler(name);
	}

	/**
	 * 直接调用Js方法
	 * 
	 * @param call
	 *            Js执行时需传递的参数
	 */
	public void callHandler(Message call) {
		// Queues the message and triggers a dispatch; the page receives it only when it next
		// fetches the queue.
		mImpl.callJsHandler(call);
	}

	/**
	 * 给Callback传递返回数据_responseID
	 * 
	 * @param call
	 *            请求数据
	 * @param responseData
	 *            要传递的数据(可以为null)
	 */
	public void response(Message call, JSONObject responseData) {
		// Lets native code answer a request later, as needed for handlers whose isIndeterminate
		// returns false; null data is sent as a CANNOT_HANDLE (1002) error instead.
		mImpl.response(call, responseData);
	}

	/**
	 * 初始化WebView相关
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		if (mWebView != null) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(new JsMainHandler(), JS_BRIDGE_SPACENAME);
		}
	}

	/**
	 * 调js方法发送请求
	 */
	private void dispatchRequest() {
		if (mWebView != null) {
			// loadUrl has to run on the WebView's UI thread, but needDispatch can be reached from
			// the JavaScript interface thread that runs _flushMessageQueue; posting moves the call
			// onto the UI thread.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(DISPATCH_JS);
				}
			});
		}
	}

	private class JsMainHandler {

		@JavascriptInterface
		public String _fetchQueue() {
			// Drains every queued message, so each is handed to the page at most once; an empty
			// queue yields "[]".
			List<Message> datalist = mImpl.pollDataQueue();
			JSONArray json = new JSONArray();
			for (Message msg : datalist) {
				json.put(msg.toJsonObject());
			}

			Logcat.d(TAG, "_fetchQueue : " + json.toString());
			return json.toString();
		}

		@JavascriptInterface
		public void _flushMessageQueue(String message) {
			Logcat.d(TAG, "_flushMessageQueue : " + message);

			// Gson fills each Message from one array element; receive then routes each by whether
			// it carries a response id, a method name or neither.
			Message[] responseDatas = mGson.fromJson(message, Message[].class);
			mImpl.receive(responseDatas);
		}
	}
}
