/* Stand-in for the maker's share SDK, which no registry serves: told which platform the user picked. */
package com.youdao.sharesdk.listener;

public interface OnSharePlatformListener {
    /**
     * Codes: 0 YiXin, 1 YiXin moments, 2 WeChat, 3 WeChat moments, 4 Weibo, 5 QQ, 6 QZone,
     * 7 the system share.
     */
    void onSharePlatformClick(int platform);
}
