/*
 * Drives a repair-request form for one asset identified by scanned text. The text arrives in the
 * launching intent's "result" extra. On start it fetches a new repair record and the list of
 * repairers, then the asset's details, then the photos attached to the repair, while a fault-type
 * tree loads as a separate, parallel request. The shared loading dialog closes only when both
 * request chains have ended, which loading1 and loading2 track. Submitting validates the form,
 * posts it, uploads any locally queued photos on success and finally shows the chosen repairer's
 * phone number. The activity ends with result 1 after a completed submission and result 2 when the
 * asset cannot be used.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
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
import com.sydanix.mobilehrp.bean.repair.apply.Trouble;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产
 */
public class RepairApplyAddScanZcActivity extends BaseActivity {

    /**
     * Shared image loader that MyAdapter uses for server-hosted photos. mDisplayImageOptions is
     * built in onCreate and must exist before the grid first draws a URL entry.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Photo grid. Its last cell is always the add button, because MyAdapter reports one more item
     * than fileList holds.
     */
    private MyGridView mGv;

    private TextView tvCode, tvTroubleTitle, tvTroubleBack;
    private TextView tvName, tvId, tvSize, tvSendman, tvDept, tvPlace, tvDowntime, tvTime, tvType;
    /**
     * Editable inputs. They are read into the commit fields only when the commit button is
     * pressed, so typing alone never changes what handle sends.
     */
    private EditText etBehave, etPrice, etContact, etPhone, etRemark, etContactId;
    private Button btnCommit;
    private ScrollView sv;
    private Spinner spPerson, spEmergency;
    private ListView lvTrouble;
    private LinearLayout llTroubleCenter;

    /**
     * One loading dialog shared by every request in this screen. Several listeners check isShowing
     * before showing it, so overlapping requests do not show it twice.
     */
    private LoadingDialog loadingDialog;
    /**
     * Adapter over troubleList. It holds the same list instance, so callers rewrite troubleList in
     * place and then call notifyDataSetChanged rather than building a new adapter.
     */
    private TroubleWindowAdapter troubleAdapter;
    private MyAdapter myAdapter;
    private PopupWindow troubleWindow;
    /**
     * scanResult is the raw scanned text, and dealScanResult splits it into scanId and scanName
     * for loadScanData. photoPath is the target file for the next captured or picked picture.
     * uploadPhotosUri is the folder of local photos queued for upload.
     */
    private String scanId, scanName, scanResult, photoPath, uploadPhotosUri;

    // tianjia shijian
    private Calendar c;
    /**
     * Picker state for timeDialog. month is zero-based like Calendar.MONTH, day is one-based, and
     * maxDay is the length of the month currently chosen. The wheel listeners keep these values in
     * step with c.
     */
    private int day, maxDay, month, year, hour, min;
    /**
     * Two-digit month labels whose indexes match Calendar.MONTH, so the zero-based month can be
     * used directly as the wheel value: index 0 shows "01" and index 11 shows "12".
     */
    private String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Label arrays for the other wheels, rebuilt on every timeDialog call. The confirm handler
     * indexes them with the wheels' values, so each array must be exactly as long as its wheel's
     * range.
     */
    private String[] days, years, hours, mins;
    /**
     * Snapshot of the local upload folder, taken by initPhotos. commitPhotos uploads exactly this
     * array, onDestroy deletes every file in it, and it stays null until the grid has loaded once.
     */
    private File[] files;

    //二维码第一步、第二步请求是否已结束
    private Boolean loading1 = true, loading2 = true;
    private Boolean isSpPersonFirst = true;

    /**
     * troubleList is what the fault popup currently shows and is rewritten in place.
     * parentTroubleList holds entries whose parentid is "0" and childTroubleList holds all others;
     * getTroubleResponseListener fills both.
     */
    private ArrayList<Trouble> troubleList, parentTroubleList, childTroubleList;
    /**
     * Repairers in spinner order. Index 0 is a blank State, so that spinner positions and list
     * indexes line up with the spinner's leading empty entry.
     */
    private ArrayList<State> personList;
    /**
     * Grid entries stored as maps. "type" is "file" or "url", "content" is a File or a URL string,
     * and "id" is present only for server photos. loadPhotoData replaces this list with a new one
     * on each reload.
     */
    private ArrayList<Map<String, Object>> fileList;


    /**
     * Values that handle posts. The repair code, guid and sender come from
     * getInfoResponseListener, the asset fields from getScanInfoResponseListener and the fault
     * type from the popup; the typed inputs are read at commit time. An empty string marks an
     * unset value, which is what handle's checks test for.
     */
    private String commitId = "";
    private String commitIdInt = "";
    private String commitGuid = "";
    private String commitName = "";
    private String commitSize = "";
    private String commitType = "";
    private String commitBehave = "";
    private String commitCode = "";
    private String commitDept = "";
    private String commitPlace = "";
    private String commitPerson = "";
    private String commitPersonGuid = "";
    private String commitCardGuid = "";
    private String commitPrice = "";
    private String commitSendman = "";
    private String commitContact = "";
    private String commitPhone = "";
    private String commitDowntime = "";
    private String commitTime = "";
    private String commitRemark = "";
    private String commitContactId = "";
    /**
     * Starts equal to the first emergency choice, so the field holds a valid value even before the
     * spinner reports a selection.
     */
    private String commitEmergency = "一般";
    /**
     * Name and phone of the selected repairer, shown by phoneDialog. The spinner listener and the
     * asset match in getScanInfoResponseListener both set them together with commitPersonGuid.
     */
    private String mobilePhone = "", personName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_scan_zc);
        setLeftTitle(R.string.title_activity_repair_apply_add_scan_zc);

        // No placeholder is shown for an empty or failed image load, and downloaded images are
        // cached on disk so that grid reloads do not fetch them again.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null) // resource or drawable
                .showImageOnFail(null) // resource or drawable
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        scanResult = getIntent().getStringExtra("result");

        // The order of these calls matters. init creates the lists that initTroubleWindow hands to
        // its adapter, and dealScanResult must set scanId and scanName before initData's response
        // goes on to loadScanData. initData and loadTroubleList then start the two independent
        // request chains.
        init();
        initTroubleWindow();

        dealScanResult();
        initData();

        loadTroubleList();
    }

    /**
     * Creates the backing lists and the loading dialog, binds the views and wires every form
     * listener; no network work happens here.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        troubleList = new ArrayList<>();
        parentTroubleList = new ArrayList<>();
        childTroubleList = new ArrayList<>();
        personList = new ArrayList<>();

        tvId = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_id);
        tvCode = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_code);
        tvName = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_name);
        tvSize = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_size);
        tvSendman = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_sendman);
        tvDept = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_dept);
        tvPlace = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_place);
        tvDowntime = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_downtime);
        tvTime = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_time);
        tvType = (TextView) findViewById(R.id.tv_repair_apply_add_scan_zc_type);
        etPrice = (EditText) findViewById(R.id.et_repair_apply_add_scan_zc_price);
        etContact = (EditText) findViewById(R.id.et_repair_apply_add_scan_zc_contact);
        etPhone = (EditText) findViewById(R.id.et_repair_apply_add_scan_zc_phone);
        etBehave = (EditText) findViewById(R.id.et_repair_apply_add_scan_zc_behave);
        etRemark = (EditText) findViewById(R.id.et_repair_apply_add_scan_zc_remark);
        etContactId = (EditText) findViewById(R.id.et_repair_apply_add_scan_zc_contact_id);
        btnCommit = (Button) findViewById(R.id.btn_repair_apply_add_scan_zc_commit);
        spPerson = (Spinner) findViewById(R.id.sp_repair_apply_add_scan_zc_person);
        spEmergency = (Spinner) findViewById(R.id.sp_repair_apply_add_scan_zc_emergency);

        mGv = (MyGridView) findViewById(R.id.gv_repair_apply_upload);
        // Tapping any cell other than the last opens AssetUploadImageActivity. It passes the local
        // path for a "file" entry, or the URL, photo id and repair guid for a server entry, and
        // uses request code 3002 so that a cancelled return reloads the grid.
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last laid-out child is treated as the add cell. A fresh target path is built
                // under external files in MobileOffice/Photos, named from
                // DateUtil.getCurrDateTime, and the capture-or-album chooser opens.
                if (i == adapterView.getChildCount() - 1) {
                    photoPath = getApplicationContext().getExternalFilesDir(null).getPath() +
                            "/MobileOffice/Photos";
                    photoPath = photoPath + "/" + DateUtil.getCurrDateTime(null) + ".jpg";
                    choosePhotoTypeDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RepairApplyAddScanZcActivity.this, AssetUploadImageActivity.class);
                    Map<String, Object> map = fileList.get(i);
                    if ("file".equals(String.valueOf(map.get("type")))) {
                        intent.putExtra("file", ((File) map.get("content")).getPath());
                    } else {
                        String uri = String.valueOf(map.get("content"));
                        String id = String.valueOf(map.get("id"));
                        intent.putExtra("fileUrl", uri);
                        intent.putExtra("id", id);
                        intent.putExtra("repairGuid", commitGuid);
                    }
                    intent.putExtra("edit", "1");
                    startActivityForResult(intent, 3002);
                }
            }

        });
        // A long press on a photo asks whether to delete it, while a long press on the add cell is
        // ignored. Returning true consumes the event, so the normal click handler does not also
        // fire.
        mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != adapterView.getChildCount() - 1) {
                    deleteDialog(i);
                }
                return true;
            }

        });
        sv = (ScrollView) findViewById(R.id.sv_repair_apply_add_scan_zc);
        // Hides the soft keyboard on any touch inside the form. Returning false leaves the event
        // to the ScrollView, so scrolling still works.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (RepairApplyAddScanZcActivity.this.getCurrentFocus() != null
                        && RepairApplyAddScanZcActivity.this.getCurrentFocus()
                        .getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(RepairApplyAddScanZcActivity.this
                            .getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });




        // Both time fields open the same picker, which writes "yyyy-MM-dd HH:mm:00" text straight
        // into the tapped view. The commit button later reads that text back from the view.
        tvDowntime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog(tvDowntime);
            }
        });

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog(tvTime);
            }
        });

        // The popup opens only after getTroubleResponseListener has added at least one top-level
        // fault. Until then, or if the request failed, a toast is shown instead.
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parentTroubleList.size() == 0) {
                    ToastUtil.toast(RepairApplyAddScanZcActivity.this, "没有故障类型可供选择");
                } else {
                    showTroubleWindow();
                }
            }
        });

        // Copies every input into its commit field right before validation. Behaviour and remark
        // pass through StringUtils.replaceBlank, while price, contact, phone and contact id are
        // taken as typed. The argument 1 marks a first request; 2 is sent only from tipDialog.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitBehave = StringUtils.replaceBlank(String.valueOf(etBehave.getText()));
                commitPrice = String.valueOf(etPrice.getText());
                commitContact = String.valueOf(etContact.getText());
                commitPhone = String.valueOf(etPhone.getText());
                commitRemark = StringUtils.replaceBlank(String.valueOf(etRemark.getText()));

                commitDowntime = String.valueOf(tvDowntime.getText());
                commitTime = String.valueOf(tvTime.getText());
                commitContactId = String.valueOf(etContactId.getText());
                handle(1);
            }
        });

        // The spinner position maps straight onto emergencis, so the selected label text itself is
        // what gets posted as "emergency".
        String[] emergencis = new String[]{"一般", "紧急"};
        final ArrayAdapter<String> emergencyAdapter = new ArrayAdapter<String>(this,
                R.layout.sp_repair_apply_add_non_gdzc_person, emergencis);
        emergencyAdapter.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
        spEmergency.setAdapter(emergencyAdapter);
        spEmergency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                commitEmergency = emergencis[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Builds the fault-type popup once, with a title, a back link and a list over troubleList.
     * Choosing a top-level entry either drills into its children or, if it has none, selects the
     * entry itself. Choosing a child always completes the selection.
     */
    private void initTroubleWindow() {
        View upView = getLayoutInflater().inflate(R.layout.repair_apply_trouble_window, null);
        tvTroubleTitle = (TextView) upView.findViewById(R.id.tv_repair_apply_trouble_window_title);
        tvTroubleBack = (TextView) upView.findViewById(R.id.tv_repair_apply_trouble_window_back);
        lvTrouble = (ListView) upView.findViewById(R.id.lv_repair_apply_trouble_window);
        troubleAdapter = new TroubleWindowAdapter(troubleList);
        lvTrouble.setAdapter(troubleAdapter);
        llTroubleCenter = (LinearLayout) upView.findViewById(R.id.ll_repair_apply_trouble_window_center);

        lvTrouble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A parentId of "0" marks a top-level entry. Its children are the items in
                // childTroubleList whose parentId equals this entry's id; for example, entry id
                // "5" shows every child whose parentId is "5".
                Trouble trouble = troubleList.get(i);
                if ("0".equals(trouble.getParentId())) {
                    troubleList.clear();
                    for (int j = 0; j < childTroubleList.size(); j++) {
                        Trouble childTrouble = childTroubleList.get(j);
                        if (childTrouble.getParentId().equals(trouble.getId())) {
                            troubleList.add(childTrouble);
                        }
                    }
                    // With no children the top-level entry is selected directly, the same way as a
                    // child. Its name goes to tvType, its behave text prefills etBehave and its
                    // guid becomes commitType.
                    if (troubleList.size() == 0) {
                        troubleWindow.dismiss();
                        tvType.setText(trouble.getName());
                        etBehave.setText(trouble.getBehave());
                        commitType = trouble.getGuid();
                    } else {
                        // Shows the child level in the same list. The height is recomputed because
                        // the row count changed, the parent's name becomes the title, and the back
                        // link appears so the user can return to the top level.
                        troubleAdapter.notifyDataSetChanged();
                        ListviewUtility.setListViewHeight(lvTrouble, 6);
                        tvTroubleTitle.setText(trouble.getName());
                        tvTroubleBack.setVisibility(View.VISIBLE);
                        llTroubleCenter.setBackgroundColor(getResources().getColor(R.color.color_bg));
                    }
                } else {
                    troubleWindow.dismiss();
                    tvType.setText(trouble.getName());
                    etBehave.setText(trouble.getBehave());
                    commitType = trouble.getGuid();
                }
            }
        });

        // Goes back to the top level. The window is already showing, so showTroubleWindow only
        // reloads the list and resets the title, the back link and the background.
        tvTroubleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTroubleWindow();
            }
        });

        // The popup is 12/13 of the screen width, using integer arithmetic; for example, 1080
        // pixels gives 12960 / 13 = 996. The final true makes the popup focusable.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels * 12 / 13;
        troubleWindow = new PopupWindow(upView, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        troubleWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every way of closing the popup ends here, so the dimming applied in showTroubleWindow is
        // always undone.
        troubleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Dims or restores the activity's own window by setting its alpha. It is 0.8 while the fault
     * popup is open and 1 after the popup closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * Validates and submits the repair request. i is posted as "isAdd": 1 for a first attempt and
     * 2 for a resubmission confirmed in tipDialog. The checks run in the order department, fault
     * description, repairer, and stop at the first empty value with a toast. An asset without a
     * department name therefore can never be submitted.
     */
    private void handle(int i) {
        if ("".equals(commitDept)) {
            Toast.makeText(RepairApplyAddScanZcActivity.this, "报修科室不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(commitBehave)) {
            Toast.makeText(RepairApplyAddScanZcActivity.this, "故障现象不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(commitPersonGuid)) {
            Toast.makeText(RepairApplyAddScanZcActivity.this, "请先选择维修人员", Toast.LENGTH_SHORT).show();
        } else {
            // Interface type 2 posts the flat map to the dedicated commit endpoint. Every other
            // type goes through the shared code-block endpoint with the repair_save block.
            if (LoginMessage.getOrgInterfaceType() == 2) {
                Map<String, Object> map = new HashMap<>();
                map.put("isPhone", "1");
                map.put("repairCode", commitId);
                map.put("repairCodeInt", commitIdInt);
                map.put("repairGuid", commitGuid);
                map.put("zicbh", commitCode);
                map.put("zicmc", commitName);
                map.put("zicgg", commitSize);
                map.put("count", "1");
                map.put("repairZicjz", commitPrice);
                map.put("sendUser", commitSendman);
                map.put("linkUser", commitContact);
                map.put("linkUserPhone", commitPhone);
                map.put("shiybm", commitDept);
                map.put("cunfdd", commitPlace);
                map.put("repairGuZhangLx", commitType);
                map.put("guzhangxx", commitBehave);
                map.put("destroyTime", commitDowntime);
                map.put("startTime", commitTime);
                map.put("fenpeiUserGuid", commitPersonGuid);
                map.put("remark", commitRemark);
                map.put("cardGuid", commitCardGuid);
                map.put("sendUserId", commitContactId);
                map.put("mode", "1");
                map.put("emergency", commitEmergency);
                map.put("isAdd", i);
                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());

                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT,
                        map, new commitResponseListener()));
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("isPhone", "1");
                map.put("repairCode", commitId);
                map.put("repairCodeInt", commitIdInt);
                map.put("repairGuid", commitGuid);
                map.put("zicbh", commitCode);
                map.put("zicmc", commitName);
                map.put("zicgg", commitSize);
                map.put("count", "1");
                map.put("repairZicjz", commitPrice);
                map.put("sendUser", commitSendman);
                map.put("linkUser", commitContact);
                map.put("linkUserPhone", commitPhone);
                map.put("shiybm", commitDept);
                map.put("cunfdd", commitPlace);
                map.put("repairGuZhangLx", commitType);
                map.put("guzhangxx", commitBehave);
                map.put("destroyTime", commitDowntime);
                map.put("startTime", commitTime);
                map.put("fenpeiUserGuid", commitPersonGuid);
                map.put("remark", commitRemark);
                map.put("cardGuid", commitCardGuid);
                map.put("sendUserId", commitContactId);
                map.put("mode", "1");
                map.put("emergency", commitEmergency);
                map.put("isAdd", i);
                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());
                //存储过程加的参数
                map.put("context", "ygt");
                map.put("codeBlockName", "repair_save");
                // The JSON is built before "params" is added, so it holds every other field,
                // including context and codeBlockName, but not itself. The request then carries
                // both the flat keys and this JSON string.
                JSONObject obj = new JSONObject(map);
                String json = obj.toString();
                map.put("params", json);
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                        map, new commitResponseListener()));
            }
        }
    }

    /**
     * Text containing a colon is split into key/value pairs by StringtoMap. If the text includes
     * the asset-name label, the id comes from the asset-number label or, failing that, the
     * device-number label; otherwise keys "6" and "7" supply the id and the name. Text without a
     * colon is the id itself with an empty name, so "A123" gives scanId "A123". A missing key
     * becomes the text "null" through String.valueOf.
     */
    private void dealScanResult() {
        //处理二维码信息，提取资产编号、资产名称
        if (scanResult.contains(":")) {
            Map<String, String> scanMap = StringtoMap.splitStringtoMap(scanResult);
            if (scanResult.contains("资产名称")) {
                if (scanResult.contains("资产编号")) {
                    scanId = String.valueOf(scanMap.get("资产编号"));
                } else {
                    scanId = String.valueOf(scanMap.get("设备编号"));
                }
                scanName = String.valueOf(scanMap.get("资产名称"));
            } else {
                scanId = String.valueOf(scanMap.get("6"));
                scanName = String.valueOf(scanMap.get("7"));
            }
        } else {
            scanId = scanResult;
            scanName = "";
        }
    }


    /**
     * Asks the server for a new repair record and the repairer list; the response continues the
     * chain by calling loadScanData. Both branches send the same credentials, and the code-block
     * branch names repair_add and embeds the map as JSON in "params".
     */
    private void initData() {
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> map = new HashMap<>();
            map.put("isPhone", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_INFO,
                    map, new getInfoResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("isPhone", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            //存储过程加的参数
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_add");
            JSONObject obj = new JSONObject(map);
            String json = obj.toString();
            map.put("params", json);
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                    map, new getInfoResponseListener()));
        }
    }

    /**
     * Looks up the scanned asset by name and code. This must run only after
     * getInfoResponseListener has filled personList, because the response matches the asset's
     * default repairer against that list.
     */
    private void loadScanData() {
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<>();
            params.put("zicmc", scanName);
            params.put("zicbh", scanId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_SCAN_ZC_INFO,
                    params, new getScanInfoResponseListener()));
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("zicmc", scanName);
            params.put("zicbh", scanId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            //存储过程加的参数
            params.put("context", "ygt");
            params.put("codeBlockName", "repair_getAsstByCode");
            JSONObject obj = new JSONObject(params);
            String json = obj.toString();
            params.put("params", json);
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                    params, new getScanInfoResponseListener()));
        }
    }


    /**
     * Fetches the fault-type tree. This is the second, independent request chain, and its onFinish
     * clears loading2.
     */
    private void loadTroubleList() {
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> map = new HashMap<>();
            map.put("isApp", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_TROUBLE_LIST,
                    map, new getTroubleResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("isApp", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            //存储过程加的参数
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_getFaultsList");
            JSONObject obj = new JSONObject(map);
            String json = obj.toString();
            map.put("params", json);
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                    map, new getTroubleResponseListener()));
        }
    }

    /**
     * Resets the popup to the top-level faults and shows it centred over the root layout. It shows
     * and dims only when the popup is not already open, so calls from the back link do not stack
     * the dimming; the title, the back link and the background are reset on every call.
     */
    private void showTroubleWindow() {
        troubleList.clear();
        troubleList.addAll(parentTroubleList);
        troubleAdapter.notifyDataSetChanged();
        ListviewUtility.setListViewHeight(lvTrouble, 6);
        if (!troubleWindow.isShowing()) {
            troubleWindow.showAtLocation((View) findViewById(R.id.ll_repair_apply_add_scan_zc), Gravity.CENTER, 0, 0);
            backgroundAlpha(0.8f);
        }
        tvTroubleTitle.setText(R.string.label_repair_apply_trouble_tip);
        tvTroubleBack.setVisibility(View.GONE);
        llTroubleCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
    }

    /**
     * Opens a five-wheel date and time picker set to the current moment and writes the confirmed
     * value into tv. The year and month listeners rebuild the day wheel when the month length
     * changes and keep the chosen day within range.
     */
    private void timeDialog(final TextView tv) {
        View inputDialogView = LayoutInflater.from(RepairApplyAddScanZcActivity.this).inflate(
                R.layout.dialog_repair_apply_add_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddScanZcActivity.this);
        builder.setCancelable(true);
        builder.setView(inputDialogView);
        builder.setTitle("选择时间");
        // c is reset on every call, so the dialog never starts from a previous selection. The
        // listeners below move c, and only the wheels' indexes are used for the final text.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);// 获取当前年份
        month = c.get(Calendar.MONTH);// 获取当前月份
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        final NumberPicker np_repair_apply_add_year = (NumberPicker) inputDialogView
                .findViewById(R.id.np_repair_apply_add_year);
        // 101 years, from the current year minus 50 to the current year plus 50. Index 50 is
        // therefore the current year, and it is the initial value.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_repair_apply_add_year.setDisplayedValues(years);
        np_repair_apply_add_year.setMinValue(0);
        np_repair_apply_add_year.setMaxValue(years.length - 1);
        np_repair_apply_add_year.setValue(50);
        np_repair_apply_add_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_add_mon = (NumberPicker) inputDialogView
                .findViewById(R.id.np_repair_apply_add_mon);
        np_repair_apply_add_mon.setDisplayedValues(months);
        np_repair_apply_add_mon.setMinValue(0);
        np_repair_apply_add_mon.setMaxValue(months.length - 1);
        np_repair_apply_add_mon.setValue(month);
        np_repair_apply_add_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_add_day = (NumberPicker) inputDialogView
                .findViewById(R.id.np_repair_apply_add_day);
        // Index i shows day i+1 padded to two digits, so index 8 shows "09" and index 9 shows
        // "10". The wheel value is day - 1.
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_repair_apply_add_day.setDisplayedValues(days);
        np_repair_apply_add_day.setMinValue(0);
        np_repair_apply_add_day.setMaxValue(days.length - 1);
        np_repair_apply_add_day.setValue(day - 1);
        np_repair_apply_add_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_add_hour = (NumberPicker) inputDialogView
                .findViewById(R.id.np_repair_apply_add_hour);
        // Hours 0 to 23 padded to two digits, so index 7 shows "07". The wheel value equals the
        // hour.
        hours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i <= 9) {
                hours[i] = "0" + i;
            } else {
                hours[i] = String.valueOf(i);
            }
        }
        np_repair_apply_add_hour.setDisplayedValues(hours);
        np_repair_apply_add_hour.setMinValue(0);
        np_repair_apply_add_hour.setMaxValue(hours.length - 1);
        np_repair_apply_add_hour.setValue(hour);
        np_repair_apply_add_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_add_min = (NumberPicker) inputDialogView
                .findViewById(R.id.np_repair_apply_add_min);
        // Minutes 0 to 59, padded the same way as the hours.
        mins = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i <= 9) {
                mins[i] = "0" + i;
            } else {
                mins[i] = String.valueOf(i);
            }
        }
        np_repair_apply_add_min.setDisplayedValues(mins);
        np_repair_apply_add_min.setMinValue(0);
        np_repair_apply_add_min.setMaxValue(mins.length - 1);
        np_repair_apply_add_min.setValue(min);
        np_repair_apply_add_min.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Moves c to day 1 before changing the year. A lenient Calendar would otherwise roll a day
        // such as the 29th past the end of February into March. The true month length is read
        // afterwards: a February in a leap year gives 29, any other February gives 28.
        np_repair_apply_add_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DATE);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                // When the month gets longer, the longer array is installed before the maximum is
                // raised. When it gets shorter, the maximum is lowered first. Either way the label
                // array always has at least max + 1 entries.
                if (days.length - 1 > np_repair_apply_add_day.getMaxValue()) {
                    np_repair_apply_add_day.setDisplayedValues(days);
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                } else {
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                    np_repair_apply_add_day.setDisplayedValues(days);
                }
                np_repair_apply_add_day.setMinValue(0);

                // If the remembered day no longer exists, the day is clamped; for example, day 31
                // moving to a 30-day month selects index 29 and sets day to 30. Otherwise the same
                // day stays selected.
                if (day > maxDay) {
                    np_repair_apply_add_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_repair_apply_add_day.setValue(day - 1);
                }
            }
        });
        // Same rebuild as the year listener. newVal is zero-based and matches Calendar.MONTH, so
        // it can be set on c directly.
        np_repair_apply_add_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DATE);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                if (days.length - 1 > np_repair_apply_add_day.getMaxValue()) {
                    np_repair_apply_add_day.setDisplayedValues(days);
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                } else {
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                    np_repair_apply_add_day.setDisplayedValues(days);
                }
                np_repair_apply_add_day.setMinValue(0);

                if (day > maxDay) {
                    np_repair_apply_add_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_repair_apply_add_day.setValue(day - 1);
                }
            }
        });
        // Stores the day one-based, so the clamp in the year and month listeners can compare it
        // with maxDay.
        np_repair_apply_add_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal + 1;
            }
        });
        np_repair_apply_add_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
            }
        });
        np_repair_apply_add_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                min = newVal;
            }
        });

        // Builds the text from the wheels' current indexes, not from the year, month and day
        // fields. For example, indexes 50, 2, 4, 9 and 7 give "<current year>-03-05 09:07:00"; the
        // seconds are always "00".
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String esureDate = years[np_repair_apply_add_year.getValue()] + "-"
                                + months[np_repair_apply_add_mon.getValue()] + "-"
                                + days[np_repair_apply_add_day.getValue()] + " "
                                + hours[np_repair_apply_add_hour.getValue()] + ":"
                                + mins[np_repair_apply_add_min.getValue()] + ":" + "00";
                        tv.setText(esureDate);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts every grid refresh. It replaces fileList with an empty list and requests the server
     * photos attached to commitGuid. loadPhotosResponseListener then adds those photos and calls
     * initPhotos to append the local queue, so server photos come first. commitGuid must already
     * be set by getInfoResponseListener.
     */
    private void loadPhotoData() {
        fileList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("docId", commitGuid);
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
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_GET_FILES,
                params, new loadPhotosResponseListener()));
    }

    /**
     * Snapshots the local upload folder into files, appends each file as a "file" entry and
     * installs a new MyAdapter over fileList. commitPhotos uploads this same snapshot later, and
     * onDestroy deletes it.
     */
    private void initPhotos() {
        uploadPhotosUri = getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadPhotos";
        File file = new File(uploadPhotosUri);
        files = file.listFiles();
        for (File file1 : files) {
            Map<String, Object> map = new HashMap<>();
            map.put("content", file1);
            map.put("type", "file");
            fileList.add(map);
        }
        myAdapter = new MyAdapter(fileList);
        mGv.setAdapter(myAdapter);
    }

    /**
     * Shown when the server says the asset is already under repair. Confirming resubmits with
     * isAdd 2, and cancelling leaves the form as it was.
     */
    private void tipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("提示");
        builder.setMessage("该资产正在维修中，确定再次报修吗？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handle(2);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The last step of a successful submission, showing the repairer's name and phone. Without a
     * phone a placeholder text is used, and because of that placeholder the dial button is left
     * out. Both remaining buttons set result 1 and finish. The dialog cannot be cancelled, so one
     * of them must be pressed.
     */
    private void phoneDialog() {
        if (StringUtils.isNull(mobilePhone)) {
            mobilePhone = "无（请联系管理员配置维修人电话）";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("请立即联系维修人：" + personName + "\n电话：" + mobilePhone);
        if (!"无（请联系管理员配置维修人电话）".equals(mobilePhone)) {
            builder.setPositiveButton("立即拨打电话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed.
                            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobilePhone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            setResult(1);
                            RepairApplyAddScanZcActivity.this.finish();
                        }
                    });
        }
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(1);
                RepairApplyAddScanZcActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog buttons exist only once the dialog has been shown, which is why they are
        // styled after show.
        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setTypeface(Typeface.DEFAULT_BOLD);
        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setTextColor(getResources().getColor(R.color.main_text_unchecked));
    }


    /**
     * Confirms deletion of the photo at the given grid position.
     */
    public void deleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A local photo is deleted from disk and the grid reloads at once. A
                        // server photo is deleted by its id through a request, and
                        // deletePhotosResponseListener reloads the grid after the reply.
                        Map<String, Object> map = fileList.get(position);
                        if ("file".equals(String.valueOf(map.get("type")))) {
                            File file = (File) map.get("content");
                            if (file.exists()) {
                                file.delete();
                            }
                            loadPhotoData();
                        } else {
                            String id = String.valueOf(map.get("id"));
                            Map<String, Object> params = new HashMap<>();
                            params.put("docId", commitGuid);
                            params.put("fileIds", id);
                            params.put("mode", "repair");
                            params.put("employeeId", LoginMessage.getEmployeeId());
                            params.put("userPhone", LoginMessage.getUserPhone());
                            params.put("needResultStr", "0");
                            params.put("hrpId", LoginMessage.getUserId());
                            params.put("hrpPwd", LoginMessage.getUserPwd());
                            params.put("hrpUnitId", LoginMessage.getUserUnitId());
                            params.put("authDate", getDate());
                            params.put("orgNo", LoginMessage.getOrgNo());
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_DELETE_FILES,
                                    params, new deletePhotosResponseListener()));
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * 选择拍照还是相册
     */
    private void choosePhotoTypeDialog() {
        View inputDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(inputDialogView);
        builder.setTitle("选择方式");

        // The dialog is created before the listeners are attached so that both choices can dismiss
        // it.
        final AlertDialog dialog = builder.create();

        TextView tvCapture = (TextView) inputDialogView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) inputDialogView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the camera to write the full image to photoPath and returns with code 3001.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //判断安卓版本是否大于等于7
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android 7, file URIs may not be handed to other apps. A FileProvider
                    // content URI with read permission is used there, and a plain file URI on
                    // older versions.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //设置照片存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            RepairApplyAddScanZcActivity
                            .this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    //设置照片存储路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3001);
                dialog.dismiss();
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an image picker and returns with code 3003. onActivityResult then copies
                // the picked file to photoPath.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uploads every file in the files snapshot in one multipart request against commitGuid.
     * fileTypes joins the text after each name's first dot with commas, so "a.jpg" and "b.png"
     * give "jpg,png". dataFileName lists the names in the same order as data.
     */
    private void commitPhotos() {
        ArrayList<String> fileNames = new ArrayList<>();
        String fileTypes = "";
        for (File file : files) {
            String fileName = file.getName();
            String fileType = fileName.substring(fileName.indexOf(".") + 1);
            if (StringUtils.isNull(fileTypes)) {
                fileTypes = fileType;
            } else {
                fileTypes = fileTypes + "," + fileType;
            }
            fileNames.add(file.getName());
        }
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("data", files);
        params.put("docId", commitGuid);
        params.put("fileTypes", fileTypes);
        params.put("dataFileName", (Object) fileNames);
        params.put("mode", "repair");
        params.put("context", "");
        params.put("userPhone", LoginMessage.getUserPhone());
        params.put("employeeId", LoginMessage.getEmployeeId());
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_HRP_UPLOAD_FILES, params, new uploadAssetsPhotosResponseListener());
        // Allows the upload a 60-second timeout with no retries, so a slow upload fails once and
        // goes to assetsTipDialog rather than being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
        Netroid.addRequest(request);
    }

    /**
     * Offered after any upload failure. Retry runs commitPhotos again; cancel skips the photos and
     * goes straight to phoneDialog. The dialog cannot be cancelled, so one of the two paths is
     * always taken.
     */
    private void assetsTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("图片上传失败，是否重新上传？（取消后需要在编辑时才能重新上传）");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commitPhotos();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                phoneDialog();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the queued local photos whether or not they were uploaded. files is still null
        // if the grid never loaded, hence the check.
        if (files != null && files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            // Camera result: the full image at photoPath is compressed into the upload folder,
            // then the grid reloads. A null or missing output is reported and the grid is left
            // unchanged.
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                loadPhotoData();
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            // Album result: the picked image is resolved to a real path and copied to photoPath,
            // then follows the same compress-and-reload path as a camera capture.
            String filePath = FileUtil.getRealPathFromUri(RepairApplyAddScanZcActivity.this, data.getData());
            FileUtil.CopySdcardFile(filePath, photoPath);
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                loadPhotoData();
            }
        } else if (requestCode == 3002 && resultCode == RESULT_CANCELED) {
            // Only a cancelled return from AssetUploadImageActivity triggers a reload.
            loadPhotoData();
        }
    }


    /**
     * Reads a downscaled bitmap through PictureUtil and writes it compressed into the upload
     * folder under the same file name, reusing an existing file of that name. The result is also
     * registered with the gallery. On IOException it returns null, which callers treat as failure.
     */
    private File compressImage(String pathName) {
        File outputFile = null;
        File outputDir = new File(getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(pathName);
            String fileName = (new File(pathName)).getName();
            outputFile = new File(outputDir, fileName);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 200, outputFile);
            PictureUtil.galleryAddPic(this, outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            outputFile = null;
        }
        return outputFile;
    }

    /**
     * 点击空白处，软键盘消失
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method; touches inside the form are
        // handled by the ScrollView listener.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(
                    getCurrentFocus().getApplicationWindowToken(),
                    0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of the back key finishes without setting a result, so the caller gets the
        // default cancelled result. Repeated key events fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            RepairApplyAddScanZcActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the first step of the main chain. On success it fills the repair code, sender and
     * times, builds the repairer spinner and calls loadScanData. It leaves loading1 set because
     * the next request's onFinish clears it. On a reported failure, a parse error or a network
     * error, it clears loading1 itself and closes the dialog if the trouble chain has also ended.
     */
    private class getInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject repairBean = data.getJSONObject("repairBean");
                    String repairId = repairBean.getString("repair_code");
                    String sendman = repairBean.getString("sendUser");
                    String downtime = repairBean.getString("destroyTime");
                    String time = repairBean.getString("startTime");
                    tvId.setText(repairId);
                    tvSendman.setText(sendman);
                    tvDowntime.setText(downtime);
                    tvTime.setText(time);
                    JSONArray jsonArray = data.getJSONArray("repairUserList");
                    // Spinner labels and personList are built in step, each with a blank first
                    // entry. For example, 3 repairers give 4 entries in each, and spinner position
                    // 2 maps to personList.get(2), the second repairer.
                    String[] personStrs = new String[jsonArray.length() + 1];
                    State initState = new State();
                    personStrs[0] = "";
                    personList.add(initState);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObj = jsonArray.getJSONObject(i);
                        String personName = dataObj.getString("truename");
                        String personId = dataObj.getString("user_guid");
                        // mobile_phone is optional in the response and defaults to an empty
                        // string, which phoneDialog later replaces with its placeholder text.
                        String mobilePhone = dataObj.has("mobile_phone") ? dataObj.getString("mobile_phone") : "";
                        personStrs[i + 1] = personName;
                        State state = new State();
                        state.setName(personName);
                        state.setCode(personId);
                        state.setMobilePhone(mobilePhone);
                        personList.add(state);
                    }
                    final ArrayAdapter<String> spPersonAdapter = new ArrayAdapter<String>(RepairApplyAddScanZcActivity.this,
                            R.layout.sp_repair_apply_add_non_gdzc_person, personStrs);
                    spPersonAdapter.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
                    spPerson.setAdapter(spPersonAdapter);
                    // Keeps the guid, phone and name of the chosen repairer together. This
                    // listener also fires for the spinner's initial selection and for setSelection
                    // calls.
                    spPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            commitPersonGuid = personList.get(i).getCode();
                            mobilePhone = personList.get(i).getMobilePhone();
                            personName = personList.get(i).getName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // These server values identify the record to save. commitGuid also keys every
                    // photo load, delete and upload for this repair.
                    commitId = repairBean.getString("repair_code");
                    commitIdInt = repairBean.getString("repair_code_int");
                    commitGuid = repairBean.getString("repair_guid");
                    commitSendman = repairBean.getString("sendUser");

                    loadScanData();
                } else {
                    Toast.makeText(RepairApplyAddScanZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loading1 = false;
                    if (!loading2) {
                        loadingDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loading1 = false;
                if (!loading2) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
            loading1 = false;
            if (!loading2) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Second step of the main chain: copies the asset fields to the form and to the commit values.
     * A reported failure, a missing asset, an is_add of 0, a malformed response or a network error
     * each close the activity with result 2. onFinish clears loading1 for every outcome.
     */
    private class getScanInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            loading1 = false;
            if (!loading2) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("zicbh")) {
                        commitCode = data.getString("zicbh");
                        commitName = data.getString("zicmc");
                        // Line breaks are removed from the size text so it stays on one line; a
                        // JSON null gives an empty string.
                        commitSize = data.isNull("zicgg") ? "" : data.getString("zicgg").replace("\r", "").replace("\n", "");
                        // The department needs both a code and a name, and they are joined with a
                        // space, for example "101 Radiology". Otherwise commitDept stays empty,
                        // which handle rejects.
                        if (data.isNull("shiybm") || "".equals(data.getString("shiybm")) ||
                                data.isNull("bm_name") || "".equals(data.getString("bm_name"))) {
                            commitDept = "";
                        } else {
                            commitDept = data.getString("shiybm") + " " + data.getString("bm_name");
                        }
                        commitPlace = data.isNull("cunfdd") ? "" : data.getString("cunfdd");
                        // getString returns the text "null" for a JSON null, which is why that
                        // text, rather than a null value, is treated as no repairer.
                        commitPerson = "null".equals(data.getString("truename")) ? "" : data.getString("truename");
                        commitPersonGuid = "null".equals(data.getString("user_guid")) ? "" : data.getString("user_guid");
                        commitCardGuid = data.getString("card_guid");
                        tvCode.setText(commitCode);
                        tvName.setText(commitName);
                        tvSize.setText(commitSize);
                        tvDept.setText(commitDept);
                        tvPlace.setText(commitPlace);

                        // 资产自带的维修人须在维修人员列表中，否则清空
                        if (commitPersonGuid == null || "".equals(commitPersonGuid)) {
                            commitPersonGuid = "";
                            mobilePhone = "";
                            personName = "";
                        } else {
                            if (personList.size() == 0) {
                                commitPersonGuid = "";
                                mobilePhone = "";
                                personName = "";
                            } else {
                                // Searches personList for the asset's repairer. On a match the
                                // spinner moves to the same index, which lines up because both
                                // have the blank first entry. The three repairer fields are then
                                // set together, and with no match all three are cleared.
                                Boolean isExist = false;
                                for (int i = 0; i < personList.size(); i++) {
                                    String code = personList.get(i).getCode();
                                    if (commitPersonGuid.equals(code)) {
                                        isExist = true;
                                        commitPersonGuid = code;
                                        mobilePhone = personList.get(i).getMobilePhone();
                                        personName = personList.get(i).getName();
                                        spPerson.setSelection(i);
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    commitPersonGuid = "";
                                    mobilePhone = "";
                                    personName = "";
                                }
                            }
                        }

                        // A missing is_add counts as allowed. Only an explicit 0 closes the screen
                        // with result 2.
                        int is_add = data.has("is_add") ? data.getInt("is_add") : 1;
                        if (is_add == 0) {
                            setResult(2);
                            RepairApplyAddScanZcActivity.this.finish();
                            Toast.makeText(RepairApplyAddScanZcActivity.this, "抱歉，不能申请其他科室的资产",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            loadPhotoData();
                        }
                    } else {
                        setResult(2);
                        RepairApplyAddScanZcActivity.this.finish();
                        Toast.makeText(RepairApplyAddScanZcActivity.this, "无该资产信息，或该资产不属于当前管理仓库",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setResult(2);
                    RepairApplyAddScanZcActivity.this.finish();
                    Toast.makeText(RepairApplyAddScanZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                setResult(2);
                RepairApplyAddScanZcActivity.this.finish();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
            setResult(2);
            RepairApplyAddScanZcActivity.this.finish();
        }
    }

    /**
     * Loads the fault tree, splitting it by parentid: "0" goes to the top-level list and anything
     * else to the child list. Entries are only appended, so each list reflects a single load.
     * onFinish clears loading2 on every outcome and closes the dialog once the main chain has also
     * ended.
     */
    private class getTroubleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loading2 = false;
            if (!loading1) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("treeList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObj = jsonArray.getJSONObject(i);
                        String guid = dataObj.getString("template_guid");
                        String behave = dataObj.getString("fault_content");
                        String name = dataObj.getString("fault_type");
                        String id = dataObj.getString("fault_id");
                        String parent = dataObj.getString("parentid");
                        Trouble trouble = new Trouble();
                        trouble.setGuid(guid);
                        trouble.setBehave(behave);
                        trouble.setName(name);
                        trouble.setId(id);
                        trouble.setParentId(parent);
                        if ("0".equals(parent)) {
                            parentTroubleList.add(trouble);
                        } else {
                            childTroubleList.add(trouble);
                        }
                    }
                } else {
                    Toast.makeText(RepairApplyAddScanZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a submission reply. The outer success flag reports the request; the inner flag
     * decides the outcome. If flag is true, queued photos are uploaded, or phoneDialog appears
     * when there are none. A false flag whose message contains the under-repair text opens
     * tipDialog; any other message is shown as a toast.
     */
    private class commitResponseListener extends BasicResponseListener<JSONObject> {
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
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        Toast.makeText(RepairApplyAddScanZcActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        if (files != null && files.length > 0) {
                            commitPhotos();
                        } else {
                            phoneDialog();
                        }
                    } else {
                        if (message.contains("维修中")) {
                            tipDialog();
                        } else {
                            Toast.makeText(RepairApplyAddScanZcActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(RepairApplyAddScanZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddScanZcActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds server photos as "url" entries, using opId as the id and localRelativePath as the image
     * address. initPhotos runs even when success is false, so local photos always appear; only an
     * exception skips it.
     */
    private class loadPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                response.getString("msg");
                if (success) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = jsonArray.getJSONObject(i).getString("opId");
                        String url = jsonArray.getJSONObject(i).getString("localRelativePath");
                        Map<String, Object> map = new HashMap<>();
                        map.put("content", url);
                        map.put("type", "url");
                        map.put("id", id);
                        fileList.add(map);
                    }
                }
                initPhotos();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the server's msg whatever the outcome, then reloads the grid so it matches the server.
     */
    private class deletePhotosResponseListener extends BasicResponseListener<JSONObject> {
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
        public void onSuccess(JSONObject response) {
            try {
                String msg = response.getString("msg");
                ToastUtil.toast(RepairApplyAddScanZcActivity.this, msg);
                loadPhotoData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drives the photo upload started by commitPhotos. Success leads to phoneDialog. A reported
     * failure, an unparsable reply or a network error each show a toast and then offer a retry
     * through assetsTipDialog.
     */
    private class uploadAssetsPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Changes the text of the shared loading dialog; nothing here sets it back.
            loadingDialog.setLoadingText("正在上传图片");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    phoneDialog();
                } else {
                    ToastUtil.toast(RepairApplyAddScanZcActivity.this, msg);
                    assetsTipDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairApplyAddScanZcActivity.this, "请求失败！");
                assetsTipDialog();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairApplyAddScanZcActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairApplyAddScanZcActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairApplyAddScanZcActivity.this, R.string.warn_request_fail);
            }
            assetsTipDialog();
        }
    }

    /**
     * Rows for the fault popup, backed by the same list instance as troubleList.
     */
    private class TroubleWindowAdapter extends BaseAdapter {
        private ViewHolder holder = null;
        private LayoutInflater mInflater;
        private ArrayList<Trouble> list;

        private TroubleWindowAdapter(ArrayList<Trouble> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(RepairApplyAddScanZcActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Trouble getItem(int position) {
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
                convertView = mInflater.inflate(R.layout.listitem_repair_apply_trouble_window, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_trouble_window_name);
                holder.imgvLine = (ImageView) convertView.findViewById(R.id.imgv_item_repair_apply_trouble_window_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Trouble trouble = getItem(position);

            // Top-level rows show the fault type name, and child rows show their behave text.
            if ("0".equals(trouble.getParentId())) {
                holder.tvName.setText(trouble.getName());
            } else {
                holder.tvName.setText(trouble.getBehave());
            }

            // The last row hides its divider line.
            if (position == list.size() - 1) {
                holder.imgvLine.setVisibility(View.GONE);
            } else {
                holder.imgvLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView tvName;
            private ImageView imgvLine;
        }
    }

    /**
     * Grid adapter over fileList with one extra trailing add cell. For example, 2 server photos
     * and 1 local photo give 4 cells, and index 3 is the add icon.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Map<String, Object>> files;

        public MyAdapter(ArrayList<Map<String, Object>> files) {
            this.inflater = LayoutInflater.from(RepairApplyAddScanZcActivity.this);
            this.files = files;
        }

        @Override
        public int getCount() {
            // One extra cell for the add button, so an empty or null list still shows that button.
            int size = 1;
            if (files != null) {
                size = size + files.size();
            }
            return size;
        }

        @Override
        public Map<String, Object> getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item_asset_upload, viewGroup, false);
            }
            ImageView imgv = (ImageView) view.findViewById(R.id.imgv_item_asset_upload);
            // Positions inside the list show a photo: a local File through a file URI, or a server
            // URL through the shared ImageLoader. The position just past the list shows the add
            // icon.
            if (i < files.size()) {
                Map<String, Object> map = files.get(i);
                if ("file".equals(String.valueOf(map.get("type")))) {
                    Uri uri = Uri.fromFile((File) map.get("content"));
                    imgv.setImageURI(uri);
                } else {
                    String uri = String.valueOf(map.get("content"));
                    mImageLoader.displayImage(uri, imgv, mDisplayImageOptions);
                }
            } else {
                imgv.setImageResource(R.mipmap.ic_members_add);
            }
            return view;
        }
    }

}
