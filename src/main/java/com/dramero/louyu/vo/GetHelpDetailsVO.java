/*
 * Holds a single help request's details: status, msg and one model. The model carries the poster's
 * name, avatar and room, plus time, type, content, price and state. Every model field is a String,
 * matching the quoted values in the sample, so numbers and flags must be parsed or compared as
 * text.
 */
package com.dramero.louyu.vo;

/** {"status":1,"msg":"...","model":{"nickName":"...","price":"20","state":"0","statedec":"...","isMine":"0",...}}: one help request. */
public class GetHelpDetailsVO {

	private int status;
	private String msg;
	private ModelEntity model;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setModel(ModelEntity model) {
		this.model = model;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public ModelEntity getModel() {
		return model;
	}

	public static class ModelEntity {
		private String nickName;
		private String headImage;
		private String room;
		private String tm;
		private String type;
		private String content;
		/**
		 * price is text, "20" in the sample; any arithmetic needs it parsed first, and parsing
		 * throws on non-numeric text.
		 */
		private String price;
		/**
		 * state is a code string, "0" in the sample, with statedec kept beside it as a separate
		 * string; compare state as text.
		 */
		private String state;
		private String statedec;
		/**
		 * isMine is the string "0" in the sample, so compare it as a string, e.g.
		 * "0".equals(isMine), not as a boolean.
		 */
		private String isMine;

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

		public void setState(String state) {
			this.state = state;
		}

		public void setStatedec(String statedec) {
			this.statedec = statedec;
		}

		public void setIsMine(String isMine) {
			this.isMine = isMine;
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

		public String getState() {
			return state;
		}

		public String getStatedec() {
			return statedec;
		}

		public String getIsMine() {
			return isMine;
		}
	}
}
