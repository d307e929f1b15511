/* Stand-in for the Sina Weibo SDK, which no registry serves: holds the app's sign-in settings. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Only holds the sign-in settings: unlike the Weibo SDK's class, this stub ignores the context and
 * cannot sign in by itself.
 */
public class WeiboAuth {

    private final AuthInfo mAuthInfo;

    public WeiboAuth(Context context, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    public static class AuthInfo {
        private final String mAppKey;
        private final String mRedirectUrl;
        private final String mScope;

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            mAppKey = appKey;
            mRedirectUrl = redirectUrl;
            mScope = scope;
        }

        public String getAppKey() {
            return mAppKey;
        }

        public String getRedirectUrl() {
            return mRedirectUrl;
        }

        public String getScope() {
            return mScope;
        }
    }
}
