/* Stand-in for Baidu location's BDLocationListener: LocationClient calls it on the main thread. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
