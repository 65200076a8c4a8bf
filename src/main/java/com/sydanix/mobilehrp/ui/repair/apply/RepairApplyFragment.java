/*
 * Shows a paged list of repair applications and lets the user filter it, create, edit, evaluate
 * and delete entries. onRefresh and onLoadMore post the filter fields and login details to the
 * list endpoint. getListResponseListener then fills applyList, fills the two filter spinners once,
 * and rebinds or notifies ApplyAdapter. A long press stores the row index in position and opens
 * the handle popup. The edit, evaluate and delete actions in that popup read the same position.
 * Screens started with request code 1 trigger a fresh onRefresh in onActivityResult when they
 * return result code 1.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.repair.RepairActivity;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.widget.ProgressDialog;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh and load-more listener of its XListView. onRefresh and onLoadMore
 * share the page, mode and filter fields, and the list response handler reads them back.
 */
public class RepairApplyFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Screen metrics read once in init. initMenu and initHandleWindow size both popups from them,
     * so init must run before those two methods.
     */
    private DisplayMetrics dm;
    private PopupWindow myMenu;
    private PopupWindow myHandle;
    private View applyView;
    private XListView mLv;
    private LoadingView mLoadingView;
    private ApplyAdapter applyAdapter;
    private ArrayList<Map<String, String>> applyList;
    private ArrayList<Map<String, String>> repairManList;
    private ArrayList<Map<String, String>> repairStateList;
    private LinearLayout llContent;
    private Spinner spPerson;
    private Spinner spState;
    private TextView tvHandleEdit;
    private TextView tvHandleEvaluate;
    private TextView tvHandleDelete;
    private ImageView imgvHandleLine1;
    private ImageView imgvHandleLine2;
    private EditText etStarttime;
    private EditText etEndtime;
    /**
     * Calendar shared between timeDialog and its picker listeners. Each dialog opening replaces it
     * with the current date, so picked values do not carry over between openings.
     */
    private Calendar c;
    private ProgressDialog progressDialog;
    private RepairActivity repairActivity;
    /**
     * Current display arrays of the date pickers. The dialog's OK button indexes them with the
     * picker values, so they must always match what the pickers show.
     */
    private String[] years;
    private String[] months;
    private String[] days;
    /**
     * Working date of the open dialog. month is zero-based like Calendar.MONTH, and day is
     * one-based, so the day picker index is day - 1.
     */
    private int year;
    private int month;
    private int day;
    private int maxDay;
    /**
     * Index into applyList of the last long-pressed row, already shifted down by one. The edit,
     * evaluate and delete actions and the delete response all read it.
     */
    private int position;
    private int menuWidth;
    private int handleWidth;
    /**
     * Padding of the delete button as inflated. It is reapplied after each background change so
     * the button keeps its original spacing.
     */
    private int topPadding;
    private int leftPadding;
    private int rightPadding;
    private int bottomPadding;
    /**
     * Stays true until init runs. It makes setup happen once, and setUserVisibleHint ignores calls
     * made before the views and repairActivity exist.
     */
    private Boolean isFirst = true;
    /**
     * Makes the filter spinners fill only from the first successful list response.
     */
    private Boolean isFirstShow = true;
    private String scanResult;
    /**
     * Search filters sent with every list request. An empty string is sent as is, and the spinner
     * listeners set repairMan and repairState.
     */
    private String zicmc = "";
    private String sendMan = "";
    private String timeBegin = "";
    private String timeEnd = "";
    private String codeBegin = "";
    private String codeEnd = "";
    private String repairMan = "";
    private String repairState = "";
    /**
     * "refresh" or "loadmore", set by the method that sent the last request. The response handler
     * uses it to decide whether to replace or extend applyList.
     */
    private String mode;
    /**
     * One-based page number. The request offset is (page - 1) * size, so page 3 with size 20 asks
     * for rows from offset 40.
     */
    private int page;
    private int size = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once and cached. A later onCreateView returns the same
        // view, so the listeners bound in init stay attached.
        if (applyView == null) {
            applyView = inflater.inflate(R.layout.repair_apply, (ViewGroup) getActivity().findViewById(R.id.vp_repair), false);
        }

        if (isFirst) {//生命周期只执行一次 用于初始化
            init();
            initMenu();
            initHandleWindow();
            // setUserVisibleHint returns early while isFirst is true, so a page that is already
            // visible gets its header button here instead.
            if (getUserVisibleHint()) {//显示当前页面
                showHeaderRight();
            }
        }


        // Runs on every view creation, not only the first, so the list reloads whenever the view
        // is recreated.
        onRefresh();

        return applyView;


    }

    /**
     * 可见、可点击
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // After setup, the header button follows visibility: it is registered when the page is
        // shown and removed when it is hidden.
        super.setUserVisibleHint(isVisibleToUser);

        if (isFirst) {
            return;
        }

        if (isVisibleToUser) {
            showHeaderRight();
        } else {
            closeHeaderRight();
        }
    }

    /**
     * Builds the list, its click handlers, the collapsible search panel and the date fields. It
     * clears isFirst first, so a second onCreateView skips it.
     */
    private void init() {
        isFirst = false;

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        applyList = new ArrayList<Map<String, String>>();
        repairManList = new ArrayList<Map<String, String>>();
        repairStateList = new ArrayList<Map<String, String>>();
        // This dialog is created but not started. Response handlers still call stopDialog on it
        // when the first onRefresh completes.
        progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
        progressDialog.setRoundDialog();

        //actvity
        repairActivity = (RepairActivity) getActivity();

        //ListView
        mLoadingView = (LoadingView) applyView.findViewById(android.R.id.empty);
        // Both the fail and the empty state retry by re-sending the first page with the current
        // filters.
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

        mLv = (XListView) applyView.findViewById(R.id.lv_repair_apply);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        // List positions are one ahead of applyList indexes, so position 1 maps to row 0. The
        // detail screen receives the stored repairGuid as a string.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairDetailActivity.class);
                intent.putExtra("repairGuid", String.valueOf(applyList.get(position - 1).get("repairGuid")));
                startActivity(intent);
            }
        });

        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The shifted index is stored on the fragment because the popup buttons act later,
                // after this callback has returned.
                RepairApplyFragment.this.position = position - 1;

                String isRepairState = String.valueOf(applyList.get(RepairApplyFragment.this.position).get("isApprove"));
                // Only approval states "0", "2", "10" and "14" open the popup. A long press in any
                // other state is still consumed by returning true, so no click follows.
                if (isRepairState.equals("0") || isRepairState.equals("2") || isRepairState.equals("10") || isRepairState.equals("14")) {
                    // State "0" offers edit and delete. The delete button then takes the
                    // bottom-rounded shape as the last item.
                    if (isRepairState.equals("0")) {
                        tvHandleEvaluate.setVisibility(View.GONE);
                        imgvHandleLine2.setVisibility(View.GONE);
                        // Setting a background can replace the view's padding, so the padding
                        // saved in initHandleWindow is put back right after.
                        tvHandleDelete.setBackgroundResource(R.drawable.shape_repair_apply_handle_window_bottom);
                        tvHandleDelete.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    } else if (isRepairState.equals("2")) {
                        tvHandleEdit.setVisibility(View.GONE);
                        tvHandleEvaluate.setVisibility(View.GONE);
                        imgvHandleLine1.setVisibility(View.GONE);
                        imgvHandleLine2.setVisibility(View.GONE);
                        tvHandleDelete.setBackgroundResource(R.drawable.shape_repair_apply_handle_window);
                        tvHandleDelete.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    } else if (isRepairState.equals("10") || isRepairState.equals("14")) {
                        tvHandleEdit.setVisibility(View.GONE);
                        tvHandleDelete.setVisibility(View.GONE);
                        imgvHandleLine1.setVisibility(View.GONE);
                        imgvHandleLine2.setVisibility(View.GONE);
                    }

                    //窗口
                    if (myHandle.isShowing()) {
                        myHandle.dismiss();
                    }
                    myHandle.showAtLocation((View) getActivity().findViewById(R.id.ll_repair), Gravity.CENTER, 0, 0);
                    // The activity window is dimmed while the popup is open, and the dismiss
                    // listener sets it back to full opacity.
                    backgroundAlpha(0.8f);
                }

                return true;
            }
        });


        LinearLayout llSearch = (LinearLayout) applyView.findViewById(R.id.ll_repair_apply_search);
        final LinearLayout llCondition = (LinearLayout) applyView.findViewById(R.id.ll_repair_apply_condition);
        LinearLayout llHeader = (LinearLayout) applyView.findViewById(R.id.ll_repair_apply_header);
        llContent = (LinearLayout) applyView.findViewById(R.id.ll_repair_apply_content);
        final ImageView imgvArrow = (ImageView) applyView.findViewById(R.id.imgv_repair_apply_arrow);
        final EditText etStartCode = (EditText) applyView.findViewById(R.id.et_repair_apply_startcode);
        final EditText etEndCode = (EditText) applyView.findViewById(R.id.et_repair_apply_endcode);
        final EditText etName = (EditText) applyView.findViewById(R.id.et_repair_apply_name);
        final EditText etSendMan = (EditText) applyView.findViewById(R.id.et_repair_apply_sendman);
        etStarttime = (EditText) applyView.findViewById(R.id.et_repair_apply_starttime);
        etEndtime = (EditText) applyView.findViewById(R.id.et_repair_apply_endtime);
        spPerson = (Spinner) applyView.findViewById(R.id.sp_repair_apply_person);
        spState = (Spinner) applyView.findViewById(R.id.sp_repair_apply_state);

        //搜索
        llSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap only expands the conditions. A tap while they are open reads every
                // text field into the filter fields and reloads from page 1.
                if (llCondition.getVisibility() == View.GONE) {
                    llCondition.setVisibility(View.VISIBLE);
                    imgvArrow.setVisibility(View.VISIBLE);
                } else {
                    codeBegin = String.valueOf(etStartCode.getText());
                    codeEnd = String.valueOf(etEndCode.getText());
                    zicmc = String.valueOf(etName.getText());
                    sendMan = String.valueOf(etSendMan.getText());
                    timeBegin = String.valueOf(etStarttime.getText());
                    timeEnd = String.valueOf(etEndtime.getText());
                    // A new started dialog is assigned to the field, so the list response handler
                    // stops this one.
                    progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
                    progressDialog.setRoundDialog();
                    progressDialog.startDialog();
                    onRefresh();
                }
            }
        });

        //展开
        llHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llCondition.getVisibility() == View.VISIBLE) {
                    llCondition.setVisibility(View.GONE);
                    imgvArrow.setVisibility(View.GONE);
                }
            }
        });

        // Any touch on the content area hides the soft keyboard of the focused view. Returning
        // false lets the touch continue to the children, such as the list.
        llContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        //打开年月日选择对话框
        etStarttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog("start");
            }
        });
        etEndtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog("end");
            }
        });
    }

    /**
     * Builds the dropdown for the header button with three entries. Scanning uses request code 0,
     * and the two add forms use request code 1, which onActivityResult answers with a refresh.
     */
    private void initMenu() {
        View menu = getActivity().getLayoutInflater().inflate(R.layout.repair_apply_menu, null);
        LinearLayout llScan = (LinearLayout) menu.findViewById(R.id.ll_repair_apply_menu_scan);
        LinearLayout llGdzc = (LinearLayout) menu.findViewById(R.id.ll_repair_apply_menu_gdzc);
        LinearLayout llNonGdzc = (LinearLayout) menu.findViewById(R.id.ll_repair_apply_menu_non_gdzc);

        llScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                RepairApplyFragment.this.startActivityForResult(intent, 0);

                myMenu.dismiss();
            }
        });

        llGdzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairApplyAddGdzcActivity.class);
                intent.putExtra("type", "add");
                intent.putExtra("content", "");
                RepairApplyFragment.this.startActivityForResult(intent, 1);

                myMenu.dismiss();
            }
        });

        llNonGdzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairApplyAddNonGdzcActivity.class);
                intent.putExtra("type", "add");
                intent.putExtra("content", "");
                RepairApplyFragment.this.startActivityForResult(intent, 1);

                myMenu.dismiss();
            }
        });

        // The menu is five twelfths of the screen width, so a 1080-pixel-wide screen gives 450
        // pixels.
        menuWidth = dm.widthPixels * 5 / 12;
        myMenu = new PopupWindow(menu, menuWidth, LayoutParams.WRAP_CONTENT, true);
        // The popup gets a background drawable so that, as a focusable popup, it can be dismissed
        // by outside touches and the back key.
        myMenu.setBackgroundDrawable(new BitmapDrawable());
        myMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Builds the edit, evaluate and delete popup. Every action uses the row index stored by the
     * long press, and the dismiss listener resets the layout that the long press changed.
     */
    private void initHandleWindow() {
        View handleWindow = getActivity().getLayoutInflater().inflate(R.layout.repair_apply_handle_window, null);
        tvHandleEdit = (TextView) handleWindow.findViewById(R.id.tv_repair_apply_handle_window_edit);
        tvHandleEvaluate = (TextView) handleWindow.findViewById(R.id.tv_repair_apply_handle_window_evaluate);
        tvHandleDelete = (TextView) handleWindow.findViewById(R.id.tv_repair_apply_handle_window_delete);
        imgvHandleLine1 = (ImageView) handleWindow.findViewById(R.id.imgv_repair_apply_handle_line_1);
        imgvHandleLine2 = (ImageView) handleWindow.findViewById(R.id.imgv_repair_apply_handle_line_2);

        // Edit first asks the server for the record. editResponseListener then picks the edit form
        // from the reply.
        tvHandleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启progressDialog
                progressDialog = new ProgressDialog(getActivity(), R.string.loading_processing);
                progressDialog.setRoundDialog();
                progressDialog.startDialog();

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("isPhone", "1");
                params.put("repairGuid", String.valueOf(applyList.get(position).get("repairGuid")));
                //用户个人信息
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_LIST_EDIT, params, new editResponseListener());
                // 请求发起
                Netroid.addRequest(request);

                myHandle.dismiss();
            }
        });

        tvHandleEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myHandle.dismiss();

                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairApplyEvaluateActivity.class);
                intent.putExtra("repairGuid", String.valueOf(applyList.get(position).get("repairGuid")));
                RepairApplyFragment.this.startActivityForResult(intent, 1);

            }
        });

        tvHandleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete dismisses the popup before sending, and the row is removed from the list
                // only once the server confirms.
                myHandle.dismiss();

                //开启progressDialog
                progressDialog = new ProgressDialog(getActivity(), R.string.loading_processing);
                progressDialog.setRoundDialog();
                progressDialog.startDialog();

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("isPhone", "1");
                // The map value goes in unconverted here, while the edit request converts it with
                // String.valueOf.
                params.put("repairGuid", applyList.get(position).get("repairGuid"));
                //用户个人信息
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_LIST_DELETE, params, new deleteResponseListener());
                // 请求发起
                Netroid.addRequest(request);
            }
        });

        // Read before any long press changes the button, so these are the padding values from the
        // layout.
        topPadding = tvHandleDelete.getPaddingTop();
        bottomPadding = tvHandleDelete.getPaddingBottom();
        leftPadding = tvHandleDelete.getPaddingLeft();
        rightPadding = tvHandleDelete.getPaddingRight();


        // The handle popup is half the screen width, so 540 pixels on a 1080-pixel-wide screen.
        handleWidth = dm.widthPixels / 2;
        myHandle = new PopupWindow(handleWindow, handleWidth, LayoutParams.WRAP_CONTENT, true);
        myHandle.setBackgroundDrawable(new BitmapDrawable());
        // Every item and separator is made visible again and delete gets its bottom shape back, so
        // each long press starts from the full layout.
        myHandle.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                tvHandleEdit.setVisibility(View.VISIBLE);
                tvHandleEvaluate.setVisibility(View.VISIBLE);
                tvHandleDelete.setVisibility(View.VISIBLE);
                imgvHandleLine1.setVisibility(View.VISIBLE);
                imgvHandleLine2.setVisibility(View.VISIBLE);
                tvHandleDelete.setBackgroundResource(R.drawable.shape_repair_apply_handle_window_bottom);
                tvHandleDelete.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        });

    }

    /**
     * Shows year, month and day pickers starting at today. OK writes "yyyy-MM-dd" into the start
     * or end field chosen by type, and "清空" empties that field.
     */
    private void timeDialog(final String type) {
        View dateLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_repair_apply_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(dateLayout);
        if (type.equals("start")) {
            builder.setTitle("选择报修开始时间");
        } else {
            builder.setTitle("选择报修结束时间");
        }

        // get current day month year
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        final NumberPicker np_repair_apply_year = (NumberPicker) dateLayout.findViewById(R.id.np_repair_apply_year);
        // The years run from 50 before to 50 after the current year. Index 50 is therefore the
        // current year, and index 0 is year - 50.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_repair_apply_year.setDisplayedValues(years);
        np_repair_apply_year.setMinValue(0);
        np_repair_apply_year.setMaxValue(years.length - 1);
        np_repair_apply_year.setValue(50);
        //防止弹出键盘
        np_repair_apply_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_mon = (NumberPicker) dateLayout.findViewById(R.id.np_repair_apply_mon);
        months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        np_repair_apply_mon.setDisplayedValues(months);
        np_repair_apply_mon.setMinValue(0);
        np_repair_apply_mon.setMaxValue(months.length - 1);
        // Calendar.MONTH is zero-based, so it can be used directly as the index into months, where
        // index 0 is "01".
        np_repair_apply_mon.setValue(month);
        //防止弹出键盘
        np_repair_apply_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_apply_day = (NumberPicker) dateLayout.findViewById(R.id.np_repair_apply_day);
        // Day labels are zero-padded up to the current month's length, so a 30-day month gives
        // "01" to "30".
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_repair_apply_day.setDisplayedValues(days);
        np_repair_apply_day.setMinValue(0);
        np_repair_apply_day.setMaxValue(days.length - 1);
        np_repair_apply_day.setValue(day - 1);
        //防止弹出键盘
        np_repair_apply_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Recomputes the day list for the chosen year, which changes February's length between 28
        // and 29 days.
        np_repair_apply_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The day is set to 1 before changing year or month so the calendar cannot roll
                // into the next month. For example, with the day at 31, setting February would
                // otherwise roll into March, and getActualMaximum would return March's 31.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);

                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }

                // When the list grows, the longer array is set before the maximum is raised. When
                // it shrinks, the maximum is lowered before the shorter array is set. Either way
                // the picker's range never exceeds the displayed array. For example, going from 28
                // to 31 days sets the 31-entry array before the maximum becomes 30.
                if (days.length - 1 > np_repair_apply_day.getMaxValue()) {
                    np_repair_apply_day.setDisplayedValues(days);
                    np_repair_apply_day.setMaxValue(days.length - 1);
                } else {
                    np_repair_apply_day.setMaxValue(days.length - 1);
                    np_repair_apply_day.setDisplayedValues(days);
                }
                np_repair_apply_day.setMinValue(0);
                // The kept day is clamped to the new month length. Day 31 in a 30-day month
                // selects index 29, and day becomes 30.
                if (day > maxDay) {
                    np_repair_apply_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_repair_apply_day.setValue(day - 1);
                }
            }
        });

        // Same as the year listener, but driven by the month. The picker index is the zero-based
        // Calendar month.
        np_repair_apply_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);

                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }

                if (days.length - 1 > np_repair_apply_day.getMaxValue()) {
                    np_repair_apply_day.setDisplayedValues(days);
                    np_repair_apply_day.setMaxValue(days.length - 1);
                } else {
                    np_repair_apply_day.setMaxValue(days.length - 1);
                    np_repair_apply_day.setDisplayedValues(days);
                }
                np_repair_apply_day.setMinValue(0);
                if (day > maxDay) {
                    np_repair_apply_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_repair_apply_day.setValue(day - 1);
                }
            }
        });

        np_repair_apply_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Picker indexes are zero-based and days are one-based, so index 4 stores day 5.
                day = newVal + 1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The date is built from the displayed strings, so index 2 in months and index 6
                // in days give "…-03-07".
                String date = years[np_repair_apply_year.getValue()] + "-" + months[np_repair_apply_mon.getValue()]
                        + "-" + days[np_repair_apply_day.getValue()];
                if (type.equals("start")) {
                    etStarttime.setText(date);
                } else {
                    etEndtime.setText(date);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("start")) {
                    etStarttime.setText("");
                } else {
                    etEndtime.setText("");
                }
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Page 1 means offset 0 with a limit of size.
        page = 1;
        mode = "refresh";
        // A new list is made when the response arrives, so until then the adapter and applyList
        // still hold the same rows.

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isPhone", "1");
        // The two time filters go out under the beginWaixiuPrice and endWaixiuPrice keys.
        params.put("pageStart", ((page - 1) * size));
        params.put("pageLimit", size);
        params.put("beginCode", codeBegin);
        params.put("endCode", codeEnd);
        params.put("zicmc", zicmc);
        params.put("sendUser", sendMan);
        params.put("beginWaixiuPrice", timeBegin);
        params.put("endWaixiuPrice", timeEnd);
        params.put("repairUser", repairMan);
        params.put("isApprove", repairState);
        //用户个人信息
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_LIST, params, new getListResponseListener());
        // 请求发起
        Netroid.addRequest(request);
    }

    /**
     * Today's date in "yyyy-MM-dd" form, sent as authDate with every request.
     */
    private String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before sending. The handler steps it back only when the server
        // answers with success false.
        page = page + 1;
        mode = "loadmore";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isPhone", "1");
        params.put("pageStart", ((page - 1) * size));
        params.put("pageLimit", size);
        params.put("beginCode", codeBegin);
        params.put("endCode", codeEnd);
        params.put("zicmc", zicmc);
        params.put("sendUser", sendMan);
        params.put("beginWaixiuPrice", timeBegin);
        params.put("endWaixiuPrice", timeEnd);
        params.put("repairUser", repairMan);
        params.put("isApprove", repairState);
        //用户个人信息
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_LIST, params, new getListResponseListener());
        // 请求发起
        Netroid.addRequest(request);
    }

    /**
     * Handles both refresh and load-more responses, using mode. The pull indicators and the dialog
     * are stopped before parsing, so they end whatever the outcome.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            mLv.stopRefresh();
            mLv.stopLoadMore();
            progressDialog.stopDialog();

            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {

                    JSONObject data = response.getJSONObject("data");
                    int count = data.getJSONArray("listRepair").length();
                    if (mode.equals("refresh")) {
                        // On refresh the list is replaced. On load more the new rows are appended
                        // to the list the adapter already holds.
                        applyList = new ArrayList<Map<String, String>>();
                    }
                    // The empty state shows only when the page returned nothing and no earlier
                    // rows remain. An empty load-more page keeps the rows already shown.
                    if (count <= 0 && applyList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        // 空数据状态
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // A page shorter than size is treated as the last one. For example, 13
                        // rows with size 20 turns off load more.
                        if (count < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }

                        JSONArray listRepair = data.getJSONArray("listRepair");
                        for (int i = 0; i < listRepair.length(); i++) {
                            JSONObject apply = listRepair.getJSONObject(i);
                            String repairCode = apply.getString("repair_code");
                            String zicmc = apply.getString("zicmc");
                            String repairState = apply.getString("repair_state");
                            String repairGuid = apply.getString("repair_guid");
                            String isApprove = apply.getString("is_approve");
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("repairCode", repairCode);
                            maps.put("zicmc", zicmc);
                            maps.put("repairState", repairState);
                            maps.put("repairGuid", repairGuid);
                            maps.put("isApprove", isApprove);
                            applyList.add(maps);
                        }
                        // A refresh needs a new adapter because applyList was replaced. Load more
                        // only notifies, since the existing adapter holds the same list object.
                        if (mode.equals("refresh")) {
                            applyAdapter = new ApplyAdapter(applyList);
                            mLv.setAdapter(applyAdapter);
                        } else {
                            applyAdapter.notifyDataSetChanged();
                        }
                    }

                    // Spinners are filled only from the first successful response, so that
                    // response must contain repairUserList and stateMap. Later responses leave the
                    // spinners and their backing lists alone.
                    if (isFirstShow) {
                        JSONArray repairUserList = data.getJSONArray("repairUserList");
                        // Slot 0 holds a placeholder label, and spinner position k matches
                        // repairManList entry k - 1.
                        String[] repairManNames = new String[repairUserList.length() + 1];
                        repairManNames[0] = "维修人员";
                        for (int i = 0, k = 1; i < repairUserList.length(); i++, k++) {
                            JSONObject info = repairUserList.getJSONObject(i);
                            String truename = info.getString("truename");
                            String code = info.getString("user_guid");

                            repairManNames[k] = truename;
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("name", truename);
                            maps.put("code", code);
                            repairManList.add(maps);
                        }

                        ArrayAdapter<String> spaLeaderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_repair_apply_repair_person, repairManNames);
                        spaLeaderAdapter.setDropDownViewResource(R.layout.sp_repair_apply_repair_person);
                        spPerson.setAdapter(spaLeaderAdapter);
                        spPerson.setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // The placeholder selects no filter. Any other position stores
                                // that user's user_guid, which the next request uses.
                                if (position == 0) {
                                    repairMan = "";
                                } else {
                                    repairMan = String.valueOf(repairManList.get(position - 1).get("code"));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        JSONObject stateMap = data.getJSONObject("stateMap");
                        String[] stateNames = new String[stateMap.length() + 1];
                        stateNames[0] = "维修状态";
                        // The state codes are copied in the map's key iteration order. Spinner
                        // labels and repairStateList entries then follow that same order, so
                        // spinner position k matches entry k - 1.
                        String[] keys = new String[stateMap.length()];
                        Iterator<String> it = stateMap.keys();
                        int j = 0;
                        while (it.hasNext()) {
                            String key = String.valueOf(it.next());
                            keys[j] = key;
                            j++;
                        }
                        for (int i = 0, k = 1; i < stateMap.length(); i++, k++) {
                            String stateName = stateMap.getString(keys[i]);
                            String code = keys[i];

                            stateNames[k] = stateName;
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("name", stateName);
                            maps.put("code", code);
                            repairStateList.add(maps);
                        }

                        ArrayAdapter<String> spStateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_repair_apply_repair_state, stateNames);
                        spStateAdapter.setDropDownViewResource(R.layout.sp_repair_apply_repair_state);
                        spState.setAdapter(spStateAdapter);
                        spState.setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // As with the person spinner, position 0 clears the state filter
                                // and position k sends the code of entry k - 1.
                                if (position == 0) {
                                    repairState = "";
                                } else {
                                    repairState = String.valueOf(repairStateList.get(position - 1).get("code"));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                    // Set after any success, including an empty list, so the spinners are never
                    // filled twice.
                    isFirstShow = false;
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    // A rejected load-more request steps page back, so the next attempt asks for
                    // the same offset again.
                    if (mode.equals("loadmore")) {
                        page = page - 1;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                // 加载失败状态
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }

            mLv.stopRefresh();
            mLv.stopLoadMore();
            progressDialog.stopDialog();
            mLv.setVisibility(View.GONE);
            // 加载失败状态
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Request code 0 is the scanner. A scan result opens the scan-based add form under request
     * code 1. Request code 1 covers the add, edit and evaluate screens, and result code 1 from
     * them reloads page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
                    // Read only when the scanner returns RESULT_CODE_SCAN, so data is not read on
                    // other results.
                    scanResult = data.getStringExtra("result");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RepairApplyAddScanZcActivity.class);
                    intent.putExtra("result", scanResult);
                    RepairApplyFragment.this.startActivityForResult(intent, 1);
                }
                break;
            case 1:
                if (resultCode == 1) {
                    progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
                    progressDialog.setRoundDialog();
                    progressDialog.startDialog();
                    onRefresh();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Binds the row's code, name and state text. It keeps a reference to the list it was built
     * with, so changes to that list show after notifyDataSetChanged.
     */
    private class ApplyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Reassigned on every getView call, so it only holds the holder of the row being bound.
         */
        private ViewHolder holder = null;
        private ArrayList<Map<String, String>> list;

        public ApplyAdapter(ArrayList<Map<String, String>> list) {
            super();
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
            // Rows are inflated only when no recycled view is given. A recycled view brings its
            // holder in its tag, which avoids new findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                // 装载布局
                convertView = mInflater.inflate(R.layout.listitem_repair_apply,
                        null);
                holder.tvId = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_id);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_name);
                holder.tvState = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_state);

                // 保存holder
                convertView.setTag(holder);
            } else {
                // 读取holder
                holder = (ViewHolder) convertView.getTag();
            }

            // 获取数据并显示
            holder.tvId.setText(String.valueOf(list.get(position).get("repairCode")));
            holder.tvName.setText(String.valueOf(list.get(position).get("zicmc")));
            holder.tvState.setText(String.valueOf(list.get(position).get("repairState")));

            return convertView;
        }

        class ViewHolder {
            public TextView tvId;
            public TextView tvName;
            public TextView tvState;
        }
    }

    /**
     * Changes the alpha of the whole activity window. The popups call it with 0.8 when shown and
     * with 1 when dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Takes over the activity's header-right button with the menu icon. Pressing it reopens the
     * add menu below the button.
     */
    private void showHeaderRight() {
        repairActivity.setOnHeaderRightClickListener(R.mipmap.zcpd_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myMenu.isShowing()) {
                    myMenu.dismiss();
                }
                // The x offset is minus the menu width plus the button width, which lines up the
                // menu's right edge with the button's. A 450-pixel menu and a 120-pixel button
                // give an offset of -330.
                myMenu.showAsDropDown(getActivity().findViewById(R.id.header_right_ib), -menuWidth + getActivity()
                        .findViewById(R.id.header_right_ib).getWidth(), 0);
                backgroundAlpha(0.8f);
            }
        });
    }

    private void closeHeaderRight() {
        repairActivity.closeHeaderRightClickListener();
    }

    /**
     * The row at position is removed only when both success and data.flag are true. When flag is
     * false the server's message is shown instead.
     */
    private class deleteResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            progressDialog.stopDialog();
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");

                    if (flag) {
                        // position still holds the long-pressed row, provided the list has not
                        // been replaced by a refresh since.
                        applyList.remove(RepairApplyFragment.this.position);
                        applyAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }

            progressDialog.stopDialog();
        }
    }

    /**
     * Opens the edit form chosen by is_repairSelectDisabled: 1 opens the Gdzc form and 2 the
     * NonGdzc form, each with the whole data object as a JSON string. Any other value opens
     * nothing.
     */
    private class editResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            progressDialog.stopDialog();
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {

                    JSONObject data = response.getJSONObject("data");
                    int is_repairSelectDisabled = data.getInt("is_repairSelectDisabled");

                    if (is_repairSelectDisabled == 1) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), RepairApplyAddGdzcActivity.class);
                        intent.putExtra("type", "edit");
                        intent.putExtra("content", String.valueOf(data));
                        RepairApplyFragment.this.startActivityForResult(intent, 1);
                    } else if (is_repairSelectDisabled == 2) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), RepairApplyAddNonGdzcActivity.class);
                        intent.putExtra("type", "edit");
                        intent.putExtra("content", String.valueOf(data));
                        RepairApplyFragment.this.startActivityForResult(intent, 1);
                    }
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }

            progressDialog.stopDialog();
        }
    }

}
