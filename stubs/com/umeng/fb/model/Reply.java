/* Stand-in for the Umeng feedback SDK, which no registry serves: one message of a conversation. */
package com.umeng.fb.model;

public class Reply {
}
