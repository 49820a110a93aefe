/*
 * Holds one answer describing a single service: its place and contact, opening times, prices, a
 * detail page, a collected flag, its images and its products. The outer class carries status, msg
 * and model. ModelEntity carries the service, with ImageListEntity and ProductListEntity for the
 * two lists. Every value is stored as set, with no conversion or checks.
 */
package com.dramero.louyu.vo;

import java.util.List;

/** {"status":1,"msg":"...","model":{"name":"...",...,"imageList":[{"imageUrl":"..."}],"productList":[{"id":1,...}]}}: one service; lat, lon, score numeric strings. */
public class GetServiceDetailsVO {

	private int status;
	private String msg;
	/**
	 * getModel() returns null until setModel is called, so read it behind a null check.
	 */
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
		private String name;
		private String location;
		/**
		 * Coordinates kept as text; parse both, for example with Double.parseDouble, before using
		 * them as a position.
		 */
		private String lat;
		private String lon;
		private String phone;
		private String score;
		/**
		 * Opening and closing times as sent; nothing here parses them or checks their order.
		 */
		private String begintime;
		private String endtime;
		/**
		 * Prices kept as text: parse them before comparing, since as strings "9" sorts after "10".
		 */
		private String minprice;
		private String distributionprice;
		private String distributioninfo;
		private String pay;
		private String detailUrl;
		/**
		 * A String, not a boolean: test it against the exact text the service sends.
		 */
		private String isCollect;
		/**
		 * Both lists are null until their setters run, so iterate only after a null check.
		 */
		private List<ImageListEntity> imageList;
		private List<ProductListEntity> productList;

		public void setName(String name) {
			this.name = name;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public void setBegintime(String begintime) {
			this.begintime = begintime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public void setMinprice(String minprice) {
			this.minprice = minprice;
		}

		public void setDistributionprice(String distributionprice) {
			this.distributionprice = distributionprice;
		}

		public void setDistributioninfo(String distributioninfo) {
			this.distributioninfo = distributioninfo;
		}

		public void setPay(String pay) {
			this.pay = pay;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}

		public void setIsCollect(String isCollect) {
			this.isCollect = isCollect;
		}

		public void setImageList(List<ImageListEntity> imageList) {
			this.imageList = imageList;
		}

		public void setProductList(List<ProductListEntity> productList) {
			this.productList = productList;
		}

		public String getName() {
			return name;
		}

		public String getLocation() {
			return location;
		}

		public String getLat() {
			return lat;
		}

		public String getLon() {
			return lon;
		}

		public String getPhone() {
			return phone;
		}

		public String getScore() {
			return score;
		}

		public String getBegintime() {
			return begintime;
		}

		public String getEndtime() {
			return endtime;
		}

		public String getMinprice() {
			return minprice;
		}

		public String getDistributionprice() {
			return distributionprice;
		}

		public String getDistributioninfo() {
			return distributioninfo;
		}

		public String getPay() {
			return pay;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public String getIsCollect() {
			return isCollect;
		}

		public List<ImageListEntity> getImageList() {
			return imageList;
		}

		public List<ProductListEntity> getProductList() {
			return productList;
		}

		public static class ImageListEntity {
			private String imageUrl;

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}

			public String getImageUrl() {
				return imageUrl;
			}
		}

		/**
		 * One product. Its id is an int, while price and unit stay text, so a price needs parsing
		 * before it goes into any total.
		 */
		public static class ProductListEntity {
			private int id;
			private String name;
			private String price;
			private String unit;

			public void setId(int id) {
				this.id = id;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public void setUnit(String unit) {
				this.unit = unit;
			}

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getPrice() {
				return price;
			}

			public String getUnit() {
				return unit;
			}
		}
	}
}
