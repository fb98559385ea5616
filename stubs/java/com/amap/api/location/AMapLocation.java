// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation).
package com.amap.api.location;

/**
 * Plain holder whose fields default to empty strings, unlike the SDK class, which extends
 * android.location.Location.
 */
public class AMapLocation {
	int errorCode;
	double latitude, longitude;
	String adCode = "", address = "", district = "", city = "", cityCode = "", province = "", poiName = "", road = "";

	public int getErrorCode() {
		return errorCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getProvince() {
		return province;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getRoad() {
		return road;
	}
}
