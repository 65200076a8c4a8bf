/*
 * Multi-select field whose choices come from another activity, where a click on the chooser starts
 * the active-input request. updateValueItems replaces the chosen list. It rebuilds one green chip
 * per item in a right-aligned FluidLayout, stores the list in both the template element and a
 * field, and shows the count. onValidate checks the element's list when the field is required. The
 * string value methods return null, so the choice is reached through getItems or the element.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sydanix.corelib.widget.fluidlayout.FluidLayout;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.ValueItem;

import java.util.List;

public class ItemChooseListInput extends ActiveWriteInput {

    private LayoutInflater mLayoutInflater;

    private View mChooser;
    private TextView mCountTv;
    private FluidLayout mContainer;
    private TextView tvMust;

    private List<ValueItem> items;

    public ItemChooseListInput(Activity activity) {
        super(activity);
    }

    @Override
    public View onCreateView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.form_input_item_choose, null, false);
        return view;
    }

    @Override
    public void onCreatedView(View view) {

        mChooser = view.findViewById(R.id.chooser);

        mContainer = (FluidLayout) view.findViewById(R.id.inner_container);
        // Right and vertical-centre gravity keeps the chips lined up at the right edge.
        mContainer.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        mCountTv = (TextView) view.findViewById(R.id.count_tv);

        tvMust = (TextView) view.findViewById(R.id.tv_must);
    }

    @Override
    public boolean onValidate(FormTplEle ele) {

        if (ele.isRequired()) {
            tvMust.setVisibility(View.VISIBLE);
            // Reads the list that updateValueItems stored with setItems; a null list throws here.
            if (ele.getItems().size() == 0) {
                setInvalidMsg(getContext().getString(R.string.warn_empty_field, ele.getTitle()));
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public View getInvalidShakeView() {
        return mChooser;
    }

    @Override
    public View getClickActiveView() {
        // ActiveWriteInput attaches the launch click to this same chooser view.
        return mChooser;
    }

    @Override
    public void setEdiatble(boolean editable) {

    }

    @Override
    public void showMust() {

    }

    @Override
    public GridView getPicEle() {
        return null;
    }

    @Override
    public void initView(FormTplEle ele) {

        // updateValueItems reads getFormTplEle(), so the element must already be attached when
        // initView runs.
        updateValueItems(ele.getItems());

        if (ele.isRequired()) {
            tvMust.setVisibility(View.VISIBLE);
        }

    }

    public void updateValueItems(List<ValueItem> items) {

        // Cleared first so repeated updates replace the chips instead of appending.
        mContainer.removeAllViews();

        getFormTplEle().setItems(items);

        for (ValueItem item : items) {

            TextView chooseTv = new TextView(getContext());
            chooseTv.setText(item.getText());
            // Each chip's tag carries the item's value, while its text shows the display text.
            chooseTv.setTag(item.getValue());

            // getDimension returns pixels, so the size is applied in PX to avoid scaling it twice.
            chooseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                    R.dimen.textsize_26px));
            chooseTv.setBackgroundResource(R.drawable.shape_green_item);
            chooseTv.setTextColor(Color.WHITE);

            FluidLayout.LayoutParams chooseTvParams = new FluidLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            chooseTvParams.setMargins(10,10,10,10);
           mContainer.addView(chooseTv, chooseTvParams);
        }

        // Example: three items give the label 已选择3人, and an empty list gives 已选择0人.
        mCountTv.setText("已选择" + items.size() + "人");

        // This field stays null until the first update, so getItems returns null before then.
        this.items = items;
    }


    public List<ValueItem> getItems() {

        return items;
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

}
