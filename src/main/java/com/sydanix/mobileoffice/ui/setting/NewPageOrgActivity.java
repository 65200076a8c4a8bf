/*
 * Shows the signed-in user's organisations as tappable rows, lets the user refresh them from the
 * server, and switches to another one. onCreate draws rows from cached UserInfo through initOrgs,
 * then refreshOrgs posts a phone-keyed request whose listener rebuilds and saves the org list and
 * redraws. Tapping a row other than the current one asks for confirmation, then checkEmployeeInfo
 * fetches that org's employee record; on success it clears permissions, HRP data, chat login and
 * badges, and restarts through InitAppActivity. When either request fails with an authentication
 * message, a silent re-login gets a new session token, and LoginResponseListener's type picks
 * which step resumes.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.ui.InitAppActivity;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.util.Encrypt;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.util.ByteSource;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPageOrgActivity extends BaseActivity {

	/**
	 * Reassigned from UserInfo.getUserInfo() on every initOrgs run, so after a refresh it holds
	 * the freshly saved org list.
	 */
	private UserInfo mUserInfo;
	
	// 当前切换的主体
	private Org currentOrg;
	
	/**
	 * Holds one inflated row per Org; each row's tag is that Org.
	 */
	private LinearLayout mMyOrgsContainer;
	
	/**
	 * Shared by the refresh and switch listeners. initOrgs recreates it, and the list listener
	 * dismisses the old one before calling initOrgs, so no shown dialog is left unreferenced.
	 */
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_page_switch_org);
        setLeftTitle("选择切换企业");
        
        // Created before any request can succeed, because the switch path calls clearAppBadges,
        // which uses this task.
        notifyTask = new GdzcNotificationTask(this);
        
        // initOrgs must come first: it sets mUserInfo and mLoadingDialog, which refreshOrgs and
        // its listener read. It also shows the cached rows at once while the network call runs.
        initOrgs();
        refreshOrgs();
        setOnHeaderRightTextClickListener("刷新", true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the header button shows the dialog; the first refresh from onCreate runs
				// without it.
				mLoadingDialog.setLoadingText("刷新中...");
				mLoadingDialog.show();
				refreshOrgs();
				
			}
		});
	}

	/**
	 * 初始化主体
	 */
	private void initOrgs() {
		
		mUserInfo = UserInfo.getUserInfo();
		
		// The open database is kept for FetchEmployeeResponseListener to clear HRP_INFO, and
		// onDestroy closes it.
		db = new DBHelper(NewPageOrgActivity.this);
		database = db.getWritableDatabase();
		
		mLoadingDialog = new LoadingDialog(this);
		
		// 主体列表
		mMyOrgsContainer = (LinearLayout) this.findViewById(R.id.my_orgs_container);
		// Cleared first so that calling initOrgs again after a refresh or re-login replaces rows
		// instead of appending duplicates.
		mMyOrgsContainer.removeAllViews();
		List<Org> orgs = mUserInfo.getOrgs();
		// The current org is the employee's orgId, matched against each Org's opId. With orgs A
		// and B and orgId "B", only B's flag is visible.
		String currentOrgId = mUserInfo.getEmployee().getOrgId();
		for (Org org : orgs) {
			View convertView = this.getLayoutInflater().inflate(R.layout.item_my_orgs1, mMyOrgsContainer, false);
			// SwitchOrgListener reads the Org back from this tag, so no index bookkeeping is
			// needed.
			convertView.setTag(org);
			ImageView iv = (ImageView) convertView.findViewById(R.id.flag_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvHrpId = (TextView) convertView.findViewById(R.id.tv_my_orgs_hrp_id);
			TextView tvHrpUnitId = (TextView) convertView.findViewById(R.id.tv_my_orgs_hrp_unit_id);
			LinearLayout llHrpInfo = (LinearLayout) convertView.findViewById(R.id.ll_my_orgs_hrp_info);

			if (org.getOpId().equals(currentOrgId)) { // 当前匹配的主体
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
			
			// The HRP block is made visible only when hrpId is non-empty; otherwise it keeps its
			// inflated visibility.
			if (!StringUtils.isNull(org.getHrpId())) {
				llHrpInfo.setVisibility(View.VISIBLE);
				tvHrpId.setText(org.getHrpId());
				tvHrpUnitId.setText(org.getHrpUnitId());
			}
			nameTv.setText(org.getOrgName());
			convertView.setOnClickListener(new SwitchOrgListener());
			mMyOrgsContainer.addView(convertView);
		}
	}
	
	/**
	 * 刷新主体
	 */
	private void refreshOrgs() {
		// The server looks orgs up by the user's phone. "isStrong" is sent as "1" on every request
		// in this class.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", mUserInfo.getPhone());
		params.put("isStrong", "1");
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_EMPLOYEES, params,
				new FetchEmployeesResponseListener());
		// The session id is read at send time, so a token stored by LoginResponseListener applies
		// to later requests.
		request.addHeader("Authorization","Bearer "+LoginMessage.getSessionId());
		Netroid.addRequest(request);

	}
	
	/**
	 * Handles the org-list reply: it rebuilds UserInfo's orgs from the returned employees, or
	 * re-logs in on an authentication failure.
	 */
	private class FetchEmployeesResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Dismissed before any branch runs, so success, failure text and JSON errors all close
			// the dialog.
			mLoadingDialog.dismiss();
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					ArrayList<Employee> employees = JsonUtil.toBeanList(response.getJSONArray("data"), Employee.class);
					// An empty data array leaves the cached orgs and the drawn rows untouched.
					if (employees.size() > 0) {
						List<Org> orgs = new ArrayList<Org>();
						for (int i = 0; i < employees.size(); i++) {
							Employee employee = employees.get(i);
							Org org = new Org();
							// opId takes the employee's orgId, which is the same field used to
							// mark and compare the current org. Two employees with orgIds A and B
							// yield two rows.
							org.setOpId(employee.getOrgId());
							org.setOrgNum(employee.getOrgNum());
							org.setOrgName(employee.getOrgName());
							// Null HRP ids are stored as "" so the row hides the HRP block instead
							// of showing nothing.
							org.setHrpId(StringUtils.isNull(employee.getHrpId()) ? "" : employee.getHrpId());
							org.setHrpUnitId(StringUtils.isNull(employee.getHrpUnitId()) ? "" : employee.getHrpUnitId());
							orgs.add(org);
						}
						mUserInfo.setOrgs(orgs);
						// Saved before redrawing, because initOrgs reloads from
						// UserInfo.getUserInfo().
						mUserInfo.saveUserInfo();
						initOrgs();
					}
				} else {
					String msg = response.getString("msg");
					// Re-login is tried only when the message contains 鉴权, an org name is cached,
					// and that name differs from the fixed literal. Any other failure just toasts
					// the server message.
					if(msg.contains("鉴权") && !StringUtils.isNull(LoginMessage.getOrgName()) && !"示例科技(体验)".equals(LoginMessage.getOrgName())) {
						String textPwd = UserInfo.getUserInfo().getPwd();

						// The hash is built as follows: md5 the stored password, salt with phone +
						// md5(password), run SimpleHash md5 over two iterations, and send it as
						// hex.
						String md5Pwd = Encrypt.md5(textPwd);
						ByteSource saltSource = ByteSource.Util.bytes(UserInfo.getUserInfo().getEmployee().getPhone() + Encrypt.md5(textPwd));
						String hashedPasswordStr = new SimpleHash("md5", md5Pwd,
								saltSource, 2).toHex();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
						params.put("encryptedPwd", hashedPasswordStr);
						params.put("isStrong", "1");
						// Type 0 tells LoginResponseListener to redraw the rows after the new
						// token is stored.
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN, params, new LoginResponseListener(0)));
					} else {
						ToastUtil.toast(NewPageOrgActivity.this, msg);
					}
				}
			} catch (JSONException e) {
				// Missing "success", "data" or "msg" keys end here with the generic failure toast.
				e.printStackTrace();
				ToastUtil.toast(NewPageOrgActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// A transport failure leaves the cached rows as they were.
			super.onError(error);
			mLoadingDialog.dismiss();
			ToastUtil.toast(NewPageOrgActivity.this, R.string.warn_request_fail);
		}

	}
	
	/**
	 * Confirms a switch only when the tapped org differs from the employee's current org; tapping
	 * the current org does nothing.
	 */
	private class SwitchOrgListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Kept in a field because checkEmployeeInfo, and any retry after re-login, reads the
			// target org from it.
			currentOrg =  (Org) v.getTag();
			String currentOrgId = mUserInfo.getEmployee().getOrgId();
			// 切换主体
			if (!currentOrg.getOpId().equals(currentOrgId)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewPageOrgActivity.this);
				builder.setMessage(getString(R.string.wheath_switch_org, currentOrg.getOrgName()));
				builder.setTitle(R.string.title_tip);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkEmployeeInfo();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}

	}
	
	/**
	 * Opened in initOrgs and closed in onDestroy.
	 */
	private SQLiteDatabase database;
	private DBHelper db;
	
	/**
	 * 切换企业
	 */
	private void checkEmployeeInfo() {
		// Asks for the employee record of the user's phone in currentOrg; that reply drives the
		// actual switch.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", currentOrg.getOpId());
		params.put("phone", mUserInfo.getPhone());
		params.put("isStrong", "1");
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_EMPLOYEE, params,
				new FetchEmployeeResponseListener());
		request.addHeader("Authorization","Bearer "+LoginMessage.getSessionId());
		Netroid.addRequest(request);
    }
	
	private GdzcNotificationTask notifyTask;
	/**
	 * Removes notifications through the task created in onCreate, so no badges from the old org
	 * remain.
	 */
	private void clearAppBadges(){
		notifyTask.clearNotify();
	}
	
	/**
	 * Resets every static permission flag to false, HRP authorisation to "0", and the cached user
	 * name, id, dept and version map to "", so nothing granted in the old org carries into the new
	 * one.
	 */
	private void initAuthorize() {
		LoginMessage.setRepairApprove(false);
		LoginMessage.setRepairApply(false);
		LoginMessage.setRepairAccept(false);
		LoginMessage.setRepairEvaluate(false);
		LoginMessage.setAssetCheck(false);
		LoginMessage.setAssetsCheck(false);
		LoginMessage.setRepairPolling(false);
		LoginMessage.setRepairPolling1(false);
		LoginMessage.setRepairPolling2(false);
		LoginMessage.setRepairPolling3(false);
		LoginMessage.setRepairPolling4(false);

		LoginMessage.setAssetBack(false);
		LoginMessage.setAssetStatement(false);

		LoginMessage.setPerformanceRecord(false);
		LoginMessage.setPerformancePersonal(false);
		LoginMessage.setPerformanceDept(false);

		LoginMessage.setLogisticsDept(false);
		LoginMessage.setLogisticsApply(false);
		LoginMessage.setLogisticsStock(false);
		LoginMessage.setLogisticsStockIn(false);
		LoginMessage.setLogisticsStockOut(false);
		LoginMessage.setLogisticsOrder(false);
		LoginMessage.setLogisticsPlanApprove1(false);
		LoginMessage.setLogisticsPlanApprove2(false);
		LoginMessage.setLogisticsPlanApprove3(false);
		LoginMessage.setLogisticsPlanApprove4(false);

		//绩效考核
		LoginMessage.setPerformanceSecondaryPersonal(false);
		LoginMessage.setPerformanceSecondaryDept(false);
		LoginMessage.setPerformanceOnceMoney(false);

		//报销申请
		LoginMessage.setReimburseNormal(false);
		LoginMessage.setReimburseTravel(false);
		LoginMessage.setReimburseSummary(false);

		//采购申请
		LoginMessage.setAssetPurchaseApprove(false);
		LoginMessage.setAssetPurchaseList(false);
		//自报数据
		LoginMessage.setDeptDirectCost(false);
		//人力资源
		LoginMessage.setPersonnelPersonInfo(false);
		LoginMessage.setPersonnelSalaryInfo(false);
		//审批中心
		LoginMessage.setApproveTodo(false);
		LoginMessage.setApproveDone(false);
		LoginMessage.setContractApproveTodo(false);
		LoginMessage.setContractApproveDone(false);
		//协同办公
		LoginMessage.setOaStartProcess(false);
		LoginMessage.setOaPersonalTask(false);
		LoginMessage.setOaProcessHandle(false);
		LoginMessage.setOaSchedulingInfo(false);
		LoginMessage.setOaAttendanceInfo(false);
		LoginMessage.setOaMettingSign(false);
		LoginMessage.setOaMettingOrder(false);
		LoginMessage.setOaMettingApprove(false);
		LoginMessage.setOaMailSend(false);
		LoginMessage.setOaMailReceive(false);
		LoginMessage.setOaMailDraft(false);
		LoginMessage.setOaMailRecycle(false);
		LoginMessage.setOaStampApply(false);
		LoginMessage.setOaStampApplyApprove(false);
		//审批汇总
		LoginMessage.setApprove3Todo(false);

		//数据分析
		LoginMessage.setBiPlatform(false);

		//资产业务权限
		LoginMessage.setAssetStockOutVerify(false);
		LoginMessage.setAssetAllotOutVerify(false);
		LoginMessage.setAssetAllotInVerify(false);
		//资产报废
		LoginMessage.setAssetScrapApply(false);
		LoginMessage.setAssetScrapApprove(false);
		//是否HRP集团授权
		LoginMessage.setIsHrpAuthorized("0");

		LoginMessage.setIsAdmin(false);
		LoginMessage.setIsYYAdmin(false);
		LoginMessage.setIsAdminSwitch(false);

		//清除缓存的用户信息
		LoginMessage.setUserName("");
		LoginMessage.setUserId("");
		LoginMessage.setDeptName("");

		//清除版本信息
		LoginMessage.setVersionMap("");
	}

	/**
	 * Handles the switch reply by wiping old-org state, storing the new employee and restarting
	 * the app.
	 */
	private class FetchEmployeeResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish runs here for both success and error, so the dialog always closes.
			mLoadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(NewPageOrgActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {

					// Runs before the new employee is stored, so only the new org's data is kept
					// afterward.
					initAuthorize();               //切换即时清除权限

					// Empties the local HRP_INFO table through the database opened in initOrgs.
					database.execSQL("delete from HRP_INFO");//删除表数据，清除HRP信息

					Employee employee = JsonUtil.toBean(response.getJSONObject("data"), Employee.class);
					UserInfo.getUserInfo().setEmployee(employee);
					UserInfo.getUserInfo().saveUserInfo();
					
					// Passing true to logout also unbinds the push token, so the chat session of
					// the old org ends.
					EMClient.getInstance().logout(true);
					AppPreference.putString("hrp_user_info", "");
					AppPreference.putString("hrp_MENU_info", "");

					//清空tips红点
					clearAppBadges();
					
					// Set after initAuthorize blanked the user id, so the new org's HRP id and
					// unit id survive the reset.
					LoginMessage.setUserId(employee.getHrpId());
					LoginMessage.setHbdwbh(employee.getHrpUnitId());
					
					// 重新初始化应用
					Intent intent = new Intent(NewPageOrgActivity.this, InitAppActivity.class);
					startActivity(intent);
					NewPageOrgActivity.this.finish();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						MainTabActivity.instance.finish();
					}
				} else {
					String msg = response.getString("msg");
					if(msg.contains("鉴权") && !StringUtils.isNull(LoginMessage.getOrgName()) && !"示例科技(体验)".equals(LoginMessage.getOrgName())) {
						String textPwd = UserInfo.getUserInfo().getPwd();

						String md5Pwd = Encrypt.md5(textPwd);
						ByteSource saltSource = ByteSource.Util.bytes(UserInfo.getUserInfo().getEmployee().getPhone() + Encrypt.md5(textPwd));
						String hashedPasswordStr = new SimpleHash("md5", md5Pwd,
								saltSource, 2).toHex();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
						params.put("encryptedPwd", hashedPasswordStr);
						params.put("isStrong", "1");
						// Type 1 makes the re-login repeat checkEmployeeInfo for the same
						// currentOrg.
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN, params, new LoginResponseListener(1)));
					} else {
						ToastUtil.toast(NewPageOrgActivity.this, msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(NewPageOrgActivity.this, R.string.warn_request_fail);
			}
		}

	}

	private class LoginResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Set to 0 after a list-refresh failure and 1 after a switch failure; it selects the step
		 * resumed after login.
		 */
		private int type = 0;

		private LoginResponseListener(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					// The token is read from data.user.userToken; optString stores "" when the key
					// is absent, and later Bearer headers use that value.
					LoginMessage.setSessionId(response.getJSONObject("data").getJSONObject("user").optString("userToken"));

					if(type == 0) {
						// Redraws from the cached UserInfo; it does not fetch the list again.
						initOrgs();
					} else {
						checkEmployeeInfo();
					}

				} else {
					// A failed re-login ends the retry chain with the server's message and no
					// further request.
					ToastUtil.toast(NewPageOrgActivity.this, response.optString("msg"));
				}
			} catch (JSONException e) {
				ToastUtil.toast(NewPageOrgActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Only the base error handling runs, so a failed re-login shows nothing extra here.
			super.onError(error);
		}
	}
	
	/**
	 * Closes the database and then its helper; either may be null if initOrgs never ran.
	 */
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
          
        if(database != null) {  
            database.close();  
        }  
          
        if(db != null) {  
            db.close();  
        }  
    }  
}
