/*
 * Item subtype for ordering questions, built by MissionJsonDataParser through YJson.getObj for
 * type "SORT". It holds question, answer, check, the question and answer audio, and a list of
 * EssayQuestionPart. getFormatParts flattens the parts into their strings.
 */
package com.youdao.bigbang.template;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EssayQuestionItem extends Item {
    // id -> id, type -> type, check -> check, question -> question,
    // answer -> answer, ques_audio -> quesAudio, ans_audio -> ansAudio
    private String check;
    private String question;
    private String answer;
    @SerializedName("ques_audio")
    private String quesAudio;
    @SerializedName("ans_audio")
    private String ansAudio;
    private ArrayList<EssayQuestionPart> parts;

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuesAudio() {
        return quesAudio;
    }

    public void setQuesAudio(String quesAudio) {
        this.quesAudio = quesAudio;
    }

    public String getAnsAudio() {
        return ansAudio;
    }

    public void setAnsAudio(String ansAudio) {
        this.ansAudio = ansAudio;
    }

    public ArrayList<EssayQuestionPart> getParts() {
        return parts;
    }

    /**
     * Collects part.getPart() for each part in list order; throws NullPointerException when parts
     * was never set or holds a null element. The local list shadows the field, which is why the
     * loop reads this.parts.
     */
    public List<String> getFormatParts() {
        List<String> parts = new ArrayList<String>();
        for (EssayQuestionPart part : this.parts) {
            parts.add(part.getPart());
        }
        return parts;
    }

    public void setParts(ArrayList<EssayQuestionPart> parts) {
        this.parts = parts;
    }

    @Override
    public int getKnowledgeNum() {
        // if this item has some explanation, return 1, else, return 0.
        if (TextUtils.isEmpty(getEvaluation())) {
            return 0;
        } else {
            return 1;
        }
    }
}
