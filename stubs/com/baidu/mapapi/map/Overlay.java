// Stand-in for the Baidu map SDK com.baidu.mapapi.map.Overlay.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
