/*
 * A form field for free text that shows a title, an icon, a required-field marker and an EditText.
 * The field is built from one of two layouts, editable or read-only. onCreateView records the mode
 * in isEdit, and onValidate and initView read it later, so one of the onCreateView overloads has
 * to run before either of them. The field's value is simply the EditText's text.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;

public class MultiEditText extends WriteInput {
	
	protected TextView mTitleTv;
	
	protected ImageView mIconIv;
	
	protected EditText mInputEt;
	
	protected TextView tvMust;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Only the onCreateView overloads set this. It stays null until one of them runs, and unboxing
	 * a null Boolean in onValidate or initView would throw a NullPointerException.
	 */
	private Boolean isEdit;

	public MultiEditText(Context context) {
		super(context);
	}
	
	public MultiEditText(Context context, Boolean isEdit) {
		super(context, isEdit);
	}

	@Override
	public View onCreateView() {
		// The no-argument variant always treats the field as editable.
		this.isEdit = true;
		mLayoutInflater = LayoutInflater.from(getContext());
		View view = mLayoutInflater.inflate(R.layout.form_input_multi_edit_text, null, false);
		return view;
	}
	
	@Override
	public View onCreateView(Boolean isEdit) {
		this.isEdit = isEdit;
		mLayoutInflater = LayoutInflater.from(getContext());
		View view = null;
		// Both layouts are expected to define the ids that onCreatedView looks up, because each
		// lookup is cast and used without a null check.
		if (isEdit) {
			view = mLayoutInflater.inflate(R.layout.form_input_multi_edit_text, null, false);
		} else {
			view = mLayoutInflater.inflate(R.layout.form_input_multi_edit_text_read, null, false);
		}
		return view;
	}

	@Override
	public void onCreatedView(View view) {
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		tvMust = (TextView) view.findViewById(R.id.tv_must);
		mInputEt = (EditText) view.findViewById(R.id.input_et);
		mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
	}

	@Override
	public void onCreatedView(View view, Boolean isEdit) {
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		tvMust = (TextView) view.findViewById(R.id.tv_must);
		mInputEt = (EditText) view.findViewById(R.id.input_et);
		mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
		
		// In read mode the EditText is disabled, not hidden, so getValue still returns whatever
		// setValue put there.
		if (!isEdit) {
			mInputEt.setEnabled(false);
		}
	}
	
	@Override
	public boolean onValidate(FormTplEle ele) {
		// Only required fields are checked, so an optional field is valid even when it is empty.
		if (ele.isRequired()) {
			if (isEdit) {
				tvMust.setVisibility(View.VISIBLE);
			}
			// TextUtils.isEmpty checks only for zero length, so text of two spaces counts as
			// filled.
			if (TextUtils.isEmpty(mInputEt.getText().toString())) {
				setInvalidMsg(getContext().getString(R.string.warn_empty_field, ele.getTitle()));
				return false;
			}
		}
		return true;
	}

	@Override
	public View getInvalidShakeView() {
		return mInputEt;
	}

	@Override
	public void setEdiatble(boolean ediatble) {
		// Only clickability changes here; the EditText's enabled state is left as it is.
		mInputEt.setClickable(ediatble);
	}

	@Override
	public String getValue() {
		return mInputEt.getText().toString();
	}

	@Override
	public void setValue(String value) {
		mInputEt.setText(value);
	}

	@Override
	public GridView getPicEle() {
		return null;
	}

	@Override
	public void initView(FormTplEle ele) {
		// The Integer result is unboxed by setImageResource, so a null from getLabelIcon would
		// throw.
		Integer iconRes = FormInputBuilder.getLabelIcon(ele.getLabelIcon());
		mIconIv.setImageResource(iconRes);
		mTitleTv.setText(ele.getTitle());
		if (ele.isRequired() && isEdit) {
			tvMust.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public String getRealValue() {
		// This field keeps no separate underlying value: getRealValue returns null and
		// setRealValue ignores its argument.
		return null;
	}

	@Override
	public void setRealValue(String value) {
		
	}

	@Override
	public void showMust() {
		
	}
	
}
