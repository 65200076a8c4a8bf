/*
 * Hosts the performance screens in a ViewPager whose pages depend on the LoginMessage permission
 * flags for records, personal reports and department reports. Two popups drive it: a searchable
 * department dropdown under the header title, and a centred function menu that switches between
 * the permitted pages. When records or personal reports are allowed, onCreate fetches the
 * department list, and its response opens the dropdown. The first department chosen builds the
 * pager; later choices tell the existing fragments to refresh. With only department reports
 * allowed, the pager is built at once and the dropdown is never needed.
 */
package com.sydanix.mobilehrp.ui.performance;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.sydanix.mobilehrp.ui.performance.department.PerformanceDeptFragment;
import com.sydanix.mobilehrp.ui.performance.personal.PerformancePersonalFragment;
import com.sydanix.mobilehrp.ui.performance.record.PerformanceRecordFragment;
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

//绩效统计主界面
public class PerformanceManageActivity extends BaseActivity {

    private DisplayMetrics dm;
    private LoadingDialog loadingDialog;
    private EditText etSearch;
    private LinearLayout llRecord;
    private LinearLayout llPersonal;
    private LinearLayout llDept;

    /**
     * Filtered and sorted view of the departments, shown by the dropdown adapter; the adapter
     * holds this same list instance, so it is refilled in place rather than replaced.
     */
    private ArrayList<Map<String, String>> deptList;
    /**
     * Every department received from the server, kept unfiltered; search results and the reset
     * after clearing the search box are rebuilt from it.
     */
    private ArrayList<Map<String, String>> tempDeptList;
    private MyViewPager vpRepair;
    private List<Fragment> fragmentList;
    private PerformanceRecordFragment performanceRecordFragment;
    private PerformancePersonalFragment performancePersonalFragment;
    private PerformanceDeptFragment performanceDeptFragment;
    /**
     * Stays true until initViewPager runs, so the first department selection builds the pager and
     * later selections only refresh fragments.
     */
    private Boolean isFirst = true;
    private MyDeptAdapter myDeptAdapter;
    private PopupWindow mySubTitle;
    private PopupWindow myFunction;

    private ChineseCharComp comp = new ChineseCharComp("name");

    private String name = "";
    private String zbbh = "";
    /**
     * Set from the chosen dropdown row; deptName also gates the function menu in the header's
     * right-button handler.
     */
    public String deptId = "";
    public String deptName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_manage);
        setLeftTitle("");

        // Order matters: init creates dm and the lists that the two popup builders read, and
        // initFunctionWindow creates llRecord/llPersonal/llDept before they are clicked below.
        init();
        initMySubTitle();
        initFunctionWindow();

        if(LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal()) {
            if (LoginMessage.getPerformanceRecord()) {
                // No adapter is set yet, so these clicks mainly set the header title and subtitle
                // state. initViewPager later selects page 0, which is the record page when records
                // are allowed and otherwise the personal page, matching the entry clicked here.
                llRecord.performClick();
            } else {
                llPersonal.performClick();
            }
            initData();
        } else {
            loadingDialog.dismiss();
            // With neither records nor personal reports allowed, the department page is index 0,
            // so this click and initViewPager's page-0 selection agree.
            llDept.performClick();
            initViewPager();
        }

    }

    private void init() {
        dm = new DisplayMetrics();
        // Screen size is stored here because both popups size themselves as fractions of it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        loadingDialog = new LoadingDialog(PerformanceManageActivity.this);
        deptList = new ArrayList<>();
        tempDeptList = new ArrayList<>();

        setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a tap while the dropdown is open reopens it in the same
                // anchored place instead of stacking another show call.
                if (mySubTitle.isShowing()) {
                    mySubTitle.dismiss();
                }
                mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left),0,0);
                backgroundAlpha(0.5f);
            }
        });
        setOnHeaderRightClickListener(R.mipmap.ic_top_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The function menu needs a department, so without one the dropdown is reopened
                // instead, unless there are no departments to choose from.
                if ("".equals(deptName) && !tempDeptList.isEmpty()) {
                    if(mySubTitle.isShowing()) {
                        mySubTitle.dismiss();
                    }
                    mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left),0,0);
                    backgroundAlpha(0.5f);
                    ToastUtil.toast(PerformanceManageActivity.this, "请先选择科室");
                } else {
                    if (myFunction.isShowing()) {
                        myFunction.dismiss();
                    }
                    // The function menu is centred over the activity's root layout rather than
                    // anchored to the header.
                    myFunction.showAtLocation(findViewById(R.id.ll_performance_manage), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                }
            }
        });
        vpRepair = (MyViewPager) findViewById(R.id.vp_performance_manage);
    }
    //初始化下拉科室菜单
    private void initMySubTitle() {
        // Starts from the full list, which may still be empty here because the department request
        // is sent later, in onCreate.
        deptList.clear();
        deptList.addAll(tempDeptList);
        Collections.sort(deptList, comp);

        LayoutInflater mInflater = this.getLayoutInflater();
        View title = mInflater.inflate(R.layout.performance_manage_sub_title, null);
        etSearch = (EditText) title.findViewById(R.id.et_performance_manage_sub_title_search);
        ListView mLv = (ListView) title.findViewById(R.id.lv_performance_manage_sub_title);
        myDeptAdapter = new MyDeptAdapter(deptList);
        mLv.setAdapter(myDeptAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i is a position in the filtered, sorted deptList, not in tempDeptList, so
                // the id always matches the row the user saw.
                deptId = String.valueOf(deptList.get(i).get("id"));
                deptName = String.valueOf(deptList.get(i).get("name"));
                setSubtitle(deptName);
                mySubTitle.dismiss();
                // These settings take effect the next time the dropdown is shown; once a
                // department exists, the popup can be closed by tapping outside, which the first
                // showing does not allow.
                mySubTitle.setFocusable(true);
                mySubTitle.setOutsideTouchable(true);
                mySubTitle.setBackgroundDrawable(new BitmapDrawable());
                if(isFirst) {
                    initViewPager();
                } else {
                    if (LoginMessage.getPerformanceRecord()) {
                        // After the first selection, only fragments whose permission flag is set
                        // were created, so each refresh is guarded by the same flag used in
                        // initViewPager.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = String.valueOf(etSearch.getText());
                // An empty box restores the whole list; otherwise the match is a case-insensitive
                // substring test, so typing "ward" keeps both "Ward A" and "west ward".
                if(s.equals("")) {
                    deptList.clear();
                    deptList.addAll(tempDeptList);
                    Collections.sort(deptList, comp);
                    myDeptAdapter.notifyDataSetChanged();

                } else {
                    ArrayList<Map<String, String>> seaList = new ArrayList<>();
                    for(int j = 0; j < tempDeptList.size(); j++) {
                        // Matches are copied into new maps holding only name and id, so the
                        // filtered list never shares map objects with tempDeptList.
                        Map<String, String> map = new HashMap<>();
                        String name = String.valueOf(tempDeptList.get(j).get("name"));
                        if(name.toLowerCase().contains(s.toLowerCase())) {
                            map.put("name", name);
                            map.put("id", tempDeptList.get(j).get("id"));
                            seaList.add(map);
                        }
                    }
                    deptList.clear();
                    deptList.addAll(seaList);
                    Collections.sort(deptList, comp);
                    myDeptAdapter.notifyDataSetChanged();
                }
            }
        });
        // Dropdown covers three-fifths of the width and four-ninths of the height; on a 1080x1920
        // screen that is 648x853 pixels after integer division.
        int width = dm.widthPixels * 3 / 5;
        int height = dm.heightPixels * 4 / 9;
        mySubTitle = new PopupWindow(title, width, height, true);
        // The popup is created focusable, but outside touches do not dismiss it until a department
        // has been picked.
        mySubTitle.setOutsideTouchable(false);
        mySubTitle.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        try {
            // setTouchModal is not public, so it is reached by reflection; passing false lets
            // touches outside the popup go to the window behind, where dispatchTouchEvent then
            // swallows them. If the lookup fails, the error is only printed and the popup keeps
            // its default touch handling.
            Method method = PopupWindow.class.getDeclaredMethod( "setTouchModal",
                    boolean.class);
            method.setAccessible(true);
            method.invoke(mySubTitle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //初始化右上角功能页
    private void initFunctionWindow() {
        LayoutInflater mInflater = this.getLayoutInflater();
        View view = mInflater.inflate(R.layout.pop_performance_manage_function, null);
        llRecord = (LinearLayout) view.findViewById(R.id.ll_performance_manage_function_record);
        llPersonal = (LinearLayout) view.findViewById(R.id.ll_performance_manage_function_personal);
        llDept = (LinearLayout) view.findViewById(R.id.ll_performance_manage_function_dept);
        llRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record and personal pages depend on a department, so they show the subtitle and
                // make the title open the dropdown; the department page turns both off.
                setLeftTitle("绩效记录");
                showCorner();
                showSubtitle();
                setTitleClickable(true);
                vpRepair.setCurrentItem(0,false);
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
                // Page indices follow the order in initViewPager (record, personal, dept),
                // skipping pages the user lacks. Personal is therefore index 1 only when the
                // record page precedes it.
                if(!LoginMessage.getPerformanceRecord()) {
                    vpRepair.setCurrentItem(0,false);
                } else {
                    vpRepair.setCurrentItem(1,false);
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
                // Department index equals the number of permitted pages before it. For example,
                // records off and personal on gives index 1; both on gives 2; both off gives 0.
                if(LoginMessage.getPerformanceRecord()) {
                    if(LoginMessage.getPerformancePersonal()) {
                        vpRepair.setCurrentItem(2,false);
                    } else {
                        vpRepair.setCurrentItem(1,false);
                    }
                } else {
                    if(LoginMessage.getPerformancePersonal()) {
                        vpRepair.setCurrentItem(1,false);
                    } else {
                        vpRepair.setCurrentItem(0,false);
                    }
                }
                myFunction.dismiss();
            }
        });
        // Hiding an entry keeps the menu in step with the pages initViewPager creates, so no entry
        // can point at a missing index.
        if(!LoginMessage.getPerformanceRecord()) {
            llRecord.setVisibility(View.GONE);
        }
        if(!LoginMessage.getPerformancePersonal()) {
            llPersonal.setVisibility(View.GONE);
        }
        if(!LoginMessage.getPerformanceDept()) {
            llDept.setVisibility(View.GONE);
        }
        // Menu width is two-thirds of the screen (720 px on a 1080-wide display); its height wraps
        // the visible entries.
        int width = dm.widthPixels * 2 / 3;
        myFunction = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for a PopupWindow to dismiss on outside touches and the
        // back key.
        myFunction.setBackgroundDrawable(new BitmapDrawable());
        myFunction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
    //初始化viewPager
    private void initViewPager() {
        // Cleared first so any later department selection takes the refresh branch instead of
        // rebuilding the pager.
        isFirst = false;
        fragmentList = new ArrayList<Fragment>();
        // Fragments are added in a fixed order, and the menu click handlers compute indices from
        // the same flags, so both places must change together.
        if(LoginMessage.getPerformanceRecord()) {
            performanceRecordFragment = new PerformanceRecordFragment();
            fragmentList.add(performanceRecordFragment);
        }
        if(LoginMessage.getPerformancePersonal()) {
            performancePersonalFragment = new PerformancePersonalFragment();
            fragmentList.add(performancePersonalFragment);
        }
        if(LoginMessage.getPerformanceDept()) {
            performanceDeptFragment = new PerformanceDeptFragment();
            fragmentList.add(performanceDeptFragment);
        }
        vpRepair.setAdapter(new MyMainPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));
        vpRepair.setCurrentItem(0,false);
    }
    //获取科室数据
    private void initData() {
        // Posts the search fields together with the logged-in user's id, password, unit,
        // organisation and a date from getDate; the reply is handled by getListResponseListener.
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("zbbh", zbbh);
        param.put("hrpId", LoginMessage.getUserId());
        param.put("hrpPwd", LoginMessage.getUserPwd());
        param.put("hrpUnitId", LoginMessage.getUserUnitId());
        param.put("authDate", getDate());
        param.put("orgNo",LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_LIST, param, new getListResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * Listener for the follow-up request sent after the department list loads; success is ignored,
     * and errors go only to the base class.
     */
    private class saveResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject jsonObject) {}
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }

    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog spans the request: shown in onPreExecute and dismissed in
            // onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try{
                // A response missing success, msg or data throws here; the catch below only prints
                // it, so the user sees no message in that case.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONArray allDataArray = jsonObject.getJSONArray("data");

                    // Each entry's dept_name and dept_id become a name/id map appended to
                    // tempDeptList; the list is not cleared first.
                    for (int i = 0; i < allDataArray.length(); i++) {
                        JSONObject allDataObject = allDataArray.getJSONObject(i);
                        String deptName = allDataObject.getString("dept_name");
                        String deptId = allDataObject.getString("dept_id");

                        Map<String, String> map = new HashMap<>();
                        map.put("name", deptName);
                        map.put("id", deptId);
                        tempDeptList.add(map);
                    }

                    deptList.clear();
                    deptList.addAll(tempDeptList);
                    Collections.sort(deptList, comp);
                    // The adapter reads deptList directly, so refilling it and notifying is enough
                    // to update the dropdown.
                    myDeptAdapter.notifyDataSetChanged();

                    if (mySubTitle.isShowing()) {
                        mySubTitle.dismiss();
                    }
                    // Opens the dropdown automatically so the user picks a department; that pick
                    // is what builds the pager on first load.
                    mySubTitle.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
                    backgroundAlpha(0.5f);

                    // A second request follows every successful list load, carrying only the user
                    // credentials, organisation and date.
                    Map<String, Object> param = new HashMap<>();
                    param.put("hrpId", LoginMessage.getUserId());
                    param.put("hrpPwd", LoginMessage.getUserPwd());
                    param.put("hrpUnitId", LoginMessage.getUserUnitId());
                    param.put("authDate", getDate());
                    param.put("orgNo",LoginMessage.getOrgNo());
                    JsonObjectPostRequest request = new JsonObjectPostRequest(
                            AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param, new saveResponseListener());
                    Netroid.addRequest(request);
                } else {
                    // On a failed business result, the server's msg is shown as a toast and the
                    // dropdown stays closed.
                    Toast.makeText(PerformanceManageActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The toast text is chosen by error type: timeout, server error, or any other failure.
            if(error instanceof TimeoutError) {
                Toast.makeText(PerformanceManageActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if(error instanceof ServerError) {
                Toast.makeText(PerformanceManageActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceManageActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }
    // 屏蔽PopupWindow弹出后外层view的事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while the dropdown is showing drops every touch meant for the activity,
        // together with the reflective setTouchModal call.
        if(mySubTitle!=null&&mySubTitle.isShowing()){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
    //popupWindow弹出后的背景色
    public void backgroundAlpha(float bgAlpha)
    {
        // Dims or restores the whole activity window: 0.5 is used while a popup is shown, and each
        // popup's dismiss listener resets it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Renders department names for the dropdown from the list passed in, which is the activity's
     * deptList.
     */
    class MyDeptAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        private ViewHolder holder = null;

        public MyDeptAdapter(ArrayList<Map<String, String>> list) {
            super();
            this.list = list;
            mInflater = LayoutInflater.from(PerformanceManageActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; row data is always read from the list by index, as the
            // item-click handler does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when none is supplied, and its
            // ViewHolder is kept in the view's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_manage_sub_title, null);
                holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_performance_manage_sub_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // String.valueOf guards against a missing name by producing the text "null" rather
            // than throwing.
            String name = String.valueOf(list.get(position).get("name"));
            holder.tvDept.setText(name);

            return convertView;
        }

        class ViewHolder {
            public TextView tvDept;
        }
    }
}
