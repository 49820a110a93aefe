/*
 * Holds the people signed up for a help request: status, msg and rows with ids, nickname, avatar,
 * room, message content and phone.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":"5","userid":"3","nickname":"...","headImg":"...","room":"...","content":"...","phone":"..."}]}: who signed up for a help request. */
public class GetHelpSignedVO {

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
		/**
		 * id and userid are Strings here, while GetBarCommentsVO holds userid as an int, so ids
		 * from the two must be converted before comparing.
		 */
		private String id;
		private String userid;
		private String nickname;
		private String headImg;
		private String room;
		private String content;
		/**
		 * phone is kept as text, so leading zeros and symbols survive as sent.
		 */
		private String phone;

		public void setId(String id) {
			this.id = id;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setHeadImg(String headImg) {
			this.headImg = headImg;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getId() {
			return id;
		}

		public String getUserid() {
			return userid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getHeadImg() {
			return headImg;
		}

		public String getRoom() {
			return room;
		}

		public String getContent() {
			return content;
		}

		public String getPhone() {
			return phone;
		}
	}
}
