/*
 * Sends analytics click events for the learning-template screens. Each stats* method picks one
 * event name from the item's type and the user action, and sends that same name to the Stats
 * logger and to Umeng's UMGameAgent. TALK items are split further: if the display flag of their
 * first paragraph is "show" they log as Answer events, otherwise as Role events. The statString
 * overloads log any caller-supplied name, and they can add Umeng-only parameters.
 */
package com.youdao.bigbang.util;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.template.Item;
import com.youdao.bigbang.template.TalkItem;
import com.youdao.bigbang.template.TalkPara;
import com.youdao.logstats.Stats;
import com.youdao.logstats.Stats.StatsType;

import java.util.HashMap;

/**
 * All methods read only their arguments, so the single instance just gives callers one access
 * point.
 */
public class StatsUtils {

	private static StatsUtils statsUtils = null;

	private StatsUtils() {

	}

	/**
	 * The shared instance is created on the first call and returned on every later call.
	 */
	public static StatsUtils getInstance() {
		if (statsUtils == null) {
			statsUtils = new StatsUtils();
		}
		return statsUtils;
	}

	/**
	 * Maps REPE to Follow, TALK to Answer or Role, MKST to Sentence and SORT to Sort, each with a
	 * MasterAction or MasterVoiceBtn suffix. Any other type logs nothing, but item and its type
	 * must be non-null because getType() is dereferenced directly.
	 */
	public void statsMasterPlay(Context context, Item item) {
		// The type is matched case-insensitively, so "repe" and "REPE" log the same event.
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowMasterAction");
			UMGameAgent.onEvent(context, "FollowMasterAction");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				// A failed cast, an empty paragraph list or a null display value throws here. The
				// catch below prints the exception, and no event is sent for that call.
				TalkItem talkItem = (TalkItem) item;
				// Unlike the type check, "show" is compared case-sensitively, so "Show" falls
				// through to the Role event.
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerMasterAction");
					UMGameAgent.onEvent(context, "AnswerMasterAction");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleMasterAction");
					UMGameAgent.onEvent(context, "RoleMasterAction");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceMasterAction");
			UMGameAgent.onEvent(context, "SentenceMasterAction");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortMasterVoiceBtn");
			UMGameAgent.onEvent(context, "SortMasterVoiceBtn");
		}
	}

	/**
	 * Same type mapping as statsMasterPlay, for playback of the user's own recording. SORT logs
	 * SortUserVoiceBtn rather than a MyVoice name.
	 */
	public void statsMyVoice(Context context, Item item) {
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowMyVoiceAction");
			UMGameAgent.onEvent(context, "FollowMyVoiceAction");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				TalkItem talkItem = (TalkItem) item;
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerMyVoiceAction");
					UMGameAgent.onEvent(context, "AnswerMyVoiceAction");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleMyVoiceAction");
					UMGameAgent.onEvent(context, "RoleMyVoiceAction");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceMyVoiceAction");
			UMGameAgent.onEvent(context, "SentenceMyVoiceAction");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortUserVoiceBtn");
			UMGameAgent.onEvent(context, "SortUserVoiceBtn");
		}
	}

	/**
	 * Same type mapping, for re-recording. The four types give FollowRebackAction,
	 * Answer/RoleRebackAction, SentenceRebackAction and SortRecordAgainBtn.
	 */
	public void statsRecordAgain(Context context, Item item) {
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowRebackAction");
			UMGameAgent.onEvent(context, "FollowRebackAction");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				TalkItem talkItem = (TalkItem) item;
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerRebackAction");
					UMGameAgent.onEvent(context, "AnswerRebackAction");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleRebackAction");
					UMGameAgent.onEvent(context, "RoleRebackAction");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceRebackAction");
			UMGameAgent.onEvent(context, "SentenceRebackAction");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortRecordAgainBtn");
			UMGameAgent.onEvent(context, "SortRecordAgainBtn");
		}
	}

	/**
	 * Same type mapping, for starting a recording. For example, a TALK item whose first paragraph
	 * display is "hide" logs RoleAudioClick.
	 */
	public void statsRecord(Context context, Item item) {
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowAudioClick");
			UMGameAgent.onEvent(context, "FollowAudioClick");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				TalkItem talkItem = (TalkItem) item;
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerAudioClick");
					UMGameAgent.onEvent(context, "AnswerAudioClick");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleAudioClick");
					UMGameAgent.onEvent(context, "RoleAudioClick");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceAudioClick");
			UMGameAgent.onEvent(context, "SentenceAudioClick");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortRecordClick");
			UMGameAgent.onEvent(context, "SortRecordClick");
		}
	}

	/**
	 * Same type mapping, for finishing a recording. The Follow, Answer, Role and Sentence names
	 * end in RecordFinishButton, while SORT uses SortRecordFinishBtn.
	 */
	public void statsStopRecord(Context context, Item item) {
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowRecordFinishButton");
			UMGameAgent.onEvent(context, "FollowRecordFinishButton");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				TalkItem talkItem = (TalkItem) item;
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerRecordFinishButton");
					UMGameAgent.onEvent(context, "AnswerRecordFinishButton");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleRecordFinishButton");
					UMGameAgent.onEvent(context, "RoleRecordFinishButton");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceRecordFinishButton");
			UMGameAgent.onEvent(context, "SentenceRecordFinishButton");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortRecordFinishBtn");
			UMGameAgent.onEvent(context, "SortRecordFinishBtn");
		}
	}

	/**
	 * Same type mapping, for moving to the next page, with each name ending in NextBtn.
	 */
	public void statsNextPage(Context context, Item item) {
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowNextBtn");
			UMGameAgent.onEvent(context, "FollowNextBtn");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				TalkItem talkItem = (TalkItem) item;
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerNextBtn");
					UMGameAgent.onEvent(context, "AnswerNextBtn");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleNextBtn");
					UMGameAgent.onEvent(context, "RoleNextBtn");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceNextBtn");
			UMGameAgent.onEvent(context, "SentenceNextBtn");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortNextBtn");
			UMGameAgent.onEvent(context, "SortNextBtn");
		}
	}

	/**
	 * Same type mapping, for leaving a template. It is the only method that also handles AUDIOCHOS
	 * and CHOS items.
	 */
	public void statsQuitTemplate(Context context, Item item) {
		if (item.getType().equalsIgnoreCase("REPE")) {
			Stats.doEventStatistics(StatsType.click, "FollowQuitBtn");
			UMGameAgent.onEvent(context, "FollowQuitBtn");
		} else if (item.getType().equalsIgnoreCase("TALK")) {
			try {
				TalkItem talkItem = (TalkItem) item;
				if (((TalkPara) talkItem.getTalkParas().get(0)).getDisplay()
						.equals("show")) {
					Stats.doEventStatistics(StatsType.click, "AnswerQuitBtn");
					UMGameAgent.onEvent(context, "AnswerQuitBtn");
				} else {
					Stats.doEventStatistics(StatsType.click, "RoleQuitBtn");
					UMGameAgent.onEvent(context, "RoleQuitBtn");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getType().equalsIgnoreCase("MKST")) {
			Stats.doEventStatistics(StatsType.click, "SentenceQuitBtn");
			UMGameAgent.onEvent(context, "SentenceQuitBtn");
		} else if (item.getType().equalsIgnoreCase("SORT")) {
			Stats.doEventStatistics(StatsType.click, "SortQuitBtn");
			UMGameAgent.onEvent(context, "SortQuitBtn");
		}else if(item.getType().equalsIgnoreCase("AUDIOCHOS")){
			Stats.doEventStatistics(StatsType.click, "AudioChosQuitBtn");
			UMGameAgent.onEvent(context, "AudioChosQuitBtn");

		}else if(item.getType().equalsIgnoreCase("CHOS")){
			Stats.doEventStatistics(StatsType.click, "ChoiceQuitBtn");
			UMGameAgent.onEvent(context, "ChoiceQuitBtn");
		}
	}

	/**
	 * Logs the microphone alert popping up, with no item involved.
	 */
	public void statsMicAlert(Context context) {
		Stats.doEventStatistics(StatsType.click, "PopMicAlert");
		UMGameAgent.onEvent(context, "PopMicAlert");
	}

	/**
	 * Sends a caller-chosen event name to both backends unchanged.
	 */
	public void statString(Context context, String stats) {
		Stats.doEventStatistics(StatsType.click, stats);
		UMGameAgent.onEvent(context, stats);
	}

	/**
	 * Only Umeng receives the extra parameter, a one-entry map from extraName to extraCount. The
	 * Stats logger records just the event name.
	 */
	public void statString(Context context, String stats, String extraName,
			String extraCount) {
		Stats.doEventStatistics(StatsType.click, stats);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(extraName, extraCount);
		UMGameAgent.onEvent(context, stats, map);
	}
	
	/**
	 * The map is passed to Umeng as given and is not sent to the Stats logger.
	 */
	public void statString(Context context, String stats, HashMap<String, String> map) {
		Stats.doEventStatistics(StatsType.click, stats);
		UMGameAgent.onEvent(context, stats, map);
	}
}
