/*
 * Loads one pending repair-approval record and shows it on three ViewPager pages: the department's
 * request, the repair approval with its costs, and the approval action with opinion text and
 * attachment photos. When the record arrives, onLoadFinish finds the views, fills them from the
 * JSON and derives the submission fields. costArray, the cost-detail JSON array, is the shared
 * state: dealDetailList turns it into labour totals and per-type arrays, and the cost editor's
 * result replaces it. Approving or rejecting first uploads any photos in the upload directory
 * through commitFiles, whose success listener then calls operate. Without photos it calls operate
 * directly.
 */
package com.sydanix.mobilehrp.ui.repair.approve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产报修 维修审批 待办页面
 */

public class RepairApproveActivity extends LoadingBaseActivity {

    /**
     * One dialog instance is shared by both request listeners; each sets its own text before
     * showing it.
     */
    private LoadingDialog loadingDialog;

    private RadioButton rbPage1, rbPage2, rbPage3;
    private TextView tvPage1Id;
    private TextView tvPage1Company;
    private TextView tvPage1Name;
    private TextView tvPage1Size;
    private TextView tvPage1Dept;
    private TextView tvPage1Downtime;
    private TextView tvPage1Time;
    private TextView tvPage1Behave;

    private TextView tvPage2Id, tvPage2Time, tvPage2Name, tvPage2Size, tvPage2Price, tvPage2Reason, tvPage2Remark, tvPage2MaterialCost;

    private TextView tvPage3Name, tvPage3Time;
    private EditText etPage3Advice;

    private GridView gvPage3;
    /**
     * A snapshot of the upload directory taken by loadPage3Files. It is null when the directory
     * does not exist, because File.listFiles returns null for a missing directory.
     */
    private File[] page3Files;
    /**
     * File names in the same order as page3Files; sent as dataFileName with the upload.
     */
    private ArrayList<String> fileNames;
    private String page3PhotosUri;
    private Page3Adapter page3Adapter;
    /**
     * Comma-joined extensions of page3Files in the same order, for example "jpg,png"; empty when
     * there are no files.
     */
    private String fileTypes;

    private ViewPager vp;
    private List<View> viewList;

    // 按钮
    private Button btnStop, btnPass, btnNext, btnCost;
    // 底部4个按钮可能显示的地方
    private LinearLayout llBottom1, llBottom2;

    // 当前页
    private int index = 0;

    /**
     * repairGuid is sent as docId for the upload. waixiuGuid first comes from the intent and is
     * then overwritten by initData with the guid from the response.
     */
    private String repairGuid, waixiuGuid;

    /*
         * 传递到明细页的参数
         */
    private String processArray, costArray;
    // 菜单相关
    private PopupWindow myMenu;
    /**
     * A third of the screen width; it sizes the popup and sets its horizontal offset under the
     * header button.
     */
    private int menuWidth;

    /*
     * 提交时所需要的参数
     */
    // operateFormData
    private String operateWaixiuPrice, operateCailiaoPrice, operateRengongTime, operateRengongPrice, operateUserIdName,
            operateTotalPrice, operateUserGuid, operateUserId, operateUserName, operateIsYWCNeed, operateTime, operateState, operateOpinions, operateResult;
    // 审批按钮不同状态保存下的verify_stateList
    private String[] operateStates;
    // 审批时所用详细费用明细 JsonArray
    private String operateCailiaoArray, operateAttachArray, operateRengongArray;

    /**
     * Set to a new timestamped path each time the add cell is tapped. Both the camera and the
     * album flow write to this path before compressing.
     */
    private String photoPath;
    /**
     * Request codes that onActivityResult matches; the photo preview uses the literal 3002 and the
     * cost editor uses 0.
     */
    private int REQUEST_CODE_CAPTURE = 3001;
    private int REQUEST_CODE_ALBUM = 3003;

    private String[] mimeTypes = new String[]{"application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
            "application/pdf", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
            "application/vnd.ms-excel application/x-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
            "image/*"
    };

    /**
     * Reads both guids from the launching intent; getLoadConfig puts waixiuGuid into the load
     * request.
     */
    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        Intent intent = getIntent();
        waixiuGuid = intent.getStringExtra("waixiuGuid");
        repairGuid = intent.getStringExtra("repairGuid");
    }

    /**
     * Builds the load request. Interface type 2 calls the dedicated detail endpoint. Any other
     * type calls the code-block endpoint with the block name and an extra "params" entry.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("waixiuGuid", waixiuGuid);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        if (LoginMessage.getOrgInterfaceType() == 2)
            return new LoadConfig(getString(R.string.title_activity_repair_approve), "", AppConfig.NetWork.URI_REPAIR_APPROVE_TODO_DETAIL, params);
        else {
            // The JSONObject is built from the map after context and codeBlockName are added, so
            // those two are inside the "params" string. The "params" key itself is added only
            // after the JSON is built, so it does not contain itself.
            params.put("context", "ygt");
            params.put("codeBlockName", "repair_verifyMoreIOS");
            params.put("params", new JSONObject(params).toString());
            return new LoadConfig(getString(R.string.title_activity_repair_approve), "", AppConfig.NetWork.URI_CODE_BLOCK, params);
        }
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject jObj) {
        // The layout must be set before init and the page setup, because they look up views in it.
        setContentView(R.layout.activity_repair_approve);

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                setLeftTitle(getString(R.string.title_activity_repair_approve) + "-" + "科室申请信息");
            }
        };
        // The title for page 0 is set only here: the page-change listener is attached after
        // setCurrentItem(0), so it never fires for the first page.
        handler.postDelayed(r, 200);

        setOnHeaderRightClickListener(R.mipmap.zcpd_menu, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first makes a tap while the menu is open show it again, freshly
                // placed.
                if (myMenu.isShowing()) {
                    myMenu.dismiss();
                }
                // An offset of -menuWidth plus the button width lines the menu's right edge up
                // with the button's right edge. Example: on a 1080 px screen menuWidth is 360;
                // with a 120 px button the offset is -240.
                myMenu.showAsDropDown(findViewById(R.id.header_right_ib),
                        -menuWidth + findViewById(R.id.header_right_ib).getWidth(), 0);
                // The dismiss listener set in initMenu restores the alpha to 1.
                backgroundAlpha(0.8f);// 控制屏幕的背景透明度
            }
        });

        // Order matters: init assigns vp and the bottom bars used by initViewPager, the page init
        // methods assign the TextViews that initData fills, and myMenu must exist before the
        // header click.
        init();
        initViewPager();
        initMenu();

        try {

            Boolean success = jObj.getBoolean("success");
            String msg = jObj.getString("msg");
            // On failure only the server message is shown. The pages stay empty and loadPage3Files
            // is not called, so the photo grid has no adapter.
            if (success) {
                initData(jObj.getJSONObject("data"));
                // 初始化第三页
                loadPage3Files();
            } else {
                Toast.makeText(RepairApproveActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the shared views and wires navigation and the approve and reject buttons.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        rbPage1 = (RadioButton) findViewById(R.id.rb_repair_approve_page1);
        rbPage2 = (RadioButton) findViewById(R.id.rb_repair_approve_page2);
        rbPage3 = (RadioButton) findViewById(R.id.rb_repair_approve_page3);

        vp = (ViewPager) findViewById(R.id.vp_repair_approve);

        btnStop = (Button) findViewById(R.id.btn_repair_approve_stop);
        btnPass = (Button) findViewById(R.id.btn_repair_approve_pass);
        btnNext = (Button) findViewById(R.id.btn_repair_approve_next);
        btnCost = (Button) findViewById(R.id.btn_repair_approve_cost);

        llBottom1 = (LinearLayout) findViewById(R.id.ll_repair_approve_bottom1);
        llBottom2 = (LinearLayout) findViewById(R.id.ll_repair_approve_bottom2);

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
        rbPage3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vp.setCurrentItem(2);
            }
        });
        // Advances one page from page 0 or 1; on page 2 it does nothing.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (vp.getCurrentItem() == 0) {
                    vp.setCurrentItem(1);
                } else if (vp.getCurrentItem() == 1) {
                    vp.setCurrentItem(2);
                }
            }
        });
        btnCost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cost editor is started with request code 0; onActivityResult reads it back
                // only when it finishes with result code 1.
                Intent intent = new Intent();
                intent.setClass(RepairApproveActivity.this, RepairApproveCostActivity.class);
                intent.putExtra("costArray", costArray);
                intent.putExtra("type", "edit");
                startActivityForResult(intent, 0);
            }
        });
        btnPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The approve path keeps the opinion text as typed, while the reject path strips
                // blanks through StringUtils.replaceBlank.
                operateResult = String.valueOf(etPage3Advice.getText());

                // operateStates comes from the first two entries of verify_stateList: index 0 is
                // used for approve and index 1 for reject.
                operateState = operateStates[0];
                // With photos present, the upload goes first and its success listener calls
                // operate. Otherwise the decision is submitted at once.
                if (page3Files != null && page3Files.length > 0) {
                    commitFiles();
                } else
                    operate();
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operateResult = StringUtils.replaceBlank(String.valueOf(etPage3Advice.getText()));
                operateState = operateStates[1];
                if (page3Files != null && page3Files.length > 0) {
                    commitFiles();
                } else
                    operate();
            }
        });
    }

    /**
     * The order in viewList fixes the page indices 0, 1 and 2. The radio buttons, the next button,
     * the back key and onPageSelected all rely on those indices.
     */
    private void initViewPager() {
        viewList = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        // The pages are inflated without a parent; MyPagerAdapter attaches them when the pager
        // asks for them.
        View iView1 = inflater.inflate(R.layout.repair_approve_page1, null);
        View iView2 = inflater.inflate(R.layout.repair_approve_page2, null);
        View iView3 = inflater.inflate(R.layout.repair_approve_page3, null);
        viewList.add(iView1);
        viewList.add(iView2);
        viewList.add(iView3);

        page1Init(iView1);
        page2Init(iView2);
        page3Init(iView3);

        vp.setAdapter(new MyPagerAdapter(viewList));
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // For each page this switches which bottom bar is visible, shows the cost button
                // only on page 1, syncs the radio button and updates the title.
                switch (position) {
                    case 0:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        btnCost.setVisibility(View.GONE);
                        rbPage1.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_approve) + "-" + "科室申请信息");
                        break;
                    case 1:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        btnCost.setVisibility(View.VISIBLE);
                        rbPage2.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_approve) + "-" + "维修审批信息");
                        break;
                    case 2:
                        llBottom1.setVisibility(View.GONE);
                        llBottom2.setVisibility(View.VISIBLE);
                        rbPage3.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_approve) + "-" + "维修审批操作");
                        break;

                }
                // index is kept for onKeyDown, which steps back one page at a time.
                index = position;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Builds the header dropdown with two entries: the process history and the cost editor.
     */
    private void initMenu() {
        View popView = this.getLayoutInflater().inflate(R.layout.repair_approve_menu, null);
        LinearLayout llProcess = (LinearLayout) popView.findViewById(R.id.ll_repair_approve_menu_process);
        LinearLayout llCost = (LinearLayout) popView.findViewById(R.id.ll_repair_approve_menu_cost);
        llProcess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairApproveActivity.this, RepairApproveProcessActivity.class);
                // The process screen gets the raw workflowList string and returns no result.
                intent.putExtra("processArray", processArray);
                startActivity(intent);
                myMenu.dismiss();
            }
        });
        llCost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairApproveActivity.this, RepairApproveCostActivity.class);
                intent.putExtra("costArray", costArray);
                intent.putExtra("type", "edit");
                // Uses the same request code 0 as btnCost, so an edited cost list from either
                // entry is handled in the same branch of onActivityResult.
                startActivityForResult(intent, 0);
                myMenu.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        menuWidth = dm.widthPixels / 3;
        // The popup is focusable, so it takes key events and touches while it is shown.
        myMenu = new PopupWindow(popView, menuWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // ///////popupWindow设置/////////////
        myMenu.setBackgroundDrawable(new BitmapDrawable());// back键可以取消
        // ///消失时屏幕背景设置////////
        myMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void page1Init(View page1View) {
        tvPage1Id = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_id);
        tvPage1Company = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_company);
        tvPage1Name = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_name);
        tvPage1Size = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_size);
        tvPage1Dept = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_dept);
        tvPage1Downtime = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_downtime);
        tvPage1Time = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_time);
        tvPage1Behave = (TextView) page1View.findViewById(R.id.tv_repair_approve_page1_behave);
    }

    private void page2Init(View page2View) {

        tvPage2Id = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_id);
        tvPage2Time = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_time);
        tvPage2Name = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_name);
        tvPage2Size = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_size);
        tvPage2Price = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_price);
        tvPage2Reason = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_reason);
        tvPage2Remark = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_remark);
        tvPage2MaterialCost = (TextView) page2View.findViewById(R.id.tv_repair_approve_page2_material_cost);
    }

    /**
     * Finds the page 3 views and sets up keyboard hiding and the photo grid.
     */
    private void page3Init(View page3View) {
        tvPage3Name = (TextView) page3View.findViewById(R.id.tv_repair_approve_page3_name);
        tvPage3Time = (TextView) page3View.findViewById(R.id.tv_repair_approve_page3_time);
        etPage3Advice = (EditText) page3View.findViewById(R.id.et_repair_approve_page3_advice);
        gvPage3 = (GridView) page3View.findViewById(R.id.gv_repair_approve_page3);

        LinearLayout llPage3 = (LinearLayout) page3View.findViewById(R.id.ll_repair_approve_page3);
        // Hides the soft keyboard on any touch in the page. It returns false so the touch still
        // reaches the views below.
        llPage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) RepairApproveActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        gvPage3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter always adds one extra cell after the files, so the last position is
                // the add-photo cell and every earlier position maps to page3Files.
                if (position == parent.getCount() - 1) {
                    // A fresh millisecond-timestamp name is chosen before the source dialog opens.
                    // The camera output and the album copy both land on this path.
                    photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                    photoPath += "/" + new Date().getTime() + ".jpg";
                    choosePhotoTypeDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RepairApproveActivity.this, AssetUploadImageActivity.class);
                    intent.putExtra("file", page3Files[position].getPath());
                    intent.putExtra("edit", "1");
                    // The preview opens with request code 3002; when it returns RESULT_CANCELED
                    // the grid is rebuilt from the directory.
                    startActivityForResult(intent, 3002);
                }
            }
        });

    }

    /**
     * Fills all three pages and derives the submission fields. costArray is assigned before any
     * dealDetailList call, which parses it. A missing key throws JSONException, which is caught at
     * the end, so fields assigned before the failing key keep their values and later ones stay
     * unset.
     */
    private void initData(JSONObject data) {
        try {
            processArray = data.getString("workflowList");
            JSONObject repairBean = data.getJSONObject("repairBean");
            costArray = repairBean.getString("detailList");
            // page1

            String repair_code = repairBean.getString("repair_code");
            String dwbh_name = repairBean.getString("dwbh_name");
            String zicmc = repairBean.getString("zicmc");
            String zicgg = repairBean.getString("zicgg");
            String dept_id_name = repairBean.getString("dept_id_name");
            String destroyTime = repairBean.getString("destroyTime");
            String startTime = repairBean.getString("startTime");
            String guzhangxx = repairBean.getString("guzhangxx");
            tvPage1Id.setText(repair_code);
            tvPage1Company.setText(dwbh_name);
            tvPage1Name.setText(zicmc);
            tvPage1Size.setText(zicgg);
            tvPage1Dept.setText(dept_id_name);
            tvPage1Downtime.setText(destroyTime);
            tvPage1Time.setText(startTime);
            tvPage1Behave.setText(guzhangxx);
            // page2
            JSONObject waixiuBean = data.getJSONObject("waixiuBean");
            String waixiu_repair_code = waixiuBean.getString("repair_code");
            String waixiu_time = waixiuBean.getString("waixiu_time");
            String waixiu_zicmc = waixiuBean.getString("zicmc");
            String waixiu_zicgg = waixiuBean.getString("zicgg");
            String waixiu_price = waixiuBean.getString("waixiu_price");
            String cailiao_price = waixiuBean.getString("cailiao_price");
            String waixiu_reason = waixiuBean.getString("waixiu_reason");
            // A literal "null" string in waixiu_remark is shown as empty text.
            String remark = "null".equals(waixiuBean.getString("waixiu_remark")) ? ""
                    : waixiuBean.getString("waixiu_remark");
            tvPage2Id.setText(waixiu_repair_code);
            tvPage2Time.setText(waixiu_time);
            tvPage2Name.setText(waixiu_zicmc);
            tvPage2Size.setText(waixiu_zicgg);
            tvPage2Price.setText(MoneyUtil.getMoneyWith2Decimal(waixiu_price));
            tvPage2Reason.setText(waixiu_reason);
            tvPage2Remark.setText(remark);
            tvPage2MaterialCost.setText(MoneyUtil.getMoneyWith2Decimal(cailiao_price));
            // page3
            String verify_user_id_name = waixiuBean.getString("verify_user_id_name");
            String verify_time = waixiuBean.getString("verify_time");
            tvPage3Name.setText(verify_user_id_name);
            tvPage3Time.setText(verify_time);
            // 以下操作参数
            operateWaixiuPrice = waixiuBean.getString("repair_totalPrice");
            operateCailiaoPrice = waixiuBean.getString("cailiao_price");
            operateRengongTime = dealDetailList("time");
            operateRengongPrice = dealDetailList("price");
            operateUserIdName = waixiuBean.getString("verify_user_id_name");
            operateTotalPrice = waixiuBean.getString("repair_totalPrice");
            // Replaces the intent's guid with the one from the response; operate sends this value.
            waixiuGuid = waixiuBean.getString("waixiu_guid");
            operateUserGuid = waixiuBean.getString("verify_user_guid");
            operateUserId = waixiuBean.getString("verify_user_id");
            operateUserName = waixiuBean.getString("verify_user_name");
            operateIsYWCNeed = waixiuBean.getString("if_YWC_need");
            operateTime = waixiuBean.getString("verify_time");

            JSONArray stateList = data.getJSONArray("verify_stateList");
            dealOperates(stateList);
            // The opinions field is always submitted empty; the typed text goes to operateResult
            // instead.
            operateOpinions = "";
            operateCailiaoArray = dealDetailList("cailiao");
            operateAttachArray = dealDetailList("attach");
            operateRengongArray = dealDetailList("rengong");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds page3Files, fileNames, fileTypes and a new grid adapter from the upload directory.
     * It is called after load, after each added photo and after the preview is cancelled.
     */
    private void loadPage3Files() {
        page3PhotosUri = getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadPhotos";
        page3Files = new File(page3PhotosUri).listFiles();

        fileNames = new ArrayList<>();
        String subfix;
        String fileName;
        fileTypes = "";
        if (page3Files != null && page3Files.length > 0) {
            for (File f : page3Files) {
                // The extension is taken after the first dot: "photo.jpg" gives "jpg" and
                // "a.b.jpg" gives "b.jpg". A name with no dot gives the whole name, because
                // indexOf returns -1 and substring(0) keeps everything.
                subfix = f.getName().substring(f.getName().indexOf(".") + 1);
                fileName = f.getName();
                fileNames.add(fileName);
                // The first extension starts the list and later ones are appended after a comma.
                if (StringUtils.isNull(fileTypes))
                    fileTypes = subfix;
                else
                    fileTypes = fileTypes + "," + subfix;
            }
        }
        page3Adapter = new Page3Adapter(page3Files);
        gvPage3.setAdapter(page3Adapter);
    }

    /**
     * 压缩图片
     */
    private File compressImage(String path) {
        try {
            File pictureDir = new File(getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
            Bitmap bitMap = PictureUtil.getSmallBitmap(path);
            File picFile = new File(path);
            File saveFile = new File(pictureDir, picFile.getName());

            if (!saveFile.exists())  //---创建照片
                saveFile.createNewFile();
            BitmapCompressor.compressBitmap(bitMap, 200, saveFile);

            PictureUtil.galleryAddPic(this, saveFile.getAbsolutePath());
            return saveFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 选择拍照或相册
     */
    private void choosePhotoTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setView(view);
        dialog.setTitle("选择方式");
        final AlertDialog alertDialog = dialog.create();

        TextView tvCapture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android N onward the camera gets a FileProvider content URI with temporary
                // read permission. Earlier versions get a plain file URI. Either way the full
                // image is written to photoPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//这句话必须要，让内容提供器临时授权访问我们这个Uri的权限
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairApproveActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }

                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
                alertDialog.dismiss();

            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An image picked from the gallery comes back as a URI. onActivityResult copies it
                // to photoPath before compressing.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*"); //选择图片
                startActivityForResult(intent, REQUEST_CODE_ALBUM);

                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * 根据需要从cost中获取不同的参数
     *
     * @param type
     */
    private String dealDetailList(String type) {
        JSONArray array = new JSONArray();
        String result = "";
        if ("cailiao".equals(type) || "attach".equals(type) || "rengong".equals(type))
            result = String.valueOf(array);
        else
            result = "";
        try {
            JSONArray costArrayJson = new JSONArray(costArray);
            for (int i = 0; i < costArrayJson.length(); i++) {
                JSONObject obj = costArrayJson.getJSONObject(i);
                int detailType = obj.getInt("detail_type");
                if (detailType == 1) {
                    if (type.equals("cailiao"))
                        result = String.valueOf(array.put(obj));
                } else if (detailType == 2) {
                    if (type.equals("rengong"))
                        result = String.valueOf(array.put(obj));
                    else if (type.equals("time")) {
                        int timeTemp = obj.getInt("cailiao_code");
                        // A running sum kept as a string. Example: two type 2 rows with
                        // cailiao_code 3 and 5 give "3" and then 5 + 3, returned as "8".
                        if (result.equals("")) {
                            result = String.valueOf(timeTemp);
                        } else {
                            timeTemp += Integer.valueOf(result);
                            result = String.valueOf(timeTemp);
                        }
                    } else if (type.equals("price")) {
                        int priceTemp = obj.getInt("cailiao_total");
                        if (result.equals("")) {
                            result = String.valueOf(priceTemp);
                        } else {
                            priceTemp += Integer.valueOf(result);
                            result = String.valueOf(priceTemp);
                        }
                    }
                } else if (detailType == 3) {
                    if (type.equals("attach"))
                        result = String.valueOf(array.put(obj));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析状态
     */
    private void dealOperates(JSONArray arr) {
        try {
            operateStates = new String[]{arr.getJSONObject(0).getString("verify_state_value"),
                    arr.getJSONObject(1).getString("verify_state_value")};

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交文件
     */
    private void commitFiles() {
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("data", page3Files);
        params.put("docId", repairGuid);
        params.put("fileTypes", fileTypes);
        params.put("context", "");
        params.put("mode", "repair");
        params.put("userPhone", LoginMessage.getUserPhone());
        params.put("employeeId", LoginMessage.getEmployeeId());
        // The cast to Object picks the put overload that takes an Object for the list of names.
        params.put("dataFileName", (Object) fileNames);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Request<JSONObject> request = new MultipartRequest(
                AppConfig.NetWork.URI_HRP_UPLOAD_FILES, params, new
                uploadFilesResponseListener());
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));

        Netroid.addRequest(request);
    }

    /**
     * 进行operate操作
     */
    private void operate() {
        JSONObject object = new JSONObject();
        try {
            object.put("#waixiuBean.waixiu_price", operateWaixiuPrice);
            object.put("#waixiuBean.cailiao_price", operateCailiaoPrice);
            object.put("#waixiuBean.rengong_time", operateRengongTime);
            object.put("#waixiuBean.rengong_price", operateRengongPrice);
            object.put("verify_user_id_name", operateUserIdName);
            object.put("repair_totalPrice", operateTotalPrice);
            object.put("waixiu_guid", waixiuGuid);
            object.put("verify_user_guid", operateUserGuid);
            object.put("verify_user_id", operateUserId);
            object.put("verify_user_name", operateUserName);
            object.put("if_YWC_need", operateIsYWCNeed);
            object.put("verify_time", operateTime);
            object.put("verify_state", operateState);
            object.put("verify_opinions", operateOpinions);
            object.put("verify_result", operateResult);
            Map<String, Object> params = new HashMap<>();
            params.put("formData", String.valueOf(object));
            params.put("cailiaoJsonArray", operateCailiaoArray);
            params.put("attachJsonArray", operateAttachArray);
            params.put("rengongJsonArray", operateRengongArray);
            params.put("buttonId", "save_and_submit");
            params.put("oneAndBatch", "one");

            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            if (LoginMessage.getOrgInterfaceType() == 2)
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_TODO_OPERATE, params, new operateResponseListener()));
            else {
                params.put("context", "ygt");
                params.put("codeBlockName", "repair_verifySave");
                // As in getLoadConfig, the JSON copy includes context and codeBlockName but not
                // "params" itself.
                params.put("params", new JSONObject(params).toString());
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new operateResponseListener()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the cost editor carries a new detail list. Every value derived from
        // costArray is recomputed, and the page 2 amounts are refreshed. Both the repair price and
        // the total take the editor's totalPrice.
        if (requestCode == 0 && resultCode == 1) {
            costArray = data.getStringExtra("detailArray");
            operateRengongTime = dealDetailList("time");
            operateRengongPrice = dealDetailList("price");
            operateCailiaoArray = dealDetailList("cailiao");
            operateAttachArray = dealDetailList("attach");
            operateRengongArray = dealDetailList("rengong");
            operateWaixiuPrice = data.getStringExtra("totalPrice");
            operateCailiaoPrice = data.getStringExtra("cailiaoPrice");
            operateTotalPrice = data.getStringExtra("totalPrice");
            tvPage2Price.setText(MoneyUtil.getMoneyWith2Decimal(operateWaixiuPrice));
            tvPage2MaterialCost.setText(MoneyUtil.getMoneyWith2Decimal(operateCailiaoPrice));
        } else if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {

            // The camera has already written the full image to photoPath. Compressing copies it
            // into the upload directory, and the grid is reloaded only if that copy exists.
            File file = compressImage(photoPath);
            if (file != null && file.exists())
                loadPage3Files();
            else
                ToastUtil.toast(this, "文件不存在");

        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            // The picked image is resolved to a file path and copied to photoPath, so the same
            // compress step as the camera flow can handle it.
            String path = FileUtil.getRealPathFromUri(this, uri);
            FileUtil.CopySdcardFile(path, photoPath);
            File file = compressImage(photoPath);

            if (file != null && file.exists())
                loadPage3Files();
            else
                ToastUtil.toast(this, "文件不存在");

        } else if (requestCode == 3002 && resultCode == RESULT_CANCELED) {
            loadPage3Files();
        }
    }

    /**
     * PopupWindow背景亮暗设置
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Deletes every file from the last directory listing, so the next opening of this screen
     * starts with an empty photo grid.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除照片
        if (page3Files != null && page3Files.length > 0) {
            for (File f : page3Files) {
                f.delete();
            }
        }
    }

    @Override

    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back steps one page toward page 0 and only finishes the activity from page 0. Auto-repeated
     * back presses are passed to the default handler instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (index == 0)
                RepairApproveActivity.this.finish();
            else if (index == 1)
                vp.setCurrentItem(0);
            else if (index == 2)
                vp.setCurrentItem(1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Grid adapter over a snapshot of photo files plus one trailing add cell.
     */
    class Page3Adapter extends BaseAdapter {

        private File[] files;
        private LayoutInflater inflater;
        public Page3Adapter (File[] files) {
            this.files = files;
            inflater = LayoutInflater.from(RepairApproveActivity.this);
        }

        @Override
        public int getCount() {
            // One extra slot for the add cell; with no files the grid shows only that cell.
            if (files != null)
                return files.length + 1;
            else
                return 1;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so the image must be set on every call, including the add
            // icon for the last slot.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView imgv = (ImageView) convertView.findViewById(R.id
                    .imgv_item_asset_upload);

            if (files != null && position < files.length)
                imgv.setImageURI(Uri.fromFile(files[position]));
            else
                imgv.setImageResource(R.mipmap.ic_members_add);

            return convertView;

        }
    }

    /**
     * Shows the dialog during the upload. On success it starts operate, whose own listener shows
     * the dialog again with its own text. Upload failures only toast and never submit the
     * decision.
     */
    private class uploadFilesResponseListener extends
            BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("正在上传附件...");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    operate();
                } else {
                    ToastUtil.toast(RepairApproveActivity.this, msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairApproveActivity.this, "请求失败！");
            }


        }

        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts get the check-network warning; server and all other errors get the generic
            // request-failed message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairApproveActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairApproveActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairApproveActivity.this, R.string.warn_request_fail);
            }
        }

    }

    /**
     * Handles the submit response. Success needs both the outer success flag and data.flag. It
     * then returns result code 2 to the caller and closes the screen. If data.flag is false, the
     * server's message is shown and the screen stays open.
     */
    private class operateResponseListener extends
            BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("审批操作中...");
            loadingDialog.show();
        }
        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        Toast.makeText(RepairApproveActivity.this, "操作成功",
                                Toast.LENGTH_SHORT).show();
                        RepairApproveActivity.this.setResult(2);
                        RepairApproveActivity.this.finish();
                    } else {
                        Toast.makeText(RepairApproveActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RepairApproveActivity.this, msg, Toast
                            .LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Each failure type gets its own retry prompt; the dialog is already dismissed in
            // onFinish.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApproveActivity.this, "访问超时，请重新访问", Toast
                        .LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApproveActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApproveActivity.this, "访问失败，请重新访问", Toast
                        .LENGTH_SHORT).show();
            }
        }
    }
}
