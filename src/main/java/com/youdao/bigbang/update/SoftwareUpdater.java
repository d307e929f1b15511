/*
 * Checks a server for a newer app version and, on the UI thread, either offers the update in an
 * overlay dialog or reports that the app is current. tryToUpdate stores the calling activity,
 * handler and trigger flag in fields, queries update info on a background thread, then posts the
 * version comparison back through the handler. popAskWindow and onClick later rely on those same
 * fields and on the static download URL. Each check's outcome is saved to shared preferences, and
 * only manual checks show the wait view and the up-to-date toast.
 */
package com.youdao.bigbang.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.data.UpdateInfo;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.util.HttpRequester;
import com.youdao.bigbang.util.StringUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.bigbang.view.RefreshView;
import com.youdao.logstats.Stats;

/**
 * The Class SoftwareUpdater.
 */
public class SoftwareUpdater implements View.OnClickListener {

	/** The Constant TAG. */
	private static final String TAG = "SoftwareUpdater";

	/**
	 * Set by the background query before anything is posted to the UI, and opened by the positive
	 * button; being static, it is shared by every instance.
	 */
	private static String downloadUrl = "";

	private static SoftwareUpdater instance = null;

	private Handler mHandler = null;

	/**
	 * Activity from the latest tryToUpdate call; it must be an Activity, because views are added
	 * to its window and startActivity is called on it.
	 */
	private Context mActivityContext;

	private RelativeLayout askWindow = null;

	private RefreshView refreshView = null;

	private Animation fadein = null;

	private Animation fadeout = null;

	/**
	 * Context from the constructor, used for package version lookups and analytics events.
	 */
	private Context context;

	private SyncUpdator updator;

	/**
	 * Trigger flag of the latest check, read later by onClick to choose manual or automatic
	 * analytics event names.
	 */
	private boolean isUserOption;

	/**
	 * Also starts a SyncUpdator thread, which runs its own looper.
	 */
	public SoftwareUpdater(Context context) {
		this.context = context;
		updator = new SyncUpdator(context);
		updator.start();
	}

	/**
	 * Lazily builds one shared instance from Env.context(); synchronized so that two first calls
	 * at once still create only one.
	 */
	public static synchronized SoftwareUpdater getInstance() {
		if (instance == null) {
			instance = new SoftwareUpdater(Env.context());
		}
		return instance;
	}

	public void addViewInWindowTop(View view) {
		// Adding to the decor view lays the view over the whole window; needs mActivityContext, so
		// tryToUpdate must have run first.
		View decorView = ((Activity) mActivityContext).getWindow()
				.getDecorView();
		if (decorView instanceof ViewGroup) {
			((ViewGroup) decorView).addView(view);
		}
	}

	private void popAskWindow(UpdateInfo info) {
		askWindow = new RelativeLayout(mActivityContext);

		LayoutInflater inflater = (LayoutInflater) mActivityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ask_dialog_view, askWindow, true);

		LinearLayout positiveBtn = (LinearLayout) askWindow
				.findViewById(R.id.alert_dialog_positive_btn);
		LinearLayout negativeBtn = (LinearLayout) askWindow
				.findViewById(R.id.alert_dialog_negative_btn);

		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		TextView text = (TextView) askWindow
				.findViewById(R.id.alert_dialog_text);
		// The message names the latest version and asks whether to update; a non-empty change log
		// is appended on its own line.
		String str = "发现新版本" + info.getLatestVersion() + ",是否更新？";
		if (!StringUtils.isEmpty(info.getChangeLog())) {
			str += ("\n" + info.getChangeLog());
		}
		text.setText(str);

		fadein = AnimationUtils.loadAnimation(askWindow.getContext(),
				android.R.anim.fade_in);
		fadeout = AnimationUtils.loadAnimation(askWindow.getContext(),
				android.R.anim.fade_out);

		addViewInWindowTop(askWindow);

		askWindow.setVisibility(View.GONE);
		askWindow.setVisibility(View.VISIBLE);
		askWindow.clearAnimation();
		// Fades the dialog in after it has been attached to the window.
		askWindow.startAnimation(fadein);

	}

	/**
	 * Inits the parrot wait view.
	 */
	private void initParrotWaitView() {
		// The view is created and attached once, hidden, so later show and dismiss calls reuse it.
		if (refreshView == null) {
			refreshView = new RefreshView(mActivityContext);
			addViewInWindowTop(refreshView);
			refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the parrot wait view.
	 */
	private void showParrotWaitView() {
		initParrotWaitView();
		if (refreshView != null) {
			refreshView.show();
		}
	}

	/**
	 * Hide the parrot wait view.
	 */
	private void hideParrotWaitView() {
		initParrotWaitView();
		if (refreshView != null) {
			refreshView.dismiss();
		}
	}

	/**
	 * Looking for upgrade information
	 * 
	 * @param ct
	 *            - activity used to show the update dialog
	 * @param handler
	 *            - handler of the UI thread
	 * @param isUserOption
	 *            - whether the check was started by the user
	 */
	public void tryToUpdate(final Context ct, final Handler handler,
			final boolean isUserOption) {
		this.mActivityContext = ct;
		this.mHandler = handler;
		this.isUserOption = isUserOption;
		// The URL is built on the calling thread, before the worker starts.
		final String URL = buildSoftwareUpdateUrl(Env.agent().getCommonInfo(),
				isUserOption);
		if (isUserOption) {
			showParrotWaitView();
		}
		// The network query runs off the calling thread; all view work is posted back through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final UpdateInfo info = HttpRequester.queryUpdateInfo(ct,
							URL);
					// A missing response or download URL is treated as no update: the preference
					// is set to false and, for manual checks, the up-to-date toast is shown.
					if (info != null && info.getDownloadUrl() != null
							) {
						downloadUrl = info.getDownloadUrl();
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (isUserOption) {
										hideParrotWaitView();
									}
									// Offers the update only when the server's version is
									// numerically higher than the installed one.
									if (isNeedUpdate(getApplicationVersion(),
											info.getLatestVersion())) {
										updatePreference(mActivityContext,
												true);
										if (isUserOption) {
											popAskWindow(info);
										} else {
											popAskWindow(info);
										}
									} else {
										updatePreference(mActivityContext,
												false);
										if (isUserOption) {
											Toaster.toast(mActivityContext,
													"当前已是最新版本");
										}
									}
								}
							});
						}
					} else {
						updatePreference(mActivityContext, false);
						if (mHandler!=null){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(isUserOption){
										hideParrotWaitView();
										Toaster.toast(mActivityContext, "当前已是最新版本");
									}
									
								}
							});
						}
					}
				} catch (Exception e) {
					// A failed query is only printed; nothing is posted to the handler and the
					// preference is left unchanged.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void updatePreference(Context ctx, boolean isNeedUpdate) {
		Log.d(TAG, "updatePreference");
		SharedPreferences pref = ctx.getSharedPreferences("appUpdateInfo",
				Context.MODE_PRIVATE);
		// commit writes synchronously; in the no-info case this runs on the worker thread.
		pref.edit().putBoolean("isNeedUpdate", isNeedUpdate).commit();
	}

	/**
	 * 根据参数构建新版本检查URL
	 * 
	 * @param commonMessage
	 *            - 设备公共信息
	 * @return 检查新版本的URL
	 */
	public static String buildSoftwareUpdateUrl(String commonMessage,
			boolean isUserOption) {
		String userOption = "";
		if (isUserOption) {
			userOption = "&userOP=true";
		} else {
			userOption = "&userOP=false";
		}
		// Capacity is the exact sum of the three parts, so the builder never grows.
		StringBuilder builder = new StringBuilder(Configs.CHECK_SOFTWARE_UPDATE_URL.length()
				+ commonMessage.length() + userOption.length());

		// Result is the configured check URL, then the device info string, then "&userOP=true" or
		// "&userOP=false".
		builder.append(Configs.CHECK_SOFTWARE_UPDATE_URL).append(commonMessage)
				.append(userOption);
		return builder.toString();
	}

	public String getApplicationVersion() {
		String ret = getVersionName();
		// Drops any parenthesised suffix, e.g. a versionName of "1.3.0 (120)" becomes "1.3.0"
		// after trimming.
		int index = ret.indexOf('(');
		if (index != -1) {
			ret = ret.substring(0, index);
		}
		return ret.trim();
	}

	public String getVersionName() {
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String version = "1.0.0";

		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	private static boolean isNeedUpdate(String oldStr, String newStr) {
		boolean rtn = false;
		if (!StringUtils.isEmpty(oldStr) && !StringUtils.isEmpty(newStr)) {
			int oldPart = 0;
			int newPart = 0;

			//compare version components one by one, like "1.2.3"
			String[] oldArray = oldStr.split("\\.");
			String[] newArray = newStr.split("\\.");
			// Missing components count as 0: for "1.2" against "1.2.1", indexes 0 and 1 match,
			// index 2 gives 0 against 1 and the loop breaks.
			for (int i = 0; i < Math.max(oldArray.length, newArray.length); i++) {
				oldPart = i < oldArray.length ? Integer.parseInt(oldArray[i]) : 0;
				newPart = i < newArray.length ? Integer.parseInt(newArray[i]) : 0;
				if (oldPart != newPart) {
					break;
				}
			}
			
			// oldPart and newPart hold the first differing components, or the last equal ones, so
			// equal versions give false; "1.10" against "1.9" compares 10 with 9 and also gives
			// false.
			if (oldPart<newPart) {
				rtn = true;
			}
		}
		return rtn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm: records the click, hides the dialog and hands the download URL to the system.
		case R.id.alert_dialog_positive_btn:
			if (isUserOption) {
				Stats.doEventStatistics(Stats.StatsType.click,
						"update_setting_update");
				UMGameAgent.onEvent(context, "update_setting_update");

			} else {
				Stats.doEventStatistics(Stats.StatsType.click, "update_auto_update");
				UMGameAgent.onEvent(context, "update_auto_update");

			}
			askWindow.setVisibility(View.GONE);
			askWindow.clearAnimation();
			askWindow.startAnimation(fadeout);
			// ACTION_VIEW lets whichever installed app handles the URL open it, typically a
			// browser.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(downloadUrl));
			((Activity) mActivityContext).startActivity(intent);

			break;
		// Cancel: records the click and only hides the dialog.
		case R.id.alert_dialog_negative_btn:
			if (isUserOption) {
				Stats.doEventStatistics(Stats.StatsType.click,
						"update_setting_cancel");
				UMGameAgent.onEvent(context, "update_setting_cancel");

			} else {
				Stats.doEventStatistics(Stats.StatsType.click, "update_auto_cancel");
				UMGameAgent.onEvent(context, "update_auto_cancel");

			}
			askWindow.setVisibility(View.GONE);
			askWindow.clearAnimation();
			askWindow.startAnimation(fadeout);
			break;
		default:
			break;
		}
	}
}
