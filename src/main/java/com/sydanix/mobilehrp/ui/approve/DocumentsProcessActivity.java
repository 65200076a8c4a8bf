/*
 * Shows an approval flow as a horizontal strip of steps plus a list of history records. Both come
 * as serializable lists in the launching intent's extras "processList" and "recordList". init
 * builds one column per ProcessInfo, styled by its passed flag, then binds RecordAdapter.
 * initRecordWindow prepares a popup window for record details. Tapping a record fills and shows
 * that popup and dims the activity window, and dismissing the popup restores full opacity. The
 * click handler uses the popup only after both setup methods have run in onCreate.
 */
package com.sydanix.mobilehrp.ui.approve;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.widget.VerticalTextView;

import java.util.ArrayList;

/**
 * 审批流程界面
 */

public class DocumentsProcessActivity extends BaseActivity {
	private LinearLayout llProcess;
	private ListView lvRecord;
	private TextView tvRecordDetailNode;
	private TextView tvRecordDetailName;
	private TextView tvRecordDetailResult;
	private TextView tvRecordDetailTime;
	private TextView tvRecordDetailOpinion;
	/**
	 * Popup holding the record detail views. It is built once and refilled on each record tap.
	 */
	private PopupWindow myDetail;
	private ArrayList<ProcessInfo> processList;
	private ArrayList<RecordInfo> recordList;
	private int width;
	/**
	 * Pixel width of each step column, computed in init from the screen width and the number of
	 * steps.
	 */
	private int itemWidth;
	private RecordAdapter recordAdapter;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents_process);
		setLeftTitle("单据流程");
		init();
		// Must run before any record tap, since the click listener set up in init uses myDetail
		// and the detail TextViews created here.
		initRecordWindow();
	}

	private void init() {
		processList = new ArrayList<ProcessInfo>();
		recordList = new ArrayList<RecordInfo>();
		// The empty lists above are replaced at once by the extras. Both extras must be present,
		// since the sizes are read without a null check.
		processList = (ArrayList<ProcessInfo>) getIntent().getSerializableExtra("processList");
		recordList = (ArrayList<RecordInfo>) getIntent().getSerializableExtra("recordList");
		lvRecord = (ListView) findViewById(R.id.lv_documents_process_record);
		llProcess = (LinearLayout) findViewById(R.id.ll_documents_process_process);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Up to five steps share the screen width evenly: 1080 px with 3 steps gives 360 px each.
		// Zero steps divides by 5 to avoid division by zero, and then no columns are added.
		if (processList.size() <= 5) {
			itemWidth = dm.widthPixels / (processList.size() == 0 ? 5 : processList.size());
		} else {
			// Above five steps each column is a fifth plus a fortieth of the width. 1080 px gives
			// 216 + 27 = 243 px, so about 4.4 columns fit on screen.
			itemWidth = dm.widthPixels / 5 + dm.widthPixels / 40;
		}
		// These LayoutParams objects are created once and reused for every column and child built
		// in the loop.
		LinearLayout.LayoutParams processParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams processParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.distance_3dp));
		leftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		markerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < processList.size(); i++) {
			String userName = String.valueOf(processList.get(i).getUserName());
			// Unboxed by the if tests below, so each ProcessInfo must have a non-null passed flag.
			Boolean isPassed = processList.get(i).getPassed();
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(processParams);
			linearLayout.setGravity(Gravity.CENTER);
			RelativeLayout relativeLayout1 = new RelativeLayout(this);
			relativeLayout1.setLayoutParams(processParams1);

			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(leftParams);
			// Passed steps use the main colors for line, marker and label. Steps not yet passed
			// use the gray resources.
			if (isPassed) {
				imageView.setBackgroundResource(R.color.main_subtitle_bg);
			} else {
				imageView.setBackgroundResource(R.color.documents_process_line_gray);
			}

			relativeLayout1.addView(imageView);
			ImageView markerView = new ImageView(this);
			markerView.setLayoutParams(markerParams);
			if (isPassed) {
				markerView.setBackgroundResource(R.mipmap.borrow_process_left_green);
			} else {
				markerView.setBackgroundResource(R.mipmap.borrow_process_left_gray);
			}

			relativeLayout1.addView(markerView);
			linearLayout.addView(relativeLayout1);

			VerticalTextView verticalTextView = new VerticalTextView(this);
			verticalTextView.setLayoutParams(params2);
			verticalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
			if (isPassed) {
				verticalTextView.setTextColor(getResources().getColor(R.color.main_color));
				verticalTextView.setBackgroundResource(R.drawable.shape_zcpd_title_search);
			} else {
				verticalTextView.setTextColor(getResources().getColor(R.color.documents_process_line_gray));
				verticalTextView.setBackgroundResource(R.drawable.shape_documents_process_tv);
			}
			verticalTextView.setText(userName);
			verticalTextView.setVerticalScrollBarEnabled(false);
			// Padding is 15dp left and right, 5dp on top and 10dp at the bottom.
			verticalTextView.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_15dp), getResources().getDimensionPixelOffset(R.dimen.distance_5dp), getResources().getDimensionPixelOffset(R.dimen.distance_15dp), getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
			linearLayout.addView(verticalTextView);
			// Columns are appended left to right in list order, so the first ProcessInfo is the
			// leftmost step.
			llProcess.addView(linearLayout);
		}
		recordAdapter = new RecordAdapter(recordList);
		lvRecord.setAdapter(recordAdapter);
		lvRecord.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first fires the dismiss listener, which resets the alpha. The show
				// below then dims the window again.
				if (myDetail.isShowing()) {
					myDetail.dismiss();
				}
				// The popup is shown before its texts are set. The TextViews are already in the
				// popup, so they update in place.
				myDetail.showAtLocation((View) findViewById(R.id.ll_documents_process), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.8f);
				String taskName = String.valueOf(recordList.get(position).getTaskName());
				String status = String.valueOf(recordList.get(position).getResult());
				String name = String.valueOf(recordList.get(position).getUserName());
				String time = String.valueOf(recordList.get(position).getTime());
				String opinion = String.valueOf(recordList.get(position).getOpinion());
				// "通过" is tested before "终止". Any other result, including "null", gets the
				// returned color.
				if (status.contains("通过")) {
					tvRecordDetailResult.setTextColor(getResources().getColor(R.color.documents_process_record_pass));
				} else if (status.contains("终止")) {
					tvRecordDetailResult.setTextColor(getResources().getColor(R.color.documents_process_record_stop));
				} else {
					tvRecordDetailResult.setTextColor(getResources().getColor(R.color.documents_process_record_back));
				}
				tvRecordDetailNode.setText(taskName);
				tvRecordDetailResult.setText(status);
				tvRecordDetailName.setText(name);
				tvRecordDetailTime.setText(time);
				tvRecordDetailOpinion.setText(opinion);
			}
		});
	}

	/**
	 * Inflates the detail layout without a parent and keeps references to its five TextViews so
	 * the click handler can fill them.
	 */
	private void initRecordWindow() {
		View recordWindow = getLayoutInflater().inflate(R.layout.documents_process_record_detail, null);
		tvRecordDetailNode = (TextView) recordWindow.findViewById(R.id.tv_documents_process_record_detail_node);
		tvRecordDetailName = (TextView) recordWindow.findViewById(R.id.tv_documents_process_record_detail_name);
		tvRecordDetailResult = (TextView) recordWindow.findViewById(R.id.tv_documents_process_record_detail_result);
		tvRecordDetailTime = (TextView) recordWindow.findViewById(R.id.tv_documents_process_record_detail_time);
		tvRecordDetailOpinion = (TextView) recordWindow.findViewById(R.id.tv_documents_process_record_detail_opinion);
		// 分别获取屏幕的宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Popup width is 12/13 of the screen: 1080 px gives 12960 / 13 = 996 px. Its height wraps
		// the content.
		width = dm.widthPixels * 12 / 13;// 自定义控件的显示宽高
		// The last argument makes the popup focusable, so it takes key input such as back.
		myDetail = new PopupWindow(recordWindow, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击自定义以外的区域时关闭窗口
		myDetail.setBackgroundDrawable(new BitmapDrawable());
		myDetail.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from an outside touch, back or the click
				// handler, so the dim from the click is always undone.
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Sets the alpha of the whole activity window. 1f is fully opaque, and the click handler
	 * passes 0.8f to dim it behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity. Repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the RecordInfo list from the intent. getItem returns the position, so the click
	 * handler reads recordList directly.
	 */
	private class RecordAdapter extends BaseAdapter {
		private ArrayList<RecordInfo> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		public RecordAdapter(ArrayList<RecordInfo> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(DocumentsProcessActivity.this);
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
			// A new row is inflated only when there is no recycled view. Its child views are
			// cached in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_documents_process_record, null);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_documents_process_record_time);
				holder.tvNode = (TextView) convertView.findViewById(R.id.tv_item_documents_process_record_node);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_documents_process_record_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String time = String.valueOf(list.get(position).getTime());
			String taskName = String.valueOf(list.get(position).getTaskName());
			String result = String.valueOf(list.get(position).getResult());
			// Collapses the result into one of three labels. Text containing neither "通过" nor
			// "终止", including "null", is shown as "退回".
			if (result.contains("通过")) {
				holder.tvStatus.setText("通过");
				holder.tvStatus.setBackgroundResource(R.drawable.shape_item_documents_process_record_pass);
			} else if (result.contains("终止")) {
				holder.tvStatus.setText("终止");
				holder.tvStatus.setBackgroundResource(R.drawable.shape_item_documents_process_record_stop);
			} else {
				holder.tvStatus.setText("退回");
				holder.tvStatus.setBackgroundResource(R.drawable.shape_item_documents_process_record_back);
			}

			holder.tvTime.setText(time);
			holder.tvNode.setText(taskName);
			return convertView;
		}

		class ViewHolder {
			public TextView tvTime;
			public TextView tvNode;
			public TextView tvStatus;
		}
	}
}
