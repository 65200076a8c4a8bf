/*
 * Builds and submits a meeting-room booking form for the room, day and time slots passed in
 * through the intent extras. initView describes four FormTplEle elements: a required subject,
 * read-only room and booked-time fields filled from the extras, and a required attendee picker. It
 * turns each element into a FormInput view inside the container. The attendee picker opens
 * EmployeeChooserActivity and keeps the returned selection in mValueItems, so the next pick starts
 * from it. On submit, validateForm runs first, then the slot opIds, subject and attendees are
 * posted as JSON, and OrderMeetingResponseListener drives the loading dialog and the success or
 * error outcome.
 */
package com.sydanix.mobileoffice.ui.office.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.data.OrderItem;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.base.CustomFormBaseActivity;
import com.sydanix.mobileoffice.ui.contact.EmployeeChooserActivity;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;
import com.sydanix.mobileoffice.ui.office.approval.form.InputActiveChannel;
import com.sydanix.mobileoffice.ui.office.approval.form.ValueItem;
import com.sydanix.mobileoffice.ui.office.approval.form.write.ActiveWriteInput;
import com.sydanix.mobileoffice.ui.office.approval.form.write.ItemChooseListInput;
import com.sydanix.mobileoffice.ui.office.approval.form.write.WriteInput;
import com.sydanix.mobileoffice.ui.office.extra.SubmitSuccessActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomOrderFormActivity extends CustomFormBaseActivity {
	/**
	 * Keys a caller fills before starting this activity; EXTRA_ITEM carries a parcelable ArrayList
	 * of the chosen OrderItem slots, which both initView and the submit handler iterate, so it
	 * must be present.
	 */
	public static final String EXTRA_ROOM_NAME = "roomName";
	public static final String EXTRA_ROOM_ID = "roomId";
	public static final String EXTRA_YMD = "ymd";
	public static final String EXTRA_ITEM = "item";
	private static final Log logger = LogFactory.getLog(MeetingRoomOrderFormActivity.class);

	private String mRoomName;
	private String mRoomId;
	private String mYmd;
	private ArrayList<OrderItem> mOrderItems;
	private LinearLayout mContainer;
	private Button mSubmitBtn;
	/**
	 * Attendees chosen so far; starts empty, is handed to the chooser as its initial selection and
	 * is replaced by whatever list the chooser returns.
	 */
	private ArrayList<ValueItem> mValueItems = new ArrayList<ValueItem>();
	/**
	 * Shown and dismissed by OrderMeetingResponseListener around the booking request.
	 */
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_form);
		setLeftTitle(R.string.title_order_submit);
		initView();
	}

	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		mRoomName = getIntent().getStringExtra(EXTRA_ROOM_NAME);
		mRoomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
		mYmd = getIntent().getStringExtra(EXTRA_YMD);
		mOrderItems = getIntent().getParcelableArrayListExtra(EXTRA_ITEM);
		mContainer = (LinearLayout) findViewById(R.id.container);

		// 动态构建表单
		List<FormTplEle> elements = new ArrayList<FormTplEle>();
		FormTplEle subject = new FormTplEle();
		subject.setCategory(1);
		subject.setType(12);
		subject.setTitle("会议名称");
		subject.setLabelIcon("001");
		subject.setRequired(true);
		subject.setSort(0);
		elements.add(subject);

		FormTplEle meetingRoom = new FormTplEle();
		meetingRoom.setCategory(0);
		meetingRoom.setType(3);
		meetingRoom.setTitle("会议室");
		meetingRoom.setLabelIcon("028");
		meetingRoom.setSort(1);
		meetingRoom.setDefaultValue(mRoomName);
		elements.add(meetingRoom);

		FormTplEle meetingDate = new FormTplEle();
		meetingDate.setCategory(0);
		meetingDate.setType(3);
		meetingDate.setLabelIcon("006");
		meetingDate.setTitle("预订时间");
		// Joins every slot as start~end with 、 between them, e.g. slots 09:00-10:00 and
		// 10:00-11:00 give "09:00~10:00、10:00~11:00"; an empty slot list leaves it empty.
		String timePeriod = "";
		for (int i = 0; i < mOrderItems.size(); i++) {
			OrderItem item = mOrderItems.get(i);
			if (i == 0) {
				timePeriod = item.getStartTime() + "~" + item.getEndTime();
			} else {
				timePeriod = timePeriod + "、"
						+ item.getStartTime() + "~" + item.getEndTime();
			}

		}
		// The day and the joined periods are separated by six spaces in the displayed value.
		meetingDate.setDefaultValue(mYmd + "      " + timePeriod);
		meetingDate.setSort(2);
		elements.add(meetingDate);

		FormTplEle joiners = new FormTplEle();
		joiners.setCategory(1);
		joiners.setType(15);
		joiners.setLabelIcon("004");
		joiners.setTitle("参会人员");
		joiners.setRequired(true);
		joiners.setSort(3);
		// The channel ties the attendee input to a chooser activity: startRequest builds the
		// launch intent, getRequestCode tags the request, and onActive receives the result intent
		// for this input.
		joiners.setInputActiveChannel(new InputActiveChannel() {

			@Override
			public Intent startRequest() {
				Intent intent = new Intent(MeetingRoomOrderFormActivity.this, EmployeeChooserActivity.class);
				intent.putParcelableArrayListExtra("datas", mValueItems);
				return intent;
			}

			@Override
			public void onActive(ActiveWriteInput input, Intent data) {
				// Only an ItemChooseListInput can show the picked list; any other input type
				// ignores the result.
				if (input instanceof ItemChooseListInput) {
					ItemChooseListInput chooseListInput = (ItemChooseListInput) input;
					ArrayList<ValueItem> valueItems = data
							.getParcelableArrayListExtra("datas");
					// Kept so that the next startRequest preselects the same people in the
					// chooser.
					mValueItems = data.getParcelableArrayListExtra("datas");
					chooseListInput.updateValueItems(valueItems);
				}
			}

			@Override
			public int getRequestCode() {
				return 1;
			}
		});
		elements.add(joiners);

		// Clears the container first so the four inputs are not stacked on leftover views;
		// validateForm later walks these children in order.
		mContainer.removeAllViews();
		for (int i = 0; i < elements.size(); i++) {
			FormInput formInput = FormInputBuilder.build(this, elements.get(i));
			mContainer.addView(formInput.getFormInputView());
		}

		registerChannel(elements);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at the first invalid input, which validateForm has already shaken and
				// reported.
				if (!validateForm()) return;
				try {
					// Only each slot's opId is sent, not its start and end times.
					List<String> timesIds = new ArrayList<String>();
					for (int i = 0; i < mOrderItems.size(); i++) {
						timesIds.add(mOrderItems.get(i).getOpId());
					}

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("roomId", mRoomId);
					params.put("orgId", UserInfo.getOrgId());
					params.put("timesIds", timesIds);
					params.put("orderDate", mYmd);
					params.put("orderEmployeeId", UserInfo.getEmployeeId());
					params.put("orderEmployeeName", UserInfo.getUserInfo().getEmployee().getName());
					// Reads the subject text from the input built for the subject element.
					params.put("subject", subject.getFormInput().getValue());

					ActiveWriteInput activeWriteInput = joiners.getActiveWriteInput();
					// Assumes the joiners input is an ItemChooseListInput; any other type throws
					// ClassCastException, which the catch below turns into a toast. Each attendee
					// is sent as its toString() text.
					List<ValueItem> items = ((ItemChooseListInput) activeWriteInput).getItems();
					List<String> joinPersons = new ArrayList<String>();
					for (ValueItem item : items) {
						joinPersons.add(item.toString());
					}
					params.put("joinPersons", joinPersons);

					JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_ORDER_MEETING,
							params, new OrderMeetingResponseListener());
					Netroid.addRequest(request);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toast(MeetingRoomOrderFormActivity.this, "表单处理异常！");
				}

			}
		});
	}

	/**
	 * Checks each child view of the container through the FormInput stored in its R.id.input tag;
	 * children without that tag and inputs that are not WriteInput are skipped. Returns false at
	 * the first failing input after shaking its invalid view and showing its message, so only one
	 * error appears at a time.
	 */
	private boolean validateForm() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View view = mContainer.getChildAt(i);
			FormInput formInput = (FormInput) view.getTag(R.id.input);
			if (formInput != null && formInput instanceof WriteInput) {
				WriteInput writeInput = (WriteInput) formInput;
				if (!writeInput.validate()) {
					ToastUtil.shakeAndToast(MeetingRoomOrderFormActivity.this, writeInput.getInvalidShakeView(),
							writeInput.getInvalidMsg());
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Netroid callbacks for the booking post: the loading dialog is shown before the request runs
	 * and dismissed in onFinish on every outcome.
	 */
	private class OrderMeetingResponseListener extends BasicResponseListener<JSONObject> {
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			mLoadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// A network or HTTP failure only produces a generic toast; the form keeps its values
			// so the user can submit again.
			ToastUtil.toast(MeetingRoomOrderFormActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject object) {
			try {
				// A true success flag opens SubmitSuccessActivity with the button text, the
				// message and the class name to dispatch to; a false flag shows the server's msg
				// text. A missing key throws JSONException, which is only printed, so the user
				// sees nothing.
				if(object.getBoolean("success")) {
					Intent intent = new Intent(MeetingRoomOrderFormActivity.this, SubmitSuccessActivity.class);
					intent.putExtra("btn_text", "完成");
					intent.putExtra("message", "预订会议室成功");
					intent.putExtra("dispatch_class", MeetingRoomOrderActivity.class.getName());
					startActivity(intent);
				} else {
					String msg = object.getString("msg");
					ToastUtil.toast(MeetingRoomOrderFormActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

}
