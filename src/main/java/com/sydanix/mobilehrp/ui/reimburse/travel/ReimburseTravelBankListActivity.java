/*
 * Shows a paged, searchable list of bank entries fetched from the server, and returns the entry
 * the user taps to the caller as a "bank" extra with RESULT_OK. onRefresh and onLoadMore send the
 * same POST parameters and differ only in the page counter, the mode flag and whether bankList is
 * reset. Both share JsonResponseListener, which reads mode to decide whether to install a new
 * adapter or notify the existing one. A keyword from the search dialog is kept in keyWord and sent
 * with every later request until it is reset. The LoadingView is the list's empty view and shows
 * the loading, empty and failed states. Tapping it in the failed or empty state retries with a
 * refresh.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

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
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.Bank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReimburseTravelBankListActivity extends BaseActivity implements XListView.IXListViewListener {

    private LoadingView mLoadingView;
    private XListView mLv;

    private BankAdapter bankAdapter;

    /**
     * Replaced by a new empty list on each refresh. The adapter built from a refresh response
     * holds this same list, so rows appended by a load-more show up after notifyDataSetChanged.
     */
    private ArrayList<Bank> bankList;
    /**
     * 1-based page counter. The server is sent an offset of (page - 1) * size instead, so page 3
     * with size 10 sends 20.
     */
    private int page;
    private int size = 10;
    /**
     * Either "refresh" or "loadmore"; the response listener reads it to choose between a new
     * adapter and a notify.
     */
    private String mode;
    /**
     * An empty keyword means no filter; it persists across refreshes and load-mores until the
     * dialog changes it.
     */
    private String keyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_travel_bank_list);
        setLeftTitle(R.string.title_activity_reimburse_travel_bank_list);
        init();
        // The first page is requested as soon as the views are wired, without waiting for user
        // input.
        onRefresh();
    }

    private void init() {
        mLoadingView = (LoadingView)findViewById(android.R.id.empty);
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

        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog();
            }
        });

        mLv = (XListView)findViewById(R.id.lv_reimburse_travel_bank_list);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        // While the list has no rows, the LoadingView takes its place, so its states are what the
        // user sees before the first result.
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check keeps a tap from indexing an empty list. Position 1 is treated as the
                // first bank, hence position - 1.
                if(bankList.size() != 0) {
                    Bank bank = bankList.get(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void searchDialog() {
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入查询条件");
        builder.setView(editText);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String keyword = String.valueOf(editText.getText());
                // An empty entry only shows a toast. keyWord keeps its old value and no request is
                // sent.
                if("".equals(keyword)) {
                    ToastUtil.toast(ReimburseTravelBankListActivity.this, "请输入正确的条件！");
                }else {
                    dialog.dismiss();
                    keyWord = keyword;
                    // The list is hidden and the loading state shown first, so the old results
                    // stay hidden while the new search runs.
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                    onRefresh();
                }
            }
        });
        // The negative button clears the filter and reloads the first page unfiltered.
        builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {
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
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // The page and list are reset before sending, so the listener's emptiness check counts
        // only rows from this response.
        page = 1;
        mode = "refresh";
        bankList = new ArrayList<Bank>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("size", size);
        // With page reset to 1, the offset is always 0 here.
        params.put("page", (page - 1) * size);
        params.put("keyWord", keyWord);
        params.put("deptId", "");
        // The login credentials, unit, organisation and date go with every request, in both
        // onRefresh and onLoadMore.
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_BANK_LIST, params, new JsonResponseListener()));
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the offset is built: after a refresh it becomes 2 and the
        // offset sent is 10 with size 10.
        page++;
        mode = "loadmore";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("size", size);
        params.put("page", (page - 1) * size);
        params.put("keyWord", keyWord);
        params.put("deptId", "");
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_BANK_LIST, params, new JsonResponseListener()));
    }

    /**
     * A single listener class serves both refresh and load-more. It relies on mode and bankList
     * being set by whichever request was sent last.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Both indicators are stopped whatever the request type, because the listener does not
            // know which one is running.
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing "success" or "msg" key throws here and lands in the catch below,
                // giving the failed state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if(success){
                    JSONObject data = response.getJSONObject("data");
                    JSONArray items = data.getJSONArray("rows");
                    int num = items.length();
                    // The empty state shows only when this response has no rows and nothing was
                    // loaded before. A load-more returning zero rows on a non-empty list keeps the
                    // list, and the check below then disables further loading.
                    if(num <= 0 && bankList.size()==0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }else {
                        // A short page marks the end: 7 rows with size 10 disables pull-to-load,
                        // while exactly 10 leaves it on.
                        if (num < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }

                        for (int j = 0; j < items.length(); j++) {
                            JSONObject json = items.getJSONObject(j);

                            String provname = json.getString("provname");
                            String bank = json.getString("bank");
                            // The account number is read under the key exactly as written; a
                            // missing key throws and leads to the failed state.
                            String bankaccout = json.getString("bankaccout");

                            Bank item = new Bank();
                            item.setName(provname);
                            item.setBank(bank);
                            item.setBankAccount(bankaccout);

                            bankList.add(item);
                        }

                        // On refresh, a new adapter is bound to the fresh bankList. On load-more,
                        // the rows were appended to the list the adapter already holds, so a
                        // notify is enough.
                        if (mode.equals("refresh")) {
                            bankAdapter = new BankAdapter(bankList);
                            mLv.setAdapter(bankAdapter);
                        } else {
                            bankAdapter.notifyDataSetChanged();
                        }
                    }
                }else {
                    // When the server reports failure, its msg is shown and the list is replaced
                    // by the failed state, which can be tapped to retry.
                    Toast.makeText(ReimburseTravelBankListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The toast text depends on the error type: timeout, server error, or anything else.
            // All three end in the same failed state below.
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelBankListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelBankListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelBankListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    private class BankAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * A shared field rather than a local; each getView call assigns it before using it.
         */
        private ViewHolder holder = null;
        private ArrayList<Bank> list;

        private BankAdapter(ArrayList<Bank> list) {
            this.list = list;
            mInflater = LayoutInflater.from(ReimburseTravelBankListActivity.this);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Bank getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as a tag, so the views are looked up only
            // when a row is first inflated.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_reimburse_travel_bank_list, null);

                holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_reimburse_travel_bank_list_name);
                holder.tvBank = (TextView)convertView.findViewById(R.id.tv_item_reimburse_travel_bank_list_bank);
                holder.tvBankAccount = (TextView)convertView.findViewById(R.id.tv_item_reimburse_travel_bank_list_bank_account);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            Bank item = getItem(position);

            holder.tvName.setText(item.getName());
            holder.tvBank.setText(item.getBank());
            holder.tvBankAccount.setText(item.getBankAccount());

            return convertView;
        }

        class ViewHolder {
            private TextView tvName, tvBank, tvBankAccount;
        }
    }
}
