/*
 * Shows one device document for approval and lets the user act on it. The base activity posts the
 * params from getLoadConfig, and onLoadFinish then builds the views and the back-node popup and
 * fills deviceDetail, processList, recordList and backNodes from the response's "data" object.
 * Both tabs receive the same deviceDetail through one argument bundle. Every approval button goes
 * through submit, which posts the opinion text and an action code. JsonResponseListener shows a
 * progress dialog and closes the screen with RESULT_OK when the server reports success with a true
 * flag.
 */
package com.sydanix.mobilehrp.ui.approve.device;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.bean.approve.device.DeviceDetail;
import com.sydanix.mobilehrp.bean.approve.device.DeviceItem;
import com.sydanix.mobilehrp.bean.approve.wasting.BackNode;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备单据审批详情页
 */
public class DeviceDetailActivity extends LoadingBaseActivity {
	/**
	 * Key under which deviceDetail is put in the argument bundle shared by both tabs.
	 */
	public static final String DEVICE_DETAIL = "deviceDetail";

	/**
	 * Created empty in onPreLoad and filled by initData after the tab bundle already refers to it.
	 */
	private DeviceDetail deviceDetail;
	private SmartTabLayout mSmartTabLayout;
	private ViewPager viewPager;
	private FragmentPagerItemAdapter adapter;
	private LayoutInflater mInflater;
	private LayoutInflater mLayoutInflater;
	private PopupWindow backWindow;
	private ArrayList<ProcessInfo> processList;
	private ArrayList<RecordInfo> recordList;
	/**
	 * BackNodeAdapter holds this same list, so nodes added by initData after the adapter is built
	 * become the popup's rows.
	 */
	private List<BackNode> backNodes;
	private BackNodeAdapter backNodeAdapter;
	/**
	 * Popup width in pixels: twelve thirteenths of the screen width, set in initBackWindow.
	 */
	private int width;
	private ListView backNodeLV;
	private Button passBTN;
	private Button stopBTN;
	private Button nextPageBTN;
	private Button prePageBTN;
	private LinearLayout approveBottomLL1;
	private LinearLayout approveBottomLL2;
	private LinearLayout approveBottomLL3;
	private LinearLayout backToLastLL;
	private LinearLayout backToAnyLL;
	private ProgressDialog progressDialog;
	/**
	 * Taken from the intent, defaulting to STATUS_TODO. It picks the load params, which bottom bar
	 * shows on the second tab, and whether back nodes are parsed.
	 */
	private int status;
	private String taskId;
	/**
	 * taskName of the node last picked in the back-node popup; submit sends it as turnNode for
	 * action 2.
	 */
	private String backNode;

	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params=new HashMap<>();
		params.put("firstTask",1);//状态值
		if(status==DocumentsListActivity.STATUS_TODO){//0 = 待办列表，1 = 已办列表
            params.put("isDbl", 1);
            params.put("taskId", taskId);
            params.put("mode", "todo");
		}else if(status==DocumentsListActivity.STATUS_DONE){
            params.put("flag", 1);
            params.put("taskId", taskId);
            params.put("mode", "done");
		}

		params.put("hrpId", LoginMessage.getUserId());//用户id
		params.put("hrpPwd", LoginMessage.getUserPwd());//用户密码
		params.put("hrpUnitId", LoginMessage.getUserUnitId());//用户所属单位orgid
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());//用户所属单位orgid
		return new LoadConfig(getString(R.string.model_device_detail),"", AppConfig.NetWork.URI_DEVICE_DETAIL, params);
	}

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		deviceDetail = new DeviceDetail();
        Intent intent = getIntent();
		status = intent.getIntExtra("status", DocumentsListActivity.STATUS_TODO);
        taskId = intent.getStringExtra("taskId");
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) {
		// The layout is set only once loading has finished, so every findViewById in initView
		// depends on running after this line.
		setContentView(R.layout.activity_device_detail);
		setLeftTitle(R.string.model_device_detail);
		setOnHeaderRightClickListener(R.mipmap.ic_approve_process, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), DocumentsProcessActivity.class);
				intent.putExtra("processList", processList);
				intent.putExtra("recordList", recordList);
				startActivity(intent);
			}
		});

		// initView and initBackWindow run only when success is true. They create the lists and the
		// popup adapter, which initData then fills. On failure only the server's msg is toasted,
		// and these fields stay unset.
		try {
			Boolean success = response.getBoolean("success");
			String msg = response.getString("msg");
			if (success) {
				initView();
				initBackWindow();
				initData(response.getJSONObject("data"));
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mInflater = this.getLayoutInflater();
		processList = new ArrayList<ProcessInfo>();
		recordList = new ArrayList<RecordInfo>();
		backNodes = new ArrayList<BackNode>();
		mLayoutInflater = LayoutInflater.from(this);
		mSmartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
		passBTN = (Button) findViewById(R.id.pass_btn);
		stopBTN = (Button) findViewById(R.id.stop_btn);
		approveBottomLL1 = (LinearLayout) findViewById(R.id.approve_bottom_ll_1);
		approveBottomLL2 = (LinearLayout) findViewById(R.id.approve_bottom_ll_2);
		approveBottomLL3 = (LinearLayout) findViewById(R.id.approve_bottom_ll_3);
		nextPageBTN = (Button) findViewById(R.id.next_page_btn);
		prePageBTN = (Button) findViewById(R.id.pre_page_btn);
		backToLastLL = (LinearLayout) findViewById(R.id.back_to_last_ll);
		backToAnyLL = (LinearLayout) findViewById(R.id.back_to_any_ll);
		progressDialog = new ProgressDialog(this);
		progressDialog.setRoundDialog();

		// An open popup is dismissed before it is shown again centred over detail_ll. The window
		// is dimmed to 0.8 here, and the popup's dismiss listener sets it back to 1.
		backToAnyLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backWindow.isShowing()) {
					backWindow.dismiss();
				}
				backWindow.showAtLocation((View) findViewById(R.id.detail_ll),
						Gravity.CENTER, 0, 0);

				// 使背景变暗
				backgroundAlpha(0.8f);
			}
		});

		backToLastLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//退回上一节点
				submit(1);
			}
		});


		// Every tab header is inflated from the same custom layout instead of the default text
		// tab.
		mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
			@Override
			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
				return mLayoutInflater.inflate(R.layout.item_default_img_smart_tab,
						container, false);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Both pages get the same bundle, so the base-info and approve-info fragments read the one
		// deviceDetail.
		FragmentPagerItems pages = new FragmentPagerItems(this);
		Bundle bundle = new Bundle();
		bundle.putSerializable(DEVICE_DETAIL, deviceDetail);
		pages.add(FragmentPagerItem
				.of(getString(R.string.lab_base_info), DeviceBaseInfoFragment.class, bundle));
		pages.add(FragmentPagerItem
				.of(getString(R.string.lab_approve_info), DeviceApproveItemFragment.class, bundle));

		adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(), pages);

		viewPager.setAdapter(adapter);

		mSmartTabLayout.setViewPager(viewPager);

		stopBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//停止
				submit(0);
			}
		});

		passBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//同意
				submit(3);

			}
		});

		// Next and previous jump straight to page 1 and page 0, the only two pages.
		nextPageBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		prePageBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		//切换页面监听
		mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == 0) {
					approveBottomLL1.setVisibility(View.VISIBLE);
					approveBottomLL2.setVisibility(View.GONE);
					approveBottomLL3.setVisibility(View.GONE);
				} else {
					approveBottomLL1.setVisibility(View.GONE);

					if (status == DocumentsListActivity.STATUS_TODO) {
						approveBottomLL2.setVisibility(View.VISIBLE);
						approveBottomLL3.setVisibility(View.GONE);
					} else {
						approveBottomLL2.setVisibility(View.GONE);
						approveBottomLL3.setVisibility(View.VISIBLE);
					}

				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Copies the JSON into deviceDetail and the lists. A missing key throws, which stops parsing
	 * at that point and shows a request-fail toast. Anything parsed before the failure stays
	 * filled in.
	 */
	private void initData(JSONObject data) {
		try {
			deviceDetail.setStatus(status);

			JSONObject payBean = data.getJSONObject("payBean");
			deviceDetail.setPayGuid(data.getString("pay_guid"));
			if (payBean != null) {
				deviceDetail.setApplyNum(payBean.getString("pay_code"));
				deviceDetail.setDocumentMaker(payBean.getString("zhibiao_username"));
				deviceDetail.setApplyDept(payBean.getString("zhibiao_deptname"));
				deviceDetail.setApplyReason(null);
				deviceDetail.setApplyTime(payBean.getString("pay_time"));
				deviceDetail.setHandler(payBean.getString("zhibiao_username"));
				deviceDetail.setIncomeOrg(payBean.getString("provider_name"));
				deviceDetail.setPayMoneyCapital(payBean.getString("pay_priceStr"));
				// pay_price is read as a number for the lowercase amount; pay_priceStr is kept as
				// text for the capital amount.
				deviceDetail.setPayMoneyLowercase(payBean.getDouble("pay_price"));
				deviceDetail.setTaskId(taskId);
			}

			JSONArray secondSortList = data.getJSONArray("secondSortList");

			// One DeviceItem per secondSortList entry, holding its class name and four money
			// amounts.
			List<DeviceItem> items = new ArrayList<DeviceItem>();
			for (int i = 0; i < secondSortList.length(); i++) {
				DeviceItem item = new DeviceItem();
				JSONObject itemData = secondSortList.getJSONObject(i);
				item.setAdvanceMoney(itemData.getDouble("pay_yuxian_price"));
				item.setDeductionMoney(itemData.getDouble("koukuan_price"));
				item.setIncidentalMoney(itemData.getDouble("pay_qita_price"));
				item.setInStorageMoney(itemData.getDouble("pay_luku_price"));
				item.setItemName(itemData.getString("class_name"));
				items.add(item);
			}
			deviceDetail.setItems(items);

			// processList gets completed auditors first, marked passed, then pending assignees,
			// marked not passed, so the order is history followed by remaining steps.
			JSONArray auditHists1Array = data.getJSONArray("auditHists1");
			for (int i = 0; i < auditHists1Array.length(); i++) {
				JSONObject auditHists1Item = auditHists1Array.getJSONObject(i);
				ProcessInfo info = new ProcessInfo();
				info.setUserName(auditHists1Item.getString("USER_NAME"));
				info.setNum(auditHists1Item.getString("num"));
				info.setPassed(true);
				processList.add(info);
			}

			JSONArray assigneList = data.getJSONArray("assigneList");
			for (int i = 0; i < assigneList.length(); i++) {
				JSONObject assigneItem = assigneList.getJSONObject(i);
				ProcessInfo info = new ProcessInfo();
				info.setUserName(assigneItem.getString("assignee"));
				info.setNum(assigneItem.getString("num"));
				info.setPassed(false);
				processList.add(info);
			}

			// recordList holds one opinion entry per past audit step, passed to
			// DocumentsProcessActivity by the header button.
			JSONArray auditHists = data.getJSONArray("auditHists");
			for (int i = 0; i < auditHists.length(); i++) {
				JSONObject auditHistsItem = auditHists.getJSONObject(i);
				RecordInfo info = new RecordInfo();
				info.setUserName(auditHistsItem.getString("USER_NAME"));
				info.setOpinion(auditHistsItem.getString("OPINION"));
				info.setResult(auditHistsItem.getString("OPINION_RESULT"));
				info.setTime(auditHistsItem.getString("OPINION_TIME"));
				info.setTaskName(auditHistsItem.getString("OPINION_TASKNAME"));
				recordList.add(info);
			}


			if (status == DocumentsListActivity.STATUS_TODO) {
				JSONArray taskList = data.getJSONArray("taskList");
				for (int i = 0; i < taskList.length(); i++) {
					JSONObject taskItem = taskList.getJSONObject(i);
					BackNode node = new BackNode();
					node.setTaskName(taskItem.getString("TASK_NAME"));
					node.setDisplayName(taskItem.getString("DISPLAY_NAME"));
					backNodes.add(node);

				}
			}


		} catch (JSONException e) {
			ToastUtil.toast(this, R.string.warn_request_fail);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the popup whose list is bound to backNodes. A tap on a row returns the document to
	 * that node through submit(2).
	 */
	private void initBackWindow() {
		View view = mInflater.inflate(R.layout.wasting_info_back_window, null);
		backNodeLV = (ListView) view.findViewById(R.id.lv_wasting_info_back_window);
		backNodeAdapter = new BackNodeAdapter(backNodes);
		backNodeLV.setAdapter(backNodeAdapter);

		DisplayMetrics metrics = new DisplayMetrics();
		DeviceDetailActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Integer arithmetic truncates the result. For example, a 1080-pixel screen gives 1080*12
		// = 12960, and 12960/13 = 996 pixels.
		width = (metrics.widthPixels * 12) / 13;

		// The last argument makes the popup focusable; its height wraps the list.
		backWindow = new PopupWindow(view,
				width,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		backWindow.setBackgroundDrawable(new BitmapDrawable());
		backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {

				//setting背景颜色变亮
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * Action codes are 0 stop, 1 back to previous node, 2 back to the node in backNode, and 3
	 * agree. Each code sets buttonId and action, and code 1 also sends param -1. The opinion is
	 * read from approve_opinion_et inside page 0's view. If that fragment is null, only orgNo is
	 * sent.
	 */
	private void submit(int action) {
		Map<String, Object> params = new HashMap<String, Object>();
		Fragment fragment = adapter.getPage(0);
		if (fragment != null) {
			EditText approveOpinionET = (EditText) fragment.getView().findViewById
					(R.id.approve_opinion_et);
			// An empty opinion is sent as a single space, so "" becomes " ", while any other text
			// is sent unchanged.
			String opinionContent = "".equals(String.valueOf(approveOpinionET.getText()))? " ":
					String.valueOf(approveOpinionET.getText());
			params.put("opinionContent", opinionContent);
			params.put("taskId", taskId);
			params.put("ifEnd", deviceDetail.getIfEnd());
			if (action == 0) {
				params.put("buttonId", "stop");// stop终止，disagree退回（需另外提供param），agree同意：提交成功
				params.put("action", "0");// 0终止1退回上一节点2退回项目节点3同意下一节点
			} else if (action == 1) {
				params.put("buttonId", "disagree");
				params.put("param", "-1");// 默认或索引
				params.put("action", "1");
			} else if (action == 2) {
				params.put("buttonId", "disagree");
				params.put("turnNode", backNode);// 退回的目标节点
				params.put("action", "2");// 0终止1退回上一节点2退回项目节点3同意下一节点
			} else if (action == 3) {
				params.put("buttonId", "agree");// stop终止，disagree退回（需另外提供param），agree同意：提交成功
				params.put("action", "3");// 0终止1退回上一节点2退回项目节点3同意下一节点
			}
			params.put("hrpId", LoginMessage.getUserId());//用户id
			params.put("hrpPwd", LoginMessage.getUserPwd());//用户密码
			params.put("hrpUnitId", LoginMessage.getUserUnitId());//用户所属单位orgid
			params.put("authDate", getDate());
		}
		// orgNo is added outside the fragment check, so it is sent in every case.
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_DEVICE_HANDLE, params,
				new JsonResponseListener()));
	}

	/**
	 * Dims or restores the whole activity window. The callers use 0.8 while the popup is open and
	 * 1 once it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView nameTV;
	}

	private class BackNodeAdapter extends BaseAdapter {

		private List<BackNode> items;

		public BackNodeAdapter(List<BackNode> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public BackNode getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is stored under the R.id.holder tag, and the bound BackNode under R.id.data.
		 * The data tag is reset on every bind, so the one click listener attached when a row is
		 * first inflated always reads the node currently shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_wasting_info_back_window, null);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.tv_item_wasting_info_back_window_name);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The tapped node's taskName becomes backNode before submit(2) reads it.
						BackNode node = (BackNode) v.getTag(R.id.data);
						backNode = node.getTaskName();
						submit(2);

					}
				});
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}

			BackNode item = items.get(position);
			holder.nameTV.setText(item.getDisplayName());
			convertView.setTag(R.id.data, item);
			return convertView;
		}
	}

	/**
	 * Handles the submit response. It brackets the request with the progress dialog and leaves the
	 * page only on a confirmed result.
	 */
	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			progressDialog.setMessage(R.string.loading_processing);
			progressDialog.startDialog();
		}

		/**
		 * The screen finishes with RESULT_OK only when both success and data.flag are true. With
		 * success true and flag false nothing visible happens, and with success false the msg is
		 * toasted.
		 */
		@Override
		public void onSuccess(JSONObject response) {
			logger.debug("response==" + response.toString());
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					if (flag) {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					Toast.makeText(DeviceDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			logger.debug("error==" + error);
			// A timeout asks the user to check the network; every other error, server or not,
			// shows the same request-fail message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(DeviceDetailActivity.this,
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(DeviceDetailActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(DeviceDetailActivity.this,
						R.string.warn_request_fail);
			}
		}

		/**
		 * Closes the dialog opened in onPreExecute.
		 */
		@Override
		public void onFinish() {
			progressDialog.stopDialog();
		}


	}

}
