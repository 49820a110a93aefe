/*
 * Mutable holder for a topic-list reply: a status and message plus a list of topic entries, each
 * carrying its own list of image entries. Every member is a bare getter and setter pair with no
 * checks. References stay null until set, and ints default to 0.
 */
package com.dramero.louyu.vo;

import java.util.List;

public class GetTopicsListVO {

	private int status;
	private String msg;
	/**
	 * Holds whatever list reference was passed to setList, so it can be null or empty and callers
	 * must handle both.
	 */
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
		private String title;
		/**
		 * isUp, isMine and isLastUP are ints with no range check, so any int value is accepted and
		 * an unset one reads as 0.
		 */
		private int isUp;
		/**
		 * Declared as an int here, while the same-named field in GetRepairDetailsVO is a String,
		 * and it is not checked against imageList.
		 */
		private int imageNum;
		private String nickName;
		private String tm;
		/**
		 * Kept as a String even though imageNum beside it is an int, so the two counts need
		 * different handling.
		 */
		private String commentNum;
		private int isMine;
		private int isLastUP;
		private List<ImageListEntity> imageList;

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setIsUp(int isUp) {
			this.isUp = isUp;
		}

		public void setImageNum(int imageNum) {
			this.imageNum = imageNum;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public void setTm(String tm) {
			this.tm = tm;
		}

		public void setCommentNum(String commentNum) {
			this.commentNum = commentNum;
		}

		public void setIsMine(int isMine) {
			this.isMine = isMine;
		}

		public void setIsLastUP(int isLastUP) {
			this.isLastUP = isLastUP;
		}

		public void setImageList(List<ImageListEntity> imageList) {
			this.imageList = imageList;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getIsUp() {
			return isUp;
		}

		public int getImageNum() {
			return imageNum;
		}

		public String getNickName() {
			return nickName;
		}

		public String getTm() {
			return tm;
		}

		public String getCommentNum() {
			return commentNum;
		}

		public int getIsMine() {
			return isMine;
		}

		public int getIsLastUP() {
			return isLastUP;
		}

		public List<ImageListEntity> getImageList() {
			return imageList;
		}

		/**
		 * Wraps one image URL and is a separate type from
		 * GetRepairDetailsVO.ModelEntity.ImageListEntity, though its shape is identical.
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
