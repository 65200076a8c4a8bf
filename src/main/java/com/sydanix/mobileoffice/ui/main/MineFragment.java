/*
 * Builds the user's profile tab. It shows the name, signature and avatar from UserInfo, the HRP
 * authorization state and hospital or provider choices from LoginMessage, and rows that open the
 * settings, organization and profile screens. onCreateView keeps the inflater. onViewCreated binds
 * the views, opens a writable database and sends a YJ authority query. onResume refreshes the user
 * fields and HRP rows on every resume. De-authorizing, switching organization and logging out each
 * go through a confirmation dialog and then a Netroid request, whose inner listener classes update
 * LoginMessage, AppPreference, the HRP_INFO table and the views. Child screens report back through
 * onActivityResult under request codes 1000, 2000 and 2001.
 */
package com.sydanix.mobileoffice.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.VersionInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.ui.InitAppActivity;
import com.sydanix.mobileoffice.ui.setting.GeneralSettingActivity;
import com.sydanix.mobileoffice.ui.setting.NewPageOrgActivity;
import com.sydanix.mobileoffice.ui.setting.NewPageProviderActivity;
import com.sydanix.mobileoffice.ui.setting.SetDetailActivity;
import com.sydanix.mobileoffice.ui.setting.VersionUpdateDialog;
import com.sydanix.mobileoffice.ui.user.HrpAuthorizeActivity;
import com.sydanix.mobileoffice.ui.user.HrpInfoActivity;
import com.sydanix.mobileoffice.ui.user.PersonalInfoActivity;
import com.sydanix.mobileoffice.ui.user.UserLoginActivity;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
    private static final Log logger = LogFactory.getLog(MineFragment.class);

    private LoadingDialog mLoadingDialog;
    /**
     * Shared ImageLoader singleton; every avatar load in this fragment goes through it with
     * mDisplayImageOptions.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * mLoadingDialog and loadingDialog are separate instances: the version and employee listeners
     * show mLoadingDialog, while the de-authorize listener shows loadingDialog with its own text.
     */
    private View mAlterPwdView;
    private View mUpdateVersionView;

    private ImageView mVersionTipIv;
    private TextView mVersionTv;
    private TextView mFindNewVersionTv;
    private VersionUpdateDialog mVersionUpdateDialog;

    private Button mExitBtn;
    private ImageView mIconIv;
    private TextView mNameTv;
    private TextView mPsTv;
    private LinearLayout llHrpVerify;
    private LinearLayout llHrpUnitName;
    private LinearLayout llProviderModel;
    private LinearLayout llHospital;
    private LinearLayout llProvider;
    private LinearLayout llHrpInfo;
    private LinearLayout llGeneralSetting;
    private LinearLayout llSetting;
    private TextView tvHrpVerify;
    private TextView tvHrpRemove;
    private TextView tvHrpId;
    private TextView tvHrpUnitId;
    private TextView tvHrpUnitName;
    private TextView tvMineHospital;
    private TextView tvMineProvider;
    private TextView tvUse;
    private TextView tvAdvice;
    private LinearLayout llOrg;
    private LinearLayout llEdit;
    private UserInfo mUserInfo;
    /**
     * Saved in onCreateView because initMyOrg inflates one row per matching organization after the
     * view exists.
     */
    private LayoutInflater mLayoutInflater;
    private LinearLayout mMyOrgsContainer;
    /**
     * The helper and the writable database it yields are opened in onViewCreated and closed
     * together in onDestroy. In between, the exit, de-authorize and employee-switch paths use them
     * to clear the HRP_INFO table.
     */
    private DBHelper db;
    private SQLiteDatabase database;
    private LoadingDialog loadingDialog;
    /**
     * Used only by clearAppBadges to remove pending notifications after HRP authorization is
     * revoked.
     */
    private GdzcNotificationTask notifyTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for initMyOrg, which inflates its organization rows with this same inflater.
        mLayoutInflater = inflater;
        return inflater.inflate(R.layout.frag_main_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification task, both dialogs and the database are created before any listener is
        // attached, because the click and response handlers below use them.
        notifyTask = new GdzcNotificationTask(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        db = new DBHelper(getActivity());
        database = db.getWritableDatabase();

        mUserInfo = UserInfo.getUserInfo();
        mLoadingDialog = new LoadingDialog(getContext());
        // The default head image is shown for an empty URL, on failure and while loading. Images
        // are cached on disk and drawn as a circle.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head)
                .showImageOnLoading(R.mipmap.ic_mine_head)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();
        mIconIv = (ImageView)view.findViewById(R.id.icon_iv);
        mNameTv = (TextView)view.findViewById(R.id.name_tv);
        logger.debug("mUserInfo.getIconUrl()===" + mUserInfo.getIconUrl());
        mImageLoader.displayImage(mUserInfo.getIconUrl(), mIconIv, mDisplayImageOptions);
        // When the current employee id equals this fixed id, a fixed label is appended to the
        // displayed name. onResume repeats the same check so the label survives a refresh.
        if("69de7a876b0741a98ca5259148f40782".equals(UserInfo.getEmployeeId())){
            mNameTv.setText(mUserInfo.getName() + "（测试用户）");
        }else{
            mNameTv.setText(mUserInfo.getName());
        }

        mPsTv = (TextView)view.findViewById(R.id.ps_tv);
        // An empty or null signature falls back to the placeholder string resource.
        mPsTv.setText(TextUtils.isEmpty(mUserInfo.getPersonalizedSignature()) ?
                getString(R.string.personalized_signature) : mUserInfo.getPersonalizedSignature());

        tvHrpRemove = (TextView) view.findViewById(R.id.tv_mine_hrp_remove);
        tvHrpVerify = (TextView) view.findViewById(R.id.tv_mine_hrp_verify);
        tvHrpId = (TextView) view.findViewById(R.id.tv_mine_hrp_id);
        tvHrpUnitId = (TextView) view.findViewById(R.id.tv_mine_hrp_unit_id);
        tvHrpUnitName = (TextView) view.findViewById(R.id.tv_mine_hrp_unit_name);
        tvUse = (TextView) view.findViewById(R.id.tv_mine_use);
        tvAdvice = (TextView) view.findViewById(R.id.tv_mine_advice);

        llHrpVerify = (LinearLayout) view.findViewById(R.id.ll_mine_hrp_verify);
        // The visibility of tvHrpRemove doubles as the authorization state. onResume makes it
        // visible when LoginMessage reports "1". A tap then asks to revoke authorization;
        // otherwise it opens the authorization screen.
        llHrpVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvHrpRemove.getVisibility() == View.VISIBLE) {
                    checkDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HrpAuthorizeActivity.class);
                    startActivity(intent);

                }
            }
        });
        llHrpInfo = (LinearLayout) view.findViewById(R.id.ll_mine_hrp_info);
        llHrpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent();
                intent.setClass(getActivity(),HrpInfoActivity.class);
                startActivity(intent);
            }
        });
        llGeneralSetting = (LinearLayout) view.findViewById(R.id.ll_mine_attendance_remind);
        llGeneralSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GeneralSettingActivity.class);
                startActivity(intent);
            }
        });
        llSetting = (LinearLayout) view.findViewById(R.id.ll_mine_setting);
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SetDetailActivity.class);
                // Launched through the host activity with request code 1000. onActivityResult
                // handles that code by reading the edited name, signature and icon URL.
                getActivity().startActivityForResult(intent, 1000);
            }
        });
        llHrpUnitName = (LinearLayout) view.findViewById(R.id.ll_mine_hrp_unit_name);
        // The HRP unit-name row stays in its layout default state unless the org interface type is
        // 3.
        if(LoginMessage.getOrgInterfaceType() == 3){
            llHrpUnitName.setVisibility(View.VISIBLE);
        }
        tvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.toast(getActivity(), "抱歉，该功能暂未开放~");
            }
        });
        tvAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.toast(getActivity(), "抱歉，该功能暂未开放~");
            }
        });

        llOrg = (LinearLayout) view.findViewById(R.id.ll_mine_org);
        llOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewPageOrgActivity.class);
                startActivity(intent);
            }
        });

        llEdit = (LinearLayout) view.findViewById(R.id.ll_mine_edit);
        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
            }
        });
        llProviderModel = (LinearLayout) view.findViewById(R.id.ll_mine_provider_model);
        // When the org number contains this fixed marker, the provider-model row is shown and the
        // HRP verify row is hidden, so the two rows never appear together in that case.
        if(LoginMessage.getOrgNo().contains("gyszzpt")){
            llProviderModel.setVisibility(View.VISIBLE);
            llHrpVerify.setVisibility(View.GONE);
        }
        llHospital = (LinearLayout) view.findViewById(R.id.ll_mine_hospital);
        llHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the hospital and provider rows open the same screen. The "model" extra ("0"
                // for hospital, "1" for provider) and the request code (2000 or 2001) tell them
                // apart, and onActivityResult switches on that code.
                Intent intent = new Intent(getActivity(), NewPageProviderActivity.class);
                intent.putExtra("model", "0");
                getActivity().startActivityForResult(intent, 2000);
            }
        });
        llProvider = (LinearLayout) view.findViewById(R.id.ll_mine_provider);
        llProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewPageProviderActivity.class);
                intent.putExtra("model", "1");
                getActivity().startActivityForResult(intent, 2001);
            }
        });
        tvMineHospital = (TextView) view.findViewById(R.id.tv_mine_hospital);
        tvMineProvider = (TextView) view.findViewById(R.id.tv_mine_provider);
        // Each stored JSON string is parsed only when StringUtils.isNull says it is present, and
        // only its "name" field is shown. For example, {"name":"A"} shows "A" and a missing string
        // shows "". If the hospital JSON fails to parse, the exception skips the provider line
        // too, leaving its text unset, and the error is only logged.
        try {
            String hospitalName = "";
            if(!StringUtils.isNull(LoginMessage.getMyHospitalJsonStr()).booleanValue()){
                JSONObject object = new JSONObject(LoginMessage.getMyHospitalJsonStr());
                hospitalName = object.optString("name");
            }
            tvMineHospital.setText(hospitalName);
            String providerName = "";
            if(!StringUtils.isNull(LoginMessage.getMyProviderJsonStr()).booleanValue()){
                JSONObject object = new JSONObject(LoginMessage.getMyProviderJsonStr());
                providerName = object.optString("name");
            }
            tvMineProvider.setText(providerName);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        mVersionTv = (TextView)view.findViewById(R.id.version_tv);

        VersionInfo.hasNewVersion(getContext());

        // Builds the organization row from the user's org list. It must run after mUserInfo is
        // loaded above.
        initMyOrg(view);

        // Also called from onResume, so on first display the status request is sent twice: once
        // here and once when the fragment resumes.
        autoGetYJAuthorityStatus();
    }

    /**
     * Posts the current user id and hands the reply to getYJAuthorityStatusResponseListener, which
     * updates LoginMessage only on success. Nothing on the screen changes directly.
     */
    private void autoGetYJAuthorityStatus(){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getUserId());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_YJ_AUTHORITY_STATUS,
                params, new getYJAuthorityStatusResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * 初始化我的组织
     * @param view
     */
    private void initMyOrg(View view) {
        // Only the organization whose opId matches the employee's current orgId gets a row. For
        // example, with orgs A, B and C and current org B, only B is added. A tap on that row
        // opens the organization page instead of switching in place.
        mMyOrgsContainer = (LinearLayout) view.findViewById(R.id.my_orgs_container);
        List<Org> orgs = mUserInfo.getOrgs();
        String currentSelOrgId = mUserInfo.getEmployee().getOrgId();
        for (Org org : orgs) {
            View orgView = mLayoutInflater.inflate(R.layout.item_my_orgs, mMyOrgsContainer, false);
            orgView.setTag(org);
            TextView nameTv = (TextView) orgView.findViewById(R.id.name_tv);
            if (org.getOpId().equals(currentSelOrgId)) {
                nameTv.setText(org.getOrgName());
                orgView.setOnClickListener(new NewPageSwitchOrgListener());
                mMyOrgsContainer.addView(orgView);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the user fields on every resume, so edits made on other screens that update
        // UserInfo appear when the tab returns.
        String name = mUserInfo.getName();
        String signature = mUserInfo.getPersonalizedSignature();
        String iconUrl = mUserInfo.getIconUrl();
        if("69de7a876b0741a98ca5259148f40782".equals(UserInfo.getEmployeeId())){
            mNameTv.setText(name + "（测试用户）");
        }else{
            mNameTv.setText(name);
        }
        mPsTv.setText(signature);
        mImageLoader.displayImage(iconUrl, mIconIv, mDisplayImageOptions);

        // Only the exact string "1" counts as authorized. Any other value, including null, takes
        // the else branch, which hides the info row and blanks all three HRP text fields.
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
            tvHrpRemove.setVisibility(View.VISIBLE);
            tvHrpVerify.setVisibility(View.GONE);
            llHrpInfo.setVisibility(View.VISIBLE);
            tvHrpId.setText(LoginMessage.getUserId());
            tvHrpUnitId.setText(LoginMessage.getHbdwbh());
            // A null-or-empty unit name is shown as "" rather than passed through.
            tvHrpUnitName.setText(StringUtils.isNull(LoginMessage.getHbdwbhName()).booleanValue() ? "" : LoginMessage.getHbdwbhName());
        } else {
            tvHrpRemove.setVisibility(View.GONE);
            tvHrpVerify.setVisibility(View.VISIBLE);
            llHrpInfo.setVisibility(View.GONE);
            tvHrpId.setText("");
            tvHrpUnitId.setText("");
            tvHrpUnitName.setText("");
        }

        autoGetYJAuthorityStatus();
    }

    /**
     * Clears notifications through the task created in onViewCreated, so it must not run before
     * that method.
     */
    private void clearAppBadges(){
        notifyTask.clearNotify();
    }

    /**
     * Resets every module permission flag in LoginMessage to false, sets the HRP state to "0", and
     * blanks the user name, user id, department and version map. The de-authorize and
     * employee-switch success paths both call it before clearing HRP_INFO, so the rest of the app
     * sees an unauthorized session.
     */
    private void initAuthorize(){
        LoginMessage.setRepairApprove(false);
        LoginMessage.setRepairApply(false);
        LoginMessage.setRepairAccept(false);
        LoginMessage.setRepairEvaluate(false);
        LoginMessage.setAssetCheck(false);
        LoginMessage.setAssetsCheck(false);
        LoginMessage.setRepairPolling1(false);
        LoginMessage.setRepairPolling2(false);
        LoginMessage.setRepairPolling3(false);
        LoginMessage.setRepairPolling4(false);
        LoginMessage.setRepairPolling(false);
        LoginMessage.setAssetBack(false);
        LoginMessage.setAssetStatement(false);
        LoginMessage.setPerformanceRecord(false);
        LoginMessage.setPerformancePersonal(false);
        LoginMessage.setPerformanceDept(false);
        LoginMessage.setLogisticsDept(false);
        LoginMessage.setLogisticsApply(false);
        LoginMessage.setLogisticsStock(false);
        LoginMessage.setLogisticsStockIn(false);
        LoginMessage.setLogisticsStockOut(false);
        LoginMessage.setLogisticsOrder(false);
        LoginMessage.setLogisticsPlanApprove1(false);
        LoginMessage.setLogisticsPlanApprove2(false);
        LoginMessage.setLogisticsPlanApprove3(false);
        LoginMessage.setLogisticsPlanApprove4(false);
        LoginMessage.setPerformanceSecondaryPersonal(false);
        LoginMessage.setPerformanceSecondaryDept(false);
        LoginMessage.setPerformanceOnceMoney(false);
        LoginMessage.setReimburseNormal(false);
        LoginMessage.setReimburseTravel(false);
        LoginMessage.setReimburseSummary(false);
        LoginMessage.setAssetPurchaseApprove(false);
        LoginMessage.setAssetPurchaseList(false);
        LoginMessage.setApproveTodo(false);
        LoginMessage.setApproveDone(false);
        LoginMessage.setContractApproveTodo(false);
        LoginMessage.setContractApproveDone(false);
        LoginMessage.setDeptDirectCost(false);
        LoginMessage.setPersonnelPersonInfo(false);
        LoginMessage.setPersonnelSalaryInfo(false);
        LoginMessage.setOaStartProcess(false);
        LoginMessage.setOaPersonalTask(false);
        LoginMessage.setOaProcessHandle(false);
        LoginMessage.setOaSchedulingInfo(false);
        LoginMessage.setOaAttendanceInfo(false);
        LoginMessage.setOaMettingSign(false);
        LoginMessage.setOaMettingOrder(false);
        LoginMessage.setOaMettingApprove(false);
        LoginMessage.setOaMailSend(false);
        LoginMessage.setOaMailReceive(false);
        LoginMessage.setOaMailDraft(false);
        LoginMessage.setOaMailRecycle(false);
        LoginMessage.setOaStampApply(false);
        LoginMessage.setOaStampApplyApprove(false);
        LoginMessage.setApprove3Todo(false);
        LoginMessage.setBiPlatform(false);
        LoginMessage.setAssetStockOutVerify(false);
        LoginMessage.setAssetAllotOutVerify(false);
        LoginMessage.setAssetAllotInVerify(false);
        LoginMessage.setAssetScrapApply(false);
        LoginMessage.setAssetScrapApprove(false);
        LoginMessage.setIsHrpAuthorized("0");
        LoginMessage.setIsAdmin(false);
        LoginMessage.setIsAdminSwitch(false);
        LoginMessage.setUserName("");
        LoginMessage.setUserId("");
        LoginMessage.setDeptName("");
        LoginMessage.setVersionMap("");
    }

    /**
     * Shows a non-cancelable confirmation. Only the positive button sends the revoke request,
     * using the phone as opId and the employee's current orgId. All view and state changes wait
     * for deleteHrpInfoResponseListener.
     */
    public void checkDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("确定要解除授权吗？");
        dialog.setTitle("提示！");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Map<String, Object> params = new HashMap<>();
                params.put("opId", UserInfo.getUserInfo().getPhone());
                params.put("orgId", UserInfo.getUserInfo().getEmployee().getOrgId());
                JsonObjectPostRequest deleteHrpinfo = new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO,
                        params, new deleteHrpInfoResponseListener());
                Netroid.addRequest(deleteHrpinfo);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only when the settings screen reports "flag" as
        // "true".
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The extras are read from data directly, so this branch expects the settings screen
            // to return a non-null Intent whenever it reports RESULT_OK.
            String flag = data.getStringExtra("flag");
            if ("true".equals(flag)) {
                String modifyName = data.getStringExtra("name");
                String modifySign = data.getStringExtra("sign");
                String modifyIconUrl = data.getStringExtra("iconUrl");
                mNameTv.setText(modifyName);
                mPsTv.setText(modifySign);
                mImageLoader.displayImage(modifyIconUrl, mIconIv, mDisplayImageOptions);
            }
        }else if((requestCode == 2000 || requestCode == 2001) && resultCode == Activity.RESULT_OK){
            try {
                if(requestCode == 2000){
                    AppPreference.putString("hospital_info", StringUtils.isNull(LoginMessage.getMyHospitalJsonStr()).booleanValue() ? "" : LoginMessage.getMyHospitalJsonStr());
                    String name = "";
                    if(!StringUtils.isNull(LoginMessage.getMyHospitalJsonStr()).booleanValue()){
                        JSONObject object = new JSONObject(LoginMessage.getMyHospitalJsonStr());
                        name = object.optString("name");
                    }
                    tvMineHospital.setText(name);
                }else{
                    AppPreference.putString("provider_info", StringUtils.isNull(LoginMessage.getMyProviderJsonStr()).booleanValue() ? "" : LoginMessage.getMyProviderJsonStr());
                    String name = "";
                    if(!StringUtils.isNull(LoginMessage.getMyProviderJsonStr()).booleanValue()){
                        JSONObject object = new JSONObject(LoginMessage.getMyProviderJsonStr());
                        name = object.optString("name");
                    }
                    tvMineProvider.setText(name);
                }
                FileUtil.clearH5Cache(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logout order matters: the push alias is unbound with UserInfo.getUserId() before
     * clearUserInfo wipes it. After that the chat session is logged out and HRP_INFO is emptied.
     * Finally the login screen starts with NEW_TASK and CLEAR_TASK, which drops every activity in
     * the current task.
     */
    private class ExitListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(R.string.wheath_exit);
            dialog.setTitle(R.string.title_tip);
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // JPush alias deletion and tag clearing take sequence numbers 1 and 2, which
                    // identify these two operations in JPush's asynchronous callbacks.
                    JPushInterface.deleteAlias(getActivity(), 1);
                    JPushInterface.cleanTags(getActivity(), 2);
                    PushManager.getInstance().unBindAlias(getActivity(), UserInfo.getUserId(), true, "2");

                    UserInfo.clearUserInfo();
                    // 退出环信
                    EMClient.getInstance().logout(true);
                    database.execSQL("delete from HRP_INFO");
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.create().show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed before its helper. Both checks guard against onViewCreated never
        // having run.
        if(database != null) database.close();
        if(db != null) db.close();
    }

    /**
     * 解除授权
     */
    private class deleteHrpInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("解除中");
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
                // Both "success" and "msg" are read before branching. If either is missing, the
                // JSONException skips every state change and the toast, and is only printed.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    // On success the view is switched back to the unauthorized layout first. Then
                    // initAuthorize resets the flags and the HRP_INFO rows are deleted.
                    // OfficeFragment.reloadAllHrpViews is set to true, the three cached HRP
                    // preference strings are emptied, and notifications are cleared. The server
                    // message is shown in both the success and the failure case.
                    tvHrpRemove.setVisibility(View.GONE);
                    tvHrpVerify.setVisibility(View.VISIBLE);
                    llHrpInfo.setVisibility(View.GONE);
                    initAuthorize();
                    database.execSQL("delete from HRP_INFO");
                    OfficeFragment.reloadAllHrpViews = true;
                    AppPreference.putString("hrp_user_info", "");
                    AppPreference.putString("hrp_MENU_info", "");
                    AppPreference.putString("hrp_version_info", "");
                    clearAppBadges();
                }
                ToastUtil.toast(getActivity(), msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The message depends on the error type: TimeoutError, ServerError, or any other
            // NetroidError.
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Handles the latest-app-info reply sent by CheckVersionListener, with mLoadingDialog shown
     * for the whole request.
     */
    private class FetchLastAppInfoResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            ToastUtil.toast(getContext(), "获取版本信息失败");
        }

        @Override
        public void onSuccess(JSONObject response) {

            try {
                boolean isSuccess = response.getBoolean("success");
                if (isSuccess) {
                    // A successful reply without "data" ends silently, with no dialog and no
                    // toast. A reply whose "success" is false is ignored the same way.
                    if (!response.has("data")) {
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    VersionInfo info = JsonUtil.toBean(data, VersionInfo.class);
                    // The server's version code is saved before hasNewVersion runs, so the check
                    // compares against the value just stored. The update dialog appears only when
                    // it returns true; otherwise a toast says the app is current.
                    VersionInfo.saveLastVersion(info.getVersionCode());
                    boolean hasNewVersion = VersionInfo.hasNewVersion(getContext());
                    if (hasNewVersion) {
                        mVersionUpdateDialog = new VersionUpdateDialog(getContext(), info);
                        mVersionUpdateDialog.setVersionInfo(info);
                        mVersionUpdateDialog.show();
                    } else {
                        ToastUtil.toast(getContext(), R.string.current_is_last_new_version);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the organization-switch reply sent by SwitchOrgListener.
     */
    private class FetchEmployeeResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            ToastUtil.toast(getContext(), R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {

            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    // On success the HRP state is reset and HRP_INFO is emptied before the new
                    // Employee from "data" replaces and saves the current one. The chat session is
                    // then logged out, InitAppActivity is started and the host activity is
                    // finished, so the whole app reinitializes for the new organization.
                    tvHrpRemove.setVisibility(View.GONE);
                    tvHrpVerify.setVisibility(View.VISIBLE);
                    llHrpInfo.setVisibility(View.GONE);
                    initAuthorize();
                    database.execSQL("delete from HRP_INFO");
                    JSONObject data = response.getJSONObject("data");
                    Employee employee = JsonUtil.toBean(data, Employee.class);
                    UserInfo.getUserInfo().setEmployee(employee);
                    UserInfo.getUserInfo().saveUserInfo();

                    // 退出环信
                    EMClient.getInstance().logout(true);

                    Intent intent = new Intent(getContext(), InitAppActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // A false "success" shows the server's "msg". A JSONException, including a
                    // missing "msg", falls back to the generic request-failed text.
                    String errMsg = response.getString("msg");
                    ToastUtil.toast(getContext(), errMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(getContext(), R.string.warn_request_fail);
            }
        }
    }

    /**
     * 切换组织
     */
    private class SwitchOrgListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tapped view must carry an Org tag, as initMyOrg sets. Tapping the current
            // organization returns before any dialog is shown.
            final Org org = (Org) view.getTag();

            String currentSelOrgId = mUserInfo.getEmployee().getOrgId();
            if (org.getOpId().equals(currentSelOrgId)) {
                return;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(getString(R.string.wheath_switch_org, org.getOrgName()));
            dialog.setTitle(R.string.title_tip);
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The confirm handler posts the target orgId, the user's phone and isStrong
                    // "1". The session id is sent as a Bearer Authorization header, and the reply
                    // goes to FetchEmployeeResponseListener.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("orgId", org.getOpId());
                    params.put("phone", mUserInfo.getPhone());
                    params.put("isStrong", "1");

                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_EMPLOYEE,
                            params, new FetchEmployeeResponseListener());

                    request.addHeader("Authorization", "Bearer " + LoginMessage.getSessionId());
                    Netroid.addRequest(request);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.create().show();
        }
    }


    private class CheckVersionListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Asks for the latest app info with type 0. FetchLastAppInfoResponseListener decides
            // between the update dialog and the up-to-date toast.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", 0);
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params,
                    new FetchLastAppInfoResponseListener());

            Netroid.addRequest(request);
        }
    }

    /**
     * 新页面，切换组织
     */
    private class NewPageSwitchOrgListener implements View.OnClickListener {
        /**
         * Opens the organization page regardless of which row was tapped. initMyOrg attaches this
         * listener to the current organization's row.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), NewPageOrgActivity.class);
            startActivity(intent);
        }
    }

    private class getYJAuthorityStatusResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Only a successful reply updates the YJ authority flag, using the boolean in
                // "data". A failed reply, a JSON error or a network error leaves the previous
                // value in LoginMessage.
                boolean success = response.getBoolean("success");
                if (success) {
                    LoginMessage.setYJAuthority(response.getBoolean("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
