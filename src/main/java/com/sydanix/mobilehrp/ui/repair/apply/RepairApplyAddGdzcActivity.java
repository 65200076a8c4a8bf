/*
 * Collects and submits a repair request for a fixed asset, either creating a new one (type "add")
 * or editing one passed in as JSON through the "content" extra. onCreate wires the views, builds
 * the fault-type popup and then fills the form. In add mode the form is filled from a server call
 * that supplies the new request number and the repair staff; in edit mode it is filled by parsing
 * the passed JSON. The fault tree, staff list and photo grid are loaded by Netroid requests whose
 * listeners write into shared fields such as personList, parentTroubleList, fileList and files.
 * The commit button copies the inputs into the commit* fields, validates them and posts them; on
 * success any local photos are uploaded, and a dialog then offers to call the chosen repairer
 * before the screen finishes with result 1.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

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
 * @description 固定资产报修申请界面
 */
public class RepairApplyAddGdzcActivity extends BaseActivity {
	private TextView tvId, tvCode, tvName, tvSize, tvSendman, tvDept, tvPlace, tvDowntime, tvTime, tvType;
	private Spinner spPerson, spEmergency;
	private MyGridView mGv;
	private EditText etPrice, etContact, etPhone, etBehave, etRemark, etContactId;
	private Button btnCommit;
	private LoadingDialog loadingDialog;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * troubleList is the list the popup adapter shows, and it is refilled in place to switch
	 * levels. parentTroubleList holds the entries whose parentId is "0" and childTroubleList holds
	 * all the others; both are filled by getTroubleResponseListener.
	 */
	private ArrayList<Trouble> troubleList,parentTroubleList,childTroubleList;
	/**
	 * Repair staff in spinner order. Index 0 is an empty State that lines up with the empty first
	 * spinner label, so a spinner position can index this list directly.
	 */
	private ArrayList<State> personList;
	/**
	 * Grid items as maps with the keys "type" ("file" for a local File, "url" for a server photo),
	 * "content" (the File or the URL) and, for server photos only, "id". loadPhotoData recreates
	 * this list from scratch.
	 */
	private ArrayList<Map<String, Object>> fileList;
	/**
	 * loading1 and loading2 track the info request and the fault-type request. Each listener's
	 * onFinish clears its own flag and closes the shared loading dialog only once the other flag
	 * is cleared too.
	 */
	private Boolean loading1 = true,loading2 = true,isSpPersonFirst = true;
	private TroubleWindowAdapter troubleAdapter;
	private PopupWindow troubleWindow;
	private ListView lvTrouble;
	private LinearLayout llTroubleCenter;
	private TextView tvTroubleTitle,tvTroubleBack;
	private ScrollView sv;
	private MyAdapter myAdapter;
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * type is "add" for a new request and anything else for editing. content is the edit JSON.
	 * photoPath is where the next camera shot or album copy is written before compression.
	 */
	private String type,content,photoPath;
	/**
	 * Values sent by handle(). Most are set from the asset picker result, from the loaded request,
	 * or from the form right before submitting. An empty string is the not-set state that handle()
	 * checks for the department, the fault description and the repairer.
	 */
	private String commitId = "",commitIdInt = "",commitGuid = "",commitName = "",
			commitSize = "",commitType = "",commitBehave = "",commitCode = "",
			commitDept = "",commitPlace = "",commitPerson = "",commitPersonGuid = "",
			commitCardGuid = "",commitPrice = "",commitSendman = "",
			commitContact = "",commitPhone = "",commitDowntime = "",
			commitTime = "",commitRemark = "",commitContactId = "",
			commitEmergency = "一般";

	/**
	 * Calendar reused by timeDialog's listeners. Its day is set to 1 before a year or month change
	 * so that getActualMaximum reports the length of the newly chosen month.
	 */
	private Calendar c;
	/**
	 * Labels for timeDialog's pickers, where a picker's value is an index into these arrays.
	 * months is fixed and the other picker arrays are rebuilt each time the dialog opens.
	 * emergencies holds the emergency spinner rows in order.
	 */
	private String[] years,months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" },
			days,hours,mins,emergencies;

	private String mobilePhone = "",personName = "";

	private String uploadPhotosUri;
	/**
	 * Local photos found in the upload folder by the last initPhotos call. commitPhotos uploads
	 * exactly these, and onDestroy deletes them from disk.
	 */
	private File[] files;
	/**
	 * Current picker state in timeDialog. month is zero-based as Calendar uses it; day is
	 * one-based.
	 */
	private int year, month, day, maxDay, hour, min;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is added to the window, so it
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_apply_add_gdzc);
		setLeftTitle(R.string.title_activity_repair_apply_add_gdzc);// 标题
		type = getIntent().getStringExtra("type");
		content = getIntent().getStringExtra("content");
		// Empty or failed image loads show nothing. Disk caching keeps server photos from being
		// fetched again each time the grid adapter is recreated.
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
		// Order matters. type must already be read because init branches on it. init and
		// initTroubleWindow create the lists and views that initData and the request listeners
		// then fill in.
		init();//控件初始化
		initTroubleWindow();//初始化弹出窗口
		initData();//数据初始化
		loadTroubleList();//初始化故障类型列表
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		loadingDialog = new LoadingDialog(this);
		troubleList = new ArrayList<>();
		parentTroubleList = new ArrayList<>();
		childTroubleList = new ArrayList<>();
		personList = new ArrayList<>();

		tvId = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_id);
		tvCode = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_code);
		tvName = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_name);
		tvSize = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_size);
		tvSendman = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_sendman);
		tvDept = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_dept);
		tvPlace = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_place);
		tvDowntime = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_downtime);
		tvTime = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_time);
		tvType = (TextView) findViewById(R.id.tv_repair_apply_add_gdzc_type);
		etPrice = (EditText) findViewById(R.id.et_repair_apply_add_gdzc_price);
		etContact = (EditText) findViewById(R.id.et_repair_apply_add_gdzc_contact);
		etPhone = (EditText) findViewById(R.id.et_repair_apply_add_gdzc_phone);
		etBehave = (EditText) findViewById(R.id.et_repair_apply_add_gdzc_behave);
		etRemark = (EditText) findViewById(R.id.et_repair_apply_add_gdzc_remark);
		etContactId = (EditText) findViewById(R.id.et_repair_apply_add_gdzc_contact_id);
		btnCommit = (Button) findViewById(R.id.btn_repair_apply_add_gdzc_commit);
		spPerson = (Spinner) findViewById(R.id.sp_repair_apply_add_gdzc_person);
		spEmergency = (Spinner) findViewById(R.id.sp_repair_apply_add_gdzc_emergency);
		mGv = (MyGridView) findViewById(R.id.gv_repair_apply_upload);
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The last child is the add tile that MyAdapter appends after all photos, so
				// tapping it starts a new photo. The file name is built from the current date-time
				// so that each shot gets its own path.
				if (position == parent.getChildCount() - 1) {
					photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
					photoPath = photoPath + "/" + DateUtil.getCurrDateTime(null) + ".jpg";
					choosePhotoTypeDialog();
				}else{
					// Any other cell opens the photo viewer. A local photo is passed by path; a
					// server photo is passed by URL, id and the request guid. The viewer's result
					// comes back under request code 3002.
					Intent intent = new Intent();
					intent.setClass(RepairApplyAddGdzcActivity.this,AssetUploadImageActivity.class);
					Map<String,Object> map = fileList.get(position);
					if ("file".equals(String.valueOf(map.get("type")))){
						intent.putExtra("file",((File)map.get("content")).getPath());
					}else {
						String fileUrl = String.valueOf(map.get("content"));
						String fileId = String.valueOf(map.get("id"));
						intent.putExtra("fileUrl", fileUrl);
						intent.putExtra("id", fileId);
						intent.putExtra("repairGuid", commitGuid);
					}
					intent.putExtra("edit","1");
					startActivityForResult(intent, 3002);
				}
			}
		});
		mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Long-pressing a photo asks whether to delete it, and the add tile is ignored.
				// Returning true marks the long press as consumed, so it does not also count as a
				// click.
				if (position != parent.getChildCount() - 1) {
					deleteDialog(position);
				}
				return true;
			}
		});
		sv = (ScrollView) findViewById(R.id.sv_repair_apply_add_gdzc);
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the scroll area hides the soft keyboard. Returning false lets the
				// ScrollView still handle the touch and scroll.
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getCurrentFocus().getApplicationWindowToken(), 0);
				}
				return false;
			}
		});
		// Only a new request lets the user choose the asset: the header search icon and the code,
		// name and size fields all open the picker with request code 0. In edit mode no picker is
		// wired, so the asset cannot change, and the id, name and size hints are cleared.
		if (type.equals("add")){
			setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(RepairApplyAddGdzcActivity.this,RepairApplyAddGdzcChooseActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			//选择资产
			tvCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(RepairApplyAddGdzcActivity.this,RepairApplyAddGdzcChooseActivity.class);
					RepairApplyAddGdzcActivity.this.startActivityForResult(intent, 0);
				}
			});
			tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(RepairApplyAddGdzcActivity.this,RepairApplyAddGdzcChooseActivity.class);
					RepairApplyAddGdzcActivity.this.startActivityForResult(intent, 0);
				}
			});
			tvSize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(RepairApplyAddGdzcActivity.this,RepairApplyAddGdzcChooseActivity.class);
					RepairApplyAddGdzcActivity.this.startActivityForResult(intent, 0);
				}
			});
			btnCommit.setText("提交");
		}else{
			btnCommit.setText("保存");
			tvId.setHint("");
			tvName.setHint("");
			tvSize.setHint("");
		}
		tvDowntime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timeDialog(tvDowntime);
			}
		});
		tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timeDialog(tvTime);
			}
		});
		// The fault list arrives asynchronously. Until getTroubleResponseListener has filled
		// parentTroubleList, a toast is shown instead of the popup.
		tvType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (parentTroubleList.size() == 0) {
					ToastUtil.toast(RepairApplyAddGdzcActivity.this, "没有故障类型可供选择");
				}
				else {
					showTroubleWindow();
				}
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Form fields are read only at submit time. The fault description and the remark
				// pass through StringUtils.replaceBlank. The two times are taken as whatever text
				// the time dialog or the loaded data put into their views.
				commitPrice = String.valueOf(etPrice.getText());
				commitContact = String.valueOf(etContact.getText());
				commitPhone = String.valueOf(etPhone.getText());
				commitBehave = StringUtils.replaceBlank(String.valueOf(etBehave.getText()));
				commitRemark = StringUtils.replaceBlank(String.valueOf(etRemark.getText()));
				commitDowntime = String.valueOf(tvDowntime.getText());
				commitTime = String.valueOf(tvTime.getText());
				commitContactId = String.valueOf(etContactId.getText());
				// 1 marks a normal first submission. tipDialog calls handle(2) after the user
				// confirms repeating a request for an asset that is already under repair.
				handle(1);
			}
		});
		// The row order here fixes the index used by the listener below and by initData when it
		// restores a saved level.
		emergencies = new String[]{"一般","紧急"};
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.sp_repair_apply_add_non_gdzc_person,emergencies);
		adapter.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
		spEmergency.setAdapter(adapter);
		spEmergency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
				commitEmergency = emergencies[p];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 初始化故障类型窗口
	 */
	private void initTroubleWindow(){
		View view = getLayoutInflater().inflate(R.layout.repair_apply_trouble_window,null);
		tvTroubleTitle = (TextView) view.findViewById(R.id.tv_repair_apply_trouble_window_title);
		tvTroubleBack = (TextView) view.findViewById(R.id.tv_repair_apply_trouble_window_back);
		lvTrouble = (ListView) view.findViewById(R.id.lv_repair_apply_trouble_window);
		// The adapter holds troubleList itself, so clearing and refilling that list and then
		// calling notifyDataSetChanged is how the popup switches between levels.
		troubleAdapter = new TroubleWindowAdapter(troubleList);
		lvTrouble.setAdapter(troubleAdapter);
		llTroubleCenter = (LinearLayout) view.findViewById(R.id.ll_repair_apply_trouble_window_center);

		lvTrouble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fault types form a two-level tree. A top entry (parentId "0") expands to the
				// children whose parentId equals its id; for example, top id 5 shows every child
				// with parentId 5. A top entry with no children is chosen directly. Choosing fills
				// the type label, the fault description and commitType with the entry's guid.
				Trouble trouble = troubleList.get(position);
				if ("0".equals(trouble.getParentId())){
					troubleList.clear();
					for (int i = 0; i < childTroubleList.size(); i++){
						Trouble t = childTroubleList.get(i);
						if (t.getParentId().equals(trouble.getId())){
							troubleList.add(t);
						}
					}
					if (troubleList.size() == 0){
						troubleWindow.dismiss();
						tvType.setText(trouble.getName());
						etBehave.setText(trouble.getBehave());
						commitType = trouble.getGuid();
					} else {
						troubleAdapter.notifyDataSetChanged();
						ListviewUtility.setListViewHeight(lvTrouble, 6);
						tvTroubleTitle.setText(trouble.getName());
						tvTroubleBack.setVisibility(View.VISIBLE);
						// In the child view the title shows the parent's name, the back link
						// appears and the centre gets a plain background colour. showTroubleWindow
						// undoes all three.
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

		// Going back rebuilds the top level through showTroubleWindow, which does not show the
		// popup again because it is already open.
		tvTroubleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTroubleWindow();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is 12/13 of the screen width in integer pixels; for example, 1080 px gives
		// 12960 / 13 = 996.
		int screenWidth = dm.widthPixels * 12/13;
		troubleWindow = new PopupWindow(view,screenWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets the focusable popup close on a touch outside it or on the
		// back key.
		troubleWindow.setBackgroundDrawable(new BitmapDrawable());

		// The window is dimmed to 0.8 when the popup opens. Restoring full opacity on every
		// dismissal covers both a selection and an outside touch.
		troubleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 设置窗口背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// This changes the alpha of the whole activity window, so the page behind the popup fades
		// while the popup is showing.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 处理数据并在提交数据
	 * @param isAdd:正在维修的资产再次发布维修单时使用
	 */
	private void handle(int isAdd){
		// The checks stop at the first failure and show one toast each, in this order: department
		// (set by the asset picker or the loaded data), fault description, then repairer.
		if ("".equals(commitDept)){
			Toast.makeText(RepairApplyAddGdzcActivity.this, "报修科室不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(commitBehave)) {
			Toast.makeText(RepairApplyAddGdzcActivity.this, "故障现象不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(commitPersonGuid)) {
			Toast.makeText(RepairApplyAddGdzcActivity.this, "请先选择维修人员", Toast.LENGTH_SHORT).show();
		} else {
			// Keys are the server's field names, and count is always "1". Every request built in
			// this class also carries the user id, password, unit id, orgNo and an authDate from
			// getDate.
			Map<String,Object> map = new HashMap<>();
			map.put("isPhone","1");
			map.put("repairCode",commitId);
			map.put("repairCodeInt",commitIdInt);
			map.put("repairGuid",commitGuid);
			map.put("zicbh",commitCode);
			map.put("zicmc",commitName);
			map.put("zicgg",commitSize);
			map.put("count","1");
			map.put("repairZicjz",commitPrice);
			map.put("sendUser",commitSendman);
			map.put("linkUser",commitContact);
			map.put("linkUserPhone",commitPhone);
			map.put("shiybm",commitDept);
			map.put("cunfdd",commitPlace);
			map.put("repairGuZhangLx",commitType);
			map.put("guzhangxx",commitBehave);
			map.put("destroyTime",commitDowntime);
			map.put("startTime",commitTime);
			map.put("fenpeiUserGuid",commitPersonGuid);
			map.put("remark",commitRemark);
			map.put("cardGuid",commitCardGuid);
			map.put("sendUserId",commitContactId);
			map.put("mode","1");
			map.put("emergency",commitEmergency);
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());
			// isAdd is sent only when creating. Interface type 2 posts to a dedicated URL.
			// Otherwise the same map goes to the code-block URL with a block name, and params
			// holds a JSON copy of the map taken after context and codeBlockName were put, so it
			// includes those two keys but not itself.
			if (type.equals("add")){
				map.put("isAdd",isAdd);
				if (LoginMessage.getOrgInterfaceType() == 2) {
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT, map, new commitResponseListener()));
				}else {
					map.put("context","ygt");
					map.put("codeBlockName","repair_save");
					map.put("params",new JSONObject(map).toString());
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new commitResponseListener()));
				}
			} else {
				if (LoginMessage.getOrgInterfaceType() == 2) {
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_EDIT_GDZC_SAVE, map, new commitResponseListener()));
				}else {
					map.put("context","ygt");
					map.put("codeBlockName","repair_modify");
					map.put("params",new JSONObject(map).toString());
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map, new commitResponseListener()));
				}
			}
		}
	}

	/**
	 * 数据初始化
	 */
	private void initData(){
		// Add mode fetches the new request's number, reporter, times and repair staff. Both
		// branches send the same login fields and differ only in the URL and the code-block keys.
		if (type.equals("add")){//添加
			if (LoginMessage.getOrgInterfaceType() == 2) {
				Map<String, Object> map = new HashMap<>();
				map.put("isPhone", "1");
				map.put("hrpId", LoginMessage.getUserId());
				map.put("hrpPwd", LoginMessage.getUserPwd());
				map.put("hrpUnitId", LoginMessage.getUserUnitId());
				map.put("authDate", getDate());
				map.put("orgNo", LoginMessage.getOrgNo());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_INFO, map, new getInfoResponseListener()));
			}else {
				Map<String, Object> map = new HashMap<>();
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
		}
		else {//修改
			// Edit mode sends no info request, so loading1 is cleared first; this lets the
			// fault-type listener close the loading dialog on its own.
			try {
				loading1 = false;
				JSONObject response = new JSONObject(content);
				JSONObject repairBean = response.getJSONObject("repairBean");
				// Each optional field becomes "" when it is absent or JSON null, and otherwise
				// goes through StringUtils.getValue. The emergency level falls back to the first
				// spinner label when its key is missing.
				String repairId = repairBean.isNull("repair_code")?"":StringUtils.getValue(repairBean.getString("repair_code"));
				String assetCode = repairBean.isNull("zicbh")?"":StringUtils.getValue(repairBean.getString("zicbh"));
				String assetName = repairBean.isNull("zicmc")?"":StringUtils.getValue(repairBean.getString("zicmc"));
				String assetSize = repairBean.isNull("zicgg")?"":StringUtils.getValue(repairBean.getString("zicgg"));
				String assetPrice = repairBean.isNull("repair_zicjz")?"":StringUtils.getValue(repairBean.getString("repair_zicjz"));
				String sendman = repairBean.isNull("sendUser")?"":StringUtils.getValue(repairBean.getString("sendUser"));
				String contact = repairBean.isNull("linkUser")?"":StringUtils.getValue(repairBean.getString("linkUser"));
				String phone = repairBean.isNull("linkUserPhone")?"":StringUtils.getValue(repairBean.getString("linkUserPhone"));
				String dept = repairBean.isNull("shiybm")?"":StringUtils.getValue(repairBean.getString("shiybm"));
				String place = repairBean.isNull("cunfdd")?"":StringUtils.getValue(repairBean.getString("cunfdd"));
				String downtime = repairBean.isNull("destroyTime")?"":StringUtils.getValue(repairBean.getString("destroyTime"));
				String time = repairBean.isNull("startTime")?"":StringUtils.getValue(repairBean.getString("startTime"));
				if (!repairBean.isNull("fenpei_user_name")) {
					StringUtils.getValue(repairBean.getString("fenpei_user_name"));
				}
				String personGuid = repairBean.isNull("fenpei_user_guid")?"":StringUtils.getValue(repairBean.getString("fenpei_user_guid"));
				String behave = repairBean.isNull("guzhangxx")?"":StringUtils.getValue(repairBean.getString("guzhangxx"));
				String remark = repairBean.isNull("remark")?"":StringUtils.getValue(repairBean.getString("remark"));
				String contactId = repairBean.isNull("sendUserId")?"":StringUtils.getValue(repairBean.getString("sendUserId"));
				String repair_GuZhangLx = repairBean.isNull("repair_GuZhangLx")?"":StringUtils.getValue(repairBean.optString("repair_GuZhangLx"));
				String emergency = repairBean.has("repair_emergency")?repairBean.getString("repair_emergency"):"一般";

				tvId.setText(repairId);
				tvCode.setText(assetCode);
				tvName.setText(assetName);
				tvSize.setText(assetSize);
				tvSendman.setText(sendman);
				tvDept.setText(dept);
				tvPlace.setText(place);
				tvDowntime.setText(downtime);
				tvTime.setText(time);
				etPrice.setText(assetPrice);
				etContact.setText(contact);
				etContactId.setText(contactId);
				etPhone.setText(phone);
				etBehave.setText(behave);
				etRemark.setText(remark);

				// Builds the spinner labels and personList in step, so label i+1 and list entry
				// i+1 are the same person and row 0 is blank. For example, two users give the
				// labels "", A, B and a personList of three entries.
				JSONArray repairUserList = response.getJSONArray("repairUserList");
				String repairUsers[] = new String[repairUserList.length()+1];
				repairUsers[0] = "";
				personList.add(new State());
				for (int i = 0; i < repairUserList.length(); i++) {
					JSONObject repairUser = repairUserList.getJSONObject(i);
					String repairUserName = repairUser.getString("truename");
					String repairUserGuid = repairUser.getString("user_guid");
					String repairUserMobilePhone = repairUser.has("mobile_phone")?repairUser.getString("mobile_phone"):"";
					repairUsers[i + 1] = repairUserName;
					State repairState = new State();
					repairState.setName(repairUserName);
					repairState.setCode(repairUserGuid);
					repairState.setMobilePhone(repairUserMobilePhone);
					personList.add(repairState);
				}

				ArrayAdapter<String> personAdapter = new ArrayAdapter<>(
						RepairApplyAddGdzcActivity.this, R.layout.sp_repair_apply_add_non_gdzc_person, repairUsers);
				personAdapter.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
				spPerson.setAdapter(personAdapter);
				spPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int pos, long id) {
						commitPersonGuid = personList.get(pos).getCode();
						mobilePhone = personList.get(pos).getMobilePhone();
						personName = personList.get(pos).getName();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				// Selects the saved repairer by guid. If no entry matches, the spinner keeps its
				// default first row.
				for (int i = 0; i < personList.size(); i++) {
					if (personGuid.equals(personList.get(i).getCode())) {
						spPerson.setSelection(i);
						break;
					}
				}

				// These keys are read with getString. A missing key throws JSONException, which is
				// caught below, and the emergency, fault type and photo steps after it then do not
				// run.
				commitId = repairId;
				commitIdInt = repairBean.getString("repair_code_int");
				commitGuid = repairBean.getString("repair_guid");
				commitCode = assetCode;
				commitName = assetName;
				commitSize = assetSize;
				commitSendman = sendman;
				commitDept = dept;
				commitPlace = place;
				commitCardGuid = repairBean.getString("card_guid");
				for (int i = 0; i < emergencies.length; i++) {
					String r = emergencies[i];
					if (emergency.equals(r)){
						spEmergency.setSelection(i);
						break;
					}
				}
				// Matches the saved fault guid against templateList to show its fault-type name.
				// The popup's tree is not used for this, so the label is set even before the tree
				// has loaded.
				JSONArray templateList = response.getJSONArray("templateList");
				for (int i = 0; i < templateList.length(); i++) {
					JSONObject templateJson = templateList
							.getJSONObject(i);
					String template_guid = templateJson.getString("template_guid");
					String fault_type = templateJson.getString("fault_type");
					if (repair_GuZhangLx.equals(template_guid)) {
						commitType = template_guid;
						tvType.setText(fault_type);
						break;
					}
				}
				// This runs last because the server photo request needs the commitGuid set above.
				loadPhotoData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载故障列表
	 */
	private void loadTroubleList() {
		// Fetches the flat fault list, which getTroubleResponseListener splits into top entries
		// and children. It uses the same two routes as the other requests, chosen by interface
		// type.
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isApp", "1");
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_TROUBLE_LIST, map, new getTroubleResponseListener()));
		}else {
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
	 * 显示故障类型窗口
	 */
	private void showTroubleWindow(){
		// Always resets the list to the top level. The popup is shown and the page dimmed only
		// when the popup is not already open, which lets the back link reuse this method.
		troubleList.clear();
		troubleList.addAll(parentTroubleList);
		troubleAdapter.notifyDataSetChanged();
		ListviewUtility.setListViewHeight(lvTrouble, 6);
		if (!troubleWindow.isShowing()){
			troubleWindow.showAtLocation((View) findViewById(R.id.ll_repair_apply_add_gdzc), Gravity.CENTER,0,0);
			backgroundAlpha(0.8f);
		}
		tvTroubleTitle.setText(R.string.label_repair_apply_trouble_tip);
		tvTroubleBack.setVisibility(View.GONE);
		llTroubleCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
	}

	/**
	 * 时间选择对话框
	 * @param tv:时间tv
	 */
	private void timeDialog(final TextView tv){
		View dateView = LayoutInflater.from(this).inflate(R.layout.dialog_repair_apply_add_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(dateView);
		builder.setTitle("选择时间");

		// Each opening starts from the current time. The year picker spans 50 years on each side,
		// so index 50 is this year, years[0] is this year minus 50 and years[100] is this year
		// plus 50.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);

		final NumberPicker np_repair_apply_add_year = (NumberPicker) dateView.findViewById(R.id.np_repair_apply_add_year);
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_repair_apply_add_year.setDisplayedValues(years);
		np_repair_apply_add_year.setMinValue(0);
		np_repair_apply_add_year.setMaxValue(years.length - 1);
		np_repair_apply_add_year.setValue(50);
		np_repair_apply_add_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final  NumberPicker np_repair_apply_add_mon = (NumberPicker) dateView.findViewById(R.id.np_repair_apply_add_mon);
		np_repair_apply_add_mon.setDisplayedValues(months);
		np_repair_apply_add_mon.setMinValue(0);
		np_repair_apply_add_mon.setMaxValue(months.length - 1);
		// Month picker indexes 0 to 11 match Calendar's zero-based months, so one index serves
		// both as the Calendar value and as the position in months.
		np_repair_apply_add_mon.setValue(month);
		np_repair_apply_add_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_apply_add_day = (NumberPicker) dateView.findViewById(R.id.np_repair_apply_add_day);
		// Day labels are zero-padded, one-based days of the current month; for example, a 30-day
		// month gives "01" to "30". The picker's index is the day minus one.
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if(i < 9){
				days[i] = "0" + (i + 1);
			} else{
				days[i] = String.valueOf(i + 1);
			}
		}
		np_repair_apply_add_day.setDisplayedValues(days);
		np_repair_apply_add_day.setMinValue(0);
		np_repair_apply_add_day.setMaxValue(days.length - 1);
		np_repair_apply_add_day.setValue(day - 1);
		np_repair_apply_add_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_apply_add_hour = (NumberPicker) dateView.findViewById(R.id.np_repair_apply_add_hour);
		hours = new String[24];
		for (int i = 0; i < 24; i++) {
			if(i <= 9){
				hours[i] = "0" + i;
			} else{
				hours[i] = String.valueOf(i);
			}
		}
		np_repair_apply_add_hour.setDisplayedValues(hours);
		np_repair_apply_add_hour.setMinValue(0);
		np_repair_apply_add_hour.setMaxValue(hours.length - 1);
		np_repair_apply_add_hour.setValue(hour);
		np_repair_apply_add_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_apply_add_min = (NumberPicker) dateView.findViewById(R.id.np_repair_apply_add_min);
		mins = new String[60];
		for (int i = 0; i < 60; i++) {
			if(i <= 9){
				mins[i] = "0" + i;
			}else{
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
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Setting the day to 1 first keeps the calendar from rolling into the next month,
				// for example when moving from the 31st of one month to a year's February. maxDay
				// then gives the new month's length.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if(i < 9){
						days[i] = "0" + (i + 1);
					}else{
						days[i] = String.valueOf(i + 1);
					}
				}
				// When the day range grows, the longer labels are set before the maximum; when it
				// shrinks, the maximum is lowered first. This way the label array is never shorter
				// than the picker's range at any point in between.
				if((days.length -1) > np_repair_apply_add_day.getMaxValue()){
					np_repair_apply_add_day.setDisplayedValues(days);
					np_repair_apply_add_day.setMaxValue(days.length - 1);
				}else{
					np_repair_apply_add_day.setMaxValue(days.length - 1);
					np_repair_apply_add_day.setDisplayedValues(days);
				}
				np_repair_apply_add_day.setMinValue(0);
				// A chosen day past the new month's end is clamped. For example, day 31 in a
				// 30-day month selects index 29 and sets day to 30.
				if( day > maxDay){
					np_repair_apply_add_day.setValue(maxDay - 1);
					day = maxDay;
				}else{
					np_repair_apply_add_day.setValue(day-1);
				}
			}
		});

		np_repair_apply_add_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Same rebuild as the year listener. newVal is already the zero-based Calendar
				// month.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if(i < 9){
						days[i] = "0" + (i + 1);
					}else{
						days[i] = String.valueOf(i + 1);
					}
				}
				if((days.length -1) > np_repair_apply_add_day.getMaxValue()){
					np_repair_apply_add_day.setDisplayedValues(days);
					np_repair_apply_add_day.setMaxValue(days.length - 1);
				}else{
					np_repair_apply_add_day.setMaxValue(days.length - 1);
					np_repair_apply_add_day.setDisplayedValues(days);
				}
				np_repair_apply_add_day.setMinValue(0);
				if(day > maxDay){
					np_repair_apply_add_day.setValue(maxDay - 1);
					day = maxDay;
				}else{
					np_repair_apply_add_day.setValue(day-1);
				}
			}
		});

		np_repair_apply_add_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Converts the picker index to a one-based day, which the year and month listeners
				// then use for clamping.
				day = newVal + 1;
			}
		});

		np_repair_apply_add_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
									  int newVal) {
				hour = newVal;
			}
		});

		np_repair_apply_add_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
									  int newVal) {
				min = newVal;
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text comes straight from the pickers' current labels. It takes the form
				// yyyy-MM-dd HH:mm:00, with the seconds always zero.
				String date = years[np_repair_apply_add_year.getValue()] + "-" + months[np_repair_apply_add_mon.getValue()] + "-"
						+ days[np_repair_apply_add_day.getValue()] + " " + hours[np_repair_apply_add_hour.getValue()] +
						":" + mins[np_repair_apply_add_min.getValue()] + ":00";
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

		builder.create().show();
	}

	/**
	 * 加载照片信息
	 */
	private void loadPhotoData(){
		// Always starts a fresh list. Add mode lists only local photos. Edit mode first fetches
		// the request's server photos, and that request's listener then appends the local ones
		// through initPhotos.
		fileList = new ArrayList<>();
		if (type.equals("add")){
			initPhotos();
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("docId", commitGuid);
			map.put("fileType", 1);
			map.put("fileIds", "");
			map.put("mode", "repair");
			map.put("employeeId", LoginMessage.getEmployeeId());
			map.put("userPhone", LoginMessage.getUserPhone());
			map.put("needResultStr","0");
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_GET_FILES, map, new loadPhotosResponseListener()));
		}
	}

	/**
	 * 初始化照片/获取照片个数
	 */
	private void initPhotos(){
		// Each file in the upload folder becomes a "file" entry placed after any server entries
		// already in fileList. files keeps the same set for upload and cleanup, and a new adapter
		// is set on each call.
		uploadPhotosUri = getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadPhotos";
		files = new File(uploadPhotosUri).listFiles();
		for (File file : files) {
			Map<String, Object> map = new HashMap<>();
			map.put("content", file);
			map.put("type", "file");
			fileList.add(map);
		}
		myAdapter = new MyAdapter(fileList);
		mGv.setAdapter(myAdapter);
	}

	/**
	 * 资产正在维修中的提醒对话框
	 */
	private void tipDialog(){
		// Shown when the server reports that the asset is already under repair. Confirming
		// resubmits with isAdd set to 2.
		AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddGdzcActivity.this);
		builder.setCancelable(true);
		builder.setTitle("提示");
		builder.setMessage("该资产正在维修中，确定再次报修吗？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handle(2);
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
	 * 打电话对话框
	 */
	private void phoneDialog(){
		// Without a phone number, a notice replaces the number in the message and the dial button
		// is left out. Either button then ends the screen with result 1, whether or not the dialer
		// was opened.
		if (StringUtils.isNull(mobilePhone)){
			mobilePhone = "无（请联系管理员配置维修人电话）";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddGdzcActivity.this);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("请立即联系维修人：" + personName + "\n电话：" + mobilePhone);
		if(!"无（请联系管理员配置维修人电话）".equals(mobilePhone)) {
			builder.setPositiveButton("立即拨打电话", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ mobilePhone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					setResult(1);
					RepairApplyAddGdzcActivity.this.finish();
				}
			});
		}
		builder.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(1);
				RepairApplyAddGdzcActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// getButton only returns the buttons once the dialog has been shown, so the styling has to
		// come after show().
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.main_text_unchecked));
	}

	/**
	 * 删除照片的对话框
	 */
	public void deleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("是否删除该照片");
		builder.setTitle("提示！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A local photo is removed from disk and the grid is rebuilt at once. A server
				// photo is deleted through a request, and the grid is rebuilt only when the server
				// reports success.
				Map<String, Object> map = fileList.get(position);
				if ("file".equals(String.valueOf(map.get("type")))) {
					File file = (File) map.get("content");
					if (file.exists()) {
						file.delete();
					}
					loadPhotoData();
				}else{
					String fileId = String.valueOf(map.get("id"));
					Map<String, Object> params = new HashMap<>();
					params.put("docId", commitGuid);
					params.put("fileIds", fileId);
					params.put("mode", "repair");
					params.put("employeeId", LoginMessage.getEmployeeId());
					params.put("userPhone", LoginMessage.getUserPhone());
					params.put("needResultStr","0");
					params.put("hrpId", LoginMessage.getUserId());
					params.put("hrpPwd", LoginMessage.getUserPwd());
					params.put("hrpUnitId", LoginMessage.getUserUnitId());
					params.put("authDate", getDate());
					params.put("orgNo", LoginMessage.getOrgNo());
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_HRP_DELETE_FILES, params, new deletePhotosResponseListener()));
				}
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
	 * 选择照片方式的Dialog
	 */
	private void choosePhotoTypeDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(v);
		builder.setTitle("选择方式");
		final AlertDialog dialog = builder.create();
		TextView tvCapture = (TextView) v.findViewById(R.id.tv_dialog_asset_upload_type_capture);
		TextView tvAlbum = (TextView) v.findViewById(R.id.tv_dialog_asset_upload_type_album);
		tvCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri imageUri = FileProvider.getUriForFile(RepairApplyAddGdzcActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				}
				startActivityForResult(intent, 3001);
				dialog.dismiss();
			}
		});
		tvAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An album pick returns a content Uri under request code 3003, which
				// onActivityResult resolves and copies to photoPath.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 3003);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 提交资产照片
	 */
	private void commitPhotos() {
		// fileTypes is built from the text after the first dot of each name, joined by commas in
		// the order of files; for example, 1.jpg and 2.png give "jpg,png". A name without a dot
		// contributes the whole name. dataFileName lists the names in the same order, so both line
		// up with the uploaded files.
		ArrayList list = new ArrayList<>();
		String fileType = "";
		for (File file : files) {
			String substring = file.getName().substring(file.getName().indexOf(".") + 1);
			if (StringUtils.isNull(fileType)) {
				fileType = substring;
			} else {
				fileType = fileType + "," + substring;
			}
			list.add(file.getName());
		}
		MultipartRequestParams params = new MultipartRequestParams();
		params.put("data", files);
		params.put("docId", commitGuid);
		params.put("fileTypes", fileType);
		params.put("dataFileName", (Object) list);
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
		// One attempt with a 60-second timeout and no retry. On failure, assetsTipDialog lets the
		// user try again.
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
		Netroid.addRequest(request);
	}

	/**
	 * 图片上传失败提醒对话框
	 */
	private void assetsTipDialog(){
		// Cannot be dismissed by tapping outside, so the user must either retry the upload or move
		// on to the repairer dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyAddGdzcActivity.this);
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
		// The local upload copies live only as long as this screen. The set listed by the last
		// initPhotos call is deleted when the screen is destroyed.
		if (files != null && files.length>0){
			for (File f : files){
				f.delete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Dispatches on the request code: 0 is the asset picker, 3001 the camera, 3003 the album
		// and 3002 the photo viewer. The picker's result 1 carries the asset: the size loses its
		// line breaks, and a literal "null" for the default repairer means there is none.
		if (requestCode == 0 && resultCode == 1){//选择资产
			commitCode = intent.getStringExtra("id");
			commitName = intent.getStringExtra("name");
			commitSize = intent.getStringExtra("size").replace("\r","").replace("\n","");
			commitDept = intent.getStringExtra("dept");
			commitPlace = intent.getStringExtra("place");
			commitPerson = "null".equals(intent.getStringExtra("person"))?"":intent.getStringExtra("person");
			commitPersonGuid = "null".equals(intent.getStringExtra("personGuid"))?"":intent.getStringExtra("personGuid");
			commitCardGuid = intent.getStringExtra("cardGuid");
			tvCode.setText(commitCode);
			tvName.setText(commitName);
			tvSize.setText(commitSize);
			tvDept.setText(commitDept);
			tvPlace.setText(commitPlace);
			// The asset's default repairer is kept only if it appears in personList, in which case
			// the matching spinner row is selected. Otherwise the repairer, phone and name are
			// cleared, so validation will ask for a choice.
			if (commitPersonGuid != null && !"".equals(commitPersonGuid)){
				if (personList.size() != 0){
					boolean b = false;
					for (int i = 0; i < personList.size(); i++) {
						String guid = personList.get(i).getCode();
						if (commitPersonGuid.equals(guid)) {
							commitPersonGuid = guid;
							mobilePhone = personList.get(i).getMobilePhone();
							personName = personList.get(i).getName();
							spPerson.setSelection(i);
							b = true;
							break;
						}
					}
					if (!b){
						commitPersonGuid = "";
						mobilePhone = "";
						personName = "";
					}
				}else {
					commitPersonGuid = "";
					mobilePhone = "";
					personName = "";
				}
			}else {
				commitPersonGuid = "";
				mobilePhone = "";
				personName = "";
			}
		}//拍照
		else if (requestCode == 3001 && resultCode == RESULT_OK){
			// The camera saved the shot at photoPath, and compressImage writes a compressed copy
			// into the upload folder. Only that copy appears in the grid after the reload.
			File file = compressImage(photoPath);
			if(file == null || !file.exists()){
				ToastUtil.toast(this, "文件不存在");
			} else {
				loadPhotoData();
			}
		}//从相册选择照片
		else if (requestCode == 3003 && resultCode == RESULT_OK){
			// The picked image is first copied to photoPath so that album and camera photos go
			// through the same compression step.
			FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(RepairApplyAddGdzcActivity.this,intent.getData()),photoPath);
			File file = compressImage(photoPath);
			if(file == null || !file.exists()){
				ToastUtil.toast(this, "文件不存在");
			} else {
				loadPhotoData();
			}
		}//更改图片
		else if (requestCode == 3002 && resultCode == RESULT_CANCELED){
			loadPhotoData();
		}
	}

	/**
	 * 压缩图片
	 * @param path 原图的路径
	 * @return 压缩后的图片文件，失败时为null
	 */
	private File compressImage(String path) {
		try {
			// The compressed file keeps the original's name, so Photos/name.jpg becomes
			// RepairUploadPhotos/name.jpg, and compressing the same path again overwrites it. The
			// bitmap is reduced by PictureUtil, written by BitmapCompressor with the value 200 and
			// registered with the gallery. On an IOException the method returns null, which the
			// caller reports with a toast.
			File compressUri = new File(getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
			Bitmap bitmap = PictureUtil.getSmallBitmap(path);
			path = new File(path).getName();
			File file = new File(compressUri, path);
			if (!file.exists())
				file.createNewFile();
			BitmapCompressor.compressBitmap(bitmap, 200, file);
			PictureUtil.galleryAddPic(this, file.getAbsolutePath());
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 隐藏软键盘
		// A touch that no view consumes hides the soft keyboard before normal handling continues.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
								.getApplicationWindowToken(),
						0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat closes the screen without calling setResult, so the caller
		// receives the default cancelled result rather than 1.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交单据返回结果监听
	 */
	private class commitResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Each submission shows the loading dialog, and onFinish closes it whether the request
			// succeeded or failed.
			loadingDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}
		@Override
		public void onSuccess(JSONObject response) {
			// The result has two levels. success false shows msg. success true with data.flag
			// false means the server refused the request; a message containing 维修中 then opens the
			// resubmit dialog instead of a toast. Only flag true goes on, to the photo upload or,
			// with no local photos, straight to the repairer dialog.
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success){
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					// flag 为 false 且提示维修中时，可确认后再次报修
					if (flag){
						Toast.makeText(RepairApplyAddGdzcActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
						if (files != null && files.length>0){
							commitPhotos();
						}else {
							phoneDialog();
						}
					}else{
						if (message.contains("维修中")){
							tipDialog();
						}else{
							Toast.makeText(RepairApplyAddGdzcActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(RepairApplyAddGdzcActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts, server errors and all other failures each get their own hint. The form
			// stays as filled, so the user can press commit again.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取维修单信息返回结果监听
	 */
	private class getInfoResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The info and fault-type requests run at the same time. The dialog is shown once and
			// stays up until both have finished.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// Clearing loading1 before checking loading2 means that whichever request finishes
			// second closes the dialog.
			loading1 = false;
			if (!loading2){
				loadingDialog.dismiss();
			}
		}
		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONObject repairBean = data.getJSONObject("repairBean");
					// The new request number, reporter and times are shown and also kept for
					// submission. The staff list is built as in edit mode, and photos load only
					// after repair_guid is known.
					String repairId = repairBean.getString("repair_code");
					String sendman = repairBean.getString("sendUser");
					String downtime = repairBean.getString("destroyTime");
					String time = repairBean.getString("startTime");
					tvId.setText(repairId);
					tvSendman.setText(sendman);
					tvDowntime.setText(downtime);
					tvTime.setText(time);

					JSONArray repairUserList = data
							.getJSONArray("repairUserList");
						String repairUsers[] = new String[repairUserList.length()+1];
						repairUsers[0] = "";
						// The blank first entry pairs with the empty first spinner label, so
						// spinner positions match personList.
						personList.add(new State());
						for (int i = 0; i < repairUserList.length(); i++) {
							JSONObject repairUser = repairUserList.getJSONObject(i);
							String repairUserName = repairUser
									.getString("truename");
							String repairUserGuid = repairUser.getString("user_guid");
							String repairUserMobilePhone = repairUser.has("mobile_phone")?repairUser.getString("mobile_phone"):"";
							repairUsers[i + 1] = repairUserName;
							State repairState = new State();
							repairState.setName(repairUserName);
							repairState.setCode(repairUserGuid);
							repairState.setMobilePhone(repairUserMobilePhone);
							personList.add(repairState);
						}

					ArrayAdapter<String> personAdapter = new ArrayAdapter<>(
							RepairApplyAddGdzcActivity.this, R.layout.sp_repair_apply_add_non_gdzc_person, repairUsers);
					personAdapter.setDropDownViewResource(R.layout.sp_repair_apply_add_non_gdzc_person);
					spPerson.setAdapter(personAdapter);
					spPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							commitPersonGuid = personList.get(pos).getCode();
							mobilePhone = personList.get(pos).getMobilePhone();
							personName = personList.get(pos).getName();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					commitId = repairBean.getString("repair_code");
					commitIdInt = repairBean.getString("repair_code_int");
					commitGuid = repairBean.getString("repair_guid");
					commitSendman = repairBean.getString("sendUser");
					commitDowntime = repairBean.getString("destroyTime");
					commitTime = repairBean.getString("startTime");
					// Called only after commitGuid is set. In add mode this lists local photos
					// only.
					loadPhotoData();
				} else {
					Toast.makeText(RepairApplyAddGdzcActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取故障类型返回结果监听
	 */
	private class getTroubleResponseListener extends BasicResponseListener<JSONObject>{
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
			if (!loading1){
				loadingDialog.dismiss();
			}
		}
		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					// Splits the flat list by parentId: "0" goes to the top level, and any other
					// value goes to the children that the popup filters by parent id.
					JSONArray treeList = data.getJSONArray("treeList");
					for (int i = 0; i < treeList.length(); i++) {
						JSONObject obj = treeList.getJSONObject(i);
						String guid = obj.getString("template_guid");
						String behave = obj.getString("fault_content");
						String name = obj.getString("fault_type");
						String id = obj.getString("fault_id");
						String parentId = obj.getString("parentid");
						Trouble trouble = new Trouble();
						trouble.setGuid(guid);
						trouble.setBehave(behave);
						trouble.setName(name);
						trouble.setId(id);
						trouble.setParentId(parentId);
						if ("0".equals(parentId)){
							parentTroubleList.add(trouble);
						}else{
							childTroubleList.add(trouble);
						}
					}
				} else {
					Toast.makeText(RepairApplyAddGdzcActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApplyAddGdzcActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取照片返回结果监听
	 */
	private class loadPhotosResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				response.getString("msg");
				if (success){
					// Server photos are appended as "url" entries keyed by their opId. initPhotos
					// then runs even when success is false, so local photos still appear.
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						String fileId = data.getJSONObject(i).getString("opId");
						String fileUrl = data.getJSONObject(i).getString("localRelativePath");
						Map<String, Object> map = new HashMap<>();
						map.put("content", fileUrl);
						map.put("type","url");
						map.put("id",fileId);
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
	 * 删除照片返回结果监听
	 */
	private class deletePhotosResponseListener extends BasicResponseListener<JSONObject>{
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
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success){
					// On success the toast shows data instead of msg and the grid is rebuilt. On
					// failure msg is shown and the grid stays as it is.
					msg = response.getString("data");
					loadPhotoData();
				}
				ToastUtil.toast(RepairApplyAddGdzcActivity.this,msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *上传图片返回结果监听
	 */
	private class uploadAssetsPhotosResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Changes the loading text of the shared dialog to the upload prompt.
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
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				// A successful upload moves on to the repairer dialog. A false success or an
				// unreadable response shows a message and then the retry dialog.
				if (success){
					phoneDialog();
				} else {
					ToastUtil.toast(RepairApplyAddGdzcActivity.this, msg);
					assetsTipDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(RepairApplyAddGdzcActivity.this, "请求失败！");
				assetsTipDialog();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				ToastUtil.toast(RepairApplyAddGdzcActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(RepairApplyAddGdzcActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(RepairApplyAddGdzcActivity.this, R.string.warn_request_fail);
			}
			// Every network error, whatever its kind, also ends in the retry dialog.
			assetsTipDialog();
		}
	}

	/**
	 * 故障类型窗口Adapter
	 */
	private class TroubleWindowAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<Trouble> list;
		/**
		 * Holder of the row currently being bound, reassigned on each getView call.
		 */
		private ViewHolder holder = null;//获取列表项
		private TroubleWindowAdapter(ArrayList<Trouble> list){
			this.list = list;
			mInflater = LayoutInflater.from(RepairApplyAddGdzcActivity.this);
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
			// Top entries show their name and children show their fault description, matching what
			// the user picks from at each level.
			if ("0".equals(trouble.getParentId())){
				holder.tvName.setText(trouble.getName());
			}else{
				holder.tvName.setText(trouble.getBehave());
			}
			// The divider image is hidden only under the last row.
			if (position == list.size()-1){
				holder.imgvLine.setVisibility(View.GONE);
			}else{
				holder.imgvLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches a row's views on the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView tvName;
			private ImageView imgvLine;
		}
	}

	/**
	 * GridView的Adapter（加载图片）
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * This is the grid's map list (fileList), not the activity's File array of the same name.
		 */
		private ArrayList<Map<String, Object>> files;
		private LayoutInflater inflater;

		public MyAdapter(ArrayList<Map<String, Object>> files) {
			this.files = files;
			inflater = LayoutInflater.from(RepairApplyAddGdzcActivity.this);
		}

		@Override
		public int getCount() {
			if (files != null) {
				// One cell more than the number of photos, for the add tile at the end.
				return files.size() + 1;
			}
			return 1;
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
			}
			ImageView imgv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
			// Positions before files.size() show a photo: a local file through setImageURI, a
			// server path through ImageLoader. The final position shows the add icon.
			if (position < files.size()) {
				Map<String, Object> map = files.get(position);
				if ("file".equals(String.valueOf(map.get("type")))) {
					imgv.setImageURI(Uri.fromFile((File) map.get("content")));
				}
				else{
					String fileUrl = String.valueOf(map.get("content"));
					mImageLoader.displayImage(fileUrl, imgv, mDisplayImageOptions);
				}
			}
			else{
				imgv.setImageResource(R.mipmap.ic_members_add);
			}
			return convertView;
		}
	}
}
