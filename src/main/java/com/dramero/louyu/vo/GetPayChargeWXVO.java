/*
 * Holds a payment charge response: status, msg and one charge with its id, order number, amount,
 * channel and credential. GetPayChargeAliPayVO extends it unchanged, so both kinds parse into this
 * one shape. In the data, channel names which one it is ("wx" in the sample).
 */
package com.dramero.louyu.vo;

/** {"status":1,"msg":"","charge":{"id":"...","order_no":"...","amount":136800,"channel":"wx","credential":"..."}}: a payment charge (amount in fen). */
public class GetPayChargeWXVO {

	private int status;
	private String msg;
	private ChargeEntity charge;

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

	public ChargeEntity getCharge() {
		return charge;
	}

	public void setCharge(ChargeEntity charge) {
		this.charge = charge;
	}

	public static class ChargeEntity {
		private String id;
		private String order_no;
		/**
		 * amount is in fen, so 136800 is 1368.00 yuan. As an int it tops out at 2147483647 fen,
		 * about 21.47 million yuan.
		 */
		private int amount;
		private String channel;
		private String credential;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getOrder_no() {
			return order_no;
		}

		public void setOrder_no(String order_no) {
			this.order_no = order_no;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getCredential() {
			return credential;
		}

		public void setCredential(String credential) {
			this.credential = credential;
		}
	}
}
