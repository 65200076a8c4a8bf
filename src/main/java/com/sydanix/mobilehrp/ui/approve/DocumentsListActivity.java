package com.sydanix.mobilehrp.ui.approve;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadEmptyClickListener;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadFailClickListener;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.corelib.widget.xlistview.XListView.IXListViewListener;
import com.sydanix.mobilehrp.AppConfig.NetWork;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.approve.ApproveTypeInfo;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.apply.BusinessApplyDetailActivity;
import com.sydanix.mobilehrp.ui.approve.borrow.BorrowInfoActivity;
import com.sydanix.mobilehrp.ui.approve.contract.ContractInfoActivity;
import com.sydanix.mobilehrp.ui.approve.device.DeviceDetailActivity;
import com.sydanix.mobilehrp.ui.approve.reimburse.ReimburseDetailActivity;
import com.sydanix.mobilehrp.ui.approve.summary.SummaryDetailActivity;
import com.sydanix.mobilehrp.ui.approve.travel.ReimburseTravelDetailActivity;
import com.sydanix.mobilehrp.ui.approve.wasting.WastingInfoActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类说明：审批-单据审批界面
 *
 */
public class DocumentsListActivity extends BaseActivity implements IXListViewListener {
	
	/**
	 * 当前单据列表界面的静态实例
	 */
	public static DocumentsListActivity instance = null;
	
	/**
	 * 界面跳转的Action地址
	 */
	public static final String ACTION_URL = "actionUrl";
	
	/**
	 * 界面跳转的参数1
	 */
	public static final String PARMA1 = "param1";
	
	/**
	 * 跳转状态，用于判断是跳转到待办还是已办
	 */
	public static final String STATUS = "status";
	
	/**
	 * 待办的状态码
	 */
	public static final int STATUS_TODO = 0;
	
	/**
	 * 已办的状态码
	 */
	public static final int STATUS_DONE = 1;
	
	/**
	 * 外链id
	 */
	public static final String CHANGE_GUID = "changeGuid";
	
	/**
	 * 任务id
	 */
	public static final String TASK_ID = "taskId";
	
	private RadioButton rbTodo;//待办radiobutton
	private RadioButton rbDone;//已办radiobutton
	private ViewPager vp;//viewpager
	private List<View> viewList;
	
	private ImageView imgvCursor;//光标imageview
	/**
	 * Page index the cursor currently sits under, 0 or 1; onPageSelected reads it to choose where
	 * the slide starts, then overwrites it with the new page.
	 */
	private int index=0;
	
	private int bmpw = 0;//光标图片的宽度
	
	/**
	 * Set equal to bmpw in initCursorPos(); it is the horizontal distance the cursor slides
	 * between tab 0 and tab 1.
	 */
	private int one;//定义图片滑动的单位1
	
	private LoadingView mLoadingViewTodo;//待办页面底部提示View
	private LoadingView mLoadingViewDone;//已办页面底部提示View
	
	/**
	 * Page number of the request being built; onRefresh sets it to 1, and onLoadMore copies the
	 * incremented per-list counter into it before it goes into the "page" parameter.
	 */
	private int page;//当前页
	private int todoPage = 1, donePage = 1;//待办、已办各自的当前页
	/**
	 * Sent as "pageSize"; the response listeners treat any reply with fewer raw rows than this as
	 * the last page and turn off pull-to-load.
	 */
	private int size = 10;//每页记录数
	
	private XListView lvTodo;
	private XListView lvDone;
	
	/**
	 * Replaced with a fresh list on every refresh of its page and appended to on load more; the
	 * adapter holds this same object, so notifyDataSetChanged shows the appended rows.
	 */
	private ArrayList<Map<String, String>> todoList;//待办单据列表
	private ArrayList<Map<String, String>> doneList;//已办单据列表
	
	private TodoAdapter todoAdapter;
	private DoneAdapter doneAdapter;
	
	/**
	 * Decides which list onRefresh and onLoadMore request. onPageSelected sets it from the pager,
	 * and the response listeners' onFinish switch it briefly to chain the other list, then set it
	 * back from vp.getCurrentItem().
	 */
	private int type = 1;//1：待办；2：已办
	/**
	 * Read by the response listeners: "refresh" makes them bind a new adapter to the fresh list,
	 * while anything else only notifies the existing adapter. Both lists share it, so it reflects
	 * the most recent request of either list.
	 */
	private String mode;//刷新方式：refresh：刷新；loadmore：加载更多
	
	private AlertDialog searchDialog;//查询单据的弹出窗体
	
	private EditText etStarttime;//开始日期
	private EditText etEndtime;//结束日期
	private EditText etId;//单号
	private EditText etPerson;//制单人
	private EditText etName;//单据名称
	private Spinner spType;//审批类型
	
	/**
	 * Set by the start or end field's click before the time dialog opens, so the dialog's buttons
	 * know which field to fill or clear.
	 */
	private int timeType;//0：开始时间；1：结束时间
	
	private AlertDialog timeDialog;//弹出选择时间框
	
	private NumberPicker npYear;//年份
	private NumberPicker npMonth;//月份
	private NumberPicker npDay;//日期
	
	/**
	 * Index i is the zero-based Calendar month, so npMonth values line up with Calendar.MONTH;
	 * e.g. index 2 shows "03".
	 */
	private String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
	
	/**
	 * The picker's current selection; day is 1-based and is clamped to maxDay whenever the month
	 * or year changes.
	 */
	private int year, month, day;
	/**
	 * Scratch calendar whose YEAR and MONTH follow the pickers; it is used to ask getActualMaximum
	 * for the length of the selected month.
	 */
	private Calendar c;
	/**
	 * Built once in initTimeDialog around the year at that moment, from 50 years before to 50
	 * years after, so index 50 is that year; both the picker and the confirm button index into it.
	 */
	private String[] years;//101个不同的年份
	/**
	 * Rebuilt with zero-padded labels "01" up to maxDay whenever the month length may have
	 * changed; npDay's index i stands for day i+1.
	 */
	private String[] days;//当前日期下，当月天数的数组
	/**
	 * Length of the month the pickers show, which is also the size of days.
	 */
	private int maxDay;//当月最多天数
	
	/**
	 * 存储审批类型的对象集合
	 */
	private ArrayList<Map<String, String>> progressList;
	
	/**
	 * 存储审批类型信息的对象
	 */
	private ApproveTypeInfo approveTypeInfo = new ApproveTypeInfo();
	
	/**
	 * 查询框中已选但尚未提交的审批类型
	 */
	private String pendingDocument = "";
	
	/**
	 * 待办开始日期
	 */
	private String todoStartime = "";
	
	/**
	 * 待办结束日期
	 */
	private String todoEndtime = "";
	
	/**
	 * 待办单据编号
	 */
	private String todoDanjuNum = "";
	
	/**
	 * 待办单据名称
	 */
	private String todoTaskName = "";
	
	/**
	 * 待办单据制单人
	 */
	private String todoCreator = "";
	
	/**
	 * 已办开始日期
	 */
	private String doneStartime = "";
	
	/**
	 * 已办结束日期
	 */
	private String doneEndtime = "";
	
	/**
	 * 已办单据编号
	 */
	private String doneDanjuNum = "";
	
	/**
	 * 已办单据名称
	 */
	private String doneTaskName = "";
	
	/**
	 * 已办单据制单人
	 */
	private String doneCreator = "";
	
	/**
	 * 判断待办单据是否第一次刷新
	 */
	private Boolean isTodoFirst = false;
	
	/**
	 * 判断已办单据是否第一次刷新
	 */
	private Boolean isDoneFirst = true;
	
	public final static int REQUEST_REFRESH_DOCUMENT_LIST = 0; // 刷新单据列表的请求码
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents_list);
		
		setLeftTitle("单据审批");
		
		init();
		initSearch();
		initTimeDialog();
		initViewPager();
		loadProgress();
		
		onRefresh();
		
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		instance = this;
		//默认审批类型为无
		approveTypeInfo.setProcessIds("");
		// With the document key empty, no click branch matches on it, so rows route only by their
		// own processName until a search commit sets it.
		approveTypeInfo.setDocument("");
		
		rbTodo = (RadioButton) findViewById(R.id.rb_documents_list_todo);
		rbDone = (RadioButton) findViewById(R.id.rb_documents_list_done);
		vp = (ViewPager) findViewById(R.id.vp_documents_list);
		imgvCursor = (ImageView) findViewById(R.id.imgview_documents_list_cursor);
		
		rbTodo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Radio taps only move the pager; onPageSelected then updates the checked state
				// and type, so a tap and a swipe follow the same path.
				vp.setCurrentItem(0);
			}
		});
		rbDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
			}
		});
		
		// The search icon reopens the single dialog built in initSearch(), whose fields keep their
		// contents between openings.
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
				
				searchDialog.show();
			}
		});
	}
	
	/**
	 * 初始化查询界面
	 */
	private void initSearch() {
		// Nothing typed here is applied until the commit button copies the inputs into the filter
		// fields and refreshes; reset only clears the inputs.
		View inflatemore = getLayoutInflater().inflate(R.layout.pop_documents_list_search, null);
		searchDialog = new AlertDialog.Builder(this).create();
		searchDialog.setView(inflatemore);
		
		etStarttime = (EditText) inflatemore.findViewById(R.id.et_pop_documents_list_search_starttime);
		etEndtime = (EditText) inflatemore.findViewById(R.id.et_pop_documents_list_search_endtime);
		etId = (EditText) inflatemore.findViewById(R.id.et_pop_documents_list_search_id);
		etPerson = (EditText) inflatemore.findViewById(R.id.et_pop_documents_list_search_person);
		etName = (EditText) inflatemore.findViewById(R.id.et_pop_documents_list_search_name);
		spType = (Spinner) inflatemore.findViewById(R.id.sp_pop_documents_list_search_type);
		
		TextView tvReset = (TextView) inflatemore.findViewById(R.id.tv_pop_documents_list_search_reset);
		TextView tvCommit = (TextView) inflatemore.findViewById(R.id.tv_pop_documents_list_search_commit);
		
		etStarttime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A date already in the field is loaded back into the pickers by resetTime so the
				// dialog opens on it; an empty field leaves the pickers where they were last left.
				String value = String.valueOf(etStarttime.getText());
				if (!("".equals(value))) {
					resetTime(value);
				}
				
				timeType = 0;
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				
				timeDialog.show();
			}
		});
		etEndtime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = String.valueOf(etEndtime.getText());
				if (!("".equals(value))) {
					resetTime(value);
				}
				
				timeType = 1;
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				
				timeDialog.show();
			}
		});
		// Reset clears the form and selects spinner position 0, the "all types" entry that
		// allDocumentsResponseListener puts first. It runs no query, and the text filters stay as
		// last committed.
		tvReset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etStarttime.setText("");
				etEndtime.setText("");
				etId.setText("");
				etPerson.setText("");
				etName.setText("");
				spType.setSelection(0);
			}
		});
		tvCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchDialog.dismiss();
				
				todoStartime = String.valueOf(etStarttime.getText());
				todoEndtime = String.valueOf(etEndtime.getText());
				todoDanjuNum = String.valueOf(etId.getText());
				todoCreator = String.valueOf(etPerson.getText());
				todoTaskName = String.valueOf(etName.getText());
				
				doneStartime = String.valueOf(etStarttime.getText());
				doneEndtime = String.valueOf(etEndtime.getText());
				doneDanjuNum = String.valueOf(etId.getText());
				doneCreator = String.valueOf(etPerson.getText());
				doneTaskName = String.valueOf(etName.getText());

				if (type == 1) {
					isTodoFirst = false;
					isDoneFirst = true;
				} else {
					isTodoFirst = true;
					isDoneFirst = false;
				}
				
				// Both lists are put behind their loading views up front, because the chain
				// reloads both of them.
				lvTodo.setVisibility(View.GONE);
				mLoadingViewTodo.setVisibility(View.VISIBLE);
				mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOADING);
				
				lvDone.setVisibility(View.GONE);
				mLoadingViewDone.setVisibility(View.VISIBLE);
				mLoadingViewDone.setLoadingState(LoadingView.STATE_LOADING);

				// Only at this point does the type picked in the spinner become the key that the
				// row-click branches test; until commit it waits in pendingDocument.
				approveTypeInfo.setDocument(pendingDocument);

				onRefresh();
			}
		});
	}

	/**
	 * Parses the field text back into year, month and day, rebuilds the day labels for that month
	 * and moves all three pickers to it. The month comes back 1-based, hence month-1 both for
	 * Calendar and for the picker index.
	 */
	private void resetTime(String value) {
		year = DateUtil.getYearByTime(value);
		month = DateUtil.getMonthByTime(value);
		day = DateUtil.getDayByTime(value);

		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
        // E.g. February of a leap year gives 29, so days gets the labels "01" to "29".
        maxDay=c.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        days = new String[maxDay];
		for (int i=0; i < maxDay; i++)
        {
			// Pads the first nine days to two digits to match the month labels; index 8 becomes
			// "09" and index 9 becomes "10".
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i+1);
			}
            
        }
        
        // Converts the year to an index into years, whose index 50 is the current year; a year
        // three years earlier lands at index 47.
        npYear.setValue(year-Integer.valueOf(DateUtil.getCurrYear())+50);
        npMonth.setValue(month-1);
        
        // NumberPicker indexes the displayed-values array by picker value, so the array must
        // always cover the range. When the month grows, the longer array is installed before the
        // max is raised; when it shrinks, the max is lowered before the shorter array is
        // installed.
        if((days.length-1) > npDay.getMaxValue()) {
        	npDay.setDisplayedValues(days);
        	npDay.setMaxValue(days.length-1);
        } else {
        	npDay.setMaxValue(days.length-1);
        	npDay.setDisplayedValues(days);
        }

        npDay.setMinValue(0);
        // Clamps a carried-over day that does not exist in the new month; e.g. day 31 moving to a
        // 30-day month selects index 29 and stores day 30.
        if (day > maxDay) {
        	npDay.setValue(maxDay-1);
        	day = maxDay;
        } else {
        	npDay.setValue(day-1);
        }
	}
	
	/**
	 * 加载选择时间的Dialog
	 */
	private void initTimeDialog() {
		// Builds the year, month and day pickers around the current date and wires them so that
		// any year or month change recomputes the days of that month. The confirm button writes
		// year-MM-dd into the field chosen by timeType.
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_repair_apply_time, null);
		
		AlertDialog.Builder timeBuilder = new AlertDialog.Builder(this);
		timeBuilder.setCancelable(true);
		timeBuilder.setView(inflate);

		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		maxDay=c.getActualMaximum(Calendar.DAY_OF_MONTH);
        
		npYear = (NumberPicker) inflate.findViewById(R.id.np_repair_apply_year);
		// The 101 entries span from 50 years before to 50 years after the current year; e.g. index
		// 0 is the current year minus 50.
		years = new String[101];
        for (int i=0; i<101; i++)
        {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length-1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // raising the keyboard, so values change only by scrolling.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
        npMonth = (NumberPicker) inflate.findViewById(R.id.np_repair_apply_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length-1);
        // Calendar.MONTH is zero-based, which is exactly the index into months, so no adjustment
        // is needed here, unlike in resetTime.
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
        npDay = (NumberPicker) inflate.findViewById(R.id.np_repair_apply_day);
        days = new String[maxDay];
		for (int i=0; i < maxDay; i++)
        {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i+1);
			}
            
        }
        npDay.setDisplayedValues(days);
        npDay.setMinValue(0);
        npDay.setMaxValue(days.length-1);
        // day is 1-based while the picker index is 0-based.
        npDay.setValue(day-1);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
        /**
         * 滑动年份
         */
        npYear.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Among month lengths, a year change affects only February, which differs in leap
				// years; the clamp below then handles a 29th that no longer exists.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
				
				maxDay=c.getActualMaximum(Calendar.DAY_OF_MONTH);

				days = new String[maxDay];
				for (int i=0; i < maxDay; i++)
                {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i+1);
					}
                    
                }
                
				if ((days.length-1) > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
	            	npDay.setMaxValue(days.length-1);
	            } else {
	            	npDay.setMaxValue(days.length-1);
	            	npDay.setDisplayedValues(days);
	            }
				
				npDay.setMinValue(0);
				if (day > maxDay) {
		        	npDay.setValue(maxDay-1);
		        	day = maxDay;
		        } else {
		        	npDay.setValue(day-1);
		        }
			}
        	
        });

        /**
         * 滑动月份
         */
        npMonth.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Setting the day to 1 first keeps the calendar from rolling over when its fields
				// are recomputed. Otherwise a 31st combined with a 30-day month would resolve into
				// the following month and report that month's length.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
				maxDay=c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i=0; i < maxDay; i++)
                {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i+1);
					}
                    
                }
                
				if ((days.length-1) > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
	            	npDay.setMaxValue(days.length-1);
	            } else {
	            	npDay.setMaxValue(days.length-1);
	            	npDay.setDisplayedValues(days);
	            }
				
				npDay.setMinValue(0);
				if (day > maxDay) {
		        	npDay.setValue(maxDay-1);
		        	day = maxDay;
		        } else {
		        	npDay.setValue(day-1);
		        }
			}
        	
        });

        npDay.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps day in step with the picker so that a later year or month change can clamp
				// it.
				day = newVal + 1;
			}
        	
        });
		
		timeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each picker value is an index into its label array; e.g. month index 2 and day
				// index 4 give a value ending in "-03-05".
				String value = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
				if (timeType == 0) {
					etStarttime.setText(value);
				} else {
					etEndtime.setText(value);
				}
				timeDialog.dismiss();
			}
		});
		// Clears only the field this dialog was opened for, as chosen by timeType.
		timeBuilder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (timeType == 0) {
					etStarttime.setText("");
				} else {
					etEndtime.setText("");
				}
				timeDialog.dismiss();
			}
		});
		timeDialog = timeBuilder.create();
	}
	
	/**
	 * 加载审批类型
	 */
	private void loadProgress() {
		// progressList is reset here and filled by allDocumentsResponseListener, so spinner
		// position i always matches progressList index i.
		progressList = new ArrayList<Map<String,String>>();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userGuid", LoginMessage.getUserGuid());

		params.put("orgNo", LoginMessage.getOrgNo());
		
		JsonObjectPostRequest request = new JsonObjectPostRequest(NetWork.URI_APPROVE_ALLDOCUMENTS, params, new allDocumentsResponseListener());
		Netroid.addRequest(request);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewList = new ArrayList<View>();
		
		LayoutInflater mInflater = getLayoutInflater();
		
		View todo = mInflater.inflate(R.layout.documents_list_todo, null);
		View done = mInflater.inflate(R.layout.documents_list_done, null);
		
		viewList.add(todo);
		viewList.add(done);


		// Must run before any page change, because onPageSelected slides the cursor by the width
		// computed here.
		initCursorPos();
		
		// These find the lists and loading views inside the inflated pages and must run before the
		// first onRefresh, whose listeners touch these views.
		todo(todo);
		done(done);
		
		//为ViewPager添加数据适配器
		vp.setAdapter(new MyPagerAdapter(viewList));
		
		//为ViewPager添加监听器
		vp.setCurrentItem(0);
		// On each page change the radio button is checked, the cursor slides from the previous
		// page's offset, and type is set so that refresh and load more act on the page now shown.
		vp.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;
				
				switch (arg0) {
				case 0:
					rbTodo.setChecked(true);
					
					if (index == 1) {
						// Slides from x = one back to 0; the TranslateAnimation arguments are
						// fromX, toX, fromY and toY.
						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					type = 1;
					
					break;
					
				case 1:
					rbDone.setChecked(true);
					
					if (index == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
					}
					type = 2;

					break;
				}
				index = arg0;
				// With fillAfter the cursor stays drawn at its end offset, because the animation
				// alone does not move the view's layout position.
				animation.setFillAfter(true);//true表示图片停在动画结束位置
				animation.setDuration(300);//动画持续时间0.3秒
				imgvCursor.startAnimation(animation);//开始动画
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
		});
	}
	
	private void initCursorPos() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// One tab's width is half the screen width after subtracting a 24dp margin; e.g. a 1080 px
		// screen where 24dp is 72 px gives (1080 - 72) / 2 = 504.
		bmpw = (dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.distance_24dp))/2;
		
		Matrix matrix = new Matrix();
		imgvCursor.setImageMatrix(matrix);//设置动画初始位置
		one = bmpw;//两个相邻页面的偏移量，即标签的宽度
	}

	private void todo(View todo) {
		// The LoadingView doubles as the list's empty view. Tapping it in the failed or empty
		// state retries through onRefresh, which reloads whichever page type points at, normally
		// the visible one.
		mLoadingViewTodo = (LoadingView) todo.findViewById(android.R.id.empty);
		mLoadingViewTodo.setOnLoadFailClickListener(new OnLoadFailClickListener() {
			
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingViewTodo.setOnLoadEmptyClickListener(new OnLoadEmptyClickListener() {
			
			@Override
			public void onClick() {
				onRefresh();
			};
		});
		
		lvTodo = (XListView) todo.findViewById(R.id.lv_documents_list_todo);
		lvTodo.setPullRefreshEnable(true);
		lvTodo.setPullLoadEnable(true);
		lvTodo.setEmptyView(mLoadingViewTodo);
		lvTodo.setXListViewListener(this);
		lvTodo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's refresh header occupies position 0, so data rows start at position 1
				// and position-1 indexes the adapter.
				String taskId = String.valueOf(todoAdapter.getItem(position-1).get("taskId"));
				String changeGuid = String.valueOf(todoAdapter.getItem(position-1).get("changeGuid"));
				String param1 = String.valueOf(todoAdapter.getItem(position-1).get("param1"));
				String actionUrl = String.valueOf(todoAdapter.getItem(position-1).get("actionUrl"));
				String processName = String.valueOf(todoAdapter.getItem(position-1).get("processName"));
				// Branches are tried in order, and each matches either the type committed from the
				// search dialog or the row's mapped processName, so the first branch matching
				// either one wins.
				if (approveTypeInfo.getDocument().equals("borrow") || "borrow".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, BorrowInfoActivity.class);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra("flag", "0");
					intent.putExtra(PARMA1, param1);
					// Starting for a result lets the detail screen trigger a refresh of this list
					// when it returns RESULT_OK.
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("reimburse") || "reimburse".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, ReimburseDetailActivity.class);
					intent.putExtra(STATUS, STATUS_TODO);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra(PARMA1, param1);
					intent.putExtra(ACTION_URL, actionUrl);
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("travel") || "travel".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, ReimburseTravelDetailActivity.class);
					intent.putExtra(STATUS, STATUS_TODO);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra(PARMA1, param1);
					intent.putExtra(ACTION_URL, actionUrl);
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("device") || "device".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, DeviceDetailActivity.class);
					intent.putExtra(STATUS, STATUS_TODO);
					intent.putExtra(TASK_ID, taskId);
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("summary") || "summary".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, SummaryDetailActivity.class);
					intent.putExtra(STATUS, STATUS_TODO);
					intent.putExtra(TASK_ID, taskId);
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("wasting") || "wasting".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, WastingInfoActivity.class);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra("flag", "0");
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("contract") || "contract".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, ContractInfoActivity.class);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra("flag", "0");
					// ContractInfoActivity receives the change guid under "id" rather than under
					// CHANGE_GUID.
					intent.putExtra("id", changeGuid);
					intent.putExtra(ACTION_URL, actionUrl);
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				} else if (approveTypeInfo.getDocument().equals("apply") || "apply".equals(processName)){
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, BusinessApplyDetailActivity.class);
					intent.putExtra(STATUS, STATUS_TODO);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra(PARMA1, param1);
					startActivityForResult(intent, REQUEST_REFRESH_DOCUMENT_LIST);
				}
			}
		});
	}
	
	private void done(View done) {
		mLoadingViewDone = (LoadingView) done.findViewById(android.R.id.empty);
		mLoadingViewDone.setOnLoadFailClickListener(new OnLoadFailClickListener() {
			
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingViewDone.setOnLoadEmptyClickListener(new OnLoadEmptyClickListener() {
			
			@Override
			public void onClick() {
				onRefresh();
			};
		});
		
		lvDone = (XListView) done.findViewById(R.id.lv_documents_list_done);
		lvDone.setPullRefreshEnable(true);
		lvDone.setPullLoadEnable(false);
		lvDone.setEmptyView(mLoadingViewDone);
		lvDone.setXListViewListener(this);

		lvDone.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DoneAdapter.getItem returns the position rather than the row, so the row map is
				// read from the adapter's list directly. Done rows pass on the server "id" as the
				// task id, not "taskId".
				String taskId = String.valueOf(doneAdapter.list.get(position-1).get("id"));
				String changeGuid = String.valueOf(doneAdapter.list.get(position-1).get("changeGuid"));
				String param1 = String.valueOf(doneAdapter.list.get(position-1).get("param1"));
				String actionUrl = String.valueOf(doneAdapter.list.get(position-1).get("actionUrl"));
				String processName = String.valueOf(doneAdapter.list.get(position-1).get("processName"));
				if (approveTypeInfo.getDocument().equals("borrow") || "borrow".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, BorrowInfoActivity.class);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra("flag", "1");
					intent.putExtra(PARMA1, param1);
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("wasting") || "wasting".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, WastingInfoActivity.class);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra("flag", "1");
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("contract") || "contract".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, ContractInfoActivity.class);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra("flag", "1");
					intent.putExtra("id", changeGuid);
					intent.putExtra(ACTION_URL, actionUrl);
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("reimburse") || "reimburse".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, ReimburseDetailActivity.class);
					intent.putExtra(STATUS, STATUS_DONE);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra(PARMA1, param1);
					intent.putExtra(ACTION_URL, actionUrl);
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("travel") || "travel".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, ReimburseTravelDetailActivity.class);
					intent.putExtra(STATUS, STATUS_DONE);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra(PARMA1, param1);
					intent.putExtra(ACTION_URL, actionUrl);
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("device") || "device".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, DeviceDetailActivity.class);
					intent.putExtra(STATUS, STATUS_DONE);
					intent.putExtra(TASK_ID, taskId);
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("summary") || "summary".equals(processName)) {
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, SummaryDetailActivity.class);
					intent.putExtra(STATUS, STATUS_DONE);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					startActivity(intent);
				} else if (approveTypeInfo.getDocument().equals("apply") || "apply".equals(processName)){
					Intent intent = new Intent();
					intent.setClass(DocumentsListActivity.this, BusinessApplyDetailActivity.class);
					intent.putExtra(STATUS, STATUS_DONE);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(CHANGE_GUID, changeGuid);
					intent.putExtra(PARMA1, param1);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * [下拉刷新]
	 */
	@Override
    public void onRefresh() {
		page = 1;
		if (type == 1) { todoPage = page; } else { donePage = page; }
		mode = "refresh";
		if (type == 1) {//待办，刷新列表
			// The fresh list exists before the request is sent, so the response appends into it,
			// and the old adapter keeps the previous list until setAdapter runs.
			todoList = new ArrayList<Map<String,String>>();
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userGuid", LoginMessage.getUserGuid());
			// Read through the class ApproveTypeInfo, not through the approveTypeInfo field that
			// the spinner writes with setProcessIds.
			params.put("processIds", ApproveTypeInfo.getProcessIds());
			params.put("page", page);
			params.put("pageSize", size);
			params.put("startTime", todoStartime);
			params.put("endTime", todoEndtime);
			params.put("documentId", todoDanjuNum);
			params.put("taskName", todoTaskName);
			params.put("creator", todoCreator);

			params.put("orgNo", LoginMessage.getOrgNo());
			
			JsonObjectPostRequest request = new JsonObjectPostRequest(NetWork.URI_APPROVE_TODO_DOCUMENTSLIST, params, new todoDocumentsListResponseListener());
			Netroid.addRequest(request);
		} else {//已办，刷新列表
			doneList = new ArrayList<Map<String,String>>();
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userGuid", LoginMessage.getUserGuid());
			params.put("processIds", ApproveTypeInfo.getProcessIds());
			params.put("page", page);
			params.put("pageSize", size);
			params.put("startTime", doneStartime);
			params.put("endTime", doneEndtime);
			params.put("documentId", doneDanjuNum);
			params.put("taskName", doneTaskName);
			params.put("creator", doneCreator);

			params.put("orgNo", LoginMessage.getOrgNo());

			JsonObjectPostRequest request = new JsonObjectPostRequest(NetWork.URI_APPROVE_DONE_DOCUMENTSLIST, params, new doneDocumentsListResponseListener());
			Netroid.addRequest(request);
		}
    }
	
	/**
	 * [加载更多]
	 */
	@Override
	public void onLoadMore() {
		page = (type == 1) ? ++todoPage : ++donePage;
		mode = "loadmore";
		if (type == 1) {//待办，加载更多
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userGuid", LoginMessage.getUserGuid());
			params.put("processIds", ApproveTypeInfo.getProcessIds());
			params.put("page", page);
			params.put("pageSize", size);
			params.put("startTime", todoStartime);
			params.put("endTime", todoEndtime);
			params.put("documentId", todoDanjuNum);
			params.put("taskName", todoTaskName);
			params.put("creator", todoCreator);

			params.put("orgNo", LoginMessage.getOrgNo());
			
			JsonObjectPostRequest request = new JsonObjectPostRequest(NetWork.URI_APPROVE_TODO_DOCUMENTSLIST, params, new todoDocumentsListResponseListener());
			Netroid.addRequest(request);
		} else {//已办，加载更多
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userGuid", LoginMessage.getUserGuid());
			params.put("processIds", ApproveTypeInfo.getProcessIds());
			params.put("page", page);
			params.put("pageSize", size);
			params.put("startTime", doneStartime);
			params.put("endTime", doneEndtime);
			params.put("documentId", doneDanjuNum);
			params.put("taskName", doneTaskName);
			params.put("creator", doneCreator);

			params.put("orgNo", LoginMessage.getOrgNo());

			JsonObjectPostRequest request = new JsonObjectPostRequest(NetWork.URI_APPROVE_DONE_DOCUMENTSLIST, params, new doneDocumentsListResponseListener());
			Netroid.addRequest(request);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_REFRESH_DOCUMENT_LIST && resultCode == RESULT_OK) {
			lvTodo.setVisibility(View.GONE);
			mLoadingViewTodo.setVisibility(View.VISIBLE);
			mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOADING);
			onRefresh();
		}
	}
	
	/**
	 * [查询待办单据列表的响应监听器]
	 *
	 */
	private class todoDocumentsListResponseListener extends BasicResponseListener<JSONObject>{

		/**
		 * 完成访问之后的回调 
		 */
		@Override
		public void onFinish() {
			// stopRefresh and stopLoadMore end the pull header and footer for either kind of
			// request. The chain hands over to the done list here; isDoneFirst is cleared before
			// onRefresh so the chain runs only once. type is then set back from the pager so that
			// later gestures act on the visible page.
			super.onFinish();
			lvTodo.stopRefresh();
			lvTodo.stopLoadMore();
			
			if (isDoneFirst) {
				isDoneFirst = false;
				type = 2;
				onRefresh();
			}
			
			if (vp.getCurrentItem() == 0) {
				type = 1;
			} else {
				type = 2;
			}
		}

		/**
		 * 请求成功，列表加载数据，若数据条数小于每页记录数，则列表隐藏加载更多，若数据条数为0，界面显示加载无数据；若请求失败，界面显示加载失败
		 */
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");

					// length counts raw server rows before the keyword filter below, so it alone
					// decides last-page detection; e.g. 10 raw rows with 3 dropped still leave
					// load more enabled.
					int length = data.getJSONArray("root").length();
					// The empty state appears only if this reply is empty and no rows were kept
					// from earlier pages, so an empty last page during load more keeps the rows
					// already shown.
					if (length <= 0 && todoList.size() == 0) {//若当前返回的列表长度为0并且总数据长度为0，则显示加载数据为空
						lvTodo.setVisibility(View.GONE);
						mLoadingViewTodo.setVisibility(View.VISIBLE);
						mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						if (length < size) {
							lvTodo.setPullLoadEnable(false);
						} else {
							lvTodo.setPullLoadEnable(true);
						}
					}

					JSONArray root = data.getJSONArray("root");
					for (int i=0; i<root.length(); i++) {
						JSONObject object = root.getJSONObject(i);
						
						String danjuNum = object.getString("danjuNum");
						String taskName = object.getString("taskName");
						String startTime = object.getString("start_time");
						String creator = object.getString("creator");
						String finishTime = object.getString("finish_time");
						String operator = object.getString("operator");
						// getString returns the text "null" for a JSON null, and replaceAll
						// removes every occurrence of that text, so a null reason shows as blank.
						String reason = object.getString("reason").replaceAll("null", "");
						String taskId = object.getString("taskId");
						String changeGuid = object.getString("change_guid");
						String actionUrl = object.getString("actionUrl");
						String processName = object.getString("processName");
						// detailUrl runs on the raw server processName, before it is replaced by a
						// short key below, because it looks for the travel keyword in that raw
						// text.
						String param1 = detailUrl(actionUrl, processName);
						
						// Rows whose processName contains none of these keywords are skipped
						// entirely; the same keyword list filters the spinner types in
						// allDocumentsResponseListener.
						if (processName.contains("借款单审批") || processName.contains("普通报销审批") || processName.contains("物流付款审批") ||
							processName.contains("付款审批流程") || processName.contains("资产付款审批") || processName.contains("设备付款审批") ||
							processName.contains("合同会签审批") || processName.contains("招议标") || processName.contains("业务申请单") || processName.contains("差旅")) {
							
							// The first matching check wins, so a name containing several keywords
							// gets the earliest key in this chain; the travel keyword is checked
							// before the payment keywords.
							if (processName.contains("借款单审批")) {
								processName = "borrow";
							} else if (processName.contains("普通报销审批")) {
								processName = "reimburse";
							} else if (processName.contains("差旅")) {
								processName = "travel";
							} else if (processName.contains("物流付款审批") || processName.contains("付款审批流程")) {
								processName = "wasting";
							} else if (processName.contains("资产付款审批") || processName.contains("设备付款审批")) {
								processName = "device";
							} else if (processName.contains("合同会签审批")) {
								processName = "contract";
							} else if (processName.contains("招议标")) {
								processName = "summary";
							} else if (processName.contains("业务申请单")) {
								processName = "apply";
							}
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("danjuNum", danjuNum);
							map.put("taskName", taskName);
							map.put("startTime", startTime);
							map.put("creator", creator);
							map.put("finishTime", finishTime);
							map.put("operator", operator);
							map.put("reason", reason);
							map.put("taskId", taskId);
							map.put("changeGuid", changeGuid);
							map.put("actionUrl", actionUrl);
							map.put("param1", param1);
							map.put("processName", processName);
							todoList.add(map);
						}
					}
					
					if (mode.equals("refresh")) {
						todoAdapter = new TodoAdapter(todoList);
						lvTodo.setAdapter(todoAdapter);

						if (todoList.size() == 0) {
							lvTodo.setVisibility(View.GONE);
							mLoadingViewTodo.setVisibility(View.VISIBLE);
							mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					} else {
						todoAdapter.notifyDataSetChanged();
					}
				} else {
					// A reply with success false shows the server message and the failed state,
					// from which a tap retries via onRefresh.
					Toast.makeText(DocumentsListActivity.this, msg , Toast.LENGTH_SHORT).show();
					lvTodo.setVisibility(View.GONE);
					mLoadingViewTodo.setVisibility(View.VISIBLE);
					mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lvTodo.setVisibility(View.GONE);
				mLoadingViewTodo.setVisibility(View.VISIBLE);
				mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		/**
		 * 请求错误，则显示请求失败界面
		 */
		public void onError(NetroidError error) {
			super.onError(error);
			
			// The message depends on the Netroid error class: a timeout, a server error, or
			// anything else.
			if (error instanceof TimeoutError ) {
				Toast.makeText(DocumentsListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(DocumentsListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DocumentsListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			
			lvTodo.setVisibility(View.GONE);
			mLoadingViewTodo.setVisibility(View.VISIBLE);
			mLoadingViewTodo.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
	
	/**
	 * [查询已办单据列表的响应监听器]
	 *
	 */
	private class doneDocumentsListResponseListener extends BasicResponseListener<JSONObject>{

		/**
		 * 完成访问之后的回调 
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			lvDone.stopRefresh();
			lvDone.stopLoadMore();
			
			if (isTodoFirst) {
				isTodoFirst = false;
				type = 1;
				onRefresh();
			}
			
			if (vp.getCurrentItem() == 0) {
				type = 1;
			} else {
				type = 2;
			}
		}

		/**
		 * 请求成功，列表加载数据，若数据条数小于每页记录数，则列表隐藏加载更多，若数据条数为0，界面显示加载无数据；若请求失败，界面显示加载失败
		 */
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");

					int length = data.getJSONArray("root").length();
					if (length <= 0 && doneList.size() == 0) {//若当前返回的列表长度为0并且总数据长度为0，则显示加载数据为空
						lvDone.setVisibility(View.GONE);
						mLoadingViewDone.setVisibility(View.VISIBLE);
						mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						if (length < size) {
							lvDone.setPullLoadEnable(false);
						} else {
							lvDone.setPullLoadEnable(true);
						}
					}

					JSONArray root = data.getJSONArray("root");
					for (int i=0; i<root.length(); i++) {
						JSONObject object = root.getJSONObject(i);
						
						String danjuNum = object.getString("danjuNum");
						String taskName = object.getString("taskName");
						String startTime = object.getString("start_time");
						String creator = object.getString("creator");
						String finishTime = object.getString("finish_time");
						String operator = object.getString("operator");
						String reason = object.getString("reason").replaceAll("null", "");
						String taskId = object.getString("taskId");
						// Done rows also keep the server "id", which the done click handler passes
						// on as the task id.
						String id = object.getString("id");
						String changeGuid = object.getString("change_guid");
						String actionUrl = object.getString("actionUrl");
						String processName = object.getString("processName");
						String param1 = detailUrl(actionUrl, processName);
						
						if (processName.contains("借款单审批") || processName.contains("普通报销审批") || processName.contains("物流付款审批") ||
							processName.contains("付款审批流程") || processName.contains("资产付款审批") || processName.contains("设备付款审批") ||
							processName.contains("合同会签审批") || processName.contains("招议标") || processName.contains("业务申请单")|| processName.contains("差旅")) {
							
							if (processName.contains("借款单审批")) {
								processName = "borrow";
							} else if (processName.contains("普通报销审批")) {
								processName = "reimburse";
							} else if (processName.contains("差旅")) {
                                processName = "travel";
                            } else if (processName.contains("物流付款审批") || processName.contains("付款审批流程")) {
								processName = "wasting";
							} else if (processName.contains("资产付款审批") || processName.contains("设备付款审批")) {
								processName = "device";
							} else if (processName.contains("合同会签审批")) {
								processName = "contract";
							} else if (processName.contains("招议标")) {
								processName = "summary";
							} else if (processName.contains("业务申请单")) {
								processName = "apply";
							}
							
							Map<String, String> map = new HashMap<String, String>();
							map.put("danjuNum", danjuNum);
							map.put("taskName", taskName);
							map.put("startTime", startTime);
							map.put("creator", creator);
							map.put("finishTime", finishTime);
							map.put("operator", operator);
							map.put("reason", reason);
							map.put("taskId", taskId);
							map.put("id", id);
							map.put("changeGuid", changeGuid);
							map.put("actionUrl", actionUrl);
							map.put("param1", param1);
							map.put("processName", processName);
							doneList.add(map);
						}
					}
					
					if (mode.equals("refresh")) {
						doneAdapter = new DoneAdapter(doneList);
						lvDone.setAdapter(doneAdapter);

						if (doneList.size() == 0) {
							lvDone.setVisibility(View.GONE);
							mLoadingViewDone.setVisibility(View.VISIBLE);
							mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					} else {
						doneAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(DocumentsListActivity.this, msg , Toast.LENGTH_SHORT).show();
					lvDone.setVisibility(View.GONE);
					mLoadingViewDone.setVisibility(View.VISIBLE);
					mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lvDone.setVisibility(View.GONE);
				mLoadingViewDone.setVisibility(View.VISIBLE);
				mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		/**
		 * 请求错误，则显示请求失败界面
		 */
		public void onError(NetroidError error) {
			super.onError(error);
			
			if (error instanceof TimeoutError ) {
				Toast.makeText(DocumentsListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(DocumentsListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DocumentsListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			
			lvDone.setVisibility(View.GONE);
			mLoadingViewDone.setVisibility(View.VISIBLE);
			mLoadingViewDone.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
	
	/**
	 * [查询所有单据类型的响应监听器]
	 *
	 */
	private class allDocumentsResponseListener extends BasicResponseListener<JSONObject>{

		/**
		 * 请求成功，填充审批类型下拉列表框
		 */
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					// An "all types" entry with empty processIds and taskNum "0" goes in front of
					// the server types, so spinner position 0 means no type filter; it is also
					// what the reset button selects.
					Map<String, String> map = new HashMap<String, String>();
					map.put("processIds", "");
					map.put("processName", "全部类型");
					map.put("taskNum", "0");
					progressList.add(map);
					
					JSONObject data = response.getJSONObject("data");
					JSONArray array = data.getJSONArray("root");
					for (int i=0; i<array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						
						String processIds = object.getString("processIds");
						String processName = object.getString("processName");
						String taskNum = object.getString("taskNum");
						
						// Uses the same keyword filter as the list listeners, so the spinner
						// offers only types that a row click can route.
						if (processName.contains("借款单审批") || processName.contains("普通报销审批") || processName.contains("物流付款审批") ||
								processName.contains("付款审批流程") || processName.contains("资产付款审批") || processName.contains("设备付款审批") ||
								processName.contains("合同会签审批") || processName.contains("招议标") || processName.contains("业务申请单") || processName.contains("差旅")) {

							Map<String, String> approve = new HashMap<String, String>();
							approve.put("processIds", processIds);
							approve.put("processName", processName);
							approve.put("taskNum", taskNum);
							progressList.add(approve);
						}
					}
					
					// The spinner labels are the processName values in progressList order, which
					// keeps spinner position and list index aligned for onItemSelected.
					String[] progresses = new String[progressList.size()];
					for (int i=0; i<progressList.size(); i++) {
						progresses[i] = String.valueOf(progressList.get(i).get("processName"));
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(DocumentsListActivity.this, R.layout.sp_repair_apply_repair_person, progresses);
					adapter.setDropDownViewResource(R.layout.sp_repair_apply_repair_person);
					spType.setAdapter(adapter);
					
					spType.setOnItemSelectedListener(new OnItemSelectedListener() {
						
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// processIds go to approveTypeInfo as soon as an item is picked, while
							// the short document key waits in pendingDocument until commit. The
							// "all types" entry matches no keyword and falls through to the empty
							// key.
							String processIds = String.valueOf(progressList.get(position).get("processIds"));
							String processName = String.valueOf(progressList.get(position).get("processName"));
							
							approveTypeInfo.setProcessIds(processIds);
							
							if (processName.contains("借款单审批")) {
								pendingDocument = "borrow";
							} else if (processName.contains("普通报销审批")) {
								pendingDocument = "reimburse";
							} else if (processName.contains("差旅")) {
                                pendingDocument = "travel";
                            } else if (processName.contains("物流付款审批") || processName.contains("付款审批流程")) {
								pendingDocument = "wasting";
							} else if (processName.contains("资产付款审批") || processName.contains("设备付款审批")) {
								pendingDocument = "device";
							} else if (processName.contains("合同会签审批")) {
								pendingDocument = "contract";
							} else if (processName.contains("招议标")) {
								pendingDocument = "summary";
							} else if (processName.contains("业务申请单")) {
								pendingDocument = "apply";
							} else {
								pendingDocument = "";
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
						
					});
				} else {
					Toast.makeText(DocumentsListActivity.this, msg , Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A parse problem is only logged, and the spinner keeps whatever adapter it had.
				e.printStackTrace();
			}
		}

		/**
		 * 请求错误，则提示请求失败
		 */
		public void onError(NetroidError error) {
			// A failure to load types only shows a message; the lists are unaffected, and the
			// spinner gets no entries from this request.
			super.onError(error);
			
			if (error instanceof TimeoutError ) {
				Toast.makeText(DocumentsListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(DocumentsListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DocumentsListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 待办单据Listview 的Adapter
	 */
	private class TodoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		/**
		 * An adapter-level field reassigned on every getView call, either to a new holder for a
		 * freshly inflated row or to a recycled row's tag.
		 */
		private ViewHolder holder = null;
		
		private TodoAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(DocumentsListActivity.this);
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
			// Each row is inflated once and its TextViews are cached in the tag, so a recycled row
			// only gets new text.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_documents_list_todo, null);
				
				holder.tvNode = (TextView) convertView.findViewById(R.id.tv_item_documents_list_todo_node);
				holder.tvWriter = (TextView) convertView.findViewById(R.id.tv_item_documents_list_todo_writer);
				holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_item_documents_list_todo_remark);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// String.valueOf turns a missing key into the text "null" instead of throwing.
			String taskName = String.valueOf(list.get(position).get("taskName"));
			String creator = String.valueOf(list.get(position).get("creator"));
			String reason = String.valueOf(list.get(position).get("reason"));
			
			holder.tvNode.setText(taskName);
			holder.tvWriter.setText(creator);
			holder.tvRemark.setText(reason);
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvNode;
			private TextView tvWriter;
			private TextView tvRemark;
		}
	}
	
	/**
	 * 已办单据Listview 的Adapter
	 */
	private class DoneAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		private ViewHolder holder = null;
		
		private DoneAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(DocumentsListActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row, which is why the done click handler
			// reads list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_documents_list_done, null);
				
				holder.tvNode = (TextView) convertView.findViewById(R.id.tv_item_documents_list_done_node);
				holder.tvWriter = (TextView) convertView.findViewById(R.id.tv_item_documents_list_done_writer);
				holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_item_documents_list_done_remark);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String taskName = String.valueOf(list.get(position).get("taskName"));
			String creator = String.valueOf(list.get(position).get("creator"));
			String reason = String.valueOf(list.get(position).get("reason"));
			
			holder.tvNode.setText(taskName);
			holder.tvWriter.setText(creator);
			holder.tvRemark.setText(reason);
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvNode;
			private TextView tvWriter;
			private TextView tvRemark;
		}
	}
	
	/**
	 * 审批类型列表的Adapter
	 */
	private class ProgressAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Renders the same kind of maps as progressList: a process name plus its pending-task
		 * count.
		 */
		private ArrayList<Map<String, String>> list;
		private ViewHolder holder = null;
		
		private ProgressAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(DocumentsListActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_documents_list_progress, null);
				
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_progress_name);
				holder.tvTip = (TextView) convertView.findViewById(R.id.tv_item_progress_tip);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String processName = String.valueOf(list.get(position).get("processName"));
			String taskNum = String.valueOf(list.get(position).get("taskNum"));
			
			holder.tvName.setText(processName);
			// The count badge is hidden when taskNum is "0", as for the "all types" entry, and
			// shows the number otherwise.
			if (taskNum.equals("0")) {
				holder.tvTip.setVisibility(View.GONE);
			} else {
				holder.tvTip.setVisibility(View.VISIBLE);
				holder.tvTip.setText(taskNum);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvTip;
		}
	}
	
	/**
	 * Dims or restores the whole window by changing its alpha attribute and reapplying the window
	 * attributes.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}	

	/**
	 * Extracts the single character after a query marker in actionUrl. Travel processes read it
	 * after "param=" and default to "0"; others read it after "isEdit=" and default to "1". E.g.
	 * "?isEdit=0&id=5" gives "0", and "?isEdit=12" gives only "1"; the result becomes param1 for
	 * the detail screens.
	 */
	private String detailUrl(String actionUrl, String processName) {
		if (processName.contains("差旅")) {
			if (actionUrl.contains("?") && actionUrl.contains("param=")) {
				// indexOf finds the first "param=", and +6 skips its six characters; if the marker
				// ends the string, substring throws, and the caller's catch shows the failed
				// state.
				return actionUrl.substring(actionUrl.indexOf("param=")+6, actionUrl.indexOf("param=")+7);
			} else {
				return "0";
			}
		} else {
			if (actionUrl.contains("?") && actionUrl.contains("isEdit=")) {
				return actionUrl.substring(actionUrl.indexOf("isEdit=")+7, actionUrl.indexOf("isEdit=")+8);
			} else {
				return "1";
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches no view consumed, so tapping empty screen
		// space hides the soft keyboard for whichever view has focus.
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);  
            
        }
		return super.onTouchEvent(event);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the screen; repeat events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
