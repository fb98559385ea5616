/*
 * Draws up to three points on an AMap 2D map with titled markers and a connecting line, and can
 * fit the camera to them.
 */
package com.fendabex.comlib.help;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

/** 地图绘制 */
public class MapUtils {

	/** 标出药店、配送员、收货地址（可为 null）并连线；isMoveCamera 时移动视野包含它们 */
	public static void drawTraceThree(MapView map, LatLng start, LatLng courier, LatLng end, boolean isMoveCamera) {
		AMap m = map.getMap();
		// Removes all existing markers and lines, so each call redraws from scratch.
		m.clear();
		LatLng[] ps = { start, courier, end };
		String[] titles = { "药店", "配送员", "收货地址" };
		PolylineOptions line = new PolylineOptions();
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		int n = 0;
		// Null points are skipped; the line joins the remaining ones in pharmacy, courier, address
		// order.
		for (int i = 0; i < ps.length; i++)
			if (ps[i] != null) {
				m.addMarker(new MarkerOptions().position(ps[i]).title(titles[i]));
				line.add(ps[i]);
				b.include(ps[i]);
				n++;
			}
		// A single point gets a marker but no line.
		if (n > 1)
			m.addPolyline(line);
		// Fits the bounds of the drawn points with 50px padding; with no points the camera stays
		// where it is.
		if (isMoveCamera && n > 0)
			m.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}
}
