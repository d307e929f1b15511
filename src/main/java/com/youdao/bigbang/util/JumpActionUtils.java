/*
 * Dispatches in-app navigation from jump targets. processAction reads a JumpActionItem: a URL-type
 * item with an http link either opens a community post page, by rewriting a post_detail link into
 * a local HTML file under the resource directory, or opens the generic web view. A bigbang link is
 * split on '/' and mapped to the mission list, review or class map screen. A JSON-type item looks
 * up its mission ids through the local Dao and opens a lesson list. processUrlAction handles
 * bigbang links whose parameters follow '?', including the missions form carrying a JSON array of
 * ids.
 */
package com.youdao.bigbang.util;

import android.content.Context;

import com.youdao.bigbang.db.Dao;
import com.youdao.bigbang.template.JumpActionItem;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.community.webapp.WebFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class JumpActionUtils {
    
    public static final int URL_ACTION = 0;
    public static final int JSON_ACTION = 1;
    
    /**
     * Nothing happens when itemAction is null, when a URL item's URL is empty, or when the URL
     * matches no known prefix or screen name.
     */
    public static void processAction(Context context, JumpActionItem itemAction, String refer){
        if(itemAction != null){
            switch(itemAction.getType()){
            case URL_ACTION:{
                String url = itemAction.getUrl();
                if(!StringUtils.isEmpty(url)){
                    // This prefix also matches https links.
                    if(url.startsWith("http")){
                        if(url.startsWith("http://learn.example/bbs/post_detail?id=") ||
                                url.startsWith("https://learn.example/bbs/post_detail?id=")){
                            String finalUrl = "";
                            if(url.startsWith("http://learn.example/bbs/post_detail?id=")){
                                finalUrl = String.format("file://%s/wenda/post_detail.html?id=%s", ResourceManager.getInstance().getResourceDir(), url.replace("http://learn.example/bbs/post_detail?id=", ""));
                            }else{
                                finalUrl = String.format("file://%s/wenda/post_detail.html?id=%s", ResourceManager.getInstance().getResourceDir(), url.replace("https://learn.example/bbs/post_detail?id=", ""));
                            }
                            WebFactory.startCommunity(
                                    context,
                                    finalUrl,
                                    "from_bigbang_slider"
                            );
                        }else{
                            ActivityUtils.startOptWebviewActivity(context, null, itemAction, true, refer);
                        }
                    } else if(url.startsWith("bigbang")){
                        String[] urlSplits = (url.replace("bigbang://", "")).split("/");
                        if(urlSplits.length >= 1){
                            if(urlSplits[0].equals("mission_list") && urlSplits.length > 1){
                                String levelId = urlSplits[1];
                                ActivityUtils.startMissionListActivity(context, levelId);
                            }else if(urlSplits[0].equals("review")){
                                ActivityUtils.startHornorRoomActivity(context, null);
                            }else if(urlSplits[0].equals("classes")){
                                ActivityUtils.startGlobalMapActivity(context, null, false, true, null);
                            }
                        }
                    }
                }
            }
                break;
            case JSON_ACTION:
                try{
                    Dao dao = new Dao(context);
                    // A failure in the lookup or the launch is printed and swallowed.
                    ActivityUtils.startLessonListActivity(context, 5, dao.getLessonsByIds(itemAction.getMissions()).toString(), "lesson_list_data", itemAction.getTitle());
                }catch(Exception e){
                    e.printStackTrace();
                }   
                break;
            }
        }
    }
    
    /*
     * bigbang://mission_list?mission=..., bigbang://review, bigbang://classes,
     * bigbang://missions?title=...&missions=[json array of ids]
     */
    public static void processUrlAction(Context context, String jumpUrl){
        String[] urlSplits = (jumpUrl.replace("bigbang://", "")).split("\\?");
        if(urlSplits.length >= 1){
            if(urlSplits[0].equals("mission_list") && urlSplits.length > 1){
                String paramas = urlSplits[1];
                String levelId = "";
                Map<String, String> map = WebUtils.parseParamters(paramas);
                if(map.containsKey("mission")){
                    levelId = map.get("mission");
                }
                if(!StringUtils.isEmpty(levelId)){
                    ActivityUtils.startMissionListActivity(context, levelId);
                }
            }else if(urlSplits[0].equals("review")){
                ActivityUtils.startHornorRoomActivity(context, null);
            }else if(urlSplits[0].equals("classes")){
                ActivityUtils.startGlobalMapActivity(context, null, false, true, null);
            }else if(urlSplits[0].equals("missions") && urlSplits.length > 1){
                String paramas = urlSplits[1];
                String json = "";
                String title = "";
                Map<String, String> map = WebUtils.parseParamters(paramas);
                if(map.containsKey("missions")){
                    json = map.get("missions");
                }
                if(map.containsKey("title")){
                    // Only the title is URL-decoded here; the missions value is parsed as JSON
                    // exactly as parseParamters returned it.
                    title = URLDecoder.decode(map.get("title"));
                }
                Dao dao = new Dao(context);
                ArrayList<String> ids = new ArrayList<String>();
                try {
                    // Missing or malformed JSON is printed and leaves ids empty, so the size check
                    // below skips the launch.
                    JSONArray jsonArray = new JSONArray(json);
                    for(int i=0; i<jsonArray.length(); ++i){
                      ids.add(jsonArray.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(ids.size() > 0){
                    ActivityUtils.startLessonListActivity(context, 5, dao.getLessonsByIds(ids).toString(), "lesson_list_data", title);
                }
            }
        }
    }
}
