/*
 * Shows a full-screen popup with one text field and OK and cancel buttons for editing a single
 * string value. Callers seed the field with initValue, register an OnSetValueListener, and show
 * the window. OK passes the edited text to the listener only when it differs from the seeded
 * value, and cancel dismisses the window. The window takes focus so that the field can get
 * soft-keyboard input.
 */
package com.sydanix.mobileoffice.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.R;

public class EditTextPopupWindow extends PopupWindow {

    private static final Log logger = LogFactory.getLog(EditTextPopupWindow.class);

    private Context mContext;

    private EditText mValueEt;
    private Button mOkBtn, mCancelBtn;
    /**
     * The text given to initValue, with null or empty turned into "". The OK handler compares the
     * field against it.
     */
    private String mValue;
    private OnSetValueListener mOnSetValueListener;


    public EditTextPopupWindow(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public void initViews() {
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_win_edit_text, null);
        // 为按钮绑定事件
        mCancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOkBtn = (Button) contentView.findViewById(R.id.btn_ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener, tapping OK does nothing. The window is not dismissed here;
                // only the cancel button calls dismiss.
                if (mOnSetValueListener != null) {
                    String value = mValueEt.getText().toString();
                    // This expects initValue to have run already so that mValue is set. Example:
                    // seeded "abc" with the field unchanged gives no callback; editing it to "abd"
                    // calls setValue("abd").
                    if (!mValue.equals(value)) {
                        mOnSetValueListener.setValue(value);
                    }
                }
            }
        });

        mValueEt = (EditText) contentView.findViewById(R.id.value_et);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setOutsideTouchable(false);
        // Focus lets the EditText receive key input and the soft keyboard, and touches outside the
        // window do not close it.
        this.setFocusable(true);
        this.setTouchable(true);
        this.update();
        // 透明背景
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(contentView);
        this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void initValue(String val) {
        // TextUtils.isEmpty is true for both null and "", so either one seeds an empty field.
        mValue = TextUtils.isEmpty(val) ? "" : val;
        mValueEt.setText(mValue);
    }

    public void setOnSetValueListener(OnSetValueListener mOnSetValueListener) {
        this.mOnSetValueListener = mOnSetValueListener;
    }

    //定义一个接口，在需要的地方返回设置的值
    public interface OnSetValueListener {
        void setValue(String value);
    }

}
