/*
 * One follow-reading entry, holding text, rate and audio strings.
 */
package com.youdao.bigbang.template;

import org.json.JSONObject;

public class FollowWord {
    private String text;
    private String rate;
    private String audio;

    public FollowWord() {

    }

    public FollowWord(String text, String rate, String audio) {
        this.text = text;
        this.rate = rate;
        this.audio = audio;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Fills this object in place and returns it, so it can be chained after new FollowWord(). Keys
     * are read in the order text, audio, rate. If one is missing, getString throws and the
     * exception is printed; fields assigned before it keep their new values and the rest stay
     * unchanged.
     */
    public FollowWord fromJson(JSONObject json) {
        try {
            this.text = json.getString("text");
            this.audio = json.getString("audio");
            this.rate = json.getString("rate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
