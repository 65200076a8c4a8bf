/*
 * Lets the user pick people from a paged, server-side person list, either one person returned at
 * once or several collected through checkboxes, chosen by the "mode" extra. onRefresh and
 * onLoadMore post the same search request with a page offset and a fresh JsonResponseListener; its
 * onSuccess turns each row into a PaySubDepartment, appends it to personList and copies any check
 * state from tempPersonList by id. personList is the data behind PersonAdapter, while
 * tempPersonList holds the picks that go back to the caller. The search dialog changes keyWord and
 * then restarts from the first page, and LoadingView retries the same way.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHRPadminActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Picks that are returned as the "persons" extra. In multi-select mode it starts from the
	 * caller's own "persons" extra, so earlier picks show as checked.
	 */
	private ArrayList<PaySubDepartment> tempPersonList;
	/**
	 * Rows shown in the list. onRefresh replaces it with a new list and onLoadMore appends to it,
	 * so it is the only store of loaded rows.
	 */
	private ArrayList<PaySubDepartment> personList;
	private LoadingView mLoadingView;
	private PersonAdapter personAdapter;
	private LinearLayout llHandle;
	private String keyWord = "";
	private Button btnCommit;
	private XListView mLv;
	private String type;
	private CheckBox cbAll;
	/**
	 * Page size sent to the server. A reply with fewer rows than this turns off pull-to-load.
	 */
	private int size = 20;
	private String mode;
	/**
	 * One-based page number. onRefresh resets it to 1 and onLoadMore adds one before it builds the
	 * request.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_operator);
		// "0" means single choice: the first tapped row is returned at once. Any other value, null
		// included, gives multi-select with checkboxes and a commit button.
		type = getIntent().getStringExtra("mode");
		if ("0".equals(type)) {
			this.setLeftTitle("选择经办人");
			this.tempPersonList = new ArrayList<>();
		} else {
			this.setLeftTitle("选择出差人");
			this.tempPersonList = (ArrayList<PaySubDepartment>) this.getIntent().getSerializableExtra("persons");
		}
		init();
		onRefresh();
	}

	private void init() {
		cbAll = (CheckBox) findViewById(R.id.cb_add_pay_operator_all);
		cbAll.setVisibility(View.INVISIBLE);
		llHandle = (LinearLayout) findViewById(R.id.ll_add_pay_operator_handle);
		// The commit row is only needed in multi-select mode, because single choice finishes on
		// the tap.
		if ("0".equals(type)) {
			llHandle.setVisibility(View.GONE);
		} else {
			llHandle.setVisibility(View.VISIBLE);
		}
		btnCommit = (Button) findViewById(R.id.btn_add_pay_operator_commit);

		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});

		this.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchDialog();
					}
				});

		mLv = (XListView) findViewById(R.id.lv_add_pay_operator);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no rows loaded the tap is ignored, so personList.get is never called on an
				// empty list.
				if (personList.size() != 0) {
					// 列表头部占用一个位置
					PaySubDepartment person = personList.get(position - 1);
					if ("0".equals(SelectHRPadminActivity.this.type)) {
						Intent intent = new Intent();
						intent.putExtra("HRPID", person.getId());
						intent.putExtra("HRPName", person.getName());
						SelectHRPadminActivity.this.setResult(RESULT_OK, intent);
						finish();
					} else {
						// check holds the state before the toggle. false means the tap selects the
						// person and true means it deselects them.
						Boolean check = person.getCheck();
						String personId = person.getId();
						person.setCheck(!check);
						// When the person was unchecked, the add happens on the first pass and the
						// loop breaks. When they were checked, the loop removes the first entry
						// with the same id and breaks at once, so removing while iterating is
						// never followed by a next().
						if (tempPersonList.size() != 0) {
							for (PaySubDepartment persons : tempPersonList) {
								if (!check) {
									tempPersonList.add(person);
									break;
								} else if (personId.equals(persons.getId())) {
									tempPersonList.remove(persons);
									break;
								}
							}
						} else {
							tempPersonList.add(person);
						}
						personAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Hands back the whole tempPersonList, including picks from earlier pages or earlier
		// searches that are no longer shown.
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("persons", tempPersonList);
				SelectHRPadminActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void searchDialog() {
		final EditText editText = new EditText(this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		inputDialog.setTitle("请输入查询条件").setView(editText);
		inputDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String key = String.valueOf(editText.getText());
				// An empty input keeps keyWord unchanged. This path does not dismiss the dialog
				// itself and makes no request.
				if ("".equals(key)) {
					ToastUtil.toast(SelectHRPadminActivity.this, "请输入正确的条件！");
				} else {
					dialog.dismiss();
					keyWord = key;
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					onRefresh();
				}
			}
		}).setNegativeButton("重置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reset clears the filter and reloads page 1 of the unfiltered list.
				keyWord = "";
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		inputDialog.create().show();
	}

	/**
	 * Renders a person's id, name and dept_name (stored with setNum). The checkbox shows the
	 * person's check flag and is hidden in single-choice mode.
	 */
	private class PersonAdapter extends BaseAdapter {
		private ArrayList<PaySubDepartment> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		private PersonAdapter(ArrayList<PaySubDepartment> list) {
			this.list = list;
			mInflater = LayoutInflater.from(SelectHRPadminActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PaySubDepartment getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder in the view's tag, so each call must set
			// every field again. That includes the checkbox and its visibility.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_add_pay_submit_operator, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_operator_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_operator_name);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_operator_code);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_add_pay_submit_operator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PaySubDepartment item = getItem(position);
			holder.tvId.setText(item.getId());
			holder.tvName.setText(item.getName());
			holder.tvCode.setText(item.getNum());
			holder.cb.setChecked(item.getCheck());
			if ("0".equals(SelectHRPadminActivity.this.type)) {
				holder.cb.setVisibility(View.GONE);
			} else {
				holder.cb.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tvId, tvName, tvCode;
			private CheckBox cb;
		}
	}

	/**
	 * Handles replies for both refresh and load-more. The shared mode field tells it whether to
	 * build a new adapter or only refresh the current one.
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped whichever request finished, since the listener does not
			// know which gesture started it.
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
					int count = rows.length();
					// The empty state is shown only when nothing is loaded at all. An empty
					// load-more page after earlier rows keeps the list visible and only disables
					// loading.
					if (count <= 0 && personList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Example: with size 20, a page of 20 rows keeps load-more on, while a
						// page of 13 rows turns it off because no further page is expected.
						if (count < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}
						for (int i = 0; i < rows.length(); i++) {
							JSONObject object = rows.getJSONObject(i);
							String id = object.getString("userid");
							String name = object.getString("truename");
							String code = object.getString("dept_name");
							PaySubDepartment person = new PaySubDepartment();
							person.setId(id);
							person.setName(name);
							person.setNum(code);
							person.setCheck(false);
							// Every entry with a matching id is checked, and the last match sets
							// the state. A person picked before the reload shows as checked again.
							for (PaySubDepartment persons : tempPersonList) {
								if (id.equals(persons.getId())) {
									person.setCheck(persons.getCheck());
								}
							}
							personList.add(person);
						}
						// A refresh has replaced personList, so the adapter is rebuilt around the
						// new list. A load-more appended to the same list the adapter already
						// holds.
						if (mode.equals("refresh")) {
							personAdapter = new PersonAdapter(personList);
							mLv.setAdapter(personAdapter);
						} else {
							personAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(SelectHRPadminActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(SelectHRPadminActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(SelectHRPadminActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SelectHRPadminActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			// The list is hidden and LoadingView shows the failure state. Tapping it calls
			// onRefresh, so any error, even on load-more, leads to a reload from page 1.
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	@Override
	public void onRefresh() {
		// Also swaps in a new empty personList before the request is sent, so a reply always fills
		// a fresh list.
		page = 1;
		mode = "refresh";
		personList = new ArrayList<>();
		Map<String, Object> maps = new HashMap<>();
		maps.put("size", size);
		// The "page" field carries a row offset and not a page number. For page 1 it is (1-1)*20 =
		// 0.
		maps.put("page", (page - 1) * size);
		maps.put("keyWord", keyWord);
		maps.put("deptId", "");
		maps.put("hrpId", LoginMessage.getUserId());
		maps.put("hrpPwd", LoginMessage.getUserPwd());
		maps.put("hrpUnitId", LoginMessage.getUserUnitId());
		maps.put("authDate", getDate());
		maps.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_CUSTOMER, maps, new JsonResponseListener()));
	}

	@Override
	public void onLoadMore() {
		// The offset moves forward by size rows. On the second page it is (2-1)*20 = 20 and on the
		// third it is 40.
		page += 1;
		mode = "loadmore";
		Map<String, Object> maps = new HashMap<>();
		maps.put("size", size);
		maps.put("page", (page - 1) * size);
		maps.put("keyWord", keyWord);
		maps.put("deptId", "");
		maps.put("hrpId", LoginMessage.getUserId());
		maps.put("hrpPwd", LoginMessage.getUserPwd());
		maps.put("hrpUnitId", LoginMessage.getUserUnitId());
		maps.put("authDate", getDate());
		maps.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_CUSTOMER, maps, new JsonResponseListener()));
	}
}
