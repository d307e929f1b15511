/*
 * Hands out a lazily created StrategyGrader through getInstance. apply performs no action.
 */
package com.youdao.bigbang.util;

public class StrategyGrader {

	private StrategyGrader instance = null;
	
	public StrategyGrader getInstance(){
		if(instance == null){
			instance = new StrategyGrader();
		}
		return instance;
	}
	
	public void apply(){
		
	}
}
