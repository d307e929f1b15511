/*
 * Keeps one cached UserInfo for the current user in step with the per-user local database through
 * Dao, and applies the game's scoring rules to it. Most getters and setters reload the row with
 * updateUserInfoFromDB, change one field, then write the whole record back with save. All score
 * changes go through updateUserTotalScore, which adds to the database row, clamps the cached
 * totals at zero and refreshes ScoreCenter. The network methods send score uploads, score restores
 * and a two-step user-data version sync through BigBangHttpAsyncClient. resumeUserInfo merges
 * server scores by keeping whichever value is larger.
 */
package com.youdao.bigbang.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.bigbang.activity.MainActivity;
import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.db.DataBaseHelper;
import com.youdao.bigbang.http.BigBangHttpAsyncClient;
import com.youdao.bigbang.http.HttpMethodId;
import com.youdao.bigbang.interfaces.HttpListener;
import com.youdao.bigbang.util.ActivityUtils;
import com.youdao.bigbang.util.DateUtil;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * user manager
 *
 */
public class UserCenter {

	// 在线每满半小时，游戏分数+1
	// 通关一个level加10分
	// 每次逃跑扣一分

	private static final int LOGIN_RATIO = 1;
	/**
	 * Points for each full half hour online, applied once per session in recordOnlineTimeEnd.
	 */
	private static final int ONLINE_RATIO = 1;
	/**
	 * Bonus on top of LOGIN_RATIO when the last login was yesterday; it is also added to
	 * hardworkingScore.
	 */
	private static final int CONTINUE_LOGIN_RATIO = 1;
	/**
	 * Applied by recordEscape; the cached totals are clamped so they do not go below zero.
	 */
	private static final int ESCAPE_RATIO = -1;
	/**
	 * Multiplied by the star count in recordMissionSuccess.
	 */
	private static final int MISSION_GROW_RATIO = 1;
	private static final int LEVEL_GROW_RATIO = 10;
	/**
	 * Coins change by this factor times every score delta in updateUserTotalScore, and by one on a
	 * consecutive-day login.
	 */
	public static final int TOTAL_COIN_RATIO = 1;
	
    /**
     * Cached record of the current user; many methods overwrite it from the database, so a field
     * set here without save can be lost on the next reload.
     */
    private UserInfo userInfo;  
    // Start of the running online session; kept out of userInfo, which every getter reloads. 0: none.
    private long onlineStartTime = 0;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static UserCenter instance = null;

    private UserCenter() {
        userInfo = new UserInfo();
    }
    
    public static UserCenter getInstance() {
        if (instance == null) {
            instance = new UserCenter();
        }
        return instance;
    }
    
    /**
     * Resets identity, scores, versions, curLessonId, onlineTime and the login date and time.
     * sex becomes 0, so isUserExist() returns false afterwards.
     */
    public void clear() {
    	userInfo.clear();
    	onlineStartTime = 0;
    }
    
    /**
     * 根据uid初始化用户数据库，从本地数据库读取用户信息，已存在则更新，否则新建
     * @param context
     * @param uid
     */
    public void initDataByUserId(Context context, String uid) {
    	// An empty or null uid leaves the database and the cache untouched.
    	if (!TextUtils.isEmpty(uid)) {
            DataBaseHelper.init(context, uid);
            final boolean ret = updateUserInfoFromDB(context, uid);
            Logger.d(this, "initDataByUserId after updateUserInfoFromDB: " + userInfo.toString());
            // With no stored row, a new row is inserted using identity from User; its other fields
            // keep whatever the cache already held. Otherwise the identity fields are refreshed
            // and the existing row is updated.
            if (TextUtils.isEmpty(userInfo.uid) || !ret) {
            	userInfo.uid = User.getInstance().getUserid();
            	userInfo.name = User.getInstance().getUsername();
            	userInfo.loginType = User.getInstance().getLoginType();
            	Dao dao = new Dao(context);
        		dao.addUser(userInfo);
            } else {
            	userInfo.uid = User.getInstance().getUserid();
            	userInfo.name = User.getInstance().getUsername();
            	userInfo.loginType = User.getInstance().getLoginType();
            	save(context);
            }
    	}
    }
    
    /**
     * Stored in preferences under the user id followed by "pref_user_data_ver", defaulting to 0;
     * this is separate from userDataVer in the database row.
     */
    public long getLocalUserDataVersion() {
    	return PreferenceUtil.getLong(User.getInstance().getUserid() + "pref_user_data_ver", 0);
    }
    
    public void setLocalUserDataVersion(long version) {
    	PreferenceUtil.putLong(User.getInstance().getUserid() + "pref_user_data_ver", version);
    }
     
    /**
     * Copies every stored field into the cache, taking uid from the argument. Returns false when
     * no row exists, and in that case leaves the cache unchanged.
     */
    public boolean updateUserInfoFromDB(Context context, String uid) {
    	final Dao dao = new Dao(context);
    	final UserInfo ui = dao.getUserInfo(uid);
    	boolean ret = true;
        if (ui == null) {
            Logger.d(this, "none user name " + uid);
            ret = false;
        } else {
        	userInfo.uid = uid;
        	userInfo.name = ui.name;
        	userInfo.sex = ui.sex;
        	userInfo.loginType = ui.loginType;
        	userInfo.totalScore = ui.totalScore;
        	userInfo.improveScore = ui.improveScore;
        	userInfo.hardworkingScore = ui.hardworkingScore;
        	userInfo.totalCoin = ui.totalCoin;
        	userInfo.lessonVer = ui.lessonVer;
        	userInfo.userDataVer = ui.userDataVer;
        	userInfo.onlineTime = ui.onlineTime;
        	userInfo.curLessonId = ui.curLessonId;
        	userInfo.lastLoginDate = ui.lastLoginDate;
        	userInfo.lastLoginTime = ui.lastLoginTime;
        }
        return ret;
    }

    public void recordOnlineTimeEnd(Context context) {
    	// onlineStartTime 0 means no session is running. The start time is cleared only when the
    	// elapsed time is positive, so a clock that moved backwards keeps the old start.
    	if (onlineStartTime != 0) {
    		long curonlineTime = System.currentTimeMillis() - onlineStartTime;
    		if (curonlineTime > 0) {
    			// Integer division floors to whole half hours: 95 minutes is 5,700,000 ms, giving
    			// 5700 s, then 95 min, then 3 points. A session under 30 minutes scores 0 but
    			// still clears the start time.
    			int onlineScore = (int) (curonlineTime / 1000 / 60 / 30) * ONLINE_RATIO; // 半小时加一分
    			updateUserTotalScore(context, User.getInstance().getUserid(), onlineScore);
    			onlineStartTime = 0;
    		}
    	}
    }
    
    public void recordOnlineTimeBegin(Context context) {
		// A session that is already running keeps its earlier start, so repeated calls do not
		// shorten it.
		if (onlineStartTime == 0) {
			onlineStartTime = System.currentTimeMillis();
		}
		checkContinueLogin(context);
    }
    
    /**
     * Runs on every session start. If lastLoginDate is yesterday, it adds 2 score, 1 coin and 1
     * hard-working point and resets improveScore; for example, a score of 10 becomes 12.
     * Otherwise, only the first login on a new date adds 1 score and resets improveScore. Both
     * paths stamp the current date and time and write the row.
     */
    private void checkContinueLogin(Context context) {
    	int curDate = DateUtil.getCurDateByInt();
    	int newTotalScore = 0;
    	int newHardworking = 0;
    	int newTotalCoin = 0;
    	final Dao dao = new Dao(context);
    	// The reload is needed so the date check and the increments use the stored values, not
    	// stale cached ones.
    	updateUserInfoFromDB(context, User.getInstance().getUserid());
    	Logger.d(this, "checkContinueLogin userInfo: " +userInfo.toString());
    	final boolean isYesterdayLogin = DateUtil.isYesterday(userInfo.lastLoginDate);
    	if (userInfo != null && isYesterdayLogin) { // 连续登录，登录分数高
    		userInfo.lastLoginTime = System.currentTimeMillis();
    		userInfo.lastLoginDate = curDate;
    		newTotalScore = userInfo.totalScore + LOGIN_RATIO + CONTINUE_LOGIN_RATIO;
    		newTotalCoin = userInfo.totalCoin + TOTAL_COIN_RATIO;
    		newHardworking = userInfo.hardworkingScore + CONTINUE_LOGIN_RATIO;
    		userInfo.totalScore = newTotalScore;
    		userInfo.totalCoin = newTotalCoin;
    		userInfo.hardworkingScore = newHardworking;
    		userInfo.improveScore = 0;
    		dao.updateUser(userInfo);
    	} else if (userInfo != null && !isYesterdayLogin) { // 不是连续登录，登录分数低
    		// A repeat login on the same date adds nothing, so reopening the app in one day cannot
    		// raise the score.
    		if (curDate != userInfo.lastLoginDate) {
    			userInfo.improveScore = 0;
    			newTotalScore = userInfo.totalScore + LOGIN_RATIO;
    			userInfo.totalScore = newTotalScore;
    		}
    		userInfo.lastLoginTime = System.currentTimeMillis();
    		userInfo.lastLoginDate = curDate;
    		dao.updateUser(userInfo);
    	}
    	// 更新分数到游戏分数中心
    	ScoreCenter.getInstance().updateScoreInfo(context);
    }
    
    /**
     * Does nothing when offline. Scores are read from the database row, while the nickname and
     * photo come from User. Any exception while building or sending the request is printed and
     * dropped.
     */
    public void uploadUserInfo2Server(Context context) {
    	if (NetWorkUtils.isNetworkAvailable(context)) {
	    	try {
	    		Logger.d(this, "uploadUserInfo2Server---->");
	    		final Dao dao = new Dao(context);
	    		final UserInfo ui = dao.getUserInfo(User.getInstance().getUserid());
	    		JSONObject param = new JSONObject();
	    		param.put("uid", User.getInstance().getUserid());
	    		param.put("nickName", User.getInstance().getNickname());
	    		param.put("hardWorking", ui.hardworkingScore);
	    		param.put("greatProgress", ui.improveScore);
	    		param.put("score", ui.totalScore);
	    		param.put("totalCoin", ui.totalCoin);
	    		param.put("photoUrl", User.getInstance().getImageUrl());
	    		param.put("courseInfo", "1");
	    		Logger.d(this, "uploadUserInfo2Server score: " + param.toString());
	    		HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.UPDATE_SCORE, param, false, null);
	    		BigBangHttpAsyncClient.getInstance().request(hrp);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    /**
     * Sends only the uid, with no listener attached, so nothing in this method handles the reply.
     */
    public void resumeFromServer(Context context) { 
    	if (NetWorkUtils.isNetworkAvailable(context)) {
	    	try {
	    		JSONObject param = new JSONObject();
	    		param.put("uid", User.getInstance().getUserid());
	    		HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.GET_SCORE, param, false, null);
	    		BigBangHttpAsyncClient.getInstance().request(hrp);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    /**
     * Acts only when the reply's uid matches the reloaded cache uid; a missing "uid" key reads as
     * "" and so never matches. Each of the three scores is raised to the server value only if that
     * value is larger, and it is never lowered. For example, local 30 and server 25 leaves 30.
     * totalCoin is not merged.
     */
    public void resumeUserInfo(Context context, String resultString) {
    	Logger.d(this, "resuemeUserInfo");
    	if (!TextUtils.isEmpty(resultString)) {
	    	try {
		    	updateUserInfoFromDB(context, User.getInstance().getUserid());
		    	final JSONObject data = new JSONObject(resultString);
		    	String uid = data.optString("uid");
		    	if (uid.equals(userInfo.uid)) {
			    	int totalScore = data.optInt("score");
			    	int improveScore = data.optInt("greatProgress");
		    		int hardWorking = data.optInt("hardWorking");
			    	if (totalScore > userInfo.totalScore) {
			    		userInfo.totalScore = totalScore;
			    	}
			    	if (improveScore > userInfo.improveScore) {
			    		userInfo.improveScore = improveScore;
			    	}
			    	if (hardWorking > userInfo.hardworkingScore) {
			    		userInfo.hardworkingScore = hardWorking;
			    	}
			    	save(context);
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    /**
     * Version check without navigation or listener, for screens that move on by themselves.
     */
    public void checkLocalUserDataVersion(Context context) {
    	checkLocalUserDataVersion(context, false, false, null);
    }
    
    /**
     * Does nothing at all when offline: no request, no listener call and no navigation. It sends
     * GET_USER_DATA_VERSION, and then, depending on the callback, may send
     * UPDATE_AND_COMMIT_USER_DATA, call the listener or start a screen.
     */
    public void checkLocalUserDataVersion(final Context context, final boolean isLogin, final boolean initLocalDB, final HttpListener httpListener) {
    	 if (NetWorkUtils.isNetworkAvailable(context)) {
	    	 // 获取服务端最新的用户数据版本，需要网络
	         try {
	       		final JSONObject param = new JSONObject();
	       		param.put("uid", User.getInstance().getUserid());
	       		param.put("initLocalDB", initLocalDB);
	       		Logger.d(context, "checkLocalUserDataVersion uid: " + User.getInstance().getUserid());
	   			HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.GET_USER_DATA_VERSION, param, false, new HttpListener() {
	   				@Override
	   				public void onSuccess(HttpMethodId methodId, JSONObject result) {
	   					Logger.d(context, "checkLocalLessonVersion server version higher");
	   					try {
		   					// The same param object is reused, so the second request carries uid,
		   					// initLocalDB and serverVer. The caller's listener is passed to that
		   					// second request and hears back from it.
		   					param.put("serverVer", result.optLong("serverVer"));
		   					HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.UPDATE_AND_COMMIT_USER_DATA, param, false, httpListener);
		   					BigBangHttpAsyncClient.getInstance().request(hrp);
	   					} catch (Exception e) {
	   						e.printStackTrace();
	   					}
	   				}
	   				@Override
	   				public void onFail(HttpMethodId methodId, JSONObject result) {
	   					Logger.d(context, "checkLocalUserDataVersion local version higher");
	   					try {
		   					param.put("serverVer", result.optLong("serverVer"));
		   					// 向服务端提交用户数据
		   					HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.UPDATE_AND_COMMIT_USER_DATA, param, false, null);
		   					BigBangHttpAsyncClient.getInstance().request(hrp);
	   					} catch (Exception e) {
	   						e.printStackTrace();
	   					}
	   					if (httpListener != null) {
	   						httpListener.onSuccess(null, null);
	   					}
	   					if (isLogin) {
	   						Logger.d(context, "enter MainActivity from GET_USER_DATA_VERSION onFail");
	   	    	    		final Intent i = new Intent();
	   	    	    	    i.setClass(context, MainActivity.class);
	   	    	    	    context.startActivity(i);
	   	    	    	}
	   				}
					@Override
					public void onProgress(HttpMethodId methodId, int progress) {
					}
					@Override
					public void onTimeOut(HttpMethodId methodId, JSONObject errSummary) {
						Logger.d(context, "checkLocalUserDataVersion fail or local == server");
						// A timeout is reported to the caller as success. With isLogin, it opens
						// MainActivity if lesson "1-0-0-0-0-0" has unlocked missions, and
						// otherwise opens the global map.
						if (httpListener != null) {
							httpListener.onSuccess(methodId, null);
						}
						if (isLogin) {
							Logger.d(context, "enter MainActivity from GET_USER_DATA_VERSION onTimeOut");
		    	    		if (new LessonCenter().getUnlockedMissionNumByLessonId(context, "1-0-0-0-0-0") > 0) {
			    	    		final Intent i = new Intent();
			    	    	    i.setClass(context, MainActivity.class);
			    	    	    context.startActivity(i);
		    	    		} else {
		                        // 第一节还没有解锁的关卡，则启动全球界面
		                        ActivityUtils.startGlobalMapActivity(context, null, true, false, null);
		    	    		}
	    	    		}
						Logger.d(this, "checkLocalUserDataVersion onTimeOut");
					}
	   			});
	   			BigBangHttpAsyncClient.getInstance().request(hrp);
	         } catch (Exception e) {
	          e.printStackTrace();
	         }
	   }
     }
    
    /**
     * Same two-step exchange as checkLocalUserDataVersion, but with no network check, no
     * initLocalDB and no navigation. Both onSuccess and onFail forward the caller's listener to
     * the follow-up request, and a timeout reaches the listener as onTimeOut rather than
     * onSuccess.
     */
    public void pullToAsyncLocalData(final Context context, final HttpListener httpListener) {
    	try {
    		final JSONObject param = new JSONObject();
    		param.put("uid", User.getInstance().getUserid());
    		Logger.d(context, "pullToAsyncLocalData uid: " + User.getInstance().getUserid());
	   		HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.GET_USER_DATA_VERSION, param, false, new HttpListener() {
		   				@Override
		   				public void onSuccess(HttpMethodId methodId, JSONObject result) {
		   					Logger.d(context, "pullToAsyncLocalData server version higher");
		   					try {
			   					param.put("serverVer", result.optLong("serverVer"));
			   					HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.UPDATE_AND_COMMIT_USER_DATA, param, false, httpListener);
			   					BigBangHttpAsyncClient.getInstance().request(hrp);
		   					} catch (Exception e) {
		   						e.printStackTrace();
		   					}
		   				}
		   				@Override
		   				public void onFail(HttpMethodId methodId, JSONObject result) {
		   					Logger.d(context, "pullToAsyncLocalData local version higher");
		   					try {
			   					param.put("serverVer", result.optLong("serverVer"));
			   					// 向服务端提交用户数据
			   					HttpRequestParam hrp = new HttpRequestParam(context, HttpMethodId.UPDATE_AND_COMMIT_USER_DATA, param, false, httpListener);
			   					BigBangHttpAsyncClient.getInstance().request(hrp);
		   					} catch (Exception e) {
		   						e.printStackTrace();
		   					} 
		   				}
						@Override
						public void onProgress(HttpMethodId methodId, int progress) {
						}
						@Override
						public void onTimeOut(HttpMethodId methodId, JSONObject errSummary) {
							if (httpListener != null) {
								httpListener.onTimeOut(methodId, errSummary);
							}
							Logger.d(this, "pullToAsyncLocalData onTimeOut");
						}
		   			});
		   			BigBangHttpAsyncClient.getInstance().request(hrp);
	   		} catch (Exception e) {
		   		e.printStackTrace();
		   	}
	}
    
    /**
     * 返回3表示服务器数据版本大于本地，返回2表示服务器数据版本小于本地，返回1表示两者相等，否则返回0
     * @param context
     * @param serverVer
     * @return
     */
    public int compareUserDataVersion(Context context, long serverVer) {
    	// Compares against the preference-stored version, not userInfo.userDataVer. For example,
    	// local 5 and server 7 returns 3; context is used only for logging.
    	long localVer = UserCenter.getInstance().getLocalUserDataVersion();
    	Logger.d(context, "compareUserDataVersion localVer: " + localVer + " serverVer: " + serverVer);
    	if (localVer < serverVer) {
    		return 3;
    	} else if (localVer > serverVer) {
    		return 2;
    	} else if (localVer == serverVer){
    		return 1;
    	} else {
    		return 0;
    	}
    }

    public void recordEscape(Context context) {
    	// Takes one point and one coin off; the cached totals stop at zero.
    	updateUserTotalScore(context, User.getInstance().getUserid(), ESCAPE_RATIO);
    }

    public void recordLevelSuccess(Context context) {
    	updateUserTotalScore(context,  User.getInstance().getUserid(), LEVEL_GROW_RATIO);
    }

    public void recordMissionSuccess(Context context, String missionId, int starNum) {
    	// Calls PreferenceUtil.addLong on the key that getLocalUserDataVersion reads, before
    	// scoring and syncing. A 3-star mission then adds 3 points and 3 coins.
    	PreferenceUtil.addLong(User.getInstance().getUserid() + "pref_user_data_ver");
    	updateUserTotalScore(context, User.getInstance().getUserid(), MISSION_GROW_RATIO * starNum);
    	checkLocalUserDataVersion(context, false, false, null);
    }
    
    /**
     * The uid chooses the database row, but the cached totals changed here belong to whichever
     * user is loaded. Worked example: total 0 with addScore -1 gives -1, which is not greater than
     * 0, so the cache becomes 0. Coins follow the same rule scaled by TOTAL_COIN_RATIO.
     */
    public void updateUserTotalScore(Context context, String uid, int addScore) {
    	final Dao dao = new Dao(context);
    	dao.updateTotalScore(uid, addScore);
    	userInfo.totalScore = userInfo.totalScore + addScore > 0 ? userInfo.totalScore + addScore : 0;
    	userInfo.totalCoin = (userInfo.totalCoin + TOTAL_COIN_RATIO * addScore) > 0 ? (userInfo.totalCoin + TOTAL_COIN_RATIO * addScore) : 0;
    	ScoreCenter.getInstance().updateScoreInfo(context);
    }

    /**
     * Reads only the cache, without a database reload: the user exists only if uid is non-empty
     * and sex is non-zero.
     */
    public boolean isUserExist() {   
        boolean ret = true;
    	if (userInfo.uid.isEmpty()) {
    		ret = false;
    	} else if (userInfo.sex == 0) {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Unlike the version and lesson getters, these identity and score getters return cached values
     * without reloading.
     */
    public String getUserId() {
    	return userInfo.uid;
    }
    
    public String getName() {
        return userInfo.name;
    }
    
    public int getSex() {
        return userInfo.sex;
    }
    
    /**
     * Returns the userDataVer stored in the database row, not the preference-stored version used
     * by compareUserDataVersion.
     */
    public long getUserDataVersion(Context context) {
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	return userInfo.userDataVer;
    }
    
    /**
     * Reloading first means save writes the current stored fields together with the new version,
     * instead of stale cached ones.
     */
    public void setUserDataVersion(Context context, long timeStamp) {
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	userInfo.userDataVer = timeStamp;
    	save(context);
    }
    
    public long getLessonVersion(Context context) {
    	// 每次都从数据库中取数据
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	return userInfo.lessonVer;
    }
    
    /**
     * Same reload, modify and save order as setUserDataVersion.
     */
    public void setLessonVersion(Context context, long timeStamp) {
    	Logger.d(this, "setlessonVersion: " + String.valueOf(timeStamp));
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	userInfo.lessonVer = timeStamp;
    	save(context);
    }
    
    public String getCurLessonId(Context context) {
    	// 每次都从数据库中取数据
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	return userInfo.curLessonId;
    }
    
    /**
     * Reloads first so that only curLessonId changes in the stored row.
     */
    public void setCurLessonId(Context context, String lessonId) {
    	Logger.d(this, "setCurLessonId");
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	userInfo.curLessonId = lessonId;
    	save(context);
    }
   
    public int getTotalScore() {
    	return userInfo.totalScore;
    }
    
    public int getTotalCoin() {
    	return userInfo.totalCoin;
    }
   
    /**
     * The reload uses User's current id, not the uid argument. The insert branch runs only when
     * the cache still has no uid after the reload; it then initialises the database for the given
     * uid and adds a row.
     */
    public void updateUserInfo(Context context, String uid, String name, int loginType, int sex) {
    	Logger.d(this, "updateUserInfo uid: " + uid + " name: " + name + " loginType: " + loginType + " sex: " + sex);
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	if (userInfo.uid.isEmpty()) {
    		Logger.d(this, "uid isEmpty " + userInfo.toString());
    		userInfo.uid = uid;
    		DataBaseHelper.init(context, uid);
    		userInfo.name = name;
    		// Sex is replaced only when the current value is not 1, so a stored 1 is never
    		// overwritten here.
    		if (userInfo.sex != 1) {
    			userInfo.sex = sex;
    		}
    		userInfo.loginType = loginType;
    		final Dao dao = new Dao(context);
    		dao.addUser(userInfo);
    	} else {
    		Logger.d(this, "uid is not Empty " + userInfo.toString());
    		userInfo.name = name;
    		if (userInfo.sex != 1) {
    			userInfo.sex = sex;
    		}
    		userInfo.loginType = loginType;
    		Logger.d(this, "updateUserInfo finish: " + userInfo.toString());
        	save(context);
    	}
    }
    
    /**
     * Same flow as updateUserInfo, except that sex is set unconditionally and the name is left
     * unchanged.
     */
    public void updateUserSex(Context context, String uid, int loginType, int sex) {
    	Logger.d(this, "updateUserSex uid: " + uid + " loginType: " + loginType + " sex: " + sex);
    	this.updateUserInfoFromDB(context, User.getInstance().getUserid());
    	if (userInfo.uid.isEmpty()) {
    		userInfo.uid = uid;
    		DataBaseHelper.init(context, uid);
    		userInfo.sex = sex;
    		userInfo.loginType = loginType;
    		final Dao dao = new Dao(context);
    		dao.addUser(userInfo);
    	} else {
    		userInfo.sex = sex;
    		userInfo.loginType = loginType;
    		Logger.d(this, "updateUserInfo finish: " + userInfo.toString());
        	save(context);
    	}
    }
   
    /**
     * Writes the whole cached record over the stored row, so callers reload before changing
     * fields.
     */
    public void save(Context context) {
    	final Dao dao = new Dao(context);
    	Logger.d(this, "userInfo 3: " +userInfo.toString());
		dao.updateUser(userInfo);
    }
}
