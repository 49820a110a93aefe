/*
 * Holds one answer giving the user's points standing in a nested model, with all three values kept
 * as text.
 */
package com.dramero.louyu.vo;

/** {"status":1,"msg":"...","model":{"score":"120","level":"3","nextlevel":"80"}}: the user's points, level (0 to 8) and points to the next level. */
public class UserGetMyVantagesVO {

	private int status;
	private String msg;
	private ModelEntity model;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setModel(ModelEntity model) {
		this.model = model;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public ModelEntity getModel() {
		return model;
	}

	public static class ModelEntity {
		/**
		 * Parse these before doing arithmetic: with score "120" and nextlevel "80", joining the
		 * strings gives "12080", not 200.
		 */
		private String score;
		private String level;
		private String nextlevel;

		public void setScore(String score) {
			this.score = score;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public void setNextlevel(String nextlevel) {
			this.nextlevel = nextlevel;
		}

		public String getScore() {
			return score;
		}

		public String getLevel() {
			return level;
		}

		public String getNextlevel() {
			return nextlevel;
		}
	}
}
