/*
 * Holds one answer listing fee records. The outer class carries the status and the list, and
 * ListEntity carries one record with each value exactly as it was set.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"","list":[{"id":1,"subject":"...","fee":"1368","order_no":"...","status":"..."}]}: the fee records. */
public class GetPropertyPayRecordsVO {

	private int status;
	/**
	 * Null until setList is called, so check for null before iterating.
	 */
	private List<ListEntity> list;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<ListEntity> getList() {
		return list;
	}

	public void setList(List<ListEntity> list) {
		this.list = list;
	}

	public static class ListEntity {
		private int id;
		private String subject;
		/**
		 * Kept as text, so parse it before adding fees; compared as strings, "900" sorts after
		 * "1368".
		 */
		private String fee;
		/**
		 * Keeps the underscore of the order_no key.
		 */
		private String order_no;
		private String status;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getFee() {
			return fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public String getOrder_no() {
			return order_no;
		}

		public void setOrder_no(String order_no) {
			this.order_no = order_no;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
