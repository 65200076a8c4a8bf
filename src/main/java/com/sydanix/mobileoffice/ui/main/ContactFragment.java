/*
 * Shows the contact home screen: four entries open directory and group screens, and the address
 * book is fetched from the server and stored in the local database. A fetch starts on resume, when
 * the fragment is shown again, or on a pull-to-refresh gesture. The response listener replaces the
 * current organisation's department and contact rows inside one database transaction. The
 * isLoadContact flag is set before a request and cleared in the listener's onFinish, so the
 * automatic triggers do not stack requests while one is in flight.
 */
package com.sydanix.mobileoffice.ui.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatabaseHelper;
import com.sydanix.mobileoffice.ui.contact.ComMsgGroupActivity;
import com.sydanix.mobileoffice.ui.contact.DeptContactActivity;
import com.sydanix.mobileoffice.ui.contact.MyJoinedGroupActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户联系人列表
 * 
 */
public class ContactFragment extends Fragment {
	private static final Log logger = LogFactory.getLog(ContactFragment.class);

	/** 联系人分组 **/
	private View mInnerOrgStructView; // 内部组织机构
	private TextView mOrgNameTv;
	private View mOutterOrgStructView; // 外部企业组织机构
	private View mComMsgGroupView; // 企业消息群
	private View mMyJoinedGroupView; // 个人的消息群
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private long SPAN_REFRESH_CONTACT = 14 * 24 * 3600 * 1000;
	/**
	 * True from the moment a request is queued until its listener's onFinish runs; only
	 * autoRefreshContact consults it.
	 */
	private Boolean isLoadContact = false;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.frag_main_contact, container, false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the transition to visible triggers a load; hiding the fragment does nothing.
		if (!hidden) {
			autoRefreshContact();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
		// The swipe calls loadContactBook directly and skips the isLoadContact check, so a manual
		// pull always sends a request, even when one is already running.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadContactBook();
			}
		});
		mInnerOrgStructView = view.findViewById(R.id.inner_org_struct_ll);
		mInnerOrgStructView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), DeptContactActivity.class);
				// The org_type extra tells the shared directory activity which structure to show,
				// inner here and outer for the next entry.
				it.putExtra("org_type", DeptContactActivity.ORG_TYPE_INNER);
				startActivity(it);
			}
		});
		mOrgNameTv = view.findViewById(R.id.org_name_tv);
		// The organisation name is read once, when the view is created, and is not updated
		// afterwards.
		mOrgNameTv.setText(UserInfo.getOrgName());
		mOutterOrgStructView = view.findViewById(R.id.outter_org_struct_ll);
		mOutterOrgStructView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), DeptContactActivity.class);
				it.putExtra("org_type", DeptContactActivity.ORG_TYPE_OUTTER);
				startActivity(it);
			}
		});
		mComMsgGroupView = view.findViewById(R.id.com_msg_group);
		mComMsgGroupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyJoinedGroupActivity.class);
				startActivity(it);
			}
		});
		mMyJoinedGroupView = view.findViewById(R.id.my_msg_group);
		mMyJoinedGroupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), ComMsgGroupActivity.class);
				startActivity(it);
			}
		});
	}

	/**
	 * Shared by onResume and onHiddenChanged, so both automatic triggers are ignored while a fetch
	 * is pending.
	 */
	private void autoRefreshContact() {
		if (!isLoadContact) {
			loadContactBook();
		}
	}

	private void loadContactBook() {
		// No request is sent when the employee id equals this fixed id string; isLoadContact then
		// stays false, so later triggers reach this check again and also do nothing.
		if (!"69de7a876b0741a98ca5259148f40782".equals(UserInfo.getEmployeeId())) {
			// Set before the request is queued, so a second automatic trigger arriving before the
			// response is skipped.
			isLoadContact = true;
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("employeeId", UserInfo.getEmployeeId());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_CONTACT_BOOK, paramsMap, new ContactBookResponseListener()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		autoRefreshContact();
	}

	/**
	 * Inner class, so every callback touches the fragment's swipe layout, its flag and its context
	 * directly.
	 */
	private class ContactBookResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			// Clearing the flag here lets the next resume or show start a new fetch, whatever the
			// outcome of this one.
			isLoadContact = false;
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mSwipeRefreshLayout.setRefreshing(true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// When success is false, nothing is written, the stored tables keep their old rows
				// and the timestamp is not updated.
				if (response.getBoolean("success")) {
					JSONObject jsonData = response.getJSONObject("data");
					// 内部企业
					JSONArray departmentArray = jsonData.getJSONArray("departments");
					JSONArray employeeArray = jsonData.getJSONArray("employees");
					// 外部企业
					JSONArray outterStructArray = jsonData.getJSONArray("outterStructs");
					JSONArray outterEmployeeArray = jsonData.getJSONArray("outterContacts");

					SQLiteDatabase db = AppDatabaseHelper.getInstance(getContext()).getWritableDatabase();
					// Delete and inserts share one transaction. Any exception, including a
					// JSONException from a missing required field, skips setTransactionSuccessful,
					// so endTransaction rolls everything back and the previous address book
					// remains.
					try {
						db.beginTransaction();
						deleteDeptContact(db);
						// Type 0 marks inner-enterprise rows and type 1 outer-enterprise rows, in
						// both the department and contact tables; the contact's dept_key points at
						// the key of a department row.
						processDeptment(0, db, departmentArray);
						processDeptment(1, db, outterStructArray);
						processContact(0, db, employeeArray);
						processContact(1, db, outterEmployeeArray);
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
					// Saved under last_refresh_contact_time, in milliseconds since the epoch.
					AppPreference.putLong("last_refresh_contact_time", System.currentTimeMillis());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/* 删除当前租户的通讯录 */
		private void deleteDeptContact(SQLiteDatabase db) {
			// Only rows whose org_num matches the current organisation are removed, so stored data
			// for other organisations is kept.
			db.delete("department", "org_num=?", new String[] { String.valueOf(UserInfo.getOrgNum()) });
			db.delete("contact", "org_num=?", new String[] { String.valueOf(UserInfo.getOrgNum()) });
		}

		private void processDeptment(int type, SQLiteDatabase db, JSONArray departArray) throws JSONException {
			JSONObject item = null;
			for (int i = 0; i < departArray.length(); i++) {
				item = departArray.getJSONObject(i);
				ContentValues value = new ContentValues();

				String structId = item.getString("opId");
				String structName = item.getString("name");
				// A JSON null parentId is stored as SQL NULL in p_key; opId becomes key, so p_key
				// links a department to its parent's key.
				String parentId = item.isNull("parentId") ? null : item.getString("parentId");
				value.put("org_num", UserInfo.getOrgNum());
				value.put("type", type);
				value.put("key", structId);
				value.put("name", structName);
				value.put("p_key", parentId);
				logger.debug(value);
				db.insert("department", null, value);
			}
		}

		/**
		 * opId and name are required, and a missing one throws and aborts the whole transaction;
		 * jobTitle and im fall back to NULL.
		 */
		private void processContact(int type, SQLiteDatabase db, JSONArray contactArray) throws JSONException {
			JSONObject item = null;
			for (int i = 0; i < contactArray.length(); i++) {
				item = contactArray.getJSONObject(i);
				ContentValues value = new ContentValues();
				String contactId = item.getString("opId");
				String contactName = item.getString("name");
				String contactJobTitle = item.isNull("jobTitle") ? null : item.getString("jobTitle");
				String contactIm = item.isNull("im") ? null : item.getString("im");
				value.put("org_num", UserInfo.getOrgNum());
				value.put("type", type);
				value.put("key", contactId);
				value.put("name", contactName);
				value.put("job_title", contactJobTitle);
				value.put("im", contactIm);
				// Inner contacts also carry department, icon, phone and job number. iconUrl uses
				// getString with no null check, so an inner contact without it aborts the save.
				// Outer contacts only map structId to dept_key.
				if (type == 0) {
					String contactDept = item.isNull("departmentId") ? null : item.getString("departmentId");
					String contactIconUrl = item.getString("iconUrl");
					String contactPhone = item.isNull("phone") ? null : item.getString("phone");
					String contactJobNum = item.isNull("jobNum") ? null : item.getString("jobNum");
					value.put("dept_key", contactDept);
					value.put("icon_url", contactIconUrl);
					value.put("phone", contactPhone);
					value.put("job_num", contactJobNum);
				} else if (type == 1) {
					String contactDept = item.isNull("structId") ? null : item.getString("structId");
					value.put("dept_key", contactDept);
				}
				logger.debug(value);
				db.insert("contact", null, value);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// A network failure leaves the stored address book untouched and only shows a toast.
			ToastUtil.toast(getContext(), R.string.warn_request_fail);
		}
	}
}
