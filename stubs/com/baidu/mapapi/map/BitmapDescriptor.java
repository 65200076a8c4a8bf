// Stand-in for the Baidu map SDK com.baidu.mapapi.map.BitmapDescriptor: a marker image (nothing is drawn here).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
