/*
 * Shows a title-less, cancelable dialog offering two categories, apply and approval, and reports
 * the tapped one to an optional listener. Every constructor builds the views, so a listener can be
 * set any time before a tap.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.sydanix.mobileoffice.R;

public class CategoryChooseDialog extends Dialog {

    /**
     * Each row pairs a type code with its label string resource; row 0 is sent for the apply entry
     * and row 1 for the approval entry.
     */
    public static final int[][] ITEMS = new int[][]{
            {0, R.string.my_apply},
            {1, R.string.my_approval}};

    private View mMyApplyLL;
    private View mMyApprovalLL;

    private CategoryChooseListener mCategoryChooseListener;

    public CategoryChooseDialog(Context context) {
        super(context);
        initViews();
    }

    public CategoryChooseDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    protected CategoryChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }


    public void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_approval_category_choose);

        mMyApplyLL = findViewById(R.id.my_apply_ll);
        mMyApplyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and a tap with no listener only
                // closes it.
                dismiss();

                if (mCategoryChooseListener != null) {
                    mCategoryChooseListener.onChoose(ITEMS[0][0], ITEMS[0][1]);
                }
            }
        });

        mMyApprovalLL = findViewById(R.id.my_approval_ll);
        mMyApprovalLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (mCategoryChooseListener != null) {
                    mCategoryChooseListener.onChoose(ITEMS[1][0], ITEMS[1][1]);
                }
            }
        });


        setCancelable(true);
    }

    public void setOnCategoryChooseListener(CategoryChooseListener listener) {
        mCategoryChooseListener = listener;
    }

    public interface CategoryChooseListener {
        /**
         * Receives the chosen type code (0 or 1) and the matching label resource.
         */
        public void onChoose(int type, int resId);
    }
}
