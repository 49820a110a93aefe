/*
 * Holds one answer listing repair requests, each with its poster, room, time, text, state and
 * attached images. The outer class carries status, msg and the list. ListEntity carries one
 * request and ImageListEntity one image address. Values are stored as set, with no checks.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"id":1,"nickName":"...","headImage":"...","room":"...","tm":"...","content":"...","state":"...","imageNum":1,"imageList":[{"imageUrl":"..."}]}]}: repair requests. */
public class GetRepairListVO {

	private int status;
	private String msg;
	/**
	 * Null until setList is called; check before iterating.
	 */
	private List<ListEntity> list;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<ListEntity> getList() {
		return list;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	public static class ListEntity {
		private int id;
		private String nickName;
		private String headImage;
		private String room;
		/**
		 * The request's time as sent, kept as text with no parsing.
		 */
		private String tm;
		private String content;
		/**
		 * A text state, not an enum: compare against the exact strings the service sends.
		 */
		private String state;
		/**
		 * Arrives alongside imageList, but nothing here keeps it equal to imageList's size, so
		 * loops should use the list's own size.
		 */
		private int imageNum;
		private List<ImageListEntity> imageList;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeadImage() {
			return headImage;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}

		public String getRoom() {
			return room;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public String getTm() {
			return tm;
		}

		public void setTm(String tm) {
			this.tm = tm;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public int getImageNum() {
			return imageNum;
		}

		public void setImageNum(int imageNum) {
			this.imageNum = imageNum;
		}

		public List<ImageListEntity> getImageList() {
			return imageList;
		}

		public void setImageList(List<ImageListEntity> imageList) {
			this.imageList = imageList;
		}

		/**
		 * The same single-field shape as the image entries of GetServiceDetailsVO.
		 */
		public static class ImageListEntity {
			private String imageUrl;

			public String getImageUrl() {
				return imageUrl;
			}

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}
		}
	}
}
