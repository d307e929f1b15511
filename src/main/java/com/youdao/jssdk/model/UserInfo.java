/*
 * Login answer to the page: login state, avatar URL and nickname, serialized by Gson beside code
 * and errMsg.
 */
package com.youdao.jssdk.model;

public class UserInfo extends BaseInfo {
    // 是否登录
    private boolean isLogin;
    // 头像链接
    private String userAvatar;
    // 昵称
    private String userName;

    /**
     * Gson writes the field name isLogin; the setter's name does not affect the output.
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
