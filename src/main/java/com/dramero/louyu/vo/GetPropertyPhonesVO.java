/*
 * Mutable holder for a reply that carries three contact numbers (property, security and police)
 * under a status code and message, with plain getters and setters only.
 */
package com.dramero.louyu.vo;

public class GetPropertyPhonesVO {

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
		 * The numbers are kept as Strings, so leading zeros and separators pass through unchanged,
		 * and each stays null until its setter is called.
		 */
		private String propertyPhone;
		private String securityPhone;
		private String policePhone;

		public void setPropertyPhone(String propertyPhone) {
			this.propertyPhone = propertyPhone;
		}

		public void setSecurityPhone(String securityPhone) {
			this.securityPhone = securityPhone;
		}

		public void setPolicePhone(String policePhone) {
			this.policePhone = policePhone;
		}

		public String getPropertyPhone() {
			return propertyPhone;
		}

		public String getSecurityPhone() {
			return securityPhone;
		}

		public String getPolicePhone() {
			return policePhone;
		}
	}
}
