/*
 * Holds one page of services of one type: status, msg and rows with id, name, logo, score,
 * location and distance. GetMyFavoriteServiceListVO extends it unchanged; its replies have no
 * distance, so that field stays null there unless set.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":1,"name":"...","logoImage":"...","score":"4.5","location":"...","distance":"..."}]}: a page of services of one type. */
public class GetLifeServiceListVO {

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
		private String name;
		private String logoImage;
		/**
		 * score is text such as "4.5"; Float.parseFloat turns it into a number for sorting or
		 * arithmetic.
		 */
		private String score;
		private String location;
		private String distance;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setLogoImage(String logoImage) {
			this.logoImage = logoImage;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLogoImage() {
			return logoImage;
		}

		public String getScore() {
			return score;
		}

		public String getLocation() {
			return location;
		}

		public String getDistance() {
			return distance;
		}
	}
}
