/*
 * Shows a paged, pull-to-refresh list of asset records fetched from a server, filtered by a
 * storage location or by a keyword passed in from the launching screen. onCreate reads the intent
 * extras, init wires the views and picks the title, statistics bar and search button, and
 * onRefresh then requests the first page. onRefresh and onLoadMore post a request through Netroid
 * to one of two endpoints, chosen by LoginMessage.getOrgInterfaceType(). getListResponseListener
 * parses "data.root" into Detail objects and appends them to assetsList, which MyAdapter renders.
 * The shared fields page, mode and assetsList carry state from a request to its response, so each
 * response is handled according to the mode set last.
 */
package com.sydanix.mobilehrp.ui.assetsCheck;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsCheckListActivity extends BaseActivity implements XListView.IXListViewListener  {
    private XListView mLv;
    private TextView tvAmount, tvMoney;
    /**
     * Holds every page received since the last onRefresh. onRefresh replaces it with a new empty
     * list and the listener appends each page with addAll, so the adapter built on refresh sees
     * later pages through the same reference.
     */
    private ArrayList<Detail> assetsList;
    private LinearLayout llStatistics;
    /**
     * page is 1-based, and size is the page length sent as pageLimit. With size 5, page 3 asks
     * from pageStart (3 - 1) * 5 = 10. A response shorter than size turns off pull-to-load-more.
     */
    private int page, size = 5;
    private MyAdapter myAdapter;
    /**
     * Written by onRefresh and onLoadMore and read in onSuccess to choose between building a new
     * adapter and notifying the existing one.
     */
    private String mode;//listview模式：刷新或加载更多
    private Gson gson = new Gson();
    private LoadingDialog loadingDialog;
    private LoadingView mLoadingView;
    /**
     * Filter values sent with every request. Only mStorage is ever assigned, from the "storageId"
     * extra; the others stay empty strings.
     */
    private String mSize = "", mPlace = "", mManager = "", mStorage = "", mCategory = "";
    /**
     * The search text actually sent. init copies the intent extra into it when that extra is not
     * exactly ""; otherwise it starts empty and the search dialog sets or clears it.
     */
    private String keyWord = "";
    /**
     * Raw intent extras. amount and money fill the statistics bar, storage is appended to the
     * title, and mKeyWord chooses between the storage view and the keyword view.
     */
    private String amount, money, storage, mKeyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is added, because Android rejects window feature requests made
        // after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_check_list);

        // 获取intent
        mKeyWord = getIntent().getStringExtra("keyWord");
        amount = getIntent().getStringExtra("amount");
        money = getIntent().getStringExtra("money");
        storage = getIntent().getStringExtra("storage");
        mStorage = getIntent().getStringExtra("storageId");

        // init runs first so that mLv and mLoadingView are set before any response listener
        // touches them.
        init();
        onRefresh();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        // The LoadingView doubles as the list's empty view. Its fail tap and its empty tap both
        // retry through onRefresh, which restarts from page 1.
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
        llStatistics = (LinearLayout) findViewById(R.id.ll_assets_check_list_statistics);
        // An exactly empty keyword extra means the screen was opened for a storage location: the
        // title gets the storage name and the statistics bar shows. Any other value, including a
        // missing extra (null), hides the bar and becomes the fixed search text.
        if ("".equals(mKeyWord)) {
            setLeftTitle(getString(R.string.assets_list) + "-" + storage);
            llStatistics.setVisibility(View.VISIBLE);
        } else {
            setLeftTitle(getString(R.string.assets_list));
            llStatistics.setVisibility(View.GONE);
            keyWord = mKeyWord;
        }

        tvAmount = (TextView) findViewById(R.id.tv_assets_check_list_amount);
        tvAmount.setText(amount);
        tvMoney = (TextView) findViewById(R.id.tv_assets_check_list_money);
        tvMoney.setText(money);
        mLv = (XListView) findViewById(R.id.lv_assets_check_list);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);

        // The search button is added only in storage mode, so a screen opened with a keyword
        // cannot change its search.
        if ("".equals(mKeyWord)) {
            setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchDialog();
                }
            });
        }
    }

    /**
     * Builds a dialog with one text field. Confirm searches with the typed text and reset clears
     * it; both hide the list, show the loading state and reload from page 1. Dismissing the dialog
     * without a button leaves keyWord and the list unchanged.
     */
    private void searchDialog() {
        final EditText editText = new EditText(this);
        editText.setText("");
        editText.setHint("输入资产名称、编号等");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入搜索条件");

        builder.setView(editText);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An empty field yields "", which behaves the same as reset.
                keyWord = String.valueOf(editText.getText());

                // Hiding the list while the loading view spins keeps the old rows out of sight
                // until the new first page arrives.
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);

                onRefresh();
            }
        });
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

    /**
     * One listener class serves both refresh and load-more. It reads mode and assetsList when the
     * response arrives, not as they were when the request was sent.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject>{
        @Override
        public void onFinish() {
            // Both stop calls are made because the listener does not record which gesture started
            // its request.
            super.onFinish();
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // "success" and "msg" are read with getBoolean and getString, which throw when the
                // key is missing. That lands in the catch below and shows STATE_LOAD_FAIL, even when the
                // call succeeded.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray root = data.getJSONArray("root");
                    int rootLength = root.length();
                    // The empty state shows only when this response and the accumulated list are
                    // both empty. An empty load-more page after earlier rows falls to the else
                    // branch. For example, with 10 rows held and 0 returned, 0 < 5 turns pull-load
                    // off and the list stays at 10.
                    if (rootLength <= 0 && assetsList.size() == 0) {
                        // 没有数据的情况
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // A full page of exactly size rows keeps load-more on. So when the total
                        // is a multiple of size, one extra empty page is requested before
                        // load-more turns off.
                        if (rootLength < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }
                        JSONArray jsonArray = data.getJSONArray("root");
                        // Gson builds an ArrayList<Detail> from the array's JSON text. The
                        // TypeToken keeps the element type, which generic erasure would otherwise
                        // lose.
                        ArrayList<Detail> list = gson.fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<Detail>>(){}.getType());
                        assetsList.addAll(list);
                        // On refresh a new adapter wraps the new assetsList. On load-more the
                        // existing adapter already holds that same list, so notifying it is
                        // enough.
                        if (mode.equals("refresh")) {
                            // 更新
                            myAdapter = new MyAdapter(assetsList);
                            mLv.setAdapter(myAdapter);
                        } else {
                            // 加载更多
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(AssetsCheckListActivity.this, msg, Toast.LENGTH_SHORT).show();

                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    // STATE_LOAD_FAIL is used on every failure path: server-reported failure, parse
                    // exception and network error. The LoadingView's fail click retries with
                    // onRefresh.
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
                Toast.makeText(AssetsCheckListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetsCheckListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetsCheckListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }

            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }


    @Override
    public void onRefresh() {
        page = 1;
        mode = "refresh";

        assetsList = new ArrayList<Detail>();
        // Interface type 2 posts the filter map straight to the asset-list endpoint. Any other
        // type posts to the code-block endpoint with extra routing fields and a JSON copy of the
        // filters.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> paramsPannelAll = new HashMap<String, Object>();
            paramsPannelAll.put("size", mSize);
            paramsPannelAll.put("place", mPlace);
            paramsPannelAll.put("manager", mManager);
            paramsPannelAll.put("deptId", "");
            paramsPannelAll.put("storage", mStorage);
            paramsPannelAll.put("category", mCategory);
            // pageStart is a zero-based row offset, so page 1 gives 0.
            paramsPannelAll.put("pageStart", (page - 1) * size);
            paramsPannelAll.put("pageLimit", size);
            paramsPannelAll.put("keyWord", keyWord);
            paramsPannelAll.put("hrpId", LoginMessage.getUserId());
            paramsPannelAll.put("hrpPwd", LoginMessage.getUserPwd());
            paramsPannelAll.put("hrpUnitId", LoginMessage.getUserUnitId());
            paramsPannelAll.put("authDate", getDate());
            paramsPannelAll.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest assetsListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ASSETS_CHECK_LIST, paramsPannelAll, new getListResponseListener());
            Netroid.addRequest(assetsListRequest);
        } else {
            Map<String, Object> paramsCodeBlock = new HashMap<String, Object>();
            paramsCodeBlock.put("size", mSize);
            paramsCodeBlock.put("place", mPlace);
            paramsCodeBlock.put("manager", mManager);
            paramsCodeBlock.put("deptId", "");
            paramsCodeBlock.put("storage", mStorage);
            paramsCodeBlock.put("category", mCategory);
            paramsCodeBlock.put("pageStart", (page - 1) * size);
            paramsCodeBlock.put("pageLimit", size);
            paramsCodeBlock.put("keyWord", keyWord);
            paramsCodeBlock.put("hrpId", LoginMessage.getUserId());
            paramsCodeBlock.put("hrpPwd", LoginMessage.getUserPwd());
            paramsCodeBlock.put("hrpUnitId", LoginMessage.getUserUnitId());
            paramsCodeBlock.put("authDate", getDate());
            paramsCodeBlock.put("orgNo", LoginMessage.getOrgNo());
            paramsCodeBlock.put("context", "ygt");
            paramsCodeBlock.put("codeBlockName", "repair_CardSearchForApp");
            // The JSON string is built before "params" is put, so it holds every other field but
            // not itself. The map then carries both the flat fields and this string.
            JSONObject jsonObject = new JSONObject(paramsCodeBlock);
            String params = jsonObject.toString();
            paramsCodeBlock.put("params", params);

            JsonObjectPostRequest assetsListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, paramsCodeBlock, new getListResponseListener());
            Netroid.addRequest(assetsListRequest);
        }
    }

    @Override
    public void onLoadMore() {
        page ++;
        mode = "loadmore";
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> paramsPannelAll = new HashMap<String, Object>();
            paramsPannelAll.put("size", mSize);
            paramsPannelAll.put("place", mPlace);
            paramsPannelAll.put("manager", mManager);
            paramsPannelAll.put("deptId", "");
            paramsPannelAll.put("storage", mStorage);
            paramsPannelAll.put("category", mCategory);
            paramsPannelAll.put("pageStart", (page - 1) * size);
            paramsPannelAll.put("pageLimit", size);
            paramsPannelAll.put("keyWord", keyWord);
            paramsPannelAll.put("hrpId", LoginMessage.getUserId());
            paramsPannelAll.put("hrpPwd", LoginMessage.getUserPwd());
            paramsPannelAll.put("hrpUnitId", LoginMessage.getUserUnitId());
            paramsPannelAll.put("authDate", getDate());
            paramsPannelAll.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest assetsListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ASSETS_CHECK_LIST, paramsPannelAll, new getListResponseListener());
            Netroid.addRequest(assetsListRequest);
        } else {
            Map<String, Object> paramsCodeBlock = new HashMap<String, Object>();
            paramsCodeBlock.put("size", mSize);
            paramsCodeBlock.put("place", mPlace);
            paramsCodeBlock.put("manager", mManager);
            paramsCodeBlock.put("deptId", "");
            paramsCodeBlock.put("storage", mStorage);
            paramsCodeBlock.put("category", mCategory);
            paramsCodeBlock.put("pageStart", (page - 1) * size);
            paramsCodeBlock.put("pageLimit", size);
            paramsCodeBlock.put("keyWord", keyWord);
            paramsCodeBlock.put("hrpId", LoginMessage.getUserId());
            paramsCodeBlock.put("hrpPwd", LoginMessage.getUserPwd());
            paramsCodeBlock.put("hrpUnitId", LoginMessage.getUserUnitId());
            paramsCodeBlock.put("authDate", getDate());
            paramsCodeBlock.put("orgNo", LoginMessage.getOrgNo());
            paramsCodeBlock.put("context", "ygt");
            paramsCodeBlock.put("codeBlockName", "repair_CardSearchForApp");
            JSONObject jsonObject = new JSONObject(paramsCodeBlock);
            String params = jsonObject.toString();
            paramsCodeBlock.put("params", params);

            JsonObjectPostRequest assetsListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, paramsCodeBlock, new getListResponseListener());
            Netroid.addRequest(assetsListRequest);
        }
    }


    /**
     * Adapts a list of Detail records. The list reference is shared with assetsList, so rows
     * appended there appear after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<Detail> list;
        private LayoutInflater mInflater;
        /**
         * Reassigned on every getView call, so it only refers to the row currently being bound.
         */
        private ViewHolder holder = null;

        private MyAdapter(ArrayList<Detail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(AssetsCheckListActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Detail getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id because rows carry no stable key here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row reuses the ViewHolder stored in its tag, skipping inflate and
            // findViewById. A new row is inflated with a null parent and stores a fresh holder.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_assets_check_list, null);
                holder.tvId = (TextView) view.findViewById(R.id.tv_item_assets_check_list_id);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_assets_check_list_name);
                holder.tvSize = (TextView) view.findViewById(R.id.tv_item_assets_check_list_size);
                holder.tvRn = (TextView) view.findViewById(R.id.tv_item_assets_check_list_rn);
                holder.tvCn = (TextView) view.findViewById(R.id.tv_item_assets_check_list_cn);
                holder.tvSn = (TextView) view.findViewById(R.id.tv_item_assets_check_list_sn);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_item_assets_check_list_price);
                holder.tvPlace = (TextView) view.findViewById(R.id.tv_item_assets_check_list_place);
                holder.tvUser = (TextView) view.findViewById(R.id.tv_item_assets_check_list_user);
                holder.tvDate = (TextView) view.findViewById(R.id.tv_item_assets_check_list_date);
                holder.tvDept = (TextView) view.findViewById(R.id.tv_item_assets_check_list_dept);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Detail detail = getItem(i);
            holder.tvId.setText(detail.getZicbh());
            holder.tvName.setText(detail.getZicmc());
            // Optional fields show "--" when StringUtils.isNull is true for them. Id and name are
            // set as they are.
            holder.tvSize.setText(StringUtils.isNull(detail.getZicgg()) ? "--" : detail.getZicgg());
            holder.tvRn.setText(StringUtils.isNull(detail.getCard_zhucezh()) ? "--" : detail.getCard_zhucezh());
            holder.tvCn.setText(StringUtils.isNull(detail.getCard_hegezh()) ? "--" : detail.getCard_hegezh());
            holder.tvSn.setText(StringUtils.isNull(detail.getSerialnumber()) ? "--" : detail.getSerialnumber());
            // Price goes through MoneyUtil.getMoneyWith2Decimal instead of the "--" fallback.
            holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(detail.getZicjz()));
            holder.tvPlace.setText(StringUtils.isNull(detail.getCunfdd()) ? "--" : detail.getCunfdd());
            holder.tvUser.setText(StringUtils.isNull(detail.getShiyuser()) ? "--" : detail.getShiyuser());
            holder.tvDate.setText(StringUtils.isNull(detail.getGouzdate()) ? "--" : detail.getGouzdate());
            holder.tvDept.setText(StringUtils.isNull(detail.getDept_name()) ? "--" : detail.getDept_name());

            return view;
        }

        /**
         * Caches the eleven TextViews of one row, looked up once when the row is inflated.
         */
        class ViewHolder {
            private TextView tvId;//资产编码
            private TextView tvName;//资产名称
            private TextView tvSize;//资产规格
            private TextView tvRn;//注册证号
            private TextView tvCn;//合格证号
            private TextView tvSn;//序列号
            private TextView tvPrice;//价格
            private TextView tvPlace;//存放地点
            private TextView tvUser;//使用用户
            private TextView tvDate;//购置日期
            private TextView tvDept;//使用科室
        }
    }
}
