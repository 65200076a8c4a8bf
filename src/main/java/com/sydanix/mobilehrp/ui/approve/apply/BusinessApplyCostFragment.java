/*
 * Shows the cost lines of a business application as an expandable list, where a reviewer picks a
 * finance audit item and enters an audited amount for each group. The ApplyDetail passed in the
 * arguments supplies the groups and the edit flag. Tapping the audit item field starts a
 * drill-down in a popup list. Each tap on a folder posts a request for its children, and page and
 * lastFinance record the path so the back button can climb up. Picking a leaf writes its id and
 * name into the group's first child and then fetches that item's budget balance. When an amount
 * field loses focus, its text is normalized and stored, and the total on the fragment manager's
 * first fragment is rewritten.
 */
package com.sydanix.mobilehrp.ui.approve.apply;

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
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.sydanix.mobilehrp.bean.approve.apply.ApplyDetail;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemChild;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemGroup;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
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
 * 业务申请-费用明细
 */
public class BusinessApplyCostFragment extends Fragment {
	private ApplyDetail detail;
	/**
	 * Shown by each request listener in onPreExecute and dismissed in onFinish.
	 */
	private LoadingDialog loadingDialog;
	
	private LayoutInflater mInflater;
	private ExpandableListView mListView;
	private MyAdapter mMyAdapter;
	
	private String functionDeptId; // 管理部门ID	
	private TextView tvFinanceWindowTitle;
	private LinearLayout llFinanceWindowCenter;
	private TextView tvFinanceWindowBack;
	private ListView lvFinanceWindow;
	private FinanceWindowAdapter financeWindowAdapter;
	/**
	 * Rows of the current popup level, each a map with "id", "text" and a Boolean "leaf"; replaced
	 * only when a request returns at least one row.
	 */
	private ArrayList<Map<String, Object>> financeList;
	private PopupWindow financeWindow;
	/**
	 * Line image of the child row bound most recently by getChildView; the keyboard listener moves
	 * focus to it.
	 */
	private ImageView imgvLine;
	
	/**
	 * Null means the root level, which also decides in showFinanceWindow whether the popup is
	 * opened and whether the back button is hidden.
	 */
	private String parentId; // 预算项目父项ID	
	/**
	 * Group whose audit item field opened the popup; the leaf choice and the budget balance both
	 * go to child 0 of this group.
	 */
	private int groupIndex;
	/**
	 * A value of 1 enables the audit item and amount fields in each child row; any other value
	 * disables them.
	 */
	private Integer isEdit;
	private View.OnLayoutChangeListener keyboardListener;
	
	private int width;
	private int height;
	
	/**
	 * Depth of the drill-down: 0 at the root, raised on each list tap and lowered by the back
	 * button.
	 */
	private int page;
	/**
	 * Page numbers map to that level's parent id, and page + "_text" maps to its title; after
	 * opening one folder it holds "0"→null, "1"→folder id and "1_text"→folder name.
	 */
	private Map<String, String> lastFinance;
	
	public Log logger = LogFactory.getLog(getClass());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_business_apply_cost, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(view);	
		
		// Must run after initView, because it inflates the popup with the mInflater set there.
		initFinanceWindow();
	}

	private void initView(View view){
		loadingDialog = new LoadingDialog(getActivity());
		mInflater = LayoutInflater.from(view.getContext());
		
		mListView = (ExpandableListView)view.findViewById(R.id.list);

		// The arguments must carry a Serializable ApplyDetail under "applyDetail", or this line
		// fails.
		detail = (ApplyDetail)this.getArguments().getSerializable("applyDetail");
		isEdit = detail.getIsEdit();
		functionDeptId = detail.getFunctionDeptId();
		
        mMyAdapter = new MyAdapter(view.getContext(), detail.getItems());
        mListView.setAdapter(mMyAdapter);
        
        setSharedElementEnterTransition(mMyAdapter);
	}
	
	private void initFinanceWindow() {
		// 财务审核项目选择窗口
		View accountantWindow = mInflater.inflate(R.layout.borrow_info_accountant_window, null);

		tvFinanceWindowTitle = (TextView)accountantWindow.findViewById(R.id.tv_borrow_info_accountant_window_title);
		tvFinanceWindowBack = (TextView)accountantWindow.findViewById(R.id.tv_borrow_info_accountant_window_back);
		lvFinanceWindow = (ListView)accountantWindow.findViewById(R.id.lv_borrow_info_accountant_window);
		llFinanceWindowCenter = (LinearLayout)accountantWindow.findViewById(R.id.ll_borrow_info_accountant_window_center);
		
		lvFinanceWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Page is raised before the row is checked, so the new level's entries in
				// lastFinance are keyed by the incremented value.
				page++;	
				
				if (financeList.size() > 0) {
					parentId = (String)financeList.get(position).get("id");
					Boolean isLeaf = (Boolean)financeList.get(position).get("leaf");
					String itemName = (String)financeList.get(position).get("text");
					
					// A leaf ends the drill-down; a folder becomes the new parent and its children
					// are requested.
					if (isLeaf) {
						// 选择的是项目，直接赋值
						ApplyItemChild apply = mMyAdapter.getChild(groupIndex, 0);
						// Only the first child of the tapped group receives the chosen item.
						apply.setFinanceDeptAuditItemId(parentId);
						apply.setFinanceDeptAuditItemName(itemName);
						mMyAdapter.notifyDataSetChanged();
						financeWindow.dismiss();
						
						// 获取预算余额
						loadBudgetBalance();
						
					} else {
						// 选择的是目录，继续显示目录
						tvFinanceWindowTitle.setText(itemName);
						// ShowFinanceWindow reads the title back from page + "_text", so the two
						// puts below must be in place by the time the response is handled.
						loadFinanceData();
						
						lastFinance.put(String.valueOf(page), parentId);
						lastFinance.put(page + "_text", itemName);
					}
				}
			}
		});
		
		// 返回上一级菜单
		tvFinanceWindowBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page--;
				// At page 0 the stored id is null, so the reload shows the root title and hides
				// the back button again; for example, going back from page 2 sets page 1 and
				// reloads the children of the folder chosen first.
				parentId = lastFinance.get(String.valueOf(page));
				loadFinanceData();
			}
			
		});
		
		// 初始化弹出窗口（财务审核项目）
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is 12/13 of the screen width, so 1080 px gives 996 px; its height follows the
		// content.
		width = 12 * dm.widthPixels / 13;
		height = 2 * dm.heightPixels / 3;
		
		financeWindow = new PopupWindow(accountantWindow, width, ViewGroup.LayoutParams.WRAP_CONTENT, true); // 加上获取焦点的功能，点击任意位置就取消弹出窗
		financeWindow.setBackgroundDrawable(new BitmapDrawable());
		// Restores the dimmed activity window however the popup closes.
		financeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/** 加载财务审核项目 **/
	private void loadFinanceData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Null at the root level; otherwise the id of the folder being opened.
		params.put("node", parentId); 
		params.put("glbm", functionDeptId);
		// Login credentials and organization are sent with the request, along with today's date
		// from getDate.
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		
		// FinanceResponseListener handles the response, filling financeList and calling
		// showFinanceWindow.
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_BUSINESS_APPLY_BUDGET_ITEM, params, new FinanceResponseListener());
		Netroid.addRequest(request);
	}
	
	private String getDate(){
		// A new formatter on each call gives the current date in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date());
	}
	
	/** 网络请求-回调 **/
	private class FinanceResponseListener extends BasicResponseListener<JSONObject> {
		/** 准备执行 **/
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
				// GetBoolean and getString throw when a key is missing; the catch below then only
				// prints the stack trace, and nothing else changes.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				
				if (success) {
					JSONArray array = response.getJSONArray("data");
					
					// An empty array leaves the previous list and popup state as they were and
					// only shows a toast.
					if (array.length() > 0) {
						financeList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);

							String id = object.getString("id");
							String text = object.getString("text");
							Boolean leaf = object.getBoolean("leaf");
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("text", text);
							map.put("leaf", leaf);
							financeList.add(map);
						}
						
						// Called only with a non-empty list, which showFinanceWindow relies on
						// when it measures row 0.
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
	
		/** 请求错误 **/
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.debug("error==" + error);
			// A timeout asks the user to check the network; every other error, server or not,
			// shows the same request-failed message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(getActivity(), R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			} else {
				ToastUtil.toast(getActivity(), R.string.warn_request_fail);
			}
		}
	}
	
	private void showFinanceWindow() {
		financeWindowAdapter = new FinanceWindowAdapter(financeList);
		lvFinanceWindow.setAdapter(financeWindowAdapter);
		
		// Measures row 0 with unspecified specs to get one row's height; adding the divider, 48 px
		// plus 1 px gives 49 px.
		View view = financeWindowAdapter.getView(0, null, lvFinanceWindow);
	    view.measure(0, 0);
	    int mTotalItemsHeight = view.getMeasuredHeight() + lvFinanceWindow.getDividerHeight(); // 加上分割线的高度
	    
	    ViewGroup.LayoutParams params = lvFinanceWindow.getLayoutParams();
	    // More than six rows caps the list at six row heights, 294 px in that example, so the rest
	    // scrolls; six or fewer let the list wrap.
	    if (financeList.size() > 6) {
		    params.height = mTotalItemsHeight * 6;
		    lvFinanceWindow.setLayoutParams(params);
	    } else {
	    	params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    	lvFinanceWindow.setLayoutParams(params);
	    }
		
		// Only the root level opens the popup and dims the background to 0.8; deeper levels reuse
		// the window that is already open.
		if (parentId == null) {
			if (!financeWindow.isShowing()) {
				// 显示popupWindow
				financeWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_business_apply_cost), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.8f);
			}
			
			// 设置标题、背景色
			tvFinanceWindowTitle.setText("选择财务审核项目");
			tvFinanceWindowBack.setVisibility(View.GONE);
			llFinanceWindowCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
		} else {
			// 设置标题、背景色
			tvFinanceWindowTitle.setText(String.valueOf(lastFinance.get(page + "_text")));
			// Deeper levels show the back button and take their title from lastFinance for the
			// current page.
			tvFinanceWindowBack.setVisibility(View.VISIBLE);
			llFinanceWindowCenter.setBackgroundColor(getResources().getColor(R.color.color_bg));
		}
	}
	
	/**
	 * Rows are the maps in financeList; getItem returns the position rather than the map, so
	 * callers index financeList themselves, as the click listener does.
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
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the tag holder, so every field set below must be set on
			// both branches.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_borrow_info_accountant_window, null);
				
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_borrow_info_accountant_window_name);
				holder.imgvLine = (ImageView)convertView.findViewById(R.id.imgv_item_borrow_info_accountant_window_line);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			String text = (String)list.get(position).get("text");
			
			holder.tvName.setText(text);
			
			// 最后一项隐藏Line
			if (position == list.size() - 1) {
				// With three rows, positions 0 and 1 show the line and position 2 hides it; the
				// visible case must be set again because a recycled row may have had the line
				// hidden.
				holder.imgvLine.setVisibility(View.GONE);
			} else {
				holder.imgvLine.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			public TextView tvName = new TextView(getActivity());
			public ImageView imgvLine;
		}
	}
	
	/**
	 * 添加黑色半透明背景
	 * @param alpha
	 */
	public void backgroundAlpha(float alpha)
	{
		// Dims the whole activity window by its alpha: 0.8 when the popup opens, 1 on dismiss.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
	}
	
	// 监听软键盘的弹出隐藏
	@Override
	public void onResume() {
		super.onResume();
		
		// A new listener is made on each resume and removed in onPause, so one listener is
		// attached while the fragment is resumed.
		keyboardListener = new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				Rect r = new Rect();
				getActivity().getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(r);
				// Bottom is the decor view's bottom edge and r.bottom is the bottom of the visible
				// frame; with the keyboard up, 1920 − 1100 gives 820, and with it down the
				// difference is 0.
				int heightDifference = bottom - r.bottom;
				
				// Zero bottoms are skipped. When the keyboard is hidden, focus is asked to move to
				// the last bound row's line image, so the amount field can lose focus and its
				// listener can store the value.
				if(bottom != 0 && oldBottom != 0 && heightDifference <= 0){
					if (imgvLine != null) {
						imgvLine.requestFocus();
					}
				}
			}
		};
		getActivity().getWindow().getDecorView().addOnLayoutChangeListener(keyboardListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the listener added in onResume.
		getActivity().getWindow().getDecorView().removeOnLayoutChangeListener(keyboardListener);
	}
	
	/** 加载最新的预算余额 **/
	private void loadBudgetBalance() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Reads back the item id that the leaf click just stored in child 0 of groupIndex.
		String financeDeptAuditItemId = mMyAdapter.getChild(groupIndex, 0).getFinanceDeptAuditItemId();
		
		params.put("sbdId", detail.getDocumentId());
		params.put("ysxmh", financeDeptAuditItemId);
		params.put("type", "update");
		// Department id and name joined by an underscore, so id 12 and name Office give
		// "12_Office".
		params.put("deptName", detail.getApplyDeptId() + "_" + detail.getApplyDeptName());
		params.put("glbm", detail.getFunctionDeptId());
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_BUSINESS_APPLY_BUDGET_BALANCE, params, new BudgetBalanceResponseListener());
		Netroid.addRequest(request);
	}
	
	/** 网络请求-回调 **/
	private class BudgetBalanceResponseListener extends BasicResponseListener<JSONObject> {
		/** 准备执行 **/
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
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				
				if (success) {
					// GetJSONObject throws JSONException when "data" is missing or is not an
					// object, and the catch below logs it.
					JSONObject data = response.getJSONObject("data");
					if (data != null) {
						String leftOutYs = data.getString("leftOutYs");
						
						// The balance string is stored on the same child that received the audit
						// item, and the list is redrawn to show it.
						mMyAdapter.getChild(groupIndex, 0).setBudgetBalance(leftOutYs);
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
	
		/** 请求错误 **/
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
	 * Shows one group per ApplyItemGroup with its children; ids are plain positions, and
	 * hasStableIds returns true.
	 */
	public class MyAdapter extends BaseExpandableListAdapter {


		private List<ApplyItemGroup> items;
        private LayoutInflater mLayoutInflater;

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
			// The fragment calls this with child index 0 for each group, so every group is
			// expected to have at least one child.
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
            ApplyItemGroup item = getGroup(groupPosition);
            // Only a missing convertView is inflated; the title is set on every call because
            // recycled rows keep their old text.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_apply_item_group, parent, false);
            }
            TextView titleTV = (TextView) convertView.findViewById(R.id.apply_item_tv);
            titleTV.setText(item.getApplyItem());
            
            return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ApplyItemChild item = getChild(groupPosition, childPosition);
				
				// Views are looked up and listeners attached again on every bind, so each recycled
				// row's listeners capture the current groupPosition and childPosition.
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.item_business_apply_item_child, parent, false);
				}
					
					// 明细信息
					TextView applyItemTV = (TextView) convertView.findViewById(R.id.apply_item_tv);
					applyItemTV.setText(item.getApplyItemId() + " " + item.getApplyItemName());				
					
					TextView applyMoneyTV = (TextView) convertView.findViewById(R.id.apply_money_tv);
					// Amounts are shown with two decimals through MoneyUtil.
					applyMoneyTV.setText(MoneyUtil.getMoneyWith2Decimal(item.getApplyMoney()));
					
					TextView summaryItemTv = (TextView) convertView.findViewById(R.id.summary_item_tv);
					summaryItemTv.setText(item.getSummary());
					
					// 附加信息
					TextView budgetBalanceTV = (TextView) convertView.findViewById(R.id.budget_balance_tv);
					budgetBalanceTV.setText(MoneyUtil.getMoneyWith2Decimal(item.getBudgetBalance()));
					
					final TextView financeDeptAuditItemTV = (TextView) convertView.findViewById(R.id.finance_dept_audit_item_tv);
					financeDeptAuditItemTV.setText(item.getFinanceDeptAuditItemName());
					
					final EditText financeDeptAuditMoneyET = (EditText) convertView.findViewById(R.id.finance_dept_audit_money_et);
					financeDeptAuditMoneyET.setText(MoneyUtil.getMoneyWith2Decimal(item.getFinanceDeptAuditMoney()));
					
			        // Overwritten on each child bind, so it ends up pointing at the line image of
			        // whichever row was bound last.
			        imgvLine = (ImageView)convertView.findViewById(R.id.imgv_item_child_line);
					
					financeDeptAuditMoneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	                    
	                    @Override
	                    public void onFocusChange(View v, boolean hasFocus) {
	                            // On focus loss the text is normalized before parsing: empty
	                            // becomes "0", a leading dot gets a 0 in front, a trailing dot
	                            // gets a 0 after, and a lone dot becomes "0".
	                            if (!hasFocus) {
	                            		String result = "";
	                            	
	                            		if ("".equals(String.valueOf(financeDeptAuditMoneyET.getText()))) {
	                            			result = "0";
	                            		} else {
	                            			result = String.valueOf(financeDeptAuditMoneyET.getText());
	                            		}
	                            		
	                            		// For example, ".5" becomes "0.5" and parses to 0.5, "12."
	                            		// becomes "12.0" and parses to 12.0, and "7" is left as it
	                            		// is and parses to 7.0.
	                            		if (result.length() > 1) {
	                            			if (".".equals(result.substring(0, 1))) {
	                            				result = "0" + result;
	                            			}
	                            			
	                            			if (".".equals(result.substring(result.length() - 1, result.length()))) {
	                            				result = result + "0";
	                            			}
	                            		} else {
	                            			if (".".equals(result)) {
	                            				result = "0";
	                            			}
	                            		}
	                                    
	                            		Double money = Double.valueOf(result);
	                                    
	                                    // The field is rewritten with Double's string form, so
	                                    // "12.50" shows as 12.5 once focus leaves.
	                                    financeDeptAuditMoneyET.setText(String.valueOf(money));
	                                    
	                                    // The parsed amount is stored on the child, then the total
	                                    // is recomputed from every group's first child.
	                                    ApplyItemChild apply = BusinessApplyCostFragment.this.mMyAdapter.getChild(groupPosition, childPosition);
	                                    apply.setFinanceDeptAuditMoney(money);
	                                    
	                                    changeMoneyAmount();
	                            } else {
	                            		// On gaining focus the cursor moves to the end of the
	                            		// text, after the fourth character of 12.5, and is made
	                            		// visible.
	                            		financeDeptAuditMoneyET.requestFocus();
	                            		financeDeptAuditMoneyET.setSelection(String.valueOf(financeDeptAuditMoneyET.getText()).length());
	                            		financeDeptAuditMoneyET.setCursorVisible(true);
	                            }
	                    }
					});
					
					financeDeptAuditItemTV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							// Starts a fresh drill-down for this group: root parent, page 0, and a
							// new path map whose page 0 entry is null so the back button can
							// return to the root.
							groupIndex = groupPosition;
							parentId = null;
							
							page = 0;
							
							lastFinance = new HashMap<String, String>();
							lastFinance.put(String.valueOf(page), parentId);
							
							loadFinanceData();
						}
					});
					
					/* 核对之后可关联编辑 */
					if (isEdit == 1) {
						// 财务审核项目和金额可编辑
						financeDeptAuditItemTV.setEnabled(true);
						financeDeptAuditMoneyET.setEnabled(true);
					} else {
						// 删除箭头
						financeDeptAuditItemTV.setCompoundDrawables(null, null, null, null);
						
						financeDeptAuditItemTV.setEnabled(false);
						financeDeptAuditMoneyET.setEnabled(false);
						// TYPE_NULL also keeps the soft keyboard from opening for the disabled
						// amount field.
						financeDeptAuditMoneyET.setInputType(InputType.TYPE_NULL);
					}
	
				return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		private class ChildHolder {
			TextView applyItemTV; // 申请项目代码 项目名称
			TextView applyMoneyTV; // 金额
			TextView summaryItemTv; // 摘要 申请事由
			
			TextView budgetBalanceTV; // 预算余额
			TextView financeDeptAuditItemTV; // 财务审核项目代码 项目名称
			EditText financeDeptAuditMoneyET; // 金额
		}

		private class GroupHolder {
			TextView titleTV;
		}
	}
	
	// 改变申请总计
	private void changeMoneyAmount() {
		// Sums the audited amount of the first child of every group; 100.0 and 25.5 give 125.5,
		// written through string concatenation of the double.
		double moneyAmount = 0;
		for (int i = 0; i < mMyAdapter.getGroupCount(); i++) {
			ApplyItemChild apply = mMyAdapter.getChild(i, 0);
			moneyAmount += apply.getFinanceDeptAuditMoney();
		}
		
		// The total field lives in the view of the first fragment the fragment manager holds, so
		// that fragment must be added and have a view before any amount is edited.
		TextView moneyAmountTV = (TextView)getFragmentManager().getFragments().get(0).getView().findViewById(R.id.money_amount_tv);
		moneyAmountTV.setText(moneyAmount + "");
	}
}
