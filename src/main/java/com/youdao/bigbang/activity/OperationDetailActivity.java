/*
 * Shows a promotional or linked web page in a WebView, with a title bar, an optional share button
 * and a banner shown instead when the network is down. onCreate reads the intent into the share,
 * title and URL fields, logs page-view stats, then builds the views and loads the URL. The
 * WebViewClient keeps linkUrl set to the latest navigated URL, so sharing uses the current page.
 * It hands app-scheme links to JumpActionUtils, opens community post links natively, and gives the
 * vendor domain the user's session cookies. Audio focus is requested in onPause and released in
 * onResume.
 */
package com.youdao.bigbang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.youdao.bigbang.R;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.template.JumpActionItem;
import com.youdao.bigbang.util.JumpActionUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.ShareSDKManager;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.WebViewUtil;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.community.webapp.WebFactory;

/**
 * 
 * 运营活动页面, 主要使用webview
 * 
 * */
public class OperationDetailActivity extends AnalyticsBaseActivity implements
		View.OnClickListener, DownloadListener {

	/**
	 * Values for type, telling which intent extra the page data came from.
	 */
	private static final int JUMP_ACTION = 1;
	private static final int LESSON_ITEM = 2;
	private WebView mWebView = null;
	private String shareBrief = null;
	private String shareImg = null;
	private String name = null;
	private String linkUrl = null;
	private int type = 0;
	private Intent intent;
	private String logString = null;
	private boolean isJustWebview = false;
	private int promotionType = 0;
	/**
	 * When true, the header keeps the given name; otherwise onPageFinished replaces it with the
	 * page's own title.
	 */
	private boolean titlePredefined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_op_detail);

		// Must run first: the stats below read the intent it stores, and initView reads the name,
		// share and URL fields it fills.
		readIntent();
		if (intent != null) {
			if (intent.hasExtra("head_log_string")) {
				logString = intent.getStringExtra("head_log_string");
				if (!StringUtils.isEmpty(logString)) {
					StatsUtils.getInstance().statString(this, "HeadCardPV", "name", logString);
				}
			}
			// If both log extras are present, both events are sent and logString ends up holding
			// the list value.
			if (intent.hasExtra("list_log_string")) {
				logString = intent.getStringExtra("list_log_string");
				if (!StringUtils.isEmpty(logString)) {
					StatsUtils.getInstance().statString(this, "TipCardPV", "name", logString);
				}
			}
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		audioResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		audioPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checks the extras in a fixed order: a lesson item, then a jump action, then a plain web
	 * view. Only the first match is used; if none matches, every field keeps its default and
	 * nothing is loaded.
	 */
	private void readIntent() {
		intent = getIntent();
		if (intent.hasExtra("op_lesson")) { // 运营活动
			LessonItemInfo lessonItemInfo = (LessonItemInfo) getIntent().getSerializableExtra("op_lesson");
			shareBrief = lessonItemInfo.getShareBrief();
			shareImg = lessonItemInfo.getShareImg();
			name = lessonItemInfo.getName();
			titlePredefined = true;
			linkUrl = lessonItemInfo.getLinkUrl();
			type = LESSON_ITEM;
		} else if (intent.hasExtra("url_action")) { // url action
			JumpActionItem jumpActionItem = (JumpActionItem) getIntent().getSerializableExtra("url_action");
			shareBrief = jumpActionItem.getShareBrief();
			shareImg = jumpActionItem.getShareImg();
			name = jumpActionItem.getTitle();
			titlePredefined = true;
			linkUrl = jumpActionItem.getUrl();
			type = JUMP_ACTION;
		} else if (intent.hasExtra("just_webview_string")) {
			linkUrl = intent.getStringExtra("webview_url_string");
			promotionType = intent.getIntExtra("webview_promotion", 0);
			if (intent.hasExtra("webview_title")) {
				name = intent.getStringExtra("webview_title");
				titlePredefined = true;
			}

			// A plain web view always gets a share image, so whether its share button shows
			// depends only on shareBrief.
			shareImg = "http://static.example/share/share_default_master.png";

			// With no title extra, the header text is chosen from promotionType (1 or 2 give the
			// ad string, anything else the app name), and the page's own title is allowed to
			// replace it later.
			if (StringUtils.isEmpty(name)) {
				titlePredefined = false;
				if (promotionType == 1 || promotionType == 2) {
					name = getString(R.string.promotion_ad);
				} else {
					name = getString(R.string.app_name);
				}
			}
			shareBrief = name;
			isJustWebview = true;
		}
	}

	private void initView() {
		final TextView mTitleTextView = (TextView) findViewById(R.id.title_text);
		mTitleTextView.setText(name);

		ImageView mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// Sharing needs both a brief and an image; without them the share button keeps its layout
		// visibility and gets no click listener.
		if (!TextUtils.isEmpty(shareBrief) && !TextUtils.isEmpty(shareImg)) {
			ImageView shareView = (ImageView) findViewById(R.id.im_share);
			shareView.setOnClickListener(this);
			shareView.setVisibility(View.VISIBLE);
		}

		LinearLayout mTipsLayout = (LinearLayout) findViewById(R.id.net_disconnect_tips_layout);

		mWebView = (WebView) findViewById(R.id.op_web_view);
		mWebView.setDownloadListener(this);
		// The network is checked only once, here; the banner is not updated if connectivity
		// changes later.
		if (NetWorkUtils.isNetworkAvailable(this)) {
			mWebView.setVisibility(View.VISIBLE);
			mTipsLayout.setVisibility(View.GONE);
		} else {
			mWebView.setVisibility(View.GONE);
			mTipsLayout.setVisibility(View.VISIBLE);
		}

		WebSettings settings = mWebView.getSettings();
		setupWebSettings(settings);

		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the activity handled the URL itself (go home, or open a
				// community post); false lets the WebView keep loading it.
				boolean res = true;
				Logger.d(this, "url: " + url);
				linkUrl = url;
				if(!TextUtils.isEmpty(url) && url.contains("backToHomePage")){//js notification
					finishActivity();
				} else if (url.startsWith("bigbang://")){
					res = false;
				} else if(url.startsWith("http://learn.vendor.example/bbs/post_detail?id=") || url.startsWith("https://learn.vendor.example/bbs/post_detail?id=")){
					String localUrl;
					if(url.startsWith("http://learn.vendor.example/bbs/post_detail?id=")){
						localUrl = String.format("file://%s/wenda/post_detail.html?id=%s", 
								ResourceManager.getInstance().getResourceDir(), 
								url.replace("http://learn.vendor.example/bbs/post_detail?id=", ""));
					} else {
						localUrl = String.format("file://%s/wenda/post_detail.html?id=%s", 
								ResourceManager.getInstance().getResourceDir(), 
								url.replace("https://learn.vendor.example/bbs/post_detail?id=", ""));
					}
					WebFactory.startCommunity(OperationDetailActivity.this, localUrl, "from_bigbang_slider");
				} else {
					// Cookies are set before every in-page navigation, so a move onto the vendor
					// domain still carries the session.
					synCookies(mWebView, url);
					view.loadUrl(url);
					res = false;
				}
				return res;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.d(this, "enter onPageFinished");
				// Runs after every page load, so an untitled page's header follows the current
				// page.
				if (!titlePredefined) {
					mTitleTextView.setText(view.getTitle());
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.d(this, "enter onPageStarted: " + url);
				// Stops the load, runs the in-app action for the URL and closes this screen.
				if (url.startsWith("bigbang://")) {
					mWebView.stopLoading();
					JumpActionUtils.processUrlAction(OperationDetailActivity.this, url);
					finishActivity();
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});

		// An empty URL leaves the WebView blank.
		if (!TextUtils.isEmpty(linkUrl)) {
			synCookies(mWebView, linkUrl);
			mWebView.loadUrl(linkUrl);
		}
	}

	protected void setupWebSettings(WebSettings settings) {
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
	}

	/**
	 * Copies the signed-in user's session and login cookies from User into the WebView cookie
	 * store. It does this only for http or https URLs on the vendor domain.
	 */
	public void synCookies(WebView webView, String url) {
		if (webView == null || TextUtils.isEmpty(url)) {
			return;
		}
		if (!isCookieDomainUrl(url)) {
			return;
		}

		String domain;
		if (url.length() > 7 && url.startsWith("http://")) {
			String appendix = url.substring(7);
			if (appendix.contains("/")) {
				domain = appendix.substring(0, appendix.indexOf("/"));
			} else {
				domain = appendix;
			}
		} else {
			String rest = url.substring(url.indexOf("://") + 3);
			if (rest.contains("/")) {
				domain = rest.substring(0, rest.indexOf("/"));
			} else {
				domain = rest;
			}
		}

		Logger.d(this, "domain: " + domain);

		// createInstance must run before CookieSyncManager.getInstance() is used for the sync
		// below.
		CookieSyncManager.createInstance(webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieFormat = "%s=%s;Domain=.vendor.example";// 注意域名前面的点
		cookieManager
				.setCookie(domain, String.format(cookieFormat, "DICT_SESS",
						User.getInstance().getSessionCookie()));
		cookieManager
				.setCookie(domain, String.format(cookieFormat, "DICT_LOGIN",
						User.getInstance().getLoginCookie()));
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Scheme and host are compared in lower case. The host must equal the domain or end with a dot
	 * plus the domain. A host that only ends with the same letters, with no dot before them, does
	 * not match.
	 */
	private static boolean isCookieDomainUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("vendor.example") || host.endsWith(".vendor.example");
	}

	/**
	 * Downloads are not handled in the WebView; the URL goes to whichever app handles an
	 * ACTION_VIEW intent for it.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Set by audioPause and cleared by audioResume; the listener ignores focus changes.
	 */
	AudioManager audioManager;
	AudioManager.OnAudioFocusChangeListener listener;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (mWebView != null) {
				mWebView.loadUrl("about:blank");
			}
			finishActivity();
			break;
		case R.id.im_share:
			// With no URL, the string resource share_website is shared as the link.
			if (StringUtils.isEmpty(linkUrl)) {
				ShareSDKManager.getInstance(this).shareWebPage(name,
						shareBrief, shareImg,
						getResources().getString(R.string.share_website));
				break;
			}
			
			if (!StringUtils.isEmpty(linkUrl)) {
				// The stats event depends on promotionType: 1 and 2 have their own events, and any
				// other value logs the shared URL.
				if (promotionType == 1) {
					StatsUtils.getInstance().statString(this, "StartupPageShareBtn");
				} else if (promotionType == 2) {
					StatsUtils.getInstance().statString(this, "ADHeadShareBtn");
				} else {
					StatsUtils.getInstance().statString(this, "TipCardShareClick", "name", linkUrl);
				}
			}
			ShareSDKManager.getInstance(this).shareWebPage(name, shareBrief,
					shareImg, linkUrl);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// Back first walks the WebView history. It finishes the screen only when there is no page
		// to go back to. Every key returns false unless history was walked.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				flag = true;
			} else {
				finishActivity();
			}
		}

		return flag;
	}

	/**
	 * Every close path goes through here, so the WebView is passed to WebViewUtil.destroy before
	 * finish.
	 */
	private void finishActivity() {
		WebViewUtil.destroy(mWebView);
		finish();
	}
	
	/**
	 * Gives up the audio focus taken in audioPause. It does nothing when audioPause has not run or
	 * focus was already released.
	 */
	private void audioResume() {

		if (Build.VERSION.SDK_INT > 7) {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(listener);
				audioManager = null;
			}
		}
	}

	/**
	 * Asks for transient music-stream focus, retrying until the result is 1
	 * (AUDIOFOCUS_REQUEST_GRANTED) or 10 attempts have been made. A new listener replaces the
	 * previous one on each pause.
	 */
	private void audioPause() {
		if (Build.VERSION.SDK_INT > 7) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			listener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
				}
			};
			if (audioManager != null) {
				int count = 0;
				while (audioManager.requestAudioFocus(listener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != 1) {
					count++;
					if (count >= 10) {
						break;
					}
				}
			}
		}
	}
}
