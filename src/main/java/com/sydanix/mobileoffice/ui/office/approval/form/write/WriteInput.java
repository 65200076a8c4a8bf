/*
 * Base for form inputs that take user entry. It keeps the latest invalid message and declares the
 * hooks each input implements to show the required marker, validate, name the view to shake and
 * toggle editability. validate simply delegates to onValidate.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.view.View;

import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;

public abstract class WriteInput extends FormInput {

	private String mInvalidMsg;

	public WriteInput(Context context) {
		super(context);
	}
	public WriteInput(Context context, Boolean isEdit) {
		super(context,isEdit);
	}
	
	/**
	 * 验证当前控件的输入
	 */
	public boolean validate() {
		// Passes the element held in the inherited mEle field. The message is never reset here, so
		// it keeps the text from the last failed check.
		return onValidate(mEle);
	}

	public String getInvalidMsg() {
		return mInvalidMsg;
	}

	public void setInvalidMsg(String invalidMsg) {
		this.mInvalidMsg = invalidMsg;
	}

	/**
	 * 是否必填项，如果未填写，需要显示的效果
	 */
	public abstract void showMust();

	/**
	 * 自定义的验证方法,返回验证结果，并且给mInvalidMsg赋值
	 */
	public abstract boolean onValidate(FormTplEle ele);

	/**
	 * 返回当验证无效的时候，需要抖动的控件的View
	 */
	public abstract View getInvalidShakeView();

	/**
	 * 设置是否可编辑
	 * 
	 * @param editable
	 */
	public abstract void setEdiatble(boolean editable);

}
