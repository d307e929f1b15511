package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.community.CommunityData;
import com.youdao.bigbang.view.CommunityItemView;
import com.youdao.community.activity.CommunityAppActivity;
import com.youdao.yjson.YJson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Community: the offline pages with the bridge, the post editor, the image pager, the plain web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
    private static int users = 0;

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void signIn() throws Exception {
        // a user signed in on the server (third-party sign-in stand-in), stored as the app stores it
        String account = "community" + System.nanoTime() + (++users);
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://account.example/login/acc/login?tp=tpac&acc=qq&opid=" + account).openConnection();
        c.getInputStream().close();
        String sess = null;
        String login = null;
        for (String cookie : c.getHeaderFields().get("Set-Cookie")) {
            String pair = cookie.split(";")[0];
            if (pair.startsWith("DICT_SESS=")) {
                sess = pair.substring(10);
            } else if (pair.startsWith("DICT_LOGIN=")) {
                login = pair.substring(11);
            }
        }
        User.getInstance().update(account, "qq_" + account, "pc", sess, login, "qq", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void homeCommunityCellOpensBundledPageWithCookies() throws Exception {
        List<Activity> screens = AppStart.run(8);
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainActivity.class, main.getClass());
        // the home screen's community header, filled from the server's index
        CommunityItemView cell = (CommunityItemView) main.findViewById(R.id.civ_top_left);
        assertNotNull(cell);
        cell.performClick();
        Activity page = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1).get(0);
        assertEquals(CommunityAppActivity.class, page.getClass());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertEquals("file://" + ResourceManager.getInstance().getResourceDir() + "/wenda/channel_detail.html?id=1", url);
        // the page comes from the unpacked bundle, and the WebView has the user's cookies
        assertTrue(new File(ResourceManager.getInstance().getResourceDir(), "wenda/channel_detail.html").exists());
        String cookies = CookieManager.getInstance().getCookie("https://www.dictapp.example");
        assertTrue(cookies, cookies.contains("DICT_SESS=" + User.getInstance().getSessionCookie()));
    }

    @Test
    public void bridgeRegistersConfiguredHandlersAndAnswers() throws Exception {
        Activity page = openCommunity("channels.html");
        // before config only config is known
        JSONObject early = call(page, "getClientInfo", new JSONObject());
        assertEquals(1004, early.getInt("code"));
        call(page, "config", new JSONObject().put("jsApiList", new JSONArray()
                .put("getClientInfo").put("getNetworkType").put("isLogin").put("ajax").put("setTitle").put("showUC")));
        assertTrue(call(page, "getClientInfo", new JSONObject()).toString().contains("bigbang"));
        assertTrue(call(page, "getNetworkType", new JSONObject()).has("networkType"));
        assertEquals(true, call(page, "isLogin", new JSONObject()).getBoolean("isLogin"));
        call(page, "setTitle", new JSONObject().put("title", "社区"));
        assertEquals("社区", page.getTitle().toString());
        // ajax goes to the server with the user's cookies; the answer is the server's JSON
        JSONObject answer = call(page, "ajax", new JSONObject().put("type", "GET")
                .put("url", "http://community.example/wenda/api/channels").put("data", new JSONObject()));
        assertEquals(1000, answer.getInt("code"));
        assertEquals("口语角", new JSONObject(answer.getString("data")).getJSONArray("channels").getJSONObject(0).getString("name"));
        assertEquals(1004, call(page, "noSuchHandler", new JSONObject()).getInt("code"));
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static Activity openCommunity(String pageAndQuery) {
        Intent intent = com.youdao.community.webapp.WebFactory.getStartCommunityIntent(RuntimeEnvironment.getApplication(),
                "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda/" + pageAndQuery, "test");
        return AppStart.follow(intent, 1).get(0);
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.web_base);
    }

    private static int calls = 0;

    /** Calls a handler as the page's script does, and waits for the answer the page would fetch. */
    private static JSONObject call(Activity page, String handler, JSONObject data) throws Exception {
        final Object bridge = shadowOf(webView(page)).getJavascriptInterface("_WebViewJavascriptBridge_");
        final String id = "cb_" + (++calls);
        JSONObject msg = new JSONObject().put("handlerName", handler).put("callbackId", id).put("data", data);
        invoke(bridge, "_flushMessageQueue", new JSONArray().put(msg).toString());
        final JSONObject[] answer = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray queue = new JSONArray((String) invoke(bridge, "_fetchQueue"));
                for (int i = 0; i < queue.length(); i++) {
                    if (id.equals(queue.getJSONObject(i).optString("responseId"))) {
                        answer[0] = queue.getJSONObject(i).getJSONObject("data");
                    }
                }
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    private static Object invoke(Object target, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, (Object[]) args);
    }

    /** Lets the main looper run (Volley answers there) until the condition holds, for at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
