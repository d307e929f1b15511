/*
 * Serializable holder for one option of an audio choice question: an audio reference, a length
 * kept as a string, and a needPlay flag that starts false. AudioChoiceItem keeps a list of these
 * as its options.
 */
package com.youdao.bigbang.template;

import java.io.Serializable;

public class ACOption implements Serializable {
    private String audio;
    private String len;
    private boolean needPlay = false;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public boolean isNeedPlay() {
        return needPlay;
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
    }

}
