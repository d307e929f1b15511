/*
 * Item subtype for "REPE-X" mission items: a tip, a question and the list of FollowWord entries
 * stored under "speed". formJson lets Item.fromJson fill the shared fields first. It then reads
 * tip and question and appends one new FollowWord per speed element, in array order.
 */
package com.youdao.bigbang.template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowWordItem extends Item {
    // id -> id, type   -> type, tip -> tip, question -> question, speed -> speed,
    private String tip;
    private String question;
    private List<FollowWord> speed;

    /**
     * Starts with an empty list so addFollowWord works. The other constructor stores the given
     * list as is; if that list is null, addFollowWord throws.
     */
    public FollowWordItem() {
        super();
        this.speed = new ArrayList<FollowWord>();
    }

    public FollowWordItem(int id, String type, String missionId, String tip, String question, List<FollowWord> speed) {
        super(id, type, missionId);
        this.tip = tip;
        this.question = question;
        this.speed = speed;
    }

    /**
     * This item type always reports 0, whatever its content.
     */
    public int getKnowledgeNum() {
        return 0;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<FollowWord> getSpeed() {
        return speed;
    }

    public void setSpeed(List<FollowWord> speed) {
        this.speed = speed;
    }

    public void addFollowWord(FollowWord followWord) {
        this.speed.add(followWord);
    }

    public FollowWordItem formJson(JSONObject json) {
        super.fromJson(json);
        // A missing key or a failed cast stops parsing there and prints the exception; the partly
        // filled object is still returned, keeping any speed entries already added.
        try {
            this.tip = json.getString("tip");
            this.question = json.getString("question");
            JSONArray jSpeed = json.getJSONArray("speed");
            if (jSpeed.length() > 0) {
                for (int i=0; i<jSpeed.length(); i++) {
                    // The cast throws ClassCastException if an element is not a JSON object.
                    this.addFollowWord(new FollowWord().fromJson((JSONObject) jSpeed.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
