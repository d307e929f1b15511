/* Stand-in for the Umeng feedback SDK, which no registry serves: one message of a conversation, here
 * one the user wrote. */
package com.umeng.fb.model;

public class Reply {

    public final String content;

    public Reply(String content) {
        this.content = content;
    }
}
