/*
 * Edits one department score record: it fills the form from the launching Intent, lets the user
 * pick people from a searchable popup loaded from the server, tidies score text when a score field
 * loses focus, and submits the form. Submitting chains two POSTs: the edit request, then the save
 * request only when the edit reply has data.flag true. A successful save sets result 1 and
 * finishes. The popup shares two lists: tempPersonList holds every loaded person with its check
 * state, and personList is the sorted and possibly filtered view the adapter shows, so every
 * selection change must update both.
 */
package com.sydanix.mobilehrp.ui.performance.score.department;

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

public class PerformanceDeptGradeActivity extends BaseActivity {
	private Button btnCommit;
	private ImageView imgvLine;
	/**
	 * Filled in init and read by initPersonWindow to size the popup, so init must run first.
	 */
	private DisplayMetrics dm;
	
	private ScrollView sv;
	private TextView tvDeptName;			//科室名称
	private TextView tvDeptGrade;			//科室扣分/加分
	private TextView tvPersonGrade;		//个人扣分/加分
	private EditText etDeptGrade;			//科室扣分/加分
	private EditText etPerson;				//人员
	private EditText etPersonGrade;		//个人扣分/加分
	private EditText etRemark;				//备注
	
	private PopupWindow personsWindow;
	private MyPersonsAdapter myPersonsAdapter;
	/**
	 * The adapter's backing list, always refilled in place and then re-sorted; it holds the same
	 * maps as tempPersonList when unfiltered and copies of them while a search keyword is set.
	 */
	private ArrayList<Map<String, String>> personList;
	/**
	 * All persons from the last load in server order, with the authoritative "check" flag; the OK
	 * button builds its result only from this list.
	 */
	private ArrayList<Map<String, String>> tempPersonList;
	/**
	 * Comparator for every re-sort of personList, given the same "name" key the person maps use.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");
	private LoadingDialog loadingDialog;

	private String deptId;					//部门编号
	private String deptName;				//部门名称
	private String remark;					//备注
	/**
	 * Read from the Intent extra "id" and sent to the server as "zbbh".
	 */
	private String zbbh;					//编号
	private String deptScore;				//部门积分
	private String personName;			//人员名称
	/**
	 * Comma-joined ids of the chosen people; starts as the Intent's "personId" and is replaced
	 * only when the popup's OK is pressed.
	 */
	private String personIds;				//人员编号
	private String score;					//个人积分
	private String time;					//记录时间
	private String flag;
	/**
	 * Only "1" selects the deduction labels and red text; any other value, null included, gives
	 * the bonus labels.
	 */
	private String recordType;    //获取当前是奖励还是处罚
	/**
	 * Set only to 0, by the person field click; the popup's OK applies its choice only in mode 0.
	 */
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_dept_grade);
		this.setLeftTitle("绩效评分");
		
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
	    recordType=getIntent().getStringExtra("recordType");
		
		// init must come first, because initPersonWindow reads dm and the two lists that init
		// creates.
		init();
		initPersonWindow();
	}
	
	private void init() {
		dm = new DisplayMetrics();		
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		loadingDialog = new LoadingDialog(this);
		personList = new ArrayList<Map<String, String>>();
		tempPersonList = new ArrayList<Map<String, String>>();
		
		btnCommit = (Button) findViewById(R.id.btn_performance_dept_grade_commit);
		imgvLine = (ImageView) findViewById(R.id.imgv_performance_dept_grade_line);
		
		sv = (ScrollView) findViewById(R.id.sv_performance_dept_grade);
		tvDeptGrade = (TextView) findViewById(R.id.tv_performance_dept_grade_dept_score);
		tvPersonGrade = (TextView) findViewById(R.id.tv_performance_dept_grade_person_score);
		tvDeptName = (TextView) findViewById(R.id.tv_performance_dept_grade_dept_name);
		tvDeptName.setText(deptName);
		etDeptGrade = (EditText) findViewById(R.id.et_performance_dept_grade_dept_score);
		etPersonGrade = (EditText) findViewById(R.id.et_performance_dept_grade_person_score);
		etPerson = (EditText) findViewById(R.id.et_performance_dept_grade_person_name);
		etRemark = (EditText) findViewById(R.id.et_performance_dept_grade_remark);
		etDeptGrade.setText(deptScore);
		etPerson.setText(personName);
		etPersonGrade.setText(score);
		etRemark.setText(remark);
		// Putting the constant first keeps a missing extra from throwing; null simply takes the
		// bonus branch.
		if ("1".equals(recordType)) {
			tvDeptGrade.setText("科室扣分");
			tvPersonGrade.setText("个人扣分");
			etDeptGrade.setTextColor(getResources().getColor(R.color.money_red));
			etPersonGrade.setTextColor(getResources().getColor(R.color.money_red));
		}else {
			tvDeptGrade.setText("科室加分");
			tvPersonGrade.setText("个人加分");
			etDeptGrade.setTextColor(getResources().getColor(R.color.main_color));
			etPersonGrade.setTextColor(getResources().getColor(R.color.main_color));
		}
		// Any touch on the scroll view hides the keyboard; returning false lets the scroll view
		// still scroll.
		sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
					 InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
				}
				return false;
			}
		});
		// The popup opens only after loadPersons gets a successful reply, so a failed load shows a
		// toast and no list.
		etPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 0;
				loadPersons();
			}
		});
		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read from the fields at the moment of the tap, while the person ids
				// come from the last popup OK, or from the Intent if the popup was never
				// confirmed.
				deptScore = String.valueOf(etDeptGrade.getText());
				score = String.valueOf(etPersonGrade.getText());
				remark = String.valueOf(etRemark.getText());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("zbbh", zbbh);
				params.put("bmid", deptId);
				params.put("deptGrade", deptScore);
				params.put("personId", personIds);
				params.put("personGrade", score);
				params.put("remark", remark);
				params.put("jlsj", time);
				params.put("flag", flag);
				params.put("dev", "1");
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getLastMonth());
				params.put("orgNo", LoginMessage.getOrgNo());
				// The reply goes to editResponseListener, which decides whether the save request
				// follows.
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_PERFORMANCE_GRADE_EDIT, params,
						new editResponseListener()));
			}
		});
		// Each field gets its own listener bound to that EditText, so each one normalizes only its
		// own text.
		etDeptGrade.setOnFocusChangeListener(new onScoreChangeListener(etDeptGrade));
		etPersonGrade.setOnFocusChangeListener(new onScoreChangeListener(etPersonGrade));
	}
	
	private void initPersonWindow() {
		// tempPersonList is still empty when this runs from onCreate, so the popup starts with no
		// rows until loadPersons fills it.
		personList.clear();
		personList.addAll(tempPersonList);
		Collections.sort(personList, comp);

		View popupView = getLayoutInflater().inflate(R.layout.pop_performance_dept_grade_persons, null);
		final EditText etSearch = (EditText) popupView.findViewById(R.id.et_performance_dept_grade_persons_search);
		final TextView tvAll = (TextView) popupView.findViewById(R.id.tv_performance_dept_grade_persons_all);
		TextView tvOk = (TextView) popupView.findViewById(R.id.tv_performance_dept_grade_persons_ok);
		ListView lvPersons = (ListView) popupView.findViewById(R.id.lv_performance_dept_grade_persons);
		myPersonsAdapter = new MyPersonsAdapter(personList);
		lvPersons.setAdapter(myPersonsAdapter);
		lvPersons.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Boolean.valueOf(String) is true only for "true", ignoring case, so a missing
				// flag counts as unchecked.
				Boolean check = Boolean.valueOf(personList.get(position).get("check"));
				String personId = String.valueOf(personList.get(position).get("id"));
				// The toggle is copied into tempPersonList by id because, during a search,
				// personList holds new maps, and changing only those would be lost when the filter
				// is cleared.
				if (check) {
					personList.get(position).put("check", "false");
					for (int m = 0; m < tempPersonList.size(); m++) {
						if (personId.equals(String.valueOf(tempPersonList.get(m).get("id")))) {
							tempPersonList.get(m).put("check", "false");
							break;
						}
					}
				} else {
					personList.get(position).put("check", "true");
					for (int n = 0; n < tempPersonList.size(); n++) {
						if (personId.equals(String.valueOf(tempPersonList.get(n).get("id")))) {
							tempPersonList.get(n).put("check", "true");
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty keyword restores the full sorted list; otherwise rows match when the
				// lowercased name or id contains the lowercased keyword, e.g. "zh" matches
				// "Zhang".
				String keyword = String.valueOf(etSearch.getText());
				if (keyword.equals("")) {
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
				} else {
					ArrayList<Map<String, String>> searchList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < tempPersonList.size(); i++) {
						// New maps carry the current check state, so filtered rows still show who
						// is selected.
						Map<String, String> map = new HashMap<String, String>();
						String id = String.valueOf(tempPersonList.get(i).get("id"));
						String name = String.valueOf(tempPersonList.get(i).get("name"));
						String check = String.valueOf(tempPersonList.get(i).get("check"));
						if (name.toLowerCase().contains(keyword.toLowerCase()) || 
								id.toLowerCase().contains(keyword.toLowerCase())) {
							map.put("id", id);
							map.put("name", name);
							map.put("check", check);
							searchList.add(map);
						}
					}
					personList.clear();
					personList.addAll(searchList);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
				}
			}
		});
		tvAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label itself holds the toggle state: "全选" checks everyone in both lists,
				// including people hidden by a search, then switches to "取消", which unchecks them
				// all again.
				if ("全选".equals(String.valueOf(tvAll.getText()))) {
					for (int m = 0; m < personList.size(); m++) {
						personList.get(m).put("check", "true");
					}
					for (int n = 0; n < tempPersonList.size(); n++) {
						tempPersonList.get(n).put("check", "true");
					}
					tvAll.setText("取消");
				} else if ("取消".equals(String.valueOf(tvAll.getText()))) {
					for (int m = 0; m < personList.size(); m++) {
						personList.get(m).put("check", "false");
					}
					for (int n = 0; n < tempPersonList.size(); n++) {
						tempPersonList.get(n).put("check", "false");
					}
					tvAll.setText("全选");
				}
				myPersonsAdapter.notifyDataSetChanged();
			}
		});
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the checked entries in load order, not sorted order; checked A (id 01) and
				// C (id 03) give "A,C" and "01,03", and if nothing is checked the person field is
				// cleared and personIds becomes empty.
				String txt = "";
				String ids = "";
				for (int n = 0; n < tempPersonList.size(); n++) {
					Boolean ok = Boolean.valueOf(tempPersonList.get(n).get("check"));
					String name = String.valueOf(tempPersonList.get(n).get("name"));
					String id = String.valueOf(tempPersonList.get(n).get("id"));
					if (ok) {
						if ("".equals(txt)) {
							txt = name;
							ids = id;
						} else {
							txt = txt + "," + name;
							ids = ids + "," + id;
						}
					}
				}
				if (mode == 0) {
					etPerson.setText(txt);
					personIds = ids;
				}
				personsWindow.dismiss();
			}
		});
		
		// Integer math multiplies before dividing; on a 1080x1920 screen this gives 864 wide and
		// 1920*5/9 = 1066 high.
		int width = dm.widthPixels * 4 / 5;
		int height = dm.heightPixels * 5 / 9;
		// The focusable flag lets the search box inside the popup take keyboard input.
		personsWindow = new PopupWindow(popupView, width, height, true);
		// A non-null background is what lets a PopupWindow close on touches outside it and on
		// Back.
		personsWindow.setBackgroundDrawable(new BitmapDrawable());
		// Undoes the 0.5 dimming applied when the popup is shown after a successful load.
		personsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	private void loadPersons() {
		// Cleared before every request so repeated opens don't stack duplicates; each reload
		// resets every check to false, so an earlier choice is not pre-checked.
		tempPersonList.clear();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", 0);
		// One page of up to 10000 rows with empty year, month, type and keyword filters, so the
		// whole department list comes back in a single reply.
		params.put("size", 10000);
		params.put("theYear", "");
		params.put("theMonth", "");
		params.put("type", "");
		params.put("bmid", deptId);
		params.put("keyWord", "");
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, params,
				new getPersonsResponseListener()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.getWindow().getDecorView().addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Rect rect = new Rect();
				PerformanceDeptGradeActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// 键盘收起时，把焦点移到分隔线上，使输入框失去焦点
				if (bottom != 0 && oldBottom != 0 && bottom - rect.bottom <= 0) {
					// If imgvLine can take focus, moving it here makes a score field lose focus,
					// which runs onScoreChangeListener and tidies the typed value without the user
					// tapping elsewhere.
					imgvLine.requestFocus();
				}
			}
		});
	}
	
	/**
	 * Dims or restores the whole activity window: 0.5 while the popup is open, 1 once it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, outside any consuming view, also close the
		// keyboard.
		if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
			 InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the loading dialog for the whole request and always closes it in onFinish, on success
	 * or error alike.
	 */
	private class getPersonsResponseListener extends BasicResponseListener<JSONObject> {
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
				// Expects success, msg and data.root, an array of objects with "mc" used as the
				// name and "bh" used as the id; a missing key throws, is caught below, and the
				// popup stays closed.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray root = data.getJSONArray("root");
					for (int i = 0; i < root.length(); i++) {
						JSONObject json = root.getJSONObject(i);
						String name = json.getString("mc");
						String id = json.getString("bh");
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", name);
						map.put("id", id);
						map.put("check", "false");
						tempPersonList.add(map);
					}
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
					// Closing first means a popup that is already open is shown again fresh,
					// centered over the root layout.
					if (personsWindow.isShowing()) {
						personsWindow.dismiss();
					}
					personsWindow.showAtLocation((View) findViewById(R.id.ll_performance_dept_grade), 
							Gravity.CENTER, 0, 0);
					backgroundAlpha(0.5f);
				} else {
					Toast.makeText(PerformanceDeptGradeActivity.this, 
							msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceDeptGradeActivity.this, 
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceDeptGradeActivity.this, 
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceDeptGradeActivity.this, 
						"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * onFinish leaves the loading dialog up so it covers the chained save request; each branch
	 * that doesn't chain closes it itself, and saveResponseListener closes it when the save ends.
	 */
	private class editResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					String message = data.getString("message");
					Boolean flag = data.getBoolean("flag");
					// data.flag true is the only path to the save request; the save sends just the
					// login fields and none of the form values.
					if (flag) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getLastMonth());
						params.put("orgNo", LoginMessage.getOrgNo());
						Netroid.addRequest(new JsonObjectPostRequest(
								AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, params,
								new saveResponseListener()));
					} else {
						// The server's data.message explains the refusal; the form stays open so
						// the user can change it and commit again.
						loadingDialog.dismiss();
						ToastUtil.toast(PerformanceDeptGradeActivity.this, message);
					}
				} else {
					loadingDialog.dismiss();
					Toast.makeText(PerformanceDeptGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceDeptGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceDeptGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceDeptGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * onPreExecute doesn't show the dialog because the edit step already left it open; onFinish
	 * closes it on every outcome.
	 */
	private class saveResponseListener extends BasicResponseListener<JSONObject> {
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
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					String message = data.getString("message");
					Boolean flag = data.getBoolean("flag");
					if (flag) {
						ToastUtil.toast(PerformanceDeptGradeActivity.this, "修改成功");
						// Result code 1 tells the calling screen the record changed; any other
						// outcome keeps this screen open.
						PerformanceDeptGradeActivity.this.setResult(1);
						PerformanceDeptGradeActivity.this.finish();
					} else {
						ToastUtil.toast(PerformanceDeptGradeActivity.this, message);
					}
				} else {
					Toast.makeText(PerformanceDeptGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceDeptGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceDeptGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceDeptGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * On focus loss, rewrites the field as a parsed float: "" gives "0.0", ".5" gives "0.5", "3."
	 * gives "3.0", "." gives "0.0" and "7" gives "7.0".
	 */
	class onScoreChangeListener implements OnFocusChangeListener {
		private EditText et;
		
		onScoreChangeListener(EditText et) {
			this.et = et;
		}
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				String scoreTx = "";
				if ("".equals(String.valueOf(et.getText()))) {
					scoreTx = "0";
				} else {
					scoreTx = String.valueOf(et.getText());
				}
				// A leading dot gets a "0" in front and a trailing dot gets a "0" after, so the
				// text reaches Float.valueOf in full decimal form; a lone "." is handled in the
				// else branch.
				if (scoreTx.length() > 1) {
					if (".".equals(scoreTx.substring(0, 1))) {
						scoreTx = "0" + scoreTx;
					}
					if (".".equals(scoreTx.substring(scoreTx.length() - 1, scoreTx.length()))) {
						scoreTx = scoreTx + "0";
					}
				} else {
					if (".".equals(scoreTx)) {
						scoreTx = "0";
					}
				}
				Float score = Float.valueOf(scoreTx);
				// Float's string form always has a fractional digit, and values of 10^7 or more
				// switch to exponent form, e.g. 12345678 is shown as "1.2345678E7".
				et.setText(String.valueOf(score));
			}
		}
	}

	/**
	 * Keeps the list reference it was given, personList, which is only changed in place, so
	 * notifyDataSetChanged is enough to refresh it; getItem returns the position rather than the
	 * map.
	 */
	class MyPersonsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;

		public MyPersonsAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformanceDeptGradeActivity.this);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so the findViewById lookups
			// happen once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_performance_dept_grade_persons, null);

				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_item_performance_dept_grade_persons_id);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_performance_dept_grade_persons_name);
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cb_item_performance_dept_grade_persons_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String id = String.valueOf(list.get(position).get("id"));
			String name = String.valueOf(list.get(position).get("name"));
			Boolean check = Boolean.valueOf(list.get(position).get("check"));
			holder.tvId.setText(id);
			holder.tvName.setText(name);
			// The checkbox only mirrors the map's "check" value; toggling goes through the list's
			// item click listener, which updates the maps and refreshes the list.
			holder.cbCheck.setChecked(check);
			return convertView;
		}

		class ViewHolder {
			public TextView tvId;
			public TextView tvName;
			public CheckBox cbCheck;
		}
	}
}
