/*
 * Holds a comment-message response as public fields, with no accessors: a header record in data
 * and a list of comment records in datas. MessageDataHeadInfo is an inner, non-static class.
 */
package com.quavanor.bean;

import java.util.List;

public class MessageComment {
	
	/**
	 * status is an int here, unlike the String status in the other envelope beans.
	 */
	public int status;
	public String info;
	public MessageDataHeadInfo data;
	public List<MessageDataCommentInfo> datas;
	
	
	public class MessageDataHeadInfo{
		public String nickname;
		public String c_id;
		public String content;
		public String img;
		public String headimg;
	}
}
