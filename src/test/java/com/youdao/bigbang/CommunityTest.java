/*
 * Robolectric tests of the community pages, the post editor and the image pager, run against the
 * HTTP test server started once per class. Before each test a new account signs in over HTTP, and
 * its session cookies are saved in User. The app's start-up is then re-run with a fresh
 * ResourceManager, so each test begins like a new process. Tests talk to a page's JavaScript
 * bridge the way its script does: they reflectively call _flushMessageQueue to send a message with
 * a callback id, then poll _fetchQueue until an entry with that responseId appears. waitFor lets
 * the main looper run between checks, because Volley results and bridge replies are delivered
 * there.
 */
package com.youdao.bigbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youdao.bigbang.activity.LoginActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.bigbang.community.resourcemanager.ResourceMarker;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.view.CommunityItemView;
import com.youdao.bigbang.community.webapp.WebAppAgent;
import com.youdao.bigbang.community.webapp.WebDefaultActivity;
import com.youdao.bigbang.community.webapp.WebPostActivity;
import com.youdao.community.activity.CommunityAppActivity;
import com.youdao.community.activity.CommunityPostActivity;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.ydpublish.view.PublishPostView;
import com.youdao.ysdk.audiorecord.AudioPathUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
    /**
     * Appended to nanoTime so every test's sign-in creates an account name no earlier test used.
     */
    private static int users = 0;

    @BeforeClass
    public static void server() {
        // Runs before any test so that the HTTP calls in signIn and the helpers have a server to
        // reach.
        TestServer.ensureStarted();
    }

    @Before
    public void signIn() throws Exception {
        // a user signed in on the server (third-party sign-in stand-in), stored as the app stores it
        String account = "community" + System.nanoTime() + (++users);
        // The body is ignored; the call is made only for its Set-Cookie headers, and closing the
        // stream ends the exchange.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://account.example/login/acc/login?tp=tpac&acc=qq&opid=" + account).openConnection();
        c.getInputStream().close();
        String sess = null;
        String login = null;
        // Only the part before the first ';' is kept. For example, "DICT_SESS=abc; Path=/" gives
        // the pair "DICT_SESS=abc", and substring(10) (the length of "DICT_SESS=") leaves "abc".
        // DICT_LOGIN= is 11 characters long.
        for (String cookie : c.getHeaderFields().get("Set-Cookie")) {
            String pair = cookie.split(";")[0];
            if (pair.startsWith("DICT_SESS=")) {
                sess = pair.substring(10);
            } else if (pair.startsWith("DICT_LOGIN=")) {
                login = pair.substring(11);
            }
        }
        // The user must be saved before newProcess, so that the restarted app and its WebView
        // cookies see this account.
        User.getInstance().update(account, "qq_" + account, "pc", sess, login, "qq", null);
        newProcess();
    }

    /** A new start of the app's process: the bundle manager of an earlier test's process is gone. */
    private static void newProcess() throws Exception {
        // Clearing the private static smInstance makes the next getInstance build a new
        // ResourceManager. Calling onCreate again then re-runs the Application's start-up on the
        // same Application object.
        java.lang.reflect.Field instance = ResourceManager.class.getDeclaredField("smInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void homeCommunityCellOpensBundledPageWithCookies() throws Exception {
        // After 8 seconds the last screen followed must be the home activity, whatever screens
        // came before it.
        List<Activity> screens = AppStart.run(8);
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainActivity.class, main.getClass());
        // the home screen's community header, filled from the server's index
        CommunityItemView cell = (CommunityItemView) main.findViewById(R.id.civ_top_left);
        assertNotNull(cell);
        cell.performClick();
        // get(0) is the activity opened by the click; any screens it opens in the following second
        // are ignored.
        Activity page = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1).get(0);
        assertEquals(CommunityAppActivity.class, page.getClass());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertEquals("file://" + ResourceManager.getInstance().getResourceDir() + "/wenda/channel_detail.html?id=1", url);
        // the page comes from the unpacked bundle, and the WebView has the user's cookies
        assertTrue(new File(ResourceManager.getInstance().getResourceDir(), "wenda/channel_detail.html").exists());
        // The cookie must equal the session value saved in signIn, which proves the page's WebView
        // got the user's cookies.
        String cookies = CookieManager.getInstance().getCookie("https://www.dictapp.example");
        assertTrue(cookies, cookies.contains("DICT_SESS=" + User.getInstance().getSessionCookie()));
    }

    @Test
    public void bundleListBringsNewerPagesOnTheNextStart() throws Exception {
        // the server offers a newer channel list (a data file of the test), and the phone is on Wi-Fi
        File offered = new File(System.getenv().getOrDefault("BIGBANG_SERVER_STATE", "target/server-state"), "data/community");
        new File(offered, "files").mkdirs();
        // The offered list is the server's current list with one entry changed:
        // wenda/channels.html now points at file "7", whose text is written just below.
        String list = new String(bytes("http://dict.example/files/list"), "UTF-8");
        write(new File(offered, "files.json"), new JSONObject(list).put("wenda/channels.html", "7").toString());
        write(new File(offered, "files/7"), "<html><body>频道（新版）</body></html>");
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Env.agent().updateAbtest("0"); // as the config answer stores it
            AppStart.run(8);
            final File page = new File(ResourceManager.getInstance().getResourceDir(), "wenda/channels.html");
            // On this first start the page is still the bundled one, which contains "ydk.config",
            // not the new text.
            assertTrue(new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8").contains("ydk.config"));
            // the download runs on its own threads: wait (bounded) until it is marked done
            for (int i = 0; i < 100 && !ResourceMarker.isMarkedUpdate(); i++) {
                Thread.sleep(100);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // the next start moves the downloaded page into place
            newProcess();
            AppStart.run(8);
            assertEquals("<html><body>频道（新版）</body></html>",
                    new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8"));
        } finally {
            // Removing the two offered files restores the server's original list for later tests;
            // the files directory itself is left in place.
            new File(offered, "files.json").delete();
            new File(offered, "files/7").delete();
        }
    }

    @Test
    public void bridgeRegistersConfiguredHandlersAndAnswers() throws Exception {
        Activity page = openCommunity("channels.html");
        // config must come first: only the names listed in jsApiList answer afterwards, as
        // bridgeRules checks.
        call(page, "config", new JSONObject().put("jsApiList", new JSONArray().put("getClientInfo")
                .put("getNetworkType").put("isLogin").put("ajax").put("setTitle").put("showUC").put("showUCAction")
                .put("getOrientationStatus").put("checkJsApi").put("downloadImage")));
        assertEquals("bigbang", call(page, "getClientInfo", new JSONObject()).getString("productName"));
        assertTrue(call(page, "getNetworkType", new JSONObject()).has("networkType"));
        assertTrue(call(page, "isLogin", new JSONObject()).getBoolean("isLogin"));
        assertTrue(call(page, "getOrientationStatus", new JSONObject()).has("orientation"));
        // Only ajax is checked; the answer's text must contain "ajax":true. Called without a list,
        // checkJsApi still answers with code 1000.
        assertTrue(call(page, "checkJsApi", new JSONObject().put("jsApiList", new JSONArray().put("ajax").put("share")))
                .toString().contains("\"ajax\":true"));
        assertEquals(1000, call(page, "checkJsApi", new JSONObject()).getInt("code"));
        // The image is uploaded first so that downloadImage gets a serverId the server knows.
        String image = upload(picture(64, 64));
        assertEquals(1000, call(page, "downloadImage", new JSONObject().put("serverId", image)).getInt("code"));
        call(page, "setTitle", new JSONObject().put("title", "社区"));
        assertEquals("社区", page.getTitle().toString());
        // ajax goes to the server with the user's cookies; the answer carries the server's JSON
        JSONObject answer = call(page, "ajax", new JSONObject().put("type", "GET")
                .put("url", "http://community.example/wenda/api/messages").put("data", new JSONObject()));
        assertEquals(1000, answer.getInt("code"));
        // The outer code 1000 comes from the bridge; data is the server's own JSON text, which
        // carries its own code of 0.
        assertEquals(0, new JSONObject(answer.getString("data")).getInt("code"));
        // show user center: the page's count becomes a menu item whose tap reaches the page
        call(page, "showUC", new JSONObject().put("replyCount", 2));
        // Menu.FIRST is the item showUC added; tapping it queues a showUCAction event, which the
        // page finds first in the fetched queue.
        shadowOf(page).clickMenuItem(android.view.Menu.FIRST);
        assertEquals("showUCAction", fetch(page).getJSONObject(0).getString("handlerName"));
    }

    @Test
    public void loginHookOpensLoginAndAnswersTheUser() throws Exception {
        Activity page = openCommunity("msg_center.html");
        call(page, "config", new JSONObject().put("jsApiList", new JSONArray().put("login")));
        // The login answer is not awaited here: it arrives only after the login screen is left.
        String login = send(page, "login", new JSONObject(), "login");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // back on the page (the user is signed in): the page gets the user
        Method onResume = Activity.class.getDeclaredMethod("onResume");
        onResume.setAccessible(true);
        onResume.invoke(page);
        JSONObject user = answer(page, login);
        assertTrue(user.getBoolean("isLogin"));
        assertEquals(User.getInstance().getNickname(), user.optString("userName", null));
    }

    @Test
    public void bridgeRules() throws Exception {
        Activity page = openCommunity("channels.html");
        // before config only config is known; a name config did not list stays unknown
        assertEquals(1004, call(page, "setTitle", new JSONObject()).getInt("code"));
        call(page, "config", new JSONObject().put("jsApiList", new JSONArray().put("setTitle")));
        assertEquals(1004, call(page, "noSuchHandler", new JSONObject()).getInt("code"));
        assertEquals(1004, call(page, "getClientInfo", new JSONObject()).getInt("code"));
        // an event the page did not list does not reach it
        ((CommunityAppActivity) page).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST));
        JSONArray none = fetch(page);
        assertEquals(none.toString(), 0, none.length());
        // a call without a callback id runs and gets no answer
        send(page, "setTitle", new JSONObject().put("title", "频道"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("频道", page.getTitle().toString());
        JSONArray queued = fetch(page);
        for (int i = 0; i < queued.length(); i++) {
            assertFalse(queued.toString(), queued.getJSONObject(i).has("responseId") || queued.getJSONObject(i).has("handlerName"));
        }
    }

    @Test
    public void postWithPhotoAndVoiceReachesServerAndReturnsId() throws Exception {
        Activity page = openCommunity("channel_detail.html?id=2");
        call(page, "config", new JSONObject().put("jsApiList", new JSONArray().put("postEditor")));
        // The editor is given the address it posts to and the channel. editorCall is answered only
        // after the editor's result reaches the page.
        String editorCall = send(page, "postEditor", new JSONObject()
                .put("url", "http://community.example/wenda/action/addpost").put("channel", "2"), "editor");
        shadowOf(Looper.getMainLooper()).idle();
        // The page starts the editor for a result. This intent is reused later to deliver that
        // result back and to open a second editor.
        Intent editorIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity post = AppStart.follow(editorIntent, 0).get(0);
        assertEquals(CommunityPostActivity.class, post.getClass());
        ((EditText) post.findViewById(R.id.edit_title)).setText("每天说十分钟英语");
        ((EditText) post.findViewById(R.id.edit_content)).setText("坚持了一周。\n大家一起来！");
        // back with text asks first
        post.onBackPressed();
        // Pressing back with text in the editor shows a dialog. Dismissing it keeps the editor
        // open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(post.isFinishing());

        // the camera writes its photo where the editor asks, and the editor asks for a square crop of it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        post.findViewById(R.id.im_choose_photo).performClick();
        post.findViewById(R.id.tv_take_photo).performClick();
        Intent capture = shadowOf(post).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT names the file the editor expects the camera to write. The test writes a
        // 200×300 JPEG there before returning RESULT_OK.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        java.nio.file.Files.copy(picture(200, 300).toPath(), shot.toPath());
        shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropShot = shadowOf(post).getNextStartedActivityForResult().intent;
        // The crop request must read the same file the camera wrote.
        assertEquals(Uri.fromFile(shot), cropShot.getParcelableExtra("input"));
        // a photo from the gallery instead, cropped square
        post.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));
        Intent cropIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        // Robolectric does not pass results between activities, so the crop is confirmed and its
        // result code and intent are handed to the editor by hand.
        Activity crop = AppStart.follow(cropIntent, 0).get(0);
        crop.findViewById(com.youdao.cropper.R.id.crop_confirm).performClick();
        shadowOf(post).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap square = BitmapFactory.decodeFile(((PublishPostView) post.findViewById(R.id.post_view)).getImage().getPath());
        // The 300×200 album picture comes out square after the crop.
        assertEquals(square.getWidth(), square.getHeight());

        record(post);
        assertEquals(View.VISIBLE, post.findViewById(R.id.lv_voice_result).getVisibility());
        snap(post, "filled");

        // send: image, audio, then the post; the id goes back to the page
        shadowOf(post).clickMenuItem(R.id.community_post);
        // A final copy of post is needed so the anonymous Callable can read it.
        final Activity editor = post;
        // The editor finishes itself only after its uploads and the post have succeeded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // Handing the editor's result to the page lets its pending postEditor call answer with the
        // new post's id.
        shadowOf(page).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        String postId = answer(page, editorCall).getString("postId");

        JSONObject kept = new JSONObject(get("http://community.example/wenda/api/post?id=" + postId)).getJSONObject("post");
        assertEquals("每天说十分钟英语", kept.getString("title"));
        assertEquals("2", kept.getString("channel"));
        String content = kept.getString("content");
        // Line breaks in the content are stored as <br/>, and the image tag follows the text.
        assertTrue(content, content.startsWith("坚持了一周。<br/>大家一起来！<br/><img src=\"http://images.example/"));
        // The 2.4 s hold in record is stored as data-length 2000.
        assertTrue(content, content.contains("<audio src=\"http://storage.example/audio/") && content.contains("data-length=\"2000\""));
        // the uploaded files are kept and served
        assertEquals(square.getWidth(), BitmapFactory.decodeByteArray(bytes(attr(content, "img")), 0,
                bytes(attr(content, "img")).length).getWidth());
        // The stored audio is the 4 bytes microphoneWrote put in the file, so the upload sent the
        // file unchanged.
        assertEquals(4, bytes(attr(content, "audio")).length);

        // a second post, held back by the server (one a day) once its voice is up; the voice deleted, it goes without
        File rules = new File("target/server-state/data/community/rules.json");
        rules.getParentFile().mkdirs();
        write(rules, "{\"minSecondsBetweenPosts\": 0, \"postsPerDay\": 1}");
        final Activity second = AppStart.follow(editorIntent, 0).get(0);
        ((EditText) second.findViewById(R.id.edit_title)).setText("第二周");
        ((EditText) second.findViewById(R.id.edit_content)).setText("还在坚持。");
        record(second);
        shadowOf(second).clickMenuItem(R.id.community_post);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "今天发帖太多了，明天再来吧".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Removing the voice before the retry means the post is sent with no audio, as checked at
        // the end.
        second.findViewById(R.id.im_close_voice).performClick();
        write(rules, "{\"minSecondsBetweenPosts\": 0, \"postsPerDay\": 20}");
        shadowOf(second).clickMenuItem(R.id.community_post);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.isFinishing();
            }
        });
        // Deleting the rules file gives later tests the server's default limits again.
        rules.delete();
        content = new JSONObject(get("http://community.example/wenda/api/post?id="
                + shadowOf(second).getResultIntent().getStringExtra(CommunityPostActivity.POST_ID))).getJSONObject("post").getString("content");
        assertFalse(content, content.contains("<audio"));
    }

    @Test
    public void rejectedPostsShowTheirMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityPostActivity.class).putExtra("channel", "3");
        // Four rounds: an empty title gets the title prompt, a first title is accepted, a second
        // post right after is too frequent, and repeating the first title fails. Only round 1
        // finishes the editor.
        String[] expected = {"请输入标题", "发帖成功", "发帖太频繁，请稍后再试", "发帖失败，请重试"};
        String[] titles = {"", "打卡第一天", "打卡第二天", "打卡第一天"};
        for (int i = 0; i < titles.length; i++) {
            final Activity post = AppStart.follow(intent, 0).get(0);
            ((EditText) post.findViewById(R.id.edit_title)).setText(titles[i]);
            ((EditText) post.findViewById(R.id.edit_content)).setText("完成了一课");
            // Resetting means the wait below sees only this round's toast.
            ShadowToast.reset();
            shadowOf(post).clickMenuItem(R.id.community_post);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i == 1, post.isFinishing());
        }
    }

    @Test
    public void previewedImagesSwipeAndSave() throws Exception {
        // Mounted storage lets the pager save the picture under DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String first = upload(picture(120, 120));
        String second = upload(picture(160, 160));
        Activity page = openCommunity("post_detail.html?id=1");
        call(page, "config", new JSONObject().put("jsApiList", new JSONArray().put("previewImage")));
        // current is the second url, so the pager opens at index 1. The third url is a missing
        // file, so its page shows the failure image.
        call(page, "previewImage", new JSONObject().put("current", second).put("urls", new JSONArray().put(first).put(second).put("file:///missing.png")));
        final Activity pager = AppStart.follow(shadowOf(page).getNextStartedActivity(), 0).get(0);
        assertEquals(ImagePagerActivity.class, pager.getClass());
        final ViewPager viewPager = (ViewPager) pager.findViewById(R.id.view_pager);
        assertEquals(1, viewPager.getCurrentItem());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two of the three pages end with a tag set, one for each image that loaded.
                return loaded(viewPager) == 2;
            }
        });
        snap(pager, "loaded");
        View failed = null; // the picture that can't be loaded shows the failure image
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // The child without a tag is the picture that failed to load; if there were several,
            // the last one wins.
            failed = viewPager.getChildAt(i).getTag() == null ? viewPager.getChildAt(i) : failed;
        }
        assertTrue(failed.findViewById(R.id.fail_img).isShown());
        assertNotNull(((ImageView) failed.findViewById(R.id.fail_img)).getDrawable());
        // Back on the first image (120 px wide), save must write exactly one file of that width.
        viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, viewPager.getCurrentItem());
        shadowOf(pager).clickMenuItem(R.id.save);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/example/photos").listFiles();
        assertEquals(1, saved.length);
        assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void webPagesCarryTheBridge() throws Exception {
        // One bundled page is opened in two other activity types, and both must carry the same
        // bridge.
        String url = "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda/channels.html";
        Activity community = openCommunity("channels.html");
        com.youdao.community.webapp.WebFactory.startWebDefaultActivity(community, url);
        Activity web = AppStart.follow(shadowOf(community).getNextStartedActivity(), 0).get(0);
        Activity post = AppStart.follow(WebAppAgent.getIntentWithOptions(RuntimeEnvironment.getApplication(),
                new com.youdao.community.webapp.WebFactory.Options(url), WebPostActivity.class), 0).get(0);
        assertEquals(WebDefaultActivity.class, web.getClass());
        for (Activity page : new Activity[] {web, post}) {
            assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
            call(page, "config", new JSONObject().put("jsApiList", new JSONArray().put("setTitle").put("previewImage")));
            call(page, "setTitle", new JSONObject().put("title", "活动"));
            assertEquals("活动", page.getTitle().toString());
            call(page, "previewImage", new JSONObject().put("current", url).put("urls", new JSONArray().put(url)));
            assertEquals(ImagePagerActivity.class.getName(),
                    shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static Activity openCommunity(String pageAndQuery) {
        Intent intent = com.youdao.community.webapp.WebFactory.getStartCommunityIntent(RuntimeEnvironment.getApplication(),
                "file://" + ResourceManager.getInstance().getResourceDir() + "/wenda/" + pageAndQuery, "test");
        // One second is enough for the page to open; get(0) is the page itself.
        return AppStart.follow(intent, 1).get(0);
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.web_base);
    }

    /**
     * Makes callback ids unique across the run: "cb_1", "cb_2" and so on.
     */
    private static int calls = 0;

    private static Object bridge(Activity page) {
        // The object registered on the WebView under this name, which ShadowWebView keeps for
        // lookup.
        return shadowOf(webView(page)).getJavascriptInterface("_WebViewJavascriptBridge_");
    }

    /** Calls a handler as the page's script does, and waits for the answer the page would fetch. */
    private static JSONObject call(Activity page, String handler, JSONObject data) throws Exception {
        return answer(page, send(page, handler, data, "cb"));
    }

    /** Sends a call as the page's script does; callbackPrefix null sends none. Returns the callback id. */
    private static String send(Activity page, String handler, JSONObject data, String callbackPrefix) throws Exception {
        // Each message is {handlerName, data[, callbackId]}, sent as a one-element JSON array
        // string, as the page's flush sends it.
        JSONObject msg = new JSONObject().put("handlerName", handler).put("data", data);
        String id = callbackPrefix == null ? null : callbackPrefix + "_" + (++calls);
        if (id != null) {
            msg.put("callbackId", id);
        }
        invoke(bridge(page), "_flushMessageQueue", new JSONArray().put(msg).toString());
        return id;
    }

    /** What the page fetches when the client asks it to: the queued answers and events. */
    private static JSONArray fetch(Activity page) throws Exception {
        return new JSONArray((String) invoke(bridge(page), "_fetchQueue"));
    }

    private static JSONObject answer(final Activity page, final String id) throws Exception {
        // A one-element array lets the anonymous Callable hand back the answer.
        final JSONObject[] answer = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray queue = fetch(page);
                for (int i = 0; i < queue.length(); i++) {
                    // optString gives "" when responseId is absent, so events in the queue never
                    // match.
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
        // The lookup needs the exact parameter list, one String per argument; setAccessible allows
        // non-public methods.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, (Object[]) args);
    }

    /** Lets the main looper run (Volley answers there) until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms of looper time make the 20 s. The 20 ms sleeps add up to 8 s of real
        // time, which gives other threads time to finish.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Failing here ends the test with "timed out" when the condition never held.
        throw new AssertionError("timed out");
    }

    /** Saves a PNG of the screen as it is now under target/screens/. */
    private static void snap(Activity activity, String state) throws Exception {
        // Same 480×800 size as AppStart's screens, named community-<Activity>-<state>.png; a
        // repeated name overwrites the earlier file.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/community-" + activity.getClass().getSimpleName()
                + "-" + state + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Gives every picture file in the cache directory a different name.
     */
    private static int pictures = 0;

    /** A photo as the gallery holds it. */
    private static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour saved as JPEG at quality 90; tests rely only on its size.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + (++pictures) + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A voice note: holds the editor's record button for two seconds (the recorder counts real seconds). */
    private static void record(Activity post) throws Exception {
        // Opens the voice panel, then presses and holds the record button.
        post.findViewById(R.id.im_record_voice).performClick();
        View record = post.findViewById(R.id.im_record);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holds for 2400 ms of real time, running 50 ms of looper time between 50 ms sleeps.
        for (long until = System.currentTimeMillis() + 2400; System.currentTimeMillis() < until; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The up event's time of 2400 matches the length of the hold.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2400, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Filled only after the recorder has stopped, so the file holds these bytes when the
        // editor uploads it.
        microphoneWrote(AudioPathUtil.getPath());
    }

    /** Robolectric's MediaRecorder writes nothing: the test puts the microphone's bytes in the file. */
    private static void microphoneWrote(String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80});
        out.close();
    }

    /** An image uploaded to the image server as a signed-in user; returns its url. */
    private static String upload(File image) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://images.example/upload").openConnection();
        c.setDoOutput(true);
        // A hand-built multipart body with boundary "xx" and a single part named "file".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        // The session cookie makes the upload come from the signed-in user.
        c.setRequestProperty("Cookie", "DICT_SESS=" + User.getInstance().getSessionCookie());
        OutputStream out = c.getOutputStream();
        out.write("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\n".getBytes("UTF-8"));
        out.write(java.nio.file.Files.readAllBytes(image.toPath()));
        out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
        out.close();
        // The server's JSON answer gives the stored image's address in "url".
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8")).getString("url");
    }

    private static String get(String url) throws Exception {
        return new String(bytes(url), "UTF-8");
    }

    private static byte[] bytes(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until read returns -1, then closes the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String attr(String html, String tag) {
        // Adds 7 for '<' plus ' src="' to land just after the opening quote. For "<img
        // src=\"x/y.jpg\"", 0 + 3 + 7 = 10, so the result is "x/y.jpg".
        int at = html.indexOf("<" + tag + " src=\"") + tag.length() + 7;
        return html.substring(at, html.indexOf('"', at));
    }

    private static int loaded(ViewPager pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The test counts a page as loaded once its view has a tag, and the failed page as the
            // one without.
            if (pager.getChildAt(i).getTag() != null) {
                n++;
            }
        }
        return n;
    }
}
