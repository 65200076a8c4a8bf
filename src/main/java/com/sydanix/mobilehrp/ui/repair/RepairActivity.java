/*
 * Hosts the repair workflow as a paged set of fragments whose page list and title entries depend
 * on the flags returned by LoginMessage for approval, acceptance and evaluation. A
 * half-screen-wide popup opened from the header title switches pages by computed index or starts a
 * QR scan. Scan results come back through onActivityResult: one scan code posts a travel report
 * with the latest location fix, and the other opens the repair process screen for the scanned
 * code. A continuous location client, started in init and torn down in onDestroy, keeps mPlace,
 * mLat and mLon current for those reports.
 */
package com.sydanix.mobilehrp.ui.repair;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyMainPagerFragmentAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.repair.accept.RepairAcceptFragment;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyFragment;
import com.sydanix.mobilehrp.ui.repair.approve.RepairApproveFragment;
import com.sydanix.mobilehrp.ui.repair.evaluate.RepairEvaluateFragment;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessActivity;
import com.sydanix.mobilehrp.widget.MyViewPager;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RepairActivity extends BaseActivity {

	// 扫码请求码
	private static final int REQUEST_CODE_REPAIR_APPLY_HANDLE = 5;
	private static final int REQUEST_CODE_REPAIR_PROCESS = 6;

	/**
	 * Screen metrics filled in init; initMyTitle reads widthPixels, so init must run first.
	 */
	private DisplayMetrics dm;

	private MyViewPager vpRepair;
	/**
	 * Pages in display order: approve (only when permitted), apply (always), accept and evaluate
	 * (only when enabled), so it holds one to four entries.
	 */
	private List<Fragment> fragmentList;

	// 标题相关
	private PopupWindow myTitle;
	/**
	 * Half the screen width in pixels, e.g. 540 on a 1080-pixel-wide display.
	 */
	private int myTitleWidth;

	// 定位
	private AMapLocationClient locationClient;
	private String mPlace;
	/**
	 * Boxed and null until the first successful fix arrives, so a report sent before that carries
	 * null lat, lon and place.
	 */
	private Double mLat;
	private Double mLon;

	private TextView tvTitleApprove;
	private TextView tvTitleApply;
	private TextView tvTitleHandle;
	private TextView tvTitleAccept;
	private TextView tvTitleEvaluate;
	private TextView tvTitleProcess;
	private ImageView imgvTitleLine1;
	private ImageView imgvTitleLine2;
	private ImageView imgvTitleLine3;
	private ImageView imgvTitleLine4;

	// 发报
	private String scanResult;
	/**
	 * Local time formatted as yyyy-MM-dd HH:mm:ss at the moment a scan result is received.
	 */
	private String timeNow;
	private LoadingDialog loadingDialog;

	// 维修fragment
	private RepairApproveFragment repairApproveFragment;
	private RepairApplyFragment repairApplyFragment;
	private RepairAcceptFragment repairAcceptFragment;
	private RepairEvaluateFragment repairEvaluateFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);

		showCorner();

		// Order matters: init supplies dm and vpRepair, initMyTitle creates the title views and
		// myTitle, and initViewPager hides those views and wires the popup.
		init();
		initMyTitle();
		initViewPager();
	}

	private void init() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Reports arrive repeatedly, about every 1000 ms, in high-accuracy mode with address
		// lookup and no cached fixes, until onDestroy stops the client.
		locationClient = new AMapLocationClient(this);
		// 设置定位回调监听
		locationClient.setLocationListener(new MyLocationListener());
		AMapLocationClientOption option = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔，单位毫秒
		option.setInterval(1000);
		// 设置是否返回地址信息
		option.setNeedAddress(true);
		// 设置是否开启定位缓存机制
		option.setLocationCacheEnable(false);
		option.setMockEnable(false);
		option.setOnceLocationLatest(false);
		locationClient.setLocationOption(option);
		// 启动定位
		locationClient.startLocation();

		loadingDialog = new LoadingDialog(this);

		vpRepair = (MyViewPager) findViewById(R.id.vp_repair);
		// 设置缓存的页面数量
		vpRepair.setOffscreenPageLimit(3);
	}

	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();

		// 如果无维修单审核权限，则不需要“维修单审核”
		if (!LoginMessage.getRepairApprove()) {
			setLeftTitle("维修申请");
			tvTitleApprove.setVisibility(View.GONE);
			imgvTitleLine1.setVisibility(View.GONE);
		} else {
			setLeftTitle("维修单审批");
			repairApproveFragment = new RepairApproveFragment();
			fragmentList.add(repairApproveFragment);
		}
		repairApplyFragment = new RepairApplyFragment();
		fragmentList.add(repairApplyFragment);

		// 如果无维修受理环节，则不需要"维修受理"
		if (!LoginMessage.getRepairAccept()) {
			tvTitleAccept.setVisibility(View.GONE);
			imgvTitleLine2.setVisibility(View.GONE);
		} else {
			repairAcceptFragment = new RepairAcceptFragment();
			fragmentList.add(repairAcceptFragment);
		}

		if (!LoginMessage.getRepairEvaluate()) {
			tvTitleEvaluate.setVisibility(View.GONE);
			imgvTitleLine4.setVisibility(View.GONE);
		} else {
			repairEvaluateFragment = new RepairEvaluateFragment();
			fragmentList.add(repairEvaluateFragment);
		}

		// The first page is shown without animation, and the left title set above matches
		// whichever page sits at index 0.
		vpRepair.setAdapter(new MyMainPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
		vpRepair.setCurrentItem(0, false);

		setOnTitleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means a second tap reopens the popup instead of stacking it;
				// the dismiss listener restores alpha before it is dimmed again.
				if (myTitle.isShowing()) {
					myTitle.dismiss();
				}
				myTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
				backgroundAlpha(0.8f);
			}
		});

	}

	private void initMyTitle() {
		// Inflated without a parent because the view is owned by the PopupWindow created at the
		// end of this method.
		View moreView = this.getLayoutInflater().inflate(R.layout.repair_title, null);
		tvTitleApprove = (TextView) moreView.findViewById(R.id.tv_repair_title_approve);
		tvTitleApply = (TextView) moreView.findViewById(R.id.tv_repair_title_apply);
		tvTitleHandle = (TextView) moreView.findViewById(R.id.tv_repair_title_handle);
		tvTitleAccept = (TextView) moreView.findViewById(R.id.tv_repair_title_accept);
		tvTitleEvaluate = (TextView) moreView.findViewById(R.id.tv_repair_title_evaluate);
		tvTitleProcess = (TextView) moreView.findViewById(R.id.tv_repair_title_process);

		imgvTitleLine1 = (ImageView) moreView.findViewById(R.id.imgv_repair_title_line_1);
		imgvTitleLine2 = (ImageView) moreView.findViewById(R.id.imgv_repair_title_line_2);
		imgvTitleLine3 = (ImageView) moreView.findViewById(R.id.imgv_repair_title_line_3);
		imgvTitleLine4 = (ImageView) moreView.findViewById(R.id.imgv_repair_title_line_4);

		tvTitleApprove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Approve is always page 0 when present; when absent the view is hidden, so this
				// handler cannot be reached.
				if (vpRepair.getCurrentItem() != 0) {
					setLeftTitle("维修单审批");
					vpRepair.setCurrentItem(0, false);
				}
				myTitle.dismiss();

			}
		});

		tvTitleApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Apply sits at index 1 behind the approve page, otherwise at index 0.
				if (LoginMessage.getRepairApprove()) {
					if (vpRepair.getCurrentItem() != 1) {
						setLeftTitle("维修申请");
						vpRepair.setCurrentItem(1, false);
					}
				} else {
					if (vpRepair.getCurrentItem() != 0) {
						setLeftTitle("维修申请");
						vpRepair.setCurrentItem(0, false);
					}
				}
				myTitle.dismiss();

			}
		});

		tvTitleHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Scan result is handled in onActivityResult under
				// REQUEST_CODE_REPAIR_APPLY_HANDLE, which sends the travel report.
				Intent intent = new Intent();
				intent.setClass(RepairActivity.this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REPAIR_APPLY_HANDLE);
				myTitle.dismiss();

			}
		});

		tvTitleAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accept follows apply, so its index is 2 with approval and 1 without; the view is
				// hidden when acceptance is disabled.
				if (LoginMessage.getRepairApprove()) {
					if (vpRepair.getCurrentItem() != 2) {
						setLeftTitle("维修受理");
						vpRepair.setCurrentItem(2, false);
					}
				} else {
					if (vpRepair.getCurrentItem() != 1) {
						setLeftTitle("维修受理");
						vpRepair.setCurrentItem(1, false);
					}
				}

				myTitle.dismiss();

			}
		});

		tvTitleEvaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index counts the pages before evaluate: approve, apply and accept when present.
				// Example: approval off and acceptance on gives apply at 0, accept at 1, evaluate
				// at 2.
				if (LoginMessage.getRepairApprove()) {
					if (LoginMessage.getRepairAccept()) {
						if (vpRepair.getCurrentItem() != 3) {
							setLeftTitle("维修评价");
							vpRepair.setCurrentItem(3, false);
						}
					} else {
						if (vpRepair.getCurrentItem() != 2) {
							setLeftTitle("维修评价");
							vpRepair.setCurrentItem(2, false);
						}
					}
				} else {
					if (LoginMessage.getRepairAccept()) {
						if (vpRepair.getCurrentItem() != 2) {
							setLeftTitle("维修评价");
							vpRepair.setCurrentItem(2, false);
						}
					} else {
						if (vpRepair.getCurrentItem() != 1) {
							setLeftTitle("维修评价");
							vpRepair.setCurrentItem(1, false);
						}
					}
				}

				myTitle.dismiss();

			}
		});

		// Scan result is handled under REQUEST_CODE_REPAIR_PROCESS, which opens
		// RepairProcessActivity for the scanned code.
		tvTitleProcess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RepairActivity.this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REPAIR_PROCESS);
				myTitle.dismiss();

			}
		});

		myTitleWidth = dm.widthPixels / 2;
		// Focusable so it takes input; the background drawable set next is what lets outside
		// touches and back dismiss it on older platform versions.
		myTitle = new PopupWindow(moreView, myTitleWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
		myTitle.setBackgroundDrawable(new BitmapDrawable());
		myTitle.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.8 dimming applied when the popup was shown, whatever way it was
				// dismissed.
				backgroundAlpha(1);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stopLocation();
			// Destroyed and nulled so any late location callback sees null and returns early.
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 0 and 1 are routed by result code: 1 goes to apply, 2 to approve, 3 to
		// accept, 4 to evaluate; the scan branches below use codes 5 and 6.
		if ((requestCode == 0 || requestCode == 1) && resultCode == 1) {
			repairApplyFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 0 && resultCode == 2) {
			repairApproveFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 0 && resultCode == 3) {
			repairAcceptFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 0 && resultCode == 4) {
			repairEvaluateFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CODE_REPAIR_APPLY_HANDLE && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			// 扫描二维码
			scanResult = data.getStringExtra("result");
			// 经过、发报
			timeNow = DateUtil.getDateStr(GregorianCalendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");

			// Shown until the listener's onFinish runs, which dismisses it after success or error.
			loadingDialog.show();
			// Request body combines the login credentials and unit data with the scanned code, the
			// capture time and the latest location fields.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());
			map.put("userGuid", LoginMessage.getUserGuid());

			map.put("zicbh", scanResult);
			map.put("time", timeNow);
			map.put("lat", mLat);
			map.put("lon", mLon);
			map.put("place", mPlace);
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT, map,
					new reportListResponseListener()));
		} else if (requestCode == REQUEST_CODE_REPAIR_PROCESS && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			// 扫描二维码
			scanResult = data.getStringExtra("result");
			// 跳转Activity
			Intent intent = new Intent();
			intent.setClass(RepairActivity.this, RepairProcessActivity.class);
			intent.putExtra("zicbh", scanResult);
			startActivity(intent);
		}
	}

	/**
	 * 发报回调
	 * 
	 */
	private class reportListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {

			super.onFinish();
			// Runs after both onSuccess and onError, so the loading dialog closes on every
			// outcome.
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {

			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean nextSuccess = data.getBoolean("success");
					String repairInfo = data.getString("message");
					if (nextSuccess) {
						continueDialog();
					} else {
						ToastUtil.toast(RepairActivity.this, repairInfo);
					}
				} else {
					// Outer failure shows the top-level msg, while a nested failure shows
					// data.message via ToastUtil instead.
					Toast.makeText(RepairActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A missing or mistyped JSON key ends here with only a stack trace and no message
				// to the user.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts and server errors get distinct messages; any other NetroidError gets the
			// generic failure text.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Informational only: confirming just closes the dialog and starts no further action.
	 */
	private void continueDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("开始维修，请在维修完成后扫描设备条码进行维修处理！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Changes the alpha of the whole activity window; 0.8 dims it behind the title popup and 1
	 * restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside any consumed view hides the soft keyboard when a focused view still has
		// a window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes the activity; held-key repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLoc) {
			if (amapLoc != null) {
				// Error code 0 marks a usable fix; other codes are only logged and the previous
				// place and coordinates stay as they were.
				if (amapLoc.getErrorCode() == 0) {
					if (locationClient == null) {
						return;
					}
					// Joins the non-empty address parts with no separator, e.g. a province, city
					// and street yield one continuous string; if every part is empty the result
					// falls back to "未知".
					mPlace = (TextUtils.isEmpty(amapLoc.getProvince()) ? "" : amapLoc.getProvince())
							+ (TextUtils.isEmpty(amapLoc.getCity()) ? "" : amapLoc.getCity())
							+ (TextUtils.isEmpty(amapLoc.getDistrict()) ? "" : amapLoc.getDistrict())
							+ (TextUtils.isEmpty(amapLoc.getStreet()) ? "" : amapLoc.getStreet())
							+ (TextUtils.isEmpty(amapLoc.getStreetNum()) ? "" : amapLoc.getStreetNum())
							+ (TextUtils.isEmpty(amapLoc.getAoiName()) ? "" : amapLoc.getAoiName())
							+ (TextUtils.isEmpty(amapLoc.getPoiName()) ? "" : amapLoc.getPoiName());
					mPlace = TextUtils.isEmpty(mPlace) ? "未知" : mPlace;
					logger.debug(mPlace);
					LatLng mLatLng = new LatLng(amapLoc.getLatitude(), amapLoc.getLongitude());
					mLat = mLatLng.latitude;
					mLon = mLatLng.longitude;
				} else {
					logger.debug("location Error, ErrCode:" + amapLoc.getErrorCode() + ", errInfo:" + amapLoc.getErrorInfo());
				}
			}
		}
	}

}
