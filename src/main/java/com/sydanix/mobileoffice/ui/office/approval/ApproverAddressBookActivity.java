/*
 * Lets the user build an ordered approval chain from an approver list fetched for the current
 * organisation and employee, and returns that chain to the caller. Tapping a list row appends a
 * copy of that approver to mChoosedItems, which is the single source of the chain. setApproverPath
 * redraws the chips from the chain, and setApproverPathIndex writes each person's chain positions
 * onto the matching list objects so the adapter can show them. The same person may be added more
 * than once, so one row can carry several positions. Tapping a chip removes that entry, renumbers
 * the rest from 1 and redraws both views.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Approver;
import com.sydanix.mobileoffice.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApproverAddressBookActivity extends LoadingBaseActivity {

    /**
     * Intent key for the approvers already in the chain when the screen opens; the chosen chain is
     * returned under the "data" key instead.
     */
    public static final String EXTRA_CHOOSED_APPROVER = "choosed_approver";

    private EditText etSearch;
    private ListView mListView;
    private LoadingView mLoadingView;
    private Button mConfirmBtn;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * The chain in selection order. Entries added by tapping are clones whose index is their
     * 1-based position, kept apart from the index shown on list rows; the same employee may appear
     * several times.
     */
    private ArrayList<Approver> mChoosedItems = new ArrayList<>();
    /**
     * Full list parsed from the response. Filtered adapters hold these same objects, so positions
     * written here also show in search results.
     */
    private List<Approver> approvers;

    private ApproverAdapter adapter;
    private LinearLayout mApproverPathLl;
    /**
     * Chain passed in by the caller, possibly null; it is only consumed by initChoosedApprover.
     */
    private List<Approver> mInitChoosedApprover;
    private UserInfo mUserInfo;
    private DisplayImageOptions mDisplayImageOptions;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);

        mInitChoosedApprover = getIntent().getParcelableArrayListExtra(EXTRA_CHOOSED_APPROVER);
    }

    @Override
    protected LoadConfig getLoadConfig() {
        // The approver list is requested for the logged-in organisation and employee.
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());

        return new LoadConfig(getString(R.string.title_choose_approver), "",
                AppConfig.NetWork.URI_FETCH_APPROVER_ADDRESS_BOOK, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject resp) throws Exception {
        setContentView(R.layout.activity_approver_address_book);
        setLeftTitle(R.string.title_choose_approver);

        mUserInfo = UserInfo.getUserInfo();

        // Avatars fall back to the default head image when the URL is empty or loading fails, are
        // drawn as circles and are cached on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();


        mApproverPathLl = (LinearLayout) findViewById(R.id.approver_path_ll);

        mListView = (ListView) findViewById(android.R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // The loading view doubles as the list's empty view, so it shows whenever the adapter has
        // no rows.
        mListView.setEmptyView(mLoadingView);



        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView indexTv = (TextView) view.findViewById(R.id.index_tv);
                // The tag is the row's Approver set in getView, so this is the object from
                // whichever list, full or filtered, is showing.
                Approver approver = (Approver) view.getTag();
                // Only for org number "11" is picking oneself refused; the row's employee id is
                // compared with the logged-in employee's opId.
                if ("11".equals(LoginMessage.getOrgNo())) {
                    if (approver.getEmployeeId().equals(mUserInfo.getEmployee().getOpId())) {
                        ToastUtil.toast(ApproverAddressBookActivity.this, "不能选择本人！");
                    } else {
                        // A clone goes into the chain so the chain entry's index (its single
                        // position) can differ from the row object's index, which lists all of
                        // that person's positions.
                        Approver addedApprover = (Approver) approver.clone();
                        // The new position is one past the current length: with two entries
                        // already chosen, this entry gets index "3".
                        addedApprover.setIndex(String.valueOf(mChoosedItems.size() + 1));
                        mChoosedItems.add(addedApprover);

                        String approverIndex = approver.getIndex();
                        // The row's index gains the new position: an empty index becomes "3",
                        // while "1" becomes "1，3" when the same person is picked again as third.
                        approver.setIndex(StringUtils.isNull(approverIndex).booleanValue() ? String.valueOf(mChoosedItems.size()) : approverIndex + "，" + mChoosedItems.size());
                        adapter.notifyDataSetChanged();

                        // Chips are rebuilt from the whole chain rather than appended one by one.
                        setApproverPath();
                    }
                } else {
                    // Same steps as above, without the self check.
                    Approver addedApprover = (Approver) approver.clone();
                    addedApprover.setIndex(String.valueOf(mChoosedItems.size() + 1));
                    mChoosedItems.add(addedApprover);

                    String approverIndex = approver.getIndex();
                    approver.setIndex(StringUtils.isNull(approverIndex).booleanValue() ? String.valueOf(mChoosedItems.size()) : approverIndex + "，" + mChoosedItems.size());
                    adapter.notifyDataSetChanged();

                    setApproverPath();
                }
            }
        });

        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The chain is returned in selection order.
                intent.putParcelableArrayListExtra("data", mChoosedItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        etSearch = (EditText) findViewById(R.id.et_approver_address_book_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = String.valueOf(s);
                // Empty text restores the full list; otherwise the rows kept are those whose name
                // contains the text as a case-sensitive substring.
                if ("".equals(search)) {
                    // With no approvers at all the current adapter is kept and only the empty
                    // state is shown.
                    if (approvers.size() > 0) {
                        adapter= new ApproverAdapter(ApproverAddressBookActivity.this, approvers);
                        mListView.setAdapter(adapter);
                    } else {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                } else {
                    List<Approver> filterApprovers = new ArrayList<>();
                    for (Approver approver : approvers) {
                        if (approver.getName().contains(search)) {
                            filterApprovers.add(approver);
                        }
                    }
                    if (filterApprovers.size() > 0) {
                        adapter = new ApproverAdapter(ApproverAddressBookActivity.this, filterApprovers);
                        mListView.setAdapter(adapter);
                    } else {
                        // An adapter over the empty result is still set so the list clears and its
                        // empty view shows the no-data state.
                        adapter = new ApproverAdapter(ApproverAddressBookActivity.this, filterApprovers);
                        mListView.setAdapter(adapter);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
            }
        });

        // The response's "data" array becomes the approver list; a missing key makes getJSONArray
        // throw out of this method.
        JSONArray arr = resp.getJSONArray("data");
        approvers = JsonUtil.toBeanList(arr, Approver.class);

        // Must run after approvers is set, since setApproverPathIndex walks it; adapter is still
        // null here so its notify is skipped, and the adapter created next reads the indexes
        // written onto the objects.
        initChoosedApprover();

        adapter = new ApproverAdapter(this, approvers);
        mListView.setAdapter(adapter);

        // An empty response shows the empty state straight away.
        if (approvers.size() <= 0) {
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
        }
    }

    /**
     * Recomputes every list row's index from the chain: all are cleared, then each chain entry in
     * order appends its own index to the first list approver with the same employee id. For a
     * chain A(1), B(2), A(3), A's row gets "1，3" and B's gets "2"; a chain entry with no match in
     * the list marks nothing.
     */
    private void setApproverPathIndex() {
        for (int j = 0; j < approvers.size(); j++) {
            approvers.get(j).setIndex("");
        }

        for (int i = 0; i < mChoosedItems.size(); i++) {
            Approver addedApprover = mChoosedItems.get(i);
            for (int j = 0; j < approvers.size(); j++) {
                Approver approver = approvers.get(j);
                if (approver.getEmployeeId().equals(addedApprover.getEmployeeId())) {
                    String approverIndex = approver.getIndex();
                    if (StringUtils.isNull(approverIndex)) {
                        approver.setIndex(addedApprover.getIndex());
                    } else {
                        approver.setIndex(approverIndex + "，" + addedApprover.getIndex());
                    }
                    break;
                }
            }
        }

        // Null only during initChoosedApprover, before the first adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Seeds the chain with the caller's approvers, keeping the index values they arrived with,
     * then draws the chips and marks the list rows.
     */
    private void initChoosedApprover() {
        if (mInitChoosedApprover != null && mInitChoosedApprover.size() > 0) {
            mChoosedItems.addAll(mInitChoosedApprover);
        }

        setApproverPath();
        setApproverPathIndex();
    }

    private void addApproverPath(final int index, final Approver approver) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.distance_20dp), getResources().getDimensionPixelOffset(R.dimen.distance_20dp));


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.shape_assets_item_bg);
        linearLayout.setLayoutParams(linearLayoutParams);



        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(R.color.main_color));
        textView.setText(index + " " + approver.getName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_26px));

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_top_close);
        imageView.setLayoutParams(imageViewLayoutParams);

        linearLayout.addView(textView);
        linearLayout.addView(imageView);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeApproverPath(index);

                for (int i = 0; i < mChoosedItems.size(); i++) {
                    Approver item = mChoosedItems.get(i);
                    if (approver.getEmployeeId().equals(item.getEmployeeId())) {
                        mChoosedItems.remove(i);
                        break;
                    }
                }

                for (int j = 1; j < mChoosedItems.size() + 1; j++) {
                    Approver selectedApprover = mChoosedItems.get(j - 1);
                    selectedApprover.setIndex(String.valueOf(j));
                }

                setApproverPathIndex();
            }
        });


        if (mApproverPathLl.getChildCount() > 0) {
            ImageView arrowRightIv = new ImageView(this);
            arrowRightIv.setPadding(10, 10, 10, 10);
            arrowRightIv.setImageResource(R.mipmap.ic_arrow_right);
            mApproverPathLl.addView(arrowRightIv);
            mApproverPathLl.addView(linearLayout);
        } else {
            mApproverPathLl.addView(linearLayout);
        }
    }

    /**
     * Rebuilds the chip strip from scratch: each chain entry becomes a chip labelled with its
     * 1-based position and name plus a close icon, with an arrow image inserted before every chip
     * but the first.
     */
    private void setApproverPath() {
        mApproverPathLl.removeAllViews();
        for (int i = 1; i < mChoosedItems.size() + 1; i++) {
            final Approver approver = mChoosedItems.get(i - 1);
            // Captured per chip so the click handler removes that exact position, not merely the
            // first entry for this employee.
            final int position = i - 1;

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.distance_20dp), getResources().getDimensionPixelOffset(R.dimen.distance_20dp));


            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setBackgroundResource(R.drawable.shape_assets_item_bg);
            linearLayout.setLayoutParams(linearLayoutParams);



            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.main_color));
            textView.setText(i + " " + approver.getName());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_26px));

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.mipmap.ic_top_close);
            imageView.setLayoutParams(imageViewLayoutParams);

            linearLayout.addView(textView);
            linearLayout.addView(imageView);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the chain entry at the position of the tapped chip. When a person
                    // appears twice, only the occurrence whose chip was tapped is removed.
                    for (int i = 0; i < mChoosedItems.size(); i++) {
                        Approver item = mChoosedItems.get(i);
                        if (i == position && approver.getEmployeeId().equals(item.getEmployeeId())) {
                            mChoosedItems.remove(i);
                            break;
                        }
                    }

                    // Remaining entries are renumbered 1..n so positions stay contiguous: removing
                    // position 2 from a chain of three turns the old third entry into "2".
                    for (int j = 1; j < mChoosedItems.size() + 1; j++) {
                        Approver addedApprover = mChoosedItems.get(j - 1);
                        addedApprover.setIndex(String.valueOf(j));
                    }

                    // Chips must be redrawn because each handler captured its old position; the
                    // list indexes are then recomputed from the renumbered chain.
                    setApproverPath();
                    setApproverPathIndex();
                }
            });

            // After removeAllViews the count is zero for the first chip, so only later chips get a
            // leading arrow.
            if (mApproverPathLl.getChildCount() > 0) {
                ImageView arrowRightIv = new ImageView(this);
                arrowRightIv.setPadding(10, 10, 10, 10);
                arrowRightIv.setImageResource(R.mipmap.ic_arrow_right);
                mApproverPathLl.addView(arrowRightIv);
                mApproverPathLl.addView(linearLayout);
            } else {
                mApproverPathLl.addView(linearLayout);
            }
        }
    }

    private void removeLastApproverPath() {
        int childCount = mApproverPathLl.getChildCount();
        if (childCount > 0) {
            mApproverPathLl.removeViewAt(childCount - 1);

            if (childCount - 1 > 0) {
                mApproverPathLl.removeViewAt(childCount - 2);
            }
        }
    }

    private void removeApproverPath(int index) {
        if (index > 0) {
            if (index > 1) {
                mApproverPathLl.removeViewAt(index);
            }
            mApproverPathLl.removeViewAt(index - 1);
        }
    }

    /**
     * Shows approver rows; a row shows its chain positions only while that employee is in the
     * chain.
     */
    private class ApproverAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<Approver> items;

        public ApproverAdapter(Context context, List<Approver> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Approver getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every field below is rewritten each time, including
            // hiding the position label.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_approver_address_book, parent, false);
            }

            ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView index_tv = (TextView) convertView.findViewById(R.id.index_tv);
            TextView deptAndJobTv = (TextView) convertView.findViewById(R.id.dept_and_job_tv);


            Approver item = getItem(position);


            nameTv.setText(item.getName());

            // Department and job title are joined as "Dept | Job"; either one alone is shown by
            // itself, and both empty gives an empty line.
            StringBuffer deptAndJob = new StringBuffer();
            if (TextUtils.isEmpty(item.getDeptName())) {
                if (!TextUtils.isEmpty(item.getJobTitle())) {
                    deptAndJob.append(item.getJobTitle());
                }
            } else {
                deptAndJob.append(item.getDeptName());
                if (!TextUtils.isEmpty(item.getJobTitle())) {
                    deptAndJob.append(" | " + item.getJobTitle());
                }
            }

            deptAndJobTv.setText(deptAndJob);


            // The tag carries the Approver to the item click handler.
            convertView.setTag(item);

            // Chain membership is checked by employee id, so the position label shows only for
            // employees currently in the chain.
            boolean isChoosed = false;
            for (int i = 0; i < mChoosedItems.size(); i++) {
                Approver addedApprover = mChoosedItems.get(i);
                if (addedApprover.getEmployeeId().equals(item.getEmployeeId())) {
                    isChoosed = true;
                    break;
                }
            }

            if (isChoosed) {
                index_tv.setVisibility(View.VISIBLE);
                index_tv.setText(item.getIndex());
            } else {
                index_tv.setVisibility(View.GONE);
            }

            mImageLoader.displayImage(item.getIconUrl(), iconIv, mDisplayImageOptions);

            return convertView;
        }
    }
}
