/*
 * Answer carrying one post id beside code and errMsg.
 */
package com.youdao.jssdk.model;

public class PostInfo extends BaseInfo {
    // 帖子id
    private String postId;

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
