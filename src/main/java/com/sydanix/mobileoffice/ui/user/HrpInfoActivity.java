/*
 * Displays the current HRP account's details, read from LoginMessage, in read-only text views. For
 * admin users it also adds a header action that opens a web page for switching user.
 */
package com.sydanix.mobileoffice.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.GeneralWebActivity;

/**
 * Hrp账户信息
 */
public class HrpInfoActivity extends BaseActivity {

    private TextView tvName,tvId,tvDept,tvStorage,tvPhone,tvHbdwbh,tvHbdwbhName;
    private LinearLayout llHbdwbhName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features have to be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrp_info);
        setLeftTitle("HRP账户信息");
        // The admin check runs once, at creation. The switch-user action passes a relative page
        // path to GeneralWebActivity in the webUrl extra.
        if(LoginMessage.getIsAdmin()){
            setOnHeaderRightTextClickListener("切换用户", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HrpInfoActivity.this,GeneralWebActivity.class);
                    intent.putExtra("webUrl","/MOPW/html/app/loadinfo.html?appType=switchUser");
                    startActivity(intent);
                }
            });
        }
        init();
    }

    private void init() {
        tvHbdwbh=(TextView) findViewById(R.id.tv_mine_hrp_info_hbdwbh);
        tvHbdwbhName=(TextView) findViewById(R.id.tv_mine_hrp_info_hbdwbh_name);
        tvName=(TextView) findViewById(R.id.tv_mine_hrp_info_name);
        tvId=(TextView) findViewById(R.id.tv_mine_hrp_info_id);
        tvDept=(TextView) findViewById(R.id.tv_mine_hrp_info_dept);
        tvStorage=(TextView) findViewById(R.id.tv_mine_hrp_info_storage);
        tvPhone=(TextView) findViewById(R.id.tv_mine_hrp_info_phone);

        llHbdwbhName=(LinearLayout) findViewById(R.id.ll_mine_hrp_info_hbdwbh_name);
        // This extra row is made visible only when the org interface type is 3; otherwise it keeps
        // the layout's own visibility.
        if (LoginMessage.getOrgInterfaceType() == 3) {
            llHbdwbhName.setVisibility(View.VISIBLE);
        }

        // Any value that StringUtils.isNull reports as null is shown as an empty string, so the
        // field appears blank.
        tvHbdwbh.setText(StringUtils.isNull(LoginMessage.getHbdwbh())?"":LoginMessage.getHbdwbh());
        tvName.setText(StringUtils.isNull(LoginMessage.getUserName())?"":LoginMessage.getUserName());
        tvId.setText(StringUtils.isNull(LoginMessage.getUserId())?"":LoginMessage.getUserId());
        tvDept.setText(StringUtils.isNull(LoginMessage.getDeptName())?"":LoginMessage.getDeptName());
        tvStorage.setText(StringUtils.isNull(LoginMessage.getDwbhName())?"":LoginMessage.getDwbhName());
        tvPhone.setText(StringUtils.isNull(LoginMessage.getMobilePhone())?"":LoginMessage.getMobilePhone());
        tvHbdwbhName.setText(StringUtils.isNull(LoginMessage.getHbdwbhName())?"":LoginMessage.getHbdwbhName());
    }
}
