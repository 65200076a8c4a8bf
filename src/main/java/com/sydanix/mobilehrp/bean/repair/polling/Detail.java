/*
 * Data holder for one inspection entry: inspect_guid, inspect_code, baoyang_manager_name,
 * create_time and create_user_name, all Strings with plain getters and setters. create_time is
 * kept as text, so no date parsing or time-zone handling happens here, and every field stays null
 * until its setter runs.
 */
package com.sydanix.mobilehrp.bean.repair.polling;

public class Detail {
	private String inspect_guid;
	private String baoyang_manager_name;
	private String inspect_code;
	private String create_time;
	private String create_user_name;
	
	public String getCreate_user_name() {
		return create_user_name;
	}
	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getBaoyang_manager_name() {
		return baoyang_manager_name;
	}
	public void setBaoyang_manager_name(String baoyang_manager_name) {
		this.baoyang_manager_name = baoyang_manager_name;
	}
	public String getInspect_code() {
		return inspect_code;
	}
	public void setInspect_code(String inspect_code) {
		this.inspect_code = inspect_code;
	}

	public String getInspect_guid() {
		return inspect_guid;
	}
	public void setInspect_guid(String inspect_guid) {
		this.inspect_guid = inspect_guid;
	}


}
