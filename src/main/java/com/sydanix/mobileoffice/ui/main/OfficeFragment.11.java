package com.sydanix.mobileoffice.ui.main;

import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocationClient;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment
        implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    public Log logger = LogFactory.getLog(getClass());
    private Boolean checkIconEnable = true; //是否检测图标
    private GdzcNotificationTask notifyTask; //待办变更通知线程管理类
    private SQLiteDatabase database; //数据操作
    private DBHelper db; //数据库基本操作
    private String iconIds;
    private LinearLayout llHrp;
    private AMapLocationClient locationClient;
    /* 上次待办数据 */
    private String tagName = "";
    private String tagCodeBlock = "";
    private String tagAppId = "";

    /**
     * 根据返回的菜单数据重绘菜单，并根据不同待办，触发不同notification
     *
     * @param menus    menus
     * @param tagsJson tagsJson
     */
    private void deal3MenuIcon(JSONArray menus, String tagsJson) {
        // This is the sum of matched titles not in the list below, plus listed titles that arrived
        // after the limit was reached. For example, with tags "维修受理"=2, an unlisted title=5 and
        // "报销审批"=0, and the limit not reached, xiaomiNum ends at 1, bdnum at 5 and allbdnum at 7.
        int bdnum = 0; //未单独通知的待办数量
        int allbdnum = 0; //全部待办
        // This only grows when a matched count is above zero. Once Util.isXiaomiNotifyTimesFull
        // reports it full, later matched items are folded into bdnum instead of getting their own
        // startNotify call.
        int xiaomiNum = 0; //已单独通知的待办条数
        // Any exception in here, such as a missing "list", "is_stop" or "app_id", bad tagsJson, or
        // an unexpected view type, stops all remaining menus and apps. The two totals at the end
        // are still sent with whatever was added so far.
        try {
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                JSONArray apps = menu.getJSONArray("list");
                for (int j = 0; j < apps.length(); j++) {
                    boolean TipsChanged = false; //待办是否有变化
                    int tips = 0;
                    JSONObject app = apps.getJSONObject(j);

                    if (app.getInt("is_stop") == 0) {
                        String icon = app.getString("icon");
                        String title = app.getString("title");
                        String url = app.getString("url");
                        String appId = app.getString("app_id");
                        String iconBase64 = app.optString("iconBase64");
                        String badgeCodeBlock = app.optString("badge_code_block");

                        // tagsJson is parsed again for each enabled app. A null or empty string
                        // leaves an empty array, so no app matches and no icon is replaced.
                        JSONArray tags = new JSONArray();
                        if (!StringUtils.isNull(tagsJson)) {
                            tags = new JSONArray(tagsJson);
                        }
                        if (tags.length() > 0) {
                            for (int k = 0; k < tags.length(); k++) {
                                String tag = tags.getJSONObject(k).optString("tag");
                                int rsCount = tags.getJSONObject(k).optInt("rsCount");
                                String codeBlockNow = tags.getJSONObject(k).optString("appId");
                                // 有代码块时按appId匹配，否则按标题匹配
                                if ((StringUtils.isNull(badgeCodeBlock) || StringUtils.isNull(codeBlockNow)) && title.equals(tag)
                                        || appId.equals(codeBlockNow)) {
                                    TipsChanged = true;
                                    if ("维修受理".equals(title)) {
                                        // Every listed title follows the same pattern and differs
                                        // only in the id passed to startNotify. A new title needs
                                        // its own branch here, or its count falls to the else
                                        // below.
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10005, tag);
                                        }
                                    } else if ("维修处理".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10006, tag);
                                        }
                                    } else if ("报销审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10007, tag);
                                        }
                                    } else if ("资产采购审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10008, tag);
                                        }
                                    } else if ("科室申购审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10009, tag);
                                        }
                                    } else if ("维修审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10010, tag);
                                        }
                                    } else if ("采购汇总审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10013, tag);
                                        }
                                    } else if ("会议签到".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10014, tag);
                                        }
                                    } else if ("消息收件箱".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10015, tag);
                                        }
                                    } else if ("印章审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10016, tag);
                                        }
                                    } else if ("流程督办".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10017, tag);
                                        }
                                    } else if ("考勤审核".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10018, tag);
                                        }
                                    } else if ("会议室审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10019, tag);
                                        }
                                    } else if ("发文审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10020, tag);
                                        }
                                    } else if ("收文审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10021, tag);
                                        }
                                    } else if ("公文阅读".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10022, tag);
                                        }
                                    } else if ("印章申请审核".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10023, tag);
                                        }
                                    } else if ("申购汇总审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10025, tag);
                                        }
                                    } else if ("资产验收审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10026, tag);
                                        }
                                    } else if ("会议纪要审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10027, tag);
                                        }
                                    } else if ("汇总会议纪要审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10028, tag);
                                        }
                                    } else if ("维修申请审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10029, tag);
                                        }
                                    } else if ("资产报废审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10033, tag);
                                        }
                                    } else if ("部门间调拨审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10034, tag);
                                        }
                                    } else if ("维修申请".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10035, tag);
                                        }
                                    } else if ("付款通知书审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10036, tag);
                                        }
                                    } else {
                                        bdnum = bdnum + rsCount;
                                    }
                                    // This is every matched count, whether it was notified on its
                                    // own or folded into bdnum.
                                    allbdnum = allbdnum + rsCount;
                                    tips = rsCount;
                                    // Only the first matching tag counts for an app. A later tag
                                    // for the same app is ignored, so its count is never added to
                                    // the totals.
                                    break;
                                }
                            }
                        }
                        // Icons are only rebuilt for apps that matched a tag. Unmatched apps keep
                        // their current entry and badge.
                        if (TipsChanged) {
                            // The entity replaces the whole adapter map, so it must carry every
                            // key the adapter reads, not only "tips".
                            Map<String, Object> entity = new HashMap<>();
                            entity.put("name", title);
                            entity.put("icon", icon);
                            entity.put("icon64", iconBase64);
                            entity.put("code", "");
                            Class appClass;
                            if (url.contains("http")) {
                                if (!url.contains("type=app")) {
                                    if (url.contains("?"))
                                        url += "&type=app";
                                    else url += "?type=app";
                                }
                                appClass = GeneralWithTitleWebActivity.class;
                            } else {
                                appClass = GeneralWebActivity.class;
                            }
                            entity.put("class", appClass);
                            entity.put("webUrl", url);
                            entity.put("tips", tips);
                            entity.put("appId", appId);
                            entity.put("codeBlock", badgeCodeBlock);
                            boolean notChanged = true;//是否尚未替换
                            // Each child of llHrp must be a LinearLayout whose third child is a
                            // NoScrollGridView backed by UsualHrpAppAdapter, with an ArrayList as
                            // its list. Any other layout throws a ClassCastException here.
                            for (int k = 0; k < llHrp.getChildCount(); k++) {
                                LinearLayout b = (LinearLayout) llHrp.getChildAt(k);
                                NoScrollGridView child1_2 = (NoScrollGridView) b.getChildAt(2);
                                UsualHrpAppAdapter myAdapter = (UsualHrpAppAdapter) child1_2.getAdapter();
                                List<Map<String, Object>> mMapList = (ArrayList<Map<String, Object>>) myAdapter.getList();
                                for (int l = 0; l < mMapList.size(); l++) {
                                    Map<String, Object> map = mMapList.get(l);
                                    if (appId.equals(String.valueOf(map.get("appId")))) {
                                        mMapList.set(l, entity);
                                        notChanged = false;
                                        break;
                                    }
                                }
                                // Every grid visited is refreshed, including ones with no match.
                                // The search stops at the first grid that holds this appId, so
                                // only the first occurrence is replaced.
                                myAdapter.notifyDataSetChanged();
                                if (!notChanged) //已替换，停止查找
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These always run, even after an exception, so the totals may be partial. A count of 0 is
        // still passed on.
        notifyTask.startNotify(bdnum, 999, null);
        notifyTask.startNotify(allbdnum, null, null);
    }

    /**
     * 在后台线程检查是否有应用的自定义图标尚未缓存Base64数据，有则重新获取图标
     *
     * @param menus
     */
    private void checkIconEnable(final JSONArray menus) {
        // The flag is cleared before the thread starts. The scan therefore runs at most once per
        // fragment instance, even if it throws or finds nothing.
        if (checkIconEnable) {
            checkIconEnable = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Boolean bool = false;
                        for (int i = 0; i < menus.length(); i++) {
                            JSONObject menu = menus.getJSONObject(i);
                            // Unlike deal3MenuIcon, disabled menus and menus with an empty list
                            // are skipped here.
                            if (menu.getInt("is_stop") == 0 && menu.getJSONArray("list").length() > 0) {
                                JSONArray array2 = menu.getJSONArray("list");
                                for (int i2 = 0; i2 < array2.length(); i2++) {
                                    JSONObject app = array2.getJSONObject(i2);
                                    if (app.getInt("is_stop") == 0) {
                                        String icon = app.getString("icon");
                                        // An app needs its icon fetched only when it has no cached
                                        // Base64, has an icon value, and isImagesTrue rejects that
                                        // value. One such app is enough to fetch all icons.
                                        if (StringUtils.isNull(app.optString("iconBase64"))
                                                && !StringUtils.isNull(icon)
                                                && !com.sydanix.mobilehrp.util.Util.isImagesTrue(icon)) {
                                            bool = true;
                                            break;
                                        }
                                    }
                                }
                                // This ends the outer loop once the inner loop has found an app to
                                // fetch.
                                if (bool)
                                    break;
                            }
                        }
                        if (bool) {
                            // This reads the iconIds field when the thread runs, not when the scan
                            // was started.
                            refreshIcons(iconIds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 从服务端更新解析Base64图标数据
     *
     * @param iconIds
     */
    private void refreshIcons(String iconIds) {
        // Nothing is requested unless the authorization flag is exactly "1"; a null value also
        // skips the request.
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {//进行过鉴权
            logger.error("开始重新获取菜单图标");
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("context", "ygt");
            // A single value, iconIds, is sent for all icons in one request.
            params.put("fileIds", iconIds);
            params.put("mode", "icon");
            params.put("docId", "app_icon");
            params.put("employeeId", LoginMessage.getEmployeeId());
            params.put("userPhone", LoginMessage.getUserPhone());
            params.put("fileType", "");
            params.put("needResultStr", "0");
            // This may be called from the background thread in checkIconEnable. The request is
            // queued and its result is handled by getFilesResponseListener.
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_HRP_GET_FILES, params,
                    new getFilesResponseListener());
            Netroid.addRequest(request);
        }
    }

    /**
     * fragment销毁时，对各种资源进行释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each resource is null-checked because it may never have been created before the fragment
        // is destroyed.
        if (database != null)
            database.close();
        if (db != null)
            db.close();
        // Location is stopped before the client is destroyed. The field is then cleared so the
        // client is not used again.
        if (locationClient != null) {
            //停止定位
            locationClient.stopLocation();
            //销毁定位客户端
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 清空缓存的待办信息后，重新请求菜单及待办数据
     */
    private void startRefreshAuthInfo() {
        // database must already be open here. Clearing HRP_INFO and the last-tag fields first
        // means the next menu response is handled as new data.
        database.execSQL("delete from HRP_INFO");
        tagName = "";
        tagAppId = "";
        tagCodeBlock = "";
        // Only interface type 2 uses the repair menu request. Every other value, including
        // unexpected ones, takes the HRP code block request.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            //维修平台
            Map<String, Object> entity = new HashMap<>();
            entity.put("userGuid", LoginMessage.getUserGuid());
            // UserInfo must hold an employee here, or this line throws before any request is sent.
            entity.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_MENU_LIST, entity,
                    new repairListResponseListener());
            Netroid.addRequest(request);
        } else {
            //HRP平台
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("context", "ygt");
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
            params.put("codeBlockName", "app_menulist");//加载首页代办
            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put only throws for a null key or a non-finite number, so these
                // literals never reach the catch.
                jsonObject.put("vesion", "3.0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The code block parameters are sent as a JSON string, not as nested fields.
            params.put("params", jsonObject.toString());
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new repairList3NewResponseListener());
            Netroid.addRequest(request);
        }
    }
}
