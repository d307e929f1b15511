/* Stand-in for the Sina Weibo SDK, which no registry serves: the token a sign-in completes with. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String mToken;
    private final long mExpiresTime;

    private Oauth2AccessToken(String token, long expiresTime) {
        mToken = token;
        mExpiresTime = expiresTime;
    }

    /**
     * Reads "access_token" and "expires_in" (seconds from now). A missing or bad expiry gives an
     * expired token.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        long expiresTime = 0;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
        return new Oauth2AccessToken(values.getString("access_token"), expiresTime);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }
}
