/*
 * Playback state of one recording for the page: its localId, total duration and current position,
 * both in seconds as floats.
 */
package com.youdao.jssdk.model;

public class VoiceInfo extends BaseInfo {
    // 语音localId
    private String localId;
    // 总时长，秒
    private float duration;
    // 当前播放位置，秒
    private float currentTime;

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
    }
}
