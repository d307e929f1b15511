/* Stand-in for the Umeng feedback SDK, which no registry serves: one conversation per process, synced
 * with the stand-in server's feedback backend, and a plain conversation screen (ConversationActivity). */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    /**
     * One conversation per process, shared by every agent.
     */
    private static Conversation sDefaultConversation;

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public synchronized Conversation getDefaultConversation() {
        if (sDefaultConversation == null) {
            sDefaultConversation = new Conversation(mContext);
        }
        return sDefaultConversation;
    }

    public void sync() {
        getDefaultConversation().sync(null);
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, ConversationActivity.class));
    }
}
