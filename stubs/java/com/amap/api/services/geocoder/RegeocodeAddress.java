// Stand-in for the AMap search SDK's reverse-geocoded address (com.amap.api.services.geocoder.RegeocodeAddress).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String city, cityCode;

	RegeocodeAddress(String city, String cityCode) {
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
