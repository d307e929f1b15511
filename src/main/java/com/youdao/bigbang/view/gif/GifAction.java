package com.youdao.bigbang.view.gif;

/** 
 * GIF动画解析回调 
 */
public interface GifAction {
	/**解析完毕
	 * @param result 解析结果
	 * @param frameIndex 当前帧数
	 * */
	public void parseOk(boolean result, int frameIndex);
}
