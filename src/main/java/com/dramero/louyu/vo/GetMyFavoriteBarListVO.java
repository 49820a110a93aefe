/*
 * Holds one page of the user's collected posts: status, msg and rows of id, title and an isDelete
 * flag.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":3,"barTitle":"...","isDelete":0}]}: a page of the user's collected posts. */
public class GetMyFavoriteBarListVO {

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
		private String barTitle;
		/**
		 * isDelete is an int, 0 in the sample. It also defaults to 0 when never set, so a missing
		 * value reads the same as 0.
		 */
		private int isDelete;

		public void setId(int id) {
			this.id = id;
		}

		public void setBarTitle(String barTitle) {
			this.barTitle = barTitle;
		}

		public void setIsDelete(int isDelete) {
			this.isDelete = isDelete;
		}

		public int getId() {
			return id;
		}

		public String getBarTitle() {
			return barTitle;
		}

		public int getIsDelete() {
			return isDelete;
		}
	}
}
