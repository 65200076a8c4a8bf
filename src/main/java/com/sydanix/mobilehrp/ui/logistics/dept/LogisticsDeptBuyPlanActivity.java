/*
 * Shows a paged, searchable list of plans fetched from the server, and opens a goods list for the
 * plan the user taps. The refresh and load-more methods post the login identity fields from
 * LoginMessage, the current search filters and a row offset to one endpoint.
 * getListResponseListener turns each returned row into a map of display strings, appends it to
 * planList and either attaches a fresh PlanAdapter or notifies the current one. The state shared
 * by these steps is the offset in page, the mode string and the list and adapter pair. The search
 * screen hands back new filters through onActivityResult, which then triggers a refresh.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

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
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the list's pull gestures call onRefresh and onLoadMore
 * directly, the same entry points the retry and search paths use.
 */
public class LogisticsDeptBuyPlanActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Serves as the list's empty view and shows the loading, empty and failed states; a tap in the
     * empty or failed state reruns onRefresh.
     */
    private LoadingView mLoadingView;

    /**
     * 开始日期
     */
    private String beginDate = "";
    /**
     * 结束日期
     */
    private String endDate = "";
    /**
     * 商品名称
     */
    private String goodsName = "";

    /**
     * 分页起始位置
     */
    private int page;
    /**
     * 每次加载20条数据
     */
    private int size = 20;

    /**
     * Either "refresh" or "loadmore", set just before a request is sent. The response listener
     * reads it to choose between attaching a new adapter and notifying the existing one, and to
     * undo the offset step when a load-more fails.
     */
    private String mode;

    private XListView lvPlan;
    /**
     * Each row is a map with the keys code, storage, dept, date, flag, name, status, quantity and
     * amount. The list is replaced on every refresh and appended to on every load-more.
     */
    private ArrayList<Map<String, String>> planList;
    /**
     * Rebuilt around each new planList in onRefresh, but only set on the list once that refresh's
     * response arrives.
     */
    private PlanAdapter planAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_dept_buy_plan);
        setLeftTitle("科室计划");
        // The views must be wired before the first request, because the response listener uses
        // lvPlan and mLoadingView.
        init();
        onRefresh();
    }

    private void init(){
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });

        // Opens the search screen prefilled with the current filters; request code 0 is what
        // onActivityResult checks for.
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogisticsDeptBuyPlanActivity.this,
                        LogisticsDeptBuyPlanSearchActivity.class);
                intent.putExtra("beginDate", beginDate);//传递参数
                intent.putExtra("endDate", endDate);
                intent.putExtra("goodsName", goodsName);
                startActivityForResult(intent, 0);
            }
        });

        lvPlan = (XListView) findViewById(R.id.lv_logistics_dept_buy_plan);
        lvPlan.setPullRefreshEnable(true);
        // Starts enabled; each response turns it off when a page comes back shorter than size.
        lvPlan.setPullLoadEnable(true);
        // While the list has no adapter or no rows, the loading view is shown in its place.
        lvPlan.setEmptyView(mLoadingView);
        lvPlan.setXListViewListener(this);

        lvPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(LogisticsDeptBuyPlanActivity.this,
                        LogisticsDeptBuyPlanGoodsListActivity.class);
                @SuppressWarnings("unchecked")
                Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
                // The row's "code" value, taken from the bmyszbid field of the response, is the
                // only thing passed to the goods list screen.
                intent.putExtra("code", String.valueOf(item.get("code")));
                startActivity(intent);
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The offset is reset to 0, and a new empty list and adapter are made. The old adapter
        // stays attached, so the old rows remain visible until the response sets the new adapter.
        page = 0;
        mode = "refresh";
        planList = new ArrayList<Map<String, String>>();
        planAdapter = new PlanAdapter(planList);

        // Empty filter strings are sent as they are. The offset and size go with the login
        // identity fields and the getDate() value.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hbdwbh", LoginMessage.getHbdwbh());
        params.put("bmid", LoginMessage.getDeptId());
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("goodsName", goodsName);
        params.put("page", page);
        params.put("size", size);

        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The request is asynchronous, and getListResponseListener handles the outcome later.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_DEPT_PLAN_LIST,
                params, new getListResponseListener()));
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // page is a row offset, not a page number: with size 20 it steps 0, 20, 40. A response
        // with success false subtracts size again, so the next pull retries the same offset.
        page = page + size;
        mode = "loadmore";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hbdwbh", LoginMessage.getHbdwbh());
        params.put("bmid", LoginMessage.getDeptId());
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("goodsName", goodsName);
        params.put("page", page);
        params.put("size", size);

        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_DEPT_PLAN_LIST,
                params, new getListResponseListener()));
    }

    /**
     * 接收搜索的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //resultCode为回传的标记，requestCode为请求CODE
        if (requestCode == 0 && resultCode == 1) {
            // Only request 0 with result code 1 is applied, and the three filters are replaced
            // together from the returned extras.
            beginDate = data.getExtras().getString("beginDate");
            endDate = data.getExtras().getString("endDate");
            goodsName = data.getExtras().getString("goodsName");
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            // The current list is cleared and the adapter notified, so old rows vanish and the
            // loading state shows at once, before onRefresh swaps in a new list.
            planList.clear();
            planAdapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    /**
     * One instance is created per request and handles both modes, telling them apart only through
     * the shared mode field.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            // Both indicators are stopped whichever mode sent the request.
            lvPlan.stopRefresh();
            lvPlan.stopLoadMore();
            try {
                // The response is expected to carry success, msg and data.root. A missing key
                // throws a JSONException, which the catch below turns into the failed state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    int length = data.getJSONArray("root").length();
                    // The empty state is shown only when this page and the accumulated list are
                    // both empty. An empty load-more page after earlier rows leaves the list as it
                    // is and only disables load-more.
                    if (length <= 0 && planList.size() == 0) {
                        lvPlan.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // A short page marks the end. Thirteen rows with size 20 disables
                        // load-more, while exactly 20 rows keeps it on, so the next pull may
                        // return none.
                        if (length < size) {
                            lvPlan.setPullLoadEnable(false);
                        } else {
                            lvPlan.setPullLoadEnable(true);
                        }
                        JSONArray listJson = data.getJSONArray("root");
                        for (int i = 0; i < listJson.length(); i++) {
                            JSONObject listBean = listJson.getJSONObject(i);
                            // Each text field becomes "" when the value is JSON null or the
                            // literal string "null".
                            String code = listBean.isNull("bmyszbid") || "null".equals(listBean.getString("bmyszbid")) ? "" : listBean.getString("bmyszbid");
                            String storage = listBean.isNull("dw_name") || "null".equals(listBean.getString("dw_name")) ? "" : listBean.getString("dw_name");
                            String dept = listBean.isNull("bm_name") || "null".equals(listBean.getString("bm_name")) ? "" : listBean.getString("bm_name");
                            String time = listBean.isNull("thedate") || "null".equals(listBean.getString("thedate")) ? "" : listBean.getString("thedate");
                            // Only "0" maps to 普通. Any other value, including null or an empty
                            // string, maps to 紧急.
                            String flag = "0".equals(listBean.getString("isflag")) ? "普通" : "紧急";
                            String maker = listBean.isNull("inputname") || "null".equals(listBean.getString("inputname")) ? "" : listBean.getString("inputname");

                            // 未知状态码原样显示
                            String status = listBean.getString("status");
                            // Strings in a switch are matched with equals, so "1" and " 1" do not
                            // match each other.
                            switch (status) {
                                case "0":
                                    status = "保存";
                                    break;
                                case "1":
                                    status = "科室提交";
                                    break;
                                case "3":
                                    status = "科主任审核通过";
                                    break;
                                case "9":
                                    status = "计划汇总";
                                    break;
                            }

                            String quantity = listBean.isNull("quantity") || "null".equals(listBean.getString("quantity")) ? "" : listBean.getString("quantity");
                            String amount = listBean.isNull("amount") || "null".equals(listBean.getString("amount")) ? "" : listBean.getString("amount");

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("code", code);
                            map.put("storage", storage);
                            map.put("dept", dept);
                            map.put("date", time);
                            map.put("flag", flag);
                            map.put("name", maker);
                            map.put("status", status);
                            map.put("quantity", quantity);
                            // Only the amount goes through MoneyUtil before it is stored; quantity
                            // is kept as received.
                            map.put("amount", MoneyUtil.getMoneyWith2Decimal(amount));
                            planList.add(map);
                        }
                        // A refresh attaches the adapter that wraps the new list. A load-more has
                        // appended to the list the current adapter already holds, so notifying it
                        // is enough.
                        if (mode.equals("refresh")) {
                            lvPlan.setAdapter(planAdapter);
                        } else {
                            planAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // The server's msg is shown and the rows already loaded stay in place.
                    Toast.makeText(LogisticsDeptBuyPlanActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (mode.equals("loadmore")) {
                        page = page - size;
                    }
                }
            } catch (Exception e) {
                // Any parsing failure hides the list and shows the failed state, whose tap handler
                // retries through onRefresh.
                e.printStackTrace();
                lvPlan.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // The base listener's handling runs first, then the error type picks the message
            // shown.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(LogisticsDeptBuyPlanActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(LogisticsDeptBuyPlanActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LogisticsDeptBuyPlanActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            lvPlan.stopRefresh();
            lvPlan.stopLoadMore();
            // In both modes the list is hidden and the failed state shown, even when earlier pages
            // had loaded.
            lvPlan.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Holds the same list object the listener appends to, so appended rows appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private class PlanAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * Kept as a field and reassigned on every getView call, so it only holds the row being
         * bound.
         */
        private ViewHolder holder = null;

        private PlanAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsDeptBuyPlanActivity.this);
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
            // The position serves as the id, since rows carry no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the TextViews cached in its tag, so inflation and lookups
            // happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_logistics_dept_buy_plan, null);
                holder.tvStorage = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_storage);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_status);
                holder.tvMaker = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_maker);
                holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_dept);
                holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_quantity);
                holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_amount);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_time);
                holder.tvFlag = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener always puts all nine keys in every row map, so each field has a value.
            // String.valueOf only guards against a null value.
            holder.tvStorage.setText(String.valueOf(list.get(position).get("storage")));
            holder.tvStatus.setText(String.valueOf(list.get(position).get("status")));
            holder.tvMaker.setText(String.valueOf(list.get(position).get("name")));
            holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
            holder.tvQuantity.setText(String.valueOf(list.get(position).get("quantity")));
            holder.tvAmount.setText(String.valueOf(list.get(position).get("amount")));
            holder.tvTime.setText(String.valueOf(list.get(position).get("date")));
            holder.tvFlag.setText(String.valueOf(list.get(position).get("flag")));

            return convertView;
        }

        /**
         * Caches the eight TextViews of one row layout, so each is looked up once per inflated
         * view.
         */
        class ViewHolder {
            private TextView tvStorage;
            private TextView tvStatus;
            private TextView tvDept;
            private TextView tvMaker;
            private TextView tvQuantity;
            private TextView tvAmount;
            private TextView tvTime;
            private TextView tvFlag;
        }
    }

}
