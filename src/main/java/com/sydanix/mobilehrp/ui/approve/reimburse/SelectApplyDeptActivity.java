/*
 * Lets the user pick one ApplyDept from a paged XListView and hands it back to the calling
 * activity. initView builds the list, adapter and LoadingView, then calls onRefresh. onRefresh
 * resets the mStart offset, while onLoadMore keeps it, and both build start/limit paging
 * parameters. JsonResponseListener parses a page of JSON rows into ApplyDept items, either
 * replacing or extending the adapter list and moving mStart forward. Tapping a row finishes with
 * RESULT_OK, while the header search button opens SelectApplyDeptSearchActivity, whose result sets
 * searchDept before another refresh.
 */
package com.sydanix.mobilehrp.ui.approve.reimburse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadFailClickListener;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ApplyDept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectApplyDeptActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Extra key under which the chosen ApplyDept is put in the result Intent that the calling
     * activity receives.
     */
    public static final String PARAM_APPLY_DEPT = "applyDept";
    /**
     * Request code for the search screen; onActivityResult only reacts to results that carry this
     * code.
     */
    public static final int REQUEST_SELECT_APPLY_DEPT = 1;

    private MyAdapter mMyAdapter;
    private XListView mXListView;
    private LoadingView mLoadingView;

    /**
     * Search criteria from the search screen. It starts as an empty ApplyDept in initView, becomes
     * null when the search screen is backed out of, and holds the entered fields after a search.
     */
    private ApplyDept searchDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before content is added to the window, so it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apply_dept);

        setLeftTitle(R.string.model_select_apply_dept);
        // The header's right icon opens the search form; its result comes back through
        // onActivityResult with REQUEST_SELECT_APPLY_DEPT.
        setOnHeaderRightClickListener(R.mipmap.documents_list_search,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), SelectApplyDeptSearchActivity.class);
                        startActivityForResult(intent, REQUEST_SELECT_APPLY_DEPT);
                    }

                });

        initView();
    }

    private void initView() {
        // An empty ApplyDept is the starting criteria, so the first refresh runs with no search
        // field filled in.
        searchDept = new ApplyDept();

        mXListView = (XListView) findViewById(android.R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);

        // The list shows LoadingView whenever the adapter is empty, so the same view serves as the
        // loading, empty and failure display.
        mXListView.setEmptyView(mLoadingView);
        // Tapping the failure state retries from the first page.
        mLoadingView.setOnLoadFailClickListener(new OnLoadFailClickListener() {

            @Override
            public void onClick() {
                onRefresh();
            }
        });

        mMyAdapter = new MyAdapter(this);
        mXListView.setXListViewListener(this);
        // Only pull-up paging is used. Pull-down refresh is off, so refreshes come from initView,
        // the retry tap and search results.
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(false);
        mXListView.setAdapter(mMyAdapter);

        onRefresh();
    }

    /**
     * Starts over from the first page: mStart is reset to 0 before it is written into the start
     * parameter, with mLimit as the page size, and the current searchDept is taken as the filter.
     * If mLimit were 20, the parameters would be start=0 and limit=20.
     */
    @Override
    public void onRefresh() {
        logger.debug("onRefresh...");
        Map<String, String> params = new HashMap<>();
        mStart = 0;
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");

        ApplyDept dept = searchDept;
    }

    /**
     * Builds parameters for the next page. Unlike onRefresh it keeps mStart, which the response
     * listener has moved to the number of rows already shown, giving for example start=20 after a
     * first page of 20 rows.
     */
    @Override
    public void onLoadMore() {
        logger.debug("onLoadMore...");
        Map<String, String> params = new HashMap<>();
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
    }

    /**
     * Backs the list with an in-memory ApplyDept list; the response listener fills it through
     * getItems and then notifies the adapter.
     */
    private class MyAdapter extends BaseAdapter {

        private List<ApplyDept> mItems;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context) {
            this(context, new ArrayList<ApplyDept>());
        }

        public MyAdapter(Context context, List<ApplyDept> items) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = items;
        }

        /**
         * Recreates the list if it is null, so callers can always clear or add to what is
         * returned.
         */
        public List<ApplyDept> getItems() {
            if (mItems == null) {
                mItems = new ArrayList<ApplyDept>();
            }
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ApplyDept getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is passed in; otherwise it inflates
         * item_select_apply_dept and caches its three TextViews in the tag. The bound ApplyDept
         * goes under the separate R.id.data tag, so the click listener reads the item straight
         * from the clicked view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_select_apply_dept, parent, false);
                holder = new ViewHolder();
                holder.nameTV = (TextView) convertView.findViewById(R.id.dept_name_tv);
                holder.codeTV = (TextView) convertView.findViewById(R.id.dept_code_tv);
                holder.mnemonicTV = (TextView) convertView.findViewById(R.id.dept_mnemonic_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ApplyDept dept = mItems.get(position);
            holder.nameTV.setText(dept.getDeptName());
            holder.codeTV.setText(dept.getDeptCode());
            holder.mnemonicTV.setText(dept.getMnemonicCode());

            convertView.setTag(R.id.data, dept);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ApplyDept item = (ApplyDept) v.getTag(R.id.data);

                    Intent intent = new Intent();
                    intent.putExtra(PARAM_APPLY_DEPT, item);
                    // Returns the picked department to the caller under PARAM_APPLY_DEPT and
                    // closes this screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView nameTV;
            private TextView codeTV;
            private TextView mnemonicTV;
        }
    }

    /**
     * Handles one JSON page of departments; the cookie given to the constructor tells onSuccess
     * whether the page is a refresh or a load-more.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        public JsonResponseListener(Object cookie) {
            super(cookie);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(JSONObject response) {
            // a true cookie replaces the list, otherwise rows are appended
            boolean isRefresh = getCookie() == null ? false : (Boolean) getCookie();
            try {
                // The response must hold an integer total and, when total is above zero, a rows
                // array of objects with opId, deptCode, deptName and mnemonicCode; a missing key
                // throws JSONException and ends in the failure state.
                int total = response.getInt("total");
                if (total > 0) {
                    if (isRefresh) {
                        // On a refresh, paging stays on only when total is above 20. For example,
                        // a total of 15 turns it off and a total of 45 keeps it on.
                        if (total <= 20) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }
                        JSONArray rows = response.getJSONArray("rows");
                        // After a refresh the offset equals the rows received, so the next
                        // load-more starts right after them.
                        mStart = rows.length();
                        List<ApplyDept> items = new ArrayList<ApplyDept>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = (JSONObject) rows.get(i);
                            ApplyDept inItem = new ApplyDept();

                            inItem.setDeptId(obj.getString("opId"));
                            inItem.setDeptCode(obj.getString("deptCode"));
                            inItem.setDeptName(obj.getString("deptName"));
                            inItem.setMnemonicCode(obj.getString("mnemonicCode"));
                            items.add(inItem);
                        }

                        logger.debug("===" + items.size());
                        // The same list instance is cleared and refilled and the adapter is then
                        // told it changed.
                        mMyAdapter.notifyDataSetInvalidated();
                        mMyAdapter.getItems().clear();
                        mMyAdapter.getItems().addAll(items);
                        mMyAdapter.notifyDataSetChanged();
                    } else {

                        JSONArray rows = response.getJSONArray("rows");
                        // Load-more adds the received rows to the offset and turns paging off once
                        // the offset reaches total. For example, mStart 20 plus 20 rows gives 40,
                        // which stops paging when total is 40.
                        mStart += rows.length();
                        if (mStart >= total) {
                            mXListView.setPullLoadEnable(false);
                        }
                        List<ApplyDept> items = new ArrayList<ApplyDept>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = (JSONObject) rows.get(i);
                            ApplyDept inItem = new ApplyDept();

                            inItem.setDeptId(obj.getString("opId"));
                            inItem.setDeptCode(obj.getString("deptCode"));
                            inItem.setDeptName(obj.getString("deptName"));
                            inItem.setMnemonicCode(obj.getString("mnemonicCode"));
                            items.add(inItem);
                        }

                        logger.debug("===" + items.size());
                        mMyAdapter.notifyDataSetInvalidated();
                        // Appended rows keep the ones already shown, so the list grows by one page
                        // per load.
                        mMyAdapter.getItems().addAll(items);
                        mMyAdapter.notifyDataSetChanged();
                    }

                } else {
                    // A zero total only changes the display on a refresh, where the list is
                    // emptied and LoadingView shows the empty state; on a load-more the list stays
                    // as it is.
                    if (isRefresh) {
                        mMyAdapter.getItems().clear();
                        mMyAdapter.notifyDataSetChanged();
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            } finally {
                // The load-more footer is stopped whether parsing succeeded or failed.
                mXListView.stopLoadMore();
            }

            logger.debug("response==" + response.toString());
        }

        /**
         * A timeout gets a check-network toast and any other error a request-failed toast; in
         * every case LoadingView switches to the failure state, whose tap retries onRefresh.
         */
        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(SelectApplyDeptActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(SelectApplyDeptActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(SelectApplyDeptActivity.this, R.string.warn_request_fail);
            }
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Results from the search screen replace the criteria: backing out sets searchDept to null and
     * a search stores the entered ApplyDept. Any result with this request code, cancelled or not,
     * then reloads from the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_SELECT_APPLY_DEPT) {
            if (resultCode == RESULT_CANCELED) {
                // 点返回，重置条件
                searchDept = null;
            } else if (resultCode == RESULT_OK) {
                searchDept = (ApplyDept) intent.getSerializableExtra(SelectApplyDeptSearchActivity.PARAM_SEARCH_DEPT);
            }
            onRefresh();
        }
    }
}
