package com.sydanix.mobileoffice.ui.user;

/**
 * 人员基本信息(办公首页人事入口)：即HRP的人员基本信息网页
 */
public class PersonInfoWebActivity extends com.sydanix.mobilehrp.ui.personnel.PersonInfoWebActivity {
}
