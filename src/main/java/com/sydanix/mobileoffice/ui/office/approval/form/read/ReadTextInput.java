/*
 * Shared base for read-only single-text fields. It inflates an edit or read layout and binds the
 * icon, title and text views. In initView it sets the label icon and title, then calls the
 * subclass hook initValue to fill the text. setValue later overwrites that text, so a subclass's
 * initial value lasts only until a caller sets one.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;

public abstract class ReadTextInput extends ReadInput {

    private LayoutInflater mLayoutInflater;

    protected ImageView mIconIv;
    protected TextView mTitleTv;
    protected TextView mInputTv;
    private Boolean isEdit;
    public ReadTextInput(Context context) {
        super(context);
    }

    public ReadTextInput(Context context, Boolean isEdit) {
        super(context, isEdit);
    }

    @Override
    public View onCreateView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.form_input_read_text, null, false);

        return view;
    }

    @Override
    public View onCreateView(Boolean isEdit) {
        mLayoutInflater = LayoutInflater.from(getContext());
        View view ;
        // The isEdit flag picks between two layouts; both must contain icon_iv, title_tv and
        // input_tv, because onCreatedView binds the same ids either way.
        if(isEdit){
            view = mLayoutInflater.inflate(R.layout.form_input_read_text, null, false);
        }else{
            view = mLayoutInflater.inflate(R.layout.form_input_read_text_read, null, false);
        }

        return view;
    }

    @Override
    public void onCreatedView(View view) {

        mIconIv = (ImageView) view.findViewById(R.id.icon_iv);

        mTitleTv = (TextView) view.findViewById(R.id.title_tv);

        mInputTv = (TextView) view.findViewById(R.id.input_tv);
    }

    @Override
    public void onCreatedView(View view, Boolean isEdit) {
        mIconIv = (ImageView) view.findViewById(R.id.icon_iv);

        mTitleTv = (TextView) view.findViewById(R.id.title_tv);

        mInputTv = (TextView) view.findViewById(R.id.input_tv);
    }

    /**
     * Uses the views bound in onCreatedView, so it must run after it; otherwise mIconIv is still
     * null.
     */
    @Override
    public void initView(FormTplEle ele) {

        Integer labelIcon = FormInputBuilder.getLabelIcon(ele.getLabelIcon());
        mIconIv.setImageResource(labelIcon);

        mTitleTv.setText(ele.getTitle());

        initValue();
    }

    @Override
    public void setValue(String value) {
        mInputTv.setText(value);
    }


    /**
     * Each subclass supplies its starting text here; it runs once per initView call.
     */
    public abstract void initValue();

}
