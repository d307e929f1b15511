package com.youdao.ydpublish.view;

/**
 * Told by PublishReplyView when the user publishes the reply and when the bar switches to another
 * display state (one of its DISPLAY_STATUS_* values).
 */
public interface IReplyListener {
	void doReply();

	void onDisplayStatusChanged(int displayStatus);
}
