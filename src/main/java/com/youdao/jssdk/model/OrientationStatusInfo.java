/*
 * Orientation answer, serialized by Gson next to code and errMsg.
 */
package com.youdao.jssdk.model;

public class OrientationStatusInfo extends BaseInfo {
    // 屏幕方向：1 竖屏，2 横屏
    private int orientation;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
