/*
 * One option of a single-choice element: its display name, its stored value and the id of the
 * related element. All three are read-only here.
 */
package com.sydanix.mobileoffice.data;

/**
 * 单选表单元素的一个选项；relativeElementId 为选中后显示的关联元素
 */
public class FormTplEleItem {

	private String name;
	private String value;
	private String relativeElementId;

	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public String getRelativeElementId() {
		return relativeElementId;
	}
}
