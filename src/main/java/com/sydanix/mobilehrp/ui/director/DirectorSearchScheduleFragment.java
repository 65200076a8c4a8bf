/*
 * Shows outside-work schedules as a three-month calendar pager (last, this and next month) and,
 * under it, a list of entries for the chosen day. The list is grouped either by person or by
 * branch. onCreateView runs init (views and pager listener), then initClickButton (floating menu),
 * then initData (posts the month query). getDetailResponseListener parses the reply into planList,
 * a flat list, and resultList, the same entries grouped. It then rebuilds the calendar pages and
 * fills the day list. A day tap filters resultList again without a request. A page swipe changes
 * mYm and refetches. The menu's search screens report back through onActivityResult, which sets
 * type and searchList and refetches.
 */
package com.sydanix.mobilehrp.ui.director;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.data.OutsideTaskDetail;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.ScheduleChineseCharComp;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectorSearchScheduleFragment extends Fragment {
    /**
     * Page i shows the month i - 1 months from now, so pages 0, 1 and 2 are last, this and next
     * month; buildPagerItemView keeps one grid field per page, three in all.
     */
    private static final int MONTH_COUNT = 3;  //显示月份总数

    private DisplayMetrics dm;

    private LoadingDialog loadingDialog;
    private View scheduleView;

    private ViewPager vpTask;
    private GridView calendarGv1, calendarGv2, calendarGv3;
    /**
     * Both stay empty until the first day tap; onPageSelected parses gvPosition with
     * Integer.valueOf, so they hold decimal strings of a page index and a cell index.
     */
    private String gvPage = "";  //记录点击时的页码
    private String gvPosition = "";  //记录点击时的位置

    private ListView mLv;
    private ScrollView mSv;

    private ImageView imgvClick;

    private FloatingActionMenu clickMenu;  //悬浮菜单

    private Double mLat, mLon;
    private String mPlace;

    private TextView tvDate;  //日期
    /**
     * Sent as "ym" in every request; it starts as the current month and is recomputed from the
     * page index in onPageSelected and reset by the reset action.
     */
    private String mYm;    //日历-日期
    private String mYmds = "";

    /**
     * Set in onPageSelected: true only when the selected page differs from mPage, which decides
     * whether a month change refetches.
     */
    private Boolean loadData = true;  //是否获取数据

    private ScheduleChineseCharComp comp = new ScheduleChineseCharComp();

    /**
     * planList holds every parsed entry of the last response, flat; resultList holds one map per
     * group with "name" and "workOutsides". initData replaces both with empty lists before each
     * request.
     */
    private List<OutsideTaskDetail> planList;
    private ArrayList<Map<String, Object>> resultList;
    /**
     * Posted as "searchs"; replaced by the list returned from a search activity and cleared by the
     * reset action.
     */
    private ArrayList<String> searchList;  //全局搜索集合

    /**
     * Always in yyyy-MM-dd form so it can be compared by string equality with each entry's
     * schedule time.
     */
    private String chosenDate;

    private PersonAdapter personAdapter;
    private HospitalAdapter hospitalAdapter;

    /**
     * Besides picking the adapter, this decides which reply field names a group ("doctorName" for
     * 0, otherwise "workBranch") and which names each child.
     */
    private int type = 0;  //0-按人，1-按院
    /**
     * Written by DateCalendarAdapter while drawing today's cell; the reset action re-checks this
     * index in the current-month grid.
     */
    private int todayPosition;  //today所在的位置
    /**
     * Index of the visible pager page; 1 is the current month, matching the setCurrentItem call in
     * init.
     */
    private int mPage = 1;    //当前页面

    /**
     * Closes the floating menu with animation when the fragment stops being visible, so it is not
     * left open on return.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            if (clickMenu != null && clickMenu.isOpen()) {
                clickMenu.close(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's pager is passed only as the parent for layout params; attachToRoot is
        // false because the returned view is attached by the fragment machinery.
        scheduleView = inflater.inflate(R.layout.fragment_director_search_schedule,
                (ViewGroup) getActivity().findViewById(R.id.vp_director_search), false);

        // Order matters: init creates the views and loadingDialog, initClickButton then attaches
        // the menu to imgvClick, and initData's listener shows loadingDialog.
        init();
        initClickButton();
        initData();

        return scheduleView;
    }

    private void init() {
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Calendar calendar = GregorianCalendar.getInstance();
        // chosenDate and mYm come from the same Calendar instance, so the first request and the
        // day filter agree on today.
        chosenDate = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd");
        mYm = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM");

        searchList = new ArrayList<>();
        loadingDialog = new LoadingDialog(getActivity());

        vpTask = (ViewPager) scheduleView.findViewById(R.id.vp_director_search_schedule_task);
        mLv = (ListView) scheduleView.findViewById(R.id.lv_director_search_schedule_task);
        mSv = (ScrollView) scheduleView.findViewById(R.id.sv_director_search_schedule);
        imgvClick = (ImageView) scheduleView.findViewById(R.id.imgv_director_search_schedule_click);
        // Half alpha marks the closed menu; onMenuOpened sets 1 and onMenuClosed sets 0.5 again.
        imgvClick.setAlpha((float) 0.5);
        tvDate = (TextView) scheduleView.findViewById(R.id.tv_director_search_schedule_date);
        tvDate.setText(DateUtil.getDateStr(calendar.getTime(), "yyyy/MM"));

        // Builds the three grids with no entries so the calendar shows at once; this also assigns
        // calendarGv1 to calendarGv3 before any listener uses them.
        List<View> pages = buildPagerItemView(new ArrayList<OutsideTaskDetail>());
        vpTask.setAdapter(new MonthCalenderAdapter(pages));
        vpTask.setCurrentItem(mPage);
        vpTask.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-selecting the page already in mPage does not refetch; the reset action sets
                // mPage to 1 before calling setCurrentItem(1) so this check stops a second
                // request.
                if (mPage == position) {
                    loadData = false;
                } else {
                    loadData = true;
                }
                mPage = position;
                Calendar c = GregorianCalendar.getInstance();
                // The page index maps to a month offset of position - 1; for example page 2 adds
                // one month and page 0 subtracts one.
                c.add(Calendar.MONTH, position - 1);
                tvDate.setText(DateUtil.getDateStr(c.getTime(), "yyyy/MM"));
                mYm = DateUtil.getDateStr(c.getTime(), "yyyy-MM");

                //恢复该页已选中的日期
                if (!"".equals(gvPage) && gvPage.equals(String.valueOf(mPage))) {
                    if ("0".equals(gvPage)) {
                        calendarGv1.setItemChecked(Integer.valueOf(gvPosition), true);
                        calendarGv1.setSelected(true);
                        calendarGv1.setSelection(Integer.valueOf(gvPosition));
                    } else if ("1".equals(gvPage)) {
                        calendarGv2.setItemChecked(Integer.valueOf(gvPosition), true);
                        calendarGv2.setSelected(true);
                        calendarGv2.setSelection(Integer.valueOf(gvPosition));
                    } else if ("2".equals(gvPage)) {
                        calendarGv3.setItemChecked(Integer.valueOf(gvPosition), true);
                        calendarGv3.setSelected(true);
                        calendarGv3.setSelection(Integer.valueOf(gvPosition));
                    }
                }

                // A page change reloads the new month with the current type and searchList.
                if (loadData && type != 2) {
                    initData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Any touch on the scroll view closes an open menu; returning false leaves the touch to
        // the scroll view so scrolling still works.
        mSv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clickMenu.isOpen()) {
                    clickMenu.close(true);
                }
                return false;
            }
        });
    }

    /**
     * Builds the three menu entries as TextViews with an icon on top, all sharing one
     * LayoutParams, then wires the menu's open and close animation.
     */
    private void initClickButton() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvPerson = new TextView(getActivity());
        tvPerson.setText("按人");
        tvPerson.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textsize_30px));
        tvPerson.setTextColor(getResources().getColor(R.color.main_color));
        tvPerson.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_director_search_schedule_click_search), null, null);
        tvPerson.setGravity(Gravity.CENTER);
        tvPerson.setLayoutParams(params);
        tvPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu.close(true);
                Intent intent = new Intent();
                intent.setClass(getActivity(), DirectorSearchSchedulePersonActivity.class);
                // Both search screens use request code 0; onActivityResult tells them apart by
                // result code 1 (person) or 2 (branch).
                startActivityForResult(intent, 0);
            }
        });

        TextView tvHospital = new TextView(getActivity());
        tvHospital.setText("按院");
        tvHospital.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textsize_30px));
        tvHospital.setTextColor(getResources().getColor(R.color.main_color));
        tvHospital.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_director_search_schedule_click_search), null, null);
        tvHospital.setGravity(Gravity.CENTER);
        tvHospital.setLayoutParams(params);
        tvHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu.close(true);
                Intent intent = new Intent();
                intent.setClass(getActivity(), DirectorSearchScheduleHospitalActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        TextView tvReset = new TextView(getActivity());
        tvReset.setText("重置");
        tvReset.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textsize_30px));
        tvReset.setTextColor(getResources().getColor(R.color.main_color));
        tvReset.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_director_search_schedule_click_reset), null, null);
        tvReset.setGravity(Gravity.CENTER);
        tvReset.setLayoutParams(params);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu.close(true);
                // Reset returns to the default query: no search terms, grouping by person, current
                // month and today as the chosen day.
                searchList.clear();
                type = 0;
                mPage = 1;
                // gvPage is left as it was, so a remembered cell on another page can still be
                // restored when that page is shown.
                gvPosition = String.valueOf(todayPosition);
                Calendar calendar = GregorianCalendar.getInstance();
                chosenDate = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd");
                mYm = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM");
                // mPage was already set to 1 above, so onPageSelected sees no change and does not
                // refetch; the single request comes from initData below.
                vpTask.setCurrentItem(1, true);
                calendarGv2.setItemChecked(todayPosition, true);
                calendarGv2.setSelected(true);
                calendarGv2.setSelection(todayPosition);
                initData();
            }
        });

        // Attaching to imgvClick makes that image toggle the menu; the three entries appear in the
        // order added.
        clickMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(tvPerson)
                .addSubActionView(tvHospital)
                .addSubActionView(tvReset)
                .attachTo(imgvClick)
                .build();

        clickMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Opening rotates the button from 0 to 45 degrees and makes it opaque;
                // onMenuClosed runs the reverse, from 45 back to 0 at half alpha.
                imgvClick.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(imgvClick, pvhR);
                animation.start();
                imgvClick.setAlpha(1);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                imgvClick.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(imgvClick, pvhR);
                animation.start();
                imgvClick.setAlpha((float) 0.5);
            }
        });
    }

    //获取日程信息
    private void initData() {
        // Fresh lists are created before the request, so until the reply arrives a day tap filters
        // an empty resultList and shows no rows.
        planList = new ArrayList<>();
        resultList = new ArrayList<>();

        // The body carries the organisation id, month, grouping type and search terms; the reply
        // is grouped to match type.
        Map<String, Object> map = new HashMap<>();
        map.put("orgId", LoginMessage.getOrgId());
        map.put("ym", mYm);
        map.put("type", type);
        map.put("searchs", searchList);

        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_SCHEDULE_DETAIL, map,
                new getDetailResponseListener());
        // The request is queued and runs asynchronously; every result arrives through
        // getDetailResponseListener.
        Netroid.addRequest(request);
    }

    //获取日程详情响应
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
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

        @Override
        public void onSuccess(JSONObject json) {
            try {
                // msg is read before success is checked, so a reply without "msg" throws and ends
                // in the catch block with no toast.
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if (success) {
                    String name;
                    ArrayList<Map<String, Object>> list = new ArrayList<>();
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject schedule = array.getJSONObject(i);
                        // Groups and children use opposite fields: with type 0 a group is a doctor
                        // and each child is named by its branch, and with type 1 the other way
                        // round.
                        name = schedule.getString(type == 0 ? "doctorName" : "workBranch");
                        JSONArray children = schedule.getJSONArray("workOutsides");
                        ArrayList<OutsideTaskDetail> details = new ArrayList<>();
                        ArrayList<OutsideTaskDetail> childList = new ArrayList<>();
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject child = children.getJSONObject(j);
                            OutsideTaskDetail outsideTaskDetail = new OutsideTaskDetail();
                            // The date key must match the server's field name exactly as written
                            // here.
                            outsideTaskDetail.setScheduleTime(child.getString("sheduleDate"));
                            // A null sign time becomes an empty string, which sets the sign flags
                            // below to 0 and shows as 00:00 in the child rows.
                            outsideTaskDetail.setSignInTime(child.isNull("signInTime") ? "" : dealTime(child.getString("signInTime")));
                            outsideTaskDetail.setSignOutTime(child.isNull("signOutTime") ? "" : dealTime(child.getString("signOutTime")));
                            outsideTaskDetail.setName(child.getString(type == 0 ? "workBranch" : "doctorName"));
                            // Every parsed entry is marked full, so any day with at least one
                            // entry shows the tip marker in its calendar cell.
                            outsideTaskDetail.setFull(true);
                            outsideTaskDetail.setSignIn("".equals(outsideTaskDetail.getSignInTime()) ? 0 : 1);
                            outsideTaskDetail.setSignOut("".equals(outsideTaskDetail.getSignOutTime()) ? 0 : 1);
                            outsideTaskDetail.setContent(name);
                            outsideTaskDetail.setStatusDesc(child.getString("statusDesc"));
                            // chosenDate is today at first and becomes the last tapped day
                            // afterwards, so a reload lists the entries for the day currently
                            // chosen.
                            if (outsideTaskDetail.getScheduleTime().equals(chosenDate)) {
                                childList.add(outsideTaskDetail);
                            }
                            details.add(outsideTaskDetail);
                            planList.add(outsideTaskDetail);
                        }
                        // resultList keeps every group, even one with no entry on chosenDate, so
                        // later day taps can filter any date of the month.
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", name);
                        map.put("workOutsides", details);
                        resultList.add(map);
                        // The day list only gets groups with at least one entry on chosenDate.
                        if (childList.size() != 0) {
                            Map<String, Object> childMap = new HashMap<>();
                            childMap.put("name", name);
                            childMap.put("workOutsides", childList);
                            list.add(childMap);
                        }
                    }
                    // The calendar is rebuilt from all entries of the month, replacing the grid
                    // fields with new GridViews, and the pager returns to the page in mPage.
                    List<View> pages = buildPagerItemView(planList);
                    vpTask.setAdapter(new MonthCalenderAdapter(pages));
                    vpTask.setCurrentItem(mPage);

                    if (type == 0) {
                        mLv.setAdapter(new PersonAdapter(list));
                    } else {
                        mLv.setAdapter(new HospitalAdapter(list));
                    }
                    ListviewUtility.setListViewHeightBasedOnChildren(mLv);
                    // Scrolls the page back to the top half a second later, after the rebuilt
                    // pager and list have had time to lay out.
                    new Handler().postDelayed(runnable, 500);
                } else {
                    // A reply with success false shows the server's message and leaves the
                    // previous calendar and list on screen.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any parse failure stops processing at that point; the UI keeps its old adapters,
                // while planList and resultList hold only what was parsed before the failure.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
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

    //滚动到顶部
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mSv.fullScroll(ScrollView.FOCUS_UP);
        }
    };

    /**
     * Keeps the text between the first space and the last three characters; for a value like date,
     * space, 08:30:00 this yields 08:30. With no space, indexOf is -1 and the cut starts at index
     * 0.
     */
    private String dealTime(String time) {
        return time.substring((time.indexOf(" ") + 1), (time.length() - 3));
    }

    //按人适配器
    private class PersonAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Map<String, Object>> list;
        private ViewHolder holder = null;

        public PersonAdapter(ArrayList<Map<String, Object>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: views are looked up once per inflated row, and recycled rows
            // read them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_director_search_schedule_person, null);
                holder.tvPerson = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_person_name);
                holder.lvDetail = (ListView) convertView.findViewById(R.id.lv_item_director_search_schedule_person_detail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = String.valueOf(list.get(position).get("name"));
            // The cast relies on every producer storing an ArrayList under "workOutsides", which
            // onSuccess and the day-tap handler both do.
            ArrayList<OutsideTaskDetail> details = (ArrayList<OutsideTaskDetail>) list.get(position).get("workOutsides");
            holder.tvPerson.setText(name);
            // A new child adapter is set on every bind, and the nested list is resized so all its
            // rows show inside the outer scroll view.
            holder.lvDetail.setAdapter(new PersonChildAdapter(details));
            ListviewUtility.setListViewHeightBasedOnChildren(holder.lvDetail);

            return convertView;
        }

        class ViewHolder {
            public TextView tvPerson;
            public ListView lvDetail;
        }
    }

    /**
     * One row per entry, showing the name (the branch when grouping by person), date, status and
     * sign-in and sign-out times.
     */
    private class PersonChildAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<OutsideTaskDetail> list;
        private ViewHolder holder = null;

        public PersonChildAdapter(List<OutsideTaskDetail> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_director_search_schedule_person_child, null);
                holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_person_child_place);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_person_child_date);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_person_child_status);
                holder.tvStarttime = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_person_child_starttime);
                holder.tvEndtime = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_person_child_endtime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String place = list.get(position).getName();
            String date = list.get(position).getScheduleTime();
            String status = list.get(position).getStatusDesc();
            // An entry with no sign time shows 00:00 in place of the time.
            String startTime = "".equals(list.get(position).getSignInTime()) ? "00:00" : list.get(position).getSignInTime();
            String endTime = "".equals(list.get(position).getSignOutTime()) ? "00:00" : list.get(position).getSignOutTime();

            holder.tvPlace.setText(place);
            holder.tvDate.setText(date);
            holder.tvStatus.setText(status);
            holder.tvStarttime.setText(startTime + "—— ");
            holder.tvEndtime.setText(endTime);

            // Visibility and colour are set in every branch because rows are recycled, so a row
            // hidden for an earlier entry must be shown again here.
            if (status.contains("旷工") || status.contains("未签到")) {
                holder.tvStarttime.setVisibility(View.GONE);
                holder.tvEndtime.setVisibility(View.GONE);
            } else if (status.contains("未签退")) {
                holder.tvStarttime.setVisibility(View.VISIBLE);
                holder.tvEndtime.setVisibility(View.VISIBLE);
                holder.tvStarttime.setTextColor(getResources().getColor(R.color.main_color));
                holder.tvEndtime.setTextColor(getResources().getColor(R.color.documents_process_item_text_gray));
            } else {
                holder.tvStarttime.setVisibility(View.VISIBLE);
                holder.tvEndtime.setVisibility(View.VISIBLE);
                holder.tvStarttime.setTextColor(getResources().getColor(R.color.main_color));
                holder.tvEndtime.setTextColor(getResources().getColor(R.color.main_color));
            }

            // The status colour needs an exact match with "正常", unlike the substring checks above.
            if ("正常".equals(status)) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.color_theme_green));
            } else {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.tip_bg));
            }

            return convertView;
        }

        class ViewHolder {
            public TextView tvPlace;  //地点
            public TextView tvDate;
            public TextView tvStarttime;  //开始时间
            public TextView tvEndtime;  //结束时间
            public TextView tvStatus;  //状态
        }
    }

    //按院适配器
    private class HospitalAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Map<String, Object>> list;
        private ViewHolder holder = null;

        public HospitalAdapter(ArrayList<Map<String, Object>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_director_search_schedule_hospital, null);
                holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_hospital_name);
                holder.lvPerson = (ListView) convertView.findViewById(R.id.lv_item_director_search_schedule_hospital_person);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String hospital = String.valueOf(list.get(position).get("name"));
            ArrayList<OutsideTaskDetail> details = (ArrayList<OutsideTaskDetail>) list.get(position).get("workOutsides");
            holder.tvHospital.setText(hospital);
            holder.lvPerson.setAdapter(new HospitalChildAdapter(details));
            ListviewUtility.setListViewHeightBasedOnChildren(holder.lvPerson);

            return convertView;
        }

        class ViewHolder {
            public TextView tvHospital;
            public ListView lvPerson;
        }
    }

    /**
     * Like PersonChildAdapter without the date column; the name shown is the doctor when grouping
     * by branch.
     */
    private class HospitalChildAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<OutsideTaskDetail> list;
        private ViewHolder holder = null;

        public HospitalChildAdapter(List<OutsideTaskDetail> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_director_search_schedule_hospital_child, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_hospital_child_name);
                holder.tvStarttime = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_hospital_child_starttime);
                holder.tvEndtime = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_hospital_child_endtime);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_director_search_schedule_hospital_child_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String startTime = "".equals(list.get(position).getSignInTime()) ? "00:00" : list.get(position).getSignInTime();
            String endTime = "".equals(list.get(position).getSignOutTime()) ? "00:00" : list.get(position).getSignOutTime();
            String name = list.get(position).getName();
            String status = list.get(position).getStatusDesc();
            holder.tvName.setText(name);
            holder.tvStarttime.setText(startTime + "——");
            holder.tvEndtime.setText(endTime);
            holder.tvStatus.setText(status);

            // Same status rules as PersonChildAdapter, set in every branch for recycled rows.
            if (status.contains("旷工") || status.contains("未签到")) {
                holder.tvStarttime.setVisibility(View.GONE);
                holder.tvEndtime.setVisibility(View.GONE);
            } else if (status.contains("未签退")) {
                holder.tvStarttime.setVisibility(View.VISIBLE);
                holder.tvEndtime.setVisibility(View.VISIBLE);
                holder.tvStarttime.setTextColor(getResources().getColor(R.color.main_color));
                holder.tvEndtime.setTextColor(getResources().getColor(R.color.documents_process_item_text_gray));
            } else {
                holder.tvStarttime.setVisibility(View.VISIBLE);
                holder.tvEndtime.setVisibility(View.VISIBLE);
                holder.tvStarttime.setTextColor(getResources().getColor(R.color.main_color));
                holder.tvEndtime.setTextColor(getResources().getColor(R.color.main_color));
            }

            if ("正常".equals(status)) {
                // Unlike PersonChildAdapter, this uses main_color rather than color_theme_green
                // for the exact "正常" status.
                holder.tvStatus.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.tip_bg));
            }

            return convertView;
        }

        class ViewHolder {
            public TextView tvName;  //医生姓名
            public TextView tvStarttime;  //开始时间
            public TextView tvEndtime;  //结束时间
            public TextView tvStatus;  //状态
        }
    }

    //封装月历View
    private List<View> buildPagerItemView(List<OutsideTaskDetail> list) {
        // Indexes entries by schedule date; when several entries share a date the last one wins,
        // which is enough because a cell only uses full.
        Map<String, OutsideTaskDetail> taskDetailMap = new HashMap<>();
        for (OutsideTaskDetail taskDetail : list) {
            taskDetailMap.put(taskDetail.getScheduleTime(), taskDetail);
        }

        List<View> pagerItemViews = new ArrayList<>();

        for (int i = 0; i < MONTH_COUNT; i++) {
            // A fresh Calendar per page, moved by i - 1 months from now.
            Calendar monthCalendar = GregorianCalendar.getInstance();
            monthCalendar.add(Calendar.MONTH, i - 1);
            View calendarView = getActivity().getLayoutInflater().inflate(R.layout.item_schedule_month_calendar, null);
            GridView calendarGv = (GridView) calendarView.findViewById(R.id.schedule_calendar_gv);

            // Keeps each grid in its field so onPageSelected and the reset action can check cells
            // on it later.
            if (i == 0) {
                calendarGv1 = calendarGv;
            } else if (i == 1) {
                calendarGv2 = calendarGv;
            } else if (i == 2) {
                calendarGv3 = calendarGv;
            }

            Calendar c = GregorianCalendar.getInstance();
            c.setTime(monthCalendar.getTime());
            // Moving to day 1 gives the weekday that fixes how many leading cells come from the
            // previous month.
            c.set(Calendar.DATE, 1);  //指定月份第一天
            List<DateItem> dateItems = new ArrayList<>();

            //本月首日之前天数
            int firstDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            // Counts down so the leading cells run in date order: with 3, the first cell is three
            // days before the 1st.
            for (int i1 = firstDayOfWeek; i1 > 0; i1--) {
                DateItem dateItem = new DateItem();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(c.getTime());
                calendar.add(Calendar.DATE, -i1);
                dateItem.calendar = calendar;
                OutsideTaskDetail taskDetail = taskDetailMap.get(DateUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd"));
                if (taskDetail != null) {
                    dateItem.full = taskDetail.isFull();
                    dateItem.time = taskDetail.getScheduleTime();
                    dateItem.statusDesc = taskDetail.getStatusDesc();
                }
                dateItems.add(dateItem);
            }

            //本月天数
            int actualMaximum = monthCalendar.getActualMaximum(Calendar.DATE);
            for (int i1 = 0; i1 < actualMaximum; i1++) {
                DateItem dateItem = new DateItem();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(c.getTime());
                calendar.add(Calendar.DATE, i1);
                dateItem.calendar = calendar;
                OutsideTaskDetail taskDetail = taskDetailMap.get(DateUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd"));
                if (taskDetail != null) {
                    dateItem.full = taskDetail.isFull();
                    dateItem.time = taskDetail.getScheduleTime();
                    dateItem.statusDesc = taskDetail.getStatusDesc();
                }
                dateItems.add(dateItem);
            }

            //下月首日之后天数
            int day = 42 - (firstDayOfWeek + actualMaximum);
            // c now points to the first of the next month, where the trailing cells start.
            c.add(Calendar.MONTH, 1);
            for (int i1 = 0; i1 < day; i1++) {
                DateItem dateItem = new DateItem();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(c.getTime());
                calendar.add(Calendar.DATE, i1);
                dateItem.calendar = calendar;
                OutsideTaskDetail taskDetail = taskDetailMap.get(DateUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd"));
                if (taskDetail != null) {
                    dateItem.full = taskDetail.isFull();
                    dateItem.time = taskDetail.getScheduleTime();
                    dateItem.statusDesc = taskDetail.getStatusDesc();
                }
                dateItems.add(dateItem);
            }

            // A tap re-filters resultList for the tapped day without a request and swaps the day
            // list's adapter.
            calendarGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gvPosition = String.valueOf(position);
                    // Records the page and cell of the tap so onPageSelected can re-check it when
                    // that page returns.
                    gvPage = String.valueOf(mPage);
                    // The tapped cell may be a leading or trailing day of a neighbouring month;
                    // its date is used as it is.
                    chosenDate = DateUtil.getDateStr(dateItems.get(position).calendar.getTime(), "yyyy-MM-dd");
                    if (resultList != null) {
                        String name;
                        ArrayList<Map<String, Object>> list = new ArrayList<>();
                        for (int i = 0; i < resultList.size(); i++) {
                            name = String.valueOf(resultList.get(i).get("name"));
                            List<OutsideTaskDetail> children = (List<OutsideTaskDetail>) resultList.get(i).get("workOutsides");
                            List<OutsideTaskDetail> details = new ArrayList<>();
                            for (int j = 0; j < children.size(); j++) {
                                OutsideTaskDetail outsideTaskDetail = children.get(j);
                                if (outsideTaskDetail.getScheduleTime().equals(chosenDate)) {
                                    details.add(outsideTaskDetail);
                                }
                            }
                            // Groups with nothing on the chosen day are left out, so an empty day
                            // gives an empty list.
                            if (details.size() != 0) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("name", name);
                                map.put("workOutsides", details);
                                list.add(map);
                            }
                        }
                        if (type == 0) {
                            mLv.setAdapter(new PersonAdapter(list));
                        } else {
                            mLv.setAdapter(new HospitalAdapter(list));
                        }
                        ListviewUtility.setListViewHeightBasedOnChildren(mLv);
                    }
                }
            });
            calendarGv.setAdapter(new DateCalendarAdapter(dateItems));

            pagerItemViews.add(calendarView);
        }

        return pagerItemViews;
    }

    /**
     * Cell data; full is false and the strings are null for days without an entry. Drawing reads
     * only calendar and full.
     */
    private class DateItem {
        private boolean full;
        private Calendar calendar;
        private String time;
        private String statusDesc;
    }

    /**
     * Serves the three prebuilt calendar views; each view is its own page key.
     */
    private class MonthCalenderAdapter extends PagerAdapter {
        private List<View> mItems;

        public MonthCalenderAdapter(List<View> mItems) {
            this.mItems = mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Adds the prebuilt view and returns it as the key, which isViewFromObject matches by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mItems.get(position), 0);
            return mItems.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mItems.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the pager saves no adapter state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Draws a grid's cells: day number, a tip marker for days with entries, and colours based on
     * the day's position relative to today.
     */
    private class DateCalendarAdapter extends BaseAdapter {

        private List<DateItem> mItems;
        private Calendar currentCalendar;

        public DateCalendarAdapter(List<DateItem> mItems) {
            this.mItems = mItems;
            // Today is captured once per adapter, so the highlight only moves when the pages are
            // rebuilt.
            currentCalendar = GregorianCalendar.getInstance();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DateItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_schedule_calendar_date, parent, false);
            }

            DateItem item = getItem(position);
            // Tagging the view with its DateItem lets code holding only the cell view find its
            // date.
            convertView.setTag(item);
            TextView tvDate = (TextView) convertView.findViewById(R.id.schedule_date_tv);
            tvDate.setText(DateUtil.getDateStr(item.calendar.getTime(), "dd"));

            TextView tvTip = (TextView) convertView.findViewById(R.id.tv_item_schedule_calendar_date_tip);
            // INVISIBLE, not GONE, so cells with and without a marker keep the same size.
            tvTip.setVisibility(item.full ? View.VISIBLE : View.INVISIBLE);
            //今日
            if (DateUtil.isSameDay(currentCalendar.getTime(), item.calendar.getTime())) {
                todayPosition = position;
                convertView.findViewById(R.id.schedule_container).setBackgroundResource(R.drawable.shape_circle_calendar_date_today);
                if (item.full) {

                }
            } else {
                //今日之前
                if (DateUtil.isBeforeDay(item.calendar.getTime(), currentCalendar.getTime())) {
                    tvDate.setTextColor(Color.parseColor("#C1C1C1"));
                } else {
                    if (DateUtil.isSameMonth(item.calendar.getTime(), currentCalendar.getTime())) {
                        tvDate.setTextColor(Color.parseColor("#676767"));
                    } else {
                        tvDate.setTextColor(Color.parseColor("#C1C1C1"));
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 means a person search and 2 a branch search; each replaces the search
        // terms from the "list" extra and refetches. Any other code changes nothing.
        if (requestCode == 0 && resultCode == 1) {
            type = 0;
            searchList = (ArrayList<String>) data.getSerializableExtra("list");
            initData();
        } else if (requestCode == 0 && resultCode == 2) {
            type = 1;
            searchList = (ArrayList<String>) data.getSerializableExtra("list");
            initData();
        }
    }

    // 设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    //模拟数据
    private void testData() {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String name = "";
            switch (i) {
                case 0:
                    name = "刘医生";
                    break;
                case 1:
                    name = "张医生";
                    break;
                case 2:
                    name = "李医生";
                    break;
            }
            List<OutsideTaskDetail> details = new ArrayList<>();
            ArrayList<OutsideTaskDetail> childList = new ArrayList<>();
            for (int j = 0; j < 2; j++) {
                OutsideTaskDetail detail = new OutsideTaskDetail();
                if (j == 0) {
                    detail.setScheduleTime("2021-09-16");
                } else {
                    detail.setScheduleTime("2021-09-18");
                }
                detail.setSignInTime("08:30:00");
                detail.setSignOutTime("17:00:00");
                detail.setName("示例医院");
                detail.setFull(true);
                detail.setSignIn(!"".equals(detail.getSignInTime()) ? 1 : 0);
                detail.setSignOut(!"".equals(detail.getSignOutTime()) ? 1 : 0);
                detail.setContent(name);
                detail.setStatusDesc("正常");
                if (detail.getScheduleTime().equals(chosenDate)) {
                    childList.add(detail);
                }
                details.add(detail);
                planList.add(detail);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("workOutsides", details);
            resultList.add(map);

            if (childList.size() != 0) {
                Map<String, Object> childMap = new HashMap<>();
                childMap.put("name", name);
                childMap.put("workOutsides", childList);
                list.add(childMap);
            }
        }
        List<View> pages = buildPagerItemView(planList);
        vpTask.setAdapter(new MonthCalenderAdapter(pages));
        vpTask.setCurrentItem(mPage);
        if (type == 0) {
            mLv.setAdapter(new PersonAdapter(list));
        } else {
            mLv.setAdapter(new HospitalAdapter(list));
        }
        ListviewUtility.setListViewHeightBasedOnChildren(mLv);
        new Handler().postDelayed(runnable, 500);
    }
}
