/*
 * Shows one travel reimbursement document for approval and posts the approver's decision back to
 * the server. The base activity loads the document with the parameters from getLoadConfig.
 * onLoadFinish parses the response into a shared ReimburseTravelDetail and the process, record and
 * back-node lists, then requests the province/city/district tree; only when that tree arrives does
 * initView build the four tab fragments from a bundle holding the detail object. The bottom
 * buttons and the back-node popup all lead into submit, which reads the opinion and, for approval,
 * the rows held by each tab's fee adapter, joins them into comma-separated strings and posts them.
 * Fragments hand edits back through updateReimburseDetail, which recomputes totals and page
 * counts, and refreshFragment pushes the object back to the tabs.
 */
package com.sydanix.mobilehrp.ui.approve.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.bean.approve.travel.ReimburseTravelDetail;
import com.sydanix.mobilehrp.bean.approve.wasting.BackNode;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.Bank;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelTrafficActivity;
import com.sydanix.mobilehrp.util.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报销流程审批-出差报销
 */
public class ReimburseTravelDetailActivity extends LoadingBaseActivity {
    // Tabs
    private LinearLayout backToAnyLL;
    private LinearLayout backToLastLL;
    private LayoutInflater mLayoutInflater;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter adapter;
    // Fragments
    private ReimburseTravelBaseInfoFragment reimburseTravelBaseInfoFragment;
    /**
     * Set in initView from the pager adapter; refreshFragment and onActivityResult call the base,
     * stay and other pages directly through these references.
     */
    private ReimburseTravelTrafficFragment reimburseTravelTrafficFragment;
    private ReimburseTravelStayFragment reimburseTravelStayFragment;
    private ReimburseTravelOtherFragment reimburseTravelOtherFragment;
    //底部视图
    private LinearLayout approveBottomLL1;
    /**
     * Which of the three bottom bars is visible depends on the current tab and is switched in the
     * pager's scroll listener set up in initView.
     */
    private LinearLayout approveBottomLL2;
    private LinearLayout approveBottomLL3;
    private Button stopBTN;
    private Button passBTN;

    private Button nextPageBTN;
    private Button prePageBTN;
    /**
     * Workflow task id from the launching intent, sent with the detail load and with every submit.
     */
    private String taskId;
    /**
     * Document id from the intent, sent as id when loading and as docId when submitting.
     */
    private String changeGuid;
    /**
     * List status from the intent, defaulting to STATUS_TODO. Only in that status are back nodes
     * parsed and the last tab's second bottom bar shown. It is also put into every tab fragment's
     * bundle and sent as flag on load.
     */
    public Integer status;
    //Dialog
    private LoadingDialog loadingDialog;
    //修改数据传递
    public static final String REIMUBURSE_TRAVEL_DETAIL = "reimuburseTravelDetail";
    //数据对象
    private ReimburseTravelDetail reimburseTravelDetail;
    /**
     * Filled by initData with passed nodes first and pending ones after, then handed to
     * DocumentsProcessActivity by the header button together with recordList.
     */
    private ArrayList<ProcessInfo> processList;
    private ArrayList<RecordInfo> recordList;
    /**
     * Node chosen in the back-node popup; the row click sets it just before submit(2) reads its
     * sort and task name.
     */
    private BackNode backNode;
    //回退环节弹出窗口
    private List<BackNode> backNodes;
    /**
     * Built once in initBackWindow after the load; the back-to-any control shows it centred over
     * the activity and dims the window.
     */
    private PopupWindow backWindow;
    private ListView backNodeLV;
    private BackNodeAdapter backNodeAdapter;
    // 省市县（区）
    private ArrayList<Province> pList;
    /**
     * Value from the intent, passed through unchanged to both the load request and the submit
     * request.
     */
    private String param1;
    private int isIgnoreYs = 0;
    private String actionUrl;

    /**
     * Builds the detail request from the ids read from the intent in onPreLoad and the logged-in
     * user's credentials from LoginMessage; the title is the module name and the URI is the
     * approve-detail endpoint.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("isAppRequest", 1);
        requestParams.put("id", changeGuid);
        requestParams.put("flag", status);
        requestParams.put("taskId", taskId);
        requestParams.put("param1", param1);
        requestParams.put("hrpId", LoginMessage.getUserId());
        requestParams.put("hrpPwd", LoginMessage.getUserPwd());
        requestParams.put("hrpUnitId", LoginMessage.getUserUnitId());
        requestParams.put("authDate", getDate());
        requestParams.put("orgNo", LoginMessage.getOrgNo());
        return new LoadConfig(getString(R.string.model_reimburse_travel_detail),
                "",
                AppConfig.NetWork.URI_REIMBURSE_TRAVEL_APPROVE_DETAIL,
                requestParams);
    }

    /**
     * Creates the empty holders before any response can fill them: initData appends to
     * processList, recordList and backNodes instead of assigning new lists, so they have to exist
     * first.
     */
    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        reimburseTravelDetail = new ReimburseTravelDetail();
        processList = new ArrayList<>();
        recordList = new ArrayList<>();
        backNodes = new ArrayList<>();
        Intent intent = getIntent();
        status = intent.getIntExtra("status", DocumentsListActivity.STATUS_TODO);
        taskId = intent.getStringExtra("taskId");
        changeGuid = intent.getStringExtra("changeGuid");
        param1 = intent.getStringExtra("param1");
        actionUrl = getIntent().getStringExtra("actionUrl");
        mLayoutInflater = LayoutInflater.from(this);
    }

    /**
     * Sets the layout and header before looking at the response, so the process button exists even
     * when the server reports failure. On success the order initData, initBackWindow,
     * loadProvinceData matters: the popup adapter wraps the backNodes list initData has just
     * filled, and the tabs are built only after the place tree arrives. A JSONException here is
     * only printed, leaving the screen with a header and no tabs.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) {
        setContentView(R.layout.activity_reimburse_travel_detail);
        setLeftTitle(getString(R.string.model_reimburse_travel_detail) + "-基础信息");
        setOnHeaderRightClickListener(R.mipmap.ic_approve_process, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent();
                tIntent.setClass(v.getContext(), DocumentsProcessActivity.class);
                tIntent.putExtra("processList", processList);
                tIntent.putExtra("recordList", recordList);
                startActivity(tIntent);
            }
        });
        try {
            // Both success and msg are required keys; a response without msg throws here even when
            // success is true.
            Boolean success = jsonObject.getBoolean("success");
            String msg = jsonObject.getString("msg");
            if (success) {
                JSONObject data = jsonObject.getJSONObject("data");
                initData(data);
                initBackWindow();
                loadProvinceData();//获取省市县数据
            } else {
                Toast.makeText(ReimburseTravelDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the credential fields. The response goes to getProvinceResponseListener, which
     * shows the loading dialog while it runs and is the only path that calls initView.
     */
    private void loadProvinceData() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("hrpId", LoginMessage.getUserId());
        requestParams.put("hrpPwd", LoginMessage.getUserPwd());
        requestParams.put("hrpUnitId", LoginMessage.getUserUnitId());
        requestParams.put("authDate", getDate());
        requestParams.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_PROVINCE_LIST, requestParams, new getProvinceResponseListener()));
    }

    /**
     * 获取省市县（区）基础数据的返回监听
     */
    private class getProvinceResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Shows the shared loadingDialog while the place request runs; onFinish dismisses it
         * again.
         */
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

        /**
         * Every failure here ends the activity: a false success flag, an empty placeData array or
         * any exception while parsing all call finish, because the tabs cannot be built without
         * the place tree. On success the tree is stored on the detail object before initView, so
         * the bundle given to the fragments already carries it.
         */
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray placeData = data.getJSONArray("placeData");
                    if (placeData.length() == 0) {
                        ToastUtil.toast(ReimburseTravelDetailActivity.this, "省市县数据有误！");
                        finish();
                    } else {
                        // placeData is turned back into text and parsed again by getJsonData. That
                        // method returns null on any parse error, and the null is stored and
                        // passed on as is.
                        pList = getJsonData(String.valueOf(placeData));
                        reimburseTravelDetail.setpList(pList);
                        initView();
                    }
                } else {
                    Toast.makeText(ReimburseTravelDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        /**
         * Picks the toast text by error class, timeouts first, then server errors, then everything
         * else, and closes the activity in all three cases.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * 解析省市县的Json数据
     */
    private ArrayList<Province> getJsonData(String jsonData) {
        // Builds a Province, City, District tree in which every level has at least one child. A
        // province with no cities gets one unnamed city and one unnamed district, both carrying
        // the province code; a city with no counties gets one unnamed district carrying the city
        // code. For example a province coded P with an empty city array yields one city named ""
        // with id P whose single district also has id P.
        try {
            ArrayList<Province> provinceList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                Province province = new Province();
                province.setName(jsonP.getString("name"));
                province.setId(jsonP.getString("code"));
                ArrayList<City> cityList = new ArrayList<>();
                // Each province must carry a city array and each city a county array, even when
                // empty; a missing array throws and discards the whole tree.
                JSONArray JAC = jsonP.getJSONArray("city");
                if (JAC.length() == 0) {
                    City city = new City();
                    city.setName("");
                    city.setId(jsonP.getString("code"));
                    ArrayList<District> districtList = new ArrayList<>();
                    District district = new District();
                    district.setName("");
                    district.setId(jsonP.getString("code"));
                    districtList.add(district);
                    city.setDistricts(districtList);
                    cityList.add(city);
                } else {
                    for (int j = 0; j < JAC.length(); j++) {
                        JSONObject jsonCs = JAC.getJSONObject(j);
                        City city = new City();
                        city.setName(jsonCs.getString("name"));
                        city.setId(jsonCs.getString("code"));
                        ArrayList<District> districtList = new ArrayList<>();
                        JSONArray JAD = jsonCs.getJSONArray("county");
                        //添加该市下面的区县（区），没有区县时添加一个名称为空的区县
                        if (JAD.length() == 0) {
                            District district = new District();
                            district.setName("");
                            district.setId(jsonCs.getString("code"));
                            districtList.add(district);
                        } else {
                            for (int k = 0; k < JAD.length(); k++) {
                                JSONObject jsonCA = JAD.getJSONObject(k);
                                District district = new District();
                                district.setName(jsonCA.getString("name"));
                                district.setId(jsonCA.getString("code"));
                                districtList.add(district);
                            }
                        }
                        city.setDistricts(districtList);
                        cityList.add(city);
                    }
                }
                province.setCities(cityList);
                provinceList.add(province);
            }
            // 通过Json获得的省市县数据
            return provinceList;
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing key or malformed element discards the whole tree rather than returning
            // the provinces parsed so far.
            return null;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Runs only after both the document and the place tree have loaded, because the bundle it
        // builds holds reimburseTravelDetail with pList already set.
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        backToAnyLL = (LinearLayout) findViewById(R.id.back_to_any_ll);
        backToLastLL = (LinearLayout) findViewById(R.id.back_to_last_ll);
        approveBottomLL1 = (LinearLayout) findViewById(R.id.approve_bottom_ll_1);
        approveBottomLL2 = (LinearLayout) findViewById(R.id.approve_bottom_ll_2);
        approveBottomLL3 = (LinearLayout) findViewById(R.id.approve_bottom_ll_3);
        stopBTN = (Button) findViewById(R.id.stop_btn);
        passBTN = (Button) findViewById(R.id.pass_btn);
        nextPageBTN = (Button) findViewById(R.id.next_page_btn);
        prePageBTN = (Button) findViewById(R.id.pre_page_btn);
        // showAtLocation does nothing on a popup that is already showing, so it is dismissed first
        // to reopen it. The dismiss listener resets alpha to 1, which is why the 0.8 dim is
        // applied after showing.
        backToAnyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backWindow.isShowing()) {
                    backWindow.dismiss();
                }
                backWindow.showAtLocation((View) findViewById(R.id.ll_reimburse_travel_detail),
                        Gravity.CENTER, 0, 0);
                backgroundAlpha(0.8f);
            }
        });
        // Back to the previous node sends submit(1), which posts result 2 and action "1" with no
        // node name.
        backToLastLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(1);
            }
        });
        // Every tab is inflated from the same layout, with attachToRoot false so the tab layout
        // adds it to the container itself.
        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                return mLayoutInflater.inflate(R.layout.item_default_img_smart_tab, container, false);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every tab fragment alive, so submit can read views
        // and adapters from pages 1 to 3 through adapter.getPage.
        viewPager.setOffscreenPageLimit(4);
        FragmentPagerItems fragmentPagerItems = new FragmentPagerItems(this);
        // One Bundle is shared by all four pages, so every tab receives the same detail object
        // under REIMUBURSE_TRAVEL_DETAIL and the same status.
        Bundle bundle = new Bundle();
        //传入数据
        bundle.putSerializable(REIMUBURSE_TRAVEL_DETAIL, reimburseTravelDetail);
        bundle.putInt("status", status);
        fragmentPagerItems.add(FragmentPagerItem.of(getString(R.string.lab_base_info), ReimburseTravelBaseInfoFragment.class, bundle));
        fragmentPagerItems.add(FragmentPagerItem.of(getString(R.string.lab_travel_info), ReimburseTravelTrafficFragment.class, bundle));
        fragmentPagerItems.add(FragmentPagerItem.of(getString(R.string.lab_stay_info), ReimburseTravelStayFragment.class, bundle));
        fragmentPagerItems.add(FragmentPagerItem.of(getString(R.string.lab_other_info), ReimburseTravelOtherFragment.class, bundle));
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), fragmentPagerItems);
        viewPager.setAdapter(adapter);
        mSmartTabLayout.setViewPager(viewPager);
        // Cached for refreshFragment and onActivityResult, which call into the tabs directly
        // instead of going through the adapter.
        reimburseTravelBaseInfoFragment = (ReimburseTravelBaseInfoFragment) adapter.getPage(0);
        reimburseTravelTrafficFragment = (ReimburseTravelTrafficFragment) adapter.getPage(1);
        reimburseTravelStayFragment = (ReimburseTravelStayFragment) adapter.getPage(2);
        reimburseTravelOtherFragment = (ReimburseTravelOtherFragment) adapter.getPage(3);
        // Stop sends submit(0) and pass sends submit(3); only pass reads the fee rows from the
        // other tabs.
        stopBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(0);
            }
        });
        passBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(3);
            }
        });

        // ViewPager clamps the target index to the page range, so next on the last tab or previous
        // on the first tab leaves the page unchanged.
        nextPageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = viewPager.getCurrentItem();
                viewPager.setCurrentItem(currentIndex + 1);
            }
        });
        prePageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = viewPager.getCurrentItem();
                viewPager.setCurrentItem(currentIndex - 1);
            }
        });
        // The bars are switched in onPageScrolled, where position is the left-most visible page,
        // so they and the title change as soon as a drag starts and are reapplied on every scroll
        // frame. Tabs 0 to 2 show the first bar, tabs 1 and 2 also show the third, and tab 3 hides
        // both and shows the second bar only for documents in STATUS_TODO.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                switch (position) {
                    case 0:
                        approveBottomLL1.setVisibility(View.VISIBLE);
                        approveBottomLL2.setVisibility(View.GONE);
                        approveBottomLL3.setVisibility(View.GONE);
                        setLeftTitle(getString(R.string.model_reimburse_travel_detail) + "-基础信息");
                        break;
                    case 1:
                        approveBottomLL1.setVisibility(View.VISIBLE);
                        approveBottomLL2.setVisibility(View.GONE);
                        approveBottomLL3.setVisibility(View.VISIBLE);
                        setLeftTitle(getString(R.string.model_reimburse_travel_detail) + "-交通信息");
                        break;
                    case 2:
                        approveBottomLL1.setVisibility(View.VISIBLE);
                        approveBottomLL2.setVisibility(View.GONE);
                        approveBottomLL3.setVisibility(View.VISIBLE);
                        setLeftTitle(getString(R.string.model_reimburse_travel_detail) + "-住宿信息");
                        break;
                    case 3:
                        approveBottomLL1.setVisibility(View.GONE);
                        approveBottomLL3.setVisibility(View.GONE);
                        if (status == DocumentsListActivity.STATUS_TODO) {
                            approveBottomLL2.setVisibility(View.VISIBLE);
                        } else {
                            approveBottomLL2.setVisibility(View.GONE);
                        }
                        setLeftTitle(getString(R.string.model_reimburse_travel_detail) + "-其他信息");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 设置背景透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window rather than of one view; 0.8 dims it
        // behind the popup and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化选择退回节点的弹窗
     */
    private void initBackWindow() {
        // Inflates the popup with a null parent, so the layout root's own size params are ignored
        // and the size given to the PopupWindow applies.
        View backWindowView = mLayoutInflater.inflate(R.layout.wasting_info_back_window, null);
        backNodeLV = (ListView) backWindowView.findViewById(R.id.lv_wasting_info_back_window);
        backNodeAdapter = new BackNodeAdapter(backNodes);
        backNodeLV.setAdapter(backNodeAdapter);
        //获取屏幕宽度用来设置PopupWindow的大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is twelve thirteenths of the screen in whole pixels: a display 1080 pixels wide
        // gives 12960 / 13 = 996 after integer division.
        int width = dm.widthPixels * 12 / 13;
        backWindow = new PopupWindow(backWindowView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal restores full window alpha, undoing the 0.8 set when the popup was
        // shown, including the dismissal done just before a re-show.
        backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 退回节点的列表适配器
     */
    private class BackNodeAdapter extends BaseAdapter {

        /**
         * Holds the activity's backNodes list itself, not a copy, so the nodes initData adds are
         * what the popup lists.
         */
        private List<BackNode> items;

        private BackNodeAdapter(List<BackNode> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BackNode getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The click listener is attached only when a row view is first inflated, so it reads the
         * node from the R.id.data tag at click time. That tag is rewritten on every bind, which
         * keeps a recycled row submitting the node it currently shows. The holder and the node use
         * two different tag keys so neither overwrites the other.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            if (convertView == null) {
                h = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.listitem_wasting_info_back_window, null);
                h.nameTV = (TextView) convertView
                        .findViewById(R.id.tv_item_wasting_info_back_window_name);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backNode = (BackNode) v.getTag(R.id.data);
                        submit(2);
                    }
                });
                convertView.setTag(R.id.holder, h);
            } else {
                h = (ViewHolder) convertView.getTag(R.id.holder);
            }
            BackNode item = items.get(position);
            h.nameTV.setText(item.getDisplayName());
            convertView.setTag(R.id.data, item);
            return convertView;
        }

    }

    /**
     * 持有的ViewHolder对象
     */
    private class ViewHolder {
        /**
         * Caches the name TextView of one popup row, stored on the row under the R.id.holder tag.
         */
        private TextView nameTV;
    }

    /**
     * 初始化对象数据
     *
     * @param bxdDetail 拿到的报销单详情对象
     */
    private void initData(JSONObject bxdDetail) {
        // Reads the document from the load response into reimburseTravelDetail and appends to
        // processList, recordList and backNodes. Everything sits in one try block, so the first
        // missing key or wrong type stops parsing there with a failure toast: fields set before it
        // stay filled and the later sections stay empty.
        try {
            JSONObject bxd = bxdDetail.getJSONObject("bxdBean");
            //基本信息Fragment
            reimburseTravelDetail.setId(bxd.getString("id"));
            reimburseTravelDetail.setApplyTime(bxd.getString("theDate"));
            reimburseTravelDetail.setDocId(bxd.getString("djh"));
            reimburseTravelDetail.setApplyDeptId(bxd.getString("bmBH"));
            reimburseTravelDetail.setApplyDeptName(bxd.getString("bm_Name"));
            reimburseTravelDetail.setMakerId(bxd.getString("rsbh"));
            reimburseTravelDetail.setMakerName(bxd.getString("rs_Name"));
            reimburseTravelDetail.setPayway(bxd.getInt("payLx"));
            reimburseTravelDetail.setTotalPages(bxd.getString("fjzs"));
            reimburseTravelDetail.setTotal(bxd.getString("quantity"));
            reimburseTravelDetail.setReason(bxd.getString("summary"));
            reimburseTravelDetail.setRemark(bxd.getString("remark"));
            //关联部门
            String glbm = bxdDetail.getString("glbm");
            // glbm is read as id_name. The part before the first underscore is the id and the part
            // up to the second underscore is the name, so a name containing an underscore is cut
            // short. A glbm without an underscore (empty: no related department) leaves the name blank.
            String[] glbms = glbm.split("_");
            reimburseTravelDetail.setApplyDeptZNId(glbms[0]);
            reimburseTravelDetail.setApplyDeptZNName(glbms.length > 1 ? glbms[1] : "");
            //出差人员
            ArrayList<PaySubDepartment> persons = new ArrayList<>();
            String person = bxdDetail.getString("persons");
            // persons is a comma-separated list of id_name pairs; "7_A,9_B" gives two entries with
            // ids 7 and 9 and names A and B. Each entry needs an underscore, and submit rebuilds
            // the same pairs joined with ", ".
            String[] ps = person.split(",");
            for (String p : ps) {
                String[] p_p = p.split("_");
                PaySubDepartment pp = new PaySubDepartment();
                pp.setId(p_p[0]);
                pp.setName(p_p[1]);
                persons.add(pp);
            }
            reimburseTravelDetail.setPersons(persons);
            //银行信息
            ArrayList<Bank> banks = new ArrayList<>();
            JSONArray bankArray = bxdDetail.getJSONArray("bankList");
            for (int i = 0; i < bankArray.length(); i++) {
                JSONObject bankOne = bankArray.getJSONObject(i);
                String accountName = bankOne.getString("accountName");
                String bank = bankOne.getString("bank");
                String bankAccount = bankOne.getString("bankAccount");
                String money = bankOne.getString("money");
                Bank b = new Bank();
                b.setName(accountName);
                b.setBank(bank);
                b.setBankAccount(bankAccount);
                b.setMoney(money);
                // Banks are numbered from 1 in list order, the same order submit joins them in.
                b.setNumber(i + 1);
                banks.add(b);
            }
            reimburseTravelDetail.setBanks(banks);
            //交通信息
            ArrayList<PaySubDetail> traffics = new ArrayList<>();
            JSONArray trafficArray = bxdDetail.getJSONArray("jtList");
            for (int i = 0; i < trafficArray.length(); i++) {
                JSONObject trafficOne = trafficArray.getJSONObject(i);
                // Every traffic key is required; person count, page count and lxCode must be
                // integers, while the fee text is kept exactly as sent.
                String start = trafficOne.getString("FromToAddr");
                String end = trafficOne.getString("EndToAddr");
                String startTime = trafficOne.getString("FromToTime");
                String endTime = trafficOne.getString("EndToTime");
                int person_t = trafficOne.getInt("personNum");
                // jtgj holds the vehicle name, stored as its index in
                // ReimburseTravelTrafficFragment.vehicles; an unknown name becomes index 0.
                int vehicle_t = getVehicleNum(trafficOne.getString("jtgj"));
                int page_t = trafficOne.getInt("djzs_jt");
                String fee_t = trafficOne.getString("jtje");
                int code_t = trafficOne.getInt("lxCode");

                PaySubDetail p_t = new PaySubDetail();
                p_t.setStart(start);
                p_t.setEnd(end);
                // Dots in the travel times are turned into hyphens for display; submit turns
                // hyphens back into dots before sending.
                p_t.setStartTime(startTime.replace(".", "-"));
                p_t.setEndTime(endTime.replace(".", "-"));
                p_t.setPerson(person_t);
                p_t.setVehicle(vehicle_t);
                p_t.setPages(page_t);
                p_t.setFee(fee_t);
                p_t.setNumber(i + 1);
                p_t.setCode(code_t);
                traffics.add(p_t);
            }
            reimburseTravelDetail.setTraffics(traffics);
            //住宿信息
            ArrayList<PaySubDetail> stays = new ArrayList<>();
            JSONArray stayArray = bxdDetail.getJSONArray("zsList");
            for (int i = 0; i < stayArray.length(); i++) {
                JSONObject stayOne = stayArray.getJSONObject(i);
                // All stay keys are required; the day count zsts is taken from the server and not
                // computed from the two dates.
                String place = stayOne.getString("zsdd");
                String startTime = stayOne.getString("zsrqBegin");
                String endTime = stayOne.getString("zsrqEnd");
                int person_s = stayOne.getInt("zsrs");
                int date_s = stayOne.getInt("zsts");
                String standard_s = stayOne.getString("zsbz");
                String standardTotal_s = stayOne.getString("zsbzhj");
                int page_s = stayOne.getInt("djzs_zs");
                String fee_s = stayOne.getString("zsje");
                int code_s = stayOne.getInt("lxCode");

                PaySubDetail p_s = new PaySubDetail();
                p_s.setPlace(place);
                p_s.setStartTime(startTime.replace(".", "-"));
                p_s.setEndTime(endTime.replace(".", "-"));
                p_s.setPerson(person_s);
                p_s.setDay(date_s);
                p_s.setStandard(standard_s);
                p_s.setStandardTotal(standardTotal_s);
                p_s.setPages(page_s);
                p_s.setFee(fee_s);
                p_s.setNumber(i + 1);
                p_s.setCode(code_s);
                stays.add(p_s);
            }
            reimburseTravelDetail.setStays(stays);
            //其他信息
            ArrayList<PaySubDetail> others = new ArrayList<>();
            //伙补
            int person_hs = bxdDetail.isNull("hsrs") ? 0 : bxdDetail.getInt("hsrs");
            int day_hs = bxdDetail.isNull("hsts") ? 0 : bxdDetail.getInt("hsts");
            String standard_hs = bxdDetail.isNull("hsbz") ? "0" : bxdDetail.getString("hsbz");
            String standardTotal_hs = bxdDetail.isNull("hsbzhj") ? "0" : bxdDetail.getString("hsbzhj");
            int page_hs = bxdDetail.isNull("djzs_hs") ? 0 : bxdDetail.getInt("djzs_hs");
            String fee_hs = bxdDetail.getString("hsje");
            PaySubDetail p_hs = new PaySubDetail();
            p_hs.setPerson(person_hs);
            p_hs.setDay(day_hs);
            p_hs.setStandard(standard_hs);
            p_hs.setStandardTotal(standardTotal_hs);
            p_hs.setPages(page_hs);
            p_hs.setFee(fee_hs);
            // This row is always first in others, with type food, code 1003 and number 1; submit
            // relies on index 0 of the other-fee list being this row.
            p_hs.setType("food");
            p_hs.setTitle("伙食补助");
            p_hs.setCode(1003);
            p_hs.setNumber(1);
            others.add(p_hs);
            JSONArray otherArray = bxdDetail.getJSONArray("fyList");
            for (int i = 0; i < otherArray.length(); i++) {
                JSONObject otherOne = otherArray.getJSONObject(i);
                // Other-fee rows default missing or null counts and standards the same way as the
                // food row, while bxje, fyName and lxCode are required.
                int person_o = otherOne.isNull("peopleNum") ? 0 : otherOne.getInt("peopleNum");
                int day_o = otherOne.isNull("dayNum") ? 0 : otherOne.getInt("dayNum");
                String standard_o = otherOne.isNull("bzbz") ? "0" : otherOne.getString("bzbz");
                String standardTotal_o = otherOne.isNull("bzbzhj") ? "0" : otherOne.getString("bzbzhj");
                int page_o = otherOne.isNull("djzs") ? 0 : otherOne.getInt("djzs");
                String fee_o = otherOne.getString("bxje");
                String type = otherOne.getString("fyName");
                int code_o = otherOne.getInt("lxCode");
                PaySubDetail p_o = new PaySubDetail();
                p_o.setPerson(person_o);
                p_o.setDay(day_o);
                p_o.setStandard(standard_o);
                p_o.setStandardTotal(standardTotal_o);
                p_o.setPages(page_o);
                p_o.setFee(fee_o);
                p_o.setType("other");
                p_o.setTitle(type);
                p_o.setCode(code_o);
                // Other fees are numbered from 2 so they follow the food row: the first fyList
                // entry gets 2, the next 3.
                p_o.setNumber(i + 2);
                others.add(p_o);
            }
            reimburseTravelDetail.setOthers(others);
            //办理人信息
            JSONArray approverArrayA = bxdDetail.getJSONArray("auditHists");
            for (int i = 0; i < approverArrayA.length(); i++) {
                JSONObject approverOne = approverArrayA.getJSONObject(i);
                ProcessInfo p_a = new ProcessInfo();
                p_a.setUserName(approverOne.getString("nodeName"));
                p_a.setNum(approverOne.getString("num"));
                p_a.setPassed(true);
                processList.add(p_a);
            }
            JSONArray approverArrayB = bxdDetail.getJSONArray("assigneList");
            for (int i = 0; i < approverArrayB.length(); i++) {
                JSONObject approverOne = approverArrayB.getJSONObject(i);
                ProcessInfo p_a = new ProcessInfo();
                p_a.setUserName(approverOne.getString("nodeName"));
                p_a.setNum(approverOne.getString("num"));
                p_a.setPassed(false);
                processList.add(p_a);
            }
            //流转信息
            JSONArray recordArray = bxdDetail.getJSONArray("historyList");
            // History entries keep the server's order; the server's remark is stored as the
            // record's result text.
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject recordOne = recordArray.getJSONObject(i);
                RecordInfo r_r = new RecordInfo();
                r_r.setUserName(recordOne.getString("trueName"));
                r_r.setOpinion(recordOne.getString("opinion"));
                r_r.setResult(recordOne.getString("remark"));
                r_r.setTime(recordOne.getString("time"));
                r_r.setTaskName(recordOne.getString("nodeName"));
                recordList.add(r_r);
            }
            //可退回环节信息
            if (status == DocumentsListActivity.STATUS_TODO) {
                JSONArray backArray = bxdDetail.getJSONArray("backTaskList");
                for (int i = 0; i < backArray.length(); i++) {
                    JSONObject backOne = backArray.getJSONObject(i);
                    BackNode b_n = new BackNode();
                    b_n.setSort(backOne.getInt("sort"));
                    b_n.setTaskName(backOne.getString("TASK_NAME"));
                    b_n.setDisplayName(backOne.getString("DISPLAY_NAME"));
                    backNodes.add(b_n);
                }
            }
        } catch (JSONException e) {
            // The same failure toast is shown for any parsing error, and onLoadFinish still goes
            // on to build the popup and request the place tree afterwards.
            ToastUtil.toast(this, R.string.warn_request_fail);
            e.printStackTrace();
        }
    }

    /**
     * 获取交通工具对应的序号
     *
     * @param name 交通工具名称
     */
    private int getVehicleNum(String name) {
        // Linear search for an exact, case-sensitive match; the first matching index wins, and no
        // match returns 0, the same as the first vehicle.
        int i = 0;
        for (int j = 0; j < ReimburseTravelTrafficFragment.vehicles.length; j++) {
            if (name.equals(ReimburseTravelTrafficFragment.vehicles[j])) {
                i = j;
                break;
            }
        }
        return i;
    }

    /**
     * 提交
     */
    private void submit(int type) {
        // type selects the action: 0 stop with result 3, 1 back to the previous node with result
        // 2, 2 back to backNode with result 4, and 3 pass with result 1, each with action set to
        // the type as text. The opinion is read from the base-info page's view, so that view must
        // exist. If page 0 is not available, no parameters are added and the request is still
        // posted with an empty map.
        Map<String, Object> requestParams = new HashMap<>();
        Fragment f = adapter.getPage(0);
        if (f != null) {
            EditText opinionET = (EditText) f.getView().findViewById(R.id.et_reimburse_travel_approve_opinion);
            requestParams.put("isAppRequest", 1);
            // An empty opinion is sent as a single space; otherwise StringUtils.replaceBlank is
            // applied to the text before sending.
            requestParams.put("description", "".equals(String.valueOf(opinionET.getText())) ? " " : StringUtils.replaceBlank(String.valueOf(opinionET.getText())));
            requestParams.put("docId", changeGuid);
            requestParams.put("taskId", taskId);
            requestParams.put("param1", param1);
            requestParams.put("hrpId", LoginMessage.getUserId());
            requestParams.put("hrpPwd", LoginMessage.getUserPwd());
            requestParams.put("hrpUnitId", LoginMessage.getUserUnitId());
            requestParams.put("authDate", getDate());
            requestParams.put("orgNo", LoginMessage.getOrgNo());
            if (type == 0) {
                requestParams.put("result", 3);
                requestParams.put("action", "0");
            } else if (type == 1) {
                //驳回到上一节点
                requestParams.put("result", 2);
                requestParams.put("action", "1");
            } else if (type == 2) {
                //退回到选择的节点
                requestParams.put("result", 4);
                requestParams.put("action", "2");
                // nodeName joins sort and task name with an underscore; sort 2 and task name T
                // give "2_T".
                requestParams.put("nodeName", backNode.getSort() + "_" + backNode.getTaskName());
            } else if (type == 3) {
                //通过
                EditText reasonET = (EditText) f.getView().findViewById(R.id.et_reimburse_travel_approve_reason);
                String reason = String.valueOf(reasonET.getText());
                // Only the exact empty string blocks approval; a reason made of spaces passes this
                // check and is sent after replaceBlank.
                if ("".equals(reason)) {
                    ToastUtil.toast(this, "出差事由不能为空！");
                    return;
                }
                requestParams.put("result", 1);
                requestParams.put("action", "3");
                requestParams.put("summary", StringUtils.replaceBlank(reason));
                //交通信息
                Fragment fragment = adapter.getPage(1);
                // The traffic page's FeeAdapter is read from the fragment's shared element enter
                // transition, so the fragment must have stored its adapter there for this cast to
                // succeed.
                ReimburseTravelTrafficFragment.FeeAdapter feeAdapter = (ReimburseTravelTrafficFragment.FeeAdapter) fragment.getSharedElementEnterTransition();
                int feeAdapterCount = feeAdapter.getCount();
                String tStart = "";//出发地
                String tEnd = "";//目的地
                String tStartTime = "";//出发时间
                String tEndTime = "";//到达时间
                String tPerson = "";//人数
                String tVehicle = "";//交通工具
                String tPage = "";//页数
                String tFee = "";//费用
                // Each field becomes a list joined with ", " in row order: two legs from A to B
                // and from B to C give trafficStart "A, B" and trafficEnd "B, C". With no rows
                // every field stays empty.
                for (int i = 0; i < feeAdapterCount; i++) {
                    PaySubDetail item = feeAdapter.getItem(i);
                    if (i == 0) {
                        tStart = item.getStart();
                        tEnd = item.getEnd();
                        tStartTime = item.getStartTime().replace("-", ".");
                        tEndTime = item.getEndTime().replace("-", ".");
                        tPerson = String.valueOf(item.getPerson());
                        // The index goes back to a name through
                        // ReimburseTravelTrafficActivity.vehicles, while initData used
                        // ReimburseTravelTrafficFragment.vehicles, so both arrays need the same
                        // order for the name to match what was loaded.
                        tVehicle = ReimburseTravelTrafficActivity.vehicles[item.getVehicle()];
                        tPage = String.valueOf(item.getPages());
                        tFee = item.getFee();
                    } else {
                        tStart += ", " + item.getStart();
                        tEnd += ", " + item.getEnd();
                        tStartTime += ", " + item.getStartTime().replace("-", ".");
                        tEndTime += ", " + item.getEndTime().replace("-", ".");
                        tPerson += ", " + String.valueOf(item.getPerson());
                        tVehicle += ", " + ReimburseTravelTrafficActivity.vehicles[item.getVehicle()];
                        tPage += ", " + String.valueOf(item.getPages());
                        tFee += ", " + item.getFee();
                    }
                }
                //住宿信息
                fragment = adapter.getPage(2);
                // Stay rows come from page 2's adapter the same way and are joined in the same ",
                // " form; replace and replaceAll give the same result for a plain hyphen.
                ReimburseTravelStayFragment.FeeAdapter stayAdapter = (ReimburseTravelStayFragment.FeeAdapter) fragment.getSharedElementEnterTransition();
                feeAdapterCount = stayAdapter.getCount();
                String sPlace = "";//地点
                String sStartTime = "";//入住时间
                String sEndTime = "";//退房时间
                String sPerson = "";//人数
                String sDay = "";//天数
                String sStandard = "";//住宿标准
                String sStandardTotal = "";//标准合计
                String sPage = "";//页数
                String sFee = "";//费用
                for (int i = 0; i < feeAdapterCount; i++) {
                    PaySubDetail item = stayAdapter.getItem(i);
                    if (i == 0) {
                        sPlace = item.getPlace();
                        sStartTime = item.getStartTime().replace("-", ".");
                        sEndTime = item.getEndTime().replace("-", ".");
                        sPerson = String.valueOf(item.getPerson());
                        sDay = String.valueOf(item.getDay());
                        sStandard = item.getStandard();
                        sStandardTotal = item.getStandardTotal();
                        sPage = String.valueOf(item.getPages());
                        sFee = item.getFee();
                    } else {
                        sPlace += ", " + item.getPlace();
                        sStartTime += ", " + item.getStartTime().replaceAll("-", ".");
                        sEndTime += ", " + item.getEndTime().replaceAll("-", ".");
                        sPerson += ", " + String.valueOf(item.getPerson());
                        sDay += ", " + String.valueOf(item.getDay());
                        sStandard += ", " + item.getStandard();
                        sStandardTotal += ", " + item.getStandardTotal();
                        sPage += ", " + String.valueOf(item.getPages());
                        sFee += ", " + item.getFee();
                    }
                }
                //其他信息
                fragment = adapter.getPage(3);
                // Row 0 of page 3's adapter is taken as the food subsidy, matching the order
                // initData builds, so the adapter must hold at least that row; every later row is
                // an other fee.
                ReimburseTravelOtherFragment.FeeAdapter otherAdapter = (ReimburseTravelOtherFragment.FeeAdapter) fragment.getSharedElementEnterTransition();
                feeAdapterCount = otherAdapter.getCount();
                String fPerson = "";//伙食补助人数
                String fDay = "";//伙食补助天数
                String fStandard = "";//伙食补助标准
                String fStandardTotal = "";//伙食补助合计
                String fPage = "";//伙食补助页数
                String fFee = "";//伙食补助费用
                String oName = "";//其他费用名称
                String oId = "";//其他费用ID
                String oFee = "";//其他费用报销金额
                String oPerson = "";//其他费用人数
                String oDay = "";//其他费用天数
                String oStandard = "";//其他费用标准
                String oStandardTotal = "";//其他费用合计
                String oPage = "";//其他费用页数
                //处理其他费用与伙食补助费用
                Boolean o_f = true;//是否还未处理过其他费用明细
                PaySubDetail item = otherAdapter.getItem(0);
                fPerson = String.valueOf(item.getPerson());//伙食补助人数
                fDay = String.valueOf(item.getDay());//伙食补助天数
                fStandard = (item.getStandard());//伙食补助标准
                fStandardTotal = item.getStandardTotal();//伙食补助合计
                fPage = String.valueOf(item.getPages());//伙食补助页数
                fFee = item.getFee();//伙食补助费用
                // Names, ids and fees are listed for every other-fee row, but person, day,
                // standard, total and page values only for rows with a positive fee; a zero-fee
                // row puts a single space in their place so each list keeps one slot per row. Fees
                // 10, 0, 5 with persons 2, 4, 3 give otherFee "10, 0, 5" and otherPerson "2,  ,
                // 3".
                for (int i = 1; i < feeAdapterCount; i++) {
                    item = otherAdapter.getItem(i);
                    //其他费用
                    if (i == 1) {
                        oName = item.getTitle();
                        oId = String.valueOf(item.getCode());
                        oFee = item.getFee();
                    } else {
                        oName += ", " + item.getTitle();
                        oId += ", " + item.getCode();
                        oFee += ", " + item.getFee();
                    }
                    BigDecimal b_f = new BigDecimal(item.getFee());
                    if (b_f.doubleValue() > 0) {
                        if (o_f) {
                            oPerson = String.valueOf(item.getPerson());
                            oDay = String.valueOf(item.getDay());
                            oStandard = item.getStandard();
                            oStandardTotal = item.getStandardTotal();
                            oPage = String.valueOf(item.getPages());
                            o_f = false;
                        } else {
                            oPerson += ", " + item.getPerson();
                            oDay += ", " + item.getDay();
                            oStandard += ", " + item.getStandard();
                            oStandardTotal += ", " + item.getStandardTotal();
                            oPage += ", " + String.valueOf(item.getPages());
                        }
                    } else {
                        if (!o_f) {
                            oPerson += ", " + " ";
                            oDay += ", " + " ";
                            oStandard += ", " + " ";
                            oStandardTotal += ", " + " ";
                            oPage += ", " + " ";
                        } else {
                            oPerson = " ";
                            oDay = " ";
                            oStandard = " ";
                            oStandardTotal = " ";
                            oPage = " ";
                        }
                        o_f = false;
                    }
                }
                //银行信息
                String bName = "";
                String bAccount = "";
                String bBank = "";
                String bFee = "";
                // Bank details come from reimburseTravelDetail rather than from a tab adapter, so
                // they reflect whatever updateReimburseDetail last stored.
                for (int i = 0; i < reimburseTravelDetail.getBanks().size(); i++) {
                    Bank bank = reimburseTravelDetail.getBanks().get(i);
                    if (i == 0) {
                        bName = bank.getName();
                        bAccount = bank.getBankAccount();
                        bBank = bank.getBank();
                        bFee = bank.getMoney();
                    } else {
                        bName += ", " + bank.getName();
                        bAccount += ", " + bank.getBankAccount();
                        bBank += ", " + bank.getBank();
                        bFee += ", " + bank.getMoney();
                    }
                }
                //出差人员
                String cPerson = "";
                // Persons are rejoined as id_name pairs separated by ", "; ids 7 and 9 with names
                // A and B give "7_A, 9_B".
                for (int i = 0; i < reimburseTravelDetail.getPersons().size(); i++) {
                    PaySubDepartment p = reimburseTravelDetail.getPersons().get(i);
                    if (i == 0) {
                        cPerson = p.getId() + "_" + p.getName();
                    } else {
                        cPerson += ", " + p.getId() + "_" + p.getName();
                    }
                }
                //处理交通信息
                requestParams.put("trafficStart", tStart);
                requestParams.put("trafficEnd", tEnd);
                requestParams.put("trafficStartTime", tStartTime);
                requestParams.put("trafficEndTime", tEndTime);
                requestParams.put("trafficPerson", tPerson);
                requestParams.put("vehicle", tVehicle);
                requestParams.put("trafficPage", tPage);
                requestParams.put("trafficFee", tFee);
                //处理住宿信息
                requestParams.put("stayPlace", sPlace);
                requestParams.put("stayStartTime", sStartTime);
                requestParams.put("stayEndTime", sEndTime);
                requestParams.put("stayPerson", sPerson);
                requestParams.put("stayDay", sDay);
                requestParams.put("stayStandard", sStandard);
                requestParams.put("stayStandardTotal", sStandardTotal);
                requestParams.put("stayPage", sPage);
                requestParams.put("stayFee", sFee);
                //处理伙食补助
                requestParams.put("foodPerson", fPerson);
                requestParams.put("foodDay", fDay);
                requestParams.put("foodStandard", fStandard);
                requestParams.put("foodStandardTotal", fStandardTotal);
                requestParams.put("foodPage", fPage);
                requestParams.put("foodFee", fFee);
                //处理其他费用
                requestParams.put("otherName", oName);
                requestParams.put("otherId", oId);
                requestParams.put("otherFee", oFee);
                requestParams.put("otherPerson", oPerson);
                requestParams.put("otherDay", oDay);
                requestParams.put("otherStandard", oStandard);
                requestParams.put("otherStandardTotal", oStandardTotal);
                requestParams.put("otherPage", oPage);
                //银行信息处理
                requestParams.put("accountName", bName);
                requestParams.put("bankAccount", bAccount);
                requestParams.put("bank", bBank);
                requestParams.put("bankFee", bFee);
                //出差人员处理
                requestParams.put("persons", cPerson);
                //页数合计
                requestParams.put("totalPage", reimburseTravelDetail.getTotalPages());
                //付款类型
                requestParams.put("feeType", reimburseTravelDetail.getPayway());
                //备注
                requestParams.put("remark", reimburseTravelDetail.getRemark());
                //总金额
                requestParams.put("totalFee", reimburseTravelDetail.getTotal());
            }
        }
        // Every type posts to the same approve-handle endpoint; JsonResponseListener decides from
        // the reply whether the screen closes.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_TRAVEL_APPROVE_HANDLE, requestParams, new JsonResponseListener()));
    }

    /**
     * 提交数据的接口方法返回监听
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Shows loadingDialog while the submit request runs; onFinish hides it again.
         */
        @Override
        public void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            loadingDialog.dismiss();
        }

        /**
         * With success true, data may carry checkfail, success or both, and each is read in its
         * own try, so a missing key just leaves it null. A checkfail text opens a dialog and keeps
         * the screen open; a success text toasts, sets RESULT_OK and finishes. With both present
         * the dialog is shown and the activity still finishes.
         */
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String checkFail = null;
                    String success_msg = null;
                    try {
                        checkFail = data.getString("checkfail");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        success_msg = data.getString("success");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(checkFail)) {
                        new AlertDialog.Builder(ReimburseTravelDetailActivity.this)
                                .setTitle("友情提示")
                                .setMessage(checkFail)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                    if (!TextUtils.isEmpty(success_msg)){
                        ToastUtil.toast(ReimburseTravelDetailActivity.this, success_msg);
                        // RESULT_OK goes back to the caller that started this screen for a result,
                        // and the activity closes right after.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else{
                    Toast.makeText(ReimburseTravelDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only toasts: a timeout asks to check the network, any other error reports a failed
         * request, and the activity stays open.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ReimburseTravelDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReimburseTravelDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReimburseTravelDetailActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Deletes the files directly inside the cached approval-photo folder under the app's external
     * files directory; subfolders are not walked, and File.delete fails quietly on a folder that
     * is not empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String path = getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseApprovePhotosCache";
        File catchFileDir = new File(path);
        File[] subFiles = catchFileDir.listFiles();
        // 缓存目录不存在时 listFiles 返回 null
        if (subFiles == null) {
            return;
        }
        for (File item : subFiles) {
            item.delete();
        }
    }

    /**
     * 更新报销单详情对象
     */
    public void updateReimburseDetail(ReimburseTravelDetail reimburseTravelDetail) {
        // Replaces the held detail with the one a fragment passes in, then recomputes total and
        // page count on it. The tabs are not refreshed here; that is done by refreshFragment.
        this.reimburseTravelDetail = reimburseTravelDetail;
        calTotal();
        calDocs();
    }

    /**
     * Sums the fee strings of traffic, stay and other rows with BigDecimal, food row included, so
     * each fee must be numeric text. Starting from 0.00 keeps at least two decimals: fees 100,
     * 200.5 and 30 give "330.50".
     */
    private void calTotal() {
        BigDecimal total = new BigDecimal("0.00");
        //交通信息
        ArrayList<PaySubDetail> traffics = reimburseTravelDetail.getTraffics();
        if (traffics.size() != 0) {
            BigDecimal total_tra = new BigDecimal("0.00");
            for (int i = 0; i < traffics.size(); i++) {
                total_tra = total_tra.add(new BigDecimal(traffics.get(i).getFee()));
            }
            total = total.add(total_tra);
        }
        ArrayList<PaySubDetail> stays = reimburseTravelDetail.getStays();
        if (stays.size() != 0) {
            BigDecimal total_sta = new BigDecimal("0.00");
            for (int i = 0; i < stays.size(); i++) {
                total_sta = total_sta.add(new BigDecimal(stays.get(i).getFee()));
            }
            total = total.add(total_sta);
        }
        ArrayList<PaySubDetail> others = reimburseTravelDetail.getOthers();
        if (others.size() != 0) {
            BigDecimal total_oth = new BigDecimal("0.00");
            for (int i = 0; i < others.size(); i++) {
                total_oth = total_oth.add(new BigDecimal(others.get(i).getFee()));
            }
            total = total.add(total_oth);
        }
        reimburseTravelDetail.setTotal(String.valueOf(total));
    }

    /**
     * Adds up the page counts of all traffic, stay and other rows, food row included, and stores
     * the sum as text; rows of 2, 1 and 3 pages give "6".
     */
    private void calDocs() {
        int docs = 0;
        //交通信息
        ArrayList<PaySubDetail> traffics = reimburseTravelDetail.getTraffics();
        if (traffics.size() != 0) {
            int total_tra = 0;
            for (int i = 0; i < traffics.size(); i++) {
                total_tra = total_tra + traffics.get(i).getPages();
            }
            docs = docs + total_tra;
        }
        ArrayList<PaySubDetail> stays = reimburseTravelDetail.getStays();
        if (stays.size() != 0) {
            int total_sta = 0;
            for (int i = 0; i < stays.size(); i++) {
                total_sta = total_sta + stays.get(i).getPages();
            }
            docs = docs + total_sta;
        }
        ArrayList<PaySubDetail> others = reimburseTravelDetail.getOthers();
        if (others.size() != 0) {
            int total_oth = 0;
            for (int i = 0; i < others.size(); i++) {
                total_oth = total_oth + others.get(i).getPages();
            }
            docs = docs + total_oth;
        }
        reimburseTravelDetail.setTotalPages(String.valueOf(docs));
    }

    /**
     * 分发给各fragment，刷新表单
     *
     * @param b 是否同时刷新住宿信息和其他信息
     */
    public void refreshFragment(Boolean b) {
        // Uses each fragment's onActivityResult as a refresh hook, with result codes 1, 3 and 4
        // telling base info, stay and other apart and the detail in the "detail" extra. The
        // traffic tab is never refreshed from here.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("detail", reimburseTravelDetail);
        reimburseTravelBaseInfoFragment.onActivityResult(0, 1, resultIntent);
        if (b) {
            reimburseTravelStayFragment.onActivityResult(0, 3, resultIntent);
            reimburseTravelOtherFragment.onActivityResult(0, 4, resultIntent);
        }
    }

    /**
     * Only request code 7 with RESULT_OK is forwarded, and only to the base-info fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK) {
            reimburseTravelBaseInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
