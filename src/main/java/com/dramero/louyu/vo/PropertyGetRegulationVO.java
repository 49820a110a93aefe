/*
 * Holds one answer whose page address sits at the top level, beside status and msg, rather than
 * inside a model object.
 */
package com.dramero.louyu.vo;

/** {"status":1,"msg":"","url":"..."}: the address of the property rules page. */
public class PropertyGetRegulationVO {

	private int status;
	private String msg;
	/**
	 * Null until setUrl is called.
	 */
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
