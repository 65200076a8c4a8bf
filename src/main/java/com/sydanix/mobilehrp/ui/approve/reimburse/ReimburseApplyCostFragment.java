/*
 * Shows the cost lines of a reimbursement document in an expandable list, one group per applied
 * item, where the group's first child carries the audit fields a reviewer may edit. Tapping a
 * child's finance row resets the tree-navigation fields and posts a request; its response listener
 * fills financeList and opens a centered popup. Choosing a leaf there writes the item into that
 * group's first child, clears its accountant subject and requests the budget balance. The
 * accountant row works the same way, but over one flat list. groupIndex, parentId, page and
 * lastFinance are fragment fields shared by the click handlers and the listeners, so responses
 * update whichever group was clicked last. Committing an audit amount re-sums every group and
 * writes the total into another fragment's view.
 */
package com.sydanix.mobilehrp.ui.approve.reimburse;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemChild;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemGroup;
import com.sydanix.mobilehrp.bean.approve.reimburse.ReimuburseDetail;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's arguments must hold a serialized ReimuburseDetail under "reimuburseDetail" and an
 * int under "status"; both are read once in initView.
 */
public class ReimburseApplyCostFragment extends Fragment {

	public Log logger = LogFactory.getLog(getClass());
	private LayoutInflater mInflater;
	private ExpandableListView mListView;
	private LoadingDialog loadingDialog;
	/**
	 * Group whose popup is open; every popup selection and every response listener writes into
	 * child 0 of this group.
	 */
	private int groupIndex;
	private PopupWindow accountantWindow;
	private PopupWindow financeWindow;
	private ListView lvAccountantWindow;
	private ListView lvFinanceWindow;
	private TextView tvAccountantWindowTitle;
	private TextView tvAccountantWindowBack;
	private TextView tvFinanceWindowTitle;
	private TextView tvFinanceWindowBack;
	private AccountantWindowAdapter accountantWindowAdapter;
	private FinanceWindowAdapter financeWindowAdapter;
	private ImageView imgvLine;
	/**
	 * Current level of the finance tree, one map per node with keys "id", "text" and a Boolean
	 * "leaf"; it is replaced only by a non-empty response.
	 */
	private ArrayList<Map<String, Object>> financeList;
	/**
	 * Recreated empty by loadAccountantData before each request and appended to by the response
	 * listener.
	 */
	private ArrayList<Map<String, Object>> accountantList;
	/**
	 * Depth in the finance tree: 0 at the root, raised on every item click and lowered by the back
	 * button.
	 */
	private int page;
	/**
	 * Per depth n, key "n" holds the node id used to load that level and "n_text" the title shown
	 * for it; key "0" maps to null for the root.
	 */
	private Map<String, String> lastFinance;
	/**
	 * Node sent as "node" in the finance request; null asks for the root level.
	 */
	private String parentId;
	private int width, height;
	private LinearLayout llAccountantWindowCenter;
	private LinearLayout llFinanceWindowCenter;
	private ReimuburseDetail detail;
	/**
	 * Together with status, this decides in getChildView whether the audit fields can be edited.
	 */
	private Integer isEdit;
	private Integer status;
	private MyAdapter mMyAdapter;
	private String functionDeptId;
	/**
	 * Spinner labels; the stored fund type is the position plus one, so fund type "1" selects the
	 * first label.
	 */
	private String[] feeFrom = {"自筹资金" , "财政拨款" , "科研经费" , "学科建设" , "其他"};
	/**
	 * Kept in a field so that onPause removes the same listener instance that onResume added.
	 */
	private View.OnLayoutChangeListener layoutChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reimburse_apply_cost, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it creates mInflater, which both popup initializers use
		// to inflate their layouts.
		initView(v);
		initAccountantWindow();
		initFinanceWindow();
	}

	private void initView(View v) {
		loadingDialog = new LoadingDialog(getActivity());
		mInflater = LayoutInflater.from(v.getContext());
		mListView = (ExpandableListView) v.findViewById(R.id.list);
		detail = (ReimuburseDetail) getArguments().getSerializable("reimuburseDetail");
		// Bundle.getInt returns 0 when the key is absent.
		status = getArguments().getInt("status");
		isEdit = detail.getIsEdit();
		functionDeptId = detail.getFunctionDeptId();
		mMyAdapter = new MyAdapter(v.getContext(), detail.getItems());
		mListView.setAdapter(mMyAdapter);
		// Opens the first group on entry, which assumes the detail has at least one item.
		mListView.expandGroup(0);
		setSharedElementEnterTransition(mMyAdapter);
	}


	private void initFinanceWindow() {
		View view = mInflater.inflate(R.layout.borrow_info_accountant_window, null);
		tvFinanceWindowTitle = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_title);
		tvFinanceWindowBack = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_back);
		lvFinanceWindow = (ListView) view.findViewById(R.id.lv_borrow_info_accountant_window);
		llFinanceWindowCenter = (LinearLayout) view.findViewById(R.id.ll_borrow_info_accountant_window_center);
		lvFinanceWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The depth is raised even when a leaf is chosen; this is harmless because the
				// next tap on a finance row resets page to 0.
				page++;
				if (financeList.size() > 0) {
					parentId = (String) financeList.get(position).get("id");
					// The cast unboxes the Boolean stored by FinanceResponseListener; a missing
					// key would throw here.
					boolean isLeaf = (boolean) financeList.get(position).get("leaf");
					String itemText = (String) financeList.get(position).get("text");
					if (isLeaf) {
						// Only the first child of the group receives the selection.
						ApplyItemChild child = mMyAdapter.getChild(groupIndex, 0);
						child.setFinanceDeptAuditItemId(parentId);
						child.setFinanceDeptAuditItemName(itemText);
						// The accountant subject is cleared because the subject list is queried
						// with this finance item id as "ysxmh", so an older subject may no longer
						// belong to it.
						child.setAccountantItemId("");
						child.setAccountantItemName("");
						mMyAdapter.notifyDataSetChanged();
						financeWindow.dismiss();
						loadBudgetBalance();
					} else {
						tvFinanceWindowTitle.setText(itemText);
						loadFinanceData();
						// Records the node and title for the new depth; showFinanceWindow reads
						// the title back with the current page.
						lastFinance.put(String.valueOf(page), parentId);
						lastFinance.put(page + "_text", itemText);
					}
				}
			}
		});
		tvFinanceWindowBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back one level reloads the parent's node; for example, from page 2 it
				// reloads with lastFinance "1". At page 0 the stored value is null, so the root
				// loads and the back button is hidden again.
				page--;
				parentId = lastFinance.get(String.valueOf(page));
				loadFinanceData();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer arithmetic: a 1080 px wide screen gives 1080 * 12 / 13 = 996 px.
		width = dm.widthPixels * 12 / 13;
		height = dm.heightPixels * 2 / 3;
		// The window is focusable and gets a background drawable, which lets a touch outside close
		// it; that close restores the dimmed background through the dismiss listener.
		financeWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		financeWindow.setBackgroundDrawable(new BitmapDrawable());
		// 添加pop窗口关闭事件
		financeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 设置背景颜色变化
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Posts the node to expand, the functional department as "glbm", the login credentials and
	 * today's date; FinanceResponseListener handles the reply.
	 */
	private void loadFinanceData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("node", parentId);
		map.put("glbm" , functionDeptId);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_FINANCE_ITEM, map, new FinanceResponseListener()));
	}

	private String getDate() {
		// Formats the current day as year-month-day in the device's default time zone; every
		// request sends it as "authDate".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date());
	}
	private void showFinanceWindow() {
		// 设置适配器
		financeWindowAdapter = new FinanceWindowAdapter(financeList);
		lvFinanceWindow.setAdapter(financeWindowAdapter);
		// Measures the first row to cap the list at six rows. For example, a 48 px row plus a 1 px
		// divider gives 49 px, so eight nodes get 294 px and scroll. This needs at least one node,
		// which the response listener ensures before it calls this.
		View lvitem = financeWindowAdapter.getView(0, null, lvFinanceWindow);
		lvitem.measure(0, 0);
		int itemHeight = lvitem.getMeasuredHeight() + lvFinanceWindow.getDividerHeight();
		ViewGroup.LayoutParams lvParams = lvFinanceWindow.getLayoutParams();
		if (financeList.size() > 6) {
			lvParams.height = itemHeight * 6;
			lvFinanceWindow.setLayoutParams(lvParams);
		} else {
			lvParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lvFinanceWindow.setLayoutParams(lvParams);
		}
		// 显示窗口
		if (parentId == null) {
			if (!financeWindow.isShowing()) {
				financeWindow.showAtLocation((View) getActivity().findViewById(R.id.reimuburse_apply_cost_ll), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.8f);
			}
			tvFinanceWindowTitle.setText("选择财务审核项目");
			tvFinanceWindowBack.setVisibility(View.GONE);
			llFinanceWindowCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
		} else {
			tvFinanceWindowTitle.setText(lastFinance.get(page + "_text") + "");
			tvFinanceWindowBack.setVisibility(View.VISIBLE);
			llFinanceWindowCenter.setBackgroundColor(getResources().getColor(R.color.color_bg));
		}
	}

	/**
	 * Builds the accountant subject popup from the same layout as the finance popup, but without a
	 * back button handler, because the subject list has only one level.
	 */
	private void initAccountantWindow() {
		View view = mInflater.inflate(R.layout.borrow_info_accountant_window, null);
		tvAccountantWindowTitle = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_title);
		tvAccountantWindowBack = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_back);
		lvAccountantWindow = (ListView) view.findViewById(R.id.lv_borrow_info_accountant_window);
		llAccountantWindowCenter = (LinearLayout) view.findViewById(R.id.ll_borrow_info_accountant_window_center);
		lvAccountantWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen subject's code and name go into the first child of the current group,
				// and the popup closes.
				if (accountantList.size() > 0) {
					String kmbh = (String) accountantList.get(position).get("kmbh");
					String kmName = (String) accountantList.get(position).get("kmName");
					ApplyItemChild child = mMyAdapter.getChild(groupIndex, 0);
					child.setAccountantItemId(kmbh);
					child.setAccountantItemName(kmName);
					mMyAdapter.notifyDataSetChanged();
					accountantWindow.dismiss();
				}
			}
		});
		// These lines recompute the same width as initFinanceWindow and overwrite the shared
		// fields.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels * 12 / 13;
		height = dm.heightPixels * 2 / 3;
		accountantWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		accountantWindow.setBackgroundDrawable(new BitmapDrawable());
		// 添加pop窗口关闭事件
		accountantWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 设置背景颜色变化
				backgroundAlpha(1f);
			}
		});
	}

	private void loadAccountantData() {
		// A fresh list is made before sending, so the response appends only this query's subjects.
		accountantList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// The subjects are looked up by the finance audit item already chosen for the current
		// group's first child.
		String financeDeptAuditItemId = mMyAdapter.getChild(groupIndex, 0).getFinanceDeptAuditItemId();
		map.put("theYear", detail.getTheYear());
		map.put("ysxmh", financeDeptAuditItemId);
		// Asks for one page of up to 1000 rows starting at row 0.
		map.put("pageStart", 0);
		map.put("pageLimit", 1000);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_ACCOUNTANT_ITEM, map, new AccountantResponseListener()));
	}

	/**
	 * Sizes the list the same way as showFinanceWindow; the response listener calls this only when
	 * at least one subject arrived.
	 */
	private void showAccountantWindow() {
		// 设置适配器
		accountantWindowAdapter = new AccountantWindowAdapter(accountantList);
		lvAccountantWindow.setAdapter(accountantWindowAdapter);
		View lvitem = accountantWindowAdapter.getView(0, null, lvAccountantWindow);
		lvitem.measure(0, 0);
		int itemHeight = lvitem.getMeasuredHeight() + lvAccountantWindow.getDividerHeight();
		ViewGroup.LayoutParams lvParams = lvAccountantWindow.getLayoutParams();
		if (accountantList.size() > 6) {
			lvParams.height = itemHeight * 6;
			lvAccountantWindow.setLayoutParams(lvParams);
		} else {
			lvParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lvAccountantWindow.setLayoutParams(lvParams);
		}
		// 显示窗口
		if (accountantWindow.isShowing()) {
			accountantWindow.dismiss();
		}
		accountantWindow.showAtLocation((View) getActivity().findViewById(R.id.reimuburse_apply_cost_ll), Gravity.CENTER, 0, 0);
		backgroundAlpha(0.8f);
		tvAccountantWindowTitle.setText("选择会计科目");
		tvAccountantWindowBack.setVisibility(View.GONE);
		llAccountantWindowCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
	}

	/**
	 * Sets the activity window's alpha: 0.8 dims it while a popup is open, and 1 restores it when
	 * the popup closes.
	 */
	public void backgroundAlpha(float f) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = f;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When a layout pass leaves the decor bottom at or above the bottom of the visible frame,
		// focus is requested on imgvLine. That field holds the divider of the most recently bound
		// child, so the money field may lose focus and commit its value.
		layoutChangeListener = new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				Rect mRect = new Rect();
				getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
				if (bottom != 0 && oldBottom != 0 && (bottom - mRect.bottom <= 0)) {
					if (imgvLine != null) {
						imgvLine.requestFocus();
					}
				}
			}
		};
		getActivity().getWindow().getDecorView().addOnLayoutChangeListener(layoutChangeListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
	}

	/**
	 * Asks for the remaining budget of the chosen finance item for this document; deptName is the
	 * department id and name joined by "_", and type is fixed to "update".
	 */
	private void loadBudgetBalance() {
		Map map = new HashMap<>();
		String financeDeptAuditItemId = mMyAdapter.getChild(groupIndex, 0).getFinanceDeptAuditItemId();
		map.put("sbdId", detail.getDocumentId());
		map.put("ysxmh", financeDeptAuditItemId);
		map.put("type", "update");
		map.put("deptName", detail.getApplyDeptId() + "_" + detail.getApplyDeptName());
		map.put("glbm", detail.getFunctionDeptId());
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_BUDGET_BALANCE, map, new BudgetBalanceResponseListener()));
	}

	/**
	 * Adds the audit money of child 0 in every group. For example, 100.5 and 20 give 120.5,
	 * written as "120.5" through string concatenation. The target TextView is looked up in the
	 * view of the first fragment in the fragment manager, which must contain money_amount_tv.
	 */
	private void changeMoneyAmount() {
		double sumMoney = 0.0;
		for (int i = 0; i < mMyAdapter.getGroupCount(); i++) {
			sumMoney = sumMoney + mMyAdapter.getChild(i, 0).getFinanceDeptAuditMoney();
		}
		TextView moneyAmountTV = (TextView) getFragmentManager().getFragments().get(0).getView().findViewById(R.id.money_amount_tv);
		moneyAmountTV.setText(sumMoney+"");
	}

	/**
	 * Shows the loading dialog for the duration of the request and stores the returned "leftOutYs"
	 * as the budget balance of the current group's first child.
	 */
	private class BudgetBalanceResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject t) {
			try {
				// JSONObject getters throw JSONException for a missing key or a wrong type; the
				// catch below only logs it, so the user sees no message.
				Boolean success = t.getBoolean("success");
				String msg = t.getString("msg");
				if (success) {
					JSONObject budgetBalanceObject = t.getJSONObject("data");
					if (budgetBalanceObject != null) {
						String budgetBalance = budgetBalanceObject.getString("leftOutYs");
						mMyAdapter.getChild(groupIndex, 0).setBudgetBalance(budgetBalance);
						mMyAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.toast(getActivity(), R.string.warn_no_data);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				logger.debug("JSON异常" + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug("error==" + error);
			// A timeout asks the user to check the network; every other error shows the generic
			// request-failure message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(getActivity(), R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			} else {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Renders each subject's "kmName" in one row and hides the divider line on the last row;
	 * getItem and getItemId both return the position itself.
	 */
	private class AccountantWindowAdapter extends BaseAdapter {

		private ArrayList<Map<String, Object>> list;
		private ViewHolder holder = null;

		public AccountantWindowAdapter(ArrayList<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused through a ViewHolder kept in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_borrow_info_accountant_window, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_borrow_info_accountant_window_name);
				holder.imgvLine = (ImageView) convertView.findViewById(R.id.imgv_item_borrow_info_accountant_window_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = (String) list.get(position).get("kmName");
			holder.tvName.setText(name);
			if (position == list.size() - 1) {
				holder.imgvLine.setVisibility(View.GONE);
			} else {
				holder.imgvLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {

			public ImageView imgvLine;
			public TextView tvName = new TextView(getActivity());
		}

	}

	/**
	 * Turns the "rows" array of the response into accountantList maps, storing "km_name" under the
	 * key "kmName". It opens the popup when at least one row arrives and otherwise shows a toast.
	 */
	private class AccountantResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject t) {
			try {
				Boolean success = t.getBoolean("success");
				String msg = t.getString("msg");
				if (success) {
					JSONObject dataObject = t.getJSONObject("data");
					if (dataObject != null) {
						JSONArray rowsArray = dataObject.getJSONArray("rows");
						for (int i = 0; i < rowsArray.length(); i++) {
							JSONObject rowObject = rowsArray.getJSONObject(i);
							String kmbh = rowObject.getString("kmbh");
							String kmName = rowObject.getString("km_name");
							String zjm = rowObject.getString("zjm");
							Map map = new HashMap<String, Object>();
							map.put("kmbh", kmbh);
							map.put("kmName", kmName);
							map.put("zjm", zjm);
							accountantList.add(map);
						}
						if (accountantList.size() != 0) {
							showAccountantWindow();
						} else {
							Toast.makeText(getActivity(), "无会计科目项目", Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastUtil.toast(getActivity(), R.string.warn_no_data);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				logger.debug("JSON异常" + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug("error==" + error);
			if (error instanceof TimeoutError) {
				ToastUtil.toast(getActivity(), R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			} else {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Same row layout and divider rule as AccountantWindowAdapter, but it shows each node's
	 * "text".
	 */
	private class FinanceWindowAdapter extends BaseAdapter {

		private ArrayList<Map<String, Object>> list;
		private ViewHolder holder = null;

		public FinanceWindowAdapter(ArrayList<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_borrow_info_accountant_window, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_borrow_info_accountant_window_name);
				holder.imgvLine = (ImageView) convertView.findViewById(R.id.imgv_item_borrow_info_accountant_window_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = (String) list.get(position).get("text");
			holder.tvName.setText(name);
			if (position == list.size() - 1) {
				holder.imgvLine.setVisibility(View.GONE);
			} else {
				holder.imgvLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {

			public ImageView imgvLine;
			public TextView tvName = new TextView(getActivity());
		}

	}


	/**
	 * Replaces financeList with the nodes of one tree level and shows or refreshes the popup. An
	 * empty "data" array leaves the previous list and window as they were and shows a no-data
	 * toast.
	 */
	private class FinanceResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject t) {
			try {
				Boolean success = t.getBoolean("success");
				String msg = t.getString("msg");
				if (success) {
					JSONArray dataArray = t.getJSONArray("data");
					if (dataArray.length() > 0) {
						financeList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);
							String id = dataObject.getString("id");
							String text = dataObject.getString("text");
							boolean leaf = dataObject.getBoolean("leaf");
							Map map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("text", text);
							map.put("leaf", leaf);
							financeList.add(map);
						}
						showFinanceWindow();
					} else {
						ToastUtil.toast(getActivity(), R.string.warn_no_data);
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
			logger.debug("error==" + error);
			if (error instanceof TimeoutError) {
				ToastUtil.toast(getActivity(), R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			} else {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Binds the ApplyItemGroup list of the detail: the group view shows the item's name, and each
	 * child view shows the amounts and the editable audit fields. Ids are plain positions,
	 * reported as stable.
	 */
	public class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mLayoutInflater;
		private List<ApplyItemGroup> items;

		public MyAdapter(Context context, List<ApplyItemGroup> items) {
			mLayoutInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return items.get(groupPosition).getChildren().size();
		}

		@Override
		public ApplyItemGroup getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public ApplyItemChild getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ApplyItemGroup applyGroup = getGroup(groupPosition);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_apply_item_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.apply_item_tv)).setText(applyGroup.getApplyItem());
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Each call rebinds every field and replaces every listener, because convertView may
			// come from another child.
			ApplyItemChild child = getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_apply_item_child, parent, false);
			}
			((TextView) convertView.findViewById(R.id.apply_item_tv)).setText(child.getApplyItemId() + " " + child.getApplyItemName());
			((TextView) convertView.findViewById(R.id.apply_money_tv)).setText(MoneyUtil.getMoneyWith2Decimal(child.getApplyMoney()));
			((TextView) convertView.findViewById(R.id.summary_item_tv)).setText(child.getSummary());
			((TextView) convertView.findViewById(R.id.budget_balance_tv)).setText(MoneyUtil.getMoneyWith2Decimal(child.getBudgetBalance()));

			final TextView financeItemTv = (TextView)  convertView.findViewById(R.id.finance_dept_audit_item_tv);
			financeItemTv.setText(child.getFinanceDeptAuditItemName());

			final EditText financeDeptAuditMoneyET = (EditText) convertView.findViewById(R.id.finance_dept_audit_money_et);
			financeDeptAuditMoneyET.setText(MoneyUtil.getMoneyWith2Decimal(child.getFinanceDeptAuditMoney()));

			final TextView accountantItemTv = (TextView) convertView.findViewById(R.id.accountant_item_tv);
			// An accountant name holding the literal text "null" is shown as empty.
			accountantItemTv.setText("null".equals(child.getAccountantItemName())?"":child.getAccountantItemName());

			LinearLayout financeLayout = (LinearLayout) convertView.findViewById(R.id.finance_dept_audit_item_ll);
			LinearLayout accountantLayout = (LinearLayout) convertView.findViewById(R.id.accountant_item_ll);


			// 经费来源
			Spinner spinner = (Spinner) convertView.findViewById(R.id.fee_from_sp);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.sp_repair_apply_add_gdzc_type, feeFrom);
			adapter.setDropDownViewResource(R.layout.sp_repair_apply_add_gdzc_type);
			spinner.setAdapter(adapter);
			// Fund type is a 1-based numeric string, so "3" selects position 2; a value that is
			// not an integer throws NumberFormatException here.
			spinner.setSelection(Integer.valueOf(child.getFundType()) - 1);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Writes the choice back as a 1-based string, so reselecting the current entry
					// stores the same value.
					mMyAdapter.getChild(groupPosition , childPosition).setFundType((position + 1)+"");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// Overwritten on each bind, so the layout listener set in onResume always targets the
			// latest bound child.
			imgvLine = (ImageView) convertView.findViewById(R.id.imgv_item_child_line);

			financeDeptAuditMoneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// When the field loses focus, the text is normalized before parsing: ""
					// becomes "0", ".5" becomes "0.5", "5." becomes "5.0" and "." becomes "0". The
					// value is then parsed as a double and written back, so "12.30" shows as
					// "12.3". It is stored in the child and the total is recomputed.
					if (!hasFocus) { // 判断是否得到焦点
						String inputText = "";
						if ("".equals(String.valueOf(financeDeptAuditMoneyET.getText()))) {
							inputText = "0";
						} else {
							inputText = String.valueOf(financeDeptAuditMoneyET.getText());
						}
						if (inputText.length() > 1) {
							if (".".equals(inputText.substring(0, 1))) {
								inputText = "0" + inputText;
							}
							if (".".equals(inputText.substring(inputText.length() - 1, inputText.length()))) {
								inputText = inputText + "0";
							}
						} else if (".".equals(inputText)) {
							inputText = "0";
						}
						double money = Double.valueOf(inputText);
						financeDeptAuditMoneyET.setText(String.valueOf(money));
						mMyAdapter.getChild(groupPosition, childPosition).setFinanceDeptAuditMoney(money);
						changeMoneyAmount();
					} else {
						// When the field gains focus, the cursor is placed after the existing
						// text.
						financeDeptAuditMoneyET.requestFocus();
						financeDeptAuditMoneyET.setSelection(String.valueOf(financeDeptAuditMoneyET.getText()).length()); // 使光标位于文字末尾
						financeDeptAuditMoneyET.setCursorVisible(true);
					}
				}
			});

			financeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts the finance tree again from the root: page 0 with a null
					// parent, recorded under key "0" so that going back to the root reloads it.
					groupIndex = groupPosition;
					parentId = null;
					page = 0;
					lastFinance = new HashMap<String, String>();
					lastFinance.put(String.valueOf(page), parentId);
					loadFinanceData();
				}
			});
			accountantLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers the group first, because the request reads that group's finance
					// item and the response writes into it.
					groupIndex = groupPosition;
					loadAccountantData();
				}
			});
			// The fields are editable only when the document allows editing and the list status is
			// STATUS_TODO. Otherwise every control is disabled, the drawables of the item fields
			// are removed, and the money field gets no input type, so no keyboard appears.
			if (isEdit == 1 && status == DocumentsListActivity.STATUS_TODO) {
				financeItemTv.setEnabled(true);
				accountantItemTv.setEnabled(true);
				financeDeptAuditMoneyET.setEnabled(true);
				spinner.setEnabled(true);
				financeLayout.setEnabled(true);
				accountantLayout.setEnabled(true);
			} else {
				financeItemTv.setCompoundDrawables(null, null, null, null);
				accountantItemTv.setCompoundDrawables(null, null, null, null);
				financeItemTv.setEnabled(false);
				accountantItemTv.setEnabled(false);
				financeDeptAuditMoneyET.setEnabled(false);
				financeDeptAuditMoneyET.setInputType(InputType.TYPE_NULL);
				spinner.setEnabled(false);
				financeLayout.setEnabled(false);
				accountantLayout.setEnabled(false);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ChildHolder {
			TextView applyItemTV;
			TextView applyMoneyTV;
			TextView summaryItemTv;
			TextView budgetBalanceTV;
			TextView financeDeptAuditItemTV;
			EditText financeDeptAuditMoneyET;
			TextView accountantItemTV;
			LinearLayout financeDeptAuditItemLL;
			LinearLayout accountantItemLL;

		}

		private class GroupHolder {
			TextView titleTV;
		}
	}
}
