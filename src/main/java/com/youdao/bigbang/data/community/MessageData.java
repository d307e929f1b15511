/*
 * Wraps one MessageForum, read and written through its getter and setter.
 */
package com.youdao.bigbang.data.community;

public class MessageData {

	private MessageForum forum;

	public MessageForum getForum() {
		return forum;
	}

	public void setForum(MessageForum forum) {
		this.forum = forum;
	}

}
