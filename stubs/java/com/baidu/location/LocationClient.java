package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (no registry serves the SDK). A device that,
 * on start(), reports one fix on the main thread to the registered listeners: the position is the
 * system property louyu.location ("lat,lng", default "31.2304,121.4737"); with an address asked for,
 * the city, city code and street are the properties louyu.city, louyu.cityCode, louyu.street.
 */
public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		String[] latLng = System.getProperty("louyu.location", "31.2304,121.4737").split(",");
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(latLng[0].trim());
		location.longitude = Double.parseDouble(latLng[1].trim());
		location.radius = 30f;
		location.locType = 61; // a satellite fix
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (option.needAddress) {
			location.city = System.getProperty("louyu.city", "上海市");
			location.cityCode = System.getProperty("louyu.cityCode", "021");
			location.street = System.getProperty("louyu.street", "人民大道");
		}
		return location;
	}
}
