/*
 * Approver record with plain accessors, passable between components as a Parcelable and copyable
 * with clone. writeToParcel and the Parcel constructor move the six strings in one fixed order,
 * and CREATOR rebuilds instances from a parcel.
 */
package com.sydanix.mobileoffice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 审批人（审批通讯录中的一人）；index 为其在审批链中的位置文字
 */
public class Approver implements Parcelable, Cloneable {

	private String employeeId;
	private String name;
	private String deptName;
	private String jobTitle;
	private String iconUrl;
	private String index;

	public Approver() {
	}

	public String getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor; a new field goes into both at the same
		// position.
		dest.writeString(employeeId);
		dest.writeString(name);
		dest.writeString(deptName);
		dest.writeString(jobTitle);
		dest.writeString(iconUrl);
		dest.writeString(index);
	}

	protected Approver(Parcel in) {
		employeeId = in.readString();
		name = in.readString();
		deptName = in.readString();
		jobTitle = in.readString();
		iconUrl = in.readString();
		index = in.readString();
	}

	/**
	 * Android's parceling looks up this public static field by name to recreate instances.
	 */
	public static final Creator<Approver> CREATOR = new Creator<Approver>() {
		@Override
		public Approver createFromParcel(Parcel in) {
			return new Approver(in);
		}

		@Override
		public Approver[] newArray(int size) {
			return new Approver[size];
		}
	};
}
