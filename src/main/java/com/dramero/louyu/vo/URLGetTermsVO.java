/*
 * Holds one answer whose page address sits one level down, at model.url. GetShareUrlVO and
 * URLGetVantagesRuleVO inherit this shape unchanged. Reading the address takes
 * getModel().getUrl(), and getModel() returns null until setModel is called.
 */
package com.dramero.louyu.vo;

/** {"status":1,"msg":"","model":{"url":"..."}}: the address of a page. */
public class URLGetTermsVO {

	private int status;
	private String msg;
	private ModelEntity model;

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

	public ModelEntity getModel() {
		return model;
	}

	public void setModel(ModelEntity model) {
		this.model = model;
	}

	public static class ModelEntity {
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
