/*
 * Holds one answer listing rooms, each with a display name and the ids of the room and its unit,
 * stored as set. ListEntity is one row of the list.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"name":"...","roomid":"...","unitid":"..."}]}: a building's rooms. */
public class GetRoomListVO {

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
		private String name;
		/**
		 * Both ids are text, so compare them with equals rather than ==, and parse them where a
		 * number is needed.
		 */
		private String roomid;
		private String unitid;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getRoomid() {
			return roomid;
		}

		public void setRoomid(String roomid) {
			this.roomid = roomid;
		}

		public String getUnitid() {
			return unitid;
		}

		public void setUnitid(String unitid) {
			this.unitid = unitid;
		}
	}
}
