/*
 * Runs dictionary load, query and delete requests on one background looper thread and reports
 * their outcome on the main thread through BigDictEventHandler callbacks. Each async method goes
 * through CreateAndSendMessage. It calls the matching before callback on the caller's thread,
 * wraps the arguments in a QueryMessage, and either queues the message in msgCache or posts it to
 * the worker handler. The worker answers each load, query or delete token with a ResultMessage
 * posted to mainHandler, which calls endLoadDict, getQueryResult or endDeleteDict. The constructor
 * has to build mainHandler before the worker thread, because the thread keeps the handler
 * reference it is given. The synchronous OfflineQueryServer methods return an empty entity or null
 * without any lookup.
 */
package com.youdao.bigbang.localdict.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.bigbang.localdict.OfflineQueryServer;
import com.youdao.bigbang.localdict.model.LocalDictSuggest;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 离线大词典查询管理器，查询、加载和删除请求都通过后台线程异步处理。
 */
public class OfflineDictManager implements OfflineQueryServer {
    /** 离线辞典的路径 */
    private final static String PATH = "offlinedict";
    private final static String VOICE_PATH = "offlinedictemp";
    private static final String TAG = "DictManager";
    /**
     * Created eagerly when the class initialises, which also starts the worker thread through the
     * constructor.
     */
    private static OfflineDictManager instance = new OfflineDictManager();

    /**
     * Tokens 0, 1 and 2 (loading, query, delete) are the Message.what codes that both the worker
     * handler and the main handler switch on; any other code falls to their default branches.
     */
    public final static int OFFLINE_DICT_DELETE_TOKEN = 2;
    public final static int OFFLINE_DIC_LOADING_TOKEN = 0;
    public final static int OFFLINE_DICT_SYNO = 194;
    public final static int OFFLINE_DICT_PHRASE = 5;
    public final static int OFFLINE_DICT_21_CENTURE = 2;
    public final static int OFFLINE_DICT_QUERY_TOKEN = 1;
    public final static int OFFLINE_DICT_TYPE_VOICE = 3;

    /**
     * checkOfflineDictUpdated compares check_md5_result with CHECK_MD5_FAIL.
     */
    public static final String CHECK_MD5_FAIL = "check_md5_fail";
    public static final String CHECK_MD5_SUCCEED = "check_md5_suceed";
    public static final String LOAD_DICT_ERROR = "load_offline_dict_error";

    public static final String DELETE_SUCCESS = "success";
    public static final String DELETE_FAILED = "failed";

    public static final String PRONOUNCE_SUCCESS = "pronounce_success";
    public static final String PRONOUNCE_FAILED = "pronounce_failed";

    /**
     * findIndexByID returns this same value, -1.
     */
    public static final int DICT_NOT_FOUND = -1;

    private static final int DICT_USAGE_USED = 1;
    private static final int DICT_USAGE_UNUSED = 0;

    public static final int OFFLINE_DICT_ID_SYNO = 4;
    public static final int OFFLINE_DICT_ID_PHRASE = 5;
    public static final int OFFLINE_DICT_ID_21DICT = 2;
    public static final int OFFLINE_DICT_ID_EE = 7;
    public static final int OFFLINE_DICT_ID_HANYING = 8;
    public static final int OFFLINE_DICT_ID_HH = 9;
    public static final int OFFLINE_DICT_ID_VOICE_US = 11;
    public static final int OFFLINE_DICT_ID_VOICE_UK = 12;
    public static final int OFFLINE_DICT_ID_DELUXE_E2C = 13;
    public static final int OFFLINE_DICT_ID_DELUXE_C2E = 14;
    public static final int OFFLINE_DICT_ID_PATCH_E2C = 15;
    public static final int OFFLINE_DICT_ID_PATCH_C2E = 16;

    private Handler mainHandler = null;
    /** 辞典是否已经载入了，如果不载入，什么查询都不会做。*/
    private boolean isDictLoaded = false;
    private boolean isFinish = false;

    /**
     * The worker writes this in run and CreateAndSendMessage reads it, both while holding the
     * msgCache lock, so each request is either cached before the flush or posted after it.
     */
    private boolean isThreadBegin = false;

    private Context mainContext = null;
    private DictBigDictQueryServer queryServer = null;
    private String check_md5_result = null;

    public interface BigDictEventHandler {
        /** 开始查单词时调用 */
        void beforeQuery(int oprToken);
        /** 查单词结束时调用 */
        void endQuery(int oprToken);
        /** 得到查询结果的回调*/
        void getQueryResult(String result, int oprToken);
        /** 开始读取辞典时调用*/
        void beforeLoadDict(int oprToken);
        /** 读取辞典结束时调用 */
        void endLoadDict(int oprToken, String errMsge);
        /** 删除辞典结束时调用 */
        void endDeleteDict(int oprToken, String msge);
    }

    /**
     * 返回管理器的单例
     */
    public static OfflineDictManager getInstance() {
        if (instance == null) {
            instance = new OfflineDictManager();
        }
        return instance;
    }

    /**
     * 异步加载辞典，开始时回调beforeLoadDict，结束后回调endLoadDict。
     */
    public void asyncLoadDict(BigDictEventHandler callBack) {
        // Sends a load with no word and no dictionary name, which CreateAndSendMessage drops once
        // isDictLoaded is true, so a repeated load after success does nothing and fires no
        // callbacks.
        if (queryServer != null) {
            queryServer.CreateAndSendMessage(OfflineDictManager.OFFLINE_DIC_LOADING_TOKEN, null, null, 0, callBack);
        }
    }

    /**
     * 在大词典上异步查找词汇，查询结果调用BigDictEventHandler.getQueryResult()来返回
     * 参数：
     *      word            要查询的词汇
     *      callback        所有事件处理回调方法的对象
     */
    public void asyncQuerywordInBigDict(String word, String dictName, int type, BigDictEventHandler callBack) {
        // Without a loaded dictionary the request is dropped with no callback at all, not even
        // beforeQuery.
        if (isDictLoaded) {
            queryServer.CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, word, dictName, type, callBack);
        }
    }

    /**
     * 在声音辞典上异步查询词汇
     * 参数：
     *      word            要查询的词汇
     *      callback        所有事件处理回调方法的对象
     */
    public void asyncQuerywordInVoiceDict(String word, String dictName, int type, BigDictEventHandler callBack) {
        if (isDictLoaded) {
            // Passes 0 as the type in place of the type argument, so the reply's getType() is 0.
            queryServer.CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, word, dictName, 0, callBack);
        }
    }

    public void asyncLoadOneDict(String dictName, BigDictEventHandler callback) {
        // A name is given, so the already-loaded check in CreateAndSendMessage does not drop this
        // request, unlike asyncLoadDict.
        queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null, dictName, 0, callback);
    }

    public void asyncDeleteOneDict(String dictName, int type, BigDictEventHandler callback) {
        // Deletes get no before callback; the caller hears only endDeleteDict on the main thread.
        queryServer.CreateAndSendMessage(OFFLINE_DICT_DELETE_TOKEN, null, dictName, type, callback);
    }

    public boolean checkOfflineDictUpdated() {
        boolean result = false;
        // A null or empty check_md5_result counts as not updated; for example CHECK_MD5_SUCCEED
        // gives false and CHECK_MD5_FAIL gives true.
        if (!TextUtils.isEmpty(check_md5_result)) {
            return check_md5_result.equals(CHECK_MD5_FAIL);
        }
        return result;
    }

    public int findIndexByID(int id) {
        return -1;
    }

    /**
     * Request payload carried in Message.obj from CreateAndSendMessage to the worker handler,
     * which also reads its private fields directly.
     */
    public static class QueryMessage {
        private String queryWord;
        private BigDictEventHandler handler;
        private String dictName;
        private int dictType;

        public QueryMessage(String aWord, String aDictName, int aDictType, BigDictEventHandler callback) {
            this.queryWord = aWord;
            this.handler = callback;
            this.dictName = aDictName;
            this.dictType = aDictType;
        }

        public String getQueryWord() {
            return queryWord;
        }

        public BigDictEventHandler getHandler() {
            return handler;
        }

        public int getType() {
            return dictType;
        }
    }

    /**
     * Reply payload the worker posts to mainHandler, pairing the outcome string with the request's
     * type and callback.
     */
    public static class ResultMessage {
        private BigDictEventHandler handler;
        private String result;
        private int dictType;

        public ResultMessage(String aResult, int type, BigDictEventHandler callback) {
            this.result = aResult;
            this.handler = callback;
            this.dictType = type;
        }

        public int getType() {
            return dictType;
        }

        public String getReslut() {
            return result;
        }

        public BigDictEventHandler getHandler() {
            return handler;
        }
    }

    @Override
    public YDLocalDictEntity queryWord(String word, int dictId) {
        // Returns a fresh empty entity whatever the word or dictId.
        return new YDLocalDictEntity();
    }

    private class DictBigDictQueryServer extends Thread {
        private Handler mainHandler = null;
        private Handler handler = null;
        /**
         * Holds requests made before run has created handler; run sends them in insertion order.
         */
        private ArrayList<Message> msgCache;

        /**
         * 大词典查询服务器的初始化方法。
         */
        public DictBigDictQueryServer(Handler aHandler) {
            mainHandler = aHandler;
            msgCache = new ArrayList<Message>();
        }

        public void CreateAndSendMessage(int operation, String query,
                                         String dictName, int type, BigDictEventHandler callback) {

            // Only a request with neither word nor name, as asyncLoadDict sends, is dropped here
            // once the dictionary is loaded, and it is dropped before any callback runs.
            if (query == null && dictName == null && isDictLoaded) {
                return;
            }

            // Before callbacks run synchronously on the caller's thread, ahead of queuing the
            // message.
            if (callback != null) {
                switch (operation) {
                    case OFFLINE_DIC_LOADING_TOKEN:
                        callback.beforeLoadDict(operation);
                        break;
                    case OFFLINE_DICT_QUERY_TOKEN:
                        callback.beforeQuery(operation);
                        break;
                    default:
                        break;
                }
            }
            Message msg = new Message();
            msg.what = operation;
            msg.obj = new QueryMessage(query, dictName, type, callback);

            // 线程尚未启动时先缓存消息，启动后统一发送
            synchronized (msgCache) {
                if (!isThreadBegin) {
                    msgCache.add(msg);
                } else {
                    // handler is non-null here because run assigns it before setting isThreadBegin
                    // under this same lock.
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void run() {
            // Looper.prepare must come before new Handler() so the handler binds to this thread's
            // looper and not to the caller's.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String result = null;
                    // Every message reaching this handler was built by CreateAndSendMessage, so
                    // obj is a QueryMessage.
                    QueryMessage queryMessage = (QueryMessage) msg.obj;
                    switch (msg.what) {
                        case OFFLINE_DIC_LOADING_TOKEN:
                            break;
                        case OFFLINE_DICT_QUERY_TOKEN:
                            String aWord = queryMessage.queryWord;
                            String dictName = queryMessage.dictName;
                            break;
                        case OFFLINE_DICT_DELETE_TOKEN:
                            String aDictname = queryMessage.dictName;
                            int type = queryMessage.dictType;
                            break;
                        default:
                            // Unknown codes get no reply, so no end callback reaches the caller.
                            super.handleMessage(msg);
                            return;
                    }
                    // The reply keeps msg.what so mainHandler picks the matching end callback; for
                    // example a delete request (2) ends in endDeleteDict.
                    ResultMessage res = new ResultMessage(result, queryMessage.getType(), queryMessage.handler);
                    Message m = new Message();
                    m.what = msg.what;
                    m.obj = res;
                    mainHandler.sendMessage(m);
                }
            };

            // Setting the flag and flushing under one lock keeps cached requests ahead of newer
            // ones and stops a request from being cached after the flush and never sent.
            synchronized (msgCache) {
                isThreadBegin = true;
                Message msg = null;
                for (int i = 0; i < msgCache.size(); i++) {
                    msg = msgCache.get(i);
                    handler.sendMessage(msg);
                }
                msgCache.clear();
            }
            // Blocks here dispatching messages until quit stops the looper.
            Looper.loop();
        }

        public void quit() {
            if (handler != null) {
                // Quitting the looper makes Looper.loop return, ending run; handler is then
                // cleared.
                handler.getLooper().quit();
                handler = null;
            }
        }
    }

    private void runMainHandler() {
        // End callbacks are delivered on the process main looper. Replies without a callback are
        // dropped.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ResultMessage r = (ResultMessage) msg.obj;
                if (r.getHandler() != null) {
                    switch (msg.what) {
                    case OFFLINE_DIC_LOADING_TOKEN:
                        r.getHandler().endLoadDict(msg.what, r.getReslut());
                        break;
                    case OFFLINE_DICT_QUERY_TOKEN:
                        if (r.getHandler() != null)
                            r.getHandler().getQueryResult(r.getReslut(), msg.what);
                        break;
                    case OFFLINE_DICT_DELETE_TOKEN:
                        if (r.getHandler() != null)
                            r.getHandler().endDeleteDict(msg.what, r.getReslut());
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                    }
                }
            }
        };
    }

    public static void saveStreamToFile(byte[] arrData, String aPath) throws IOException {
        OutputStream os = null;
        // The file is created or truncated here; if opening throws, nothing needs closing and the
        // IOException propagates.
        os = new FileOutputStream(aPath);
        try {
            // Writes the whole array; a null array throws NullPointerException here, after the
            // file was opened, and the finally block still closes it.
            os.write(arrData, 0, arrData.length);
            os.flush();
        } finally {
            os.close();
        }
    }

    @Override
    public LocalDictSuggest[] querySuggest(String key, int dictID, boolean isExactMatch){
        // Always null, so callers must handle a missing suggestion list.
        return null;
    }


    public OfflineDictManager() {
        runMainHandler();
        isDictLoaded = false;
        isFinish = false;
        isThreadBegin = false;
        mainContext = null;
        queryServer = new DictBigDictQueryServer(mainHandler);
        // Once running, the worker sets isThreadBegin; until then requests collect in msgCache.
        queryServer.start();
    }

    @Override
    public JSONObject queryWord(String key) {
        // Always null.
        return null;
    }
}
