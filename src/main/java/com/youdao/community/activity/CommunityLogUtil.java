/*
 * Maps community page URLs to log names, classifies post contents, and adds up the time spent in
 * the community across sessions. startUse and endUse bracket a session through static fields.
 * endUse adds each interval to a persisted community_interval total, and upUseCommunityTime
 * reports that total via Stats and resets it to zero.
 */
package com.youdao.community.activity;

import android.text.TextUtils;

import com.youdao.logstats.Stats;
import com.youdao.tools.PreferenceUtil;

import java.io.File;
import java.util.HashMap;

public class CommunityLogUtil {

    static HashMap<String,String> sRuleLogMap = new HashMap<>();

    static {
        sRuleLogMap.put("activities.html","activities");
        sRuleLogMap.put("channel_detail.html","channel_detail");
        sRuleLogMap.put("post_detail.html","post_detail");
        sRuleLogMap.put("msg_center.html","msg_center");
        sRuleLogMap.put("my_posts.html","my_posts");
        sRuleLogMap.put("my_replies.html","my_replies");
        sRuleLogMap.put("ta_uc.html","ta_uc");
    }

    static long startTime = 0;
    static long endTime = 0;

    /**
     * Returns the value for the first rule found inside the URL, or null for empty input or no
     * match. For example, a URL ending in post_detail.html?id=3 gives post_detail. HashMap order
     * is unspecified, so which rule is tried first is not fixed.
     */
    public static String getLogStringByUrl(String url){

        if(!TextUtils.isEmpty(url)){
            for(String rule : sRuleLogMap.keySet()) {
                if(url.contains(rule)) {
                    return sRuleLogMap.get(rule);
                }
            }
        }
        return null;
    }

    public static String getContentUrl(String url){
        if(url == null){
            return "";
        }

        // Keeps the last slash and everything after it, so a/b/c.html gives /c.html. With no
        // slash, lastIndexOf is -1 and substring throws.
        return url.substring(url.lastIndexOf("/"));
    }

    public static String getPostStyle(File image,File voice,String content){

        // bit flags: image = 1, audio = 2, text = 4
        int param = 0;

        if(image!=null){
            param = param | 1;
        }
        if(voice!=null){
            param = param | 2;
        }
        if(content!=null){
            param = param | 4;
        }

        // An image and text without voice gives 1|4 = 5, which maps to image_and_text. All eight
        // values from 0 to 7 are handled, so the final return null is never reached.
        switch (param){
            case 0:
                return "nothing_content";
            case 1:
                return "only_image";
            case 2:
                return "only_audio";
            case 3:
                return "image_and_audio";
            case 4:
                return "only_text";
            case 5:
                return "image_and_text";
            case 6:
                return "audio_and_text";
            case 7:
                return "audio_and_image_and_text";
        }

        return null;
    }

    public static void upUseCommunityTime(){

        // A missing key counts as 0, so reporting with no stored sessions sends a timing of 0.
        long usetime = PreferenceUtil.getLong("community_interval",0);

        Stats.doTimingStatistics("community_interval",usetime);
        PreferenceUtil.putLong("community_interval",0);
    }

    public static void startUse(){
        startTime = System.currentTimeMillis();
    }

    /**
     * startUse must run first for the interval to cover one session. Each interval adds to the
     * stored total, so several sessions sum up until upUseCommunityTime clears it.
     */
    public static void endUse(){

        endTime = System.currentTimeMillis();
        long interval = endTime - startTime;
        long hasUseTime = PreferenceUtil.getLong("community_interval",0);
        PreferenceUtil.putLong("community_interval", (hasUseTime + interval));
    }
}
