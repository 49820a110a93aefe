package com.dramero.louyu.vo;

/** {"status":1,"msg":"..."}: the plain answer of a call that returns no data. */
public class PublicVO {

	private int status;
	private String msg;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
