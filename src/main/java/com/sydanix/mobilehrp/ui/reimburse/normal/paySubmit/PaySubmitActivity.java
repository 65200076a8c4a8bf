/*
 * Shows the user's reimbursement submissions in two swipeable tabs, pending (type 1) and processed
 * (type 2), each a pull-to-refresh XListView whose empty view is a LoadingView for loading, empty
 * and failed states. Both tabs post the same request to URI_GET_PAY_SUBMIT_LIST, and their
 * listeners split the returned rows by status: 0 to 17 are pending, negatives and 18 or above are
 * processed. The shared type field picks the tab that onRefresh and onLoadMore act on. The first
 * load, and a successful return from AddPaySubmitActivity, refresh pending and then chain a
 * refresh of processed through isDoneFirst.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubmitList;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the XListView listener for both lists, so a pull on either list lands in onRefresh or
 * onLoadMore and is routed by the type field, not by which list fired it.
 */
public class PaySubmitActivity extends BaseActivity implements
        XListView.IXListViewListener {
    private ViewPager vp;
    private List<View> viewList;
    private RadioButton rbTodo, rbDone;
    private ImageView imgvCursor;
    private XListView lvTodo,lvDone;//待审批，已审批listview
    private LoadingView mLoadingViewTodo,mLoadingViewDone;//待审批，已审批的空view
    /**
     * index is the page the cursor currently sits under (0 or 1), compared in onPageSelected to
     * choose the slide direction; one is the slide distance in pixels, copied from bmpw by
     * initCursorPos.
     */
    private int index = 0, bmpw = 0, one; //index是第几页的标志
    /**
     * Rows asked for per request, and also the pull-to-load threshold: a response with fewer raw
     * rows than this turns loading more off for that tab.
     */
    private int size = 10;// 得到的数据量
    private int page;
    private int todoPage = 1, donePage = 1;
    /**
     * Either "refresh" or "loadmore"; the listeners read it to choose between binding a new
     * adapter and notifying the existing one.
     */
    private String mode; //网络加载的模式
    /**
     * 1 selects the pending tab and 2 the processed tab; onPageSelected sets it, and each
     * listener's onFinish sets it again from the ViewPager's current item.
     */
    private int type = 1;
    /**
     * One-shot chaining flags read in onFinish: while isDoneFirst is true, the pending listener
     * refreshes the processed tab once and clears it; isTodoFirst starts false, so the first load
     * runs pending first and processed second.
     */
    private Boolean isTodoFirst = false;
    private Boolean isDoneFirst = true;
    /**
     * Replaced with a new list on every refresh of its tab; the adapter holds this same list
     * object, so rows appended during load-more appear once notifyDataSetChanged runs.
     */
    private ArrayList<PaySubmitList> todoList;
    private ArrayList<PaySubmitList> doneList;
    private DoneAdapter doneAdapter;
    private TodoAdapter todoAdapter;
    private static final int REQUEST_CODE_ADD_PAYSUB = 0;

    /**
     * init must run before initViewPager, which uses vp and imgvCursor found there; onRefresh runs
     * last with type still 1, so the pending tab loads first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay_submit);
        setTitle(R.string.bxgl);
        init();
        initViewPager();
        onRefresh();
    }

    /**
     * 初始化
     */
    private void init() {
        // The add button opens AddPaySubmitActivity for a result; only RESULT_OK with this request
        // code triggers the reload in onActivityResult.
        setOnHeaderRightClickListener(R.mipmap.ic_top_add,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent JJBXIntent = new Intent(getApplicationContext(),
                                AddPaySubmitActivity.class);
                        startActivityForResult(JJBXIntent,REQUEST_CODE_ADD_PAYSUB);
                    }
                });
        rbTodo = (RadioButton) findViewById(R.id.rb_pay_submit_todo);
        rbDone = (RadioButton) findViewById(R.id.rb_pay_submit_done);
        vp = (ViewPager) findViewById(R.id.vp_pay_submit);
        imgvCursor = (ImageView) findViewById(R.id.imgview_pay_submit_cursor);
        // The radio buttons only move the pager; their checked state and the type field follow
        // from onPageSelected.
        rbTodo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vp.setCurrentItem(0);
            }
        });
        rbDone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });
    }

    private void initViewPager() {
        viewList = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        View todo = inflater.inflate(R.layout.xlistview_default, null);
        View done = inflater.inflate(R.layout.xlistview_default, null);
        viewList.add(todo);
        viewList.add(done);
        // Must run before any page change, because onPageSelected slides the cursor by the value
        // it stores in one.
        initCursorPos();
        todo(todo);
        done(done);
        vp.setAdapter(new MyPagerAdapter(viewList));// 给ViewPager设置适配器
        vp.setCurrentItem(0);// 设置当前页面为第一页
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // From page 0 to 1 the cursor animates from 0 to one pixels, and back from one to 0;
            // setFillAfter holds the end position, because a view animation alone leaves the
            // cursor's layout position unchanged.
            public void onPageSelected(int position) {
                Animation animation = null;
                switch (position) {
                    case 0:
                        rbTodo.setChecked(true);
                        if (index == 1) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        }
                        // Later refresh and load-more calls now target the pending list; case 1
                        // does the same for the processed list with type 2.
                        type = 1;
                        break;
                    case 1:
                        rbDone.setChecked(true);
                        if (index == 0) {
                            animation = new TranslateAnimation(0, one, 0, 0);
                        }
                        type = 2;
                        break;
                }
                // Updated after the direction is chosen, so the next selection compares against
                // the page just shown.
                index = position;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                imgvCursor.startAnimation(animation);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    /**
     * 待办——初始化处理
     */
    private void todo(View v){
        // The LoadingView is the list's empty view; tapping it in the failed or empty state calls
        // onRefresh, which reloads the tab named by type, and type follows the visible page.
        mLoadingViewTodo = (LoadingView) v.findViewById(android.R.id.empty);
        mLoadingViewTodo.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mLoadingViewTodo.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        lvTodo = (XListView) v.findViewById(android.R.id.list);
        // The pending list starts with load-more on, while the processed list starts with it off;
        // after each response both are set from the number of rows returned.
        lvTodo.setPullRefreshEnable(true);
        lvTodo.setPullLoadEnable(true);
        lvTodo.setEmptyView(mLoadingViewTodo);
        lvTodo.setXListViewListener(this);
        lvTodo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * done——初始化处理
     */
    private void done(View v){

        mLoadingViewDone = (LoadingView) v.findViewById(android.R.id.empty);
        mLoadingViewDone.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mLoadingViewDone.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        lvDone = (XListView) v.findViewById(android.R.id.list);
        lvDone.setPullRefreshEnable(true);
        lvDone.setPullLoadEnable(false);
        lvDone.setEmptyView(mLoadingViewDone);
        lvDone.setXListViewListener(this);
        lvDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Page 1 becomes offset 0, and resetting that tab's counter makes its next load-more ask
        // for page 2; a new list is created so earlier rows are dropped and the response binds a
        // fresh adapter.
        page = 1;
        if (type == 1) todoPage = 1; else donePage = 1;
        mode = "refresh";
        if(type == 1){
            todoList = new ArrayList<PaySubmitList>();
            Map<String,Object> map = new HashMap<>();
            map.put("size",size);
            // The page parameter is sent as a row offset: page 1 sends 0, page 2 sends 10, page 3
            // sends 20.
            map.put("page",(page - 1) * size);
            map.put("userGuid",LoginMessage.getUserGuid());
            // The same djlx value, 7, goes into every request of this screen, so the two tabs
            // differ only in how their listeners filter the shared result.
            map.put("djlx", 7);//单据类型
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId" , LoginMessage.getUserUnitId());
            map.put("authDate" , getDate());
            map.put("orgNo" , LoginMessage.getOrgNo());
            // The listener class alone decides which tab the rows reach; the processed branch
            // below sends an identical map to the same URI.
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, map, new todoResponseListener()));
        }
        else{
            doneList = new ArrayList<PaySubmitList>();
            Map<String,Object> map = new HashMap<>();
            map.put("size",size);
            map.put("page",(page - 1) * size);
            map.put("userGuid",LoginMessage.getUserGuid());
            map.put("djlx", 7);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId" , LoginMessage.getUserUnitId());
            map.put("authDate" , getDate());
            map.put("orgNo" , LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, map, new doneResponseListener()));
        }
    }

    @Override
    public void onLoadMore() {
        // Each tab's page keeps counting from its last refresh, and the lists are not reset here. New rows
        // are appended to the existing list. onRefresh sets that tab's page back to 1.
        page = (type == 1) ? ++todoPage : ++donePage;
        mode = "loadmore";
        if(type == 1){
            Map<String,Object> map = new HashMap<>();
            map.put("size",size);
            map.put("page",(page - 1) * size);
            map.put("userGuid",LoginMessage.getUserGuid());
            map.put("djlx", 7);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId" , LoginMessage.getUserUnitId());
            map.put("authDate" , getDate());
            map.put("orgNo" , LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, map, new todoResponseListener()));
        }
        else{
            Map<String,Object> map = new HashMap<>();
            map.put("size",size);
            map.put("page",(page - 1) * size);
            map.put("userGuid",LoginMessage.getUserGuid());
            map.put("djlx", 7);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId" , LoginMessage.getUserUnitId());
            map.put("authDate" , getDate());
            map.put("orgNo" , LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, map, new doneResponseListener()));
        }
    }

    /**
     * 初始化光标位置
     */
    private void initCursorPos() {
        DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half of the screen width left after subtracting the distance_24dp margin; on a 1080 px
        // wide screen where that margin resolves to 72 px, this gives (1080 - 72) / 2 = 504.
        bmpw = (dm.widthPixels - this.getResources()
                .getDimensionPixelOffset(R.dimen.distance_24dp)) / 2;
        Matrix matrix = new Matrix();
        // An identity matrix leaves the cursor image at its layout position under the first tab,
        // where the animations start.
        imgvCursor.setImageMatrix(matrix);// 设置动画初始位置
        one = bmpw;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_PAYSUB && resultCode == RESULT_OK) {
            // 设置标志，让其重新加载数据
            lvTodo.setVisibility(View.GONE);
            mLoadingViewTodo.setVisibility(View.VISIBLE);
            mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOADING);

            lvDone.setVisibility(View.GONE);
            mLoadingViewDone.setVisibility(View.VISIBLE);
            mLoadingViewDone.setLoadingState(LoadingView.STATE_LOADING);
            // Resets the chaining flags to their first-load values, so when the refresh below runs
            // with type 1 the pending listener chains the processed refresh again.
            isTodoFirst = false;
            isDoneFirst = true;
            vp.setCurrentItem(0);
            onRefresh();
        }
    }

    /**
     * 已办的监听器
     *
     * */
    private class doneResponseListener extends BasicResponseListener<JSONObject>{
        @Override
        public void onFinish() {
            super.onFinish();
            // Stops both indicators, since this one listener ends either a pull-refresh or a
            // load-more.
            lvDone.stopRefresh();
            lvDone.stopLoadMore();
            if(isTodoFirst){
                isTodoFirst = false;
                type =1;
                onRefresh();
            }
            // Restores type from the visible page, since a chained refresh may have changed it;
            // the pending listener ends the same way.
            if (vp.getCurrentItem() == 0) {
                type = 1;
            } else {
                type = 2;
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // org.json throws JSONException when success, msg or data is missing or of the
                // wrong type; the catch below turns that into the failed state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray data = response.getJSONArray("data");
                    int length = data.length();
                    // length counts raw rows before the status filter. Example: ten processed rows
                    // shown and a load-more that returns none still enters this branch, keeps the
                    // ten rows and turns load-more off, because 0 is less than 10.
                    if (length > 0 || doneList.size() != 0) {
                        // A full page of raw rows keeps load-more on even when few of them pass
                        // the status filter, so a page of 10 rows with 4 processed ones still
                        // allows loading more.
                        if (length < size) {
                            lvDone.setPullLoadEnable(false);
                        } else {
                            lvDone.setPullLoadEnable(true);
                        }
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String summary = obj.getString("djh");
                            String quantity = obj.getString("quantity");
                            int status = obj.getInt("status");
                            // Both a JSON null and the literal text "null" become an empty
                            // summary; the djh value read above goes to setDJH, and this summary
                            // goes to setSummary.
                            String summary1 = obj.isNull("summary") || "null".equals
                                    (obj.getString("summary")) ? "" : obj.getString("summary");
                            String thedate = obj.getString("thedate");
                            String bm_name = obj.getString("bm_name");
                            String bmname = obj.getString("bmname");
                            String id = obj.getString("id");
                            String newtime = obj.getString("newtime");
                            String rs_name = obj.getString("rs_name");
                            String skdw = obj.getString("skdw");
                            String theyear = obj.getString("theyear");
                            //判断该条记录是否是已处理过
                            if(status < 0 || status >= 18){
                                PaySubmitList slist = new PaySubmitList();
                                slist.setDJH(summary);
                                // The amount is stored as the string returned by
                                // MoneyUtil.getMoneyWith2Decimal; the adapters display it
                                // unchanged.
                                slist.setQuantity(MoneyUtil.getMoneyWith2Decimal(quantity));
                                slist.setStatus(status);
                                slist.setSummary(summary1);
                                slist.setTheDate(thedate);
                                slist.setBm_name(bm_name);
                                slist.setBmname(bmname);
                                slist.setId(id);
                                slist.setNewtime(newtime);
                                slist.setRs_name(rs_name);
                                slist.setSkdw(skdw);
                                slist.setTheyear(theyear);
                                doneList.add(slist);
                            }
                        }
                    } else {
                        lvDone.setVisibility(View.GONE);
                        mLoadingViewDone.setVisibility(View.VISIBLE);
                        mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                    // On refresh the new list gets a new adapter; on load-more the existing
                    // adapter already wraps this same list, so a notify is enough.
                    if (mode.equals("refresh")) {
                        doneAdapter = new DoneAdapter(doneList);
                        lvDone.setAdapter(doneAdapter);
                        // Covers a refresh where rows came back but none passed the status filter,
                        // which the length check above lets through.
                        if (doneList.size() == 0) {
                            lvDone.setVisibility(View.GONE);
                            mLoadingViewDone.setVisibility(View.VISIBLE);
                            mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                    } else {
                        doneAdapter.notifyDataSetChanged();
                    }
                } else {
                    // When the server reports failure, its msg is shown and the tab switches to
                    // the failed state, where a tap retries through onRefresh.
                    Toast.makeText(PaySubmitActivity.this, msg, Toast.LENGTH_SHORT)
                            .show();
                    lvDone.setVisibility(View.GONE);
                    mLoadingViewDone.setVisibility(View.VISIBLE);
                    mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lvDone.setVisibility(View.GONE);
                mLoadingViewDone.setVisibility(View.VISIBLE);
                mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PaySubmitActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PaySubmitActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(PaySubmitActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            }
            lvDone.setVisibility(View.GONE);
            mLoadingViewDone.setVisibility(View.VISIBLE);
            mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * 待办的监听器
     * */
    private class todoResponseListener extends BasicResponseListener<JSONObject>{
        @Override
        public void onFinish() {
            super.onFinish();
            lvTodo.stopRefresh();
            lvTodo.stopLoadMore();
            // The flag is cleared before refreshing so the chain fires only once; setting type to
            // 2 makes onRefresh send the processed request, and the lines after it set type back
            // to the visible page.
            if(isDoneFirst){
                isDoneFirst = false;
                type =2;
                onRefresh();
            }
            if (vp.getCurrentItem() == 0) {
                type = 1;
            } else {
                type = 2;
            }

        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray data = response.getJSONArray("data");
                    int length = data.length();
                    if (length > 0 || todoList.size() != 0) {
                        if (length < size) {
                            lvTodo.setPullLoadEnable(false);
                        } else {
                            lvTodo.setPullLoadEnable(true);
                        }
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String summary = obj.getString("djh");
                            String quantity = obj.getString("quantity");
                            int status = obj.getInt("status");
                            String summary1 = obj.isNull("summary") || "null".equals
                                    (obj.getString("summary")) ? "" : obj.getString("summary");
                            String thedate = obj.getString("thedate");
                            String bm_name = obj.getString("bm_name");
                            String bmname = obj.getString("bmname");
                            String id = obj.getString("id");
                            String newtime = obj.getString("newtime");
                            String rs_name = obj.getString("rs_name");
                            String skdw = obj.getString("skdw");
                            String theyear = obj.getString("theyear");
                            //判断该条记录是否是待处理
                            if(status >= 0 && status < 18){
                                PaySubmitList slist = new PaySubmitList();
                                slist.setDJH(summary);
                                slist.setQuantity(MoneyUtil.getMoneyWith2Decimal(quantity));
                                slist.setStatus(status);
                                slist.setSummary(summary1);
                                slist.setTheDate(thedate);
                                slist.setBm_name(bm_name);
                                slist.setBmname(bmname);
                                slist.setId(id);
                                slist.setNewtime(newtime);
                                slist.setRs_name(rs_name);
                                slist.setSkdw(skdw);
                                slist.setTheyear(theyear);
                                todoList.add(slist);
                            }

                        }
                    } else {
                        lvTodo.setVisibility(View.GONE);
                        mLoadingViewTodo.setVisibility(View.VISIBLE);
                        mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                    if (mode.equals("refresh")) {
                        todoAdapter = new TodoAdapter(todoList);
                        lvTodo.setAdapter(todoAdapter);
                        if (todoList.size() == 0) {
                            lvTodo.setVisibility(View.GONE);
                            mLoadingViewTodo.setVisibility(View.VISIBLE);
                            mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                    } else {
                        todoAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(PaySubmitActivity.this, msg, Toast.LENGTH_SHORT)
                            .show();
                    lvTodo.setVisibility(View.GONE);
                    mLoadingViewTodo.setVisibility(View.VISIBLE);
                    mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lvTodo.setVisibility(View.GONE);
                mLoadingViewTodo.setVisibility(View.VISIBLE);
                mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PaySubmitActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PaySubmitActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(PaySubmitActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            }
            lvTodo.setVisibility(View.GONE);
            mLoadingViewTodo.setVisibility(View.VISIBLE);
            mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * 普通费用已办适配器
     * */
    private class DoneAdapter extends BaseAdapter {

        private ArrayList<PaySubmitList> list;
        private LayoutInflater mInflater;

        public DoneAdapter(ArrayList<PaySubmitList> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PaySubmitActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaySubmitList getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        /**
         * One holder field for the whole adapter, reassigned on every getView call, so it only
         * means something within that call.
         */
        private ViewHolder holder = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated without a parent and its ViewHolder is kept in its tag;
            // recycled rows reuse that holder and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_pay_submit_org, null);
                holder.typeName = (TextView) convertView.findViewById(R.id.pay_type);
                holder.titleName = (TextView) convertView.findViewById(R.id.tv_pay_type);
                holder.department = (TextView )convertView.findViewById(R.id.tv_department);
                holder.number = (TextView) convertView.findViewById(R.id.tv_pay_number);
                holder.money = (TextView) convertView.findViewById(R.id.tv_pay_money);
                holder.status = (TextView) convertView.findViewById(R.id.tv_pay_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows here have either a negative status or 18 or above; negatives show 不通过, 18 shows
            // 通过 and 19 shows 财务报销.
            int status = list.get(position).getStatus();
            holder.typeName.setText("普通");
            holder.money.setText(list.get(position).getQuantity());
            holder.number.setText(list.get(position).getDJH());
            holder.department.setText(list.get(position).getBm_name());
            holder.titleName.setText(list.get(position).getSummary());
            if(status < 0){
                holder.status.setText("不通过");
            }
            else if(status == 18){
                holder.status.setText("通过");
            }
            else if(status == 19){
                holder.status.setText("财务报销");
            }
            return convertView;
        }

        class ViewHolder {
            private TextView typeName;//报销单类型名称
            private TextView titleName;//项目名称
            private TextView department;//申请部门
            private TextView number;//申请单号
            private TextView money;//申请总金额
            private TextView status;//交易状态
        }
    }

    /**
     * 待办普通费用记录适配器
     */
    private class TodoAdapter extends BaseAdapter {

        private ArrayList<PaySubmitList> list;
        private LayoutInflater mInflater;

        public TodoAdapter(ArrayList<PaySubmitList> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PaySubmitActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaySubmitList getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ViewHolder holder = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_pay_submit_org, null);
                holder.typeName = (TextView) convertView.findViewById(R.id.pay_type);
                holder.titleName = (TextView) convertView.findViewById(R.id.tv_pay_type);
                holder.department = (TextView )convertView.findViewById(R.id.tv_department);
                holder.number = (TextView) convertView.findViewById(R.id.tv_pay_number);
                holder.money = (TextView) convertView.findViewById(R.id.tv_pay_money);
                holder.status = (TextView) convertView.findViewById(R.id.tv_pay_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int status = list.get(position).getStatus();
            holder.typeName.setText("普通");
            holder.money.setText(list.get(position).getQuantity());
            holder.number.setText(list.get(position).getDJH());
            holder.department.setText(list.get(position).getBm_name());
            holder.titleName.setText(list.get(position).getSummary());
            // Rows here have status 0 to 17: 0 shows 录入中, and 1 to 17 all show 审批中.
            if(status == 0){
                holder.status.setText("录入中");
            }
            else{
                holder.status.setText("审批中");
            }
            return convertView;
        }

        class ViewHolder {
            private TextView typeName;//报销单类型名称
            private TextView titleName;//项目名称
            private TextView department;//申请部门
            private TextView number;//申请单号
            private TextView money;//申请总金额
            private TextView status;//交易状态
        }
    }

}
