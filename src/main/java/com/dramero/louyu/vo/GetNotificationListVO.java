/*
 * Holds the notice list: status, msg and rows with id, title, summary, time, a numeric type, a
 * read flag and three about fields. The about fields are Strings: a detail text, an id and a url.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"id":1,"title":"...","summary":"...","tm":"...","type":2,"isShow":0,"aboutDetail":"...","aboutid":"...","aboutUrl":"..."}]}: notices; isShow 1 = read. */
public class GetNotificationListVO {

	private int status;
	private String msg;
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
		private String title;
		private String summary;
		private String tm;
		/**
		 * type is an int, 2 in the sample, so compare it numerically, unlike the String type in
		 * the help classes.
		 */
		private int type;
		/**
		 * isShow defaults to 0 when never set, so a notice without the flag does not read as 1.
		 */
		private int isShow;
		private String aboutDetail;
		/**
		 * aboutid is a String, while the notice's own id is an int.
		 */
		private String aboutid;
		private String aboutUrl;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getTm() {
			return tm;
		}

		public void setTm(String tm) {
			this.tm = tm;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getIsShow() {
			return isShow;
		}

		public void setIsShow(int isShow) {
			this.isShow = isShow;
		}

		public String getAboutDetail() {
			return aboutDetail;
		}

		public void setAboutDetail(String aboutDetail) {
			this.aboutDetail = aboutDetail;
		}

		public String getAboutid() {
			return aboutid;
		}

		public void setAboutid(String aboutid) {
			this.aboutid = aboutid;
		}

		public String getAboutUrl() {
			return aboutUrl;
		}

		public void setAboutUrl(String aboutUrl) {
			this.aboutUrl = aboutUrl;
		}
	}
}
