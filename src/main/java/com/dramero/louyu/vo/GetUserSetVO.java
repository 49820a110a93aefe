package com.dramero.louyu.vo;

/** {"status":1,"msg":"...","isPush":"1"}: whether the user takes push messages. */
public class GetUserSetVO extends PublicVO {

	private String isPush;

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public String getIsPush() {
		return isPush;
	}
}
