/*
 * Shows a department performance list inside a pager page of PerformanceManageActivity and lets
 * the user filter it through a popup. Creating the view wires the list and popup, then onRefresh
 * first posts to the grade-save endpoint; whatever that call returns, its listener then posts the
 * department-record query. The filter popup instead calls reload, which sends the record query
 * directly. Both paths send the shared filter fields theYear, theMonth, dType and keyWord, and
 * both end in getDeptResponseListener, which rebuilds deptList and a new DeptAdapter. The popup
 * dims the activity window while open, and dismissing it restores full opacity.
 */
package com.sydanix.mobilehrp.ui.performance.score.department;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.score.PerformanceManageActivity;
import com.sydanix.mobilehrp.widget.MyNumberPicker;
import com.sydanix.mobilehrp.widget.MyRadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 部门绩效记录Fragment
 */
public class PerformanceDeptFragment extends Fragment implements XListView.IXListViewListener {

    private View deptView;

    private XListView mLv;
    private LoadingView mLoadingView;
    private PerformanceManageActivity parentActivity;
    private LoadingDialog loadingDialog;
    private DisplayMetrics dm;
    private DeptAdapter deptAdapter;
    private ArrayList<Map<String, String>> deptList;

    /**
     * Guards setUserVisibleHint: it stays true until init runs, so the header button is never
     * wired while parentActivity and searchWindow are still null.
     */
    private Boolean isFirst = true;
    private RadioButton rbMonth, rbSeason, rbYear, rbCustom;
    private MyNumberPicker npYear, npMonth;

    private PopupWindow searchWindow;

    /**
     * Two-digit labels indexed by Calendar.MONTH, which is zero-based, so index 2 yields "03". The
     * month picker shows the same array.
     */
    private String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12"};
    /**
     * Empty until a radio choice, reset or custom commit fills it, so the first query after
     * creation sends theYear and theMonth as empty strings.
     */
    private String theYear = "";
    private String theMonth = "";
    private String keyWord = "";
    private String dType = "1";  //时间类型:1,月;2,季度;3,年
    /**
     * Picker-backed values for the custom choice; month is zero-based like Calendar.MONTH and is
     * used as an index into months.
     */
    private int year, month;
    private Calendar c;
    private String[] years;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is inflated against the activity's pager for layout params but not attached
        // (false), because the fragment host adds the returned view.
        deptView = inflater.inflate(R.layout.fragment_performance_dept, (ViewGroup) getActivity().findViewById(R.id.vp_performance_manage), false);
        // init must run before initSearchWindow, which reads dm for the popup width, and before
        // onRefresh, which needs mLv and mLoadingView.
        init();
        initSearchWindow();
        onRefresh();
        return deptView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After the first view creation, each time this page becomes visible it re-registers the
        // header "筛选" button. The listener points at this fragment's popup, so the button opens
        // the popup for the page being shown. This path does not check the LoginMessage flags that
        // init checks.
        if (!isFirst) {
            if (isVisibleToUser) {
                parentActivity.setOnHeaderRightTextClickListener("筛选", false, new View.OnClickListener() {
                    public void onClick(View v) {
                        // Any open popup is dismissed before it is shown again at the centre of
                        // the activity's root layout.
                        if (searchWindow.isShowing()) {
                            searchWindow.dismiss();
                        }
                        searchWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_performance_manage), Gravity.CENTER, 0, 0);
                        // Dims the activity window to half opacity; the popup's dismiss listener
                        // sets it back to 1.
                        backgroundAlpha(0.5f);
                    }
                });
            }
        }
    }

    private void init() {
        // Cleared first so later visibility callbacks know the views and popup exist.
        isFirst = false;

        //头部
        parentActivity = (PerformanceManageActivity) getActivity();
        loadingDialog = new LoadingDialog(getActivity());

        //获取屏幕尺寸
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //加载提示
        mLoadingView = (LoadingView) deptView.findViewById(android.R.id.empty);
        // Both the fail and empty states of the loading view retry by running the full
        // save-then-query sequence.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            public void onClick() {
                //重新加载
                onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            public void onClick() {
                // 重新加载
                onRefresh();
            }
        });

        //ListView
        mLv = (XListView) deptView.findViewById(R.id.lv_performance_dept);
        // Only pull-to-refresh is enabled: the query asks for one page of up to 10000 rows, so
        // there is nothing more to load and onLoadMore does nothing.
        mLv.setPullRefreshEnable(true); //下拉刷新
        mLv.setPullLoadEnable(false);
        mLv.setEmptyView(mLoadingView);//空空如也
        mLv.setXListViewListener(this); //可以刷新时监听
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PerformanceDeptRecordActivity.class);
                // The adapter row is taken as position minus one. Its "id" (the record's bh value)
                // is passed as the "id" extra to the detail activity.
                intent.putExtra("id", String.valueOf(deptAdapter.getItem(position - 1).get("id")));
                startActivity(intent);
            }
        });

        //筛选按钮
        if (LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal()) {

        } else {
            parentActivity.setOnHeaderRightTextClickListener("筛选", false, new View.OnClickListener() {
                public void onClick(View v) {
                    if (searchWindow.isShowing()) {
                        searchWindow.dismiss();
                    }
                    searchWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_performance_manage), Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                }
            });
        }

    }

    private void initSearchWindow() {
        // Builds the filter popup. The radio group writes the time filter fields immediately,
        // while the custom pickers are read only when commit is pressed.
        View searchView = getActivity().getLayoutInflater().inflate(R.layout.pop_performance_dept_search, null);
        ImageView imgBack = (ImageView) searchView.findViewById(R.id.imgv_performance_dept_search_close);
        final EditText etSearch = (EditText) searchView.findViewById(R.id.et_performance_dept_search);
        TextView tvReset = (TextView) searchView.findViewById(R.id.tv_performance_dept_search_reset);
        TextView tvCommit = (TextView) searchView.findViewById(R.id.tv_performance_dept_search_commit);
        rbMonth = (RadioButton) searchView.findViewById(R.id.rb_performance_dept_search_month);
        rbSeason = (RadioButton) searchView.findViewById(R.id.rb_performance_dept_search_season);
        rbYear = (RadioButton) searchView.findViewById(R.id.rb_performance_dept_search_year);
        rbCustom = (RadioButton) searchView.findViewById(R.id.rb_performance_dept_search_custom);
        MyRadioGroup mRG = (MyRadioGroup) searchView.findViewById(R.id.rg_performance_dept_search);
        npYear = (MyNumberPicker) searchView.findViewById(R.id.np_performance_dept_search_year);
        // Both pickers start disabled. They are enabled only while the custom radio button is
        // checked.
        npYear.setEnabled(false);
        npMonth = (MyNumberPicker) searchView.findViewById(R.id.np_performance_dept_search_month);
        npMonth.setEnabled(false);
        // timePicker fills the pickers and must run before any listener that reads year or month.
        timePicker();
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchWindow.dismiss();
            }
        });
        rbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    npYear.setEnabled(true);
                    npMonth.setEnabled(true);
                } else {
                    npYear.setEnabled(false);
                    npMonth.setEnabled(false);
                }
            }
        });
        // Maps the chosen range to request fields using today's date. For month and season the
        // current month is sent, with dType 1 or 2. For year the month is fixed at "12" with dType
        // 3. The custom button sets nothing here, because commit reads the pickers instead.
        mRG.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup MyRadioGroup, int checkedId) {
                Calendar a = Calendar.getInstance();
                int tempYear = a.get(Calendar.YEAR);
                int tempMonth = a.get(Calendar.MONTH);
                if (checkedId == rbMonth.getId()) {
                    theYear = String.valueOf(tempYear);
                    theMonth = String.valueOf(months[tempMonth]);
                    dType = "1";
                } else if (checkedId == rbSeason.getId()) {
                    theYear = String.valueOf(tempYear);
                    theMonth = String.valueOf(months[tempMonth]);
                    dType = "2";
                } else if (checkedId == rbYear.getId()) {
                    theYear = String.valueOf(tempYear);
                    theMonth = "12";
                    dType = "3";
                }
            }

            // Same mapping as the other overload, so the result does not depend on which one
            // MyRadioGroup calls.
            @Override
            public void onCheckedChanged(MyRadioGroup MyRadioGroup,
                                         int checkedId, Object extra) {
                Calendar a = Calendar.getInstance();
                int tempYear = a.get(Calendar.YEAR);
                int tempMonth = a.get(Calendar.MONTH);
                if (checkedId == rbMonth.getId()) {
                    theYear = String.valueOf(tempYear);
                    theMonth = String.valueOf(months[tempMonth]);
                    dType = "1";
                } else if (checkedId == rbSeason.getId()) {
                    theYear = String.valueOf(tempYear);
                    theMonth = String.valueOf(months[tempMonth]);
                    dType = "2";
                } else if (checkedId == rbYear.getId()) {
                    theYear = String.valueOf(tempYear);
                    theMonth = "12";
                    dType = "3";
                }
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the keyword and returns to the current-month filter. The fields are then
                // set directly as well, so they hold current year, current month and dType 1 even
                // if performClick leaves them untouched.
                etSearch.setText("");
                rbSeason.setChecked(false);
                rbYear.setChecked(false);
                rbCustom.setChecked(false);
                rbMonth.performClick();
                Calendar a = Calendar.getInstance();
                int tempYear = a.get(Calendar.YEAR);
                int tempMonth = a.get(Calendar.MONTH);
                theYear = String.valueOf(tempYear);
                theMonth = String.valueOf(months[tempMonth]);
                dType = "1";
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Custom dates are sent as a monthly query (dType 1) for the picked year and
                // month. For example, picker month index 0 sends theMonth "01". The keyword is
                // always taken from the text field, and may be empty.
                searchWindow.dismiss();
                if (rbCustom.isChecked()) {
                    theYear = String.valueOf(year);
                    theMonth = String.valueOf(months[month]);
                    dType = "1";
                }
                keyWord = String.valueOf(etSearch.getText());
                reload();
            }
        });
        // The popup is two thirds of the screen width, for example 720 pixels on a 1080-pixel-wide
        // display, with height wrapping its content.
        int dw = dm.widthPixels * 2 / 3;
        int dh = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchWindow = new PopupWindow(searchView, dw, dh, true);
        // With a background drawable and focusable set, the popup can be dismissed by touching
        // outside it or pressing back, which also triggers the alpha restore below.
        searchWindow.setBackgroundDrawable(new BitmapDrawable());
        searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets up the year picker to cover 50 years either side of the current year and the month
     * picker to cover the twelve month labels. Both start on today's values, and their listeners
     * keep year and month in step with the wheels.
     */
    private void timePicker() {
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        // 101 entries hold the current year plus 50 on each side. Index 0 is the current year
        // minus 50, so index 50, selected below, is the current year.
        int yearLength = 101;
        int firstYear = year - 50;
        years = new String[yearLength];
        for (int i = 0; i < yearLength; i++) {
            years[i] = String.valueOf(firstYear + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npYear.setNumberPickerDividerColor(npYear);

        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMonth.setNumberPickerDividerColor(npMonth);

        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // The picker value is an index, so the shown year is parsed back from years. Index
                // 0 gives year minus 50.
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // The day is set to 1 before the month so a lenient Calendar cannot roll over. For
                // example, on the 31st, choosing index 1 (February) would otherwise recompute as a
                // March date and month would read 2.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
            }
        });
    }

    // 得到当前的日期
    private String getDate() {
        // Formats today's date as yyyy-MM-dd on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * Returns the date one month before today as yyyy-MM-dd; it is sent as authDate in every
     * request. Calendar.add clamps the day, so the 31st of a month whose previous month has 30
     * days gives that month's 30th.
     */
    public String getLastMonth() {
        SimpleDateFormat sf;
        sf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, -1);// 日期减一个月
        return sf.format(cal.getTime());
    }

    /**
     * Runs the record query directly, without the grade-save call, and shows the loading state
     * while it waits. The list stays hidden until an adapter is set on success.
     */
    public void reload() {
        // Replaced with a fresh list so rows from an earlier response are not appended to.
        deptList = new ArrayList<Map<String, String>>();

        mLv.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setLoadingState(LoadingView.STATE_LOADING);

        Map<String, Object> params = new HashMap<String, Object>();
        // Page 0 with size 10000 fetches all matching departments in a single response.
        params.put("page", 0);
        params.put("size", 10000);
        params.put("theYear", theYear);
        params.put("theMonth", theMonth);
        params.put("dType", dType);
        params.put("keyWord", keyWord);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getLastMonth());
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_RECORD, params, new getDeptResponseListener());
        Netroid.addRequest(jsonObjectPostRequest);
    }

    /**
     * Pull-to-refresh, first view creation and the retry clicks land here. It only posts the
     * grade-save request; saveResponseListener chains the record query afterwards.
     */
    @Override
    public void onRefresh() {
        deptList = new ArrayList<Map<String, String>>();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getLastMonth());
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, params, new saveResponseListener());
        Netroid.addRequest(jsonObjectPostRequest);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Chains the department-record query after the save call returns. It sends the same parameters
     * as reload, and it does so on success and on error alike, so a failed save still refreshes
     * the list.
     */
    private class saveResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("page", 0);
            params.put("size", 10000);
            params.put("theYear", theYear);
            params.put("theMonth", theMonth);
            params.put("dType", dType);
            params.put("keyWord", keyWord);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getLastMonth());
            params.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_RECORD, params, new getDeptResponseListener());
            Netroid.addRequest(jsonObjectPostRequest);
        }

        @Override
        public void onError(NetroidError error) {
            // The base error handling runs before the query is chained.
            super.onError(error);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("page", 0);
            params.put("size", 10000);
            params.put("theYear", theYear);
            params.put("theMonth", theMonth);
            params.put("dType", dType);
            params.put("keyWord", keyWord);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getLastMonth());
            params.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_RECORD, params, new getDeptResponseListener());
            Netroid.addRequest(jsonObjectPostRequest);
        }
    }

    /**
     * Turns the record response into list rows, or into the empty or failed state of mLoadingView.
     * It is used by both reload and the save chain.
     */
    private class getDeptResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            // Stops the pull-to-refresh indicator for every request, whether it succeeded or
            // failed.
            super.onFinish();
            mLv.stopRefresh();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Reading msg before checking success means a response without msg throws and ends
                // in the catch block's fail state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray root = data.getJSONArray("root");
                    // Empty is shown only when the server returns no rows; deptList is always
                    // fresh here, so its size is zero.
                    if (data.getJSONArray("root").length() <= 0 && deptList.size() == 0) {
                        //加载空
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        for (int i = 0; i < root.length(); i++) {
                            JSONObject item = root.getJSONObject(i);
                            // Server keys mc, bh and df are stored as name, id and score, which
                            // the adapter and the item click read.
                            String deptName = item.getString("mc");
                            String deptId = item.getString("bh");
                            String deptScore = item.getString("df");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", deptName);
                            map.put("id", deptId);
                            map.put("score", deptScore);
                            deptList.add(map);
                        }

                        // A new adapter is set on every load. Setting it lets the list's
                        // empty-view handling show mLv again when rows exist.
                        deptAdapter = new DeptAdapter(deptList);
                        mLv.setAdapter(deptAdapter);
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    //加载失败
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                //加载失败
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // After the fragment is detached there is no context for Toast or the window, so the
            // handler stops here.
            if (getActivity() == null) {
                return;
            }
            // Picks the Toast text from the error type: timeout, server error, or any other
            // failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            //加载失败
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changing the alpha in the window's attributes fades the whole activity. 1 restores it
        // and 0.5 is used while the popup is open.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Binds each row's name and score from the maps built in getDeptResponseListener; the list
     * passed in is deptList itself.
     */
    private class DeptAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * Holds the holder of the row being bound; each row view keeps its own holder in its tag.
         */
        private ViewHolder holder = null;

        public DeptAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions; the department id stays in the map under "id".
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse their tagged holder so the two TextViews are not looked up
            // again.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_performance_dept, null);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_performance_dept_name);
                holder.tvScore = (TextView) view.findViewById(R.id.tv_item_performance_dept_score);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // String.valueOf turns a missing key into the text "null" instead of throwing.
            holder.tvName.setText(String.valueOf(list.get(i).get("name")));
            holder.tvScore.setText(String.valueOf(list.get(i).get("score")));

            return view;
        }

        class ViewHolder {
            public TextView tvName;
            public TextView tvScore;
        }
    }

}
