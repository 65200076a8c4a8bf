/*
 * Attachment field built around a GridView of pictures that the caller fills through getPicEle.
 * onCreateView picks an edit or read layout and records the edit flag. onCreatedView binds the
 * title, required marker, grid and icon. initView sets the icon and title and shows the marker for
 * required fields in edit mode. onValidate rejects a required field whose grid holds no attachment
 * cell, and the text accessors return empty or null, so the input carries no text value of its
 * own.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;

public class FileInput extends WriteInput {

    protected TextView mTitleTv;
    protected TextView tvMust;
    protected ImageView mIconIv;
    protected GridView mInputGv;

    private LayoutInflater mLayoutInflater;
    private Boolean isEdit;

    public FileInput(Context context) {
        super(context);
    }

    public FileInput(Context context, Boolean isEdit) {
        super(context, isEdit);
    }

    @Override
    public View onCreateView() {
        // The no-argument variant always uses the edit layout, so the flag is set to match.
        isEdit = true;
        mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.form_input_file, null, false);
        return view;
    }

    @Override
    public View onCreateView(Boolean isEdit) {
        // Kept for initView and onValidate, which unbox it; one onCreateView variant must run
        // first, or the null Boolean throws.
        this.isEdit = isEdit;
        mLayoutInflater = LayoutInflater.from(getContext());
        View view;
        if (isEdit){
            view = mLayoutInflater.inflate(R.layout.form_input_file, null, false);
        }else{
            view = mLayoutInflater.inflate(R.layout.form_input_file_read, null, false);
        }
        return view;
    }

    @Override
    public void onCreatedView(View view) {

        mTitleTv = (TextView) view.findViewById(R.id.title_tv);
        tvMust = (TextView) view.findViewById(R.id.tv_must);
        mInputGv = (GridView) view.findViewById(R.id.input_gv);
        mIconIv = (ImageView) view.findViewById(R.id.icon_iv);

    }

    @Override
    public void onCreatedView(View view, Boolean isEdit) {
        mTitleTv = (TextView) view.findViewById(R.id.title_tv);
        tvMust = (TextView) view.findViewById(R.id.tv_must);
        mInputGv = (GridView) view.findViewById(R.id.input_gv);
        mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
    }

    @Override
    public boolean onValidate(FormTplEle ele) {

        if (ele.isRequired()) {
            // The must marker is only shown in edit mode.
            if(this.isEdit) {
                tvMust.setVisibility(View.VISIBLE);
            }
            // 照片墙的最后一格是新增按钮：只有这一格时还没有附件
            if (mInputGv.getAdapter() == null || mInputGv.getAdapter().getCount() <= 1) {
                setInvalidMsg(getContext().getString(R.string.warn_empty_field, ele.getTitle()));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the title as the view to flag on failed validation.
     */
    @Override
    public View getInvalidShakeView() {
        return mTitleTv;
    }

    @Override
    public void setEdiatble(boolean editable) {

    }

    @Override
    public void showMust() {

    }

    @Override
    public GridView getPicEle() {
        return mInputGv;
    }

    @Override
    public String getRealValue() {
        return null;
    }

    @Override
    public void initView(FormTplEle ele) {

        Integer labelIcon = FormInputBuilder.getLabelIcon(ele.getLabelIcon());
        mIconIv.setImageResource(labelIcon);

        mTitleTv.setText(ele.getTitle());

        if (ele.isRequired()) {
            if(this.isEdit){
                tvMust.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setRealValue(String value) {


    }

    @Override
    public String getValue() {
        // Returns an empty string rather than null.
        return "";
    }

    @Override
    public void setValue(String value) {


    }

}
