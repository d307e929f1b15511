/* Replacement for the maker's media SDK, which no registry serves: what a player plays and whom it
 * tells. */
package com.youdao.ysdk.media;

public class AACPlayerConfig {

    final String target;
    final boolean isOnlineTarget;
    AACPlayerCallback callback;

    /**
     * @param target a file path, or a URL when isOnlineTarget is true
     */
    public AACPlayerConfig(String target, boolean isOnlineTarget) {
        this.target = target;
        this.isOnlineTarget = isOnlineTarget;
    }

    public void setPlayerCallback(AACPlayerCallback callback) {
        this.callback = callback;
    }
}
