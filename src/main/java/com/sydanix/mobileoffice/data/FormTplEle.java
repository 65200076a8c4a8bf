/*
 * Describes one element of a form template as parsed from JSON: its texts, its category and type,
 * its ordering, its required and visible flags, and its option items and values. Besides the
 * parsed data, it carries three UI-side references: the built FormInput, an ActiveWriteInput and
 * an InputActiveChannel. One object thus links the template data to the views made from it. The
 * getters hand out the live lists, so a caller that changes them changes this element.
 */
package com.sydanix.mobileoffice.data;

import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.InputActiveChannel;
import com.sydanix.mobileoffice.ui.office.approval.form.ValueItem;
import com.sydanix.mobileoffice.ui.office.approval.form.write.ActiveWriteInput;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单模板元素：category 0 标签，1 输入项；type 见 FormInputBuilder
 */
public class FormTplEle {

	private String opId;
	private String title;
	private String hint;
	private String labelIcon;
	private String data01;
	private String data02;
	private String data03;
	private String defaultValue;
	private int category;
	private int type;
	private int sort;
	/**
	 * When 1, ApplyInputNewActivity adds a blank 10dp spacer view above this element's input
	 * before building it.
	 */
	private int cut;
	private boolean required;
	/**
	 * When false, the built view is still added to the form but set to GONE. Its value is
	 * therefore still validated if it is a WriteInput, and still sent in the form JSON.
	 */
	private boolean show;
	/**
	 * Both lists start empty rather than null, so a fresh element can be iterated without a null
	 * check; setItems may still replace the list with null.
	 */
	private List<ValueItem> items = new ArrayList<ValueItem>();
	private List<String> values = new ArrayList<String>();
	/**
	 * These three stay null until their setters are called.
	 */
	private FormInput formInput;
	private ActiveWriteInput activeWriteInput;
	private InputActiveChannel inputActiveChannel;

	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getLabelIcon() {
		return labelIcon;
	}
	public void setLabelIcon(String labelIcon) {
		this.labelIcon = labelIcon;
	}
	public String getData01() {
		return data01;
	}
	public void setData01(String data01) {
		this.data01 = data01;
	}
	public void setData02(String data02) {
		this.data02 = data02;
	}
	public void setData03(String data03) {
		this.data03 = data03;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getCut() {
		return cut;
	}
	public void setCut(int cut) {
		this.cut = cut;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public List<ValueItem> getItems() {
		return items;
	}
	public void setItems(List<ValueItem> items) {
		this.items = items;
	}
	public List<String> getValues() {
		return values;
	}
	public FormInput getFormInput() {
		return formInput;
	}
	public void setFormInput(FormInput formInput) {
		this.formInput = formInput;
	}
	public ActiveWriteInput getActiveWriteInput() {
		return activeWriteInput;
	}
	public void setActiveWriteInput(ActiveWriteInput activeWriteInput) {
		this.activeWriteInput = activeWriteInput;
	}
	public InputActiveChannel getInputActiveChannel() {
		return inputActiveChannel;
	}
	public void setInputActiveChannel(InputActiveChannel inputActiveChannel) {
		this.inputActiveChannel = inputActiveChannel;
	}
}
