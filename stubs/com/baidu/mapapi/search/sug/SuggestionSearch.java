// Stand-in for the Baidu map SDK place suggestion search com.baidu.mapapi.search.sug.SuggestionSearch: a map service. It answers, on the
// main thread, with the places a run has set (setPlaces) whose name holds the keyword, in the option's city when given.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private static final List<SuggestionResult.SuggestionInfo> places = new ArrayList<SuggestionResult.SuggestionInfo>();
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public static void setPlaces(List<SuggestionResult.SuggestionInfo> infos) {
		places.clear();
		places.addAll(infos);
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (SuggestionResult.SuggestionInfo info : places) {
			boolean cityOk = option.city == null || option.city.length() == 0 || option.city.equals(info.getCity());
			if (cityOk && option.keyword != null && info.getKey().contains(option.keyword)) {
				found.add(info);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(new SuggestionResult(found.isEmpty() ? null : found));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
