/*
 * Serializable value object for a region's name, band, integer frequency bounds, maximum power and
 * a second pair of double-valued frequency bounds, each read and written through getters and
 * setters.
 */
package com.obrovik.usdk.bean;

import java.io.Serializable;

public class WorkRegion implements Serializable {
	/**
	 * Fixed serial version so stored or sent instances keep deserializing while the field set
	 * stays the same.
	 */
	private static final long serialVersionUID = -4391605104268843248L;
	private String region = "";
	/**
	 * The int fields start at -1 and the region starts empty, while the double bounds start at 0.
	 */
	private int band = -1;
	private int maxfre = -1;
	private int minfre = -1;
	private int maxPower = -1;
	/**
	 * Public as well as behind accessors, so code can change these without going through
	 * setMaxFreq or setMinFreq.
	 */
	public double maxFreq = 0;
	public double minFreq = 0;

	public double getMaxFreq() {
		return maxFreq;
	}

	public void setMaxFreq(double maxFreq) {
		this.maxFreq = maxFreq;
	}

	public double getMinFreq() {
		return minFreq;
	}

	public void setMinFreq(double minFreq) {
		this.minFreq = minFreq;
	}

	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public int getBand() {
		return band;
	}
	public void setBand(int band) {
		this.band = band;
	}
	public int getMaxfre() {
		return maxfre;
	}
	public void setMaxfre(int maxfre) {
		this.maxfre = maxfre;
	}
	public int getMinfre() {
		return minfre;
	}
	public void setMinfre(int minfre) {
		this.minfre = minfre;
	}
	public int getMaxPower() {
		return maxPower;
	}
	public void setMaxPower(int maxPower) {
		this.maxPower = maxPower;
	}

}
