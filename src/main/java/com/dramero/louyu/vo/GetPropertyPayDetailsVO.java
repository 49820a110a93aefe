/*
 * Mutable holder for a payment-details reply: a status code and message, plus a nested model with
 * a paid flag and two sub-records, one for a settled payment and one for an outstanding bill.
 * Every member is a plain field with a setter and a getter, so nothing is checked, converted or
 * derived. Fields that are never set keep Java defaults: 0 for the int and null for references.
 */
package com.dramero.louyu.vo;

/**
 * No constructor is declared, so the implicit no-argument one is used and callers fill the object
 * one setter at a time.
 */
public class GetPropertyPayDetailsVO {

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
	 * Declared static, so a ModelEntity can be built without an enclosing GetPropertyPayDetailsVO
	 * and attached later through setModel.
	 */
	public static class ModelEntity {
		/**
		 * Held as a String, not a boolean, and nothing here ties its value to which of okPay or
		 * notPay is filled, so readers should null-check both sub-records.
		 */
		private String isPayed;
		private OkPayEntity okPay;
		private NotPayEntity notPay;

		public void setIsPayed(String isPayed) {
			this.isPayed = isPayed;
		}

		public void setNotPay(NotPayEntity notPay) {
			this.notPay = notPay;
		}

		public void setOkPay(OkPayEntity okPay) {
			this.okPay = okPay;
		}

		public String getIsPayed() {
			return isPayed;
		}

		public NotPayEntity getNotPay() {
			return notPay;
		}

		public OkPayEntity getOkPay() {
			return okPay;
		}

		/**
		 * Each of these three strings stays null unless its setter is called.
		 */
		public static class OkPayEntity {
			private String nextday;
			private String order_no;
			private String subject;

			public void setOrder_no(String order_no) {
				this.order_no = order_no;
			}

			public void setSubject(String subject) {
				this.subject = subject;
			}

			public void setNextday(String nextday) {
				this.nextday = nextday;
			}

			public String getOrder_no() {
				return order_no;
			}

			public String getSubject() {
				return subject;
			}

			public String getNextday() {
				return nextday;
			}
		}

		/**
		 * The dates and every fee amount are Strings, so arithmetic or date comparison needs
		 * parsing first, and no relation between fee and the three itemised fees is enforced here.
		 */
		public static class NotPayEntity {
			private int id;
			private String order_no;
			private String begindate;
			private String enddate;
			private String property_fee;
			private String garage_fee;
			private String orther_fee;
			private String fee;
			private String room;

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

			public void setRoom(String room) {
				this.room = room;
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

			public String getRoom() {
				return room;
			}
		}
	}
}
