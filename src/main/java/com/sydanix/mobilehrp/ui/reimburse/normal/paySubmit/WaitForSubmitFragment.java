/*
 * Loads the current user's pay-submission list from the server in pages of 20 and shows it in a
 * pull-to-refresh XListView. onRefresh and onLoadMore each post a JsonObjectPostRequest built from
 * the LoginMessage credentials and today's date. The JsonResponseListener passed with each request
 * parses the reply, keeps rows whose status is 0 to 17, and then either replaces the Adapter's
 * list or extends it. The page field is the state shared between the requests and the listener: a
 * refresh resets it, and only a successful load-more advances it. Every row shows fixed type and
 * status labels next to the amount, document number, department and reason taken from the reply.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubmitList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未提交
 */
public class WaitForSubmitFragment extends Fragment implements XListView.IXListViewListener {

    private static final Log logger = LogFactory.getLog(DoneForSubmitFragment.class);

    private LayoutInflater mLayoutInflater;

    private Adapter mAdapter;

    private LoadingDialog mLoadingDialog;
    private XListView mXListView;
    private LoadingView mLoadingView;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Page of the list requests; it starts at 0, is reset by onRefresh and advances after each
     * further page is loaded. The server's "page" parameter is a row offset, so page n is sent as
     * n * 20.
     */
    private Integer page = 0;

    /**
     * Takes the process-wide ImageLoader instance here; the display options are built later in
     * onViewCreated, once the view exists.
     */
    public WaitForSubmitFragment() {
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mLayoutInflater = layoutInflater;
        // The inflated layout must contain an XListView with id android.R.id.list and a
        // LoadingView with id android.R.id.empty, because onViewCreated looks both up and casts
        // them.
        return layoutInflater.inflate(R.layout.xlistview_default, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Images with an empty URI, or that fail to load, show the face_nothing placeholder;
        // loaded images are cached on disc and drawn with corners rounded by 10.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.face_nothing)
                .showImageOnFail(R.mipmap.face_nothing)
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        mLoadingDialog = new LoadingDialog(getActivity());

        mXListView = (XListView) view.findViewById(android.R.id.list);
        mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
        // ListView shows its empty view only while the adapter has no rows, so the LoadingView's
        // states are visible only when the list is empty.
        mXListView.setEmptyView(mLoadingView);

        mXListView.setOnItemClickListener(new ChooseOrgListener());
        mAdapter = new Adapter(getActivity());
        mXListView.setXListViewListener(this);
        // Enables both pull actions; the listener set just above receives them as onRefresh and
        // onLoadMore.
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setAdapter(mAdapter);

        // Tapping the failed LoadingView retries from the first page.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });

        // The first page is requested as soon as the view exists.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // 获取表单列表
        page = 0;
        // page is already reset to 0 here, so a load-more sent before this reply arrives asks for
        // offset 20. size 20 and djlx 7 are sent the same way on both request paths.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("size", 20);
        param.put("page", page);
        param.put("userGuid", LoginMessage.getUserGuid());
        param.put("djlx", 7);
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        // Tag true puts the listener in replace mode, so a successful reply clears the old rows
        // and leaves page at 0.
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST,
                param,
                new JsonResponseListener(true));

        Netroid.addRequest(jsonObjectPostRequest);
    }
    /**
     * @描述:获取当前时间
     */
    public  String getDate() {
        // Today's date as a four-digit year, two-digit month and two-digit day joined by hyphens,
        // taken from the device's default time zone. A new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        return sdf.format(dt);
    }

    /**
     * Builds the same request as onRefresh for the next page; keep the two parameter sets identical
     * when changing either.
     */
    @Override
    public void onLoadMore() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("size", 20);
        // Example: after a refresh page is 0, so this sends offset 20. A successful reply sets
        // page to 1, so the next call sends 40. A failed reply leaves page unchanged, and the same
        // offset is requested again. Tag false below puts the listener in append mode.
        param.put("page", (page + 1) * 20);
        param.put("userGuid", LoginMessage.getUserGuid());
        param.put("djlx", 7);
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST,
                param,
                new JsonResponseListener(false));

        Netroid.addRequest(jsonObjectPostRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class ChooseOrgListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Handles the reply to one list request. The tag given to the constructor decides whether a
     * successful reply replaces the shown rows or is appended to them.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        private final boolean mReplace;

        public JsonResponseListener(Object tag) {
            super(tag);
            // Only Boolean.TRUE selects replace mode; any other tag, null included, appends.
            mReplace = Boolean.TRUE.equals(tag);
        }

        @Override
        public void onPreExecute() {
            // The modal dialog appears only when rows are already on screen. With an empty list no
            // dialog is shown, and the LoadingView empty view stays in view instead.
            if (mAdapter.getCount() > 0) {
                mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
                mLoadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            // Closes the dialog only if onPreExecute showed it, then calls stopAll on the list
            // whichever kind of request this was.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mXListView.stopAll();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // getBoolean and getString throw if success or msg is missing; that lands in the
                // catch below and marks the load as failed.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // On success false the server message is toasted and the LoadingView gets failed
                // state 2; the list is left as it was.
                if (success) {
                    List<PaySubmitList> mPaySubmitLists = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    PaySubmitList paySubmitList = null;
                    // Rows are collected into a fresh list first. A missing or mistyped field in
                    // any row therefore throws before the adapter is touched, and the shown list
                    // stays as it was.
                    for (int i = 0; i < data.length(); i++) {
                        //过滤数据
                       paySubmitList = new PaySubmitList();
                        JSONObject paySubmit = data.getJSONObject(i);
                        paySubmitList.setDJH(paySubmit.getString("djh"));
                        paySubmitList.setQuantity(paySubmit.getString("quantity"));
                        paySubmitList.setStatus(paySubmit.getInt("status"));
                        paySubmitList.setSummary(paySubmit.getString("summary"));
                        paySubmitList.setTheDate(paySubmit.getString("thedate"));
                        paySubmitList.setBm_name(paySubmit.getString("bm_name"));
                        paySubmitList.setBmname(paySubmit.getString("bmname"));
                        paySubmitList.setId(paySubmit.getString("id"));
                        paySubmitList.setNewtime(paySubmit.getString("newtime"));
                        paySubmitList.setRs_name(paySubmit.getString("rs_name"));
                        paySubmitList.setSkdw(paySubmit.getString("skdw"));
                        paySubmitList.setTheyear(paySubmit.getString("theyear"));
                        // Example: status 5 is kept; status 18 or -1 is dropped by the test below.
                        int status = Integer.valueOf(paySubmitList.getStatus());
                        //只保留状态在0到17之间的单据
                        if (status>=0&&status<18){
                            mPaySubmitLists.add(paySubmitList);
                        }
                    }
                    mAdapter.notifyDataSetInvalidated();
                    // A refresh drops the old rows. A load-more instead advances page, and it
                    // counts that page as loaded even when the filter dropped every row in it.
                    if (mReplace) {
                        mAdapter.getItems().clear();
                    } else {
                        page++;
                    }
                    mAdapter.getItems().addAll(mPaySubmitLists);
                    mAdapter.notifyDataSetChanged();
                    // This checks only the filtered rows of this reply. Because the empty view is
                    // visible only while the adapter is empty, the empty state shows only when no
                    // rows remain in total.
                    if (mPaySubmitLists.size() == 0) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error marks the load as failed, and the rows already shown are kept.
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }

    /**
     * Holds the rows shown; the list is replaced or extended through getItems().
     */
    private class Adapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<PaySubmitList> mItems;

        public Adapter(Context context) {
            this(context, new ArrayList<PaySubmitList>());
        }

        public Adapter(Context context, List<PaySubmitList> items) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = items;
        }

        /**
         * Recreates the list if it is null. getCount and getItem read mItems directly, so only
         * this accessor guards against null.
         */
        public List<PaySubmitList> getItems() {
            if (mItems == null) {
                mItems = new ArrayList<PaySubmitList>();
            }
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public PaySubmitList getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates item_pay_submit_org and stores a ViewHolder under the R.id.holder
            // tag; recycled rows read that holder back instead of looking up the views again.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_pay_submit_org, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.typeName = (TextView) convertView.findViewById(R.id.pay_type);
                viewHolder.titleName = (TextView) convertView.findViewById(R.id.tv_pay_type);
                viewHolder.department = (TextView) convertView.findViewById(R.id.tv_department);
                viewHolder.number = (TextView) convertView.findViewById(R.id.tv_pay_number);
                viewHolder.status = (TextView) convertView.findViewById(R.id.tv_pay_status);
                viewHolder.money = (TextView) convertView.findViewById(R.id.tv_pay_money);
                convertView.setTag(R.id.holder, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.holder);
            }

            PaySubmitList item = getItem(position);
            // The row's PaySubmitList is stored under the R.id.data tag.
            convertView.setTag(R.id.data, item);

            // Type and status are fixed text for every row; only amount, document number,
            // department and reason come from the item.
            viewHolder.typeName.setText("日常");
            viewHolder.money.setText(item.getQuantity());//金额
            viewHolder.number.setText(item.getDJH());//单据号
            viewHolder.department.setText(item.getBm_name());//申请部门
            viewHolder.titleName.setText(item.getSummary());//报销事由
            viewHolder.status.setText("待审核");
            return convertView;
        }

        private class ViewHolder {
            private TextView typeName;
            private TextView titleName;//报销事由
            private TextView department;//申请部门
            private TextView number;//单据号
            private TextView money;
            private TextView status;//状态
        }
    }
}
