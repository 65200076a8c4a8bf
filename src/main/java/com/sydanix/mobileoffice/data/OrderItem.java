/*
 * One bookable time slot of a meeting room: its start and end text, subject, applicant, a status
 * code and a checked int. The status can be set but is read back only through hasOrdered and
 * isOpen, which compare it with the STATUS constants. The class is Parcelable, so a slot can pass
 * between Android components through Intents or Bundles.
 */
package com.sydanix.mobileoffice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议室某天的一个预订时段；status：0 不开放，1 开放可预订，2 已被预订
 */
public class OrderItem implements Parcelable {

	public static final int STATUS_CLOSE = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_ORDERED = 2;

	private String opId;
	private String startTime;
	private String endTime;
	private String subject;
	private String applyer;
	private int status;
	/**
	 * Stored as an int and passed through the parcel unchanged; nothing in this class interprets
	 * its value.
	 */
	private int checked;

	public OrderItem() {
	}

	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getApplyer() {
		return applyer;
	}
	public void setApplyer(String applyer) {
		this.applyer = applyer;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getChecked() {
		return checked;
	}
	public void setChecked(int checked) {
		this.checked = checked;
	}

	/**
	 * A status of STATUS_CLOSE, or any value other than 1 or 2, makes both this and isOpen return
	 * false.
	 */
	public boolean hasOrdered() {
		return status == STATUS_ORDERED;
	}

	public boolean isOpen() {
		return status == STATUS_OPEN;
	}

	@Override
	public String toString() {
		// Renders a slot as, for example, 09:00~10:00; a null end time appears as the text null.
		return startTime + "~" + endTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(opId);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(subject);
		dest.writeString(applyer);
		dest.writeInt(status);
		dest.writeInt(checked);
	}

	protected OrderItem(Parcel in) {
		opId = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		subject = in.readString();
		applyer = in.readString();
		status = in.readInt();
		checked = in.readInt();
	}

	public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
		@Override
		public OrderItem createFromParcel(Parcel in) {
			return new OrderItem(in);
		}

		@Override
		public OrderItem[] newArray(int size) {
			return new OrderItem[size];
		}
	};
}
