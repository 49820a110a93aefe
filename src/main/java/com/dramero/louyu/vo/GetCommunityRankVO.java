/*
 * Holds the points ranking: status, msg and one row per resident with rank, name, avatar, room and
 * score.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":2,"rank":1,"name":"...","headImage":"...","room":"...","score":"120"}]}: residents by points. */
public class GetCommunityRankVO {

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
		/**
		 * rank is an int, 1 for the sample's first row, so rows can be ordered numerically without
		 * parsing.
		 */
		private int rank;
		private String name;
		private String headImage;
		private String room;
		/**
		 * score is a String, "120" in the sample. Sorted as text, "99" would come after "120", so
		 * parse it before comparing amounts.
		 */
		private String score;

		public void setId(int id) {
			this.id = id;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public int getId() {
			return id;
		}

		public int getRank() {
			return rank;
		}

		public String getName() {
			return name;
		}

		public String getHeadImage() {
			return headImage;
		}

		public String getRoom() {
			return room;
		}

		public String getScore() {
			return score;
		}
	}
}
