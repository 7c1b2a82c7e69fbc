/*
 * Stand-in for Baidu location's LocationClient: from start until stop, hands the last known GPS or network position
 * and then each update from Android's LocationManager to the listeners on the main thread.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Updates updates = new Updates();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				final Location last = lm.getLastKnownLocation(provider);
				if (last != null && updates.first) {
					updates.first = false;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							updates.onLocationChanged(last);
						}
					});
				}
				lm.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
			} catch (Exception e) {
				// no permission (SecurityException) or no such provider
			}
		}
	}

	public void stop() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
	}

	private class Updates implements LocationListener {
		boolean first = true;

		public void onLocationChanged(Location l) {
			// Passes Android's latitude and longitude unchanged and a fixed address text. Baidu's
			// client converts to the coorType set in the options and gives the real address when
			// one is asked for.
			BDLocation location = new BDLocation(l.getLongitude(), l.getLatitude(), "我的位置");
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
