package com.sydanix.mobileoffice.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private DisplayImageOptions mDisplayImageOptions;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private AMapLocationClient locationClient;

	private String id;

	private String tagName = "";

	private JSONObject versionMap = new JSONObject();

	public Log logger = LogFactory.getLog(getClass());

	/**
	 * Static, so it is shared by every instance of this fragment; each listener that rewrites the
	 * cached menu sets it to true.
	 */
	public static boolean reloadAllHrpViews = false;

	private class get3TipsListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				if (jsonObject.getBoolean("success")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					Boolean flag = jo.getBoolean("flag");
					if (flag) {
						JSONArray ms = jo.getJSONArray("data");
						// 将角标信息存储
						LoginMessage.setTipsStr3(ms.toString());
						String hrpStr = AppPreference.getString("hrp_MENU_info", "");// 从首选项中获取hrp菜单信息
						if (!StringUtils.isNull(hrpStr)) {
							try {
								JSONArray jArray = new JSONArray(hrpStr);
								deal3MenuArray(jArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class get3VersionResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				if (jsonObject.getBoolean("success")){
					JSONObject data = jsonObject.getJSONObject("data");
					// Only a non-empty object that has "acct", or has no "flag" at all, is taken
					// as the version map; a reply with "flag" but no "acct" leaves the previous
					// map and the stored copy unchanged.
					if (data != null && data.length()>0 && (data.has("acct") || !data.has("flag"))) {
						versionMap = data;
						LoginMessage.setVersionMap(versionMap.toString());
						AppPreference.putString("hrp_version_info", versionMap.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}

	private class getFilesResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				// The value is unused, but a reply without "msg" throws here and the update is
				// skipped.
				jsonObject.getString("msg");
				if (success) {

					JSONArray hrpList = jsonObject.getJSONArray("data");

					String hrpStr = AppPreference.getString("hrp_MENU_info", "");// 从首选项中获取hrp菜单信息
					// An empty cache makes new JSONArray("") throw, so the outer catch skips the
					// whole update and nothing is written back.
					JSONArray cachedMenuArray = new JSONArray(hrpStr);

					// 将文件路径写入对应菜单项的icon中
					for (int i = 0; i < hrpList.length(); i++) {
						String opId = hrpList.getJSONObject(i).getString("opId");
						String localRelativePath = hrpList.getJSONObject(i).getString("localRelativePath");
						boolean isAim = false;
						// Only the first menu item whose file_id equals opId gets the path; isAim
						// then stops the outer loop too, so duplicate file_ids further on keep
						// their old icon.
						for (int k = 0; k < cachedMenuArray.length(); k++) {
							JSONArray cachedArray = cachedMenuArray.getJSONObject(k).getJSONArray("list");
							for (int j = 0; j < cachedArray.length(); j++) {
								JSONObject reqItemObj = cachedArray.getJSONObject(j);
								if (opId.equals(reqItemObj.optString("file_id"))) {
									reqItemObj.put("icon", localRelativePath);
									isAim = true;
									break;
								}
							}
							if (isAim) {
								break;
							}
						}
					}
					// The patched menu is saved before it is shown, so a later read of
					// hrp_MENU_info already holds the local icon paths.
					AppPreference.putString("hrp_MENU_info", cachedMenuArray.toString());
					deal3MenuArray(cachedMenuArray);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class repairList3NewResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				// "msg" is required even on success; without it the JSONException branch shows the
				// failure toast.
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allMenuObj = jsonObject.getJSONObject("data");
					Boolean menuFlag = allMenuObj.getBoolean("flag");
					//hrp菜单权限获取成功
					if (menuFlag) {
						JSONArray hrpList = allMenuObj.getJSONArray("data");// 取得hrp菜单数据
						// The cache is replaced and the shared flag raised before setDefaultMenu
						// runs.
						AppPreference.putString("hrp_MENU_info", hrpList.toString());// 将hrp菜单数据存入首选项中
						reloadAllHrpViews = true;
						setDefaultMenu();
					} else {//hrp菜单权限获取失败
						ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				//hrp菜单权限获取失败
				ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The base handling runs before the error type is mapped to a message.
			super.onError(error);
			String msg = "";
			if(error instanceof TimeoutError) {
				msg = "访问超时，请重新访问";
			} else if (error instanceof ServerError) {
				msg = "服务端异常，请重新访问";
			} else {
				msg = "访问失败，请重新访问";
			}
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	private class repairListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					String dataStr = jsonObject.getString("data");

					// nextValue accepts whatever JSON value "data" holds, so dealMenuArray
					// receives an Object that may be an array or an object.
					Object json = new JSONTokener(dataStr).nextValue();

					AppPreference.putString("hrp_MENU_info", json.toString());// 将hrp菜单数据存入首选项中
					reloadAllHrpViews = true;
					dealMenuArray(json);
				} else {
					ToastUtil.toast(getActivity(), msg);
					// Failure paths stop the refresh spinner here; the success path leaves it to
					// dealMenuArray.
					mSwipeRefreshLayout.setRefreshing(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				//hrp菜单权限获取失败
				ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			String msg = "";
			if(error instanceof TimeoutError) {
				msg = "访问超时，请重新访问";
			} else if (error instanceof ServerError) {
				msg = "服务端异常，请重新访问";
			} else {
				msg = "访问失败，请重新访问";
			}
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	private class UsualHrpAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private UsualHrpAppAdapter(Context context,
								   ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		private List<Map<String, Object>> getList() {
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout.LayoutParams params;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_assets_apps, parent, false);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView tvName = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvTip = (TextView) convertView.findViewById(R.id.tv_assets_apps_tip);
			Map<String, Object> data = getItem(position);
			convertView.setTag(data);
			// With interface type 3, "name" is shown as plain text and "icon" is passed to the
			// image loader. Otherwise "name" and "icon" are resource ids.
			if (LoginMessage.getOrgInterfaceType() == 3) {
				params = new LinearLayout.LayoutParams(
						getResources().getDimensionPixelOffset(R.dimen.distance_30dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_30dp));
				params.setMargins(
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
				ivIcon.setLayoutParams(params);
				tvName.setText(String.valueOf(data.get("name")));
				// String.valueOf turns a missing icon64 into the text "null", not null.
				if (StringUtils.isNull(String.valueOf(data.get("icon64")))) {
					mImageLoader.displayImage(String.valueOf(data.get("icon")), ivIcon, mDisplayImageOptions);
				} else {
					// Base64.decode throws on malformed input, and decodeByteArray returns null
					// for bytes that are not an image, which leaves the icon blank.
					byte[] decodedString = Base64.decode(String.valueOf(data.get("icon64")), Base64.NO_WRAP);

					Bitmap decodeBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					ivIcon.setImageBitmap(decodeBitmap);
				}
			} else {
				// 当name为资源id时，设置id对应的文字
				if (data.get("name") instanceof Integer) {
					tvName.setText((Integer) data.get("name"));
					if (StringUtils.isNull(String.valueOf(data.get("icon64")))) {
						ivIcon.setImageResource((int) data.get("icon"));
					} else {
						byte[] decodedString = Base64.decode(String.valueOf(data.get("icon64")), Base64.NO_WRAP);

						Bitmap decodeBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

						ivIcon.setImageBitmap(decodeBitmap);
					}
				}

			}
			// 根据角标数值来判断角标是否显示，当非0时显示角标并设置角标数
			Integer tips = (Integer) data.get("tips");
			if (tips == 0) {
				tvTip.setVisibility(View.GONE);
			} else {
				tvTip.setVisibility(View.VISIBLE);
				if (tips > 99) {
					tvTip.setText("99+");
				} else {
					tvTip.setText(String.valueOf(tips));
				}
			}

			return convertView;
		}
	}

	private class HrpAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private HrpAppAdapter(Context context,
							  ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_common_hrpapps, parent, false);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView tvName = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvTip = (TextView) convertView.findViewById(R.id.tv_common_apps_tip);
			Map<String, Object> data = getItem(position);
			convertView.setTag(data);
			// name为资源id，设置id对应的文字
			tvName.setText((Integer) data.get("name"));
			// "name" and "icon" must both be Integer resource ids; a missing or non-Integer value
			// throws.
			ivIcon.setImageResource((int) data.get("icon"));
			// 根据角标数值来判断角标是否显示，当非0时显示角标并设置角标数
			Integer tips = (Integer) data.get("tips");
			if (tips == 0) {
				tvTip.setVisibility(View.GONE);
			} else {
				tvTip.setVisibility(View.VISIBLE);
				if (tips > 99) {
					tvTip.setText("99+");
				} else {
					tvTip.setText(String.valueOf(tips));
				}
			}
			return convertView;
		}
	}

	private class DocListAdapter extends BaseAdapter {
		/**
		 * One holder field is reassigned on every getView call before it is used, so it only ever
		 * refers to the row being bound.
		 */
		private ViewHolder holder = null;
		private LayoutInflater mInflater;
		private ArrayList<Detail> list;

		private DocListAdapter(ArrayList<Detail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_assets_doc_list, null);
				holder.tvBehave = (TextView) convertView.findViewById(R.id.tv_item_assets_doc_list_behave);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_assets_doc_list_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Detail detail = getItem(position);

			holder.tvBehave.setText(detail.getGuzhangxx());
			holder.tvTime.setText(detail.getStartTime());

			return convertView;
		}

		class ViewHolder {
			private TextView tvBehave;
			private TextView tvTime;
		}
	}

	private class CommonAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private CommonAppAdapter(Context context,
								 ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_common_apps, parent, false);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView tvName = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvTip = (TextView) convertView.findViewById(R.id.tv_common_apps_tip);
			Map<String, Object> data = getItem(position);
			convertView.setTag(data);
			tvName.setText(String.valueOf(data.get("name")));
			// "name" is shown as text, and "icon" must be an Integer resource id.
			ivIcon.setImageResource((int) data.get("icon"));
			// 根据角标数值来判断角标是否显示，当非0时显示角标并设置角标数
			Integer tips = (Integer) data.get("tips");
			if (tips == 0) {
				tvTip.setVisibility(View.GONE);
			} else {
				tvTip.setVisibility(View.VISIBLE);
				if (tips > 99) {
					tvTip.setText("99+");
				} else {
					tvTip.setText(String.valueOf(tips));
				}
			}
			return convertView;
		}
	}

	/**
	 * 定位结果
	 */
	private Double mLat;
	private Double mLon;
	private String mPlace;

	private class get3TipsByCodeBlockResponseListener extends BasicResponseListener<JSONObject> {

		private String appId;

		private get3TipsByCodeBlockResponseListener(String appId) {
			this.appId = appId;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.error("菜单：" + appId + "，的角标获取完毕，结果：" + jsonObject.toString());
			try {
				if (jsonObject.getBoolean("success")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					// A missing "flag" counts as true here, while the by-name listener uses
					// getBoolean, so there a missing "flag" throws and the reply is dropped.
					Boolean flag = jo.optBoolean("flag", true);
					if (flag) {
						String key = "rsCount";
						if (jo.has("total")) {
							key = "total";
						}
						// "total" wins over "rsCount" when both exist, and a missing count becomes
						// "0"; e.g. {"total":5} becomes [{"rsCount":"5","appId":appId}], with the
						// count kept as a string.
						String tipStr = jo.optString(key, "0");
						JSONArray ms = new JSONArray();
						JSONObject jsonobj = new JSONObject();
						// The single count is wrapped in a one-item array so it can be passed to
						// deal3MenuIcon.
						jsonobj.put("rsCount", tipStr);
						jsonobj.put("appId", appId);
						ms.put(jsonobj);
						// 从首选项中获取hrp菜单信息
						String hrpStr = AppPreference.getString("hrp_MENU_info", "");
						if (!StringUtils.isNull(hrpStr)) {
							try {
								JSONArray jArray = new JSONArray(hrpStr);
								deal3MenuIcon(jArray, ms.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class get3TipsByNameResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * This field hides the fragment's own tagName inside this listener.
		 */
		private String tagName;

		private get3TipsByNameResponseListener(String tagName) {
			this.tagName = tagName;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.error("菜单：" + tagName + "，的角标获取完毕，结果：" + jsonObject.toString());
			try {
				if (jsonObject.getBoolean("success")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					Boolean flag = jo.getBoolean("flag");
					if (flag) {
						JSONArray ms = jo.getJSONArray("data");
						// 从首选项中获取hrp菜单信息
						String hrpStr = AppPreference.getString("hrp_MENU_info", "");
						if (!StringUtils.isNull(hrpStr)) {
							try {
								JSONArray jArray = new JSONArray(hrpStr);
								deal3MenuIcon(jArray, ms.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class login3ResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject jo = jsonObject.getJSONObject("data");
					Boolean hrpSuccess = jo.getBoolean("success");
					if (hrpSuccess) {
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

	private class MyLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(final AMapLocation aMapLocation) {
			if (aMapLocation != null) {
				if (aMapLocation.getErrorCode() == 0) {
					// A location that arrives after the client has been cleared is ignored.
					if (locationClient == null) {
						return;
					}
					// Non-empty parts are joined with no separator, e.g. province "浙江省" and city
					// "杭州市" give "浙江省杭州市".
					mPlace = (TextUtils.isEmpty(aMapLocation.getProvince()) ? "" : aMapLocation.getProvince())
							+ (TextUtils.isEmpty(aMapLocation.getCity()) ? "" : aMapLocation.getCity())
							+ (TextUtils.isEmpty(aMapLocation.getDistrict()) ? "" : aMapLocation.getDistrict())
							+ (TextUtils.isEmpty(aMapLocation.getStreet()) ? "" : aMapLocation.getStreet())
							+ (TextUtils.isEmpty(aMapLocation.getStreetNum()) ? "" : aMapLocation.getStreetNum())
							+ (TextUtils.isEmpty(aMapLocation.getAoiName()) ? "" : aMapLocation.getAoiName())
							+ (TextUtils.isEmpty(aMapLocation.getPoiName()) ? "" : aMapLocation.getPoiName());

					// When every part is empty, the place reads "未知" rather than an empty string.
					mPlace = TextUtils.isEmpty(mPlace) ? "未知" : mPlace;
					logger.debug(mPlace);

					// Coordinates change only on error code 0, so a failed fix keeps the previous
					// mLat and mLon.
					LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
					mLat = latLng.latitude;
					mLon = latLng.longitude;
				} else {
					logger.debug("location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
				}
			}
		}
	}
}
