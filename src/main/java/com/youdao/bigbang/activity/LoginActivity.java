/*
 * Shows a three-page swipeable guide with indicator dots and offers three ways to log in: a
 * separate activity for the netease account, and Weibo or QQ either by SSO through their SDKs or,
 * when the client app is missing or too old, through ThirdPartyLoginActivity. SSO logins pass an
 * access token to getSSOLoginInfo, which trades it for a user id and cookies, stores them in the
 * User singleton and then runs initBeforeGame and the nickname setup. Activity-based logins come
 * back through onActivityResult instead. The shared field ssoType decides there whether a result
 * belongs to an SDK or to a started activity, so every click path sets or clears it first.
 * httpListener, fed by the user data version check, opens MainActivity through goLogin.
 */
package com.youdao.bigbang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.R;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.http.JsonHttpResponseHandler;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.ActivityManager;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PackageUtil;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.LaunchHScrollView;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.logstats.Stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three login buttons and as the page listener of the guide
 * scroll view.
 */
public class LoginActivity extends AnalyticsBaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra telling ThirdPartyLoginActivity which platform to use; its values are
     * "tsina-third" and "cqq-third", the same strings held in ssoType during SSO.
     */
    public static final String EXTRA_THIRD_PARTY_TYPE_MESSAGE = "com.youdao.dict.THIRD_PARTY_TYPE_MESSAGE";

    public static final int URS_LOGIN_REQUEST = 1;

    /**
     * Request codes for the web login and netease activities; onActivityResult reads them only on
     * its branch where ssoType is neither SSO value.
     */
    public static final int WEIBO_LOGIN_REQUEST = 2;

    public static final int QQ_LOGIN_REQUEST = 3;

    public static final int NETEASE_LOGIN_REQUEST = 4;
    /**
     * Result code the netease activity can return instead of RESULT_OK; onActivityResult handles
     * it on a branch that resumes server data without calling initBeforeGame.
     */
    public static final int NETEASE_LOGIN_RESULT = 99;

    /**
     * "tsina-third" while Weibo SSO runs, "cqq-third" for QQ SSO, null for activity-based logins;
     * it is also the first argument of the SSO login URL and the login type stored in User.
     */
    private String ssoType = null;
    /**
     * One listener instance is reused for every Weibo authorize call.
     */
    private AuthListener mLoginListener = new AuthListener();
    private SsoHandler mSsoHandler;
    private Tencent mTencent;
    private RelativeLayout mLoadingLayout = null;
    private GifView mLoadingGif = null;
    private TextView mLoadingText = null;
    private ImageView mLoginQQButton = null;
    private ImageView mLoginWeiboButton = null;
    private ImageView mLoginNeteaseButton = null;
    private Context mContext = null;
    private List<View> views;
    private ImageView[] dots;
    private int currentIndex;
    private LaunchHScrollView mHScrollView;
    /**
     * Set only by goLogin; onStop reads it to hide the loading overlay once MainActivity has been
     * started.
     */
    private boolean loginSucc = false;
    /**
     * Passed to checkLocalUserDataVersion in loginAndCheck, so its callbacks decide when this
     * screen hands over to MainActivity.
     */
    private HttpListener httpListener = new HttpListener() {
        public void onSuccess(HttpMethodId method, JSONObject result) {
            // A successful reply for any method other than the data version check counts as a
            // finished login.
            if (method != null &&
                    !method.equals(HttpMethodId.GET_USER_DATA_VERSION)) {
                goLogin();
                Logger.d(this, "method=" + method.toString());
            }
        }
        public void onFail(HttpMethodId method, JSONObject result) {
            // A failed version check still goes on to the main screen; any other failure shows a
            // failure toast and hides the overlay, leaving the user on this screen.
            if (method.equals(HttpMethodId.GET_USER_DATA_VERSION)) {
                goLogin();
            } else {
                Toaster.toast(mContext, "登录失败");
                dismissLoadingView();
            }
        }

        public void onProgress(HttpMethodId method, int progress) {

        }
        public void onTimeOut(HttpMethodId method, JSONObject result) {

        }
    };

    /**
     * Marks success, starts MainActivity and finishes this activity, so it is not left underneath
     * the main screen.
     */
    private void goLogin() {
        Toaster.toast(mContext, "登录成功");
        loginSucc = true;
        Intent intent = new Intent();
        intent.setClass(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered here so that closeApp's finishAllAvaliableActivity also finishes this
        // activity.
        ActivityManager.getInstance().pushActivity(this);
        mContext = this;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissLoadingView null-checks both views, so this is harmless even if the overlay was
        // never shown.
        dismissLoadingView();
    }

    /**
     * Order matters: initDots sizes its array from views, so initViewPages must run first;
     * initLoginInfo prepares mSsoHandler and mTencent, which the button clicks use.
     */
    private void init() {
        initViewPages();
        initDots();
        initView();
        initLoginInfo();
    }

    private void initLoginInfo() {
        // Weibo auth info built from the app key, redirect URL and requested scope list.
        WeiboAuth.AuthInfo mAuthInfo = new WeiboAuth.AuthInfo(mContext, "YOUR_WEIBO_APP_KEY",
                "http://www.dictapp.example/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WeiboAuth weiboAuth = new WeiboAuth(mContext, mAuthInfo);
        // The SsoHandler needs the Activity because the Weibo authorize result arrives through
        // onActivityResult and is forwarded to it.
        mSsoHandler = new SsoHandler((Activity) mContext, weiboAuth);

        // doQQSSOLogin and onActivityResult use mTencent without a null check; the log line below
        // only reports whether creation returned null.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Logger.d(this, "initLoginInfo exit mTencent is null: " + (mTencent == null));
    }

    private void initView() {
        mLoginNeteaseButton = (ImageView)findViewById(R.id.login_netease);
        mLoginQQButton = (ImageView)findViewById(R.id.login_qq);
        mLoginWeiboButton = (ImageView)findViewById(R.id.login_weibo);

        mLoginNeteaseButton.setOnClickListener(this);
        mLoginQQButton.setOnClickListener(this);
        mLoginWeiboButton.setOnClickListener(this);

        mLoadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        // The overlay starts hidden; showLoadingView makes it visible and dismissLoadingView hides
        // it again.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingGif = (GifView)findViewById(R.id.loading_gif);
        mLoadingText = (TextView)findViewById(R.id.loading_text);
    }

    private void initViewPages() {

        LayoutInflater inflater = LayoutInflater.from(this);

        // Three guide pages; their count also fixes the number of indicator dots in initDots.
        views = new ArrayList<View>();
        // 初始化引导图片列表
        views.add(inflater.inflate(R.layout.login_guide_page1_layout, null));
        views.add(inflater.inflate(R.layout.login_guide_page2_layout, null));
        views.add(inflater.inflate(R.layout.login_guide_page3_layout, null));

        mHScrollView = (LaunchHScrollView)findViewById(R.id.login_guide_scroll_view);
        mHScrollView.notifyDataChanged(views, 0);
        mHScrollView.setOnPageChangeListener(this, 0);
    }

    private void initDots() {
        // Takes the first views.size() children of dot_list, so the layout must hold at least that
        // many ImageView children or the cast or index fails.
        LinearLayout ll = (LinearLayout) findViewById(R.id.dot_list);

        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);// 都设为未选中状态
        }

        // Exactly one dot is disabled (selected) at a time; currentIndex records which one.
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);// 设置为选中状态

    }

    /**
     * Ignores out-of-range positions and repeat selections. Example with three pages: moving from
     * 0 to 2 disables dots[2], enables dots[0] and sets currentIndex to 2; position 3 fails the
     * bound 3 > 2 and returns.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position > views.size() - 1 ||
                currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;

    }

    /**
     * init data before entering the game schedules
     */
    private void initBeforeGame() {
        // Local data for the stored user id is loaded first, then the login request and version
        // check are sent.
        initUserInfo();
        loginAndCheck();
    }

    /**
     * init user data by the current user id
     */
    private void initUserInfo() {
        // With no stored user id there is no local data to load, so only loginAndCheck runs.
        if (!StringUtils.isEmpty(User.getInstance().getUserid())) {
            UserCenter.getInstance().initDataByUserId(this, User.getInstance().getUserid());
        }
    }

    /**
     * login to server and check user info version
     */
    private void loginAndCheck() {
        try {
            // User.toString() must produce JSON text; otherwise the exception is caught and
            // printed, and neither the login request nor the version check is sent.
            JSONObject object = new JSONObject(User.getInstance().toString());
            // This method does not read the login request's reply; navigation depends only on
            // httpListener from the version check below.
            BigBangHttpAsyncClient.getInstance().request(
                    new HttpRequestParam(mContext, HttpMethodId.LOGIN, object, false, null));
            Logger.d(this, "enter loginAndCheck");
            UserCenter.getInstance().checkLocalUserDataVersion(this, true, true, httpListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用sso登录qq
     */
    private void doQQSSOLogin() {
        // Set before login so that onActivityResult routes the QQ result to mTencent, which then
        // calls this IUiListener.
        ssoType = "cqq-third";
        mTencent.login(this, "all", new IUiListener(){
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object o) {
                // The openid is URL-encoded because it is placed into the login URL; the access
                // token is passed on unchanged. Cancel and error do nothing, and no overlay is
                // shown yet since only getSSOLoginInfo shows it.
                JSONObject jsonObject = (JSONObject) o;
                String access_token = jsonObject.optString("access_token");
                String opid = jsonObject.optString("openid");

                try {
                    opid = URLEncoder.encode(opid, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                getSSOLoginInfo(access_token, opid);
            }

            @Override
            public void onError(UiError arg0) {
            }

        });
    }

    /**
     * 检测已安装的微博客户端版本是否支持sso（主版本号不低于3）
     */
    private Boolean isSinaSDKSupportSSO() {
        // Null when the Weibo client is not installed, which gives false.
        String weiboVersion = PackageUtil.getPkgVersionName(this, "com.sina.weibo");
        if(weiboVersion != null) {
            try {
                // Example: "5.2.0" splits into ["5","2","0"] and 5 >= 3 gives true; "3" alone has
                // one part and gives false; a non-numeric major part throws, is caught, and gives
                // false.
                String[] arr = weiboVersion.split("\\.");
                if(arr.length > 1 && Integer.valueOf(arr[0]) >= 3) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 微博sso登录
     */
    private void doWeiboSSOLogin() {
        // Set before authorize so onActivityResult forwards the result to mSsoHandler, which then
        // calls mLoginListener.onComplete.
        ssoType = "tsina-third";
        if (mSsoHandler != null) {
            mSsoHandler.authorize(this.mLoginListener);
        }
    }

    /**
     * 以sso的方式登录bigbang；sso登录即授权登录，需要客户端取得一些授权信息
     */
    private void getSSOLoginInfo(String accessToken, String openId) {
        // The URL template takes ssoType, the access token and the openid in that order; the Weibo
        // path passes an empty openid.
        String url = String.format(LoginConsts.SSO_HTTPS_LOGIN_URL, ssoType, accessToken, openId);
        // The overlay stays up through initBeforeGame until httpListener reaches goLogin or a
        // failure hides it.
        showLoadingView("loading...");
        DictHttpClient.get(url, null, null, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d(this, "QQ response status: " + statusCode);
                String username = response.optString("username");
                String userid = response.optString("userid");
                String persistCookie = response.optString("DICT-PC");
                // The image URL defaults to null and is not required; the five values checked
                // below must all be non-empty.
                String imageUrl = response.optString("imageurl_big", null);
                // Session and login cookies come from the response headers, while the persist
                // cookie comes from the JSON body.
                String sessionCookie = DictHttpClient.parseCookie(headers, "DICT_SESS");
                String loginCookie = DictHttpClient.parseCookie(headers, "DICT_LOGIN");

                if(TextUtils.isEmpty(username) || TextUtils.isEmpty(userid)
                        || TextUtils.isEmpty(persistCookie) || TextUtils.isEmpty(sessionCookie)
                        || TextUtils.isEmpty(loginCookie)) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    dismissLoadingView();
                } else {
                    // Stores the identity before initBeforeGame, because initUserInfo and
                    // loginAndCheck read the user id and JSON from the User singleton.
                    User.getInstance().update(username, userid, persistCookie, sessionCookie,
                            loginCookie, ssoType, imageUrl);
                    setResult(RESULT_OK);
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    initBeforeGame();
                    UserCenter.getInstance().resumeFromServer(mContext);
                    updateNickName();
                }
            }

            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                dismissLoadingView();
                logError(statusCode, error, errorResponse);
                // -1000 is shown when there is no error body or the body has no ecode field.
                int errorCode = -1000;
                if (errorResponse != null) {
                    errorCode = errorResponse.optInt("ecode", -1000);
                }
                Toast.makeText(LoginActivity.this, "登录失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                Stats.doEventStatistics(Stats.StatsType.click, "unlogLeave");
                UMGameAgent.onEvent(mContext, "unlogLeave");
            }
        });
    }

    /**
     * 在name server上初始化登录用户的昵称和头像地址
     */
    private void updateNickName() {
        // If the profile server already holds a nickname it is adopted as the username; otherwise
        // the current username is offered through assignNickName.
        DictHttpClient.get(LoginConsts.HTTP_USER_PROFILE_PREFIX + "/nickname/my",
                null, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response.has("nickname")) {
                            User.getInstance().setUsername(response.optString("nickname"));
                        } else {
                            assignNickName(User.getInstance().getUsername(), "", 0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          JSONObject errorResponse) {
                    }
                });
    }

    /**
     * 为当前账户分配一个可用的昵称
     * @param nickname
     */
    private void assignNickName(String nickname, String suffix, int count) {
        // First call passes count 0 and each retry adds one, so counts 0 to 5 run and at most six
        // requests are sent.
        if (count > 5) {
            return ;
        }
        // The suffix replaces the previous one rather than adding to it: "alice" rejected gives a
        // retry such as "alice42" with count 1, built again from "alice".
        String assignedName = nickname + suffix;
        // The unencoded name is kept for storing in User, while the encoded form goes into the
        // URL.
        final String plainName = assignedName;
        try {
            assignedName = URLEncoder.encode(assignedName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String assigned = assignedName; // 为了在回调函数中使用
        String url = String.format(LoginConsts.HTTP_USER_SET_NICK_NAME, assigned);
        DictHttpClient.get(url,
                null, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A zero error field means the name was accepted; only then is the avatar
                        // URL sent. Any other value retries with a random two-digit-or-less suffix
                        // from 0 to 99.
                        if (response.optInt("error") == 0) {
                            User.getInstance().setUsername(plainName);
                            updateUserImageUrl();
                        } else {
                            assignNickName(nickname,
                                    String.valueOf(Math.abs(new Random().nextInt()) % 100), count + 1);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          JSONObject errorResponse) {
                    }
                });
    }

    private void updateUserImageUrl() {
        // Falls back to the default image URL when the SSO response had no imageurl_big.
        String imageUrl = User.getInstance().getImageUrl();
        if (imageUrl == null) {
            imageUrl = LoginConsts.HTTP_DEFAULT_IMAGE_URL;
        }

        String url = null;
        try {
            // The image URL is encoded because it is passed as a value inside another URL.
            url = String.format(LoginConsts.HTTP_USER_SET_IMAGE_URL, URLEncoder.encode(imageUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DictHttpClient.get(url,
                null, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          JSONObject errorResponse) {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Each branch records a click event with both Stats and UMGameAgent whichever login path
        // is taken.
        switch(view.getId()) {
            case R.id.login_netease:
                Intent i = new Intent(this, LoginNetEaseActivity.class);
                // Cleared so that the activity result is handled by request code rather than by an
                // SDK.
                ssoType = null;
                startActivityForResult(i, NETEASE_LOGIN_REQUEST);
                Stats.doEventStatistics(Stats.StatsType.click, "LoginNetease");
                UMGameAgent.onEvent(this, "LoginNetease");
                break;

            case R.id.login_weibo:
                // SSO is used only when the installed Weibo client's major version is at least 3;
                // otherwise the web login activity is started.
                if (isSinaSDKSupportSSO()) {
                    doWeiboSSOLogin();
                } else {
                    Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
                    intent.putExtra(EXTRA_THIRD_PARTY_TYPE_MESSAGE, "tsina-third");
                    ssoType = null;
                    startActivityForResult(intent, WEIBO_LOGIN_REQUEST);
                }
                Stats.doEventStatistics(Stats.StatsType.click, "LoginWeibo");
                UMGameAgent.onEvent(this, "LoginWeibo");
                break;
            case R.id.login_qq:
                // QQ SSO needs the QQ client installed; otherwise the web login activity is
                // started. The variable i reuses the one declared in the netease case, since
                // switch cases share one scope.
                if (PackageUtil.isInstalled(this, "com.tencent.mobileqq")) {
                    doQQSSOLogin();
                } else {
                    i = new Intent(this, ThirdPartyLoginActivity.class);
                    i.putExtra(EXTRA_THIRD_PARTY_TYPE_MESSAGE, "cqq-third");
                    ssoType = null;
                    startActivityForResult(i, QQ_LOGIN_REQUEST);
                }
                Stats.doEventStatistics(Stats.StatsType.click, "LoginQQ");
                UMGameAgent.onEvent(this, "LoginQQ");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // sina weibo single sign on
        Logger.d(this, "ssoType: " + ssoType);
        // Routing depends on ssoType, not requestCode: during SSO every result goes to the SDK
        // whose type is set.
        if ("tsina-third".equals(ssoType) && mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else if ("cqq-third".equals(ssoType)) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        } else {
            // On RESULT_OK, web logins only record stats, and the netease login also starts
            // nickname setup; all three then continue if User reports a login.
            if (resultCode == RESULT_OK) {
                if(requestCode == WEIBO_LOGIN_REQUEST) {
                    Stats.doEventStatistics(Stats.StatsType.click, "LoginWeibo");
                    UMGameAgent.onEvent(mContext, "LoginWeibo");
                } else if(requestCode == QQ_LOGIN_REQUEST) {
                    Stats.doEventStatistics(Stats.StatsType.click, "LoginQQ");
                    UMGameAgent.onEvent(mContext, "LoginQQ");
                } else if(requestCode == NETEASE_LOGIN_REQUEST) {
                    updateNickName();
                }
                if(User.getInstance().isLogin()) {
                    Logger.d(this, "web login onActivityResult: " + ssoType);
                    // Shows the overlay before initBeforeGame, since httpListener will later
                    // either open MainActivity or hide it.
                    showLoadingView("loading...");
                    initBeforeGame();
                    UserCenter.getInstance().resumeFromServer(mContext);
                } else {
                    Toaster.toast(this, "获取用户信息失败，请重新登录");
                    Stats.doEventStatistics(Stats.StatsType.click, "unlogLeave");
                    UMGameAgent.onEvent(mContext, "unlogLeave");
                }
            } else if(resultCode == NETEASE_LOGIN_RESULT) {
                if(User.getInstance().isLogin()) {
                    Stats.doEventStatistics(Stats.StatsType.click, "loginNetease");
                    UMGameAgent.onEvent(mContext, "loginNetease");
                    UserCenter.getInstance().resumeFromServer(mContext);
                } else {
                    Toaster.toast(this, "获取用户信息失败，请重新登录");
                    Stats.doEventStatistics(Stats.StatsType.click, "unlogLeave");
                    UMGameAgent.onEvent(mContext, "unlogLeave");
                }
            }
        }
    }

    /**
     * The gif is drawn at 42 by 50 dp, converted to pixels for the current screen density.
     */
    private void showLoadingView(String text) {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingText.setText(text);
        mLoadingGif.setVisibility(View.VISIBLE);
        mLoadingGif.setGifImageType(GifView.GifImageType.COVER);
        mLoadingGif.setShowDimension(DisplayUtils.dip2px(mContext, 42.0F), DisplayUtils.dip2px(mContext, 50.0F));
        mLoadingGif.setGifImage(R.drawable.loading_gif);
        Stats.doEventStatistics(Stats.StatsType.click, "loginLoading");
        UMGameAgent.onEvent(this, "loginLoading");
    }

    /**
     * Each view is null-checked because onDestroy and onStop can call this at any time.
     */
    private void dismissLoadingView() {
        if(null != mLoadingGif) {
            mLoadingGif.showCover();
        }

        if(null != mLoadingLayout) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void logError(int statusCode, Throwable error, JSONObject errorResponse) {
        try {
            if(null != error) {
                error.getMessage();
            }

            if(null != errorResponse) {
                errorResponse.toString();
            }
        }
        catch (Exception e) {
            error.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
        Stats.doEventStatistics(Stats.StatsType.click, "guideSlide");
        UMGameAgent.onEvent(this, "guideSlide");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Only a parsed token with a valid session continues to getSSOLoginInfo; Weibo has no openid,
     * so an empty string is sent. Exceptions and cancels leave the screen as it is.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                getSSOLoginInfo(accessToken.getToken(), "");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

        @Override
        public void onCancel() {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole app rather than returning to an earlier screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeApp();
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // Volume keys return false so the system still handles them; every other key is
            // consumed by returning true.
            return false;
        }

        return true;
    }

    /**
     * 退出应用
     */
    private void closeApp() {
        // Reports the process end to analytics and closes the download DAO before finishing all
        // registered activities and killing the process.
        UMGameAgent.onKillProcess(this);
        BigBangApplication.getInstance().closeDownloadDao();
        ActivityManager.getInstance().finishAllAvaliableActivity();
        int pid  = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        finish();
    }

    @Override
    protected void onStop() {
        // The overlay is hidden on stop only after a successful login, when MainActivity has
        // already been started.
        if (loginSucc) {
            dismissLoadingView();
        }
        super.onStop();
    }
}
