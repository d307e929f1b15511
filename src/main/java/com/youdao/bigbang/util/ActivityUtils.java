/*
 * Static launchers that build an explicit Intent for one screen, put the arguments into extras
 * under fixed string keys and start it from the given Context. The values reach the target screen
 * only under these keys. Most methods are plain startActivity calls.
 * startOptWebviewActivityForResult needs an Activity so the result returns to that activity's
 * onActivityResult with the given request code. startFeedbackActivity goes through the feedback
 * SDK's FeedbackAgent instead of an Intent.
 */
package com.youdao.bigbang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.FeedbackAgent;
import com.youdao.bigbang.activity.GlobalMapActivity;
import com.youdao.bigbang.activity.LessonListActivity;
import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.activity.MissionListActivity;
import com.youdao.bigbang.activity.MyHonorRoomActivity;
import com.youdao.bigbang.activity.OperationDetailActivity;
import com.youdao.bigbang.activity.OriginalActivity;
import com.youdao.bigbang.activity.QuestionTrainActivity;
import com.youdao.bigbang.activity.ShareQuestionActivity;
import com.youdao.bigbang.activity.SplashActivity;
import com.youdao.bigbang.data.LessonItemInfo;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.template.JumpActionItem;

public class ActivityUtils {

	/**
	 * Sends the three arguments as mission_index, mission_id and level_id; null ids are still put
	 * as extras.
	 */
	public static void startQuestionTrainActivity(Context context, int missonIndex, String missonId, String mCurLevelId) {
		Intent intent = new Intent(context, QuestionTrainActivity.class);
		intent.putExtra("mission_index", missonIndex);
		intent.putExtra("mission_id", missonId);
		intent.putExtra("level_id", mCurLevelId);
		context.startActivity(intent);
	}

	public static void startOriginalActivity(Context context, String original_audio, 
			String original_dialogue) {
		Intent intent = new Intent(context, OriginalActivity.class);
		intent.putExtra("original_audio", original_audio);
		intent.putExtra("original_dialogue", original_dialogue);
		context.startActivity(intent);
	}

	/**
	 * A fresh agent is built for this context, and sync() runs on it before the feedback screen is
	 * opened.
	 */
	public static void startFeedbackActivity(Context context) {
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.sync();
		agent.startFeedbackActivity();
	}

	public static void startMissionListActivity(Context context,	String levelId) {
		Intent intent = new Intent();
		intent.setClass(context, MissionListActivity.class);
		intent.putExtra("level_id", levelId);
		context.startActivity(intent);
	}

	/**
	 * The JSON payload goes under the caller-chosen key infoName, so the list screen has to read
	 * that same name. A null json or title leaves that extra out, while lessonType is always set
	 * under lesson_list.
	 */
	public static void startLessonListActivity(Context context, int lessonType, String json, String infoName, String title) {
		Intent intent = new Intent(context, LessonListActivity.class);
		intent.putExtra("lesson_list", lessonType);
		if(null != json){
			intent.putExtra(infoName, json);
		}
		if(null != title){
			intent.putExtra("lesson_list_title", title);
		}
		context.startActivity(intent);
	}

	/**
	 * An empty or null lessonId, as judged by StringUtils.isEmpty, omits lesson_id entirely, so
	 * the target sees the extra as absent rather than blank.
	 */
	public static void startHornorRoomActivity(Context context,	String lessonId) {
		Intent intent = new Intent(context, MyHonorRoomActivity.class);
		if(!StringUtils.isEmpty(lessonId)){
			intent.putExtra("lesson_id", lessonId);
		}
		context.startActivity(intent);
	}

	/**
	 * The two booleans are always sent, as auto_scroll and step_clickable; lessonId and fromWhere
	 * are added only when non-empty.
	 */
	public static void startGlobalMapActivity(Context context,	String lessonId, boolean autoScroll, boolean canClick, String fromWhere) {
		Intent intent = new Intent(context, GlobalMapActivity.class);
		if(!StringUtils.isEmpty(lessonId)){
			intent.putExtra("lesson_id", lessonId);
		}
		intent.putExtra("auto_scroll", autoScroll);
		intent.putExtra("step_clickable", canClick);
		if(!StringUtils.isEmpty(fromWhere)){
			intent.putExtra("from_activity", fromWhere);
		}
		context.startActivity(intent);
	}

	/**
	 * lessonItemInfo takes precedence over jumpItem: at most one of op_lesson or url_action is
	 * set, and neither is set when both are null. A non-empty logName goes to head_log_string when
	 * isFromHead is true, otherwise to list_log_string.
	 */
	public static void startOptWebviewActivity(Context context, LessonItemInfo lessonItemInfo, JumpActionItem jumpItem, boolean isFromHead, String logName) {
		Intent intent = new Intent(context, OperationDetailActivity.class);
		if(null != lessonItemInfo){
			intent.putExtra("op_lesson", lessonItemInfo);
		}
		else if(null != jumpItem){
			intent.putExtra("url_action", jumpItem);
		}
		if(!StringUtils.isEmpty(logName)){
			if(isFromHead){
				intent.putExtra("head_log_string", logName);
			}
			else{
				intent.putExtra("list_log_string", logName);
			}
		}
		context.startActivity(intent);
	}

	/**
	 * just_webview_string set to true marks a plain URL launch, the alternative to the lesson or
	 * jump-item form above. The url and the promotion id are passed unchanged.
	 */
	public static void startOptWebviewActivity(Context context, String webviewurl, int promotionId) {
		Intent intent = new Intent(context, OperationDetailActivity.class);
		intent.putExtra("just_webview_string", true);
		intent.putExtra("webview_url_string", webviewurl);
		intent.putExtra("webview_promotion", promotionId);
		context.startActivity(intent);
	}

	/**
	 * Same extras as the URL form plus webview_title, but started for a result, so the calling
	 * activity receives onActivityResult with request code `code`.
	 */
	public static void startOptWebviewActivityForResult(Activity activity, String webviewurl, String title, int promotionId, int code) {
		Intent intent = new Intent(activity, OperationDetailActivity.class);
		intent.putExtra("just_webview_string", true);
		intent.putExtra("webview_url_string", webviewurl);
		intent.putExtra("webview_promotion", promotionId);
		intent.putExtra("webview_title", title);
		activity.startActivityForResult(intent, code);
	}

	/**
	 * The item is sent whole under question_item; the result text travels under prefix and the
	 * average star string under score.
	 */
	public static void startSharePreviewContent(Context context, Item item, String result, String averagestar) {
		Intent intent = new Intent(context, ShareQuestionActivity.class);
		intent.putExtra("question_item", item);
		intent.putExtra("prefix", result);
		intent.putExtra("score", averagestar);
		context.startActivity(intent);
	}

	/**
	 * needAD is stored under auto_finish_splash here, while startMainActivity stores its needAD
	 * under go_main_has_ad. The two screens read the same parameter name under different keys.
	 */
	public static void startSplashActivity(Context context, boolean needAD) {
		Intent i = new Intent(context, SplashActivity.class);
		i.putExtra("auto_finish_splash", needAD);
		context.startActivity(i);
	}

	public static void startMainActivity(Context context, boolean needAD) {
		Intent i = new Intent(context, MainActivity.class);
		i.putExtra("go_main_has_ad", needAD);
		context.startActivity(i);
	}
}
