/*
 * Holds one answer listing the user's bound rooms, each with its id, its display text and its
 * city. ListEntity is one row; nothing is converted or checked.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"roomid":"...","room":"...","city":"..."}]}: the rooms bound to the user. */
public class GetRoomVO {

	private int status;
	private String msg;
	/**
	 * Null until setList is called; check it before reading rows.
	 */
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
		private String roomid;
		private String room;
		private String city;

		public String getRoomid() {
			return roomid;
		}

		public void setRoomid(String roomid) {
			this.roomid = roomid;
		}

		public String getRoom() {
			return room;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}
}
