/*
 * Holds one repair worker's name, identifiers, group and order counts as Strings. Each is exposed
 * through a getter and setter that store and return the value without checks, and fields never set
 * read back as null.
 */
package com.sydanix.mobilehrp.bean.repair.apply;

public class Person {
	private String truename;
	private String user_guid;
	/**
	 * The three count fields are text and are set independently. Nothing in the class ties
	 * repair_count_all to repair_count_no or repair_count_yes, so a caller changing one must
	 * update the others itself.
	 */
	private String repair_count_no;
	private String repair_count_yes;
	private String repair_count_all;
	/**
	 * A flag held as a String, so it is tested by string comparison and may be null.
	 */
	private String is_fuzeren;
	private String repair_group_id;
	/**
	 * Separate from user_guid. Each has its own accessor, and neither is filled from the other.
	 */
	private String userid;
	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public String getUser_guid() {
		return user_guid;
	}
	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}
	public String getRepair_count_no() {
		return repair_count_no;
	}
	public void setRepair_count_no(String repair_count_no) {
		this.repair_count_no = repair_count_no;
	}
	public String getRepair_count_yes() {
		return repair_count_yes;
	}
	public void setRepair_count_yes(String repair_count_yes) {
		this.repair_count_yes = repair_count_yes;
	}
	public String getRepair_count_all() {
		return repair_count_all;
	}
	public void setRepair_count_all(String repair_count_all) {
		this.repair_count_all = repair_count_all;
	}
	public String getIs_fuzeren() {
		return is_fuzeren;
	}
	public void setIs_fuzeren(String is_fuzeren) {
		this.is_fuzeren = is_fuzeren;
	}
	public String getRepair_group_id() {
		return repair_group_id;
	}
	public void setRepair_group_id(String repair_group_id) {
		this.repair_group_id = repair_group_id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
}
