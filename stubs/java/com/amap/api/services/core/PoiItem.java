// Stand-in for the AMap search SDK's POI (com.amap.api.services.core.PoiItem), made from a place of the places file.
package com.amap.api.services.core;

public class PoiItem {
	private final Place place;

	public PoiItem(Place place) {
		this.place = place;
	}

	public String getTitle() {
		return place.name;
	}

	public String getSnippet() {
		return place.address;
	}

	public String getCityName() {
		return place.city;
	}

	public String getCityCode() {
		return place.citycode;
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(place.lat, place.lng);
	}
}
