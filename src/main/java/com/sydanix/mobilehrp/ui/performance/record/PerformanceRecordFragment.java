/*
 * Shows a department's performance indicators, reached by drilling down a three-level tree fetched
 * from the server, with a filter dialog for choosing the period and the branch. On creation,
 * initType posts the chosen period (type). When the server accepts it, initLevel posts the current
 * anode. getLevelInfoResponseListener then stores the reply in level1List, level2List or
 * recordList according to the shared level counter, moves level from 1 to 2 to 3, and re-requests
 * with the first child's id as the new anode. At level 3 the records feed RecordAdapter, whose
 * rows open a detail popup or launch the grading screen. The fields level, anode, type and
 * isSearch are shared by the listeners and dialog callbacks, and the order in which they change
 * decides which request goes out next.
 */
package com.sydanix.mobilehrp.ui.performance.record;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.PerformanceManageActivity;
import com.sydanix.mobilehrp.widget.MyLoginDialog;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the list's pull-to-refresh listener: onRefresh re-posts the level request, and
 * onLoadMore does nothing because loading more is switched off.
 */
public class PerformanceRecordFragment extends Fragment implements XListView.IXListViewListener {
    private PerformanceManageActivity parentActivity;
    private View recordView;
    private XListView mLv;
    private RecordAdapter recordAdapter;
    private ArrayList<Map<String, String>> recordList;
    private DisplayMetrics dm;
    private PopupWindow detailWindow;
    private TextView tvIndexName;
    private TextView tvTestStandard;
    private TextView tvScoreStandard;
    /**
     * Becomes true once the user picks a level-1 item in the filter dialog and is never reset
     * here; while it is true, a level-2 reply stops at level 3 without fetching records and leaves
     * that to the commit button.
     */
    private Boolean isSearch=false;
    /**
     * Swallows the first selection callback of the level-1 spinner so it does not start a level-2
     * load by itself; only later selections count as user choices.
     */
    private Boolean openDialogFirst = true;
    /**
     * Stage of the drill-down, 1, 2 or 3; the level-info listener reads it to decide which list a
     * reply fills and what to request next.
     */
    private int level =1;
    private ArrayList<Map<String, String>> level1List;
    private ArrayList<Map<String, String>> level2List;
    private ArrayList<String> level1s;
    private ArrayList<String> level2s;
    private ArrayAdapter level1Adapter;
    private ArrayAdapter level2Adapter;
    /**
     * Period code posted by initType: "1" month, "2" season, "3" year, set by the radio group in
     * the filter dialog.
     */
    private String type = "1";
    /**
     * Id of the tree node whose children the next level request asks for; "0" at the start, then
     * the id of the first or selected item.
     */
    private String anode = "0";
    private MyLoginDialog searchDialog;
    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    /**
     * Becomes false once init has run; setUserVisibleHint checks it so the header is not touched
     * before parentActivity and the dialogs exist.
     */
    private Boolean isFirst = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager view from the activity is passed only to supply layout parameters;
        // attachToRoot false leaves adding the view to the fragment machinery.
        recordView = inflater.inflate(R.layout.fragment_performance_record, (ViewGroup) getActivity().findViewById(R.id.vp_performance_manage), false);
        // Order matters: init sets parentActivity, dm and the loading views that the popup, the
        // dialog and the response handlers use, and initSearchDialog creates the spinner lists
        // before any reply to initType can fill them.
        init();
        initDetailWindow();
        initSearchDialog();
        initType();

        return recordView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the pager brings this page back into view after init, the header's right-hand text
        // is pointed at this page's filter dialog again.
        if(!isFirst && isVisibleToUser){
            parentActivity.setOnHeaderRightTextClickListener("筛选", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchDialog.show();
                }
            });
        }
    }

    private void init(){
        // Cleared first so that later visibility changes are allowed to update the header.
        isFirst = false;
        loadingDialog  = new LoadingDialog(getActivity());
        parentActivity = (PerformanceManageActivity) getActivity();
        level1List = new ArrayList<Map<String, String>>();
        level2List = new ArrayList<Map<String, String>>();
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        progressDialog = new ProgressDialog(getActivity(),R.string.loading_data);
        progressDialog.setRoundDialog();
        //初始化LoadingView
        mLoadingView= (LoadingView) recordView.findViewById(android.R.id.empty);
        // Tapping the loading view in either its failed or its empty state retries through
        // onRefresh, which re-posts the level request with the current anode.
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
        mLv = (XListView) recordView.findViewById(
                R.id.lv_performance_record);
        mLv.setPullRefreshEnable(true); // 开启下拉刷新
        mLv.setPullLoadEnable(false); // 关闭加载更多
        // The loading view appears whenever the list adapter is empty, and the response handlers
        // also show or hide it directly.
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);

        // Registers the header's right-hand text, labelled as the filter, to open the search
        // dialog; setUserVisibleHint repeats this when the page returns.
        parentActivity.setOnHeaderRightTextClickListener("筛选", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.show();
            }
        });
    }

    private void initDetailWindow(){
        LayoutInflater mInflater =getActivity().getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_record_detail,null);
        tvIndexName = (TextView) view.findViewById(R.id.tv_performance_record_detail_index_name);
        tvTestStandard = (TextView) view.findViewById(R.id.tv_performance_record_detail_test_standard);
        tvTestStandard.setMovementMethod(new ScrollingMovementMethod());
        tvScoreStandard = (TextView) view.findViewById(R.id.tv_performance_record_detail_score_standard);
        tvScoreStandard.setMovementMethod(new ScrollingMovementMethod());
        ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_performance_record_detail_close);
        imgvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailWindow.dismiss();
            }
        });

        // The popup is three quarters of the screen width, e.g. a 1080 px wide display gives
        // 1080*3/4 = 810 px; its height follows the content.
        int width = dm.widthPixels*3/4;
        // Focusable set to true, so the popup takes touches and the back key while it is shown.
        detailWindow = new PopupWindow(view,width, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // A background drawable is set because on older platform versions a popup without one does
        // not close on an outside touch or back press.
        detailWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, whether by the close icon or otherwise, restores full window opacity
        // after the 0.5 dimming applied when a row's detail is shown.
        detailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Runs when the view is created and when the filter is committed. type is read only here.
     */
    private void initType(){
        // The period request carries the login credentials and today's date from getDate; its
        // reply, handled by handleResponseListener, is what starts initLevel, so no level data is
        // fetched until the server accepts the period.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("type",type);
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_RECORD_TYPE_HANDLE, param, new handleResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * Posts a request for the children of anode within the parent's department; the reply goes to
     * getLevelInfoResponseListener, which routes it by level.
     */
    public void initLevel(){
        // At level 3 the request loads records, so a fresh recordList is made, the list is hidden
        // and the loading view is put in state 0 while waiting; at levels 1 and 2 the list is left
        // as it is.
        if(level==3){
            recordList = new ArrayList<Map<String,String>>();
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(0);
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bmid",parentActivity.deptId);
        param.put("anode",anode);
        param.put("keyWord","");
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_RECORD_LEVEL_INFO, param, new getLevelInfoResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * Builds the filter dialog: a level-1 spinner for branches, a dependent level-2 spinner, a
     * month/season/year radio group, and reset, commit and close actions. The spinner item lists
     * level1s and level2s are the same lists the level-info listener appends to.
     */
    private void initSearchDialog(){
        LayoutInflater mInflater =getActivity().getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_record_search,null);

        searchDialog = new MyLoginDialog(getActivity(), view, R.style.login_dialog);
        searchDialog.setCancelable(true);

        TextView tvReset = (TextView) view.findViewById(R.id.tv_performance_record_search_reset);
        TextView tvCommit = (TextView) view.findViewById(R.id.tv_performance_record_search_commit);
        Spinner spLevel1 = (Spinner) view.findViewById(R.id.sp_performance_record_search_level1);
        Spinner spLevel2 = (Spinner) view.findViewById(R.id.sp_performance_record_search_level2);
        ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_performance_record_search_close);
        RadioGroup rgTime = (RadioGroup) view.findViewById(R.id.rg_performance_record_search);
        final RadioButton rbMonth = (RadioButton) view.findViewById(R.id.rb_performance_record_search_month);
        final RadioButton rbSeason = (RadioButton) view.findViewById(R.id.rb_performance_record_search_season);
        final RadioButton rbYear = (RadioButton) view.findViewById(R.id.rb_performance_record_search_year);

        level1s = new ArrayList<String>();
        // The adapter wraps level1s directly, so calling notifyDataSetChanged after the listener
        // adds names is enough to refresh the spinner.
        level1Adapter = new ArrayAdapter<String>(getActivity(),R.layout.sp_performance_record_search,level1s);
        level1Adapter.setDropDownViewResource(R.layout.sp_performance_record_search);
        spLevel1.setAdapter(level1Adapter);
        spLevel1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // The first callback arrives without a user choice and is ignored.
                if(openDialogFirst){
                    openDialogFirst = false;
                }else{
                    // A user choice: the chosen branch's id becomes anode, level goes back to 2,
                    // and the old level-2 items are cleared before its children load; isSearch
                    // keeps that load from going on to records until commit. Example: picking the
                    // second item sets anode to level1List.get(1).get("id").
                    isSearch = true;
                    anode = level1List.get(position).get("id")+"";
                    PerformanceRecordFragment.this.level = 2;
                    level2s.clear();
                    level2List.clear();
                    level2Adapter.notifyDataSetChanged();
                    loadingDialog.show();
                    initLevel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        level2s = new ArrayList<String>();
        level2Adapter = new ArrayAdapter<String>(getActivity(),R.layout.sp_performance_record_search,level2s);
        level2Adapter.setDropDownViewResource(R.layout.sp_performance_record_search);
        spLevel2.setAdapter(level2Adapter);
        spLevel2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // Picking a level-2 item only changes anode; the records are fetched when the
                // filter is committed.
                anode = level2List.get(position).get("id")+"";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to type: month "1", season "2", year "3"; any other id
                // leaves type unchanged.
                if (checkedId == rbMonth.getId()) {
                    type = "1";
                } else if (checkedId == rbSeason.getId()) {
                    type = "2";
                } else if (checkedId == rbYear.getId()) {
                    type = "3";
                }
            }
        });


        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clicks the month button, which sets type to "1" through the listener
                // above, and moves the level-1 spinner back to its first item.
                rbMonth.performClick();
                spLevel1.setSelection(0);
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                // After a level-2 load, level is 3, so sending the period leads on to fetching the
                // records under the current anode.
                initType();
            }
        });
        imgvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; any type and anode the dialog changed stay
                // set, and the next commit uses both while a refresh uses anode.
                searchDialog.dismiss();
            }
        });
    }

    /**
     * Pull-to-refresh and the loading view's retry taps come here. recordList is replaced by an
     * empty list and the level request is posted again with the current anode, without touching
     * the loading view as initLevel does. The reply is routed by whatever level is current, so at
     * level 3 it rebuilds the record list.
     */
    @Override
    public void onRefresh() {
        recordList = new ArrayList<Map<String,String>>();
        Map<String, Object> param2 = new HashMap<String, Object>();
        param2.put("bmid",parentActivity.deptId);
        param2.put("anode",anode);
        param2.put("keyWord","");
        param2.put("hrpId", LoginMessage.getUserId());
        param2.put("hrpPwd", LoginMessage.getUserPwd());
        param2.put("hrpUnitId", LoginMessage.getUserUnitId());
        param2.put("authDate", getDate());
        param2.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request2 = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_RECORD_LEVEL_INFO, param2, new getLevelInfoResponseListener());
        Netroid.addRequest(request2);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Handles replies to both initLevel and onRefresh requests, turning each root item into a map
     * and routing it by level.
     */
    private class getLevelInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Closes the loading dialog when level is 2 or 3 at the moment the request finishes,
            // and stops pull-to-refresh at level 3.
            if(level ==2){
                loadingDialog.dismiss();
            }else if(level ==3){
                loadingDialog.dismiss();
                mLv.stopRefresh();
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success){
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    JSONArray rootArray = allDataObject.getJSONArray("root");
                    int total =allDataObject.getJSONArray("root").length();
                    // The reply counts as empty only when it has no root items and at least one of
                    // level1List, level2List or recordList is empty; the lists are checked left to
                    // right, so recordList is read only when the first two both hold items.
                    if(total<=0 && level1List.size()==0 || total<=0 &&level2List.size()==0 || total<=0 && recordList.size()==0){
                        loadingDialog.dismiss();
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(1);
                    }else{
                        // Each item becomes a map. zbmc, id, ksmr and grmr are required, and a
                        // missing one makes getString throw, which lands in the catch below with
                        // state 2; khbz and pfbz default to "" and recordType to "1" when null.
                        for(int i=0;i<rootArray.length();i++){
                            JSONObject rootObject = rootArray.getJSONObject(i);
                            String zbmc = rootObject.getString("zbmc");
                            String id = rootObject.getString("id");
                            String khbz = rootObject.isNull("khbz")?"":rootObject.getString("khbz");
                            String pfbz = rootObject.isNull("pfbz")?"":rootObject.getString("pfbz");
                            String ksmr = rootObject.getString("ksmr");
                            String grmr = rootObject.getString("grmr");
                            String recordType = rootObject.isNull("recordType")?"1":rootObject.getString("recordType");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("zbmc",zbmc);
                            map.put("id", id);
                            map.put("khbz", khbz);
                            map.put("pfbz", pfbz);
                            map.put("ksmr", ksmr);
                            map.put("grmr", grmr);
                            map.put("recordType", recordType);

                            // At levels 1 and 2 the name also goes into the spinner list, so index
                            // i in level1s matches index i in level1List, which the spinner
                            // listener relies on when it reads an id by position.
                            if(level == 1){
                                level1s.add(zbmc);
                                level1List.add(map);
                            }else if(level == 2){
                                level2s.add(zbmc);
                                level2List.add(map);
                            }else{
                                recordList.add(map);
                            }
                        }

                        // Advances the drill-down. At level 1 the first item's id becomes anode
                        // and its children are requested at level 2. At level 2 the first child's
                        // id becomes anode, level moves to 3, and that child's records are
                        // requested at once unless the user is filtering. Example: level-1 ids
                        // [10, 11] give anode "10", level 2, and a request for the children of 10.
                        if(level == 1){
                            anode = level1List.get(0).get("id")+"";
                            level1Adapter.notifyDataSetChanged();
                            PerformanceRecordFragment.this.level = 2;
                            initLevel();
                        }else if(level == 2){
                            anode = level2List.get(0).get("id")+"";
                            level2Adapter.notifyDataSetChanged();
                            PerformanceRecordFragment.this.level = 3;
                            if(!isSearch){
                                initLevel();
                            }
                        }else if(level==3){
                            // A new adapter over recordList replaces the previous one each time
                            // records arrive.
                            recordAdapter = new RecordAdapter(recordList);
                            mLv.setAdapter(recordAdapter);
                        }
                    }
                }else{
                    // The server refused: its msg is shown and the list is hidden in failure state
                    // 2.
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(2);
                }
            } catch (Exception e) {
                // Any exception while parsing is treated like a failed request.
                e.printStackTrace();
                loadingDialog.dismiss();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(2);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The error type chooses the toast text for a timeout, a server error or a general
            // failure, each asking the user to retry; the list is then hidden in failure state 2.
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(2);
        }
    }

    /**
     * Handles the period reply from initType. The loading dialog shown in onPreExecute stays open
     * when initLevel follows and is closed on every failure path here.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success){
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    // The outer flag covers the call, while data carries its own success and
                    // message; the level request is posted only when both are true.
                    Boolean allDataSuccess = allDataObject.getBoolean("success");
                    String allDataMsg = allDataObject.getString("message");
                    if(allDataSuccess){
                        // The level request goes out at whatever stage level holds, which is 1 on
                        // first load.
                        initLevel();
                    }else{
                        Toast.makeText(getActivity(),allDataMsg,Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                }else{
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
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
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
        }
    }

    public String getDate() {
        // Today's date as yyyy-MM-dd in the default time zone, sent as authDate with every
        // request.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    //背景
    public void backgroundAlpha(float bgAlpha)
    {
        // Sets the activity window's alpha: 0.5 dims it while the detail popup is shown, and 1
        // restores it on dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Binds recordList rows; each row shows the indicator name, with one area opening the detail
     * popup and another opening the grading screen for that indicator.
     */
    private class RecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, String>> list;
        /**
         * A single holder field is reused by every getView call and refers to the current row's
         * views only during that call.
         */
        private ViewHolder holder = null;

        public RecordAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(getActivity());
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled; the holder stored as the tag avoids
            // repeating findViewById on reused views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_record,null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_record_name);
                holder.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_record_add);
                holder.llDetail = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_record_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Concatenating with "" turns a missing value into the text "null" instead of
            // throwing; the same applies to the other fields read below.
            holder.tvName.setText(list.get(position).get("zbmc")+"");

            // Listeners are set again on every bind, so a recycled view acts on its current
            // position.
            holder.llDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvIndexName.setText(list.get(position).get("zbmc")+"");
                    tvTestStandard.setText(list.get(position).get("khbz")+"");
                    tvScoreStandard.setText(list.get(position).get("pfbz")+"");

                    // Both texts scroll back to the top, because a view with
                    // ScrollingMovementMethod keeps its scroll offset from the previous item
                    // shown.
                    tvTestStandard.scrollTo(0,0);
                    tvScoreStandard.scrollTo(0,0);
                    // An already open popup is closed first; its dismiss listener restores opacity
                    // before the window is dimmed again below.
                    if(detailWindow.isShowing()){
                        detailWindow.dismiss();
                    }
                    // Shown centred over the activity's ll_performance_manage view, which the
                    // activity layout must contain.
                    detailWindow.showAtLocation(getActivity().findViewById(R.id.ll_performance_manage), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                }
            });

            holder.llAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens PerformanceGradeActivity with the department taken from the parent
                    // activity and the indicator's fields; pfbz is passed as remark and id as
                    // zbbh.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),PerformanceGradeActivity.class);
                    intent.putExtra("deptId",parentActivity.deptId);
                    intent.putExtra("deptName", parentActivity.deptName);
                    intent.putExtra("remark", list.get(position).get("pfbz")+"");
                    intent.putExtra("zbbh", list.get(position).get("id")+"");
                    intent.putExtra("ksmr", list.get(position).get("ksmr")+"");
                    intent.putExtra("grmr", list.get(position).get("grmr")+"");
                    intent.putExtra("recordType", list.get(position).get("recordType")+"");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the three views of one row.
         */
        class ViewHolder {
            public TextView tvName;
            public LinearLayout llAdd;
            public LinearLayout llDetail;
        }
    }
}
