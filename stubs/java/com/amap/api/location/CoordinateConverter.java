// Stand-in for the AMap location SDK's converter (com.amap.api.location.CoordinateConverter): Baidu BD-09 to GCJ-02.
package com.amap.api.location;

import android.content.Context;

/**
 * Converts only from BAIDU, while the SDK's CoordType also offers GPS and other sources.
 */
public class CoordinateConverter {
	public enum CoordType {
		BAIDU
	}

	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private DPoint point;
	private CoordType type;

	public CoordinateConverter(Context context) {
	}

	public CoordinateConverter coord(DPoint point) {
		this.point = point;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		this.type = type;
		return this;
	}

	public DPoint convert() throws Exception {
		if (type != CoordType.BAIDU)
			throw new IllegalStateException("from() not set");
		double x = point.getLongitude() - 0.0065, y = point.getLatitude() - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new DPoint(z * Math.sin(t), z * Math.cos(t));
	}
}
