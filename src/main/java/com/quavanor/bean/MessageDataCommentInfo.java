/*
 * Plain holder for one comment entry: callers read and write the public fields directly, and
 * toString renders them all as text.
 */
package com.quavanor.bean;

public class MessageDataCommentInfo {
	
	public String nickname;
	public String headimg;
	public String id;
	public String content;
	public int total;
	public int iflike;
	
	@Override
	public String toString() {
		// Besides the fields, the text also contains getClass(), hashCode() and Object's own
		// toString, which is the class name plus the hex identity hash.
		return "MessageDataCommentInfo [nickname=" + nickname + ", headimg="
				+ headimg + ", id=" + id + ", content=" + content + ", total="
				+ total + ", iflike=" + iflike + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

}
