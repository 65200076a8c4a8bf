package com.sydanix.mobileoffice.ui.main;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.Fragment;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment
		implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

	public Log logger = LogFactory.getLog(getClass());

	public static String APP_CODE_PROCESS = "documents_process";

	public static int RESULT_CODE_PROCESS = 0;
	public static int RESULT_CODE_ASSETS = 1;
	public static int RESULT_CODE_LOGISTICS = 2;
	public static int RESULT_CODE_ACCEPT = 3;
	public static int RESULT_CODE_REPAIR_PROCESS = 4;
	public static int RESULT_CODE_SEARCH_SCAN = 5;
	public static int RESULT_CODE_APPROVE = 6;
	public static int RESULT_CODE_SCAN = 7;
	public static int RESULT_CODE_REPAIR_TRAVEL = 8;
	private GdzcNotificationTask notifyTask;
	private ArrayList<Map<String, Object>> tipsList = new ArrayList<>();
	private ArrayList<Map<String, Object>> approveAppList;// 待审批通用应用集合
	private UsualHrpAppAdapter approveAppAdapter;
	private SQLiteDatabase database;


	// 各类审批数量
	private int reimburseApproveTips = 0;
	private int assetsApproveTips = 0;
	private int assetsCollectApproveTips = 0;
	private int logisticsApproveTips = 0;
	private int contractApproveTips = 0;

	private void updateAllTips(int param, int data) {
		boolean flag = tipsList.isEmpty();
		if (!flag) {
			for (int i = 0; i < tipsList.size(); i++) {
				if ((param == (int) tipsList.get(i).get("notifyId"))) {
					tipsList.get(i).put("tips", data);
					flag = true;
					break;
				}
			}
			if (!flag) {
				Map<String, Object> map = new HashMap<>();
				map.put("notifyId", param);
				map.put("tips", data);
				tipsList.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("notifyId", param);
			map.put("tips", data);
			tipsList.add(map);
		}
		int count = 0;
		for (int i = 0; i < tipsList.size(); i++) {
			count += (int) tipsList.get(i).get("tips");
		}
		notifyTask.startNotify(count, null, null);
	}

	private boolean hasItem(String code, List<Map<String, Object>> list) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if (code.equals(String.valueOf(list.get(i).get("code")))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void updateCollectTips() {
		int total = 0;
		if (!approveAppList.isEmpty()) {
			total = reimburseApproveTips + assetsApproveTips + assetsCollectApproveTips + logisticsApproveTips
					+ contractApproveTips;
			for (int i = 0; i < approveAppList.size(); i++) {
				if (APP_CODE_PROCESS.equals(String.valueOf(approveAppList.get(i).get("code")))) {
					approveAppList.get(i).put("tips", total);
					approveAppAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == RESULT_CODE_PROCESS && resultCode == Activity.RESULT_OK) {
			loadReimburseApproveTips();
			loadAssetsPurchaseCollectTips();
			loadContractApproveTips();

		} else if (requestCode == RESULT_CODE_ASSETS && resultCode == Activity.RESULT_OK) {
			loadAssetsPurchaseTips();

		} else if (requestCode == RESULT_CODE_LOGISTICS && resultCode == Activity.RESULT_OK) {
			loadLogisticsPurchaseTips();

		} else if (requestCode == RESULT_CODE_ACCEPT && resultCode == Activity.RESULT_OK) {
			loadRepairAcceptTips();
			// 单据/评价加载
			loadDocAndEvaRank();
		} else if (requestCode == RESULT_CODE_REPAIR_PROCESS && resultCode == Activity.RESULT_OK) {
			loadRepairProcessTips();
			loadDocAndEvaRank();
		} else if (requestCode == RESULT_CODE_APPROVE && resultCode == Activity.RESULT_OK) {
			loadRepairApproveTips();
			loadDocAndEvaRank();
		} else if (requestCode == RESULT_CODE_SEARCH_SCAN && resultCode == 1) {
			String scanResult = intent.getStringExtra("result");
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), AssetsCheckScanDetailWebActivity.class);
			intent2.putExtra("scanResult", scanResult);
			startActivity(intent2);
		} else if (requestCode == RESULT_CODE_SCAN && resultCode == 1) {
			String scanResult = intent.getStringExtra("result");
			String cardNumber = "";

			JSONObject cardInfo = null;
			// 扫码登录，开始匹配
			if (LoginMessage.getOrgInterfaceType() == 3 && !StringUtils.isNull(LoginMessage.getUserId())
					&& scanResult.split("-").length == 5 && scanResult.split("-")[0].length() == 8
					&& scanResult.split("-")[4].length() == 12) {
				Map<String, Object> loginMap = new HashMap<>();
				loginMap.put("hbdwbh", LoginMessage.getUserUnitId());
				loginMap.put("userid", LoginMessage.getUserId());
				loginMap.put("password", LoginMessage.getUserPwd());
				loginMap.put("operatorTime", getDate());
				loginMap.put("context", "ygt");
				loginMap.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
				loginMap.put("code", scanResult);
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN_3, loginMap, new login3ResponseListener()));
			} else if (scanResult.contains("51trust.com")) {

				com.sydanix.mobilehrp.util.Util.checkYWXCert(getActivity(), new DataCallback() {

					@Override
					public void onSuccess(String data) {
						BJCASDK.getInstance().qrDispose(getActivity(), "YOUR_YWX_CLIENT_ID", scanResult, false,
								new YWXListener() {

									@Override
									public void callback(String error) {
										logger.error("医网信扫码登录返回：" + error);
									}
								});
					}

					@Override
					public void onError(String error) {
						ToastUtil.toast(getActivity(), error);
					}
				});
			} else {
				if (com.sydanix.mobilehrp.util.Util.netWorkAvaiable(getActivity().getApplicationContext())) {
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), GeneralWithTitleWebActivity.class);
					intent2.putExtra("webUrl", "https://hrp.example/MOPW/html/hrp/blankQR.html?type=app");
					intent2.putExtra("scanResult", scanResult);
					intent2.putExtra("versionMap", LoginMessage.getVersionMap());
					intent2.putExtra("title", "识别结果");
					getActivity().startActivityForResult(intent2, 666);
				} else {
					if (scanResult.contains("eq||")) {
						String[] arrayScan = scanResult.split("\\|\\|");
						if ("1".equals(arrayScan[1])) {
							try {
								String scanStr = arrayScan[3];
								Map<String, String> map = StringtoMap.splitStringtoMap(scanStr);
								if(scanStr.contains("资产名称")) {
									if(scanStr.contains("资产编号")) {
										cardNumber = String.valueOf(map.get("资产编号"));
									}else {
										cardNumber = String.valueOf(map.get("设备编号"));
									}
								} else {
									cardNumber = String.valueOf(map.get("6"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.toast(getActivity(), "条码内容有误");
							}
						} else {
							ToastUtil.toast(getActivity(), "条码内容有误");
						}
					} else {
						try {
							Map<String, String> map = StringtoMap.splitStringtoMap(scanResult);
							if(scanResult.contains("资产名称")) {
								if(scanResult.contains("资产编号")) {
									cardNumber = String.valueOf(map.get("资产编号"));
								}else {
									cardNumber = String.valueOf(map.get("设备编号"));
								}
							} else {
								cardNumber = String.valueOf(map.get("6"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.toast(getActivity(), "条码内容有误");
						}
					}
					if (!StringUtils.isNull(cardNumber)) {
						String orgId = LoginMessage.getOrgId();
						String hbdwbh = LoginMessage.getUserUnitId();

						StringBuilder builder = new StringBuilder(
								"select * from hrp_assets_info where org_id=? and hbdwbh=? and card_number=?");
						List<String> params = new ArrayList<String>();
						params.add(orgId);
						params.add(hbdwbh);
						params.add(cardNumber);
						String sql = builder.toString();
						Cursor cursor = database.rawQuery(sql, params.toArray(new String[0]));
						try {
							if (cursor.moveToFirst()) {
								String formData = cursor.getString(cursor.getColumnIndexOrThrow("card_info"));
								cardInfo = new JSONObject(formData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}

						if (cardInfo != null) {
							// 跳转卡片扫码页面
							String webUrl = "file:///android_asset/webapp/asset-maintenance/index.html#/pages/card/card-scan?cardInfo="
									+ cardInfo.toString();
							Intent intent2 = new Intent(getActivity(), GeneralWithTitleWebActivity.class);
							intent2.putExtra("webUrl", webUrl);
							getActivity().startActivity(intent2);
						}
					}
				}
			}
		} else if (requestCode == RESULT_CODE_REPAIR_TRAVEL && resultCode == 1) {
			String docNo = intent.getStringExtra("result");
			if (docNo.contains(":")) {
				try {
					Map<String, String> map = StringtoMap.splitStringtoMap(docNo);
					if(intent.getStringExtra("result").contains("资产名称")) {
						if(intent.getStringExtra("result").contains("资产编号")) {
							docNo = String.valueOf(map.get("资产编号"));
						}else {
							docNo = String.valueOf(map.get("设备编号"));
						}
					} else {
						docNo = String.valueOf(map.get("6"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toast(getActivity(), "条码内容有误");
				}
			}
			loadDocList(docNo);
		} else if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), CaptureActivity.class);
			getActivity().startActivityForResult(intent2, RESULT_CODE_SCAN);
		}
	}

	private class login3ResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject datas = response.getJSONObject("data");
					Boolean data = datas.getBoolean("success");
					if (data) {
						logger.error("-----------------扫码成功-----------------");
					} else {
						logger.error("-----------------扫码失败-----------------");
					}
				} else {
					logger.error("-----------------扫码失败：" + msg + "-----------------");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
		}
	}
}
