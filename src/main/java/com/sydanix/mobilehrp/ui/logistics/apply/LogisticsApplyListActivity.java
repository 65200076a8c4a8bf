/*
 * Fetches document rows from a server in pages of up to 20 and shows them in a pull-to-refresh
 * list. Filters are edited in a separate search screen, and tapping a row opens a goods-list
 * screen for that row's id. onRefresh and onLoadMore build the same POST body from the filter
 * fields and login data, differing only in the offset and the mode flag they set. One listener
 * class parses each response, appends rows to applyList, and uses mode to choose between attaching
 * the fresh adapter and notifying the existing one. Failures hide the list and put LoadingView in
 * its fail state, from which a tap refreshes again.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物资领用单据列表界面
 * 
 */
public class LogisticsApplyListActivity extends BaseActivity implements
        XListView.IXListViewListener {

    /**
     * Rows backing the adapter. onRefresh replaces it with a new empty list, while onLoadMore
     * keeps it so new rows are appended to the end.
     */
    private ArrayList<Map<String, String>> applyList;
    private ApplyAdapter applyAdapter;
    private XListView lvApply;
    private LoadingView mLoadingView;

    /**
     * Filter values sent with every request, empty strings until a search result sets them. dwbh
     * starts from the login data but can be replaced by the value the search screen returns.
     */
    private String dwbh = "";
    private String beginDate = "";
    private String endDate = "";
    private String status = "";
    private String deptName = "";
    private String goodsName = "";
    private String code = "";
    private String person = "";

    /**
     * A row offset rather than a page number: it advances by size on each load-more, so requests
     * ask for offsets 0, 20, 40 and so on.
     */
    private int page;
    private int size = 20;
    /**
     * Either "refresh" or "loadmore". It is set before each request and read by the response
     * listener to decide how to publish the rows.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_apply_list);
        setLeftTitle("\u7269\u8d44\u7533\u9886");
        // init must run first so that lvApply, mLoadingView and dwbh are set before onRefresh
        // sends the first request and its listener touches the views.
        this.init();
        this.onRefresh();
    }

    private void init() {
        this.dwbh = LoginMessage.getDwbh();

        // The loading view doubles as the list's empty view, and both its fail tap and its empty
        // tap rerun onRefresh with the current filters.
        this.mLoadingView = (LoadingView) this
                .findViewById(android.R.id.empty);
        this.mLoadingView
                .setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
                    @Override
                    public void onClick() {
                        LogisticsApplyListActivity.this.onRefresh();
                    }
                });
        this.mLoadingView
                .setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
                    @Override
                    public void onClick() {
                        LogisticsApplyListActivity.this.onRefresh();
                    }
                });

        // The search button passes every current filter as extras and expects them back under the
        // same keys in onActivityResult, with request code 0.
        this.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(LogisticsApplyListActivity.this,
                                LogisticsApplySearchActivity.class);
                        intent.putExtra("person", LogisticsApplyListActivity.this.person);
                        intent.putExtra("beginDate", LogisticsApplyListActivity.this.beginDate);
                        intent.putExtra("endDate", LogisticsApplyListActivity.this.endDate);
                        intent.putExtra("status", LogisticsApplyListActivity.this.status);
                        intent.putExtra("deptName", LogisticsApplyListActivity.this.deptName);
                        intent.putExtra("goodsName", LogisticsApplyListActivity.this.goodsName);
                        intent.putExtra("code", LogisticsApplyListActivity.this.code);
                        intent.putExtra("dwbh", LogisticsApplyListActivity.this.dwbh);
                        LogisticsApplyListActivity.this
                                .startActivityForResult(intent, 0);
                    }
                });

        // Both pull directions are enabled at first; onSuccess turns load-more off once a short
        // page arrives.
        this.lvApply = (XListView) this
                .findViewById(R.id.lv_logistics_apply);
        this.lvApply.setPullRefreshEnable(true);
        this.lvApply.setPullLoadEnable(true);
        this.lvApply.setEmptyView(this.mLoadingView);
        this.lvApply.setXListViewListener(this);
        this.lvApply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    android.view.View view, int position, long id) {
                // Opens the goods list for the tapped row, passing the row map's id as a string.
                Intent intent = new Intent();
                intent.setClass(LogisticsApplyListActivity.this,
                        LogisticsApplyGoodsListActivity.class);
                // the row comes from the attached adapter, which accounts for the list header
                intent.putExtra("id", String
                        .valueOf(((Map<?, ?>) parent
                                .getItemAtPosition(position)).get("id")));
                LogisticsApplyListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to the first offset and builds a fresh list and adapter. The adapter is only
        // attached once a successful response arrives, so the rows already on screen stay until
        // then.
        this.page = 0;
        this.mode = "refresh";
        this.applyList = new ArrayList<Map<String, String>>();
        this.applyAdapter = new ApplyAdapter(applyList);

        // Local filter names map to server keys here: deptName as bmName, goodsName as mxlx, code
        // as djh and person as inputName. page carries the offset and size carries the page
        // length.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", this.dwbh);
        map.put("beginDate", this.beginDate);
        map.put("endDate", this.endDate);
        map.put("status", this.status);
        map.put("bmName", this.deptName);
        map.put("mxlx", this.goodsName);
        map.put("djh", this.code);
        map.put("inputName", this.person);
        map.put("page", this.page);
        map.put("size", this.size);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", this.getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        // Each call queues a new listener instance, and every one of them writes into whichever
        // applyList is current when its response arrives.
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_LOGISTICS_APPLY_LIST, map,
                new getListResponseListener()));
    }

    @Override
    public void onLoadMore() {
        // Advances the offset by one page, for example from 20 to 40. The list is kept, so the
        // response appends after the existing rows.
        this.page = this.page + this.size;
        this.mode = "loadmore";
        // Builds the same body as onRefresh, so any key added there must also be added here.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", this.dwbh);
        map.put("beginDate", this.beginDate);
        map.put("endDate", this.endDate);
        map.put("status", this.status);
        map.put("bmName", this.deptName);
        map.put("mxlx", this.goodsName);
        map.put("djh", this.code);
        map.put("inputName", this.person);
        map.put("page", this.page);
        map.put("size", this.size);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", this.getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_LOGISTICS_APPLY_LIST, map,
                new getListResponseListener()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 from the search screen applies new filters; any other result
        // leaves the current filters and rows untouched.
        if (requestCode == 0 && resultCode == 1) {
            this.beginDate = data.getExtras().getString("beginDate");
            this.endDate = data.getExtras().getString("endDate");
            this.status = data.getExtras().getString("status");
            this.deptName = data.getExtras().getString("deptName");
            this.goodsName = data.getExtras().getString("goodsName");
            this.person = data.getExtras().getString("person");
            this.code = data.getExtras().getString("code");
            this.dwbh = data.getExtras().getString("dwbh");
            // Empties the current rows and shows the loading state before the request with the new
            // filters is sent.
            this.mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            this.applyList.clear();
            this.applyAdapter.notifyDataSetChanged();
            this.onRefresh();
        }
    }

    /**
     * Adapter over a list of row maps. The list object is shared with the activity, so rows added
     * there appear after notifyDataSetChanged.
     */
    private class ApplyAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        private ViewHolder holder = null;

        private ApplyAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            this.mInflater = LayoutInflater
                    .from(LogisticsApplyListActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the click handler reads the row map's id value instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view has its TextViews looked up once and stored as its tag, and recycled
            // views reuse that holder.
            if (convertView == null) {
                this.holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.listitem_logistics_apply, null);
                this.holder.tvId = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_apply_id);
                this.holder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_apply_status);
                this.holder.tvPerson = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_apply_person);
                this.holder.tvDept = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_apply_dept);
                this.holder.tvRemark = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_apply_remark);
                this.holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_apply_time);
                convertView.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) convertView.getTag();
            }

            // Every key read here is put by onSuccess, which stores an empty string for absent or
            // null fields, so rows show blank text rather than the word null.
            this.holder.tvId.setText(String.valueOf(list.get(position).get(
                    "code")));
            this.holder.tvStatus.setText(String.valueOf(list.get(position).get(
                    "status")));
            this.holder.tvPerson.setText(String.valueOf(list.get(position).get(
                    "person")));
            this.holder.tvDept.setText(String.valueOf(list.get(position).get(
                    "deptName")));
            this.holder.tvRemark.setText(String.valueOf(list.get(position).get(
                    "summary")));
            this.holder.tvTime.setText(String.valueOf(list.get(position).get(
                    "date")));
            return convertView;
        }

        class ViewHolder {
            private TextView tvId;
            private TextView tvStatus;
            private TextView tvPerson;
            private TextView tvDept;
            private TextView tvRemark;
            private TextView tvTime;
        }
    }

    /**
     * Handles responses for both refresh and load-more. What it does with the rows depends on mode
     * at the moment the response arrives.
     */
    private class getListResponseListener extends
            BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Both indicators are stopped because the listener does not know which pull started
            // the request.
            LogisticsApplyListActivity.this.lvApply.stopRefresh();
            LogisticsApplyListActivity.this.lvApply.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean isSuccess = false;
                String msg = "";
                // getBoolean and getString throw if success or msg is missing, which lands in the
                // catch block and shows the fail state.
                isSuccess = response.getBoolean("success");
                msg = response.getString("msg");
                if (isSuccess) {
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONArray dataArray = dataObject.getJSONArray("root");
                    // This local size is the row count of the page and shadows the page-length
                    // field. That is why the comparison below names the field through the outer
                    // instance.
                    int size = dataArray.length();
                    // The empty state is shown only when nothing has been loaded at all. An empty
                    // load-more page falls through to the else branch, where a count of 0 is below
                    // 20, so load-more is turned off and nothing is added.
                    if (size <= 0
                            && LogisticsApplyListActivity.this.applyList.size() == 0) {
                        LogisticsApplyListActivity.this.lvApply.setVisibility(View.GONE);
                        LogisticsApplyListActivity.this.mLoadingView
                                .setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // a short page means there is nothing more to load
                        if (size < LogisticsApplyListActivity.this.size) {
                            LogisticsApplyListActivity.this.lvApply.setPullLoadEnable(false);
                        } else {
                            LogisticsApplyListActivity.this.lvApply.setPullLoadEnable(true);
                        }
                        dataArray = dataObject.getJSONArray("root");

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            String id = "";
                            // A field counts as absent if it is JSON null or the literal text
                            // null; in either case it is stored as an empty string.
                            if (!item.isNull("id")
                                    && !"null".equals(item.getString("id"))) {
                                id = item.getString("id");
                            }
                            String date = "";
                            if (!item.isNull("thedate")
                                    && !"null".equals(item.getString("thedate"))) {
                                date = item.getString("thedate");
                            }
                            String docId = "";
                            if (!item.isNull("djh")
                                    && !"null".equals(item.getString("djh"))) {
                                docId = item.getString("djh");
                            }
                            String code = "";
                            if (!item.isNull("code")
                                    && !"null".equals(item.getString("code"))) {
                                code = item.getString("code");
                            }
                            String typeId = "";
                            if (!item.isNull("mxlx")
                                    && !"null".equals(item.getString("mxlx"))) {
                                typeId = item.getString("mxlx");
                            }
                            String typeName = "";
                            if (!item.isNull("mxlx_name")
                                    && !"null".equals(item
                                            .getString("mxlx_name"))) {
                                typeName = item.getString("mxlx_name");
                            }
                            // status is read without the null check, so a missing key throws and
                            // sends the whole page to the fail state. The values 0 and 1 become
                            // fixed display labels, and any other value is shown as received.
                            String status = item.getString("status");
                            if ("0".equals(status)) {
                                status = "保存";
                            } else if ("1".equals(status)) {
                                status = "提交";
                            }
                            String person = "";
                            if (!item.isNull("inputname")
                                    && !"null".equals(item
                                            .getString("inputname"))) {
                                person = item.getString("inputname");
                            }
                            String storeId = "";
                            if (!item.isNull("dwbh")
                                    && !"null".equals(item.getString("dwbh"))) {
                                storeId = item.getString("dwbh");
                            }
                            String storeName = "";
                            if (!item.isNull("ck_name")
                                    && !"null".equals(item.getString("ck_name"))) {
                                storeName = item.getString("ck_name");
                            }
                            String deptId = "";
                            if (!item.isNull("bmid")
                                    && !"null".equals(item.getString("bmid"))) {
                                deptId = item.getString("bmid");
                            }
                            String deptName = "";
                            if (!item.isNull("bm_name")
                                    && !"null".equals(item
                                            .getString("bm_name"))) {
                                deptName = item.getString("bm_name");
                            }
                            String summary = "";
                            if (!item.isNull("summary")
                                    && !"null".equals(item.getString("summary"))) {
                                summary = item.getString("summary");
                            }

                            // Each row map holds all parsed fields under local key names. The
                            // adapter shows code, status, person, deptName, summary and date, and
                            // the click handler reads id.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("date", date);
                            map.put("docId", docId);
                            map.put("code", code);
                            map.put("typeId", typeId);
                            map.put("typeName", typeName);
                            map.put("status", status);
                            map.put("person", person);
                            map.put("storeId", storeId);
                            map.put("storeName", storeName);
                            map.put("deptId", deptId);
                            map.put("deptName", deptName);
                            map.put("summary", summary);
                            LogisticsApplyListActivity.this.applyList.add(map);
                        }
                        // On refresh the fresh adapter is attached, replacing the previous rows.
                        // On load-more the attached adapter already wraps applyList, so a change
                        // notice is enough.
                        if (LogisticsApplyListActivity.this.mode.equals("refresh")) {
                            LogisticsApplyListActivity.this.lvApply
                                    .setAdapter(LogisticsApplyListActivity.this.applyAdapter);
                        } else {
                            LogisticsApplyListActivity.this.applyAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // On a reported failure the server message is shown. For load-more the offset
                    // is stepped back: after a failed move from 20 to 40 it returns to 20, and the
                    // next pull asks for 40 again.
                    Toast.makeText(LogisticsApplyListActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                    if (LogisticsApplyListActivity.this.mode.equals("loadmore")) {
                        LogisticsApplyListActivity.this.page = LogisticsApplyListActivity.this.page - LogisticsApplyListActivity.this.size;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error hides the list and shows the fail state, whose tap runs
                // onRefresh.
                LogisticsApplyListActivity.this.lvApply.setVisibility(View.GONE);
                LogisticsApplyListActivity.this.mLoadingView
                        .setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Picks one of three messages by error type: a timeout, a server error, or anything
            // else.
            if (error instanceof TimeoutError) {
                Toast.makeText(LogisticsApplyListActivity.this,
                        "\u8bbf\u95ee\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(LogisticsApplyListActivity.this,
                        "\u670d\u52a1\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LogisticsApplyListActivity.this,
                        "\u8bbf\u95ee\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee",
                        Toast.LENGTH_SHORT).show();
            }
            // Every network error ends in the same fail state as a parse error, whether the
            // request was a refresh or a load-more.
            LogisticsApplyListActivity.this.lvApply.setVisibility(View.GONE);
            LogisticsApplyListActivity.this.mLoadingView
                    .setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }
}
