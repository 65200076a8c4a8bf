// Stand-in for the Baidu map SDK com.baidu.mapapi.map.BitmapDescriptor: a marker image, here the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}
}
