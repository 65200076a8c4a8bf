/*
 * Shows a repair request so the user can accept it or stop it, across two swipeable pages.
 * getLoadConfig picks the detail endpoint and parameters, and the JSON result arrives in
 * onLoadFinish. onLoadFinish then builds the layout, wires the pager and buttons, fills page 1
 * with asset and fault details and page 2 with the approver and a spinner of repair staff, and
 * requests attached photos for a grid. Pass and stop call operate with 1 or 2, which posts the
 * page-2 choices plus the edited page-1 fields. On a confirmed result it returns result code 3 to
 * the caller and closes. Values read in initData are kept in fields so operate can send them
 * later, and LoginMessage's interface type chooses between a dedicated endpoint and a generic
 * code-block endpoint for the detail and operate requests.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.mobilehrp.bean.repair.apply.State;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairAcceptActivity extends LoadingBaseActivity {

    /**
     * Request id from the launching intent; sent as repairGuid in the detail request and as docId
     * in the photo request.
     */
    private String repairGuid;
    /**
     * Repair staff in spinner order: entry i here matches string i of the spinner's array, so a
     * selected position maps straight to a user guid.
     */
    private ArrayList<State> repairPersonList;
    private String cardGuid;
    /**
     * Values taken from the detail response, or from the page-2 inputs at submit time, and sent by
     * operate; they stay null until initData or operate sets them.
     */
    private String operateRepairGuid;
    private String operateApproveUser;
    private String operateApproveTime;
    private String operateDays;
    private String operateOpinions;
    private String operateRepairPerson;
    private String operateZicmc;

    /**
     * Created in init, so it exists only after the layout is built; shown and dismissed around
     * each accept or stop request.
     */
    private LoadingDialog loadingDialog;
    private List<View> viewList;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Photo paths from the file-list response; PhotosAdapter keeps this same list, so grid
     * position i opens entry i.
     */
    private ArrayList<String> fileList;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Visible pager page, 0 or 1. onPageSelected updates it and onKeyDown reads it to decide
     * whether back leaves the screen or returns to page 0.
     */
    private int index = 0;

    /* 控件 */
    private RadioButton rbPage1, rbPage2; // 选项卡
    private ViewPager vp; // 选项卡内容
    private Button btnStop, btnPass, btnNext; // 底部按钮
    private LinearLayout llBottom2;

    private TextView tvPage1Id, tvPage1Company, tvPage1Code, tvPage1Name, tvPage1Size, tvPage1Amount, tvPage1Dept, tvPage1Place, tvPage1Downtime,
            tvPage1Time, tvPage1Person, tvPage1Behave, tvPage1Remark, tvPage1Contact, tvPage1ContactId, tvPage1ContactPhone;
    private Spinner spPage2RepairPerson;
    private EditText etPage1Sn, etPage1Rn, etPage1Cn, etPage1Price;
    private MyGridView gvPage1Upload;
    private TextView tvPage2Person, tvPage2Time;
    private EditText etPage2Days, etPage2Opinions;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);

        // Read before loading because getLoadConfig puts it into the detail request.
        repairGuid = getIntent().getStringExtra("repairGuid");

        // Image options used by PhotosAdapter: no image for an empty or failed URI, disk caching
        // on, and plain bitmap display.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null)
                .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    protected LoadConfig getLoadConfig() {
        // Interface type 2 calls the dedicated detail endpoint with flat parameters. Any other
        // type sends the same base parameters to the generic code-block endpoint, adding a context
        // and the repair_forApprove block name.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isPhone", "1");
            params.put("repairGuid", repairGuid);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            return new LoadConfig(getString(R.string.title_activity_repair_accept), "", AppConfig.NetWork.URI_REPAIR_ACCEPT_DETAIL,
                    params);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isPhone", "1");
            params.put("repairGuid", repairGuid);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            
            params.put("context", "ygt");
            params.put("codeBlockName", "repair_forApprove");
            
            // The JSON snapshot is taken before "params" is added, so the string holds every other
            // entry but not itself. The map then carries both the flat keys and this string, e.g.
            // a JSON string with isPhone, repairGuid and the rest up to codeBlockName.
            JSONObject paramsJO = new JSONObject(params);
            params.put("params", paramsJO.toString());

            return new LoadConfig(getString(R.string.title_activity_repair_accept), "", AppConfig.NetWork.URI_CODE_BLOCK, params);
        }
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonResponse) {
        // The layout is set only once the detail response arrives. init and initViewPager must run
        // before initData because they look up every widget that initData writes into.
        setContentView(R.layout.activity_repair_accept);
        // The page-0 title is set 200 ms later through a Handler on this thread; later page
        // changes set the title directly in onPageSelected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setLeftTitle(getString(R.string.title_activity_repair_accept) + "-科室申请信息");
            }
        }, 200);

        repairGuid = getIntent().getStringExtra("repairGuid");

        init();

        initViewPager();

        try {
            // A false success shows the server msg and leaves the pages empty. A missing success
            // or msg key throws JSONException, which is only logged, so loadPhotos still runs
            // either way.
            Boolean success = jsonResponse.getBoolean("success");
            String msg = jsonResponse.getString("msg");
            if (success) {
                JSONObject data = jsonResponse.getJSONObject("data");
                initData(data);
            } else {
                Toast.makeText(RepairAcceptActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 加载资产照片
        loadPhotos();
    }

    /**
     * 初始化控件
     */
    private void init() {

        // The dialog and staff list are created here, before initData fills the list and before
        // any button can trigger operate.
        loadingDialog = new LoadingDialog(this);
        repairPersonList = new ArrayList<State>();
        rbPage1 = (RadioButton) findViewById(R.id.rb_repair_accept_page1);
        rbPage2 = (RadioButton) findViewById(R.id.rb_repair_accept_page2);
        vp = (ViewPager) findViewById(R.id.vp_repair_accept);
        btnStop = (Button) findViewById(R.id.btn_repair_accept_stop);
        btnPass = (Button) findViewById(R.id.btn_repair_accept_pass);
        btnNext = (Button) findViewById(R.id.btn_repair_accept_next);
        llBottom2 = (LinearLayout) findViewById(R.id.ll_repair_accept_bottom2);

        // Tabs and pager are linked both ways: tab clicks set the page here, and onPageSelected
        // checks the matching tab when the user swipes.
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
        
        // Next only advances from page 0 to page 1; on page 1 it does nothing.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vp.getCurrentItem() == 0) {
                    vp.setCurrentItem(1);
                }
            }
        });

        // Stop sends 2 and pass sends 1. That number becomes the isApprove parameter and the type
        // extra in the result intent.
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate(2);
            }
        });
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate(1);
            }
        });
    }

    /**
     * 初始化滑动面板
     */
    private void initViewPager() {
        // 添加内容
        viewList = new ArrayList<View>();
        // Both pages are inflated up front with no parent, and their widgets are looked up before
        // the adapter is set, so all page fields exist when initData runs.
        LayoutInflater inflater = getLayoutInflater();
        View vPage1 = inflater.inflate(R.layout.repair_accept_page1, null);
        View vPage2 = inflater.inflate(R.layout.repair_accept_page2, null);

        viewList.add(vPage1);
        viewList.add(vPage2);

        page1Init(vPage1);
        page2Init(vPage2);

        // MyPagerAdapter gets the two views in order, so position 0 is the application-info page
        // and position 1 is the acceptance page.
        vp.setAdapter(new MyPagerAdapter(viewList));
        vp.setCurrentItem(0);

        // Keeps the tab buttons, the title suffix and index in step with the visible page; any
        // other position only updates index.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rbPage1.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_accept) + "-科室申请信息");
                        break;
                    case 1:
                        rbPage2.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_accept) + "-工单受理操作");
                        break;
                    default:
                        break;
                }
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            /**
             * 在页卡滑动的时候调用，position表示当前屏幕的页面，positionOffsetPixels表示要移动的像素大小
             */
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    /**
     * 页卡1的初始化
     */
    private void page1Init(View v) {
        tvPage1Id = (TextView) v.findViewById(R.id.tv_repair_accept_page1_id);
        tvPage1Company = (TextView) v.findViewById(R.id.tv_repair_accept_page1_company);
        tvPage1Code = (TextView) v.findViewById(R.id.tv_repair_accept_page1_code);
        tvPage1Name = (TextView) v.findViewById(R.id.tv_repair_accept_page1_name);
        tvPage1Size = (TextView) v.findViewById(R.id.tv_repair_accept_page1_size);
        tvPage1Amount = (TextView) v.findViewById(R.id.tv_repair_accept_page1_amount);
        tvPage1Dept = (TextView) v.findViewById(R.id.tv_repair_accept_page1_dept);
        tvPage1Place = (TextView) v.findViewById(R.id.tv_repair_accept_page1_place);
        tvPage1Downtime = (TextView) v.findViewById(R.id.tv_repair_accept_page1_downtime);
        tvPage1Time = (TextView) v.findViewById(R.id.tv_repair_accept_page1_time);
        tvPage1Person = (TextView) v.findViewById(R.id.tv_repair_accept_page1_person);
        tvPage1Behave = (TextView) v.findViewById(R.id.tv_repair_accept_page1_behave);
        tvPage1Remark = (TextView) v.findViewById(R.id.tv_repair_accept_page1_remark);
        tvPage1Contact = (TextView) v.findViewById(R.id.tv_repair_accept_page1_contact);
        tvPage1ContactId = (TextView) v.findViewById(R.id.tv_repair_accept_page1_contact_id);
        tvPage1ContactPhone = (TextView) v.findViewById(R.id.tv_repair_accept_page1_contact_phone);
        gvPage1Upload = (MyGridView) v.findViewById(R.id.gv_repair_accept_page1_upload);
        // These four page-1 fields are editable. operate reads them back and sends them as sn, rn,
        // cn and budgetPrice.
        etPage1Sn = (EditText) v.findViewById(R.id.et_repair_accept_page1_sn);
        etPage1Rn = (EditText) v.findViewById(R.id.et_repair_accept_page1_rn);
        etPage1Cn = (EditText) v.findViewById(R.id.et_repair_accept_page1_cn);
        etPage1Price = (EditText) v.findViewById(R.id.et_repair_accept_page1_price);
        
        // Opens AssetUploadImageActivity with the clicked photo's path. Position indexes fileList,
        // the list the grid adapter shows, so clicks can only happen once
        // loadPhotosResponseListener has set that adapter.
        gvPage1Upload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(RepairAcceptActivity.this, AssetUploadImageActivity.class);
                intent.putExtra("fileUrl", fileList.get(position));
                // 展示模式
                intent.putExtra("edit", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * 页卡2的初始化
     */
    private void page2Init(View v) {
        spPage2RepairPerson = (Spinner) v.findViewById(R.id.sp_repair_accept_page2_repair_person);
        tvPage2Person = (TextView) v.findViewById(R.id.tv_repair_accept_page2_person);
        tvPage2Time = (TextView) v.findViewById(R.id.tv_repair_accept_page2_time);
        etPage2Days = (EditText) v.findViewById(R.id.et_repair_accept_page2_days);
        etPage2Opinions = (EditText) v.findViewById(R.id.et_repair_accept_page2_opinions);

        // Touching the page-2 scroll view hides the soft keyboard for the focused view. Returning
        // false lets the scroll view still handle the touch.
        ScrollView sv = (ScrollView) v.findViewById(R.id.sv_repair_accept_page2);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null) {
                    // 点击空白位置隐藏软键盘
                    if (getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fills both pages from the detail data and stores the values operate will send. Required keys
     * use getString, so any missing one throws and skips every later step, including the spinner
     * and the operate fields; the catch only logs.
     */
    private void initData(JSONObject data) {
        try {
            // 资产相关信息
            JSONObject repairBean = data.getJSONObject("RepairBean");

            String repair_code = repairBean.getString("repair_code");
            String dwbh_name = repairBean.getString("dwbh_name");
            String zicbh = repairBean.getString("zicbh");
            String zicmc = repairBean.getString("zicmc");
            String zicgg = repairBean.getString("zicgg");
            // Optional fields default to empty. The isNull check keeps getString from turning a
            // JSON null into the text "null".
            String serialnumber = "";
            if (repairBean.has("serialnumber") && !repairBean.isNull("serialnumber")) {
                serialnumber = repairBean.getString("serialnumber");
            }
            String card_zhucezh = "";
            if (repairBean.has("card_zhucezh") && !repairBean.isNull("card_zhucezh")) {
                card_zhucezh = repairBean.getString("card_zhucezh");
            }
            String field11 = "";
            if (repairBean.has("field11") && !repairBean.isNull("field11")) {
                field11 = repairBean.getString("field11");
            }
            String repair_zicjz = "";
            if (repairBean.has("repair_zicjz") && !repairBean.isNull("repair_zicjz")) {
                repair_zicjz = repairBean.getString("repair_zicjz");
            }
            String count = repairBean.getString("count");
            String shiybm = repairBean.getString("shiybm");
            // isNull is also true for an absent key, so this one check covers both a missing and a
            // null cunfdd.
            String cunfdd = "";
            if (!repairBean.isNull("cunfdd")) {
                cunfdd = repairBean.getString("cunfdd");
            }
            String destroyTime = repairBean.getString("destroyTime");
            String startTime = repairBean.getString("startTime");
            String sendUser = repairBean.getString("sendUser");
            String guzhangxx = repairBean.getString("guzhangxx");
            String remark = repairBean.getString("remark");
            // Non-null contact values still pass through StringUtils.getValue before display.
            String linkUser = "";
            if (!repairBean.isNull("linkUser")) {
                linkUser = StringUtils.getValue(repairBean.getString("linkUser"));
            }
            String sendUserId = "";
            if (!repairBean.isNull("sendUserId")) {
                sendUserId = StringUtils.getValue(repairBean.getString("sendUserId"));
            }
            String linkUserPhone = "";
            if (!repairBean.isNull("linkUserPhone")) {
                linkUserPhone = StringUtils.getValue(repairBean.getString("linkUserPhone"));
            }
            
            // 获取页面1的组件并赋值
            tvPage1Id.setText(repair_code);
            tvPage1Company.setText(dwbh_name);
            tvPage1Code.setText(zicbh);
            tvPage1Name.setText(zicmc);
            tvPage1Size.setText(zicgg);
            tvPage1Amount.setText(count);
            tvPage1Dept.setText(shiybm);
            tvPage1Place.setText(cunfdd);
            tvPage1Downtime.setText(destroyTime);
            tvPage1Time.setText(startTime);
            tvPage1Person.setText(sendUser);
            tvPage1Behave.setText(guzhangxx);
            tvPage1Remark.setText(remark);
            tvPage1Contact.setText(linkUser);
            tvPage1ContactId.setText(sendUserId);
            tvPage1ContactPhone.setText(linkUserPhone);
            etPage1Sn.setText(serialnumber);
            etPage1Rn.setText(card_zhucezh);
            etPage1Cn.setText(field11);
            etPage1Price.setText(repair_zicjz);

            // 受理人和受理时间
            String approve_userText = repairBean.getString("approve_user");
            String approve_timeText = repairBean.getString("approve_time");

            tvPage2Person.setText(approve_userText);
            tvPage2Time.setText(approve_timeText);

            // 获取维修员列表
            JSONArray repairPersons = data.getJSONArray("repair_groupList");
            // These are parallel structures: the string array feeds the spinner, and
            // repairPersonList holds the name and guid at the same index.
            String[] repairPersonListString = new String[repairPersons.length()];
            int current = 0;
            for (int i = 0; i < repairPersons.length(); i++) {
                JSONObject tempRepairPerson = repairPersons.getJSONObject(i);
                String user_id_name = tempRepairPerson.getString("user_id_name");
                String user_guid = tempRepairPerson.getString("user_guid");
                repairPersonListString[i] = user_id_name;
                // Preselects the staff entry whose display name contains the login user name. With
                // several matches the last one wins: matches at 0 and 2 give current 2. With no
                // match, current stays 0.
                if (user_id_name.contains(LoginMessage.getUserName())) {
                    current = i;
                }
                // 填充到维修员列表中
                State state = new State();
                state.setName(user_id_name);
                state.setCode(user_guid);
                repairPersonList.add(state);
            }

            ArrayAdapter<String> sa = new ArrayAdapter<String>(this, R.layout.sp_repair_accept_page2_repair_person, repairPersonListString);
            sa.setDropDownViewResource(R.layout.sp_repair_accept_page2_repair_person);
            spPage2RepairPerson.setAdapter(sa);
            // The default repair person is set directly, not only through the listener, so a
            // submit without touching the spinner still sends the preselected guid. An empty list
            // leaves it null.
            if (!repairPersonList.isEmpty()) {
                operateRepairPerson = repairPersonList.get(current).getCode();
            }

            spPage2RepairPerson.setSelection(current);
            // A user's choice replaces the default; the position maps into repairPersonList
            // through the parallel index.
            spPage2RepairPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    operateRepairPerson = repairPersonList.get(position).getCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Stored for operate. cardGuid is also returned to the caller when the operation
            // succeeds.
            operateRepairGuid = repairBean.getString("repair_guid");
            operateApproveUser = repairBean.getString("approve_user");
            operateApproveTime = repairBean.getString("approve_time");
            operateZicmc = repairBean.getString("zicmc");
            cardGuid = repairBean.getString("card_guid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 受理、终止
     */
    private void operate(int operate) {
        operateDays = String.valueOf(etPage2Days.getText());
        operateOpinions = StringUtils.replaceBlank(String.valueOf(etPage2Opinions.getText()));

        if (operate == 2 && "".equals(operateOpinions)) {
            vp.setCurrentItem(1, true);
            ToastUtil.shakeAndToast(RepairAcceptActivity.this, etPage2Opinions, "请输入受理意见");
        } else {
            // The edited page-1 values are sent with the decision, so corrections made there reach
            // the server.
            final String sn = StringUtils.replaceBlank(String.valueOf(etPage1Sn.getText()));
            final String rn = StringUtils.replaceBlank(String.valueOf(etPage1Rn.getText()));
            final String cn = StringUtils.replaceBlank(String.valueOf(etPage1Cn.getText()));
            final String price = StringUtils.replaceBlank(String.valueOf(etPage1Price.getText()));

            // Same endpoint split as getLoadConfig. Type 2 posts flat parameters to the operate
            // URL; other types add context and the repair_approve block name and also send the
            // map's JSON string as params.
            if (LoginMessage.getOrgInterfaceType() == 2) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("repairGuid", operateRepairGuid);
                params.put("repairRepairUser", operateRepairPerson);
                params.put("approveUser", operateApproveUser);
                params.put("approveTime", operateApproveTime);
                params.put("approveDay", operateDays);
                params.put("approveOpinion", operateOpinions);
                // The decision travels as text, "1" or "2".
                params.put("isApprove", String.valueOf(operate));
                params.put("zicmc", operateZicmc);
                params.put("cardGuid", cardGuid);
                params.put("sn", sn);
                params.put("rn", rn);
                params.put("cn", cn);
                params.put("budgetPrice", price);
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());

                // A new listener for each request carries the operate code through to the result
                // intent.
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_OPERATE, params, new operateResponseListener(operate)));
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("repairGuid", operateRepairGuid);
                params.put("repairRepairUser", operateRepairPerson);
                params.put("approveUser", operateApproveUser);
                params.put("approveTime", operateApproveTime);
                params.put("approveDay", operateDays);
                params.put("approveOpinion", operateOpinions);
                params.put("isApprove", String.valueOf(operate));
                params.put("zicmc", operateZicmc);
                params.put("cardGuid", cardGuid);
                params.put("sn", sn);
                params.put("rn", rn);
                params.put("cn", cn);
                params.put("budgetPrice", price);
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                
                params.put("context", "ygt");
                params.put("codeBlockName", "repair_approve");

                JSONObject paramsJO = new JSONObject(params);
                params.put("params", paramsJO.toString());

                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new operateResponseListener(operate)));
            }
        }
    }

    /**
     * Handles the accept or stop response: shows the loading dialog while the request runs and
     * reads a two-level result.
     */
    private class operateResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Operate code, 1 or 2, echoed back as the type extra.
         */
        private int type;

        private operateResponseListener(int type) {
            this.type = type;
        }

        /**
         * The dialog opens here before the request and is dismissed in onFinish.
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
         * Success needs both the outer success flag and data.flag. An outer failure shows msg; an
         * inner failure shows data.message and keeps the screen open. Only when both hold does it
         * return result code 3 with type and cardGuid and finish. Any exception is only logged.
         */
        @Override
        public void onSuccess(JSONObject jsonResponse) {
            try {
                Boolean success = jsonResponse.getBoolean("success");
                String msg = jsonResponse.getString("msg");
                if (success) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        Toast.makeText(RepairAcceptActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("type", type);
                        intent.putExtra("cardGuid", cardGuid);
                        setResult(3, intent);
                        finish();
                    } else {
                        Toast.makeText(RepairAcceptActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RepairAcceptActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Timeouts and server errors get their own messages; every other NetroidError gets the
         * generic failure toast.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairAcceptActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairAcceptActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairAcceptActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载照片
     */
    private void loadPhotos() {
        // fileList is replaced with a new empty list before the request; the listener appends into
        // it, and the adapter built there wraps it.
        fileList = new ArrayList<String>();
        Map<String, Object> params = new HashMap<String, Object>();
        // Asks for type 1 files attached to this request id in repair mode, along with the user
        // and login parameters.
        params.put("docId", repairGuid);
        params.put("fileType", 1);
        params.put("fileIds", "");
        params.put("mode", "repair");
        params.put("employeeId", LoginMessage.getEmployeeId());
        params.put("userPhone", LoginMessage.getUserPhone());
        params.put("needResultStr", "0");
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_GET_FILES, params, new loadPhotosResponseListener()));
    }

    /**
     * Adds each entry's localRelativePath to fileList and only then sets the grid adapter. A false
     * success or any exception leaves the grid without an adapter, so no photos show and none can
     * be clicked.
     */
    private class loadPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject jsonResponse) {
            try {
                Boolean success = jsonResponse.getBoolean("success");
                jsonResponse.getString("msg");
                if (success) {
                    JSONArray data = jsonResponse.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = data.getJSONObject(i);
                        String localRelativePath = temp.getString("localRelativePath");
                        fileList.add(localRelativePath);
                    }

                    PhotosAdapter pa = new PhotosAdapter(fileList);
                    gvPage1Upload.setAdapter(pa);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grid adapter over photo paths. It keeps the list it is given rather than a copy, so the
     * adapter and the click handler read the same fileList.
     */
    private class PhotosAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<String> files;

        public PhotosAdapter(List<String> files) {
            this.files = files;
            inflater = LayoutInflater.from(RepairAcceptActivity.this);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is offered and inflates a new one only when none
            // exists.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }

            // 初始化组件
            final ImageView imgv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);

            // Loads the image for this path into the cell, using the disk-cached options built in
            // onPreLoad.
            mImageLoader.displayImage(files.get(position), imgv, mDisplayImageOptions);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }
    }
    
    /**
     * 点击空白位置隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed hide the keyboard for the focused view, then fall
        // through to the default handling.
        if (getCurrentFocus() != null) {
            // 点击空白位置隐藏软键盘
            if (getCurrentFocus().getWindowToken() != null) {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * 监听后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. On page 0 it closes the screen, on page 1 it
        // returns to page 0, and the event is consumed either way. A held back key (repeat count
        // above 0) and all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (index == 0) {
                finish();
            } else if (index == 1) {
                vp.setCurrentItem(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
