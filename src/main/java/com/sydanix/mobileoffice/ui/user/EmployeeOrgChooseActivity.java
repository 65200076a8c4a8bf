/*
 * Lets a logged-in user pick which employee and org record to work under, then saves that choice
 * and opens the main tab screen. The employee list comes from the launching intent. If it is
 * missing or empty, the list is fetched from the server instead. When the server replies with an
 * authentication failure, the screen logs in again in the background with the stored phone and
 * password, then fetches once more. mEmployeesList is shared by the list rows and the click
 * handler: renderEmployees builds one row per employee in the same order, so a tapped position
 * indexes straight back into it. A header action logs the user out after a confirmation dialog.
 */
package com.sydanix.mobileoffice.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.util.Encrypt;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.util.ByteSource;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:选择岗位企业
 * </p>
 */
public class EmployeeOrgChooseActivity extends BaseActivity {

    /**
     * Source for both the rows and click handling; a successful fetch replaces it wholesale, and
     * its order must stay aligned with the adapter's items.
     */
    private ArrayList<Employee> mEmployeesList;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ListView mListView;
    private LoadingView mLoadingView;
    private OrgItemAdapter mOrgItemAdapter;
    private UserInfo mUserInfo;
    /**
     * Intent extra key for a parcelable ArrayList of Employee; if the extra is absent or the list
     * is empty, the screen fetches the list itself.
     */
    public static String EXTRA_EMPLOYEES = "employees";

    @Override
    protected boolean onBackable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because fetchEmployee uses its phone and the click handler writes
        // the chosen employee and orgs into this same object.
        mUserInfo = UserInfo.getUserInfo();
        mEmployeesList = getIntent().getParcelableArrayListExtra(EXTRA_EMPLOYEES);
        setContentView(R.layout.activity_employee_org_choose);
        setTitle(R.string.title_choose_employee_org);

        initView();

    }

    private void initView() {

        // On confirm, stored user info is cleared and the login screen replaces this one; cancel
        // only dismisses the dialog.
        setOnHeaderRightTextClickListener(R.string.exit_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EmployeeOrgChooseActivity.this);
                builder.setMessage(R.string.wheath_exit);
                builder.setTitle(R.string.title_tip);
                builder.setPositiveButton(R.string.confirm, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UserInfo.clearUserInfo();
                                Intent intent = new Intent(EmployeeOrgChooseActivity.this, UserLoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // Org icons fall back to the enterprise mipmap when the URL is empty or loading fails, are
        // cached on disk, and are drawn with corners rounded by 10.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.mipmap.ic_enterprise);
        builder.showImageOnFail(R.mipmap.ic_enterprise);
        builder.cacheOnDisk(true);
        builder.displayer(new RoundedBitmapDisplayer(10));
        mDisplayImageOptions = builder.build();

        // The loading view is found by the platform empty id and set as the list's empty view, so
        // it shows until rows exist; its retry tap reruns fetchEmployee.
        mListView = (ListView) findViewById(android.R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                fetchEmployee();
            }
        });
        mListView.setEmptyView(mLoadingView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into mEmployeesList because renderEmployees created
                // exactly one row per employee, in order.
                Employee employee = mEmployeesList.get(position);

                mUserInfo.setEmployee(employee);

                // Every employee's org, not only the chosen one, becomes the user's org list; null
                // hrp ids are stored as empty strings.
                List<Org> orgs = new ArrayList<>();
                for (int i = 0; i < mEmployeesList.size(); i++) {
                    Employee tmpEmp = mEmployeesList.get(i);
                    Org org = new Org();
                    org.setOpId(tmpEmp.getOrgId());
                    org.setOrgNum(tmpEmp.getOrgNum());
                    org.setOrgName(tmpEmp.getOrgName());
                    org.setHrpId(StringUtils.isNull(tmpEmp.getHrpId())?"":tmpEmp.getHrpId());
                    org.setHrpUnitId(StringUtils.isNull(tmpEmp.getHrpUnitId())?"":tmpEmp.getHrpUnitId());
                    orgs.add(org);
                }

                mUserInfo.setOrgs(orgs);
                // Saved before the main screen starts, so that screen sees the chosen employee and
                // org list.
                mUserInfo.saveUserInfo();

                // The chat profile is saved only when the employee has an IM id and both EaseUI
                // and its provider exist; otherwise this is skipped and navigation still happens.
                if (employee.getIm() != null && EaseUI.getInstance() != null && EaseUI.getInstance().getUserProfileProvider()
                        != null) {
                    // save user info to local database
                    EaseUI.getInstance().getUserProfileProvider().saveUser(employee.getIm(), employee.getName(), mUserInfo
                            .getIconUrl
                                    (), employee.getOpId());
                }

                Intent intent = new Intent(EmployeeOrgChooseActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // A non-empty list from the intent is shown at once; otherwise the fetch's success
        // callback will call renderEmployees later.
        if ((mEmployeesList != null && mEmployeesList.size() > 0)) {
            logger.debug("xx2");
            renderEmployees();
        } else {
            logger.debug("xx1");
            fetchEmployee();
        }
    }

    private void fetchEmployee() {
        // Body is the cached phone plus isStrong "1"; the bearer token is the current session id,
        // which LoginResponseListener replaces before it retries this call.
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("phone", mUserInfo.getPhone());
        mParams.put("isStrong", "1");

        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_EMPLOYEES, mParams, new
                FetchEmployeesResponseListener());
        request.addHeader("Authorization", "Bearer " + LoginMessage.getSessionId());
        Netroid.addRequest(request);
    }

    /**
     * Rebuilds a new adapter on every call; hrp ids are copied into the items, but a row shows
     * only the name and icon.
     */
    private void renderEmployees() {
        List<OrgItem> orgItems = new ArrayList<>();
        for (int i = 0; i < mEmployeesList.size(); i++) {
            Employee employee = mEmployeesList.get(i);
            OrgItem item = new OrgItem();
            item.iconUrl = employee.getOrgIconUrl();
            item.name = employee.getOrgName();
            item.hrpId = StringUtils.isNull(employee.getHrpId())?"":employee.getHrpId();
            item.hrpUnitId = StringUtils.isNull(employee.getHrpUnitId())?"":employee.getHrpUnitId();
            orgItems.add(item);
        }
        mOrgItemAdapter = new OrgItemAdapter(this, orgItems);
        mListView.setAdapter(mOrgItemAdapter);
    }

    /**
     * Drives the loading view through loading, empty, message and fail states for the employee
     * request.
     */
    private class FetchEmployeesResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A success whose data array is empty shows the empty-employee message; a
                // non-empty one replaces mEmployeesList and renders it.
                if(response.getBoolean("success")){
                    ArrayList<Employee> employees = JsonUtil.toBeanList(response.getJSONArray("data"), Employee
                            .class);
                    if (employees.size() <= 0) {
                        mLoadingView.setLoadingState(1, R.string.empty_employee);
                    } else {
                        mEmployeesList = employees;
                        renderEmployees();
                    }
                }else{
                    String msg = response.getString("msg");
                    // A failure whose message contains this marker text is handled as an expired
                    // login. The password's MD5 is hashed again with SimpleHash MD5, salted with
                    // the phone followed by that same MD5, for 2 iterations, and hex-encoded. It
                    // is then posted to the login endpoint, whose listener stores the new token
                    // and calls fetchEmployee again.
                    if(msg.contains("鉴权")){
                        String userPwd = UserInfo.getUserInfo().getPwd();
                        String encryptedPwd = new SimpleHash("md5",Encrypt.md5(userPwd),ByteSource.Util.bytes
                                (UserInfo.getUserInfo().getPhone()+Encrypt.md5(userPwd)),2).toHex();
                        //调用登录接口
                        Map<String, Object> loginParams = new HashMap<>();
                        loginParams.put("phone", UserInfo.getUserInfo().getPhone());
                        loginParams.put("encryptedPwd", encryptedPwd);
                        loginParams.put("isStrong", "1");
                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN,
                                loginParams, new LoginResponseListener());
                        Netroid.addRequest(request);
                    } else {
                        // Any other failure shows the server's own message in the loading view.
                        mLoadingView.setLoadingState(2, msg);
                    }
                }
            } catch (JSONException e) {
                // A reply missing success, data or msg ends in the fail state, which keeps the
                // retry tap available.
                e.printStackTrace();
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Handles the background re-login started by FetchEmployeesResponseListener.
     */
    private class LoginResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if(response.getBoolean("success")){
                    JSONObject data = response.getJSONObject("data");
                    // optString yields an empty string when userToken is absent; the retry fetch
                    // still runs with that value.
                    LoginMessage.setSessionId(data.getJSONObject("user").optString("userToken"));
                    fetchEmployee();
                } else {
                    // A rejected login stops the chain in the fail state rather than fetching
                    // again.
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }


    /**
     * Row model built by renderEmployees; only name and iconUrl are read by getView.
     */
    private class OrgItem {
        private String name, iconUrl, hrpId, hrpUnitId;
    }

    private class OrgItemAdapter extends BaseAdapter {


        private List<OrgItem> items;
        private LayoutInflater mLayoutInflater;


        public OrgItemAdapter(Context context, List<OrgItem> items) {
            this.items = items;
            mLayoutInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public OrgItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and looks up its child views on every call; the image
         * loader applies the fallback and rounding options set in initView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_employee_org_choose, parent, false);
            }

            OrgItem item = getItem(position);
            ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);
            TextView orgNameTv = (TextView) view.findViewById(R.id.org_name_tv);
            orgNameTv.setText(item.name);

            mImageLoader.displayImage(item.iconUrl, iconIv, mDisplayImageOptions);

            return view;
        }
    }
}
