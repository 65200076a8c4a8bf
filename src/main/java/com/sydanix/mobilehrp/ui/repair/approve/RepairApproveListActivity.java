package com.sydanix.mobilehrp.ui.repair.approve;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyAddGdzcChooseDeptActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairApproveListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Shown only while the role request or a void request is in flight, from their listeners'
	 * onPreExecute to onFinish.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Role entries, each a map with "code" and "name" keys, built from the role response; entry 0
	 * becomes the default role and the first radio button.
	 */
	private ArrayList<Map<String, String>> menuList;
	private RadioButton rbTodo, rbDone;
	private RadioGroup mRg;
	private LinearLayout llMenu;
	private ListView lvMenu;
	/**
	 * Both lists call this activity back through XListView.IXListViewListener, so onRefresh and
	 * onLoadMore must use type to tell which list pulled.
	 */
	private XListView lvTodo, lvDone;

	private TodoAdapter todoAdapter;
	/**
	 * Replaced by a new list on each refresh of the pending page. The adapter holds this same list
	 * object, so rows appended on load-more appear after notifyDataSetChanged.
	 */
	private ArrayList<Detail> todoList;

	private DoneAdapter doneAdapter;
	private ArrayList<Detail> doneList;

	private ViewPager vp;
	private List<View> viewList;
	private LoadingView mLoadingViewTodo, mLoadingViewDone;
	/**
	 * One-shot chaining flags. isDoneFirst is read by the pending listener: when true, it clears
	 * the flag and refreshes the handled list. isTodoFirst does the same in the other direction.
	 * The start values make the first pending load pull in the handled list as well.
	 */
	private Boolean isTodoFirst = false, isDoneFirst = true;
	private AlertDialog searchDialog;

	private EditText etName, etDept, etId, etCode;

	private PopupWindow myMenu;
	private ImageView imgvCursor;
	/**
	 * bmpw is half the screen width; one is the distance the tab cursor slides between the two
	 * pages.
	 */
	private int bmpw = 0, one;

	/**
	 * roldId is sent as verifyRoleId, and only by pending-list requests. The undo* filters go with
	 * the pending list and the done* filters with the handled list, and the search dialog fills
	 * both sets. priceBegin and priceEnd are sent as the price bounds with whatever value they
	 * hold.
	 */
	private String role, roldId = "", undoZicmc = "", doneZicmc = "",
			undoShiydept = "", doneShiydept = "", priceBegin = "",
			priceEnd = "", undoId = "", doneId = "", undoCode = "",
			doneCode = "";
	/**
	 * size is the page length sent as pageLimit. page is the page being requested. todoPage and
	 * donePage keep each list's own page and are reset to 1 by that list's refresh.
	 */
	private int type = 1, size = 5, index = 0, page, todoPage, donePage;
	/**
	 * Either "refresh" or "loadmore". It is set by the latest onRefresh or onLoadMore and read by
	 * whichever list listener answers: "refresh" builds a new adapter, and anything else notifies
	 * the existing one.
	 */
	private String mode;
	/**
	 * Converts each response's "root" JSON array into an ArrayList of Detail.
	 */
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_approve_list);
		setLeftTitle(R.string.title_activity_repair_approve);
		// Order matters: init finds the pager and cursor views that initViewPager uses, and
		// initSearch builds the searchDialog that the header search button opens.
		init();
		initSearch();
		initViewPager();

		// Interface type 2 needs the role list before the pending list can be asked for; the role
		// listener triggers the first refresh itself.
		if (LoginMessage.getOrgInterfaceType() == 2) {
			initData();
		} else {
			onRefresh();
		}

	}

	private void init() {
		loadingDialog = new LoadingDialog(this);
		rbTodo = (RadioButton) findViewById(R.id.rb_repair_approve_todo);
		rbDone = (RadioButton) findViewById(R.id.rb_repair_approve_done);
		mRg = (RadioGroup) findViewById(R.id.rg_repair_approve_list);
		llMenu = (LinearLayout) findViewById(R.id.ll_repair_approve_list_menu);

		vp = (ViewPager) findViewById(R.id.vp_repair_approve);
		imgvCursor = (ImageView) findViewById(R.id.imgview_repair_approve_cursor);

		// The tab buttons only move the pager; onPageSelected then checks the button and updates
		// type.
		rbTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				vp.setCurrentItem(0);
			}
		});

		rbDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				vp.setCurrentItem(1);
			}
		});

		// The search dialog is dismissed first if it is showing, then shown, so a repeat tap
		// re-shows the same dialog instead of stacking another.
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (searchDialog.isShowing()) {
							searchDialog.dismiss();
						}
						searchDialog.show();
					}
				});
		// Page 0, the pending page, is shown first, so the menu row starts visible.
		showMenu();
	}

	/**
	 * The menu row is visible only on the pending page; onPageSelected shows and hides it.
	 */
	private void showMenu() {
		llMenu.setVisibility(View.VISIBLE);
	}

	private void unShowMenu() {
		llMenu.setVisibility(View.GONE);
	}

	/**
	 * vp初始化
	 */
	private void initViewPager() {
		// View order fixes the page indices: 0 is the pending page and 1 the handled page,
		// matching type 1 and 2 and the setCurrentItem calls.
		viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View viewTodo = inflater.inflate(R.layout.repair_approve_todo, null);
		View viewDone = inflater.inflate(R.layout.repair_approve_done, null);
		viewList.add(viewTodo);
		viewList.add(viewDone);

		// 初始化游标位置
		initCursorPos();
		// 初始化ViewPager
		todo(viewTodo);
		done(viewDone);

		vp.setAdapter(new MyPagerAdapter(viewList));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The slide starts from the page recorded in index. For example, moving from 0 to
				// 1 on a 1080-pixel screen slides the cursor from 0 to 540 pixels. Switching type
				// here makes pull-refresh, retry taps and search act on the visible page.
				Animation animation = null;
				switch (arg0) {
				case 0:
					rbTodo.setChecked(true);
					if (index == 1) {

						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					type = 1;
					showMenu();
					break;
				case 1:
					rbDone.setChecked(true);
					if (index == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
					}
					type = 2;
					unShowMenu();
					break;
				}
				// Remembered so the next selection knows which way to slide.
				index = arg0;
				// setFillAfter keeps the cursor at its end position after the 300 ms slide,
				// instead of snapping back.
				animation.setFillAfter(true);
				animation.setDuration(300);
				imgvCursor.startAnimation(animation);
			}
		});
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearch() {
		// Built once and reused; the EditText fields keep their text between openings.
		View view = getLayoutInflater().inflate(
				R.layout.pop_repair_approve_list_search, null);
		searchDialog = new AlertDialog.Builder(this).create();
		searchDialog.setView(view);
		etName = (EditText) view
				.findViewById(R.id.et_pop_repair_approve_list_search_name);
		etDept = (EditText) view
				.findViewById(R.id.et_pop_repair_approve_list_search_dept);
		etId = (EditText) view
				.findViewById(R.id.et_pop_repair_approve_list_search_id);
		etCode = (EditText) view
				.findViewById(R.id.et_pop_repair_approve_list_search_code);
		TextView tvReset = (TextView) view
				.findViewById(R.id.tv_pop_repair_approve_list_search_reset);
		TextView tvCommit = (TextView) view
				.findViewById(R.id.tv_pop_repair_approve_list_search_commit);

		// The department field opens a chooser with request code 0; onActivityResult writes back
		// the "result" extra when the chooser returns result code 1.
		etDept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RepairApproveListActivity.this,
						RepairApplyAddGdzcChooseDeptActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Reset only clears the fields; the filters sent to the server change only when the commit
		// button copies them.
		tvReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				etName.setText("");
				etDept.setText("");
				etId.setText("");
				etCode.setText("");
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchDialog.dismiss();
				// The same entered values are copied into both the pending and handled filter
				// sets, so both pages are searched alike.
				undoZicmc = String.valueOf(etName.getText());
				undoShiydept = String.valueOf(etDept.getText());
				undoId = String.valueOf(etId.getText());
				undoCode = String.valueOf(etCode.getText());
				doneZicmc = String.valueOf(etName.getText());
				doneShiydept = String.valueOf(etDept.getText());
				doneId = String.valueOf(etId.getText());
				doneCode = String.valueOf(etCode.getText());
				// The visible list is refreshed first and its listener refreshes the other. For
				// example, with type 2, isTodoFirst is true: onRefresh loads the handled list, and
				// its onFinish then sets type to 1, refreshes the pending list and restores type
				// from the pager.
				if (type == 1) {
					isTodoFirst = false;
					isDoneFirst = true;
				} else {
					isTodoFirst = true;
					isDoneFirst = false;
				}

				// Both placeholders go to the loading state because both lists are about to
				// reload.
				lvTodo.setVisibility(View.GONE);
				mLoadingViewTodo.setVisibility(View.VISIBLE);
				mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOADING);

				lvDone.setVisibility(View.GONE);
				mLoadingViewDone.setVisibility(View.VISIBLE);
				mLoadingViewDone.setLoadingState(LoadingView.STATE_LOADING);

				onRefresh();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// menuList is created here, before the request, because the role listener and dealMenuStr
		// append to it.
		menuList = new ArrayList<Map<String, String>>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_REPAIR_APPROVE_MENU_LIST, params,
				new menuListResponseListener()));
	}

	/**
	 * 此方法处理通过,拼接的角色列表String
	 * 
	 * @param str
	 */
	private void dealMenuStr(String str) {
		// Requires str to contain a comma. It splits at the first comma and recurses on the rest
		// until no comma remains. For example, "04,11,13" adds "04", recurses on "11,13", adds
		// "11", then adds "13" as the last piece.
		String st = str.substring(0, str.indexOf(","));
		String ss = str.substring(str.indexOf(",") + 1, str.length());
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", st);
		map.put("name", menuCodeToName(st));
		menuList.add(map);
		if (!ss.contains(",")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("code", ss);
			map1.put("name", menuCodeToName(ss));
			menuList.add(map1);
		} else {
			dealMenuStr(ss);
		}
	}

	/**
	 * 角色代码和中文转换
	 * 
	 * @param code
	 * @return 角色名称
	 */
	private String menuCodeToName(String code) {
		// Codes not listed keep the default name; the result becomes the radio button text.
		String name = "未知角色";
		switch (code) {
		case "04":
			name = "维修组长";
			break;
		case "11":
			name = "分管科长";
			break;
		case "12":
			name = "财务科长";
			break;
		case "13":
			name = "分管院长";
			break;
		case "14":
			name = "院长";
			break;
		case "15":
			name = "院务会";
			break;
		case "16":
			name = "护士长";
			break;
		case "44":
			name = "副科长";
			break;
		case "46":
			name = "科长+护士长";
			break;
		case "95":
			name = "固定资产采购";
			break;
		case "96":
			name = "片区负责人";
			break;
		case "97":
			name = "科主任";
			break;

		case "99":
			name = "部门";
			break;
		}
		return name;
	}

	/**
	 * 设置添加屏幕背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha runs from 0, fully transparent, to 1, opaque, per
		// WindowManager.LayoutParams.alpha.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 初始化游标位置
	 */
	private void initCursorPos() {
		// The cursor spans half the display. For a 1080-pixel-wide display, bmpw and one are both
		// 540.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		bmpw = dm.widthPixels / 2;
		Matrix matrix = new Matrix();
		imgvCursor.setImageMatrix(matrix);
		one = bmpw;
	}

	/**
	 * 待办
	 * 
	 * @param view
	 */
	private void todo(View view) {
		// The view with android.R.id.empty is the list's empty view. Tapping it in the fail or
		// empty state calls onRefresh, which reloads whichever list type currently names.
		mLoadingViewTodo = (LoadingView) view.findViewById(android.R.id.empty);
		mLoadingViewTodo.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingViewTodo.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		lvTodo = (XListView) view.findViewById(R.id.lv_repair_approve_todo);
		// Pull-to-refresh and load-more of this list go to this activity's onRefresh and
		// onLoadMore.
		lvTodo.setPullRefreshEnable(true);
		lvTodo.setPullLoadEnable(true);
		lvTodo.setEmptyView(mLoadingViewTodo);
		lvTodo.setXListViewListener(this);
		lvTodo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (todoList.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(RepairApproveListActivity.this,
							RepairApproveActivity.class);
					intent.putExtra("waixiuGuid",
							todoList.get(arg2 - 1).getWaixiu_guid());
					intent.putExtra("repairGuid",
							todoList.get(arg2 - 1).getRepair_guid());
					// Request code 0. If the approval screen returns result code 2,
					// onActivityResult reloads the list.
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * 已办
	 * 
	 * @param view
	 */
	private void done(View view) {
		mLoadingViewDone = (LoadingView) view.findViewById(android.R.id.empty);
		mLoadingViewDone.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingViewDone.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		lvDone = (XListView) view.findViewById(R.id.lv_repair_approve_done);
		lvDone.setPullRefreshEnable(true);
		lvDone.setPullLoadEnable(true);
		lvDone.setEmptyView(mLoadingViewDone);
		lvDone.setXListViewListener(this);
		lvDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same one-row offset as the pending list. startActivity is used, so nothing comes
				// back from the detail screen.
				if (doneList.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(RepairApproveListActivity.this,
							RepairDetailActivity.class);
					intent.putExtra("repairGuid",
							doneList.get(arg2 - 1).getRepair_guid());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 作废单据确认框
	 * 
	 * @param position
	 */
	public void deleteDialog(final int position) {
		// position indexes doneAdapter, whose list is doneList. The bill is read now, so the
		// request uses the guids of the row that was tapped.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		final Detail bill = doneAdapter.getItem(position);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage("该单据是否作废？");
		dialogBuilder.setTitle("提示！");
		dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String repairGuid = bill.getRepair_guid();
				String waixiuGuid = bill.getWaixiu_guid();

				// The two branches send the same fields. The second adds context and codeBlockName
				// and goes to URI_CODE_BLOCK instead of the dedicated void URI.
				if (LoginMessage.getOrgInterfaceType() == 2) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("isApprove", "3");
					params.put("repairGuid", repairGuid);
					params.put("waixiuGuid", waixiuGuid);
					params.put("hrpId", LoginMessage.getUserId());
					params.put("hrpPwd", LoginMessage.getUserPwd());
					params.put("hrpUnitId", LoginMessage.getUserUnitId());
					params.put("authDate", getDate());
					params.put("orgNo", LoginMessage.getOrgNo());
					Netroid.addRequest(new JsonObjectPostRequest(
							AppConfig.NetWork.URI_REPAIR_APPROVE_DONE_DELETE,
							params, new doneDeleteResponseListener(position)));
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("isApprove", "3");
					params.put("repairGuid", repairGuid);
					params.put("waixiuGuid", waixiuGuid);
					params.put("hrpId", LoginMessage.getUserId());
					params.put("hrpPwd", LoginMessage.getUserPwd());
					params.put("hrpUnitId", LoginMessage.getUserUnitId());
					params.put("authDate", getDate());
					params.put("orgNo", LoginMessage.getOrgNo());
					params.put("context", "ygt");
					params.put("codeBlockName", "repair_cancelMore");
					// The "params" entry is the JSON text of every entry put so far, including
					// context and codeBlockName, nested inside the same form.
					params.put("params", new JSONObject(params).toString());
					Netroid.addRequest(new JsonObjectPostRequest(
							AppConfig.NetWork.URI_CODE_BLOCK, params,
							new doneDeleteResponseListener(position)));
				}

				// The dialog closes as soon as the request is queued; the listener's loadingDialog
				// covers the wait.
				dialog.dismiss();

			}
		});
		dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1, so pageStart is (1 - 1) * 5 = 0. The list is replaced
		// and the page counter reset so later load-more calls continue from here.
		page = 1;
		mode = "refresh";
		if (type == 1) {
			todoList = new ArrayList<Detail>();
			todoPage = 1;
			Map<String, Object> params = new HashMap<String, Object>();
			// Only the pending list is filtered by the selected role.
			params.put("verifyRoleId", roldId);
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", undoZicmc);
			params.put("deptId2", undoShiydept);
			params.put("beginWaixiuPrice", priceBegin);
			params.put("endWaixiuPrice", priceEnd);
			params.put("beginRepairCode", undoId);
			params.put("zicbh", undoCode);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			if (LoginMessage.getOrgInterfaceType() == 2) {
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_REPAIR_APPROVE_TODO, params,
						new todoDocumentsListResponseListener()));
			} else {
				// The code-block form repeats every field as JSON text under "params", as in
				// deleteDialog.
				params.put("context", "ygt");
				params.put("codeBlockName", "repair_verify_daiban_listJson");
				params.put("params", new JSONObject(params).toString());
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_CODE_BLOCK, params,
						new todoDocumentsListResponseListener()));
			}
		} else {
			// The handled list is built like the pending one but without verifyRoleId, and it uses
			// the done* filters.
			doneList = new ArrayList<Detail>();
			donePage = 1;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", doneZicmc);
			params.put("deptId2", doneShiydept);
			params.put("beginWaixiuPrice", priceBegin);
			params.put("endWaixiuPrice", priceEnd);
			params.put("beginRepairCode", doneId);
			params.put("zicbh", doneCode);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			if (LoginMessage.getOrgInterfaceType() == 2) {
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_REPAIR_APPROVE_DONE, params,
						new doneDocumentsListResponseListener()));
			} else {
				params.put("context", "ygt");
				params.put("codeBlockName", "repair_verify_yiban_listJson");
				params.put("params", new JSONObject(params).toString());
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_CODE_BLOCK, params,
						new doneDocumentsListResponseListener()));
			}

		}
	}

	@Override
	public void onLoadMore() {
		page = (type == 1) ? ++todoPage : ++donePage;
		mode = "loadmore";
		if (type == 1) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Same fields as onRefresh, so a later page keeps the role and search filters of the
			// first.
			params.put("verifyRoleId", roldId);
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", undoZicmc);
			params.put("deptId2", undoShiydept);
			params.put("beginWaixiuPrice", priceBegin);
			params.put("endWaixiuPrice", priceEnd);
			params.put("beginRepairCode", undoId);
			params.put("zicbh", undoCode);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			if (LoginMessage.getOrgInterfaceType() == 2) {
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_REPAIR_APPROVE_TODO, params,
						new todoDocumentsListResponseListener()));
			} else {
				params.put("context", "ygt");
				params.put("codeBlockName", "repair_verify_daiban_listJson");
				params.put("params", new JSONObject(params).toString());
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_CODE_BLOCK, params,
						new todoDocumentsListResponseListener()));
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", doneZicmc);
			params.put("deptId2", doneShiydept);
			params.put("beginWaixiuPrice", priceBegin);
			params.put("endWaixiuPrice", priceEnd);
			params.put("beginRepairCode", doneId);
			params.put("zicbh", doneCode);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			if (LoginMessage.getOrgInterfaceType() == 2) {
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_REPAIR_APPROVE_DONE, params,
						new doneDocumentsListResponseListener()));
			} else {
				params.put("context", "ygt");
				params.put("codeBlockName", "repair_verify_yiban_listJson");
				params.put("params", new JSONObject(params).toString());
				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_CODE_BLOCK, params,
						new doneDocumentsListResponseListener()));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The approval screen and the department chooser both use request code 0; only the result
		// code tells them apart. Code 2 reloads the list, and code 1 carries the chosen department
		// in "result".
		if (requestCode == 0 && resultCode == 2) {
			lvTodo.setVisibility(View.GONE);
			mLoadingViewTodo.setVisibility(View.VISIBLE);
			mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOADING);
			onRefresh();
		} else if (requestCode == 0 && resultCode == 1) {
			// For result code 1 the returned intent must be present, because its "result" extra is
			// read directly.
			String id = data.getStringExtra("result");
			etDept.setText(id);
		}
	}

	/**
	 * Handles pending-list responses for both refresh and load-more; mode tells which one it is.
	 */
	private class todoDocumentsListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because the listener cannot tell which gesture started
			// the request.
			lvTodo.stopRefresh();
			lvTodo.stopLoadMore();
			// type is set to 2 before onRefresh because onRefresh reads it at once to build the
			// handled-list request. It is then restored from the pager so type again matches the
			// visible page.
			if (isDoneFirst) {
				isDoneFirst = false;
				type = 2;
				onRefresh();
			}
			if (vp.getCurrentItem() == 0) {
				type = 1;
			} else {
				type = 2;
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					// total counts only the rows on this page, not all matching bills. It is
					// compared with size: 5 rows keep load-more on, and 3 rows turn it off.
					Integer total = data.getJSONArray("root").length();
					// An empty first page shows the empty state. An empty later page goes through
					// the same append path, which turns load-more off because 0 is less than size.
					if (total <= 0) {
						if (todoList.size() == 0) {
							lvTodo.setVisibility(View.GONE);
							mLoadingViewTodo.setVisibility(View.VISIBLE);
							mLoadingViewTodo
									.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						} else {
							if (total < size) {
								lvTodo.setPullLoadEnable(false);
							} else {
								lvTodo.setPullLoadEnable(true);
							}
							JSONArray arrayTodoList = data
									.getJSONArray("root");
							ArrayList<Detail> dataList = gson
									.fromJson(
											String.valueOf(arrayTodoList),
											new TypeToken<ArrayList<Detail>>() {
											}.getType());
							todoList.addAll(dataList);
							if (mode.equals("refresh")) {
								todoAdapter = new TodoAdapter(todoList);
								lvTodo.setAdapter(todoAdapter);
							} else {
								todoAdapter.notifyDataSetChanged();
							}
						}
					} else {
						if (total < size) {
							lvTodo.setPullLoadEnable(false);
						} else {
							lvTodo.setPullLoadEnable(true);
						}
						JSONArray arrayTodoList = data.getJSONArray("root");
						ArrayList<Detail> dataList = gson.fromJson(
								String.valueOf(arrayTodoList),
								new TypeToken<ArrayList<Detail>>() {
								}.getType());
						todoList.addAll(dataList);
						if (mode.equals("refresh")) {
							todoAdapter = new TodoAdapter(todoList);
							lvTodo.setAdapter(todoAdapter);
						} else {
							todoAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// success false means the server refused; its msg is shown and the placeholder
					// offers retry through the fail state.
					Toast.makeText(RepairApproveListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					lvTodo.setVisibility(View.GONE);
					mLoadingViewTodo.setVisibility(View.VISIBLE);
					mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lvTodo.setVisibility(View.GONE);
				mLoadingViewTodo.setVisibility(View.VISIBLE);
				mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The message depends on the NetroidError subclass; the placeholder goes to the fail
			// state either way.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApproveListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApproveListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApproveListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}

			lvTodo.setVisibility(View.GONE);
			mLoadingViewTodo.setVisibility(View.VISIBLE);
			mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

	}

	/**
	 * Mirror of the pending listener for doneList, lvDone and DoneAdapter; it chains the pending
	 * refresh when isTodoFirst is set.
	 */
	private class doneDocumentsListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			lvDone.stopRefresh();
			lvDone.stopLoadMore();
			if (isTodoFirst) {
				isTodoFirst = false;
				// type is set to 1 so onRefresh builds the pending request, then it is restored
				// from the pager below.
				type = 1;
				onRefresh();
			}
			if (vp.getCurrentItem() == 0) {
				type = 1;
			} else {
				type = 2;
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					// Same page rule as the pending list: fewer than size rows turns load-more
					// off.
					Integer total = data.getJSONArray("root").length();
					// An empty first page shows the empty state; an empty later page only turns
					// load-more off.
					if (total <= 0) {
						if (doneList.size() == 0) {
							lvDone.setVisibility(View.GONE);
							mLoadingViewDone.setVisibility(View.VISIBLE);
							mLoadingViewDone
									.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						} else {
							if (total < size) {
								lvDone.setPullLoadEnable(false);
							} else {
								lvDone.setPullLoadEnable(true);
							}
							JSONArray arrayDoneList = data
									.getJSONArray("root");
							ArrayList<Detail> dataList = gson
									.fromJson(
											String.valueOf(arrayDoneList),
											new TypeToken<ArrayList<Detail>>() {
											}.getType());
							doneList.addAll(dataList);
							if (mode.equals("refresh")) {
								doneAdapter = new DoneAdapter(doneList);
								lvDone.setAdapter(doneAdapter);
							} else {
								doneAdapter.notifyDataSetChanged();
							}
						}
					} else {
						if (total < size) {
							lvDone.setPullLoadEnable(false);
						} else {
							lvDone.setPullLoadEnable(true);
						}
						JSONArray arrayDoneList = data.getJSONArray("root");
						ArrayList<Detail> dataList = gson.fromJson(
								String.valueOf(arrayDoneList),
								new TypeToken<ArrayList<Detail>>() {
								}.getType());
						doneList.addAll(dataList);
						if (mode.equals("refresh")) {
							doneAdapter = new DoneAdapter(doneList);
							lvDone.setAdapter(doneAdapter);
						} else {
							doneAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(RepairApproveListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					lvDone.setVisibility(View.GONE);
					mLoadingViewDone.setVisibility(View.VISIBLE);
					mLoadingViewDone
							.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lvDone.setVisibility(View.GONE);
				mLoadingViewDone.setVisibility(View.VISIBLE);
				mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApproveListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApproveListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApproveListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			lvDone.setVisibility(View.GONE);
			mLoadingViewDone.setVisibility(View.VISIBLE);
			mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

	}

	/**
	 * Result of voiding one handled bill. The doneList index is captured when the dialog's yes
	 * button is pressed.
	 */
	private class doneDeleteResponseListener extends
			BasicResponseListener<JSONObject> {
		private int position;

		private doneDeleteResponseListener(int position) {
			this.position = position;
		}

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
				if (success) {
					JSONObject data = arg0.getJSONObject("data");
					// Two levels of result: success says the request was handled, and data.flag
					// says whether the void itself went through; data.message explains a refusal.
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						// doneList is the adapter's own list, so removing the row and notifying
						// updates the display without a reload.
						doneList.remove(position);
						doneAdapter.notifyDataSetChanged();
						// When the last row is removed, the list is hidden and the placeholder
						// switched to the empty state.
						if (doneList.size() == 0) {
							lvDone.setVisibility(View.GONE);
							mLoadingViewDone
									.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					} else {
						Toast.makeText(RepairApproveListActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(RepairApproveListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApproveListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApproveListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApproveListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Role list response. Any failure here, refused, malformed or a network error, ends the
	 * activity with finish().
	 */
	private class menuListResponseListener extends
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
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					// role_id_str holds one role code or several joined by commas; a single code
					// is added directly, and several go through dealMenuStr.
					String role = data.getString("role_id_str");
					if (!role.contains(",")) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("code", role);
						map.put("name", menuCodeToName(role));
						menuList.add(map);
					} else {
						dealMenuStr(role);
					}

					// The first role is the default. roldId takes its code, which every
					// pending-list request then sends.
					RepairApproveListActivity.this.role = String
							.valueOf(menuList.get(0).get("name"));
					roldId = String.valueOf(menuList.get(0).get("code")) + "";
					if (menuList.size() != 0) {
						for (int i = 0; i < menuList.size(); i++) {
							String name = String.valueOf(menuList.get(i).get(
									"name"));
							final String id = String.valueOf(menuList.get(i)
									.get("code"));
							// Each role becomes a radio button in mRg, with a 5dp left margin and
							// 5dp padding taken from the dimension resources.
							RadioGroup.LayoutParams mParams = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT,
									RadioGroup.LayoutParams.WRAP_CONTENT);
							// 设置外边距
							mParams.setMargins(
									getResources().getDimensionPixelOffset(
											R.dimen.distance_5dp), 0, 0, 0);
							RadioButton rb = new RadioButton(
									RepairApproveListActivity.this);
							rb.setBackgroundResource(R.drawable.rb_zcpd_type);
							rb.setButtonDrawable(getResources().getDrawable(
									R.color.transparent));
							rb.setPadding(
									getResources().getDimensionPixelOffset(
											R.dimen.distance_5dp),
									getResources().getDimensionPixelOffset(
											R.dimen.distance_5dp),
									getResources().getDimensionPixelOffset(
											R.dimen.distance_5dp),
									getResources().getDimensionPixelOffset(
											R.dimen.distance_5dp));
							rb.setText(name);
							rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources()
											.getDimension(R.dimen.textsize_26px));
							rb.setTextColor(getResources().getColorStateList(
									R.drawable.rb_zcpd_type_text));
							rb.setLayoutParams(mParams);
							// Only the newly checked button acts, so unchecking the previous one
							// does not send a second request. Choosing a role reloads the pending
							// list under that role.
							rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										roldId = id + "";
										lvTodo.setVisibility(View.GONE);
										mLoadingViewTodo
												.setVisibility(View.VISIBLE);
										mLoadingViewTodo
												.setLoadingState(LoadingView.STATE_LOADING);
										onRefresh();
									}
								}
							});
							mRg.addView(rb);
							// Checking the first button after it is added fires its listener,
							// which starts the first pending load in this path; isDoneFirst then
							// chains the handled list.
							if (i == 0) {
								rb.setChecked(true);
							}
						}
					} else {
						onRefresh();
					}
				} else {
					Toast.makeText(RepairApproveListActivity.this,
							msg + "请确认网络情况并重新进入", Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(RepairApproveListActivity.this,
						"角色加载失败，请确认网络情况并重新进入", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApproveListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApproveListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApproveListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}

	}

	/**
	 * 菜单栏适配器
	 * 
	 * 暂不用
	 */
	@SuppressWarnings("unused")
	private class MenuAdapter extends BaseAdapter {

		private ArrayList<Map<String, String>> list;
		private MenuAdapter.ViewHolder holder = null;
		private LayoutInflater mInflater;

		/**
		 * Binds each role map's "name" into a row; getItem returns the position itself, not the
		 * map.
		 */
		public MenuAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveListActivity.this);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_repair_approve_menu, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_repair_approve_menu_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
		}

	}

	/**
	 * 已办列表适配器
	 */
	private class DoneAdapter extends BaseAdapter {

		private ArrayList<Detail> list;
		private DoneAdapter.ViewHolder holder = null;
		private LayoutInflater mInflater;

		/**
		 * Keeps the list reference it is given, so changes made to doneList through the activity
		 * show after notifyDataSetChanged.
		 */
		private DoneAdapter(ArrayList<Detail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_repair_approve_done_list, null);
				holder.tvCode = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_code);
				holder.tvState = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_state);
				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_id);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_name);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_time);
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_dept);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_price);
				holder.tvMoney = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_done_list_money);
				holder.llDetail = (LinearLayout) convertView
						.findViewById(R.id.ll_item_repair_approve_done_list_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Asset code, state text, repair code, name, start time and department are shown as
			// the server gave them. Both amounts go through MoneyUtil.getMoneyWith2Decimal.
			holder.tvCode.setText(getItem(position).getZicbh());
			holder.tvState.setText(getItem(position).getVerify_state_str());
			holder.tvId.setText(getItem(position).getRepair_code());
			holder.tvName.setText(getItem(position).getZicmc());
			holder.tvTime.setText(getItem(position).getStartTime());
			holder.tvDept.setText(getItem(position).getDept_id());
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(getItem(
					position).getZicjz()));
			holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(getItem(
					position).getWaixiu_price()));
			// The listener is set on every bind because row views are recycled; it opens the void
			// confirmation for the row now bound.
			holder.llDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteDialog(position);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tvCode, tvState, tvId, tvName, tvTime, tvDept,
					tvPrice, tvMoney, tvUser;
			private LinearLayout llDetail;
		}

	}

	/**
	 * 待办列表适配器
	 */
	private class TodoAdapter extends BaseAdapter {

		private ArrayList<Detail> list;
		private TodoAdapter.ViewHolder holder = null;
		private LayoutInflater mInflater;

		private TodoAdapter(ArrayList<Detail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_repair_approve_todo_list, null);
				holder.tvCode = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_code);
				holder.tvUser = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_user);
				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_id);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_name);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_time);
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_dept);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_price);
				holder.tvMoney = (TextView) convertView
						.findViewById(R.id.tv_item_repair_approve_todo_list_money);
				holder.llDetail = (LinearLayout) convertView
						.findViewById(R.id.ll_item_repair_approve_todo_list_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the click below opens the bill bound to this row, even after
			// the view is recycled.
			final Detail usingBill = getItem(position);

			holder.tvCode
					.setText(usingBill.getZicbh());
			holder.tvUser
					.setText(usingBill.getSendUser());
			holder.tvId.setText(usingBill.getRepair_code());
			holder.tvName
					.setText(usingBill.getZicmc());
			holder.tvTime.setText(usingBill.getStartTime());
			holder.tvDept
					.setText(usingBill.getDept_id());
			holder.tvPrice.setText(MoneyUtil
					.getMoneyWith2Decimal(usingBill.getZicjz()));
			holder.tvMoney.setText(MoneyUtil
					.getMoneyWith2Decimal(usingBill.getWaixiu_price()));
			holder.llDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(RepairApproveListActivity.this,
							RepairDetailActivity.class);
					intent.putExtra("repairGuid", usingBill.getRepair_guid());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tvCode, tvId, tvName, tvTime, tvDept,
					tvPrice, tvMoney, tvUser;
			private LinearLayout llDetail;
		}

	}

}
