// Stand-in for the AMap 2D map's polyline (com.amap.api.maps2d.model.PolylineOptions).
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only points, without the SDK's width or color.
 */
public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
