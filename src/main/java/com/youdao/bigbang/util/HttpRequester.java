/*
 * Uploads recorded audio for speech evaluation, checks for app updates and builds the app's
 * User-Agent string. The two review methods fill a RequestParams with the audio file, a method
 * name, orgData, voiceId and fixed flags, pass it to Env.agent().wrapCommonInfo, add the user's
 * session and login cookies as headers and post it through a new AsyncHttpClient. The evaluation
 * result therefore reaches the caller only through responseHandler. queryUpdateInfo instead
 * blocks: it posts to the given URL with the cached User-Agent, and parseUpdateInfo turns the JSON
 * body into an UpdateInfo.
 */
package com.youdao.bigbang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.youdao.bigbang.data.UpdateInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.env.Env;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;

public class HttpRequester {
    private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_APP_NAME = "BigBangEnglish";
    private final static String HEADER_APP_OS = "Android";
    /**
     * Cached User-Agent, empty until first built; it stays empty when the package lookup fails, so
     * the next getLocalUserAgent call tries again.
     */
    private static String appUserAgent = "";

    private static final String ONLINE_VOICE_REVIEW_URL = "https://learn.example/m.a";
    private static final String ONLINE_PROUNCE_REVIEW_URL = "https://learn.example/m.a";

    /**
     * Socket read timeout in milliseconds for queryUpdateInfo (25000 = 25 s); being public and
     * non-final, a change takes effect on the next query.
     */
    public static int TIME_OUT_LENGTH = 25000;

    /**
     * MKST and SORT request types are sent with isDial 1 and every other type with isDial 0. The
     * call returns at once with a fixed single space, and the outcome arrives only through
     * responseHandler.
     */
    public static String requestVoiceReview(final Context context,
            final String orgData, final String voiceId, String filePath,
            final String reqType, AsyncHttpResponseHandler responseHandler) {

        String result = " ";

        AsyncHttpClient client = new AsyncHttpClient();
        String checkUrl = ONLINE_VOICE_REVIEW_URL;

        Logger.d(context, "url: " +checkUrl );
        Logger.d(context, "filePath: "+filePath);
        Logger.d(context, "orgData: "+orgData);

        File file = new File(filePath);
        RequestParams params = new RequestParams();
        try {
            // If no file exists at filePath this put throws FileNotFoundException; the catch only
            // prints it, so the later fields are skipped but the post still goes out with whatever
            // was added before.
            params.put("your_file", file);

            /* build the params */
            // MKST and SORT requests use "getMKSTResult", all others "getFeedback"
            if("MKST".equals(reqType) || "SORT".equals(reqType)) {
                Logger.d(context, "method: getMKSTResult");
                params.put("method", "getMKSTResult");
                params.put("isDial", "1");
            } else {
                Logger.d(context, "method: getFeedback");
                params.put("method", ("getFeedback"));
                params.put("isDial", ("0"));
            }

            params.put("orgData", orgData);
            params.put("voiceId", voiceId);
            params.put("isILT", ("true")); // 固定为true

            // Common fields are added last, after the request-specific ones.
            Env.agent().wrapCommonInfo(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 增加session cookie
        client.addHeader("DICT_SESS", User.getInstance().getSessionCookie());
        // Cookie values are read from the User singleton at call time, and since each call makes
        // its own client, headers never carry over between requests.
        client.addHeader("DICT_LOGIN", User.getInstance().getLoginCookie());

        // 验证请求
        client.post(checkUrl, params, responseHandler);

        return result;
    }

    /**
     * Same flow as requestVoiceReview, but the method is always getPronunFeedback and isDial is
     * always 0.
     */
    public static String requestPronounceReview(final Context context,
            final String orgData, final String voiceId, String filePath,
            final int reqType, AsyncHttpResponseHandler responseHandler) {

        String result = " ";

        AsyncHttpClient client = new AsyncHttpClient();
        String checkUrl = ONLINE_PROUNCE_REVIEW_URL;

        Logger.d(context, "url: " +checkUrl );
        Logger.d(context, "filePath: "+filePath);
        Logger.d(context, "orgData: "+orgData);

        File file = new File(filePath);
        RequestParams params = new RequestParams();
        try  {
            params.put("your_file", file);

            /* build the params */
            params.put("method", ("getPronunFeedback"));
            params.put("orgData", orgData);
            params.put("voiceId", voiceId);
            params.put("isILT", ("true")); // 固定为true

            /* 固定参数 common parameters */
            params.put("isDial", ("0")); // 固定为false
            Env.agent().wrapCommonInfo(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 增加session cookie
        client.addHeader("DICT_SESS", User.getInstance().getSessionCookie());
        client.addHeader("DICT_LOGIN", User.getInstance().getLoginCookie());

        // 验证请求
        client.post(checkUrl, params, responseHandler);

        return result;
    }

    /**
     * Check the version information on network
     */
    public static UpdateInfo queryUpdateInfo(Context context, String url) {
        // Stays null when the request throws or the body cannot be parsed.
        UpdateInfo updateInfo = null;

        HttpClient client = new DefaultHttpClient();
        // Only the socket read timeout is set; the connection timeout keeps the client's default.
        HttpConnectionParams.setSoTimeout(client.getParams(), TIME_OUT_LENGTH);
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader(HEADER_USER_AGENT,
                HttpRequester.getLocalUserAgent(context));
        httppost.setHeader(HEADER_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
        try {
            HttpResponse response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            updateInfo = parseUpdateInfo(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after every caught exception, releasing the per-call client's
            // connections once the body has been read.
            client.getConnectionManager().shutdown();
        }
        return updateInfo;
    }

    /**
     * Any exception here, from reading or parsing, yields null instead of a partly filled
     * UpdateInfo.
     */
    private static UpdateInfo parseUpdateInfo(HttpEntity entity) {
        UpdateInfo updateInfo;

        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(entity.getContent()));
            String s = "";
            String content = "";
            // readLine strips line breaks, so a multi-line body is joined into one line before
            // parsing.
            while ((s = br.readLine()) != null) {
                content += s;
            }
            StringReader sr = new StringReader(content);
            InputSource is = new InputSource(sr);

            updateInfo = new UpdateInfo();

            JSONTokener jsonParser = new JSONTokener(content);
            // A top-level array or scalar makes this cast throw, which the catch turns into null.
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // getString throws when a key is absent, so all three keys must be present even if
            // their values are empty.
            String downloadUrl = json.getString("downloadUrl");
            String latestVersion = json.getString("version");
            String changeLog = json.getString("changeLog");

            // A value StringUtils.isEmpty rejects leaves that field as the UpdateInfo constructor
            // set it; other values are stored trimmed.
            if (!StringUtils.isEmpty(latestVersion)) {
                updateInfo.setLatestVersion(latestVersion.trim());
            }
            if (!StringUtils.isEmpty(downloadUrl)) {
                updateInfo.setDownloadUrl(downloadUrl.trim());
            }
            if (!StringUtils.isEmpty(changeLog)) {
                updateInfo.setChangeLog(changeLog.trim());
            }

        } catch (Exception e) {
            updateInfo = null;
            e.printStackTrace();
        }
        return updateInfo;
    }

    public static String getLocalUserAgent(Context context) {
        if (TextUtils.isEmpty(appUserAgent)) {

            String osVersion = Build.VERSION.RELEASE;
            String osLnag = Locale.getDefault().toString();
            String deviceName = Build.MODEL;
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                String versionName = packInfo.versionName;

                // Example: versionName 2.1, Android release 9, locale en_US and model X give <app
                // name>/2.1(Android/9/en_US;X).
                appUserAgent = new StringBuilder().append(HEADER_APP_NAME)
                        .append("/").append(versionName).append("(")
                        .append(HEADER_APP_OS).append("/").append(osVersion)
                        .append("/").append(osLnag).append(";")
                        .append(deviceName).append(")").toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appUserAgent;
    }
}
