/*
 * One message with sender, receiver, send time and content, all text; sendTime must be parsed to a
 * long before it is used as a date.
 */
package com.zaltavex.v2.android.entity;

/** 消息（ihealth.getMessage），sendTime 为毫秒数 */
public class MessageList {
	private String sender;
	private String receiver;
	private String sendTime;
	private String content;

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getContent() {
		return content;
	}
}
