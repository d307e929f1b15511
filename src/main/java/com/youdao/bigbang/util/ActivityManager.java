/*
 * Keeps a process-wide registry of live activities, keyed by each activity's toString(), so that
 * screens can be finished in bulk from anywhere. pushActivity registers an activity and records it
 * as current, and popActivity removes it. The finish methods walk the map, call finish() on the
 * chosen activities and rebuild the map so it holds only the ones kept. HashMap iteration order is
 * unspecified, so "first" in these methods means first met in iteration, not first pushed.
 */
package com.youdao.bigbang.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityManager {
	
	/**
	 * Created lazily by getInstance; the constructor is public, so separate registries can still
	 * be made.
	 */
	private static ActivityManager instance = null;
	/**
	 * Key of the most recently pushed activity. popActivity leaves it unchanged, so once that
	 * activity is popped, getCurrentActivity's lookup misses and it returns null.
	 */
	private String curActivityKey = null;
	/**
	 * An unordered map from toString() to activity. Pushing the same instance twice overwrites its
	 * entry rather than adding a second one.
	 */
	private HashMap<String, Activity> activityStack;
	
	public ActivityManager() {
		activityStack = new HashMap<String, Activity>();
	}
	
	public static ActivityManager getInstance(){
		if(instance == null){
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity avt) {
		curActivityKey = avt.toString();
		activityStack.put(avt.toString(), avt);
	}

	public void popActivity(Activity avt) {
		activityStack.remove(avt.toString());
	}

	public Activity getCurrentActivity() {
		if (curActivityKey != null && activityStack != null ) {
			Activity avt = activityStack.get(curActivityKey);
			return avt;
		}
		return null;
	}

	/**
	 * Finishes every registered activity and only then clears the map, so the map is never changed
	 * while the loop iterates over it.
	 */
	public void finishAllAvaliableActivity() {
		Iterator<Map.Entry<String, Activity>> iter = activityStack.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>) iter.next();
			Activity avt = (Activity) entry.getValue();
			avt.finish();
		}
		activityStack.clear();
	}

	
	public void finishMainActivity() {
		Iterator<Map.Entry<String, Activity>> iter = activityStack.entrySet().iterator();
		Activity mainAvt = null;
		while (iter.hasNext()) {
			Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>) iter.next();
			mainAvt = (Activity) entry.getValue();
			// Matches by the suffix of the local class name, so any class ending in MainActivity
			// counts; iter.remove() drops the entry without breaking the ongoing iteration.
			if (mainAvt.getLocalClassName().endsWith("MainActivity")) {			
				mainAvt.finish();
				iter.remove();
				mainAvt = null;
			}
		}
		
		if(null != mainAvt){
			activityStack.remove(mainAvt);
		}
	}
	
	// 不关闭首页
	public void finishOtherActivities() {
		Iterator<Map.Entry<String, Activity>> iter = activityStack.entrySet().iterator();
		Activity mainAvt = null;
		// Only the first MainActivity-suffixed entry met is kept; any later ones are finished like
		// the rest.
		boolean isFirstMainActivity = true;
		while (iter.hasNext()) {
			Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>) iter.next();
			Activity avt = (Activity) entry.getValue();
			if (avt.getLocalClassName().endsWith("MainActivity") && isFirstMainActivity) {
				isFirstMainActivity = false;
				mainAvt = avt;
				continue;
			}
			avt.finish();
		}
		// Clearing and re-adding leaves the map with at most the one kept activity, under its
		// toString() key.
		activityStack.clear();
		
		if(null != mainAvt){
			activityStack.put(mainAvt.toString(), mainAvt);
		}
	}
	
	// 选择不关闭的activity
	public void finishOtherActivities(String noClose) {
		Iterator<Map.Entry<String, Activity>> iter = activityStack.entrySet().iterator();
		Activity mainAvt = null;
		Activity secondAvt = null;
		boolean isFirstMainActivity = true;
		boolean isFirstSecondActivity = true;
		while (iter.hasNext()) {
			Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>) iter.next();
			Activity avt = (Activity) entry.getValue();
			if (avt.getLocalClassName().endsWith("MainActivity") && isFirstMainActivity) {
				isFirstMainActivity = false;
				mainAvt = avt;
				continue;
			}
			// The main-activity test runs first, so an activity that matches both suffixes is kept
			// as the main one and the noClose slot stays free for another. For example, noClose
			// "ListActivity" keeps one MainActivity and one MissionListActivity and finishes
			// everything else.
			if (avt.getLocalClassName().endsWith(noClose) && isFirstSecondActivity) {
				isFirstSecondActivity = false;
				secondAvt = avt;
				continue;
			}
			avt.finish();
		}
		activityStack.clear();
		
		if(null != mainAvt){
			activityStack.put(mainAvt.toString(), mainAvt);
		}
		if(null != secondAvt){
			activityStack.put(secondAvt.toString(), secondAvt);
		}
	}
}
