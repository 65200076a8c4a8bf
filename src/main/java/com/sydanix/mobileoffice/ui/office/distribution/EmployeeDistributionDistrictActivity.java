/*
 * Shows one city's staff split by district as an expandable list, with the city's districts,
 * people and not-clocked-in count passed in the launching intent. Each district row shows its
 * headcount and its count of people not clocked in. Expanding a row reveals a single child row
 * that holds a nested list of that district's people. District data goes from the intent into
 * MyAdapter, and each bound child row gets a fresh ChildAdapter over that district's people.
 * Tapping a person opens EmployeeDistributionInfoActivity for them, and a row's call area opens
 * the dialer.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DistributionPerson;
import com.sydanix.mobileoffice.data.District;
import com.sydanix.mobileoffice.widget.MyListView;

import java.util.ArrayList;

/**
 * 员工分布情况--区域页面
 */
public class EmployeeDistributionDistrictActivity extends BaseActivity {

    private TextView tvUnclocks;
    private ExpandableListView mLv;
    private MyAdapter myAdapter;

    /**
     * Districts deserialized from the "list" extra; this same list object is handed to MyAdapter,
     * which reads it directly.
     */
    private ArrayList<District> groupList;
    /**
     * City-wide count of people who have not clocked in; it is 0 when the intent carries no
     * "cityUnclocks" extra.
     */
    private int cityUnclocks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_distribution_district);

        String cityName = getIntent().getStringExtra("cityName");
        // An empty city name is shown as "未知", so "" yields the title "未知人员分布情况".
        setLeftTitle((("".equals(cityName)) ? "未知" : cityName) + "人员分布情况");

        cityUnclocks = getIntent().getIntExtra("cityUnclocks", 0);
        // The caller must supply "list" as a serialized ArrayList<District>, because init calls
        // size() on it.
        groupList = (ArrayList<District>) getIntent().getSerializableExtra("list");

        init();
    }

    private void init() {
        tvUnclocks = (TextView) findViewById(R.id.tv_employee_distribution_district_unclocks);

        tvUnclocks.setText("未打卡" + cityUnclocks + "人");

        mLv = (ExpandableListView) findViewById(R.id.lv_employee_distribution_district);
        // Clearing the default group indicator leaves the arrow image set in getGroupView as the
        // only expanded/collapsed marker.
        mLv.setGroupIndicator(null);

        myAdapter = new MyAdapter(groupList);
        mLv.setAdapter(myAdapter);
        // With exactly one district it is expanded at once, so its people show without a tap; with
        // zero or several districts every group starts collapsed.
        if (groupList.size() == 1) {
            mLv.expandGroup(0);
        }
    }

    /**
     * District-level adapter: each group is one District, and each group has one child whose
     * content is that district's whole people list.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        private ArrayList<District> groupList;

        private MyAdapter(ArrayList<District> groupList) {
            this.groupList = groupList;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Every district has exactly one child, which hosts a nested list of all its people
            // rather than one row per person.
            return 1;
        }

        @Override
        public District getGroup(int i) {
            return groupList.get(i);
        }

        @Override
        public ArrayList<DistributionPerson> getChild(int i, int i2) {
            // The child index is ignored because a district's only child stands for its full
            // location list.
            return groupList.get(i).getLocations();
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i2) {
            // Only child 0 ever exists, so every child id is 0.
            return i2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            GroupHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag gives the subviews without another findViewById pass.
            if (view == null) {
                view = LayoutInflater.from(EmployeeDistributionDistrictActivity.this).inflate(R.layout.listitem_employee_distribution_dept_group, null);

                holder = new GroupHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_employee_distribution_dept_group_name);
                holder.tvPersons = (TextView) view.findViewById(R.id.tv_item_employee_distribution_dept_group_persons);
                holder.tvUnclocks = (TextView) view.findViewById(R.id.tv_item_employee_distribution_dept_group_unclocks);
                holder.imgvArrow = (ImageView) view.findViewById(R.id.imgv_item_employee_distribution_dept_group_arrow);

                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }

            District item = getGroup(i);

            // An empty district name is shown as "未知".
            holder.tvName.setText((("".equals(item.getName())) ? "未知" : item.getName()));
            holder.tvPersons.setText(String.valueOf(item.getAccount()));
            holder.tvUnclocks.setText(String.valueOf(item.getUnclocks()));
            // A count of zero keeps the normal text colour, and any positive count is drawn in
            // money_red; for example 3 shows "3" in red.
            if (item.getUnclocks() == 0) {
                holder.tvUnclocks.setTextColor(getResources().getColor(R.color.main_text));
            } else {
                holder.tvUnclocks.setTextColor(getResources().getColor(R.color.money_red));
            }
            // b is the expanded flag: an expanded group shows the up arrow and a collapsed one
            // shows the down arrow.
            if (b) {
                holder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_up);
            } else {
                holder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_down);
            }

            return view;
        }

        @Override
        public View getChildView(int i, int i2, boolean b, View view, ViewGroup viewGroup) {
            ChildHolder holder;
            if (view == null) {
                view = LayoutInflater.from(EmployeeDistributionDistrictActivity.this).inflate(R.layout.listitem_employee_distribution_dept_child, null);

                holder = new ChildHolder();
                holder.lvChild = (MyListView) view.findViewById(R.id.lv_item_employee_distribution_dept_child);

                view.setTag(holder);
            } else {
                holder = (ChildHolder) view.getTag();
            }

            final ArrayList<DistributionPerson> list = getChild(i, i2);
            // A new ChildAdapter is built each time the child row is bound, so a recycled child
            // view always shows the current district's people.
            ChildAdapter adapter = new ChildAdapter(list);
            holder.lvChild.setAdapter(adapter);
            // This runs after setAdapter, so the height calculation works on the rows of the
            // adapter just set.
            ListviewUtility.setListViewHeightBasedOnChildren(holder.lvChild);
            holder.lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The click position indexes the same list given to this ChildAdapter, so the
                    // tapped row and the chosen person match.
                    DistributionPerson person = list.get(i);

                    Intent intent = new Intent();
                    intent.setClass(EmployeeDistributionDistrictActivity.this, EmployeeDistributionInfoActivity.class);
                    // EmployeeDistributionInfoActivity reads the person back under this same
                    // "person" key, so the two key names must stay equal.
                    intent.putExtra("person", person);
                    startActivity(intent);
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i2) {
            return true;
        }

        private class GroupHolder {
            private TextView tvName;
            private TextView tvPersons;
            private TextView tvUnclocks;
            private ImageView imgvArrow;
        }

        private class ChildHolder {
            private MyListView lvChild;
        }
    }

    /**
     * Adapter for the people in one district. Each row shows name, job title, department and
     * place, a tip when the person has not clocked in today, a time line, and a call button.
     */
    private class ChildAdapter extends BaseAdapter {

        /**
         * One holder field is reassigned on every getView call and is only used within that call.
         */
        private ViewHolder holder = null;
        private LayoutInflater mInflater;
        private ArrayList<DistributionPerson> list;

        private ChildAdapter(ArrayList<DistributionPerson> list) {
            this.list = list;
            mInflater = LayoutInflater.from(EmployeeDistributionDistrictActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public DistributionPerson getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_listitem_employee_distribution_dept_child, null);

                holder.tvName = (TextView) view.findViewById(R.id.tv_item_item_employee_distribution_dept_child_name);
                holder.tvTip = (TextView) view.findViewById(R.id.tv_item_item_employee_distribution_dept_child_tip);
                holder.tvJobTitle = (TextView) view.findViewById(R.id.tv_item_item_employee_distribution_dept_child_job_title);
                holder.tvDept = (TextView) view.findViewById(R.id.tv_item_item_employee_distribution_dept_child_dept);
                holder.tvPlace = (TextView) view.findViewById(R.id.tv_item_item_employee_distribution_dept_child_place);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_item_item_employee_distribution_dept_child_time);
                holder.llCall = (LinearLayout) view.findViewById(R.id.ll_item_item_employee_distribution_dept_child_call);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final DistributionPerson person = getItem(i);
            holder.tvName.setText(person.getEn());
            // The tip is hidden only when the person clocked in today. A clock time of 0 means
            // never clocked in, and a clock time whose yyyy-MM-dd date differs from
            // DateUtil.getCurrDate() counts as not today.
            if (person.getClockTime() == 0) {
                holder.tvTip.setVisibility(View.VISIBLE);
            } else {
                if (DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd").equals(DateUtil.getCurrDate())) {
                    holder.tvTip.setVisibility(View.GONE);
                } else {
                    holder.tvTip.setVisibility(View.VISIBLE);
                }
            }
            holder.tvJobTitle.setText(person.getJt());
            holder.tvDept.setText(person.getDn());
            holder.tvPlace.setText(person.getPlace());
            // The same test picks the time line: a clock-in today shows "最后打卡时间" with the clock
            // time, otherwise "最后定位时间" with getTime(). For example, a clock-in from yesterday
            // shows the tip plus the last location time.
            if (person.getClockTime() == 0) {
                holder.tvTime.setText("最后定位时间：" + DateUtil.getDateStr(person.getTime(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                if (DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd").equals(DateUtil.getCurrDate())) {
                    holder.tvTime.setText("最后打卡时间：" + DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    holder.tvTime.setText("最后定位时间：" + DateUtil.getDateStr(person.getTime(), "yyyy-MM-dd HH:mm:ss"));
                }
            }
            holder.llCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the call itself
                    // is still placed by the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + person.getPhone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            return view;
        }

        class ViewHolder {
            private TextView tvName;
            private TextView tvTip;
            private TextView tvJobTitle;
            private TextView tvDept;
            private TextView tvPlace;
            private TextView tvTime;
            private LinearLayout llCall;
        }
    }
}
