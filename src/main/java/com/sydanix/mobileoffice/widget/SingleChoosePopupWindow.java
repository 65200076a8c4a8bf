/*
 * Full-screen single-choice popup. initValues fills the list from ChooseItem objects and checks
 * the ones already marked, and a row tap marks only that item and passes it to the listener. The
 * popup keeps the caller's list itself, so the caller sees the updated flags. A row tap does not
 * close the window; the cancel button does.
 */
package com.sydanix.mobileoffice.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sydanix.mobileoffice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup listing items to pick one of; the pick is reported through OnChooseListener.
 */
public class SingleChoosePopupWindow extends PopupWindow {

    private Context mContext;
    private ListView mListView;
    /**
     * Starts empty and is replaced by the caller's own list in initValues.
     */
    private List<ChooseItem> mItems = new ArrayList<ChooseItem>();
    private OnChooseListener mOnChooseListener;

    public SingleChoosePopupWindow(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_win_single_choose, null);
        Button cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mListView = (ListView) contentView.findViewById(R.id.lv_single_choose);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every other flag, so at most one item ends up marked after a tap.
                for (int i = 0; i < mItems.size(); i++) {
                    mItems.get(i).setChoosed(i == position);
                }
                if (mOnChooseListener != null) {
                    // position indexes mItems directly, which holds because the adapter rows were
                    // built from mItems in the same order.
                    mOnChooseListener.choose(mItems.get(position));
                }
            }
        });

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the list and button receive input and lets the back key close the popup.
        this.setFocusable(true);
        // Fully transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(contentView);
    }

    public void initValues(List<ChooseItem> items) {
        mItems = items;
        List<String> names = new ArrayList<String>();
        for (ChooseItem item : items) {
            names.add(item.getName());
        }
        // Only names reach the adapter; codes stay in mItems and reach the listener through the
        // tapped item.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < items.size(); i++) {
            // In single choice mode each setItemChecked(true) unchecks the others, so if several
            // items arrive marked, only the last one shows checked.
            mListView.setItemChecked(i, items.get(i).isChoosed());
        }
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.mOnChooseListener = onChooseListener;
    }

    public interface OnChooseListener {
        void choose(ChooseItem item);
    }

    /**
     * Option with a code, a display name and a chosen flag updated by both the caller and the
     * popup.
     */
    public static class ChooseItem {
        private String code;
        private String name;
        private boolean choosed;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChoosed() {
            return choosed;
        }

        public void setChoosed(boolean choosed) {
            this.choosed = choosed;
        }
    }
}
