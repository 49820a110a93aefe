/*
 * Holds one page of comments: status, msg and comment rows carrying the author's id, nickname,
 * avatar, text and time. GetHelpCommentsVO extends this class without changes, so adding or
 * renaming a field here changes the help-comment parsing too.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":3,"userid":2,"nickname":"...","headImg":"...","toUserName":null,"content":"...","tm":"..."}]}: a page of comments, newest first. */
public class GetBarCommentsVO {

	private int status;
	private String msg;
	private List<ListEntity> list;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<ListEntity> getList() {
		return list;
	}

	public static class ListEntity {
		private int id;
		private int userid;
		private String nickname;
		private String headImg;
		/**
		 * toUserName is null in the sample, so any reader must expect null.
		 */
		private String toUserName;
		private String content;
		/**
		 * tm is kept as the server's text; nothing here parses it as a date.
		 */
		private String tm;

		public void setId(int id) {
			this.id = id;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setHeadImg(String headImg) {
			this.headImg = headImg;
		}

		public void setToUserName(String toUserName) {
			this.toUserName = toUserName;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setTm(String tm) {
			this.tm = tm;
		}

		public int getId() {
			return id;
		}

		public int getUserid() {
			return userid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getHeadImg() {
			return headImg;
		}

		public String getToUserName() {
			return toUserName;
		}

		public String getContent() {
			return content;
		}

		public String getTm() {
			return tm;
		}
	}
}
