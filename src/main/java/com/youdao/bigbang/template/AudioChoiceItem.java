/*
 * Item subtype for an audio choice question, holding audio, answer, dialogue, lead, question, a
 * check string and a list of ACOption. MissionJsonDataParser builds it from an item's JSON with
 * YJson.getObj when the type is "AUDIOCHOS", so the object arrives fully populated without this
 * class's constructors or setters. Apart from getKnowledgeNum, it only stores values.
 */
package com.youdao.bigbang.template;

import android.text.TextUtils;

import java.util.ArrayList;

public class AudioChoiceItem extends Item {
    // id -> id, type -> type, audio -> audio, answer -> answer, dialogue -> dialogue,
    // lead -> lead, question -> question, options -> options, check -> check
    private String check;
    private String audio;
    private String answer;
    private String dialogue;
    private String lead;
    private String question;
    private ArrayList<ACOption> options;

    /**
     * Leaves every field null, so getOptions returns null until setOptions is called.
     */
    public AudioChoiceItem() {
        super();
    }

    /**
     * id, type and missionId go to Item; the options list is kept by reference, so later changes
     * to the caller's list show up here.
     */
    public AudioChoiceItem(int id, String type, String missionId, String check,
                      String audio, String answer, String dialogue,
                      String lead, String question, ArrayList<ACOption> options) {
        super(id, type, missionId);
        this.check = check;
        this.audio = audio;
        this.answer = answer;
        this.dialogue = dialogue;
        this.lead = lead;
        this.question = question;
        this.options = options;
    }


    public int getKnowledgeNum() {
        // if this item has some explanation, return 1, else, return 0.
        if (TextUtils.isEmpty(getEvaluation())){
            return 0;
        }else {
            return 1;
        }
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getDialogue() {
        return dialogue;
    }

    public void setDialogue(String dialogue) {
        this.dialogue = dialogue;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<ACOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<ACOption> options) {
        this.options = options;
    }
}
