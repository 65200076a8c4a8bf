/*
 * Mutable holder for one tag authentication outcome, set through the constructor or the setters.
 */
package com.obrovik.usdk.bean;

/**
 * Result of a tag authentication: the reader's code (0 on success), the random challenge sent and
 * the tag's response, both in hex.
 */
public class AuthRes {
	private int code;
	private String random;
	private String response;

	/**
	 * Values are stored as given; nothing checks that code agrees with whether random and response
	 * are present.
	 */
	public AuthRes(int code, String random, String response) {
		this.code = code;
		this.random = random;
		this.response = response;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
