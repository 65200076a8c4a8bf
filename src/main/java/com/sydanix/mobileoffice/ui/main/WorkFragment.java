/*
 * Shows the current user's daily task notifications in a pull-to-refresh list whose rows can swipe
 * open to reveal a delete button. loadDailyTaskNotify posts the org and employee ids from
 * UserInfo, and DailyTaskNotifyResponseListener rebuilds the whole list from the reply. It loads
 * once when the view is created and again every five minutes until onDestroyView. Tapping a delete
 * button sends a close request, whose listener reloads the list on success. While any row is
 * swiped open, a touch or tap only closes it.
 */
package com.sydanix.mobileoffice.ui.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.BizTask;
import com.sydanix.mobileoffice.data.DailyTaskNotify;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.extra.DailyTaskNotifyHistoryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkFragment extends Fragment implements XListView.IXListViewListener {
    private static final Log logger = LogFactory.getLog(WorkFragment.class);
    private LoadingDialog mLoadingDialog;
    private LoadingView mLoadingView;
    private XListView mListView;
    private LayoutInflater mLayoutInflater;
    /**
     * Drives the five-minute reload; onDestroyView clears every callback posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced by a new instance on each successful load, so the click and touch listeners always
     * check the current one for open rows.
     */
    private DailyTaskNotifyAdapter mDailyTaskNotifyAdapter;
    private TaskComparator mTaskComparator = new TaskComparator();

    private ImageButton mHistoryIb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for DailyTaskNotifyAdapter.generateView, which inflates rows with it.
        mLayoutInflater = inflater;
        return inflater.inflate(R.layout.frag_main_work, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown by CloseNotifyResponseListener and dismissed either in its error paths or in the
        // reload's onFinish.
        mLoadingDialog = new LoadingDialog(getContext());

        mHistoryIb = (ImageButton) view.findViewById(R.id.history_ib);
        mHistoryIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DailyTaskNotifyHistoryActivity.class);
                startActivity(intent);
            }
        });
        // The loading view is the list's empty view, so it stays visible until an adapter with
        // rows is set.
        mListView = (XListView) view.findViewById(android.R.id.list);
        mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
        mListView.setEmptyView(mLoadingView);
        mListView.setPullRefreshEnable(true);
        // Paging is off, which is why onLoadMore does nothing; only a pull-to-refresh calls back
        // into onRefresh.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap while a row is swiped open only closes it; the tapped notification is
                // processed only when no row is open.
                if (mDailyTaskNotifyAdapter != null && mDailyTaskNotifyAdapter.hasOpenItem()) {
                    mDailyTaskNotifyAdapter.closeAllItems();
                } else {
                    logger.debug("xxxxxx");
                    Object tag = view.getTag();
                    // Only rows bound in fillValues as a supported notification carry a NotifyItem
                    // tag, so date headers and hidden rows are ignored.
                    if (tag != null && tag instanceof NotifyItem) {
                        NotifyItem notifyItem = (NotifyItem) tag;
                        BizTask.process(getContext(), notifyItem.getDailyTaskNotify());
                    }
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming ACTION_DOWN while a row is open stops the list from starting a click
                // or scroll with that touch, so the first touch just closes the row.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mDailyTaskNotifyAdapter != null && mDailyTaskNotifyAdapter.hasOpenItem()) {
                        mDailyTaskNotifyAdapter.closeAllItems();
                        return true;
                    }
                }
                return false;
            }
        });

        // Tapping the loading view in either its failed or its empty state retries the same load.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                loadDailyTaskNotify();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                loadDailyTaskNotify();
            }
        });

        // Loads now, then after 300000 ms (5 * 60 * 1000), and each run posts itself again with
        // the same delay. The result is a reload every five minutes until onDestroyView removes
        // the runnable.
        loadDailyTaskNotify();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDailyTaskNotify();
                mHandler.postDelayed(this, 5 * 60 * 1000);
            }
        }, 300000);
    }

    @Override
    public void onRefresh() {
        loadDailyTaskNotify();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroyView() {
        // The timed reload is posted again in onViewCreated when the view is recreated.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Each call queues an independent request, whether it comes from the timer, a pull, a retry
     * tap or a successful close. Whichever reply succeeds last sets the adapter.
     */
    private void loadDailyTaskNotify() {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());

        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_DAILY_TASK_NOTIFY, params,
                new DailyTaskNotifyResponseListener());
        Netroid.addRequest(request);
    }

    private class DailyTaskNotifyResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before every request, so a reply without success leaves the view in this state.
            mLoadingView.setLoadingState(0);
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            mLoadingView.setLoadingState(2);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // This dismiss also ends the dialog that a successful close request leaves showing
            // while this reload runs.
            mLoadingDialog.dismiss();
            mListView.stopRefresh();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // When success is false, only onFinish runs; the previous adapter and rows stay in
                // place.
                if (response.getBoolean("success")) {
                    List<DailyTaskNotify> tasks = JsonUtil.toBeanList(response.getJSONArray("data"), DailyTaskNotify.class);
                    List<ListItem> notifyList = new ArrayList<>();
                    List<NotifyItem> notifyItems = new ArrayList<>();
                    // Notifications whose category equals "0001" are moved out of tasks and placed
                    // at the top in server order, with no date header. They are also left out of
                    // the sort below.
                    for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
                        DailyTaskNotify task = (DailyTaskNotify) iterator.next();
                        if ("0001".equals(task.getBizCategory())) {
                            notifyItems.add(new NotifyItem(task));
                            iterator.remove();
                        }
                    }
                    notifyList.addAll(notifyItems);

                    // The comparator orders newest first, so each day's header is added right
                    // before that day's first (newest) task.
                    Collections.sort(tasks, mTaskComparator);
                    List<ListItem> taskItems = new ArrayList<>();
                    // Days are keyed by their yyyy-MM-dd text. Take tasks sorted as two from day A
                    // and then one from an earlier day B: the result is header A, task, task,
                    // header B, task.
                    Set<String> dateCollection = new HashSet<>();
                    for (int i = 0; i < tasks.size(); i++) {
                        DailyTaskNotify task = tasks.get(i);
                        String ymd = DateUtil.getDateStr(task.getCreateTime(), "yyyy-MM-dd");
                        if (!dateCollection.contains(ymd)) {
                            dateCollection.add(ymd);
                            DateItem dateItem = new DateItem();
                            dateItem.dateTime = task.getCreateTime();
                            taskItems.add(dateItem);
                            logger.debug("ymd=" + ymd);
                        }
                        taskItems.add(new NotifyItem(task));
                    }
                    notifyList.addAll(taskItems);
                    // A fresh adapter is built on each success rather than updating the old one,
                    // which drops any swiped-open state.
                    mDailyTaskNotifyAdapter = new DailyTaskNotifyAdapter(notifyList);
                    mListView.setAdapter(mDailyTaskNotifyAdapter);
                    mLoadingView.setLoadingState(1);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the list keeps its previous contents.
                e.printStackTrace();
            }
        }
    }

    /**
     * Marker type that lets the adapter hold date headers and notifications in one list;
     * fillValues tells them apart with instanceof.
     */
    private interface ListItem {
    }

    private class DateItem implements ListItem {
        /**
         * Creation time of the newest task on that day, used only to render the header text.
         */
        public long dateTime;
    }

    private class NotifyItem implements ListItem {
        private DailyTaskNotify mDailyTaskNotify;

        public NotifyItem(DailyTaskNotify dailyTaskNotify) {
            mDailyTaskNotify = dailyTaskNotify;
        }

        public DailyTaskNotify getDailyTaskNotify() {
            return mDailyTaskNotify;
        }
    }

    private class DailyTaskNotifyAdapter extends BaseSwipeAdapter {

        private List<ListItem> items;

        public DailyTaskNotifyAdapter(List<ListItem> items) {
            this.items = items;
        }

        /**
         * getOpenItems reports row indexes, and only entries of zero or more count as an open row.
         */
        public boolean hasOpenItem() {
            boolean result = false;
            List<Integer> openItems = getOpenItems();
            for (int i = 0; i < openItems.size(); i++) {
                int index = openItems.get(i);
                if (index >= 0) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Every row layout holds both a date header and a swipeable notification. fillValues
            // then shows one of them for each position.
            View view = mLayoutInflater.inflate(R.layout.item_daily_task_notify, parent, false);
            ImageButton deleteIb = (ImageButton) view.findViewById(R.id.delete_ib);
            deleteIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDailyTaskNotifyAdapter != null) {
                        mDailyTaskNotifyAdapter.closeAllItems();
                    }
                    // The tag is set in fillValues only for rows that are not notices. Those are
                    // also the only rows with swiping enabled, so the delete button can only be
                    // reached when the tag is present.
                    NotifyItem notifyItem = (NotifyItem) view.getTag();

                    Map<String, Object> params = new HashMap<>();
                    // The close request is keyed by the notification's op id. Its listener shows
                    // the loading dialog and reloads on success.
                    params.put("notifyId", notifyItem.getDailyTaskNotify().getOpId());
                    CloseNotifyResponseListener listener = new CloseNotifyResponseListener();

                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_CLOSE_NOTIFY, params,
                            listener);
                    Netroid.addRequest(request);
                }
            });
            return view;
        }

        @Override
        public void fillValues(int position, View convertView) {
            TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            View itemView = convertView.findViewById(R.id.item_ll);
            ListItem item = getItem(position);
            // Views are recycled, so the tag and swipe state are reset first. Otherwise a reused
            // view could keep another row's NotifyItem or stay swiped open.
            convertView.setTag(null);
            SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.close();
            if (item instanceof DateItem) {
                dateTv.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.GONE);
                DateItem dateItem = (DateItem) item;
                dateTv.setText(DateUtil.getDateText(getContext(), dateItem.dateTime));
            } else if (item instanceof NotifyItem) {
                dateTv.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                NotifyItem notifyItem = (NotifyItem) item;
                // The category is looked up among known task types; a category without a BizTask
                // gets no display data.
                BizTask bizTask = BizTask.getBizTask(notifyItem.getDailyTaskNotify().getBizCategory());
                if (bizTask == null) {
                    logger.error("任务：" + notifyItem.getDailyTaskNotify().getBizCategory() + "暂不支持！");
                    // unsupported task types are not shown
                    itemView.setVisibility(View.GONE);
                    // This return leaves convertView's tag null, so a tap on the hidden row is
                    // ignored by the item click listener.
                    return;
                }
                TextView bizCategoryTv = (TextView) itemView.findViewById(R.id.biz_category_tv);
                TextView titleTv = (TextView) itemView.findViewById(R.id.title_tv);
                TextView subTitleTv = (TextView) itemView.findViewById(R.id.sub_title_tv);
                TextView timeTv = (TextView) itemView.findViewById(R.id.time_tv);

                bizCategoryTv.setText(getString(bizTask.getNameRes()));
                Drawable topIcon = ContextCompat.getDrawable(getContext(), bizTask.getIconRes());
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first; without bounds the icon would not appear.
                topIcon.setBounds(0, 0, topIcon.getMinimumWidth(), topIcon.getMinimumHeight());
                bizCategoryTv.setCompoundDrawables(null, topIcon, null, null);
                bizCategoryTv.setTextColor(bizTask.getNameColorRes());
                titleTv.setText(notifyItem.getDailyTaskNotify().getTitle());
                subTitleTv.setText(notifyItem.getDailyTaskNotify().getSubTitle());
                // Notices show the full date and cannot be swiped, so they have no delete action.
                // Other tasks sit under a date header, so they show only the time.
                if (bizTask.isNotice()) {
                    timeTv.setText(DateUtil.getDateStr(notifyItem.getDailyTaskNotify().getCreateTime(), "yyyy-MM-dd"));
                    swipeLayout.setSwipeEnabled(false);
                } else {
                    timeTv.setText(DateUtil.getDateStr(notifyItem.getDailyTaskNotify().getCreateTime(), "HH:mm"));
                    swipeLayout.setSwipeEnabled(true);
                    itemView.findViewById(R.id.delete_ib).setTag(notifyItem);
                }
                // The tag is read by the item click listener to hand this notification to
                // BizTask.process.
                convertView.setTag(notifyItem);
            }
        }
    }

    /**
     * Shows the loading dialog while a notification is being closed. On success it leaves the
     * dialog up and reloads, and the reload's onFinish dismisses it. On error, a reply without
     * success or malformed JSON, it dismisses the dialog itself.
     */
    private class CloseNotifyResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    loadDailyTaskNotify();
                } else {
                    mLoadingDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Orders by creation time, newest first. A null argument, a creation time of zero on either
     * side, or equal times all compare as equal, so those pairs keep no defined order relative to
     * each other.
     */
    private class TaskComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 == null || obj2 == null) {
                return 0;
            }

            DailyTaskNotify task1 = (DailyTaskNotify) obj1;
            DailyTaskNotify task2 = (DailyTaskNotify) obj2;
            if (task1.getCreateTime() == 0 || task2.getCreateTime() == 0) {
                return 0;
            }

            if (task1.getCreateTime() == task2.getCreateTime()) {
                return 0;
            }

            // Returning -1 for the later time puts larger timestamps first; for example, a task
            // created at 200 sorts before one created at 100.
            if (task1.getCreateTime() > task2.getCreateTime()) {
                return -1;
            }
            return 1;
        }
    }
}
