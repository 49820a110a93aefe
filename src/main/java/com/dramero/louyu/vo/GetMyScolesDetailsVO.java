/*
 * Holds one page of the user's point records: status, msg and rows with id, description, score and
 * time.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","list":[{"id":7,"content":"...","score":"5","tm":"..."}]}: a page of the user's point records. */
public class GetMyScolesDetailsVO {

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
		private String content;
		/**
		 * score is a String, "5" in the sample. Summing records needs each one parsed first, and
		 * Integer.parseInt throws NumberFormatException on non-numeric text.
		 */
		private String score;
		private String tm;

		public void setId(int id) {
			this.id = id;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public void setTm(String tm) {
			this.tm = tm;
		}

		public int getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public String getScore() {
			return score;
		}

		public String getTm() {
			return tm;
		}
	}
}
