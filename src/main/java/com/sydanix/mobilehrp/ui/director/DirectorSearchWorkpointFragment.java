/*
 * Shows a month's workload table for the logged-in organization: one expandable row per group with
 * per-column totals, which opens into one row per person. onCreateView inflates the layout, then
 * init wires up the month picker, the header and the expandable list, and initData posts "orgId"
 * and "ym". getDetailResponseListener builds the column header from the response's top-level
 * "items", turns "stats" into nested maps in groupList and attaches a new MyAdapter. itemsSize and
 * mWidth are set during parsing and read by the adapter whenever it sizes a row, so they are
 * assigned before the adapter is created. Confirming a month in the popup updates mYm and runs
 * initData again, which rebuilds the whole table.
 */
package com.sydanix.mobilehrp.ui.director;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.widget.HVListView;
import com.sydanix.mobilehrp.widget.MyTimeWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主任查询模块 - 工作量
 */
public class DirectorSearchWorkpointFragment extends Fragment {
    /**
     * Root of the inflated layout. init finds every child view through it, so it must be assigned
     * before init runs.
     */
    private View workpointView;

    /**
     * Shown in onPreExecute and dismissed in onFinish of each request's listener, so it spans the
     * whole network call.
     */
    private LoadingDialog loadingDialog;

    /**
     * Its getTime() supplies mYm twice: once when the fragment starts and again each time OK is
     * tapped.
     */
    private MyTimeWindow myTimeWindow;      // 月选择
    /**
     * Sent as the "ym" request parameter and also shown as the text of tvDate; both are updated
     * together.
     */
    private String mYm;                     // 日期

    private TextView tvDate;                // 日期TV
    private LinearLayout llItemHeader;      // 表头布局
    private HVListView mLv;                 // 拓展listview

    /**
     * Replaced by an empty list on every initData call and filled by the response parsing. Each
     * entry is a map with "name", "details" (person rows holding "name", "date" and "items") and
     * "items" (group totals holding "name" and "value").
     */
    private ArrayList<Map<String, Object>> groupList;
    /**
     * Column count, taken from the response's top-level "items". Adapter rows loop exactly this
     * many times, so each person's item list must hold at least this many entries.
     */
    private int itemsSize;      // 指标项数
    /**
     * Equals itemsSize * 81, because each column is an 80 dp text cell plus a 1 dp divider. For
     * example, 4 columns give 324 dp.
     */
    private int mWidth;         // 指标区总宽度(dp)

    private MyAdapter myAdapter;

    /**
     * Inflates with the activity's pager as the parent but attachToRoot false. The pager only
     * supplies layout params, and the unattached view is returned. init must come before initData
     * because initData sends the mYm that init sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        workpointView = inflater.inflate(R.layout.fragment_director_search_workpoint,
                (ViewGroup) getActivity().findViewById(R.id.vp_director_search), false);
        init();
        initData();
        return workpointView;
    }

    /**
     * 初始化控件
     */
    private void init() {

        loadingDialog = new LoadingDialog(getActivity());

        myTimeWindow = new MyTimeWindow(getActivity(), false);
        // The OK handler copies the chosen month into mYm and tvDate, closes the popup and
        // reissues the request, so the table is rebuilt for the new month.
        myTimeWindow.setOnOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mYm = myTimeWindow.getTime();
                tvDate.setText(mYm);
                myTimeWindow.dismiss();
                initData();
            }
        });
        // The initial month is whatever the picker reports before the user has opened it.
        mYm = myTimeWindow.getTime();
        tvDate = (TextView) workpointView.findViewById(R.id.tv_director_search_workpoint_date);
        tvDate.setText(mYm);

        llItemHeader = (LinearLayout) workpointView.findViewById(R.id.ll_item_director_search_workpoint_header);
        mLv = (HVListView) workpointView.findViewById(R.id.lv_director_search_workpoint);
        // A null indicator removes the list's built-in arrow; getGroupView draws its own arrow
        // image based on isExpanded instead.
        mLv.setGroupIndicator(null);     // 去掉默认箭头
        // Toggles the group itself and returns true, so the list's default click handling does not
        // toggle it a second time. Passing false to expandGroup skips the expand animation.
        mLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                int i = groupPosition;
                if (parent.isGroupExpanded(i)) {
                    parent.collapseGroup(i);
                } else {
                    parent.expandGroup(i, false);
                }
                return true;
            }
        });

        // An already-showing popup is dismissed first, so every tap reopens it anchored at the
        // bottom of the root layout.
        tvDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (myTimeWindow.isShowing()) {
                    myTimeWindow.dismiss();
                }
                myTimeWindow.showAtLocation((View) workpointView.findViewById(R.id.ll_director_search_workpoint),
                        Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 初始化网络数据
     */
    private void initData() {

        // A new list is created for each request. The adapter currently attached keeps its
        // reference to the previous list until onSuccess installs a new adapter built on this one.
        groupList = new ArrayList<Map<String, Object>>();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orgId", LoginMessage.getOrgId());
        param.put("ym", mYm);
        // The request is asynchronous. Results and errors arrive in getDetailResponseListener,
        // which also shows and hides the loading dialog around it.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_WORKPOINT_DETAIL,
                param, new getDetailResponseListener()));
    }

    /**
     * 将dp转成像素
     */
    private int dp2px(int dpVal) {

        // Scales by the current display density and truncates to int. For example, at density 2.0,
        // 324 dp becomes 648 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    /**
     * 获取数据回调
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Brackets the request with the loading dialog: it is shown before the request starts and
         * dismissed in onFinish.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();

            loadingDialog.dismiss();
        }

        /**
         * Any exception while parsing is caught and only printed, which leaves the previous header
         * and adapter in place. "msg" is read before the success check, so a response lacking
         * "msg" ends in the catch block even when "success" is true.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean isSuccess = response.getBoolean("success");
                String msg = response.getString("msg");

                if (isSuccess) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray items = data.getJSONArray("items");
                    itemsSize = items.length();
                    // Example: 4 columns make the header 324 dp wide and the list 425 dp wide (324
                    // + 101).
                    mWidth = itemsSize * 81;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(mWidth),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    llItemHeader.setLayoutParams(lp);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp2px(mWidth + 101),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mLv.setLayoutParams(p);
                    // The header is cleared first, so reloading for another month replaces the
                    // columns instead of appending a second set.
                    llItemHeader.removeAllViews();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject obj = items.getJSONObject(i);
                        String name = obj.getString("name");
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dp2px(80),
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        TextView tv = new TextView(getActivity());
                        tv.setLayoutParams(lp1);
                        tv.setGravity(Gravity.CENTER);
                        tv.setText(name);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                        tv.setTextColor(getResources().getColor(R.color.main_color));
                        llItemHeader.addView(tv);
                        // 加竖着的线
                        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(dp2px(1),
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        ImageView iv = new ImageView(getActivity());
                        // The last header divider uses R.color.none, so no line closes the header.
                        // Group rows follow the same rule, while child rows draw every divider,
                        // including the last, in title_bottom_line.
                        if (i == items.length() - 1) {
                            iv.setBackgroundColor(getResources().getColor(R.color.none));
                        } else {
                            iv.setBackgroundColor(getResources().getColor(R.color.title_bottom_line));
                        }
                        iv.setLayoutParams(ivLp);
                        llItemHeader.addView(iv);
                    }
                    // Hands the header to the list view. The adapter later scrolls each row to
                    // mLv.getHeadScrollX() so the rows line up with this header.
                    mLv.mListHead = llItemHeader;

                    JSONArray stats;
                    // isNull is true both for a missing key and for JSON null, so either case
                    // yields zero groups instead of an exception.
                    if (data.isNull("stats")) {
                        stats = new JSONArray("[]");
                    } else {
                        stats = data.getJSONArray("stats");
                    }
                    for (int i = 0; i < stats.length(); i++) {
                        JSONObject groupObj = stats.getJSONObject(i);
                        String groupName = groupObj.getString("name");
                        ArrayList<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
                        JSONArray detailsJson;
                        // Missing or null "details" give a group with no child rows;
                        // getChildrenCount then returns 0 for it.
                        if (groupObj.isNull("details")) {
                            detailsJson = new JSONArray("[]");
                        } else {
                            detailsJson = groupObj.getJSONArray("details");
                        }
                        for (int j = 0; j < detailsJson.length(); j++) {
                            JSONObject detailObj = detailsJson.getJSONObject(j);
                            String detailName = detailObj.getString("name");
                            String scheduleDate = detailObj.getString("scheduleDate");
                            // A person's "items" is read without a null check. If it is missing or
                            // null, getJSONArray throws, the catch block runs and no new adapter
                            // is set.
                            JSONArray itemsJson = detailObj.getJSONArray("items");
                            ArrayList<Map<String, Object>> itemsJsonList = new ArrayList<Map<String, Object>>();
                            for (int k = 0; k < itemsJson.length(); k++) {
                                JSONObject itemObj = itemsJson.getJSONObject(k);
                                String itemName = itemObj.getString("name");
                                // getString turns numeric JSON values into text, so "value" may
                                // arrive as a number or as a string.
                                String itemValue = itemObj.getString("value");
                                Map<String, Object> itemMap = new HashMap<String, Object>();
                                itemMap.put("name", itemName);
                                itemMap.put("value", itemValue);
                                itemsJsonList.add(itemMap);
                            }
                            Map<String, Object> detailMap = new HashMap<String, Object>();
                            detailMap.put("name", detailName);
                            // The JSON key "scheduleDate" is stored under "date", which is the key
                            // getChildView reads.
                            detailMap.put("date", scheduleDate);
                            detailMap.put("items", itemsJsonList);
                            details.add(detailMap);
                        }

                        ArrayList<Map<String, Object>> groupItems = new ArrayList<Map<String, Object>>();
                        JSONArray groupItemsJson;
                        // Missing or null group totals give an empty list, and getGroupView then
                        // renders every total cell blank.
                        if (groupObj.isNull("items")) {
                            groupItemsJson = new JSONArray("[]");
                        } else {
                            groupItemsJson = groupObj.getJSONArray("items");
                        }
                        for (int m = 0; m < groupItemsJson.length(); m++) {
                            JSONObject groupItemObj = groupItemsJson.getJSONObject(m);
                            String groupItemName = groupItemObj.getString("name");
                            String groupItemValue = groupItemObj.getString("value");
                            Map<String, Object> groupItemMap = new HashMap<String, Object>();
                            groupItemMap.put("name", groupItemName);
                            groupItemMap.put("value", groupItemValue);
                            groupItems.add(groupItemMap);
                        }
                        Map<String, Object> groupMap = new HashMap<String, Object>();
                        groupMap.put("name", groupName);
                        groupMap.put("details", details);
                        groupMap.put("items", groupItems);
                        groupList.add(groupMap);
                    }

                    // A fresh adapter is created on each successful load. itemsSize and mWidth
                    // were set above, before any row is built.
                    mLv.setAdapter(new MyAdapter(groupList));
                } else {
                    // On a server-reported failure, only the server's msg is shown as a toast;
                    // groupList was already emptied by initData, but the attached adapter still
                    // holds the old list.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Picks one of three toasts by error type, checked in order: timeout, server error,
            // then any other failure.
            super.onError(error);

            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 自定义适配器
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        /**
         * The exact list object passed to the constructor. The accessors below read nested lists
         * out of it by key, using unchecked casts.
         */
        private ArrayList<Map<String, Object>> groupList;

        public MyAdapter(ArrayList<Map<String, Object>> groupList) {
            this.groupList = groupList;
        }

        @Override
        public Map<String, Object> getChild(int groupPosition, int childPosition) {

            // Casts the group's "details" entry back to a list; this depends on onSuccess having
            // stored an ArrayList under that key.
            return ((ArrayList<Map<String, Object>>) groupList.get(groupPosition).get("details")).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // Ids are plain positions. hasStableIds returns true, and each successful load builds
            // a fresh list and adapter rather than editing the attached one.
            return childPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no cells from a
            // recycled row carry over. The row then gets a name, a date and itemsSize value cells.
            ChildHolder childHolder = new ChildHolder();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.listitem_director_search_workpoint_child, null);

            childHolder.tvChildName = (TextView) convertView.findViewById(R.id.tv_item_director_search_workpoint_child_name);
            childHolder.tvChildDate = (TextView) convertView.findViewById(R.id.tv_item_director_search_workpoint_child_date);
            childHolder.llChildHeader = (LinearLayout) convertView.findViewById(R.id.ll_item_director_search_workpoint_child_header);
            String childName = String.valueOf(getChild(groupPosition, childPosition).get("name"));
            String childDate = String.valueOf(getChild(groupPosition, childPosition).get("date"));
            ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) getChild(groupPosition, childPosition).get("items");

            childHolder.tvChildName.setText(childName);
            childHolder.tvChildDate.setText(childDate);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(mWidth),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            childHolder.llChildHeader.setLayoutParams(lp);
            for (int i = 0; i < itemsSize; i++) {
                // Values are matched to columns by position, not by name. A person with fewer
                // items than itemsSize makes items.get(i) throw IndexOutOfBoundsException.
                String value = String.valueOf(items.get(i).get("value"));
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dp2px(80),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(lp1);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_26px));
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setText(value);
                childHolder.llChildHeader.addView(tv);
                // 加竖着的线
                LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(dp2px(1),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView iv = new ImageView(getActivity());
                // Unlike the header and group rows, every divider here, including the last one,
                // uses title_bottom_line.
                iv.setBackgroundColor(getResources().getColor(R.color.title_bottom_line));
                iv.setLayoutParams(ivLp);
                childHolder.llChildHeader.addView(iv);
            }
            // 与表头保持相同的横向滚动位置
            View curScrollView = ((ViewGroup) convertView).getChildAt(2);
            // curScrollView is the row root's third child (index 2), so the row layout must keep
            // its scrolling container at that position. A freshly inflated row starts at scroll 0
            // and is moved to the header's offset.
            final int headScrollX = mLv.getHeadScrollX();
            if (curScrollView.getScrollX() != headScrollX) {
                curScrollView.scrollTo(mLv.getHeadScrollX(), 0);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Counts the parsed "details" list; this is 0 for groups whose details were missing or
            // null.
            return ((ArrayList<Map<String, Object>>) groupList.get(groupPosition).get("details")).size();
        }

        @Override
        public Map<String, Object> getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // One group per entry of "stats", in the order the response listed them.
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Also inflates a new view on every call. An empty totals list yields blank cells. A
            // non-empty list shorter than itemsSize throws at items.get(i).
            GroupHolder groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.listitem_director_search_workpoint_group, null);

            groupHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_item_director_search_workpoint_group_name);
            groupHolder.imgvGroupArrow = (ImageView) convertView.findViewById(R.id.imgv_item_director_search_workpoint_group_arrow);
            groupHolder.llGroupHeader = (LinearLayout) convertView.findViewById(R.id.ll_item_director_search_workpoint_group_header);

            String groupName = String.valueOf(getGroup(groupPosition).get("name"));
            ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) getGroup(groupPosition).get("items");

            groupHolder.tvGroupName.setText(groupName);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(mWidth),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            groupHolder.llGroupHeader.setLayoutParams(lp);
            for (int i = 0; i < itemsSize; i++) {
                String value = "";
                if (items.size() != 0) {
                    value = String.valueOf(items.get(i).get("value"));
                }
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dp2px(80),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(lp1);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
                tv.setTextColor(getResources().getColor(R.color.main_text));
                tv.setText(value);
                groupHolder.llGroupHeader.addView(tv);
                // 加竖着的线
                LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(dp2px(1),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView iv = new ImageView(getActivity());
                if (i == itemsSize - 1) {
                    iv.setBackgroundColor(getResources().getColor(R.color.none));
                } else {
                    iv.setBackgroundColor(getResources().getColor(R.color.title_bottom_line));
                }
                iv.setLayoutParams(ivLp);
                groupHolder.llGroupHeader.addView(iv);
            }
            // The arrow reflects the isExpanded value passed in by the list, so after onGroupClick
            // toggles a group the redrawn row shows the matching icon.
            if (isExpanded) {
                groupHolder.imgvGroupArrow.setBackgroundResource(R.mipmap.ic_director_search_workpoint_arrow_down);
            } else {
                groupHolder.imgvGroupArrow.setBackgroundResource(R.mipmap.ic_director_search_workpoint_arrow_right);
            }
            // 与表头保持相同的横向滚动位置
            View curScrollView = ((ViewGroup) convertView).getChildAt(2);
            // Same alignment as in getChildView: child index 2 of the group row is scrolled to the
            // header's current horizontal offset.
            final int headScrollX = mLv.getHeadScrollX();
            if (curScrollView.getScrollX() != headScrollX) {
                curScrollView.scrollTo(mLv.getHeadScrollX(), 0);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // True is returned even though ids are positions; this works because each reload
            // supplies a new adapter.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row is reported as selectable.
            return true;
        }

        /**
         * Groups the child row's views. It is created on each call and never stored with setTag,
         * so it serves only within getChildView.
         */
        private class ChildHolder {
            TextView tvChildName;
            TextView tvChildDate;
            LinearLayout llChildHeader;
        }

        /**
         * Groups the group row's views. Like ChildHolder, it lives only for a single getGroupView
         * call.
         */
        private class GroupHolder {
            TextView tvGroupName;
            ImageView imgvGroupArrow;
            LinearLayout llGroupHeader;
        }
    }

    /**
     * 测试数据
     */
    private void testData() {

        // Builds the table from an embedded JSON literal shaped like the response's "data" object
        // instead of from the network, so the "success" and "msg" checks are skipped. The literal
        // has four columns and six groups, each holding three person rows whose values add up to
        // the group totals.
        String result0 = "{\"ym\":\"2019-09\",\"items\":[{\"name\":\"门诊\"},{\"name\":\"住院查房\"},{\"name\":\"手术\"},{\"name\":\"培训讲座\"}],\"stats\":[{\"name\":\"示例机构一\",\"details\":[{\"name\":\"张医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"李医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"王医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}],\"items\":[{\"name\":\"门诊\",\"value\":\"3\"},{\"name\":\"住院查房\",\"value\":\"3\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"示例机构二\",\"details\":[{\"name\":\"张医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"李医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"王医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}],\"items\":[{\"name\":\"门诊\",\"value\":\"3\"},{\"name\":\"住院查房\",\"value\":\"3\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"示例机构三\",\"details\":[{\"name\":\"张医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"李医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"王医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}],\"items\":[{\"name\":\"门诊\",\"value\":\"3\"},{\"name\":\"住院查房\",\"value\":\"3\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"示例机构四\",\"details\":[{\"name\":\"张医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"李医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"王医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}],\"items\":[{\"name\":\"门诊\",\"value\":\"3\"},{\"name\":\"住院查房\",\"value\":\"3\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"示例机构五\",\"details\":[{\"name\":\"张医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"李医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"王医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}],\"items\":[{\"name\":\"门诊\",\"value\":\"3\"},{\"name\":\"住院查房\",\"value\":\"3\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"示例机构六\",\"details\":[{\"name\":\"张医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"李医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]},{\"name\":\"王医生\",\"scheduleDate\":\"2019-09-16\",\"items\":[{\"name\":\"门诊\",\"value\":\"1\"},{\"name\":\"住院查房\",\"value\":\"1\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}],\"items\":[{\"name\":\"门诊\",\"value\":\"3\"},{\"name\":\"住院查房\",\"value\":\"3\"},{\"name\":\"手术\",\"value\":\"0\"},{\"name\":\"培训讲座\",\"value\":\"0\"}]}]}";
        try {
            JSONObject data = new JSONObject(result0);
            JSONArray items = data.getJSONArray("items");
            // Same sizing as onSuccess: with the four columns here, the header is 324 dp wide and
            // the list is 425 dp.
            itemsSize = items.length();
            mWidth = itemsSize * 81;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(mWidth),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            llItemHeader.setLayoutParams(lp);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp2px(mWidth + 101),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mLv.setLayoutParams(p);
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                String name = obj.getString("name");
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(dp2px(80),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(lp1);
                tv.setGravity(Gravity.CENTER);
                tv.setText(name);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                tv.setTextColor(getResources().getColor(R.color.main_color));
                llItemHeader.addView(tv);
                // 加竖着的线
                LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(dp2px(1),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView iv = new ImageView(getActivity());
                if (i == items.length() - 1) {
                    iv.setBackgroundColor(getResources().getColor(R.color.none));
                } else {
                    iv.setBackgroundColor(getResources().getColor(R.color.title_bottom_line));
                }
                iv.setLayoutParams(ivLp);
                llItemHeader.addView(iv);
            }
            // From here on, the parsing mirrors onSuccess step by step.
            mLv.mListHead = llItemHeader;

            JSONArray stats;
            if (data.isNull("stats")) {
                stats = new JSONArray("[]");
            } else {
                stats = data.getJSONArray("stats");
            }
            for (int i = 0; i < stats.length(); i++) {
                JSONObject groupObj = stats.getJSONObject(i);
                String groupName = groupObj.getString("name");
                ArrayList<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
                JSONArray detailsJson;
                if (groupObj.isNull("details")) {
                    detailsJson = new JSONArray("[]");
                } else {
                    detailsJson = groupObj.getJSONArray("details");
                }
                for (int j = 0; j < detailsJson.length(); j++) {
                    JSONObject detailObj = detailsJson.getJSONObject(j);
                    String detailName = detailObj.getString("name");
                    String scheduleDate = detailObj.getString("scheduleDate");
                    JSONArray itemsJson = detailObj.getJSONArray("items");
                    ArrayList<Map<String, Object>> itemsJsonList = new ArrayList<Map<String, Object>>();
                    for (int k = 0; k < itemsJson.length(); k++) {
                        JSONObject itemObj = itemsJson.getJSONObject(k);
                        String itemName = itemObj.getString("name");
                        String itemValue = itemObj.getString("value");
                        Map<String, Object> itemMap = new HashMap<String, Object>();
                        itemMap.put("name", itemName);
                        itemMap.put("value", itemValue);
                        itemsJsonList.add(itemMap);
                    }
                    Map<String, Object> detailMap = new HashMap<String, Object>();
                    detailMap.put("name", detailName);
                    detailMap.put("date", scheduleDate);
                    detailMap.put("items", itemsJsonList);
                    details.add(detailMap);
                }

                ArrayList<Map<String, Object>> groupItems = new ArrayList<Map<String, Object>>();
                JSONArray groupItemsJson;
                if (groupObj.isNull("items")) {
                    groupItemsJson = new JSONArray("[]");
                } else {
                    groupItemsJson = groupObj.getJSONArray("items");
                }
                for (int m = 0; m < groupItemsJson.length(); m++) {
                    JSONObject groupItemObj = groupItemsJson.getJSONObject(m);
                    String groupItemName = groupItemObj.getString("name");
                    String groupItemValue = groupItemObj.getString("value");
                    Map<String, Object> groupItemMap = new HashMap<String, Object>();
                    groupItemMap.put("name", groupItemName);
                    groupItemMap.put("value", groupItemValue);
                    groupItems.add(groupItemMap);
                }
                Map<String, Object> groupMap = new HashMap<String, Object>();
                groupMap.put("name", groupName);
                groupMap.put("details", details);
                groupMap.put("items", groupItems);
                // Groups are appended to the existing groupList, which initData must have created
                // first, or this call throws NullPointerException.
                groupList.add(groupMap);
            }

            // Only JSONException is caught here, unlike onSuccess, which catches Exception; other
            // runtime errors during parsing propagate to the caller.
            mLv.setAdapter(new MyAdapter(groupList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
