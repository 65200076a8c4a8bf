/*
 * Shows a list of people and their scores for a chosen period, with pull-to-refresh and a filter
 * popup opened from the parent activity's header button. onCreateView runs init, then
 * initSearchWindow, then onRefresh. onRefresh posts to the save endpoint, and saveResponseListener
 * then always requests the person list. getPersonsResponseListener parses that list into
 * personalList and binds a new PersonalAdapter. The filter fields theYear, theMonth, type and
 * keyWord are shared state: the popup writes them, and both reload and saveResponseListener read
 * them into each list request. Tapping a row opens PerformancePersonalRecordActivity with that
 * row's id and deptId.
 */
package com.sydanix.mobilehrp.ui.performance.score.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 绩效管理个人
 */

public class PerformancePersonalFragment extends Fragment implements
        XListView.IXListViewListener {

    private View personalView;
    /**
     * Stays true until init runs, so setUserVisibleHint ignores visibility changes that arrive
     * before the view and popup exist.
     */
    private Boolean isFirst = true;
    /**
     * Filled in init with the screen metrics; initSearchWindow reads widthPixels to size the
     * popup, so init must run first.
     */
    private DisplayMetrics dm;
    private XListView mLv;
    private LoadingView mLoadingView;
    /**
     * Rows for the list, each a map with the keys name, id, deptId and score. reload and onRefresh
     * replace it with a new empty list before each request, and the adapter keeps a reference to
     * the list it was given.
     */
    private ArrayList<Map<String, String>> personalList;
    private PerformanceManageActivity parentActivity;
    private PersonalAdapter personalAdapter;
    private PopupWindow searchWindow;
    private LoadingDialog loadingDialog;

    private RadioButton rbMonth, rbSeason, rbYear, rbCustom;
    /**
     * The pickers hold indices, not values: npYear indexes years and npMonth indexes months.
     */
    private MyNumberPicker npYear, npMonth;
    private Calendar c;
    /**
     * Set from the pickers in timePicker; year is a calendar year, month a zero-based index (0 to
     * 11) into months.
     */
    private int year;
    private int month;
    /**
     * Holds 101 year labels, filled by timePicker, centred on the current year.
     */
    private String[] years;

    /**
     * Indexed by a zero-based Calendar.MONTH value, so index 2 (March) gives "03".
     */
    private String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    /**
     * Filter values sent with every list request. They stay empty until a radio button changes,
     * reset is tapped or a custom period is committed. type is "1" for month, "2" for season and
     * "3" for year.
     */
    private String theYear = "", theMonth = "";
    private String keyWord = "";
    private String type = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes the activity's container only to get layout params; attachToRoot is false, so the
        // fragment returns the view and the framework attaches it.
        personalView = inflater.inflate(R.layout.fragment_performance_personal,
                (ViewGroup) getActivity().findViewById(R.id.vp_performance_manage), false);

        // Order matters: init sets dm, which initSearchWindow needs for the popup width, and it
        // sets mLv, mLoadingView and parentActivity, which the response listeners that onRefresh
        // triggers use.
        init();
        initSearchWindow();
        onRefresh();

        return personalView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible after init, the header button's click handler is
        // replaced with one that opens this fragment's popup, because the header belongs to the
        // parent activity.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isFirst) {
            // init() 执行之前 parentActivity 和 searchWindow 仍为空
            if (isVisibleToUser) {
                parentActivity.setOnHeaderRightTextClickListener("筛选", false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A popup that is already showing is dismissed first, then shown again
                        // centred over ll_performance_manage.
                        if (searchWindow.isShowing()) {
                            searchWindow.dismiss();
                        }
                        searchWindow.showAtLocation(
                                (View) getActivity().findViewById(R.id.ll_performance_manage),
                                Gravity.CENTER, 0, 0);
                        // Dims the window to half opacity; the popup's dismiss listener restores
                        // it to 1.
                        backgroundAlpha(0.5f);
                    }

                });
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Cleared first so that visibility changes from now on register the header button.
        isFirst = false;
        loadingDialog = new LoadingDialog(getActivity());

        // The host must be a PerformanceManageActivity, or this cast throws ClassCastException.
        parentActivity = (PerformanceManageActivity) getActivity();

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Uses the framework's empty-view id. Both the failure tap and the empty tap retry through
        // onRefresh, so a retry runs the whole save-then-list chain again.
        mLoadingView = (LoadingView) personalView.findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mLv = (XListView) personalView.findViewById(R.id.lv_performance_personal);
        // Pulling down calls onRefresh through the listener registered below. Paging is off, so
        // onLoadMore is never needed and stays empty.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of personalList indices: position 1 reads index 0.
                // Nothing happens when there are no rows.
                if (personalList.size() == 0)
                    return;
                Intent intent = new Intent();
                intent.setClass(getActivity(), PerformancePersonalRecordActivity.class);
                // String.valueOf turns a missing key into the text "null" instead of throwing.
                intent.putExtra("id", String.valueOf(personalList.get(position - 1).get("id")));
                intent.putExtra("deptId", String.valueOf(personalList.get(position - 1).get("deptId")));
                startActivity(intent);
            }
        });

        // The header button is registered at start-up only when getPerformanceRecord() is false;
        // otherwise it is registered later by setUserVisibleHint.
        if (!LoginMessage.getPerformanceRecord()) {
            parentActivity.setOnHeaderRightTextClickListener("筛选", false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchWindow.isShowing()) {
                        searchWindow.dismiss();
                    }
                    searchWindow.showAtLocation(
                            (View) getActivity().findViewById(R.id.ll_performance_manage),
                            Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.5f);
                }
            });
        }

    }

    private void initSearchWindow() {
        // Builds the filter popup once. Its pickers start disabled and are enabled only while the
        // custom button is checked.
        View searchView = getActivity().getLayoutInflater().inflate(R.layout.pop_performance_personal_search, null);

        ImageView imgvClose = (ImageView) searchView.findViewById(R.id.imgv_performance_personal_search_close);
        final EditText etSearch = (EditText) searchView.findViewById(R.id.et_performance_personal_search);
        TextView tvReset = (TextView) searchView.findViewById(R.id.tv_performance_personal_search_reset);
        TextView tvCommit = (TextView) searchView.findViewById(R.id.tv_performance_personal_search_commit);

        rbMonth = (RadioButton) searchView.findViewById(R.id.rb_performance_personal_search_month);
        rbSeason = (RadioButton) searchView.findViewById(R.id.rb_performance_personal_search_season);
        rbYear = (RadioButton) searchView.findViewById(R.id.rb_performance_personal_search_year);
        rbCustom = (RadioButton) searchView.findViewById(R.id.rb_performance_personal_search_custom);

        MyRadioGroup rg = (MyRadioGroup) searchView.findViewById(R.id.rg_performance_personal_search);

        npYear = (MyNumberPicker) searchView.findViewById(R.id.np_performance_personal_search_year);
        npYear.setEnabled(false);
        npMonth = (MyNumberPicker) searchView.findViewById(R.id.np_performance_personal_search_month);
        npMonth.setEnabled(false);
        // Fills both pickers and sets year and month to the current date, so a custom commit
        // without scrolling uses this month.
        timePicker();

        imgvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWindow.dismiss();
            }
        });
        // Scrolling the pickers is possible only while the custom button is checked.
        rbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    npYear.setEnabled(true);
                    npMonth.setEnabled(true);
                } else {
                    npYear.setEnabled(false);
                    npMonth.setEnabled(false);
                }
            }
        });
        // Maps the checked button to filter values using today's date. Month gives the current
        // year and month with type "1"; season gives the same year and month with type "2"; year
        // gives the current year, month "12" and type "3". The custom id matches no branch, so the
        // values stay as they were until commit reads the pickers.
        rg.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                Calendar cCurrent = Calendar.getInstance();
                int yearCurrent = cCurrent.get(Calendar.YEAR);
                int monthCurrent = cCurrent.get(Calendar.MONTH);
                if (checkedId == rbMonth.getId()) {
                    theYear = String.valueOf(yearCurrent);
                    theMonth = String.valueOf(months[monthCurrent]);
                    type = "1";
                } else if (checkedId == rbSeason.getId()) {
                    theYear = String.valueOf(yearCurrent);
                    theMonth = String.valueOf(months[monthCurrent]);
                    type = "2";
                } else if (checkedId == rbYear.getId()) {
                    theYear = String.valueOf(yearCurrent);
                    theMonth = String.valueOf("12");
                    type = "3";
                }
            }

            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId, Object object) {
                Calendar cCurrent = Calendar.getInstance();
                int yearCurrent = cCurrent.get(Calendar.YEAR);
                int monthCurrent = cCurrent.get(Calendar.MONTH);
                if (checkedId == rbMonth.getId()) {
                    theYear = String.valueOf(yearCurrent);
                    theMonth = String.valueOf(months[monthCurrent]);
                    type = "1";
                } else if (checkedId == rbSeason.getId()) {
                    theYear = String.valueOf(yearCurrent);
                    theMonth = String.valueOf(months[monthCurrent]);
                    type = "2";
                } else if (checkedId == rbYear.getId()) {
                    theYear = String.valueOf(yearCurrent);
                    theMonth = String.valueOf("12");
                    type = "3";
                }
            }
        });
        // Reset does not send a request. It clears the search box, unchecks the other buttons,
        // clicks month, and then sets the month filter directly, so the values are right whatever
        // the group callback does. keyWord is only updated at the next commit.
        tvReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                rbSeason.setChecked(false);
                rbYear.setChecked(false);
                rbCustom.setChecked(false);
                rbMonth.performClick();
                Calendar cReset = Calendar.getInstance();
                int yearReset = cReset.get(Calendar.YEAR);
                int monthReset = cReset.get(Calendar.MONTH);
                theYear = String.valueOf(yearReset);
                theMonth = String.valueOf(months[monthReset]);
                type = "1";
            }
        });
        // Commit closes the popup, applies the custom picker values if chosen, reads the keyword
        // and calls reload.
        tvCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWindow.dismiss();
                if (rbCustom.isChecked()) {
                    theYear = String.valueOf(year);
                    // Custom periods are always sent as type "1". Example: picker index 0 gives
                    // theMonth "01".
                    theMonth = String.valueOf(months[month]);
                    type = "1";
                }
                keyWord = String.valueOf(etSearch.getText());
                reload();
            }
        });

        // The popup is two thirds of the screen width, so a 1080-pixel-wide screen gives 720
        // pixels.
        int popWidth = dm.widthPixels * 2 / 3;
        searchWindow = new PopupWindow(searchView,
                popWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        searchWindow.setBackgroundDrawable(new BitmapDrawable());
        // Restores full opacity whichever way the popup closes: the close icon, commit, or
        // reopening.
        searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }

        });
    }

    private void timePicker() {
        // c tracks the picked date. year and month start at today and are only changed by the
        // picker listeners below.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);

        // Index i holds year + i - 50, so index 0 is 50 years back, index 50 is the current year
        // and index 100 is 50 years ahead.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year + i - 50);
        }
        // The picker's value is an index into the displayed labels; setValue(50) selects the
        // current year.
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // 不可编辑
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npYear.setNumberPickerDividerColor(npYear);

        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        // 不可编辑
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMonth.setNumberPickerDividerColor(npMonth);

        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // Parses the selected label back into a number. Example: index 51 gives next year.
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // The day is set to 1 before the month, so the lenient Calendar cannot roll over.
                // On the 31st, setting index 1 (February) would otherwise land in March and give
                // the wrong index.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
            }
        });
    }

    /**
     * 当前日期
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private String getDate() {
        // Returns today's date as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 获取上月今天
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public String getLastMonth() {
        // Returns the date one month back as yyyy-MM-dd; every request sends it as authDate.
        // Calendar.add clamps the day, so the 31st of a month that follows a 30-day month gives
        // the 30th.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.add(Calendar.MONTH, -1);
        return simpleDate.format(calender.getTime());
    }

    /**
     * 重新加载
     */
    public void reload() {
        // Starts a new empty list, hides the list, shows the loading state and posts the filtered
        // list request; getPersonsResponseListener fills the rows. Unlike onRefresh, it skips the
        // save request.
        personalList = new ArrayList<Map<String, String>>();
        mLv.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setLoadingState(LoadingView.STATE_LOADING);

        Map<String, Object> params = new HashMap<String, Object>();
        // Page 0 with size 10000 asks for all rows in one page, which matches load-more being
        // disabled.
        params.put("page", 0);
        params.put("size", 10000);
        params.put("theYear", theYear);
        params.put("theMonth", theMonth);
        params.put("type", type);
        // The department is taken from the parent activity at request time.
        params.put("bmid", parentActivity.deptId);
        params.put("keyWord", keyWord);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getLastMonth());
        params.put("orgNo", LoginMessage.getOrgNo());

        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, params,
                new getPersonsResponseListener()));
    }

    /**
     * 获取
     */
    @Override
    public void onRefresh() {
        // Runs on create, on pull-down and on loading-view taps. It starts a new empty list and
        // posts only the login fields to the save endpoint. saveResponseListener follows with the
        // list request whether the save succeeds or fails, so every refresh ends by reloading the
        // list.
        personalList = new ArrayList<Map<String, String>>();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getLastMonth());
        params.put("orgNo", LoginMessage.getOrgNo());

        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, params, new saveResponseListener()));

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Binds each row's name and score text, reading the list it was given by reference.
     */
    private class PersonalAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * One holder field is reused across getView calls; each call points it at the current
         * row's holder before binding.
         */
        private ViewHolder holder = null;

        public PersonalAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled, and its text views are cached
            // in the tag so later calls skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.listitem_performance_personal, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_name);
                holder.tvScore = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_score);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A missing name or score key is shown as the text "null".
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvScore.setText(String.valueOf(list.get(position).get("score")));

            return convertView;
        }

        class ViewHolder {
            public TextView tvName, tvScore;
        }

    }

    // --------------------------Netroid--------------------------------//

    // 获取人员列表
    private class getPersonsResponseListener extends
            BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Stops the pull-to-refresh indicator after both success and error.
            mLv.stopRefresh();
        }

        @Override
        public void onSuccess(JSONObject response) {

            try {
                // Missing success or msg keys throw JSONException, which the catch below turns
                // into the failure state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray root = data.getJSONArray("root");

                    // Rows are added when root has items or personalList already holds rows; when
                    // both are empty, the empty state is shown instead.
                    if (data.getJSONArray("root").length() > 0 || personalList.size() != 0) {
                        Map<String, String> personalMap = null;
                        // Each item's mc, bh, bmbh and df are stored as name, id, deptId and
                        // score. getString throws on a missing key, which stops the loop and shows
                        // the failure state; rows already added stay in personalList, but no
                        // adapter is set.
                        for (int i = 0; i < root.length(); i++) {
                            JSONObject perMap = root.getJSONObject(i);
                            String name = perMap.getString("mc");
                            String id = perMap.getString("bh");
                            String deptId = perMap.getString("bmbh");
                            String score = perMap.getString("df");
                            personalMap = new HashMap<>();
                            personalMap.put("name", name);
                            personalMap.put("id", id);
                            personalMap.put("deptId", deptId);
                            personalMap.put("score", score);
                            personalList.add(personalMap);
                        }
                        // A new adapter is set on every successful response, wrapping the list
                        // that reload or onRefresh created.
                        personalAdapter = new PersonalAdapter(personalList);
                        mLv.setAdapter(personalAdapter);
                    } else {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }

                } else {
                    // The server answered but reported failure; its msg is shown, then the failure
                    // state.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
                            .show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // getActivity() is null once the fragment is detached, so the method returns before
            // making any toast or view change.
            if (getActivity() == null) {
                return;
            }
            // Timeouts, server errors and all other errors each get their own message, and all
            // then show the failure state, whose tap retries through onRefresh.
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    // 保存
    private class saveResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("page", 0);
            params.put("size", 10000);
            params.put("theYear", theYear);
            params.put("theMonth", theMonth);
            params.put("type", type);
            params.put("bmid", parentActivity.deptId);
            params.put("keyWord", keyWord);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getLastMonth());
            params.put("orgNo", LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, params,
                    new getPersonsResponseListener()));
        }

        @Override
        public void onError(NetroidError error) {
            // A failed save still leads to the list request, so the screen never stops at a failed
            // save.
            super.onError(error);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("page", 0);
            params.put("size", 10000);
            params.put("theYear", theYear);
            params.put("theMonth", theMonth);
            params.put("type", type);
            params.put("bmid", parentActivity.deptId);
            params.put("keyWord", keyWord);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getLastMonth());
            params.put("orgNo", LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, params,
                    new getPersonsResponseListener()));
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the whole activity window's alpha from 0.0 to 1.0: 0.5 while the filter popup is
        // open and 1 when it closes. It needs an attached activity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
