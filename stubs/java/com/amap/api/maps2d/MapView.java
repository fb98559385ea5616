// Stand-in for the AMap 2D map view (no tiles or renderer here): a plain FrameLayout holding its AMap.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** the map counts as loaded once the view is attached */
	public void onCreate(Bundle savedInstanceState) {
		post(new Runnable() {
			@Override
			public void run() {
				if (map.loadedListener != null)
					map.loadedListener.onMapLoaded();
			}
		});
	}

	/** no tiles or renderer here: nothing to resume, pause or save */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** releases what the map holds */
	public void onDestroy() {
		map.clear();
	}

	public AMap getMap() {
		return map;
	}
}
