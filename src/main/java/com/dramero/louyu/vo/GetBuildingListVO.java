/*
 * Holds a community's building list: status, msg and rows of a numeric id and a display name.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"id":1,"name":"..."}]}: a community's buildings. */
public class GetBuildingListVO {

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
	 * One building row; id is an int here, unlike the String id in GetCommunityListVO, so the two
	 * are not directly comparable.
	 */
	public static class ListEntity {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
