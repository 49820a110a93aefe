/*
 * Holds the banner-ad response: the common status and msg plus a list of ads. list stays null
 * until setList runs, so check it before iterating.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"id":1,"imageurl":"...","url":"..."}]}: the banner ads. */
public class GetAdVO {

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

	/**
	 * One ad: its numeric id, the image address and the link url; id reads 0 if never set.
	 */
	public static class ListEntity {
		private int id;
		private String imageurl;
		private String url;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
