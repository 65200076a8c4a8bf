/*
 * Shows an editing screen for one performance score record. The record's fields arrive as intent
 * extras and fill the form. Tapping the person field loads the department's staff into a popup
 * list, where the user can search, tick people and select or clear them all; the chosen names and
 * ids go back to the form. Commit posts the edited record. If the server accepts it, a second save
 * request follows, and on success the screen returns result code 1 and closes. Score fields are
 * rewritten as floats when they lose focus.
 */
package com.sydanix.mobilehrp.ui.performance.personal;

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

/**
 * The form state lives in the String fields. They are filled from the intent, changed by the popup
 * and the inputs, and read again on commit, so every request sees the latest values.
 */
public class PerformancePersonalGradeActivity extends BaseActivity {
    private Button btnCommit;
    private ImageView imgvLine;
    private DisplayMetrics dm;
    private LoadingDialog loadingDialog;
    /**
     * recordType "1" marks a deduction record; any other value, null included, is treated as an
     * addition. personIds holds a comma-joined id string, either from the intent or from the
     * popup's OK button.
     */
    private String deptId, deptName, deptScore, personName, personIds, score, remark, time, flag, recordId, recordType;
    private EditText etDeptGrade, etPersonGrade, etRemark, etPerson;
    private MyPersonsAdapter myPersonsAdapter;
    /**
     * Tells the popup's OK handler which field receives the selection. Only 0, the person field,
     * is set and handled.
     */
    private int mode;
    private TextView tvDeptGrade, tvPersonGrade, tvDeptName;
    private PopupWindow personsWindow;
    /**
     * tempPersonList is the full staff list from the last load. personList is what the popup
     * shows, either all of tempPersonList or the search matches, and it is the list the adapter
     * reads. Each entry maps "id", "name" and "check", where check is the string "true" or
     * "false".
     */
    private ArrayList<Map<String, String>> personList, tempPersonList;
    private ScrollView sv;
    /**
     * Comparator given the key "name". Every refill of personList is sorted with it.
     */
    private ChineseCharComp comp = new ChineseCharComp("name");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_personal_grade);

        setLeftTitle("绩效评分");
        deptId = getIntent().getStringExtra("deptId");
        deptName = getIntent().getStringExtra("deptName");
        remark = getIntent().getStringExtra("remark");
        recordId = getIntent().getStringExtra("id");
        deptScore = getIntent().getStringExtra("deptScore");
        personName = getIntent().getStringExtra("personName");
        personIds = getIntent().getStringExtra("personId");
        score = getIntent().getStringExtra("score");
        time = getIntent().getStringExtra("time");
        flag = getIntent().getStringExtra("flag");
        recordType = getIntent().getStringExtra("recordType");

        // init must run first, because it creates dm and both lists, which initPersonWindow uses
        // for the popup size and the adapter.
        init();
        initPersonWindow();
    }

    private void init() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        loadingDialog = new LoadingDialog(this);
        personList = new ArrayList<Map<String, String>>();
        tempPersonList = new ArrayList<Map<String, String>>();
        btnCommit = (Button) findViewById(R.id.btn_performance_personal_grade_commit);
        imgvLine = (ImageView) findViewById(R.id.imgv_performance_personal_grade_line);
        sv = (ScrollView) findViewById(R.id.sv_performance_personal_grade);
        tvDeptGrade = (TextView) findViewById(R.id.tv_performance_personal_grade_dept_score);
        tvPersonGrade = (TextView) findViewById(R.id.tv_performance_personal_grade_person_score);

        tvDeptName = (TextView) findViewById(R.id.tv_performance_personal_grade_dept_name);
        tvDeptName.setText(deptName);
        etDeptGrade = (EditText) findViewById(R.id.et_performance_personal_grade_dept_score);
        etPersonGrade = (EditText) findViewById(R.id.et_performance_personal_grade_person_score);
        etPerson = (EditText) findViewById(R.id.et_performance_personal_grade_person_name);
        etRemark = (EditText) findViewById(R.id.et_performance_personal_grade_remark);
        etDeptGrade.setText(deptScore);
        etPerson.setText(personName);
        etPersonGrade.setText(score);
        etRemark.setText(remark);
        // Only the label texts and colours change between deduction and addition; the same inputs
        // and request fields are used in both cases.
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

        // Any touch on the scroll area hides the soft keyboard. The listener returns false so the
        // ScrollView still handles the touch and scrolls.
        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        etPerson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before loading, so when the user presses OK the selection is written into
                // the person field.
                mode = 0;
                loadPersons();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the current text at click time. The focus listeners may already have
                // rewritten it, for example "3." becomes "3.0".
                deptScore = String.valueOf(etDeptGrade.getText());
                score = String.valueOf(etPersonGrade.getText());
                remark = String.valueOf(etRemark.getText());

                Map<String, Object> param = new HashMap<String, Object>();
                // personIds is sent as it stands. If the popup was never confirmed, it is still
                // the intent value.
                param.put("zbbh", recordId); // 主表编号
                param.put("bmid", deptId); // 部门ID
                param.put("deptGrade", deptScore); // 部门分值
                param.put("personId", personIds); // 分配人员ID
                param.put("personGrade", score); // 个人分值
                param.put("remark", remark); // 说明
                param.put("jlsj", time); // 记录时间
                param.put("flag", flag);
                param.put("dev", "1");
                param.put("hrpId", LoginMessage.getUserId()); // 用户ID
                param.put("hrpPwd", LoginMessage.getUserPwd()); // 用户密码
                param.put("hrpUnitId", LoginMessage.getUserUnitId()); // 用户单位ID
                param.put("authDate", getDate()); // 日期
                param.put("orgNo", LoginMessage.getOrgNo()); // 单位

                // The loading dialog opens in this listener's onPreExecute and stays up while the
                // chained save request runs. It closes on a failure branch here or in the save
                // listener's onFinish.
                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_EDIT, param, new editResponseListener());
                Netroid.addRequest(request);
            }
        });

        // Each score field gets its own listener instance, which holds the EditText it normalises.
        etDeptGrade.setOnFocusChangeListener(new onScoreChangeListener(etDeptGrade));
        etPersonGrade.setOnFocusChangeListener(new onScoreChangeListener(etPersonGrade));
    }

    /**
     * Runs once from onCreate, when tempPersonList is still empty, so the first sort works on an
     * empty list. Later data reaches the same adapter because personList is refilled in place and
     * never replaced.
     */
    private void initPersonWindow() {
        personList.clear();
        personList.addAll(tempPersonList);
        Collections.sort(personList, comp);

        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_personal_grade_persons, null);

        final EditText etSearch = (EditText) view.findViewById(R.id.et_performance_personal_grade_persons_search);
        final TextView tvAll = (TextView) view.findViewById(R.id.tv_performance_personal_grade_persons_all);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_performance_personal_grade_persons_ok);
        ListView mLv = (ListView) view.findViewById(R.id.lv_performance_personal_grade_persons);

        // The adapter holds this same personList reference. Every clear/addAll below is therefore
        // seen after notifyDataSetChanged, and assigning a new list to personList would leave the
        // adapter showing the old one.
        myPersonsAdapter = new MyPersonsAdapter(personList);
        mLv.setAdapter(myPersonsAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing "check" gives Boolean.valueOf(null), which is false, so a tap on such
                // a row ticks it.
                Boolean check = Boolean.valueOf((String) personList.get(position).get("check"));
                String personId = String.valueOf(personList.get(position).get("id"));
                if (check) {
                    personList.get(position).put("check", "false");
                    // While a search is active, personList holds copies of the maps, so the same
                    // flag must be set on the matching id in tempPersonList. Without this, the
                    // tick would be lost when the search is cleared. The loop stops at the first
                    // id match.
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        String tempId = String.valueOf(tempPersonList.get(j).get("id"));
                        if (personId.equals(tempId)) {
                            tempPersonList.get(j).put("check", "false");
                            break;
                        }
                    }
                } else {
                    personList.get(position).put("check", "true");
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        String tempId = String.valueOf(tempPersonList.get(j).get("id"));
                        if (personId.equals(tempId)) {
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = String.valueOf(etSearch.getText());
                // An empty query restores the full list. personList then holds the same map
                // objects as tempPersonList, not copies.
                if (s.equals("")) {
                    personList.clear();
                    personList.addAll(tempPersonList);
                    Collections.sort(personList, comp);
                    myPersonsAdapter.notifyDataSetChanged();
                } else {
                    // Each matching entry is copied, keeping its current check flag. This is why
                    // toggles made during a search must be mirrored back by id.
                    ArrayList<Map<String, String>> seaList = new ArrayList<Map<String, String>>();
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        Map<String, String> map = new HashMap<String, String>();
                        String id = String.valueOf(tempPersonList.get(j).get("id"));
                        String name = String.valueOf(tempPersonList.get(j).get("name"));
                        String check = String.valueOf(tempPersonList.get(j).get("check"));
                        // Case-insensitive substring match on name or id. For example, the query
                        // "zh" matches the name "Zhang", and "10" matches the id "2101".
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
            @Override
            public void onClick(View v) {
                // The label doubles as the toggle state: "全选" ticks everything and switches the
                // label to "取消", and the reverse clears. Both lists are updated, so people hidden
                // by a search are ticked or cleared too.
                if ("全选".equals(String.valueOf(tvAll.getText()))) {
                    for (int i = 0; i < personList.size(); i++) {
                        personList.get(i).put("check", "true");
                    }
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        tempPersonList.get(j).put("check", "true");
                    }
                    tvAll.setText("取消");
                } else if ("取消".equals(String.valueOf(tvAll.getText()))) {
                    for (int i = 0; i < personList.size(); i++) {
                        personList.get(i).put("check", "false");
                    }
                    for (int j = 0; j < tempPersonList.size(); j++) {
                        tempPersonList.get(j).put("check", "false");
                    }
                    tvAll.setText("全选");
                }
                myPersonsAdapter.notifyDataSetChanged();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty names string marks that no person has been added yet. With ticked
                // entries A (id 1) and C (id 3), the result is names "A,C" and ids "1,3".
                String names = "";
                String ids = "";
                // Only the entries in the currently shown list are collected. People hidden by an
                // active search query are not included even if ticked.
                for (int i = 0; i < personList.size(); i++) {
                    Boolean isChecked = Boolean.valueOf((String) personList.get(i).get("check"));
                    String name = String.valueOf(personList.get(i).get("name"));
                    String id = String.valueOf(personList.get(i).get("id"));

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

                // Only mode 0 does anything. Any other mode builds the strings and then just
                // closes the popup.
                switch (mode) {
                    case 0:
                        etPerson.setText(names);
                        personIds = ids;
                        break;
                }

                personsWindow.dismiss();
            }
        });

        // Multiplying before the integer division keeps precision. On a 1080×1920 display this
        // gives 1080*4/5 = 864 wide and 1920*5/9 = 1066 high.
        int width = dm.widthPixels * 4 / 5;
        int height = dm.heightPixels * 5 / 9;

        // The true argument makes the popup focusable, so its search field can receive keyboard
        // input.
        personsWindow = new PopupWindow(view, width, height, true);
        // Giving the popup a background lets it close on an outside touch or back press on older
        // platform versions.
        personsWindow.setBackgroundDrawable(new BitmapDrawable());

        personsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * Clears the full list before the request, because the response handler appends to it. Every
     * reload therefore resets all check flags to "false", and the earlier selection is not
     * restored.
     */
    private void loadPersons() {
        tempPersonList.clear();
        Map<String, Object> param = new HashMap<String, Object>();
        // page 0 with size 10000 requests everything in one page; only the department id narrows
        // the result.
        param.put("page", 0);
        param.put("size", 10000);
        param.put("theYear", ""); // 年份
        param.put("theMonth", ""); // 月份
        param.put("type", "");
        param.put("bmid", deptId); // 部门ID
        param.put("keyWord", "");
        param.put("hrpId", LoginMessage.getUserId()); // 用户ID
        param.put("hrpPwd", LoginMessage.getUserPwd()); // 用户密码
        param.put("hrpUnitId", LoginMessage.getUserUnitId()); // 用户单位ID
        param.put("authDate", getDate()); // 日期
        param.put("orgNo", LoginMessage.getOrgNo()); // 单位

        // The popup is opened from this listener's onSuccess, not here, so a failed load never
        // shows it.
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, param, new getPersonsResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * The layout listener is added on every resume, so after several resumes more than one may be
     * attached.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 监听根布局的变化，软键盘收起后将焦点移到分隔线上
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                // 获取当前页面窗口的显示范围
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Compares the decor view's bottom with the visible frame's bottom. With bottom
                // 1920 and a visible bottom of 1920, keyHeight is 0 and focus moves. With the
                // keyboard up and a visible bottom of 1100, keyHeight is 820 and nothing happens.
                int keyHeight = bottom - rect.bottom;

                // Zero bottoms happen during the first layout pass and are skipped. Moving focus
                // to the divider line makes a focused score field lose focus, which runs its
                // normalisation.
                if (bottom != 0 && oldBottom != 0 && keyHeight <= 0) {
                    imgvLine.requestFocus();
                }
            }
        });
    }

    /**
     * 功能描述：弹出pop窗口背景透明度设置
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the whole activity window's alpha. 0.5 dims it behind the popup, and 1 restores it
        // when the popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches that no child view consumed by hiding the keyboard from whichever view
        // has focus, then passes the event on.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Renders the "check" flag as a checkbox state. The row click listener flips the flag and
     * refreshes the list, so a tap anywhere on the row toggles it.
     */
    class MyPersonsAdapter extends BaseAdapter {
        private ViewHolder holder = null;
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;

        public MyPersonsAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PerformancePersonalGradeActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself and not the entry; callers read entries from personList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only once
            // per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_personal_grade_persons, null);
                holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_grade_persons_id);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_grade_persons_name);
                holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_item_performance_personal_grade_persons_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String id = String.valueOf(list.get(position).get("id"));
            String name = String.valueOf(list.get(position).get("name"));
            // Any value other than "true" (ignoring case), including null, shows as unchecked.
            Boolean check = Boolean.valueOf(list.get(position).get("check"));

            holder.tvId.setText(id);
            holder.tvName.setText(name);
            holder.cbCheck.setChecked(check);

            return convertView;
        }

        class ViewHolder {
            public TextView tvId, tvName;
            public CheckBox cbCheck;
        }
    }

    /**
     * Loads the staff list; the dialog is shown before the request and closed when it finishes,
     * whatever the outcome.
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
                // getBoolean and getJSONObject throw JSONException when a key is missing; the
                // catch below only prints it, and no popup or message appears.
                Boolean flag = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (flag) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray rootArray = dataObject.getJSONArray("root");
                    for (int i = 0; i < rootArray.length(); i++) {
                        JSONObject rootObject = rootArray.getJSONObject(i);
                        // Server field "mc" becomes the display name and "bh" becomes the id used
                        // for matching and for personIds.
                        String name = rootObject.getString("mc");
                        String id = rootObject.getString("bh");

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", name);
                        map.put("id", id);
                        map.put("check", "false");

                        tempPersonList.add(map);
                    }
                    personList.clear();
                    personList.addAll(tempPersonList);
                    Collections.sort(personList, comp);
                    myPersonsAdapter.notifyDataSetChanged();
                    // Closing first avoids showing the window twice. That close runs the dismiss
                    // listener, which resets alpha to 1, so the dimming is applied again after
                    // showing.
                    if (personsWindow.isShowing()) {
                        personsWindow.dismiss();
                    }
                    personsWindow.showAtLocation(findViewById(R.id.ll_performance_personal_grade), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);

                } else {
                    Toast.makeText(PerformancePersonalGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformancePersonalGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformancePersonalGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformancePersonalGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the edit request. On success it does not finish the activity; it sends a second
     * request to the save endpoint.
     */
    private class editResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        /**
         * The dialog is left open here on purpose, so it spans the save request. Every path that
         * does not chain that request closes it itself.
         */
        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean flag = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                // Two levels of success are checked: the envelope's "success" and the payload's
                // "flag". Each failure shows its own message.
                if (flag) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    String allDataMsg = allDataObject.getString("message");
                    Boolean allDataSuccess = allDataObject.getBoolean("flag");

                    if (allDataSuccess) {
                        // The save request carries only the login fields and today's date; no
                        // record fields are sent with it.
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("hrpId", LoginMessage.getUserId());             // 用户ID
                        param.put("hrpPwd", LoginMessage.getUserPwd());    // 用户密码
                        param.put("hrpUnitId", LoginMessage.getUserUnitId()); // 用户单位ID
                        param.put("authDate", getDate());                      // 日期
                        param.put("orgNo", LoginMessage.getOrgNo());           // 单位

                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param, new saveResponseListener());
                        Netroid.addRequest(request);
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.toast(PerformancePersonalGradeActivity.this, allDataMsg);
                    }

                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(PerformancePersonalGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformancePersonalGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformancePersonalGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformancePersonalGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // The dialog is closed after the message for every error type, because onFinish here
            // leaves it open.
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the save step that follows a successful edit. Its onFinish closes the dialog that
     * the edit listener opened.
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
                Boolean flag = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (flag) {
                    JSONObject allDataObject = jsonObject.getJSONObject("data");
                    String allDataMsg = allDataObject.getString("message");
                    Boolean allDataSuccess = allDataObject.getBoolean("flag");

                    if (allDataSuccess) {
                        ToastUtil.toast(PerformancePersonalGradeActivity.this, "修改成功");
                        // Result code 1 tells the calling screen that the record changed; finish
                        // then closes this screen.
                        setResult(1);
                        finish();
                    } else {
                        ToastUtil.toast(PerformancePersonalGradeActivity.this, allDataMsg);
                    }
                } else {
                    Toast.makeText(PerformancePersonalGradeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformancePersonalGradeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformancePersonalGradeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformancePersonalGradeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Normalises a score field when it loses focus, so a bare dot or a leading or trailing dot
     * becomes a parseable number.
     */
    class onScoreChangeListener implements View.OnFocusChangeListener {
        private EditText et;

        onScoreChangeListener(EditText et) {
            this.et = et;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Traced cases: "" becomes "0" and shows "0.0"; ".5" becomes "0.5"; "3." becomes
            // "3.0"; "." becomes "0" and shows "0.0"; "7" shows "7.0".
            if (!hasFocus) { // 失去焦点，即输入完成后判断值是否正确
                String s;

                if ("".equals(String.valueOf(et.getText()))) {
                    s = "0";
                } else {
                    s = String.valueOf(et.getText());
                }
                // The length check keeps the substring calls safe and separates the one-character
                // "." case, which must become "0" rather than get padding.
                if (s.length() > 1) {
                    if (".".equals(s.substring(0, 1))) { // 如果第一位是.则添加0
                        s = "0" + s;
                    }
                    if (".".equals(s.substring(s.length() - 1, s.length()))) { // 如果最后一位为.则添加0
                        s = s + "0";
                    }
                } else {
                    if (".".equals(s)) { // 仅输入一个.
                        s = "0";
                    }
                }
                // Writing back String.valueOf of the float means whole numbers always show a ".0"
                // suffix, and this is the text that commit reads.
                Float score = Float.valueOf(s);
                et.setText(String.valueOf(score));
            }
        }
    }
}
