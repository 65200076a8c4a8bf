/*
 * Output holder for a custom region, read as band[0], FreSpace[0], FreNum[0] and StartFre[0].
 */
package com.obrovik.usdk.bean;

/**
 * A custom frequency region as the reader reports it; each value sits in a one-element array the
 * reader fills.
 */
public class CustomRegionBean {
	public int[] band = new int[1];
	public int[] FreSpace = new int[1];
	public int[] FreNum = new int[1];
	public int[] StartFre = new int[1];
}
