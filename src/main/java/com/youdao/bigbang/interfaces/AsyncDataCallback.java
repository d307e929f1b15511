/*
 * Callback contract for async work: result with token, token only, or error message.
 */
package com.youdao.bigbang.interfaces;

public interface AsyncDataCallback { 
	public void execute(Object result,Object msgToken);
	public void error(String msg);
	public void execute(Object msgToken);
}
