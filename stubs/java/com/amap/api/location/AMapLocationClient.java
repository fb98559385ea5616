// Stand-in for the AMap location SDK (no GPS here): the fix is system property ebuy.location "lat,lng[,address[,city[,citycode]]]", default Guangzhou centre; the rest comes from the nearest place of the places file.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (listener != null)
				listener.onLocationChanged(locate());
			// continuous mode: a new fix every 2 s until onDestroy
			if (!option.onceLocation)
				handler.postDelayed(this, 2000);
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void onDestroy() {
		handler.removeCallbacks(locate);
		listener = null;
	}

	private AMapLocation locate() {
		AMapLocation l = new AMapLocation();
		String[] s = System.getProperty("ebuy.location", "23.12911,113.264385").split(",", 5);
		try {
			l.latitude = Double.parseDouble(s[0].trim());
			l.longitude = Double.parseDouble(s[1].trim());
		} catch (RuntimeException e) {
			l.errorCode = 12;// no fix
			return l;
		}
		if (!option.needAddress)
			return l;
		Place p = Place.nearest(l.latitude, l.longitude);
		if (p != null) {
			l.adCode = p.adcode;
			l.address = p.address;
			l.district = p.district;
			l.city = p.city;
			l.cityCode = p.citycode;
			l.province = p.province;
			l.poiName = p.name;
			l.road = p.road;
		}
		if (s.length > 2)
			l.address = s[2].trim();
		if (s.length > 3)
			l.city = s[3].trim();
		if (s.length > 4)
			l.cityCode = s[4].trim();
		return l;
	}
}
