/*
 * Screen for editing one performance score record, filled from the launching Intent's extras:
 * department and personal score, remark and the people the score applies to. Tapping the person
 * field fetches the department's people into tempPersonList, the master list, and shows a
 * searchable multi-select popup whose visible rows live in personList; OK writes the chosen names
 * and ids back to the form. Commit sends an edit request, and only when the server's data.flag is
 * true does it chain a save request. A successful save returns result code 1 and finishes. One
 * LoadingDialog spans both requests.
 */
package com.sydanix.mobilehrp.ui.performance.score.personal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述:绩效评分修改Activity
 */
public class PerformancePersonalGradeActivity extends BaseActivity {
	
	/**
	 * Comparator used for every sort of personList; it is constructed with the map key "name", the
	 * key each person row stores its display name under.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");
	private String deptId,deptName,remark,zbbh;
	/**
	 * All held as Strings straight from the Intent extras; deptScore, score, remark and personIds
	 * are later overwritten by the form or the popup before commit.
	 */
	private String recordType,deptScore,personName,personIds,score,time,flag;//recordType加分减分标志
	private EditText etDeptGrade;
	private EditText etPersonGrade;
	private TextView tvDeptGrade,tvPersonGrade;
	private TextView tvDeptName;
	private EditText etPerson;
	private EditText etRemark;
	private Button btnCommit;
	private ImageView imgvLine;
	private ScrollView sv;
	
	/**
	 * Rows the popup list shows, possibly filtered by the search box; the adapter keeps this same
	 * object, so it is only ever cleared and refilled in place, never reassigned.
	 */
	private ArrayList<Map<String,String>> personList;
	/**
	 * Master list of every fetched person with its "check" flag as the text "true" or "false";
	 * selections are read from here, so people hidden by the current search still count.
	 */
	private ArrayList<Map<String,String>> tempPersonList;
	
	private LoadingDialog loadingDialog;
	private DisplayMetrics dm;
	private PopupWindow personsWindow;//人员选择器
	private MyPersonsAdapter myPersonsAdapter;
	/**
	 * Set to 0 before the person fetch; the popup's OK handler writes back to the form only when
	 * mode is 0.
	 */
	private int mode;//0代表选择人员
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_personal_grade);
		setLeftTitle("绩效评分");
		
		// Any missing extra yields null; Java stores these fields as null, and commit sends them
		// as given.
		deptId = getIntent().getStringExtra("deptId");
		deptName = getIntent().getStringExtra("deptName");
		remark = getIntent().getStringExtra("remark");
		zbbh = getIntent().getStringExtra("id");
		
		deptScore = getIntent().getStringExtra("deptScore");
		personName = getIntent().getStringExtra("personName");
		personIds = getIntent().getStringExtra("personId");
		score = getIntent().getStringExtra("score");
		time = getIntent().getStringExtra("time");
		flag = getIntent().getStringExtra("flag");
		recordType = getIntent().getStringExtra("recordType");
		// init must run first: initPersonWindow reads dm for the popup size and the two lists that
		// init creates.
		init();
		initPersonWindow();
	}
	
	private void init(){
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕分辨率
		
		loadingDialog = new LoadingDialog(PerformancePersonalGradeActivity.this);
		
		personList = new ArrayList<Map<String,String>>();
		tempPersonList = new ArrayList<Map<String,String>>();
		
		btnCommit = (Button) findViewById(R.id.btn_performance_personal_grade_commit);
		imgvLine = (ImageView) findViewById(R.id.imgv_performance_personal_grade_line);
		sv = (ScrollView) findViewById(R.id.sv_performance_personal_grade);
		
		tvDeptGrade = (TextView) findViewById(R.id.tv_performance_personal_grade_dept_score);
		tvPersonGrade = (TextView) findViewById(R.id.tv_performance_personal_grade_person_score);
		tvDeptName = (TextView) findViewById(R.id.tv_performance_personal_grade_dept_name);
		tvDeptName.setText(deptName);
		
		etDeptGrade = (EditText) findViewById(R.id.et_performance_personal_grade_dept_score);
		etPersonGrade = (EditText) findViewById(R.id.et_performance_personal_grade_person_score);
		etPerson = (EditText) findViewById(R.id.et_performance_personal_grade_person_name);
		etRemark = (EditText) findViewById(R.id.et_performance_personal_grade_remark);
		etDeptGrade.setText(deptScore);
		etPerson.setText(personName);
		etPersonGrade.setText(score);
		etRemark.setText(remark);
		
		// A recordType of "1" marks a deduction and switches both labels and score colours; any
		// other value, including null, gets the addition labels.
		if("1".equals(recordType)){//减分
			tvDeptGrade.setText("科室扣分");tvPersonGrade.setText("个人扣分");//设置标题
			etDeptGrade.setTextColor(getResources().getColor(R.color.money_red));
			etPersonGrade.setTextColor(getResources().getColor(R.color.money_red));
		}else{
			tvDeptGrade.setText("科室加分");tvPersonGrade.setText("个人加分");
			etDeptGrade.setTextColor(getResources().getColor(R.color.main_color));
			etPersonGrade.setTextColor(getResources().getColor(R.color.main_color));
		}
		
		// Hides the soft keyboard whenever the scroll area is touched; returning false leaves the
		// event to the ScrollView, so scrolling still works.
		sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(PerformancePersonalGradeActivity.this.getCurrentFocus().getApplicationWindowToken(), 0);
		        }
				return false;
			}
		});
		
		// Every tap refetches the people list, which clears earlier checks, so the popup always
		// opens with no one selected.
		etPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 0;//选择人员
				loadPersons();
			}
		});
		
		// Reads the current field texts at tap time, so the values sent are whatever the focus
		// listeners last normalized or the user typed since.
		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deptScore = String.valueOf(etDeptGrade.getText());
				score = String.valueOf(etPersonGrade.getText());
				remark = String.valueOf(etRemark.getText());
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("zbbh", zbbh);
				params.put("bmid", deptId);
				params.put("deptGrade", deptScore);
				// personIds is the Intent's "personId" extra unless the popup's OK has replaced it
				// with a comma-joined id list.
				params.put("personId",personIds);
				params.put("personGrade", score);
				params.put("remark", remark);
				params.put("jlsj",time);
				params.put("flag", flag);
				params.put("dev", "1");
				
				//添加用户相关信息
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getLastMonth());
				params.put("orgNo", LoginMessage.getOrgNo());
					// 请求数据
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_EDIT, params, new editResponseListener()));
			}
		});
		// Each score field is reformatted as a float when it loses focus, for example ".5" becomes
		// "0.5".
		etDeptGrade.setOnFocusChangeListener(new onScoreChangeListener(etDeptGrade));
		etPersonGrade.setOnFocusChangeListener(new onScoreChangeListener(etPersonGrade));
	}
	
	/**
	 * 初始化人员弹出窗
	 */
	private void initPersonWindow(){
		// At startup tempPersonList is still empty, so this gives an empty sorted list; real rows
		// arrive from getPersonsResponseListener.
		personList.clear();
		personList.addAll(tempPersonList);
		Collections.sort(personList,comp);
		
		View view = getLayoutInflater().inflate(R.layout.pop_performance_personal_grade_persons,null);
		final EditText etSearch = (EditText) view.findViewById(R.id.et_performance_personal_grade_persons_search);
		final TextView tvAll = (TextView) view.findViewById(R.id.tv_performance_personal_grade_persons_all);
		final TextView tvOk = (TextView) view.findViewById(R.id.tv_performance_personal_grade_persons_ok);
		final ListView lvPersons = (ListView) view.findViewById(R.id.lv_performance_personal_grade_persons);
		// The adapter keeps a reference to personList, so later in-place changes to that list show
		// after notifyDataSetChanged.
		myPersonsAdapter = new MyPersonsAdapter(personList);
		lvPersons.setAdapter(myPersonsAdapter);
		lvPersons.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows built by the search filter are copies of the master maps, so the tapped
				// row's flag is flipped here and then mirrored into tempPersonList by matching id.
				Boolean curCheck = Boolean.valueOf(personList.get(position).get("check"));
				String curId = String.valueOf(personList.get(position).get("id"));
				if(curCheck){//之前为选中，改为反选
					personList.get(position).put("check", "false");
					//同时将tmpList中的值修改
					for(int i = 0;i < tempPersonList.size(); i++){
						String tempId = String.valueOf(tempPersonList.get(i).get("id"));
						if(curId.equals(tempId)){
							tempPersonList.get(i).put("check", "false");
							break;
						}
					}
				}else{//之前为反选，改为选中
					personList.get(position).put("check", "true");
					//同时将tmpList中的值修改
					for(int i = 0;i < tempPersonList.size(); i++){
						String tempId = String.valueOf(tempPersonList.get(i).get("id"));
						if(curId.equals(tempId)){
							tempPersonList.get(i).put("check", "true");
							break;
						}
					}
				}
				myPersonsAdapter.notifyDataSetChanged();
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit of the search box: empty text restores the full master
				// list, anything else rebuilds personList from matching master rows.
				String content = String.valueOf(etSearch.getText());
				if(content.equals("")){
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
				}else{
					// Fresh maps are built so that sorting or clearing personList never disturbs
					// the master list; checks stay consistent only because the item-click handler
					// mirrors by id.
					ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();//进行模糊查询
					for(int i = 0;i < tempPersonList.size(); i++){
						Map<String,String> map = new HashMap<String, String>();
						String id = String.valueOf(tempPersonList.get(i).get("id"));
						String name = String.valueOf(tempPersonList.get(i).get("name"));
						String check = String.valueOf(tempPersonList.get(i).get("check"));
						// Case-insensitive substring match on name or id; for example "zh" matches
						// the name "Zhang" and "00" matches the id "1005".
						if(name.toLowerCase().contains(content.toLowerCase()) || id.toLowerCase().contains(content.toLowerCase())){
							map.put("id",id);
							map.put("name",name);
							map.put("check", check);
							list.add(map);
						}
					}
					personList.clear();
					personList.addAll(list);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
				}
			}
		});
		
		tvAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text itself is the toggle state: the select-all label checks every row
				// in both lists and swaps to the cancel label, which unchecks them and swaps back.
				if("全选".equals(String.valueOf(tvAll.getText()))){
					for(int i = 0;i < personList.size(); i++){
						personList.get(i).put("check", "true");
					}
					for(int i = 0;i <tempPersonList.size(); i++){
						tempPersonList.get(i).put("check","true");
					}
					tvAll.setText("取消");
				}else if("取消".equals(String.valueOf(tvAll.getText()))){
					for(int i = 0;i < personList.size(); i++){
						personList.get(i).put("check", "false");
					}
					for(int i = 0;i <tempPersonList.size(); i++){
						tempPersonList.get(i).put("check","false");
					}
					tvAll.setText("全选");
				}
				myPersonsAdapter.notifyDataSetChanged();
			}
		});
		
		// Builds comma-joined names and ids from the master list in its own order, not the sorted
		// view; for example checked rows A (id 1) and C (id 3) give "A,C" and "1,3".
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String personName = "";
				String personIds = "";
				for(int i = 0;i < tempPersonList.size(); i++){
					Boolean flag = Boolean.valueOf(tempPersonList.get(i).get("check"));
					String name  = String.valueOf(tempPersonList.get(i).get("name"));
					String id = String.valueOf(tempPersonList.get(i).get("id"));
					if(flag){
						if("".equals(personName)){
							personName = name;
							personIds = id;
						}else{
							personName = personName + "," + name;
							personIds = personIds + "," + id;
						}
					}
				}
				// Only the person-selection mode updates the form; the local personIds shadows the
				// field, so the outer instance's field is named explicitly.
				if(mode == 0){
					etPerson.setText(personName);
					PerformancePersonalGradeActivity.this.personIds = personIds;
				}
				// Dismissing triggers the dismiss listener below, which restores full window
				// brightness.
				personsWindow.dismiss();
			}
		});
		
		// Integer arithmetic truncates: on a 1080 by 1920 screen the popup is 864 by 1066 pixels.
		int width = dm.widthPixels * 4 / 5;
		int height = dm.heightPixels * 5 / 9;
		personsWindow = new PopupWindow(view, width, height, true);
		// PopupWindow needs a background drawable before touches outside it or the back key
		// dismiss it.
		personsWindow.setBackgroundDrawable(new BitmapDrawable());
		// Undoes the 0.5 dimming applied when the popup is shown, whichever way it is closed.
		personsWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 加载人员
	 */
	private void loadPersons(){
		// Cleared before the request so the response appends into an empty list; this also drops
		// all earlier checks.
		tempPersonList.clear();//首先清空数据
		Map<String, Object> params = new HashMap<String, Object>();
		// Page 0 with a size of 10000 asks for the whole department in one response.
		params.put("page", 0);
		params.put("size", 10000);
		params.put("theYear", "");
		params.put("theMonth", "");
		params.put("type", "");
		params.put("bmid", deptId);
		params.put("keyWord", "");
		//添加用户相关信息
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());
			// 请求数据
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, params, new getPersonsResponseListener()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//软键盘显示与隐藏的监听方法
        getWindow().getDecorView().addOnLayoutChangeListener(new OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,int oldTop, int oldRight, int oldBottom) {
				// Compares the decor view's bottom with the visible frame's bottom; a difference
				// of zero or less means nothing covers the window, so the keyboard is taken as
				// closed.
				Rect r = new Rect(); // 获取可见区域的大小
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int heightDifference = bottom - r.bottom;
				if (bottom != 0 && oldBottom != 0 && heightDifference <= 0) {// 键盘回收了
					// Moving focus to the line image makes any focused score field lose focus,
					// which runs its onScoreChangeListener formatting.
					imgvLine.requestFocus();
				}
			}
		});
	}
	
	/**
	 * 设置背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha 1 is fully opaque and 0.5 half dim; the change applies to this whole activity
		// window behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, outside any view consuming them, also close the
		// keyboard before normal handling.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
		return super.onTouchEvent(event);
	}
	
	/**
	 * 人员多选框中用到的适配器
	 */
	class MyPersonsAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<Map<String,String>> list;
		private ViewHolder holder = null;
		
		public MyPersonsAdapter(ArrayList<Map<String,String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformancePersonalGradeActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled rows through the ViewHolder tag; the checkbox is set on every bind so a
		 * recycled row never keeps another person's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_personal_grade_persons, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_grade_persons_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_grade_persons_name);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_item_performance_personal_grade_persons_check);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String id = String.valueOf(list.get(position).get("id"));
			String name = String.valueOf(list.get(position).get("name"));
			// Boolean.valueOf gives true only for the text "true" in any case; a missing flag
			// reads as false.
			Boolean check = Boolean.valueOf(list.get(position).get("check"));
			holder.tvId.setText(id);
			holder.tvName.setText(name);
			holder.cbCheck.setChecked(check);
			return convertView;
		}
		
		class ViewHolder{
			public TextView tvName,tvId;
			public CheckBox cbCheck;
		}
	}
	
	/**
	 * 提交修改时接收数据
	 */
	private class editResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}
		
		@Override
		public void onFinish() {
			// No dismiss here because on success the dialog must stay up for the save request;
			// stop paths dismiss it themselves.
			super.onFinish();
		}
		
		@Override
		public void onSuccess(JSONObject arg0) {
			try {
				Boolean success = arg0.getBoolean("success");
				String msg = arg0.getString("msg");
				if(success){
					JSONObject data = arg0.getJSONObject("data");
					String message = data.getString("message");
					Boolean flag = Boolean.valueOf(data.getBoolean("flag"));
					// Two gates: the outer "success" for the call itself and data.flag for whether
					// the edit is accepted; only both true lead to saving.
					if(flag){
						Map<String, Object> params = new HashMap<String, Object>();
						//添加用户相关信息
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getLastMonth());
						params.put("orgNo", LoginMessage.getOrgNo());
							// 请求数据
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, params, new saveResponseListener()));
					}else{
						loadingDialog.dismiss();
						ToastUtil.toast(PerformancePersonalGradeActivity.this, message);
					}
				}else{
					loadingDialog.dismiss();
					Toast.makeText(PerformancePersonalGradeActivity.this,msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A malformed response, such as a missing key, throws a JSONException caught here,
				// and the dialog is closed so the screen stays usable.
				loadingDialog.dismiss();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 保存时接收的数据
	 */
	private class saveResponseListener extends BasicResponseListener<JSONObject>{
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}
		
		@Override
		public void onSuccess(JSONObject arg0) {
			try {
				Boolean success = arg0.getBoolean("success");
				String msg = arg0.getString("msg");
				if(success){
					JSONObject data = arg0.getJSONObject("data");
					String message = data.getString("message");
					Boolean flag = Boolean.valueOf(data.getBoolean("flag"));
					if(flag){
						ToastUtil.toast(PerformancePersonalGradeActivity.this, "修改成功");
						// Result code 1 tells the caller a record changed; the activity then
						// closes.
						setResult(1);
						finish();
					}else{
						ToastUtil.toast(PerformancePersonalGradeActivity.this, message);
					}
				}else{
					Toast.makeText(PerformancePersonalGradeActivity.this,msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 获取人员信息时接收的数据
	 */
	private class getPersonsResponseListener extends BasicResponseListener<JSONObject>{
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
		public void onSuccess(JSONObject arg0) {
			try {
				Boolean success = arg0.getBoolean("success");
				String msg = arg0.getString("msg");
				if(success){
					JSONObject data = arg0.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("root");
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject tempJson = jsonArray.getJSONObject(i);
						String name = tempJson.getString("mc");
						String id = tempJson.getString("bh");
						Map<String,String> map = new HashMap<String, String>();
						map.put("name", name);
						map.put("id",id);
						// Every fetched person starts unchecked, so earlier selections are not
						// carried over.
						map.put("check","false");
						tempPersonList.add(map);
					}
					
					// Refills the shown list from the master copy and sorts by name, which also
					// clears any filtered view from the previous opening; the search box text
					// itself is not reset.
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList,comp);
					myPersonsAdapter.notifyDataSetChanged();
					// Dismissing first avoids calling showAtLocation on a popup that is already
					// showing.
					if(personsWindow.isShowing()){
						personsWindow.dismiss();
					}
					personsWindow.showAtLocation((View) findViewById(R.id.ll_performance_personal_grade),Gravity.CENTER, 0, 0);
					// Dimmed only after the popup is shown; the dismiss listener restores it.
					backgroundAlpha(0.5f);
				}else{
					Toast.makeText(PerformancePersonalGradeActivity.this,msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Normalizes a score field when it loses focus: empty text and a lone "." become "0", a
	 * leading "." gets a "0" in front, a trailing "." gets a "0" after, and the result is
	 * rewritten through Float.
	 */
	class onScoreChangeListener implements OnFocusChangeListener{
		private EditText et;
		onScoreChangeListener(EditText et){
			this.et = et;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){//失去焦点，进行数据整理
				String score = "";
				if("".equals(String.valueOf(et.getText()))){
					score = "0";
				}else{
					score = String.valueOf(et.getText());
				}
				// One-character text can only be a lone "." or a digit, so the leading and
				// trailing checks run only for longer text.
				if(score.length() > 1){
					if(".".equals(score.substring(0,1))){//第一位是.
						score = "0" + score;
					}
					if(".".equals(score.substring(score.length()-1,score.length()))){//最后一位是.
						score = score + "0";
					}
				}else{
					if(".".equals(score)){//只有.
						score = "0";
					}
				}
				// The text must be numeric here: "3." becomes "3.0", "7" becomes "7.0", and empty
				// becomes "0.0", since String.valueOf of a Float always shows a decimal part.
				Float num = Float.valueOf(score);
				et.setText(String.valueOf(num));
			}
		}
	}
}
