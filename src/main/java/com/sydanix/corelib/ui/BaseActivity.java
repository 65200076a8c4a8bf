/*
 * Base activity that drives a shared header view, looked up by base_header, through setters that
 * show and fill its title, left title, subtitle, check counter, search box, corner image and
 * right-hand buttons. Some of those views are cached in fields. Most setters look up the header on
 * each call and do nothing if it is absent. setOnTitleClickListener, setOnAmountClickListener,
 * closeCorner and getMyTitle instead use cached fields, so the matching setter must have run
 * first. onStart wires the back button once through initHeader, and reInitHeader repeats that
 * after the content changes. The class also stores screen metrics, offers date strings and paging
 * defaults, and pins font scale to 1.
 */
package com.sydanix.corelib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sydanix.corelib.R;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends FragmentActivity {

    /**
     * Initial values of mLimit and mStart.
     */
    protected static final int DEFAULT_LIMIT = 20;
    protected static final int DEFAULT_START = 0;

    protected static final String PARAM_LIMIT = "limit";
    protected static final String PARAM_START = "start";
    protected static final String SEARCH = "search";

    /**
     * llTitleLeft is assigned only by setLeftTitle or setChooseTitle, so one of them must run
     * before this or setTitleClickable.
     */
    protected void setOnTitleClickListener(View.OnClickListener listener) {

        llTitleLeft.setOnClickListener(listener);
    }
    public void setTitleClickable(Boolean clickable){
        llTitleLeft.setClickable(clickable);
    }
    public void setOnHeaderRightClickListener(int resId, View.OnClickListener listener) {
        // Unlike the title setters, this does not check that base_header exists, so the layout
        // must contain it with header_right_ib.
        ImageButton headerRightIb = (ImageButton) findViewById(R.id.base_header).findViewById(R.id.header_right_ib);
        headerRightIb.setVisibility(View.VISIBLE);
        headerRightIb.setImageResource(resId);
        headerRightIb.setOnClickListener(listener);
    }
    public void setOnHeaderRightTextClickListener(int resId, View.OnClickListener listener) {
        Button headerRightBtn = (Button) findViewById(R.id.base_header).findViewById(R.id.header_right_btn);
        headerRightBtn.setVisibility(View.VISIBLE);
        headerRightBtn.setText(resId);
        headerRightBtn.setOnClickListener(listener);
    }
    /**
     * right=true pins the text to the parent's right edge with a distance_12dp right margin; the
     * view's layout params must be RelativeLayout params or the cast throws.
     */
    public void setOnHeaderRightTextClickListener(CharSequence title,Boolean right, View.OnClickListener listener) {
        TextView headerRightBtn = (TextView) findViewById(R.id.base_header).findViewById(R.id.tv_header_right);
        if(right){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerRightBtn.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0,0,getResources().getDimensionPixelOffset(R.dimen.distance_12dp),0);
            headerRightBtn.setLayoutParams(lp);
        }
        // String.equals matches only a String argument, so "删除" passed as a String turns
        // money_red; the same text as another CharSequence type gets color_title_header.
        if("删除".equals(title)){
            headerRightBtn.setTextColor(getResources().getColor(R.color.money_red));
        }else{
            headerRightBtn.setTextColor(getResources().getColor(R.color.color_title_header));
        }
        headerRightBtn.setVisibility(View.VISIBLE);
        headerRightBtn.setText(title);
        headerRightBtn.setOnClickListener(listener);
    }
    public void closeHeaderRightClickListener() {
        ((ImageButton) findViewById(R.id.base_header).findViewById(R.id.header_right_ib)).setVisibility(View.GONE);
    }
    /**
     * Hides both the Button and the TextView, so it undoes either overload of
     * setOnHeaderRightTextClickListener.
     */
    public void closeHeaderRightTextClickListener() {
        View view = findViewById(R.id.base_header);
        ((Button) view.findViewById(R.id.header_right_btn)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_header_right)).setVisibility(View.GONE);
    }
    /**
     * 左侧额外的Title
     * @param title
     */
    public void setLeftTitle(CharSequence title) {
        // Assigns llTitleLeft and titleLeftTv, which setOnTitleClickListener, setTitleClickable
        // and getMyTitle rely on.
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            llTitleLeft = (LinearLayout) headerView.findViewById(R.id.ll_header_title_left);
            if (llTitleLeft != null) {
                llTitleLeft.setVisibility(View.VISIBLE);
            }
            titleLeftTv = (TextView) headerView.findViewById(R.id.header_title_left_tv);
            titleLeftTv .setVisibility(View.VISIBLE);
            titleLeftTv.setText(title);
        }
    }
    public void setLeftTitle(int titleId) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            llTitleLeft = (LinearLayout) headerView.findViewById(R.id.ll_header_title_left);
            if (llTitleLeft != null) {
                llTitleLeft.setVisibility(View.VISIBLE);
            }
            titleLeftTv = (TextView) headerView.findViewById(R.id.header_title_left_tv);
            titleLeftTv.setVisibility(View.VISIBLE);
            titleLeftTv.setText(getString(titleId));
        }
    }
    public void setLeftTitle(int titleId,int color) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            llTitleLeft = (LinearLayout) headerView.findViewById(R.id.ll_header_title_left);
            if (llTitleLeft != null) {
                llTitleLeft.setVisibility(View.VISIBLE);
            }
            titleLeftTv = (TextView) headerView.findViewById(R.id.header_title_left_tv);
            titleLeftTv.setVisibility(View.VISIBLE);
            titleLeftTv.setText(getString(titleId));
            // color is a resolved ARGB value, not a resource ID, since it goes straight to
            // setTextColor.
            titleLeftTv.setTextColor(color);
        }
    }
    public void setLeftIcon(int iconId) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            ImageButton headerLeftIb = (ImageButton) headerView.findViewById(R.id.header_left_ib);
            headerLeftIb.setImageResource(iconId);
        }
    }
    public String getDate(){
        // Formats in the default locale and time zone as a four-digit year, then a two-digit month
        // and day, separated by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        return sdf.format(today);
    }
    public String getThisMonth(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date today = new Date();
        return sdf.format(today);
    }
    /**
     * Returns a full day-level date one month back, not a month string. Calendar.add clamps the
     * day, so day 31 becomes day 30 when the earlier month has 30 days.
     */
    public String getLastMonth(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        return sdf.format(calendar.getTime());
    }

    /**
     * getClass() runs per instance, so the logger is keyed by the concrete subclass.
     */
    public Log logger = LogFactory.getLog(getClass());
    /**
     * Filled in onCreate; setChooseTitle divides its widthPixels, so that method needs onCreate to
     * have run.
     */
    private DisplayMetrics dm;
    protected int mLimit = DEFAULT_LIMIT;
    protected int mStart = DEFAULT_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Guards initHeader so the back button is wired only once; reInitHeader clears it.
     */
    private boolean mInitHeader = false;
    /**
     * When set, the back button calls this instead of finish().
     */
    private OnBackClickListener mOnBackClickListener;

    private ImageView titleCornerImgv;
    private TextView titleTv;
    private LinearLayout llTitleLeft;
    private TextView titleLeftTv;
    private int titleId;
    private String title;
    private String subtitle;
    private EditText etSearch;
    private TextView subtitleLeftTv;
    private TextView tvCheckDone;
    private TextView tvCheckAll;
    private LinearLayout llCheck;

    /**
     * Writes into the header text view instead of calling super, so the window title is left
     * alone; does nothing without base_header.
     */
    @Override
    public void setTitle(CharSequence title) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            titleTv = (TextView) headerView.findViewById(R.id.header_title_tv);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);

        }
    }

    @Override
    public void setTitle(int titleId) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            titleTv = (TextView) headerView.findViewById(R.id.header_title_tv);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(getString(titleId));
        }
    }

    /**
     * Sizes the left title block to widthPixels/num with integer division, so 1080 and 3 give
     * 360px; num of 0 throws ArithmeticException.
     */
    public void setChooseTitle(CharSequence title,int num) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            llTitleLeft = (LinearLayout) headerView.findViewById(R.id.ll_header_title_left);
            llTitleLeft.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams llTitleLeftParams = llTitleLeft.getLayoutParams();
            llTitleLeftParams.width = dm.widthPixels/num;
            llTitleLeftParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            llTitleLeft.setLayoutParams(llTitleLeftParams);
            titleLeftTv = (TextView) headerView.findViewById(R.id.header_title_left_tv);
            titleLeftTv .setVisibility(View.VISIBLE);
            titleLeftTv.setText(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        // String.valueOf stores a null subtitle as the text "null".
        this.subtitle = String.valueOf(subtitle);
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            subtitleLeftTv = (TextView) headerView.findViewById(R.id.header_subtitle_left_tv);
                subtitleLeftTv.setVisibility(View.VISIBLE);
            subtitleLeftTv.setText(subtitle);
        }
    }
    /**
     * These act only on a view already fetched by setSubtitle; before that they do nothing.
     */
    public void showSubtitle(){
        if(subtitleLeftTv != null){
            subtitleLeftTv.setVisibility(View.VISIBLE);
        }
    }
    public void closeSubtitle(){
        if(subtitleLeftTv != null){
            subtitleLeftTv.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the two parts side by side, so check 3 and sum 10 read as "3" followed by "/10".
     */
    public  void setCheckAmount(CharSequence check,CharSequence sum){
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            llCheck = (LinearLayout) headerView.findViewById(R.id.ll_header_check);
            llCheck.setVisibility(View.VISIBLE);
            tvCheckDone = (TextView) headerView.findViewById(R.id.tv_header_check_done);
            tvCheckDone .setVisibility(View.VISIBLE);
            tvCheckDone.setText(check);
            tvCheckAll = (TextView) headerView.findViewById(R.id.tv_header_check_all);
            tvCheckAll.setVisibility(View.VISIBLE);
            tvCheckAll.setText("/"+sum);
        }
    }
    /**
     * llCheck is set by setCheckAmount, which must run first.
     */
    protected void setOnAmountClickListener(View.OnClickListener listener) {
        llCheck.setOnClickListener(listener);
    }
    /**
     * addTextChangedListener keeps earlier watchers, so repeated calls register every one.
     */
    protected void addSearchTextChangeListener(TextWatcher listener) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            etSearch  = (EditText) headerView.findViewById(R.id.et_header_search);
            etSearch .setVisibility(View.VISIBLE);
            etSearch.addTextChangedListener(listener);
        }
    }
    /**
     * setOnEditorActionListener replaces any earlier listener.
     */
    protected void addSearchEditActionListener(TextView.OnEditorActionListener listener) {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            etSearch  = (EditText) headerView.findViewById(R.id.et_header_search);
            etSearch .setVisibility(View.VISIBLE);
            etSearch.setOnEditorActionListener(listener);
        }
    }
    /**
     * Null until one of the add-search methods has found the search box.
     */
    public EditText getEtSearch(){
        return etSearch;
    }
    public void showCorner() {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            titleCornerImgv = (ImageView) headerView.findViewById(R.id.header_title_corner_imgv);
            titleCornerImgv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The close button asks for confirmation first; only the positive choice finishes the
     * activity.
     */
    public void showClose() {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            ImageButton headerLeftClose = (ImageButton) headerView.findViewById(R.id.header_left_close_ib);
            headerLeftClose.setVisibility(View.VISIBLE);
            headerLeftClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(BaseActivity.this)
                            .setTitle("提示")
                            .setMessage("确定关闭当前页面吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }
    public void hideHeader(){
        View headerView = findViewById(R.id.base_header);
        if(headerView != null){
            headerView.setVisibility(View.GONE);
        }

    }
    /**
     * Sets a listener on the same button as showClose, so whichever runs last decides the prompt.
     */
    public void showAssetsCheckClose() {
        View headerView = findViewById(R.id.base_header);
        if (headerView != null) {
            ImageButton headerLeftClose = (ImageButton) headerView.findViewById(R.id.header_left_close_ib);
            headerLeftClose.setVisibility(View.VISIBLE);
            headerLeftClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(BaseActivity.this)
                            .setTitle("提示")
                            .setMessage("是否退出资产盘点？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * titleCornerImgv is set only by showCorner, which must run first.
     */
    public void closeCorner() {
        titleCornerImgv.setVisibility(View.GONE);
    }

    /**
     * Reads the left title text, not the centre title, so setLeftTitle or setChooseTitle must have
     * run.
     */
    protected String getMyTitle() {
        return String.valueOf(titleLeftTv.getText());
    }

    protected int getMyTitleId() {
        return titleId;
    }

    public void setOnBackClickListener(OnBackClickListener onClickListener) {
        this.mOnBackClickListener = onClickListener;
    }

    /**
     * Clears the guard so the back button is wired again on whatever header is present now, for
     * example after setContentView.
     */
    public void reInitHeader() {
        mInitHeader = false;
        initHeader();
    }

    @Override
    protected void onStart() {
        // Runs on every start, but the mInitHeader guard limits the wiring to the first call.
        initHeader();
        super.onStart();
    }

    private void initHeader() {
        if (!mInitHeader) {
            View headerView = findViewById(R.id.base_header);
            // If the header is missing or onBackable is false, the flag is still set, so later
            // starts skip wiring until reInitHeader.
            if (headerView != null && onBackable()) {
                ImageButton headerLeftIb = (ImageButton) headerView.findViewById(R.id.header_left_ib);
                headerLeftIb.setVisibility(View.VISIBLE);
                headerLeftIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so setting it after onStart
                        // still takes effect.
                        if (mOnBackClickListener != null) {
                            mOnBackClickListener.onClick(v);
                        } else {
                            finish();
                        }
                    }
                });
            }
            mInitHeader = true;
        }
    }

    /**
     * Subclasses return false to keep the back button hidden.
     */
    protected boolean onBackable() {
        return true;
    }

    public interface OnBackClickListener {
        void onClick(View v);
    }

    @Override
    public Resources getResources() {
        // 忽略系统字体缩放，固定为1
        Resources res = super.getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            // Work happens only when the font scale differs from 1; for example, 1.3 is reset to
            // 1.
            if (res != null&&config.fontScale != 1)
            {
                config.fontScale = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // On API 17 and up, resources come from a context built with the altered
                    // configuration; older releases update the existing resources in place.
                    res = createConfigurationContext(config).getResources();
                    // dm belongs to the original resources; with fontScale 1 its scaledDensity
                    // equals density, so sp sizes like dp.
                    dm.scaledDensity = dm.density * config.fontScale;
                } else {
                    res.updateConfiguration(config, dm);
                }
            }

        return res;
    }

}
