/*
 * Lists the user's meeting-room orders and lets them cancel ones they created. loadMyOrder posts
 * the org and employee ids, and OrderRecordResponseListener parses the reply. It splits orders by
 * status into current and past groups, then flattens them into items with a TitleItem heading
 * before each non-empty group. OrderRecordAdapter renders that same list with one row layout for
 * both kinds. A tap on a current order the user created opens deleteDialog, whose reply goes to
 * deleteResponseListener, which removes the row from items on success.
 */
package com.sydanix.mobileoffice.ui.office.room;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预定/会议
 */
public class MeetingRoomMyOrderActivity extends BaseActivity {
    /**
     * Flattened rows shown by the list, shared by reference with OrderRecordAdapter; stays null
     * until a load returns at least one order.
     */
    private List<Item> items;
    /**
     * Scratch lists rebuilt on each non-empty load: one for orders with status STATUS_TIME_IN and
     * one for all other statuses, each in response order.
     */
    private List<OrderRecordItem> timeInItems;
    private List<OrderRecordItem> timeOutItems;
    private ListView mListView;
    private LoadingView mLoadingView;
    /**
     * Modal spinner shown only while a cancel request is running.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_my_order);
        setLeftTitle(R.string.title_my_order);
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        mListView = (ListView) findViewById(android.R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // While the list has no adapter or no rows, the loading view takes its place, so load
        // state is reported through it.
        mListView.setEmptyView(mLoadingView);
        // Retry after a failed load just repeats the whole fetch.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                loadMyOrder();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into items, which holds because the adapter shows exactly
                // that list in the same order.
                Item clicked = items.get(position);
                // section titles are not orders
                if (!(clicked instanceof OrderRecordItem)) {
                    return;
                }
                OrderRecordItem item = (OrderRecordItem) clicked;
                // true：此会议为我召开的
                boolean flag = (item.status == OrderRecordItem.STATUS_TIME_IN) && (item.belongs == OrderRecordItem.STATUS_BELONG_IN);
                if (flag) {
                    deleteDialog(position);
                }
            }
        });
        loadMyOrder();
    }

    /**
     * Fetches all orders for the current org and employee; the reply goes to
     * OrderRecordResponseListener, which replaces items and the adapter.
     */
    private void loadMyOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_MEETING_MY_ORDER, params, new OrderRecordResponseListener()));
    }

    /**
     * 取消预定
     */
    public void deleteDialog(final int position) {
        // Asks for confirmation in a dialog that back press or an outside touch cannot cancel, so
        // only the two buttons close it.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setCancelable(false);
        ab.setMessage("是否取消该预定？").setTitle("提示！");
        ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The row is looked up by its saved position when Yes is pressed, and the request
                // sends only that order's opId.
                OrderRecordItem item = (OrderRecordItem) items.get(position);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("opId", item.opId);
                // The same position goes to the listener so the row can be removed once the server
                // confirms.
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_MEETING, params, new deleteResponseListener(position)));
            }
        });
        ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = ab.create();
        alert.show();
    }

    /**
     * Handles the cancel reply for one list position, showing loadingDialog from onPreExecute
     * until onFinish.
     */
    private class deleteResponseListener extends BasicResponseListener<JSONObject> {
        private int position;

        private deleteResponseListener(int position){
            this.position=position;
        }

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
        public void onSuccess(JSONObject response) {
            try {
                // Both keys are read before branching; if either is missing or of the wrong type,
                // the catch below logs it and the list is left unchanged.
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    // Removing from items also changes the adapter's list, since both hold the
                    // same reference, and notifying the adapter redraws without a reload. Example:
                    // with rows [title, A, B, title, C], cancelling A at position 1 leaves [title,
                    // B, title, C].
                    items.remove(position);
                    ((OrderRecordAdapter) mListView.getAdapter()).notifyDataSetChanged();
                } else {
                    // On refusal the server's msg is shown and the row stays.
                    ToastUtil.toast(MeetingRoomMyOrderActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Each failure gets a toast: timeout and server errors have their own text, and any
            // other error gets the generic one.
            if (error instanceof TimeoutError) {
                Toast.makeText(MeetingRoomMyOrderActivity.this,"访问超时，请重新访问",Toast.LENGTH_SHORT).show();
            }
            else if (error instanceof ServerError){
                Toast.makeText(MeetingRoomMyOrderActivity.this,"服务端异常，请重新访问",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(MeetingRoomMyOrderActivity.this,"访问失败，请重新访问",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drives mLoadingView through loading, fail and empty states and builds the list on success.
     */
    private class OrderRecordResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
        }

        @Override
        public void onError(NetroidError error) {
            // Any network failure shows the fail state, whose tap handler calls loadMyOrder again.
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // An empty data array leaves items and the adapter as they were and sets the
                    // empty state instead.
                    if (jsonArray.length() > 0) {
                        items = new ArrayList<Item>();
                        timeInItems = new ArrayList<OrderRecordItem>();
                        timeOutItems = new ArrayList<OrderRecordItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            OrderRecordItem item = new OrderRecordItem();
                            // Each field is required; a missing key aborts the whole parse through
                            // the JSONException catch, which shows the fail state.
                            item.opId = object.getString("opId");
                            item.subject = object.getString("subject");
                            item.roomName = object.getString("roomName");
                            item.startTime = object.getString("startTime");
                            item.endTime = object.getString("endTime");
                            item.orderDate = object.getString("orderDate");
                            item.status = object.getInt("status");
                            item.belongs = object.getInt("belongs");
                            // Only STATUS_TIME_IN counts as current; STATUS_TIME_OUT and any other
                            // value go to history.
                            if (item.status == OrderRecordItem.STATUS_TIME_IN) {
                                timeInItems.add(item);
                            } else {
                                timeOutItems.add(item);
                            }
                        }
                        // Headings are added only for non-empty groups, current first. Example:
                        // two status-1 orders A and B plus one status-2 order C give [预订会议, A, B,
                        // 历史会议, C], five rows, where positions 0 and 3 are headings.
                        if (timeInItems.size() > 0) {
                            TitleItem titleItem = new TitleItem();
                            titleItem.title = "预订会议";
                            items.add(titleItem);
                            items.addAll(timeInItems);
                        }
                        if (timeOutItems.size() > 0) {
                            TitleItem titleItem = new TitleItem();
                            titleItem.title = "历史会议";
                            items.add(titleItem);
                            items.addAll(timeOutItems);
                        }
                        // Each non-empty load sets a new adapter over the freshly built list.
                        OrderRecordAdapter adapter = new OrderRecordAdapter(items);
                        mListView.setAdapter(adapter);
                    } else {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                } else {
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }

    /**
     * One order as parsed from the reply; status is compared with STATUS_TIME_IN to pick the
     * group, and belongs with STATUS_BELONG_IN to decide the label and whether a tap can cancel.
     */
    private class OrderRecordItem implements Item {
        public static final int STATUS_TIME_IN = 1,STATUS_TIME_OUT = 2;
        public static final int STATUS_BELONG_IN = 1,STATUS_BELONG_OUT = 2;

        private String opId;
        private String roomName;
        private String subject;
        private String startTime;
        private String endTime;
        private String orderDate;
        private int status;
        private int belongs;
    }

    /**
     * Heading row placed before each group; it carries no order, and taps on it are ignored.
     */
    private class TitleItem implements Item {
        private String title;
    }

    /**
     * Marker type that lets headings and orders share one list.
     */
    private interface Item {
    }

    private class OrderRecordAdapter extends BaseAdapter {
        private List<Item> items;

        public OrderRecordAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // One layout serves both row kinds, so a recycled view may come from either kind.
                convertView = getLayoutInflater().inflate(R.layout.item_room_meeting_order_record, parent, false);
            }
            View orderLayout = convertView.findViewById(R.id.order_ll);
            TextView titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            Item item = getItem(position);
            if (item instanceof TitleItem) {
                TitleItem titleItem = (TitleItem) item;
                // Both visibilities are set in each branch because a recycled view may still show
                // the other kind's parts.
                titleTv.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.GONE);
                titleTv.setText(titleItem.title);
            } else if (item instanceof OrderRecordItem) {
                OrderRecordItem orderItem = (OrderRecordItem) item;
                titleTv.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                TextView roomNameTv = (TextView) orderLayout.findViewById(R.id.room_name_tv);
                TextView subjectTv = (TextView) orderLayout.findViewById(R.id.subject_tv);
                TextView timeSpanTv = (TextView) orderLayout.findViewById(R.id.time_span_tv);
                TextView orderDateTv = (TextView) orderLayout.findViewById(R.id.order_date_tv);
                TextView roomBelongsTv = (TextView) orderLayout.findViewById(R.id.room_belongs_tv);
                TextView orderCancelTv = (TextView) orderLayout.findViewById(R.id.order_cancel_tv);

                roomNameTv.setText(orderItem.roomName);
                subjectTv.setText(orderItem.subject);
                timeSpanTv.setText(orderItem.startTime + " ~ " + orderItem.endTime);
                orderDateTv.setText(orderItem.orderDate);
                // Only created orders (belongs 1) show the cancel label and the 创建 badge; any
                // other value shows 参与 and hides the cancel label.
                if (orderItem.belongs == OrderRecordItem.STATUS_BELONG_IN) {
                    roomBelongsTv.setText("创建");
                    orderCancelTv.setVisibility(View.VISIBLE);
                    roomBelongsTv.setBackgroundResource(R.drawable.shape_room_meeting_order_record_item_belongs_bg);
                } else {
                    roomBelongsTv.setText("参与");
                    orderCancelTv.setVisibility(View.GONE);
                    roomBelongsTv.setBackgroundResource(R.drawable.shape_room_meeting_order_record_item_join_bg);
                }
            } else {
                return null;
            }
            return convertView;
        }
    }
}
