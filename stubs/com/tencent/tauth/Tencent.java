/* Stand-in for the Tencent QQ sign-in SDK, which no registry serves. No network: login asks the QQ
 * app for a result, and the result code that comes back through onActivityResult decides. RESULT_OK
 * completes with a token and openid derived from the app id; any other code cancels. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;

    static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String mAppId;

    private IUiListener mLoginListener;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Asks the QQ app for sign-in with REQUEST_LOGIN. The caller passes the result on to
     * onActivityResult. Without the app the listener gets onError at once.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        mLoginListener = listener;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", mAppId);
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            mLoginListener = null;
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN || mLoginListener == null) {
            return;
        }
        IUiListener listener = mLoginListener;
        mLoginListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", "qq-openid-" + mAppId);
            response.put("access_token", "qq-token-" + mAppId);
            response.put("expires_in", "7776000");
            listener.onComplete(response);
        } catch (JSONException e) {
            Log.e("Tencent", "login response", e);
            listener.onError(new UiError(-1, "bad login response", e.getMessage()));
        }
    }
}
