package com.sydanix.mobileoffice.ui.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.ComNotice;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.util.MyDateUtil;
import com.sydanix.mobileoffice.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Function :工作界面
 * 
 */
public class OfficeFragment extends Fragment implements
		EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

	private ListView lvDoc;
	private ImageView imgvNoticeTip;

	/******************************* Common Apps **************************************/
	private LinearLayout llUniversal;
	private ArrayList<Map<String, Object>> commonAppList;
	private ArrayList<Map<String, Object>> tempCommonAppList;
	private CommonAppAdapter commonAppAdapter;
	/******************************* End **********************************************/

	private PopupWindow docListWindow;

	private View officeView;

	private LoadingDialog loadingDialog;

	private DocListAdapter docListAdapter;

	private ArrayList<Detail> docList;

	private SQLiteDatabase database;

	private ArrayList<Map<String, Object>> clickList = new ArrayList<Map<String, Object>>();

	private String id;

	private GdzcNotificationTask notifyTask;

	private class updateClickTimesResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					if (flag) {
						// A true flag resets every recorded click count to 0. A false flag, or a
						// response that fails to parse, keeps the counts.
						for (int i = 0; i < clickList.size(); i++) {
							clickList.get(i).put("click", 0);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 校验当前设备标识
	 * 
	 */
	private class CheckDeviceIdResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				if (success) {
					// The server's same-device answer and the current device id are cached only
					// when the check succeeds.
					LoginMessage.setSameDevice(response.getBoolean("data"));
					AppPreference.putBoolean("app_same_device",
							LoginMessage.getSameDevice());
					AppPreference.putString("app_device_id",
							Util.getDeviceId(getActivity()));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 常用应用待办数量（薪资、通知、审批、会议）
	 * 
	 */
	private class getTodoAmountResponse extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {

				JSONObject data = response.getJSONObject("data");
				// 查询薪资是否查看过
				Cursor read = database
						.rawQuery(
								"select * from SALARY_INFO where ym=? and employee_id=?",
								new String[] { MyDateUtil.getLastMonthStr(),
										UserInfo.getEmployeeId() });
				// The salary tip for code 1001 is only touched when no SALARY_INFO row exists for
				// last month and this employee. Once a row exists, this response leaves the
				// current tip as it is. A row is inserted only when the server reports salary ==
				// 1, so a result of 0 is checked again on the next refresh.
				if (!read.moveToFirst()) {
					int salary = data.getInt("salary");
					if (salary == 1) {
						database.execSQL(
								"insert into SALARY_INFO(ym,employee_id,is_read) values(?,?,?)",
								new String[] {
										MyDateUtil.getLastMonthStr(),
										UserInfo.getEmployeeId(),
										String.valueOf(Boolean.FALSE) });
					}

					if (!commonAppList.isEmpty()) {

						for (int i = 0; i < commonAppList.size(); i++) {
							// Codes are compared as strings, so numeric and text "code" values
							// both match. The break means only the first entry with this code gets
							// the tip.
							if ("1001".equals(String.valueOf(commonAppList
									.get(i).get("code")))) {
								commonAppList.get(i).put("tips", salary);
								break;
							}
						}
						commonAppAdapter.notifyDataSetChanged();
					}
				}

				read.close();

				// The "notices", "approval" and "meeting" keys read from here on must all be
				// present. A missing one throws, and the catch below then skips every later tip
				// update in this response.
				JSONArray notices = data.getJSONArray("notices");

				List<ComNotice> noticeList = JsonUtil.toBeanList(notices,
						ComNotice.class);

				for (ComNotice notice : noticeList) {
					String opId = notice.getOpId();
					long createTime = notice.getCreateTime();

					Cursor noticeCursor = database
							.rawQuery(
									"select * from NOTICE_INFO where op_id=? and employee_id=?",
									new String[] { opId,
											UserInfo.getEmployeeId() });
					// A row is inserted only when none exists, so a notice keeps its stored
					// is_read state across refreshes. A notice repeated within one response is
					// stored once, because the second lookup finds the first insert.
					if (!noticeCursor.moveToFirst()) {
						database.execSQL(
								"insert into NOTICE_INFO(op_id,employee_id,create_time,is_read) values(?,?,?,?)",
								new Object[] { opId,UserInfo.getEmployeeId(), createTime, String.valueOf(Boolean.FALSE) });
					}

					noticeCursor.close();
				}

				Cursor readNotices = database
						.rawQuery(
								"select * from NOTICE_INFO where employee_id=?",
								new String[] { UserInfo.getEmployeeId() });
				
				int notReadSize = 0;
				
				while (readNotices.moveToNext()) {

					// is_read is stored as text, written as String.valueOf(Boolean.FALSE), which
					// is "false". Boolean.valueOf treats only "true" in any case as read, so a
					// null or any other value counts as unread.
					boolean isRead = Boolean.valueOf(readNotices
							.getString(readNotices.getColumnIndexOrThrow("is_read")));
					
					if(!isRead){
						notReadSize ++;
					}
				}
				
				readNotices.close();
				
				// The notice dot is shown whenever at least one stored notice for this employee is
				// unread.
				if(notReadSize == 0){
					imgvNoticeTip.setVisibility(View.GONE);
				}else{
					imgvNoticeTip.setVisibility(View.VISIBLE);
				}
				
				if (!commonAppList.isEmpty()) {
					
					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1002".equals(String.valueOf(commonAppList
								.get(i).get("code")))) {
							commonAppList.get(i).put("tips", notReadSize);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
				
				int approve = data.getInt("approval");
				if (!commonAppList.isEmpty()) {

					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1003".equals(String.valueOf(commonAppList
								.get(i).get("code")))) {
							// The system notification is raised only when approval entry 1003 is
							// in the common list. The same 10012 value is passed to updateAllTips
							// along with the count.
							notifyTask.startNotify(approve, 10012, null);
							commonAppList.get(i).put("tips", approve);
							updateAllTips(10012,approve);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}

				int meeting = data.getInt("meeting");
				if (!commonAppList.isEmpty()) {
					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1005".equals(String.valueOf(commonAppList
								.get(i).get("code")))) {
							commonAppList.get(i).put("tips", meeting);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * This is the offline path. It recounts unread notices from the local table only, and the
		 * salary, approval and meeting tips keep their previous values.
		 */
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// 离线读取通知消息
			Cursor readNotices = database
					.rawQuery(
							"select * from NOTICE_INFO where employee_id=?",
							new String[] { UserInfo.getEmployeeId() });

			int notReadSize = 0;

			while (readNotices.moveToNext()) {

				boolean isRead = Boolean.valueOf(readNotices
						.getString(readNotices.getColumnIndexOrThrow("is_read")));

				if (!isRead) {
					notReadSize++;
				}
			}

			readNotices.close();

			if (notReadSize == 0) {
				imgvNoticeTip.setVisibility(View.GONE);
			} else {
				imgvNoticeTip.setVisibility(View.VISIBLE);
			}

			if (!commonAppList.isEmpty()) {

				for (int i = 0; i < commonAppList.size(); i++) {
					if ("1002".equals(String.valueOf(commonAppList.get(i).get(
							"code")))) {
						commonAppList.get(i).put("tips", notReadSize);
						break;
					}
				}
				commonAppAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 通知公告
	 *
	 */
	private class ComNoticeResponse extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				JSONArray notices = response.getJSONArray("rows");

				List<ComNotice> noticeList = JsonUtil.toBeanList(notices,
						ComNotice.class);

				for (ComNotice notice : noticeList) {
					String opId = notice.getOpId();
					long createTime = notice.getCreateTime();

					Cursor noticeCursor = database
							.rawQuery(
									"select * from NOTICE_INFO where op_id=? and employee_id=?",
									new String[] { opId,
											UserInfo.getEmployeeId() });
					if (!noticeCursor.moveToFirst()) {
						database.execSQL(
								"insert into NOTICE_INFO(op_id,employee_id,create_time,is_read) values(?,?,?,?)",
								new Object[] { opId,UserInfo.getEmployeeId(), createTime, String.valueOf(Boolean.FALSE) });
					}

					noticeCursor.close();
				}

				Cursor readNotices = database
						.rawQuery(
								"select * from NOTICE_INFO where employee_id=?",
								new String[] { UserInfo.getEmployeeId() });

				int notReadSize = 0;

				while (readNotices.moveToNext()) {

					boolean isRead = Boolean.valueOf(readNotices
							.getString(readNotices.getColumnIndexOrThrow("is_read")));

					if (!isRead) {
						notReadSize++;
					}
				}

				readNotices.close();

				if (notReadSize == 0) {
					imgvNoticeTip.setVisibility(View.GONE);
				} else {
					imgvNoticeTip.setVisibility(View.VISIBLE);
				}

				if (!commonAppList.isEmpty()) {

					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1002".equals(String.valueOf(commonAppList.get(i)
								.get("code")))) {
							commonAppList.get(i).put("tips", notReadSize);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发薪业务，记录工资信息并更新提示
	 * 
	 */
	private class SalaryResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// isNull covers both a missing "data" key and a JSON null. In that case the salary
				// tip is reset to 0 instead of being left unchanged.
				JSONObject data = response.isNull("data") ? null : response
						.getJSONObject("data");

				int salaryCount = 0;
				if (data != null) {
					String ym = data.getString("ym");
					String employeeId = data.getString("employeeId");
					database.execSQL(
							"insert into SALARY_INFO(ym,employee_id,is_read) values(?,?,?)",
							new String[] {ym,employeeId,String.valueOf(Boolean.FALSE) });
					salaryCount = 1;
				}

				if (!commonAppList.isEmpty()) {

					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1001".equals(String.valueOf(commonAppList.get(i)
								.get("code")))) {
							commonAppList.get(i).put("tips", salaryCount);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 会议待处理的指令数
	 *
	 */
	private class OrderRecordResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				if(success){
					JSONArray array = response.getJSONArray("data");
					int orderCount = 0;
					// Only orders with status 1 are counted as pending.
					for(int i = 0;i<array.length();i++){
						JSONObject order = array.getJSONObject(i);
						int status = order.getInt("status");
						if(status==1){
							orderCount += 1;
						}
					}
					if(!commonAppList.isEmpty()){
						for(int i =0;i<commonAppList.size();i++){
							if("1005".equals(String.valueOf(commonAppList.get(i).get("code")))){
								commonAppList.get(i).put("tips", orderCount);
								break;
							}
						}
						commonAppAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	/**
	 * OA审批业务
	 *
	 */
	private class FetchMyApproveResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject response) {
			try {
				int total = response.getInt("total");
				
				if(!commonAppList.isEmpty()){
					for(int i = 0;i < commonAppList.size();i++){
						if("1003".equals(String.valueOf(commonAppList.get(i).get("code")))){
							commonAppList.get(i).put("tips", total);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**********************************  Common Event  ***********************************************/

	private class getMenuListResponseListener extends
			BasicResponseListener<JSONObject> {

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
					// The visible list is rebuilt in server order from the preset entries in
					// tempCommonAppList. Codes with officeModel false, or with no preset entry,
					// are dropped. The map objects are shared, so setting "name" also changes the
					// preset entry.
					commonAppList.clear();
					JSONArray jsonArray = response.getJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jobj = jsonArray.getJSONObject(i);
						
						boolean h5Module = Boolean.valueOf(jobj.getBoolean("officeModel"));
						
						if (!h5Module) {
							continue;
						}
						
						String code = jobj.getString("code");
						String name = jobj.getString("name");
												
						// Code 1004 sets both LoginMessage flags before the preset lookup, so they
						// are set even when no preset entry matches it.
						if("1004".equals(code)){
							LoginMessage.setMemberAtts(true);
							LoginMessage.setAllSalarys(true);
						}
						for (int j = 0; j < tempCommonAppList.size(); j++) {

							if (code.equals(String.valueOf(tempCommonAppList
									.get(j).get("code")))) {

								tempCommonAppList.get(j).put("name", name);
								commonAppList.add(tempCommonAppList.get(j));
								break;
							}

						}

					}

					if (commonAppAdapter != null) {
						commonAppAdapter.notifyDataSetChanged();
					}
					
					// This only hides the section. Nothing here shows it again when a later
					// response returns entries.
					if(commonAppList.isEmpty()){
						llUniversal.setVisibility(View.GONE);
					}
					
					// Tips are requested only after the list is rebuilt, because each tip update
					// finds its entry by code in commonAppList.
					loadTodoAmount();
					
				} else {

					ToastUtil.toast(getActivity(), msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	private Gson gson = new Gson();

	private class reportHandleResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown here and dismissed in onFinish, so it stays up for the whole
			// request.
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
						// When handling succeeds, the document list window is closed before the
						// handle dialog continues.
						docListWindow.dismiss();
						continueDialog("handle");
					} else {
						ToastUtil.toast(getActivity(), message);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class reportListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// This is the same pairing as above, with the dialog dismissed in onFinish.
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
					Boolean done = data.getBoolean("success");
					// There are three outcomes. If flag is false, the server message is shown. If
					// flag and success are both true, the handle dialog follows directly. If flag
					// is true and success is false, the pending documents from map.listRepair1 are
					// listed in the popup.
					if (flag) {
						if (done) {
							continueDialog("handle");
						} else {
							// 弹出待处理单据列表
							docList.clear();
							JSONArray repairs = data.getJSONObject("map").getJSONArray("listRepair1");
							ArrayList<Detail> list = gson.fromJson(String.valueOf(repairs),
									new TypeToken<ArrayList<Detail>>() {}.getType());
							// docList was cleared first, so the popup shows only this response's
							// documents.
							docList.addAll(list);
							docListAdapter.notifyDataSetChanged();
							ListviewUtility.setListViewHeight(lvDoc, 5);
							// PopupWindow.showAtLocation does nothing while the window is already
							// showing, so it is dismissed first and then shown again with the
							// refreshed list.
							if (docListWindow.isShowing()) {
								docListWindow.dismiss();
							}
							docListWindow.showAtLocation(officeView.findViewById(R.id.ll_office),
									Gravity.CENTER, 0, 0);
							backgroundAlpha(0.5F);
						}
					} else {
						ToastUtil.toast(getActivity(), message);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
