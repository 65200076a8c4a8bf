// Stand-in for the AMap (Gaode) place search com.amap.api.services.poisearch.PoiSearch: a map service. It answers, on
// the main thread, from the places a run has set (setPlaces), keeping those within the search bound.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private int pageSize = 20;
		private int pageNum;

		/**
		 * The keyword, category and city are ignored here; AMap matches places by them, while this
		 * stub filters only by the bound.
		 */
		public Query(String query, String ctgr, String city) {
		}

		public void setPageSize(int size) {
			this.pageSize = size;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	private static final List<PoiItem> places = new ArrayList<PoiItem>();
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	/** The places every search looks in from now on. */
	public static void setPlaces(List<PoiItem> items) {
		places.clear();
		places.addAll(items);
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem item : places) {
			if (bound != null) {
				LatLonPoint p = item.getLatLonPoint();
				float d = AMapUtils.calculateLineDistance(new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
						new LatLng(p.getLatitude(), p.getLongitude()));
				if (d > bound.radius) {
					continue;
				}
			}
			found.add(item);
		}
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(page), AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}
}
