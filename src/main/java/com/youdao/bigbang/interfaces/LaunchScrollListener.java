/*
 * Receives scroll offsets, touch down, up and cancel events, and page index changes.
 */
package com.youdao.bigbang.interfaces;

public interface LaunchScrollListener {
	public void onScroll(int offset);
	
	public void onDownMotionEvent();
	
	public void onUpMotionEvent();
	
	public void onCancelMotionEvent();
	
	/**
	 * @param page the page index
	 */
	public void onPageChanged(int page);
}
