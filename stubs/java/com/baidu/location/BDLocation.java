package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocation (no registry serves the SDK): one fix, filled by LocationClient. */
public class BDLocation {
	double latitude;
	double longitude;
	float radius;
	int locType;
	String time;
	String city;
	String cityCode;
	String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getStreet() {
		return street;
	}
}
