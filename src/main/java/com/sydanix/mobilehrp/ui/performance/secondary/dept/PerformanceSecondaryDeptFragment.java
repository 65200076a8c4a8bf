/*
 * Shows a paged list of department-level secondary performance records inside the host
 * PerformanceSecondaryActivity, loaded by POST from the common performance list endpoint.
 * onCreateView wires the views, seeds the filters and calls onRefresh. The unit number comes from
 * the login data and the year range from initDate. onRefresh and onLoadMore build the same request
 * map from the filter fields and the login credentials, differing only in page and mode, and
 * getListResponseListener turns each reply into row maps appended to deptList. The header search
 * button opens PerformanceSecondaryDeptSearchActivity with the current filters; a result with
 * request and result code 1 replaces them and reloads from page one.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.dept;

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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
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

/**
 * Implements IXListViewListener so that pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class PerformanceSecondaryDeptFragment extends Fragment implements XListView.IXListViewListener {
    private View deptView;
    /**
     * Stays true until init runs, so setUserVisibleHint calls that arrive before the view exists
     * never touch parentActivity, which is still null then.
     */
    private Boolean isFirst = true;
    /**
     * UI对象
     */
    private LoadingDialog loadingDialog;//对话框
    private LoadingView mLoadingView;//加载对象
    private XListView mLv;//列表数据对象
    private DeptAdapter deptAdapter;//适配器
    private ArrayList<Map<String, String>> deptList;//列表数据
    private PerformanceSecondaryActivity parentActivity;//父页面

    private int page; //第几页
    /**
     * Either "refresh" or "loadmore"; the response listener reads it to choose between attaching
     * the new adapter and notifying the attached one.
     */
    private String mode; //列表请求模式
    private String dwbh = ""; //列表所属单位/部门编号
    private String beginDate = ""; //列表开始时间
    private String endDate = ""; //列表结束时间
    private String group = ""; //列表类型
    private String zb = ""; //列表类型 部门or个人名字
    private String status = ""; //列表完成状态
    private String zbTypeId =""; //列表方向
    /**
     * The three Json fields only travel to and from the search activity; they are never put into
     * the list request.
     */
    private String indexTypeJson = ""; //方向Json格式
    private String indexNameJson = ""; //部门Json格式
    private String groupJson = ""; //完成状态Json格式
    /**
     * Rows requested per page; a reply with fewer rows than this turns load-more off.
     */
    private int size = 20; //每页个数

    /**
     * Scratch values used only by initDate.
     */
    private Calendar c;
    private int year;
    private int month;

    /**
     * Order matters: init must set dwbh and the views, and initDate the date range, before
     * onRefresh reads them into the first request.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deptView = inflater.inflate(R.layout.fragment_performance_secondary_dept, container, false);
        init();
        initDate();
        //首次加载数据
        onRefresh();
        return deptView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Once the view is built, each time this page becomes visible the header button is pointed
        // at this fragment's search; the listener reads the filter fields at click time, so it
        // always sends the current ones.
        if (!isFirst && isVisibleToUser){
            parentActivity.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PerformanceSecondaryDeptSearchActivity.class);
                    intent.putExtra("indexTypeJson",indexTypeJson);
                    intent.putExtra("indexNameJson",indexNameJson);
                    intent.putExtra("groupJson",groupJson);
                    intent.putExtra("dwbh",dwbh);
                    intent.putExtra("beginDate",beginDate);
                    intent.putExtra("endDate",endDate);
                    intent.putExtra("group",group);
                    intent.putExtra("zb",zb);
                    intent.putExtra("status",status);
                    intent.putExtra("zbTypeId",zbTypeId);
                    // Started from the host activity with request code 1, the code that
                    // onActivityResult checks for.
                    getActivity().startActivityForResult(intent,1);
                }
            });
        }
    }
    /**
     * 初始化
     */
    private void init() {
        // Cleared first so that later visibility changes register the header button (see
        // setUserVisibleHint).
        isFirst = false;
        dwbh = LoginMessage.getDwbh();

        // The host must be a PerformanceSecondaryActivity, or this cast throws.
        parentActivity = (PerformanceSecondaryActivity) getActivity();
        //初始化加载对话框
        loadingDialog = new LoadingDialog(getActivity());
        //载入中界面
        mLoadingView = (LoadingView) deptView.findViewById(android.R.id.empty);
        // Both the fail state and the empty state retry with a full refresh using the current
        // filters.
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
        //列表view
        mLv = (XListView) deptView.findViewById(R.id.lv_performance_secondary_dept);
        mLv.setPullRefreshEnable(true);
        // Load-more stays off until a reply returns a full page.
        mLv.setPullLoadEnable(false);
        // The AdapterView shows mLoadingView in place of the list while the adapter has no rows.
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PerformanceSecondaryPersonListActivity.class);
                intent.putExtra("dwbh",dwbh);
                // The row comes from the shown adapter, which accounts for the list header.
                intent.putExtra("fpid",String.valueOf(((Map<?, ?>) parent.getItemAtPosition(position)).get("fpid")));
                startActivity(intent);
            }
        });
        // Covers the case where the page is already visible at creation; setUserVisibleHint
        // skipped registration then because isFirst was still true.
        if (getUserVisibleHint()){
            parentActivity.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PerformanceSecondaryDeptSearchActivity.class);
                    intent.putExtra("indexTypeJson",indexTypeJson);
                    intent.putExtra("indexNameJson",indexNameJson);
                    intent.putExtra("groupJson",groupJson);
                    intent.putExtra("dwbh",dwbh);
                    intent.putExtra("beginDate",beginDate);
                    intent.putExtra("endDate",endDate);
                    intent.putExtra("group",group);
                    intent.putExtra("zb",zb);
                    intent.putExtra("status",status);
                    intent.putExtra("zbTypeId",zbTypeId);
                    getActivity().startActivityForResult(intent,1);
                }
            });
        }
    }

    /**
     * endDate is always December of the current year, and beginDate is January of the year two
     * months back. From March on, both share the current year Y, giving Y-01 to Y-12. In January
     * or February the step back crosses into the previous year, giving (Y-1)-01 to Y-12.
     */
    private void initDate() {
        c = Calendar.getInstance();//当前时间的Calendar实例
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);// 当前月份
        endDate = year + "-" + 12;
        c.add(Calendar.MONTH, -2);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);// 当前月份
        beginDate = year + "-" + "01";
    }


    /**
     * Turns a zero-based Calendar month into a two-digit month string: 0 gives "01", 8 gives "09",
     * 9 gives "10" and 11 gives "12".
     */
    private String getMonth(int month) {
        if (month <9) {
            return "0" + String.valueOf(month + 1);
        } else {
            return String.valueOf(month + 1);
        }
    }


    /**
     * 自定义适配器
     */
    private class DeptAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Shared across getView calls; it only ever points at the holder of the row being bound at
         * that moment.
         */
        private ViewHolder holder = null;
        /**
         * This is the same list object as deptList at construction, so rows appended to deptList
         * appear after notifyDataSetChanged; a refresh replaces both the list and the adapter.
         */
        private ArrayList<Map<String, String>> list;

        public DeptAdapter(ArrayList<Map<String, String>> data) {
            list = data;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Inflates a row only when no recycled view is offered, and caches its TextViews in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_secondary_dept, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_time);
                holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_dept);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_name);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_status);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_money);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvTime.setText(String.valueOf(list.get(position).get("time")));
            holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvStatus.setText(String.valueOf(list.get(position).get("status")));
            // The amount is formatted to two decimals by MoneyUtil and suffixed with the yuan
            // sign; a missing amount reaches MoneyUtil as an empty string.
            holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(String.valueOf(list.get(position).get("money"))) + "元");
            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public TextView tvDept;
            public TextView tvName;
            public TextView tvStatus;
            public TextView tvMoney;
        }

    }


    @Override
    public void onRefresh() {
        // A refresh starts a new list and adapter, but the adapter is attached only in onSuccess,
        // so the old rows stay on screen until the reply arrives.
        page = 1;
        mode = "refresh";
        deptList = new ArrayList<>();
        deptAdapter = new DeptAdapter(deptList);
        Map<String, Object> map = new HashMap<>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", dwbh);
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("group", group);
        map.put("zb", zb);
        map.put("status", status);
        map.put("zbTypeId", zbTypeId);
        map.put("empGuid", LoginMessage.getUserGuid());
        map.put("page", page);
        map.put("size", size);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        // authDate is today's date from getDate, recomputed for every request.
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_COMMON_LIST, map, new getListResponseListener()));
    }

    @Override
    public void onLoadMore() {
        // Keeps deptList and the attached adapter so the next page's rows are appended; the map is
        // otherwise identical to onRefresh's, apart from the incremented page.
        page++;
        mode = "loadmore";
        Map<String, Object> map = new HashMap<>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", dwbh);
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("group", group);
        map.put("zb", zb);
        map.put("status", status);
        map.put("zbTypeId", zbTypeId);
        map.put("empGuid", LoginMessage.getUserGuid());
        map.put("page", page);
        map.put("size", size);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_COMMON_LIST, map, new getListResponseListener()));
    }

    /**
     * 列表获取回调监听
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Both indicators are stopped whichever kind of request finished, whether it succeeded
            // or failed.
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String message = response.getString("msg");

                if (success) {
                    // Row count of this page only. It shadows the field size, so the page size is
                    // reached below through the qualified name.
                    int size = response.getJSONArray("data").length();
                    // The empty state shows only when nothing is on screen either. An empty
                    // load-more page with earlier rows falls through, turns load-more off and just
                    // notifies.
                    if (size <= 0 && deptList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        //判断是否还有更多加载
                        if (size < PerformanceSecondaryDeptFragment.this.size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }

                        JSONArray jsonArray = response.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each field becomes an empty string when it is JSON null or the
                            // literal text "null", so the adapter never shows "null".
                            String time = (jsonObject.isNull("zbMonth") || "null".equals(jsonObject.getString("zbMonth"))) ? "" : jsonObject.getString("zbMonth");
                            String dept = (jsonObject.isNull("groupName") || "null".equals(jsonObject.getString("groupName"))) ? "" : jsonObject.getString("groupName");
                            String name = (jsonObject.isNull("zbName") || "null".equals(jsonObject.getString("zbName"))) ? "" : jsonObject.getString("zbName");
                            String money = (jsonObject.isNull("totalAmount") || "null".equals(jsonObject.getString("totalAmount"))) ? "" : jsonObject.getString("totalAmount");
                            String status;
                            if (jsonObject.isNull("status") || "null".equals(jsonObject.getString("status"))) {
                                status = "";
                            } else {
                                status = jsonObject.getString("status");
                            }
                            String fpid = (jsonObject.isNull("fpId") || "null".equals(jsonObject.getString("fpId"))) ? "" : jsonObject.getString("fpId");

                            // Maps status codes to display text; any other code, including an
                            // empty one, is shown as received.
                            switch (status) {
                                case "0":
                                    status = "未分配";
                                    break;
                                case "1":
                                    status = "已保存";
                                    break;
                                case "4":
                                    status = "未下发";
                                    break;
                                case "5":
                                    status = "已保存未下发";
                                    break;
                                case "6":
                                    status = "已提交未接收";
                                    break;
                                case "7":
                                    status = "已下发";
                                    break;
                                case "8":
                                    status = "已提交下发";
                                    break;
                                case "3":
                                    status = "财务已接收";
                                    break;
                                default:
                                    break;
                            }

                            Map<String, String> map = new HashMap<>();
                            map.put("time", time);
                            map.put("dept", dept);
                            map.put("name", name);
                            map.put("money", money);
                            map.put("status", status);
                            // fpid is kept in the row only for the item click; it is not
                            // displayed.
                            map.put("fpid", fpid);
                            deptList.add(map);
                        }

                        // A refresh attaches its new adapter in place of the old one; a load-more
                        // only notifies the adapter that is already attached.
                        if (mode.equals("refresh")) {
                            mLv.setAdapter(deptAdapter);
                        } else {
                            deptAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // When success is false, the server's msg is toasted if the fragment is still
                    // attached, and the list is swapped for the fail view, whose click retries.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                // Any parsing error shows the fail view; rows added before the error remain in
                // deptList.
                e.printStackTrace();

                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Returns before touching any views when the fragment is no longer attached to an
            // activity.
            if (getActivity() == null) {
                return;
            }
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }

            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 and result code 1 are taken; any other result leaves
        // the filters unchanged.
        if (requestCode == 1 && resultCode == 1) {
            dwbh = data.getStringExtra("dwbh");
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            group = data.getStringExtra("group");
            zb = data.getStringExtra("zb");
            status = data.getStringExtra("status");
            zbTypeId = data.getStringExtra("zbTypeId");
            indexTypeJson = data.getStringExtra("indexTypeJson");
            indexNameJson = data.getStringExtra("indexNameJson");
            groupJson = data.getStringExtra("groupJson");

            //按新的筛选条件重新加载
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            // Clears the current rows and notifies at once, so stale results vanish while the
            // loading state shows, before onRefresh replaces the list and adapter.
            deptList.clear();
            deptAdapter.notifyDataSetChanged();
            onRefresh();
        }
    }


    /**
     * 获取当前日期
     */
    public String getDate() {
        // Formats the current time as yyyy-MM-dd for the authDate parameter; a new formatter per
        // call keeps the SimpleDateFormat from being shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }
}
