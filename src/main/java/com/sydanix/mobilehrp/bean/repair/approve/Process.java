/*
 * Plain data holder for one approval record: reality_totalPrice and the verify_state, verify_time,
 * verify_result, verify_user_name and verify_state_str values, all Strings with paired getters and
 * setters. No setter validates or converts, so each field starts null and takes any text,
 * including null.
 */
package com.sydanix.mobilehrp.bean.repair.approve;

public class Process {
	/**
	 * Held as text, so no number parsing or rounding happens here; callers that need arithmetic
	 * must parse it themselves.
	 */
	private String reality_totalPrice;
	private String verify_state;
	private String verify_time;
	private String verify_result;
	private String verify_user_name;
	private String verify_state_str;
	
	public String getVerify_state_str() {
		return verify_state_str;
	}
	public void setVerify_state_str(String verify_state_str) {
		this.verify_state_str = verify_state_str;
	}
	public String getVerify_user_name() {
		return verify_user_name;
	}
	public void setVerify_user_name(String verify_user_name) {
		this.verify_user_name = verify_user_name;
	}
	public String getReality_totalPrice() {
		return reality_totalPrice;
	}
	public void setReality_totalPrice(String reality_totalPrice) {
		this.reality_totalPrice = reality_totalPrice;
	}
	public String getVerify_state() {
		return verify_state;
	}
	public void setVerify_state(String verify_state) {
		this.verify_state = verify_state;
	}
	public String getVerify_time() {
		return verify_time;
	}
	public void setVerify_time(String verify_time) {
		this.verify_time = verify_time;
	}
	public String getVerify_result() {
		return verify_result;
	}
	public void setVerify_result(String verify_result) {
		this.verify_result = verify_result;
	}
}
