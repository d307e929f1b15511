package com.youdao.bigbang.data;

/**
 * http 请求回调状态
 *
 */
public enum HttpStatus {
    /** 成功  */
    SUCCESS,

    /** 失败 */
    FAIL,

    /** 请求超时 */
    TIMEOUT,

    /** 参数有误 */
    INVALID_PARAM,

    /** 参数不能为空 */
    NULL_PARAM
}
