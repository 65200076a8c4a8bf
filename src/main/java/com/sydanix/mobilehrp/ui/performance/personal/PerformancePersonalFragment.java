/*
 * Shows a list of people with scores, fetched from the server and filtered through a popup search
 * window. When the view is created, it first posts to the grade-save endpoint. Whether that post
 * succeeds or fails, a list request follows, and its rows are parsed into maps and bound to an
 * adapter. Tapping a row opens a record screen with that row's id and deptId. The popup writes
 * theYear, theMonth, type and keyWord into shared fields, and both reload and the save callback
 * read them when they build the list request. The parent activity supplies the department id and
 * hosts the header button that opens the popup.
 */
package com.sydanix.mobilehrp.ui.performance.personal;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.sydanix.mobilehrp.ui.performance.PerformanceManageActivity;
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
 * Registered as the XListView listener, so a pull-to-refresh gesture calls onRefresh and runs the
 * same save-then-list sequence as the first load.
 */
public class PerformancePersonalFragment extends Fragment implements XListView.IXListViewListener {

  //parent
  private PerformanceManageActivity parentActivity;
  //参数
  private View personalView;
  /**
   * Built once in initSearchWindow; both header click handlers dismiss it if it is already showing
   * before showing it again centred.
   */
  private PopupWindow searchWindow;
  /**
   * init sets this to false, so a visibility hint that arrives before the view exists installs no
   * header button.
   */
  private Boolean isFirst = true;
  //控件
  private LoadingDialog loadingDialog;
  private LoadingView mLoadingView;
  private XListView mLv;
  //年月
  private Calendar c;
  private int year;
  private int month;
  /**
   * Filled in init, which must run before initSearchWindow, because the popup width is taken from
   * widthPixels.
   */
  private DisplayMetrics dm;
  /**
   * Filled by timePicker with 101 labels, from the current year minus 50 to plus 50.
   */
  private String[] years;
  /**
   * Indexed by the zero-based Calendar.MONTH, so month 0 gives "01" and month 2 gives "03".
   */
  private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
      "11", "12"};
  private MyNumberPicker npYear;
  private MyNumberPicker npMonth;
  private RadioButton rbMonth;
  private RadioButton rbSeason;
  private RadioButton rbYear;
  private RadioButton rbCustom;
  //数据
  private ArrayList<Map<String, String>> personalList;
  private PersonalAdapter personalAdapter;
  //参数
  private String theYear = "";
  private String theMonth = "";
  private String keyWord = "";
  private String type = "1";
  /**
   * The root is passed only for layout params (attachToRoot false). The order init,
   * initSearchWindow, onRefresh matters: the popup needs dm from init, and the request callbacks
   * need mLv and mLoadingView.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    personalView = inflater.inflate(R.layout.fragment_performance_personal,
        (ViewGroup) getActivity().findViewById(R.id.vp_performance_manage), false);
    init();

    initSearchWindow();
    onRefresh();
    return personalView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Only acts once init has run, so the filter button is installed each time this page becomes
    // visible after its view exists.
    if (!isFirst && isVisibleToUser) {
      //设置顶栏右侧按钮
      parentActivity.setOnHeaderRightTextClickListener("筛选", false, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (searchWindow.isShowing()) {
            searchWindow.dismiss();
          }
          searchWindow.showAtLocation(getActivity().findViewById(R.id.ll_performance_manage),
              Gravity.CENTER, 0, 0);
          backgroundAlpha(0.5f);
        }
      });
    }
  }

  /**
   * Sets up the loading view, the list and the row taps. It installs the header filter button
   * right away only when LoginMessage.getPerformanceRecord() is false; otherwise the button comes
   * from setUserVisibleHint.
   */
  private void init() {
    isFirst = false;
    loadingDialog = new LoadingDialog(getActivity());
    parentActivity = (PerformanceManageActivity) getActivity();

    dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Both retry callbacks below rerun onRefresh, so a retry repeats the save post before the list
    // is loaded again.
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
    mLv.setPullRefreshEnable(true);
    // Load-more stays off because reload asks for page 0 with size 10000, which returns the whole
    // list at once.
    mLv.setPullLoadEnable(false);
    mLv.setEmptyView(mLoadingView);
    mLv.setXListViewListener(this);

    mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PerformancePersonalRecordActivity.class);
        // The list's pull-to-refresh header sits at position 0, so row N maps to adapter item
        // N-1. Adding another header view would shift this offset.
        intent.putExtra("id",
            String.valueOf(personalAdapter.getItem(position - 1).get("id")));
        intent.putExtra("deptId",
            String.valueOf(personalAdapter.getItem(position - 1).get("deptId")));
        startActivity(intent);
      }
    });
    //判断是否有列表查看权限
    if (!LoginMessage.getPerformanceRecord()) {
      //设置顶栏右侧按钮
      parentActivity.setOnHeaderRightTextClickListener("筛选", false, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (searchWindow.isShowing()) {
            searchWindow.dismiss();
          }
          searchWindow.showAtLocation(getActivity().findViewById(R.id.ll_performance_manage),
              Gravity.CENTER, 0, 0);
          backgroundAlpha(0.5f);
        }
      });
    }

  }

  /**
   * Builds the filter popup. The three period buttons set the filter fields directly through the
   * group listener. The custom button only enables the year and month pickers; the filter fields
   * take the picked values on commit. Reset puts everything back to the current month with type
   * "1".
   */
  private void initSearchWindow() {
    LayoutInflater mInflater = getActivity().getLayoutInflater();
    View view = mInflater.inflate(R.layout.pop_performance_personal_search, null);
    ImageView imgvClose = (ImageView) view
        .findViewById(R.id.imgv_performance_personal_search_close);
    final EditText etSearch = (EditText) view
        .findViewById(R.id.et_performance_personal_search);
    TextView tvReset = (TextView) view.findViewById(R.id.tv_performance_personal_search_reset);
    TextView tvCommit = (TextView) view.findViewById(R.id.tv_performance_personal_search_commit);
    rbMonth = (RadioButton) view.findViewById(R.id.rb_performance_personal_search_month);
    rbSeason = (RadioButton) view.findViewById(R.id.rb_performance_personal_search_season);
    rbYear = (RadioButton) view.findViewById(R.id.rb_performance_personal_search_year);
    rbCustom = (RadioButton) view.findViewById(R.id.rb_performance_personal_search_custom);
    MyRadioGroup rgTime = (MyRadioGroup) view.findViewById(R.id.rg_performance_personal_search);

    npYear = (MyNumberPicker) view.findViewById(R.id.np_performance_personal_search_year);
    npYear.setEnabled(false);
    npMonth = (MyNumberPicker) view.findViewById(R.id.np_performance_personal_search_month);
    npMonth.setEnabled(false);

    // Must run after npYear and npMonth are found, since it configures both pickers and seeds
    // theYear and theMonth.
    timePicker();
    //关闭
    imgvClose.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        searchWindow.dismiss();
      }
    });
    //自定义时间
    rbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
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
    //年月选择
    rgTime.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // These locals shadow the fields, so choosing a preset period never changes the picker
        // state held in year, month and c.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Month and season both send the current month with type "1" or "2". Year sends month "12"
        // with type "3". Checking the custom button falls through all three branches and leaves
        // the fields as they were.
        if (checkedId == rbMonth.getId()) {
          theYear = String.valueOf(year);
          theMonth = String.valueOf(months[month]);
          type = "1";
        } else if (checkedId == rbSeason.getId()) {
          theYear = String.valueOf(year);
          theMonth = String.valueOf(months[month]);
          type = "2";
        } else if (checkedId == rbYear.getId()) {
          theYear = String.valueOf(year);
          theMonth = "12";
          type = "3";
        }
      }
    });
    //重置
    tvReset.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        etSearch.setText("");
        // After clearing the other buttons it clicks rbMonth, then sets the fields explicitly, so
        // the reset values are current year, current month and type "1" whatever the group
        // listener does.
        rbSeason.setChecked(false);
        rbYear.setChecked(false);
        rbCustom.setChecked(false);
        rbMonth.performClick();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        theYear = String.valueOf(year);
        theMonth = String.valueOf(months[month]);
        type = "1";
      }
    });
    //确定
    tvCommit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        searchWindow.dismiss();
        // A custom pick is sent as type "1" with the picker's year and month. For example, picking
        // the year after the current one and "05" sends that year with theMonth "05".
        if (rbCustom.isChecked()) {
          theYear = String.valueOf(year);
          theMonth = String.valueOf(months[month]);
          type = "1";
        }
        // The keyword is read only here, so text typed and then closed without committing is not
        // applied to any request.
        keyWord = String.valueOf(etSearch.getText());
        reload();
      }
    });

    // Two thirds of the screen width, for example 1080 pixels gives a width of 720. The height
    // wraps its content, and the final true makes the popup focusable so the EditText can take
    // input.
    int width = dm.widthPixels * 2 / 3;
    searchWindow = new PopupWindow(view, width,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // 需要设置一下此参数，点击外边可消失
    searchWindow.setBackgroundDrawable(new BitmapDrawable());
    // 窗口消失时恢复背景透明度
    searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Undoes the 0.5 dimming applied when the popup is shown, whichever way it is closed.
        backgroundAlpha(1f);
      }
    });

  }

  /**
   * 时间选择器
   */
  private void timePicker() {
    c = Calendar.getInstance();
    year = c.get(Calendar.YEAR);
    month = c.get(Calendar.MONTH);
    // Index 50 holds the current year, which is why npYear starts at value 50. Index 0 holds the
    // year 50 before it, and index 100 the year 50 after it.
    years = new String[101];
    for (int i = 0; i < 101; i++) {
      years[i] = String.valueOf(year - 50 + i);
    }
    npYear.setDisplayedValues(years);
    npYear.setMinValue(0);
    npYear.setMaxValue(years.length - 1);
    npYear.setValue(50);
    // Blocking descendant focus keeps the pickers' inner edit fields from opening the keyboard.
    npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    npYear.setNumberPickerDividerColor(npYear);

    npMonth.setDisplayedValues(months);
    npMonth.setMinValue(0);
    npMonth.setMaxValue(months.length - 1);
    npMonth.setValue(month);
    npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    npMonth.setNumberPickerDividerColor(npMonth);
    theYear = String.valueOf(year);
    theMonth = String.valueOf(months[month]);
    npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The picker index is turned back into a year through years, for example index 51 gives
        // the current year plus one.
        c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
        year = c.get(Calendar.YEAR);
      }
    });

    npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day is moved to 1 first because the calendar is lenient. With day 31 in January,
        // setting MONTH to February would give February 31 and roll into March, so month would
        // read 2 instead of 1.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, newVal);
        month = c.get(Calendar.MONTH);
      }
    });
  }

  /**
   * 获取指定格式的时间字符串
   */
  private String getDate() {
    // Gives today as yyyy-MM-dd for the authDate parameter sent with every request.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    return format.format(new Date());
  }

  //获取数据
  public void reload() {
    // A new empty list is installed before each request, and onSuccess appends to it; without
    // this, rows from the previous load would be added again.
    personalList = new ArrayList<Map<String, String>>();

    mLv.setVisibility(View.GONE);
    mLoadingView.setVisibility(View.VISIBLE);
    mLoadingView.setLoadingState(0);

    Map<String, Object> param = new HashMap<String, Object>();
    param.put("page", 0);
    param.put("size", 10000);
    param.put("theYear", theYear);
    param.put("theMonth", theMonth);
    param.put("type", type);
    // The department comes from the parent activity at request time, so a change there is picked
    // up by the next request.
    param.put("bmid", parentActivity.deptId);
    param.put("keyWord", keyWord);
    param.put("hrpId", LoginMessage.getUserId());
    param.put("hrpPwd", LoginMessage.getUserPwd());
    param.put("hrpUnitId", LoginMessage.getUserUnitId());
    param.put("authDate", getDate());
    param.put("orgNo", LoginMessage.getOrgNo());

    JsonObjectPostRequest request = new JsonObjectPostRequest(
        AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, param, new getPersonsResponseListener());
    Netroid.addRequest(request);
  }

  /**
   * Posts only the login fields to the grade-save endpoint. saveResponseListener then starts the
   * list request on both success and error, so the list loads either way. Unlike reload, this does
   * not switch the loading view to its loading state first.
   */
  @Override
  public void onRefresh() {
    personalList = new ArrayList<Map<String, String>>();
    //保存考核人员数据
    Map<String, Object> param = new HashMap<String, Object>();
    param.put("hrpId", LoginMessage.getUserId());
    param.put("hrpPwd", LoginMessage.getUserPwd());
    param.put("hrpUnitId", LoginMessage.getUserUnitId());
    param.put("authDate", getDate());
    param.put("orgNo", LoginMessage.getOrgNo());

    JsonObjectPostRequest request = new JsonObjectPostRequest(
        AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param, new saveResponseListener());
    Netroid.addRequest(request);

  }

  @Override
  public void onLoadMore() {
  }

  /**
   * Sets the activity window alpha; 0.5 dims it while the popup shows and 1 restores it.
   */
  public void backgroundAlpha(float bgAlpha) {
    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
    lp.alpha = bgAlpha;
    getActivity().getWindow().setAttributes(lp);
  }
  //自定义内部人员适配器
  private class PersonalAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Map<String, String>> list;
    /**
     * One holder field is shared across getView calls and only reflects the row currently being
     * bound.
     */
    private ViewHolder holder = null;

    public PersonalAdapter(ArrayList<Map<String, String>> list) {
      this.list = list;
      this.mInflater = LayoutInflater.from(getActivity());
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
      // The position is used as the id; row taps read data through getItem instead.
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are recycled: a new view is inflated only when convertView is null, and its holder is
      // stored as the tag so reused views skip findViewById.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.listitem_performance_personal, null);
        holder.tvName = (TextView) convertView
            .findViewById(R.id.tv_item_performance_personal_name);
        holder.tvScore = (TextView) convertView
            .findViewById(R.id.tv_item_performance_personal_score);
        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // String.valueOf turns a missing key into the text "null" instead of throwing.
      holder.tvName.setText(String.valueOf(list.get(position).get("name")));
      holder.tvScore.setText(String.valueOf(list.get(position).get("score")));

      return convertView;
    }

    class ViewHolder {
      public TextView tvName;
      public TextView tvScore;
    }
  }

  //获取考核人员数据初始化listview
  private class getPersonsResponseListener extends BasicResponseListener<JSONObject> {

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public void onFinish() {
      // Ends the pull-to-refresh header animation once the list request has finished.
      super.onFinish();
			mLv.stopRefresh();
    }

    /**
     * Needs success and msg on the top-level object and data.root as an array. Each entry's mc,
     * bh, bmbh and df become the name, id, deptId and score keys. A missing key throws, is caught,
     * and shows state 2.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
      try {
        Boolean success = jsonObject.getBoolean("success");
        String msg = jsonObject.getString("msg");
        if (success) {
          JSONObject allDataObject = jsonObject.getJSONObject("data");
          JSONArray rootArray = allDataObject.getJSONArray("root");

          int total = allDataObject.getJSONArray("root").length();
          // personalList is emptied before each request in the flow shown, so rows are bound only
          // when root has entries; an empty root shows state 1.
          if (total > 0 || personalList.size() != 0) {
            for (int i = 0; i < rootArray.length(); i++) {
              JSONObject rootObject = rootArray.getJSONObject(i);
              String name = rootObject.getString("mc");
              String id = rootObject.getString("bh");
              String deptId = rootObject.getString("bmbh");
              String score = rootObject.getString("df");
              Map<String, String> map = new HashMap<String, String>();
              map.put("name", name);
              map.put("id", id);
              map.put("deptId", deptId);
              map.put("score", score);
              personalList.add(map);
            }
            personalAdapter = new PersonalAdapter(personalList);
            mLv.setAdapter(personalAdapter);
          } else {
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(1);
          }
        } else {
          // When success is false, the server's msg is shown and the loading view goes to the same
          // state 2 used for errors.
          Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
          mLv.setVisibility(View.GONE);
          mLoadingView.setLoadingState(2);
        }
      } catch (Exception e) {
        e.printStackTrace();
        mLv.setVisibility(View.GONE);
        mLoadingView.setLoadingState(2);
      }
    }

    @Override
    public void onError(NetroidError error) {
      super.onError(error);
      // Timeouts and server errors get their own messages, and anything else gets a generic one.
      // All three end in state 2, whose click handler reruns onRefresh.
      if (error instanceof TimeoutError) {
        Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
      } else if (error instanceof ServerError) {
        Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
      }
      mLv.setVisibility(View.GONE);
      mLoadingView.setLoadingState(2);
    }
  }

  //保存考评人员数据回调
  private class saveResponseListener extends BasicResponseListener<JSONObject> {

    @Override
    public void onSuccess(JSONObject jsonObject) {
      // The response body is not read, so the list request goes out whatever the save returned.
      Map<String, Object> param = new HashMap<String, Object>();
      param.put("page", 0);
      param.put("size", 10000);
      param.put("theYear", theYear);
      param.put("theMonth", theMonth);
      param.put("type", type);
      param.put("bmid", parentActivity.deptId);
      param.put("keyWord", keyWord);
      param.put("hrpId", LoginMessage.getUserId());
      param.put("hrpPwd", LoginMessage.getUserPwd());
      param.put("hrpUnitId", LoginMessage.getUserUnitId());
      param.put("authDate", getDate());
      param.put("orgNo", LoginMessage.getOrgNo());

      JsonObjectPostRequest request = new JsonObjectPostRequest(
          AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, param,
          new getPersonsResponseListener());
      Netroid.addRequest(request);
    }

    @Override
    public void onError(NetroidError error) {
      // The base class handles the error first, then the list is still requested so the page does
      // not stay empty after a failed save.
      super.onError(error);
      Map<String, Object> param = new HashMap<String, Object>();
      param.put("page", 0);
      param.put("size", 10000);
      param.put("theYear", theYear);
      param.put("theMonth", theMonth);
      param.put("type", type);
      param.put("bmid", parentActivity.deptId);
      param.put("keyWord", keyWord);
      param.put("hrpId", LoginMessage.getUserId());
      param.put("hrpPwd", LoginMessage.getUserPwd());
      param.put("hrpUnitId", LoginMessage.getUserUnitId());
      param.put("authDate", getDate());
      param.put("orgNo", LoginMessage.getOrgNo());

      JsonObjectPostRequest request = new JsonObjectPostRequest(
          AppConfig.NetWork.URI_GET_PERFORMANCE_PERSON_LIST, param,
          new getPersonsResponseListener());
      Netroid.addRequest(request);

    }
  }

}
