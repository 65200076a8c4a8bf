/*
 * Builds a search form for secondary department performance records and returns the chosen filters
 * to the calling screen. It reads the current filters and three cached JSON lists (index types,
 * work groups, index names) from the launching intent, and fills the spinners and the multi-select
 * type popup from them. When the cached type JSON is an empty string, it fetches all three lists
 * in a chain: type request, then group request, then name request. Changing a date in the month
 * dialog re-runs only the group and name steps for the new range. The search button puts every
 * filter and the cached JSON strings in a result intent and finishes.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.dept;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceSecondaryDeptSearchActivity extends BaseActivity {
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Current filter values, seeded from the intent in onCreate and rewritten by the widget
	 * listeners and the network callbacks. The search button sends them all back.
	 */
	private String beginDate = "";
	private String endDate = "";
	private String dwbh = "";
	private String status = "";
	private String group = "";
	private String zb = "";
	private String zbTypeId = "";
	/**
	 * Raw JSON array text for the three lists. Keeping it as a string lets it travel through
	 * intent extras. It is reparsed into the map lists by getType, getGroup and getName.
	 */
	private String indexTypeJson = "";
	private String indexNameJson = "";
	private String groupJson = "";
	
	/**
	 * Some fields below (calendar, year, month) are rewritten each time timeDialog opens.
	 */
	private Spinner spStorage,spStatus,spDept,spName;
	private Button btnSearch;
	private EditText etTimeStart,etTimeEnd;
	private TextView tvType;
	
	private String[] names,types,depts;
	private int year ,month;
	private String[] years;
	private String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
	private Calendar calendar;
	
	private PopupWindow typeWindow;
	private ListView lvType;
	private TypeWindowAdapter typeWindowAdapter;
	
	/**
	 * These lists are index-aligned with the spinner and popup arrays built from them, so a widget
	 * position can be used directly as a list index. TypeWindowAdapter holds the same
	 * indexTypeList instance, so clearing and refilling it in getType changes what the popup
	 * shows.
	 */
	private ArrayList<Map<String, String>> indexTypeList;//指标类型
	private ArrayList<Map<String, String>> indexNameList;//指标名称
	private ArrayList<Map<String, String>> groupList;//工作组
	
	/**
	 * 0 means the first full chain started from onCreate; reInitData sets 1. The group listener
	 * shows the loading dialog only in mode 1, and the name listener rebuilds the type list only
	 * in mode 0.
	 */
	private int mode = 0;
	
	private DisplayMetrics dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_secondary_dept_search);
		
		setLeftTitle("查询");
		
		beginDate = getIntent().getStringExtra("beginDate");
		endDate = getIntent().getStringExtra("endDate");
		dwbh = getIntent().getStringExtra("dwbh");
		status = getIntent().getStringExtra("status");
		group = getIntent().getStringExtra("group");
		zb = getIntent().getStringExtra("zb");
		zbTypeId = getIntent().getStringExtra("zbTypeId");
		indexTypeJson = getIntent().getStringExtra("indexTypeJson");
		indexNameJson = getIntent().getStringExtra("indexNameJson");
		groupJson = getIntent().getStringExtra("groupJson");
		
		// init must run before initTypeWindow. It fills indexTypeList through getType, and
		// initTypeWindow wraps that same list in the adapter.
		init();
		initTypeWindow();
		
		// A non-empty cached type JSON was already parsed by init, so the popup only needs its
		// adapter. With an empty string, the lists come from the server, and the name callback
		// attaches the adapter when it finishes.
		if("".equals(indexTypeJson))
			initData();
		else
			lvType.setAdapter(typeWindowAdapter);
	}
	
	private void init(){
		loadingDialog = new LoadingDialog(this);
		
		groupList = new ArrayList<Map<String,String>>();
		indexTypeList = new ArrayList<Map<String,String>>();
		indexNameList = new ArrayList<Map<String, String>>();
		
		dm = new DisplayMetrics();
		// The screen size measured here sets the type popup to 4/5 of the width and half the
		// height in initTypeWindow.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		btnSearch = (Button)findViewById(R.id.btn_performance_secondary_dept_search);
		etTimeStart = (EditText)findViewById(R.id.et_performance_secondary_dept_search_time_start);
		etTimeStart.setText(beginDate);
		etTimeEnd = (EditText)findViewById(R.id.et_performance_secondary_dept_search_time_end);
		etTimeEnd.setText(endDate);
		spStorage = (Spinner)findViewById(R.id.sp_performance_secondary_dept_search_storage);
		spDept = (Spinner)findViewById(R.id.sp_performance_secondary_dept_search_dept);
		spStatus = (Spinner)findViewById(R.id.sp_performance_secondary_dept_search_status);
		spName = (Spinner)findViewById(R.id.sp_performance_secondary_dept_search_name);
		tvType = (TextView)findViewById(R.id.tv_performance_secondary_dept_search_type);
		
		//获取仓库编号
		String temp[] = null;;
		// The unit list may be a bracketed list-style string or a plain comma list. For example,
		// "[A01 Main, B02 Side]" becomes "A01 Main" and "B02 Side". An entry's code is the text
		// before its first space ("A01"), or the whole entry if it has no space. The same rule is
		// used to preselect here and to set dwbh in the listener.
		if(LoginMessage.getDwbhList().contains("["))
			temp = LoginMessage.getDwbhList().replace("[", "").replace("]", "").split(", ");
		else
			temp = LoginMessage.getDwbhList().split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.sp_performance_secondary_dept_search_storage,temp);
		adapter.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
		spStorage.setAdapter(adapter);
		for(int i = 0; i < temp.length; i++){
			if(dwbh.equals(temp[i].contains(" ")?temp[i].substring(0,temp[i].indexOf(" ")):temp[i])){
				spStorage.setSelection(i);
				break;
			}
		}
		
		final String[] storages = temp;
		spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				dwbh = storages[position].contains(" ")?storages[position].substring(0,storages[position].indexOf(" ")):storages[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// getGroup returns a leading "所有工作组" entry whose groupId is "". When the JSON is an empty
		// array or fails to parse, it returns {""} and leaves groupList empty. In that case no
		// preselection happens and the listener leaves group unchanged.
		depts = getGroup();
		ArrayAdapter<String> adapterDept = new ArrayAdapter<String>(this,R.layout.sp_performance_secondary_dept_search_storage,depts);
		adapterDept.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
		spDept.setAdapter(adapterDept);
		
		if(groupList.size() > 0){
			for(int i = 0; i < depts.length; i++){
				// String.valueOf keeps a missing map value as the text "null" instead of throwing.
				if(group.equals(String.valueOf(groupList.get(i).get("groupId")))){
					spDept.setSelection(i);
					break;
				}
			}
		}
		
		spDept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(groupList.size() > 0)
					group = String.valueOf(groupList.get(position).get("groupId"));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The display order here fixes the spinner positions used by both switches below.
		String[] statuses = {"所有状态","未分配","已保存","未下发","已保存未下发","已提交未接收","已下发","已提交下发","财务已接收"};
		ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(this,R.layout.sp_performance_secondary_dept_search_storage,statuses);
		adapterStatus.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
		spStatus.setAdapter(adapterStatus);
		
		// The spinner position and the status code must match the order of statuses. Code "3" is the
		// last entry, not the fourth. The switch in onItemSelected below is the reverse of this
		// one, so keep the two in sync.
		switch(status){
		case "":
			spStatus.setSelection(0);
			break;
		case "0":
			spStatus.setSelection(1);
			break;
		case "1":
			spStatus.setSelection(2);
			break;
		case "4":
			spStatus.setSelection(3);
			break;
		case "5":
			spStatus.setSelection(4);
			break;
		case "6":
			spStatus.setSelection(5);
			break;
		case "7":
			spStatus.setSelection(6);
			break;
		case "8":
			spStatus.setSelection(7);
			break;
		case "3":
			spStatus.setSelection(8);
			break;
		}
		
		spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
				case 0:
					status = "";
					break;
				case 1:
					status = "0";
					break;
				case 2:
					status = "1";
					break;
				case 3:
					status = "4";
					break;
				case 4:
					status = "5";
					break;
				case 5:
					status = "6";
					break;
				case 6:
					status = "7";
					break;
				case 7:
					status = "8";
					break;
				case 8:
					status = "3";
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// getName works like getGroup: position 0 is "所有指标" with an empty indexId, and zb is
		// matched against indexId to preselect.
		names = getName();
		ArrayAdapter<String> adapterName = new ArrayAdapter<String>(this,R.layout.sp_performance_secondary_dept_search_storage,names);
		adapterName.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
		spName.setAdapter(adapterName);
		
		if(indexNameList.size() > 0){
			for(int i = 0; i < names.length; i++){
				if(zb.equals(String.valueOf(indexNameList.get(i).get("indexId")))){
					spName.setSelection(i);
					break;
				}
			}
		}
		
		spName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(indexNameList.size() > 0)
					zb = String.valueOf(indexNameList.get(position).get("indexId"));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Called only to fill indexTypeList for the popup. Its returned names are not shown
		// anywhere by this code.
		types = getType();
		
		tvType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener, which recomputes the type text and
				// zbTypeId, before the popup is shown again centered on the root layout with the
				// background dimmed to half.
				if(typeWindow.isShowing())
					typeWindow.dismiss();
				typeWindow.showAtLocation((View) findViewById(R.id.ll_performance_secondary_dept_search), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);
			}
		});
		
		etTimeStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog(etTimeStart);
			}
		});
		
		etTimeEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The end month can only be picked once the start field has text.
				if("".equals(String.valueOf(etTimeStart.getText())))
					Toast.makeText(PerformanceSecondaryDeptSearchActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
				else
					timeDialog(etTimeEnd);
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dates are reread from the text fields because they hold the last confirmed
				// dialog values.
				beginDate = String.valueOf(etTimeStart.getText());
				endDate = String.valueOf(etTimeEnd.getText());
				
				Intent intent = new Intent();
				intent.putExtra("dwbh", dwbh);
				intent.putExtra("beginDate", beginDate);
				intent.putExtra("endDate", endDate);
				intent.putExtra("group", group);
				intent.putExtra("zb", zb);
				intent.putExtra("status", status);
				intent.putExtra("zbTypeId", zbTypeId);
				// Sending the cached JSON back lets the caller pass it in again later. onCreate
				// then sees a non-empty indexTypeJson and skips the three requests.
				intent.putExtra("indexTypeJson", indexTypeJson);
				intent.putExtra("indexNameJson", indexNameJson);
				intent.putExtra("groupJson", groupJson);
				// Result code 1 marks a confirmed search. The back key path in onKeyDown finishes
				// without setting a result.
				setResult(1, intent);
				finish();
			}
		});
	}
	
	/**
	 * Sets up the multi-select popup for index types. Taps toggle each row's "isCheck" flag as the
	 * text "true" or "false". On dismissal, the checked rows are joined into the visible text and
	 * into zbTypeId.
	 */
	private void initTypeWindow(){
		View view = getLayoutInflater().inflate(R.layout.pop_performance_secondary_dept_search_type,null);
		
		lvType = (ListView)view.findViewById(R.id.lv_pop_performance_secondary_dept_search_type);
		typeWindowAdapter = new TypeWindowAdapter(indexTypeList);
		
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Boolean.valueOf treats anything other than "true" (ignoring case), including
				// null, as false, so a row without the flag is switched on by its first tap.
				if(Boolean.valueOf(indexTypeList.get(position).get("isCheck")))
					indexTypeList.get(position).put("isCheck", "false");
				else
					indexTypeList.get(position).put("isCheck", "true");
				typeWindowAdapter.notifyDataSetChanged();
			}
		});
		
		int width = dm.widthPixels*4/5;
		int height = dm.heightPixels/2;
		// The final true makes the popup focusable. Together with the background drawable on the
		// next line, this lets outside touches and the back key dismiss it, which triggers the
		// listener below.
		typeWindow = new PopupWindow(view,width, height, true);
		typeWindow.setBackgroundDrawable(new BitmapDrawable());
		typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// These accumulators live in the anonymous listener and persist between dismissals, so
			// they are cleared at the end of onDismiss.
			String name = "";
			String id = "";
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				
				for(int i = 0; i < indexTypeList.size(); i++){
					Boolean isCheck = Boolean.valueOf(indexTypeList.get(i).get("isCheck"));
					String indexTypeName = String.valueOf(indexTypeList.get(i).get("indexTypeName"));
					String indexTypeGuid = String.valueOf(indexTypeList.get(i).get("indexTypeGuid"));
					// Checked rows are joined in list order. With rows A(g1), B(g2), C(g3) and A,
					// C checked, the text becomes "A,C" and zbTypeId becomes "g1,g3". zbTypeId
					// therefore holds the guids, not the zbType_id values. When nothing is
					// checked, both are empty.
					if(isCheck){
						if("".equals(name)){
							name = indexTypeName;
							id = indexTypeGuid;
						}else{
							name += "," + indexTypeName;
							id += "," + indexTypeGuid;
						}
					}
				}
				
				tvType.setText(name);
				zbTypeId = id;
				
				name = "";
				id = "";
			}
		});
	}
	
	/**
	 * Dims or restores the whole activity window by setting its alpha. 0.5 is used while the popup
	 * is open and 1.0 after it closes.
	 */
	public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	
	/**
	 * Parses groupJson into groupList and returns the spinner labels, both with an "all groups"
	 * entry at index 0. The default {""} is returned for an empty array or a JSON parse failure.
	 * An empty string input fails parsing and also yields {""}.
	 */
	private String[] getGroup(){
		groupList.clear();
		
		String[] temp = {""};
		
		try {
			JSONArray groups = new JSONArray(groupJson);
			if(groups.length() > 0){
				temp = new String[groups.length()+1];
				// The loop runs one step past the JSON length so that index 0 can hold the
				// synthetic entry. JSON element i-1 then lands at position i. For example, 3
				// groups produce 4 labels.
				for(int i = 0; i < groups.length()+1; i++){
					if(i == 0){
						Map<String, String> map = new HashMap<String, String>();
						map.put("groupId", "");
						map.put("groupName", "所有工作组");
						groupList.add(map);
						temp[i] = "所有工作组";
					}else{
						JSONObject obj = groups.getJSONObject(i-1);
						String groupId = obj.getString("groupId");
						String groupName = obj.getString("groupName");
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("groupId", groupId);
						map.put("groupName", groupName);
						groupList.add(map);
						temp[i] = groupName;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp;
	}
	
	/**
	 * Same shape as getGroup, reading "zbId" and "zbName" from indexNameJson and storing them as
	 * indexId and indexName.
	 */
	private String[] getName() {
		indexNameList.clear();
		
		String[] temp = {""};
		
		try {
			JSONArray names = new JSONArray(indexNameJson);
			if(names.length() > 0){
				temp = new String[names.length()+1];
				for(int i = 0; i < names.length()+1; i++){
					if(i == 0){
						Map<String, String> map = new HashMap<String, String>();
						map.put("indexId", "");
						map.put("indexName", "所有指标");
						indexNameList.add(map);
						temp[i] = "所有指标";
					}else{
						JSONObject obj = names.getJSONObject(i-1);
						String indexId = obj.getString("zbId");
						String indexName = obj.getString("zbName");
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("indexId", indexId);
						map.put("indexName", indexName);
						indexNameList.add(map);
						temp[i] = indexName;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp;
	}
	
	/**
	 * Unlike the other two parsers, this adds no "all" entry, so positions match the JSON array
	 * directly. Every row starts unchecked, which clears any earlier popup choices whenever the
	 * list is rebuilt.
	 */
	private String[] getType() {
		indexTypeList.clear();
		
		String[] temp = {""};
		
		try {
			JSONArray types = new JSONArray(indexTypeJson);
			if(types.length() > 0){
				temp = new String[types.length()];
				for(int i = 0; i < types.length(); i++){
					JSONObject obj = types.getJSONObject(i);
					String indexTypeId = obj.getString("zbType_id");
					String indexTypeName = obj.getString("zbType_name");
					String indexTypeGuid = obj.getString("zbType_guid");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("indexTypeId", indexTypeId);
					map.put("indexTypeName", indexTypeName);
					map.put("indexTypeGuid", indexTypeGuid);
					map.put("isCheck", "false");
					indexTypeList.add(map);
					temp[i] = indexTypeName;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp;
	}
	
	/**
	 * Shows each index type as a name plus a checkbox mirroring its "isCheck" flag. It reads the
	 * shared list on every call, so notifyDataSetChanged is enough after toggles or after getType
	 * refills it.
	 */
	private class TypeWindowAdapter extends BaseAdapter {

		private ViewHolder holder = null;
		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;

		public TypeWindowAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformanceSecondaryDeptSearchActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the tag. Both the name and the checkbox are reset on every
			// call, so a reused row never keeps another row's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_secondary_dept_search_type_window, null);

				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_search_type_window_name);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_performance_secondary_dept_search_type_window);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(String.valueOf(list.get(position).get("indexTypeName")));
			
			// The checkbox only displays the stored flag. Toggling happens in the ListView item
			// click listener in initTypeWindow.
			Boolean isCheck = Boolean.valueOf(list.get(position).get("isCheck"));
			holder.cb.setChecked(isCheck);

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public CheckBox cb;
		}
	}
	
	/**
	 * First step of the load chain. It sends the unit and login credentials to fetch index types.
	 * Its listener then starts the group request, and the group listener then starts the name
	 * request.
	 */
	private void initData(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
		
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_INDEX_TYPE, params, new getIndexTypeResponseListener()));
	}
	
	/**
	 * Opens the loading dialog. On success it caches the type array as text and sends the group
	 * request with the current unit and date range. The dialog stays open for the next step and is
	 * closed here only on failure, on error, or on an exception.
	 */
	private class getIndexTypeResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if(success){
					JSONArray data = response.getJSONArray("data");
					indexTypeJson = String.valueOf(data);
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("hbdwbh", LoginMessage.getHbdwbh());
					params.put("dwbh", dwbh);
					params.put("empGuid", LoginMessage.getUserGuid());
					params.put("beginDate", beginDate);
					params.put("endDate", endDate);
					params.put("isPersonal", 0);
					
					params.put("hrpId", LoginMessage.getUserId());
					params.put("hrpPwd", LoginMessage.getUserPwd());
					params.put("hrpUnitId", LoginMessage.getUserUnitId());
					params.put("authDate", getDate());
					params.put("orgNo", LoginMessage.getOrgNo());
					
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_GROUP, params, new getGroupResponseListener()));
				}else{
					Toast.makeText(PerformanceSecondaryDeptSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			
			if(error instanceof TimeoutError){
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			}else if(error instanceof ServerError){
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Second step, shared by the initial chain and reInitData. In mode 0 the dialog is already
	 * showing from the type request, so it is shown again only for mode 1. On success it caches
	 * the group array and requests index names for the same range.
	 */
	private class getGroupResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if(mode == 1)
				loadingDialog.show();
		}
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if(success){
					JSONArray data = response.getJSONArray("data");
					groupJson = String.valueOf(data);
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("hbdwbh", LoginMessage.getHbdwbh());
					params.put("dwbh", dwbh);
					params.put("beginDate", beginDate);
					params.put("endDate", endDate);
					
					params.put("hrpId", LoginMessage.getUserId());
					params.put("hrpPwd", LoginMessage.getUserPwd());
					params.put("hrpUnitId", LoginMessage.getUserUnitId());
					params.put("authDate", getDate());
					params.put("orgNo", LoginMessage.getOrgNo());
					
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_INDEX_NAME, params, new getIndexNameResponseListener()));
				}else{
					Toast.makeText(PerformanceSecondaryDeptSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			
			if(error instanceof TimeoutError){
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			}else if(error instanceof ServerError){
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Final step. It caches the name array, then rebuilds the popup (only in mode 0) and replaces
	 * the department and name spinner adapters with freshly parsed lists. onFinish closes the
	 * loading dialog, which is why this onError does not dismiss it.
	 */
	private class getIndexNameResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if(success){
					JSONArray data = response.getJSONArray("data");
					indexNameJson = String.valueOf(data);
					
					// In mode 1 indexTypeJson was not refetched, so the type list and any checks
					// made in the popup are left as they are.
					if(mode == 0){
						types = getType();
						
						lvType.setAdapter(typeWindowAdapter);
					}
					
					depts = getGroup();
					ArrayAdapter<String> adapterDept = new ArrayAdapter<String>(PerformanceSecondaryDeptSearchActivity.this,R.layout.sp_performance_secondary_dept_search_storage,depts);
					adapterDept.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
					spDept.setAdapter(adapterDept);
					
					names = getName();
					ArrayAdapter<String> adapterName = new ArrayAdapter<String>(PerformanceSecondaryDeptSearchActivity.this,R.layout.sp_performance_secondary_dept_search_storage,names);
					adapterName.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
					spName.setAdapter(adapterName);
				}else{
					Toast.makeText(PerformanceSecondaryDeptSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			
			if(error instanceof TimeoutError){
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			}else if(error instanceof ServerError){
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(PerformanceSecondaryDeptSearchActivity.this,"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Restarts the chain at the group step after a date change. Setting mode to 1 makes the group
	 * listener show the loading dialog and keeps the name listener from rebuilding the type list.
	 * Index types are not requested again.
	 */
	private void reInitData(){
		mode = 1;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
		params.put("empGuid", LoginMessage.getUserGuid());
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("isPersonal", 0);
		
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_GROUP, params, new getGroupResponseListener()));
	}
	
	/**
	 * Opens a year and month picker and writes the choice into the given field as "year-MM". For
	 * example, the middle year index 50 (the current year) with month index 2 gives the current
	 * year followed by "-03". Confirming updates beginDate or endDate and reloads groups and
	 * names.
	 */
	public void timeDialog(final EditText et){
		final View timepicker=LayoutInflater.from(this).inflate(R.layout.dialog_performance_secondary_dept_search_time, null);
		final AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setCancelable(true);
		ad.setView(timepicker);
		ad.setTitle("选择时间");
		
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		
		final NumberPicker npYear = (NumberPicker) timepicker.findViewById(R.id.np_performance_secondary_dept_search_year);
		// 101 entries cover the current year minus 50 through plus 50. Index 50 is therefore the
		// current year, which the picker starts on.
		years = new String[101];
		for(int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(year-50+i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		// Blocking descendant focus stops the picker's inner text field from taking focus and
		// opening the keyboard.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		final NumberPicker npMonth = (NumberPicker) timepicker.findViewById(R.id.np_performance_secondary_dept_search_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// Calendar.MONTH is zero-based, matching the index into months, so the picker opens on the
		// current month.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		// These listeners keep calendar, year and month in step with the pickers, but the confirm
		// button reads the picker values directly.
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = calendar.get(Calendar.YEAR);
			}
		});
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				calendar.set(Calendar.MONTH, newVal);
				month = calendar.get(Calendar.MONTH);
			}
		});
		
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				et.setText(years[npYear.getValue()]+"-"+months[npMonth.getValue()]);
				dialog.dismiss();
				
				// Fields are compared by reference, because et is one of the two EditText
				// instances passed in by their click listeners.
				if(et == etTimeStart)
					beginDate = String.valueOf(et.getText());
				if(et == etTimeEnd)
					endDate = String.valueOf(et.getText());
				
				reInitData();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press acts. It finishes without setResult, so the caller
		// receives the default cancelled result and no filters.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
