/*
 * Lets the user edit one department's performance score record: the screen is filled from intent
 * extras, shows the department score, personal score, remark and chosen persons, and submits the
 * edits. Tapping the person field loads the department's staff into tempPersonList and then opens
 * a popup whose list shows personList, a sorted and possibly filtered view that is kept in step
 * with tempPersonList by id. Confirming the popup joins the checked names and ids into etPerson
 * and personIds. Commit sends an edit request and, only when its data flag is true, a follow-up
 * save request with only the login fields. When the save succeeds the activity returns result 1
 * and closes.
 */
package com.sydanix.mobilehrp.ui.performance.department;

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

/***
 * 绩效评分
 * Activity
 */
public class PerformanceDeptGradeActivity extends BaseActivity {

    private DisplayMetrics dm;
    private LoadingDialog loadingDialog;
    private ScrollView sv;
    private TextView tvDeptGrade, tvPersonGrade, tvDeptName;
    private PopupWindow personsWindow;
    private EditText etDeptGrade, etPerson, etPersonGrade, etRemark;
    private Button btnCommit;
    private MyPersonsAdapter myPersonsAdapter;
    /**
     * tempPersonList is the full list last loaded from the server. personList is the displayed,
     * sorted and possibly filtered copy. The adapter holds personList by reference, so it is
     * always refilled with clear and addAll and never reassigned.
     */
    private ArrayList<Map<String, String>> personList, tempPersonList;
    /**
     * Every sort of personList uses this comparator, built with the key "name".
     */
    private ChineseCharComp comp = new ChineseCharComp("name");
    /**
     * Chooses what the popup's confirm button fills in; only 0 is ever set, which targets etPerson
     * and personIds.
     */
    private int mode;
    private ImageView imgvLine;
    /**
     * These hold the record passed in by the caller; deptScore, score and remark are overwritten
     * from the fields at commit time, and personIds is replaced by the popup's selection.
     */
    private String deptId, deptName, deptScore, personName, personIds, score, remark, time, flag, recordType, zbbh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_dept_grade);

        setLeftTitle("绩效评分");

        deptId = getIntent().getStringExtra("deptId");
        deptName = getIntent().getStringExtra("deptName");
        remark = getIntent().getStringExtra("remark");
        zbbh = getIntent().getStringExtra("id");
        deptScore = getIntent().getStringExtra("deptScore");
        personName = getIntent().getStringExtra("personName");
        personIds = getIntent().getStringExtra("personId");
        score = getIntent().getStringExtra("score");
        time = getIntent().getStringExtra("time");
        flag = getIntent().getStringExtra("flag");
        recordType = getIntent().getStringExtra("recordType");

        // init must run first: initPersonWindow reads dm and the two lists that init creates.
        init();
        initPersonWindow();
    }

    private void init() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        loadingDialog = new LoadingDialog(this);
        personList = new ArrayList<>();
        tempPersonList = new ArrayList<>();
        btnCommit = (Button) findViewById(R.id.btn_performance_dept_grade_commit);
        imgvLine = (ImageView) findViewById(R.id.imgv_performance_dept_grade_line);
        sv = (ScrollView) findViewById(R.id.sv_performance_dept_grade);
        tvDeptGrade = (TextView) findViewById(R.id.tv_performance_dept_grade_dept_score);
        tvPersonGrade = (TextView) findViewById(R.id.tv_performance_dept_grade_person_score);
        tvDeptName = (TextView) findViewById(R.id.tv_performance_dept_grade_dept_name);
        tvDeptName.setText(deptName);
        etDeptGrade = (EditText) findViewById(R.id.et_performance_dept_grade_dept_score);
        etPersonGrade = (EditText) findViewById(R.id.et_performance_dept_grade_person_score);
        etPerson = (EditText) findViewById(R.id.et_performance_dept_grade_person_name);
        etRemark = (EditText) findViewById(R.id.et_performance_dept_grade_remark);

        etDeptGrade.setText(deptScore);
        etPerson.setText(personName);
        etPersonGrade.setText(score);
        etRemark.setText(remark);

        // A recordType of "1" shows the 扣分 labels in money_red. Any other value, including a
        // missing one, shows the 加分 labels in main_color.
        if ("1".equals(recordType)) {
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

        // Hides the soft keyboard when the scroll area is touched. Returning false leaves the
        // touch unconsumed, so scrolling still works.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (PerformanceDeptGradeActivity.this.getCurrentFocus() != null && PerformanceDeptGradeActivity.this.getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(PerformanceDeptGradeActivity.this.getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        etPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mode 0 tells the popup's confirm button to write into etPerson and personIds.
                mode = 0;
                loadPersons();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deptScore = String.valueOf(etDeptGrade.getText());
                score = String.valueOf(etPersonGrade.getText());
                remark = String.valueOf(etRemark.getText());
                Map<String, Object> param = new HashMap<>();
                param.put("zbbh", zbbh);
                param.put("bmid", deptId);
                param.put("deptGrade", deptScore);
                param.put("personId", personIds);
                param.put("personGrade", score);
                param.put("remark", remark);
                param.put("jlsj", time);
                param.put("flag", flag);
                param.put("dev", "1");
                param.put("hrpId", LoginMessage.getUserId());
                param.put("hrpPwd", LoginMessage.getUserPwd());
                param.put("hrpUnitId", LoginMessage.getUserUnitId());
                param.put("authDate", getDate());
                param.put("orgNo", LoginMessage.getOrgNo());
                JsonObjectPostRequest request = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_PERFORMANCE_GRADE_EDIT, param, new editResponseListener());
                Netroid.addRequest(request);
            }
        });

        // When a score field loses focus, its text is normalized into a float string.
        etDeptGrade.setOnFocusChangeListener(new onScoreChangeListener(etDeptGrade));
        etPersonGrade.setOnFocusChangeListener(new onScoreChangeListener(etPersonGrade));
    }

    /**
     * Builds the person popup once. The list starts empty here and is filled by
     * getPersonsResponseListener before each show.
     */
    private void initPersonWindow() {
        personList.clear();
        personList.addAll(tempPersonList);
        Collections.sort(personList, comp);
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_dept_grade_persons, null);
        final EditText etSearch = (EditText) view.findViewById(R.id.et_performance_dept_grade_persons_search);
        final TextView tvAll = (TextView) view.findViewById(R.id.tv_performance_dept_grade_persons_all);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_performance_dept_grade_persons_ok);
        ListView mLv = (ListView) view.findViewById(R.id.lv_performance_dept_grade_persons);
        myPersonsAdapter = new MyPersonsAdapter(personList);
        mLv.setAdapter(myPersonsAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Boolean check = Boolean.valueOf(personList.get(i).get("check"));
                String id = String.valueOf(personList.get(i).get("id"));
                if (check) {
                    personList.get(i).put("check", "false");
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        String tempId = String.valueOf(tempPersonList.get(j).get("id"));
                        if (id.equals(tempId)) {
                            tempPersonList.get(j).put("check", "false");
                            break;
                        }
                    }
                } else {
                    personList.get(i).put("check", "true");
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        String tempId = String.valueOf(tempPersonList.get(j).get("id"));
                        if (id.equals(tempId)) {
                            tempPersonList.get(j).put("check", "true");
                            break;
                        }
                    }
                }
                myPersonsAdapter.notifyDataSetChanged();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = String.valueOf(etSearch.getText());
                if (s.equals("")) {
                    personList.clear();
                    personList.addAll(tempPersonList);
                    Collections.sort(personList, comp);
                    myPersonsAdapter.notifyDataSetChanged();
                } else {
                    ArrayList<Map<String, String>> seaList = new ArrayList<>();
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        Map<String, String> map = new HashMap<>();
                        String id = String.valueOf(tempPersonList.get(j).get("id"));
                        String name = String.valueOf(tempPersonList.get(j).get("name"));
                        String check = String.valueOf(tempPersonList.get(j).get("check"));
                        if (name.toLowerCase().contains(s.toLowerCase()) || id.toLowerCase().contains(s.toLowerCase())) {
                            map.put("id", id);
                            map.put("name", name);
                            map.put("check", check);
                            seaList.add(map);
                        }
                    }
                    personList.clear();
                    personList.addAll(seaList);
                    Collections.sort(personList, comp);
                    myPersonsAdapter.notifyDataSetChanged();
                }
            }
        });

        tvAll.setOnClickListener(new View.OnClickListener() {
            // The label text acts as the state. "全选" checks every row in both lists and switches
            // the label to "取消". "取消" unchecks every row and switches it back. Any other label
            // text changes nothing except the refresh.
            @Override
            public void onClick(View view) {
                if ("全选".equals(String.valueOf(tvAll.getText()))) {
                    for (int i = 0; i < personList.size(); i++) {
                        personList.get(i).put("check", "true");
                    }
                    for (int i = 0; i < tempPersonList.size(); i++) {
                        tempPersonList.get(i).put("check", "true");
                    }
                    tvAll.setText("取消");
                } else if ("取消".equals(String.valueOf(tvAll.getText()))) {
                    for (int i = 0; i < personList.size(); i++) {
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

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String names = "";
                String ids = "";
                for (int i = 0; i < tempPersonList.size(); i++) {
                    Boolean isChecked = Boolean.valueOf(tempPersonList.get(i).get("check"));
                    String name = String.valueOf(tempPersonList.get(i).get("name"));
                    String id = String.valueOf(tempPersonList.get(i).get("id"));
                    if (isChecked) {
                        if ("".equals(names)) {
                            names = name;
                            ids = id;
                        } else {
                            names += "," + name;
                            ids += "," + id;
                        }
                    }
                }
                switch (mode) {
                    case 0:
                        etPerson.setText(names);
                        personIds = ids;
                        break;
                    default:
                        break;
                }
                personsWindow.dismiss();
            }
        });

        // Multiplying before dividing keeps integer precision. For example, a 1080 by 1920 screen
        // gives a popup of 864 by 1066, because 9600 / 9 is truncated.
        int width = dm.widthPixels * 4 / 5;
        int height = dm.heightPixels * 5 / 9;

        // Passing true makes the popup focusable, so the search field can take keyboard input.
        personsWindow = new PopupWindow(view, width, height, true);
        // A non-null background lets touches outside the popup and the back key dismiss it on
        // platform versions that require one.
        personsWindow.setBackgroundDrawable(new BitmapDrawable());

        // This restores the full window brightness that was dimmed to 0.5 when the popup opened.
        // It runs however the popup was closed.
        personsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Clears tempPersonList first so the response appends a fresh set. Because of this, each load
     * starts with every person unchecked. Page 0 with size 10000 asks for the whole department in
     * one page. The bmid value limits the list to deptId.
     */
    private void loadPersons() {
        tempPersonList.clear();
        Map<String, Object> param = new HashMap<>();
        param.put("page", 0);
        param.put("size", 10000);
        param.put("theYear", "");
        param.put("theMonth", "");
        param.put("type", "");
        param.put("bmid", deptId);
        param.put("keyWord", "");
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, param, new getPersonsResponseListener());
        Netroid.addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares the decor view's bottom with the bottom of the visible frame to tell whether
        // the soft keyboard is covering part of the window.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Zero values come from the first layout pass, before any real size exists, so
                // that pass is skipped.
                if (bottom != 0 && oldBottom != 0) {
                    if (bottom - rect.bottom > 0) {
                        //软键盘显示
                    } else {
                        //软键盘隐藏
                        imgvLine.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims the screen behind the popup, and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Renders personList rows with id, name and a checkbox. The checkbox only mirrors the "check"
     * entry. Toggling is done by the list's item click listener, which then calls
     * notifyDataSetChanged.
     */
    class MyPersonsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ViewHolder holder = null;
        private ArrayList<Map<String, String>> list;

        public MyPersonsAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PerformanceDeptGradeActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the row map; rows are read directly from
         * personList elsewhere.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Row views are reused: a new view gets its holder stored as the tag, and a recycled
            // view reads the holder back, so findViewById runs only once per view.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_performance_dept_grade_persons, null);
                holder.tvId = (TextView) view.findViewById(R.id.tv_item_performance_dept_grade_persons_id);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_performance_dept_grade_persons_name);
                holder.cbCheck = (CheckBox) view.findViewById(R.id.cb_item_performance_dept_grade_persons_check);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String id = String.valueOf(list.get(i).get("id"));
            String name = String.valueOf(list.get(i).get("name"));
            // Boolean.valueOf returns false for a missing or non-"true" value, so such rows show
            // unchecked.
            Boolean check = Boolean.valueOf(list.get(i).get("check"));
            holder.tvId.setText(id);
            holder.tvName.setText(name);
            holder.cbCheck.setChecked(check);
            return view;
        }

        class ViewHolder {
            public TextView tvId, tvName;
            public CheckBox cbCheck;
        }
    }

    /**
     * Handles the staff list response. It fills the lists and opens the popup at the screen
     * center.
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
                    // Each entry of data.root gives "mc" as the name and "bh" as the id, and
                    // starts unchecked. A missing key throws a JSONException, which is only
                    // printed; the popup then is not shown.
                    JSONArray rootArray = jsonObject.getJSONObject("data").getJSONArray("root");
                    for (int i = 0; i < rootArray.length(); i++) {
                        JSONObject rootObject = rootArray.getJSONObject(i);
                        String name = rootObject.getString("mc");
                        String id = rootObject.getString("bh");
                        Map<String, String> map = new HashMap<>();
                        map.put("name", name);
                        map.put("id", id);
                        map.put("check", "false");
                        tempPersonList.add(map);
                    }
                    personList.clear();
                    personList.addAll(tempPersonList);
                    Collections.sort(personList, comp);
                    myPersonsAdapter.notifyDataSetChanged();
                    // Dismissing first means a repeated load re-shows the popup rather than
                    // stacking a second show.
                    if (personsWindow.isShowing()) {
                        personsWindow.dismiss();
                    }
                    personsWindow.showAtLocation(findViewById(R.id.ll_performance_dept_grade), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    Toast.makeText(PerformanceDeptGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError)
                Toast.makeText(PerformanceDeptGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            else if (error instanceof ServerError)
                Toast.makeText(PerformanceDeptGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(PerformanceDeptGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step of the commit. If the server accepts the edit, this listener sends the save
     * request. The loading dialog stays up across both requests.
     */
    private class editResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        /**
         * The dialog is deliberately left showing here because the save request may still follow.
         * Each failure branch below dismisses it itself.
         */
        @Override
        public void onFinish() {
            super.onFinish();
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
                    // The response must have both success true and data.flag true before the save
                    // request is sent. Either false value shows the matching message and ends the
                    // flow.
                    if (allDataSuccess) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("hrpId", LoginMessage.getUserId());
                        param.put("hrpPwd", LoginMessage.getUserPwd());
                        param.put("hrpUnitId", LoginMessage.getUserUnitId());
                        param.put("authDate", getDate());
                        param.put("orgNo", LoginMessage.getOrgNo());
                        JsonObjectPostRequest request = new JsonObjectPostRequest(
                                AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param, new saveResponseListener());
                        Netroid.addRequest(request);
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.toast(PerformanceDeptGradeActivity.this, allDataMsg);
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(PerformanceDeptGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError)
                Toast.makeText(PerformanceDeptGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            else if (error instanceof ServerError)
                Toast.makeText(PerformanceDeptGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(PerformanceDeptGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Second step of the commit. onPreExecute does not show the dialog because the edit step
     * already did. onFinish closes it.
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
                    // The caller receives result code 1 only after both the edit and the save
                    // report success. Any other outcome keeps the screen open with the server's
                    // message.
                    if (allDataSuccess) {
                        ToastUtil.toast(PerformanceDeptGradeActivity.this, "修改成功");
                        setResult(1);
                        finish();
                    } else {
                        ToastUtil.toast(PerformanceDeptGradeActivity.this, allDataMsg);
                    }
                } else {
                    Toast.makeText(PerformanceDeptGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError)
                Toast.makeText(PerformanceDeptGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            else if (error instanceof ServerError)
                Toast.makeText(PerformanceDeptGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(PerformanceDeptGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Normalizes a score field when it loses focus. An empty field becomes "0", a leading "." gets
     * a "0" in front and a trailing "." gets a "0" after. The value is then re-rendered through
     * Float. For example, ".5" becomes "0.5", "3." becomes "3.0", "7" becomes "7.0" and "" becomes
     * "0.0".
     */
    class onScoreChangeListener implements View.OnFocusChangeListener {

        private EditText et;

        onScoreChangeListener(EditText et) {
            this.et = et;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                String s;
                if ("".equals(String.valueOf(et.getText()))) {
                    s = "0";
                } else {
                    s = String.valueOf(et.getText());
                }
                // Only strings longer than one character are padded. A lone "." falls to the else
                // branch and becomes "0", since padding on both sides would give "0.0" anyway.
                if (s.length() > 1) {
                    if (".".equals(s.substring(0, 1))) {
                        s = "0" + s;
                    }
                    if (".".equals(s.substring(s.length() - 1, s.length()))) {
                        s = s + "0";
                    }
                } else if (".".equals(s)) {
                    s = "0";
                }
                Float score = Float.valueOf(s);
                et.setText(String.valueOf(score));
            }
        }
    }
}
