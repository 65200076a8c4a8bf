/*
 * Loads one repair request's details from the server, shows them across a four-page ViewPager, and
 * posts the department's evaluation of the repair back. onPreLoad reads the repairGuid extra, and
 * getLoadConfig puts it into the detail request, so getLoadConfig relies on onPreLoad having run
 * first. onLoadFinish inflates the layout, wires the widgets through init and initViewPager, then
 * fills them through initData; that order matters because initData writes into views and lists the
 * first two create. initData also stores the commit fields and option lists that the pass button
 * reads when it builds the commit request. commitResponseListener closes the progress dialog and
 * finishes with result code 1 once the server reports the evaluation accepted.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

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

/**
 * The four pages are kept in step in three ways: the tab radio buttons, the pager's own swipes,
 * and the back key. All of them route through vp.setCurrentItem, so onPageSelected is the single
 * place that updates the tabs, bottom bars, title and index.
 */
public class RepairApplyEvaluateActivity extends LoadingBaseActivity {

    /**
     * Tab buttons for pages 0 to 3. A click moves the pager, and onPageSelected sets the checked
     * state back, so a swipe also updates the tab.
     */
    private RadioButton rbPage1, rbPage2, rbPage3, rbPage4;
    private ViewPager vp;
    private Button btnPass, btnNext;

    /**
     * Intent extra read in onPreLoad. If the extra is absent it stays null, and the detail request
     * is sent with a null repairGuid.
     */
    private String repairGuid;

    private TextView tvPage1Id, tvPage1Company, tvPage1Code, tvPage1Name, tvPage1Size;
    private TextView tvPage1Dept, tvPage1Downtime, tvPage1Time, tvPage1Person, tvPage1Behave;
    private TextView tvPage1Remark;
    private TextView tvPage2Person, tvPage2Time, tvPage2Days, tvPage2Status;
    private TextView tvPage3Starttime, tvPage3Endtime, tvPage3Status, tvPage3Company, tvPage3CompanyName;
    private TextView tvPage3Phone, tvPage3Type, tvPage3Behave, tvPage3Method;
    private TextView tvPage4Dept, tvPage4Time, tvPage4Score, tvPage4Days;
    private Spinner spPage4Score, spPage4Days;
    private EditText etPage4Evaluate;
    private List<View> viewList;

    /**
     * Mirrors the pager position and is written only in onPageSelected, and onKeyDown reads it.
     * The listener is attached after setCurrentItem(0), so this starting value of 0 is what covers
     * the first page.
     */
    private int index = 0;

    /**
     * A new dialog is built on each pass click, and commitResponseListener stops whichever one was
     * built last.
     */
    private ProgressDialog progressDialog;

    /**
     * llBottom1 is visible on pages 0 to 2 and llBottom2 only on page 3, as switched in
     * onPageSelected.
     */
    private LinearLayout llBottom1, llBottom2;

    /**
     * Filled at the end of initData from repairBean and sent by the pass click. If initData throws
     * before reaching them, they stay null and are posted as null.
     */
    private String commitWaixiuGuid, commitRepairGuid, commitDwbhName, commitDwbh, commitRepairyanShouUser;
    /**
     * commitScore and commitDays start as the first option's code and follow the spinners, while
     * commitEvaluate is read from the edit text at click time.
     */
    private String commitPingjiaTime, commitScore, commitDays, commitEvaluate;
    /**
     * Parallel to the spinner arrays: spinner position i maps to entry i, whose "code" is what
     * gets posted.
     */
    private ArrayList<Map<String, String>> evaluateList, daysList;
    /**
     * Raw is_approve code from the server, not the text label shown on page 2. The pass click
     * sends it as isApprove.
     */
    private String isApprove;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        repairGuid = getIntent().getStringExtra("repairGuid");
    }

    @Override
    protected LoadConfig getLoadConfig() {
        // Detail request. isDeptPingjia is "0" here and "1" in the commit request, and both
        // requests carry the same LoginMessage credentials and authDate.
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("isPhone", "1");
        postParams.put("isDeptPingjia", "0");
        postParams.put("repairGuid", repairGuid);
        postParams.put("hrpId", LoginMessage.getUserId());
        postParams.put("hrpPwd", LoginMessage.getUserPwd());
        postParams.put("hrpUnitId", LoginMessage.getUserUnitId());
        postParams.put("authDate", getDate());
        postParams.put("orgNo", LoginMessage.getOrgNo());

        return new LoadConfig(getString(R.string.title_activity_repair_apply_evaluate),
                "", AppConfig.NetWork.URI_REPAIR_EVALUATE_DETAIL, postParams);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) {
        // Must precede init, because findViewById only finds the activity's views after the
        // content view is set.
        setContentView(R.layout.activity_repair_apply_evaluate);

        // Page 0's title is applied 200 ms later on the main looper. onPageSelected is not called
        // for the initial page, so this is the only place that title is set on entry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setLeftTitle(getString(R.string.title_activity_repair_apply_evaluate) + "-" + "申请信息");
            }
        }, 200);

        // init and initViewPager run before the response is parsed, so every field initData writes
        // to already exists even when success is false.
        init();

        initViewPager();

        try {

            // A missing success or msg key throws JSONException, which is caught below. The pages
            // then stay empty and the commit fields stay null.
            Boolean success = jsonObject.getBoolean("success");
            String msg = jsonObject.getString("msg");

            if (success) {

                JSONObject data = jsonObject.getJSONObject("data");

                initData(data);

            } else {
                // On a failed load only the server message is shown; the activity stays open with
                // blank pages.
                Toast.makeText(RepairApplyEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void init() {

        // Created empty here, and initData appends one map per spinner option.
        evaluateList = new ArrayList<>();
        daysList = new ArrayList<>();

        rbPage1 = (RadioButton) findViewById(R.id.rb_repair_apply_evaluate_page1);
        rbPage2 = (RadioButton) findViewById(R.id.rb_repair_apply_evaluate_page2);
        rbPage3 = (RadioButton) findViewById(R.id.rb_repair_apply_evaluate_page3);
        rbPage4 = (RadioButton) findViewById(R.id.rb_repair_apply_evaluate_page4);
        vp = (ViewPager) findViewById(R.id.vp_repair_apply_evaluate);
        btnPass = (Button) findViewById(R.id.btn_repair_apply_evaluate_pass);
        btnNext = (Button) findViewById(R.id.btn_repair_apply_evaluate_next);

        llBottom1 = (LinearLayout) findViewById(R.id.ll_repair_apply_evaluate_bottom1);
        llBottom2 = (LinearLayout) findViewById(R.id.ll_repair_apply_evaluate_bottom2);

        // Each tab jumps straight to its page index.
        rbPage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Advances one page. On page 3 nothing happens, and llBottom2 is what is shown there
        // instead.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (vp.getCurrentItem() == 0) {
                    vp.setCurrentItem(1);
                } else if (vp.getCurrentItem() == 1) {
                    vp.setCurrentItem(2);
                } else if (vp.getCurrentItem() == 2) {
                    vp.setCurrentItem(3);
                }

            }
        });

        // Builds and queues the commit request from the fields initData stored and the spinners
        // updated. Each click creates a new dialog and a new request.
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The evaluation text is passed through StringUtils.replaceBlank before it is
                // sent.
                commitEvaluate = StringUtils.replaceBlank(String.valueOf(etPage4Evaluate.getText()));

                progressDialog = new ProgressDialog(RepairApplyEvaluateActivity.this, R.string.loading_processing);
                progressDialog.setRoundDialog();
                progressDialog.startDialog();

                // Commit request. Score and duration are sent both separately and joined together
                // in lmNameValue.
                Map<String, Object> postParams = new HashMap<String, Object>();
                postParams.put("isDeptPingjia", "1");
                postParams.put("isPingjia", "1");
                postParams.put("waixiuGuid", commitWaixiuGuid);
                postParams.put("repairGuid", commitRepairGuid);
                postParams.put("dwbhName", commitDwbhName);
                postParams.put("dwbh", commitDwbh);
                postParams.put("repairYanShouUser", commitRepairyanShouUser);
                postParams.put("pingjiaTime", commitPingjiaTime);
                postParams.put("repairFuwtd", commitScore);
                postParams.put("repairFuwtdContent", commitEvaluate);
                postParams.put("repairDuration", commitDays);
                // Joins the two codes with a comma. For example, score code "5" and days code "2"
                // give "5,2". If either is still null, the text "null" appears in its place.
                postParams.put("lmNameValue", commitScore + "," + commitDays);
                postParams.put("isApprove", isApprove);
                postParams.put("hrpId", LoginMessage.getUserId());
                postParams.put("hrpPwd", LoginMessage.getUserPwd());
                postParams.put("hrpUnitId", LoginMessage.getUserUnitId());
                postParams.put("authDate", getDate());
                postParams.put("orgNo", LoginMessage.getOrgNo());

                String url = AppConfig.NetWork.URI_REPAIR_EVALUATE_COMMIT;
                // Netroid queues the request, and commitResponseListener handles both its success
                // and its error.
                Netroid.addRequest(new JsonObjectPostRequest(url, postParams, new commitResponseListener()));
            }
        });

    }

    private void initViewPager() {

        // The list order fixes the mapping: viewList index, pager position, tab button and index
        // value are all the same number.
        viewList = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent, so the pager adapter attaches them later.
        View view1 = inflater.inflate(R.layout.repair_apply_evaluate_page1, null);
        View view2 = inflater.inflate(R.layout.repair_apply_evaluate_page2, null);
        View view3 = inflater.inflate(R.layout.repair_apply_evaluate_page3, null);
        View view4 = inflater.inflate(R.layout.repair_apply_evaluate_page4, null);

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);

        // Called before the adapter is set, so the page TextViews and spinners have references
        // before initData fills them.
        page1Init(view1);
        page2Init(view2);
        page3Init(view3);
        page4Init(view4);

        vp.setAdapter(new MyPagerAdapter(viewList));
        vp.setCurrentItem(0);

        // Keeps the bottom bars, tab check state, title and index consistent with the page
        // actually shown, whether the change came from a swipe, a tab, the next button or the back
        // key.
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
                        setLeftTitle(getString(R.string.title_activity_repair_apply_evaluate) + "-" + "申请信息");
                        break;
                    case 1:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage2.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_apply_evaluate) + "-" + "处理信息");
                        break;
                    case 2:
                        llBottom1.setVisibility(View.VISIBLE);
                        llBottom2.setVisibility(View.GONE);
                        rbPage3.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_apply_evaluate) + "-" + "维修结果");
                        break;
                    case 3:
                        llBottom1.setVisibility(View.GONE);
                        llBottom2.setVisibility(View.VISIBLE);
                        rbPage4.setChecked(true);
                        setLeftTitle(getString(R.string.title_activity_repair_apply_evaluate) + "-" + "评价");
                        break;
                }

                // Updated after the switch, so onKeyDown always sees the last page selected.
                index = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void page1Init(View view) {
        tvPage1Id = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_id);
        tvPage1Company = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_company);
        tvPage1Code = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_code);
        tvPage1Name = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_name);
        tvPage1Size = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_size);
        tvPage1Dept = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_dept);
        tvPage1Downtime = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_downtime);
        tvPage1Time = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_time);
        tvPage1Person = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_person);
        tvPage1Behave = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_behave);
        tvPage1Remark = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page1_remark);
    }

    private void page2Init(View view) {
        tvPage2Person = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page2_person);
        tvPage2Time = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page2_time);
        tvPage2Days = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page2_days);
        tvPage2Status = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page2_status);
    }

    private void page3Init(View view) {
        tvPage3Starttime = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_starttime);
        tvPage3Endtime = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_endtime);
        tvPage3Status = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_status);
        tvPage3Company = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_company);
        tvPage3CompanyName = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_company_name);
        tvPage3Phone = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_phone);
        tvPage3Type = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_type);
        tvPage3Behave = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_behave);
        tvPage3Method = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page3_method);
    }

    private void page4Init(View view) {
        tvPage4Dept = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page4_dept);
        tvPage4Time = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page4_time);
        tvPage4Score = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page4_score);
        tvPage4Days = (TextView) view.findViewById(R.id.tv_repair_apply_evaluate_page4_days);
        spPage4Score = (Spinner) view.findViewById(R.id.sp_repair_apply_evaluate_page4_score);
        spPage4Days = (Spinner) view.findViewById(R.id.sp_repair_apply_evaluate_page4_days);
        etPage4Evaluate = (EditText) view.findViewById(R.id.et_repair_apply_evaluate_page4_evaluate);

        ScrollView sv = (ScrollView) view.findViewById(R.id.sv_repair_apply_evaluate_page4);

        // Any touch on page 4's scroll area hides the soft keyboard if a view has focus. Returning
        // false lets the ScrollView still scroll.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
                }

                return false;
            }
        });
    }

    private void initData(JSONObject data) {
        try {

            // All parsing runs in one try block. If any key is missing, getString throws and every
            // later step is skipped, including the spinner setup and the commit fields.
            JSONObject repair = data.getJSONObject("repairBean");

            String repairCode = repair.getString("repair_code");
            String dwbhName = repair.getString("dwbh_name");
            String zicbh = repair.getString("zicbh");
            String zicmc = repair.getString("zicmc");
            String zicgg = repair.getString("zicgg");
            String shiybm = repair.getString("shiybm");
            String destroyTime = repair.getString("destroyTime");
            String startTime = repair.getString("startTime");
            String sendUser = repair.getString("sendUser");
            String guzhangxx = repair.getString("guzhangxx");
            String remark = repair.getString("remark");

            tvPage1Id.setText(repairCode);
            tvPage1Company.setText(dwbhName);
            tvPage1Code.setText(zicbh);
            tvPage1Name.setText(zicmc);
            tvPage1Size.setText(zicgg);
            tvPage1Dept.setText(shiybm);
            tvPage1Downtime.setText(destroyTime);
            tvPage1Time.setText(startTime);
            tvPage1Person.setText(sendUser);
            tvPage1Behave.setText(guzhangxx);
            tvPage1Remark.setText(remark);

            String approve_user = repair.getString("approve_user");
            String approve_time = repair.getString("approve_time");
            // A JSON null becomes "", and any other value goes through StringUtils.getValue.
            String approve_day = repair.isNull("approve_day") ? "" : StringUtils.getValue(repair.getString("approve_day"));

            // This local shadows the field of the same name. The label it gets below is only
            // displayed, while the field keeps the raw code, set at the end of this method.
            String isApprove = repair.getString("is_approve");

            //处理维修单据状态 0-未受理, 1-接受处理,2-不接受处理, 3-维修单据审批中, 4-审批完成
            isApprove = dealPage2Status(isApprove);

            tvPage2Person.setText(approve_user);
            tvPage2Time.setText(approve_time);
            tvPage2Days.setText(approve_day);
            tvPage2Status.setText(isApprove);

            String repair_startTime = repair.getString("repair_startTime");
            String repair_endTime = repair.getString("repair_endTime");
            String repair_state = repair.getString("repair_state");
            String repair_danwei_name = repair.getString("repair_danwei_name");
            String repair_danwei_outer = repair.getString("repair_danwei_outer");
            String repair_userPhone = repair.getString("repair_userPhone");
            // org.json's getString returns the text "null" for a JSON null, so that text is
            // replaced with "" before display.
            String fault_type = repair.getString("fault_type").equals("null") ? "" : repair.getString("fault_type");
            String repair_guzhangyy = repair.getString("repair_guzhangyy");
            String repair_jiezff = repair.getString("repair_jiezff");

            tvPage3Starttime.setText(repair_startTime);
            tvPage3Endtime.setText(repair_endTime);
            tvPage3Status.setText(repair_state);
            tvPage3Company.setText(repair_danwei_name);
            tvPage3CompanyName.setText(repair_danwei_outer);
            tvPage3Phone.setText(repair_userPhone);
            tvPage3Type.setText(fault_type);
            tvPage3Behave.setText(repair_guzhangyy);
            tvPage3Method.setText(repair_jiezff);

            // Page 4's department is the same shiybm value shown on page 1. It is sent again as
            // repairYanShouUser.
            String department = repair.getString("shiybm");
            String time = repair.getString("repair_yanshouTime");

            tvPage4Dept.setText(department);
            tvPage4Time.setText(time);

            // Entry 1 supplies the score options, entry 0 the duration options
            JSONArray lmListClient = data.getJSONArray("lmListClient");

            // getJSONObject(1) throws JSONException if lmListClient has fewer than two entries,
            // and that aborts the rest of initData.
            JSONArray scoreOptions = lmListClient.getJSONObject(1).getJSONArray("lm_name_value");
            String scoreTitle = lmListClient.getJSONObject(1).getString("lm_key_name");
            tvPage4Score.setText(scoreTitle);
            // The array and evaluateList are filled in the same loop, so spinner position i and
            // evaluateList.get(i) describe the same option.
            String[] scoreName = new String[scoreOptions.length()];
            for (int i = 0; i < scoreOptions.length(); i++) {
                JSONObject obj = scoreOptions.getJSONObject(i);
                String name = obj.getString("lm_key_name");
                String code = obj.getString("lm_key_code");
                scoreName[i] = name;
                Map<String, String> map = new HashMap<>();
                map.put("name", name);
                map.put("code", code);
                evaluateList.add(map);
            }

            // The same layout is used for the closed spinner and its drop-down rows.
            ArrayAdapter scoreAdapter = new ArrayAdapter<>(this, R.layout.sp_repair_apply_evaluate_page4_evaluate, scoreName);
            scoreAdapter.setDropDownViewResource(R.layout.sp_repair_apply_evaluate_page4_evaluate);
            spPage4Score.setAdapter(scoreAdapter);

            // Default before the user picks anything. With an empty option array, get(0) throws
            // IndexOutOfBoundsException, which the JSONException catch does not handle.
            commitScore = String.valueOf(evaluateList.get(0).get("code"));

            spPage4Score.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the chosen position back to its code. For example, picking the third
                    // entry posts evaluateList.get(2)'s "code".
                    commitScore = String.valueOf(evaluateList.get(position).get("code"));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Duration options use the same pattern with entry 0. Their daysName and daysList
            // entries share an index in the same way.
            JSONArray daysOptions = lmListClient.getJSONObject(0).getJSONArray("lm_name_value");
            String daysTitle = lmListClient.getJSONObject(0).getString("lm_key_name");
            tvPage4Days.setText(daysTitle);
            String[] daysName = new String[daysOptions.length()];
            for (int i = 0; i < daysOptions.length(); i++) {
                JSONObject obj = daysOptions.getJSONObject(i);
                String name = obj.getString("lm_key_name");
                String code = obj.getString("lm_key_code");
                daysName[i] = name;
                Map<String, String> map = new HashMap<>();
                map.put("name", name);
                map.put("code", code);
                daysList.add(map);
            }

            ArrayAdapter daysAdapter = new ArrayAdapter<>(this, R.layout.sp_repair_apply_evaluate_page4_days, daysName);
            daysAdapter.setDropDownViewResource(R.layout.sp_repair_apply_evaluate_page4_days);
            spPage4Days.setAdapter(daysAdapter);

            // Default duration code, with the same empty-list behaviour as the score default.
            commitDays = String.valueOf(daysList.get(0).get("code"));

            spPage4Days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    commitDays = String.valueOf(daysList.get(position).get("code"));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Read last, so they are set only when every earlier key parsed. The pass click then
            // sends whatever is stored here.
            commitWaixiuGuid = repair.getString("waixiu_guid");
            commitRepairGuid = repair.getString("repair_guid");
            commitDwbhName = repair.getString("dwbh_name");
            commitDwbh = repair.getString("dwbh");
            commitRepairyanShouUser = repair.getString("shiybm");
            commitPingjiaTime = repair.getString("repair_yanshouTime");
            // Stores the raw code, not the label produced above.
            this.isApprove = repair.getString("is_approve");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an is_approve code into page 2's status label. Any code not listed, such as "5", gives
     * an empty label.
     */
    private String dealPage2Status(String isApprove) {
        String result = "";
        switch (isApprove) {
            case "0":
                result = "未受理";
                break;
            case "1":
                result = "接受处理";
                break;
            case "2":
                result = "不接受处理";
                break;
            case "3":
                result = "维修单据审批中";
                break;
            case "4":
                result = "审批已完成";
                break;
            // Codes 10, 11 and 14 cover the later repair and evaluation states beyond the five in
            // the comment above.
            case "10":
                result = "已完成维修";
                break;
            case "11":
                result = "科室已评价";
                break;
            case "14":
                result = "维修人员已评价";
                break;
        }

        return result;
    }

    /**
     * Touches that no child view consumes hide the soft keyboard, then fall through to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus()
                    .getApplicationWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, so holding the key does not skip several pages. Pages
        // 1 to 3 step back one page and page 0 closes. The key is consumed in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (index == 0) {
                finish();
            } else if (index == 1) {
                vp.setCurrentItem(0);
            } else if (index == 2) {
                vp.setCurrentItem(1);
            } else if (index == 3) {
                vp.setCurrentItem(2);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two levels of success are checked: success for the request itself and data.flag for the
     * evaluation. Each level has its own message to show.
     */
    private class commitResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject jsonObject) {

            // Stopped before parsing, so the dialog closes even if the response lacks a key.
            progressDialog.stopDialog();

            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {

                    JSONObject data = jsonObject.getJSONObject("data");

                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");

                    if (flag) {

                        Toast.makeText(RepairApplyEvaluateActivity.this, "评价完成", Toast.LENGTH_SHORT).show();
                        // setResult(1) comes before finish so the calling screen receives result
                        // code 1 only after a completed evaluation.
                        setResult(1);
                        finish();

                    } else {
                        // The server rejected the evaluation. The screen stays open so the user
                        // can change the choices and submit again.
                        Toast.makeText(RepairApplyEvaluateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(RepairApplyEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // The toast depends on the error type: timeout, server error, or any other failure.
            super.onError(error);

            if (error instanceof TimeoutError)
                Toast.makeText(RepairApplyEvaluateActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            else if (error instanceof ServerError)
                Toast.makeText(RepairApplyEvaluateActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(RepairApplyEvaluateActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();

            // Stopped here as well, so a failed request does not leave the dialog open.
            progressDialog.stopDialog();

        }
    }
}
