/*
 * Routes bridge messages between page and native code. receive sorts each incoming message: one
 * with a response id goes to the handler registered under that id, one with a name is run by the
 * matching BaseJsHandler (on an AsyncTask when the handler asks for background work), and any
 * other is offered to the Listener for an optional reply. Replies and native-initiated calls go
 * into a concurrent queue and are announced through NeedDispatchListener; the page later drains
 * them with pollDataQueue. Listener events are posted to a Handler, so the Listener runs on that
 * Handler's thread.
 */
package com.youdao.jssdk.jsbridge;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsBridge的实现类
 */
public class JsBridgeImpl {

	/**
	 * Listener消息类型
	 */
	private static interface ListenerMessageType {
		int CALL_START = 0;
		int CALL_FINISH = 1;
		int CALL_ERROR = 2;
		int RECEIVE = 3;
		int RESPONSE_RECEIVED_MESSAGE = 4;
	}

	/**
	 * The negative codes are only logged and reported to the Listener; 1002 and 1004 are also sent
	 * back to the page as {"code": ...}.
	 */
	public static interface ErrorCode {
		/**
		 * 接收的数据为空
		 */
		public static final int DATA_ERROR = -1;

		/**
		 * response的方法没找到对应实现
		 */
		public static final int CANNOT_FOUND_CALLBACK = -4;

		/**
		 * 未能正确处理
		 */
		public static final int CANNOT_HANDLE = 1002;

		/**
		 * 请求的方法没有找到对应实现
		 */
		public static final int CANNOT_FOUND_HANDLER = 1004;
	}

	private static final String TAG = "jsbridge";

	/**
	 * Listener实例
	 */
	private Listener mListener = null;

	/**
	 * 存放方法处理句柄
	 */
	private final Map<String, BaseJsHandler> mHandlers = new HashMap<String, BaseJsHandler>();
	/**
	 * Outgoing messages for the page, both replies and native calls; concurrent because receive,
	 * AsyncTask completions and native callers can add from different threads while _fetchQueue
	 * polls.
	 */
	private final ConcurrentLinkedQueue<Message> mMsgQueue = new ConcurrentLinkedQueue<Message>();
	private final NeedDispatchListener mDispatchListener;
	private final Handler mMainThreadHandler;
	private final JsonParser mJsonParser;

	/**
	 * Carries the call and handler into the anonymous task in handle: doInBackground runs the
	 * handler off the main thread and onPostExecute sends the reply on it.
	 */
	private abstract class BackgroundTask extends AsyncTask<Void, Void, JSONObject> {

		protected final Message mCall;
		protected final BaseJsHandler mHandler;

		public BackgroundTask(Message call, BaseJsHandler handler) {
			mCall = call;
			mHandler = handler;
		}
	}

	/**
	 * 有新的消息
	 */
	public static interface NeedDispatchListener {
		public void needDispatch();
	}

	/**
	 * 回调接口
	 */
	public interface Listener {
		/**
		 * 方法开始执行时，调用的方法
		 * 
		 * @param call
		 */
		void callStart(Message call);

		/**
		 * 方法执行结束时，调用的方法
		 * 
		 * @param call
		 * @param response
		 */
		void callFinish(Message call, Message response);

		/**
		 * 方法执行出错时，调用的方法
		 * 
		 * @param data
		 * @param errorCode
		 */
		void callError(Message data, int errorCode);

		/**
		 * 收到消息时的回调方法
		 * 
		 * @param data
		 */
		void receive(Message data);

		/**
		 * 对于JS忘记设置callback参数，没有响应消息，客户端能否帮忙给出响应信息的回调方法
		 * 
		 * @param messageData
		 * @return 响应数据, 为null时不响应
		 */
		JSONObject responseReceivedMessage(JSONObject messageData);
	}

	public JsBridgeImpl(NeedDispatchListener listener) {
		mDispatchListener = listener;
		mJsonParser = new JsonParser();
		// Handler() binds to the Looper of the constructing thread, so this object has to be built
		// on a Looper thread, and every Listener callback runs there.
		mMainThreadHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Events posted while no Listener is set are dropped, including
				// RESPONSE_RECEIVED_MESSAGE, so such messages then get no reply.
				if (mListener != null) {
					switch (msg.what) {
						case ListenerMessageType.CALL_START:
							JsBridgeImpl.this.mListener.callStart((Message) msg.obj);
							break;
						case ListenerMessageType.CALL_FINISH:
							// Built in response as {call, response}.
							Message[] msgs = (Message[]) msg.obj;
							JsBridgeImpl.this.mListener.callFinish(msgs[0], msgs[1]);
							break;
						case ListenerMessageType.CALL_ERROR:
							JsBridgeImpl.this.mListener.callError((Message) msg.obj, msg.arg1);
							break;
						case ListenerMessageType.RECEIVE:
							JsBridgeImpl.this.mListener.receive((Message) msg.obj);
							break;
						case ListenerMessageType.RESPONSE_RECEIVED_MESSAGE:
							Message receivedMsg = (Message) msg.obj;
							// A non-null result is queued as a reply under the received message's
							// callback id.
							JSONObject responseData = JsBridgeImpl.this.mListener.responseReceivedMessage(receivedMsg.toJsonObject());
							if (responseData != null) {
								sendResponseMsg(receivedMsg.callback, responseData);
							}
							break;
						default:
							break;
					}
				}
			}
		};
	}

	/**
	 * 设置JsBridge的监听器
	 * 
	 * @param listener
	 *            Listener
	 */
	public void setJsBridgeListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * 注册监听的处理句柄
	 * 
	 * @param handlersSet
	 *            监听处理句柄
	 */
	public void registerHandlers(final Set<Map.Entry<String, BaseJsHandler>> handlersSet) {
		for (Map.Entry<String, BaseJsHandler> entry : handlersSet) {
			addJsHandler(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 添加一个后台方法的实现
	 * 
	 * @param name
	 *            JS中方法名
	 * @param handler
	 *            后台方法实现类
	 */
	public void addJsHandler(String name, BaseJsHandler handler) {
		mHandlers.put(name, handler);
	}

	/**
	 * 移除一个后台方法的实现句柄
	 * 
	 * @param name
	 *            JS中方法名
	 * @return 被移除的句柄
	 */
	public BaseJsHandler removeHandler(String name) {
		return mHandlers.remove(name);
	}

	/**
	 * 获取要执行JS的相关
	 * 
	 * @return 队列中取出的全部消息
	 */
	public List<Message> pollDataQueue() {
		List<Message> dataList = new LinkedList<Message>();

		// Messages added while draining are taken too if they arrive before the loop sees an empty
		// queue; otherwise they wait for the next fetch.
		while (!mMsgQueue.isEmpty()) {
			dataList.add(mMsgQueue.poll());
		}

		return dataList;
	}

	/**
	 * 调用Js方法
	 * 
	 * @param call
	 *            执行Js需要的参数
	 */
	public void callJsHandler(Message call) {
		// Queued before notifying so the dispatch that follows already finds the message.
		mMsgQueue.add(call);
		mDispatchListener.needDispatch();
	}

	/**
	 * 接收Js传递过来的数据, 触发对应的Callback方法或分发到对应的方法的处理方法
	 * 
	 * @param messages
	 */
	public void receive(Message[] messages) {
		for (Message data : messages) {
			// Delivery to the Listener is asynchronous, so it can see RECEIVE after the routing
			// below has already run.
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(ListenerMessageType.RECEIVE, data));
			// A message with a response id goes to callback even if a name is also set; a name
			// alone goes to handle; with neither it goes to the Listener.
			if (data.response != null) {
				callback(data);
			} else if (data.name != null) {
				handle(data);
			} else {
				dealWithReceivedMsg(data);
			}
		}
	}

	/**
	 * The Listener's responseReceivedMessage decides, on the Handler's thread, whether to answer a
	 * message that named no method and no response.
	 */
	private void dealWithReceivedMsg(Message receivedMsg) {
		mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(ListenerMessageType.RESPONSE_RECEIVED_MESSAGE, receivedMsg));
	}

	/**
	 * 分发到相应的执行方法
	 * 
	 * @param call
	 */
	private void handle(final Message call) {
		// CALL_START is posted before the null check, so the Listener can receive a null call.
		mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(ListenerMessageType.CALL_START, call));

		if (call == null) {
			error(call, ErrorCode.DATA_ERROR);
		} else {
			BaseJsHandler handler = mHandlers.get(call.name);
			if (handler == null) {
				error(call, ErrorCode.CANNOT_FOUND_HANDLER);
			} else {
				// Background handlers reply from onPostExecute on the main thread, while inline
				// handlers reply on the calling thread.
				if (handler.shouldHandleInBackground()) {
					new BackgroundTask(call, handler) {
						@Override
						protected JSONObject doInBackground(Void... arg0) {
							return mHandler.handle(mCall);
						}

						@Override
						protected void onPostExecute(JSONObject responseData) {
							// Handlers whose isIndeterminate is false, such as LoginHandler, get
							// no automatic reply or error here and are answered only by an
							// explicit response call.
							if (handler.isIndeterminate()) {
								response(mCall, responseData);
							}
						}
					}.execute();
				} else {
					JSONObject responseData = handler.handle(call);
					if (handler.isIndeterminate()) {
						response(call, responseData);
					}
				}
			}
		}
	}

	/**
	 * 如果存在方法的回调则返回，否则调用失败
	 * 
	 * @param msg
	 */
	private void callback(Message msg) {
		// The response id is looked up in the same table as method names, so a callback is found
		// only if a handler was registered under that id.
		BaseJsHandler handler = mHandlers.get(msg.response);
		if (handler != null) {
			handler.callback(msg.getJSONObjectData());
		} else {
			error(msg, ErrorCode.CANNOT_FOUND_CALLBACK);
		}
	}

	/**
	 * 响应json数据容错
	 * 
	 * @param call
	 * @param errorCode
	 */
	private void responseErrorData(Message call, int errorCode) {
		JSONObject responseData = new JSONObject();
		// If put throws, response receives null and reports CANNOT_HANDLE, which sends
		// {"code":1002}.
		try {
			responseData.put("code", errorCode);
		} catch (JSONException e) {
			responseData = null;
		}
		response(call, responseData);
	}

	/**
	 * 调用失败
	 * 
	 * @param call
	 * @param errorCode
	 */
	private void error(Message call, int errorCode) {
		// arg1 carries the code to handleMessage; the Listener is told of every error, including
		// those not answered to the page.
		mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(ListenerMessageType.CALL_ERROR, errorCode, 0, call));

		// Example: an unknown method name gives 1004, which logs and queues {"code":1004} under
		// the call's callback id, while a missing callback handler (-4) is only logged.
		if (errorCode == ErrorCode.DATA_ERROR) {
			Logcat.e(TAG, "data is null.");
		} else if (errorCode == ErrorCode.CANNOT_FOUND_HANDLER) {
			Logcat.e(TAG, "cannot found handler: " + call.name);
			responseErrorData(call, errorCode);
		} else if (errorCode == ErrorCode.CANNOT_FOUND_CALLBACK) {
			Logcat.e(TAG, "cannot found callback handler: " + call.response);
		} else if (errorCode == ErrorCode.CANNOT_HANDLE) {
			Logcat.e(TAG, "handler return null: " + call.name);
			responseErrorData(call, errorCode);
		}
	}

	/**
	 * 须为请求数据指定对应的_responseID来触发回调方法
	 * 
	 * @param call
	 *            请求数据
	 * @param responseData
	 *            回调要传的参数(可为null)
	 */
	public void response(Message call, JSONObject responseData) {
		// The reply uses the call's callback id as its response id, which lets the page match it
		// to its request.
		if (responseData != null) {
			Message response = sendResponseMsg(call.callback, responseData);
			Message[] objects = {call, response};
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(ListenerMessageType.CALL_FINISH, objects));
		} else {
			// error，但被调用者没有设置json错误信息
			error(call, ErrorCode.CANNOT_HANDLE);
		}
	}

	private Message sendResponseMsg(String responseId, JSONObject data) {
		Message response = new Message();
		response.response = responseId;
		// Reprints the org.json object and reparses it with Gson so it fits the JsonObject type of
		// Message.data.
		response.data = (JsonObject) mJsonParser.parse(data.toString());
		// Queued and then announced, as in callJsHandler; the caller keeps the returned Message
		// for CALL_FINISH.
		mMsgQueue.add(response);
		mDispatchListener.needDispatch();
		return response;
	}
}
