// Stand-in for the AMap POI search (vendor web API): keyword search over the places file, within the query's city, paged, answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword, city;
		private int pageSize = 20, pageNum;

		/** category is not searched: the places file has none */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<PoiItem> pois = new ArrayList<PoiItem>();
				int skip = q.pageNum * q.pageSize;
				for (Place p : Place.all()) {
					if (pois.size() == q.pageSize)
						break;
					if ((q.city.length() == 0 || q.city.equals(p.citycode) || p.city.startsWith(q.city))
							&& (p.name.contains(q.keyword) || p.address.contains(q.keyword)) && skip-- <= 0)
						pois.add(new PoiItem(p));
				}
				if (listener != null)
					listener.onPoiSearched(new PoiResult(pois), 0);
			}
		});
	}
}
