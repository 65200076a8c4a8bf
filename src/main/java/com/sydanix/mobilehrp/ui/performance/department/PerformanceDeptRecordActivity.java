/*
 * Shows one department's indicator records in a pull-to-refresh list, fetched in a single request
 * using the department id from the starting Intent, a keyword and a time filter. A centered filter
 * popup sets the shared fields startTime, endTime, today and keyWord, and its commit button calls
 * reload to resend the query. Each row can open an edit screen for result, ask to delete the
 * record, or show a detail popup filled from the row's map. A confirmed delete sends a delete
 * request, then a grade-save request, and reloads if the save succeeds. Both popups dim the
 * activity window while shown and restore it when dismissed.
 */
package com.sydanix.mobilehrp.ui.performance.department;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门绩效指标记录列表页面
 */
public class PerformanceDeptRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Shown by the delete listener before its request starts, and dismissed when the delete fails
     * or when the follow-up save request finishes.
     */
    private LoadingDialog loadingDialog;
    /**
     * Empty view of the list: reload sets state 0 before sending, an empty result sets 1, and
     * every failure path sets 2. Its fail and empty clicks both call onRefresh.
     */
    private LoadingView mLoadingView;
    private XListView mLv;
    /**
     * Replaced with a new adapter after each successful non-empty load; checkDialog reads rows
     * through it, so it stays null until such a load has happened.
     */
    private RecordAdapter recordAdapter;
    private PopupWindow searchWindow;
    private PopupWindow detailWindow;

    /**
     * Replaced with a fresh list at the start of both reload and onRefresh and filled by
     * getListResponseListener; the empty-result check in that listener relies on this reset.
     */
    private ArrayList<Map<String, String>> recordList;
    /**
     * Filled in init; both popups take three quarters of its width.
     */
    private DisplayMetrics dm;
    //上传数据
    private String id_2 = "";
    private String keyWord = "";
    /**
     * Read from the "id" extra in onCreate and sent as bmKey with every list request.
     */
    private String deptId;
    /**
     * Month strings such as "Y-01", sent as time1 and time2; the month and today options leave
     * both empty.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Sent as the "today" parameter; only the today option sets it to "1", the other options set
     * it to empty.
     */
    private String today = "";
    //筛选界面
    private RadioButton rbMonth;
    private RadioButton rbSeason;
    private RadioButton rbYear;
    private RadioButton rbToday;
    //筛选时间
    private int year;
    private int month;
    private String[] months = {"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"};
    //详情
    private TextView tvIndexName;
    private TextView tvIndexScore;
    private TextView tvRemark;
    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before any content view is set, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_dept_record);

        setLeftTitle("部门指标");

        // Left as null if the extra is absent; in that case null is sent as bmKey.
        deptId = getIntent().getStringExtra("id");
        // init must run first because it fills dm, which both popup builders read to size their
        // windows. onRefresh then performs the first load.
        init();
        initSearchWindow();
        initDetailWindow();
        onRefresh();
    }

    /**
     * 初始化
     */
    private void init() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        loadingDialog = new LoadingDialog(this);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Tapping the failure or empty state retries the same query through onRefresh.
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

        mLv = (XListView) findViewById(R.id.lv_performance_dept_record);
        // All rows arrive in one request of size 10000, so only pull-to-refresh is enabled and
        // load-more stays off.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        // The loading view replaces the list whenever the adapter is empty or the list is hidden.
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);

        // The header's "筛选" text opens the filter popup. A popup that is already showing is
        // dismissed first, so each click shows it again at the center.
        setOnHeaderRightTextClickListener("筛选", true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchWindow.isShowing()) {
                    searchWindow.dismiss();
                }
                searchWindow.showAtLocation(findViewById(R.id.ll_performance_dept_record), Gravity.CENTER, 0, 0);
                // Dims the page behind the popup; the popup's dismiss listener restores alpha 1.
                backgroundAlpha(0.5f);
            }
        });
    }

    /**
     * 弹出的搜索界面
     */
    private void initSearchWindow() {
        LayoutInflater mInflater = PerformanceDeptRecordActivity.this.getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_dept_record_search, null);

        RadioGroup rgSearch = (RadioGroup) view.findViewById(R.id.rg_performance_dept_record_search);
        ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_performance_dept_record_search_close);
        final EditText etSearch = (EditText) view.findViewById(R.id.et_performance_dept_record_search);
        rbMonth = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_month);
        rbSeason = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_season);
        rbYear = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_year);
        rbToday = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_today);
        TextView tvReset = (TextView) view.findViewById(R.id.tv_performance_dept_record_search_reset);
        TextView tvCommit = (TextView) view.findViewById(R.id.tv_performance_dept_record_search_commit);

        // The time range is computed when the selection changes, not at commit, and uses the
        // current date at that moment. With month 7 (August), the third season branch gives
        // startTime "Y-07" and endTime "Y-09", where Y is the current year.
        rgSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);//当前年
                month = c.get(Calendar.MONTH);//当前月
                // The month option clears all three time fields, so the request carries no range
                // and no today flag.
                if (checkedId == rbMonth.getId()) {
                    startTime = "";
                    endTime = "";
                    today = "";
                } else if (checkedId == rbSeason.getId()) {
                    // The four branches map the zero-based month to its quarter. Months 0–2 give
                    // Y-01 to Y-03, and any month from 9 to 11 falls through to Y-10 to Y-12.
                    if (month >= 0 && month <= 2) {
                        startTime = year + "-01";
                        endTime = year + "-03";
                    } else if (month >= 3 && month <= 5) {
                        startTime = year + "-04";
                        endTime = year + "-06";
                    } else if (month >= 6 && month <= 8) {
                        startTime = year + "-07";
                        endTime = year + "-09";
                    } else {
                        startTime = year + "-10";
                        endTime = year + "-12";

                    }
                    today = "";
                } else if (checkedId == rbYear.getId()) {
                    // The year option spans the whole current year, from Y-01 to Y-12.
                    startTime = year + "-01";
                    endTime = year + "-12";
                    today = "";
                } else if (checkedId == rbToday.getId()) {
                    // The today option sends only today = "1" and no month range.
                    startTime = "";
                    endTime = "";
                    today = "1";
                }
            }
        });

        imgvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWindow.dismiss();
            }
        });

        // Reset clears the keyword box and checks the month option, which clears the time fields
        // through the change listener. If month is already checked, those fields were cleared when
        // it was first chosen. Reset does not reload, and keyWord keeps its old value until
        // commit.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                rbMonth.performClick();
            }
        });
        // Commit is the only place that copies the EditText into keyWord, and it then reloads with
        // the current time fields.
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWindow.dismiss();
                keyWord = String.valueOf(etSearch.getText());
                reload();
            }
        });

        // For example, a 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 pixels.
        int width = (dm.widthPixels * 3) / 4;
        // The popup is created focusable. Together with the non-null background drawable set on
        // the next line, this lets touches outside the popup dismiss it.
        searchWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        searchWindow.setBackgroundDrawable(new BitmapDrawable());
        // Restores full opacity on every dismissal path: the close icon, commit, or a touch
        // outside.
        searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 弹出的详情界面
     */
    private void initDetailWindow() {
        LayoutInflater mInflater = PerformanceDeptRecordActivity.this.getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_dept_record_detail, null);

        tvIndexName = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_index_name);
        tvIndexScore = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_index_score);
        tvRemark = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_remark);
        // Lets a long remark scroll inside its fixed area; the detail click resets the scroll to
        // the top each time.
        tvRemark.setMovementMethod(new ScrollingMovementMethod());
        tvTime = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_time);
        ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_performance_dept_record_detail_close);

        imgvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailWindow.dismiss();
            }
        });

        int width = (dm.widthPixels * 3) / 4;
        detailWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        detailWindow.setBackgroundDrawable(new BitmapDrawable());
        detailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 刷新全部数据
     */
    public void reload() {
        // Unlike onRefresh, this hides the list and shows the loading state before sending, so the
        // user sees a full reload. The request parameters are the same in both.
        recordList = new ArrayList<Map<String, String>>();
        mLv.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setLoadingState(0);

        Map<String, Object> param = new HashMap<String, Object>();
        // Page 0 with size 10000 fetches all matching rows in one response.
        param.put("page", 0);
        param.put("size", 10000);
        param.put("grKey", id_2);
        param.put("bmKey", deptId);
        param.put("zbKey", keyWord);
        param.put("dev", "1");
        // Each request carries the login fields from LoginMessage together with authDate from
        // getDate.
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", this.getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        param.put("time1", startTime);
        param.put("time2", endTime);
        param.put("today", today);

        // The response is parsed by getListResponseListener, which fills recordList and installs a
        // new adapter.
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD, param,
                new getListResponseListener());
        Netroid.addRequest(request);
    }

    @Override
    public void onRefresh() {
        // Used for the first load, for pull-to-refresh and for loading-view retries. A fresh list
        // keeps rows from piling up across refreshes; the visible list is left as it is until the
        // response arrives.
        recordList = new ArrayList<Map<String, String>>();

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("page", 0);
        param.put("size", 10000);
        param.put("grKey", id_2);
        param.put("bmKey", deptId);
        param.put("zbKey", keyWord);
        param.put("dev", "1");
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", this.getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        param.put("time1", startTime);
        param.put("time2", endTime);
        param.put("today", today);

        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD, param,
                new getListResponseListener());
        Netroid.addRequest(request);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the edit launch from a row. Only result code 1 reloads; the standard
        // RESULT_OK (-1) and RESULT_CANCELED (0) both leave the list unchanged.
        if (requestCode == 0 && resultCode == 1) {
            reload();
        }
    }

    /**
     * 删除对话框
     */
    public void checkDialog(final int position) {
        // The row's flag is captured when the dialog opens and is sent as "ids" if the user
        // confirms.
        final String flag = String.valueOf(recordAdapter.getItem(position).get("flag"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled by back or an outside touch, so it closes only through
        // one of its two buttons.
        builder.setCancelable(false);
        builder.setMessage("确定要删除该条记录吗？");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The delete request carries only the record's flag and the login fields. The list
                // is refreshed later, only after the follow-up save succeeds.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("ids", flag);
                param.put("hrpId", LoginMessage.getUserId());
                param.put("hrpPwd", LoginMessage.getUserPwd());
                param.put("hrpUnitId", LoginMessage.getUserUnitId());
                param.put("authDate", getDate());
                param.put("orgNo", LoginMessage.getOrgNo());

                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_PERSONAL_RECORD_DELETE, param,
                        new deleteResponseListener());
                Netroid.addRequest(request);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 0.5 while a popup is shown, 1 after it is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Keeps the list reference it is given, so its rows are the recordList that was filled for
     * that load.
     */
    private class RecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, String>> list;
        /**
         * Reassigned on every getView call, either to a new holder or to the one tagged on the
         * recycled view.
         */
        private ViewHolder holder = null;

        public RecordAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PerformanceDeptRecordActivity.this);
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
            // The row position doubles as its id, since rows carry no numeric key of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New views are inflated and tagged with their holder; recycled views reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_dept_record, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_dept_record_name);
                holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_dept_record_edit);
                holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_dept_record_delete);
                holder.llDetail = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_dept_record_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf turns a missing key into the text "null".
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            // All three listeners are rebound on every call, because a recycled view would
            // otherwise keep the position of an earlier row.
            holder.llEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑评分
                    Intent intent = new Intent();
                    intent.setClass(PerformanceDeptRecordActivity.this, PerformanceDeptGradeActivity.class);
                    // Every field of the row is passed to the edit screen as a String extra, with
                    // missing keys sent as "null".
                    intent.putExtra("deptId", String.valueOf(list.get(position).get("deptId")));
                    intent.putExtra("deptName", String.valueOf(list.get(position).get("deptName")));
                    intent.putExtra("remark", String.valueOf(list.get(position).get("remark")));
                    intent.putExtra("id", String.valueOf(list.get(position).get("id")));
                    intent.putExtra("deptScore", String.valueOf(list.get(position).get("deptScore")));
                    intent.putExtra("personName", String.valueOf(list.get(position).get("personName")));
                    intent.putExtra("personId", String.valueOf(list.get(position).get("personId")));
                    intent.putExtra("score", String.valueOf(list.get(position).get("score")));
                    intent.putExtra("time", String.valueOf(list.get(position).get("time")));
                    intent.putExtra("flag", String.valueOf(list.get(position).get("flag")));
                    intent.putExtra("recordType", String.valueOf(list.get(position).get("recordType")));
                    // Request code 0 is the one onActivityResult checks for.
                    PerformanceDeptRecordActivity.this.startActivityForResult(intent, 0);
                }
            });
            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDialog(position);
                }
            });

            holder.llDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = String.valueOf(list.get(position).get("recordType"));
                    // deptScore is stored as an absolute value, so the sign and color come from
                    // recordType. For example, ksjf -2.5 is stored as "2.5"; with type "1" it
                    // shows red "-2.5", and with any other type it shows "+2.5" in the main color.
                    if ("1".equals(type)) {
                        tvIndexScore.setTextColor(getResources().getColor(R.color.money_red));
                        tvIndexScore.setText("-" + list.get(position).get("deptScore"));
                    } else {
                        tvIndexScore.setTextColor(getResources().getColor(R.color.main_color));
                        tvIndexScore.setText("+" + list.get(position).get("deptScore"));
                    }
                    tvIndexName.setText(String.valueOf(list.get(position).get("name")));
                    tvRemark.setText(String.valueOf(list.get(position).get("remark")));
                    tvTime.setText(String.valueOf(list.get(position).get("time")));

                    // Without this, the remark would keep the scroll position left by the
                    // previously viewed row.
                    tvRemark.scrollTo(0, 0);

                    if (detailWindow.isShowing()) {
                        detailWindow.dismiss();
                    }
                    // Centered over the page root, the same anchor the filter popup uses.
                    detailWindow.showAtLocation(findViewById(R.id.ll_performance_dept_record), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
            public LinearLayout llEdit;
            public LinearLayout llDelete;
            public LinearLayout llDetail;
        }

    }

    /**
     * 获取列表信息的回调方法
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Stops the pull-to-refresh header once a response or an error has been handled.
            mLv.stopRefresh();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // A missing key throws JSONException, which the catch below turns into the failure
                // state.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    JSONArray rootArray = allDataObject.getJSONArray("root");
                    // Counts the same array as rootArray.
                    int total = allDataObject.getJSONArray("root").length();
                    // recordList was just reset by reload or onRefresh, so an empty root array
                    // shows the empty state (1) instead of installing an empty adapter.
                    if (total <= 0 && recordList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(1);
                    } else {
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject rootObject = rootArray.getJSONObject(i);
                            String name = rootObject.getString("zbmc");
                            // Stores the absolute value of grjf, so -3 becomes "3.0", because
                            // String.valueOf on a double always keeps a decimal part.
                            String score = String.valueOf(rootObject.getDouble("grjf") < 0 ? -rootObject.getDouble("grjf") : rootObject.getDouble("grjf"));
                            String remark;
                            // A JSON null, a missing key or the literal text "null" all give an
                            // empty remark.
                            if (rootObject.isNull("sxsm")) {
                                remark = "";
                            } else {
                                if ("null".equals(rootObject.getString("sxsm"))) {
                                    remark = "";
                                } else {
                                    remark = rootObject.getString("sxsm");
                                }
                            }
                            String time = rootObject.getString("jlsj");
                            String flag = rootObject.getString("flag");
                            String recordType;
                            // A missing or null recordType defaults to "1", which the detail popup
                            // shows as a red minus score.
                            if (rootObject.isNull("recordType")) {
                                recordType = "1";
                            } else {
                                recordType = rootObject.getString("recordType");
                            }
                            String deptId = rootObject.getString("ksbh");
                            String deptName = rootObject.getString("ksmc");
                            String id = rootObject.getString("zbbh");
                            String deptScore = String.valueOf(rootObject.getDouble("ksjf") < 0 ? -rootObject.getDouble("ksjf") : rootObject.getDouble("ksjf"));
                            // The literal text "null" is blanked here; personId below is kept as
                            // it is.
                            String personName = "null".equals(rootObject.getString("grmc")) ? "" : rootObject.getString("grmc");
                            String personId = rootObject.getString("grbh");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            map.put("score", score);
                            map.put("remark", remark);
                            map.put("time", time);
                            map.put("flag", flag);
                            map.put("recordType", recordType);
                            map.put("deptId", deptId);
                            map.put("deptName", deptName);
                            map.put("id", id);
                            map.put("deptScore", deptScore);
                            map.put("personName", personName);
                            map.put("personId", personId);
                            recordList.add(map);
                        }

                        // A new adapter is built for each load rather than notifying an existing
                        // one.
                        recordAdapter = new RecordAdapter(recordList);
                        mLv.setAdapter(recordAdapter);
                    }
                } else {
                    // A false success flag shows the server's msg and switches to the failure
                    // state (2).
                    Toast.makeText(PerformanceDeptRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(2);
                }
            } catch (Exception e) {
                // Any parsing error switches to the failure state (2) without a toast.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(2);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts and server errors get their own messages; every other error gets the
            // generic one. The list then switches to the failure state (2).
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceDeptRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceDeptRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceDeptRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(2);
        }
    }

    /**
     * 删除记录后保存评分的回调
     */
    private class saveResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and error, closing the dialog for every outcome of the save.
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    String allDataMsg = allDataObject.getString("message");
                    // Success needs both the outer success flag and the inner data flag; only then
                    // is the list reloaded.
                    Boolean allDataSuccess = allDataObject.getBoolean("flag");
                    if (allDataSuccess) {
                        //获取数据
                        reload();
                    } else {
                        ToastUtil.toast(PerformanceDeptRecordActivity.this, allDataMsg);
                    }
                } else {
                    Toast.makeText(PerformanceDeptRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A malformed response is only logged; the dialog is still closed by onFinish.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceDeptRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceDeptRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceDeptRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 删除回调方法
     */
    private class deleteResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog opens here and is dismissed either by a failure branch below or, after a
            // successful delete, by saveResponseListener.onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            // The dialog is not dismissed here, so it stays visible while the follow-up save runs.
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    //获取data，再获取message和flag
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    String allDataMsg = allDataObject.getString("message");
                    Boolean allDataSuccess = allDataObject.getBoolean("flag");
                    if (allDataSuccess) {
                        // The save request carries only the login fields and no record data.
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("hrpId", LoginMessage.getUserId());
                        param.put("hrpPwd", LoginMessage.getUserPwd());
                        param.put("hrpUnitId", LoginMessage.getUserUnitId());
                        param.put("authDate", getDate());
                        param.put("orgNo", LoginMessage.getOrgNo());

                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param,
                                new saveResponseListener());
                        Netroid.addRequest(request);
                    } else {
                        ToastUtil.toast(PerformanceDeptRecordActivity.this, allDataMsg);
                        // Each branch that ends the chain without sending the save closes the
                        // dialog itself.
                        loadingDialog.dismiss();
                    }
                } else {
                    Toast.makeText(PerformanceDeptRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceDeptRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceDeptRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceDeptRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // Closes the dialog after a network error, since onFinish leaves it open.
            loadingDialog.dismiss();
        }
    }

}
