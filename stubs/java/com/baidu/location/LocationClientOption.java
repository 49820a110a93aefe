package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption (no registry serves the SDK): whether a fix carries an address. */
public class LocationClientOption {
	boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
