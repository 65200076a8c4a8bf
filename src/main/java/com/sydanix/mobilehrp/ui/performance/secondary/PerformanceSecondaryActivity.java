/*
 * Shows second-level performance data in a swipeable pager of up to two pages, personal and
 * department, each present only when the login permissions allow it. onCreate sets up the header,
 * the shared filter defaults and a drop-down popup for switching pages. If the salary password
 * switch equals 1, a password dialog comes first and the pager is built only after the server
 * confirms the password. Every failed check shows the dialog again, and cancelling it closes the
 * activity. Results from child screens are passed on to the matching fragment by request code.
 */
package com.sydanix.mobilehrp.ui.performance.secondary;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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
import com.sydanix.mobilehrp.adapter.MyMainPagerFragmentAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.secondary.dept.PerformanceSecondaryDeptFragment;
import com.sydanix.mobilehrp.ui.performance.secondary.personal.PerformanceSecondaryPersonalFragment;
import com.sydanix.mobilehrp.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PerformanceSecondaryActivity extends BaseActivity {
	private String indexTypeJson = "";
	private String groupJson = "";
	private String indexNameJson = "";

	// 个人 科室共用筛选参数
	private String dwbh = "";
	private String beginDate = "";
	private String endDate = "";

	// 科室筛选参数
	private String deptDwbh = "";
	private String deptBeginDate = "";
	private String deptEndDate = "";

	// 个人筛选参数
	private String personalDwbh = "";
	private String personalBeginDate = "";
	private String personalEndDate = "";

	private int rqCode = 0;
	private int rsCode = 3;

	private LoadingDialog loadingDialog;

	private PerformanceSecondaryDeptFragment performanceSecondaryDeptFragment;
	private PerformanceSecondaryPersonalFragment performanceSecondaryPersonalFragment;
	private DisplayMetrics dm;
	private MyViewPager vpPerformance;
	private List<Fragment> fragmentList;

	private PopupWindow mySubTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Android framework requires window features to be requested before any content is
		// set, so this must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_secondary);
		setLeftTitle(R.string.title_activity_performance_secondary);

		// init must run before initMySubTitle, because the popup width is read from dm, which init
		// fills in. init also creates loadingDialog, which the verify listener uses.
		init();

		initMySubTitle();

		// With the switch on, the pager stays without an adapter until the listener sees flag
		// true.
		if (LoginMessage.getSalaryPwdSwitch() == 1) {
			checkHrpPassword();
		} else {
			initViewPager();
		}
	}

	private void checkHrpPassword() {
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.setText("");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("输入HRP工资查询密码\n（可在设置菜单里修改）");
		builder.setView(editText);
		builder.setCancelable(false);
		// The button gets an empty listener here and its real handler is attached after show().
		// getButton returns null before the dialog is shown, and a handler set this way keeps the
		// dialog open when the field is empty.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PerformanceSecondaryActivity.this.finish();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = String.valueOf(editText.getText());
				if ("".equals(password)) {
					ToastUtil.toast(PerformanceSecondaryActivity.this, "密码不能为空！");
				} else {
					dialog.dismiss();
					verifyPassword(password);
				}
			}
		});
	}

	/**
	 * Posts the stored login credentials together with the entered password. The reply is handled
	 * by verifyResponseListener, whose callbacks either build the pager or prompt again.
	 */
	private void verifyPassword(String gzPwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("user_guid", LoginMessage.getUserGuid());
		params.put("gz_pwd", gzPwd);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_VERIFY_SALARY_PASSWORD, params, new verifyResponseListener()));
	}

	/**
	 * The loading dialog is shown before the request starts and dismissed when the request
	 * finishes, whatever the outcome.
	 */
	private class verifyResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.setLoadingText("验证密码中");
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			// success true with data.flag true builds the pager. A false flag prompts again and
			// shows the server's message. A false success prompts again with a generic toast. Any
			// missing key or wrong type lands in the catch block, which also prompts again.
			try {
				Boolean success = response.getBoolean("success");
				// The value is discarded, but a response without msg still throws here and so
				// takes the catch path.
				response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						initViewPager();
					} else {
						checkHrpPassword();
						Toast.makeText(PerformanceSecondaryActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					checkHrpPassword();
					Toast.makeText(PerformanceSecondaryActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				checkHrpPassword();
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceSecondaryActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceSecondaryActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceSecondaryActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			checkHrpPassword();
		}
	}

	private void init() {
		// With both permissions, the subtitle starts as 个人 because the personal page is added
		// first and the pager opens at index 0. Only this case gets the corner mark and a
		// clickable title. With one permission, the subtitle names that page, and with none no
		// subtitle is set.
		if (LoginMessage.getPerformanceSecondaryDept() && (LoginMessage.getPerformanceSecondaryPersonal())) {
			setSubtitle("个人");
			// 角标
			showCorner();
			// 点击弹出小标题
			setOnTitleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mySubTitle.isShowing()) {
						mySubTitle.dismiss();
					}
					// Dismissing first fires the popup's dismiss listener, which resets alpha to
					// 1. That is why the dimming call must come after this line.
					mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
					// Dims the whole window to half opacity while the popup is open. The popup's
					// dismiss listener restores it.
					backgroundAlpha(0.5f);
				}
			});
		} else {
			if (LoginMessage.getPerformanceSecondaryPersonal()) {
				setSubtitle("个人");
			}
			if (LoginMessage.getPerformanceSecondaryDept()) {
				setSubtitle("科室");
			}
		}

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Both ends of the date range start at the current month, and the department and personal
		// copies start equal to these shared values.
		dwbh = LoginMessage.getDwbh();
		beginDate = getThisMonth();
		endDate = getThisMonth();

		deptDwbh = dwbh;
		deptBeginDate = beginDate;
		deptEndDate = endDate;

		personalDwbh = dwbh;
		personalBeginDate = beginDate;
		personalEndDate = endDate;

		loadingDialog = new LoadingDialog(PerformanceSecondaryActivity.this);

		vpPerformance = (MyViewPager) findViewById(R.id.vp_performance_secondary);
	}

	private void initMySubTitle() {
		View subTitleView = getLayoutInflater().inflate(R.layout.performance_secondary_subtitle, null);
		TextView tvPersonal = (TextView) subTitleView
				.findViewById(R.id.tv_performance_secondary_subtitle_personal);
		TextView tvDept = (TextView) subTitleView.findViewById(R.id.tv_performance_secondary_subtitle_dept);
		ImageView imgvLine = (ImageView) subTitleView.findViewById(R.id.imgv_performance_secondary_subtitle_line);

		tvPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSubtitle("个人");
				// The personal page, when enabled, is always added first, so it sits at index 0.
				vpPerformance.setCurrentItem(0, false);
				mySubTitle.dismiss();
			}
		});
		tvDept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSubtitle("科室");
				// The department page is at index 1 only when a personal page exists before it;
				// otherwise it is the only page, at index 0.
				if (LoginMessage.getPerformanceSecondaryPersonal()) {
					vpPerformance.setCurrentItem(1, false);
				} else {
					vpPerformance.setCurrentItem(0, false);
				}
				mySubTitle.dismiss();
			}
		});

		// Each option is visible only when its permission is on, and the divider appears only when
		// both options are shown.
		if (LoginMessage.getPerformanceSecondaryDept() && (LoginMessage.getPerformanceSecondaryPersonal())) {
			tvDept.setVisibility(View.VISIBLE);
			tvPersonal.setVisibility(View.VISIBLE);
			imgvLine.setVisibility(View.VISIBLE);
		} else {
			imgvLine.setVisibility(View.GONE);
			if (!LoginMessage.getPerformanceSecondaryDept()) {
				tvDept.setVisibility(View.GONE);
			}
			if (!LoginMessage.getPerformanceSecondaryPersonal()) {
				tvPersonal.setVisibility(View.GONE);
			}
		}

		// The popup is half the screen width; for example, a 1080 px wide display gives 540 px.
		int dropDownWidth = dm.widthPixels / 2;
		mySubTitle = new PopupWindow(subTitleView, dropDownWidth, ActionBar.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets touches outside the focusable popup dismiss it on older
		// platform versions.
		mySubTitle.setBackgroundDrawable(new BitmapDrawable());
		mySubTitle.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	private void initViewPager() {
		// The order of adding sets the page indices that the subtitle click handlers rely on:
		// personal first, then department.
		fragmentList = new ArrayList<Fragment>();
		if (LoginMessage.getPerformanceSecondaryPersonal()) {
			performanceSecondaryPersonalFragment = new PerformanceSecondaryPersonalFragment();
			fragmentList.add(performanceSecondaryPersonalFragment);
		}
		if (LoginMessage.getPerformanceSecondaryDept()) {
			performanceSecondaryDeptFragment = new PerformanceSecondaryDeptFragment();
			fragmentList.add(performanceSecondaryDeptFragment);
		}
		MyMainPagerFragmentAdapter performanceFragmentPagerAdapter = new MyMainPagerFragmentAdapter(
				getSupportFragmentManager(), fragmentList
		);
		vpPerformance.setAdapter(performanceFragmentPagerAdapter);
		vpPerformance.setCurrentItem(0, false);
	}

	/**
	 * Sets the opacity of the whole activity window, from 0 (fully transparent) to 1 (fully
	 * opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 goes to the department fragment and request code 2 to the personal
		// fragment, and only when the result code is 1. This expects initViewPager to have already
		// created the matching fragment.
		if (requestCode == 1 && resultCode == 1) {
			performanceSecondaryDeptFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 2 && resultCode == 1) {
			performanceSecondaryPersonalFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
