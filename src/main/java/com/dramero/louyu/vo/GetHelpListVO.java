/*
 * Holds one page of help requests: status, msg and rows much like GetHelpDetailsVO's model, plus
 * an id and a distance.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":4,"nickName":"...","type":"...","price":"20","status":"...","isMine":"0",...}]}: a page of help requests. */
public class GetHelpListVO {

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

	/**
	 * Row fields are Strings apart from id, which is an int.
	 */
	public static class ListEntity {
		private int id;
		private String nickName;
		private String headImage;
		private String room;
		private String tm;
		private String type;
		private String content;
		private String price;
		/**
		 * This status is the row's own String and is separate from the response's int status
		 * above; ListEntity.getStatus returns the row value.
		 */
		private String status;
		/**
		 * distance is kept as text for display; nothing here converts it to a number.
		 */
		private String distance;
		/**
		 * isMine is "0" in the sample, so compare it as a string.
		 */
		private String isMine;

		public void setId(int id) {
			this.id = id;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public void setTm(String tm) {
			this.tm = tm;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public void setIsMine(String isMine) {
			this.isMine = isMine;
		}

		public int getId() {
			return id;
		}

		public String getNickName() {
			return nickName;
		}

		public String getHeadImage() {
			return headImage;
		}

		public String getRoom() {
			return room;
		}

		public String getTm() {
			return tm;
		}

		public String getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getPrice() {
			return price;
		}

		public String getStatus() {
			return status;
		}

		public String getDistance() {
			return distance;
		}

		public String getIsMine() {
			return isMine;
		}
	}
}
