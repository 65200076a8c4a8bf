/*
 * Lets the user file a new repair request for an item outside the fixed-asset register, or edit an
 * existing one, attach photos, and then contact the assigned repair person. onCreate wires the
 * views, builds the fault-type popup and loads the data. In add mode the request number and header
 * fields come from the server; in edit mode they are parsed from a JSON string passed in the
 * intent. The fault-type tree is fetched as a separate request. Submitting posts the form; on
 * success it uploads any compressed local photos and ends with phoneDialog, which sets result 1
 * and closes the activity. When LoginMessage.getOrgInterfaceType() is 2, each request goes to its
 * own endpoint; otherwise it goes to a shared code-block endpoint that is told which block to run.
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
 * 申报维修-添加非固定资产界面
 */
public class RepairApplyAddNonGdzcActivity extends BaseActivity {
    private TextView tvId, tvSendman, tvDept, tvType, tvDowntime, tvTime, tvTroubleTitle, tvTroubleBack;
    private EditText etName, etSize, etPrice, etContact, etPhone, etPlace, etBehave, etRemark, etContactId;
    private Spinner spPerson, spEmergency;
    private Button btnCommit;
    private ScrollView sv;

    /**
     * Request codes for startActivityForResult that onActivityResult matches on. The department
     * picker uses the literal request code 0, so these values must not be 0.
     */
    private static final int TAKE_PHOTO = 3001;    //拍照
    private static final int EDIT_PHOTO = 3002;    //编辑图片
    private static final int ALBUM_PHOTO = 3003;   //从相册中选择

    /**
     * Shared image loader singleton. MyAdapter uses it to show photos that live on the server,
     * with the options built in onCreate.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;

    private PopupWindow troubleWindow;
    private TroubleWindowAdapter troubleAdapter;
    private ListView lvTrouble;
    private LoadingDialog loadingDialog;

    /**
     * The person list runs parallel to the person spinner's string array. Index 0 holds an empty
     * State that pairs with the blank first entry, so a spinner position can index this list
     * directly. Entries are appended and the list is never cleared.
     */
    private ArrayList<State> personList;
    /**
     * troubleList is the live list behind the popup adapter. It is refilled in place from
     * parentTroubleList (items whose parentId is "0") or from the matching children in
     * childTroubleList. It must be changed in place, not reassigned, because the adapter holds
     * this same reference.
     */
    private ArrayList<Trouble> troubleList, parentTroubleList, childTroubleList;

    // 是否是第一次加载
    private Boolean isSpPersonFirst = true;
    /**
     * Two requests share one loading dialog: loading1 tracks the info request and loading2 tracks
     * the fault-tree request. Each listener's onFinish clears its own flag and dismisses the
     * dialog only if the other flag is already false. Edit mode sends no info request, so it
     * clears loading1 up front.
     */
    private Boolean loading1 = true;
    private Boolean loading2 = true;

    private LinearLayout llTroubleCenter;

    /**
     * Backs the photo grid. Each map has "type": "file" means "content" is a local File in the
     * upload folder; anything else means "content" is a server path string and "id" is the server
     * file id. The grid shows one cell per entry plus a trailing add tile.
     */
    private ArrayList<Map<String, Object>> fileList;
    private MyAdapter myAdapter;
    private MyGridView mGv;
    /**
     * One Calendar is shared by timeDialog and its picker listeners. The year and month listeners
     * change it to work out how many days the chosen month has.
     */
    private Calendar c;

    // 拍照上传
    private String photoPath;           // 存储拍照后的图片
    /**
     * Set by initPhotos from the local upload folder. commitPhotos sends these files,
     * commitResponseListener checks whether any exist, and onDestroy deletes them.
     */
    private File[] files;               // 压缩后的图片文件数组
    private String uploadPhotosUri;     // 待上传的文件目录

    /**
     * The time dialog's current selection. month is zero-based like Calendar.MONTH, day is
     * one-based, and maxDay is the length of the chosen month.
     */
    private int year, month, day, hour, min, maxDay;
    private String[] years, days, hours, mins;
    /**
     * Two-digit month labels. Index i is Calendar month i, so the month picker's value can be
     * passed straight to Calendar.MONTH.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    /**
     * Form payload fields, all starting as empty strings. The ids, guid, sendman and card guid
     * come from the server data. The fault type, person guid and emergency are set by listeners.
     * The rest are read from the views when the commit button is clicked.
     */
    private String commitId = "", commitIdInt = "", commitGuid = "", commitName = "", commitSize = "", commitPrice = "", commitSendman = "", commitContact = "", commitPhone = "", commitDept = "", commitPlace = "", commitType = "", commitBehave = "", commitDowntime = "";
    private String commitTime = "", commitPerson = "", commitPersonGuid = "", commitRemark = "", commitCardGuid = "", commitContactId = "", commitEmergency = "一般";
    /**
     * Contact details of the repair person chosen in the spinner. phoneDialog shows them after a
     * successful submission.
     */
    private String mobilePhone = "", personName = "";
    /**
     * Labels for the emergency spinner. The selected position indexes this array, and edit mode
     * preselects by exact string match against it.
     */
    private String[] emergencies;

    /**
     * Only the exact string "add" selects create mode; any other value means edit. The caller must
     * supply this extra, because several methods call type.equals on it directly.
     */
    private String type;    // add:新增，否则为编辑
    /**
     * In edit mode this must be a JSON object with repairBean, repairUserList and templateList;
     * is_FenPeiDept is optional.
     */
    private String content; // 内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before any content is set, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_non_gdzc);
        setLeftTitle(R.string.title_activity_repair_apply_add_non_gdzc);
        type = getIntent().getStringExtra("type");
        content = getIntent().getStringExtra("content");

        // No placeholder image is set for an empty URI or a failed load, and downloaded server
        // photos are cached on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Order matters. init creates the lists, views and emergency labels that the later steps
        // use. initTroubleWindow needs troubleList. initData preselects the emergency from the
        // labels set in init. loadTroubleList fills the popup's source lists.
        init();
        initTroubleWindow();
        initData();
        loadTroubleList();
    }

    /**
     * Binds the views, creates the empty lists, and installs every listener: photo grid, keyboard
     * hiding, time fields, department picker, fault-type popup, commit button and emergency
     * spinner.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);

        personList = new ArrayList<State>();
        troubleList = new ArrayList<Trouble>();
        parentTroubleList = new ArrayList<Trouble>();
        childTroubleList = new ArrayList<Trouble>();

        tvId = (TextView) findViewById(R.id.tv_repair_apply_add_non_gdzc_id);
        tvSendman = (TextView) findViewById(R.id.tv_repair_apply_add_non_gdzc_sendman);
        tvDept = (TextView) findViewById(R.id.tv_repair_apply_add_non_gdzc_dept);
        tvDowntime = (TextView) findViewById(R.id.tv_repair_apply_add_non_gdzc_downtime);
        tvTime = (TextView) findViewById(R.id.tv_repair_apply_add_non_gdzc_time);
        tvType = (TextView) findViewById(R.id.tv_repair_apply_add_non_gdzc_type);
        etName = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_name);
        etSize = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_size);
        etPrice = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_price);
        etContact = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_contact);
        etPhone = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_phone);
        etPlace = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_place);
        etBehave = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_behave);
        etRemark = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_remark);
        etContactId = (EditText) findViewById(R.id.et_repair_apply_add_non_gdzc_contact_id);
        spPerson = (Spinner) findViewById(R.id.sp_repair_apply_add_non_gdzc_person);
        spEmergency = (Spinner) findViewById(R.id.sp_repair_apply_add_non_gdzc_emergency);

        mGv = (MyGridView) findViewById(R.id.gv_repair_apply_upload);
        // The add tile is the last cell. It is detected by comparing against
        // parent.getChildCount() - 1, the last child view currently attached to the grid.
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 拍照上传
                if (position == parent.getChildCount() - 1) {
                    // A fresh target path is built before the source is chosen, so the camera and
                    // album branches write to the same place. compressImage later reads from this
                    // path. The timestamp in the name keeps successive photos from overwriting
                    // each other.
                    photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                    // 照片存放路径
                    photoPath += "/" + DateUtil.getCurrDateTime(null) + ".jpg";
                    choosePhotoTypeDialog();
                } else {
                    // For an existing photo, opens the viewer in edit mode. A local photo passes
                    // its file path; a server photo passes its URL, file id and the request guid.
                    // When the viewer returns RESULT_CANCELED, the grid is reloaded.
                    Intent intent = new Intent();
                    intent.setClass(RepairApplyAddNonGdzcActivity.this, AssetUploadImageActivity.class);
                    Map<String, Object> map = fileList.get(position);
                    if ("file".equals(String.valueOf(map.get("type")))) {
                        intent.putExtra("file", ((File) (map.get("content"))).getPath());
                    } else {
                        String url = String.valueOf(map.get("content"));
                        String fileId = String.valueOf(map.get("id"));
                        intent.putExtra("fileUrl", url);
                        intent.putExtra("id", fileId);
                        intent.putExtra("repairGuid", commitGuid);
                    }
                    intent.putExtra("edit", "1");

                    startActivityForResult(intent, EDIT_PHOTO);
                }
            }
        });
        // A long press on any cell except the add tile asks whether to delete it. Returning true
        // consumes the gesture, so the click handler does not run afterwards.
        mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != parent.getChildCount() - 1) {
                    deleteDialog(position);
                }
                return true;
            }
        });

        btnCommit = (Button) findViewById(R.id.btn_repair_apply_add_non_gdzc_commit);
        sv = (ScrollView) findViewById(R.id.sv_repair_apply_add_non_gdzc);

        // Hides the soft keyboard whenever the form is touched while a view has focus. Returning
        // false lets the ScrollView still handle the touch, so scrolling keeps working.
        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (RepairApplyAddNonGdzcActivity.this.getCurrentFocus() != null && RepairApplyAddNonGdzcActivity.this.getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) RepairApplyAddNonGdzcActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(RepairApplyAddNonGdzcActivity.this.getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        if (type.equals("add")) {
            btnCommit.setText("提交");
        } else {
            btnCommit.setText("保存");
        }

        // Both time fields use the same picker dialog, which writes its result into whichever
        // TextView it was given.
        tvDowntime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timeDialog(tvDowntime);
            }
        });
        tvTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timeDialog(tvTime);
            }
        });

        // Opens the department picker with request code 0. onActivityResult accepts its answer
        // only when the result code is 1. Whether this field is clickable depends on
        // is_FenPeiDept.
        tvDept.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RepairApplyAddNonGdzcActivity.this, RepairApplyAddGdzcChooseDeptActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // The popup can open only after the fault tree has produced at least one top-level item.
        // An empty parent list means the tree request has not finished, failed, or returned
        // nothing.
        tvType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (parentTroubleList.size() == 0) {
                    ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, "没有故障类型可供选择");
                } else {
                    showTroubleWindow();
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are read from the views at click time. Anything set by listeners or
                // server responses (type, person, emergency, ids) is already held in the commit
                // fields.
                commitName = String.valueOf(etName.getText());
                commitSize = String.valueOf(etSize.getText());
                commitPrice = String.valueOf(etPrice.getText());
                commitContact = String.valueOf(etContact.getText());
                commitPhone = String.valueOf(etPhone.getText());
                commitPlace = String.valueOf(etPlace.getText());
                // Behaviour and remark go through StringUtils.replaceBlank before the empty check,
                // so the check applies to the converted text, not the raw input.
                commitBehave = StringUtils.replaceBlank(String.valueOf(etBehave.getText()));
                commitRemark = StringUtils.replaceBlank(String.valueOf(etRemark.getText()));
                commitDowntime = String.valueOf(tvDowntime.getText());
                commitTime = String.valueOf(tvTime.getText());
                commitContactId = String.valueOf(etContactId.getText());
                commitDept = String.valueOf(tvDept.getText());
                // Validation stops at the first failing rule, in this order: asset name, fault
                // behaviour, department, repair person. Only the first problem is reported.
                if (commitName.equals("")) {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, "资产名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (commitBehave.equals("")) {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, "故障现象不能为空", Toast.LENGTH_SHORT).show();
                } else if (commitDept.equals("")) {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, "报修科室不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(commitPersonGuid)) {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, "请先选择维修人员", Toast.LENGTH_SHORT).show();
                } else {
                    // The payload differs by mode: add sends repairCodeInt from the info response,
                    // while edit sends cardGuid from the passed JSON. count is fixed at "1" and
                    // mode at "2".
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("isPhone", "1");
                    map.put("repairCode", commitId);
                    if (type.equals("add")) {
                        map.put("repairCodeInt", commitIdInt);
                    } else {
                        map.put("cardGuid", commitCardGuid);
                    }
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
                    map.put("mode", "2");
                    // 添加手机端紧急情况
                    map.put("emergency", commitEmergency);
                    // Every request in this class carries the same login block: user id, password,
                    // unit id, authDate from getDate() and org number, all taken from
                    // LoginMessage.
                    map.put("hrpId", LoginMessage.getUserId());
                    map.put("hrpPwd", LoginMessage.getUserPwd());
                    map.put("hrpUnitId", LoginMessage.getUserUnitId());
                    map.put("authDate", getDate());
                    map.put("orgNo", LoginMessage.getOrgNo());

                    // Add and edit each go either to a dedicated endpoint (interface type 2) or to
                    // the code-block endpoint with block repair_save or repair_modify. All four
                    // paths share commitResponseListener.
                    if (type.equals("add")) {
                        if (LoginMessage.getOrgInterfaceType() == 2) {
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT, map, new commitResponseListener()));
                        } else {
                            map.put("context", "ygt");
                            map.put("codeBlockName", "repair_save");
                            // The params string is a JSON snapshot of the map taken at this
                            // moment. It already includes context and codeBlockName but not params
                            // itself. The flat fields are sent alongside it.
                            map.put("params", new JSONObject(map).toString());

                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new commitResponseListener()));
                        }
                    } else {
                        if (LoginMessage.getOrgInterfaceType() == 2) {
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_EDIT_GDZC_SAVE, map, new commitResponseListener()));
                        } else {
                            map.put("context", "ygt");
                            map.put("codeBlockName", "repair_modify");
                            map.put("params", new JSONObject(map).toString());

                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new commitResponseListener()));
                        }
                    }
                }
            }
        });

        // The first label equals commitEmergency's initial value, so the payload matches the
        // spinner's default position even before a selection callback has run.
        emergencies = new String[]{"一般", "紧急"};
        ArrayAdapter<String> adapter_d = new ArrayAdapter<String>(this, R.layout.sp_repair_apply_add_non_gdzc_person, emergencies);
        adapter_d.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
        spEmergency.setAdapter(adapter_d);
        spEmergency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                commitEmergency = emergencies[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 初始化弹出框
     */
    private void initTroubleWindow() {
        // Builds the two-level fault-type popup. Top-level rows drill into their children, and a
        // row with no children, or any child row, becomes the chosen fault type.
        View view = getLayoutInflater().inflate(R.layout.repair_apply_trouble_window, null);
        tvTroubleTitle = (TextView) view.findViewById(R.id.tv_repair_apply_trouble_window_title);
        tvTroubleBack = (TextView) view.findViewById(R.id.tv_repair_apply_trouble_window_back);
        lvTrouble = (ListView) view.findViewById(R.id.lv_repair_apply_trouble_window);

        troubleAdapter = new TroubleWindowAdapter(troubleList);
        lvTrouble.setAdapter(troubleAdapter);
        llTroubleCenter = (LinearLayout) view.findViewById(R.id.ll_repair_apply_trouble_window_center);

        lvTrouble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a top-level row keeps only the children whose parentId equals its id.
                // For example, clicking the row with id "5" lists every child whose parentId is
                // "5". If none match, the parent itself is chosen. Choosing a type also overwrites
                // the behaviour text with that item's fault content and sets commitType to its
                // guid.
                Trouble trouble = troubleList.get(position);
                if ("0".equals(trouble.getParentId())) {
                    troubleList.clear();
                    for (int i = 0; i < childTroubleList.size(); i++) {
                        Trouble t = childTroubleList.get(i);
                        if (t.getParentId().equals(trouble.getId())) {
                            troubleList.add(t);
                        }
                    }
                    if (troubleList.size() == 0) {
                        troubleWindow.dismiss();
                        tvType.setText(trouble.getName());
                        etBehave.setText(trouble.getBehave());
                        commitType = trouble.getGuid();
                    } else {
                        troubleAdapter.notifyDataSetChanged();
                        ListviewUtility.setListViewHeight(lvTrouble, 6);
                        tvTroubleTitle.setText(trouble.getName());
                        // The back label and the tinted centre are shown only while a child level
                        // is listed; showTroubleWindow hides and resets them again.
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

        // Back works by calling showTroubleWindow. The popup is already showing, so that call just
        // refills the top-level list and resets the header.
        tvTroubleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTroubleWindow();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The popup is twelve thirteenths of the screen width, using integer division. For
        // example, 1080 pixels gives 12960 / 13 = 996.
        int width = screenWidth * 12 / 13;

        // The popup is focusable, with content-height rows, and is given a background drawable.
        troubleWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        troubleWindow.setBackgroundDrawable(new BitmapDrawable());

        // However the popup closes, the dim that showTroubleWindow applied at alpha 0.8 is undone
        // here.
        troubleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 弹出窗口消失时，恢复背景透明度
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not just a background view. 1f restores
        // it to fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Fills the form's starting state. Add mode asks the server for a new request header and
     * person list. Edit mode parses the content extra at once and then loads the photos attached
     * to that request.
     */
    private void initData() {

        if (type.equals("add")) {
            if (LoginMessage.getOrgInterfaceType() == 2) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("isPhone", "1");
                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());

                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_INFO, map, new getInfoResponseListener()));
            } else {
                // The code-block variant sends the same login fields plus a JSON copy of them
                // under params, asking for block repair_add.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("isPhone", "1");

                map.put("hrpId", LoginMessage.getUserId());
                map.put("hrpPwd", LoginMessage.getUserPwd());
                map.put("hrpUnitId", LoginMessage.getUserUnitId());
                map.put("authDate", getDate());
                map.put("orgNo", LoginMessage.getOrgNo());
                map.put("context", "ygt");
                map.put("codeBlockName", "repair_add");
                map.put("params", new JSONObject(map).toString());

                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new getInfoResponseListener()));
            }

        } else {
            try {
                // No info request runs in edit mode, so this flag is cleared now; otherwise the
                // fault-tree listener would never dismiss the shared loading dialog.
                loading1 = false;
                JSONObject jsonObject_data = new JSONObject(content);
                JSONObject jsonObject_repairBean = jsonObject_data.getJSONObject("repairBean");
                // isNull is true both when the key is missing and when it holds JSON null, so
                // either case becomes "". Otherwise the text passes through StringUtils.getValue.
                String repair_code = jsonObject_repairBean.isNull("repair_code") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("repair_code"));
                String zicmc = jsonObject_repairBean.isNull("zicmc") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("zicmc"));
                String zicgg = jsonObject_repairBean.isNull("zicgg") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("zicgg"));
                String count = jsonObject_repairBean.isNull("count") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("count"));
                String repair_zicjz = jsonObject_repairBean.isNull("repair_zicjz") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("repair_zicjz"));
                String sendUser = jsonObject_repairBean.isNull("sendUser") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("sendUser"));
                String linkUser = jsonObject_repairBean.isNull("linkUser") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("linkUser"));
                String linkUserPhone = jsonObject_repairBean.isNull("linkUserPhone") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("linkUserPhone"));
                String shiybm = jsonObject_repairBean.isNull("shiybm") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("shiybm"));
                String cunfdd = jsonObject_repairBean.isNull("cunfdd") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("cunfdd"));
                String destroyTime = jsonObject_repairBean.isNull("destroyTime") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("destroyTime"));
                String startTime = jsonObject_repairBean.isNull("startTime") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("startTime"));
                String fenpeiUserGuid = jsonObject_repairBean.isNull("fenpei_user_guid") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("fenpei_user_guid"));
                String guzhangxx = jsonObject_repairBean.isNull("guzhangxx") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("guzhangxx"));
                String remark = jsonObject_repairBean.isNull("remark") ? "" : StringUtils.getValue(jsonObject_repairBean.getString("remark"));
                // 添加联系人信息
                String sendUserId = jsonObject_repairBean.isNull("sendUserId") ? "" : StringUtils.getValue(jsonObject_repairBean.optString("sendUserId"));
                String repair_GuZhangLx = jsonObject_repairBean.isNull("repair_GuZhangLx") ? "" : StringUtils.getValue(jsonObject_repairBean.optString("repair_GuZhangLx"));
                // This key is tested with has, not isNull, and falls back to the first emergency
                // label when absent.
                String repair_emergency = jsonObject_repairBean.has("repair_emergency") ?
                        jsonObject_repairBean.getString("repair_emergency") : "一般";

                tvId.setText(repair_code);
                tvSendman.setText(sendUser);
                tvDept.setText(shiybm);
                tvDowntime.setText(destroyTime);
                tvTime.setText(startTime);
                etName.setText(zicmc);
                etSize.setText(zicgg);
                etPrice.setText(repair_zicjz);
                etContact.setText(linkUser);
                etPhone.setText(linkUserPhone);
                etPlace.setText(cunfdd);
                // In edit mode the place is shown but cannot be changed, and its hint is cleared.
                etPlace.setEnabled(false);
                etPlace.setHint("");
                etBehave.setText(guzhangxx);
                etRemark.setText(remark);
                etContactId.setText(sendUserId);

                // The spinner array has one more slot than the user list. Slot 0 is blank, and
                // user i goes to slot i+1, matching personList. For example, two users give ["",
                // A, B] and [empty, A, B], so position 2 selects B's guid and phone.
                JSONArray objects_list = jsonObject_data.getJSONArray("repairUserList");
                String[] data = new String[objects_list.length() + 1];
                data[0] = "";
                personList.add(new State());
                for (int i = 0; i < objects_list.length(); i++) {
                    JSONObject jsonObject_item = objects_list.getJSONObject(i);
                    String truename = jsonObject_item.getString("truename");
                    String user_guid = jsonObject_item.getString("user_guid");
                    String mobile_phone = jsonObject_item.has("mobile_phone") ?
                            jsonObject_item.getString("mobile_phone") : "";
                    data[i + 1] = truename;
                    State state = new State();
                    state.setName(truename);
                    state.setCode(user_guid);
                    state.setMobilePhone(mobile_phone);
                    personList.add(state);
                }
                ArrayAdapter<String> adapter_d = new ArrayAdapter<String>(this, R.layout.sp_repair_apply_add_non_gdzc_person, data);
                adapter_d.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
                spPerson.setAdapter(adapter_d);
                spPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        commitPersonGuid = personList.get(position).getCode();
                        mobilePhone = personList.get(position).getMobilePhone();
                        personName = personList.get(position).getName();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Preselects the person already assigned to the request by matching guids. The
                // selection listener then fills commitPersonGuid, mobilePhone and personName. If
                // no guid matches, the blank position 0 stays selected.
                for (int i = 0; i < personList.size(); i++) {
                    if (fenpeiUserGuid.equals(personList.get(i).getCode())) {
                        spPerson.setSelection(i);
                        break;
                    }
                }


                // Unlike the optional fields above, repair_guid and card_guid are read with
                // getString. A missing key throws JSONException, which skips every later step in
                // this block, including the department flag, emergency, fault type and photo
                // loading.
                commitId = repair_code;
                commitGuid = jsonObject_repairBean.getString("repair_guid");
                commitSendman = sendUser;
                commitCardGuid = jsonObject_repairBean.getString("card_guid");

                // 分配科室
                int is_fenpeiDept = jsonObject_data.has("is_FenPeiDept") ?
                        jsonObject_data.getInt("is_FenPeiDept") : 0;
                // A missing is_FenPeiDept, or the value 0, locks the department field. Any other
                // value lets the user open the department picker.
                if (is_fenpeiDept == 0) {
                    tvDept.setEnabled(false);
                } else {
                    tvDept.setEnabled(true);
                }

                // If the stored emergency text matches no label, the spinner stays at position 0.
                for (int i = 0; i < emergencies.length; i++) {
                    if (repair_emergency.equals(emergencies[i])) {
                        spEmergency.setSelection(i);
                        break;
                    }
                }

                // Recovers the fault-type label by finding the template whose template_guid equals
                // the stored repair_GuZhangLx. The first match sets commitType and the label. With
                // no match, commitType stays "" and the label is left as it is.
                JSONArray jsonArray_templateList = jsonObject_data.getJSONArray("templateList");
                for (int i = 0; i < jsonArray_templateList.length(); i++) {
                    JSONObject jsonObject = jsonArray_templateList.getJSONObject(i);
                    String template_guid = jsonObject.getString("template_guid");
                    String fault_type = jsonObject.getString("fault_type");
                    if (repair_GuZhangLx.equals(template_guid)) {    //申报时选择报修类型
                        commitType = template_guid;
                        tvType.setText(fault_type);
                        break;
                    }
                }

                // Must come after commitGuid is set, because the server photo lookup uses it as
                // the document id.
                loadPhotoData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests the fault-type tree. Both variants send isApp rather than isPhone; the code-block
     * variant asks for repair_getFaultsList.
     */
    private void loadTroubleList() {
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isApp", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_TROUBLE_LIST, map, new getTroubleResponseListener()));
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isApp", "1");
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            map.put("context", "ygt");
            map.put("codeBlockName", "repair_getFaultsList");
            map.put("params", new JSONObject(map).toString());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new getTroubleResponseListener()));

        }
    }

    /**
     * Resets the popup to the top-level list every time it is called, whether to open it or to go
     * back. Showing and dimming happen only when the popup is not already open, so a back press
     * does not show it twice. The header title, back label and centre background are reset
     * afterwards.
     */
    private void showTroubleWindow() {
        troubleList.clear();
        troubleList.addAll(parentTroubleList);
        troubleAdapter.notifyDataSetChanged();
        ListviewUtility.setListViewHeight(lvTrouble, 6);
        if (!troubleWindow.isShowing()) {
            troubleWindow.showAtLocation((View) findViewById(R.id.ll_repair_apply_add_non_gdzc), Gravity.CENTER, 0, 0);
            // 设置背景的透明度
            backgroundAlpha(0.8f);
        }
        tvTroubleTitle.setText(R.string.label_repair_apply_trouble_tip);
        tvTroubleBack.setVisibility(View.GONE);
        llTroubleCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
    }

    /**
     * 选择时间
     *
     * @param tv
     */
    private void timeDialog(final TextView tv) {
        // Builds a date-time picker from five NumberPickers that each index a string array.
        // Confirming writes the chosen labels into tv as year-month-day hour:minute:00.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repair_apply_add_time, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择时间");

        // The dialog starts at the current time every time it opens; whatever text tv already
        // holds is not read back.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        final NumberPicker np_repair_apply_add_year = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_year);
        // 101 year labels, from the current year minus 50 to the current year plus 50. Index 50 is
        // the current year.
        years = new String[50 * 2 + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_repair_apply_add_year.setDisplayedValues(years);
        np_repair_apply_add_year.setMinValue(0);
        np_repair_apply_add_year.setMaxValue(years.length - 1);
        np_repair_apply_add_year.setValue(50);
        np_repair_apply_add_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);   //避免点击编辑框

        final NumberPicker np_repair_apply_add_mon = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_mon);
        np_repair_apply_add_mon.setDisplayedValues(months);
        np_repair_apply_add_mon.setMinValue(0);
        np_repair_apply_add_mon.setMaxValue(months.length - 1);
        np_repair_apply_add_mon.setValue(month);
        np_repair_apply_add_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);   //避免点击编辑框

        final NumberPicker np_repair_apply_add_day = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_day);
        // Day labels are zero-padded ("01" … up to maxDay), so a picker index is day - 1.
        days = new String[maxDay];
        for (int i = 0; i < days.length; i++) {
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
        np_repair_apply_add_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);   //避免点击编辑框

        final NumberPicker np_repair_apply_add_hour = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_hour);
        // Hour labels "00"–"23" and minute labels "00"–"59", so the picker index equals the value.
        hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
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
        np_repair_apply_add_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);   //避免点击编辑框

        final NumberPicker np_repair_apply_add_min = (NumberPicker) view.findViewById(R.id.np_repair_apply_add_min);
        mins = new String[60];
        for (int i = 0; i < mins.length; i++) {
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
        np_repair_apply_add_min.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);   //避免点击编辑框

        np_repair_apply_add_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 先置为1号，避免月末日期溢出到下个月
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
                // 获取最大天数
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                // After the year changes, maxDay can change (February in leap and non-leap years),
                // so the day labels are rebuilt.
                days = new String[maxDay];
                for (int i = 0; i < days.length; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                // NumberPicker rejects displayed values that are shorter than its range. When the
                // month grows, the labels are set before the max; when it shrinks, the max is
                // lowered before the shorter labels are set.
                if (days.length - 1 > np_repair_apply_add_day.getMaxValue()) {
                    np_repair_apply_add_day.setDisplayedValues(days);
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                } else {
                    np_repair_apply_add_day.setMaxValue(days.length - 1);
                    np_repair_apply_add_day.setDisplayedValues(days);
                }
                np_repair_apply_add_day.setMinValue(0);
                // Clamps the selected day to the new month length. For example, day 31 moved to a
                // 30-day month becomes index 29 and day 30.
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
                // 先置为1号，避免月末日期溢出到下个月
                c.set(Calendar.DAY_OF_MONTH, 1);
                // The picker value can be used as Calendar.MONTH directly because the month labels
                // start at index 0 for the first month.
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                days = new String[maxDay];
                for (int i = 0; i < days.length; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                // Same ordering rule as in the year listener: grow the labels first, or shrink the
                // max first, so the labels always cover the range.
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
                // Stored one-based so it can be compared with maxDay when the month or year
                // changes.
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
                // The text is built from the pickers' current values, not from the year/month/day
                // fields. For example, year index 50, month 0, day 4, hour 9 and minute 5 give the
                // current year followed by -01-05 09:05:00. Seconds are fixed at 00.
                String time = years[np_repair_apply_add_year.getValue()] + "-" + months[np_repair_apply_add_mon.getValue()] + "-" + days[np_repair_apply_add_day.getValue()]
                        + " " + hours[np_repair_apply_add_hour.getValue()] + ":" + mins[np_repair_apply_add_min.getValue()] + ":00";
                tv.setText(time);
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
     * Grid adapter over fileList plus one trailing add tile. getItem is valid only for positions
     * below files.size(), because the add tile has no backing map.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<Map<String, Object>> files;
        private LayoutInflater inflater;

        public MyAdapter(ArrayList<Map<String, Object>> files) {
            this.files = files;
            inflater = LayoutInflater.from(RepairApplyAddNonGdzcActivity.this);
        }

        @Override
        public int getCount() {
            // 多一个图片添加按键
            return files != null ? files.size() + 1 : 1;
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return this.files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are safe because every branch below sets the image again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);

            if (position < files.size()) {
                Map<String, Object> map = files.get(position);
                // Local photos are read straight from their file URI; server photos are loaded
                // asynchronously by ImageLoader.
                if ("file".equals(String.valueOf(map.get("type")))) {
                    imageView.setImageURI(Uri.fromFile((File) (map.get("content"))));
                } else {
                    String url = String.valueOf(map.get("content"));
                    mImageLoader.displayImage(url, imageView, mDisplayImageOptions);
                }
            } else {
                // 添加图片
                imageView.setImageResource(R.mipmap.ic_members_add);
            }

            return convertView;
        }
    }

    /**
     * List adapter for the fault-type popup. It wraps the same troubleList the activity refills in
     * place, so notifyDataSetChanged is enough to refresh it.
     */
    private class TroubleWindowAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Trouble> list;
        private ViewHolder holder = null;

        /**
         * Caches the row's views in the row's tag, so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            private TextView tvName;
            private ImageView imgvLine;
        }

        private TroubleWindowAdapter(ArrayList<Trouble> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairApplyAddNonGdzcActivity.this);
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
            // Top-level rows show the fault type name; child rows show their fault content text
            // instead.
            if ("0".equals(trouble.getParentId())) {
                holder.tvName.setText(trouble.getName());
            } else {
                holder.tvName.setText(trouble.getBehave());
            }

            // The separator line is hidden on the last row only.
            if (position == list.size() - 1) {
                holder.imgvLine.setVisibility(View.GONE);
            } else {
                holder.imgvLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    // 照片信息
    private void loadPhotoData() {
        // Rebuilds the photo list from scratch each call. Add mode lists only local files. Edit
        // mode first fetches the request's server files, and the response listener appends them
        // and then calls initPhotos, so server photos come before local ones in the grid.
        fileList = new ArrayList<Map<String, Object>>();
        if (type.equals("add")) {
            initPhotos();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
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

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_GET_FILES, params, new loadPhotosResponseListener()));
        }
    }

    /**
     * 处理数据-手机端拍照
     */
    private void initPhotos() {
        // Lists the local upload folder, where compressImage writes, into files and appends each
        // one to fileList. listFiles returns null when the folder does not exist yet, which is
        // treated as no files. A new adapter is set each time.
        uploadPhotosUri = getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadPhotos";
        files = new File(uploadPhotosUri).listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("content", file);
            map.put("type", "file");
            fileList.add(map);
        }
        myAdapter = new MyAdapter(fileList);
        mGv.setAdapter(myAdapter);
    }

    /**
     * Last screen after a successful submission. It cannot be cancelled, so both buttons lead to
     * setResult(1) and finish. A missing phone number is replaced by a notice text, and because
     * that notice then equals the string checked below, no dial button is offered.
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
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobilePhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    setResult(1);
                    finish();
                }
            });
        }

        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(1);
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns a usable button only once the dialog has been shown, so the styling
        // comes after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.main_text_unchecked));
    }

    /**
     * 删除照片
     *
     * @param position
     */
    public void deleteDialog(final int position) {
        // The position indexes fileList, which is in the same order as the grid cells. A local
        // photo is deleted from disk and the list is rebuilt at once. A server photo is deleted by
        // its id, and the list reloads when the response arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Map<String, Object> map = fileList.get(position);
                if ("file".equals(String.valueOf(map.get("type")))) {
                    File file = (File) (map.get("content"));
                    if (file.exists()) {
                        file.delete();
                    }
                    loadPhotoData();
                } else {
                    String fileIds = String.valueOf(map.get("id"));
                    Map<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("docId", commitGuid);
                    params1.put("fileIds", fileIds);
                    params1.put("mode", "repair");
                    params1.put("employeeId", LoginMessage.getEmployeeId());
                    params1.put("userPhone", LoginMessage.getUserPhone());
                    params1.put("needResultStr", "0");

                    params1.put("hrpId", LoginMessage.getUserId());
                    params1.put("hrpPwd", LoginMessage.getUserPwd());
                    params1.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params1.put("authDate", getDate());
                    params1.put("orgNo", LoginMessage.getOrgNo());

                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_DELETE_FILES, params1, new deletePhotosResponseListener()));
                }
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
     * 选择照片的方式
     */
    private void choosePhotoTypeDialog() {
        // Lets the user pick the camera or the gallery. Both start an activity whose result
        // onActivityResult turns into a compressed file in the upload folder.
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
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri imageFileUri = FileProvider.getUriForFile(RepairApplyAddNonGdzcActivity.this,
                            "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, TAKE_PHOTO);
                dialog.dismiss();
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, ALBUM_PHOTO);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 上传资产照片
     */
    private void commitPhotos() {
        // Uploads every compressed local photo in a single multipart request tied to the request
        // guid. fileTypes lists the text after each name's first dot, comma-separated; for
        // example, two files named a.jpg and b.jpg give "jpg,jpg". dataFileName lists the names in
        // the same order as files.
        ArrayList<String> dataFileName = new ArrayList<String>();
        String fileTypes = "";
        for (File file : files) {
            String suffix = file.getName().substring(file.getName().indexOf(".") + 1);

            if (StringUtils.isNull(fileTypes)) {
                fileTypes = suffix;
            } else {
                fileTypes += "," + suffix;
            }

            dataFileName.add(file.getName());
        }

        MultipartRequestParams params = new MultipartRequestParams();
        params.put("data", files);
        params.put("docId", commitGuid);
        params.put("fileTypes", fileTypes);
        params.put("dataFileName", (Object) dataFileName);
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

        // Allows up to 60 seconds with no automatic retries; a failure is handled by the retry
        // prompt in assetsTipDialog.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0f));
        Netroid.addRequest(request);
    }

    /**
     * 图片上传失败的提示
     */
    private void assetsTipDialog() {
        // Shown when an upload fails. It cannot be cancelled: confirming runs commitPhotos again,
        // and declining moves on to phoneDialog so the activity still closes.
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

    /**
     * Deletes the compressed photo copies last listed in files when the activity is destroyed,
     * whether or not they were uploaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (files != null && files.length > 0) {
            // 删除缓存文件
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Handles four results: the department picker (request code 0 with result 1), the camera, the
     * gallery, and the photo viewer returning RESULT_CANCELED. Any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            String str = data.getStringExtra("result");

            tvDept.setText(str);
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // The camera has already written to photoPath, so the photo only needs compressing
            // into the upload folder before the grid reloads.
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                loadPhotoData();
            }
        } else if (requestCode == ALBUM_PHOTO && resultCode == RESULT_OK) {
            // A gallery pick is first resolved to a file path and copied to photoPath, so it is
            // compressed exactly like a camera photo.
            String actualimagecute = FileUtil.getRealPathFromUri(this, data.getData());     // 实际上传照片地址
            FileUtil.CopySdcardFile(actualimagecute, photoPath);
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
            } else {
                loadPhotoData();
            }
        } else if (requestCode == EDIT_PHOTO && resultCode == RESULT_CANCELED) {
            // 编辑照片
            loadPhotoData();
        }
    }

    /**
     * 压缩照片
     *
     * @param path 照片地址
     * @return 压缩后的文件，失败时为null
     */
    private File compressImage(String path) {
        // Decodes a reduced bitmap from path and writes it, compressed, under the same file name
        // in the upload folder, creating the folder and file if needed. It then adds the file to
        // the gallery. An IOException gives null, which callers report as a missing file.
        try {
            File dirsFile = new File(getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
            if (!dirsFile.exists()) {
                dirsFile.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            String fileName = new File(path).getName();
            File file = new File(dirsFile, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 200, file);
            PictureUtil.galleryAddPic(RepairApplyAddNonGdzcActivity.this, file.getAbsolutePath());

            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (RepairApplyAddNonGdzcActivity.this.getCurrentFocus() != null
                && RepairApplyAddNonGdzcActivity.this.getCurrentFocus()
                .getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) RepairApplyAddNonGdzcActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(RepairApplyAddNonGdzcActivity.this
                            .getCurrentFocus().getApplicationWindowToken(),
                    0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    finish();
                    return true;
                }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the add-mode info response: it fills the header fields, builds the person spinner,
     * stores the request ids and department flag, and then loads the local photos.
     */
    private class getInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Both startup requests share one dialog, so it is shown only if the other request has
            // not already shown it.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // For example, if the fault tree finishes first, loading2 becomes false while loading1
            // is still true, so the dialog stays up; it closes when this request finishes.
            loading1 = false;
            if (!loading2) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // If success is false, the server message is shown. Any parsing exception stops
                // the rest of the update, leaving whatever was already set in place.
                Boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");
                if (flag) {
                    JSONObject jsonObject_data = response.getJSONObject("data");
                    JSONObject jsonObject_repairBean = jsonObject_data.getJSONObject("repairBean");
                    String repair_code = jsonObject_repairBean.getString("repair_code");
                    String sendUser = jsonObject_repairBean.getString("sendUser");
                    String destroyTime = jsonObject_repairBean.getString("destroyTime");
                    String startTime = jsonObject_repairBean.getString("startTime");
                    String shiybm = jsonObject_repairBean.getString("shiybm");

                    tvId.setText(repair_code);
                    tvSendman.setText(sendUser);
                    tvDowntime.setText(destroyTime);
                    tvTime.setText(startTime);
                    tvDept.setText(shiybm);

                    JSONArray objects_list = jsonObject_data.getJSONArray("repairUserList");
                    // Same layout as in edit mode: a blank slot 0 in the spinner and an empty
                    // State at personList index 0 keep positions aligned.
                    String[] data = new String[objects_list.length() + 1];
                    data[0] = "";
                    personList.add(new State());
                    for (int i = 0; i < objects_list.length(); i++) {
                        JSONObject jsonObject_item = objects_list.getJSONObject(i);
                        String truename = jsonObject_item.getString("truename");
                        String user_guid = jsonObject_item.getString("user_guid");
                        String mobile_phone = jsonObject_item.has("mobile_phone") ?
                                jsonObject_item.getString("mobile_phone") : "";
                        data[i + 1] = truename;
                        State state = new State();
                        state.setName(truename);
                        state.setCode(user_guid);
                        state.setMobilePhone(mobile_phone);
                        personList.add(state);
                    }
                    ArrayAdapter<String> adapter_d = new ArrayAdapter<String>(RepairApplyAddNonGdzcActivity.this, R.layout.sp_repair_apply_add_non_gdzc_person, data);
                    adapter_d.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
                    spPerson.setAdapter(adapter_d);
                    spPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            commitPersonGuid = personList.get(position).getCode();
                            mobilePhone = personList.get(position).getMobilePhone();
                            personName = personList.get(position).getName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    commitId = jsonObject_repairBean.getString("repair_code");
                    // repair_code_int is kept only for add mode, where the commit payload sends it
                    // as repairCodeInt.
                    commitIdInt = jsonObject_repairBean.getString("repair_code_int");
                    commitGuid = jsonObject_repairBean.getString("repair_guid");
                    commitSendman = jsonObject_repairBean.getString("sendUser");

                    // 分配科室
                    int is_fenpeiDept = jsonObject_data.has("is_FenPeiDept") ?
                            jsonObject_data.getInt("is_FenPeiDept") : 0;
                    if (is_fenpeiDept == 0) {
                        tvDept.setEnabled(false);
                    } else {
                        tvDept.setEnabled(true);
                    }

                    loadPhotoData();
                } else {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Every failure shows a toast; timeouts and server errors each get their own message,
            // and any other error gets a general one.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sorts the fault tree into top-level items (parentid "0") and children. Children are found
     * later by matching their parentid against a parent's fault_id. Items are appended to lists
     * that are not cleared.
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
            // Same two-flag handshake as the info listener, from the other side.
            loading2 = false;
            if (!loading1) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");
                if (flag) {
                    JSONObject jsonObject_data = response.getJSONObject("data");
                    JSONArray jsonArray_treeList = jsonObject_data.getJSONArray("treeList");
                    for (int i = 0; i < jsonArray_treeList.length(); i++) {
                        JSONObject jsonobject = jsonArray_treeList.getJSONObject(i);

                        String guid = jsonobject.getString("template_guid");
                        String behave = jsonobject.getString("fault_content");
                        String name = jsonobject.getString("fault_type");
                        String id = jsonobject.getString("fault_id");
                        String parentId = jsonobject.getString("parentid");
                        Trouble trouble = new Trouble();
                        trouble.setGuid(guid);
                        trouble.setBehave(behave);
                        trouble.setName(name);
                        trouble.setId(id);
                        trouble.setParentId(parentId);

                        if ("0".equals(parentId)) {
                            parentTroubleList.add(trouble);
                        } else {
                            childTroubleList.add(trouble);
                        }
                    }
                } else {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends the server's photos to the freshly cleared fileList and then adds local files
     * through initPhotos. initPhotos runs after parsing even when success is false, so local
     * photos still appear.
     */
    private class loadPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");
                if (flag) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String opid = jsonArray.getJSONObject(i).getString("opId");
                        String content = jsonArray.getJSONObject(i).getString("localRelativePath");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("content", content);
                        map.put("type", "url");
                        map.put("id", opid);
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
     * Reports the server message whatever the outcome and reloads the photo list, so the grid
     * reflects what the server holds afterwards.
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
                ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, msg);
                loadPhotoData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A commit succeeds only when both the outer success flag and data.flag are true. Then any
     * local photos are uploaded before the final contact prompt; with no photos, phoneDialog
     * follows directly.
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
                Boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");
                if (flag) {
                    JSONObject jsonObject_data = response.getJSONObject("data");
                    Boolean flag1 = jsonObject_data.getBoolean("flag");
                    String message = jsonObject_data.getString("message");
                    if (flag1) {
                        Toast.makeText(RepairApplyAddNonGdzcActivity.this, "操作成功", Toast.LENGTH_SHORT).show();

                        // files reflects the last initPhotos run, so it holds whatever the upload
                        // folder contained when the grid was last rebuilt.
                        if (files != null && files.length > 0) {
                            commitPhotos();
                        } else {
                            phoneDialog();
                        }
                    } else {
                        Toast.makeText(RepairApplyAddNonGdzcActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RepairApplyAddNonGdzcActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddNonGdzcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 上传图片返回接口信息
     */
    private class uploadAssetsPhotosResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * This text change applies to the single shared loading dialog used by every request in
         * this class.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("正在上传图片");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        /**
         * A successful upload leads to the contact prompt. A server-reported failure or a parsing
         * error shows a toast and offers a retry, which calls commitPhotos again.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");

                if (flag) {
                    phoneDialog();
                } else {
                    ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, msg);

                    assetsTipDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, "请求失败！");
                assetsTipDialog();
            }
        }

        /**
         * Network failures also end in the retry prompt, so every upload outcome leads either to
         * another attempt or to phoneDialog.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairApplyAddNonGdzcActivity.this, R.string.warn_request_fail);
            }
            assetsTipDialog();
        }

    }
}
