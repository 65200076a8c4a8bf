/*
 * Lists outbound stock records fetched page by page from the server and opens a detail screen for
 * a tapped row. onRefresh and onLoadMore build the same POST body from the filter fields and login
 * data, differing only in the row offset. Both hand the reply to getListResponseListener, which
 * appends parsed rows to stockOutList. The shared mode field tells the listener whether to attach
 * the fresh adapter (refresh) or just notify the existing one (load more). Filters change only
 * through the search screen, whose result in onActivityResult resets the list and starts a new
 * refresh.
 */
package com.sydanix.mobilehrp.ui.logistics.stockout;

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
 * Acts as its own XListView listener, so pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class LogisticsStockOutListActivity extends BaseActivity implements XListView.IXListViewListener {

    // 控件
    private XListView lvStockOut;               // 主页面列表
    private StockOutAdapter stockOutAdapter;    // 主页面适配
    private LoadingView mLoadingView;           // 空白页

    // 变量
    private String beginDate = "";              // 开始日期
    private String endDate = "";                // 结束日期
    private String wpgg = "";                   // 物品规格
    private String ph = "";                     // 批号
    private String bmname = "";                 // 部门名称
    private String goodsName = "";              // 物品名称
    /**
     * Set from LoginMessage in init, but the search screen can send back a different value that
     * then replaces it.
     */
    private String dwbh = "";                   // 单位编号
    /**
     * Rows shown by the list, one map per record with keys code, date, dept, name, size, unit, num
     * (batch number), price, quantity and amount; onRefresh replaces it with a new list and the
     * response listener appends to it.
     */
    private ArrayList<Map<String, String>> stockOutList;

    /**
     * page is a row offset, not a page index: it grows by size on each load more, so with size 20
     * the requests carry 0, 20, 40 and so on.
     */
    private int page, size = 20;
    /**
     * Either "refresh" or "loadmore", set just before each request and read by the response
     * listener to choose between setAdapter and notifyDataSetChanged and to decide whether to roll
     * back page.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_stock_out_list);

        setLeftTitle("出库查询");

        // init must run first, because it sets dwbh and the list view that onRefresh's request and
        // its response listener use.
        init();
        onRefresh();
    }

    private void init() {
        dwbh = LoginMessage.getDwbh();

        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both retry taps, on the failure state and the empty state, start over from offset 0.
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

        // Hands the current filters to the search screen under request code 0, which is the only
        // code onActivityResult handles.
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogisticsStockOutListActivity.this, LogisticsStockOutSearchActivity.class);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("wpgg", wpgg);
                intent.putExtra("ph", ph);
                intent.putExtra("bmname", bmname);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("dwbh", dwbh);
                startActivityForResult(intent, 0);
            }
        });

        lvStockOut = (XListView) findViewById(R.id.lv_logistics_stock_out);
        lvStockOut.setPullRefreshEnable(true);
        lvStockOut.setPullLoadEnable(true);
        // The LoadingView serves as the list's empty view, so it shows while the list has no
        // adapter or no rows.
        lvStockOut.setEmptyView(mLoadingView);
        lvStockOut.setXListViewListener(this);
        lvStockOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(LogisticsStockOutListActivity.this, LogisticsStockOutDetailActivity.class);

                // The row is read from the adapter the list currently shows, which maps the
                // list position past the header to its data index.
                @SuppressWarnings("unchecked")
                Map<String, String> row = (Map<String, String>) adapterView.getItemAtPosition(i);
                // String.valueOf would turn a missing key into the text "null", but the response
                // listener fills every row map with all ten keys, using empty strings for null
                // fields.
                intent.putExtra("code", String.valueOf(row.get("code")));
                intent.putExtra("date", String.valueOf(row.get("date")));
                intent.putExtra("dept", String.valueOf(row.get("dept")));
                intent.putExtra("name", String.valueOf(row.get("name")));
                intent.putExtra("size", String.valueOf(row.get("size")));
                intent.putExtra("unit", String.valueOf(row.get("unit")));
                intent.putExtra("num", String.valueOf(row.get("num")));
                intent.putExtra("price", String.valueOf(row.get("price")));
                intent.putExtra("quantity", String.valueOf(row.get("quantity")));
                intent.putExtra("amount", String.valueOf(row.get("amount")));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh starts a new list and a new adapter, but the adapter is only attached to the
        // view when the reply arrives, so the old rows stay visible until then.
        page = 0;
        mode = "refresh";
        stockOutList = new ArrayList<>();
        stockOutAdapter = new StockOutAdapter(stockOutList);
        // The body carries the filters, the offset and size, the login credentials and unit
        // numbers from LoginMessage, and getDate() as authDate.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", dwbh);
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("wpgg", wpgg);
        map.put("ph", ph);
        map.put("bmname", bmname);
        map.put("goodsName", goodsName);
        map.put("page", page);
        map.put("size", size);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_OUT_LIST, map, new getListResponseListener()));
    }

    @Override
    public void onLoadMore() {
        // Advances the offset before the body is built, so the request carries the new value; a
        // reply with success false moves it back by size.
        page = page + size;
        mode = "loadmore";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", dwbh);
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("wpgg", wpgg);
        map.put("ph", ph);
        map.put("bmname", bmname);
        map.put("goodsName", goodsName);
        map.put("page", page);
        map.put("size", size);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_OUT_LIST, map, new getListResponseListener()));
    }

    /**
     * Handles replies for both request kinds, reading the reply's success flag, msg text and
     * data.root array.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            // Both pull indicators are stopped, whichever request this reply answers.
            lvStockOut.stopRefresh();
            lvStockOut.stopLoadMore();
            try {
                // Any JSON field that is missing or of the wrong type throws here or below and
                // ends in the catch, which shows the failure state.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject object = response.getJSONObject("data");
                    int num = object.getJSONArray("root").length();
                    // The empty state shows only when no rows came back and none are shown; a load
                    // more that returns no rows goes to the else branch, which turns off
                    // pull-to-load because 0 is less than size.
                    if (num <= 0 && stockOutList.size() == 0) {
                        lvStockOut.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // A short page means the server has no more rows: with size 20, a reply of
                        // 13 rows disables pull-to-load, while exactly 20 keeps it on.
                        if (num < size) {
                            lvStockOut.setPullLoadEnable(false);
                        } else {
                            lvStockOut.setPullLoadEnable(true);
                        }
                        JSONArray jsonArray = object.getJSONArray("root");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tmp = jsonArray.getJSONObject(i);

                            // A field that is JSON null or the literal string "null" becomes an
                            // empty string. The local size declared just below shadows the
                            // page-size field for the rest of the loop body, which is why the
                            // row-count check above uses the field before the loop.
                            String code      = (tmp.isNull("code")       || "null".equals(tmp.getString("code")))       ? "" : tmp.getString("code");
                            String date      = (tmp.isNull("thedate")    || "null".equals(tmp.getString("thedate")))    ? "" : tmp.getString("thedate");
                            String dept      = (tmp.isNull("dwname")     || "null".equals(tmp.getString("dwname")))     ? "" : tmp.getString("dwname");
                            String name      = (tmp.isNull("goods_name") || "null".equals(tmp.getString("goods_name"))) ? "" : tmp.getString("goods_name");
                            String size      = (tmp.isNull("wpgg")       || "null".equals(tmp.getString("wpgg")))       ? "" : tmp.getString("wpgg");
                            String unit      = (tmp.isNull("unit3")      || "null".equals(tmp.getString("unit3")))      ? "" : tmp.getString("unit3");
                            String batchNo   = (tmp.isNull("ph")         || "null".equals(tmp.getString("ph")))         ? "" : tmp.getString("ph");
                            String price     = (tmp.isNull("price")      || "null".equals(tmp.getString("price")))      ? "" : tmp.getString("price");
                            String quantity  = (tmp.isNull("quantity")   || "null".equals(tmp.getString("quantity")))   ? "" : tmp.getString("quantity");
                            String amount    = (tmp.isNull("amount")     || "null".equals(tmp.getString("amount")))     ? "" : tmp.getString("amount");

                            Map<String, String> item = new HashMap<String, String>();
                            item.put("code", code);
                            item.put("date", date);
                            item.put("dept", dept);
                            item.put("name", name);
                            item.put("size", size);
                            item.put("unit", unit);
                            // The batch number ph is stored under "num", which both the list item
                            // and the detail screen show in their num views.
                            item.put("num", batchNo);
                            // Price and amount are stored after passing through
                            // MoneyUtil.getMoneyWith2Decimal, so the detail screen receives that
                            // text as is.
                            item.put("price", MoneyUtil.getMoneyWith2Decimal(price));
                            item.put("quantity", quantity);
                            item.put("amount", MoneyUtil.getMoneyWith2Decimal(amount));
                            stockOutList.add(item);
                        }
                        // After a refresh, stockOutList is a new object that only the new adapter
                        // holds, so that adapter must be attached; for load more, the attached
                        // adapter already holds this list and only needs notifying.
                        if (mode.equals("refresh")) {
                            lvStockOut.setAdapter(stockOutAdapter);
                        } else {
                            stockOutAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    Toast.makeText(LogisticsStockOutListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // Rolls back the offset added by onLoadMore, so the next pull requests the
                    // same rows again.
                    if (mode.equals("loadmore")) {
                        page = page - size;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                lvStockOut.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Besides the toast for the error type, every network error hides the list and shows
            // the failure state, whose tap listener retries with onRefresh.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(LogisticsStockOutListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(LogisticsStockOutListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LogisticsStockOutListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            lvStockOut.stopRefresh();
            lvStockOut.stopLoadMore();
            lvStockOut.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Binds the rows of the list it was created with; onRefresh makes a new adapter each time, so
     * each adapter stays tied to one list object.
     */
    private class StockOutAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;

        private StockOutAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsStockOutListActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int i) {
            // Returns the row map, which the item click reads through getItemAtPosition.
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Holder of the row being bound, kept as a field and reassigned on every getView call.
         */
        private ViewHolder holder = null;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated, its text views are looked up once, and the holder is
            // stored as the view's tag; a recycled view reuses the holder from its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_logistics_stock_out_list, null);

                holder.tvNum = (TextView) view.findViewById(R.id.tv_item_logistics_stock_out_num);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_logistics_stock_out_name);
                holder.tvSize = (TextView) view.findViewById(R.id.tv_item_logistics_stock_out_size);
                holder.tvUnit = (TextView) view.findViewById(R.id.tv_item_logistics_stock_out_unit);
                holder.tvQuantity = (TextView) view.findViewById(R.id.tv_item_logistics_stock_out_quantity);
                holder.tvDate = (TextView) view.findViewById(R.id.tv_item_logistics_stock_out_date);

                view.setTag(holder);
            } else {
                holder = (LogisticsStockOutListActivity.StockOutAdapter.ViewHolder) view.getTag();
            }

            // Every bound field is overwritten, so a recycled view shows none of its previous
            // row's text.
            holder.tvNum.setText(String.valueOf(list.get(i).get("num")));
            holder.tvName.setText(String.valueOf(list.get(i).get("name")));
            holder.tvSize.setText(String.valueOf(list.get(i).get("size")));
            holder.tvUnit.setText(String.valueOf(list.get(i).get("unit")));
            holder.tvQuantity.setText(String.valueOf(list.get(i).get("quantity")));
            holder.tvDate.setText(String.valueOf(list.get(i).get("date")));

            return view;
        }

        class ViewHolder {
            private TextView tvNum;
            private TextView tvName;
            private TextView tvSize;
            private TextView tvUnit;
            private TextView tvQuantity;
            private TextView tvDate;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the search request (code 0) with result code 1 applies the new
        // filters; any other result leaves them unchanged.
        if (requestCode == 0 && resultCode == 1) {
            beginDate = data.getExtras().getString("beginDate");
            endDate = data.getExtras().getString("endDate");
            wpgg = data.getExtras().getString("wpgg");
            ph = data.getExtras().getString("ph");
            bmname = data.getExtras().getString("bmname");
            goodsName = data.getExtras().getString("goodsName");
            // Replaces the login-derived dwbh with the value chosen on the search screen.
            dwbh = data.getExtras().getString("dwbh");

            // The current rows are cleared and the attached adapter is notified, so the old
            // results vanish while the new refresh is pending.
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            stockOutList.clear();
            stockOutAdapter.notifyDataSetChanged();
            onRefresh();
        }
    }
}
