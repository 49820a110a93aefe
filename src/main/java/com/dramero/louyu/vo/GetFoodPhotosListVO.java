/*
 * Holds one page of a service's photos: status, msg and rows of id, name and image address.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":1,"name":"...","imageUrl":"..."}]}: a page of a service's photos. */
public class GetFoodPhotosListVO {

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

	/**
	 * One photo row. imageUrl is camel-cased here, while GetAdVO spells its image field imageurl,
	 * so the two entity classes are not interchangeable.
	 */
	public static class ListEntity {
		private int id;
		private String name;
		private String imageUrl;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
