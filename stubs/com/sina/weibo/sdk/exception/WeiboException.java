/* Stand-in for the Sina Weibo SDK, which no registry serves: the error a sign-in reports. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
