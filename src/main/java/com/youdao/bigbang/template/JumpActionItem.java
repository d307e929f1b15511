/*
 * Serializable description of a jump target: an integer type that defaults to 0, a url, a list of
 * mission id strings, a title, and share text and image. It only stores values, and each field can
 * be replaced through its setter.
 */
package com.youdao.bigbang.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 跳转的数据结构
 */
public class JumpActionItem implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances still be read after compatible changes to
     * the class; changing it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -5949953920389675450L;
    private int type = 0;

    private String url = null;

    private ArrayList<String> missions = null;

    private String title = null;
    private String shareBrief = null;
    private String shareImg = null;

    public JumpActionItem() {
    }

    /**
     * The img argument is stored as shareImg, and the missions list is kept by reference, not
     * copied.
     */
    public JumpActionItem(int type, String url, ArrayList<String> missions, String title, String shareBrief, String img) {
        this.type = type;
        this.url = url;
        this.missions = missions;
        this.title = title;
        this.shareBrief = shareBrief;
        this.shareImg = img;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getMissions() {
        return missions;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMissions(ArrayList<String> missions) {
        this.missions = missions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareBrief() {
        return shareBrief;
    }

    public void setShareBrief(String shareBrief) {
        this.shareBrief = shareBrief;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }
}
