/*
 * Maps each JS bridge method name to the BaseJsHandler class that serves it;
 * BigbangHandlerCallback.config scans these constants to create and register handlers by name.
 * Each key equals its constant's name, and the key postReplyInfo leads to ShowReplyInfoHandler.
 */
package com.youdao.bigbang.community.ydk;

import com.youdao.bigbang.community.ydk.handler.DoCommunityStatistics;
import com.youdao.bigbang.community.ydk.handler.PostEditorHandler;
import com.youdao.bigbang.community.ydk.handler.ReplyEditorHandler;
import com.youdao.bigbang.community.ydk.handler.SetTitleHandler;
import com.youdao.bigbang.community.ydk.handler.ShowPostDeleteHandler;
import com.youdao.bigbang.community.ydk.handler.ShowReplyEditorHandler;
import com.youdao.bigbang.community.ydk.handler.ShowReplyInfoHandler;
import com.youdao.bigbang.community.ydk.handler.ShowUCHandler;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

/**
 * YDK接口调用
 */
public enum BigbangYdkInterface {
    postEditor("postEditor", PostEditorHandler.class),
    replyEditor("replyEditor", ReplyEditorHandler.class),
    postReplyInfo("postReplyInfo", ShowReplyInfoHandler.class),
    showUC("showUC", ShowUCHandler.class),
    showReplyEditor("showReplyEditor", ShowReplyEditorHandler.class),
    showPostDelete("showPostDelete", ShowPostDeleteHandler.class),
    setTitle("setTitle", SetTitleHandler.class),
    doCommunityStatistics("doCommunityStatistics", DoCommunityStatistics.class);

    private String methodKey = null;
    private Class<? extends BaseJsHandler> handlerClass = null;

    private BigbangYdkInterface(String method, Class<? extends BaseJsHandler> clazz) {
        methodKey = method;
        handlerClass = clazz;
    }

    public String getMethod() {
        return methodKey;
    }

    public Class<? extends BaseJsHandler> getHandler() {
        return handlerClass;
    }

    /**
     * Exact, case-sensitive match against the key: "setTitle" yields SetTitleHandler, while
     * "settitle" or null yields null. methodKey is never null because every constant passes a
     * literal.
     */
    public Class<? extends BaseJsHandler> getHandler(String method) {
        return methodKey.equals(method) ? handlerClass : null;
    }
}
