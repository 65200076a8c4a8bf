/*
 * Shows a three-month booking calendar for meeting rooms and opens the booking list for a tapped
 * day. The room list is fetched the first time the picker label is tapped. Picking a room fetches
 * that room's per-day booking status, and the month pages are rebuilt with each full day marked. A
 * day tap needs a chosen room first: the chosen-room field is set only after a status load
 * succeeds and is cleared when one fails. The status is fetched again whenever the activity
 * restarts with a room chosen, so changes made in the opened screens show on return.
 */
package com.sydanix.mobileoffice.ui.office.room;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.MeetingOrderStatus;
import com.sydanix.mobileoffice.data.MeetingRoom;
import com.sydanix.mobileoffice.data.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomOrderActivity extends BaseActivity {

    /**
     * Number of month pages, counted from the current month, that buildPagerItemView creates and
     * that onPageSelected offsets from.
     */
    private static final int MONTH_COUNT = 3;
    private ViewPager mViewPager;
    private TextView mYmTv;
    private TextView mChooseMeetingRoomTv;

    /**
     * Starts true and becomes false only after the server returns an empty room list; after that,
     * taps on the picker label show a toast and send no request.
     */
    private boolean mHasMeetingRoom = true;
    private List<MeetingRoom> mMeetingRooms;
    /**
     * Room whose status is on screen. It stays null until a status load succeeds, and
     * OrderListener refuses day taps while it is null.
     */
    private MeetingRoom mChoosedMeetingRoom;
    private LoadingDialog mLoadingDialog;
    /**
     * Created once, after the first non-empty room list arrives; a non-null value means later taps
     * reuse it without fetching again.
     */
    private AlertDialog mChooseMeetingRoomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_order);

        setLeftTitle(R.string.title_meeting_room_order);
        // The header's right text opens the screen listing the user's own bookings.
        setOnHeaderRightTextClickListener(R.string.title_my_order, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeetingRoomOrderActivity.this, MeetingRoomMyOrderActivity.class);
                startActivity(intent);
            }
        });

        initView();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);

        mChooseMeetingRoomTv = (TextView) findViewById(R.id.choose_meeting_room_tv);
        mChooseMeetingRoomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap fetches rooms; the dialog is built in the response handler, so
                // later taps just show it again.
                if (mChooseMeetingRoomDialog == null) {
                    loadMeetingRoom();
                } else {
                    mChooseMeetingRoomDialog.show();
                }
            }
        });

        mYmTv = (TextView) findViewById(R.id.ym_tv);
        Calendar now = GregorianCalendar.getInstance();
        mYmTv.setText(DateUtil.getDateStr(now.getTime(), "yyyy/MM"));

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // An empty status list gives pages with no day marked full, so the calendar is visible
        // before any room is chosen.
        List<View> itemViews = buildPagerItemView(new ArrayList<MeetingOrderStatus>());
        mViewPager.setAdapter(new MonthCalenderAdapter(itemViews));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                Calendar now = GregorianCalendar.getInstance();
                now.add(Calendar.MONTH, position);
                mYmTv.setText(DateUtil.getDateStr(now.getTime(), "yyyy/MM"));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds MONTH_COUNT pages of 42 date cells each. Leading cells come from the previous month,
     * then the whole month, then trailing days of the next month. Status entries are keyed by
     * "yyyy-MM-dd", the same format used for the lookups below, and a later duplicate date
     * overwrites an earlier one.
     */
    private List<View> buildPagerItemView(List<MeetingOrderStatus> orderStatusList) {
        Map<String, MeetingOrderStatus> orderStatusMap = new HashMap<>();
        for (MeetingOrderStatus orderStatus: orderStatusList) {
            orderStatusMap.put(orderStatus.getYmd(), orderStatus);
        }

        List<View> itemViews = new ArrayList<>();
        for (int m = 0; m < MONTH_COUNT; m++) {
            Calendar calendar = GregorianCalendar.getInstance();
            // The month is moved from today's date and then pinned to day 1, so a short target
            // month does not shift the grid: Jan 31 plus one month lands in February and then
            // becomes Feb 1.
            calendar.add(Calendar.MONTH, m);

            View v = getLayoutInflater().inflate(R.layout.item_month_calendar, null);
            GridView calendarGv = (GridView) v.findViewById(R.id.calendar_gv);
            calendarGv.setOnItemClickListener(new OrderListener());
            Calendar monthCalendar = GregorianCalendar.getInstance();
            monthCalendar.setTime(calendar.getTime());
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);

            List<DateItem> itemList = new ArrayList<>();

            // DAY_OF_WEEK runs from 1 for Sunday, so the grid starts on Sunday. If the 1st is a
            // Wednesday (4), three days of the previous month lead the page.
            int preMonthDaysCount = monthCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            for (int i = preMonthDaysCount; i > 0; i--) {
                DateItem item = new DateItem();
                Calendar date = GregorianCalendar.getInstance();
                date.setTime(monthCalendar.getTime());
                // These leading cells are never looked up in the status map, so they are never
                // marked full.
                date.add(Calendar.DAY_OF_MONTH, -i);
                item.calendar = date;
                itemList.add(item);
            }

            // calendar and monthCalendar are in the same month, so this is the length of the month
            // being drawn.
            int monthDaysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < monthDaysCount; i++) {
                DateItem item = new DateItem();
                Calendar date = GregorianCalendar.getInstance();
                date.setTime(monthCalendar.getTime());
                date.add(Calendar.DAY_OF_MONTH, i);
                item.calendar = date;
                MeetingOrderStatus orderStatus = orderStatusMap.get(DateUtil.getDateStr(date.getTime(), "yyyy-MM-dd"));
                if (orderStatus != null) {
                    item.full = orderStatus.isFull();
                }
                itemList.add(item);
            }

            // Fills the rest of the 42 cells. For a 31-day month starting on Wednesday: 42 - (31 +
            // 3) = 8 days of the next month. At most 6 + 31 = 37 cells come before this, so the
            // count stays positive.
            int otherDays = 42 - (monthDaysCount + preMonthDaysCount);
            // monthCalendar is still on day 1, so adding one month gives the 1st of the next month
            // to count from.
            monthCalendar.add(Calendar.MONTH, 1);
            for (int i = 0; i < otherDays; i++) {
                DateItem item = new DateItem();
                Calendar date = GregorianCalendar.getInstance();
                date.setTime(monthCalendar.getTime());
                date.add(Calendar.DAY_OF_MONTH, i);
                item.calendar = date;
                MeetingOrderStatus orderStatus = orderStatusMap.get(DateUtil.getDateStr(date.getTime(), "yyyy-MM-dd"));
                if (orderStatus != null) {
                    item.full = orderStatus.isFull();
                }
                itemList.add(item);
            }

            calendarGv.setAdapter(new DateCalendarAdapter(itemList));
            itemViews.add(v);
        }

        return itemViews;
    }

    private void loadMeetingRoom() {
        // Skips the request once the server has reported no rooms.
        if (!mHasMeetingRoom) {
            ToastUtil.toast(this, "很抱歉，没有可预订的会议室！");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());

        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_MEETING_ROOM,
                params, new FetchMeetingRoomResponseListener());
        Netroid.addRequest(request);
    }

    private class FetchMeetingRoomResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            // Shows the spinner only while no picker dialog exists, which is the only case in
            // which loadMeetingRoom sends this request.
            if (mChooseMeetingRoomDialog == null) {
                mLoadingDialog.show();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            ToastUtil.toast(MeetingRoomOrderActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onFinish() {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                JSONArray dataArray = response.getJSONArray("data");
                List<MeetingRoom> meetingRoomList = JsonUtil.toBeanList(dataArray, MeetingRoom.class);
                // An empty list sets the no-rooms flag and leaves the dialog null. Later taps
                // still go through loadMeetingRoom, which now stops at the flag check.
                if (meetingRoomList.size() == 0) {
                    mHasMeetingRoom = false;
                    ToastUtil.toast(MeetingRoomOrderActivity.this, "很抱歉，没有可预订的会议室！");
                } else {
                    mMeetingRooms = meetingRoomList;
                    mChooseMeetingRoomDialog = createChooseMeetingRoomDialog();
                    mChooseMeetingRoomDialog.show();
                }
            } catch (JSONException e) {
                // A missing or malformed "data" array only logs the exception. The dialog stays
                // null, so the next tap tries the fetch again.
                e.printStackTrace();
            }
        }
    }

    private AlertDialog createChooseMeetingRoomDialog() {
        // Dialog rows follow the order of mMeetingRooms, so the clicked index maps straight back
        // to the room object.
        final String[] items = new String[mMeetingRooms.size()];
        for (int i = 0; i < mMeetingRooms.size(); i++) {
            items[i] = mMeetingRooms.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.meeting_room_choose);
        builder.setItems(items,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The picker closes before the status request starts; the label text changes only
                // once the status arrives.
                loadMeetingOrderStatus(mMeetingRooms.get(i));
            }
        });

        return builder.create();
    }

    private void loadMeetingOrderStatus(MeetingRoom meetingRoom) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", meetingRoom.getOpId());

        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_MEETING_ORDER_STATUS,
                params, new FetchMeetingOrderStatusResponseListener(meetingRoom));
        Netroid.addRequest(request);
    }

    private class FetchMeetingOrderStatusResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Room this request was sent for. It becomes the chosen room only on success, so a failed
         * switch leaves no room chosen.
         */
        private MeetingRoom mMeetingRoom;

        public FetchMeetingOrderStatusResponseListener(MeetingRoom meetingRoom) {
            mMeetingRoom = meetingRoom;
        }

        @Override
        public void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Unlike the room listener, this does not call super.onError. It resets the selection
            // and label, so day taps are refused until a load succeeds.
            ToastUtil.toast(MeetingRoomOrderActivity.this, "很抱歉，获取预订信息失败！");
            mChoosedMeetingRoom = null;
            mChooseMeetingRoomTv.setText(R.string.choose_meeting_room);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                JSONArray dataArray = response.getJSONArray("data");
                List<MeetingOrderStatus> orderStatusList = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    MeetingOrderStatus orderStatus = new MeetingOrderStatus();
                    // The server sends "ymd" as a long that is formatted to "yyyy-MM-dd", the key
                    // format buildPagerItemView uses for its lookups.
                    orderStatus.setYmd(DateUtil.getDateStr(obj.getLong("ymd"), "yyyy-MM-dd"));
                    orderStatus.setNum(obj.getInt("num"));
                    orderStatus.setFull(obj.getBoolean("full"));
                    orderStatusList.add(orderStatus);
                }

                // All pages are rebuilt and given a new adapter. The current page index is saved
                // first and restored without animation, so the user stays on the month being
                // viewed.
                List<View> itemViews = buildPagerItemView(orderStatusList);
                int currentItem = mViewPager.getCurrentItem();
                mViewPager.setAdapter(new MonthCalenderAdapter(itemViews));
                mViewPager.setCurrentItem(currentItem, false);
                mChoosedMeetingRoom = mMeetingRoom;
                mChooseMeetingRoomTv.setText(mChoosedMeetingRoom.getName());
            } catch (Exception e) {
                mChoosedMeetingRoom = null;
                mChooseMeetingRoomTv.setText(R.string.choose_meeting_room);
                ToastUtil.toast(MeetingRoomOrderActivity.this, "很抱歉，获取预订信息失败！");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mChoosedMeetingRoom != null) {
            loadMeetingOrderStatus(mChoosedMeetingRoom);
        }
    }

    /**
     * Pages are the prebuilt views from buildPagerItemView. instantiateItem returns the view
     * itself as the page key, which is why isViewFromObject compares by identity.
     */
    private class MonthCalenderAdapter extends PagerAdapter {

        private List<View> mItems;

        public MonthCalenderAdapter(List<View> items) {
            mItems = items;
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
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mItems.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mItems.get(position));
            return mItems.get(position);
        }
    }

    /**
     * Draws the 42 date cells of one month page. currentCalendar is taken once, when the adapter
     * is built, and every today and past check uses it.
     */
    private class DateCalendarAdapter extends BaseAdapter {

        private List<DateItem> mItems;
        private Calendar currentCalendar;

        public DateCalendarAdapter(List<DateItem> items) {
            mItems = items;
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
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_calendar_date, parent, false);
            }
            DateItem item = getItem(position);
            // The DateItem is stored as the view tag because OrderListener reads the date back
            // from the clicked view, not from the adapter.
            v.setTag(item);

            ImageView labelIv = (ImageView) v.findViewById(R.id.label_iv);
            TextView dateTv = (TextView) v.findViewById(R.id.date_tv);
            dateTv.setText(DateUtil.getDateStr(item.calendar.getTime(), "dd"));
            // This is set before the colour branch because past days override it below and hide
            // the full mark again.
            labelIv.setVisibility(item.full ? View.VISIBLE : View.GONE);

            View containerView = v.findViewById(R.id.container);
            // The order of checks matters. Today gets the circle background and white text. Past
            // days get grey text and no full mark. Later days of the current month get the main
            // colour. Later days in other months are grey.
            if (DateUtil.isSameDay(currentCalendar.getTime(), item.calendar.getTime())) {
                containerView.setBackgroundResource(R.drawable.shape_circle_calendar_date);
                dateTv.setTextColor(Color.WHITE);
            } else {
                if (DateUtil.isBeforeDay(item.calendar.getTime(), currentCalendar.getTime())) {
                    dateTv.setTextColor(getResources().getColor(R.color.setting_item_tip_text));
                    labelIv.setVisibility(View.GONE);
                } else if (DateUtil.isSameMonth(item.calendar.getTime(), currentCalendar.getTime())) {
                    dateTv.setTextColor(getResources().getColor(R.color.main_text));
                } else {
                    dateTv.setTextColor(getResources().getColor(R.color.setting_item_tip_text));
                }
                // Recycled views may carry today's circle, so every other cell clears the
                // background.
                containerView.setBackground(null);
            }

            return v;
        }
    }

    /**
     * One grid cell: the date it shows and whether the chosen room is fully booked that day.
     */
    private class DateItem {

        /**
         * true - 预订已满
         */
        private boolean full;
        private Calendar calendar;
    }

    /**
     * Handles taps on any cell, including days from the previous or next month. The tapped date
     * and the chosen room's name and id go to the booking list screen.
     */
    private class OrderListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // No request is sent without a chosen room; the user is asked to pick one.
            if (mChoosedMeetingRoom == null) {
                ToastUtil.toast(MeetingRoomOrderActivity.this, R.string.warn_choose_metting_room);
                return;
            }

            DateItem item = (DateItem) view.getTag();

            Intent intent = new Intent(MeetingRoomOrderActivity.this, MeetingRoomOrderListActivity.class);
            // The date is passed as "yyyy-MM-dd", the same form used to key the status map.
            intent.putExtra("ymd", DateUtil.getDateStr(item.calendar.getTime(), "yyyy-MM-dd"));
            intent.putExtra("roomName", mChoosedMeetingRoom.getName());
            intent.putExtra("roomId", mChoosedMeetingRoom.getOpId());

            startActivity(intent);
        }
    }
}
