/* Stand-in for the Umeng feedback SDK, which no registry serves: the conversation is kept in memory,
 * nothing is sent to or received from a server, and no feedback screen exists. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    /**
     * One conversation per process, shared by every agent.
     */
    private static Conversation sDefaultConversation;

    public FeedbackAgent(Context context) {
    }

    public synchronized Conversation getDefaultConversation() {
        if (sDefaultConversation == null) {
            sDefaultConversation = new Conversation();
        }
        return sDefaultConversation;
    }

    public void sync() {
        getDefaultConversation().sync(null);
    }

    /**
     * There is no feedback screen in this stand-in, so nothing opens.
     */
    public void startFeedbackActivity() {
        Log.d("FeedbackAgent", "startFeedbackActivity: no feedback screen in this stand-in");
    }
}
