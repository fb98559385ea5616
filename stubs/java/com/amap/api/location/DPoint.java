// Stand-in for the AMap location SDK's point (com.amap.api.location.DPoint).
package com.amap.api.location;

public class DPoint {
	private final double latitude, longitude;

	public DPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
