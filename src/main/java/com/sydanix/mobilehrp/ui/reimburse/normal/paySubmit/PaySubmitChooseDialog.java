/*
 * Shows a title-less dialog with three choices from its layout. The second and third rows dismiss
 * the dialog and report position 1 or 2, with the tapped view's id, to the CategoryChooseListener
 * set through setOnCategoryChooseListener. A tap on the first row is received and does nothing.
 * Every constructor runs initViews, so the layout and click handlers exist before any caller can
 * set the listener.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.sydanix.mobilehrp.R;

/**
 * Description: 选择对话框
 *
 */
public class PaySubmitChooseDialog extends Dialog {

	public interface CategoryChooseListener {
		/**
		 * 
		 * Description: 选择回调
		 * 
		 * @param pos
		 *            位置
		 * @param id
		 *            标识
		 */
		public void onChoose(int pos, int id);
	}

	private View mMyApplyLL, mMyApprovalLL, mMyBrowseLL;
	private CategoryChooseListener mCategoryChooseListener;

	public PaySubmitChooseDialog(Context context) {
		super(context);
		initViews();
	}

	public PaySubmitChooseDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	protected PaySubmitChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews();
	}

	/**
	 * 
	 * Description: 初始化控件，绑定listener
	 * 
	 */
	public void initViews() {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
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
				// The listener is read at tap time, so it may be set at any point after
				// construction; with none set, the tap only dismisses the dialog.
				if (mCategoryChooseListener != null) {
					mCategoryChooseListener.onChoose(1, v.getId());
				}
			}
		});

		mMyBrowseLL = findViewById(R.id.my_browse_ll);
		mMyBrowseLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCategoryChooseListener != null) {
					mCategoryChooseListener.onChoose(2, v.getId());
				}
			}
		});

		setCancelable(true);
	}

	/**
	 * 
	 * Description: 选择种类回调
	 * 
	 * @param l
	 */
	public void setOnCategoryChooseListener(CategoryChooseListener l) {
		mCategoryChooseListener = l;
	}

}
