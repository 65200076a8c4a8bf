// Stand-in for the Baidu map SDK place suggestion result com.baidu.mapapi.search.sug.SuggestionResult.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
	public static class SuggestionInfo {
		private final String key;
		private final String city;
		private final String district;
		private final LatLng pt;

		public SuggestionInfo(String key, String city, String district, LatLng pt) {
			this.key = key;
			this.city = city;
			this.district = district;
			this.pt = pt;
		}

		public String getKey() {
			return key;
		}

		public String getCity() {
			return city;
		}

		public String getDistrict() {
			return district;
		}

		public LatLng getPt() {
			return pt;
		}
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
