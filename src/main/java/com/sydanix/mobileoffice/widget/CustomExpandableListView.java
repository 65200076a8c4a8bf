package com.sydanix.mobileoffice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list take as much height as it needs so all items are shown
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911,
                MeasureSpec.AT_MOST);
        // Only the height spec is replaced. The bound must fit in MeasureSpec's size bits, or it
        // would spill into the mode bits.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
