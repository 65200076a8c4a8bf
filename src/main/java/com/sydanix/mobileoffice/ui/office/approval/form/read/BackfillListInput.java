/*
 * Read-only list field. onCreateView inflates form_input_list and keeps its inner container,
 * onCreatedView binds the title and icon, and initView sets both and then adds one text row per
 * template value. The value accessors return null and the setters ignore their input, so the rows
 * change only through initView.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.read;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;

import java.util.List;

public class BackfillListInput extends ReadInput {

    private LayoutInflater mLayoutInflater;

    protected TextView mTitleTv;
    protected ImageView mIconIv;

    private LinearLayout mInnerContainer;

    public BackfillListInput(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.form_input_list, null, false);
        mInnerContainer = (LinearLayout) view.findViewById(R.id.inner_container);
        return view;
    }

    @Override
    public void onCreatedView(View view) {

        mTitleTv = (TextView) view.findViewById(R.id.title_tv);

        mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
    }

    @Override
    public void initView(FormTplEle ele) {

        // Uses the same label-icon lookup as the text inputs; the icon view must already have been
        // bound by onCreatedView.
        Integer labelIcon = FormInputBuilder.getLabelIcon(ele.getLabelIcon());
        mIconIv.setImageResource(labelIcon);

        mTitleTv.setText(ele.getTitle());

        // Cleared so that calling initView again replaces the rows instead of adding duplicates.
        mInnerContainer.removeAllViews();

        // getValues must not be null; an empty list leaves the container empty. Each row wraps its
        // content at 15sp in the main text colour.
        List<String> values = ele.getValues();
        for (String value : values) {
            TextView valueTv = new TextView(getContext());
            valueTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            valueTv.setText(value);
            valueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            valueTv.setTextColor(getContext().getResources().getColor(R.color.main_text));

            mInnerContainer.addView(valueTv);
        }
    }

    @Override
    public String getRealValue() {
        return null;
    }

    @Override
    public void setRealValue(String value) {

    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {

    }

    /**
     * This field has no picture grid.
     */
    @Override
    public GridView getPicEle() {
        return null;
    }

}
