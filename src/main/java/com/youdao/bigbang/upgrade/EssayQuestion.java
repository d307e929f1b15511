/*
 * Repeat-style question that keeps its best speech score and reports its type as SORT.
 */
package com.youdao.bigbang.upgrade;

public class EssayQuestion extends RepeQuestion {
	public String getType() {
		return new String("SORT");
	}
}
