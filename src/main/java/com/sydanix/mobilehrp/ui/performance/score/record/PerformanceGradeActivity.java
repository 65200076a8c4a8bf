/*
 * Lets a user enter department and personal scores and a remark for one scoring item, pick the
 * people involved from a list loaded from the server, and submit everything in two network steps.
 * Intent extras fill the fields. Tapping the person field fetches the department's people into
 * tempPersonList. A centered popup then shows personList, a sorted and possibly filtered view of
 * those people, with checkboxes. Confirming the popup writes comma-joined names to the field and
 * the matching ids to personIds. The commit button posts the scores and personIds; a second save
 * request follows only when that reply's data flag is true, and a successful save closes the
 * screen.
 */
package com.sydanix.mobilehrp.ui.performance.score.record;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class PerformanceGradeActivity extends BaseActivity {

	/**
	 * These come from intent extras; deptGrade, personGrade and remark are overwritten with the
	 * field text on every commit click. recordType "1" selects the deduction labels and any other
	 * value, null included, the addition labels.
	 */
	private String deptId, deptName, remark, zbbh, deptGrade, personGrade, recordType;
	private EditText etPerson, etRemark, etDeptGrade, etPersonGrade;
	private Button btnCommit;
	private ScrollView sv;
	private PopupWindow personsWindow;
	private DisplayMetrics dm;
	
	private ImageView imgvLine;
	
	private TextView tvDeptGrade, tvPersonGrade, tvDeptName;
	
	private int mode;  // 0: selected persons are written to etPerson
	/**
	 * Comma-joined ids of the people last confirmed in the popup; it stays empty until the popup's
	 * confirm is pressed, and the commit then sends the empty string.
	 */
	private String personIds = "";
	
	private LoadingDialog loadingDialog;
	/**
	 * tempPersonList holds every person loaded for the department and is the record of check
	 * states; personList is what the adapter shows, either the same maps sorted or, during a
	 * search, sorted copies of the matching ones.
	 */
	private ArrayList<Map<String, String>> personList, tempPersonList;
	/**
	 * Bound once to personList, so that list is only changed in place with clear and addAll, never
	 * replaced, and each change is followed by notifyDataSetChanged.
	 */
	private MyPersonsAdapter myPersonsAdapter;
	
	/**
	 * Comparator built with the "name" key; it is applied every time personList is rebuilt.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_grade);
		setLeftTitle("绩效评分");

		deptId = this.getIntent().getStringExtra("deptId");
		deptName = this.getIntent().getStringExtra("deptName");
		remark = this.getIntent().getStringExtra("remark");
		zbbh = this.getIntent().getStringExtra("zbbh");
		deptGrade = this.getIntent().getStringExtra("ksmr");
		personGrade = this.getIntent().getStringExtra("grmr");
		recordType = this.getIntent().getStringExtra("recordType");
		
		// init has to run first, because initPersonWindow reads dm and the two lists that init
		// creates.
		init();
		initPersonWindow();
	}

	private void init() {
		// Screen size in pixels, used later to size the person popup.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		loadingDialog = new LoadingDialog(this);
		
		personList = new ArrayList<Map<String, String>>();
		tempPersonList = new ArrayList<Map<String, String>>();

		sv = (ScrollView) this.findViewById(R.id.sv_performance_grade);
		btnCommit = (Button) this.findViewById(R.id.btn_performance_grade_commit);
		imgvLine = (ImageView) this.findViewById(R.id.imgv_performance_grade_line);
		etPerson = (EditText) this.findViewById(R.id.et_performance_grade_person_name);
		etRemark = (EditText) this.findViewById(R.id.et_performance_grade_remark);
		etDeptGrade = (EditText) this.findViewById(R.id.et_performance_grade_dept_score);
		etPersonGrade = (EditText) this.findViewById(R.id.et_performance_grade_person_score);
		etRemark.setText(remark);
		// The ksmr and grmr extras fill the score fields; a missing extra leaves its field empty.
		etDeptGrade.setText(deptGrade);
		etPersonGrade.setText(personGrade);
		
		tvDeptGrade = (TextView) this.findViewById(R.id.tv_performance_grade_dept_score);
		tvPersonGrade = (TextView) this.findViewById(R.id.tv_performance_grade_person_score);
		tvDeptName = (TextView) this.findViewById(R.id.tv_performance_grade_dept_name);
		tvDeptName.setText(deptName);

		// Only the labels and text color depend on recordType; the commit request sends the same
		// keys in both cases.
		if("1".equals(recordType)) {
			tvDeptGrade.setText("科室扣分");
			tvPersonGrade.setText("个人扣分");
			etDeptGrade.setTextColor(getResources().getColor(R.color.money_red));
			etPersonGrade.setTextColor(getResources().getColor(R.color.money_red));
		} else {
			tvDeptGrade.setText("科室加分");
			tvPersonGrade.setText("个人加分");
			etDeptGrade.setTextColor(getResources().getColor(R.color.main_color));
			etPersonGrade.setTextColor(getResources().getColor(R.color.main_color));
		}
		
		// A touch anywhere on the scroll area hides the soft keyboard; returning false leaves the
		// touch unconsumed, so scrolling still works.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
				}
				return false;
			}
		});

		etPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap fetches the list again, and all check marks start cleared because
				// loadPersons empties tempPersonList; the popup appears only after the reply
				// arrives.
				mode = 0;
				loadPersons();
			}
		});

		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read at click time, so a score field holds the normalized float text
				// only if it has already lost focus.
				deptGrade = String.valueOf(etDeptGrade.getText());
				personGrade = String.valueOf(etPersonGrade.getText());
				remark = String.valueOf(etRemark.getText());
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("zbbh", zbbh);
				params.put("bmid", deptId);
				params.put("deptGrade", deptGrade);
				// Empty when nobody was confirmed in the popup; otherwise ids such as "1,2", in
				// tempPersonList order.
				params.put("personId", personIds);
				params.put("personGrade", personGrade);
				params.put("remark", remark);

				// The same login fields and getLastMonth() value go with all three requests this
				// class sends.
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getLastMonth());
				params.put("orgNo", LoginMessage.getOrgNo());

				// The reply goes to commitResponseListener, which may chain the save request.
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_COMMIT, params, new commitResponseListener()));
			}
		});
		
		etDeptGrade.setOnFocusChangeListener(new onScoreChangeListener(etDeptGrade));
		etPersonGrade.setOnFocusChangeListener(new onScoreChangeListener(etPersonGrade));

	}

	private void initPersonWindow() {
		// At creation tempPersonList is still empty, so the popup starts with no rows until
		// getPersonsResponseListener fills the lists.
		personList.clear();
		personList.addAll(tempPersonList);
		Collections.sort(personList, comp);
		
		View popupView = this.getLayoutInflater().inflate(R.layout.pop_performance_grade_persons, null);
		final EditText etSearch = (EditText) popupView.findViewById(R.id.et_performance_grade_persons_search);
		final TextView tvAll = (TextView) popupView.findViewById(R.id.tv_performance_grade_persons_all);
		TextView tvOk = (TextView) popupView.findViewById(R.id.tv_performance_grade_persons_ok);
		ListView lvPersons = (ListView) popupView.findViewById(R.id.lv_performance_grade_persons);
		myPersonsAdapter = new MyPersonsAdapter(personList);
		lvPersons.setAdapter(myPersonsAdapter);
		
		// After a search the rows in personList are copies, so the code updates both the tapped
		// row and its original in tempPersonList, matched by id. The loop stops at the first id
		// match.
		lvPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean check = Boolean.valueOf(personList.get(position).get("check"));
				String bh = String.valueOf(personList.get(position).get("id"));
				if(check) {
					
					personList.get(position).put("check", "false");
					for(int i = 0; i < tempPersonList.size(); i++) {
						if(bh.equals(String.valueOf(tempPersonList.get(i).get("id")))) {
							tempPersonList.get(i).put("check", "false");
							break;
						}
					}
					
				} else {
					personList.get(position).put("check", "true");
					for(int i = 0; i < tempPersonList.size(); i++) {
						if(bh.equals(String.valueOf(tempPersonList.get(i).get("id")))) {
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text restores the full list, which shares the original maps. Otherwise
				// each row whose name or id contains the text, ignoring case, is copied with its
				// check state; for example "li" matches the name "Li Ming" and the id "LI02".
				String etStr = String.valueOf(etSearch.getText());
				if(etStr.equals("")) {
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
				} else {
					ArrayList<Map<String, String>> alResult = new ArrayList<Map<String, String>>();
					for(int i = 0; i < tempPersonList.size(); i++) {
						Map<String, String> temp = new HashMap<>();
						String bh = String.valueOf(tempPersonList.get(i).get("id"));
						String mc = String.valueOf(tempPersonList.get(i).get("name"));
						String check = String.valueOf(tempPersonList.get(i).get("check"));
						if(mc.toLowerCase().contains(etStr.toLowerCase()) || bh.toLowerCase().contains(etStr.toLowerCase())) {
							temp.put("id", bh);
							temp.put("name", mc);
							temp.put("check", check);
							alResult.add(temp);
						}
					}
					// A check set on these copies reaches tempPersonList only through the id
					// lookup in the item click handler.
					personList.clear();
					personList.addAll(alResult);
					Collections.sort(personList, comp);
					myPersonsAdapter.notifyDataSetChanged();
				}
			}
		});

		// The label text also serves as the toggle state. Both lists are set, so select-all during
		// a search also checks people the filter hides, and the cancel label clears them too.
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("全选".equals(String.valueOf(tvAll.getText()))) {
					for(int i = 0; i < personList.size(); i++) {
						personList.get(i).put("check", "true");
					}
					for(int i = 0; i < tempPersonList.size(); i++) {
						tempPersonList.get(i).put("check", "true");
					}
					tvAll.setText("取消");
				} else if("取消".equals(String.valueOf(tvAll.getText()))) {
					for(int i = 0; i < personList.size(); i++) {
						personList.get(i).put("check", "false");
					}
					for(int i = 0; i < tempPersonList.size(); i++) {
						tempPersonList.get(i).put("check", "false");
					}
					tvAll.setText("全选");
				}
				myPersonsAdapter.notifyDataSetChanged();
			}
		});

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String personName = "";
				String personId = "";
				// tempPersonList is read, so rows hidden by an active search still count. Two
				// checked rows A(1), B(2) give "A,B" and "1,2". No checked row gives empty strings.
				for(int i = 0; i < tempPersonList.size(); i++) {
					boolean check = Boolean.valueOf(tempPersonList.get(i).get("check"));
					String mc = String.valueOf(tempPersonList.get(i).get("name"));
					String bh = String.valueOf(tempPersonList.get(i).get("id"));
					if(check) {
						if("".equals(personName)) {
							personName = mc;
							personId = bh;
						} else {
							personName = personName + "," + mc;
							personId = personId + "," + bh;
						}
					}
				}
				// Only mode 0 writes a result, and the person field's click sets mode to 0 before
				// each load.
				if(mode == 0) {
					etPerson.setText(personName);
					personIds = personId;
				}
				// Dismissing runs the dismiss listener, which restores the window alpha.
				personsWindow.dismiss();
			}
		});
		
		// The popup takes 4/5 of the screen width and 5/9 of its height, using integer division; a
		// 1080x1920 screen gives 864x1066. The true flag makes the popup focusable, so its search
		// field can take input.
		int width = dm.widthPixels * 4 / 5;
		int height = dm.heightPixels * 5 / 9;
		personsWindow = new PopupWindow(popupView, width, height, true);
		personsWindow.setBackgroundDrawable(new BitmapDrawable());
		// Undoes the dimming applied when the popup was shown.
		personsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	private void loadPersons() {
		// Cleared before the request so that a new load replaces the previous people and their
		// checks instead of adding to them.
		tempPersonList.clear();
		Map<String, Object> params = new HashMap<>();
		// Page 0 with size 10000 asks for one large page of the people in deptId.
		params.put("page", 0);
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

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, params, new getPersonsResponseListener()));
	}

	/**
	 * 提交
	 */
	private class commitResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog shown here stays up through the save request when the commit succeeds.
			// Every other path of this listener dismisses it, and saveResponseListener.onFinish
			// dismisses it after the save.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			// It leaves the dialog open so that the dialog can span the chained save request.
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A missing key or a wrong type throws JSONException, which is caught below; the
			// dialog then closes and no message is shown.
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");
					String tip = data.getString("message");
					boolean flag = data.getBoolean("flag");
					if (flag) {  // 提交成功，继续保存
						// The save request carries only the login fields; the scores and people
						// went with the commit.
						Map<String, Object> params = new HashMap<>();
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getLastMonth());
						params.put("orgNo", LoginMessage.getOrgNo());
						
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, params, new saveResponseListener()));
					} else {
						loadingDialog.dismiss();
						ToastUtil.toast(PerformanceGradeActivity.this, tip);
					}
				} else {
					loadingDialog.dismiss();
					Toast.makeText(PerformanceGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The error type picks one of three retry toasts, and the dialog is dismissed in every
			// case.
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}

	}
	
	private class saveResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the dialog opened by commitResponseListener, after both success and error.
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");
					String tip = data.getString("message");
					boolean flag = data.getBoolean("flag");
					if (flag) {   //保存成功
						ToastUtil.toast(PerformanceGradeActivity.this, "提交成功");
						// The activity closes only on this path, so after any failure the entered
						// values stay on screen for another try.
						PerformanceGradeActivity.this.finish();
					} else {
						ToastUtil.toast(PerformanceGradeActivity.this, tip);
					}
				} else {
					Toast.makeText(PerformanceGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	private class getPersonsResponseListener extends
			BasicResponseListener<JSONObject> {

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

				if (success) {
					JSONObject data = response.getJSONObject("data");

					// Each row's mc and bh become name and id, and check starts as false.
					JSONArray rows = data.getJSONArray("root");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						String mc = row.getString("mc");
						String bh = row.getString("bh");
						Map<String, String> temp = new HashMap<>();
						temp.put("name", mc);
						temp.put("id", bh);
						temp.put("check", "false");
						tempPersonList.add(temp);
					}
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, comp);
					
					myPersonsAdapter.notifyDataSetChanged();
					
					// Dismissing first means a repeated load never shows the same window twice.
					// The window is then centered over the root layout, and the page behind it is
					// dimmed to half.
					if (personsWindow.isShowing()) {
						personsWindow.dismiss();
					}
					personsWindow.showAtLocation(
							(View) PerformanceGradeActivity.this.findViewById(R.id.ll_performance_grade),
							Gravity.CENTER, 0, 0);
					backgroundAlpha(0.5f);
				} else {
					Toast.makeText(PerformanceGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// If parsing fails, the popup is not shown and no message appears.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}

	}

    /**
     * Sets the activity window's alpha; 1 is fully opaque and 0.5 is used while the popup is open.
     */
    public void backgroundAlpha(float alpha) {
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.alpha = alpha;
    	getWindow().setAttributes(lp);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// On every layout change of the decor view, its bottom is compared with the bottom of the
    	// visible display frame.
    	this.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Rect r = new Rect();
				PerformanceGradeActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				// Soft keyboard hidden: move focus away from the score fields
				if(bottom != 0 && oldBottom != 0 && (bottom - r.bottom) <= 0) {
					// Moving focus to the divider image makes the focused score field lose focus,
					// which runs its onScoreChangeListener normalization. Zero bottoms, such as on
					// the first layout pass, are skipped.
					imgvLine.requestFocus();
				}
			}
		});
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches that no child view consumes hide the keyboard before normal handling.
    	if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
    }

	/**
	 * Shows an id, a name and a checkbox for each row of the list it was given. The checkbox only
	 * mirrors the row's check value; check marks change through the list's item click handler.
	 */
	class MyPersonsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		private ViewHolder holder = null;

		public MyPersonsAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformanceGradeActivity.this);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the row map; the click handler reads rows from personList
			// by position.
			return position;
		}

		class ViewHolder {
			public TextView tvId;
			public TextView tvName;
			public CheckBox cbCheck;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused through the tag holder, and setChecked runs for every bind so a
			// recycled row never keeps the previous row's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_grade_persons, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_performance_grade_persons_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_grade_persons_name);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_item_performance_grade_persons_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String id = String.valueOf(list.get(position).get("id"));
			String name = String.valueOf(list.get(position).get("name"));
			// Boolean.valueOf is true only for "true", ignoring case, so a missing check key shows
			// as unchecked.
			boolean check = Boolean.valueOf(list.get(position).get("check"));

			holder.tvId.setText(id);
			holder.tvName.setText(name);
			holder.cbCheck.setChecked(check);

			return convertView;
		}
	}
	
	/**
	 * Rewrites the field as float text when it loses focus.
	 */
	class onScoreChangeListener implements View.OnFocusChangeListener {
		private EditText et;
		
		onScoreChangeListener(EditText et) {
			this.et = et;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) {
				// Empty text becomes "0". A leading dot gains a zero and a trailing dot gains a
				// trailing zero, so ".5" gives 0.5, "3." gives 3.0 and "12" gives 12.0; a lone "."
				// becomes 0.0.
				String num = "";
				if("".equals(String.valueOf(et.getText()))) {
					num = "0";
				} else {
					num = String.valueOf(et.getText());
				}
				if(num.length() > 1) {
					String firstOne = num.substring(0, 1);
					if(".".equals(firstOne)) {
						num = "0" + num;
					}
					String lastOne = num.substring(num.length() - 1, num.length());
					if(".".equals(lastOne)) {
						num += "0";
					}
				} else {
					if(".".equals(num)) {
						num = "0";
					}
				}
				float result = Float.valueOf(num);
				// A float converted with String.valueOf always has at least one decimal, and very
				// large or very small values print in exponent form.
				et.setText(String.valueOf(result));
			}
		}
		
	}

}
