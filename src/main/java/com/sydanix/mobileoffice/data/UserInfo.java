/*
 * Keeps the signed-in user's profile, the chosen employee record and the list of organisations in
 * one lazily created static instance, saved as a JSON string under the "user_info" preference.
 * getUserInfo, or init, builds that instance from the string on first use. saveUserInfo replaces
 * the instance and writes it back, and clearUserInfo drops both the instance and the saved string.
 * The employee record and the org list are each stored as a JSON string inside the outer object,
 * so loading has to parse each of them a second time. The static helpers such as getOrgId and
 * getUserId read the shared instance directly and never trigger a load, so they only see data
 * after a load or a save.
 */
package com.sydanix.mobileoffice.data;

import android.text.TextUtils;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /**
     * Used only by hasLogin to log the current instance.
     */
    private static final Log logger = LogFactory.getLog(UserInfo.class);

    /**
     * Keys of the outer saved object. The employee and org keys below live in their own nested
     * objects, so reusing "name" and "phone" there causes no clash.
     */
    private static final String ITEM_USER_ID = "user_id";
    private static final String ITEM_USER_NAME = "name";
    private static final String ITEM_USER_PHONE = "phone";
    private static final String ITEM_USER_ICON_URL = "icon_url";
    private static final String ITEM_USER_PWD = "pwd";
    private static final String ITEM_USER_PERSONALIZED_SINATURE = "personalized_signature";
    private static final String ITEM_EMPLOYEE = "employee";
    private static final String ITEM_ORGS = "orgs";
    private static final String ITEM_USER_TOKEN = "token";
    /**
     * Keys inside the nested employee object that saveUserInfo writes and getUserInfo reads back.
     */
    private static final String ITEM_EMPLOYEE_OP_ID = "op_id";
    private static final String ITEM_EMPLOYEE_NAME = "name";
    private static final String ITEM_EMPLOYEE_IM = "im";
    private static final String ITEM_EMPLOYEE_IM_PWD = "im_pwd";
    private static final String ITEM_EMPLOYEE_ORG_ID = "org_id";
    private static final String ITEM_EMPLOYEE_ORG_ICON_URL = "org_icon_url";
    private static final String ITEM_EMPLOYEE_ORG_NAME = "org_name";
    private static final String ITEM_EMPLOYEE_ORG_NUM = "org_num";
    private static final String ITEM_EMPLOYEE_ORG_INTERFACE_TYPE = "org_interface_type";
    private static final String ITEM_EMPLOYEE_SALARY_PWD_SWITCH = "salary_pwd_switch";
    private static final String ITEM_EMPLOYEE_IS_ELAS = "is_elas";

    private static final String ITEM_EMPLOYEE_SEX = "sex";
    private static final String ITEM_EMPLOYEE_BIRTHDAY = "birthday";
    private static final String ITEM_EMPLOYEE_PHONE = "phone";
    private static final String ITEM_EMPLOYEE_EMAIL = "email";
    private static final String ITEM_EMPLOYEE_DEPT_NAME = "dept_name";
    private static final String ITEM_EMPLOYEE_JOB_NUM = "job_num";
    private static final String ITEM_EMPLOYEE_JOB_TITLE = "job_title";
    private static final String ITEM_EMPLOYEE_JOB_STATUS = "job_status";
    private static final String ITEM_EMPLOYEE_JOB_DATE = "job_date";
    private static final String ITEM_EMPLOYEE_EDUCATION = "education";
    private static final String ITEM_EMPLOYEE_CHILD_NUM = "child_num";
    private static final String ITEM_EMPLOYEE_EMERGENCY_CONTACT = "emergency_contact";
    private static final String ITEM_EMPLOYEE_EMERGENCY_CONTACT_PHONE = "emergency_contact_phone";

    private static final String ITEM_EMPLOYEE_MODEL_CONTACT = "model_contact";
    private static final String ITEM_EMPLOYEE_MODEL_ATTENDANCE = "model_attendance";

    private static final String ITEM_EMPLOYEE_HRP_ID = "hrp_id";
    private static final String ITEM_EMPLOYEE_HRP_UNIT_ID = "hrp_unit_id";
    private static final String ITEM_EMPLOYEE_DEFAULT_HRP_UNIT_ID = "default_hrp_unit_id";

    /**
     * Keys of each element in the saved org array. The same key strings are used for writing and
     * reading, so the two stay in step.
     */
    private static final String ITEM_ORGS_ORG_ID = "org_id";
    private static final String ITEM_ORGS_ORG_NUM = "org_num";
    private static final String ITEM_ORGS_ORG_NAME = "org_name";
    private static final String ITEM_ORGS_ORG_HRP_ID = "hrp_id";
    private static final String ITEM_ORGS_ORG_HRP_UNIT_ID = "hrp_unit_id";

    /**
     * The one shared instance. It is null until getUserInfo or saveUserInfo assigns it, and null
     * again after clearUserInfo.
     */
    private static UserInfo mInstance;
    private String name;
    private String phone;
    private String iconUrl;
    private String token;
    private String pwd;
    private String userId;
    private String personalizedSignature;
    /**
     * A null employee means no organisation has been chosen yet, which is what
     * hasLoginAndChooseOrg tests.
     */
    private Employee employee;
    /**
     * Null until set or loaded. A load whose saved string has no org key gives an empty list, but
     * a load that fails partway through the list leaves it null.
     */
    private List<Org> orgs;

    /**
     * Login is judged only by a non-empty phone on the instance already in memory. Because this
     * method does not call getUserInfo, it returns false before init has run, even when a login
     * was saved.
     */
    public static boolean hasLogin() {
        logger.debug("mInstance==" + mInstance);
        return mInstance != null && !TextUtils.isEmpty(mInstance.getPhone());
    }

    /**
     * Also needs an employee record, so a user who has logged in but not picked an organisation
     * gets false.
     */
    public static boolean hasLoginAndChooseOrg() {
        return hasLogin() && mInstance.getEmployee() != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPersonalizedSignature() {
        return personalizedSignature;
    }

    public void setPersonalizedSignature(String personalizedSignature) {
        this.personalizedSignature = personalizedSignature;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public List<Org> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<Org> orgs) {
        this.orgs = orgs;
    }

    // Loads the saved user info into the singleton
    public static void init() {
        // Called only for its side effect of filling mInstance; the returned instance is
        // discarded.
        getUserInfo();
    }

    public static UserInfo getUserInfo() {
        // Loading happens once. After mInstance is non-null, later calls return it without
        // rereading the preference, even if the earlier parse failed partway.
        if (mInstance == null) {
            mInstance = new UserInfo();
            String useInfoJsonString = AppPreference.getString("user_info", "");
            // With no saved string, the caller gets a blank instance whose fields are all null, so
            // hasLogin reports false.
            if (TextUtils.isEmpty(useInfoJsonString)) {
                return mInstance;
            }
            try {
                JSONObject userInfoJson = new JSONObject(useInfoJsonString);
                // Each key has its own try, so a missing key leaves only that field null and does
                // not stop the keys after it from being read.
                try {
                    mInstance.token = userInfoJson.getString(ITEM_USER_TOKEN);
                } catch (JSONException e) {
                }
                try {
                    mInstance.userId = userInfoJson.getString(ITEM_USER_ID);
                } catch (JSONException e) {
                }
                try {
                    mInstance.name = userInfoJson.getString(ITEM_USER_NAME);
                } catch (JSONException e) {
                }
                try {
                    mInstance.phone = userInfoJson.getString(ITEM_USER_PHONE);
                } catch (JSONException e) {
                }
                try {


                    mInstance.pwd = userInfoJson.getString(ITEM_USER_PWD);
                } catch (JSONException e) {
                }
                try {
                    mInstance.iconUrl = userInfoJson.getString(ITEM_USER_ICON_URL);
                } catch (JSONException e) {
                }
                try {
                    mInstance.personalizedSignature = userInfoJson.getString(ITEM_USER_PERSONALIZED_SINATURE);
                } catch (JSONException e) {
                }
                try {
                    // The employee is stored as a string and parsed again here. If the key is
                    // missing, the outer employee catch is reached, employee stays null, and the
                    // org list below is still parsed.
                    String employeeJsonString = userInfoJson.getString(ITEM_EMPLOYEE);
                    JSONObject employeeJson = new JSONObject(employeeJsonString);
                    // The employee is attached to the instance before any of its fields are read,
                    // so a later failure leaves a partly filled record rather than none.
                    mInstance.employee = new Employee();
                    try {
                        mInstance.employee.setOpId(employeeJson.getString(ITEM_EMPLOYEE_OP_ID));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setName(employeeJson.getString(ITEM_EMPLOYEE_NAME));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setIm(employeeJson.getString(ITEM_EMPLOYEE_IM));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setImPwd(employeeJson.getString(ITEM_EMPLOYEE_IM_PWD));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setOrgId(employeeJson.getString(ITEM_EMPLOYEE_ORG_ID));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setOrgIconUrl(employeeJson.getString(ITEM_EMPLOYEE_ORG_ICON_URL));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setOrgName(employeeJson.getString(ITEM_EMPLOYEE_ORG_NAME));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setOrgNum(employeeJson.getString(ITEM_EMPLOYEE_ORG_NUM));
                    } catch (JSONException e) {
                    }
                    try {
                        // Numeric fields are read with getInt or getLong, matching the numbers
                        // saveUserInfo writes. A missing key simply leaves the setter uncalled.
                        mInstance.employee.setOrgInterfaceType(employeeJson.getInt(ITEM_EMPLOYEE_ORG_INTERFACE_TYPE));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setSalaryPwdSwitch(employeeJson.getInt(ITEM_EMPLOYEE_SALARY_PWD_SWITCH));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setIsElas(employeeJson.getInt(ITEM_EMPLOYEE_IS_ELAS));
                    } catch (JSONException e) {
                    }
                    try {
                        mInstance.employee.setSex(employeeJson.getInt(ITEM_EMPLOYEE_SEX));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setBirthday(employeeJson.getLong(ITEM_EMPLOYEE_BIRTHDAY));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setPhone(employeeJson.getString(ITEM_EMPLOYEE_PHONE));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setEmail(employeeJson.getString(ITEM_EMPLOYEE_EMAIL));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setDeptName(employeeJson.getString(ITEM_EMPLOYEE_DEPT_NAME));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setJobNum(employeeJson.getString(ITEM_EMPLOYEE_JOB_NUM));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setJobTitle(employeeJson.getString(ITEM_EMPLOYEE_JOB_TITLE));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setJobStatus(employeeJson.getInt(ITEM_EMPLOYEE_JOB_STATUS));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setJobDate(employeeJson.getLong(ITEM_EMPLOYEE_JOB_DATE));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setEducation(employeeJson.getInt(ITEM_EMPLOYEE_EDUCATION));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setChildNum(employeeJson.getInt(ITEM_EMPLOYEE_CHILD_NUM));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setEmergencyContact(employeeJson.getString(ITEM_EMPLOYEE_EMERGENCY_CONTACT));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setEmergencyContactPhone(employeeJson.getString(ITEM_EMPLOYEE_EMERGENCY_CONTACT_PHONE));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setModelContact(employeeJson.getString(ITEM_EMPLOYEE_MODEL_CONTACT));
                    } catch (JSONException e) {

                    }
                    try {
                        mInstance.employee.setModelAttendance(employeeJson.getString(ITEM_EMPLOYEE_MODEL_ATTENDANCE));
                    } catch (JSONException e) {

                    }
                    String hrpId = null;
                    try {
                        // Three outcomes: key absent gives null; key present with a value
                        // StringUtils.isNull accepts gives ""; otherwise the stored text is used.
                        // For example, {"hrp_id":"A1"} gives "A1", and no hrp_id key gives null.
                        if (employeeJson.has(ITEM_EMPLOYEE_HRP_ID)) {
                            hrpId = StringUtils.isNull(employeeJson.getString(ITEM_EMPLOYEE_HRP_ID)) ?
                                    "" : employeeJson.getString(ITEM_EMPLOYEE_HRP_ID);
                        } else {
                            hrpId = null;
                        }
                        mInstance.employee.setHrpId(hrpId);
                    } catch (JSONException e) {

                    }
                    String hrp_unit_id = null;
                    try {
                        if (employeeJson.has(ITEM_EMPLOYEE_HRP_UNIT_ID)) {
                            hrp_unit_id = StringUtils.isNull(employeeJson.getString(ITEM_EMPLOYEE_HRP_UNIT_ID)) ?
                                    "" : employeeJson.getString(ITEM_EMPLOYEE_HRP_UNIT_ID);
                        } else {
                            hrp_unit_id = null;
                        }
                        mInstance.employee.setHrpUnitId(hrp_unit_id);
                    } catch (JSONException e) {

                    }
                    String default_hrp_unit_id = null;
                    // Unlike the two fields above, this one has no inner try. A JSONException here
                    // goes to the outer employee catch and keeps every employee field set so far,
                    // but leaves the default HRP unit id unset.
                    if (employeeJson.has(ITEM_EMPLOYEE_DEFAULT_HRP_UNIT_ID)) {
                        default_hrp_unit_id = StringUtils.isNull(employeeJson.getString(ITEM_EMPLOYEE_DEFAULT_HRP_UNIT_ID)) ?
                                "" : employeeJson.getString(ITEM_EMPLOYEE_DEFAULT_HRP_UNIT_ID);
                    } else {
                        default_hrp_unit_id = null;
                    }
                    mInstance.employee.setDefaultHrpUnitId(default_hrp_unit_id);

                } catch (JSONException e) {
                }


                String orgs_list = null;

                // A saved string without orgs is treated as an empty array, so such a load yields
                // an empty list rather than null.
                if (userInfoJson.has(ITEM_ORGS)) {
                    orgs_list = userInfoJson.getString(ITEM_ORGS);
                } else {
                    orgs_list = "[]";
                }


                JSONArray jsonArray = new JSONArray(orgs_list);

                // The list is built locally and handed to the instance only after every element
                // has parsed. A missing key in any element throws to the outer catch and leaves
                // orgs null. For example, with two orgs where the second lacks "org_num", the
                // result is null, not a one-element list.
                List<Org> orgList = new ArrayList<Org>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Org org = new Org();
                    // The "org_id" value fills the org's op id, and saveUserInfo writes the op id
                    // back under the same key, so a save followed by a load round-trips it.
                    org.setOpId(jsonObject.getString(ITEM_ORGS_ORG_ID));
                    org.setOrgName(jsonObject.getString(ITEM_ORGS_ORG_NAME));
                    org.setOrgNum(jsonObject.getString(ITEM_ORGS_ORG_NUM));

                    // Unlike the employee HRP fields, both HRP keys are read unconditionally here,
                    // so an element without them fails the whole list. saveUserInfo always writes
                    // them, at least as "".
                    org.setHrpId(StringUtils.isNull(jsonObject.getString(ITEM_ORGS_ORG_HRP_ID)) ?
                            "" : jsonObject.getString(ITEM_ORGS_ORG_HRP_ID));
                    org.setHrpUnitId(StringUtils.isNull(jsonObject.getString(ITEM_ORGS_ORG_HRP_UNIT_ID)) ?
                            "" : jsonObject.getString(ITEM_ORGS_ORG_HRP_UNIT_ID));
                    orgList.add(org);
                }
                mInstance.setOrgs(orgList);

            } catch (JSONException e) {
            }
        }
        return mInstance;
    }


    /**
     * Afterwards hasLogin returns false, and the next getUserInfo call rebuilds the instance from
     * whatever the preference then holds.
     */
    public static void clearUserInfo() {
        // 清空保存的登录信息
        AppPreference.putString("user_info", null);
        mInstance = null;
    }

    /**
     * Reads the instance without loading it, so it returns null until init, getUserInfo or
     * saveUserInfo has run.
     */
    public static String getUserId() {
        if (mInstance != null) {
            return mInstance.userId;
        }
        return null;
    }

    /**
     * Expects the instance's employee to be set, as hasLoginAndChooseOrg checks. Only a missing
     * instance produces the null fallback.
     */
    public static String getOrgNum() {
        if (mInstance != null) {
            return mInstance.employee.getOrgNum();
        }
        return null;
    }

    /**
     * Falls back to 2 when no instance exists. Like the getters around it, it relies on the
     * instance's employee being set.
     */
    public static int getOrgInterfaceType() {
        if (mInstance != null) {
            return mInstance.employee.getOrgInterfaceType();
        }
        return 2;
    }

    /**
     * Falls back to 0 when no instance exists and otherwise returns the employee's stored value.
     */
    public static int getSalaryPwdSwitch() {
        if (mInstance != null) {
            return mInstance.employee.getSalaryPwdSwitch();
        }
        return 0;
    }


    public static int getIsElas() {
        if (mInstance != null) {
            return mInstance.employee.getIsElas();
        }
        return 0;
    }

    /**
     * Returns the chosen organisation's id, or null when no instance is in memory.
     */
    public static String getOrgId() {
        if (mInstance != null) {
            return mInstance.employee.getOrgId();
        }
        return null;
    }

    public static String getOrgName() {
        if (mInstance != null) {
            return mInstance.employee.getOrgName();
        }
        return null;
    }

    /**
     * Gives the employee's op id, which is what the saved "op_id" key holds.
     */
    public static String getEmployeeId() {
        if (mInstance != null) {
            return mInstance.employee.getOpId();
        }
        return null;
    }


    /**
     * Makes this object the shared instance and persists it.
     */
    public void saveUserInfo() {
        saveUserInfo(this);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        // The instance is replaced before serialising. If a JSONException occurs, the in-memory
        // state still changes but nothing new is written to the preference.
        mInstance = userInfo;
        JSONObject userInfoJson = new JSONObject();
        try {
            // org.json's put with a null value leaves the key out. Null fields are therefore not
            // saved, and on load getString throws and the field comes back null, matching the
            // state before saving.
            userInfoJson.put(ITEM_USER_TOKEN, userInfo.token);
            userInfoJson.put(ITEM_USER_ID, userInfo.userId);
            userInfoJson.put(ITEM_USER_NAME, userInfo.name);
            userInfoJson.put(ITEM_USER_ICON_URL, userInfo.iconUrl);
            userInfoJson.put(ITEM_USER_PHONE, userInfo.phone);

            userInfoJson.put(ITEM_USER_PWD, userInfo.pwd);

            userInfoJson.put(ITEM_USER_PERSONALIZED_SINATURE, userInfo.personalizedSignature);
            // With no employee, the key is left out. On reload the employee stays null and
            // hasLoginAndChooseOrg reports false.
            if (userInfo.employee != null) {
                Employee employee = userInfo.employee;
                JSONObject employeeJson = new JSONObject();
                employeeJson.put(ITEM_EMPLOYEE_OP_ID, employee.getOpId());
                employeeJson.put(ITEM_EMPLOYEE_NAME, employee.getName());
                employeeJson.put(ITEM_EMPLOYEE_ORG_NAME, employee.getOrgName());
                employeeJson.put(ITEM_EMPLOYEE_IM, employee.getIm());
                employeeJson.put(ITEM_EMPLOYEE_IM_PWD, employee.getImPwd());
                employeeJson.put(ITEM_EMPLOYEE_ORG_ID, employee.getOrgId());
                employeeJson.put(ITEM_EMPLOYEE_ORG_ICON_URL, employee.getOrgIconUrl());
                employeeJson.put(ITEM_EMPLOYEE_ORG_NUM, employee.getOrgNum());
                employeeJson.put(ITEM_EMPLOYEE_ORG_INTERFACE_TYPE, employee.getOrgInterfaceType());
                employeeJson.put(ITEM_EMPLOYEE_SALARY_PWD_SWITCH, employee.getSalaryPwdSwitch());
                employeeJson.put(ITEM_EMPLOYEE_IS_ELAS, employee.getIsElas());
                employeeJson.put(ITEM_EMPLOYEE_SEX,employee.getSex());
                employeeJson.put(ITEM_EMPLOYEE_BIRTHDAY,employee.getBirthday());
                employeeJson.put(ITEM_EMPLOYEE_PHONE,employee.getPhone());
                employeeJson.put(ITEM_EMPLOYEE_EMAIL,employee.getEmail());
                employeeJson.put(ITEM_EMPLOYEE_DEPT_NAME,employee.getDeptName());
                employeeJson.put(ITEM_EMPLOYEE_JOB_NUM,employee.getJobNum());
                employeeJson.put(ITEM_EMPLOYEE_JOB_TITLE,employee.getJobTitle());
                employeeJson.put(ITEM_EMPLOYEE_JOB_STATUS,employee.getJobStatus());
                employeeJson.put(ITEM_EMPLOYEE_JOB_DATE,employee.getJobDate());
                employeeJson.put(ITEM_EMPLOYEE_EDUCATION,employee.getEducation());
                employeeJson.put(ITEM_EMPLOYEE_CHILD_NUM,employee.getChildNum());
                employeeJson.put(ITEM_EMPLOYEE_EMERGENCY_CONTACT,employee.getEmergencyContact());
                employeeJson.put(ITEM_EMPLOYEE_EMERGENCY_CONTACT_PHONE,employee.getEmergencyContactPhone());
                employeeJson.put(ITEM_EMPLOYEE_MODEL_CONTACT,employee.getModelContact());
                employeeJson.put(ITEM_EMPLOYEE_MODEL_ATTENDANCE,employee.getModelAttendance());
                // Null-like HRP ids are saved as "", so these keys are always present and load
                // through the key-present branch, which again gives "".
                employeeJson.put(ITEM_EMPLOYEE_HRP_ID,StringUtils.isNull(employee.getHrpId()) ? "":employee.getHrpId());
                employeeJson.put(ITEM_EMPLOYEE_HRP_UNIT_ID,StringUtils.isNull(employee.getHrpUnitId()) ? "":employee.getHrpUnitId());
                employeeJson.put(ITEM_EMPLOYEE_DEFAULT_HRP_UNIT_ID,StringUtils.isNull(employee.getDefaultHrpUnitId()) ? "":employee.getDefaultHrpUnitId());
                // Nested as a string rather than as an object, which is why getUserInfo reads it
                // with getString and parses it again.
                userInfoJson.put(ITEM_EMPLOYEE, employeeJson.toString());
            }

            // A null list is left out, and on reload it becomes an empty list rather than null.
            if (userInfo.orgs != null) {
                List<Org> orgs = userInfo.orgs;
                JSONArray orgJson = new JSONArray();
                for (Org org : orgs
                        ) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(ITEM_ORGS_ORG_ID, org.getOpId());
                    jsonObject.put(ITEM_ORGS_ORG_NUM, org.getOrgNum());
                    jsonObject.put(ITEM_ORGS_ORG_NAME, org.getOrgName());
                    jsonObject.put(ITEM_ORGS_ORG_HRP_ID, StringUtils.isNull(org.getHrpId()) ? "" : org.getHrpId());
                    jsonObject.put(ITEM_ORGS_ORG_HRP_UNIT_ID, StringUtils.isNull(org.getHrpUnitId()) ? "" : org.getHrpUnitId());
                    orgJson.put(jsonObject);
                }

                // The array is also stored as its string form, matching the getString and
                // JSONArray parse used when loading.
                userInfoJson.put(ITEM_ORGS, orgJson.toString());
            }

            // Written only after every put has succeeded. On a JSONException the previously saved
            // string stays in the preference.
            AppPreference.putString("user_info", userInfoJson.toString());
        } catch (JSONException e) {
            // The failure is only printed, so callers get no sign that saving did not happen.
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // Includes only name, phone, icon URL and the employee. The token, password, user id,
        // signature and org list are left out of the text.
        return "UserInfo{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", employee=" + employee +
                '}';
    }
}
