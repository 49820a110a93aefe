/*
 * Mutable holder for a user-profile reply: a status and message plus one profile entity with name,
 * contact, personal text, image, title, follow flag and level fields. Each field is set and read
 * through plain accessors, with no validation or conversion.
 */
package com.dramero.louyu.vo;

public class GetUserInfoVO {

	private int status;
	private String msg;
	/**
	 * Named userModel rather than model, so its accessors are getUserModel and setUserModel,
	 * unlike the sibling reply types.
	 */
	private UserModelEntity userModel;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setUserModel(UserModelEntity userModel) {
		this.userModel = userModel;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public UserModelEntity getUserModel() {
		return userModel;
	}

	public static class UserModelEntity {
		private String nickName;
		/**
		 * registerPhone and expressAddress are stored exactly as given, with no format check.
		 */
		private String registerPhone;
		private String signature;
		private String expressAddress;
		/**
		 * sex, work and hobbies are free strings, and no set of allowed values is enforced here.
		 */
		private String sex;
		private String work;
		private String hobbies;
		private String headImage;
		private String title;
		/**
		 * The only int in the profile, so an unset flag reads as 0, while the String fields read
		 * as null.
		 */
		private int isFollow;
		/**
		 * Held as a String, so any ordering or comparison by level needs parsing by the reader.
		 */
		private String level;

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public void setRegisterPhone(String registerPhone) {
			this.registerPhone = registerPhone;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public void setExpressAddress(String expressAddress) {
			this.expressAddress = expressAddress;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setWork(String work) {
			this.work = work;
		}

		public void setHobbies(String hobbies) {
			this.hobbies = hobbies;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setIsFollow(int isFollow) {
			this.isFollow = isFollow;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getNickName() {
			return nickName;
		}

		public String getRegisterPhone() {
			return registerPhone;
		}

		public String getSignature() {
			return signature;
		}

		public String getExpressAddress() {
			return expressAddress;
		}

		public String getSex() {
			return sex;
		}

		public String getWork() {
			return work;
		}

		public String getHobbies() {
			return hobbies;
		}

		public String getHeadImage() {
			return headImage;
		}

		public String getTitle() {
			return title;
		}

		public int getIsFollow() {
			return isFollow;
		}

		public String getLevel() {
			return level;
		}
	}
}
