/*
 * Carries one option of a choice-type form field as a key/text pair that can be passed through
 * Parcels and Intents. Equality and hashing look only at value, so two items that differ only in
 * text collapse into one entry in sets, maps and list lookups.
 */
package com.sydanix.mobileoffice.ui.office.approval.form;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择型表单元素的一项：value 为键（如员工标识），text 为显示的名称；两项的 value 相同即为同一项
 */
public class ValueItem implements Parcelable {

	private String value;
	private String text;

	public ValueItem(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ValueItem)) {
			return false;
		}
		String v = ((ValueItem) o).value;
		// A null value equals only another null value; text is never compared.
		return value == null ? v == null : value.equals(v);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value + ":" + text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeString(text);
	}

	public static final Creator<ValueItem> CREATOR = new Creator<ValueItem>() {
		@Override
		public ValueItem createFromParcel(Parcel in) {
			// Reads the two strings in the order writeToParcel wrote them, value first and then
			// text.
			return new ValueItem(in.readString(), in.readString());
		}

		@Override
		public ValueItem[] newArray(int size) {
			return new ValueItem[size];
		}
	};
}
