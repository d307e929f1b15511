/*
 * Runs the account login screen: the user types an account name and password, gets address
 * completions while typing, and taps the confirm button. checkAndLogin validates the input and
 * doLoginUrs starts the account login with a loading overlay shown. On success, initBeforeGame
 * loads local user data, posts a LOGIN request and starts a data-version check whose callbacks go
 * to httpListener. That listener either calls goLogin, which sets the result, finishes and opens
 * MainActivity, or reports failure and hides the overlay. The loginSucc flag is shared with
 * onStop.
 */
package com.youdao.bigbang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.adapter.LoginMailFilterAdapter;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.HttpRequestParam;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.data.UserCenter;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.DictHttpClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.http.HttpUrsLoginClient;
import com.youdao.bigbang.http.JsonHttpResponseHandler;
import com.youdao.bigbang.http.LoginException;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.interfaces.LoginListener;
import com.youdao.bigbang.util.DisplayUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.util.UserUtils;
import com.youdao.bigbang.view.gif.GifView;
import com.youdao.logstats.Stats;

import org.json.JSONObject;

public class LoginNetEaseActivity extends AnalyticsBaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Suffixes used by mMailEditTextWatcher to build completion entries; their order here is the
	 * order suggestions appear in the dropdown.
	 */
	private static final String[] EMAIL_SUFFIX_ARRAY = { "@163.com", "@126.com", "@yeah.net", "@vip.163.com",
			"@vip.126.com", "@popo.163.com", "@188.com", "@vip.188.com", "@qq.com", "@yahoo.com", "@sina.com",
			"@gmail.com" };

	private ImageButton mClearMailBtn = null;
	private ImageButton mClearPassBtn = null;

	private TextView mRegisterView = null;
	private Button mLoginBtn = null;
	private AutoCompleteTextView mMailField = null;
	private LoginMailFilterAdapter mFilterAdapter = null;
	private EditText mPassField = null;
	private TextView mForgetView = null;

	private AlertDialog dialog = null;
	private ImageButton mBackBtn = null;

	private Context mContext = null;

	private RelativeLayout mLoadingLayout = null;
	private GifView mLoadingGif = null;
	private TextView mLoadingText = null;

	/**
	 * Set only by goLogin; onStop reads it to hide the loading overlay once login has completed.
	 */
	private boolean loginSucc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_netease_login);
		initView();
	}

	@Override
	protected void onDestroy() {
		dismissLoadingView();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Looks up every view, attaches this activity as click, focus and item listener, and installs
	 * the two text watchers.
	 */
	private void initView() {
		mClearMailBtn = (ImageButton) findViewById(R.id.login_netease_clear_mail_btn);
		mClearMailBtn.setOnClickListener(this);
		mClearPassBtn = (ImageButton) findViewById(R.id.login_netease_clear_pass_btn);
		mClearPassBtn.setOnClickListener(this);
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		mForgetView = (TextView) findViewById(R.id.forget_pass_view);
		mForgetView.setOnClickListener(this);
		mRegisterView = (TextView) findViewById(R.id.text_view_register);
		mRegisterView.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.login_netease_confirm_btn);
		mLoginBtn.setOnClickListener(this);

		mMailField = (AutoCompleteTextView) findViewById(R.id.edit_text_mail);
		mMailField.setOnFocusChangeListener(this);
		mFilterAdapter = new LoginMailFilterAdapter(this);
		mMailField.setAdapter(mFilterAdapter);
		mMailField.addTextChangedListener(mMailEditTextWatcher);
		// With a threshold of 1 the dropdown opens after a single typed character.
		mMailField.setThreshold(1);
		mMailField.setOnItemClickListener(this);

		mPassField = (EditText) findViewById(R.id.edit_text_pass);
		mPassField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mPassField.setOnFocusChangeListener(this);
		mPassField.addTextChangedListener(mPassEditTextWatcher);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		// Hidden until showLoadingView makes it visible during a login attempt.
		mLoadingLayout.setVisibility(View.GONE);
		mLoadingGif = (GifView) findViewById(R.id.loading_gif);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login_netease_clear_mail_btn:
			if (mMailField != null) {
				mMailField.setText("");
				mMailField.requestFocus();
			}
			break;
		case R.id.login_netease_clear_pass_btn:
			if (mPassField != null) {
				mPassField.setText("");
				mPassField.requestFocus();
			}
			break;
		case R.id.forget_pass_view: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_FORGET_163));
			startActivity(intent);
		}
			break;
		case R.id.login_netease_confirm_btn:
			checkAndLogin();
			break;
		case R.id.text_view_register: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_REG_163));
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Registered only on the mail and password fields, both EditText, so the cast holds. On focus
	 * the hint moves into the view tag and the field shows blank; on blur it is put back from the
	 * tag.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		EditText field = (EditText) view;
		if (hasFocus) {
			String hint = field.getHint().toString();
			field.setTag(hint);
			field.setHint("");
		} else {
			String hint = field.getTag().toString();
			field.setHint(hint);
		}
	}

	/**
	 * Checks run in order: network, empty name, empty password, then a space in the name, and only
	 * the first failure is toasted. Because both values are trimmed, "  " counts as empty, while
	 * "a b" reaches the space check.
	 */
	private void checkAndLogin() {
		if (!NetWorkUtils.isNetworkAvailable(this)) {
			Toaster.toast(this, "没有可用的网络连接");
		} else {
			String name = mMailField.getText().toString().trim();
			String pass = mPassField.getText().toString().trim();

			if (TextUtils.isEmpty(name)) {
				Toaster.toast(this, "账号不能为空");
			} else if (TextUtils.isEmpty(pass)) {
				Toaster.toast(this, "密码不能为空");
			} else if (name.contains(" ")) {
				Toaster.toast(this, "账号不合法");
			} else {
				doLoginUrs(name, pass);
			}
		}
	}

	/**
	 * Hides the keyboard, shows the overlay, then starts the login; the overlay stays up until a
	 * failure callback, a failing httpListener callback, or onStop after success.
	 */
	private void doLoginUrs(String username, String password) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		showLoadingView("loading...");
		HttpUrsLoginClient client = new HttpUrsLoginClient();
		client.setLoginListener(new LoginListener() {
			@Override
			public void onLoginSuccess() {
				// If the user singleton does not report a login, nothing further happens and the
				// overlay remains visible.
				if (User.getInstance().isLogin()) {
					initBeforeGame();
					updateNickName();
				}
			}

			@Override
			public void onLoginFail(LoginException reason) {
				// Hides the overlay and toasts the failure, appending the error message after a
				// colon when one is present, then records an analytics event.
				dismissLoadingView();
				String message = "登录失败";
				if (!TextUtils.isEmpty(reason.getErrorMessage())) {
					message += ":";
					message += reason.getErrorMessage();
				}
				Toaster.toast(mContext, message);
				Stats.doEventStatistics(Stats.StatsType.click, "unlogLeave");
				UMGameAgent.onEvent(mContext, "unlogLeave");
			}
		});
		client.login(username, password);
	}

	/**
	 * Runs alongside the version check, so navigation never waits for it. A response with a
	 * nickname field sets the username; otherwise UserUtils assigns one from the current nickname.
	 * Request failures are ignored.
	 */
	private void updateNickName() {
		DictHttpClient.get(LoginConsts.HTTP_USER_PROFILE_PREFIX + "/nickname/my", null, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// 若昵称获取失败,则自动为用户分配一个昵称
						if (response.has("nickname")) {
							User.getInstance().setUsername(response.optString("nickname"));
						} else {
							// 使用原始的网易通行证昵称
							UserUtils.assignNickName(User.getInstance().getNickname(), "", 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
					}
				});
	}

	/**
	 * The GIF is sized 42×50 dp converted to pixels and restarted only if paused. Each call
	 * records an analytics event.
	 */
	private void showLoadingView(String text) {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingText.setText(text);
		mLoadingGif.setVisibility(View.VISIBLE);
		mLoadingGif.setGifImageType(GifView.GifImageType.COVER);
		mLoadingGif.setShowDimension(DisplayUtils.dip2px(mContext, 42), DisplayUtils.dip2px(mContext, 50));
		mLoadingGif.setGifImage(R.drawable.loading_gif);
		if (mLoadingGif.isPaused()) {
			mLoadingGif.showAnimation();
		}
		Stats.doEventStatistics(Stats.StatsType.click, "loginLoading");
		UMGameAgent.onEvent(this, "loginLoading");
	}

	/**
	 * Freezes the GIF on its cover frame and hides the layout; the null checks let it run from
	 * onDestroy and onStop.
	 */
	private void dismissLoadingView() {
		if (mLoadingGif != null) {
			mLoadingGif.showCover();
		}
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Local user data is loaded first, then the login request and version check are issued.
	 */
	private void initBeforeGame() {
		initUserInfo();
		loginAndCheck();
	}

	private void initUserInfo() {
		// Skips loading local data when there is no user id.
		if (!StringUtils.isEmpty(User.getInstance().getUserid())) {
			UserCenter.getInstance().initDataByUserId(this, User.getInstance().getUserid());
		}
	}

	/**
	 * Builds the request body by parsing the user's toString output as JSON. checkLevelInfo runs
	 * right after the request is queued, without waiting for its reply. Any exception is printed
	 * and the version check is skipped.
	 */
	private void loginAndCheck() {
		try {
			JSONObject json = new JSONObject(User.getInstance().toString());
			BigBangHttpAsyncClient.getInstance()
					.request(new HttpRequestParam(mContext, HttpMethodId.LOGIN, json, false, null));
			Logger.d(this, "enter loginAndCheck");
			checkLevelInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkLevelInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("uid", User.getInstance().getUserid());
			// Results of this check arrive in httpListener.
			UserCenter.getInstance().checkLocalUserDataVersion(mContext, true, true, httpListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onSuccess calls goLogin for any method other than GET_USER_DATA_VERSION, so a version reply
	 * alone does not navigate. A failed version request still calls goLogin; other failures and
	 * all timeouts toast and hide the overlay.
	 */
	private HttpListener httpListener = new HttpListener() {
		@Override
		public void onSuccess(HttpMethodId method, JSONObject json) {
			// 返回的是版本号，不处理，并调到下一页
			if (method != null && !method.equals(HttpMethodId.GET_USER_DATA_VERSION)) {
				Logger.d(this, "method=" + method.toString());
				goLogin();
			}
		}

		@Override
		public void onFail(HttpMethodId method, JSONObject json) {
			// 如果是返回的版本号，与服务器无法连接，也调到下一页
			if (method.equals(HttpMethodId.GET_USER_DATA_VERSION)) {
				goLogin();
			} else {
				Toaster.toast(mContext, "登录失败");
				dismissLoadingView();
			}
		}

		@Override
		public void onProgress(HttpMethodId method, int progress) {
		}

		@Override
		public void onTimeOut(HttpMethodId method, JSONObject json) {
			Toaster.toast(mContext, "登录失败");
			dismissLoadingView();
		}
	};

	/**
	 * The result code tells the calling activity the login finished. loginSucc is set before
	 * finish so onStop hides the overlay, and MainActivity is then started from this context.
	 */
	private void goLogin() {
		setResult(LoginActivity.NETEASE_LOGIN_RESULT);

		Toaster.toast(mContext, "登录成功");

		loginSucc = true;
		finish();

		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		startActivity(intent);

	}

	/**
	 * Shows the clear button only while the field has text.
	 */
	private TextWatcher mMailEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (s != null && s.length() > 0) {
				mClearMailBtn.setVisibility(View.VISIBLE);
			} else {
				mClearMailBtn.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			final String sr = s.toString();
			mFilterAdapter.clear();
			if (sr.length() > 0) {
				for (int i = 0; i < EMAIL_SUFFIX_ARRAY.length; i++) {
					// 遍历邮箱后缀，按最后一个@之后的内容匹配提示
					int lastAtIndex = sr.lastIndexOf("@");
					if (lastAtIndex != -1) {
						String sub = sr.substring(lastAtIndex);
						if (!StringUtils.isEmpty(EMAIL_SUFFIX_ARRAY[i])
								&& EMAIL_SUFFIX_ARRAY[i].startsWith(sub)) {
							mFilterAdapter.add(sr.substring(0, lastAtIndex) + EMAIL_SUFFIX_ARRAY[i]);
						}
					} else {
						mFilterAdapter.add(sr + EMAIL_SUFFIX_ARRAY[i]);
					}
				}
			}
			mFilterAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Toggles the clear button and swaps the login button background between active and disabled
	 * looks; the button remains clickable, so checkAndLogin still does the real validation.
	 */
	private TextWatcher mPassEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (s != null && s.length() > 0) {
				mClearPassBtn.setVisibility(View.VISIBLE);
				// 输入框有Text时
				mLoginBtn.setBackgroundResource(R.drawable.dialog_green_btn_selector);
			} else {
				mClearPassBtn.setVisibility(View.GONE);
				// 输入框没有Text时
				mLoginBtn.setBackgroundResource(R.drawable.login_confirm_btn_disable);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Choosing a completed address moves focus to the password field.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mPassField != null) {
			mPassField.requestFocus();
		}
	}

	@Override
	protected void onStop() {
		// Only after a successful login is the overlay hidden here, so it stays on screen while
		// the activity finishes and MainActivity starts.
		if (loginSucc == true) {
			dismissLoadingView();
		}
		super.onStop();
	}

}
