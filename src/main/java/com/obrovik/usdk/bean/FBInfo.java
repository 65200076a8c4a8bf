/*
 * Band range holder; -1 indexes and 0 frequencies mean the range is not yet filled.
 */
package com.obrovik.usdk.bean;

/**
 * Channel range of a frequency band: channel indexes minfre..maxfre and frequencies in MHz.
 */
public class FBInfo {
	public int minfre = -1;
	public int maxfre = -1;
	public double minFreq = 0;
	public double maxFreq = 0;
}
