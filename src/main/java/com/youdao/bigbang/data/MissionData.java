/*
 * Holds one mission of a selection list: Chinese and English titles, score, position, state type,
 * id and description. All fields are fixed at construction except type, and compareTo orders
 * missions by position.
 */
package com.youdao.bigbang.data;

/**
 * 任务选择列表中的一关。type: 1 已完成, 2 当前, 3 未解锁。
 * Sorted by index, highest first, so the list climbs upwards like the rocket.
 */
public class MissionData implements Comparable<MissionData> {
    private String titleChs;
    private int score;
    /** 1-based position in the level */
    private int index;
    private int type;
    private String id;
    private String titleEng;
    private String des;

    public MissionData(String titleChs, int score, int index, int type, String id,
            String titleEng, String des) {
        this.titleChs = titleChs;
        this.score = score;
        this.index = index;
        this.type = type;
        this.id = id;
        this.titleEng = titleEng;
        this.des = des;
    }

    public String getTitleChs() {
        return titleChs;
    }

    public int getScore() {
        return score;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    /**
     * The only setter, so a mission's state can change while its other fields stay as built.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public String getDes() {
        return des;
    }

    @Override
    public int compareTo(MissionData another) {
        // Subtracting this index from the other's gives a descending order: with indices 3 and 5,
        // comparing 3 to 5 yields 5 - 3 = 2, so 5 sorts first.
        return another.index - index;
    }

    @Override
    public String toString() {
        return "id: " + id + " index: " + index + " type: " + type + " score: " + score
                + " titleChs: " + titleChs;
    }
}
