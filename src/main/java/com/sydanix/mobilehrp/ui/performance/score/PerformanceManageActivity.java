/*
 * Runs a performance screen: it fetches a department list from the server, makes the user pick one
 * from a searchable dropdown popup, and then hosts a pager of record, personal and department
 * fragments. Which fragments and switch options exist depends on the LoginMessage permission
 * flags. onCreate must run init, initMySubTitle and initFunctionWindow in that order, because each
 * step uses the metrics, lists and popups the one before it created. Only then does it simulate a
 * click on a switch option and either start the list request or build the pager. The popups, the
 * two department lists, deptId/deptName and isFirst are shared by all the listeners below.
 */
package com.sydanix.mobilehrp.ui.performance.score;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.sydanix.mobilehrp.adapter.MyMainPagerFragmentAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.score.department.PerformanceDeptFragment;
import com.sydanix.mobilehrp.ui.performance.score.personal.PerformancePersonalFragment;
import com.sydanix.mobilehrp.ui.performance.score.record.PerformanceRecordFragment;
import com.sydanix.mobilehrp.util.ChineseCharComp;
import com.sydanix.mobilehrp.widget.MyViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceManageActivity extends BaseActivity {


    /**
     * Stays true until initViewPager first runs. A department pick while it is true builds the
     * pager; later picks only reload the fragments that already exist.
     */
    private Boolean isFirst = true;

    /**
     * tempDeptList keeps every department the server returned; deptList is the sorted, possibly
     * filtered copy that the dropdown shows. Click positions index into deptList.
     */
    private ArrayList<Map<String, String>> deptList, tempDeptList;   //用来存放部门List
    /**
     * Compares entries by their "name" value. It is used after every refill of deptList, so the
     * dropdown order stays stable across searches.
     */
    private ChineseCharComp comp = new ChineseCharComp("name");
    private String name = "", zbbh = "";
    /**
     * Stays empty until a dropdown item is clicked; the header switch button checks deptName to
     * decide which popup to open.
     */
    public String deptId = "", deptName = "";

    private LoadingDialog loadingDialog;

    private PopupWindow mySubTitle;             //头部分标题弹窗
    private PopupWindow myFunction;             //功能切换弹窗
    private DisplayMetrics dm;

    private EditText etSearch;
    private LinearLayout llRecord, llPersonal, llDept;

    private MyViewPager vpPerformance;
    private List<Fragment> fragmentList;
    private PerformanceRecordFragment performanceRecordFragment;
    private PerformancePersonalFragment performancePersonalFragment;
    private PerformanceDeptFragment performanceDeptFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which super.onCreate and the next line lead to, since
        // window features can't be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_manage);

        setLeftTitle("");

        init();

        initMySubTitle();

        initFunctionWindow();

        // With record or personal rights, the clicked option only sets the title and page. The
        // pager is built later, from the department pick that the list response forces.
        if (LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal()) {
            if (LoginMessage.getPerformanceRecord()) {
                llRecord.performClick();
            } else {
                llPersonal.performClick();
            }
            initData();
        } else {
            // No department list is fetched on this path, so the dialog is dismissed here and the
            // pager is built right away with the department page selected.
            loadingDialog.dismiss();
            llDept.performClick();
            initViewPager();
        }
    }

    private void init() {
        // The screen size read here is what sizes both popups, so init must run before
        // initMySubTitle and initFunctionWindow.
        dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        loadingDialog = new LoadingDialog(this);

        deptList = new ArrayList<Map<String, String>>();
        tempDeptList = new ArrayList<Map<String, String>>();


        setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means a second tap reopens the dropdown instead of leaving it
                // stacked; the page behind is dimmed to half alpha until onDismiss restores it.
                if (mySubTitle.isShowing()) {
                    mySubTitle.dismiss();
                }

                mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                backgroundAlpha(0.5f);
            }
        });
        setOnHeaderRightClickListener(R.mipmap.ic_top_switch, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deptName stays "" until an item in the department popup is picked, so the switch
                // popup opens only after a choice, or when there is no department to choose.
                // Otherwise the department popup is shown again.
                if (!"".equals(deptName) || tempDeptList.isEmpty()) {
                    if (myFunction.isShowing()) {
                        myFunction.dismiss();
                    }

                    myFunction.showAtLocation((View) findViewById(R.id.ll_performance_manage), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    if (mySubTitle.isShowing()) {
                        mySubTitle.dismiss();
                    }

                    mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                    backgroundAlpha(0.5f);
                    ToastUtil.toast(PerformanceManageActivity.this, "请先选择科室");
                }
            }
        });

        vpPerformance = (MyViewPager) findViewById(R.id.vp_performance_manage);
    }

    /**
     * At creation tempDeptList is normally still empty, so the dropdown starts blank and is filled
     * by the list response.
     */
    private void initMySubTitle() {
        deptList.clear();
        deptList.addAll(tempDeptList);

        Collections.sort(deptList, comp);

        View headerMessage = getLayoutInflater().inflate(R.layout.performance_manage_sub_title, null);

        etSearch = (EditText) headerMessage.findViewById(R.id.et_performance_manage_sub_title_search);
        ListView lvMessage = (ListView) headerMessage.findViewById(R.id.lv_performance_manage_sub_title);

        // The adapter keeps a reference to deptList itself, so every clear/addAll on that list
        // followed by notifyDataSetChanged updates the dropdown.
        myDeptAdapter = new MyDeptAdapter(deptList);
        lvMessage.setAdapter(myDeptAdapter);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the filtered deptList, not tempDeptList, so a click during a search
                // still yields the department that was shown.
                deptId = String.valueOf(deptList.get(i).get("id"));
                deptName = String.valueOf(deptList.get(i).get("name"));

                setSubtitle(deptName);

                mySubTitle.dismiss();
                // The popup is first made with outside touches off, so it can't be closed before a
                // choice. After the first pick, focus, outside touch and an empty background let a
                // later outside tap dismiss it.
                mySubTitle.setFocusable(true);
                mySubTitle.setOutsideTouchable(true);
                mySubTitle.setBackgroundDrawable(new BitmapDrawable());

                if (isFirst) {
                    initViewPager();
                } else {
                    if (LoginMessage.getPerformanceRecord()) {
                        // Each fragment is refreshed only if its permission flag added it in
                        // initViewPager; otherwise its field would still be null.
                        performanceRecordFragment.initLevel();
                    }

                    if (LoginMessage.getPerformancePersonal()) {
                        performancePersonalFragment.reload();
                    }
                }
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
                String keyWord = String.valueOf(etSearch.getText());

                // An empty keyword restores the full list; any other text keeps the departments
                // whose name contains it, ignoring case. For example, "card" matches "Cardiology".
                if (keyWord.equals("")) {
                    deptList.clear();
                    deptList.addAll(tempDeptList);

                    Collections.sort(deptList, comp);

                    myDeptAdapter.notifyDataSetChanged();

                } else {
                    ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();

                    for (int j = 0; j < tempDeptList.size(); j++) {
                        // New maps holding only name and id are built, so the filtered list never
                        // shares its entries with tempDeptList.
                        Map<String, String> temp = new HashMap<>();

                        String name = String.valueOf(tempDeptList.get(j).get("name"));

                        if (name.toLowerCase().contains(keyWord.toLowerCase())) {
                            temp.put("name", name);
                            temp.put("id", tempDeptList.get(j).get("id"));
                            tempList.add(temp);
                        }
                    }

                    deptList.clear();
                    deptList.addAll(tempList);

                    Collections.sort(deptList, comp);

                    myDeptAdapter.notifyDataSetChanged();
                }
            }
        });

        // On a 1080x1920 screen the dropdown is 1080*3/5 = 648 pixels wide and 1920*4/9 = 853
        // pixels high, the integer division dropping the fraction.
        int headerPopWidth = dm.widthPixels * 3 / 5;
        int headerPopHeight = dm.heightPixels * 4 / 9;
        mySubTitle = new PopupWindow(headerMessage, headerPopWidth, headerPopHeight, true);
        // With outside touch off, and dispatchTouchEvent dropping touches while the dropdown is
        // shown, the user can't leave it without picking a department.
        mySubTitle.setOutsideTouchable(false);
        mySubTitle.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // setTouchModal is looked up and called by reflection. If that fails, the exception is
        // only printed and the popup keeps the settings made above.
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(mySubTitle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFunctionWindow() {
        View pop = getLayoutInflater().inflate(R.layout.pop_performance_manage_function, null);

        llRecord = (LinearLayout) pop.findViewById(R.id.ll_performance_manage_function_record);
        llPersonal = (LinearLayout) pop.findViewById(R.id.ll_performance_manage_function_personal);
        llDept = (LinearLayout) pop.findViewById(R.id.ll_performance_manage_function_dept);

        // Each option sets the header title and whether the subtitle, corner and title tap are
        // active, then jumps without animation to its page.
        llRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftTitle("绩效记录");
                showCorner();
                showSubtitle();
                setTitleClickable(true);

                vpPerformance.setCurrentItem(0, false);

                myFunction.dismiss();
            }
        });

        llPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftTitle("个人报表");
                showCorner();
                showSubtitle();
                setTitleClickable(true);

                // Pages are added in the fixed order record, personal, department, each only when
                // permitted. So the personal page is index 1 when record exists and index 0
                // otherwise.
                if (!LoginMessage.getPerformanceRecord()) {
                    vpPerformance.setCurrentItem(0, false);
                } else {
                    vpPerformance.setCurrentItem(1, false);
                }

                myFunction.dismiss();
            }
        });

        llDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftTitle("部门报表");
                closeCorner();
                closeSubtitle();
                setTitleClickable(false);

                // The department page comes after whichever of record and personal exist. With
                // both it is index 2, with one it is index 1, and with neither it is index 0.
                if (LoginMessage.getPerformanceRecord()) {
                    if (LoginMessage.getPerformancePersonal()) {
                        vpPerformance.setCurrentItem(2, false);
                    } else {
                        vpPerformance.setCurrentItem(1, false);
                    }
                } else {
                    if (LoginMessage.getPerformancePersonal()) {
                        vpPerformance.setCurrentItem(1, false);
                    } else {
                        vpPerformance.setCurrentItem(0, false);
                    }
                }

                myFunction.dismiss();
            }
        });

        // Options the user has no right to are hidden, so no click can select a page that
        // initViewPager never added.
        if (!LoginMessage.getPerformanceRecord()) {
            llRecord.setVisibility(View.GONE);
        }

        if (!LoginMessage.getPerformancePersonal()) {
            llPersonal.setVisibility(View.GONE);
        }

        if (!LoginMessage.getPerformanceDept()) {
            llDept.setVisibility(View.GONE);
        }

        // The switch popup is two thirds of the screen width, e.g. 720 pixels on a 1080-wide
        // screen, and its height wraps its visible options.
        int popWidth = dm.widthPixels * 2 / 3;

        myFunction = new PopupWindow(pop, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets this focusable popup close on an outside touch or
        // back press; its dismiss listener then undoes the dimming.
        myFunction.setBackgroundDrawable(new BitmapDrawable());
        myFunction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void initViewPager() {
        // Cleared first so that any later department pick takes the reload branch instead of
        // building a second adapter.
        isFirst = false;

        fragmentList = new ArrayList<Fragment>();

        // Each fragment field is set only when its flag is true; other code touches these fields
        // under the same flag checks.
        if (LoginMessage.getPerformanceRecord()) {
            performanceRecordFragment = new PerformanceRecordFragment();
            fragmentList.add(performanceRecordFragment);
        }

        if (LoginMessage.getPerformancePersonal()) {
            performancePersonalFragment = new PerformancePersonalFragment();
            fragmentList.add(performancePersonalFragment);
        }

        if (LoginMessage.getPerformanceDept()) {
            performanceDeptFragment = new PerformanceDeptFragment();
            fragmentList.add(performanceDeptFragment);
        }

        vpPerformance.setAdapter(new MyMainPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        vpPerformance.setCurrentItem(0, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the department dropdown is open, every touch to the activity window is reported as
        // unhandled and dropped, so the page behind can't be used. The null check covers touches
        // that arrive before initMySubTitle has made the popup.
        if (mySubTitle != null && mySubTitle.isShowing()) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changing the window alpha dims the whole activity behind a popup; callers pass 0.5f on
        // show, and the dismiss listeners pass 1f to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Reads names straight from the list it was given; the activity changes that list in place and
     * then calls notifyDataSetChanged.
     */
    class MyDeptAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private ViewHolder holder = null;

        private ArrayList<Map<String, String>> list;

        public MyDeptAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PerformanceManageActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the department map; the item click listener reads deptList
            // itself instead of using getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_performance_manage_sub_title, null);
                holder.tvDept = (TextView) view.findViewById(R.id.tv_item_performance_manage_sub_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String dept = String.valueOf(list.get(i).get("name"));

            holder.tvDept.setText(dept);

            return view;
        }

        class ViewHolder {
            public TextView tvDept;
        }
    }

    private MyDeptAdapter myDeptAdapter;

    /**
     * Handles the department list response. The loading dialog shown in onPreExecute is dismissed
     * in onFinish, whatever the outcome.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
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
                // A missing "success", "msg" or "data" field, or any item without dept_name or
                // dept_id, throws into the catch below, which only prints the stack trace.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");

                if (success) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);

                        String deptName = temp.getString("dept_name");
                        String deptId = temp.getString("dept_id");

                        Map<String, String> dept = new HashMap<>();
                        dept.put("name", deptName);
                        dept.put("id", deptId);
                        // Entries are appended to tempDeptList without clearing it first, so it
                        // keeps whatever it already held.
                        tempDeptList.add(dept);
                    }

                    deptList.clear();
                    deptList.addAll(tempDeptList);
                    Collections.sort(deptList, comp);
                    myDeptAdapter.notifyDataSetChanged();

                    // The dropdown is opened as soon as data arrives, so the user must choose a
                    // department before the pager is built.
                    if (mySubTitle.isShowing()) {
                        mySubTitle.dismiss();
                    }
                    mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                    backgroundAlpha(0.5f);

                    // After the list loads, a second post goes to the grade-save address with the
                    // same login fields and last month's date. Its reply is handed to
                    // saveResponseListener.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getLastMonth());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, params,
                            new saveResponseListener()));
                } else {
                    Toast.makeText(PerformanceManageActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // The toast text tells apart a timeout, a server error and any other Netroid failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceManageActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceManageActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceManageActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the name and zbbh fields as they stand, plus the login fields and last month's date,
     * to the department list address; getListResponseListener handles the reply.
     */
    private void initData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("zbbh", zbbh);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getLastMonth());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_LIST, params,
                new getListResponseListener()));
    }

    /**
     * Receives the grade-save reply. Success does nothing, and errors are only passed to the base
     * listener, so the user sees no result of the save.
     */
    private class saveResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
        }
    }
}
