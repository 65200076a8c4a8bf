/*
 * Shows a repair record across five swipeable pages and posts the repair department's evaluation
 * of it. The base loading activity fetches the record using the parameters from getLoadConfig.
 * onLoadFinish then builds the layout, wires the tabs and buttons, inflates the five page views
 * and fills them from the JSON in initData. initData also stores the identifiers and the default
 * score that the pass button later posts, so the commit carries real values only after a
 * successful load. The page index kept by onPageSelected drives the back key, which steps one page
 * back before leaving the activity.
 */
package com.sydanix.mobilehrp.ui.repair.evaluate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairEvaluateActivity extends LoadingBaseActivity {

    /**
     * Created anew on each pass-button click and stopped by commitResponseListener on both success
     * and error, so the listener relies on a click having set it first.
     */
    private ProgressDialog progressDialog;

    /**
     * Record key taken from the launching intent; getLoadConfig sends it to select which repair to
     * load.
     */
    private String repairGuid;

    private ViewPager vp;
    /**
     * Holds the five inflated pages in display order; the adapter position, the radio tab number
     * and the onPageSelected cases all use this order, 0 to 4.
     */
    private List<View> viewList;

    private TextView tvPage1Id, tvPage1Company, tvPage1Code, tvPage1Name, tvPage1Size,
            tvPage1Dept, tvPage1Downtime, tvPage1Time, tvPage1Person, tvPage1Behave,
            tvPage1Remark;

    private TextView tvPage2Person, tvPage2Time, tvPage2Days, tvPage2Status;

    private TextView tvPage3Starttime, tvPage3Endtime, tvPage3Status, tvPage3Company, tvPage3CompanyName,
            tvPage3Phone, tvPage3Type, tvPage3Behave, tvPage3Method;

    private TextView tvpage4Dept, tvpage4Attitude, tvpage4AttitudeTitle, tvpage4Days, tvpage4DaysTitle, tvpage4Evaluate;

    private TextView tvPage5Person, tvPage5Time, tvPage5Score;

    /**
     * One map per score option with keys "name" and "code", kept in the same order as the spinner
     * entries so a spinner position indexes straight into this list.
     */
    private ArrayList<Map<String, String>> evaluateList;

    private Spinner spPage5Score;

    private EditText etPage5Evaluate;

    /**
     * Submission values filled at the end of initData from repairBean, plus commitScore from the
     * spinner and commitEvaluate from the text box at click time; any not yet set are posted as
     * null.
     */
    private String commitWaixiuGuid, commitRepairGuid, commitDwbhName, commitDwbh, commitDwbhyanShouUser,
            commitPingjiaTime, commitScore, commitEvaluate, isApprove;

    private Button btnPass, btnNext;

    /**
     * Tabs mirroring the pager: clicking one moves the pager, and onPageSelected checks the
     * matching one when the user swipes.
     */
    private RadioButton rbPage1, rbPage2, rbPage3, rbPage4, rbPage5;

    /**
     * Two bottom bars: the first shows on pages 0 to 3, the second only on page 4, the evaluation
     * page.
     */
    private LinearLayout llBottom1, llBottom2;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        // Must run before getLoadConfig, which puts this value into the request parameters.
        repairGuid = getIntent().getStringExtra("repairGuid");
    }

    @Override
    protected LoadConfig getLoadConfig() {
        // Detail-request parameters: the fixed flags isPhone "1" and isDeptPingjia "0", the repair
        // key, and the login credentials and organisation from LoginMessage with getDate() as
        // authDate.
        Map<String, Object> params = new HashMap<>();
        params.put("isPhone", "1");
        params.put("isDeptPingjia", "0");
        params.put("repairGuid", repairGuid);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The base class uses this config (title, an empty string, the detail URI and the
        // parameters) to perform the load that later arrives in onLoadFinish.
        return new LoadConfig(getString(R.string.title_activity_repair_dept_evaluate), "", AppConfig.NetWork.URI_REPAIR_EVALUATE_DETAIL, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) {
        // The layout must be set before init, because init looks up the pager, tabs and buttons in
        // it with findViewById.
        setContentView(R.layout.activity_repair_evaluate);

        // Sets the page 0 title after a 200 ms delay; onPageSelected never fires for the first
        // page, since setCurrentItem(0) runs before its listener is registered.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setLeftTitle(getString(R.string.title_activity_repair_dept_evaluate) + "-" + "申请维修信息");
            }
        }, 200);

        // init must precede initViewPager, which uses the vp field assigned here; both must
        // precede initData, which writes into the text views found while building the pages.
        init();

        initViewPager();

        try {
            // The response carries "success", "msg" and, on success, a "data" object; a missing
            // key throws JSONException, which is only logged and leaves the pages blank.
            Boolean success = response.getBoolean("success");
            String msg = response.getString("msg");

            if (success) {
                JSONObject data = response.getJSONObject("data");
                initData(data);
            } else {
                // On a server-side failure the pages stay empty and the commit fields stay null,
                // but the pass button still stays wired.
                Toast.makeText(RepairEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void init() {
        // Created fresh here so initData's appends start from an empty list.
        evaluateList = new ArrayList<>();

        rbPage1 = (RadioButton) findViewById(R.id.rb_repair_evaluate_page1);
        rbPage2 = (RadioButton) findViewById(R.id.rb_repair_evaluate_page2);
        rbPage3 = (RadioButton) findViewById(R.id.rb_repair_evaluate_page3);
        rbPage4 = (RadioButton) findViewById(R.id.rb_repair_evaluate_page4);
        rbPage5 = (RadioButton) findViewById(R.id.rb_repair_evaluate_page5);

        vp = (ViewPager) findViewById(R.id.vp_repair_evaluate);
        btnPass = (Button) findViewById(R.id.btn_repair_evaluate_pass);
        btnNext = (Button) findViewById(R.id.btn_repair_evaluate_next);
        llBottom1 = (LinearLayout) findViewById(R.id.ll_repair_evaluate_bottom1);
        llBottom2 = (LinearLayout) findViewById(R.id.ll_repair_evaluate_bottom2);

        rbPage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks only move the pager; the bottom bars, title and index are then
                // updated by onPageSelected.
                vp.setCurrentItem(0);
            }
        });

        rbPage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });

        rbPage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(2);
            }
        });

        rbPage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(3);
            }
        });

        rbPage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(4);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page; on page 4 none of the branches match, so the click does
                // nothing.
                if (vp.getCurrentItem() == 0) {
                    vp.setCurrentItem(1);
                } else if (vp.getCurrentItem() == 1) {
                    vp.setCurrentItem(2);
                } else if (vp.getCurrentItem() == 2) {
                    vp.setCurrentItem(3);
                } else if (vp.getCurrentItem() == 3) {
                    vp.setCurrentItem(4);
                }
            }
        });

        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the comment at submit time, passed through StringUtils.replaceBlank, so
                // edits made after loading are included.
                commitEvaluate = StringUtils.replaceBlank(String.valueOf(etPage5Evaluate.getText()));

                // Shows a processing dialog until commitResponseListener stops it in onSuccess or
                // onError.
                progressDialog = new ProgressDialog(RepairEvaluateActivity.this, R.string.loading_processing);
                progressDialog.setRoundDialog();
                progressDialog.startDialog();

                // Commit parameters: isDeptPingjia "0" and isPingjia "1" mark this submission, the
                // stored record fields identify it, and commitScore is sent under both repairFuwtd
                // and lmNameValue.
                Map<String, Object> params = new HashMap<>();
                params.put("isDeptPingjia", "0");
                params.put("isPingjia", "1");
                params.put("waixiuGuid", commitWaixiuGuid);
                params.put("repairGuid", commitRepairGuid);
                params.put("dwbhName", commitDwbhName);
                params.put("dwbh", commitDwbh);
                params.put("repairYanShouUser", commitDwbhyanShouUser);
                params.put("pingjiaTime", commitPingjiaTime);
                params.put("repairFuwtd", commitScore);
                params.put("repairFuwtdContent", commitEvaluate);
                params.put("lmNameValue", commitScore);
                params.put("isApprove", isApprove);
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                // Posts asynchronously; the result is handled by commitResponseListener, which
                // shows a toast and on full success closes the activity with result code 4.
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_EVALUATE_COMMIT, params, new commitResponseListener()));
            }
        });
    }

    private void initViewPager() {
        viewList = new ArrayList<View>();

        LayoutInflater li = getLayoutInflater();
        // Inflated without a parent; the pager adapter attaches them when it displays each page.
        View v1 = li.inflate(R.layout.repair_evaluate_page1, null);
        View v2 = li.inflate(R.layout.repair_evaluate_page2, null);
        View v3 = li.inflate(R.layout.repair_evaluate_page3, null);
        View v4 = li.inflate(R.layout.repair_evaluate_page4, null);
        View v5 = li.inflate(R.layout.repair_evaluate_page5, null);

        viewList.add(v1);
        viewList.add(v2);
        viewList.add(v3);
        viewList.add(v4);
        viewList.add(v5);

        // Each pageNInit stores that page's child views in fields, so the views exist and can be
        // filled before the adapter shows them.
        page1Init(v1);
        page2Init(v2);
        page3Init(v3);
        page4Init(v4);
        page5Init(v5);

        vp.setAdapter(new MyPagerAdapter(viewList));

        vp.setCurrentItem(0);
        // All five cases set the same two things: which bottom bar is visible and which tab is
        // checked, plus a title suffix naming the page's section.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage1.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_dept_evaluate) + "-" + "申请维修信息");
                        break;
                    case 1:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage2.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_dept_evaluate) + "-" + "处理信息");
                        break;
                    case 2:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage3.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_dept_evaluate) + "-" + "维修结果信息");
                        break;
                    case 3:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage4.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_dept_evaluate) + "-" + "科室维修验收评价");
                        break;
                    case 4:
                        llBottom1.setVisibility(View.GONE);
                        llBottom2.setVisibility(View.VISIBLE);
                        rbPage5.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_dept_evaluate) + "-" + "维修部门评价");
                        break;
                }
                // Stores the selected page for onKeyDown, which uses it to decide whether back
                // goes to the previous page or closes the activity.
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    private void page1Init(View v) {
        tvPage1Id = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_id);
        tvPage1Company = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_company);
        tvPage1Code = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_code);
        tvPage1Name = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_name);
        tvPage1Size = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_size);
        tvPage1Dept = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_dept);
        tvPage1Downtime = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_downtime);
        tvPage1Time = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_time);
        tvPage1Person = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_person);
        tvPage1Behave = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_behave);
        tvPage1Remark = (TextView) v.findViewById(R.id.tv_repair_evaluate_page1_remark);
    }

    private void page2Init(View v) {
        tvPage2Person = (TextView) v.findViewById(R.id.tv_repair_evaluate_page2_person);
        tvPage2Time = (TextView) v.findViewById(R.id.tv_repair_evaluate_page2_time);
        tvPage2Days = (TextView) v.findViewById(R.id.tv_repair_evaluate_page2_days);
        tvPage2Status = (TextView) v.findViewById(R.id.tv_repair_evaluate_page2_status);
    }

    private void page3Init(View v) {
        tvPage3Starttime = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_starttime);
        tvPage3Endtime = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_endtime);
        tvPage3Status = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_status);
        tvPage3Company = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_company);
        tvPage3CompanyName = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_company_name);
        tvPage3Phone = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_phone);
        tvPage3Type = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_type);
        tvPage3Behave = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_behave);
        tvPage3Method = (TextView) v.findViewById(R.id.tv_repair_evaluate_page3_method);
    }

    private void page4Init(View v) {
        tvpage4Dept = (TextView) v.findViewById(R.id.tv_repair_evaluate_page4_dept);
        tvpage4Attitude = (TextView) v.findViewById(R.id.tv_repair_evaluate_page4_attitude);
        tvpage4AttitudeTitle = (TextView) v.findViewById(R.id.tv_repair_evaluate_page4_attitude_title);
        tvpage4Days = (TextView) v.findViewById(R.id.tv_repair_evaluate_page4_days);
        tvpage4DaysTitle = (TextView) v.findViewById(R.id.tv_repair_evaluate_page4_days_title);
        tvpage4Evaluate = (TextView) v.findViewById(R.id.tv_repair_evaluate_page4_evaluate);
    }

    private void page5Init(View v) {
        tvPage5Person = (TextView) v.findViewById(R.id.tv_repair_evaluate_page5_person);
        tvPage5Time = (TextView) v.findViewById(R.id.tv_repair_evaluate_page5_time);
        tvPage5Score = (TextView) v.findViewById(R.id.tv_repair_evaluate_page5_score);
        spPage5Score = (Spinner) v.findViewById(R.id.sp_repair_evaluate_page5_score);
        etPage5Evaluate = (EditText) v.findViewById(R.id.et_repair_evaluate_page5_evaluate);

        ScrollView sv = (ScrollView) v.findViewById(R.id.sv_repair_evaluate_page5);
        // Hides the soft keyboard whenever the evaluation page's scroll view is touched; returning
        // false lets the scroll view still handle the touch and scroll.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏输入法
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus()
                                    .getApplicationWindowToken(), 0);
                return false;
            }
        });
    }

    private void initData(JSONObject data) {
        try {
            // Everything shown on pages 1 to 5 and every commit field comes from repairBean,
            // except the score option lists, which come from lmListClient and lmListGroup.
            JSONObject repairBean = data.getJSONObject("repairBean");

            String repair_code = repairBean.getString("repair_code");
            String dwbh_name = repairBean.getString("dwbh_name");
            String zicbh = repairBean.getString("zicbh");
            String zicmc = repairBean.getString("zicmc");
            String zicgg = repairBean.getString("zicgg");
            String shiybm = repairBean.getString("shiybm");
            String destroyTime = repairBean.getString("destroyTime");
            String startTime = repairBean.getString("startTime");
            String sendUser = repairBean.getString("sendUser");
            String guzhangxx = repairBean.getString("guzhangxx");
            String remark = repairBean.getString("remark");

            tvPage1Id.setText(repair_code);
            tvPage1Company.setText(dwbh_name);
            tvPage1Code.setText(zicbh);
            tvPage1Name.setText(zicmc);
            tvPage1Size.setText(zicgg);
            tvPage1Dept.setText(shiybm);
            tvPage1Downtime.setText(destroyTime);
            tvPage1Time.setText(startTime);
            tvPage1Person.setText(sendUser);
            tvPage1Behave.setText(guzhangxx);
            tvPage1Remark.setText(remark);

            String approve_user = repairBean.getString("approve_user");
            String approve_time = repairBean.getString("approve_time");
            // A JSON null is turned into an empty string here; any other value goes through
            // StringUtils.getValue before display.
            String approve_day = repairBean.isNull("approve_day") ? "" : StringUtils.getValue(repairBean.getString("approve_day"));
            // The is_approve code is shown as text via dealPage2Status; for example "1" gives the
            // "accepted" label and an unlisted code gives an empty string.
            String page2Status = dealPage2Status(repairBean.getString("is_approve"));

            tvPage2Person.setText(approve_user);
            tvPage2Time.setText(approve_time);
            tvPage2Days.setText(approve_day);
            tvPage2Status.setText(page2Status);

            String repair_startTime = repairBean.getString("repair_startTime");
            String repair_endTime = repairBean.getString("repair_endTime");
            String repair_state = repairBean.getString("repair_state");
            String repair_danwei_name = repairBean.getString("repair_danwei_name");
            String repair_danwei_outer = repairBean.getString("repair_danwei_outer");
            String repair_userPhone = repairBean.getString("repair_userPhone");
            // org.json's getString turns a JSON null into the text "null", so that text is
            // compared and replaced with an empty string.
            String fault_type = repairBean.getString("fault_type").equals("null") ? "" : repairBean.getString("fault_type");
            String repair_guzhangyy = repairBean.getString("repair_guzhangyy");
            String repair_jiezff = repairBean.getString("repair_jiezff");

            tvPage3Starttime.setText(repair_startTime);
            tvPage3Endtime.setText(repair_endTime);
            tvPage3Status.setText(repair_state);
            tvPage3Company.setText(repair_danwei_name);
            tvPage3CompanyName.setText(repair_danwei_outer);
            tvPage3Phone.setText(repair_userPhone);
            tvPage3Type.setText(fault_type);
            tvPage3Behave.setText(repair_guzhangyy);
            tvPage3Method.setText(repair_jiezff);

            JSONArray lmListClient = data.getJSONArray("lmListClient");

            // The entry at index 1 supplies the options and title used for repair_fuwtd_score, and
            // the entry at index 0 those for repair_duration_score; each entry has a title under
            // lm_key_name and options under lm_name_value.
            JSONArray evaluateAttitude = lmListClient.getJSONObject(1).getJSONArray("lm_name_value");
            String evaluate_title_attitude = lmListClient.getJSONObject(1).getString("lm_key_name");
            tvpage4AttitudeTitle.setText(evaluate_title_attitude);

            JSONArray evaluateDays = lmListClient.getJSONObject(0).getJSONArray("lm_name_value");
            String evaluate_title_days = lmListClient.getJSONObject(0).getString("lm_key_name");
            tvpage4DaysTitle.setText(evaluate_title_days);

            String page4Dept = repairBean.getString("repair_yanShouUser").equals("null") ? "" : repairBean.getString("repair_yanShouUser");
            // A stored score code is shown as its option name; a null score is passed as "", which
            // matches no option unless some option code is itself empty, so the label stays blank.
            String page4Attitude = dealEvaluateAttitude(repairBean.isNull("repair_fuwtd_score") ? "" : repairBean.getString("repair_fuwtd_score"), evaluateAttitude);
            String page4Days = dealEvaluateAttitude(repairBean.isNull("repair_duration_score") ? "" : repairBean.getString("repair_duration_score"), evaluateDays);
            String page4Evaluate = repairBean.getString("repair_fuwtd_content").equals("null") ? "" : repairBean.getString("repair_fuwtd_content");

            tvpage4Dept.setText(page4Dept);
            tvpage4Attitude.setText(page4Attitude);
            tvpage4Days.setText(page4Days);
            tvpage4Evaluate.setText(page4Evaluate);

            String dwbh_yanShouUser = repairBean.getString("dwbh_yanShouUser");
            String repair_yanshouTime = repairBean.getString("repair_yanshouTime");
            tvPage5Person.setText(dwbh_yanShouUser);
            tvPage5Time.setText(repair_yanshouTime);

            JSONArray lmListGroup = data.getJSONArray("lmListGroup");
            // Only the first entry of lmListGroup feeds the page 5 spinner; its title labels the
            // spinner and its options become the choices.
            JSONArray evaluateScore = lmListGroup.getJSONObject(0).getJSONArray("lm_name_value");
            String evaluate_title_score = lmListGroup.getJSONObject(0).getString("lm_key_name");
            tvPage5Score.setText(evaluate_title_score);

            // scores and evaluateList are filled in the same loop, so position i in both refers to
            // the same option; e.g. options [{code "5", name "A"}, {code "3", name "B"}] give
            // spinner entries A, B and evaluateList codes "5", "3".
            String[] scores = new String[evaluateScore.length()];
            for (int i = 0; i < evaluateScore.length(); i++) {
                JSONObject score = evaluateScore.getJSONObject(i);
                String key_name = score.getString("lm_key_name");
                String key_code = score.getString("lm_key_code");
                scores[i] = key_name;
                Map<String, String> evaluateMap = new HashMap<>();
                evaluateMap.put("name", key_name);
                evaluateMap.put("code", key_code);
                evaluateList.add(evaluateMap);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.sp_repair_evaluate_page5_evaluate, scores);
            adapter.setDropDownViewResource(R.layout.sp_repair_evaluate_page5_evaluate);
            spPage5Score.setAdapter(adapter);

            // Starts as the first option's code to match the spinner's default selection at
            // position 0; this requires at least one option in the list.
            commitScore = String.valueOf(evaluateList.get(0).get("code"));
            spPage5Score.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // With the example options above, choosing position 1 sets commitScore to "3".
                    commitScore = String.valueOf(evaluateList.get(position).get("code"));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // These values are read back by the pass button; they are assigned last, so a JSON
            // error anywhere earlier leaves them all null.
            commitWaixiuGuid = repairBean.getString("waixiu_guid");
            commitRepairGuid = repairBean.getString("repair_guid");
            commitDwbhName = repairBean.getString("dwbh_name");
            commitDwbh = repairBean.getString("dwbh");
            commitDwbhyanShouUser = repairBean.getString("dwbh_yanShouUser");
            commitPingjiaTime = repairBean.getString("repair_yanshouTime");
            isApprove = repairBean.getString("is_approve");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Searches the options in order and returns the name of the first one whose lm_key_code equals
     * the given code; e.g. code "2" against [{code "1", name "X"}, {code "2", name "Y"}] returns
     * "Y".
     */
    private String dealEvaluateAttitude(String attitude, JSONArray array) {
        String page4Attitude = "";
        // The literal "null" skips the search; this, no match, or a malformed option returns an
        // empty string.
        if (!attitude.equals("null")) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String key_code = object.getString("lm_key_code");
                    String key_name = object.getString("lm_key_name");
                    if (attitude.equals(key_code)) {
                        page4Attitude = key_name;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page4Attitude;
    }

    /**
     * Maps the record's is_approve code to a display label; codes not listed here, such as "5",
     * give an empty string.
     */
    private String dealPage2Status(String page2Status) {
        String status = "";
        switch (page2Status) {
            case "0":
                status = "未受理";
                break;
            case "1":
                status = "接受处理";
                break;
            case "2":
                status = "不接受处理";
                break;
            case "3":
                status = "维修单据审批中";
                break;
            case "4":
                status = "审批已完成";
                break;
            case "10":
                status = "已完成维修";
                break;
            case "11":
                status = "科室已评价";
                break;
            case "14":
                status = "维修人员已评价";
                break;
        }

        return status;
    }

    /**
     * Handles the commit response and reports the outcome with a toast; the dialog is stopped in
     * every path except when super.onError throws.
     */
    private class commitResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            // Stops the dialog before parsing, so a parse failure in the catch below still leaves
            // the screen usable.
            progressDialog.stopDialog();

            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                // Success needs two flags: the outer "success" for the request and data's "flag"
                // for the evaluation itself; the first false one has its message shown.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");

                    if (flag) {
                        Toast.makeText(RepairEvaluateActivity.this, "评价完成", Toast.LENGTH_SHORT).show();
                        // Result code 4 tells the calling screen that the evaluation was saved.
                        setResult(4);
                        finish();
                    } else {
                        Toast.makeText(RepairEvaluateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RepairEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Picks the toast text by Netroid error type: timeout, server error, or any other
            // failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairEvaluateActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairEvaluateActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairEvaluateActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            progressDialog.stopDialog();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard when a touch reaches the activity itself, that is, one not consumed
        // by a child view.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            ((InputMethodManager) RepairEvaluateActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    /**
     * Current page, kept by onPageSelected and read by onKeyDown; starts at 0 to match the pager's
     * first item.
     */
    private int index = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key act only once; on pages 1 to 4 it moves one
        // page back, and only on page 0 does it close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (index == 0) {
                finish();
            } else if (index == 1) {
                vp.setCurrentItem(0);
            } else if (index == 2) {
                vp.setCurrentItem(1);
            } else if (index == 3) {
                vp.setCurrentItem(2);
            } else if (index == 4) {
                vp.setCurrentItem(3);
            }
            // Consuming the event keeps the default back handling from also finishing the activity
            // while stepping back through pages.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
