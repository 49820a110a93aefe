/*
 * Mutable holder for the details of one repair request: a status and message plus a model with
 * text, state, poster, time, rating and deal fields, and a list of image entries. Values go in
 * only through setters and come back unchanged through getters. No field is validated or derived
 * from another.
 */
package com.dramero.louyu.vo;

import java.util.List;

public class GetRepairDetailsVO {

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
		/**
		 * The only primitive in the model, so it reads as 0 when unset, while every other scalar
		 * field reads as null.
		 */
		private int id;
		private String content;
		/**
		 * state and statedec are independent strings, and no code here keeps them consistent with
		 * each other.
		 */
		private String state;
		private String statedec;
		private String nickName;
		private String headImage;
		private String room;
		private String tm;
		/**
		 * Stored as a String and not tied to imageList, so it can disagree with imageList.size().
		 */
		private String imageNum;
		private String finishTime;
		/**
		 * score and isEvaluate are plain strings, so any numeric or yes/no meaning must be parsed
		 * by the reader.
		 */
		private String score;
		private String isEvaluate;
		private String dealStr;
		private String dealTime;
		/**
		 * setImageList stores the caller's list reference and getImageList returns that same
		 * reference, so later changes to the list show through both.
		 */
		private List<ImageListEntity> imageList;

		public void setId(int id) {
			this.id = id;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setStatedec(String statedec) {
			this.statedec = statedec;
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

		public void setImageNum(String imageNum) {
			this.imageNum = imageNum;
		}

		public void setFinishTime(String finishTime) {
			this.finishTime = finishTime;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public void setIsEvaluate(String isEvaluate) {
			this.isEvaluate = isEvaluate;
		}

		public void setDealStr(String dealStr) {
			this.dealStr = dealStr;
		}

		public void setDealTime(String dealTime) {
			this.dealTime = dealTime;
		}

		public void setImageList(List<ImageListEntity> imageList) {
			this.imageList = imageList;
		}

		public int getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public String getState() {
			return state;
		}

		public String getStatedec() {
			return statedec;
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

		public String getImageNum() {
			return imageNum;
		}

		public String getFinishTime() {
			return finishTime;
		}

		public String getScore() {
			return score;
		}

		public String getIsEvaluate() {
			return isEvaluate;
		}

		public String getDealStr() {
			return dealStr;
		}

		public String getDealTime() {
			return dealTime;
		}

		public List<ImageListEntity> getImageList() {
			return imageList;
		}

		/**
		 * Wraps a single image URL string. GetTopicsListVO has a class of the same shape, but the
		 * two are distinct types and cannot be assigned to each other.
		 */
		public static class ImageListEntity {
			private String imageUrl;

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}

			public String getImageUrl() {
				return imageUrl;
			}
		}
	}
}
