/*
 * A title-less dialog with three tappable rows, set up by initViews from each constructor. Two of
 * the rows close the dialog when tapped, and the first has an empty handler. A
 * CategoryChooseListener can be stored through setOnCategoryChooseListener.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.sydanix.mobilehrp.R;

public class PaySubmitChooseDialog extends Dialog {

    private View mMyApplyLL;
    private View mMyApprovalLL;
    private View mMyBrowseLL;

    /**
     * Reports a choice as two ints: a title resource and a type.
     */
    public static interface CategoryChooseListener {
        public void onChoose(int titleRes, int type);
    }

    private CategoryChooseListener mCategoryChooseListener;

    public PaySubmitChooseDialog(Context context) {
        super(context);
        initViews();
    }

    public PaySubmitChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    protected PaySubmitChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    public void initViews() {
        // Must run before setContentView, because window features cannot be requested once content
        // is added; each constructor calls initViews straight after super for this reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_submit_choose);
        mMyApplyLL = findViewById(R.id.my_apply_ll);
        mMyApplyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mMyApprovalLL = findViewById(R.id.my_approval_ll);
        mMyApprovalLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        mMyBrowseLL = findViewById(R.id.my_browse_ll);
        mMyBrowseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Lets the back key and a touch outside the dialog close it.
        setCancelable(true);
    }

    public void setOnCategoryChooseListener(CategoryChooseListener listener) {
        mCategoryChooseListener = listener;
    }

}
