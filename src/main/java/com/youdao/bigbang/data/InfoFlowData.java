package com.youdao.bigbang.data;

import org.json.JSONObject;

/**
 * 信息流（发音练习）中的一张卡片，按任务json中items的顺序排列。
 * type EXPT is an explanation card that is only shown; EXPREPE is a sentence to listen to and
 * repeat, whose question marks read-through chunks with '#'.
 */
public class InfoFlowData {

    /**
     * 卡片状态：未开始、播放原音后跟读中、评测中、已完成、已完成可重选
     */
    public enum InfoFlowStatus {
        NONE, REPE_AUDIO, EVALUATE_AUDIO, FINISHED, RESELECT
    }

    /**
     * 评分等级；NONE是已重置、尚无评分
     */
    public enum InfoFlowScore {
        A, B, C, D, E, NONE
    }

    private int id;
    private String type;
    private String text;
    private String question;
    private String phonetic;
    private String lead;
    private String audio;
    private String evaluation;
    /** seconds the card stays on each step */
    private int length;

    private InfoFlowStatus status = InfoFlowStatus.NONE;
    /** null until the card is scored */
    private InfoFlowScore score = null;

    public InfoFlowData() {
    }

    /**
     * Missing keys leave "" (0 for id and length). Returns this for chaining.
     */
    public InfoFlowData fromJson(JSONObject json) {
        id = json.optInt("id");
        type = json.optString("type");
        text = json.optString("text");
        question = json.optString("question");
        phonetic = json.optString("phonetic");
        lead = json.optString("lead");
        audio = json.optString("audio");
        evaluation = json.optString("evaluation");
        length = json.optInt("length");
        return this;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getQuestion() {
        return question;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getLead() {
        return lead;
    }

    public String getAudio() {
        return audio;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public int getLength() {
        return length;
    }

    public InfoFlowStatus getStatus() {
        return status;
    }

    public void setStatus(InfoFlowStatus status) {
        this.status = status;
    }

    public InfoFlowScore getScore() {
        return score;
    }

    public void setScore(InfoFlowScore score) {
        this.score = score;
    }
}
