/*
 * Reports a login outcome: success, or failure carrying a LoginException.
 */
package com.youdao.bigbang.interfaces;

import com.youdao.bigbang.http.LoginException;

public interface LoginListener {
	public void onLoginFail(LoginException e);

	public void onLoginSuccess();
}
