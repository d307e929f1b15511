/* Stand-in for the Umeng feedback SDK, which no registry serves: a conversation held in memory, with
 * no server behind it. */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replys);

        void onSendUserReply(List<Reply> replys);
    }

    /**
     * With no server, no developer reply ever arrives and no user reply is sent, so the listener
     * gets two empty lists at once.
     */
    public void sync(SyncListener listener) {
        if (listener != null) {
            listener.onReceiveDevReply(new ArrayList<DevReply>());
            listener.onSendUserReply(new ArrayList<Reply>());
        }
    }
}
