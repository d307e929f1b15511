/* Stand-in for the Umeng feedback SDK, which no registry serves: the conversation with the developer,
 * kept in the app's SharedPreferences (each reply, whose it is and whether it is sent). A sync sends the user's replies not sent yet to the feedback backend (the stand-in
 * server's feedback.example), keyed by the device's ANDROID_ID, and receives the developer's replies
 * the backend holds for this device and has not handed out before. With no ANDROID_ID (a host that
 * gives none) there is nothing to key them by, and the replies wait. */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Conversation {

    private static final String URL = "http://feedback.example/feedback";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService SYNCS = Executors.newSingleThreadExecutor();
    private static final String PREFS = "umeng_feedback";
    private static final String KEY = "conversation";

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replys);

        void onSendUserReply(List<Reply> replys);
    }

    private final Context mContext;
    private final List<Reply> mReplies = new ArrayList<Reply>();
    private final List<Reply> mUnsent = new ArrayList<Reply>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public Conversation(Context context) {
        mContext = context.getApplicationContext();
        try {
            JSONArray saved = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject item = saved.getJSONObject(i);
                Reply reply = item.getBoolean("dev") ? new DevReply(item.getString("content"))
                        : new Reply(item.getString("content"));
                mReplies.add(reply);
                if (!item.getBoolean("sent")) {
                    mUnsent.add(reply);
                }
            }
        } catch (JSONException e) {
            mReplies.clear();
            mUnsent.clear();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized void save() {
        JSONArray saved = new JSONArray();
        try {
            for (Reply reply : mReplies) {
                saved.put(new JSONObject().put("content", reply.content).put("dev", reply instanceof DevReply)
                        .put("sent", !mUnsent.contains(reply)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(KEY, saved.toString()).commit();
    }

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(mReplies);
    }

    public synchronized void addUserReply(String text) {
        Reply reply = new Reply(text);
        mReplies.add(reply);
        mUnsent.add(reply);
        save();
    }

    /**
     * The listener, if any, gets the developer's new replies and the user replies sent, on the main
     * thread. Syncs run one at a time, in order; replies that could not be sent wait for the next one.
     */
    public void sync(final SyncListener listener) {
        final String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            return;
        }
        SYNCS.execute(new Runnable() {
            @Override
            public void run() {
                final List<Reply> sending;
                synchronized (Conversation.this) {
                    sending = new ArrayList<Reply>(mUnsent);
                    mUnsent.clear();
                }
                JSONArray texts = new JSONArray();
                for (Reply reply : sending) {
                    texts.put(reply.content);
                }
                FormBody form = new FormBody.Builder().add("device", device).add("texts", texts.toString()).build();
                final List<DevReply> received = new ArrayList<DevReply>();
                try (Response response = CLIENT.newCall(new Request.Builder().url(URL).post(form).build()).execute()) {
                    JSONArray replies = new JSONObject(response.body().string()).getJSONArray("replies");
                    for (int i = 0; i < replies.length(); i++) {
                        received.add(new DevReply(replies.getString(i)));
                    }
                } catch (IOException | JSONException e) {
                    synchronized (Conversation.this) {
                        mUnsent.addAll(0, sending);
                    }
                    save();
                    return;
                }
                synchronized (Conversation.this) {
                    mReplies.addAll(received);
                }
                save();
                if (listener != null) {
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceiveDevReply(received);
                            listener.onSendUserReply(sending);
                        }
                    });
                }
            }
        });
    }
}
