/*
 * Loads one repair order's handling form from the server, lets the user fill it in, keep a list of
 * fitting lines, and attach local asset photos plus one stock-out photo from the camera or album,
 * then submits it. On commit the form becomes a parameter map, and handle() picks either a direct
 * save or an outsourced-repair save from the scrap box, needApprove and the price against minCost.
 * Each request goes to a dedicated URL when the org interface type is 2, and otherwise to the
 * code-block URL with a context, a block name and a JSON copy of the map. A successful save sets
 * mState to 0 and locks the form through changeState(), then starts the photo uploads, and
 * finishMode coordinates them so the loading dialog closes only after the last one ends. The
 * back-to-sender button reverses the save, and needRefresh tells the caller through result code 4
 * that something was saved.
 */
package com.sydanix.mobilehrp.ui.repair.process;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.State;
import com.sydanix.mobilehrp.bean.repair.process.FittingDetail;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyAddGdzcChooseDeptActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修处理页面
 */
public class RepairProcessActivity extends BaseActivity {
    private TextView tvPicTip, tvLogisticsPicTip, tvBudget, tvMaterial, tvDept, tvScrapYes, tvScrapNo;
    private EditText etSn, etRn, etCn, etCost, etAppearance, etSolution, etReason, etInvoice, etName;
    private CheckBox cbScrap;
    private Spinner spType;
    private Button btnAdd, btnCommit, btnBack;
    private ListView mLv;
    /**
     * Fitting lines for this order. MyAdapter is built on this same list instance, so every change
     * must be followed by notifyDataSetChanged. On commit it is serialized into cailiaoJsonArray,
     * and the whole list is sent to RepairProcessAddActivity.
     */
    private ArrayList<FittingDetail> mList;
    private MyAdapter myAdapter;
    private LoadingDialog loadingDialog;
    private LinearLayout llPic, llItemPic, llItemLogisticsPic, llHandle1, llHandle2, llScrap;
    /**
     * Holds the same entries as the spinner's string array, in the same order, so a spinner
     * position maps directly to a type id here.
     */
    private ArrayList<State> typeList;

    /**
     * Asset photo files currently in picsPath, refreshed by loadPhotos() in mode 1. The add-photo
     * click stops at 4 of them.
     */
    private File[] mPics;
    /**
     * First file in picPath, or null when that directory is empty. A non-null value is required by
     * some submit paths and triggers the stock-out upload after a save.
     */
    private File mPic;
    /**
     * Relative paths of the photos attached when the repair was applied for, filled by
     * loadPhotosResponseListener and shown read-only in the grid.
     */
    private ArrayList<String> fileList;
    private MyGridView gvPage1Upload;
    private ImageView imgvLogisticsPic;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Form and server values that the commit handler, handle() and the upload methods read.
     * finalPrice starts at "0" so a commit before any cost input parses as 0.00. ioid stays empty
     * unless the save response supplies one, and an empty ioid means no stock-out upload.
     */
    private String waixiuType, repairGuZhangLx, repairGuzhangyy, repairJiezff, repairStartTime, repairEndTime,
            repairUserPhone, ifNeedManyPeople, waixiuReason, sn, rn, cn, verifyTime, verifyUserIdName, invoice,
            deptId, deptName, zicbh, repairGuid, waixiuGuid, ioid = "", finalPrice = "0", isOut = "", zicmc;
    /**
     * Directory for asset photos. compressImage() writes there when picMode is 1, and loadPhotos()
     * lists it.
     */
    private String picsPath = FileUtil.getFilesRootUri()+"/MobileOffice/RepairUploadPhotos";
    /**
     * Directory for the single stock-out photo. compressImage() writes there when picMode is 0,
     * and loadPhotos() takes its first file.
     */
    private String picPath = FileUtil.getFilesRootUri()+"/MobileOffice/LogisticsStockOutUploadPhotos";
    /**
     * needApprove "1" makes the commit compare the price against minCost, which is parsed from
     * minPrice.
     */
    private String needApprove, minPrice, dwbh;
    /**
     * finishMode coordinates the two upload listeners (0 means both are running, 1 or 2 means only
     * one is left). conWz comes from is_Ms_Interface. mApprove records the path of the last save
     * so the back-to-sender button undoes the matching one. mState is 1 while editable and 0 after
     * a save. picMode selects stock-out (0) or asset (1) photos and starts at 1.
     */
    private int finishMode, conWz = 0, mApprove, mState = 1, picMode = 1;
    private String fileTypes, fileType;
    /**
     * Target path for the camera output or the album copy. It is set before
     * choosePhotoTypeDialog() and read again in onActivityResult.
     */
    private String photoPath;
    /**
     * Set true after a successful save and false after a successful return to sender. Leaving the
     * page with it true sets result code 4.
     */
    private Boolean needRefresh=false;

    /**
     * Running sum of the fitting amounts, updated one step at a time in onActivityResult rather
     * than recomputed from mList. minCost is set only when the detail response arrives.
     */
    private BigDecimal cost = new BigDecimal("0.00"), minCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView add any
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_process);
        setLeftTitle("维修处理");
        // Identifiers from the caller. initData() and loadApplyPhotos() send them to the server,
        // and zicbh also decides whether the scrap row is shown.
        zicbh = getIntent().getStringExtra("zicbh");
        repairGuid = getIntent().getStringExtra("repairGuid");
        dwbh=getIntent().getStringExtra("dwbh");
        // Grid thumbnails are cached on disk. Empty or failing URLs show no placeholder image.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
                .showImageOnFail(null).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
        // init() must run first because the request listeners and loadPhotos() write to the views
        // it looks up. loadPhotos() runs in mode 1 here, so only the asset directory is listed at
        // start.
        init();

        initData();

        loadPhotos();
        loadApplyPhotos();
    }

    private void init() {
        mList = new ArrayList<>();
        typeList = new ArrayList<>();

        loadingDialog = new LoadingDialog(this);

        tvPicTip = (TextView) findViewById(R.id.tv_repair_process_detail_pic_tip);
        tvLogisticsPicTip = (TextView) findViewById(R.id.tv_repair_process_detail_pic_logistics_tip);
        tvBudget = (TextView) findViewById(R.id.tv_repair_process_detail_budget);
        tvMaterial = (TextView) findViewById(R.id.tv_repair_process_detail_material);
        tvDept = (TextView) findViewById(R.id.tv_repair_process_detail_dept);
        tvScrapYes = (TextView) findViewById(R.id.tv_repair_process_scrap_yes);
        tvScrapNo = (TextView) findViewById(R.id.tv_repair_process_scrap_no);
        imgvLogisticsPic = (ImageView) findViewById(R.id.imgv_repair_process_detail_logistics_pic);
        llPic = (LinearLayout) findViewById(R.id.ll_repair_process_detail_pic);
        llItemPic = (LinearLayout) findViewById(R.id.ll_item_repair_process_detail_pic);
        llItemLogisticsPic = (LinearLayout) findViewById(R.id.ll_item_repair_process_detail_logistics_pic);
        llHandle1 = (LinearLayout) findViewById(R.id.ll_repair_process_detail_handle_1);
        llHandle2 = (LinearLayout) findViewById(R.id.ll_repair_process_detail_handle_2);
        llScrap = (LinearLayout) findViewById(R.id.ll_repair_process_scrap);
        // The scrap choice is shown only when StringUtils.isNull reports zicbh as null, which
        // means the order came without that value.
        if(StringUtils.isNull(zicbh)){
            llScrap.setVisibility(View.VISIBLE);
        }

        etSn = (EditText) findViewById(R.id.et_repair_process_detail_sn);
        etRn = (EditText) findViewById(R.id.et_repair_process_detail_rn);
        etCn = (EditText) findViewById(R.id.et_repair_process_detail_cn);
        etCost = (EditText) findViewById(R.id.et_repair_process_detail_cost);
        etAppearance = (EditText) findViewById(R.id.et_repair_process_detail_appearance);
        etSolution = (EditText) findViewById(R.id.et_repair_process_detail_solution);
        etReason = (EditText) findViewById(R.id.et_repair_process_detail_reason);
        etInvoice = (EditText) findViewById(R.id.et_repair_process_detail_invoice);
        etName = (EditText) findViewById(R.id.et_repair_process_detail_name);
        gvPage1Upload = (MyGridView) findViewById(R.id.gv_repair_process_upload);
        // Opens the viewer on the application photo at the clicked position, with edit "0".
        // fileList and the grid adapter share the same order.
        gvPage1Upload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(RepairProcessActivity.this, AssetUploadImageActivity.class);
                intent.putExtra("fileUrl", fileList.get(position));
                intent.putExtra("edit", "0");
                startActivity(intent);
            }
        });

        cbScrap = (CheckBox) findViewById(R.id.cb_repair_process_scrap);
        // Colours the yes or no label to show the current scrap choice. The checked state itself
        // is read only at commit.
        cbScrap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvScrapYes.setTextColor(getResources().getColor(R.color.money_red));
                    tvScrapNo.setTextColor(getResources().getColor(R.color.main_text));
                } else {
                    tvScrapYes.setTextColor(getResources().getColor(R.color.main_text));
                    tvScrapNo.setTextColor(getResources().getColor(R.color.money_red));
                }
            }
        });
        spType = (Spinner) findViewById(R.id.sp_repair_process_type);

        mLv = (ListView) findViewById(R.id.lv_repair_process_detail);
        myAdapter = new MyAdapter(mList);
        mLv.setAdapter(myAdapter);

        // Resizes the list view to fit its rows. This is repeated after every change to mList so
        // that all rows stay visible.
        ListviewUtility.setListViewHeightBasedOnChildren(mLv);

        btnAdd = (Button) findViewById(R.id.btn_repair_process_detail_add);
        btnCommit = (Button) findViewById(R.id.btn_repair_process_detail_commit);
        btnBack = (Button) findViewById(R.id.btn_repair_process_detail_back);

        // Normalizes the cost text and mirrors it into finalPrice. Each setText here fires this
        // watcher again on the new text.
        etCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = String.valueOf(s);
                // An empty field becomes "0". "05" becomes "5", while "0.5" is kept because it
                // contains a dot. ".5" becomes "0.5".
                if ("".equals(str)) {
                    etCost.setText("0");
                } else if (str.startsWith("0") && str.length() > 1) {
                    if (!str.contains(".")) {
                        etCost.setText(str.substring(1));
                    }
                } else if (str.startsWith(".")) {
                    str = "0" + str;
                    etCost.setText(str);
                }
                // The cursor goes to the end, and commas are stripped so that text such as
                // 1,234.50 parses later as 1234.50 in the commit handler.
                finalPrice = String.valueOf(etCost.getText());
                etCost.setSelection(finalPrice.length());
                finalPrice = finalPrice.replaceAll(",", "");
            }
        });

        // Adding a fitting sends an empty position, a blank item, the current list, the edit state
        // and isOut. Request code 0 is shared with the department chooser, and the two are told
        // apart by the result code.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairProcessActivity.this, RepairProcessAddActivity.class);
                intent.putExtra("position", "");
                intent.putExtra("item", new FittingDetail());
                intent.putExtra("mList", mList);
                intent.putExtra("edit", String.valueOf(mState));
                intent.putExtra("isOut", isOut);
                startActivityForResult(intent, 0);
            }
        });
        // The clicked item comes from the R.id.data tag that MyAdapter.getView sets, and its
        // position is sent as text so the result can replace that row.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FittingDetail fittingDetail = (FittingDetail) view.getTag(R.id.data);
                Intent intent = new Intent();
                intent.setClass(RepairProcessActivity.this, RepairProcessAddActivity.class);
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("item", fittingDetail);
                intent.putExtra("mList", mList);
                intent.putExtra("edit", String.valueOf(mState));
                intent.putExtra("isOut", isOut);
                startActivityForResult(intent, 1);
            }
        });
        // Switches to stock-out mode before the photo dialog, so compressImage() and loadPhotos()
        // act on picPath. The file name always ends in _0 because only one stock-out photo is
        // kept.
        llItemLogisticsPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picMode = 0;
                photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                photoPath = photoPath + "/" + DateUtil.getCurrDate() + "_" + (0) + ".jpg";
                choosePhotoTypeDialog();
            }
        });
        // Asset photos are numbered by count: with 2 already present the next target ends in
        // _3.jpg. A fifth photo is refused.
        llItemPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picMode = 1;
                if (mPics != null && mPics.length == 4) {
                    ToastUtil.toast(RepairProcessActivity.this, "图片已达上限！");
                } else {
                    photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                    photoPath = photoPath + "/" + DateUtil.getCurrDate() + "_" + (mPics.length + 1) + ".jpg";
                    choosePhotoTypeDialog();
                }
            }
        });
        // Opens the stock-out photo in the viewer with request 3002. picMode is set to 0 so that
        // the reload on RESULT_CANCELED refreshes this photo rather than the asset list.
        imgvLogisticsPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RepairProcessActivity.this, AssetUploadImageActivity.class);
                picMode = 0;
                intent.putExtra("file", mPic.getPath());
                intent.putExtra("edit", String.valueOf(mState));
                startActivityForResult(intent, 3002);
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The price is truncated to two decimals, so 12.349 becomes 12.34. A
                    // finalPrice that does not parse throws NumberFormatException, which is caught
                    // below, and nothing is sent.
                    BigDecimal price = new BigDecimal(finalPrice).setScale(2, BigDecimal.ROUND_DOWN);
                    // Each text field is passed through StringUtils.replaceBlank before it goes
                    // into the request.
                    sn = StringUtils.replaceBlank(String.valueOf(etSn.getText()));
                    rn = StringUtils.replaceBlank(String.valueOf(etRn.getText()));
                    cn = StringUtils.replaceBlank(String.valueOf(etCn.getText()));
                    repairGuzhangyy = StringUtils.replaceBlank(String.valueOf(etAppearance.getText()));
                    repairJiezff = StringUtils.replaceBlank(String.valueOf(etSolution.getText()));
                    waixiuReason = StringUtils.replaceBlank(String.valueOf(etReason.getText()));
                    invoice = StringUtils.replaceBlank(String.valueOf(etInvoice.getText()));
                    zicmc = StringUtils.replaceBlank(String.valueOf(etName.getText()));

                    FittingDetail item;
                    JSONArray jsonArray = new JSONArray();
                    // Each fitting becomes one JSON object, and the array is sent as a single
                    // string parameter.
                    for (int i = 0; i < mList.size(); i++) {
                        item = mList.get(i);
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("cailiao_guid", item.getId());
                        jsonObj.put("cailiao_name", item.getName());
                        jsonObj.put("cailiao_guig", item.getSize());
                        jsonObj.put("cailiao_price", item.getPrice());
                        jsonObj.put("cailiao_count", item.getCount());
                        jsonObj.put("provider_name", item.getProvider());
                        jsonObj.put("provider_guid", item.getProviderGuid());
                        jsonObj.put("provider_id", item.getProviderId());
                        jsonArray.put(jsonObj);
                    }
                    // The end time is always the moment of commit and overrides the value loaded
                    // from the server.
                    String timedate = DateUtil.getCurrTime();
                    repairEndTime = timedate;
                    Map<String, Object> map = new HashMap<>();
                    map.put("hrpId", LoginMessage.getUserId());
                    map.put("hrpPwd", LoginMessage.getUserPwd());
                    map.put("hrpUnitId", LoginMessage.getUserUnitId());
                    map.put("authDate", getDate());
                    map.put("orgNo", LoginMessage.getOrgNo());
                    map.put("isApp", "1");
                    map.put("cailiaoJsonArray", String.valueOf(jsonArray));
                    map.put("repairGuid",repairGuid);
                    map.put("waixiuType", waixiuType);
                    map.put("repairGuZhangLx", repairGuZhangLx);
                    map.put("repairGuzhangyy", repairGuzhangyy);
                    map.put("repairJiezff", repairJiezff);
                    map.put("repairStartTime", repairStartTime);
                    map.put("repairEndTime", repairEndTime);
                    map.put("repairUserPhone", repairUserPhone);
                    map.put("repairTotalPrice", price);
                    map.put("ifNeedManyPeople", ifNeedManyPeople);
                    map.put("waixiuReason", waixiuReason);
                    map.put("sn", sn);
                    map.put("rn", rn);
                    map.put("cn", cn);
                    map.put("invoice", invoice);
                    map.put("zicbh",zicbh);

                    // The department and the asset name are required, and nothing is sent while
                    // either is empty.
                    if("".equals(String.valueOf(tvDept.getText()))){
                        ToastUtil.toast(RepairProcessActivity.this,"请选择资产所属科室");
                    }else if("".equals(zicmc)){
                        ToastUtil.toast(RepairProcessActivity.this,"请输入资产名称");
                    }else {
                        map.put("zicmc",zicmc);
                        // The department text is "id name", taken from dept_id_name or from the
                        // chooser. "D01 Surgery" gives deptId "D01" and deptName "Surgery". The
                        // name part is only the second token after splitting on spaces.
                        String[] result1 = String.valueOf(tvDept.getText()).split(" ");
                        deptId = result1[0];
                        deptName = result1[1];
                        map.put("deptId", deptId);
                        map.put("deptName", deptName);
                        // Scrapping always saves directly. Otherwise, when approval is on, a price
                        // at or below minCost saves directly and anything above goes the
                        // outsourced way. With minCost 500, a price of 500.00 saves directly and
                        // 500.01 does not.
                        if (cbScrap.isChecked()) {
                            map.put("isScrap", "1");
                            handle(0, map);
                        } else {
                            map.put("isScrap", "0");
                            if ("1".equals(needApprove)) {
                                if (price.doubleValue() <= minCost.doubleValue()) {
                                    handle(0, map);
                                } else {
                                    handle(1, map);
                                }
                            } else {
                                handle(0, map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mApprove, set by the last handle() call, picks which save is reversed. After a
                // direct save the return goes by repairGuid with isApprove 1, and after an
                // outsourced save it goes by waixiuGuid.
                if (mApprove == 0) {
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("isApprove", 1);
                        map.put("repairGuid", repairGuid);
                        map.put("hrpId", LoginMessage.getUserId());
                        map.put("hrpPwd", LoginMessage.getUserPwd());
                        map.put("hrpUnitId", LoginMessage.getUserUnitId());
                        map.put("authDate", getDate());
                        map.put("orgNo", LoginMessage.getOrgNo());

                        // Interface type 2 posts the map to a dedicated URL. The other branches
                        // wrap the same map for the code-block URL.
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_BACK, map, new backResponseListener()));
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("isApprove", 1);
                        map.put("repairGuid", repairGuid);
                        map.put("hrpId", LoginMessage.getUserId());
                        map.put("hrpPwd", LoginMessage.getUserPwd());
                        map.put("hrpUnitId", LoginMessage.getUserUnitId());
                        map.put("authDate", getDate());
                        map.put("orgNo", LoginMessage.getOrgNo());
                        map.put("context", "ygt");
                        map.put("codeBlockName", "repair_back_apporach_save");
                        // params is built after context and codeBlockName are added, so the JSON
                        // copy contains them as well.
                        map.put("params", new JSONObject(map).toString());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new backResponseListener()));
                    }
                } else {
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("waixiuGuid", waixiuGuid);
                        map.put("hrpId", LoginMessage.getUserId());
                        map.put("hrpPwd", LoginMessage.getUserPwd());
                        map.put("hrpUnitId", LoginMessage.getUserUnitId());
                        map.put("authDate", getDate());
                        map.put("orgNo", LoginMessage.getOrgNo());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_APPROVE_BACK, map, new backResponseListener()));
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("waixiuGuid", waixiuGuid);
                        map.put("hrpId", LoginMessage.getUserId());
                        map.put("hrpPwd", LoginMessage.getUserPwd());
                        map.put("hrpUnitId", LoginMessage.getUserUnitId());
                        map.put("authDate", getDate());
                        map.put("orgNo", LoginMessage.getOrgNo());
                        map.put("context", "ygt");
                        map.put("codeBlockName", "repair_backByApp");
                        map.put("params", new JSONObject(map).toString());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new backResponseListener()));
                    }
                }
            }
        });

        // The detail page needs repairGuid, which the save response can replace or clear.
        setOnHeaderRightTextClickListener("详情", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNull(repairGuid)) {
                    ToastUtil.toast(RepairProcessActivity.this,"该单据暂无详情信息");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RepairProcessActivity.this, RepairDetailActivity.class);
                    intent.putExtra("repairGuid", repairGuid);
                    startActivity(intent);
                }
            }
        });

        // The chooser replies with result code 1 under request code 0, and onActivityResult puts
        // its text into tvDept.
        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RepairProcessActivity.this, RepairApplyAddGdzcChooseDeptActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Same exit rule as onKeyDown: result code 4 is set only when a save is still in effect.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View view) {
                if(needRefresh) {
                    setResult(4);
                    finish();
                }
                else
                    finish();
            }
        });
    }

    /**
     * 提交处理结果，mApprove 为 0 时直接提交，否则按外修申请提交
     */
    private void handle(int mApprove, Map<String, Object> map) {
        // Stored before any validation, so mApprove changes even when a check below stops the
        // request.
        this.mApprove = mApprove;
        if (mApprove == 0) {
            // A save with no fittings needs no stock-out photo, whatever the org.
            if (mList.size() == 0) {
                if (LoginMessage.getOrgInterfaceType() == 2) {
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_NO_COST_HANDLE, map, new handleResponseListener()));
                } else {
                    // The JSON copy in params is taken after context and codeBlockName are added,
                    // so the server receives them twice.
                    map.put("context", "ygt");
                    map.put("codeBlockName", "repair_approachSave_second");
                    map.put("params", new JSONObject(map).toString());

                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new handleResponseListener()));
                }
            } else {
                // The same org/conWz condition decides, in the else branch below and in
                // getDetailResponseListener, whether the photo rows are shown and whether a stock-out
                // photo is required. Keep the three in step. With no fittings, no photo is required at all.
                if (conWz == 1 || (conWz == 0 && ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())))) {
                    // A stock-out photo is required here because fittings exist and this org or
                    // conWz calls for one.
                    if (mPic == null) {
                        ToastUtil.shakeAndToast(this, tvLogisticsPicTip, "请添加出库单图片！");
                    }else {
                        if (LoginMessage.getOrgInterfaceType() == 2) {
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_NO_COST_HANDLE, map, new handleResponseListener()));
                        } else {
                            map.put("context", "ygt");
                            map.put("codeBlockName", "repair_approachSave_second");
                            map.put("params", new JSONObject(map).toString());

                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new handleResponseListener()));
                        }
                    }
                } else {
                    // Fittings exist, but this org does not require a stock-out photo.
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_NO_COST_HANDLE, map, new handleResponseListener()));
                    } else {
                        map.put("context", "ygt");
                        map.put("codeBlockName", "repair_approachSave_second");
                        map.put("params", new JSONObject(map).toString());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new handleResponseListener()));
                    }
                }
            }
        }
        else {
            // Outsourced save. The application reason is always required, and the stock-out photo
            // is required under the same org or conWz rule as the direct path.
            if (conWz == 1 || (conWz == 0 && ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())))) {
                if ("".equals(waixiuReason)) {
                    ToastUtil.shakeAndToast(this, etReason, "请填写申请理由！");
                } else if (mPic == null) {
                    ToastUtil.shakeAndToast(this, tvLogisticsPicTip, "请添加出库单图片！");
                } else {
                    // Both amounts are taken from cost, the sum of the fittings, not from the
                    // typed repairTotalPrice.
                    map.put("waixiuPrice", cost.doubleValue());
                    map.put("cailiaoPrice", cost.doubleValue());
                    map.put("verifyTime", verifyTime);
                    map.put("verifyUserIdName", verifyUserIdName);
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_COST_HANDLE, map, new handleResponseListener()));
                    } else {
                        map.put("context", "ygt");
                        map.put("codeBlockName", "repair_waixiu_save");
                        map.put("params", new JSONObject(map).toString());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new handleResponseListener()));
                    }
                }
            } else {
                // Orgs that do not require the stock-out photo still need a reason.
                if ("".equals(waixiuReason)) {
                    ToastUtil.shakeAndToast(this, etReason, "请填写申请理由！");
                } else {
                    map.put("waixiuPrice", cost.doubleValue());
                    map.put("cailiaoPrice", cost.doubleValue());
                    map.put("verifyTime", verifyTime);
                    map.put("verifyUserIdName", verifyUserIdName);
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_COST_HANDLE, map, new handleResponseListener()));
                    } else {
                        map.put("context", "ygt");
                        map.put("codeBlockName", "repair_waixiu_save");
                        map.put("params", new JSONObject(map).toString());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new handleResponseListener()));
                    }
                }
            }
        }
    }

    /**
     * Receives every save result from handle(). The loading dialog is shown while the request
     * runs.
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
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // The top-level success flag reports the request, and data.flag reports the save
                // itself. Each failure shows its own message.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        ToastUtil.toast(RepairProcessActivity.this,"提交成功");
                        // A missing map, key or JSON null yields an empty string, so repairGuid
                        // and waixiuGuid become empty when the server leaves them out. Later
                        // uploads and returns send those values.
                        JSONObject map = data.isNull("map") ? null : data.getJSONObject("map");
                        ioid = map == null ? "" : (!map.has("ioid") ? "" : (map.isNull("ioid") ? "" : map.getString("ioid")));
                        repairGuid=map == null ? "" : (!map.has("repair_guid") ? "" : (map.isNull("repair_guid") ? "" : map.getString("repair_guid")));
                        waixiuGuid=map == null ? "" : (!map.has("waixiu_guid") ? "" : (map.isNull("waixiu_guid") ? "" : map.getString("waixiu_guid")));
                        // Locks the form and marks a save for the caller before any photo upload
                        // begins.
                        mState = 0;//成功提交
                        changeState();
                        needRefresh=true;
                        // The finishMode set here tells the upload listeners which of them must
                        // close the loading dialog. When neither stock-out nor asset photos exist,
                        // no upload starts.
                        if (mPic != null) {
                            // With an ioid both uploads run (finishMode 0). Without one only the
                            // asset upload runs (finishMode 2), and that upload still includes the
                            // stock-out photo.
                            if (!"".equals(ioid)) {
                                finishMode = 0;
                                uploadLogisticsPhotos();
                            } else {
                                finishMode = 2;
                            }
                            uploadAssetsPhotos();
                        } else {
                            if (mPics != null && mPics.length != 0) {
                                finishMode = 2;
                                uploadAssetsPhotos();
                            }
                        }
                    } else {
                        ToastUtil.toast(RepairProcessActivity.this,message);
                    }
                } else {
                    Toast.makeText(RepairProcessActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairProcessActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests the order's detail by zicbh, repairGuid and dwbh. The result fills the form and the
     * type spinner through getDetailResponseListener.
     */
    private void initData() {
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> map = new HashMap<>();
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            map.put("isApp", "1");
            map.put("zicbh", zicbh);
            map.put("userGuid", LoginMessage.getUserGuid());
            map.put("repairGuid",repairGuid);
            map.put("dwbh",dwbh);

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_DETAIL, map, new getDetailResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            map.put("isApp", "1");
            map.put("zicbh", zicbh);
            map.put("userGuid", LoginMessage.getUserGuid());
            map.put("repairGuid",repairGuid);
            map.put("dwbh",dwbh);
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_handleAdd");
            // The JSON copy is built from the map as it stands at this point, including context
            // and codeBlockName.
            map.put("params", new JSONObject(map).toString());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new getDetailResponseListener()));
        }
    }

    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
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
         * Any required key that is missing throws JSONException, and the catch closes the page. A
         * refused request or a false flag closes it too.
         */
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        JSONObject map = data.getJSONObject("map");
                        sn = map.has("serialnumber") ? (!map.isNull("serialnumber") ? map.getString("serialnumber") : "") : "";
                        rn = map.has("card_zhucezh") ? (!map.isNull("card_zhucezh") ? map.getString("card_zhucezh") : "") : "";
                        cn = map.has("field11") ? (!map.isNull("field11") ? map.getString("field11") : "") : "";
                        // These keys are read without a presence check, so the detail must contain
                        // them.
                        repairGuZhangLx = map.getString("repair_GuZhangLx");
                        repairGuzhangyy = map.getString("repair_guzhangyy");
                        repairJiezff = map.getString("repair_jiezff");
                        ifNeedManyPeople = map.getString("ifNeed_ManyPeople");
                        repairStartTime = map.getString("repair_startTime");
                        repairEndTime = map.getString("repair_endTime");
                        repairUserPhone = map.getString("repair_userPhone");
                        verifyTime = map.getString("verify_time");
                        verifyUserIdName = map.getString("verify_user_id_name");
                        repairGuid=map.getString("repair_guid");
                        // Defaults: approval on ("1"), a minimum price of 0, and conWz 0. With a
                        // minimum of 0, any positive price goes the outsourced way when not
                        // scrapping.
                        needApprove = map.has("is_filter_danwei") ? map.getString("is_filter_danwei") : "1";
                        minPrice = map.has("min_waixiu_price") ? map.getString("min_waixiu_price") : "0";
                        minCost = new BigDecimal(minPrice);
                        conWz = map.has("is_Ms_Interface") ? (!map.isNull("is_Ms_Interface") ? map.getInt("is_Ms_Interface") : 0) : 0;
                        // This local holds the combined "id name" department text for tvDept. The
                        // fields deptId and deptName are filled only at commit.
                        String deptId = map.has("dept_id_name") ? (!map.isNull("dept_id_name") ? map.getString("dept_id_name") : "") : "";
                        zicmc = map.has("zicmc") ? (!map.isNull("zicmc") ? map.getString("zicmc") : "") : "";

                        // Shows both photo rows under the same rule that handle() uses to require
                        // the stock-out photo.
                        if (conWz == 1 || (conWz == 0 && ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())))) {
                            llItemPic.setVisibility(View.VISIBLE);
                            llItemLogisticsPic.setVisibility(View.VISIBLE);
                        } else {
                            llItemPic.setVisibility(View.GONE);
                            llItemLogisticsPic.setVisibility(View.GONE);
                        }
                        etSn.setText(sn);
                        etRn.setText(rn);
                        etCn.setText(cn);
                        etAppearance.setText(repairGuzhangyy);
                        // Places the cursor after the loaded text. The two fields must be non-null
                        // here, which getString guarantees.
                        etAppearance.setSelection(repairGuzhangyy.length());
                        etSolution.setText(repairJiezff);
                        etSolution.setSelection(repairJiezff.length());
                        tvDept.setText(deptId);
                        etName.setText(zicmc);

                        String[] types;
                        // Builds the spinner labels and typeList in step. Without waixiu_typeList
                        // there is one default entry with id "0101".
                        if(map.has("waixiu_typeList")){
                            JSONArray typeArray = map.getJSONArray("waixiu_typeList");
                            types = new String[typeArray.length()];
                            String code,name;
                            for(int i = 0 ;i < typeArray.length() ; i++){
                                JSONObject item = typeArray.getJSONObject(i);
                                code = item.getString("setting_code");
                                name = item.getString("setting_value");
                                types[i] = name;
                                State state = new State();
                                state.setId(code);
                                state.setName(name);
                                typeList.add(state);
                            }
                        }else{
                            types = new String[]{"本院维修"};
                            State state = new State();
                            state.setId("0101");
                            state.setName("本院维修");
                            typeList.add(state);
                        }
                        // The first type is the default until the user selects another.
                        waixiuType = typeList.get(0).getId();

                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(RepairProcessActivity.this, R.layout.sp_repair_accept_page2_repair_person, types);
                        adapter.setDropDownViewResource(R.layout.sp_repair_accept_page2_repair_person);
                        spType.setAdapter(adapter);
                        spType.setSelection(0);
                        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Keeps waixiuType equal to the id at the selected spinner
                                // position.
                                waixiuType = typeList.get(position).getId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        // Without a matching order there is nothing to process, so the page
                        // closes.
                        ToastUtil.toast(RepairProcessActivity.this, "无对应维修单");
                        finish();
                    }
                } else {
                    Toast.makeText(RepairProcessActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairProcessActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // Unlike the save and return listeners, a failed detail load closes the page, because
            // the form would be empty.
            finish();
        }
    }

    /**
     * Handles the answer to the back-to-sender button. The loading text is changed before the
     * dialog is shown.
     */
    private class backResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText(getString(R.string.loading_processing));
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        ToastUtil.toast(RepairProcessActivity.this,"退回成功");
                        // Unlocks the form and clears needRefresh, so leaving now reports no
                        // change to the caller.
                        mState = 1;//成功退回
                        changeState();
                        needRefresh=false;
                    } else {
                        ToastUtil.toast(RepairProcessActivity.this,message);
                    }
                } else {
                    Toast.makeText(RepairProcessActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairProcessActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new fitting is appended and its money is added to cost: 100.00 plus 25.50 gives
        // 125.50. The setText calls fire the cost watcher, which rewrites finalPrice from the
        // formatted text.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            FittingDetail fittingDetail = (FittingDetail) data.getSerializableExtra("item");
            // isOut follows the most recently added or edited fitting, and it is passed to the add
            // page on the next open.
            isOut = fittingDetail.getIsOut();
            mList.add(fittingDetail);
            myAdapter.notifyDataSetChanged();

            ListviewUtility.setListViewHeightBasedOnChildren(mLv);
            BigDecimal money = new BigDecimal(fittingDetail.getMoney());
            cost = cost.add(money);
            finalPrice = String.valueOf(cost);
            etCost.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
            tvMaterial.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
            tvBudget.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
        } else if (requestCode == 0 && resultCode == 1) {
            String result = data.getStringExtra("result");
            tvDept.setText(result);
        } else if (requestCode == 1) {
            // An edit subtracts the old amount and adds the new one: with cost 125.50, replacing
            // 30 by 45 gives 140.50. The row is replaced in place so positions stay stable.
            if (resultCode == RESULT_OK) {
                int pos = Integer.valueOf(data.getStringExtra("position"));
                BigDecimal oldMoney = new BigDecimal(mList.get(pos).getMoney());
                cost = cost.subtract(oldMoney);

                FittingDetail fittingDetail = (FittingDetail) data.getSerializableExtra("item");
                isOut = fittingDetail.getIsOut();
                mList.remove(pos);
                mList.add(pos, fittingDetail);
                myAdapter.notifyDataSetChanged();
                ListviewUtility.setListViewHeightBasedOnChildren(mLv);
                BigDecimal newMoney = new BigDecimal(fittingDetail.getMoney());
                cost = cost.add(newMoney);
                finalPrice = String.valueOf(cost);
                etCost.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
                tvMaterial.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
                tvBudget.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
            } else if (resultCode == 2) {
                int pos = Integer.valueOf(data.getStringExtra("position"));
                BigDecimal oldMoney = new BigDecimal(mList.get(pos).getMoney());
                cost = cost.subtract(oldMoney);
                finalPrice = String.valueOf(cost);
                etCost.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
                tvMaterial.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
                tvBudget.setText(MoneyUtil.getMoneyWith2Decimal(cost.doubleValue()));
                mList.remove(pos);
                myAdapter.notifyDataSetChanged();
                ListviewUtility.setListViewHeightBasedOnChildren(mLv);
                if (mList.size() == 0) {
                    isOut = "";
                } else {
                    isOut = mList.get(0).getIsOut();
                }
            }
        } else if (requestCode == 3001 && resultCode == RESULT_OK) {
            //手机拍照后返回的数据
            File photofile = compressImage(photoPath);
            if (photofile == null || !photofile.exists()){
                ToastUtil.toast(this,"文件不存在");
            } else {
                loadPhotos();
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            /**
             * 相册
             */
            Uri imgUri = data.getData();
            // An album pick is first copied to photoPath so that it follows the same compress and
            // reload path as a camera shot.
            String img_path = FileUtil.getRealPathFromUri(this,imgUri);
            FileUtil.CopySdcardFile(img_path, photoPath);
            File photoFile = compressImage(photoPath);
            if (photoFile == null || !photoFile.exists()){
                ToastUtil.toast(this,"文件不存在");
            } else {
                loadPhotos();
            }
        } else if (requestCode == 3002 && resultCode == RESULT_CANCELED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Mode 0 keeps at most one stock-out photo, the first file listed. fileType is the part of
        // the name after the first dot, so "x_0.jpg" gives "jpg".
        if (picMode == 0) {
            fileType = "";
            mPic = new File(picPath).listFiles().length == 0 ? null : new File(picPath).listFiles()[0];
            if (mPic == null) {
                tvLogisticsPicTip.setVisibility(View.VISIBLE);
                imgvLogisticsPic.setVisibility(View.GONE);
            } else {
                tvLogisticsPicTip.setVisibility(View.GONE);
                imgvLogisticsPic.setVisibility(View.VISIBLE);
                fileType = mPic.getName().substring(mPic.getName().indexOf(".") + 1);
                // Clearing the image first forces the reload, because ImageView ignores a URI
                // equal to the one it already shows.
                imgvLogisticsPic.setImageURI(null);
                imgvLogisticsPic.setImageURI(Uri.fromFile(mPic));
            }
        } else {
            // Mode 1 rebuilds all thumbnails from the directory listing. fileTypes keeps the same
            // order as mPics, so two JPEG files give "jpg,jpg".
            fileTypes = "";
            llPic.removeAllViews();
            mPics = new File(picsPath).listFiles();
            if (mPics.length == 0) {
                tvPicTip.setVisibility(View.VISIBLE);
            } else {
                tvPicTip.setVisibility(View.GONE);
                for (final File photoFile : mPics) {
                    String temp = photoFile.getName().substring(photoFile.getName().indexOf(".") + 1);
                    if (StringUtils.isNull(fileTypes)) {
                        fileTypes = temp;
                    } else {
                        fileTypes = fileTypes + "," + temp;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelOffset(R.dimen.distance_60dp),
                            getResources().getDimensionPixelOffset(R.dimen.distance_60dp));
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(params);
                    imageView.setImageURI(null);
                    imageView.setImageURI(Uri.fromFile(photoFile));
                    // Each thumbnail opens the viewer with request 3002. picMode is set to 1 so
                    // the reload on return refreshes the asset list.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(RepairProcessActivity.this, AssetUploadImageActivity.class);
                            picMode = 1;
                            intent.putExtra("file", photoFile.getPath());
                            intent.putExtra("edit", String.valueOf(mState));
                            startActivityForResult(intent, 3002);
                        }
                    });
                    llPic.addView(imageView);
                }
            }
        }
    }

    private void choosePhotoTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        final AlertDialog dialog = builder.create();
        TextView tvCapture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairProcessActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                }else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                // The dialog is closed after the intent is started, and the result arrives under
                // 3001.
                startActivityForResult(intent, 3001);
                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery result arrives under 3003. photoPath was already set by the click
                // that opened this dialog.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Retry prompt for a failed asset upload. It cannot be dismissed by tapping outside, and
     * declining leaves the saved order without these photos.
     */
    private void assetsTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairProcessActivity.this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("图片上传失败，是否重新上传？（取消后需要先退回该单据才能重新上传）");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishMode 2 lets this single asset upload close the loading dialog when it
                // ends.
                finishMode = 2;
                uploadAssetsPhotos();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void logisticsTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairProcessActivity.this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("图片上传失败，是否重新上传？（取消后需要先退回该单据才能重新上传）");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishMode 1 lets this single stock-out upload close the loading dialog when it
                // ends.
                finishMode = 1;
                uploadLogisticsPhotos();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asset photos are sent together, with the stock-out photo appended last. mPics of a.jpg and
     * b.jpg plus a png stock-out photo give three files and "jpg,jpg,png". fileTypes always
     * matches the file order.
     */
    private void uploadAssetsPhotos() {
        File[] assetPhotos;
        String fileTypesNew;
        if (mPic != null) {
            if (mPics == null || mPics.length == 0) {
                assetPhotos = new File[]{mPic};
                fileTypesNew = fileType;
            } else {
                assetPhotos = new File[mPics.length + 1];
                for (int i = 0; i < assetPhotos.length; i++) {
                    if (i == assetPhotos.length - 1) {
                        assetPhotos[i] = mPic;
                    } else {
                        assetPhotos[i] = mPics[i];
                    }
                }
                fileTypesNew = fileTypes + "," + fileType;
            }
        } else {
            // No stock-out photo: only mPics is sent. The caller has already checked that mPics is
            // not empty.
            assetPhotos = new File[mPics.length];
            for (int i = 0; i < assetPhotos.length; i++) {
                assetPhotos[i] = mPics[i];
            }
            fileTypesNew = fileTypes;
        }
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("photos", assetPhotos);
        params.put("repairGuid",repairGuid);
        params.put("fileTypes", fileTypesNew);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        MultipartRequest req = new MultipartRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_UPLOAD_PHOTOS, params, new uploadAssetsPhotosResponseListener());
        // A 60-second timeout with no retries, because an upload repeated after a partial success
        // would send the files twice.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        Netroid.addRequest(req);
    }

    private class uploadAssetsPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("正在上传图片");
            loadingDialog.show();
        }

        /**
         * With finishMode 0 the first upload to end leaves the dialog open and records its own
         * mode. If this upload ends first it sets 1, and the stock-out upload then sees 1 and
         * closes the dialog. If the stock-out upload ends first it sets 2, and this check then
         * closes the dialog.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (finishMode == 2) {
                loadingDialog.dismiss();
            }
            finishMode = 1;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean flag1 = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (flag1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    // A refused upload offers a retry. No dialog appears on success.
                    if (!flag) {
                        assetsTipDialog();
                        ToastUtil.toast(RepairProcessActivity.this, message);
                    }
                } else {
                    ToastUtil.toast(RepairProcessActivity.this, msg);
                    assetsTipDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairProcessActivity.this, "请求失败！");
                assetsTipDialog();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairProcessActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairProcessActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairProcessActivity.this, R.string.warn_request_fail);
            }
            // Every transport error offers a retry, whatever its kind.
            assetsTipDialog();
        }
    }

    private void uploadLogisticsPhotos() {
        MultipartRequestParams params = new MultipartRequestParams();
        // The stock-out photo is tied to the ioid returned by the save.
        params.put("photo", mPic);
        params.put("id", ioid);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        MultipartRequest req = new MultipartRequest(AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_OUT_UPLOAD, params, new uploadLogisticsPhotosResponseListener());
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        Netroid.addRequest(req);
    }

    private class uploadLogisticsPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("正在上传图片");
            loadingDialog.show();
        }

        /**
         * Mirror of the asset listener: it closes the dialog when finishMode is 1 and hands over
         * with 2. The two listeners must keep these values in step.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            if (finishMode == 1) {
                loadingDialog.dismiss();
            }
            finishMode = 2;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean flag1 = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (flag1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (!flag) {
                        logisticsTipDialog();
                        ToastUtil.toast(RepairProcessActivity.this, message);
                    }
                } else {
                    ToastUtil.toast(RepairProcessActivity.this, msg);
                    logisticsTipDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairProcessActivity.this, "请求失败！");
                logisticsTipDialog();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairProcessActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairProcessActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairProcessActivity.this, R.string.warn_request_fail);
            }
            logisticsTipDialog();
        }
    }

    /**
     * 加载之前的申请图片
     */
    private void loadApplyPhotos() {
        // fileList is replaced before the request, so the grid listener and the click handler use
        // the same list that the response fills.
        fileList=new ArrayList<String>();
        Map<String, Object> map = new HashMap<>();
        map.put("docId", repairGuid);
        map.put("fileType", 1);
        map.put("fileIds", "");
        map.put("mode", "repair");
        map.put("employeeId", LoginMessage.getEmployeeId());
        map.put("userPhone", LoginMessage.getUserPhone());
        map.put("needResultStr", "0");
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        // The response is read by loadPhotosResponseListener, which only fills the grid and shows
        // no loading dialog or error message.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_GET_FILES, map, new loadPhotosResponseListener()));
    }

    private class loadPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                jsonObject.getString("msg");
                if (success) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // Each entry's localRelativePath is added in server order. If any entry is
                    // malformed the grid is not set, and the exception is only logged.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = data.getJSONObject(i);
                        String url = temp.getString("localRelativePath");
                        fileList.add(url);
                    }
                    PhotosAdapter adapter = new PhotosAdapter(fileList) ;
                    gvPage1Upload.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press, so a held key does not finish twice. The exit rule matches
        // the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(needRefresh){
                setResult(4);
                finish();
            }
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter for the application photos. Each cell loads its URL through the shared
     * ImageLoader with the options built in onCreate.
     */
    private class PhotosAdapter extends BaseAdapter{
        private List<String> files;
        private LayoutInflater inflater;

        public PhotosAdapter(List<String> files) {
            this.files = files;
            this.inflater = LayoutInflater.from(RepairProcessActivity.this);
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and the loader replaces its image.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView image=(ImageView)convertView.findViewById(R.id.imgv_item_asset_upload);
            mImageLoader.displayImage(files.get(position), image, mDisplayImageOptions);
            return convertView;
        }
    }

    /**
     * List adapter for mList. It holds the same list instance, so changes made in onActivityResult
     * show after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<FittingDetail> list;
        /**
         * The holder is a single field that each getView call overwrites. It is only valid during
         * that call.
         */
        private ViewHolder holder = null;

        private MyAdapter(ArrayList<FittingDetail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairProcessActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public FittingDetail getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_repair_process_detail, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_process_detail_name);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_repair_process_detail_size);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_item_repair_process_detail_count);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_repair_process_detail_money);
                // The untagged slot keeps the ViewHolder for recycling. The R.id.data slot set
                // below is what the list click handler reads.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FittingDetail item = list.get(position);
            // Refreshed on every call, so a recycled row always carries the item now at its
            // position.
            convertView.setTag(R.id.data, item);

            holder.tvName.setText(item.getName());
            holder.tvSize.setText(item.getSize());
            holder.tvCount.setText(item.getCount());
            // Each row shows its own amount with two decimals, and the total lives in cost.
            holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(item.getMoney()));
            return convertView;
        }

        class ViewHolder {
            private TextView tvName, tvSize, tvCount, tvMoney;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes the local photo files found by the last listing, whether or not they were
        // uploaded, so they are not shown again on the next visit.
        if (mPics != null && mPics.length > 0) {
            for (File temp : mPics) {
                temp.delete();
            }
        }
        if (mPic != null) {
            mPic.delete();
        }
    }

    private void changeState() {
        // mState 0 (saved) disables the inputs and greys them, and swaps the commit panel for the
        // return panel. mState 1 restores both. The fitting list and add button stay active, and
        // they receive mState as their edit flag.
        if (mState == 0) {
            etSn.setEnabled(false);
            etSn.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etRn.setEnabled(false);
            etRn.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etCn.setEnabled(false);
            etCn.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etInvoice.setEnabled(false);
            etInvoice.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etName.setEnabled(false);
            etName.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvDept.setEnabled(false);
            tvDept.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etAppearance.setEnabled(false);
            etAppearance.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etSolution.setEnabled(false);
            etSolution.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            spType.setEnabled(false);
            tvBudget.setEnabled(false);
            tvBudget.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvMaterial.setEnabled(false);
            tvMaterial.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etCost.setEnabled(false);
            etCost.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etReason.setEnabled(false);
            etReason.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            llItemPic.setEnabled(false);
            llHandle1.setVisibility(View.GONE);
            llHandle2.setVisibility(View.VISIBLE);
        } else {
            etSn.setEnabled(true);
            etSn.setTextColor(getResources().getColor(R.color.main_text));
            etRn.setEnabled(true);
            etRn.setTextColor(getResources().getColor(R.color.main_text));
            etCn.setEnabled(true);
            etCn.setTextColor(getResources().getColor(R.color.main_text));
            etInvoice.setEnabled(true);
            etInvoice.setTextColor(getResources().getColor(R.color.main_text));
            etName.setEnabled(true);
            etName.setTextColor(getResources().getColor(R.color.main_text));
            tvDept.setEnabled(true);
            tvDept.setTextColor(getResources().getColor(R.color.main_text));
            etAppearance.setEnabled(true);
            etAppearance.setTextColor(getResources().getColor(R.color.main_text));
            etSolution.setEnabled(true);
            etSolution.setTextColor(getResources().getColor(R.color.main_text));
            spType.setEnabled(true);
            tvBudget.setEnabled(true);
            tvBudget.setTextColor(getResources().getColor(R.color.main_text));
            tvMaterial.setEnabled(true);
            tvMaterial.setTextColor(getResources().getColor(R.color.main_text));
            etCost.setEnabled(true);
            etCost.setTextColor(getResources().getColor(R.color.main_text));
            etReason.setEnabled(true);
            etReason.setTextColor(getResources().getColor(R.color.main_text));
            llItemPic.setEnabled(true);
            llHandle1.setVisibility(View.VISIBLE);
            llHandle2.setVisibility(View.GONE);
        }
    }

    private File compressImage(String fileUrl) {
        try {
            File dir;
            // The output directory follows picMode, so the mode must be set before the photo is
            // taken or chosen.
            if(picMode==0) {
                dir = new File(picPath);
            }else{
                dir = new File(picsPath);
            }
            // The bitmap is reduced by PictureUtil and then written by BitmapCompressor with the
            // value 150 into a file of the same name in the chosen directory. An existing file of
            // that name is overwritten.
            Bitmap bitmap = PictureUtil.getSmallBitmap(fileUrl);
            String fileName = new File(fileUrl).getName();

            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);

            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The Activity receives touches that no view consumed, so tapping empty space hides the
        // soft keyboard when a focused window exists.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)

        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
