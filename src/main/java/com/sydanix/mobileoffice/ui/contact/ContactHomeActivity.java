/*
 * Shows one contact's details and records the visit in the recent-contact table. onPreLoad reads
 * the org type, employee id and path nodes from the intent, and getLoadConfig turns the first two
 * into the parameters of the detail request. onLoadFinish sets the layout, parses the response's
 * "data" object into an Employee and calls initView. initView fills in the fields and wires the
 * message, dial and unbind buttons, then inserts or updates the recent-contact row inside a
 * database transaction. The unbind request shows a loading dialog while it runs and reports the
 * server's message as a toast.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatabaseHelper;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.sydanix.mobileoffice.ui.message.MessageActivity;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人详情
 */
public class ContactHomeActivity extends LoadingBaseActivity {

    private TextView mNameTv;
    private TextView mJobTitleTv;
    private TextView mPhonesTv;
    private TextView mEmailTv;
    private TextView mOrgNameTv;
    private TextView mDeptTv;
    private TextView mJobNumTv;

    private ImageView mIconIv;

    private LinearLayout mSendMsgBtn;
    private LinearLayout mCallPhoneBtn;
    private LinearLayout mUnbindBtn;
    private LinearLayout llInfo;

    private DisplayImageOptions mDisplayImageOptions;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Intent extra keys. Callers such as ComMsgGroupActivity and ContactListFragment put their
     * values under these names.
     */
    public static final String EXTRA_ORG_TYPE = "org_type";
    /**
     * Default org type. Inner contacts show their avatar and job number, and every other type
     * hides both.
     */
    public static final int ORG_TYPE_INNER = 0;
    public static final String EXTRA_EMPLOYEE_ID = "employeeId";
    public static final String EXTRA_PATH_NODES = "path_nodes";

    private int mOrgType = ORG_TYPE_INNER;
    private Employee mEmployee;
    private String mEmployeeId;

    private ArrayList<String> mPathNodes;

    private final Uri uri = AppDatas.CONTENT_CONTACT_RECENT_URI;
    /**
     * The query only checks whether a row exists, so _id is the only column needed.
     */
    private String[] projection = {"_id"
    };

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        // A missing org type falls back to the inner type, while a missing employee id leaves
        // mEmployeeId null.
        mOrgType = getIntent().getIntExtra(EXTRA_ORG_TYPE, ORG_TYPE_INNER);
        mEmployeeId = getIntent().getStringExtra(EXTRA_EMPLOYEE_ID);
        mPathNodes = getIntent().getStringArrayListExtra(EXTRA_PATH_NODES);
    }

    @Override
    protected LoadConfig getLoadConfig() {
        // Built from the values read in onPreLoad, so onPreLoad must run before the load
        // configuration is requested.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgType", mOrgType);
        params.put("employeeId", mEmployeeId);
        return new LoadConfig(
                getString(R.string.contact_detail),
                "",
                AppConfig.NetWork.URI_FETCH_CONTACT_DETAIL,
                params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
        // The layout is set only once data has arrived, so the views that initView looks up exist
        // only from this point on.
        setContentView(R.layout.activity_contact_home);

        // getJSONObject throws if "data" is missing, and the exception leaves this method through
        // its throws clause.
        JSONObject employeeJson = data.getJSONObject("data");
        mEmployee = JsonUtil.toBean(employeeJson, Employee.class);
        initView();
    }

    private void initView() {
        // Created before the unbind button is wired, because UnbindResponseListener shows and
        // dismisses it.
        mLoadingDialog = new LoadingDialog(this);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();

        mIconIv = (ImageView) findViewById(R.id.icon_iv);
        mImageLoader.displayImage(mEmployee.getUserIconUrl(), mIconIv, mDisplayImageOptions);

        llInfo = (LinearLayout) findViewById(R.id.ll_contact_home_info);
        // When the logged-in org number equals this fixed code, the whole contact-information
        // block is hidden.
        if ("lysrmyy".equals(LoginMessage.getOrgNo())) {//该机构不显示联系方式
            llInfo.setVisibility(View.GONE);
        }
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mJobTitleTv = (TextView) findViewById(R.id.job_title_tv);
        mJobNumTv = (TextView) findViewById(R.id.job_num_tv);
        mPhonesTv = (TextView) findViewById(R.id.phones_tv);
        mEmailTv = (TextView) findViewById(R.id.email_tv);
        mOrgNameTv = (TextView) findViewById(R.id.org_name_tv);
        mDeptTv = (TextView) findViewById(R.id.dept_tv);

        mNameTv.setText(mEmployee.getName());
        // An empty or null org name, department or job title shows the fixed "unassigned" label
        // instead.
        mOrgNameTv.setText(TextUtils.isEmpty(mEmployee.getOrgName()) ? "未分配" : mEmployee.getOrgName());
        mDeptTv.setText(TextUtils.isEmpty(mEmployee.getDeptName()) ? "未分配" : mEmployee.getDeptName());
        mJobTitleTv.setText(TextUtils.isEmpty(mEmployee.getJobTitle()) ? "未分配" : mEmployee.getJobTitle());
        mJobNumTv.setText(getString(R.string.contact_job_num, mEmployee.getJobNum()));
        mPhonesTv.setText(mEmployee.getPhone());
        mEmailTv.setText(mEmployee.getEmail());

        mSendMsgBtn = (LinearLayout) findViewById(R.id.send_msg_btn);
        mCallPhoneBtn = (LinearLayout) findViewById(R.id.call_phone_btn);
        mUnbindBtn = (LinearLayout) findViewById(R.id.unbind_btn);

        // Without an IM id there is no one to chat with, so the message button is disabled.
        if (TextUtils.isEmpty(mEmployee.getIm())) {
            mSendMsgBtn.setEnabled(false);
        }
        // The unbind button is made visible only for the admin flag. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (LoginMessage.getIsYYAdmin()) {
            mUnbindBtn.setVisibility(View.VISIBLE);
        }
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the chat UI and its profile provider both exist, this contact's IM id,
                // name, icon URL and op id are saved there before the chat screen opens.
                if (EaseUI.getInstance() != null && EaseUI.getInstance().getUserProfileProvider() != null) {
                    EaseUI.getInstance().getUserProfileProvider().saveUser(mEmployee.getIm(), mEmployee.getName(), mEmployee.getUserIconUrl(), mEmployee.getOpId());
                }
                Intent intent = new Intent(ContactHomeActivity.this, MessageActivity.class);
                intent.putExtra("chatType", MessageActivity.TYPE_SINGLE);
                intent.putExtra("userId", mEmployee.getIm());
                startActivity(intent);
            }
        });

        mCallPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mEmployee.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mUnbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<>();
                // The operator is the signed-in user's op id, while the target is the employee id
                // taken from the intent.
                params.put("operator", UserInfo.getUserInfo().getEmployee().getOpId());
                params.put("employeeId", mEmployeeId);
                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_UNBIND, params, new UnbindResponseListener());
                Netroid.addRequest(request);
            }
        });

        // The inner org type shows the avatar and job number, and any other type hides both.
        if (mOrgType == ORG_TYPE_INNER) {
            mIconIv.setVisibility(View.VISIBLE);
            mJobNumTv.setVisibility(View.VISIBLE);
        } else {
            mIconIv.setVisibility(View.GONE);
            mJobNumTv.setVisibility(View.GONE);
        }

        // The recent-contact write runs in a transaction. Any exception is printed and the
        // transaction ends without being marked successful, so the write is rolled back.
        SQLiteDatabase db = AppDatabaseHelper.getInstance(this).getWritableDatabase();

        try {
            db.beginTransaction();
            processRecent(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private void processRecent(SQLiteDatabase db) {
        String where = "_id=?";
        // The row id is the user id followed by the contact's op id as text. For example, user 12
        // and op id "34" give "1234".
        String[] whereArgs = {String.valueOf(UserInfo.getUserId()) + mEmployee.getOpId()};
        CursorLoader loader = new CursorLoader(ContactHomeActivity.this,
                uri, projection, where, whereArgs, null);
        // The existence check reads through the content provider, while the insert or update below
        // goes directly to the database.
        Cursor cursor = loader.loadInBackground();
        ContentValues values = new ContentValues();
        // With no row yet, a full row is inserted with org, key, icon, name, type and user key.
        // Otherwise only last_time and im are refreshed, and the name and icon stored first are
        // kept.
        if (cursor.getCount() <= 0) {
            values.put("_id", UserInfo.getUserId()
                    + mEmployee.getOpId());
            values.put("org_num", UserInfo.getOrgNum());
            values.put("key", mEmployee.getOpId());
            values.put("icon_url", mEmployee.getUserIconUrl());
            values.put("name", mEmployee.getName());
            // Milliseconds since the epoch. ComMsgGroupActivity orders recent contacts by this
            // column, newest first.
            values.put("last_time", getTimeNow());
            values.put("type", mOrgType);
            values.put("user_key", UserInfo.getUserId());
            values.put("im", mEmployee.getIm());
            logger.debug(values);
            db.insert("contact_recent", null, values);
        } else {
            values.put("last_time", getTimeNow());
            values.put("im", mEmployee.getIm());
            logger.debug(values);
            db.update("contact_recent", values, where, whereArgs);
        }
        cursor.close();
    }

    /**
     * Unbind callbacks: the dialog is shown before the request, dismissed when it finishes, and
     * the server message is toasted on success.
     */
    private class UnbindResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.setLoadingText("解绑中...");
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A response without "msg" throws, and the exception is only printed, so no toast
                // appears.
                String msg = response.getString("msg");
                ToastUtil.toast(ContactHomeActivity.this, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Current wall-clock time in milliseconds since the epoch, boxed as a Long for ContentValues.
     */
    private Long getTimeNow() {
        Date date = new Date();
        return date.getTime();
    }
}
