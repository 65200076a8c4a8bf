/*
 * Runs a screen where the user enters a department score, a person score and a remark for one
 * department record, picks the persons concerned from a popup list, and submits everything.
 * Tapping the person field sends a request for the department's persons. The response fills
 * tempPersonList, which holds every loaded person and their selection, and personList, which is
 * the filtered and sorted view the popup's adapter shows. Confirming the popup writes the chosen
 * names into the person field and their ids into personIds. Submitting sends a commit request and,
 * only if that succeeds, a second save request that closes the screen when it succeeds too.
 */
package com.sydanix.mobilehrp.ui.performance.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceGradeActivity extends BaseActivity {
    private TextView tvDeptGrade, tvPersonGrade, tvDeptName;
    private EditText etPerson, etRemark, etDeptGrade, etPersonGrade;
    private Button btnCommit;
    private ImageView imgvLine;
    private PopupWindow personsWindow;
    private ScrollView sv;
    /**
     * Picks which field the popup's OK button fills; only 0 (the person field) is handled, and it
     * is set when the person field is tapped.
     */
    private int mode;
    private DisplayMetrics dm;
    /**
     * personList is what the adapter displays and is rebuilt on every search; tempPersonList is
     * the full loaded set and the one OK reads, so every selection change must reach it.
     */
    private ArrayList<Map<String, String>> personList, tempPersonList;
    private LoadingDialog loadingDialog;
    private String deptId, deptName, remark, zbbh, deptGrade, personGrade, recordType;
    /**
     * Starts empty, so a commit with no confirmed selection sends an empty person id string; the
     * popup's OK replaces it with comma-joined ids.
     */
    private String personIds = "";
    /**
     * Compares maps by their "name" entry; applied after every rebuild of personList so the popup
     * stays in name order.
     */
    private ChineseCharComp comp = new ChineseCharComp("name");
    private MyPersonsAdapter myPersonsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before content is added, which is why it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_grade);
        setLeftTitle("绩效评分");

        // Extras are read once; ksmr and grmr prefill the two score fields, and recordType decides
        // labels and colours in init.
        deptId = getIntent().getStringExtra("deptId");
        deptName = getIntent().getStringExtra("deptName");
        remark = getIntent().getStringExtra("remark");
        zbbh = getIntent().getStringExtra("zbbh");
        deptGrade = getIntent().getStringExtra("ksmr");
        personGrade = getIntent().getStringExtra("grmr");
        recordType = getIntent().getStringExtra("recordType");
        // init must run first because initPersonWindow reads dm for the popup size and wraps
        // personList, both created in init.
        init();
        initPersonWindow();
    }

    private void init() {
        // Screen size is kept so the person popup can be sized relative to it.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        loadingDialog = new LoadingDialog(this);
        personList = new ArrayList<>();
        tempPersonList = new ArrayList<>();
        sv = (ScrollView) findViewById(R.id.sv_performance_grade);
        btnCommit = (Button) findViewById(R.id.btn_performance_grade_commit);
        imgvLine = (ImageView) findViewById(R.id.imgv_performance_grade_line);
        etPerson = (EditText) findViewById(R.id.et_performance_grade_person_name);
        etRemark = (EditText) findViewById(R.id.et_performance_grade_remark);
        etDeptGrade = (EditText) findViewById(R.id.et_performance_grade_dept_score);
        etPersonGrade = (EditText) findViewById(R.id.et_performance_grade_person_score);
        etRemark.setText(remark);
        etDeptGrade.setText(deptGrade);
        etPersonGrade.setText(personGrade);
        tvDeptGrade = (TextView) findViewById(R.id.tv_performance_grade_dept_score);
        tvPersonGrade = (TextView) findViewById(R.id.tv_performance_grade_person_score);
        tvDeptName = (TextView) findViewById(R.id.tv_performance_grade_dept_name);
        tvDeptName.setText(deptName);
        // Only the exact string "1" gives deduction labels in red; any other value, including a
        // missing extra, gives addition labels in the theme colour.
        if ("1".equals(recordType)) { //扣分红色，加分主题色
            tvDeptGrade.setText("科室扣分");
            tvPersonGrade.setText("个人扣分");
            etDeptGrade.setTextColor(getResources().getColor(R.color.money_red));
            etPersonGrade.setTextColor(getResources().getColor(R.color.money_red));
        } else {
            tvDeptGrade.setText("科室加分");
            tvPersonGrade.setText("个人加分");
            etDeptGrade.setTextColor(getResources().getColor(R.color.main_color));
            etPersonGrade.setTextColor(getResources().getColor(R.color.main_color));
        }

        // Touching the scroll area hides the keyboard; returning false leaves the touch unconsumed
        // so scrolling still works.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        etPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched again on every tap, and the popup only appears once that
                // response arrives.
                mode = 0;
                loadPersons();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are taken as they stand at the moment of the tap; the score clean-up only
                // runs when a score field loses focus.
                deptGrade = String.valueOf(etDeptGrade.getText());
                personGrade = String.valueOf(etPersonGrade.getText());
                remark = String.valueOf(etRemark.getText());

                Map<String, Object> param = new HashMap<>();
                param.put("zbbh", zbbh);
                param.put("bmid", deptId);
                param.put("deptGrade", deptGrade);
                param.put("personId", personIds);
                param.put("personGrade", personGrade);
                param.put("remark", remark);
                // Every request in this class carries the same login fields from LoginMessage plus
                // getDate() as authDate.
                param.put("hrpId", LoginMessage.getUserId());
                param.put("hrpPwd", LoginMessage.getUserPwd());
                param.put("hrpUnitId", LoginMessage.getUserUnitId());
                param.put("authDate", getDate());
                param.put("orgNo", LoginMessage.getOrgNo());
                // Only the first step of submitting; commitResponseListener starts the save
                // request when the server reports success.
                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_COMMIT, param, new commitResponseListener());
                Netroid.addRequest(request);
            }
        });
        // Each score field gets its own listener instance bound to that field, so the rewrite
        // always targets the field that lost focus.
        etDeptGrade.setOnFocusChangeListener(new onScoreChangeListener(etDeptGrade));
        etPersonGrade.setOnFocusChangeListener(new onScoreChangeListener(etPersonGrade));
    }

    //负责处理EDITTEXT有关分数的焦点事件
    class onScoreChangeListener implements View.OnFocusChangeListener {
        private EditText et;

        onScoreChangeListener(EditText et) {
            this.et = et;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String s;
                if ("".equals(String.valueOf(et.getText())))//如果编辑框里没字就出0
                    s = "0";
                else
                    s = String.valueOf(et.getText());

                // A lone "." is handled in the else branch; longer text gets a leading 0 and a
                // trailing 0 added independently, so ".5." would become "0.5.0".
                if (s.length() > 1) {
                    if (".".equals(s.substring(0, 1)))//如果第一个就为.的话，在前面补一个0
                        s = "0" + s;
                    if (".".equals(s.substring(s.length() - 1, s.length())))//如果最后一个是.的话就补一个0
                        s = s + "0";
                } else {
                    if (".".equals(s))//如果只有一个字符的话只有.才出0
                        s = "0";
                }

                // Passing through Float always leaves a decimal point in the field, so "7" is
                // shown as "7.0".
                Float score = Float.valueOf(s);
                et.setText(String.valueOf(score));
            }
        }
    }

    /**
     * 初始化弹窗
     */
    private void initPersonWindow() {
        //初始化时，把tempPersonList加入personList，表示把所有人加入窗体
        personList.clear();
        // At this point tempPersonList has only just been created in init, so the popup starts
        // with an empty list until the persons response fills it.
        personList.addAll(tempPersonList);
        Collections.sort(personList, comp);//将list按姓名进行排序
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_grade_persons, null);
        final EditText etSearch = (EditText) view.findViewById(R.id.et_performance_grade_persons_search);
        final TextView tvAll = (TextView) view.findViewById(R.id.tv_performance_grade_persons_all);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_performance_grade_persons_ok);
        ListView mLv = (ListView) view.findViewById(R.id.lv_performance_grade_persons);
        // The adapter keeps this very list object, so later clear and addAll on personList
        // followed by notifyDataSetChanged refresh the rows; personList must not be reassigned.
        myPersonsAdapter = new MyPersonsAdapter(personList);
        mLv.setAdapter(myPersonsAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing or non-"true" check entry reads as false, so the row is treated as
                // unselected.
                Boolean check = Boolean.valueOf(personList.get(position).get("check"));//获取当前选中的人的选择状态（被选中，或未被选中）
                String id1 = String.valueOf(personList.get(position).get("id"));//获取当前选中的人的id
                // Unfiltered, personList holds the same Map objects as tempPersonList, so the put
                // already changes both; after a search it holds copies, and the id lookup below is
                // what keeps the choice in tempPersonList. The lookup stops at the first matching
                // id.
                if (check) {//如果选中状态为已经被选中
                    personList.get(position).put("check", "false");//此时设置为未被选中
                    //去tempPersonList中找到该人，并相应改变tempPersonList中该人的checkbox状态为未被选中
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        String personId = String.valueOf(tempPersonList.get(j).get("id"));
                        if (id1.equals(personId)) {
                            tempPersonList.get(j).put("check", "false");
                            break;
                        }
                    }
                } else {
                    personList.get(position).put("check", "true");
                    //去tempPersonList中找到该人，并相应改变tempPersonList中该人的checkbox状态为被选中
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        String personId = String.valueOf(tempPersonList.get(j).get("id"));
                        if (id1.equals(personId)) {
                            tempPersonList.get(j).put("check", "true");
                            break;
                        }
                    }
                }
                myPersonsAdapter.notifyDataSetChanged();//更新view，checkbox动态改变
            }
        });
        //每输入一个字符就触发一次（例如搜索是否存在含有“张”的人）
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = String.valueOf(etSearch.getText());
                // An empty query puts back the shared maps from tempPersonList, so selections made
                // while filtered reappear.
                if (str.equals("")) {//如果搜索框内为空，则恢复为原来的所有量
                    personList.clear();
                    personList.addAll(tempPersonList);
                    Collections.sort(personList, comp);//将list按姓名进行排序
                    myPersonsAdapter.notifyDataSetChanged();
                } else {//如果不为空
                    // Matching entries are copied into new maps, which is why row clicks must
                    // mirror their change into tempPersonList by id. The match is a
                    // case-insensitive substring of name or id; for example "ab" matches id
                    // "AB12".
                    ArrayList<Map<String, String>> seaList = new ArrayList<>();//创建一个新的list，将搜索出来人加入
                    //遍历tempPersonList，得到的id,personName，checkbox状态
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        Map<String, String> map = new HashMap<>();
                        String id = String.valueOf(tempPersonList.get(j).get("id"));
                        String personName = String.valueOf(tempPersonList.get(j).get("name"));
                        String check = String.valueOf(tempPersonList.get(j).get("check"));
                        if (personName.toLowerCase().contains(str.toLowerCase()) || id.toLowerCase().contains(str.toLowerCase())) {//如果该人的姓名、id中包含搜索框内的的值（转小写），它就会被搜索出来
                            map.put("id", id);
                            map.put("name", personName);
                            map.put("check", check);
                            seaList.add(map);//加入新的list
                        }
                    }
                    personList.clear();//先将personList清空，再把搜索出来的人加入personList
                    personList.addAll(seaList);
                    Collections.sort(personList, comp);//将list按姓名进行排序
                    myPersonsAdapter.notifyDataSetChanged();
                }
            }
        });
        //全选操作(设置为全选状态后，搜索框内的人也被设置为全选状态，下次搜索到的人的状态就是全选的状态)
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself is the toggle state. Both lists are updated, so persons
                // hidden by the current filter are selected or cleared as well.
                if ("全选".equals(String.valueOf(tvAll.getText()))) {
                    for (int i = 0; i < personList.size(); i++) {//如果是全选，则持有列表内的所有人都被设置为全选状态
                        personList.get(i).put("check", "true");
                    }
                    //再遍历tempPersonList，原来所有人的状态也被设置为全选
                    for (int i = 0; i < tempPersonList.size(); i++) {
                        tempPersonList.get(i).put("check", "true");
                    }
                    tvAll.setText("取消");
                } else if ("取消".equals(String.valueOf(tvAll.getText()))) {//如果点击时，按钮是“取消”
                    for (int i = 0; i < personList.size(); i++) {//如果是取消全选，则持有列表内的所有人状态变为未被选中状态
                        personList.get(i).put("check", "false");
                    }
                    for (int i = 0; i < tempPersonList.size(); i++) {
                        tempPersonList.get(i).put("check", "false");
                    }
                    tvAll.setText("全选");
                }
                myPersonsAdapter.notifyDataSetChanged();
            }
        });
        //确定
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads tempPersonList, not the shown list, so persons checked but hidden by the
                // current filter still count. Example: checked A with id 1 and C with id 3 give
                // names "A,C" and ids "1,3".
                String names = "", ids = "";//选中的人的姓名和id集合均用字符串逗号拼起来
                for (int i = 0; i < tempPersonList.size(); i++) {
                    Boolean isChecked = Boolean.valueOf(tempPersonList.get(i).get("check"));//遍历所有人的checkbox状态
                    String name = String.valueOf(tempPersonList.get(i).get("name"));
                    String id = String.valueOf(tempPersonList.get(i).get("id"));
                    if (isChecked) {
                        if ("".equals(names)) {
                            names = name;
                            ids = id;
                        } else {
                            names = names + "," + name;
                            ids = ids + "," + id;
                        }
                    }
                }
                // For any mode other than 0 neither the field nor personIds changes, but the popup
                // still closes.
                switch (mode) {
                    case 0:
                        etPerson.setText(names);
                        personIds = ids;
                        break;
                }
                personsWindow.dismiss();
            }
        });
        //设置人员选择弹出框
        int width = dm.widthPixels * 4 / 5;
        int height = dm.heightPixels * 5 / 9;
        //设置弹框长，宽
        personsWindow = new PopupWindow(view, width, height, true);
        personsWindow.setBackgroundDrawable(new BitmapDrawable());
        // Undoes the 0.5 dimming applied when the popup is shown.
        personsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 调出人员信息
     */
    private void loadPersons() {
        // Clearing first means the response appends onto an empty list, so every reload starts
        // with nobody selected.
        tempPersonList.clear();
        Map<String, Object> param = new HashMap<>();
        // Page 0 with size 10000 and empty filters asks for the department's persons in one page.
        param.put("page", 0);
        param.put("size", 10000);
        param.put("theYear", "");
        param.put("theMonth", "");
        param.put("type", "");
        param.put("bmid", deptId);
        param.put("keyWord", ""); //keyword也为空
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, param, new getPersonsResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * 控制背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window behind the popup: 0.5 when it opens, 1
        // when it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After each layout change the visible frame is compared with the decor bottom; a
        // difference of 0 or less, for example 1920 minus 1920, means the keyboard is gone, and
        // focus moves to imgvLine so a score field loses focus and its clean-up runs. Zero bottoms
        // are skipped because there is no real layout to compare yet.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (bottom != 0 && oldBottom != 0) {
                    int heightDiff = bottom - rect.bottom;
                    if (heightDiff <= 0) {
                        imgvLine.requestFocus();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed hide the keyboard before normal handling.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the loading dialog but leaves it open on success so the chained save request runs
     * under it; saveResponseListener's onFinish closes it. Every failure branch here closes it
     * itself.
     */
    private class commitResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // Both the outer success flag and the inner data.flag must be true to go on; a
                // missing key throws and lands in the catch, which also closes the dialog.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    String allDataMsg = allDataObject.getString("message");
                    Boolean allDataSuccess = allDataObject.getBoolean("flag");
                    if (allDataSuccess) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("hrpId", LoginMessage.getUserId());
                        param.put("hrpPwd", LoginMessage.getUserPwd());
                        param.put("hrpUnitId", LoginMessage.getUserUnitId());
                        param.put("authDate", getDate());
                        param.put("orgNo", LoginMessage.getOrgNo());
                        // The save request carries only the login fields.
                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param, new saveResponseListener());
                        Netroid.addRequest(request);

                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.toast(PerformanceGradeActivity.this, allDataMsg);
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(PerformanceGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts, server errors and all other failures each get their own message.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Second step of submitting: closes the dialog left open by the commit step and leaves the
     * screen when both flags report success.
     */
    private class saveResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    String allDataMsg = allDataObject.getString("message");
                    Boolean allDataSuccess = allDataObject.getBoolean("flag");
                    if (allDataSuccess) {
                        // finish() only runs on full success; other outcomes keep the screen so
                        // the user can retry.
                        ToastUtil.toast(PerformanceGradeActivity.this, "提交成功");
                        finish();
                    } else {
                        ToastUtil.toast(PerformanceGradeActivity.this, allDataMsg);
                    }
                } else {
                    Toast.makeText(PerformanceGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the person lists from the response and shows the popup centred over the screen,
     * dimming the background.
     */
    private class getPersonsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    JSONArray rootArray = allDataObject.getJSONArray("root");
                    for (int i = 0; i < rootArray.length(); i++) {
                        JSONObject rootObject = rootArray.getJSONObject(i);
                        // "mc" becomes the name and "bh" the id; every person starts unchecked.
                        String name = rootObject.getString("mc");
                        String id = rootObject.getString("bh");
                        Map<String, String> map = new HashMap<>();
                        map.put("name", name);
                        map.put("id", id);
                        map.put("check", "false");
                        tempPersonList.add(map);
                    }
                    // Rebuilding personList from tempPersonList makes them share maps again, so
                    // unfiltered row clicks change both at once.
                    personList.clear();
                    personList.addAll(tempPersonList);
                    Collections.sort(personList, comp);//将list按姓名进行排序
                    myPersonsAdapter.notifyDataSetChanged();
                    // Closing a popup that is still open first avoids calling showAtLocation on a
                    // window that is already showing.
                    if (personsWindow.isShowing())
                        personsWindow.dismiss();
                    personsWindow.showAtLocation(findViewById(R.id.ll_performance_grade),
                            Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    Toast.makeText(PerformanceGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds each map in the given list to a row showing id, name and check state.
     */
    class MyPersonsAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * A single holder field is reused across calls; each getView reassigns it before use.
         */
        private ViewHolder holder = null;

        public MyPersonsAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PerformanceGradeActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the map, so callers read personList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the tag, so lookups only happen for newly
            // inflated rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_grade_persons, null);

                holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_performance_grade_persons_id);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_grade_persons_name);
                holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_item_performance_grade_persons_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String id = String.valueOf(list.get(position).get("id"));
            String name = String.valueOf(list.get(position).get("name"));
            Boolean check = Boolean.valueOf(list.get(position).get("check"));

            holder.tvId.setText(id);
            holder.tvName.setText(name);
            // Set on every bind because a recycled row would otherwise show the previous person's
            // state; selection itself changes only through the list's item click.
            holder.cbCheck.setChecked(check);

            return convertView;
        }

        class ViewHolder {
            public TextView tvId;
            public TextView tvName;
            public CheckBox cbCheck;
        }
    }
}
