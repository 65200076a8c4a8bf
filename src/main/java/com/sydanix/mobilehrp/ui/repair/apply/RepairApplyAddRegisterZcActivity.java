/*
 * Collects and submits an asset repair registration, either a new one or an edit of an existing
 * one, and then uploads any photos taken for it. On create, add mode fetches a new form number,
 * times and department from the server, while edit mode fills the form from the JSON passed in
 * "content"; both then load the fault-type tree. The submit button checks the required fields and
 * posts one map of commit* fields. On success, it either uploads the pending local photos or
 * finishes with result 1. Photos are kept as a mixed list of local files and server URLs that
 * feeds the grid. Each request goes either to a dedicated endpoint or to a shared code-block
 * endpoint, depending on LoginMessage.getOrgInterfaceType().
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.sydanix.mobilehrp.bean.repair.apply.Trouble;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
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
 * 资产维修登记提交
 */
public class RepairApplyAddRegisterZcActivity extends BaseActivity {

    /**
     * Touching this scroll view hides the soft keyboard, because the activity's own onTouchEvent
     * does not see touches that the scroll view consumes.
     */
    private ScrollView sv;
    private TextView tvId;
    private TextView tvDept;//报修科室
    private TextView tvDowntime;//停机时间
    private TextView tvTime;//发生时间
    private TextView tvType;//故障类型
    private TextView tvPerson;//维修人员
    private EditText etName;//资产名称
    private EditText etBehave;//故障现象
    private Spinner spEmergency;//是否紧急
    private MyGridView mGv;//照片上传
    private Button btnCommit;//提交

    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Shared by timeDialog and its picker listeners; each dialog opening resets it to the current
     * moment, so values from an earlier dialog never carry over.
     */
    private Calendar calendar;
    /**
     * Display arrays for the time pickers; the confirm button reads the chosen text from them by
     * picker index, so they must stay in step with the pickers' ranges.
     */
    private String[] years, days, hours, mins;
    /**
     * month is zero-based as Calendar returns it, and day is one-based; maxDay is the length of
     * the month currently shown in the pickers.
     */
    private int year, month, day, maxDay, hour, min;

    /**
     * Pop-up for picking a fault type; it first lists top-level types and then drills into the
     * children of a tapped parent.
     */
    private PopupWindow troubleWindow;
    private ListView lvTrouble;
    private TextView tvTroubleTitle, tvTroubleBack;
    private LinearLayout llTroubleCenter;

    /**
     * Compared against "add" throughout; any other value, including "edit", takes the edit path.
     * It is read from the intent without a null check, so callers must always pass it.
     */
    private String type;//add,edit
    /**
     * JSON text with a "repairBean" object and a "templateList" array, parsed only in edit mode by
     * initData.
     */
    private String content;//编辑时传入的报修信息

    private TroubleWindowAdapter mAdapter;
    /**
     * troubleList is the list the pop-up adapter shows and is refilled in place. parentTroubleList
     * holds the entries whose parentid is "0", and childTroubleList holds all the others.
     */
    private ArrayList<Trouble> troubleList, parentTroubleList, childTroubleList;

    private LoadingDialog loadingDialog;
    /**
     * Spinner choices; the index picked in the spinner indexes this array to set commitEmergency.
     */
    private String[] emergencies;

    /**
     * Full path of the next photo, built when the add tile is tapped; the camera writes here, and
     * an album pick is copied here before compression.
     */
    private String photoPath;//拍照时的路径
    private String uploadPhotosUri;//存放待上传照片的路径
    /**
     * Grid data: each map has "content" (a File or a URL string) and "type" ("file" or "url"),
     * plus an "id" for URL entries. Server photos come first, then local files.
     */
    private ArrayList<Map<String, Object>> fileList;
    private MyAdapter myAdapter;
    /**
     * Local photos still waiting to be uploaded, taken from the upload folder by initPhotos; a
     * successful commit sends these, and onDestroy deletes them.
     */
    private File[] files;//待上传的照片
    /**
     * Zero-padded month labels; picker index 0 shows "01", so the index matches Calendar.MONTH
     * directly.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12"};

    /**
     * loading1 tracks the base-info request and loading2 the fault-list request; the loading
     * dialog is dismissed only when both are false, whichever request finishes last.
     */
    private Boolean loading1 = true;
    private Boolean loading2 = true;

    /**
     * Every commit* field below is sent in the submit map. Empty strings mean "not set", and the
     * submit handler checks the required ones against "".
     */
    private String commitId = "";//报修单号
    private String commitIdInt = "";//报修单号
    private String commitGuid = "";//报修单guid
    private String commitName = "";//设备名称
    private String commitSize = "";//规格型号
    private String commitPrice = "";//价值
    private String commitSendman = "";//报修人员
    private String commitContact = "";//联系人员
    private String commitPhone = "";//联系电话
    private String commitDept = "";//报修科室
    private String commitPlace = "";//设备存放地点
    private String commitType = "";//故障类型
    private String commitBehave = "";//故障现象
    private String commitDowntime = "";//停机时间
    private String commitTime = "";//发生时间
    /**
     * The person picker fills commitRegisterUserGuid together with these three fields; only that
     * guid is checked for emptiness before submit.
     */
    private String commitPersonGuid = "";//维修人员guid
    private String commitPersonId = "";//维修人员id
    private String commitPersonName = "";//维修人员姓名
    private String commitRemark = "";//备注
    private String commitCardGuid = "";//关联id
    private String commitContactId = "";//报修人员id
    /**
     * Defaults to the first spinner choice, so submitting without touching the spinner still sends
     * a valid level.
     */
    private String commitEmergency = "一般";//紧急程度
    private String commitRegisterUserGuid = "";//登记人员guid


    /**
     * The order matters: init must bind views and create the lists before initTroubleWindow builds
     * the pop-up adapter over troubleList. initData may call loadPhotoData, which needs mGv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because a window feature cannot be
        // requested once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_register_zc);
        setLeftTitle(R.string.title_activity_repair_apply_add_register_zc);
        // Null placeholders for empty and failed URLs leave the image view blank in those cases;
        // images are cached on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
                .showImageOnFail(null).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
                .build();
        type = getIntent().getStringExtra("type");
        content = getIntent().getStringExtra("content");

        init();
        initTroubleWindow();
        initData();
        loadTroubleList();
    }

    /**
     * Binds the form views and wires all their listeners, including submit validation and the
     * request that depends on the mode.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        troubleList = new ArrayList<>();
        parentTroubleList = new ArrayList<>();
        childTroubleList = new ArrayList<>();

        tvId = (TextView) findViewById(R.id.tv_repair_apply_add_register_zc_id);
        tvDept = (TextView) findViewById(R.id.tv_repair_apply_add_register_zc_dept);
        tvDowntime = (TextView) findViewById(R.id.tv_repair_apply_add_register_zc_downtime);
        tvTime = (TextView) findViewById(R.id.tv_repair_apply_add_register_zc_time);
        tvType = (TextView) findViewById(R.id.tv_repair_apply_add_register_zc_type);
        tvPerson = (TextView) findViewById(R.id.tv_repair_apply_add_register_zc_person);
        etName = (EditText) findViewById(R.id.et_repair_apply_add_register_zc_name);
        etBehave = (EditText) findViewById(R.id.et_repair_apply_add_register_zc_behave);
        spEmergency = (Spinner) findViewById(R.id.sp_repair_apply_add_register_zc_emergency);
        mGv = (MyGridView) findViewById(R.id.gv_repair_apply_upload);
        // The last grid cell is always the add tile that MyAdapter appends, so a tap there starts
        // a new photo; any other cell opens the viewer for that photo.
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getChildCount() - 1) {
                    // The photo name is the current date-time string plus ".jpg", so each capture
                    // gets its own file name.
                    photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                    photoPath = photoPath + "/" + DateUtil.getCurrDateTime(null) + ".jpg";
                    choosePhotoTypeDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RepairApplyAddRegisterZcActivity.this, AssetUploadImageActivity.class);
                    // The viewer gets a local path for a pending file, or the server URL, id and
                    // repair guid for an uploaded photo, so that it can delete on the server.
                    // Result code 3002 reloads the grid when it returns cancelled.
                    Map<String, Object> map = fileList.get(position);
                    if ("file".equals(String.valueOf(map.get("type")))) {
                        intent.putExtra("file", ((File) map.get("content")).getPath());
                    } else {
                        String url = String.valueOf(map.get("content"));
                        String id2 = String.valueOf(map.get("id"));
                        intent.putExtra("fileUrl", url);
                        intent.putExtra("id", id2);
                        intent.putExtra("repairGuid", commitGuid);
                    }
                    intent.putExtra("edit", "1");
                    startActivityForResult(intent, 3002);
                }
            }
        });
        mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the add tile does nothing, but returning true still consumes it,
                // so no click follows.
                if (position != parent.getChildCount() - 1) {
                    deleteDialog(position);
                }
                return true;
            }
        });
        btnCommit = (Button) findViewById(R.id.btn_repair_apply_add_register_zc_commit);
        sv = (ScrollView) findViewById(R.id.sv_repair_apply_add_register_zc);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getCurrentFocus().getApplicationWindowToken(),
                                    0);
                }
                // Returning false lets the scroll view handle the touch as usual, so hiding the
                // keyboard does not block scrolling.
                return false;
            }
        });

        // Both modes use the same form; only the button label differs. The request chosen on
        // submit also depends on type.
        if (type.equals("add")) {
            btnCommit.setText("提交");
        } else {
            btnCommit.setText("保存");
        }

        //停机时间
        tvDowntime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog(tvDowntime);
            }
        });

        //发生时间
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog(tvTime);
            }
        });

        //报修科室
        tvDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairApplyAddRegisterZcActivity.this,
                        RepairApplyAddGdzcChooseDeptActivity.class);
                // Request code 0: onActivityResult takes the department text from the "result"
                // extra when the chooser returns result code 1.
                startActivityForResult(intent, 0);
            }
        });

        //维修人员
        tvPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairApplyAddRegisterZcActivity.this,
                        RepairApplyAddRegisterZcPersonActivity.class);
                // Passes the department value as currently selected, so the person list can be
                // scoped to it; it is "" until a department has been chosen or loaded.
                intent.putExtra("deptId", commitDept);
                startActivityForResult(intent, 1);
            }
        });

        //故障类型
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentTroubleList fills asynchronously, so until the fault list has arrived, or
                // if it failed or was empty, the user gets a toast instead of an empty pop-up.
                if (parentTroubleList.size() == 0) {
                    ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, "没有故障类型可供选择");
                } else {
                    showTroubleWindow();
                }
            }
        });

        //提交
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the edited texts at click time, because only the picker-driven fields are
                // kept up to date in the commit* fields. Blank characters are stripped from the
                // symptom text before checking it.
                commitName = String.valueOf(etName.getText());
                commitBehave = StringUtils.replaceBlank(String.valueOf(etBehave.getText()));
                commitDowntime = String.valueOf(tvDowntime.getText());
                commitTime = String.valueOf(tvTime.getText());

                // Checks run in form order and stop at the first empty field, which is shaken and
                // toasted; nothing is sent until all five are filled.
                if ("".equals(commitName)) {
                    ToastUtil.shakeAndToast(RepairApplyAddRegisterZcActivity.this, etName, "资产名称不能为空");
                } else if ("".equals(commitBehave)) {
                    ToastUtil.shakeAndToast(RepairApplyAddRegisterZcActivity.this, etBehave,
                            "故障现象不能为空");
                } else if ("".equals(commitDept)) {
                    ToastUtil.shakeAndToast(RepairApplyAddRegisterZcActivity.this, tvDept, "报修科室不能为空");
                } else if ("".equals(commitRegisterUserGuid)) {
                    ToastUtil.shakeAndToast(RepairApplyAddRegisterZcActivity.this, tvPerson, "维修人员不能为空");
                } else if ("".equals(commitType)) {
                    ToastUtil.shakeAndToast(RepairApplyAddRegisterZcActivity.this, tvType, "故障类型不能为空");
                } else {
                    Map<String, Object> map = new HashMap<>();

                    map.put("isPhone", "1");
                    map.put("repairCode", commitId);
                    // Only a new registration sends repairCodeInt; it is filled solely by the
                    // add-mode info response.
                    if (type.equals("add"))
                        map.put("repairCodeInt", commitIdInt);
                    map.put("cardGuid", commitCardGuid);
                    map.put("repairGuid", commitGuid);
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
                    map.put("sendUserId", commitContactId);
                    map.put("mode", "3");
                    map.put("emergency", commitEmergency);
                    map.put("registerUserGuid", commitRegisterUserGuid);

                    map.put("fenpeiUserId", commitPersonId);
                    map.put("fenpeiUserName", commitPersonName);
                    map.put("hrpId", LoginMessage.getUserId());
                    map.put("hrpPwd", LoginMessage.getUserPwd());
                    map.put("hrpUnitId", LoginMessage.getUserUnitId());
                    map.put("authDate", getDate());
                    map.put("orgNo", LoginMessage.getOrgNo());
                    // Four routes: add or edit, times the interface type. The code-block routes
                    // add context and a block name, then wrap the whole map as a JSON string in
                    // "params".
                    if (type.equals("add")) {
                        if (LoginMessage.getOrgInterfaceType() == 2) {
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT,
                                    map, new commitResponseListener()));
                        } else {
                            map.put("context", "ygt");
                            map.put("codeBlockName", "repair_save");
                            // The JSONObject copies the map as it is at this moment, so "params"
                            // holds every other field but not itself, while the outer map carries
                            // both.
                            JSONObject json = new JSONObject(map);
                            map.put("params", json.toString());//增加时保存
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                                    map, new commitResponseListener()));
                        }
                    } else {
                        if (LoginMessage.getOrgInterfaceType() == 2) {
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_EDIT_GDZC_SAVE,
                                    map, new commitResponseListener()));
                        } else {
                            map.put("context", "ygt");
                            map.put("codeBlockName", "repair_modify");
                            JSONObject json = new JSONObject(map);
                            map.put("params", json.toString());
                            Netroid.addRequest(new JsonObjectPostRequest(
                                    AppConfig.NetWork.URI_CODE_BLOCK, map, new commitResponseListener()));
                        }
                    }
                }
            }
        });

        // The trailing comma leaves the array with exactly two elements.
        emergencies = new String[]{"一般", "紧急",};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.sp_repair_apply_add_non_gdzc_person, emergencies);
        adapter.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
        spEmergency.setAdapter(adapter);

        spEmergency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for the initial selection and for setSelection in initData, so
                // commitEmergency always matches what the spinner shows.
                commitEmergency = emergencies[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the fault-type pop-up once; showTroubleWindow refills and shows it each time, and the
     * list click handler either drills down or finishes the choice.
     */
    private void initTroubleWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.repair_apply_trouble_window, null);

        tvTroubleTitle = (TextView) popupView.findViewById(R.id.tv_repair_apply_trouble_window_title);
        tvTroubleBack = (TextView) popupView.findViewById(R.id.tv_repair_apply_trouble_window_back);
        lvTrouble = (ListView) popupView.findViewById(R.id.lv_repair_apply_trouble_window);
        mAdapter = new TroubleWindowAdapter(troubleList);
        lvTrouble.setAdapter(mAdapter);
        llTroubleCenter = (LinearLayout) popupView.findViewById(R.id.ll_repair_apply_trouble_window_center);

        lvTrouble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from troubleList, the list currently shown, so the position matches
                // whichever level is displayed.
                Trouble bean = troubleList.get(position);
                // A top-level entry ("0" parent) is replaced by its children, matched by child
                // parentId equal to the parent's id. A leaf entry, or a parent with no children,
                // becomes the chosen type.
                if ("0".equals(bean.getParentId())) {
                    troubleList.clear();
                    for (int i = 0; i < childTroubleList.size(); i++) {
                        Trouble bean1 = childTroubleList.get(i);
                        if (bean1.getParentId().equals(bean.getId())) {
                            troubleList.add(bean1);
                        }
                    }
                    // With no children, the parent itself is chosen. troubleList is now empty, but
                    // that is harmless because showTroubleWindow refills it before the next
                    // showing.
                    if (troubleList.size() == 0) {//没有二级列表选项
                        troubleWindow.dismiss();
                        // Choosing a type also overwrites the asset name and symptom fields with
                        // the entry's name and description, replacing anything typed before.
                        tvType.setText(bean.getName());
                        etName.setText(bean.getName());//自动填充资产名称
                        etBehave.setText(bean.getBehave());//自动填充故障现象
                        commitType = bean.getGuid();
                    } else {//有二级列表选项
                        mAdapter.notifyDataSetChanged();
                        // Caps the list's height at six rows, so long lists scroll inside the
                        // pop-up.
                        ListviewUtility.setListViewHeight(lvTrouble, 6);
                        tvTroubleTitle.setText(bean.getName());
                        tvTroubleBack.setVisibility(View.VISIBLE);
                        llTroubleCenter.setBackgroundColor(
                                getResources().getColor(R.color.color_bg));//改变中心的颜色
                    }
                } else {
                    troubleWindow.dismiss();
                    tvType.setText(bean.getName());
                    etName.setText(bean.getName());//自动填充资产名称
                    etBehave.setText(bean.getBehave());//自动填充故障现象
                    commitType = bean.getGuid();
                }
            }
        });

        tvTroubleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back re-runs showTroubleWindow, which reloads the top level and hides this
                // back button; the window is already showing, so it is not shown again.
                showTroubleWindow();//返回
            }
        });

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // The pop-up is twelve thirteenths of the screen width; for example, 1080 px gives 12960 /
        // 13 = 996 px after integer division.
        int windowWidth = mDisplayMetrics.widthPixels * 12 / 13;
        troubleWindow = new PopupWindow(popupView, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On the Android releases that need one, a background drawable is what lets a touch
        // outside the focusable pop-up dismiss it.
        troubleWindow.setBackgroundDrawable(new BitmapDrawable());
        troubleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  // 设置弹窗消失监听器
            public void onDismiss() {
                // Every way of closing the pop-up, whether by selection, outside touch or back,
                // restores full opacity here, undoing the 0.8 dimming applied in
                // showTroubleWindow.
                backgroundAlpha(1f);  // 弹窗消失，屏幕背景恢复不透明
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window to dim or undim it behind the pop-up; 1 is
     * fully opaque.
     */
    public void backgroundAlpha(float bgAlpha)  // 设置窗口背景透明度。参数:0~1
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Add mode asks the server for a new registration's starting values, and the reply continues
     * in getInfoResponseListener. Edit mode parses the passed JSON directly and loads photos at
     * once.
     */
    private void initData() {
        if (type.equals("add")) {
            if (LoginMessage.getOrgInterfaceType() == 2) {
                Map<String, Object> map = new HashMap<>();
                map.put("isPhone", "1");
                map.put("isRegister", "1");
                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());
                Netroid.addRequest(new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_INFO, map, new getInfoResponseListener()));
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("isPhone", "1");
                map.put("isRegister", "1");
                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());
                map.put("context", "ygt");
                map.put("codeBlockName", "repair_add");
                JSONObject json = new JSONObject(map);
                map.put("params", json.toString());
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map,
                        new getInfoResponseListener()));
            }
        } else {
            try {
                // Edit mode makes no base-info request, so that flag is cleared up front; the
                // loading dialog then closes as soon as the fault list finishes.
                loading1 = false;
                JSONObject result = new JSONObject(content);
                JSONObject info = result.getJSONObject("repairBean");

                // Each field falls back to "" when the key is JSON null. A missing key still
                // throws and, like any parse failure, skips the rest of this block, photo loading
                // included.
                String id = info.isNull("repair_code") ? "" : StringUtils.getValue(info.getString("repair_code"));
                String name = info.isNull("zicmc") ? "" : StringUtils.getValue(info.getString("zicmc"));
                String size = info.isNull("zicgg") ? "" : StringUtils.getValue(info.getString("zicgg"));
                String count = info.isNull("count") ? "" : StringUtils.getValue(info.getString("count"));
                String price = info.isNull("repair_zicjz") ? "" : StringUtils.getValue(info.getString("repair_zicjz"));
                String sendMan = info.isNull("sendUser") ? "" : StringUtils.getValue(info.getString("sendUser"));
                String contact = info.isNull("linkUser") ? "" : StringUtils.getValue(info.getString("linkUser"));
                String phone = info.isNull("linkUserPhone") ? "" : StringUtils.getValue(info.getString("linkUserPhone"));
                String deptName = info.isNull("shiybm") ? "" : StringUtils.getValue(info.getString("shiybm"));
                String place = info.isNull("cunfdd") ? "" : StringUtils.getValue(info.getString("cunfdd"));
                String downtime = info.isNull("destroyTime") ? "" : StringUtils.getValue(info.getString("destroyTime"));
                String time = info.isNull("startTime") ? "" : StringUtils.getValue(info.getString("startTime"));
                String personGuid = info.isNull("fenpei_user_guid") ? "" : StringUtils.getValue(info.getString("fenpei_user_guid"));
                String behave = info.isNull("guzhangxx") ? "" : StringUtils.getValue(info.getString("guzhangxx"));
                String remark = info.isNull("remark") ? "" : StringUtils.getValue(info.getString("remark"));
                String phone2 = info.isNull("sendUserId") ? "" : StringUtils.getValue(info.optString("sendUserId"));
                // This local type is the fault-type guid and hides the add/edit field for the rest
                // of this block; the template loop below compares against it.
                String type = info.isNull("repair_GuZhangLx") ? "" : StringUtils.getValue(info.optString("repair_GuZhangLx"));
                // Uses has rather than isNull, so a present but null emergency value is read as-is
                // and matches neither spinner choice, leaving the spinner on its default.
                String emergency = info.has("repair_emergency") ? info.getString("repair_emergency") : "一般";

                tvId.setText(id);
                tvDept.setText(deptName);
                tvDowntime.setText(downtime);
                tvTime.setText(time);
                etName.setText(name);
                etBehave.setText(behave);

                commitId = id;
                // These keys are read with getString and no null fallback, so they must be present
                // in repairBean or parsing stops here.
                commitGuid = info.getString("repair_guid");
                commitSendman = sendMan;
                commitCardGuid = info.getString("card_guid");
                commitDept = deptName;
                commitPersonName = info.getString("fenpei_user_name");
                commitPersonGuid = personGuid;
                commitPersonId = info.getString("fenpei_user_id");
                commitRegisterUserGuid = info.getString("dengji_user_guid");
                tvPerson.setText(commitPersonName);

                // Selects the spinner entry whose text equals the stored level; if none matches,
                // the selection and commitEmergency stay at the default.
                for (int i = 0; i < emergencies.length; i++) {
                    if (emergency.equals(emergencies[i])) {
                        spEmergency.setSelection(i);
                        break;
                    }
                }

                // The fault type is stored only as a guid, so its display name is found by
                // scanning templateList for the same template_guid. With no match, commitType
                // stays "" and submit will ask for a type.
                JSONArray jsonArray = result.getJSONArray("templateList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String guid = json.getString("template_guid");
                    String ms = json.getString("fault_type");
                    if (type.equals(guid)) {
                        commitType = guid;
                        tvType.setText(ms);
                        break;
                    }
                }
                loadPhotoData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both routes send the same credentials; the code-block route also wraps them in "params".
     * getTroubleResponseListener splits the reply into parent and child lists.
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
            Netroid.addRequest(new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_APPLY_TROUBLE_LIST, map, new getTroubleResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("isApp", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_getFaultsList");
            JSONObject json = new JSONObject(map);
            map.put("params", json.toString());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map,
                    new getTroubleResponseListener()));
        }
    }

    /**
     * Always resets the pop-up to the top level: parent entries, default title, no back button and
     * the default centre background.
     */
    private void showTroubleWindow() {
        troubleList.clear();
        troubleList.addAll(parentTroubleList);
        mAdapter.notifyDataSetChanged();
        ListviewUtility.setListViewHeight(lvTrouble, 6);

        // Checked because the back button calls this while the pop-up is already open, and it
        // should then only reset the content.
        if (!troubleWindow.isShowing()) {
            troubleWindow.showAtLocation((View) findViewById(R.id.ll_repair_apply_add_register_zc), Gravity.CENTER, 0,
                    0);
            backgroundAlpha(0.8f);  // 背景变暗，使弹窗突出显示
        }
        tvTroubleTitle.setText(R.string.label_repair_apply_trouble_tip);
        tvTroubleBack.setVisibility(View.GONE);
        llTroubleCenter.setBackgroundResource(
                R.drawable.shape_borrow_info_accountant_window_center);//改变中心的颜色
    }

    /**
     * Shows five pickers for year, month, day, hour and minute, starting at the current moment,
     * and writes "yyyy-MM-dd HH:mm:00" into tv on confirm.
     */
    private void timeDialog(final TextView tv) {
        View view = LayoutInflater.from(RepairApplyAddRegisterZcActivity.this)
                .inflate(R.layout.dialog_repair_apply_add_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddRegisterZcActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择时间");

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        final NumberPicker np_repair_apply_add_year = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_year);
        // Offers fifty years either side of the current year Y: index 0 is Y-50, index 100 is
        // Y+50, and index 50, the start value, is Y itself.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_repair_apply_add_year.setDisplayedValues(years);
        np_repair_apply_add_year.setMinValue(0);
        np_repair_apply_add_year.setMaxValue(years.length - 1);
        np_repair_apply_add_year.setValue(50);
        np_repair_apply_add_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_add_mon = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_mon);
        np_repair_apply_add_mon.setDisplayedValues(months);
        np_repair_apply_add_mon.setMinValue(0);
        np_repair_apply_add_mon.setMaxValue(months.length - 1);
        // Calendar.MONTH is zero-based, which matches the index of months, so month 0 shows "01".
        np_repair_apply_add_mon.setValue(month);
        np_repair_apply_add_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_add_day = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_day);
        // The day list holds only the current month's length, for example 30 entries ("01" to
        // "30") for a 30-day month, and the start index is day - 1.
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

        final NumberPicker np_repair_apply_add_hour = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_hour);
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

        final NumberPicker np_repair_apply_add_min = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_min);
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

        np_repair_apply_add_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Setting the day to 1 first stops Calendar from rolling over; changing the year
                // from 29 February to a non-leap year would otherwise move the date into March and
                // report March's length.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = calendar.get(Calendar.YEAR);
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }

                // When the list grows, the longer labels are set before the range widens; when it
                // shrinks, the range narrows before the shorter labels are set. Either way, the
                // labels are never shorter than the picker's range between the two calls.
                if (days.length - 1 > np_repair_apply_add_day.getMaxValue()) {
                    np_repair_apply_add_day.setDisplayedValues(days);
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                } else {
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                    np_repair_apply_add_day.setDisplayedValues(days);
                }
                np_repair_apply_add_day.setMinValue(0);
                // Clamps a day past the new month's end; for example, day 31 switching to a 30-day
                // month selects index 29 and sets day to 30.
                if (day > maxDay) {
                    np_repair_apply_add_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_repair_apply_add_day.setValue(day - 1);
                }
            }
        });

        np_repair_apply_add_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Same rollover guard and day-list rebuild as for the year; newVal is the
                // zero-based month index, which Calendar.MONTH takes directly.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, newVal);
                month = calendar.get(Calendar.MONTH);
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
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

        np_repair_apply_add_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Picker index 0 is day 1, so the stored day is one-based, which the clamping in
                // the year and month listeners relies on.
                day = newVal + 1;
            }
        });

        np_repair_apply_add_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
            }
        });

        np_repair_apply_add_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                min = newVal;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text comes from the label arrays at the pickers' current indices rather than
                // from the int fields, so the seconds are always "00". The days array is the
                // latest rebuilt one, so its length matches the day picker's range.
                String date = years[np_repair_apply_add_year.getValue()] + "-"
                        + months[np_repair_apply_add_mon.getValue()] + "-"
                        + days[np_repair_apply_add_day.getValue()] + " "
                        + hours[np_repair_apply_add_hour.getValue()] + ":"
                        + mins[np_repair_apply_add_min.getValue()] + ":00";
                tv.setText(date);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebuilds the grid from scratch with a new fileList. Edit mode first fetches the server
     * photos, and loadPhotosResponseListener then appends local files through initPhotos; add mode
     * lists the local files only.
     */
    private void loadPhotoData() {
        fileList = new ArrayList<>();
        if (type.equals("add")) {
            initPhotos();
        } else {//查询照片，设置好显示的grid的adapter
            Map<String, Object> map = new HashMap<>();
            map.put("docId", commitGuid);
            map.put("fileType", 1);//(影像类型)
            map.put("fileIds", "");
            map.put("mode", "repair");//(模块)
            map.put("employeeId", LoginMessage.getEmployeeId());
            map.put("userPhone", LoginMessage.getUserPhone());
            // The same identifying fields as the delete request in deleteDialog, with fileIds
            // empty here so the query covers every photo of this docId.
            map.put("needResultStr", "0");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_GET_FILES,
                    map, new loadPhotosResponseListener()));
        }
    }

    /**
     * Appends every file in the local upload folder to fileList, refreshes files to match, and
     * installs a new adapter over fileList. A missing folder makes listFiles return null, which is
     * treated as no files.
     */
    private void initPhotos() {
        uploadPhotosUri = getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadPhotos";
        files = new File(uploadPhotosUri).listFiles();//查询已拍照图片
        if (files == null) {
            files = new File[0];
        }
        for (File f : files) {
            Map<String, Object> map = new HashMap<>();
            map.put("content", f);
            map.put("type", "file");
            fileList.add(map);
        }
        //往已拍照的图片后面加个空

        myAdapter = new MyAdapter(fileList);
        mGv.setAdapter(myAdapter);
    }

    /**
     * Confirms and then deletes one photo. A local file is removed from disk and the grid rebuilt
     * at once; a server photo is deleted by id, and the grid reloads when
     * deletePhotosResponseListener gets its reply.
     */
    public void deleteDialog(final int position) {//删除照片
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddRegisterZcActivity.this);
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Map<String, Object> map = fileList.get(position);
                if ("file".equals(String.valueOf(map.get("type")))) {
                    File f = (File) map.get("content");
                    if (f.exists()) {
                        f.delete();
                    }
                    loadPhotoData();
                } else {
                    String fileId = String.valueOf(map.get("id"));
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("docId", commitGuid);
                    map2.put("fileIds", fileId);
                    map2.put("mode", "repair");
                    map2.put("employeeId", LoginMessage.getEmployeeId());
                    map2.put("userPhone", LoginMessage.getUserPhone());
                    map2.put("needResultStr", "0");
                    map2.put("hrpId", LoginMessage.getUserId());
                    map2.put("hrpPwd", LoginMessage.getUserPwd());
                    map2.put("hrpUnitId", LoginMessage.getUserUnitId());
                    map2.put("authDate", getDate());
                    map2.put("orgNo", LoginMessage.getOrgNo());

                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_DELETE_FILES,
                            map2, new deletePhotosResponseListener()));
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers the camera (request 3001) or the gallery (request 3003); both results end up as a
     * compressed copy in the upload folder, handled in onActivityResult.
     */
    private void choosePhotoTypeDialog() {
        View view = LayoutInflater.from(RepairApplyAddRegisterZcActivity.this)
                .inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddRegisterZcActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        final AlertDialog dialog = builder.create();
        TextView tv1 = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri imageUri = FileProvider.getUriForFile(RepairApplyAddRegisterZcActivity.this,
                            "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(i, 3001);
                dialog.dismiss();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uploads every pending local photo in one multipart request tied to the repair guid;
     * uploadAssetsPhotosResponseListener finishes the activity on success or offers a retry.
     */
    private void commitPhotos() {//提交图片
        ArrayList<String> dataFileName = new ArrayList<>();
        String fileTypes = "";
        for (File file : files) {
            // Each file's type is the text after the first dot of its name; the types are
            // comma-joined in file order, for example "a.jpg" and "b.png" give "jpg,png".
            String s = file.getName()
                    .substring(file.getName().indexOf(".") + 1);
            if (StringUtils.isNull(fileTypes)) {
                fileTypes = s;
            } else {
                fileTypes = fileTypes + "," + s;
            }

            dataFileName.add(file.getName());
        }
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("data", files);//图片文件
        params.put("docId", commitGuid);//单据guid
        params.put("fileTypes", fileTypes);//文件类型
        params.put("dataFileName", (Object) dataFileName);//文件名
        params.put("mode", "repair");//模块
        params.put("context", "");
        params.put("userPhone", LoginMessage.getUserPhone());
        params.put("employeeId", LoginMessage.getEmployeeId());
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        Request<JSONObject> jsonAdd = new MultipartRequest(AppConfig.NetWork.URI_HRP_UPLOAD_FILES, params,
                new uploadAssetsPhotosResponseListener());
        // Allows one attempt of up to sixty seconds with no retries, since a second attempt would
        // send every file again; retrying is left to assetsTipDialog.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(1000 * 60, 0, 0f);
        jsonAdd.setRetryPolicy(retryPolicy);
        Netroid.addRequest(jsonAdd);
    }

    /**
     * Shown after a failed upload, and not cancellable: confirm re-sends the photos, while cancel
     * finishes with result 1, because the registration itself was already saved.
     */
    private void assetsTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddRegisterZcActivity.this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("图片上传失败，是否重新上传？（取消后需要在编辑时才能重新上传）");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commitPhotos();//提交图片
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(1);//增加完成
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Deletes the pending local photos as the activity goes away, whether or not they were
        // uploaded, so the folder does not carry them into the next registration.
        super.onDestroy();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code pairs with one picker: 0 department, 1 repair person, 3001 camera,
        // 3003 album and 3002 the photo viewer. The two pickers answer with result code 1, while
        // the camera and album use RESULT_OK.
        if (requestCode == 0 && resultCode == 1) {
            commitDept = data.getStringExtra("result");
            tvDept.setText(commitDept);
        } else if (requestCode == 1 && resultCode == 1) {
            // Submit checks the register-user guid, so this result is what satisfies the "repair
            // person" check.
            commitRegisterUserGuid = data.getStringExtra("id");
            commitPersonName = data.getStringExtra("name");
            commitPersonGuid = data.getStringExtra("fenpeiUserGuid");
            commitPersonId = data.getStringExtra("fenpeiUserId");
            tvPerson.setText(commitPersonName);
        } else if (requestCode == 3001 && resultCode == RESULT_OK) {//用于拍照返回
            // The camera has written the full-size image to photoPath; a compressed copy with the
            // same name goes into the upload folder, which is what the grid lists.
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                loadPhotoData();
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {//用于图片返回
            // The gallery image is first copied to photoPath, so that both sources go through the
            // same compression step.
            FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(this, data.getData()), photoPath);
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                loadPhotoData();
            }
        } else if (requestCode == 3002 && resultCode == RESULT_CANCELED) {//用于查看删除返回
            loadPhotoData();
        }
    }

    /**
     * Writes a compressed copy of the image at path into the upload folder under the same file
     * name, adds it to the gallery, and returns it. Any IOException returns null, which the caller
     * reports as a missing file.
     */
    private File compressImage(String path) {//压缩图片
        try {
            File file = new File(getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            String photoName = new File(path).getName();
            File photoFile = new File(file, photoName);
            if (!photoFile.exists())
                photoFile.createNewFile();
            // The 200 is the size cap, in kilobytes, that BitmapCompressor aims for when writing
            // photoFile.
            BitmapCompressor.compressBitmap(bitmap, 200/*限定图片的大小kb单位*/, photoFile);
            PictureUtil.galleryAddPic(this, photoFile.getAbsolutePath());
            return photoFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Grid adapter over fileList that adds one extra cell at the end for the add-photo tile.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<Map<String, Object>> files;
        private LayoutInflater inflater;

        public MyAdapter(ArrayList<Map<String, Object>> files) {
            this.files = files;
            inflater = LayoutInflater.from(RepairApplyAddRegisterZcActivity.this);
        }

        @Override
        public int getCount() {
            // Always one more than the number of photos, so an empty list still shows the add
            // tile.
            return files != null ? files.size() + 1 : 1;
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);

            ImageView imgV = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
            // Positions inside the list show the photo, from disk for local files or through the
            // image loader for URLs; the one position past the end shows the add icon.
            if (position < files.size()) {
                Map<String, Object> map = files.get(position);
                if ("file".equals(String.valueOf(map.get("type")))) {
                    imgV.setImageURI(Uri.fromFile((File) map.get("content")));
                } else {
                    String url = String.valueOf(map.get("content"));
                    mImageLoader.displayImage(url, imgV, mDisplayImageOptions);
                }
            } else {
                imgV.setImageResource(R.mipmap.ic_members_add);
            }
            return convertView;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//触摸任意位置去掉软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                            0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键
        // Only the first back-key event closes the screen, so holding the key does not repeat the
        // action; the activity finishes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter for the fault-type pop-up; it shares troubleList with the activity, so refilling
     * that list and calling notifyDataSetChanged updates the pop-up.
     */
    private class TroubleWindowAdapter extends BaseAdapter {
        private ArrayList<Trouble> list;
        private LayoutInflater mInflater;
        /**
         * Reused for each row; getView either creates it or takes it back from the recycled view's
         * tag.
         */
        private ViewHolder holder = null;

        private TroubleWindowAdapter(ArrayList<Trouble> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairApplyAddRegisterZcActivity.this);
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
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_trouble_window_name);
                holder.imgvLine = (ImageView) convertView
                        .findViewById(R.id.imgv_item_repair_apply_trouble_window_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Trouble bean = getItem(position);

            // A top-level row shows the fault type's name, while a child row shows its description
            // text.
            if ("0".equals(bean.getParentId())) {
                holder.tvName.setText(bean.getName());
            } else {
                holder.tvName.setText(bean.getBehave());
            }

            // Hides the separator under the last row only.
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
     * 请求第一步，获取登记的一些基础信息
     */
    private class getInfoResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The fault-list request may have opened the dialog already, so it is opened only if
            // it is not showing.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Clears this request's flag on success and on error alike; the dialog closes only if
            // the fault-list request has also finished.
            loading1 = false;
            if (!loading2)
                loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                // A false "success" shows the server message and leaves the form empty, so photo
                // loading never runs and the grid stays without an adapter.
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                if (!success) {
                    Toast.makeText(RepairApplyAddRegisterZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = result.getJSONObject("data");
                    JSONObject bean = data.getJSONObject("repairBean");
                    String id = bean.getString("repair_code");
                    String downtime = bean.getString("destroyTime");
                    String time = bean.getString("startTime");
                    String deptName = bean.getString("shiybm");

                    tvId.setText(id);
                    tvDowntime.setText(downtime);
                    tvTime.setText(time);
                    tvDept.setText(deptName);
                    commitId = bean.getString("repair_code");
                    commitIdInt = bean.getString("repair_code_int");
                    commitGuid = bean.getString("repair_guid");
                    commitSendman = bean.getString("sendUser");
                    commitCardGuid = bean.getString("card_guid");

                    // Photo loading waits until this point, and so does the add tile, because in
                    // add mode the grid adapter is set only after the base info has arrived.
                    loadPhotoData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 提交数据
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
        public void onSuccess(JSONObject result) {
            try {
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                if (!success) {
                    Toast.makeText(RepairApplyAddRegisterZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = result.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (!flag) {
                        Toast.makeText(RepairApplyAddRegisterZcActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RepairApplyAddRegisterZcActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        // Saved photos are uploaded before finishing, so the finish then happens
                        // in the upload listener; with no pending photos, the activity finishes at
                        // once with result 1.
                        if (files != null && files.length > 0) {
                            commitPhotos();
                        } else {
                            setResult(1);//增加完成
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 获取故障类型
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
            // The mirror of getInfoResponseListener.onFinish: whichever of the two requests ends
            // second closes the dialog.
            loading2 = false;
            if (!loading1)
                loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                if (!success) {
                    Toast.makeText(RepairApplyAddRegisterZcActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = result.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("treeList");

                    // Entries are sorted by parentid: "0" goes to the parent list and everything
                    // else to the child list, which the pop-up later filters by the parent's
                    // fault_id. A repeated reply would append duplicates, since the lists are
                    // never cleared here.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String guid = object.getString("template_guid");
                        String behave = object.getString("fault_content");
                        String name = object.getString("fault_type");
                        String id = object.getString("fault_id");
                        String parentId = object.getString("parentid");

                        Trouble bean = new Trouble();
                        bean.setGuid(guid);
                        bean.setBehave(behave);
                        bean.setName(name);
                        bean.setId(id);
                        bean.setParentId(parentId);
                        if ("0".equals(parentId)) {
                            parentTroubleList.add(bean);
                        } else {
                            childTroubleList.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddRegisterZcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * 查询已上传的图片列表
     */
    private class loadPhotosResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Only onSuccess is overridden, so a failed photo query just leaves the grid as it was.
         */
        @Override
        public void onSuccess(JSONObject result) {
            try {
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                // Server photos are added first, and initPhotos then appends local files and sets
                // the adapter, even when the query reports failure, so local photos and the add
                // tile still appear.
                if (success) {
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The opId becomes the map's "id", which deleteDialog and the viewer use
                        // to address this photo on the server.
                        String id2 = jsonArray.getJSONObject(i).getString("opId");//图片编号
                        String url = jsonArray.getJSONObject(i).getString("localRelativePath");//图片地址

                        Map<String, Object> map = new HashMap<>();
                        map.put("content", url);
                        map.put("type", "url");
                        map.put("id", id2);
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
     * 删除已上传的图片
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
        public void onSuccess(JSONObject result) {
            try {
                // Shows the server message and reloads the grid whatever the outcome, so the grid
                // reflects the server's current state.
                String msg = result.getString("msg");
                ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, msg);
                loadPhotoData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class uploadAssetsPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Changes the shared loading dialog's text; it is not reset afterwards, so later uses
            // of the dialog keep this text.
            loadingDialog.setLoadingText("正在上传图片");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                // Success finishes with result 1, the same code as a submit with no photos.
                // Failure, a malformed reply, or a network error all show a message and then
                // assetsTipDialog.
                if (success) {
                    setResult(1);//增加完成
                    finish();
                } else {
                    ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, msg);
                    assetsTipDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, "请求失败！");
                assetsTipDialog();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairApplyAddRegisterZcActivity.this, R.string.warn_request_fail);
            }
            assetsTipDialog();
        }

    }

}
