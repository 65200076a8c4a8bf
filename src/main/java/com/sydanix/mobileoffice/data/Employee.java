/*
 * Parcelable record of a user's post in one organisation: identity, organisation, personal and job
 * details, a messaging account, and several linked ids. writeToParcel and the Parcel constructor
 * move all thirty fields in one fixed order with typed calls, so the two lists must stay aligned
 * field by field and type by type. Unlike Approver it has no clone.
 */
package com.sydanix.mobileoffice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 员工（用户在某个组织中的岗位）
 */
public class Employee implements Parcelable {
	private String opId;
	private String name;
	private String im;
	private String imPwd;
	private String orgId;
	private String orgIconUrl;
	private String orgName;
	private String orgNum;
	/**
	 * orgInterfaceType, salaryPwdSwitch, isElas, sex, jobStatus, education and childNum are ints
	 * that default to 0; their code values are not defined here.
	 */
	private int orgInterfaceType;
	private int salaryPwdSwitch;
	private int isElas;
	private int sex;
	/**
	 * birthday and jobDate are longs that default to 0 when unset.
	 */
	private long birthday;
	private String phone;
	private String email;
	private String deptName;
	private String jobNum;
	private String jobTitle;
	private int jobStatus;
	private long jobDate;
	private int education;
	private int childNum;
	private String emergencyContact;
	private String emergencyContactPhone;
	private String modelContact;
	private String modelAttendance;
	private String hrpId;
	private String hrpUnitId;
	private String defaultHrpUnitId;
	private String userIconUrl;

	/**
	 * Leaves every field at its default until setters fill it.
	 */
	public Employee() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A missing or reordered read shifts every
	 * later field, e.g. reading orgInterfaceType as a string would consume the int slot and
	 * misalign all later values.
	 */
	protected Employee(Parcel in) {
		opId = in.readString();
		name = in.readString();
		im = in.readString();
		imPwd = in.readString();
		orgId = in.readString();
		orgIconUrl = in.readString();
		orgName = in.readString();
		orgNum = in.readString();
		// Four ints, then a long, mirroring writeInt four times and then writeLong.
		orgInterfaceType = in.readInt();
		salaryPwdSwitch = in.readInt();
		isElas = in.readInt();
		sex = in.readInt();
		birthday = in.readLong();
		phone = in.readString();
		email = in.readString();
		deptName = in.readString();
		jobNum = in.readString();
		jobTitle = in.readString();
		// An int, a long and then two ints, matching jobStatus, jobDate, education and childNum on
		// the write side.
		jobStatus = in.readInt();
		jobDate = in.readLong();
		education = in.readInt();
		childNum = in.readInt();
		emergencyContact = in.readString();
		emergencyContactPhone = in.readString();
		modelContact = in.readString();
		modelAttendance = in.readString();
		hrpId = in.readString();
		hrpUnitId = in.readString();
		defaultHrpUnitId = in.readString();
		// The last slot; a field added at the end of writeToParcel must be read here, after this
		// one.
		userIconUrl = in.readString();
	}

	/**
	 * Android's parceling looks up this public static field by name to rebuild instances.
	 */
	public static final Creator<Employee> CREATOR = new Creator<Employee>() {
		@Override
		public Employee createFromParcel(Parcel in) {
			return new Employee(in);
		}

		@Override
		public Employee[] newArray(int size) {
			return new Employee[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings survive the round trip, since writeString records null and readString
		// returns it.
		dest.writeString(opId);
		dest.writeString(name);
		dest.writeString(im);
		dest.writeString(imPwd);
		dest.writeString(orgId);
		dest.writeString(orgIconUrl);
		dest.writeString(orgName);
		dest.writeString(orgNum);
		// Ints and longs go through their own typed calls, so a field's type must match on both
		// sides.
		dest.writeInt(orgInterfaceType);
		dest.writeInt(salaryPwdSwitch);
		dest.writeInt(isElas);
		dest.writeInt(sex);
		dest.writeLong(birthday);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(deptName);
		dest.writeString(jobNum);
		dest.writeString(jobTitle);
		dest.writeInt(jobStatus);
		dest.writeLong(jobDate);
		dest.writeInt(education);
		dest.writeInt(childNum);
		// The tail of strings runs from emergencyContact to userIconUrl, mirroring the
		// constructor's final reads.
		dest.writeString(emergencyContact);
		dest.writeString(emergencyContactPhone);
		dest.writeString(modelContact);
		dest.writeString(modelAttendance);
		dest.writeString(hrpId);
		dest.writeString(hrpUnitId);
		dest.writeString(defaultHrpUnitId);
		// The last slot; any new field appended after it must also be read last in the Parcel
		// constructor.
		dest.writeString(userIconUrl);
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getImPwd() {
		return imPwd;
	}

	public void setImPwd(String imPwd) {
		this.imPwd = imPwd;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgIconUrl() {
		return orgIconUrl;
	}

	public void setOrgIconUrl(String orgIconUrl) {
		this.orgIconUrl = orgIconUrl;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgNum() {
		return orgNum;
	}

	public void setOrgNum(String orgNum) {
		this.orgNum = orgNum;
	}

	public int getOrgInterfaceType() {
		return orgInterfaceType;
	}

	public void setOrgInterfaceType(int orgInterfaceType) {
		this.orgInterfaceType = orgInterfaceType;
	}

	public int getSalaryPwdSwitch() {
		return salaryPwdSwitch;
	}

	public void setSalaryPwdSwitch(int salaryPwdSwitch) {
		this.salaryPwdSwitch = salaryPwdSwitch;
	}

	public int getIsElas() {
		return isElas;
	}

	public void setIsElas(int isElas) {
		this.isElas = isElas;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getJobNum() {
		return jobNum;
	}

	public void setJobNum(String jobNum) {
		this.jobNum = jobNum;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public int getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(int jobStatus) {
		this.jobStatus = jobStatus;
	}

	public long getJobDate() {
		return jobDate;
	}

	public void setJobDate(long jobDate) {
		this.jobDate = jobDate;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public int getChildNum() {
		return childNum;
	}

	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}

	public String getEmergencyContact() {
		return emergencyContact;
	}

	public void setEmergencyContact(String emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

	public String getEmergencyContactPhone() {
		return emergencyContactPhone;
	}

	public void setEmergencyContactPhone(String emergencyContactPhone) {
		this.emergencyContactPhone = emergencyContactPhone;
	}

	public String getModelContact() {
		return modelContact;
	}

	public void setModelContact(String modelContact) {
		this.modelContact = modelContact;
	}

	public String getModelAttendance() {
		return modelAttendance;
	}

	public void setModelAttendance(String modelAttendance) {
		this.modelAttendance = modelAttendance;
	}

	public String getHrpId() {
		return hrpId;
	}

	public void setHrpId(String hrpId) {
		this.hrpId = hrpId;
	}

	public String getHrpUnitId() {
		return hrpUnitId;
	}

	public void setHrpUnitId(String hrpUnitId) {
		this.hrpUnitId = hrpUnitId;
	}

	public String getDefaultHrpUnitId() {
		return defaultHrpUnitId;
	}

	public void setDefaultHrpUnitId(String defaultHrpUnitId) {
		this.defaultHrpUnitId = defaultHrpUnitId;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}
}
