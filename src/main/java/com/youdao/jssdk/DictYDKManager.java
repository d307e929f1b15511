/*
 * Connects a WebView page to the host app: it wraps a JsBridge over the WebView, registers JS
 * handlers that answer calls from the page, and pushes native events back to the page. The
 * constructor links the HandlerCallback back to this manager and registers the config handler.
 * addConfigMethod records the event names the page declared in configJsMethods. Each event method
 * (orientation, network, voice, reply, search result) builds and sends its Message only when its
 * exact name is in that set. Response methods wrap host results in model objects and reply to an
 * earlier JS call, but only if that call carried a callback. Call onDestroy to drop the network
 * receiver.
 */
package com.youdao.jssdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.common.util.YDKAgent;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.handler.YdkInterface;
import com.youdao.jssdk.jsbridge.JsBridge;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.NetworkTypeInfo;
import com.youdao.jssdk.model.OrientationStatusInfo;
import com.youdao.jssdk.model.PostInfo;
import com.youdao.jssdk.model.QueryInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.jssdk.model.VoiceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import static com.youdao.jssdk.common.consts.YDKConsts.GOTO_HOT_REPLIES;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_NET_STATUS_CHANGE;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_ORIENTATION_CHANGE;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_REPLY;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_UC_ACTION;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_VOICE_PLAY_END;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_VOICE_PLAY_PROGRESS;
import static com.youdao.jssdk.common.consts.YDKConsts.ON_VOICE_RECORD_END;
import static com.youdao.jssdk.common.consts.YDKConsts.SET_SEARCH_RESULT_DATA;

public class DictYDKManager {
    private static final String TAG = DictYDKManager.class.getSimpleName();

    /**
     * JsBridge
     */
    private JsBridge mJsBridge = null;

    /**
     * Interaction between YDK SDK and product
     */
    private Context mContext = null;
    /**
     * Host-side hooks that the JS handlers use. The constructor hands this manager to it, so code
     * holding only the callback can still reach the response methods.
     */
    private HandlerCallback mCallback = null;

    /**
     * The set of the methods of the current configuration
     */
    private Set<String> configJsMethods = null;

    /**
     * Json Parser
     */
    private final JsonParser mJsonParser;

    public DictYDKManager(Context context, HandlerCallback callback,
                          WebView webView) {
        this.mContext = context;
        this.mCallback = callback;
        this.mJsBridge = new JsBridge(webView);
        this.mJsonParser = new JsonParser();
        // Starts empty, so every event method sends nothing until the page's configuration adds
        // names.
        this.configJsMethods = new HashSet<String>();
        // The callback must be non-null; otherwise construction fails here with a
        // NullPointerException.
        this.mCallback.setDictYDKManager(this);

        // Registered before anything else so the page can always declare its events. Other
        // built-in APIs are only available if the host passes them to
        // addJsHandler(YdkInterface...).
        addJsHandler(YdkInterface.config);
    }

    /**
     * Set JsBridge interception or consumer
     */
    public void setJsBridgeListener(JsBridgeImpl.Listener listener) {
        this.mJsBridge.setJsBridgeListener(listener);
    }

    /**
     * Add a custom JsHandler
     */
    public void addJsHandler(String methodKey, BaseJsHandler handler) {
        // The context and callback are handed to the bridge along with the handler, so the handler
        // can reach the host through them.
        this.mJsBridge.addJsHandler(mContext, mCallback, methodKey, handler);
    }

    /**
     * Use built-in JsHandler
     *
     * @param ydkInterfaces the instances of YdkInterfaces
     */
    public void addJsHandler(YdkInterface... ydkInterfaces) {
        // One try wraps the whole loop. If a handler class cannot be instantiated, for example
        // because it lacks an accessible no-arg constructor, the error is logged. The interfaces
        // after it in the array are skipped, while the earlier ones stay registered.
        try {
            for (YdkInterface ydkInterface : ydkInterfaces) {
                addJsHandler(ydkInterface.getMethod(), (BaseJsHandler) ydkInterface
                        .getHandler().newInstance());
            }
        } catch (Exception e) {
            Logcat.e(TAG, "DictYDKManager config error", e);
        }
    }

    /**
     * The entry the page was opened from: the "source" extra of the hosting activity's intent
     * (see WebFactory.startCommunity), or "" when there is none.
     */
    public String getCommunitySource() {
        String source = null;
        // Only an Activity carries an intent. With any other context, such as an application
        // context, the result is "".
        if (mContext instanceof Activity) {
            source = ((Activity) mContext).getIntent().getStringExtra("source");
        }
        return source != null ? source : "";
    }

    /**
     * Add the methods of handling configuration
     */
    public void addConfigMethod(String method) {
        // The set removes duplicates, so configuring the same name twice leaves one entry.
        this.configJsMethods.add(method);
        // This check ignores case, but the later lookup in isContainMethod is exact. The receiver
        // therefore only leads to a push when the stored name matches ON_NET_STATUS_CHANGE
        // exactly.
        if (method.equalsIgnoreCase(ON_NET_STATUS_CHANGE)) {
            registerNetworkStatusReceiver();
        }
    }

    /**
     * Exact, case-sensitive membership test. Every event method calls it to decide whether the
     * page asked for that event.
     */
    private boolean isContainMethod(String method) {
        return this.configJsMethods != null
                && this.configJsMethods.contains(method);
    }

    /*************************************
     * Network Status Receiver
     **************************************/
    private BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, and this check keeps any other
            // intent from reaching onNetStatusChange.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logcat.d(TAG, "network status change");
                onNetStatusChange();
            }
        }
    };

    /**
     * Registers against mContext. The receiver holds a reference to this manager until
     * unRegisterNetworkStatusReceiver runs.
     */
    public void registerNetworkStatusReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkStatusReceiver, mFilter);
    }

    public void unRegisterNetworkStatusReceiver() {
        try {
            // Android throws IllegalArgumentException when the receiver was never registered.
            // Swallowing it lets onDestroy run even when the page never configured network events.
            mContext.unregisterReceiver(networkStatusReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Call from the host's teardown. Unregistering the network receiver is the only cleanup this
     * manager does.
     */
    public void onDestroy() {
        unRegisterNetworkStatusReceiver();
    }

    /**
     * Respond to a Js call
     *
     * @param respMsg Request message object
     * @param data    Response data
     */
    public void response(Message respMsg, JSONObject data) {
        // A JS call without a callback gets no reply, and the data is dropped.
        if (respMsg.callback != null) {
            this.mJsBridge.response(respMsg, data);
        }
    }

    /************************************
     * Call the default JsHandler method
     *************************************/
    public void responseChooseImage(Message respMsg, ArrayList<String> localIds) {
        ImageInfo info = new ImageInfo();
        info.addLocalIds(localIds);
        response(respMsg, info.toJSONObject());
    }

    public void responseUploadImage(Message respMsg, String serverId) {
        ImageInfo info = new ImageInfo();
        info.setServerId(serverId);
        response(respMsg, info.toJSONObject());
    }

    public void responseDownloadImage(Message repsMsg, String localId) {
        ImageInfo info = new ImageInfo();
        // A null or empty value is reported as CANNOT_HANDLE with "Download fail...". Any other
        // value counts as a file path and is turned into a local id through
        // YDKUtils.getLocalIdByPath.
        if (TextUtils.isEmpty(localId)) {
            info.setCode(JsBridgeImpl.ErrorCode.CANNOT_HANDLE);
            info.setErrMsg("Download fail...");
        } else {
            info.setCode(BaseInfo.CODE_SUCCESS);
            info.setErrMsg("Download success...");
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
        }
        response(repsMsg, info.toJSONObject());
    }

    public void responseShare(Message respMsg, String type) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        response(respMsg, info.toJSONObject());
    }

    public void responseLogin(Message respMsg, UserInfo info) {
        // The host supplies the model directly, so info must be non-null.
        response(respMsg, info.toJSONObject());
    }

    public void responsePost(Message respMsg, String postId) {
        PostInfo info = new PostInfo();
        info.setPostId(postId);
        response(respMsg, info.toJSONObject());
    }

    /*************************************
     * Call the default callback method
     **************************************/
    public void onOrientationChange() {
        // Event push pattern used by every method below: check the name, serialize a model to a
        // JSON string, then parse it back into a Gson JsonObject for the bridge. The cast assumes
        // toJSON yields a JSON object.
        if (isContainMethod(ON_ORIENTATION_CHANGE)) {
            Message msg = new Message();
            msg.name = ON_ORIENTATION_CHANGE;
            OrientationStatusInfo info = new OrientationStatusInfo();
            info.setOrientation(YDKAgent.getInstance(mContext)
                    .getScreenOrientation());
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * Execute when network status change
     */
    private void onNetStatusChange() {
        // Private and reached only from networkStatusReceiver. A broadcast still sends nothing
        // unless the page configured this event.
        if (isContainMethod(ON_NET_STATUS_CHANGE)) {
            Message msg = new Message();
            msg.name = ON_NET_STATUS_CHANGE;
            NetworkTypeInfo info = new NetworkTypeInfo();
            // Online state and network type are both read at the moment the broadcast arrives.
            info.setOnLine((YDKAgent.getInstance(mContext).isNetworkConnected()));
            info.setNetworkType((YDKAgent.getInstance(mContext).network()));
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /**
     * Execute when voice record end
     */
    public void onVoiceRecordEnd(String localId) {
        if (isContainMethod(ON_VOICE_RECORD_END)) {
            Message msg = new Message();
            msg.name = ON_VOICE_RECORD_END;
            VoiceInfo info = new VoiceInfo();
            // The argument is passed through getLocalIdByPath, so callers pass a file path and the
            // page receives the derived local id.
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    public void onVoicePlayEnd(String localId) {
        if (isContainMethod(ON_VOICE_PLAY_END)) {
            Message msg = new Message();
            msg.name = ON_VOICE_PLAY_END;
            VoiceInfo info = new VoiceInfo();
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    public void onVoicePlayProgress(String localId, float duration,
                                    float currentTime) {
        if (isContainMethod(ON_VOICE_PLAY_PROGRESS)) {
            Message msg = new Message();
            msg.name = ON_VOICE_PLAY_PROGRESS;
            VoiceInfo info = new VoiceInfo();
            info.setLocalId(YDKUtils.getLocalIdByPath(localId));
            // Duration and current time are passed through as given; no unit conversion happens
            // here.
            info.setDuration(duration);
            info.setCurrentTime(currentTime);
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    /***************************************
     * Call the custom jsbridge and callBack
     ******************************************/
    public void onReply(String postId) {
        if (this.isContainMethod(ON_REPLY)) {
            Message msg = new Message();
            msg.name = ON_REPLY;
            PostInfo info = new PostInfo();
            // The post id is sent as given, including a null value.
            info.setPostId(postId);
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    public void onUCAction() {
        if (this.isContainMethod(ON_UC_ACTION)) {
            Message msg = new Message();
            msg.name = ON_UC_ACTION;
            // The payload is a bare BaseInfo, so the page gets only the base fields.
            msg.data = (JsonObject) mJsonParser.parse(new BaseInfo().toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    public void gotoHotReplies() {
        if (this.isContainMethod(GOTO_HOT_REPLIES)) {
            Message msg = new Message();
            msg.name = GOTO_HOT_REPLIES;
            // Same bare BaseInfo payload as onUCAction.
            msg.data = (JsonObject) mJsonParser.parse(new BaseInfo().toJSON());
            mJsBridge.callHandler(msg);
        }
    }

    public void setSearchResultData(String result) {
        if (this.isContainMethod(SET_SEARCH_RESULT_DATA)) {
            Message msg = new Message();
            msg.name = SET_SEARCH_RESULT_DATA;
            QueryInfo info = new QueryInfo();
            JsonObject json;
            // A null or empty result becomes {"input":""}. For example, setSearchResultData("")
            // sends resultData {"input":""}.
            if (!TextUtils.isEmpty(result)) {
                // A non-empty result must be a JSON object string. Malformed JSON makes Gson
                // throw, and a non-object value fails the cast. Neither case is caught here.
                json = (JsonObject) mJsonParser.parse(result);
            } else {
                json = new JsonObject();
                json.addProperty("input", "");
            }
            info.setResultData(json);
            msg.data = (JsonObject) mJsonParser.parse(info.toJSON());
            mJsBridge.callHandler(msg);
        }
    }

}
