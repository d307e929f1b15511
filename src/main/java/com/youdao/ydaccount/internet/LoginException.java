/*
 * Checked exception that carries one ERROR_CODE for a failed login and turns it into a message for
 * the user. LoginVolley creates it from Volley errors and LoginLoader from unusable replies, and
 * listeners receive it through onError.
 */
package com.youdao.ydaccount.internet;

/**
 *
 * 登录时抛出的异常类
 */
public class LoginException extends Exception {

    private static final long serialVersionUID = -4368396151762944135L;

    /**
     * Must be non-null: getLoginErrorCode and getErrorMessage both dereference it, and a switch on
     * a null enum throws.
     */
    private ERROR_CODE errorCode;
    private String errorMessage;

    public enum ERROR_CODE {
        UNKNOWN("-1"),
        /**
        * 超过登录错误最大次数
        */
        MULTIPLE_TIMES_ERROR("412"),

        /**
        * 用户不存在
        */
        USER_NOT_EXIST("420"),

        /**
        * 帐号被锁定
        */
        ACCOUNT_LOCKED("422"),

        /**
        * 账号或密码错误
        */
        PASSWORD_ERROR("460"),

        /**
        * 服务器错误
        */
        SERVER_ERROR_1("500"),

        /**
        * 服务器错误
        */
        SERVER_ERROR_2("503"),

        //无网络连接
        NETWORK_ERROR("1001"),
        //网络超时
        TIMEOUT_ERROR("1002");

        /**
         * The numeric code as a string; toString returns it, so getLoginErrorCode and the prefix
         * checks in LoginVolley see "460" rather than the constant name.
         */
        private String code;
        ERROR_CODE(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }


    public LoginException(ERROR_CODE errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public LoginException(ERROR_CODE errorCode, String errorMessage) {
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(ERROR_CODE errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLoginErrorCode() {
        return errorCode.toString();
    }

    /**
     * The text is chosen by the code alone, and SERVER_ERROR_1 and SERVER_ERROR_2 share one
     * message.
     */
    public String getErrorMessage() {
        String errorMessage = "";

        switch (errorCode) {
            case UNKNOWN:
                errorMessage = "登录错误";
                break;
            case MULTIPLE_TIMES_ERROR:
                errorMessage = "登录错误超过6次，请稍后";
                break;
            case USER_NOT_EXIST:
                errorMessage = "用户名不存在";
                break;
            case PASSWORD_ERROR:
                errorMessage = "账号或密码错误";
                break;
            case SERVER_ERROR_1:
            case SERVER_ERROR_2:
                errorMessage = "服务器错误";
                break;
            case ACCOUNT_LOCKED:
                errorMessage = "账户被锁定";
                break;
            case NETWORK_ERROR:
                errorMessage = "网络错误";
                break;
            case TIMEOUT_ERROR:
                errorMessage = "连接超时";
                break;

            // Each of the nine constants has a case above, so the default branch and the empty
            // starting text only matter if a constant is added without a case.
            default:
                break;
        }

        return errorMessage;
    }
}
