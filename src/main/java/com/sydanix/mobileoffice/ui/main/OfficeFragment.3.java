package com.sydanix.mobileoffice.ui.main;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.MyDateUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * This field is the request code for the scanner when it is opened for a repair-travel report.
     * It is public and non-final, so any code can change it.
     */
    public static int RESULT_CODE_REPAIR_TRAVEL = 8;

    private SQLiteDatabase database;
    private ArrayList<Map<String, Object>> commonAppList;
    private CommonAppAdapter commonAppAdapter;
    private DisplayMetrics dm;
    private String mPlace;
    private Double mLat, mLon;
    private String beginTime, endTime;
    private ArrayList<Detail> docList;
    private PopupWindow docListWindow;
    private ListView lvDoc;
    private DocListAdapter docListAdapter;
    private String id;

    /**
     * This method builds the popup listing repair documents for a scanned code. Tapping a row
     * reports travel for that row's zicbh and repair_guid.
     */
    private void initDocListWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_assets_report_doc_list, null);
        docList = new ArrayList<>();
        lvDoc = (ListView) view.findViewById(R.id.lv_assets_report_doc_list);
        docListAdapter = new DocListAdapter(docList);
        lvDoc.setAdapter(docListAdapter);
        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String zicbh = docList.get(position).getZicbh();
                String repairGuid = docList.get(position).getRepair_guid();
                String date = DateUtil.getDateStr(GregorianCalendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
                // Interface type 2 posts straight to the repair-travel handle endpoint. Every
                // other type goes through the code-block endpoint with fixed context and block
                // name, plus a JSON copy of all fields.
                if (LoginMessage.getOrgInterfaceType() == 2) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("userGuid", LoginMessage.getUserGuid());
                    params.put("zicbh", zicbh);
                    params.put("time", date);
                    // mLat, mLon and mPlace are sent as they stand and may still be null if no
                    // location has been stored yet.
                    params.put("lat", mLat);
                    params.put("lon", mLon);
                    params.put("place", mPlace);
                    params.put("repairGuid", repairGuid);

                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT_HANDLE, params, new reportHandleResponseListener()));
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("userGuid", LoginMessage.getUserGuid());
                    params.put("zicbh", zicbh);
                    params.put("time", date);
                    params.put("lat", mLat);
                    params.put("lon", mLon);
                    params.put("place", mPlace);
                    params.put("repairGuid", repairGuid);
                    //固定传值
                    params.put("context", "ygt");
                    params.put("codeBlockName", "repair_saverepairtrack");
                    // The JSONObject is built before "params" is added, so the nested copy holds
                    // every field above, including context and codeBlockName, but not itself.
                    // Building it after the put would nest the params entry inside its own value.
                    JSONObject jsonObject = new JSONObject(params);
                    params.put("params", jsonObject.toString());
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new reportHandleResponseListener()));
                }

            }
        });
        // The popup is four fifths of the screen width, for example 864 px on a 1080 px screen. dm
        // must be set before this runs.
        int w = dm.widthPixels * 4 / 5;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        docListWindow = new PopupWindow(view, w, h, true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platform versions.
        docListWindow.setBackgroundDrawable(new BitmapDrawable());
        docListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity, undoing the dimming applied while the popup is shown.
                backgroundAlpha(1f);
            }
        });
    }

     /**
      * The user chooses between scanning a barcode and typing it. Either choice closes this
      * chooser.
      */
     private void chooseCodeTypeDialog() {
        View scanView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_assets_code_type, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(true);
        dialog.setView(scanView);
        dialog.setTitle("选择方式");
        final AlertDialog ad = dialog.create();
        TextView tvScan = scanView.findViewById(R.id.tv_dialog_asset_upload_type_scan);
        TextView tvInput = scanView.findViewById(R.id.tv_dialog_asset_upload_type_input);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                // Started from the activity, so request code RESULT_CODE_REPAIR_TRAVEL (8) comes
                // back to the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, RESULT_CODE_REPAIR_TRAVEL);
                ad.dismiss();
            }
        });

        tvInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeDialog();
                ad.dismiss();
            }
        });
        ad.show();
    }

    private void codeDialog() {
        final EditText e = new EditText(getActivity());
        e.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请输入条码内容");
        builder.setView(e);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = String.valueOf(e.getText());
                // Only an empty string is rejected. Input made of spaces is passed to loadDocList
                // unchanged.
                if ("".equals(content)) {
                    ToastUtil.toast(getActivity(), "请输入条码内容！");
                } else {
                    dialog.dismiss();
                    loadDocList(content);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the repair documents for the given asset code, stamped with the current time and
     * location. It uses the same endpoint choice as the row-tap handler.
     */
    private void loadDocList(String zicbh) {
        // Request time is the device's local clock at call time, at second precision.
        String date = DateUtil.getDateStr(GregorianCalendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("userGuid", LoginMessage.getUserGuid());
            params.put("zicbh", zicbh);
            params.put("time", date);
            params.put("lat", mLat);
            params.put("lon", mLon);
            params.put("place", mPlace);

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT, params, new reportListResponseListener()));
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("userGuid", LoginMessage.getUserGuid());
            params.put("zicbh", zicbh);
            params.put("time", date);
            params.put("lat", mLat);
            params.put("lon", mLon);
            params.put("place", mPlace);
            //固定传值
            params.put("context", "ygt");
            params.put("codeBlockName", "repair_repairByzicbh");
            //参数
            JSONObject jsonObject = new JSONObject(params);
            params.put("params", jsonObject.toString());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new reportListResponseListener()));
        }
    }

    public void continueDialog(String type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        // Only "upload" and "handle" add a message and buttons. Any other type shows just the
        // title.
        if ("upload".equals(type)) {
            dialog.setMessage("上传成功，继续扫描？");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CaptureActivity.class);
                    // Request code 3000 is kept apart from 8 so the activity can tell a follow-up
                    // scan from a repair-travel scan.
                    getActivity().startActivityForResult(intent, 3000);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if ("handle".equals(type)) {
            dialog.setMessage("行程上传成功，请在维修完成后扫描设备条码进行维修处理！");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.create().show();
    }

    private void initDate() {
        // beginTime is the first day of the current month and endTime the last. In a leap-year
        // February, getActualMaximum gives 29, so endTime ends in -29.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, 0);
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        beginTime = DateUtil.getDateStr(calendar1.getTime(), "yyyy-MM-dd");
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
        endTime = DateUtil.getDateStr(calendar2.getTime(), "yyyy-MM-dd");
    }

    private void tipDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle("条码内容");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("orgId", LoginMessage.getOrgId());
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_GET_COMMON_AUTHORIZE_INFO, params, new getMenuListResponseListener()));
    }

    private void loadApproveTips() {
        Map<String, Object> params = new HashMap<>();
        params.put("start", 0);
        // start 0 with a limit of 1000000 asks for every pending item in one page. Only the
        // returned total is used.
        params.put("limit", 1000000);
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("type", "");
        params.put("status", 1);
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_FETCH_MY_APPROVAL, params, new FetchMyApproveResponseListener()));
    }

    private void loadMeetingOrders() {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_FETCH_MEETING_MY_ORDER, params, new OrderRecordResponseListener()));
    }

    private void loadSalary() {
        // Drops the salary row for the month before last, but only when one exists. The cursor is
        // closed whether or not a delete ran.
        Cursor cursor = database.rawQuery("select * from SALARY_INFO where ym=? and employee_id=?", new String[]{MyDateUtil.getLastLastMonthStr(), UserInfo.getEmployeeId()});
        if (cursor.moveToFirst()) {
            database.execSQL("delete from SALARY_INFO where ym=? and employee_id=?", new String[]{MyDateUtil.getLastLastMonthStr(), UserInfo.getEmployeeId()});
        }
        cursor.close();

        Cursor cursor1 = database.rawQuery("select * from SALARY_INFO where ym=? and employee_id=?", new String[]{MyDateUtil.getLastMonthStr(), UserInfo.getEmployeeId()});
        if (cursor1.moveToFirst()) {
            String isRead = cursor1.getString(cursor1.getColumnIndexOrThrow("is_read"));
            int tips = 0;
            // Boolean.valueOf is true only for "true" in any letter case. A null, empty or other
            // is_read value counts as unread and sets the badge to 1.
            if (!Boolean.valueOf(isRead)) {
                tips = 1;
            }
            // Only the first entry with code "1001" gets the badge. An empty list skips the
            // adapter refresh.
            if (!commonAppList.isEmpty()) {
                for (int i = 0; i < commonAppList.size(); i++) {
                    if ("1001".equals(String.valueOf(commonAppList.get(i).get("code")))) {
                        commonAppList.get(i).put("tips", tips);
                        break;
                    }
                }
                commonAppAdapter.notifyDataSetChanged();
            }
        }
        cursor1.close();
    }

    private void loadNotices() {
        // Clears this employee's notices whose create_time is at or before the one-year-back
        // cutoff. Each delete matches op_id alone, so every row with that op_id is removed,
        // whatever its employee_id.
        Cursor cursor3 = database.rawQuery("select * from NOTICE_INFO where create_time<=? and employee_id=?", new String[]{MyDateUtil.getLastYearInMillisStr(), UserInfo.getEmployeeId()});
        while (cursor3.moveToNext()) {
            String opId = cursor3.getString(cursor3.getColumnIndexOrThrow("op_id"));
            database.execSQL("delete from NOTICE_INFO where op_id=?", new String[]{opId});
        }
        cursor3.close();
    }

    private void loadTodoAmount() {
        // Local salary and notice cleanup runs synchronously on the calling thread before the
        // to-do request is queued, so database must already be open.
        loadSalary();
        loadNotices();

        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("ym", MyDateUtil.getLastMonthStr());
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_FETCH_TODO_AMOUNT, params, new getTodoAmountResponse()));
    }

    private void loadAssetsTips() {
        if (LoginMessage.getRepairAccept()) {
            loadRepairAcceptTips();
        }
        // Process tips are gated by the same accept permission as accept tips.
        if (LoginMessage.getRepairAccept()) {
            loadRepairProcessTips();
        }
        if (LoginMessage.getRepairApprove()) {
            loadRepairApproveTips();
        }
        if (LoginMessage.getAssetStockOutVerify()) {
            loadAssetStockOutVerifyTips();
        }
        if (LoginMessage.getAssetAllotOutVerify()) {
            loadAssetAllotOutVerifyTips();
        }
        if (LoginMessage.getAssetAllotInVerify()) {
            loadAssetAllotInVerifyTips();
        }
    }

      private void loadDocumentsApproveTips() {
        if (LoginMessage.getApproveTodo()) {
            loadReimburseApproveTips();
            loadPersonnelApproveTips();
        }
        if (LoginMessage.getContractApproveTodo()) {
            loadContractApproveTips();
        }
        if (LoginMessage.getAssetPurchaseApprove()) {
            loadAssetsPurchaseTips();
            loadAssetsPurchaseCollectTips();
        }
        if (LoginMessage.getAssetScrapApprove()) {
            loadAssetsScrapApproveTips();
        }
        // Logistics purchase tips load if any one of the four plan-approval levels is granted.
        if (LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2() ||
                LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4()) {
            loadLogisticsPurchaseTips();
        }
    }

      private class get3TipsListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing "success" or "flag" key throws, the outer catch swallows it, and no
                // tips are stored.
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    if (Boolean.valueOf(data.getBoolean("flag"))) {
                        // The badge data is stored first, then the cached menu in "hrp_MENU_info"
                        // is re-walked so the badges can be applied to it. A null or empty cache
                        // leaves the menu untouched.
                        LoginMessage.setTipsStr3(data.getJSONArray("data").toString());
                        String tipStr3 = AppPreference.getString("hrp_MENU_info", "");
                        if (!(StringUtils.isNull(tipStr3))) {
                            try {
                                JSONArray jsonArray = new JSONArray(tipStr3);
                                deal3MenuArray(jsonArray);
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

    private void load3Tips() {
        // Badges are requested only when the login is HRP-authorized with the value "1".
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("context", "ygt");
            params.put("codeBlockName", "app_getBadge");
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new get3TipsListResponseListener());
            // Timeout of 20000 ms with zero retries and a backoff multiplier of 1, so a slow badge
            // call is tried only once.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
            Netroid.addRequest(request);
        }
    }

      private class FetchMyApproveResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing "total" throws JSONException, and the badge keeps its previous value.
                int total = response.getInt("total");
                if (!commonAppList.isEmpty()) {
                    for (int i = 0; i < commonAppList.size(); i++) {
                        // The count goes on the first entry with code "1003" only.
                        if ("1003".equals(String.valueOf(commonAppList.get(i).get("code")))) {
                            commonAppList.get(i).put("tips", total);
                            break;
                        }
                    }
                    commonAppAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
