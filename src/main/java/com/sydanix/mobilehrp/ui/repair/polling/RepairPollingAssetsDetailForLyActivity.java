/*
 * Loads one asset's maintenance record by its guids, shows it on two swipeable pages and posts the
 * user's answers back. The intent extras captured in onPreLoad feed the request parameters built
 * in getLoadConfig. onLoadFinish inflates the layout, wires the pager and buttons in init and
 * initViewPager, and hands the data object to initData. initData fills page 1, preselects the
 * group, state and time from cardMap, and builds one row per maintenance item; the widget each row
 * gets follows the shape of that item's baoyang_result text. Every row widget writes its answer
 * into the shared itemList, which the commit button reads back with the same branch order to build
 * formData, and HandleResponseListener closes the screen with result code 1 when the server
 * accepts it.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringtoMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairPollingAssetsDetailForLyActivity extends LoadingBaseActivity {
    // 巡检卡guid
    private String cardGuid;
    // 循环待维护guid
    private String inspectGuid;
    // 巡检类型
    private String type;
    // 巡检条目guid
    private String detailGuid;

    // 滑动切换的两个按钮
    private RadioButton rbPage1;
    private RadioButton rbPage2;

    // 底部按钮
    private LinearLayout llBottom1; // 下一步按钮
    /**
     * onPageSelected shows llBottom1 and hides llBottom2 on page 0, and does the reverse on page
     * 1, so each page shows only its own bottom bar.
     */
    private LinearLayout llBottom2; // 提交按钮
    private Button btnNext; // 下一步按钮
    private Button btnCommit;   // 提交按钮

    // viewpager、适配器
    private ViewPager vp;
    /**
     * Holds the two inflated pages in pager order: index 0 is the asset basics view and index 1 is
     * the maintenance form. MyPagerAdapter is built from this list.
     */
    private List<View> viewList;

    // 当前页下标
    private int index = 0;

    // 查询到的数据
    private String hbdwbh;
    /**
     * dwbh and hbdwbh are copied from cardMap in initData and are only echoed back unchanged in
     * formData at commit.
     */
    private String dwbh;

    // 资产基础信息
    private TextView tvPage1Id;     // 资产编码
    private TextView tvPage1Name;   // 资产名称
    private TextView tvPage1Money;  // 资产价值
    private TextView tvPage1Size;   // 资产规格
    private TextView tvPage1Place;  // 资产地点

    // 保养信息
    private TextView tvPage2Type;   // page2保养类型
    private Spinner spPage2Group;   // page2执行班组
    private EditText etPage2Time;   // page2保养时间
    private EditText etPage2Remark; // page2保养备注
    private ImageView imgvPage2Time;// page2保养时间图标
    private RadioGroup rgPage2State;// page2保养状态
    private LinearLayout llPage2Items;  // page2保养条目

    /**
     * Holds one {id, name} map per user from userList, in the same order as the spinner's string
     * array, so a spinner position indexes straight into this list to find the user id.
     */
    private ArrayList<Map<String,String>> groupList;
    /**
     * Holds one {id, name} map per state from baoyang_stateList. The state radio button at
     * position i reads entry i to set state.
     */
    private ArrayList<Map<String,String>> stateList;
    /**
     * Holds one map per maintenance item in response order, headers included. resultItem keeps the
     * server's format text, a non-empty isFirst marks a header, and result starts as a placeholder
     * that the row's widgets overwrite. Commit serializes only the non-header entries.
     */
    private ArrayList<Map<String,String>> itemList;

    // 提交数据
    private String state;   // 保养状态
    /**
     * Starts as cardMap's baoyang_time. It is replaced by the date dialog's OK button or, when
     * type is "0403", by the time field's text read at commit.
     */
    private String thisTime;   // 保养时间
    private String remark;  // 保养备注
    /**
     * Starts as cardMap's baoyang_manager. It is overwritten with the user id at the spinner's
     * position whenever the spinner reports a selection.
     */
    private String group;   // 保养班组
    private String item;    // 保养条目名

    /**
     * timeDialog replaces this with a fresh current-time instance on every call, and the picker
     * listeners move its year and month to compute day counts.
     */
    private Calendar c;

    private LoadingDialog loadingDialog;

    /**
     * month is zero-based like Calendar.MONTH and doubles as the month picker index. day is
     * 1-based, so the day picker index is always day minus one.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Holds 101 year labels centred on the current year, with index 50 the current year. The OK
     * button maps a picker index back through this array.
     */
    private String[] years;
    /**
     * Holds zero-padded labels indexed 0 to 11, matching Calendar.MONTH, so a picker value can go
     * straight into Calendar.set and its label can be read back by the same index.
     */
    private String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    private String[] days;
    /**
     * Holds the number of days in the month the calendar currently points at; days always has
     * exactly this many entries.
     */
    private int maxDay;

    /**
     * getLoadConfig and page2Init read these four fields, so they must be set here first. A
     * missing extra leaves its field null.
     */
    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        cardGuid = getIntent().getStringExtra("cardGuid");
        inspectGuid = getIntent().getStringExtra("inspectGuid");
        type = getIntent().getStringExtra("type");
        detailGuid = getIntent().getStringExtra("detailGuid");
    }

    /**
     * Builds the detail query from the guids captured in onPreLoad plus the login credentials and
     * organisation from LoginMessage. type is not sent; it only steers how the form is laid out
     * and is sent back at commit.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map<String,Object> param = new HashMap<>();
        param.put("cardGuid",cardGuid);         // 巡检卡guid
        param.put("inspectGuid",inspectGuid);   // 循环待维护guid
        param.put("detailGuid",detailGuid);   // 循环待维护明细guid
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());

        return new LoadConfig(getString(R.string.polling_detail), "",
                AppConfig.NetWork.URI_GET_REPAIR_POLLING_DETAIL_FOR_LY, param);
    }

    /**
     * Layout inflation, view lookup and pager setup must all finish before initData runs, because
     * initData writes straight into the page views cached by page1Init and page2Init and into the
     * lists created in init.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) {
        setContentView(R.layout.activity_repair_polling_assets_detail_for_ly);
        // Sets the page-0 title 200 ms later through a Handler on the main thread. onPageSelected
        // switches the title between the two page titles after that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setLeftTitle(getString(R.string.polling_detail)+"-资产基础信息");
            }
        },200);
        init();
        initViewPager();

        // A response with success false only shows msg and leaves the form empty. A JSONException
        // anywhere in this block is printed, and the screen stays as built so far.
        try {
            Boolean b = result.getBoolean("success");
            String m = result.getString("msg");

            if(b){
                JSONObject data = result.getJSONObject("data");
                initData(data);
            }else {
                Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the three backing lists and the loading dialog, finds the pager and bottom bar
     * views, and attaches the tab and button listeners. It must run before initViewPager, which
     * uses vp, and before initData, which fills the lists.
     */
    private void init(){
        groupList = new ArrayList<>();
        stateList = new ArrayList<>();
        itemList = new ArrayList<>();

        loadingDialog = new LoadingDialog(this);

        // 滑动切换的两个按钮
        rbPage1 = (RadioButton) findViewById(R.id.rb_repair_polling_assets_detail_for_ly_page1);
        rbPage2 = (RadioButton) findViewById(R.id.rb_repair_polling_assets_detail_for_ly_page2);

        vp = (ViewPager) findViewById(R.id.vp_repair_polling_assets_detail_for_ly);

        // 底部按钮
        btnCommit = (Button) findViewById(R.id.btn_repair_polling_assets_detail_for_ly_commit);
        btnNext = (Button) findViewById(R.id.btn_repair_polling_assets_detail_for_ly_next);
        llBottom1 = (LinearLayout) findViewById(R.id.ll_repair_polling_assets_detail_for_ly_bottom1);
        llBottom2 = (LinearLayout) findViewById(R.id.ll_repair_polling_assets_detail_for_ly_bottom2);

        // The two tab buttons only move the pager. onPageSelected sets their checked state back,
        // so the tabs and the pager stay in step whether the user taps or swipes.
        rbPage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(0);
            }
        });
        rbPage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });

        // Only advances from page 0; a tap on page 1 does nothing.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vp.getCurrentItem() == 0){
                    vp.setCurrentItem(1);
                }
            }
        });

        // Builds formData from the header fields and itemList at tap time, so the values the row
        // widgets last wrote into each item's result are the ones sent.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交数据
                try {
                    // item is cleared on every tap, so repeated commits rebuild the id list
                    // instead of extending it. remark takes the current text of the remark field.
                    remark = String.valueOf(etPage2Remark.getText());
                    item = "";
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("card_guid",cardGuid);
                    jsonObject.put("inspect_guid",inspectGuid);
                    jsonObject.put("hbdwbh",hbdwbh);
                    jsonObject.put("dwbh",dwbh);
                    // For type "0403" the time field has no date dialog, so its text is taken as
                    // typed. For other types, thisTime already holds the initial value or the
                    // dialog's last choice.
                    if("0403".equals(type)){
                        thisTime = String.valueOf(etPage2Time.getText());
                    }
                    jsonObject.put("baoyang_time",thisTime);
                    jsonObject.put("baoyang_state",state);
                    jsonObject.put("baoyang_remark",remark);
                    jsonObject.put("baoyang_manager",group);
                    jsonObject.put("baoyang_type",type);
                    // Walks itemList in response order and skips headers. The branch order here
                    // must mirror initData's, because the same resultItem text decided which
                    // widget wrote the result string.
                    for(int i=0; i<itemList.size(); i++){
                        String id =String.valueOf(itemList.get(i).get("id"));
                        String result = String.valueOf(itemList.get(i).get("result"));
                        // This local remark shadows the remark field for the rest of the loop;
                        // baoyang_remark above was already written from the field.
                        String remark = String.valueOf(itemList.get(i).get("remark"));
                        String resultItem = String.valueOf(itemList.get(i).get("resultItem"));
                        String isFirst = String.valueOf(itemList.get(i).get("isFirst"));
                        // Only items with an empty isFirst are sent, so header rows never appear
                        // in baoyang_item or in the per-item keys. Example: items 5 and 7 give
                        // item "5,7".
                        if("".equals(isFirst)){
                            if("".equals(item)){
                                item = id;
                            }else {
                                item = item + "," + id;
                            }

                            // Yes/no rows store "yes" or "no", which is sent as "<id>_<result>".
                            // Example: id 5 with "no" gives key 5_baoyangitemyesno and value 5_no.
                            if(resultItem.contains("/") || "".equals(resultItem)){
                                jsonObject.put(id+"_baoyangitemyesno",id+"_"+result);
                            }else if(resultItem.contains("_")){
                                Map<String,String> map = StringtoMap.splitStringtoMap(result);
                                String mdf = String.valueOf(map.get("MDF"));
                                String ldf = String.valueOf(map.get("LDF"));
                                jsonObject.put(id+"_baoyangitemyesno_MDF",mdf);
                                jsonObject.put(id+"_baoyangitemyesno_LDF",ldf);
                            }else if(resultItem.contains("DBF")){
                                Map<String,String> map = StringtoMap.splitStringtoMap(result);
                                String dbf = String.valueOf(map.get("DBF"));
                                jsonObject.put(id+"_baoyangitemyesno_DBF",dbf);
                            }else if(resultItem.contains("周期")){
                                jsonObject.put(id+"_baoyangitemyesno_period",result);
                            }
                            // A resultItem that matches none of the four shapes still sends its
                            // remark key but no result key.
                            jsonObject.put(id+"_baoyangremak",remark);
                        }
                    }
                    // item is empty when itemList has no non-header entries.
                    jsonObject.put("baoyang_item",item);

                    Map<String,Object> param = new HashMap<>();
                    // saveSubmit is sent as 0, together with the JSON text of the form and the
                    // same login fields the detail request uses.
                    param.put("saveSubmit", 0);
                    param.put("formData", String.valueOf(jsonObject));
                    param.put("hrpId", LoginMessage.getUserId());
                    param.put("hrpPwd", LoginMessage.getUserPwd());
                    param.put("hrpUnitId", LoginMessage.getUserUnitId());
                    param.put("authDate", getDate());
                    param.put("orgNo", LoginMessage.getOrgNo());

                    // The request is queued through Netroid, and HandleResponseListener handles
                    // the loading dialog and decides whether the screen closes.
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_POLLING_HANDLE_FOR_LY,
                            param, new HandleResponseListener()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Inflates both pages without a parent, caches their views in page1Init and page2Init, and
     * then hands them to the adapter. The page-change listener keeps the bottom bars, tab buttons,
     * title and index in step with the visible page.
     */
    private void initViewPager(){
        viewList = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        View page1 = inflater.inflate(R.layout.repair_polling_assets_detail_for_ly_page1,null);
        View page2 = inflater.inflate(R.layout.repair_polling_assets_detail_for_ly_page2,null);

        viewList.add(page1);
        viewList.add(page2);

        page1Init(page1);
        page2Init(page2);

        vp.setAdapter(new MyPagerAdapter(viewList));
        vp.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so the initial position never passes
        // through onPageSelected. The layout's own visibility and checked state apply until the
        // first page change.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage1.setChecked(true);
                        setLeftTitle(getString(R.string.polling_detail)+"-资产基础信息");
                        break;
                    case 1:
                        llBottom1.setVisibility(View.GONE);
                        llBottom2.setVisibility(View.VISIBLE);
                        rbPage2.setChecked(true);
                        setLeftTitle(getString(R.string.polling_detail)+"-保养信息");
                        break;
                    default:
                        break;
                }
                // onKeyDown reads index to decide whether back closes the screen or returns to
                // page 0.
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only caches the page-1 text views; initData fills them once the response is parsed.
     */
    private void page1Init(View v){
        tvPage1Id = (TextView) v.findViewById(R.id.tv_repair_polling_assets_detail_for_ly_page1_id);
        tvPage1Name = (TextView) v.findViewById(R.id.tv_repair_polling_assets_detail_for_ly_page1_name);
        tvPage1Money = (TextView) v.findViewById(R.id.tv_repair_polling_assets_detail_for_ly_page1_money);
        tvPage1Size = (TextView) v.findViewById(R.id.tv_repair_polling_assets_detail_for_ly_page1_size);
        tvPage1Place = (TextView) v.findViewById(R.id.tv_repair_polling_assets_detail_for_ly_page1_place);

    }

    /**
     * Caches the page-2 widgets and decides how the time field is edited. That choice depends on
     * type, so onPreLoad must already have set it.
     */
    private void page2Init(View v){
        tvPage2Type = (TextView) v.findViewById(R.id.tv_repair_polling_assets_detail_for_ly_page2_type);
        spPage2Group = (Spinner) v.findViewById(R.id.sp_repair_polling_assets_detail_for_ly_page2_group);
        etPage2Time = (EditText) v.findViewById(R.id.et_repair_polling_assets_detail_for_ly_page2_time);
        etPage2Remark = (EditText) v.findViewById(R.id.et_repair_polling_assets_detail_for_ly_page2_remark);
        llPage2Items = (LinearLayout) v.findViewById(R.id.ll_repair_polling_assets_detail_for_ly_page2_items);
        rgPage2State = (RadioGroup) v.findViewById(R.id.rg_repair_polling_assets_detail_for_ly_page2_state);
        imgvPage2Time = (ImageView) v.findViewById(R.id.imgv_repair_polling_assets_detail_for_ly_page2_time);

        // 整个ScrollView的触摸事件
        ScrollView sv = (ScrollView) v.findViewById(R.id.sv_repair_polling_assets_detail_for_ly_page2);
        // Any touch on the form's scroll view hides the soft keyboard when some view has focus.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                //隐藏软键盘
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);

                }
                // Returning false leaves the touch unconsumed, so the ScrollView still handles it
                // and scrolls.
                return false;
            }
        });

        // For type "0403" the date icon is hidden and the field gets no click listener. For any
        // other type, a tap on the field opens timeDialog.
        if("0403".equals(type)){
            imgvPage2Time.setVisibility(View.GONE);
        }else {
            etPage2Time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog();
                }
            });
            imgvPage2Time.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Turns "id_value,id_value" into maps with keys "id" and "value". Example:
     * "5_yes,7_MDF1.2_LDF3" gives {5, yes} and {7, MDF1.2_LDF3}. Entries without "_", such as an
     * empty input string, are skipped.
     */
    private ArrayList<Map<String,String>> dealYesNo(String obj){
        String[] objs = obj.split(",");
        ArrayList<Map<String,String>> list = new ArrayList<>();
        for (int j=0; j<objs.length; j++){
            // Limit 2 keeps everything after the first underscore as value. An id listed twice
            // yields two maps, and initData's lookup stops at the first match.
            String[] s = objs[j].split("_",2);
            if(s.length < 2){
                continue;
            }
            Map<String,String> map = new HashMap<>();
            map.put("id",s[0]);
            map.put("value",s[1]);
            list.add(map);
        }
        return list;
    }

    /**
     * Fills both pages from data. cardMap supplies the asset fields and the prefilled answers,
     * userList the group spinner, baoyang_typeList the type label, baoyang_stateList the state
     * buttons, and baoyang_itemList the item rows. A missing key throws JSONException, which is
     * printed and stops the build at that point, leaving later sections empty.
     */
    private void initData(JSONObject data){
        try {
            JSONObject cardMap = data.getJSONObject("cardMap");
            hbdwbh = cardMap.getString("hbdwbh");
            dwbh = cardMap.getString("dwbh");
            // 默认带入的保养信息
            thisTime = cardMap.getString("baoyang_time");
            // thisTime above and these values are what gets submitted if the user changes nothing.
            // The spinner and state buttons built below may overwrite group and state as they are
            // set up.
            state = cardMap.getString("baoyang_state");
            group = cardMap.getString("baoyang_manager");
            remark = cardMap.getString("baoyang_remark");

            String zicbh = cardMap.getString("zicbh");
            String zicmc = cardMap.getString("zicmc");
            String zicjz = cardMap.getString("zicjz");
            String zicgg = cardMap.getString("zicgg");
            String cunfdd = cardMap.getString("cunfdd");

            tvPage1Id.setText(zicbh);
            tvPage1Name.setText(zicmc);
            tvPage1Money.setText(MoneyUtil.getMoneyWith2Decimal(zicjz));
            tvPage1Size.setText(zicgg);
            tvPage1Place.setText(cunfdd);

            String time = cardMap.getString("baoyang_time");
            String baoyangType = cardMap.getString("baoyang_type");
            String baoyangState = cardMap.getString("baoyang_state");
            String baoyangManager = cardMap.getString("baoyang_manager");
            String baoyangRemark = cardMap.getString("baoyang_remark");

            // Holds the prefilled per-item answers, looked up by item id when each row is built.
            // An empty or unsplittable string just yields no prefill.
            ArrayList<Map<String,String>> yesnoList = dealYesNo(cardMap.getString("baoyangitemyesnos"));
            etPage2Time.setText(time);
            etPage2Remark.setText(baoyangRemark);


            // stUser and groupList are filled in the same loop order, so a spinner position maps
            // to the matching user id.
            JSONArray userList = data.getJSONArray("userList");
            String[] stUser = new String[userList.length()];

            int ii = 0;
            for(int i=0; i<userList.length(); i++){
                JSONObject obj = userList.getJSONObject(i);
                String id = obj.getString("userid");
                String name = obj.getString("truename");

                stUser[i] = name;

                Map<String,String> map = new HashMap<>();
                map.put("id",id);
                map.put("name",name);
                groupList.add(map);

                // If several users match, the last one wins. If none does, ii stays 0 and the
                // first user is preselected.
                if(id.equals(baoyangManager)){
                    // 如果id等于默认带入的班长
                    ii = i;
                }

            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(RepairPollingAssetsDetailForLyActivity.this,
                    R.layout.sp_repair_accept_page2_repair_person, stUser);
            adapter.setDropDownViewResource(R.layout.sp_repair_accept_page2_repair_person);
            spPage2Group.setAdapter(adapter);
            // Preselecting ii restores the default manager. The listener attached next writes the
            // selected user's id into group.
            spPage2Group.setSelection(ii);
            spPage2Group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    group = String.valueOf(groupList.get(position).get("id"));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Only the label is looked up here, and commit sends the type extra instead. When no
            // code matches, the label keeps its layout text.
            JSONArray baoyang_typeList = data.getJSONArray("baoyang_typeList");
            for(int i=0; i<baoyang_typeList.length(); i++){
                JSONObject obj = baoyang_typeList.getJSONObject(i);
                String id = obj.getString("setting_code");
                String name = obj.getString("setting_value");

                if(id.equals(baoyangType)){
                    tvPage2Type.setText(name);
                }
            }

            // Each state becomes a RadioButton added to rgPage2State, which keeps the buttons
            // mutually exclusive. The radio id is the list position, and pos is captured per
            // iteration so each click reads its own stateList entry.
            JSONArray baoyang_stateList = data.getJSONArray("baoyang_stateList");
            for(int i=0; i<baoyang_stateList.length(); i++){
                final int pos = i;
                JSONObject obj = baoyang_stateList.getJSONObject(i);
                String id = obj.getString("setting_code");
                String name = obj.getString("setting_value");

                Map<String,String> map = new HashMap<>();
                map.put("id",id);
                map.put("name",name);
                stateList.add(map);

                RadioGroup.LayoutParams rgparam = new RadioGroup.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,1);

                // 创建RadioButton
                Drawable drawable = getResources().getDrawable(R.drawable.rb_performance_record_search);
                RadioButton rbs = new RadioButton(this);
                rbs.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                rbs.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.distance_5dp));
                rbs.setText(name);
                rbs.setTextColor(getResources().getColor(R.color.main_text));
                rbs.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                rbs.setButtonDrawable(new BitmapDrawable((Bitmap) null)); // 隐藏RadioButton
                rbs.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_1dp),
                        getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp),
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp)); // 设置文字距离按钮四周的距离
                rbs.setId(i);
                rbs.setLayoutParams(rgparam);
                rbs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        state = String.valueOf(stateList.get(pos).get("id"));
                    }
                });

                // performClick checks the matching button and runs its listener, so state is set
                // from stateList just as a user tap would set it. RadioGroup records a child that
                // is already checked when it is added below.
                if(id.equals(baoyangState)){
                    rbs.performClick();
                }

                rgPage2State.addView(rbs);
            }

            // firstTime marks that no header has been drawn yet. firstId holds the most recent
            // header's id, which decides where dividers go.
            Boolean firstTime = true;
            String firstId = "";
            JSONArray baoyang_itemList = data.getJSONArray("baoyang_itemList");
            for(int i=0; i<baoyang_itemList.length(); i++){

                JSONObject obj = baoyang_itemList.getJSONObject(i);
                String id = obj.getString("item_id");
                String name = obj.getString("item_name");
                String result = "";
                // A null baoyang_result leaves result empty, which later selects the default
                // yes/no pair.
                if(!obj.isNull("baoyang_result")){

                    // Every backslash is removed after reading, so the text a\/b becomes a/b and
                    // the "/" test below sees the separator.
                    result = obj.getString("baoyang_result");
                    // 处理字符串(去除\)
                    result = result.replaceAll("\\\\","");
                }
                String is_first = "";
                // A missing is_first is treated like an empty one, so the item becomes an
                // answerable row rather than a header.
                if(obj.has("is_first")){
                    is_first = obj.getString("is_first");
                }

                /**
                 * result存放最后调用接口提交的数据
                 * resultItem为接口数据
                 */
                Map<String,String> map = new HashMap<>();
                map.put("id",id);
                map.put("name",name);
                // result is set to an empty string here and given a branch-specific default below.
                // resultItem keeps the cleaned format text that commit uses to pick the output
                // keys.
                map.put("result","");
                map.put("remark","");
                map.put("resultItem",result);
                map.put("isFirst",is_first);
                itemList.add(map);

                String stringIn = "";
                // Finds this item's prefilled answer. stringIn stays empty when none exists, and
                // the widgets then keep their defaults.
                for(int j=0; j<yesnoList.size(); j++){
                    if(id.equals(yesnoList.get(j).get("id"))){
                        stringIn = yesnoList.get(j).get("value");
                        break;
                    }
                }

                LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llparam.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.distance_3dp),
                        0,getResources().getDimensionPixelOffset(R.dimen.distance_3dp));

                LinearLayout.LayoutParams wwllparam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // paramImg参数
                LinearLayout.LayoutParams paramImg = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelOffset(R.dimen.distance_1dp));
                // param2参数
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // param3参数
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1);

                // shortParam参数
                LinearLayout.LayoutParams shortParamX = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1.8f);
                shortParamX.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                        0,0,0);

                // shortParam参数
                LinearLayout.LayoutParams shortParamY = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1);

                // param4参数
                LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                param4.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                        0,0,0);

                LinearLayout.LayoutParams shortParamZ = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                shortParamZ.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                        0,0,0);

                // 判断是否是分组标题
                if(!"".equals(is_first)){
                    // 不是第一个标题时先添加分割线
                    if(!firstTime){
                        // Every header after the first is preceded by a divider. The header itself
                        // is plain text with no input, and its map keeps an empty result.
                        ImageView img = new ImageView(RepairPollingAssetsDetailForLyActivity.this);
                        img.setLayoutParams(paramImg);
                        img.setBackgroundResource(R.color.zcpd_list_divider);
                        llPage2Items.addView(img);
                    }

                    TextView tv = new TextView(RepairPollingAssetsDetailForLyActivity.this);
                    tv.setLayoutParams(wwllparam);
                    tv.setText(name);
                    tv.setTextColor(getResources().getColor(R.color.main_text));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_32px));

                    llPage2Items.addView(tv);

                    firstTime = false;  // 将第一次运行标志改为false
                    // Later rows whose id starts with this header id are drawn without a divider,
                    // as this header's children.
                    firstId = id;
                }else {
                    // 创建并添加一个布局
                    final LinearLayout ll2 = new LinearLayout(RepairPollingAssetsDetailForLyActivity.this);
                    // Each answerable row is ll2, which is vertical with the name above ll3. ll3
                    // wraps ll4, which holds the input widgets chosen by the shape of result.
                    ll2.setOrientation(LinearLayout.VERTICAL);
                    ll2.setLayoutParams(llparam);

                    TextView tv = new TextView(RepairPollingAssetsDetailForLyActivity.this);
                    tv.setTextColor(getResources().getColor(R.color.main_text));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                    tv.setLayoutParams(param2);
                    tv.setText(name);
                    ll2.addView(tv);

                    LinearLayout ll3 = new LinearLayout(RepairPollingAssetsDetailForLyActivity.this);
                    ll3.setOrientation(LinearLayout.HORIZONTAL);
                    ll3.setGravity(Gravity.CENTER_VERTICAL);
                    ll3.setLayoutParams(param2);

                    // 将此条数据的布局放置在一个LinearLayout里
                    final LinearLayout ll4 = new LinearLayout(RepairPollingAssetsDetailForLyActivity.this);
                    ll4.setOrientation(LinearLayout.HORIZONTAL);
                    ll4.setGravity(Gravity.CENTER_VERTICAL);
                    ll4.setLayoutParams(shortParamX);

                    // 分割result
                    String[] results = {"",""};
                    // The shape checks run in this order, so a format containing "/" always
                    // becomes a yes/no pair even if it also holds "_" or "DBF". Commit uses the
                    // same order.
                    if(result.contains("/") || "".equals(result)){
                        // 显示两个按钮
                        if(result.contains("/")){
                            // Example: "A/B" labels the buttons A and B. Only the first two parts
                            // are used.
                            results = result.split("/");
                        }else {
                            // An empty format falls back to the two default labels.
                            results[0] = "正常";
                            results[1] = "异常";
                        }

                        // 添加第一个按钮
                        Drawable drawable1 = getResources().getDrawable(R.drawable.rb_performance_record_search);
                        final RadioButton rb1 = new RadioButton(RepairPollingAssetsDetailForLyActivity.this);
                        rb1.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                        rb1.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
                        rb1.setText(results[0]);
                        rb1.setTextColor(getResources().getColor(R.color.main_text));
                        rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        rb1.setButtonDrawable(new BitmapDrawable((Bitmap) null)); // 隐藏RadioButton样式
                        rb1.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_1dp),
                                0,0,0); // 设置文字距离按钮四周的距离
                        rb1.setId(R.id.repair_polling_assets_detail_for_ly_page2_rb1);
                        rb1.setLayoutParams(param3);
                        ll4.addView(rb1);

                        Drawable drawable2 = getResources().getDrawable(R.drawable.rb_performance_record_search);
                        final  RadioButton rb2 = new RadioButton(RepairPollingAssetsDetailForLyActivity.this);
                        rb2.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
                        rb2.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
                        rb2.setText(results[1]);
                        rb2.setTextColor(getResources().getColor(R.color.main_text));
                        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        rb2.setButtonDrawable(new BitmapDrawable((Bitmap) null)); // 隐藏RadioButton样式
                        rb2.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_1dp),
                                0,0,0); // 设置文字距离按钮四周的距离
                        rb2.setId(R.id.repair_polling_assets_detail_for_ly_page2_rb2);
                        rb2.setLayoutParams(param4);
                        ll4.addView(rb2);

                        // The first button starts checked and result starts as "yes", so an
                        // untouched row submits yes.
                        rb1.setChecked(true);
                        rb2.setChecked(false);
                        itemList.get(i).put("result","yes");

                        final int pos = i;
                        // The two buttons sit in a LinearLayout, not a RadioGroup, so these
                        // listeners keep them exclusive by hand and record "yes" or "no" at this
                        // item's index.
                        rb1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rb1.setChecked(true);
                                rb2.setChecked(false);
                                itemList.get(pos).put("result","yes");
                            }
                        });
                        rb2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rb1.setChecked(false);
                                rb2.setChecked(true);
                                itemList.get(pos).put("result","no");
                            }
                        });

                        // Only an exact "yes" prefill selects the first button; any other value
                        // containing "yes" or "no", such as "no", selects the second. performClick
                        // runs the listeners above, so result follows the prefill.
                        if(stringIn.contains("yes") || stringIn.contains("no")){
                            if ("yes".equals(stringIn)){
                                rb1.performClick();
                            }else {
                                rb2.performClick();
                            }
                        }

                    }else if(result.contains("_")){
                        // 显示两个输入框
                        final String[] sts = result.split("_");

                        // mdf名字
                        TextView tv1 = new TextView(RepairPollingAssetsDetailForLyActivity.this);
                        tv1.setTextColor(getResources().getColor(R.color.main_text));
                        tv1.setText("MDF：");
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        tv1.setLayoutParams(wwllparam);
                        ll4.addView(tv1);
                        /**
                         * edittext
                         */
                        final EditText et1 = new EditText(RepairPollingAssetsDetailForLyActivity.this);
                        et1.setGravity(Gravity.CENTER_VERTICAL);
                        et1.setTextColor(getResources().getColor(R.color.main_text));
                        et1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        et1.setSingleLine(true);
                        et1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_zcpd_title_search));
                        et1.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                                0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp)); // 设置文字距离输入框的距离
                        et1.setLayoutParams(shortParamY);
                        // The format's two parts split on "_" become the input hints. Example:
                        // "x_y" gives the hint x in the MDF field and y in the LDF field.
                        et1.setHint(sts[0]);
                        ll4.addView(et1);

                        // ldf名字
                        TextView tv2 = new TextView(RepairPollingAssetsDetailForLyActivity.this);
                        tv2.setTextColor(getResources().getColor(R.color.main_text));
                        tv2.setText("LDF：");
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        tv2.setLayoutParams(wwllparam);
                        ll4.addView(tv2);

                        /**
                         * edittext
                         */
                        final EditText et2 = new EditText(RepairPollingAssetsDetailForLyActivity.this);
                        et2.setGravity(Gravity.CENTER_VERTICAL);
                        et2.setTextColor(getResources().getColor(R.color.main_text));
                        et2.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        et2.setSingleLine(true);
                        et2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_zcpd_title_search));
                        et2.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                                0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp)); // 设置文字距离输入框的距离
                        et2.setLayoutParams(shortParamZ);
                        et2.setHint(sts[1]);
                        ll4.addView(et2);

                        final int pos = i;
                        // The default "MDF:,LDF:" is sent when neither field is edited. Each
                        // watcher rebuilds the whole string from both fields, reading the other
                        // field's current text.
                        itemList.get(i).put("result","MDF:,LDF:");
                        et1.addTextChangedListener(new TextWatcher() {      // 对第一个输入框添加文字变化监听

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String s1 = String.valueOf(s);
                                itemList.get(pos).put("result","MDF:"+s1+",LDF:"+et2.getText());
                            }
                        });
                        et2.addTextChangedListener(new TextWatcher() {      // 对第二个输入框添加文字变化监听

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String s2 = String.valueOf(s);
                                itemList.get(pos).put("result","MDF:"+et1.getText()+",LDF:"+s2);
                            }
                        });

                        // Example: the prefill "MDF1.2_LDF3" splits into "MDF1.2" and "LDF3", and
                        // taking everything after the first F gives 1.2 and 3. Setting et1 fires
                        // its watcher first, giving "MDF:1.2,LDF:", and setting et2 then completes
                        // it to "MDF:1.2,LDF:3".
                        if(stringIn.contains("MDF") || stringIn.contains("LDF")){
                            String[] s = stringIn.split("_");
                            String st1 = s[0].substring(s[0].indexOf("F")+1,s[0].length());
                            String st2 = s[1].substring(s[1].indexOf("F")+1,s[1].length());
                            et1.setText(st1);
                            et2.setText(st2);
                        }

                    }else if(result.contains("DBF")){
                        // 显示一个输入框
                        final String s = "DBF";
                        // Both hint slots hold DBF, and only results[0] is used, as the field's
                        // hint.
                        results[0] = s;
                        results[1] = s;

                        TextView tv1 = new TextView(RepairPollingAssetsDetailForLyActivity.this);
                        tv1.setTextColor(getResources().getColor(R.color.main_text));
                        tv1.setText(s+"：");
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        tv1.setLayoutParams(wwllparam);
                        ll4.addView(tv1);

                        /**
                         * edittext
                         */
                        final EditText et1 = new EditText(RepairPollingAssetsDetailForLyActivity.this);
                        et1.setGravity(Gravity.CENTER_VERTICAL);
                        et1.setTextColor(getResources().getColor(R.color.main_text));
                        et1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        et1.setSingleLine(true);
                        et1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_zcpd_title_search));
                        et1.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                                0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp)); // 设置文字距离输入框的距离
                        et1.setLayoutParams(param3);
                        et1.setHint(results[0]);
                        ll4.addView(et1);

                        final int pos = i;
                        // The default "DBF:" is sent if the field stays untouched. The watcher
                        // replaces it with "DBF:" plus the current text.
                        itemList.get(i).put("result","DBF:");
                        et1.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String s1 = String.valueOf(s);
                                itemList.get(pos).put("result","DBF:"+s1);
                            }
                        });

                        // Example: the prefill "DBF5" gives 5 after the first F. Setting the text
                        // runs the watcher, so result becomes "DBF:5".
                        if(stringIn.contains(s)){
                            et1.setText(stringIn.substring(stringIn.indexOf("F")+1,stringIn.length()));
                        }

                    }else if(result.contains("周期")){
                        // 显示一个输入框
                        final String s = "周期";

                        final EditText et1 = new EditText(RepairPollingAssetsDetailForLyActivity.this);
                        et1.setGravity(Gravity.CENTER_VERTICAL);
                        et1.setTextColor(getResources().getColor(R.color.main_text));
                        et1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_30px));
                        et1.setSingleLine(true);
                        et1.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_zcpd_title_search));
                        et1.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                                0,getResources().getDimensionPixelOffset(R.dimen.distance_5dp)); // 设置文字距离输入框的距离
                        et1.setLayoutParams(param3);
                        et1.setHint(s);
                        // The field cannot take focus or typing. A tap opens periodDialog, which
                        // writes both the field and this item's result.
                        et1.setFocusable(false);
                        et1.setFocusableInTouchMode(false);
                        ll4.addView(et1);

                        final int pos = i;
                        et1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                periodDialog(pos,et1);
                            }
                        });
                        // The placeholder equals what periodDialog produces when all five inputs
                        // are empty.
                        itemList.get(i).put("result","月周天时分");


                        // A prefill containing period has that word and all spaces removed, and
                        // the rest is used as it is. result is set directly because this field has
                        // no text watcher.
                        if(stringIn.contains("period")){
                            String sss = stringIn.replace("period","");
                            String ss = sss.replaceAll(" ","");
                            et1.setText(ss);
                            itemList.get(i).put("result",ss);
                        }
                    }

                    ll3.addView(ll4);
                    ll2.addView(ll3);

                    // firstId starts empty and every id starts with "", so rows before the first
                    // header get no divider. After a header, only rows whose id does not start
                    // with that header's id get one.
                    if(!id.startsWith(firstId)){
                        // 添加分割线
                        ImageView img = new ImageView(RepairPollingAssetsDetailForLyActivity.this);
                        img.setLayoutParams(paramImg);
                        img.setBackgroundResource(R.color.zcpd_list_divider);
                        llPage2Items.addView(img);
                    }

                    llPage2Items.addView(ll2);


                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 日期选择
    private void timeDialog(){
        // Builds a year/month/day picker dialog that starts at the current date. Its OK button
        // writes a year-MM-dd string into the time field and into thisTime; cancel leaves both as
        // they were.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repair_polling_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择保养时间");

        // Every open starts from today rather than from the text already in the time field.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 年
        final NumberPicker npYear = (NumberPicker) view.findViewById(R.id.np_repair_polling_year);

        // 左右两边各减50年（下标从0开始）
        years = new String[101];
        // Index i shows the current year minus 50 plus i, so indices 0 to 100 cover fifty years
        // either side.
        for (int i=0; i<101; i++){
            years[i] = String.valueOf(year-50+i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length-1);
        npYear.setValue(50);
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 月
        final NumberPicker npMonth = (NumberPicker) view.findViewById(R.id.np_repair_polling_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length-1);
        // Calendar.MONTH is zero-based, so it is already the right index into months.
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 日
        final NumberPicker npDay = (NumberPicker) view.findViewById(R.id.np_repair_polling_day);
        // Day labels are zero-padded: index 0 shows 01, index 8 shows 09 and index 9 shows 10.
        days = new String[maxDay];
        for (int i=0; i<maxDay; i++){
            if(i<9){
                days[i] = "0"+(i+1);;
            }else {
                days[i] = String.valueOf(i+1);
            }
        }
        npDay.setDisplayedValues(days);
        npDay.setMinValue(0);
        npDay.setMaxValue(days.length-1);
        npDay.setValue(day-1);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing only the year can change February's length, so the day labels are
                // rebuilt for the calendar's current month in the new year.
                c.set(Calendar.YEAR,Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i=0; i<maxDay; i++){
                    if(i<9){
                        days[i] = "0"+(i+1);;
                    }else {
                        days[i] = String.valueOf(i+1);
                    }
                }
                // The displayed array must always cover the picker's whole range. When the month
                // grows, the new labels go in before the larger max; when it shrinks, the max
                // drops first.
                if(days.length-1 > npDay.getMaxValue()){
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length - 1);
                }else {
                    npDay.setMaxValue(days.length - 1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                // Clamps the chosen day to the new month length, keeping day and the picker index
                // in step. Example: day 31 becomes 30 when April is chosen.
                if(day > maxDay){
                    npDay.setValue(maxDay-1);
                    day = maxDay;
                }else {
                    npDay.setValue(day-1);
                }
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Day is set to 1 before the month so the lenient Calendar cannot roll over.
                // Without it, the 31st moved into a 30-day month would spill into the next month
                // and change the month read back just below.
                c.set(Calendar.DAY_OF_MONTH,1);
                c.set(Calendar.MONTH,newVal);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i=0; i<maxDay; i++){
                    if(i<9){
                        days[i] = "0"+(i+1);;
                    }else {
                        days[i] = String.valueOf(i+1);
                    }
                }
                if(days.length-1 > npDay.getMaxValue()){
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length - 1);
                }else {
                    npDay.setMaxValue(days.length - 1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                if(day > maxDay){
                    npDay.setValue(maxDay-1);
                    day = maxDay;
                }else {
                    npDay.setValue(day-1);
                }
            }
        });
        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Picker index 0 is day 1.
                day = newVal+1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the label at each picker's index, so after the year label, month index 2
                // and day index 4 give -03-05.
                String time = years[npYear.getValue()]+"-"+months[npMonth.getValue()]+"-"+days[npDay.getValue()];
                etPage2Time.setText(time);
                thisTime = time;
                dialog.dismiss();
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

    // 周期输入
    private void periodDialog(final int position, final EditText et){
        // Collects five free-text parts and joins them with unit characters. OK writes the text
        // into the row's field and into itemList at position; cancel changes nothing.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repair_polling_detail_period, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择周期");

        final EditText month = (EditText) view.findViewById(R.id.et_dialog_repair_polling_detail_period_month);
        final EditText week = (EditText) view.findViewById(R.id.et_dialog_repair_polling_detail_period_week);
        final EditText day = (EditText) view.findViewById(R.id.et_dialog_repair_polling_detail_period_day);
        final EditText hour = (EditText) view.findViewById(R.id.et_dialog_repair_polling_detail_period_hour);
        final EditText minute = (EditText) view.findViewById(R.id.et_dialog_repair_polling_detail_period_minute);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String st1 = String.valueOf(month.getText());
                String st2 = String.valueOf(week.getText());
                String st3 = String.valueOf(day.getText());
                String st4 = String.valueOf(hour.getText());
                String st5 = String.valueOf(minute.getText());

                // Empty inputs leave only the unit characters, so entering month 1 alone gives
                // "1月周天时分". No check is made that the parts are numbers.
                String st = st1+"月"+st2+"周"+st3+"天"+st4+"时"+st5+"分";
                et.setText(st);
                // The result is read back from the field just set, so itemList holds exactly the
                // displayed text.
                itemList.get(position).put("result",String.valueOf(et.getText()));
                dialog.dismiss();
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
     * 点击Activity消失输入法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //隐藏软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);

        }
        // The event is still passed to the base class, so hiding the keyboard does not consume it.
        return super.onTouchEvent(event);
    }

    /**
     * 返回按键监听，第二页时回到第一页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        // Only the first press of a key repeat is handled. On page 1 it returns to page 0 instead
        // of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            if(index == 0){
                finish();
            }else if(index == 1){
                vp.setCurrentItem(0);
            }
            // Back is consumed whenever it is handled here, so the base class never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 提交
    private class HandleResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Shows the loading dialog created in init; onFinish dismisses it.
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
         * Closes the screen only when both the outer success flag and data.flag are true.
         * Otherwise it shows msg or data.message and leaves the form for another try. Any parse
         * failure is printed without a message to the user.
         */
        @Override
        public void onSuccess(JSONObject arg0) {
            try {
                Boolean b = arg0.getBoolean("success");
                String msg = arg0.getString("msg");
                if(b){
                    JSONObject data = arg0.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if(flag){
                        ToastUtil.toast(RepairPollingAssetsDetailForLyActivity.this,"提交成功！");
                        // Result code 1 is set for the starting activity before the screen
                        // finishes.
                        setResult(1);
                        finish();
                    }else {
                        ToastUtil.toast(RepairPollingAssetsDetailForLyActivity.this,message);
                    }
                }else {
                    Toast.makeText(RepairPollingAssetsDetailForLyActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts and server errors get their own toasts, and every other failure shows the
            // generic one. The form keeps its input in every case.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairPollingAssetsDetailForLyActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairPollingAssetsDetailForLyActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairPollingAssetsDetailForLyActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
