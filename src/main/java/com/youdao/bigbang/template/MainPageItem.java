/*
 * Holds the content of the main page: lesson cards, header slide items, a frequency defaulting to
 * 5000 and an ad position defaulting to 2. The defaults hold until the setters are called.
 */
package com.youdao.bigbang.template;

import com.youdao.bigbang.data.LessonItemInfo;

import java.util.ArrayList;

public class MainPageItem {

    private ArrayList<LessonItemInfo> cards;
    private ArrayList<PicSlideItem> header;
    private long frequency = 5000;

    private int adshowposition = 2;

    public MainPageItem(ArrayList<LessonItemInfo> cards, ArrayList<PicSlideItem> header) {
        this.cards = cards;
        this.header = header;
    }

    public ArrayList<LessonItemInfo> getCards() {
        return cards;
    }

    public void setCards(ArrayList<LessonItemInfo> cards) {
        this.cards = cards;
    }

    /**
     * Appends to the list given to the constructor, so that caller's list changes too; throws
     * NullPointerException if cards was null.
     */
    public void addCards(ArrayList<LessonItemInfo> cards) {
        this.cards.addAll(cards);
    }

    public ArrayList<PicSlideItem> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<PicSlideItem> header) {
        this.header = header;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public int getAdshowposition() {
        return adshowposition;
    }

    public void setAdshowposition(int adshowposition) {
        this.adshowposition = adshowposition;
    }
}
