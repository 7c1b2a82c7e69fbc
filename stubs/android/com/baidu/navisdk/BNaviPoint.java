/* Stand-in for Baidu navigation's BNaviPoint: a route end (longitude, latitude, name). */
package com.baidu.navisdk;

public class BNaviPoint {
	final double lng, lat;
	final String name;
	private final CoordinateType type;

	public enum CoordinateType {
		GCJ02
	}

	public BNaviPoint(double lng, double lat, String name, CoordinateType type) {
		this.lng = lng;
		this.lat = lat;
		this.name = name;
		this.type = type;
	}
}
