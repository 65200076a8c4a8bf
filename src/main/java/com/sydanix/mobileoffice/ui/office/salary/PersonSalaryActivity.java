/*
 * Shows a paged list of per-person salary totals for one department over a year and month range
 * received through the launching Intent, with grand totals in a header and a search dialog that
 * filters by keyword. onRefresh and onLoadMore post the same query with different page numbers and
 * set the shared mode field. A new getListResponseListener per request parses the reply, appends
 * rows to personList, and either builds a new PersonAdapter (refresh) or notifies the current one
 * (load more). Failures and empty results hide the list and put the LoadingView in a fail or empty
 * state, and a tap on that view calls onRefresh again. Tapping a row opens
 * PersonSalaryDetailActivity with that person's totals and salary records.
 */
package com.sydanix.mobileoffice.ui.office.salary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.CollectSalaryItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人工资
 */
public class PersonSalaryActivity extends BaseActivity implements XListView.IXListViewListener {
    private Gson gson;
    private TextView tvTime, tvTotalPay, tvTotalDeduct, tvFinalPay;
    private XListView mLv;
    private PersonAdapter personAdapter;

    private LoadingDialog loadingDialog;
    private LoadingView mLoadingView;
    /**
     * Query parameters read once in onCreate and sent unchanged with every request; startTime and
     * endTime are months that are joined to year as yyyy-MM when the period label is built.
     */
    private String year, startTime, endTime, deptGuid;
    /**
     * page is 1-based: onRefresh resets it to 1 and onLoadMore increments it before sending. size
     * is sent as pageSize and is also the threshold for deciding whether another page may exist.
     */
    private int page, size = 10;
    private String mode;//刷新还是加载更多（refresh是刷新，loadmore是加载更多）

    /**
     * Rows gathered so far for the current query. Each refresh replaces it with a new list rather
     * than clearing it, and listeners compare against that identity.
     */
    private ArrayList<CollectSalaryItem> personList;

    /**
     * Set by the search dialog's confirm button and cleared by its reset button. It is kept
     * between load-more calls, so later pages use the same filter.
     */
    private String keyWord = "";

    public PersonSalaryActivity() {
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_salary);
        setLeftTitle("个人汇总");

        // The extras are read before init() because init builds the period label from year,
        // startTime and endTime.
        year = getIntent().getStringExtra("year");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        deptGuid = getIntent().getStringExtra("deptGuid");

        init();
        onRefresh();
    }

    private void init() {
        loadingDialog = new LoadingDialog(PersonSalaryActivity.this);
        // The LoadingView is the list's empty view; taps in its fail and empty states both restart
        // loading from page 1.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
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

        tvTotalPay = (TextView) findViewById(R.id.tv_person_salary_total_pay);
        tvTotalDeduct = (TextView) findViewById(R.id.tv_person_salary_total_decuct);
        tvFinalPay = (TextView) findViewById(R.id.tv_person_salary_final_pay);

        tvTime = (TextView) findViewById(R.id.tv_person_salary_time);
        // Each month is joined to the year as yyyy-MM, parsed, and re-formatted with Chinese year
        // and month markers, and the two ends are joined with " 至 ". The same string is passed on
        // to the detail screen as its time label.
        String timeStr = DateUtil.getDateStr(DateUtil.toDate(year + "-" + startTime, "yyyy-MM"), "yyyy年MM月")
                + " 至 " + DateUtil.getDateStr(DateUtil.toDate(year + "-" + endTime, "yyyy-MM"), "yyyy年MM月");
        tvTime.setText(timeStr);

        mLv = (XListView) findViewById(R.id.lv_person_salary);
        mLv.setPullRefreshEnable(true);
        // Load-more starts enabled. onSuccess turns it off when a page returns fewer than size
        // rows.
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(PersonSalaryActivity.this, PersonSalaryDetailActivity.class);
                // The list counts its pull-refresh header as position 0, so the index into the
                // adapter's list is position - 1.
                intent.putExtra("name", personAdapter.getItem(position - 1).getName());
                // salarys is the raw JSON array string of this person's salary records; the detail
                // screen parses it itself.
                intent.putExtra("salarys", personAdapter.getItem(position - 1).getSalarys());
                intent.putExtra("time", timeStr);
                // Amounts are formatted to two decimals here, and the detail screen shows them
                // unchanged.
                intent.putExtra("totalPayAmount", MoneyUtil.getMoneyWith2Decimal(personAdapter.getItem(position - 1).getTotalPayAmount()));
                intent.putExtra("totalDeductedAmount", MoneyUtil.getMoneyWith2Decimal(personAdapter.getItem(position - 1).getTotalDeductedAmount()));
                intent.putExtra("finalPayingAmount", MoneyUtil.getMoneyWith2Decimal(personAdapter.getItem(position - 1).getFinalPayingAmount()));
                startActivity(intent);
            }
        });

        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog();
            }
        });
    }

    /**
     * Both buttons restart the query from page 1 through onRefresh. Confirm first stores the typed
     * text as keyWord, and reset first clears it.
     */
    private void searchDialog() {
        final EditText editText = new EditText(this);
        editText.setText("");
        editText.setHint("输入姓名或者职称");

        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("请输入搜索条件");
        inputDialog.setView(editText);
        inputDialog.setCancelable(true);
        inputDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                keyWord = String.valueOf(editText.getText());

                // The list is hidden and the loading state shown while the new request runs,
                // because onRefresh discards the rows already loaded.
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        }).setNegativeButton("重置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                keyWord = "";

                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });
        inputDialog.create().show();
    }

    @Override
    public void onRefresh() {
        // Replacing personList before sending means any listener created for an earlier request
        // now holds a different list and ignores its own reply.
        page = 1;
        mode = "refresh";
        personList = new ArrayList<>();

        // Apart from page, this body is identical to the one onLoadMore builds; both methods need
        // to change together.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("userGuid", "");
        values.put("year", year);
        values.put("deptGuid", deptGuid);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("flag", 0);
        values.put("page", page);
        values.put("pageSize", size);
        values.put("keyWord", keyWord);
        // Unit and organisation identifiers come from the logged-in session held by LoginMessage.
        values.put("hrpUnitId", LoginMessage.getUserUnitId());
        values.put("orgNo", LoginMessage.getOrgNo());
        values.put("key", "YOUR_API_KEY");
        // The listener is constructed here, so it captures the personList that was just created.
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_DEPT_SALARY_INFO,
                values, new getListResponseListener());
        Netroid.addRequest(jsonRequest);
    }

    @Override
    public void onLoadMore() {
        // personList is not replaced here, so the rows that come back are appended to those
        // already shown.
        page += 1;
        mode = "loadmore";

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("userGuid", "");
        values.put("year", year);
        values.put("deptGuid", deptGuid);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("flag", 0);
        values.put("page", page);
        values.put("pageSize", size);
        values.put("keyWord", keyWord);
        values.put("hrpUnitId", LoginMessage.getUserUnitId());
        values.put("orgNo", LoginMessage.getOrgNo());
        values.put("key", "YOUR_API_KEY");
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_DEPT_SALARY_INFO,
                values, new getListResponseListener());
        Netroid.addRequest(jsonRequest);
    }

    /**
     * One instance per request. It turns the reply into list rows and header totals, or into a
     * fail or empty state.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        // The list that was current when this request was made.
        private final ArrayList<CollectSalaryItem> requestList = personList;

        @Override
        public void onFinish() {
            super.onFinish();
            // Both indicators are stopped, so whichever gesture started the request, its spinner
            // is cleared.
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            // A response to a request made before the last refresh belongs to a replaced list.
            if (requestList != personList) {
                return;
            }
            try {
                // Expected reply: a success flag, msg, and data holding an sms array plus three
                // all* totals. A missing key throws and lands in the catch block.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    int len = data.getJSONArray("sms").length();
                    // The empty state appears only when the page is empty and nothing has been
                    // loaded yet. An empty later page falls through to the else branch, which
                    // turns off load-more and keeps the existing rows.
                    if (len <= 0 && personList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // With size 10, a page of 7 rows turns load-more off. A page of exactly 10
                        // leaves it on even if it was the last page, and the next call returns 0
                        // rows, which then turns it off.
                        if (len < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }

                        JSONArray array = data.getJSONArray("sms");
                        ArrayList<CollectSalaryItem> psList = new ArrayList<CollectSalaryItem>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CollectSalaryItem persion = new CollectSalaryItem();
                            persion.setName(object.getString("name"));
                            persion.setGuid(object.getString("guid"));
                            persion.setTitle(object.getString("title"));
                            persion.setTotalPayAmount(object.getString("totalPayAmount"));
                            persion.setTotalDeductedAmount(object.getString("totalDeductedAmount"));
                            persion.setFinalPayingAmount(object.getString("finalPayingAmount"));
                            persion.setSalarys(object.getString("salarys"));
                            psList.add(persion);
                        }
                        // personList is the same object the adapter holds, so on load more,
                        // appending to it and then notifying the adapter is enough.
                        personList.addAll(psList);

                        // A refresh always comes with a new personList object, so it needs a new
                        // adapter bound to that list.
                        if (mode.equals("refresh")) {
                            personAdapter = new PersonAdapter(personList);
                            mLv.setAdapter(personAdapter);
                        } else {
                            personAdapter.notifyDataSetChanged();
                        }

                        // The header totals are overwritten on every page from the server's all*
                        // fields. They describe the whole query, not only this page.
                        String allTotalPayAmount = data.getString("allTotalPayAmount");
                        tvTotalPay.setText(MoneyUtil.getMoneyWith2Decimal(allTotalPayAmount));
                        String allTotalDeductedAmount = data.getString("allTotalDeductedAmount");
                        tvTotalDeduct.setText(MoneyUtil.getMoneyWith2Decimal(allTotalDeductedAmount));
                        String allFinalPayingAmount = data.getString("allFinalPayingAmount");
                        tvFinalPay.setText(MoneyUtil.getMoneyWith2Decimal(allFinalPayingAmount));
                    }
                } else {
                    // When success is false, the server's msg is shown and the screen switches to
                    // the fail state, where a tap can retry.
                    ToastUtil.toast(PersonSalaryActivity.this, msg);
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                // Any parsing or view error ends in the same fail state as a server-reported
                // failure.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PersonSalaryActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PersonSalaryActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PersonSalaryActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Binds rows from the list it was given. It keeps a reference to that list, so rows appended
     * to personList show after notifyDataSetChanged.
     */
    private class PersonAdapter extends BaseAdapter {
        private ArrayList<CollectSalaryItem> list;
        private LayoutInflater mInflater;
        private PersonAdapter.ViewHolder holder = null;

        private PersonAdapter(ArrayList<CollectSalaryItem> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PersonSalaryActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CollectSalaryItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up only when a row is first inflated and kept on its tag. Recycled
            // rows reuse them.
            if (convertView == null) {
                holder = new PersonAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_dept_salary, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_name);
                holder.tvTotalPay = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_total_pay);
                holder.tvTotalDeduct = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_total_deduct);
                holder.tvFinalPay = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_final_pay);
                convertView.setTag(holder);
            } else {
                holder = (PersonAdapter.ViewHolder) convertView.getTag();
            }

            // Each amount is formatted to two decimals when bound; the item keeps the raw string.
            CollectSalaryItem personSalaryItem = getItem(position);
            holder.tvName.setText(personSalaryItem.getName());
            holder.tvTotalPay.setText(MoneyUtil.getMoneyWith2Decimal(personSalaryItem.getTotalPayAmount()));
            holder.tvTotalDeduct.setText(MoneyUtil.getMoneyWith2Decimal(personSalaryItem.getTotalDeductedAmount()));
            holder.tvFinalPay.setText(MoneyUtil.getMoneyWith2Decimal(personSalaryItem.getFinalPayingAmount()));

            return convertView;
        }

        class ViewHolder {
            private TextView tvName, tvTotalPay, tvTotalDeduct, tvFinalPay;
        }

    }
}
