// Stand-in for the AMap 2D map's marker (com.amap.api.maps2d.model.MarkerOptions).
package com.amap.api.maps2d.model;

/**
 * Holds only a position and a title, without the SDK's icon or snippet.
 */
public class MarkerOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
