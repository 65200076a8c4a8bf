/*
 * Lays out approval-status filters as a grid of radio buttons, three per row, and reports the
 * checked one. init creates the checked-change listener and then builds the CATEGORY_MY_APPLY
 * grid. changeCategory rebuilds all rows from one of four static label/code tables, tags each
 * button with its StatusItem, pads a short last row with disabled blank buttons, and checks the
 * first button while the listener is detached so that selection raises no callback. Once
 * reattached, the listener reads the StatusItem from the checked button's tag and passes it to
 * OnConItemChooseListener.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.widget.MyRadioGroup;
import com.sydanix.mobileoffice.R;

/**
 * Desc: 审批状态筛选
 */
public class ConStatusRadioGroup extends MyRadioGroup {
    private static final Log logger = LogFactory.getLog(ConStatusRadioGroup.class);

    private Context mContext;

    /**
     * The row being filled; it carries over between loop passes and is added to the group only
     * when full or holding the last item.
     */
    private LinearLayout rowLayout;

    /* 我的申请 */
    public static final int CATEGORY_MY_APPLY = 0;
    /* 我的审批 */
    public static final int CATEGORY_MY_APPROVAL = 1;
    /* 抄送我的 */
    public static final int CATEGORY_MY_BROWSE = 2;
    /* 审批历史 */
    public static final int CATEGORY_MY_HISTORY = 3;

    private static final String[][] STATUS_MY_APPLY = new String[][] {
            { "全部", "" }, { "草稿", "0" },
            { "审批中", "1" }, { "同意", "2" },
            { "不同意", "3" }, { "已撤回", "4" },
            { "退回", "5" },
    };

    private static final String[][] STATUS_MY_APPROVAL = new String[][] {
            { "全部", "" }, { "待处理", "1" },
            { "同意", "2" }, { "不同意", "3" },
            { "退回", "4" },
    };

    private static final String[][] STATUS_MY_BROWSE = new String[][] {
            { "全部", "" }, { "审批中", "1" },
            { "同意", "2" }, { "不同意", "3" },
    };

    private static final String[][] STATUS_MY_HISTORY = new String[][] {
            { "全部", "" }, { "同意", "2" }, { "不同意", "3" },
    };

    public ConStatusRadioGroup(Context context) {
        super(context);
        init(context);
    }


    public ConStatusRadioGroup(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    /**
     * The listener must exist before changeCategory runs, because changeCategory reattaches
     * mOnCheckedChangeListener at its end.
     */
    public void init(Context context) {
        this.mContext = context;

        // Both overloads forward the same StatusItem: one looks it up from the checked button's
        // tag, the other gets it as the tag argument.
        mOnCheckedChangeListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                logger.debug("i==" + checkedId);
                // 根据ID获取RadioButton的实例
                if (mOnConItemChooseListener != null) {
                    // Works only for buttons built in changeCategory, whose tag is a StatusItem;
                    // the blank padding buttons carry no tag.
                    ConStatusRadioGroup.StatusItem item = (ConStatusRadioGroup.StatusItem) ((RadioButton)findViewById(checkedId)).getTag();
                    mOnConItemChooseListener.onChoose(item);
                }
            }

            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId, Object tag) {
                logger.debug("i==" + checkedId);
                if (mOnConItemChooseListener != null) {
                    ConStatusRadioGroup.StatusItem item = (ConStatusRadioGroup.StatusItem) tag;
                    mOnConItemChooseListener.onChoose(item);
                }
            }
        };

        changeCategory(CATEGORY_MY_APPLY);
    }

    private MyRadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    private OnConItemChooseListener mOnConItemChooseListener;

    public void setOnConItemChooseListener(OnConItemChooseListener listener) {
        this.mOnConItemChooseListener = listener;
    }

    public interface OnConItemChooseListener {
        void onChoose(ConStatusRadioGroup.StatusItem item);
    }

    /**
     * 切换子菜单
     */
    public void changeCategory(int category) {
        // Category values outside the four constants keep this default table.
        String[][] st = STATUS_MY_APPLY;
        switch (category) {
            case CATEGORY_MY_APPLY: // 我的申请
                st = STATUS_MY_APPLY;
                break;
            case CATEGORY_MY_APPROVAL: // 我的审批
                st = STATUS_MY_APPROVAL;
                break;
            case CATEGORY_MY_BROWSE: // 抄送我的
                st = STATUS_MY_BROWSE;
                break;
            case CATEGORY_MY_HISTORY: // 审批历史
                st = STATUS_MY_HISTORY;
                break;
        }

        final String[][] statuses = st;

        // Drops every row of the previous category before the new buttons are built.
        removeAllViews();

        // 临时卸载掉监听器，以便在代码中选择第一个RadioButon，不启用监听器
        setOnCheckedChangeListener(null);

        for (int i = 0; i < statuses.length; i++) {
            ConStatusRadioGroup.StatusItem item = new ConStatusRadioGroup.StatusItem();
            item.name = statuses[i][0];
            item.status = statuses[i][1];
            // Column index 0 to 2; example: i = 4 gives side 1, the middle of the second row.
            int side = (i) % 3;
            // Column 0 opens a new row and gets no left margin; columns 1 and 2 get a 10dp left
            // margin, and weight 1 with width 0 splits the row into equal thirds.
            if (side == 0) { //每行3个
                LinearLayout.LayoutParams params_row = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLayout = new LinearLayout(mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0);
                rowLayout.setLayoutParams(params_row);
                LinearLayout.LayoutParams rb_params = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_check_btn, rowLayout, false);
                radioButton.setTag(item);
                radioButton.setText(item.name);
                radioButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                radioButton.setLayoutParams(rb_params);
                rowLayout.addView(radioButton);
            } else {
                LinearLayout.LayoutParams rb_params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                rb_params.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);

                RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_check_btn, rowLayout, false);
                radioButton.setTag(item);
                radioButton.setText(item.name);
                radioButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                radioButton.setLayoutParams(rb_params);
                rowLayout.addView(radioButton);
            }
            // When the count is a multiple of 3 every row closes at column 2; example:
            // STATUS_MY_HISTORY's three items make one row.
            if (statuses.length % 3 == 0) {
                if (side == 2) {
                    addView(rowLayout);
                }
            } else {
                if (side == 2) {
                    // 一行已满，正常加入
                    addView(rowLayout);
                } else if (i == statuses.length - 1) {
                    // 最后一行不足3个时用不可用的空按钮补齐
                    int m = 0;
                    // Blanks fill the row to three: STATUS_MY_APPLY's 7th item (i = 6, side 0)
                    // gets 2, STATUS_MY_APPROVAL's 5th (i = 4, side 1) gets 1; with fewer than 3
                    // items, 2 - i gives the same counts.
                    if (statuses.length < 3) {
                        m = 2 - i;
                    } else {
                        m = Math.abs(side - 2);
                    }
                    for (int j = 0; j < m; j++) {
                        LinearLayout.LayoutParams rb_params = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        rb_params.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);

                        RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_check_btn, rowLayout, false);
                        // Disabled, untagged and with the "none" background, these only take up
                        // width and can never become checked.
                        radioButton.setText("");
                        radioButton.setBackgroundColor(getResources().getColor(R.color.none));
                        radioButton.setEnabled(false);
                        radioButton.setLayoutParams(rb_params);
                        rowLayout.addView(radioButton);
                    }
                    addView(rowLayout);
                }
            }
        }

        // The first child of the first row is always a real button, because padding is only
        // appended after real items.
        if (getChildCount() > 0) {
            RadioButton radioButton = (RadioButton) ((LinearLayout) getChildAt(0)).getChildAt(0);
            radioButton.setChecked(true);
        }
        // Reattached only after the first button is checked, so later user taps are reported and
        // the preset choice is not.
        setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Values are set only in changeCategory; listeners read them through the getters.
     */
    public class StatusItem {
        private String name;
        private String status;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
