/*
 * Repeat-style question that keeps its best speech score and reports its type as TALK.
 */
package com.youdao.bigbang.upgrade;

public class TalkQuestion extends RepeQuestion {
	public String getType() {
		return new String("TALK");
	}
}
