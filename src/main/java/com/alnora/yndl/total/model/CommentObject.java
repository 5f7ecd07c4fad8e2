package com.alnora.yndl.total.model;

/** One comment of tour/commentlist; time is in epoch milliseconds. */
public class CommentObject {

	private int comment_id;
	private int user_id;
	private String comment_desc;
	private long time;
	private String user_name;

	public CommentObject(int comment_id, int user_id, String comment_desc, long time, String image,
			String user_phone, String user_name) {
		this.comment_id = comment_id;
		this.user_id = user_id;
		this.comment_desc = comment_desc;
		this.time = time;
		this.user_name = user_name;
	}

	public int getComment_id() {
		return comment_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getComment_desc() {
		return comment_desc;
	}

	public long getTime() {
		return time;
	}

	public String getUser_name() {
		return user_name;
	}
}
