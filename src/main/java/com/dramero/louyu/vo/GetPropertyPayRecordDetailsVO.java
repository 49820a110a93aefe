/*
 * Mutable holder for the reply to a single payment-record lookup: a status and message plus one
 * model with an id, an order number, a date range and fee strings. It has no logic beyond plain
 * getters and setters.
 */
package com.dramero.louyu.vo;

public class GetPropertyPayRecordDetailsVO {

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

	/**
	 * Has the same fields as NotPayEntity in GetPropertyPayDetailsVO apart from room, but the two
	 * are separate types and nothing converts between them.
	 */
	public static class ModelEntity {
		/**
		 * A primitive int, so an id that was never set reads as 0 rather than null.
		 */
		private int id;
		private String order_no;
		private String begindate;
		private String enddate;
		private String property_fee;
		private String garage_fee;
		private String orther_fee;
		private String fee;

		public void setId(int id) {
			this.id = id;
		}

		public void setOrder_no(String order_no) {
			this.order_no = order_no;
		}

		public void setBegindate(String begindate) {
			this.begindate = begindate;
		}

		public void setEnddate(String enddate) {
			this.enddate = enddate;
		}

		public void setProperty_fee(String property_fee) {
			this.property_fee = property_fee;
		}

		public void setGarage_fee(String garage_fee) {
			this.garage_fee = garage_fee;
		}

		public void setOrther_fee(String orther_fee) {
			this.orther_fee = orther_fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public int getId() {
			return id;
		}

		public String getOrder_no() {
			return order_no;
		}

		public String getBegindate() {
			return begindate;
		}

		public String getEnddate() {
			return enddate;
		}

		public String getProperty_fee() {
			return property_fee;
		}

		public String getGarage_fee() {
			return garage_fee;
		}

		public String getOrther_fee() {
			return orther_fee;
		}

		public String getFee() {
			return fee;
		}
	}
}
