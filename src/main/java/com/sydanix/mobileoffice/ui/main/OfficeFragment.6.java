package com.sydanix.mobileoffice.ui.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.util.Util;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment implements
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * 数据库
     */
    private SQLiteDatabase database;
    private ArrayList<Map<String, Object>> usualHrpAppList;
    /**
     * 记录常用 App 的点击次数
     */
    private ArrayList<Map<String, Object>> clickList = new ArrayList<>();
    private ArrayList<Map<String, Object>> tipsList = new ArrayList<>();
    private Gson gson = new Gson();

    // 通用资产提醒服务
    private GdzcNotificationTask notifyTask;

    private class updateClickTimesResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                response.getString("msg");
                if (success) {
                    JSONObject jsonData = response.getJSONObject("data");
                    boolean flag = jsonData.getBoolean("flag");
                    if (flag) {
                        for (int i = 0; i < clickList.size(); i++) {
                            clickList.get(i).put("click", 0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CheckDeviceIdResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    LoginMessage.setSameDevice(response.getBoolean("data"));
                    AppPreference.putBoolean("app_same_device", LoginMessage.getSameDevice());
                    AppPreference.putString("app_device_id", Util.getDeviceId(getActivity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取常用快捷应用
    private void initUsualHrpAppList() {
        usualHrpAppList.clear();
        // 根据常用应用降序排列，得到最前面 4 个数据
        Cursor hrpCursor = database.rawQuery(
                "select * from function_sort where org_id=? and user_phone=? and hrp_id=? order by count desc limit 4",
                new String[]{LoginMessage.getOrgNo(), LoginMessage.getUserPhone(), LoginMessage.getUserId()});
        while (hrpCursor.moveToNext()) {
            int name = Integer.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("name")));
            int icon = Integer.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("icon")));
            String classPath = String.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("class")));
            String App_ID = String.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("code")));

            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("icon", icon);
            try {
                map.put("class", Class.forName(classPath));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            map.put("code", App_ID);
            map.put("tips", 0);
            usualHrpAppList.add(map);
        }
        hrpCursor.close();
    }

    private void autoCheckDeviceId() {
        if ("22".equals(LoginMessage.getOrgNo()))
        {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getUserId());
        params.put("deviceId", Util.getDeviceId(getActivity()));
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_CHECK_DEVICE_ID, params,
                new CheckDeviceIdResponseListener()));
    }

    // 设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    // 返回当前日期
    public String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String currentTime = sdf.format(date);
        return currentTime;
    }

    // 暂停时，取消通用资产提醒的监听
    @Override
    public void onPause() {
        super.onPause();
        notifyTask.clearNotify();
        tipsList.clear(); // 消息提示集合也要同时清空
        setBadges();
    }

    // 更新应用的点击数
    public void updateClickTimes() {
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
            try {
                String strClick = gson.toJson(clickList);

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("clickArray", new JSONArray(strClick));
                jsonParams.put("system", "android");

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("hrpId", LoginMessage.getUserId());
                parameters.put("hrpPwd", LoginMessage.getUserPwd());
                parameters.put("hrpUnitId", LoginMessage.getUserUnitId());
                parameters.put("authDate", getDate());
                parameters.put("orgNo", LoginMessage.getOrgNo());
                parameters.put("context", "ygt");
                parameters.put("codeBlockName", "app_statisticsForClick");
                parameters.put("params", jsonParams);

                JsonObjectPostRequest clickRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_CODE_BLOCK, parameters,
                        new updateClickTimesResponseListener());
                clickRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                Netroid.addRequest(clickRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
