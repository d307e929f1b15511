/*
 * Turns a mission's JSON text into a MissionJsonData with its id, sid, type, item count and one
 * typed object per recognized item. Each item JSON first gets the missionId added. Its "type"
 * string then picks the class: CHOS, REPE, MKST, TALK and REPE-X use that class's formJson, EXPT
 * becomes InfoFlowData added through addData, and AUDIOCHOS and SORT are mapped by YJson.getObj.
 * Items of any other type are skipped. An exception anywhere makes the whole result null.
 */
package com.youdao.bigbang.template;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.bigbang.data.InfoFlowData;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.PicUtils;
import com.youdao.yjson.YJson;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionJsonDataParser {
    /**
     * Static and shared across calls: each call with non-empty lesson and mission ids overwrites
     * it, and a call without them keeps the previous value. Example: lessonId "L1", missionId "M2"
     * with "/" as separator gives "data/L1/M2/".
     */
    private static String BASE_IMG_URL = "data/";


    public static MissionJsonData parseJsonData(Context context, String jsonData, String lessonId, String missionId) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        if (!TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(missionId)) {
            BASE_IMG_URL = "data/"+lessonId+File.separator+missionId+File.separator;
            Logger.d(context, "parseJsonData BASE_IMG_URL: "+BASE_IMG_URL);
        }

        try {
            JSONObject json = new JSONObject(jsonData);
            MissionJsonData missionJsonData = new MissionJsonData();
            // id, sid and items are required, and a missing one makes the method return null; type
            // falls back to "" through optString.
            missionJsonData.setId(json.getString("id"));
            missionJsonData.setSid(json.getString("sid"));
            missionJsonData.setType(json.optString("type"));

            JSONArray jItems = json.getJSONArray("items");
            // The count is the raw array length, so skipped items of unknown type are still
            // counted.
            missionJsonData.setCount(jItems.length());

            if (jItems.length() > 0) {
                for (int i = 0; i < jItems.length(); i++) {

                    // A non-object element throws ClassCastException here, which aborts the whole
                    // parse.
                    JSONObject item = (JSONObject) jItems.get(i);
                    // Added before dispatch so that every item parser, including the YJson
                    // mappings, sees missionId; org.json's put with a null value removes the key
                    // instead.
                    item.put("missionId", missionId);
                    String typeStr = item.getString("type");

                    if ("CHOS".equals(typeStr)) {
                        ChoiceItem mission = new ChoiceItem().formJson(item);
                        missionJsonData.addItem(mission);
                    } else if ("REPE".equals(typeStr)) {
                        RepeatItem mission = new RepeatItem().formJson(item);
                        missionJsonData.addItem(mission);
                    } else if ("MKST".equals(typeStr)) {
                        MakeSenItem mission = new MakeSenItem().formJson(item);
                        missionJsonData.addItem(mission);
                    } else if ("TALK".equals(typeStr)) {
                        TalkItem mission = new TalkItem().formJson(item);
                        missionJsonData.addItem(mission);
                    } else if ("REPE-X".equals(typeStr)) {
                        FollowWordItem mission = new FollowWordItem().formJson(item);
                        missionJsonData.addItem(mission);
                    } else if ("EXPT".equals(typeStr)) {
                        InfoFlowData mission = new InfoFlowData().fromJson(item);
                        missionJsonData.addData(mission);
                    } else if ("AUDIOCHOS".equals(typeStr)) {
                        AudioChoiceItem missions = YJson.getObj(item.toString(), AudioChoiceItem.class);
                        missionJsonData.addItem(missions);
                    } else if ("SORT".equals(typeStr)) {
                        EssayQuestionItem missions = YJson.getObj(item.toString(), EssayQuestionItem.class);
                        missionJsonData.addItem(missions);
                    }
                }
            }
            return missionJsonData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 返回img中用户默认头像替换
     */
    private static String replaceUserPhoto(String img) {
        // Swaps the first "image/user-default.png" for a local avatar. When logged in, login type
        // 2 uses user_qq.png and type 3 uses user_weibo.png, each only if PicUtils reports that
        // file. When logged out, weibo is tried before qq. Null or empty input comes back
        // unchanged. Example: "a/image/user-default.png" with type 2 and the qq file present gives
        // "a/temp/user_qq.png".
        if (!TextUtils.isEmpty(img)) {
            if (User.getInstance().isLogin()) {
                if ((2 == User.getInstance().getLoginType()) && (PicUtils.hasUserPhoto("user_qq.png"))) {
                    img = img.replaceFirst("image\\/user\\-default\\.png", "temp/user_qq.png");
                } else if ((3 == User.getInstance().getLoginType()) && (PicUtils.hasUserPhoto("user_weibo.png"))) {
                    img = img.replaceFirst("image\\/user\\-default\\.png", "temp/user_weibo.png");
                }
            } else {
                if (PicUtils.hasUserPhoto("user_weibo.png")) {
                    img = img.replaceFirst("image\\/user\\-default\\.png", "temp/user_weibo.png");
                } else if (PicUtils.hasUserPhoto("user_qq.png")) {
                    img = img.replaceFirst("image\\/user\\-default\\.png", "temp/user_qq.png");
                }
            }
        }
        return img;
    }
}
