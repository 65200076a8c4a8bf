/*
 * Mutable pair of float coordinates whose public fields are set by the constructor.
 */
package com.sydanix.mobilehrp.bean;

/**
 * 以浮点数表示的二维坐标（如相机预览尺寸的宽和高）
 */
public class Point {
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
