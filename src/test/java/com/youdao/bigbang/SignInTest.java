package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.youdao.bigbang.activity.GlobalMapActivity;
import com.youdao.bigbang.activity.LoginActivity;
import com.youdao.bigbang.activity.LoginNetEaseActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.ThirdPartyLoginActivity;
import com.youdao.bigbang.constant.PreferenceConsts;
import com.youdao.bigbang.data.AppData;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.util.PreferenceUtil;

import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each way of signing in, from the app's start, against the stand-in backend (stubs/server). The
 * server keeps its state between runs, so every account name carries this run's mark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L, 36);

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** The app's singletons outlive a test; a fresh install starts without their state. */
    @Before
    public void freshInstall() throws Exception {
        AppData.setInstance(null);
        AppData.init(RuntimeEnvironment.getApplication());
        ((AbstractHttpClient) dictClient().getHttpClient()).getCookieStore().clear();
        dictClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    /** Job 1, and the next start: Splash refreshes the stored persist cookie and opens Main. */
    @Test
    public void accountSignsInAndNextStartGoesStraightToMain() {
        String mail = "urs" + RUN + "@163.com";
        LoginNetEaseActivity screen = openNetEase();
        AutoCompleteTextView mailField = screen.findViewById(R.id.edit_text_mail);
        type(mailField, "urs" + RUN);
        assertEquals(mail, mailField.getAdapter().getItem(0));
        // the field opens its suggestions itself once its window has focus, which Robolectric's has not
        mailField.showDropDown();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals(mail, mailField.getText().toString());
        assertTrue(screen.findViewById(R.id.edit_text_pass).hasFocus());
        type(screen.findViewById(R.id.edit_text_pass), "secret");
        screen.findViewById(R.id.login_netease_confirm_btn).performClick();
        enterGame();
        assertEquals(mail, User.getInstance().getUserid());
        assertTrue(PreferenceUtil.getString(PreferenceConsts.ACCOUNT_INFO_KEY, "").contains(mail));
        awaitProfile();

        String session = User.getInstance().getSessionCookie();
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = AppStart.run(6);
        assertEquals(MainActivity.class, screens.get(screens.size() - 1).getClass());
        assertTrue(waitFor(() -> !session.equals(User.getInstance().getSessionCookie())));
        assertEquals(mail, User.getInstance().getUserid());
    }

    @Test
    public void emptyAccountStaysWithItsMessage() {
        LoginNetEaseActivity screen = openNetEase();
        type(screen.findViewById(R.id.edit_text_mail), "somebody@163.com");
        type(screen.findViewById(R.id.edit_text_pass), "secret");
        screen.findViewById(R.id.login_netease_clear_mail_btn).performClick();
        screen.findViewById(R.id.login_netease_confirm_btn).performClick();
        idle();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }

    /** Nothing answers: the account server's requests go to a port nobody listens on. */
    @Test
    public void accountLoginWithoutAnswerStays() throws Exception {
        LoginNetEaseActivity screen = openNetEase();
        type(screen.findViewById(R.id.edit_text_mail), "noanswer" + RUN + "@163.com");
        type(screen.findViewById(R.id.edit_text_pass), "secret");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        dictClient().setProxy("127.0.0.1", closedPort);
        screen.findViewById(R.id.login_netease_confirm_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(waitFor(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 40));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }

    /** Job 2 with the QQ app: its sign-in result goes to SSO_HTTPS_LOGIN_URL, over TLS. */
    @Test
    public void qqAppSignsInOverHttps() {
        ssoSignIn("com.tencent.mobileqq", R.id.login_qq);
        assertEquals("cqq-third", User.getInstance().getType());
        awaitProfile();
    }

    /** Job 2 with the Weibo app (version 3 or later, which can do SSO). */
    @Test
    public void weiboAppSignsInOverHttps() {
        ssoSignIn("com.sina.weibo", R.id.login_weibo);
        assertEquals("tsina-third", User.getInstance().getType());
    }

    /** Job 3: without the Weibo app, the web sign-in: rp, login page, poll, cookie query. */
    @Test
    public void webSignInWithoutTheApp() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_weibo).performClick();
        Intent request = awaitStarted(ThirdPartyLoginActivity.class);
        ThirdPartyLoginActivity web = (ThirdPartyLoginActivity) AppStart.show(request);
        WebView view = web.findViewById(R.id.third_party_webview);
        // from here on each page the WebView loads reports to its client that it finished
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        assertTrue(waitFor(() -> shadowOf(view).getLastLoadedUrl() != null));

        // the user fills in the page's form; the server answers with a redirect to the success page
        String next = submitLoginForm(shadowOf(view).getLastLoadedUrl(), "web" + RUN);
        view.getWebViewClient().shouldOverrideUrlLoading(view, next);
        assertTrue(waitFor(web::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        enterGame();
        assertEquals("tsina-third_web" + RUN, User.getInstance().getUserid());
        awaitProfile();
    }

    /** Job 4: a nickname another user holds is retried with a number after it. */
    @Test
    public void takenNicknameGetsASuffix() throws Exception {
        String nickname = "nick" + RUN;
        HttpURLConnection other = request("http://account.example/login/acc/login?tp=tpac&acc=seed&opid=" + nickname, null, null);
        StringBuilder cookies = new StringBuilder();
        for (String cookie : other.getHeaderFields().get("Set-Cookie")) {
            cookies.append(cookie.split(";")[0]).append("; ");
        }
        read(request("http://account.example/profile/nickname/set?nickname=" + nickname, cookies.toString(), null));

        LoginNetEaseActivity screen = openNetEase();
        type(screen.findViewById(R.id.edit_text_mail), nickname + "@163.com");
        type(screen.findViewById(R.id.edit_text_pass), "secret");
        screen.findViewById(R.id.login_netease_confirm_btn).performClick();
        enterGame();
        JSONObject profile = awaitProfile();
        assertTrue(profile.getString("nickname").matches(nickname + "\\d{1,2}"));
    }

    /** Job 5: another app hands its persist cookie to Splash, which signs in with it. */
    @Test
    public void cookieExtraSignsInAtStart() throws Exception {
        HttpURLConnection dict = request("http://account.example/login/acc/login?tp=tpac&acc=dict&opid=dict" + RUN, null, null);
        String pc = new JSONObject(read(dict)).getString("DICT-PC");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch.putExtra("cookie", pc);
        AppStart.show(launch);
        AppStart.show(awaitStarted(MainActivity.class));
        assertTrue(User.getInstance().isLogin());
        assertEquals(pc, User.getInstance().getPersistCookie());
        assertEquals("dict_dict" + RUN, User.getInstance().getUserid());
        assertTrue(waitFor(() -> AppData.getInstance().getPushSignature() != null));
    }

    /** Job 5 when the cookie query answers late: nothing opens before it, and the next page opens once. */
    @Test
    public void cookieExtraWaitsForTheCookieQuery() throws Exception {
        ServerSocket held = new ServerSocket(0);  // takes the query and gives no answer
        dictClient().setProxy("127.0.0.1", held.getLocalPort());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppStart.show(launch.putExtra("cookie", "late"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));  // the splash time
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        held.close();  // the query fails: the data is prepared, then the login page opens
        awaitStarted(LoginActivity.class);
        assertFalse(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 3));
    }

    /** Job 6: a returning account whose data on the server is newer gets it, and sends it back. */
    @Test
    public void returningAccountSyncsItsMissionScores() throws Exception {
        String mail = "back" + RUN + "@163.com";
        JSONObject scores = new JSONObject("{\"version\":2,\"scoreInfo\":[],"
                + "\"lessonInfo\":[{\"id\":\"1-1-1-1-0-0\",\"score\":3,\"lockStatus\":1}]}");
        read(request("http://app.example/sns", null, "method=updateUserMissionScore&uid=" + URLEncoder.encode(mail, "UTF-8")
                + "&scores=" + URLEncoder.encode(scores.toString(), "UTF-8")));

        LoginNetEaseActivity screen = openNetEase();
        type(screen.findViewById(R.id.edit_text_mail), mail);
        type(screen.findViewById(R.id.edit_text_pass), "secret");
        screen.findViewById(R.id.login_netease_confirm_btn).performClick();
        AppStart.show(awaitStarted(MainActivity.class));
        assertEquals(LoginActivity.NETEASE_LOGIN_RESULT, shadowOf(screen).getResultCode());

        String cookie = User.getInstance().getCookieString();
        JSONArray lessons = new JSONObject(read(request("http://app.example/sns", cookie, "method=getUserMissionScore")))
                .getJSONArray("lessonInfo");
        int score = -1;
        for (int i = 0; i < lessons.length(); i++) {
            if (lessons.getJSONObject(i).getString("id").equals("1-1-1-1-0-0")) {
                score = lessons.getJSONObject(i).getInt("score");
            }
        }
        assertEquals(3, score);
        assertEquals(String.valueOf(UserCenter.getInstance().getLocalUserDataVersion()),
                read(request("http://app.example/sns", cookie, "method=getUserDataVersion")));
    }

    // ---- how a user goes through the screens ------------------------------------------------

    private static LoginActivity openLogin() {
        List<Activity> screens = AppStart.run(6);
        return (LoginActivity) screens.get(screens.size() - 1);
    }

    private static LoginNetEaseActivity openNetEase() {
        openLogin().findViewById(R.id.login_netease).performClick();
        return (LoginNetEaseActivity) AppStart.show(awaitStarted(LoginNetEaseActivity.class));
    }

    /** Taps the app's button with its app installed, and the app answers that the user agreed. */
    private static void ssoSignIn(String pkg, int button) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "5.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        LoginActivity login = openLogin();
        login.findViewById(button).performClick();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pkg, signIn.getPackage());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        enterGame();
    }

    /**
     * After a sign-in the app opens Main, or first the map when no mission of the first lesson
     * is open yet; the map's footer button starts the game. The map is only created: its
     * list's endless auto scroll would keep Robolectric's paused looper busy for ever.
     */
    private static void enterGame() {
        Intent next = awaitStarted(MainActivity.class, GlobalMapActivity.class);
        if (next.getComponent().getClassName().equals(GlobalMapActivity.class.getName())) {
            Activity map = Robolectric.buildActivity(GlobalMapActivity.class, next).create().get();
            System.out.println("[screen] " + GlobalMapActivity.class.getName() + " (created)");
            map.findViewById(R.id.footer_btn).performClick();
            next = awaitStarted(MainActivity.class);
        }
        AppStart.show(next);
        assertTrue(User.getInstance().isLogin());
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** The signed-in user's record on the server, once the app has set its nickname and avatar. */
    private static JSONObject awaitProfile() {
        final JSONObject[] user = new JSONObject[1];
        assertTrue(waitFor(() -> {
            try {
                user[0] = new JSONObject(read(request("http://app.example/sns", User.getInstance().getCookieString(),
                        "method=getUserInfo")));
                return user[0].optString("nickname").equals(User.getInstance().getUsername())
                        && user[0].has("imageurl_big");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        return user[0];
    }

    /** Fetches the login page the app loaded and posts its form with the given account. */
    private static String submitLoginForm(String page, String account) throws Exception {
        String html = read(request(page, null, null));
        StringBuilder form = new StringBuilder("account=" + account);
        Matcher hidden = Pattern.compile("type='hidden' name='(\\w+)' value='([^']*)'").matcher(html);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
        }
        Matcher action = Pattern.compile("action='([^']+)'").matcher(html);
        assertTrue(action.find());
        HttpURLConnection post = request(new URL(new URL(page), action.group(1)).toString(), null, form.toString());
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    // ---- plumbing -----------------------------------------------------------------------------

    /** The client the app's sign-in requests go through (DictHttpClient keeps it to itself). */
    private static AsyncHttpClient dictClient() throws Exception {
        Field client = DictHttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        return (AsyncHttpClient) client.get(null);
    }

    /** A plain request to the server, as a browser or another app would make it: GET, or POST with a form. */
    private static HttpURLConnection request(String url, String cookie, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8.name());
    }

    /** Lets the main looper run, in real time, until the app starts an activity of one of these classes. */
    @SafeVarargs
    private static Intent awaitStarted(Class<? extends Activity>... classes) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                for (Class<? extends Activity> cls : classes) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
            }
            return false;
        });
        assertNotNull(classes[0].getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 20);
    }

    /** Runs the main looper with its clock going as fast as the real one, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
