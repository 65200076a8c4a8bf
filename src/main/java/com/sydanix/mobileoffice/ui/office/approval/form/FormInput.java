/*
 * Base for one form field. The constructor creates the field's view through onCreateView and
 * passes it to onCreatedView, using the editStatus variants when that flag is given. Later,
 * setFormTplEle binds a template element, links the element and view back to this input, and lets
 * the subclass fill the view through initView. Subclasses also read and write the shown and real
 * values.
 */
package com.sydanix.mobileoffice.ui.office.approval.form;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;

/**
 * 表单元素抽象父类
 * 
 * @Package com.sydanix.mobileoffice.ui.office.approval.form
 * 
 */
public abstract class FormInput {

	private Context mContext;
	private View mFormInputView;
	protected FormTplEle mEle;

	public FormInput(Context context) {
		mContext = context;
		// init calls overridable methods from this constructor, so subclass field initializers
		// have not yet run when onCreateView executes.
		init();
	}

	public FormInput(Context context, Boolean editStatus) {
		mContext = context;
		init(editStatus);
	}

	public Context getContext() {
		return mContext;
	}

	public void init() {
		mFormInputView = onCreateView();
		onCreatedView(mFormInputView);
	}

	public void init(Boolean editStatus) {
		mFormInputView = onCreateView(editStatus);
		onCreatedView(mFormInputView, editStatus);
	}

	public View onCreateView() {
		return null;
	}

	public View onCreateView(Boolean editStatus) {
		return null;
	}

	public void onCreatedView(View inputView) {
	}

	public void onCreatedView(View inputView, Boolean editStatus) {
	}

	/**
	 * 提供初始化表单模板元素
	 */
	public void setFormTplEle(FormTplEle ele) {
		mEle = ele;
		mEle.setFormInput(this);
		mFormInputView.setTag(R.id.input, this);
		initView(mEle);
	}

	/**
	 * 初始化表单元素View
	 */
	public abstract void initView(FormTplEle ele);

	public View getFormInputView() {
		return mFormInputView;
	}

	public FormTplEle getFormTplEle() {
		return mEle;
	}

	public abstract String getValue();

	public abstract String getRealValue();

	public abstract GridView getPicEle();

	public abstract void setValue(String value);

	public abstract void setRealValue(String value);

}
