/*
 * Shows the signed-in employee's approval documents in a pull-to-refresh list with two tabs:
 * requests the user submitted, and items the user approves. onRefresh and onLoadMore build a POST
 * parameter map and pick an endpoint from the current category and from whether the login
 * organisation number is "11". They then hand a JsonObjectPostRequest to Netroid, and one of two
 * response listeners parses the reply's "rows" array into Approval objects and fills the matching
 * adapter. A Boolean cookie tells a first page from a further one. The shared fields
 * mStart/mLimit, mCondition and the pending filter strings mStatus/mType tie the tabs, the filter
 * popup and paging together. initDate and initChooseWindow must run before initView, because
 * initView reads startTime and the popup's radio groups.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Approval;
import com.sydanix.mobileoffice.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that drives the list and is its own XListView listener, so pulling down calls onRefresh
 * and pulling up calls onLoadMore.
 */
public class ApprovalActivity extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Category values kept in mContentType and mCondition.category. onRefresh, onLoadMore and the
     * listeners only act on CATEGORY_MY_APPLY and CATEGORY_MY_APPROVE. With either of the other
     * two values no request is sent and the list stays as it is.
     */
    public static final int CATEGORY_MY_APPLY = 0;
    public static final int CATEGORY_MY_APPROVE = 1;
    public static final int CATEGORY_MY_BROWSE = 2;
    public static final int CATEGORY_MY_HISTORY = 3;

    // 分类
    public static final int CON_STATUS = 0, CON_TYPE = 1;
    /**
     * Tab currently chosen. It is written by the two tab listeners, by the tips extra in initView
     * and by an approve refresh that finds rows without a check result.
     */
    private int mContentType = CATEGORY_MY_APPLY;

    /**
     * Avatar options: the default head image is shown for an empty or failed URI, images are
     * cached on disk, and CircleDisplayer draws them round.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;
    /**
     * Last request started by onRefresh or onLoadMore, kept so the next onRefresh can cancel it.
     * The two requests sent by loadDefaultData are never stored here.
     */
    private Request mRequest;
    /**
     * Filter actually sent to the server. Popup choices reach it only on commit, reset,
     * reloadCategory or the seeding at the end of initView.
     */
    private Condition mCondition;

    private LoadingView mLoadingView;
    /**
     * Form picker opened by the new button, and opened at once when the activity starts with a
     * nonzero ymd extra.
     */
    private ChooseFormListDialog mChooseFormListDialog;

    private XListView mXListView;
    private RadioGroup mConRg;
    private ConStatusRadioGroup mStatusRg;
    private ConTypeRadioGroup mTypeRg;
    private RadioButton mStatusRb, mTypeRb;
    private ImageButton mNewIb;
    private MyApplyAdapter mMyApplyAdapter;
    private MyApproveAdapter mMyApproveAdapter;
    private TextView tvTypeAndState, tvChoose;
    private RadioButton rbApply, rbApprove, rbLabelApply, rbLabelApprove;
    /**
     * Popup choices not yet committed, plus their display names for the summary label. All start
     * empty, and onRefresh shows the all-types text while both codes are empty.
     */
    private String mStatus = "", mType = "", mStatusText = "", mTypeText = "";
    /**
     * Full-screen popup holding the status and type radio groups, built in initChooseWindow before
     * initView uses it.
     */
    private PopupWindow chooseWindow;
    /**
     * Extra handed on to ChooseFormListDialog. When nonzero it also opens the picker as soon as
     * the views are set up.
     */
    private long ymd;
    /**
     * Extra that, when above zero, makes the screen start on the approve tab.
     */
    private int tips;
    /**
     * Working calendar and its fields, set by initDate to the date two months before now.
     */
    private Calendar calendar;
    private int year, month, day;
    /**
     * Lower time bound sent as startTime by every organisation-"11" request, built once in
     * initDate and never updated while the activity lives.
     */
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approval);
        setLeftTitle(R.string.title_approval);
        // This literal replaces the resource title set on the line above.
        setLeftTitle("我的申请");

        ymd = getIntent().getLongExtra("ymd", 0);
        tips = getIntent().getIntExtra("tips", 0);
        initDate();
        initChooseWindow();
        initView();
    }

    /**
     * Calendar.add moves back two months and rolls the year when needed, so month index 1 becomes
     * index 11 of the previous year. A day beyond the target month's length is clamped to its last
     * day, so the 31st becomes the 30th in a 30-day month.
     */
    private void initDate() {
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -2);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The month is zero-padded by getMonth but the day is not. Month index 0 and day 7
        // therefore give "<year>-01-7 00:00:00".
        startTime = year + "-" + getMonth(month) + "-" + day
                + " 00:00:00";
    }

    /**
     * Turns Calendar's zero-based month into a one-based two-digit string. Index 0 to 8 gives "01"
     * to "09"; index 9 to 11 gives "10" to "12".
     */
    private String getMonth(int month) {
        if (month < 9) {
            return "0" + (month + 1);
        } else {
            return (month + 1) + "";
        }
    }

    /**
     * Wires the list and its empty view, row clicks, the tab and filter controls, then starts the
     * first load. It configures mStatusRg, which initChooseWindow creates, so it must run after
     * that method.
     */
    private void initView() {
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_mine_head).showImageOnFail(R.mipmap.ic_mine_head)
                .cacheOnDisk(true).displayer(new CircleDisplayer()).build();
        mImageLoader = ImageLoader.getInstance();
        mCondition = new Condition();
        // ymd is passed into the picker as well, so the picker has the same value the activity
        // received.
        mChooseFormListDialog = new ChooseFormListDialog(this, ymd);
        mXListView = (XListView) findViewById(android.R.id.list);
        mXListView.setXListViewListener(this);
        // Both pull directions start enabled; each response later turns pull-up off when a page
        // comes back shorter than mLimit.
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);

        // The loading view is the list's empty view. It shows the loading, empty or failed state
        // whenever the adapter has no rows, and tapping it in the failed state retries through
        // onRefresh.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mXListView.setEmptyView(mLoadingView);
        // Both adapters live for the whole activity. Which one the list shows is switched in the
        // response listeners' onPreExecute, and only on a refresh.
        mMyApplyAdapter = new MyApplyAdapter(this);
        mMyApproveAdapter = new MyApproveAdapter(this);
        mXListView.setAdapter(mMyApplyAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list wraps its adapter together with its header and footer views, so the
                // real adapter is unwrapped to tell which tab the tapped row belongs to.
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent
                        .getAdapter();
                BaseAdapter realAdapter = (BaseAdapter) adapter.getWrappedAdapter();
                if (realAdapter instanceof MyApplyAdapter) {
                    // getView stores each row's Approval as the row view's tag, so the clicked
                    // view carries its own item.
                    Approval approval = (Approval) view.getTag();
                    // Status 0 or 4 opens ApplyInputLoadDraftWithdrawActivity and status 5 opens
                    // ApplyInputReturnAlterActivity, each with only the title and operation id.
                    // The early returns keep these rows from also reaching the general case below.
                    if (approval.getStatus() == 0 || approval.getStatus() == 4) {
                        Intent input = new Intent(ApprovalActivity.this,
                                ApplyInputLoadDraftWithdrawActivity.class);
                        input.putExtra("title", approval.getTitle());
                        input.putExtra("detail_id", approval.getOpId());
                        startActivity(input);
                        return;
                    }
                    if (approval.getStatus() == 5) {
                        Intent input = new Intent(ApprovalActivity.this,
                                ApplyInputReturnAlterActivity.class);
                        input.putExtra("title", approval.getTitle());
                        input.putExtra("detail_id", approval.getOpId());
                        startActivity(input);
                        return;
                    }
                    // Every other status opens ApplyInputLoadSubmitedActivity. It also passes the
                    // employee guid, execution id, form URL, task id and status that the submitted
                    // form needs.
                    Intent input = new Intent(ApprovalActivity.this,
                            ApplyInputLoadSubmitedActivity.class);
                    input.putExtra("title", approval.getTitle());
                    input.putExtra("detail_id", approval.getOpId());
                    input.putExtra("empGuid", approval.getEmpGuid());
                    input.putExtra("executionId", approval.getExecutionId());
                    input.putExtra("formUrl", approval.getFormUrl());
                    input.putExtra("taskId", approval.getTaskId());
                    input.putExtra("status", approval.getStatus());
                    startActivity(input);
                } else if (realAdapter instanceof MyApproveAdapter) {
                    Approval approval = (Approval) view.getTag();
                    // A null check result marks an approve-list row with no result yet, which
                    // opens ApprovalInputLoadActivity. Any result opens ApprovalInputCatActivity,
                    // which additionally gets the status.
                    if (approval.getCheckResult() == null) {
                        // 待审批
                        Intent input = new Intent(ApprovalActivity.this,
                                ApprovalInputLoadActivity.class);
                        input.putExtra("title", approval.getTitle());
                        input.putExtra("detail_id", approval.getOpId());
                        input.putExtra("empGuid", approval.getEmpGuid());
                        input.putExtra("executionId", approval.getExecutionId());
                        input.putExtra("formUrl", approval.getFormUrl());
                        input.putExtra("taskId", approval.getTaskId());
                        startActivity(input);
                    } else {
                        // 已审批
                        Intent input = new Intent(ApprovalActivity.this,
                                ApprovalInputCatActivity.class);
                        input.putExtra("title", approval.getTitle());
                        input.putExtra("detail_id", approval.getOpId());
                        input.putExtra("status", approval.getStatus());
                        input.putExtra("empGuid", approval.getEmpGuid());
                        input.putExtra("executionId", approval.getExecutionId());
                        input.putExtra("formUrl", approval.getFormUrl());
                        input.putExtra("taskId", approval.getTaskId());
                        startActivity(input);
                    }
                }
            }
        });
        // Switches the popup between the status group and the type group according to which toggle
        // button is checked.
        mConRg = (RadioGroup) findViewById(R.id.con_rg);
        // The first button is checked before the listener below is attached, so that initial check
        // does not toggle the groups.
        initRadioGroupView(mConRg);
        mConRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each toggle button's layout tag holds CON_STATUS or CON_TYPE as text; a missing
                // or non-numeric tag would throw here.
                int tag = Integer.parseInt(ApprovalActivity.this
                        .findViewById(checkedId).getTag().toString());
                if (tag == CON_STATUS) {
                    mStatusRg.setVisibility(View.VISIBLE);
                    mTypeRg.setVisibility(View.GONE);
                } else {
                    mStatusRg.setVisibility(View.GONE);
                    mTypeRg.setVisibility(View.VISIBLE);
                }
            }
        });
        mStatusRb = (RadioButton) findViewById(R.id.status_rb);
        mTypeRb = (RadioButton) findViewById(R.id.type_rb);
        rbApply = (RadioButton) findViewById(R.id.rb_approval_apply);
        rbApprove = (RadioButton) findViewById(R.id.rb_approval_approve);
        rbLabelApply = (RadioButton) findViewById(R.id.rb_approval_label_apply);
        rbLabelApprove = (RadioButton) findViewById(R.id.rb_approval_label_approve);
        // Selecting the apply tab also checks its label button, bolds the active tab and reloads
        // with cleared filters. The unchecked callback is ignored, since the newly checked
        // button's listener handles the switch.
        rbApply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rbLabelApply.setChecked(true);
                    rbApply.setTypeface(Typeface.DEFAULT_BOLD);
                    rbApprove.setTypeface(Typeface.DEFAULT);
                    mContentType = CATEGORY_MY_APPLY;
                    setLeftTitle(getString(R.string.my_apply));
                    reloadCategory(mContentType);
                }
            }
        });
        // Mirror of the apply listener for the approve tab: label check, bold text, title,
        // category, then reloadCategory clears the filters and fetches.
        rbApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rbLabelApprove.setChecked(true);
                    rbApply.setTypeface(Typeface.DEFAULT);
                    rbApprove.setTypeface(Typeface.DEFAULT_BOLD);
                    mContentType = CATEGORY_MY_APPROVE;
                    setLeftTitle(getString(R.string.my_approval));
                    reloadCategory(mContentType);
                }
            }
        });
        // Title-bar back returns RESULT_OK and closes, the same as the hardware back handled in
        // onKeyDown.
        setOnBackClickListener(new BaseActivity.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        mNewIb = (ImageButton) findViewById(R.id.new_ib);
        mNewIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mChooseFormListDialog.show();
            }
        });
        tvTypeAndState = (TextView) findViewById(R.id.tv_approval_type_and_state);
        tvChoose = (TextView) findViewById(R.id.tv_approval_choose);
        // Shows the filter popup at the top of the ll_approval container, dismissing it first if
        // it is already open.
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseWindow.isShowing()) {
                    chooseWindow.dismiss();
                }
                chooseWindow.showAtLocation(
                        (View) ApprovalActivity.this.findViewById(R.id.ll_approval),
                        Gravity.TOP, 0, 0);
            }
        });
        // A nonzero ymd goes straight to the form picker without waiting for a tap on the new
        // button.
        if (ymd != 0) {
            mChooseFormListDialog.show();
        }
        // With tips above zero the screen starts on the approve tab. Checking rbApprove fires its
        // listener, which calls reloadCategory and so sends a request before the load below.
        if (tips > 0) {
            setLeftTitle("我的审批");
            mContentType = CATEGORY_MY_APPROVE;
            rbApprove.setChecked(true);
        }
        // Seeds the committed filter for the starting tab with the empty status and type, the same
        // reset reloadCategory does, and labels both toggle buttons.
        mStatusRg.changeCategory(mContentType);
        mCondition.category = mContentType;
        mCondition.status = mStatus;
        mCondition.type = mType;
        mStatusRb.setText(R.string.con_status);
        mTypeRb.setText(R.string.con_type);
        // For organisation number "11", loadDefaultData fetches both lists at once; otherwise only
        // the current tab is refreshed. onResume then calls onRefresh again after this.
        if ("11".equals(LoginMessage.getOrgNo())) {
            loadDefaultData();
        } else {
            onRefresh();
        }
    }

    /**
     * Inflates the filter popup and stores its two radio groups in mStatusRg and mTypeRg. Choices
     * made in them only update mStatus, mType and their names until the commit button copies them
     * into mCondition.
     */
    private void initChooseWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_approval_choose,
                null);
        TextView reset = (TextView) view
                .findViewById(R.id.tv_pop_approval_choose_reset);
        TextView commit = (TextView) view
                .findViewById(R.id.tv_pop_approval_choose_commit);
        View child = view.findViewById(R.id.view_pop_approval_choose);
        // Touching the overlay area closes the popup. Returning false lets the touch go on to
        // other handlers.
        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                chooseWindow.dismiss();
                return false;
            }
        });
        // Reset drops both pending choices through reloadCategory and refetches the current tab
        // from row 0.
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseWindow.dismiss();
                reloadCategory(mContentType);
            }
        });
        // Commit makes the pending choices active and empties the visible category's adapter, so
        // old rows vanish while loading. It then refetches from the first page.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWindow.dismiss();
                mCondition.status = mStatus;
                mCondition.type = mType;
                if (mCondition.category == CATEGORY_MY_APPLY) {
                    // The adapter is told its data is invalid before the backing list is cleared
                    // and told it changed afterwards. Every update in this class uses this order.
                    mMyApplyAdapter.notifyDataSetInvalidated();
                    mMyApplyAdapter.getItems().clear();
                    mMyApplyAdapter.notifyDataSetChanged();
                } else if (mCondition.category == CATEGORY_MY_APPROVE) {
                    mMyApproveAdapter.notifyDataSetInvalidated();
                    mMyApproveAdapter.getItems().clear();
                    mMyApproveAdapter.notifyDataSetChanged();
                }
                onRefresh();
            }
        });
        mStatusRg = (ConStatusRadioGroup) view.findViewById(R.id.status_rg);
        mStatusRg
                .setOnConItemChooseListener(new ConStatusRadioGroup.OnConItemChooseListener() {
                    // Only records the chosen status code and its name; nothing is fetched until
                    // commit.
                    @Override
                    public void onChoose(ConStatusRadioGroup.StatusItem con) {
                        mStatus = con.getStatus();
                        mStatusText = con.getName();
                    }
                });
        mTypeRg = (ConTypeRadioGroup) view.findViewById(R.id.type_rg);
        mTypeRg.setOnConItemChooseListener(new ConTypeRadioGroup.OnConItemChooseListener() {
            @Override
            public void onChoose(ConTypeRadioGroup.TypeItem con) {
                // Only records the chosen type code and its name, used by the next commit and by
                // the summary label.
                mType = con.getCode();
                mTypeText = con.getName();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full-screen in both directions and focusable, so it covers the activity and receives key
        // input while shown.
        chooseWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        chooseWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Switches to the given category with no filter. It clears the pending codes, rebuilds the
     * status choices for that category and the type choices, copies the empty codes into
     * mCondition, resets the toggle labels and refetches. mStatusText and mTypeText keep their old
     * names, but onRefresh shows the all-types text because both codes are empty.
     */
    private void reloadCategory(int category) {
        mStatus = "";
        mType = "";
        mStatusRg.changeCategory(category);
        mTypeRg.changeCategory();
        mCondition.category = category;
        mCondition.status = mStatus;
        mCondition.type = mType;
        mStatusRb.setText(R.string.con_status);
        mTypeRb.setText(R.string.con_type);
        onRefresh();
    }

    /**
     * Checks the first child only if it is a RadioButton, and gives every RadioButton child a
     * click listener with an empty body. Children of other view types are left untouched.
     */
    private void initRadioGroupView(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (i == 0) {
                    ((RadioButton) child).setChecked(true);
                }
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The summary text follows the pending codes, not mCondition. Names picked in the popup
        // show here even before commit.
        if (("".equals(mStatus)) && ("".equals(mType))) {
            tvTypeAndState.setText("全部类型及状态");
        } else {
            tvTypeAndState.setText("状态:" + mStatusText + "　类型：" + mTypeText);
        }
        // Cancels the previous list request so its late reply cannot overwrite the page requested
        // now.
        if (mRequest != null) {
            mRequest.cancel();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        mStart = 0;
        // Organisation "11" asks for up to 10000 rows in one page. Other organisations keep
        // whatever value mLimit already has.
        if ("11".equals(LoginMessage.getOrgNo())) {
            mLimit = 10000;
        }
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
        // type and status come from mCondition, the committed filter, not from the popup's pending
        // choices.
        params.put("type", mCondition.type);
        params.put("status", mCondition.status);
        // The "11" branch adds the employee's name, sex, phone, department and job number plus a
        // fixed skey, and posts to the ..._LIST_1 endpoints with startTime as the lower bound.
        // Only the approve endpoint also gets personFlag "0".
        if ("11".equals(LoginMessage.getOrgNo())) {
            params.put("name", UserInfo.getUserInfo().getEmployee().getName());
            // Sex is sent as the text 男 when getSex returns 1 and as 女 for any other value.
            params.put("sex", (UserInfo.getUserInfo().getEmployee().getSex() == 1) ? "男" : "女");
            params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
            params.put("dept", UserInfo.getUserInfo().getEmployee()
                    .getDeptName());
            params.put("jobNum", UserInfo.getUserInfo().getEmployee()
                    .getJobNum());
            params.put("skey", "SKEY_PLACEHOLDER");
            params.put("orgId", UserInfo.getOrgId());
            params.put("employeeId", UserInfo.getEmployeeId());
            if (mCondition.category == CATEGORY_MY_APPLY) {
                params.put("startTime", startTime);
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_GET_OA_DOC_APPLY_LIST_1, params,
                        new FetchMyApplyResponseListener(true));
                Netroid.addRequest(mRequest);
            } else if (mCondition.category == CATEGORY_MY_APPROVE) {
                params.put("personFlag", "0");
                params.put("startTime", startTime);
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_GET_OA_DOC_APPROVE_LIST_1,
                        params, new FetchMyApproveResponseListener(true));
                Netroid.addRequest(mRequest);
            }
        } else {
            params.put("orgId", UserInfo.getOrgId());
            params.put("employeeId", UserInfo.getEmployeeId());
            if (mCondition.category == CATEGORY_MY_APPLY) {
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_FETCH_MY_APPLY, params,
                        new FetchMyApplyResponseListener(true));
                Netroid.addRequest(mRequest);
            } else if (mCondition.category == CATEGORY_MY_APPROVE) {
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_FETCH_MY_APPROVAL, params,
                        new FetchMyApproveResponseListener(true));
                Netroid.addRequest(mRequest);
            }
        }
    }

    @Override
    public void onLoadMore() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
        params.put("type", mCondition.type);
        params.put("status", mCondition.status);
        if ("11".equals(LoginMessage.getOrgNo())) {
            params.put("name", UserInfo.getUserInfo().getEmployee().getName());
            params.put("sex", (UserInfo.getUserInfo().getEmployee().getSex() == 1) ? "男" : "女");
            params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
            params.put("dept", UserInfo.getUserInfo().getEmployee()
                    .getDeptName());
            params.put("jobNum", UserInfo.getUserInfo().getEmployee()
                    .getJobNum());
            params.put("skey", "SKEY_PLACEHOLDER");
            params.put("orgId", UserInfo.getOrgId());
            params.put("employeeId", UserInfo.getEmployeeId());
            if (mCondition.category == CATEGORY_MY_APPLY) {
                params.put("startTime", startTime);
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_GET_OA_DOC_APPLY_LIST_1, params,
                        new FetchMyApplyResponseListener(false));
                Netroid.addRequest(mRequest);
            } else if (mCondition.category == CATEGORY_MY_APPROVE) {
                params.put("personFlag", "0");
                params.put("startTime", startTime);
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_GET_OA_DOC_APPROVE_LIST_1,
                        params, new FetchMyApproveResponseListener(false));
                Netroid.addRequest(mRequest);
            }
        } else {
            params.put("orgId", UserInfo.getOrgId());
            params.put("employeeId", UserInfo.getEmployeeId());
            if (mCondition.category == CATEGORY_MY_APPLY) {
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_FETCH_MY_APPLY, params,
                        new FetchMyApplyResponseListener(false));
                Netroid.addRequest(mRequest);
            } else if (mCondition.category == CATEGORY_MY_APPROVE) {
                mRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_FETCH_MY_APPROVAL, params,
                        new FetchMyApproveResponseListener(false));
                Netroid.addRequest(mRequest);
            }
        }
    }

    /**
     * Handles one reply for the user's own requests. The cookie passed by the caller is the
     * refresh flag.
     */
    private class FetchMyApplyResponseListener extends
            BasicResponseListener<JSONObject> {

        /**
         * Field initialisers run after super(cookie) returns, so getCookie already holds the
         * Boolean here. A null cookie counts as load-more.
         */
        boolean mIsRefresh = getCookie() == null ? false : (Boolean) getCookie();

        private FetchMyApplyResponseListener(Object cookie) {
            super(cookie);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Every request shows the loading state. Only a refresh attaches this tab's adapter,
            // which is how switching tabs changes the visible list.
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            if (mIsRefresh) {
                mXListView.setAdapter(mMyApplyAdapter);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A timeout asks the user to check the network; a server error or any other error
            // shows the generic failure text. The empty view then switches to its failed state,
            // where a tap retries.
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ApprovalActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ApprovalActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ApprovalActivity.this, R.string.warn_request_fail);
            }
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

        @Override
        public void onFinish() {
            // Ends both the pull-down and pull-up animations.
            mXListView.stopAll();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A reply without a rows array throws JSONException, which the catch below turns
                // into the failed state.
                JSONArray data = response.getJSONArray("rows");

                int totalRecord = data.length();
                if (totalRecord > 0) {
                    if (mIsRefresh) {

                        // A page shorter than mLimit is taken as the last one. With limit 10000, a
                        // reply of 37 rows disables pull-up and sets mStart to 37, so a later
                        // load-more would start at row 37.
                        if (totalRecord < mLimit) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }
                        mStart = totalRecord;

                        List<Approval> list = new ArrayList<Approval>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject approvalJO = data.getJSONObject(i);
                            // Each field is optional, and a missing key becomes null. A key that
                            // is present with an unconvertible value still throws and fails the
                            // whole page.
                            String opId = approvalJO.has("opId") ? approvalJO
                                    .getString("opId") : null;
                            String title = approvalJO.has("title") ? approvalJO
                                    .getString("title") : null;
                            String proposer = approvalJO.has("proposer") ? approvalJO
                                    .getString("proposer") : null;
                            String proposerIconUrl = approvalJO
                                    .has("proposerIconUrl") ? approvalJO
                                    .getString("proposerIconUrl") : null;
                            String executionId = approvalJO
                                    .has("executionId") ? approvalJO
                                    .getString("executionId") : null;
                            String formUrl = approvalJO.has("formUrl") ? approvalJO
                                    .getString("formUrl") : null;
                            String taskId = approvalJO.has("taskId") ? approvalJO
                                    .getString("taskId") : null;
                            String employeeId = approvalJO.has("emp_guid") ? approvalJO
                                    .getString("emp_guid") : null;
                            // createTime is read as a long and formatted later by DateUtil in the
                            // adapter.
                            Long createTime = approvalJO.has("createTime") ? approvalJO
                                    .getLong("createTime") : null;
                            Integer status = approvalJO.has("status") ? approvalJO
                                    .getInt("status") : null;
                            Integer checkResult = null;
                            // checkResult stays null when the key is absent, JSON null or an empty
                            // string. Otherwise it must read as an int, or the page fails.
                            if (approvalJO.has("checkResult")) {
                                if (!approvalJO.isNull("checkResult") && !"".equals(approvalJO.getString("checkResult"))) {
                                    checkResult = approvalJO.getInt("checkResult");
                                } else {
                                    checkResult = null;
                                }
                            }
                            Approval approval = new Approval();
                            approval.setOpId(opId);
                            approval.setTitle(title);
                            approval.setProposer(proposer);
                            approval.setProposerIconUrl(proposerIconUrl);
                            approval.setExecutionId(executionId);
                            approval.setFormUrl(formUrl);
                            approval.setTaskId(taskId);
                            approval.setCreateTime(createTime);
                            approval.setStatus(status);
                            approval.setCheckResult(checkResult);
                            approval.setEmpGuid(employeeId);
                            list.add(approval);
                        }
                        logger.debug("===" + list.size());
                        if (list.size() == 0) {
                            mLoadingView
                                    .setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                        // A refresh replaces the adapter's backing list in place with the rows
                        // just parsed.
                        mMyApplyAdapter.notifyDataSetInvalidated();
                        mMyApplyAdapter.getItems().clear();
                        mMyApplyAdapter.getItems().addAll(list);
                        mMyApplyAdapter.notifyDataSetChanged();
                    } else {
                        // Load-more advances the offset by the rows received: mStart 37 plus 20
                        // new rows gives 57. The same shorter-than-limit test decides whether
                        // pull-up stays on.
                        mStart += data.length();
                        if (totalRecord < mLimit) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }

                        List<Approval> list = new ArrayList<Approval>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject approvalJO = data.getJSONObject(i);
                            String opId = approvalJO.has("opId") ? approvalJO
                                    .getString("opId") : null;
                            String title = approvalJO.has("title") ? approvalJO
                                    .getString("title") : null;
                            String proposer = approvalJO.has("proposer") ? approvalJO
                                    .getString("proposer") : null;
                            String proposerIconUrl = approvalJO
                                    .has("proposerIconUrl") ? approvalJO
                                    .getString("proposerIconUrl") : null;
                            String executionId = approvalJO
                                    .has("executionId") ? approvalJO
                                    .getString("executionId") : null;
                            String formUrl = approvalJO.has("formUrl") ? approvalJO
                                    .getString("formUrl") : null;
                            String taskId = approvalJO.has("taskId") ? approvalJO
                                    .getString("taskId") : null;
                            String employeeId = approvalJO.has("emp_guid") ? approvalJO
                                    .getString("emp_guid") : null;
                            Long createTime = approvalJO.has("createTime") ? approvalJO
                                    .getLong("createTime") : null;
                            Integer status = approvalJO.has("status") ? approvalJO
                                    .getInt("status") : null;
                            Integer checkResult = null;
                            if (approvalJO.has("checkResult")) {
                                if (!approvalJO.isNull("checkResult") && !"".equals(approvalJO.getString("checkResult"))) {
                                    checkResult = approvalJO.getInt("checkResult");
                                } else {
                                    checkResult = null;
                                }
                            }
                            Approval approval = new Approval();
                            approval.setOpId(opId);
                            approval.setTitle(title);
                            approval.setProposer(proposer);
                            approval.setProposerIconUrl(proposerIconUrl);
                            approval.setExecutionId(executionId);
                            approval.setFormUrl(formUrl);
                            approval.setTaskId(taskId);
                            approval.setCreateTime(createTime);
                            approval.setStatus(status);
                            approval.setCheckResult(checkResult);
                            approval.setEmpGuid(employeeId);
                            list.add(approval);
                        }
                        logger.debug("===" + list.size());
                        // Appends to the rows already shown; pages that overlap would show their
                        // rows twice.
                        mMyApplyAdapter.notifyDataSetInvalidated();
                        mMyApplyAdapter.getItems().addAll(list);
                        mMyApplyAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty refresh clears the list and shows the empty state. An empty
                    // load-more leaves the rows, mStart and the pull-up setting unchanged.
                    if (mIsRefresh) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        mMyApplyAdapter.notifyDataSetInvalidated();
                        mMyApplyAdapter.getItems().clear();
                        mMyApplyAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parsing failures switch the empty view to its failed state. Any rows still in
                // the adapter stay visible, because the exception comes before the clear.
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
            logger.debug("response==" + response.toString());
        }
    }

    /**
     * Same flow as the apply listener, for the approve list. On refresh it also cuts proposer
     * names at the first underscore, and if any row lacks a check result it moves the screen to
     * the approve tab.
     */
    private class FetchMyApproveResponseListener extends
            BasicResponseListener<JSONObject> {

        boolean mIsRefresh = getCookie() == null ? false : (Boolean) getCookie();

        private FetchMyApproveResponseListener(Object cookie) {
            super(cookie);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            if (mIsRefresh) {
                mXListView.setAdapter(mMyApproveAdapter);
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ApprovalActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ApprovalActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ApprovalActivity.this, R.string.warn_request_fail);
            }
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

        @Override
        public void onFinish() {
            mXListView.stopAll();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                JSONArray data = response.getJSONArray("rows");
                int totalRecord = data.length();
                if (totalRecord > 0) {
                    if (mIsRefresh) {
                        if (totalRecord < mLimit) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }
                        mStart = totalRecord;
                        // Becomes true once any row on this refresh page has a null check result.
                        boolean isRead = false;
                        List<Approval> list = new ArrayList<Approval>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject approvalJO = data.getJSONObject(i);
                            String opId = approvalJO.has("opId") ? approvalJO
                                    .getString("opId") : null;
                            String title = approvalJO.has("title") ? approvalJO
                                    .getString("title") : null;
                            String proposer = approvalJO.has("proposer") ? approvalJO
                                    .getString("proposer") : null;
                            // Keeps only the text before the first underscore, so "abc_def_1"
                            // becomes "abc". Names without an underscore pass through unchanged.
                            if (proposer != null && proposer.contains("_")) {
                                proposer = proposer.substring(0,
                                        proposer.indexOf("_"));
                            }
                            String proposerIconUrl = approvalJO
                                    .has("proposerIconUrl") ? approvalJO
                                    .getString("proposerIconUrl") : null;
                            String executionId = approvalJO
                                    .has("executionId") ? approvalJO
                                    .getString("executionId") : null;
                            String formUrl = approvalJO.has("formUrl") ? approvalJO
                                    .getString("formUrl") : null;
                            String taskId = approvalJO.has("taskId") ? approvalJO
                                    .getString("taskId") : null;
                            String employeeId = approvalJO.has("emp_guid") ? approvalJO
                                    .getString("emp_guid") : null;
                            Long createTime = approvalJO.has("createTime") ? approvalJO
                                    .getLong("createTime") : null;
                            Integer status = approvalJO.has("status") ? approvalJO
                                    .getInt("status") : null;
                            Integer checkResult = null;
                            if (approvalJO.has("checkResult")) {
                                if (!approvalJO.isNull("checkResult") && !"".equals(approvalJO.getString("checkResult"))) {
                                    checkResult = approvalJO.getInt("checkResult");
                                } else {
                                    checkResult = null;
                                }
                            }
                            if (checkResult == null) {
                                isRead = true;
                            }
                            Approval approval = new Approval();
                            approval.setOpId(opId);
                            approval.setTitle(title);
                            approval.setProposer(proposer);
                            approval.setProposerIconUrl(proposerIconUrl);
                            approval.setExecutionId(executionId);
                            approval.setFormUrl(formUrl);
                            approval.setTaskId(taskId);
                            approval.setCreateTime(createTime);
                            approval.setStatus(status);
                            approval.setCheckResult(checkResult);
                            approval.setEmpGuid(employeeId);
                            list.add(approval);
                        }
                        logger.debug("===" + list.size());
                        if (list.size() == 0) {
                            mLoadingView
                                    .setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        }
                        mMyApproveAdapter.notifyDataSetInvalidated();
                        mMyApproveAdapter.getItems().clear();
                        mMyApproveAdapter.getItems().addAll(list);
                        mMyApproveAdapter.notifyDataSetChanged();
                        // With such a row, the title, mContentType and the approve tab are set. If
                        // rbApprove was not yet checked, its listener calls reloadCategory, which
                        // clears the filters and requests this list again; if it was already
                        // checked, no listener fires.
                        if (isRead) {
                            setLeftTitle("我的审批");
                            mContentType = CATEGORY_MY_APPROVE;
                            rbApprove.setChecked(true);
                        }
                    } else {
                        // Load-more on this tab appends rows with proposer names as the server
                        // sent them, without the underscore cut done on refresh.
                        mStart += data.length();
                        if (totalRecord < mLimit) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }

                        List<Approval> list = new ArrayList<Approval>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject approvalJO = data.getJSONObject(i);
                            String opId = approvalJO.has("opId") ? approvalJO
                                    .getString("opId") : null;
                            String title = approvalJO.has("title") ? approvalJO
                                    .getString("title") : null;
                            String proposer = approvalJO.has("proposer") ? approvalJO
                                    .getString("proposer") : null;
                            String proposerIconUrl = approvalJO
                                    .has("proposerIconUrl") ? approvalJO
                                    .getString("proposerIconUrl") : null;
                            String executionId = approvalJO
                                    .has("executionId") ? approvalJO
                                    .getString("executionId") : null;
                            String formUrl = approvalJO.has("formUrl") ? approvalJO
                                    .getString("formUrl") : null;
                            String taskId = approvalJO.has("taskId") ? approvalJO
                                    .getString("taskId") : null;
                            String employeeId = approvalJO.has("emp_guid") ? approvalJO
                                    .getString("emp_guid") : null;
                            Long createTime = approvalJO.has("createTime") ? approvalJO
                                    .getLong("createTime") : null;
                            Integer status = approvalJO.has("status") ? approvalJO
                                    .getInt("status") : null;
                            Integer checkResult = null;
                            if (approvalJO.has("checkResult")) {
                                if (!approvalJO.isNull("checkResult") && !"".equals(approvalJO.getString("checkResult"))) {
                                    checkResult = approvalJO.getInt("checkResult");
                                } else {
                                    checkResult = null;
                                }
                            }
                            Approval approval = new Approval();
                            approval.setOpId(opId);
                            approval.setTitle(title);
                            approval.setProposer(proposer);
                            approval.setProposerIconUrl(proposerIconUrl);
                            approval.setExecutionId(executionId);
                            approval.setFormUrl(formUrl);
                            approval.setTaskId(taskId);
                            approval.setCreateTime(createTime);
                            approval.setStatus(status);
                            approval.setCheckResult(checkResult);
                            approval.setEmpGuid(employeeId);
                            list.add(approval);
                        }
                        logger.debug("===" + list.size());
                        mMyApproveAdapter.notifyDataSetInvalidated();
                        mMyApproveAdapter.getItems().addAll(list);
                        mMyApproveAdapter.notifyDataSetChanged();
                    }
                } else {
                    // As on the apply tab, an empty refresh clears the list and shows the empty
                    // state, and an empty load-more changes nothing.
                    if (mIsRefresh) {
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                        mMyApproveAdapter.notifyDataSetInvalidated();
                        mMyApproveAdapter.getItems().clear();
                        mMyApproveAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
            logger.debug("response==" + response.toString());
        }
    }

    /**
     * Committed filter read by every list request. category picks the endpoint and listener, while
     * status and type are sent as they are. initView and reloadCategory set them to empty strings
     * when nothing is chosen.
     */
    private class Condition {
        private int category = CATEGORY_MY_APPLY;
        private String status;
        private String type;

    }

    /**
     * Adapter for the user's own requests, over a mutable list that the listeners replace or
     * extend through getItems.
     */
    private class MyApplyAdapter extends BaseAdapter {

        private List<Approval> items;
        private LayoutInflater mLayoutInflater;

        public MyApplyAdapter(Context context) {
            this(context, new ArrayList<Approval>());
        }

        public MyApplyAdapter(Context context, List<Approval> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Returns the backing list itself, not a copy. Callers clear and fill it directly and must
         * call notifyDataSetChanged afterwards.
         */
        public List<Approval> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Approval getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates item_approval only when none is given. The child
            // views are looked up again on every call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_approval,
                        parent, false);
            }
            ImageView im = (ImageView) convertView.findViewById(R.id.icon_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView titleTv = (TextView) convertView
                    .findViewById(R.id.title_tv);
            TextView timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            TextView flowStatusTv = (TextView) convertView
                    .findViewById(R.id.flow_status_tv);
            TextView statusTv = (TextView) convertView
                    .findViewById(R.id.status_tv);
            Approval approval = getItem(position);
            // This tag is what onItemClick reads to choose and fill the detail screen.
            convertView.setTag(approval);
            titleTv.setText(approval.getTitle());
            nameTv.setText(approval.getProposer());
            // The proposer name is filled in but hidden on this tab; the approve adapter shows it.
            nameTv.setVisibility(View.GONE);
            // The flow text, the status text and the status colour all come from Approval's static
            // helpers, keyed by the row's status.
            flowStatusTv.setText(Approval.getFlowStatusDesc(
                    ApprovalActivity.this, approval.getStatus()));
            statusTv.setText(Approval.getStatusDesc(ApprovalActivity.this,
                    approval.getStatus()));
            statusTv.setTextColor(Approval.getStatusColor(ApprovalActivity.this,
                    approval.getStatus()));
            // Creation time is printed as yyyy-MM-dd HH:mm.
            timeTv.setText(DateUtil.getDateStr(approval.getCreateTime(),
                    "yyyy-MM-dd HH:mm"));
            // A null or empty avatar URL shows the default head image set in mDisplayImageOptions.
            mImageLoader.displayImage(approval.getProposerIconUrl(), im,
                    mDisplayImageOptions);
            return convertView;
        }
    }

    /**
     * Adapter for the approve tab. It handles its list like MyApplyAdapter but shows the proposer
     * name and picks the status text by check result.
     */
    private class MyApproveAdapter extends BaseAdapter {

        private List<Approval> items;
        private LayoutInflater mLayoutInflater;

        public MyApproveAdapter(Context context) {
            this(context, new ArrayList<Approval>());
        }

        public MyApproveAdapter(Context context, List<Approval> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        public List<Approval> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Approval getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_approval,
                        parent, false);
            }
            ImageView im = (ImageView) convertView.findViewById(R.id.icon_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView titleTv = (TextView) convertView
                    .findViewById(R.id.title_tv);
            TextView timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            Approval approval = getItem(position);
            convertView.setTag(approval);

            // The proposer name is followed by 的, so it reads as possessive before the title.
            nameTv.setText(approval.getProposer() + "的");
            titleTv.setText(approval.getTitle());
            TextView statusTv = (TextView) convertView
                    .findViewById(R.id.status_tv);
            // A row with no check result shows the check-status text and colour for null. A row
            // with a result shows the document status text and colour instead.
            if (approval.getCheckResult() == null) {
                statusTv.setText(Approval.getCheckStatusDesc(
                        ApprovalActivity.this, approval.getCheckResult()));
                statusTv.setTextColor(Approval.getCheckStatusColor(
                        ApprovalActivity.this, approval.getCheckResult()));
            } else {
                statusTv.setText(Approval.getStatusDesc(ApprovalActivity.this,
                        approval.getStatus()));
                statusTv.setTextColor(Approval.getStatusColor(
                        ApprovalActivity.this, approval.getStatus()));
            }

            timeTv.setText(DateUtil.getDateStr(approval.getCreateTime(),
                    "yyyy-MM-dd HH:mm"));
            mImageLoader.displayImage(approval.getProposerIconUrl(), im,
                    mDisplayImageOptions);
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches both lists at once for organisation "11", approve first and then apply, both sharing
     * one parameter map that carries personFlag and startTime. Each listener gets a true cookie,
     * so each replaces its own adapter's rows and sets mStart, and the approve reply may switch to
     * the approve tab. Neither request is kept in mRequest, so onRefresh cannot cancel them.
     */
    private void loadDefaultData() {
        tvTypeAndState.setText("全部类型及状态");
        // The label ends up in the status/type form built from mStatusText and mTypeText, which
        // are empty on first load.
        tvTypeAndState.setText("状态:" + mStatusText + "　类型：" + mTypeText);
        Map<String, Object> params = new HashMap<String, Object>();
        mStart = 0;
        // Paging restarts at row 0 with a 10000-row page, the same values onRefresh uses for this
        // organisation.
        mLimit = 10000;
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");
        params.put("type", mCondition.type);
        params.put("status", mCondition.status);
        params.put("name", UserInfo.getUserInfo().getEmployee().getName());
        params.put("sex", (UserInfo.getUserInfo().getEmployee().getSex() == 1) ? "男" : "女");
        params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
        params.put("dept", UserInfo.getUserInfo().getEmployee().getDeptName());
        params.put("jobNum", UserInfo.getUserInfo().getEmployee().getJobNum());
        params.put("skey", "SKEY_PLACEHOLDER");
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("personFlag", "0");
        params.put("startTime", startTime);
        JsonObjectPostRequest approveRequest = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_OA_DOC_APPROVE_LIST_1, params,
                new FetchMyApproveResponseListener(true));
        Netroid.addRequest(approveRequest);
        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_OA_DOC_APPLY_LIST_1, params,
                new FetchMyApplyResponseListener(true));
        Netroid.addRequest(request);
    }

}
