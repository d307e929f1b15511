/*
 * Checked exception that carries a numeric login result code. It also signals success when the
 * code is SUCCESS. getErrorMessage turns a code into user-facing text.
 */
package com.youdao.bigbang.http;

public class LoginException extends Exception {

	private static final long serialVersionUID = -4368396151762944135L;
	private int loginErrorCode;
	public static final int SUCCESS = 0;
	public static final int CODE_UNKNOWN = -1;
	/**
	 * 420 and 460 are the codes HttpUrsLoginClient derives from a tpcode prefix.
	 */
	public static final int CODE_USER_NOT_EXIST = 420;
	public static final int CODE_ACCOUNT_LOCKED = 422;
	public static final int CODE_MULTIPLE_TIMES_ERROR = 412;
	public static final int CODE_PASSWORD_ERROR = 460;
	public static final int CODE_SERVER_ERROR_1 = 500;
	public static final int CODE_SERVER_ERROR_2 = 503;
		                        
	public LoginException(int errorCode) {
		setLoginErrorCode(errorCode);
	}

	public int getLoginErrorCode() {
		return loginErrorCode;
	}

	public void setLoginErrorCode(int loginErrorCode) {
		this.loginErrorCode = loginErrorCode;
	}

	/**
	 * SUCCESS, CODE_UNKNOWN and any unlisted code give an empty string. 500 and 503 share the
	 * server-error text.
	 */
	public String getErrorMessage() {
		String errorMessage = "";
		switch (loginErrorCode) {
		case CODE_UNKNOWN:
			errorMessage = "";
			break;
		case CODE_ACCOUNT_LOCKED:
			errorMessage = "账户被锁定";
			break;
		case CODE_MULTIPLE_TIMES_ERROR:
			errorMessage = "登录错误超过6次，请稍后";
			break;
		case CODE_PASSWORD_ERROR:
			errorMessage = "账号或密码错误";
			break;
		case CODE_USER_NOT_EXIST:
			errorMessage = "用户名不存在";
			break;
		case CODE_SERVER_ERROR_1:
		case CODE_SERVER_ERROR_2:
			errorMessage = "服务器错误";
			break;
		default:
			break;
		}
		return errorMessage;
	}
	
}
