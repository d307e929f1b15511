/*
 * Mutable position and per-frame fall speed, kept as public fields for direct updates.
 */
package com.youdao.bigbang.data;

/**
 * 飘落的一朵花：位置和每帧下落速度（像素）
 */
public class FlowerData {
    public int x;
    public int y;
    public int speed;

    public FlowerData(int x, int y, int speed) {
        this.x = x;
        this.y = y;
        this.speed = speed;
    }
}
