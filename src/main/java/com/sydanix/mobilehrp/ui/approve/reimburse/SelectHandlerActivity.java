/*
 * Lets the user pick one Handler from a paged XListView and hands it back to the calling activity.
 * initView sets up the list, adapter and LoadingView and calls onRefresh. onRefresh resets the
 * mStart offset, while onLoadMore reuses it, and both build start/limit paging parameters.
 * JsonResponseListener turns a JSON page into Handler items and either replaces or extends the
 * adapter list. Tapping a row finishes with RESULT_OK and the item under PARAM_HANDLER, while the
 * header search button opens SelectHandlerSearchActivity, whose result sets searchHandler before
 * another refresh.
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
import com.sydanix.mobilehrp.bean.approve.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectHandlerActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Extra key for the chosen Handler in the result Intent.
     */
    public static final String PARAM_HANDLER = "handler";
    /**
     * Request code for the search screen; onActivityResult ignores results carrying any other
     * code.
     */
    public static final int REQUEST_SELECT_HANDLER = 1;

    private MyAdapter mMyAdapter;
    private XListView mXListView;
    private LoadingView mLoadingView;
    /**
     * Search criteria from SelectHandlerSearchActivity. It is an empty Handler after initView,
     * null after the search screen is backed out of, and the entered fields after a search.
     */
    private Handler searchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_handler);

        setLeftTitle(R.string.model_select_apply_dept);
        // The header's right icon opens the search form; its result returns through
        // onActivityResult with REQUEST_SELECT_HANDLER.
        setOnHeaderRightClickListener(R.mipmap.documents_list_search,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), SelectHandlerSearchActivity.class);
                        startActivityForResult(intent, REQUEST_SELECT_HANDLER);
                    }

                });

        initView();
    }

    private void initView() {
        // Starting from an empty Handler means the first refresh runs with no search field filled
        // in.
        searchHandler = new Handler();
        mXListView = (XListView) findViewById(android.R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);

        // LoadingView appears whenever the adapter has no rows, covering the loading, empty and
        // failure states.
        mXListView.setEmptyView(mLoadingView);
        // A tap on the failure state retries from the first page.
        mLoadingView.setOnLoadFailClickListener(new OnLoadFailClickListener() {

            @Override
            public void onClick() {
                onRefresh();
            }
        });

        mMyAdapter = new MyAdapter(this);
        mXListView.setXListViewListener(this);
        // Pull-up paging is on and pull-down refresh is off, so refreshes come from initView, the
        // retry tap and search results.
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(false);
        mXListView.setAdapter(mMyAdapter);

        onRefresh();
    }

    /**
     * Resets mStart to 0 before writing it into the start parameter, so the list begins again at
     * its first page, with mLimit as the page size and searchHandler as the filter. If mLimit were
     * 20, this gives start=0 and limit=20.
     */
    @Override
    public void onRefresh() {
        logger.debug("onRefresh...");
        Map<String, String> params = new HashMap<>();
        mStart = 0;
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");

        Handler handler = searchHandler;
    }

    /**
     * Keeps mStart as the response listener left it, which is the count of rows already shown, so
     * a second page after 20 rows asks for start=20.
     */
    @Override
    public void onLoadMore() {
        logger.debug("onLoadMore...");
        Map<String, String> params = new HashMap<>();
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
    }

    /**
     * Holds the Handler rows in memory; the response listener fills the list through getItems and
     * then notifies the adapter.
     */
    private class MyAdapter extends BaseAdapter {

        private List<Handler> mItems;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context) {
            this(context, new ArrayList<Handler>());
        }

        public MyAdapter(Context context, List<Handler> items) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = items;
        }

        /**
         * A null list is replaced by a new empty one, so callers can always clear or add to the
         * result.
         */
        public List<Handler> getItems() {
            if (mItems == null) {
                mItems = new ArrayList<Handler>();
            }
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Handler getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates item_select_handler and caches the account, name and dept TextViews only when
         * no recycled row is given. The Handler is kept under the separate R.id.data tag, so the
         * click listener takes it from the clicked view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_select_handler, parent, false);
                holder = new ViewHolder();
                holder.accountTV = (TextView) convertView.findViewById(R.id.handler_account_tv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.handler_name_tv);
                holder.deptTV = (TextView) convertView.findViewById(R.id.handler_dept_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Handler item = mItems.get(position);
            holder.accountTV.setText(item.getHandlerAccount());
            holder.nameTV.setText(item.getHandlerName());
            holder.deptTV.setText(item.getHandlerDept());

            convertView.setTag(R.id.data, item);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Handler item = (Handler) v.getTag(R.id.data);

                    Intent intent = new Intent();
                    intent.putExtra(PARAM_HANDLER, item);
                    // Hands the picked Handler to the caller and closes this screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView nameTV;
            private TextView accountTV;
            private TextView deptTV;
        }
    }

    /**
     * Parses one JSON page of handlers; a true Boolean cookie marks a refresh and anything else a
     * load-more.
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
                // Each row must hold opId, account, name and dept strings; a missing key throws
                // JSONException and shows the failure state.
                int total = response.getInt("total");
                if (total > 0) {
                    if (isRefresh) {
                        // On a refresh, paging stays on only when total is above 20, so a total of
                        // 15 turns it off and a total of 45 leaves it on.
                        if (total <= 20) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }
                        JSONArray rows = response.getJSONArray("rows");
                        // The offset after a refresh is the number of rows received, which is
                        // where the next load-more starts.
                        mStart = rows.length();
                        List<Handler> items = new ArrayList<Handler>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = (JSONObject) rows.get(i);
                            Handler inItem = new Handler();

                            inItem.setHandlerId(obj.getString("opId"));
                            inItem.setHandlerAccount(obj.getString("account"));
                            inItem.setHandlerName(obj.getString("name"));
                            inItem.setHandlerDept(obj.getString("dept"));
                            items.add(inItem);
                        }

                        logger.debug("===" + items.size());
                        // The existing list is cleared and refilled in place before the adapter is
                        // told it changed.
                        mMyAdapter.notifyDataSetInvalidated();
                        mMyAdapter.getItems().clear();
                        mMyAdapter.getItems().addAll(items);
                        mMyAdapter.notifyDataSetChanged();
                    } else {

                        JSONArray rows = response.getJSONArray("rows");
                        // Each load-more moves the offset by the rows received and turns paging
                        // off once all of total is shown. For example, 40 plus 5 rows gives 45,
                        // which stops paging when total is 45.
                        mStart += rows.length();
                        if (mStart >= total) {
                            mXListView.setPullLoadEnable(false);
                        }
                        List<Handler> items = new ArrayList<Handler>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = (JSONObject) rows.get(i);
                            Handler inItem = new Handler();

                            inItem.setHandlerId(obj.getString("opId"));
                            inItem.setHandlerAccount(obj.getString("account"));
                            inItem.setHandlerName(obj.getString("name"));
                            inItem.setHandlerDept(obj.getString("dept"));
                            items.add(inItem);
                        }

                        logger.debug("===" + items.size());
                        mMyAdapter.notifyDataSetInvalidated();
                        // New rows are added after the ones already shown.
                        mMyAdapter.getItems().addAll(items);
                        mMyAdapter.notifyDataSetChanged();
                    }

                } else {
                    // With a zero total, only a refresh clears the list and shows the empty state;
                    // a load-more leaves the rows untouched.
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
                // The load-more footer stops on both success and parse failure.
                mXListView.stopLoadMore();
            }

            logger.debug("response==" + response.toString());
        }

        /**
         * Timeouts show a check-network toast and every other error a request-failed toast, then
         * LoadingView shows the failure state with its retry tap.
         */
        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(SelectHandlerActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(SelectHandlerActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(SelectHandlerActivity.this, R.string.warn_request_fail);
            }
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Backing out of the search sets searchHandler to null, and a search stores the entered
     * Handler. Any result with this request code, cancelled or not, then reloads from the first
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_SELECT_HANDLER) {
            if (resultCode == RESULT_CANCELED) {
                // 点返回，重置条件
                searchHandler = null;
            } else if (resultCode == RESULT_OK) {
                searchHandler = (Handler) intent.getSerializableExtra(SelectHandlerSearchActivity.PARAM_SEARCH_HANDLER);
            }
            onRefresh();
        }
    }
}
