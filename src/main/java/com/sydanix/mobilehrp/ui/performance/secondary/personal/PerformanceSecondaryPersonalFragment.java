/*
 * Shows a refreshable list of per-person secondary performance amounts fetched from the server for
 * a unit and a month range, and lets the user open a row's detail or change the query.
 * onCreateView runs init to wire the list, loading view and header search button, then initDate to
 * set the default range, then onRefresh to post the query. getDetailResponseListener turns the
 * reply into row maps that PersonalAdapter renders. The query fields and the index and group JSON
 * strings are shared state: the search button sends them out, and onActivityResult replaces them
 * with what the search screen returns before querying again.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.secondary.PerformanceSecondaryActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceSecondaryPersonalFragment extends Fragment implements XListView.IXListViewListener {
    private View personalView;
    /**
     * False only after init has run; setUserVisibleHint checks it so it never reaches
     * parentActivity before init has assigned it.
     */
    private Boolean isFirst = true;

    /**
     * 自定义组件
     */
    private XListView mLv;
    private LoadingView mLoadingView;
    private PersonalAdapter personalAdapter;
    private ArrayList<Map<String, String>> personalList;
    /**
     * Host activity, cast in init; it owns the header's right button, which this fragment uses for
     * its search action.
     */
    private PerformanceSecondaryActivity parentActivity;

    private int year, month;
    private Calendar c;

    /**
     * Query conditions sent both in onRefresh and in the search intent; dwbh starts as the login
     * unit code in init, and the dates are filled by initDate.
     */
    private String dwbh = "";
    private String beginDate = "";
    private String endDate = "";
    private String group = "";
    private String zb = "";
    private String zbTypeId = "";

    /* 以下只在查询时传递过去指标和组的列表 */
    private String indexTypeJson = "";
    /**
     * These start empty, so the first search screen opened receives empty strings for all three;
     * they are filled only from a returned search result.
     */
    private String indexNameJson = "";
    private String groupJson = "";

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        personalView = inflater.inflate(
                R.layout.fragment_performance_secondary_personal, container,
                false);
        // Order matters: init must assign the views before a response touches mLv, and initDate
        // must set the dates before onRefresh puts them in the request.
        init();
        initDate();
        onRefresh();
        return personalView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 初始化完成后，可见时重新设置标题栏的查询按钮
        if (!isFirst && isVisibleToUser) {
            parentActivity.setOnHeaderRightClickListener(
                    R.mipmap.zcpd_title_search, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    PerformanceSecondaryPersonalSearchActivity.class);

                            /* 将指标类别列表和指标列表传递打查询页面去，便于再查询页面展现 */
                            intent.putExtra("indexTypeJson", indexTypeJson);
                            intent.putExtra("indexNameJson", indexNameJson);
                            intent.putExtra("groupJson", groupJson);

                            /* 当前的单位编码、开始日期、结束日期等查询条件 */
                            intent.putExtra("dwbh", dwbh);
                            intent.putExtra("beginDate", beginDate);
                            intent.putExtra("endDate", endDate);
                            intent.putExtra("group", group);
                            intent.putExtra("zb", zb);
                            intent.putExtra("zbTypeId", zbTypeId);

                            // Started from the host activity with request code 2, so the
                            // activity's onActivityResult receives the result; the handler in this
                            // fragment expects the same code 2.
                            getActivity().startActivityForResult(intent, 2);
                        }
                    });
        }
    }

    private void init() {
        isFirst = false;
        // The logged-in user's unit is the default; a search result may replace it later.
        dwbh = LoginMessage.getDwbh();

        parentActivity = (PerformanceSecondaryActivity) getActivity();
        mLoadingView = (LoadingView) personalView
                .findViewById(android.R.id.empty);
        // Both the failure and the empty states retry by running the same query again with the
        // current conditions.
        mLoadingView
                .setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

                    @Override
                    public void onClick() {
                        onRefresh();
                    }
                });
        mLoadingView
                .setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

                    @Override
                    public void onClick() {
                        onRefresh();
                    }
                });

        mLv = (XListView) personalView
                .findViewById(R.id.lv_performance_secondary_personal);
        // Only pull-to-refresh is enabled; onLoadMore is empty, so there is no paging.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        // The list shows the loading view whenever its adapter reports no rows.
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        PerformanceSecondaryPersonalDetailActivity.class);
                // Positions from the list view run one ahead of the rows, so the first data row
                // arrives as position 1. The row comes from the shown adapter, which accounts for
                // the header.
                @SuppressWarnings("unchecked")
                Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
                // Every row map built in onSuccess has all five keys, so String.valueOf yields the
                // stored text; detail is the whole server object as JSON text for the detail
                // screen.
                intent.putExtra("detail",
                        String.valueOf(item.get(
                                "detail")));
                intent.putExtra("dwbh", dwbh);
                intent.putExtra("time",
                        String.valueOf(item
                                .get("time")));
                intent.putExtra("dept",
                        String.valueOf(item
                                .get("dept")));
                intent.putExtra("name",
                        String.valueOf(item
                                .get("name")));
                intent.putExtra("money",
                        String.valueOf(item.get(
                                "money")));
                startActivity(intent);
            }
        });

        // Same handler as in setUserVisibleHint, registered here for the first display because
        // that method does nothing until isFirst is false.
        parentActivity.setOnHeaderRightClickListener(
                R.mipmap.zcpd_title_search, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                PerformanceSecondaryPersonalSearchActivity.class);

                        /* 将指标类别列表和指标列表传递打查询页面去，便于再查询页面展现 */
                        intent.putExtra("indexTypeJson", indexTypeJson);
                        intent.putExtra("indexNameJson", indexNameJson);
                        intent.putExtra("groupJson", groupJson);

                        /* 当前的单位编码、开始日期、结束日期等查询条件 */
                        intent.putExtra("dwbh", dwbh);
                        intent.putExtra("beginDate", beginDate);
                        intent.putExtra("endDate", endDate);
                        intent.putExtra("group", group);
                        intent.putExtra("zb", zb);
                        intent.putExtra("zbTypeId", zbTypeId);

                        getActivity().startActivityForResult(intent, 2);
                    }
                });
    }

    private void initDate() {
        /* 结束日期为当年12月，开始日期为两个月前所在年份的1月 */
        c = Calendar.getInstance();
        // Worked case: in February of year Y the end becomes Y-12; stepping back two months lands
        // in December of Y-1, so the begin becomes (Y-1)-01. From March onward both dates use the
        // current year.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);

        endDate = year + "-12";

        c.add(Calendar.MONTH, -2);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);

        beginDate = year + "-01";
    }

    /* 转换为2位数字 */
    private String getMonth(int m) {
        String month = "";
        // m is zero-based as from Calendar.MONTH: m=0 gives "01", m=8 gives "09", m=9 gives "10"
        // and m=11 gives "12".
        if (m < 9) {
            month = "0" + (m + 1);
        } else {
            month = String.valueOf(m + 1);
        }
        return month;
    }

    @Override
    public void onRefresh() {
        // Each refresh starts a new list and adapter; the list view keeps its previous adapter
        // until onSuccess attaches this one, so earlier rows stay visible while the request runs.
        personalList = new ArrayList<Map<String, String>>();
        personalAdapter = new PersonalAdapter(personalList);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hbdwbh", LoginMessage.getHbdwbh());
        params.put("dwbh", dwbh);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("group", group);
        params.put("zb", zb);
        params.put("zbTypeId", zbTypeId);
        params.put("userGuid", LoginMessage.getUserGuid());
        params.put("userId", LoginMessage.getUserId());
        // hrpId carries the same user id as userId, and hrpPwd is the stored login password.
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        // authDate is today's date as yyyy-MM-dd from getDate.
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The request completes asynchronously; getDetailResponseListener fills personalList and
        // binds the adapter when the reply arrives.
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_PERSONAL_DETAIL,
                params, new getDetailResponseListener()));
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 2 with result code 1 updates the query; any other result leaves the conditions
        // and the list as they are.
        switch (requestCode) {
        case 2:
            if (resultCode == 1) {
                // getStringExtra returns null for any extra the search screen leaves out, and that
                // null replaces the current condition.
                dwbh = data.getStringExtra("dwbh");
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                group = data.getStringExtra("group");
                zb = data.getStringExtra("zb");
                zbTypeId = data.getStringExtra("zbTypeId");

                /* 取回传值 */
                indexTypeJson = data.getStringExtra("indexTypeJson");
                indexNameJson = data.getStringExtra("indexNameJson");
                groupJson = data.getStringExtra("groupJson");

                /* 刷新界面 */
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                // Empties the list held in personalList and notifies its adapter, so the rows that
                // adapter shows disappear while the new query runs.
                personalList.clear();
                personalAdapter.notifyDataSetChanged();
                onRefresh();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Renders each row map as time, dept, name and formatted money, reusing row views through a
     * ViewHolder kept as the view's tag.
     */
    private class PersonalAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Map<String, String>> list;
        /**
         * Holds whichever holder getView last used; each call reassigns it, so it carries nothing
         * from one row to the next.
         */
        private ViewHolder holder = null;

        public PersonalAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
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
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.listitem_performance_secondary_personal, null);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_item_performance_secondary_personal_time);
                holder.tvDept = (TextView) convertView
                        .findViewById(R.id.tv_item_performance_secondary_personal_dept);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_performance_secondary_personal_name);
                holder.tvMoney = (TextView) convertView
                        .findViewById(R.id.tv_item_performance_secondary_personal_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvTime.setText(String.valueOf(list.get(position).get("time")));
            holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            // The amount is formatted by MoneyUtil to two decimals, then the yuan unit 元 is
            // appended.
            holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(String.valueOf(list
                    .get(position).get("money"))) + "元");

            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public TextView tvDept;
            public TextView tvName;
            public TextView tvMoney;
        }
    }

    /**
     * Handles the reply to onRefresh's post, filling personalList or switching the loading view to
     * its empty or failure state.
     */
    private class getDetailResponseListener extends
            BasicResponseListener<JSONObject> {

        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the list's refresh state once the request has finished.
            mLv.stopRefresh();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // getBoolean and getString throw if success or msg is missing; the catch below
                // turns that into the failure state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    // Empty state only when the server sent no rows and personalList is still
                    // empty; onRefresh has just replaced it with a new list, so it is empty unless
                    // another reply has already filled it.
                    if (data.getJSONArray("empSearchResult").length() <= 0
                            && personalList.size() == 0) {
                        // 如果没取到数据，layout提供重新加载
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        JSONArray jsonArray = data
                                .getJSONArray("empSearchResult");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each field becomes empty text when it is JSON null or the literal
                            // string "null", so neither shows in a row. Example: {"amount": null}
                            // stores money as "".
                            String pktime = (object.isNull("zbMonth") || "null"
                                    .equals(object.getString("zbMonth"))) ? ""
                                    : object.getString("zbMonth");
                            String pkdept = (object.isNull("groupName") || "null"
                                    .equals(object.getString("groupName"))) ? ""
                                    : object.getString("groupName");
                            String pkname = (object.isNull("zbName") || "null"
                                    .equals(object.getString("zbName"))) ? ""
                                    : object.getString("zbName");
                            String pkmoney = (object.isNull("amount") || "null"
                                    .equals(object.getString("amount"))) ? ""
                                    : object.getString("amount");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("time", pktime);
                            map.put("dept", pkdept);
                            map.put("name", pkname);
                            map.put("money", pkmoney);
                            // detail keeps the whole object as JSON text, passed on unchanged when
                            // the row is clicked.
                            map.put("detail", String.valueOf(object));
                            personalList.add(map);
                        }
                        // Binding after the loop shows all rows at once; the adapter reads the
                        // same personalList the loop filled.
                        mLv.setAdapter(personalAdapter);
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
                            .show();
                    // 如果没取到数据，layout提供重新加载
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 如果没取到数据，layout提供重新加载
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The fragment may be detached when the reply arrives; with no activity there is no
            // context for the toast, so it returns before touching any view.
            if (getActivity() == null) {
                return;
            }
            // Timeouts and server errors get their own messages, every other error gets a generic
            // one, and all of them end in the failure state.
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
            // 如果没取到数据，layout提供重新加载
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    public String getDate() {
        Date thisDate = new Date();
        // A new formatter is built on each call, using the device's default time zone and locale.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sFormat.format(thisDate);
    }
}
