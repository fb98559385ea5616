// Stand-in for the AMap reverse geocoder (vendor web API): the city of the nearest place in the places file, answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Place p = Place.nearest(query.point.getLatitude(), query.point.getLongitude());
				if (listener != null)
					// no city near the point: a failure code
					listener.onRegeocodeSearched(p == null ? null : new RegeocodeResult(new RegeocodeAddress(p.city, p.citycode)), p == null ? 1 : 0);
			}
		});
	}
}
