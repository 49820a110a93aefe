/*
 * Holds the community list response as status, msg and rows of id and name.
 */
package com.dramero.louyu.vo;

import java.util.List;

/**
 * getCommunityList: {"status":1,"msg":"","list":[{"id":"1","name":"..."}]}
 */
public class GetCommunityListVO {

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
		/**
		 * id is a String because the sample sends it quoted ("1"). Code that needs a number must
		 * parse it, and Integer.parseInt throws NumberFormatException on non-digits.
		 */
		private String id;
		private String name;

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
