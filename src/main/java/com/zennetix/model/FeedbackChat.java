/*
 * Holds one feedback chat entry. getContent picks the question or reply text by type, and viewType
 * tags how the entry is displayed.
 */
package com.zennetix.model;

/**
 * <p>
 * 标题: 意见反馈聊天对象
 * </p>
 */

public class FeedbackChat {
	public int id;

	// 0为提问，1为回答.
	public int type;
	public String content;
	public String re_content;
	
	public long created;
	public String did;
	public String showTime;
	public ViewType viewType;
	
	public enum ViewType {
		Time,Answer,Question
	}

	public String getContent() {
		// Any type other than 0 returns re_content; e.g. type 1 (an answer) yields the reply text.
		return type == 0 ? content : re_content;
	}
}
