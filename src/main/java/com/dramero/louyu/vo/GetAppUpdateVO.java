/*
 * Holds the version-check response: status, msg and one model with the latest version string and
 * its download url.
 */
package com.dramero.louyu.vo;

/** {"status":1,"msg":"","model":{"version":"1.0","url":"..."}}: the latest app version and where to get it. */
public class GetAppUpdateVO {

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

	/**
	 * version is text such as "1.0"; compared as strings, "1.10" sorts before "1.9".
	 */
	public static class ModelEntity {
		private String version;
		private String url;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
