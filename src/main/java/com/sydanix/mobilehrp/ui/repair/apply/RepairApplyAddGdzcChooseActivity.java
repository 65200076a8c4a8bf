/*
 * Lets the user pick one asset card from a paged, searchable server list and hands its fields back
 * to the calling screen with result code 1. onCreate must call init, then initSearch, then
 * onRefresh: initSearch fills the stateList that init creates, and the response handler uses
 * etPlace, which initSearch finds. onRefresh and onLoadMore send the same filter map, built from
 * the shared fields id, name, place, warehouse, state and belongWarehouse, and share one response
 * listener. That listener appends to chooseList and uses mode to decide between a new adapter and
 * a refresh of the current one. The search dialog sets the filters and restarts from page 1.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.ChooseDetail;
import com.sydanix.mobilehrp.bean.repair.apply.State;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is its own XListView listener, so pull-down calls onRefresh and pull-up calls
 * onLoadMore.
 */
public class RepairApplyAddGdzcChooseActivity extends BaseActivity implements XListView.IXListViewListener {

    private EditText etPlace;
    private Spinner spState;

    private AlertDialog searchDialog;

    private XListView mLv;
    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;

    private Gson gson = new Gson();
    private ChooseAdapter chooseAdapter;
    /**
     * This list is replaced on every refresh and appended to by every successful response. The
     * adapter holds this same list.
     */
    private ArrayList<ChooseDetail> chooseList;
    private ArrayList<State> stateList;
    /**
     * Set to "refresh" or "loadmore" just before each request and read in onSuccess to choose how
     * the list is redrawn.
     */
    private String mode;
    /**
     * A 1-based page number. The request offset is (page - 1) * size, so page 3 with size 10
     * starts at row 20.
     */
    private int page;

    /**
     * The filters all start empty, so the first load is unfiltered. The search dialog sets id,
     * name and place on commit, and the spinner sets state. The shown code never changes warehouse
     * or belongWarehouse.
     */
    private String id = "";
    private String name = "";
    private String place = "";
    private String warehouse = "";
    private String state = "";
    private String belongWarehouse = "";
    /**
     * Taken from the response's is_FenPeiDept value, or 0 when that key is absent. It decides
     * whether the place filter is shown.
     */
    private int isRepairPerson = 0;

    /**
     * The page size. It is also the threshold that turns off pull-to-load-more.
     */
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_gdzc_choose);
        setLeftTitle(R.string.title_activity_repair_apply_add_gdzc_choose);
        init();
        initSearch();
        onRefresh();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        stateList = new ArrayList<State>();
        // The loading view is both the list's empty view and its error view. Tapping it in the
        // failed or empty state starts a fresh page-1 load.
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
        mLv = (XListView) findViewById(R.id.lv_repair_apply_add_gdzc_choose);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Item positions are one ahead of chooseList indices, so position 1 maps to index
                // 0. The size check ignores clicks while the list holds no data.
                if (chooseList.size() != 0) {
                    ChooseDetail chooseDetail = chooseList.get(i - 1);
                    Intent intent = new Intent();
                    intent.putExtra("id", chooseDetail.getZicbh());
                    intent.putExtra("name", chooseDetail.getZicmc());
                    // Null size and place become "", so the caller never receives null for those
                    // extras. dept joins the department code and name with a space.
                    intent.putExtra("size", chooseDetail.getZicgg() == null ? "" : chooseDetail.getZicgg());
                    intent.putExtra("dept", chooseDetail.getShiybm() + " " + chooseDetail.getShiybm_name());
                    intent.putExtra("place", chooseDetail.getCunfdd() == null ? "" : chooseDetail.getCunfdd());
                    intent.putExtra("person", chooseDetail.getTruename());
                    intent.putExtra("personGuid", chooseDetail.getUser_guid());
                    intent.putExtra("cardGuid", chooseDetail.getCard_guid());
                    // Result code 1 with these extras is the only result this screen sets before
                    // finishing.
                    setResult(1, intent);
                    finish();
                }
            }
        });
        // The header's search icon reopens the same dialog each time. Dismissing first when it is
        // already visible means show runs on a closed dialog.
        this.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                searchDialog.show();
            }
        });
    }

    private void initSearch() {
        // The dialog view is inflated once and reused, so typed filter text stays between openings
        // until reset.
        View view = getLayoutInflater().inflate(R.layout.pop_repair_apply_add_gdzc_choose_search, null);
        searchDialog = new AlertDialog.Builder(this).create();
        searchDialog.setView(view);


        final EditText etId = (EditText) view.findViewById(R.id.et_pop_repair_apply_add_gdzc_choose_search_id);
        final EditText etName = (EditText) view.findViewById(R.id.et_pop_repair_apply_add_gdzc_choose_search_name);
        etPlace = (EditText) view.findViewById(R.id.et_pop_repair_apply_add_gdzc_choose_search_place);
        spState = (Spinner) view.findViewById(R.id.sp_pop_repair_apply_add_gdzc_choose_search_state);
        TextView tvReset = (TextView) view.findViewById(R.id.tv_pop_repair_apply_add_gdzc_choose_search_reset);
        TextView tvCommit = (TextView) view.findViewById(R.id.tv_pop_repair_apply_add_gdzc_choose_search_commit);

        // Tapping the place field opens the department chooser with request code 0. Its reply
        // fills this field in onActivityResult.
        etPlace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairApplyAddGdzcChooseActivity.this, RepairApplyAddGdzcChooseDeptActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Reset only clears the inputs and returns the spinner to position 0, which the spinner
        // listener turns into an empty state filter. Nothing reloads until commit.
        tvReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etId.setText("");
                etName.setText("");
                etPlace.setText("");
                spState.setSelection(0);
            }
        });

        // Commit copies the text inputs into the filter fields and shows the loading view in place
        // of the list before reloading page 1. The state filter was already set by the spinner
        // when it was chosen.
        tvCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                id = String.valueOf(etId.getText());
                name = String.valueOf(etName.getText());
                place = String.valueOf(etPlace.getText());
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });

        // Spinner labels run one ahead of stateList. Position p > 0 maps to stateList[p - 1], so
        // position 2 gives code "01". Both lists must stay in the same order.
        String[] state_list = new String[]{"使用状态", "0201 在用", "01 在库"};
        State inUse = new State();
        inUse.setCode("0201");
        inUse.setName("0201 在用");
        State inStock = new State();
        inStock.setCode("01");
        inStock.setName("01 在库");
        stateList.add(inUse);
        stateList.add(inStock);

        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(RepairApplyAddGdzcChooseActivity.this, R.layout.sp_repair_apply_add_gdzc_choose_state, state_list);
        stateAdapter.setDropDownViewResource(R.layout.sp_repair_apply_add_gdzc_choose_state);
        spState.setAdapter(stateAdapter);
        // A selection sets the state filter at once, but it is only sent with the next refresh.
        spState.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // position 0 is the "all states" hint entry
                if (position == 0) {
                    state = "";
                } else {
                    state = stateList.get(position - 1).getCode();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 and replacing chooseList makes the response rebuild the list from
        // scratch with offset 0.
        page = 1;
        mode = "refresh";
        chooseList = new ArrayList<ChooseDetail>();
        // Interface type 2 posts the flat filter map to the asset-list address. Any other type
        // goes through the code-block address, using extra routing keys and a JSON copy of the
        // map.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isPhone", "1");//移动设备标识
            map.put("task", "search");//获取分页资产
            map.put("zicbh", id);//资产编号
            map.put("zicmc", name);//资产名称
            map.put("zicjzBegin", "");//资产金额范围
            map.put("zicjzEnd", "");//资产金额范围
            map.put("shiybm", place);//使用部门
            map.put("storeId", warehouse);//附加条件仓库(所有)、仓库(在库)
            map.put("shiyState", state);//使用状态
            map.put("dwId", belongWarehouse);//附加条件：资产归属
            map.put("zicgg", "");//资产规格
            map.put("zicfl", "");//资产分类
            map.put("shiyDateBegin", "");//使用日期范围
            map.put("shiyDateEnd", "");//使用日期范围
            map.put("luzDateBegin", "");//入账日期范围
            map.put("luzDateEnd", "");//入账日期范围
            // With page fixed at 1 here, pageStart is always 0 for a refresh.
            map.put("pageStart", (page - 1) * size);//开始记录行号
            map.put("pageLimit", size);//每页记录数
            map.put("hrpId", LoginMessage.getUserId());//HRP用户ID
            map.put("hrpPwd", LoginMessage.getUserPwd());//HRP密码
            map.put("hrpUnitId", LoginMessage.getUserUnitId());//HRP用户单位ID
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());//公司代码(多组织类型)
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_List, map, new getListResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isPhone", "1");//移动设备标识
            map.put("task", "search");//获取分页资产
            map.put("zicbh", id);//资产编号
            map.put("zicmc", name);//资产名称
            map.put("zicjzBegin", "");//资产金额范围
            map.put("zicjzEnd", "");//资产金额范围
            map.put("shiybm", place);//使用部门
            map.put("storeId", warehouse);//附加条件仓库(所有)、仓库(在库)
            map.put("shiyState", state);//使用状态
            map.put("dwId", belongWarehouse);//附加条件：资产归属
            map.put("zicgg", "");//资产规格
            map.put("zicfl", "");//资产分类
            map.put("shiyDateBegin", "");//使用日期范围
            map.put("shiyDateEnd", "");//使用日期范围
            map.put("luzDateBegin", "");//入账日期范围
            map.put("luzDateEnd", "");//入账日期范围
            map.put("pageStart", (page - 1) * size);//开始记录行号
            map.put("pageLimit", size);//每页记录数
            map.put("hrpId", LoginMessage.getUserId());//HRP用户ID
            map.put("hrpPwd", LoginMessage.getUserPwd());//HRP密码
            map.put("hrpUnitId", LoginMessage.getUserUnitId());//HRP用户单位ID
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());//公司代码(多组织类型)
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_getAsstCard");
            // The JSON string is built before "params" is put into the map, so it does not contain
            // itself. The request then carries each key both flat and inside params.
            JSONObject jsonObject = new JSONObject(map);
            String params = jsonObject.toString();
            map.put("params", params);
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new getListResponseListener()));
        }
    }

    @Override
    public void onLoadMore() {
        // Page advances without clearing chooseList, so the next response is appended. After two
        // loaded pages this requests page 3, starting at row 20.
        page += 1;
        mode = "loadmore";
        // Builds the same two request shapes as onRefresh, differing only in the page offset.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isPhone", "1");//移动设备标识
            map.put("task", "search");//获取分页资产
            map.put("zicbh", id);//资产编号
            map.put("zicmc", name);//资产名称
            map.put("zicjzBegin", "");//资产金额范围
            map.put("zicjzEnd", "");//资产金额范围
            map.put("shiybm", place);//使用部门
            map.put("storeId", warehouse);//附加条件仓库(所有)、仓库(在库)
            map.put("shiyState", state);//使用状态
            map.put("dwId", belongWarehouse);//附加条件：资产归属
            map.put("zicgg", "");//资产规格
            map.put("zicfl", "");//资产分类
            map.put("shiyDateBegin", "");//使用日期范围
            map.put("shiyDateEnd", "");//使用日期范围
            map.put("luzDateBegin", "");//入账日期范围
            map.put("luzDateEnd", "");//入账日期范围
            map.put("pageStart", (page - 1) * size);//开始记录行号
            map.put("pageLimit", size);//每页记录数
            map.put("hrpId", LoginMessage.getUserId());//HRP用户ID
            map.put("hrpPwd", LoginMessage.getUserPwd());//HRP密码
            map.put("hrpUnitId", LoginMessage.getUserUnitId());//HRP用户单位ID
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());//公司代码(多组织类型)
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_List, map, new getListResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isPhone", "1");//移动设备标识
            map.put("task", "search");//获取分页资产
            map.put("zicbh", id);//资产编号
            map.put("zicmc", name);//资产名称
            map.put("zicjzBegin", "");//资产金额范围
            map.put("zicjzEnd", "");//资产金额范围
            map.put("shiybm", place);//使用部门
            map.put("storeId", warehouse);//附加条件仓库(所有)、仓库(在库)
            map.put("shiyState", state);//使用状态
            map.put("dwId", belongWarehouse);//附加条件：资产归属
            map.put("zicgg", "");//资产规格
            map.put("zicfl", "");//资产分类
            map.put("shiyDateBegin", "");//使用日期范围
            map.put("shiyDateEnd", "");//使用日期范围
            map.put("luzDateBegin", "");//入账日期范围
            map.put("luzDateEnd", "");//入账日期范围
            map.put("pageStart", (page - 1) * size);//开始记录行号
            map.put("pageLimit", size);//每页记录数
            map.put("hrpId", LoginMessage.getUserId());//HRP用户ID
            map.put("hrpPwd", LoginMessage.getUserPwd());//HRP密码
            map.put("hrpUnitId", LoginMessage.getUserUnitId());//HRP用户单位ID
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());//公司代码(多组织类型)
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_getAsstCard");
            JSONObject jsonObject = new JSONObject(map);
            String params = jsonObject.toString();
            map.put("params", params);
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new getListResponseListener()));
        }
    }

    /**
     * One listener class serves both refresh and load-more. Each request gets a new instance, and
     * all state is read from the activity's fields.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Both indicators are stopped because the listener does not track which gesture started
         * the request.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                // msg is read before success is checked. A response without it throws and is shown
                // as a load failure even when success is true.
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    // The number of cards on this page alone, not the running total.
                    int size = data.getJSONArray("cardList").length();
                    // The empty state appears only when this page is empty and nothing was loaded
                    // before, which in practice means a refresh returning no rows. An empty later
                    // page keeps the existing list.
                    if (size > 0 || chooseList.size() != 0) {
                        // A short page means there are no more rows. Seven rows against a size of
                        // 10 turns load-more off. A full page of 10 keeps it on, and if the next
                        // page comes back empty, load-more is turned off then.
                        if (size < RepairApplyAddGdzcChooseActivity.this.size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }
                        JSONArray array = data.getJSONArray("cardList");
                        ArrayList<ChooseDetail> list = gson.fromJson(String.valueOf(array), new TypeToken<ArrayList<ChooseDetail>>() {
                        }.getType());
                        chooseList.addAll(list);
                        // A refresh has a new chooseList, so it needs a new adapter. Load-more
                        // appended to the list the current adapter already holds, so notifying
                        // that adapter is enough.
                        if (mode.equals("refresh")) {
                            chooseAdapter = new ChooseAdapter(chooseList);
                            mLv.setAdapter(chooseAdapter);
                        } else {
                            chooseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                    // This is read from every successful response, whether or not it had rows.
                    // When the key is missing, the place filter is hidden.
                    isRepairPerson = data.has("is_FenPeiDept") ? data.getInt("is_FenPeiDept") : 0;
                    if (isRepairPerson == 0) {
                        etPlace.setVisibility(View.GONE);
                    } else {
                        etPlace.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The server's message is shown and the list is swapped for the failed state.
                    // Tapping that state reloads from page 1.
                    Toast.makeText(RepairApplyAddGdzcChooseActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddGdzcChooseActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddGdzcChooseActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddGdzcChooseActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Shows each asset's number, name, value and spec. It reads the list it was given directly, so
     * rows appended to chooseList appear after notifyDataSetChanged.
     */
    private class ChooseAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ViewHolder holder = null;
        private ArrayList<ChooseDetail> list;

        private ChooseAdapter(ArrayList<ChooseDetail> l) {
            list = l;
            mInflater = LayoutInflater.from(RepairApplyAddGdzcChooseActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ChooseDetail getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // New row views get a ViewHolder stored in their tag. Recycled views reuse that holder
            // instead of looking the views up again.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_repair_apply_add_gdzc_choose, null);
                holder.tvId = (TextView) view.findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_id);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_name);
                holder.tvMoney = (TextView) view.findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_money);
                holder.tvSize = (TextView) view.findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_size);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ChooseDetail item = getItem(i);
            holder.tvId.setText(item.getZicbh());
            holder.tvName.setText(item.getZicmc());
            // The value is formatted to two decimals by MoneyUtil and shown with a "¥" prefix.
            holder.tvMoney.setText("¥" + MoneyUtil.getMoneyWith2Decimal(item.getZicjz()));
            holder.tvSize.setText(item.getZicgg());
            return view;
        }

        class ViewHolder {

            private TextView tvId;
            private TextView tvName;
            private TextView tvMoney;
            private TextView tvSize;
        }
    }

    @Override
    protected void onActivityResult(int request_Code, int result_Code, Intent data) {
        super.onActivityResult(request_Code, result_Code, data);
        // Only the department chooser uses request code 0. Its result code 1 puts the chosen text
        // in the place field, which applies on the next commit.
        if (request_Code == 0 && result_Code == 1) {
            String result = data.getStringExtra("result");
            etPlace.setText(result);
        } else if (request_Code == 0 && result_Code == 2) {
            data.getStringExtra("result");
        }
    }

    /**
     * 隐藏键盘
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The activity gets this call only for touches no view under it handled. The null checks
        // skip the keyboard call when nothing focused is attached to a window.
        if (getCurrentFocus() != null)
            if (getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A single back press closes the chooser without setting a result. Held-key repeats go to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
