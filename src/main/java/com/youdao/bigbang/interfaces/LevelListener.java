/*
 * Notified on level selection, on a numbered lesson selection, and when a level animation
 * finishes.
 */
package com.youdao.bigbang.interfaces;

public interface LevelListener {
	public void onLevelSelected();
	
	public void onLessonSelected(int lesson);
	
	public void onLevelAnimationFinish(String translate);
}
