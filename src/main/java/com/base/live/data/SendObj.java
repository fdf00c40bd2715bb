/*
 * Serializable base for a message, carrying sender, receiver, session and time fields plus default
 * text-color and background resource ids; sessionId starts at -1.
 */
package com.base.live.data;

import com.telnozo.guangdong.lichi.R;

import java.io.Serializable;

/**
 *  其他端发送消息对象
 *
 */
public abstract class SendObj implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int sessionId = -1;
	public int msgType;
	
	public String head;
	public String nickname;
	
	public long userId;
	public long utcMs;
	public long receiverId;
	
	public int textcolorResId1 = R.color.msg_text_color_1;
	public int textcolorResId2 = R.color.msg_text_color_2;
	
	public int  bgResId = R.drawable.livemsg_bg_1;
}
