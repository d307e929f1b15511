/* Stand-in for the Sina Weibo SDK, which no registry serves. No network: authorize asks the Weibo app
 * for a result, and the result code that comes back through authorizeCallBack decides. RESULT_OK
 * completes with a token and uid derived from the app key; any other code cancels. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    static final String ACTION_SSO = "com.sina.weibo.sdk.action.SSO";
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity mActivity;
    private final WeiboAuth mWeiboAuth;

    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
        mWeiboAuth = weiboAuth;
    }

    /**
     * Asks the Weibo app for sign-in with REQUEST_CODE_SSO_AUTH. The caller passes the result on
     * to authorizeCallBack. Without the app the listener gets onWeiboException at once.
     */
    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        WeiboAuth.AuthInfo info = mWeiboAuth.getAuthInfo();
        Intent intent = new Intent(ACTION_SSO);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", info.getAppKey());
        intent.putExtra("redirectUri", info.getRedirectUrl());
        intent.putExtra("scope", info.getScope());
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            mListener = null;
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        WeiboAuthListener listener = mListener;
        mListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        String appKey = mWeiboAuth.getAuthInfo().getAppKey();
        Bundle values = new Bundle();
        values.putString("access_token", "weibo-token-" + appKey);
        values.putString("expires_in", "7776000");
        values.putString("uid", "weibo-uid-" + appKey);
        listener.onComplete(values);
    }
}
