/*
 * Polls the server for pending-work counts in many approval and office categories and turns them
 * into system notifications and app icon badge numbers. run() resets per-cycle state, sends
 * asynchronous Netroid POST requests chosen by the permissions and interface type held in
 * LoginMessage, and then schedules itself again on a Handler. Each response listener reads a count
 * and either posts a notification through setNotification or removes one through clearNotifyById.
 * Listeners also feed updateAllTips, which keeps running per-category totals in tipsList for the
 * badge. A category index from 0 to 32 maps to notification id index + 10005, and 999 maps to
 * itself; startNotify, clearNotifyById and both notification builders share that mapping.
 */
package com.sydanix.mobileoffice.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import cn.jpush.android.api.JPushInterface;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig.NetWork;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.IndexActivity;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.MyDateUtil;
import com.sydanix.mobileoffice.util.Util;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable that repeats itself and holds one shared Notification.Builder, one flag per category
 * and a list of badge totals. run() and the listeners both write these fields, so each cycle
 * depends on run() resetting them before its requests go out.
 */
public class GdzcNotificationTask implements Runnable {

	// 日志记录
	private static final Log logger = LogFactory.getLog(GdzcNotificationTask.class);

	/**
	 * Used to build notifications and pending intents, to load the launcher icon bitmap, and to
	 * pass to the badge helpers.
	 */
	private Context mContext;
	/**
	 * One builder is reused for every notification. Each setter call changes its state
	 * permanently, so channel id, vibration, sound and number set by clearNotify or an earlier
	 * notification carry over to the next build unless they are set again.
	 */
	public Notification.Builder mBuilder;
	/**
	 * Resolved once in each constructor. Every cancel and notify call, and the channel
	 * registration on Android O and later, go through it.
	 */
	public NotificationManager notificationManager;

	//轮询间隔：15分钟
	private static final long MINUTE_15_SPAN = 900000L;

	/**
	 * Content texts for the notifications. Each text goes with one category index in startNotify
	 * and the listeners, and MSG_TODO goes with the combined 999 notification.
	 */
	private String MSG_OA_APPROVE = "您有新的待审批日常单据，请注意查收！";
	private String MSG_OA_METTING_SIGN = "您有新的待签到会议，请注意查收！";
	private String MSG_OA_MAIL_RECEIVE = "您有新的待查看邮件，请注意查收！";
    private String MSG_REPAIR_ACCEPT = "您有新的待受理维修单，请注意查收！";
    private String MSG_REPAIR_PROCESS = "您有新的待处理维修单，请注意查收！";
    private String MSG_REPAIR_APPROVE = "您有新的待审批维修单，请注意查收！";
    private String MSG_REPAIR_APPLY_APPROVE = "您有新的待审批维修申请单，请注意查收！";
    private String MSG_DOCUMENTS_APPROVE = "您有新的待审批报销单，请注意查收！";
	private String MSG_CONTRACT_APPROVE = "您有新的待审批合同单，请注意查收！";
    private String MSG_ASSETS_PURCHASE_APPROVE = "您有新的待审批资产采购单，请注意查收！";
    private String MSG_ASSETS_PURCHASE_COLLECT_APPROVE = "您有新的待审批采购汇总单，请注意查收！";
    private String MSG_ASSETS_ACCEPTANCE_COLLECT_APPROVE = "您有新的待审批资产验收单，请注意查收！";
    private String MSG_ASSETS_METTING_APPROVE = "您有新的待审批会议纪要，请注意查收！";
    private String MSG_ASSETS_METTING_COLLECT_APPROVE = "您有新的待审批汇总会议纪要，请注意查收！";
	private String MSG_PERSONNEL_APPROVE = "您有新的待审批人事单，请注意查收！";
    private String MSG_LOGISTICS_PURCHASE_APPROVE = "您有新的待审批物流采购单，请注意查收！";
	private String MSG_LOGISTICS_PURCHASE_COLLECT_APPROVE = "您有新的待审批物流采购汇总单，请注意查收！";
    private String MSG_OA_STAMP_APPROVE = "您有新的待审批印章，请注意查收！";
    private String MSG_OA_PROCESS_TODO = "您有新的待办流程，请注意查收！";
	private String MSG_TODO = "您有新的待办任务，请注意查收！";
    private String MSG_ATTENDANCE_APPROVE = "您有新的待审批考勤，请注意查收！";
	private String MSG_METTING_APPROVE = "您有新的待审批会议，请注意查收！";
	private String MSG_POST_APPROVE = "您有新的待审批发文，请注意查收！";
	private String MSG_REGISTER_APPROVE = "您有新的待审批收文，请注意查收！";
	private String MSG_POST_CHECK = "您有新的待阅读公文，请注意查收！";
	private String MSG_STAMP_MANAGE_APPROVE = "您有新的待审批印章申请，请注意查收！";
    private String MSG_ASSET_STOCK_OUT_VERIFY = "您有新的待确认资产出库单，请注意查收！";
    private String MSG_ASSET_ALLOT_OUT_VERIFY = "您有新的待确认资产调出单，请注意查收！";
	private String MSG_ASSET_ALLOT_IN_VERIFY = "您有新的待确认资产调入单，请注意查收！";
    private String MSG_ASSETS_SCRAP_APPROVE = "您有新的待审批资产报废单，请注意查收！";
    private String MSG_ASSETS_ADMIN_SCRAP_APPROVE = "您有新的待审批行政报废单，请注意查收！";
    private String MSG_ASSETS_DEPT_CHANGE_APPROVE = "您有新的待审批部门调拨单，请注意查收！";
	private String MSG_ASSETS_REPAIR_APPLY = "您有新的待确认维修单，请注意查收！";
	private String MSG_ASSETS_PAY_NOTIFY = "您有新的待审批付款通知书，请注意查收！";

	/**
	 * Per-category "already posted this cycle" flags. run() sets a flag to false before it issues
	 * the request that can post to that category, setNotification sets it to true, and each
	 * listener stops handling its category once the flag is true. They are boxed Booleans and stay
	 * null until run() first assigns them.
	 */
	private Boolean isAcceptNotified;
	private Boolean isProcessNotified;
	private Boolean isApproveNotified;
	private Boolean isApplyApproveNotified;
	private Boolean isDocumentsApproveNotified;
	private Boolean isContractApproveNotified;
    private Boolean isAssetsApproveNotified;
    private Boolean isAssetsCollectApproveNotified;
    private Boolean isAssetsAcceptanceApproveNotified;
    private Boolean isAssetsMettingApproveNotified;
    private Boolean isAssetsMettingCollectApproveNotified;
	private Boolean isPersonnelApproveNotified;
    private Boolean isLogisticsApproveNotified;
	private Boolean isLogisticsCollectApproveNotified;
    private Boolean isOAApproveNotified;
    private Boolean isOAMettingSignNotified;
    private Boolean isOAMailReceiveNotified;
    private Boolean isOAStampApproveNotified;
    private Boolean isOAProcessTodoNotified;
	private Boolean isTodoNotified;

    /**
     * Attendance, meeting-room, post, register, post-check and stamp-manage flags, along with the
     * scrap, dept-change, repair-apply and pay-notify flags, are reset only in run's
     * interface-type-3 branch. Only the combined load3Tips response reads them.
     */
    private Boolean isOAAttendanceApproveNotified;
	private Boolean isOAMettingApproveNotified;
	private Boolean isOAPostApproveNotified;
	private Boolean isOARegisterApproveNotified;
	private Boolean isOAPostCheckNotified;
	private Boolean isOAStampManageApproveNotified;
    private Boolean isAssetStockOutVerifyNotified;
    private Boolean isAssetAllotOutVerifyNotified;
	private Boolean isAssetAllotInVerifyNotified;
	private Boolean isAssetsScrapApproveNotified;
    private Boolean isAssetsAdminScrapApproveNotified;
    private Boolean isAssetsDeptChangeApproveNotified;
	private Boolean isAssetsRepairApplyNotified;
	private Boolean isAssetsPayNotifyNotified;

	/**
	 * Running totals for the badge. Each entry maps "notifyId" to a category index (not a
	 * notification id) and "tips" to that category's latest count. run() clears the list, and
	 * updateAllTips inserts or updates entries and sums them.
	 */
	private ArrayList<Map<String, Object>> tipsList = new ArrayList<Map<String, Object>>();

	/**
	 * Schedules the next run. It is either supplied by the two-argument constructor or created
	 * lazily by run() on its own background looper.
	 */
	private Handler mHandler;

	/**
	 * Leaves mHandler null, so the first run() starts a dedicated HandlerThread to host the
	 * repeating schedule.
	 */
	public GdzcNotificationTask(Context mContext) {
		this.mContext = mContext;
        mBuilder = new Notification.Builder(this.mContext);
		notificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A handler supplied here is used as-is to reschedule run(), so repeated runs execute on that
	 * handler's looper.
	 */
	public GdzcNotificationTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
        mBuilder = new Notification.Builder(this.mContext);
		notificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * One polling cycle. It clears the old state, fires every allowed request without waiting for
	 * replies, and reposts itself. Counts arrive later through the listeners, which then compare
	 * against the flags reset here.
	 */
	@Override
	public void run() {
		// Cancels every notification and sends -1 to the badge for every id first, so a category
		// that now has nothing pending does not keep a count from the previous cycle.
		clearNotify();

		// Totals are rebuilt only from this cycle's responses. Without the clear, counts from
		// categories the user has since lost permission for would stay in the badge sum.
		tipsList.clear();

		// Reset without a condition because loadTodoAmount, whose listener checks this flag, is
		// sent in every cycle whatever the HRP authorization is.
		isOAApproveNotified = false;

		// Sent before the authorization check, so the OA approval count (category 7) is polled for
		// every user.
		loadTodoAmount();

		//判断是否是HRP授权的用户
		if("1".equals(LoginMessage.getIsHrpAuthorized())) {

			//判断HRP是否授权给当前用户权限
			if(LoginMessage.getRepairAccept()) {
                //维修受理
                isAcceptNotified = false;
                // Both repair flags are reset here, but checkTodo sends its requests only when the
                // interface type is 2. For other types these flags stay false until the type-3
                // branch or a notification sets them.
                isProcessNotified = false;
				// Issues the accept request (is_approve "0") and the process request (is_approve
				// "1"), which go to categories 0 and 1.
				checkTodo();
			}

			// The repair-approve count goes to category 5 (id 10010).
			if(LoginMessage.getRepairApprove()) {
                //维修审批
                isApproveNotified = false;
                loadRepairApproveTips();
			}

			// One permission gates two separate requests: reimbursement goes to category 2 and
			// personnel to category 19.
			if(LoginMessage.getApproveTodo()) {
                //报销审批、人事审批
                isDocumentsApproveNotified = false;
                isPersonnelApproveNotified = false;
                // Reimbursement and personnel requests are independent and can finish in either
                // order. Each listener updates only its own tipsList entry.
                loadReimburseApproveTips();
				loadPersonnelApproveTips();
			}

			// The contract count goes to category 6. Its request carries a fixed flowName value
			// that none of the other requests send.
			if(LoginMessage.getContractApproveTodo()) {
				//合同审批
				isContractApproveNotified = false;
				loadContractApproveTips();
			}

			// Purchase approval goes to category 3 and purchase-collect approval to category 8,
			// each with its own request and listener.
			if(LoginMessage.getAssetPurchaseApprove()) {
				//资产审批、资产汇总审批
				isAssetsApproveNotified = false;
                isAssetsCollectApproveNotified = false;
				loadAssetsPurchaseTips();
                loadAssetsPurchaseCollectTips();
            }

            // The admin scrap count goes to category 32 (id 10037), the last id that clearNotify
            // zeroes in its loop.
            if(LoginMessage.getAssetScrapApprove()) {
                //行政报废审批
                isAssetsAdminScrapApproveNotified = false;
                loadAssetsAdminScrapTips();
            }

			// Any one of the four logistics plan permissions turns the request on.
			// loadLogisticsPurchaseTips then picks a single status value from the first permission
			// that is true.
			if(LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2()
					|| LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4()) {
				//物流审批
				isLogisticsApproveNotified = false;
				// The result goes to category 4 (id 10009).
				loadLogisticsPurchaseTips();
			}

            // Stock-out, allot-out and allot-in confirmation counts go to categories 25, 26 and
            // 27.
            if(LoginMessage.getAssetStockOutVerify()) {
                //资产出库单待确认,
                isAssetStockOutVerifyNotified = false;
                loadAssetStockOutVerifyTips();
            }

            // Uses its own endpoint but the same nested is_check value as the allot-in request.
            if(LoginMessage.getAssetAllotOutVerify()) {
                //资产调出单待确认,
                isAssetAllotOutVerifyNotified = false;
                loadAssetAllotOutVerifyTips();
            }

			// Goes to category 27 (id 10032).
			if(LoginMessage.getAssetAllotInVerify()) {
				//资产调入单待确认,
				isAssetAllotInVerifyNotified = false;
				loadAssetAllotInVerifyTips();
			}

			//判断当前org_id是否是通用接口3
			if(LoginMessage.getOrgInterfaceType() == 3) {
				// For interface type 3 every flag is set false again, including the ones already
				// reset above, because the single load3Tips response can report any category. If a
				// separate request for the same category was also sent above, whichever listener
				// posts first sets the flag and the later one skips that category.
				isOAApproveNotified = false;
                isOAMettingSignNotified = false;
                isOAMailReceiveNotified = false;
                isAcceptNotified = false;
                isProcessNotified = false;
                isApproveNotified = false;
                isApplyApproveNotified = false;
                isDocumentsApproveNotified = false;
                isContractApproveNotified = false;
                isAssetsApproveNotified = false;
                isAssetsCollectApproveNotified = false;
                isAssetsAcceptanceApproveNotified = false;
                isAssetsMettingApproveNotified = false;
                isAssetsMettingCollectApproveNotified = false;
                isPersonnelApproveNotified = false;
                isLogisticsApproveNotified = false;
                isLogisticsCollectApproveNotified = false;
                isOAStampApproveNotified = false;
				isOAProcessTodoNotified = false;
                isTodoNotified = false;
                isOAAttendanceApproveNotified = false;
                isOAMettingApproveNotified = false;
                isOAPostApproveNotified = false;
                isOARegisterApproveNotified = false;
                isOAPostCheckNotified = false;
                isOAStampManageApproveNotified = false;
				isAssetStockOutVerifyNotified = false;
				isAssetAllotOutVerifyNotified = false;
				isAssetAllotInVerifyNotified = false;
				isAssetsScrapApproveNotified = false;
                isAssetsAdminScrapApproveNotified = false;
				isAssetsDeptChangeApproveNotified = false;
				isAssetsRepairApplyNotified = false;
				isAssetsPayNotifyNotified = false;
				// One code-block request returns a list of tag/count pairs, which
				// get3TipsListResponseListener maps onto category indexes.
				load3Tips();
			}
		}

		// Created only once: later runs find mHandler set and reuse the same looper, so there is
		// one background thread per task instance.
		if(mHandler == null) {
			HandlerThread otherThread = new HandlerThread("OFFICE_TASK_THREAD");
			otherThread.start();
			mHandler = new Handler(otherThread.getLooper());
		}
		// Reposts this same Runnable after 900000 ms (15 × 60 × 1000), so one call to run() starts
		// a cycle that repeats every fifteen minutes.
		mHandler.postDelayed(this, MINUTE_15_SPAN);
	}

	/**
	 * Public entry that takes a notification id (10005 to 10037 or 999) rather than an index,
	 * turns it into an index and message, then chooses between a per-category badge and a total
	 * badge. tipsSize of zero or less means the category is cleared. A null type skips the mapping
	 * and updates only the total badge.
	 */
	public void startNotify(int tipsSize, Integer type, String tag) {
		String notifyMsg = "";
		int notifyIndex = -1;
		// With a null type the switch is skipped and only the else branch at the end runs, so the
		// call behaves like a plain badge update.
		if(type != null) {
			switch (type) {
				// The table maps a notification id to its index, which is the id minus 10005 (for
				// example 10010 → 5). 999 maps to itself. An unknown type leaves notifyIndex at -1
				// and the message empty. notifyIndex holds the index that
				// setNotificationNoDefault and clearNotifyById expect.
				case 10005:
					notifyIndex = 0;
					notifyMsg = MSG_REPAIR_ACCEPT;
					break;
				case 10006:
					notifyIndex = 1;
					notifyMsg = MSG_REPAIR_PROCESS;
					break;
				case 10007:
					notifyIndex = 2;
					notifyMsg = MSG_DOCUMENTS_APPROVE;
					break;
				case 10008:
					notifyIndex = 3;
					notifyMsg = MSG_ASSETS_PURCHASE_APPROVE;
					break;
				case 10009:
					notifyIndex = 4;
					notifyMsg = MSG_LOGISTICS_PURCHASE_APPROVE;
					break;
				case 10010:
					notifyIndex = 5;
					notifyMsg = MSG_REPAIR_APPROVE;
					break;
				case 10011:
					notifyIndex = 6;
					notifyMsg = MSG_CONTRACT_APPROVE;
					break;
				case 10012:
					notifyIndex = 7;
					notifyMsg = MSG_OA_APPROVE;
					break;
                case 10013:
                    notifyIndex = 8;
                    notifyMsg = MSG_ASSETS_PURCHASE_COLLECT_APPROVE;
                    break;
				case 10014:
					notifyIndex = 9;
					notifyMsg = MSG_OA_METTING_SIGN;
					break;
				case 10015:
					notifyIndex = 10;
					notifyMsg = MSG_OA_MAIL_RECEIVE;
					break;
				case 10016:
					notifyIndex = 11;
					notifyMsg = MSG_OA_STAMP_APPROVE;
					break;
                case 10017:
                    notifyIndex = 12;
                    notifyMsg = MSG_OA_PROCESS_TODO;
                    break;
                case 10018:
                    notifyIndex = 13;
                    notifyMsg = MSG_ATTENDANCE_APPROVE;
                    break;
				case 10019:
					notifyIndex = 14;
					notifyMsg = MSG_METTING_APPROVE;
					break;
				case 10020:
					notifyIndex = 15;
					notifyMsg = MSG_POST_APPROVE;
					break;
				case 10021:
					notifyIndex = 16;
					notifyMsg = MSG_REGISTER_APPROVE;
					break;
				case 10022:
					notifyIndex = 17;
					notifyMsg = MSG_POST_CHECK;
					break;
				case 10023:
					notifyIndex = 18;
					notifyMsg = MSG_STAMP_MANAGE_APPROVE;
					break;
				case 10024:
					notifyIndex = 19;
					notifyMsg = MSG_PERSONNEL_APPROVE;
					break;
				case 10025:
					notifyIndex = 20;
					notifyMsg = MSG_LOGISTICS_PURCHASE_COLLECT_APPROVE;
					break;
				case 10026:
					notifyIndex = 21;
					notifyMsg = MSG_ASSETS_ACCEPTANCE_COLLECT_APPROVE;
					break;
				case 10027:
					notifyIndex = 22;
					notifyMsg = MSG_ASSETS_METTING_APPROVE;
					break;
				case 10028:
					notifyIndex = 23;
					notifyMsg = MSG_ASSETS_METTING_COLLECT_APPROVE;
					break;
				case 10029:
					notifyIndex = 24;
					notifyMsg = MSG_REPAIR_APPLY_APPROVE;
					break;
                case 10030:
                    notifyIndex = 25;
                    notifyMsg = MSG_ASSET_STOCK_OUT_VERIFY;
                    break;
                case 10031:
                    notifyIndex = 26;
                    notifyMsg = MSG_ASSET_ALLOT_OUT_VERIFY;
                    break;
				case 10032:
					notifyIndex = 27;
					notifyMsg = MSG_ASSET_ALLOT_IN_VERIFY;
					break;
                case 10033:
                    notifyIndex = 28;
                    notifyMsg = MSG_ASSETS_SCRAP_APPROVE;
                    break;
				case 10034:
					notifyIndex = 29;
					notifyMsg = MSG_ASSETS_DEPT_CHANGE_APPROVE;
					break;
				case 10035:
					notifyIndex = 30;
					notifyMsg = MSG_ASSETS_REPAIR_APPLY;
					break;
				case 10036:
					notifyIndex = 31;
					notifyMsg = MSG_ASSETS_PAY_NOTIFY;
					break;
                case 10037:
                    notifyIndex = 32;
                    notifyMsg = MSG_ASSETS_ADMIN_SCRAP_APPROVE;
                    break;
				case 999:
					notifyIndex = 999;
					notifyMsg = MSG_TODO;
					break;
				default:
					break;
			}

			// Util.getPhoneFirm() is compared against two manufacturer strings. On those devices
			// each category keeps its own notification id for the badge, and on all others only a
			// single total count is pushed.
			if(Util.getPhoneFirm().equalsIgnoreCase("Xiaomi")
					|| Util.getPhoneFirm().equalsIgnoreCase(("samsung"))) {
				// A positive count builds a silent notification and passes its id to setBadges.
				// Zero or a negative count cancels that id and sends -1. An unmapped type reaches
				// clearNotifyById with index -1.
				if(tipsSize > 0) {
					setNotificationNoDefault(notifyIndex, notifyMsg, tipsSize, tag);
				} else {
					//清除单个通知图标
					clearNotifyById(notifyIndex);
				}
			} else {
				// Here tipsSize becomes the whole app badge, with no notifyId, so it replaces any
				// earlier total and does not add to it.
				if (tipsSize > 0) {
					setBadges(tipsSize, null);
				} else {
					//清除所有通知图标
					setBadges(-1, null);
				}
			}
		} else {
			// Same rule as the non-matching manufacturer branch: a positive count becomes the
			// badge, and anything else sends -1.
			if (tipsSize > 0) {
				setBadges(tipsSize, null);
			} else {
				//清除所有通知图标
				setBadges(-1, null);
			}
		}

	}

	/**
	 * 清除手机上所有通知图标
	 */
	public void clearNotify() {
		// Channels exist only from Android O on. The channel is high importance but has lights,
		// vibration and sound off and badges on. Registering the same "to-do" id again on later
		// calls keeps the existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("to-do", "待办消息", NotificationManager.IMPORTANCE_HIGH);
			mChannel.enableLights(false);
			mChannel.enableVibration(false);
			mChannel.setVibrationPattern(new long[]{0L});
			mChannel.setSound(null, null);
			mChannel.setShowBadge(true);
			notificationManager.createNotificationChannel(mChannel);
			mBuilder.setChannelId("to-do");
		}

		// Resets the shared builder to empty text, number 0, no vibration and no sound. The built
		// Notification is not stored; the call runs only for its effect on the builder, whose
		// state later setBadges calls read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBuilder.setContentTitle("提醒！")
					.setContentText("")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
					.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
					.setVibrate(new long[]{0L})
					.setSound(null)
                    .setNumber(0)
					.build();
		} else {
			// Before Jelly Bean, getNotification() produces the Notification in place of build().
			// The builder settings are the same in both branches.
			mBuilder.setContentTitle("提醒！")
					.setContentText("")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
					.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
					.setVibrate(new long[]{0L})
					.setSound(null)
                    .setNumber(0)
					.getNotification();
		}

		// Removes every notification this app has posted, including ids outside the 10005 to 10037
		// range and 999.
		notificationManager.cancelAll();
		// Sends -1 to the badge once for each of the 33 category ids. setBadges also calls both
		// push SDKs each time, so clearNotify makes 34 badge calls in all, including 999.
		for(int i = 10005; i <= 10037; i++) {
			setBadges(-1, i);
		}
		// 999 sits outside the numeric range, so it needs its own call to clear the combined to-do
		// notification.
		setBadges(-1, 999);
	}

	/**
	 * 清除单个通知图标
	 * @param index
	 */
	private void clearNotifyById(int index) {
		// Inverse of startNotify's table: notification id = index + 10005, for example index 5 →
		// 10010, and 999 stays 999. An index with no case leaves -1, which is then passed to both
		// cancel and setBadges.
		int notifyId = -1;
		switch (index) {
			case 0:
				notifyId = 10005;
				break;
			case 1:
				notifyId = 10006;
				break;
			case 2:
				notifyId = 10007;
				break;
			case 3:
				notifyId = 10008;
				break;
			case 4:
				notifyId = 10009;
				break;
			case 5:
				notifyId = 10010;
				break;
			case 6:
				notifyId = 10011;
				break;
			case 7:
				notifyId = 10012;
				break;
			case 8:
				notifyId = 10013;
				break;
			case 9:
				notifyId = 10014;
				break;
			case 10:
				notifyId = 10015;
				break;
			case 11:
				notifyId = 10016;
				break;
            case 12:
                notifyId = 10017;
                break;
			case 13:
				notifyId = 10018;
				break;
			case 14:
				notifyId = 10019;
				break;
			case 15:
				notifyId = 10020;
				break;
			case 16:
				notifyId = 10021;
				break;
			case 17:
				notifyId = 10022;
				break;
			case 18:
				notifyId = 10023;
				break;
			case 19:
				notifyId = 10024;
				break;
			case 20:
				notifyId = 10025;
				break;
			case 21:
				notifyId = 10026;
				break;
			case 22:
				notifyId = 10027;
				break;
			case 23:
				notifyId = 10028;
				break;
			case 24:
				notifyId = 10029;
				break;
			case 25:
				notifyId = 10030;
				break;
			case 26:
				notifyId = 10031;
				break;
			case 27:
				notifyId = 10032;
				break;
			case 28:
				notifyId = 10033;
				break;
			case 29:
				notifyId = 10034;
				break;
			case 30:
				notifyId = 10035;
				break;
			case 31:
				notifyId = 10036;
				break;
            case 32:
                notifyId = 10037;
                break;
			case 999:
				notifyId = 999;
				break;
		}
		// Cancels only this one notification. The badge call after it passes the same id with -1,
		// so per-id badge handling in Util.setAppBadges can drop that category alone.
		notificationManager.cancel(notifyId);
		setBadges(-1, notifyId);
	}


	/**
	 * 获取待办事宜的总项目数
	 */
	private void loadTodoAmount() {
		// Unlike the HRP requests, this one uses UserInfo ids and a last-month string ("ym") and
		// sends no HRP credentials.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getEmployeeId());
		params.put("ym", MyDateUtil.getLastMonthStr());
		// No retry policy is set here, so Netroid's default timeout and retries apply.
		// getTodoAmountResponse reads data.approval for category 7.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODO_AMOUNT, params, new getTodoAmountResponse()));
	}

	/**
	 * Both helpers check for interface type 2 themselves, so for any other type this call sends
	 * nothing.
	 */
	private void checkTodo() {
		loadRepairAcceptTips();
		loadRepairProcessTips();
	}

	/**
	 * 获取待审批报销列表
	 */
	private void loadDocumentsTips() {
		// First stage of a two-request chain. allDocumentsResponseListener filters the returned
		// processes by name and only then requests the to-do list that gives the count.
		Map<String, Object> params = new HashMap<>();
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("orgNo", LoginMessage.getOrgNo());

		// Uses its own listener chain, which finally reports to category 2, the same category as
		// loadReimburseApproveTips.
		Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_APPROVE_ALLDOCUMENTS, params, new allDocumentsResponseListener()));
	}

	/**
	 * 获取报销审批的数量
	 */
	private void loadReimburseApproveTips() {
		// Authenticates with the HRP id, password and unit id plus today's date from getDate().
		// The response's data.taskNumber becomes category 2.
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		// This endpoint takes the user guid under "user_guid"; the personnel and logistics
		// requests use "userGuid".
		params.put("user_guid", LoginMessage.getUserGuid());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_REIMBURSE_APPROVE_AMOUNT, params, new getReimburseApproveAmountResponseListener());
		// Netroid's DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier): 20 seconds, no
		// retries, multiplier 1. A slow server therefore produces a single failed attempt and no
		// count change until the next cycle.
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * 获取合同审批的数量
	 */
	private void loadContractApproveTips() {
		// Same credential set as the reimbursement request, and its listener reads data.taskNum
		// for category 6.
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("user_guid", LoginMessage.getUserGuid());
		// A fixed flow identifier sent as-is. No other request in this class sends it.
		params.put("flowName", "httj");
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_CONTRACT_APPROVE_AMOUNT, params, new getContractApproveAmountResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * 获取人事审批的数量
	 */
	private void loadPersonnelApproveTips() {
		// The listener reads data.amount for category 19.
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("userGuid", LoginMessage.getUserGuid());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_PERSONNEL_APPROVE_AMOUNT, params, new getPersonnelApproveListResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * 获取资产审批的数量
	 */
	private void loadAssetsPurchaseTips() {
		// Sends no user guid, only the HRP credentials, date and orgNo. The listener reads
		// data.rsCount with optInt, so a missing field counts as 0.
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_PURCHASE_APPROVE_TODO_AMOUNT, params, new getAssetsPurchaseApproveTodoListResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

    /**
     * 获取行政报废审批的数量
     */
    private void loadAssetsAdminScrapTips() {
        // The listener reads data.totalSize for category 32.
        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_SCRAP_APPROVE_AMOUNT, params, new getAssetsAdminScrapApproveTodoListResponseListener());
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        Netroid.addRequest(jsonObjectPostRequest);
    }

    /**
     * 获取资产汇总审批的数量
     */
    private void loadAssetsPurchaseCollectTips() {
        // The listener reads data.count for category 8.
        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_PURCHASE_COLLECT_APPROVE_TODO_AMOUNT, params, new getAssetsPurchaseCollectApproveTodoListResponseListener());
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        Netroid.addRequest(jsonObjectPostRequest);
    }

	/**
	 * 获取物流审批的数量
	 */
	private void loadLogisticsPurchaseTips() {
		// The first permission that is true in order 1 to 4 decides the status: 1 → 0, 2 → 1, 3 →
		// 3, 4 → 5. For example, a user holding permissions 2 and 4 sends status 1. If none is
		// true it stays 0, but run() only calls this when at least one is set.
		int status = 0;
		if(LoginMessage.getLogisticsPlanApprove1()) {
			status = 0;
        } else if(LoginMessage.getLogisticsPlanApprove2()) {
			status = 1;
		} else if(LoginMessage.getLogisticsPlanApprove3()) {
			status = 3;
		} else if(LoginMessage.getLogisticsPlanApprove4()) {
			status = 5;
		}
		// Filters are sent as empty strings so the server applies none, and only the status and
		// unit number narrow the list.
		Map<String, Object> params = new HashMap<>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("status", status);
		params.put("searchdwbh", "");
		params.put("beginDate", "");
		params.put("endDate", "");
		params.put("goodsName", "");
		params.put("userGuid", LoginMessage.getUserGuid());
		// Asks for a one-row page (page 0, size 1). The listener uses only data.total, not the
		// rows.
		params.put("page", 0);
		params.put("size", 1);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_GET_LOGISTICS_PLAN_APPROVE_LIST, params, new getLogisticsPurchaseApproveListResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * 获取待受理维修单的数量
	 */
	private void loadRepairAcceptTips() {
        //判断是否是通用接口2
		if(LoginMessage.getOrgInterfaceType() == 2) {
			// The accept and process requests share one endpoint and differ only in is_approve and
			// in the listener that receives the result.
			Map<String, Object> params = new HashMap<>();
			// "0" selects the accept list, and its result goes to category 0.
			params.put("is_approve", "0");
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_REPAIR_ACCEPT_AMOUNT, params, new getRepairAcceptListResponseListener());
			jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
			Netroid.addRequest(jsonObjectPostRequest);
		}
	}

	/**
	 * 获取待处理维修单的数量
	 */
	private void loadRepairProcessTips() {
		//判断是否是通用接口2
		if(LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<>();
			// "1" selects the process list, and getRepairProcessListResponseListener maps the
			// result to category 1.
			params.put("is_approve", "1");
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			// Same endpoint as the accept request, with a different listener object so the two
			// counts land in separate categories.
			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_REPAIR_ACCEPT_AMOUNT, params, new getRepairProcessListResponseListener());
			jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
			Netroid.addRequest(jsonObjectPostRequest);
		}
	}

	/**
	 * 获取待审批维修单的数量
	 */
	private void loadRepairApproveTips() {
		// The listener reads data.totalSize for category 5.
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_REPAIR_APPROVE_AMOUNT, params, new getRepairApproveListResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * 获取资产出库单待确认数量提示
	 */
	private void loadAssetStockOutVerifyTips() {
		// These three confirmation requests also send filters as a JSON object serialized into the
		// single "params" form field.
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		// is_check "4" marks the stock-out query; the allot-out and allot-in queries both use "3"
		// on their own endpoints. is_badge is "1" in all three.
		JSONObject object = new JSONObject();
		try {
			object.put("is_check", "4");
            object.put("is_badge", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The nested object is sent as its string form, so the server receives a JSON text inside
		// a form parameter and not a nested map.
		params.put("params", object.toString());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_STOCK_OUT_VERIFY_AMOUNT, params, new getAssetStockOutVerifyTipsResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

    /**
     * 获取资产调出单待确认数量提示
     */
    private void loadAssetAllotOutVerifyTips() {
        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        JSONObject object = new JSONObject();
        try {
            // Same nested filter values as the allot-in request; only the endpoint and listener
            // differ.
            object.put("is_check", "3");
            object.put("is_badge", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("params", object.toString());
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_ALLOT_OUT_VERIFY_AMOUNT, params, new getAssetAllotOutVerifyTipsResponseListener());
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        Netroid.addRequest(jsonObjectPostRequest);
    }

	/**
	 * 获取资产调入单待确认数量提示
	 */
	private void loadAssetAllotInVerifyTips() {
		Map<String, Object> params = new HashMap<>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JSONObject object = new JSONObject();
		try {
			// Matches the allot-out request's filter values exactly; the target endpoint alone
			// decides which list is counted.
			object.put("is_check", "3");
			object.put("is_badge", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("params", object.toString());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_ASSET_ALLOT_IN_VERIFY_AMOUNT, params, new getAssetAllotInVerifyTipsResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * Used only for interface type 3. It calls a named server code block, and the reply lists
	 * every category as tag/rsCount pairs instead of one count per request.
	 */
	private void load3Tips() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		// Fixed context and code-block name that select which server routine runs. The listener
		// expects data.flag and data.data in its reply.
		params.put("context", "ygt");
		params.put("codeBlockName", "app_getBadge");

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(NetWork.URI_CODE_BLOCK, params, new get3TipsListResponseListener());
		jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * 设置手机通知消息
	 * @param index
	 * @param notify
	 * @param tipsSize
     * @param tag
     */
	private void setNotification(int index, String notify, int tipsSize, String tag) {
		// Posts a notification for a category index and marks that category as notified for this
		// cycle. A tap opens IndexActivity with a data URI holding JSON, and the same id is then
		// passed to setBadges.
		Intent intent = new Intent();
		intent.setClass(mContext, IndexActivity.class);

		int notifyId = -1;
        // The intent data is the JSON text {"n_extras":{"page":…}}. The receiving activity reads
        // the page from it.
        JSONObject root = new JSONObject();
        JSONObject extras = new JSONObject();
		try {
            extras.put("page", "");
            // A page is looked up only for interface type 3 and a non-empty tag; all other callers
            // pass null and get an empty page.
            if(LoginMessage.getOrgInterfaceType() == 3 && !StringUtils.isNull(tag)) {
                extras.put("page", getPageByTag(tag));
            }

			// Index → id follows index + 10005, for example index 3 sets isAssetsApproveNotified
			// and id 10008. Setting the flag here is what stops later listeners in the same cycle
			// from notifying this category again.
			if(index == 0) {
                isAcceptNotified = true;
                notifyId = 10005;
            } else if(index == 1) {
                isProcessNotified = true;
                notifyId = 10006;
            }  else if(index == 2) {
                isDocumentsApproveNotified = true;
                notifyId = 10007;
            } else if(index == 3) {
                isAssetsApproveNotified = true;
                notifyId = 10008;
            } else if(index == 4) {
                isLogisticsApproveNotified = true;
                notifyId = 10009;
			} else if(index == 5) {
				isApproveNotified = true;
				notifyId = 10010;
			} else if(index == 6) {
				isContractApproveNotified = true;
				notifyId = 10011;
			} else if(index == 7) {
				isOAApproveNotified = true;
				notifyId = 10012;
			} else if(index == 8) {
				isAssetsCollectApproveNotified = true;
				notifyId = 10013;
			} else if(index == 9) {
                isOAMettingSignNotified = true;
                notifyId = 10014;
            } else if(index == 10) {
                isOAMailReceiveNotified = true;
                notifyId = 10015;
            } else if(index == 11) {
                isOAStampApproveNotified = true;
                notifyId = 10016;
            } else if(index == 12) {
                isOAProcessTodoNotified = true;
                notifyId = 10017;
			} else if(index == 13) {
				isOAAttendanceApproveNotified = true;
				notifyId = 10018;
			} else if(index == 14) {
				isOAMettingApproveNotified = true;
				notifyId = 10019;
			} else if(index == 15) {
				isOAPostApproveNotified = true;
				notifyId = 10020;
			} else if(index == 16) {
				isOARegisterApproveNotified = true;
				notifyId = 10021;
			} else if(index == 17) {
				isOAPostCheckNotified = true;
				notifyId = 10022;
			} else if(index == 18) {
				isOAStampManageApproveNotified = true;
				notifyId = 10023;
			} else if(index == 19) {
				isPersonnelApproveNotified = true;
				notifyId = 10024;
			} else if(index == 20) {
				isLogisticsCollectApproveNotified = true;
				notifyId = 10025;
			} else if(index == 21) {
				isAssetsAcceptanceApproveNotified = true;
				notifyId = 10026;
			} else if(index == 22) {
				isAssetsMettingApproveNotified = true;
				notifyId = 10027;
			} else if(index == 23) {
				isAssetsMettingCollectApproveNotified = true;
				notifyId = 10028;
			} else if(index == 24) {
				isApplyApproveNotified = true;
				notifyId = 10029;
			} else if(index == 25) {
                isAssetStockOutVerifyNotified = true;
                notifyId = 10030;
            } else if(index == 26) {
                isAssetAllotOutVerifyNotified = true;
                notifyId = 10031;
			} else if(index == 27) {
				isAssetAllotInVerifyNotified = true;
				notifyId = 10032;
			} else if(index == 28) {
                isAssetsScrapApproveNotified = true;
                notifyId = 10033;
            } else if(index == 29) {
                isAssetsDeptChangeApproveNotified = true;
                notifyId = 10034;
            } else if(index == 30) {
                isAssetsRepairApplyNotified = true;
                notifyId = 10035;
            } else if(index == 31) {
                isAssetsPayNotifyNotified = true;
                notifyId = 10036;
            } else if(index == 32) {
                isAssetsAdminScrapApproveNotified = true;
                notifyId = 10037;
            } else if(index == 999) {
				isTodoNotified = true;
				notifyId = 999;
			} else {
				// An unknown index leaves no flag set and id -1, which becomes both the
				// notification id and the pending-intent request code.
				notifyId = -1;
			}

            // If any JSON put fails, the catch below skips setData, and the intent keeps only its
            // target class.
            root.put("n_extras", extras);

			// The URI is parsed from the raw JSON string, so the activity must read the data
			// string back, not treat it as a real URI scheme.
			intent.setData(Uri.parse(root.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The notification id is the request code, so each category gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT lets a repeat for the same category replace the older intent data.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification;
		// Unlike clearNotify and setNotificationNoDefault, this build uses DEFAULT_ALL, so the
		// system's default sound, vibration and lights apply to these posts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = mBuilder.setContentTitle("提醒！")
					.setContentText(notify)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
					.setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_ALL)
                    .setNumber(tipsSize)
					.build();
		} else {
			notification = mBuilder.setContentTitle("提醒！")
					.setContentText(notify)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
					.setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_ALL)
                    .setNumber(tipsSize)
					.getNotification();
		}

		// Auto-cancel removes the notification when tapped. Only-alert-once keeps a repost under
		// the same id, for example next cycle's count, from sounding again while it is still
		// shown.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.flags = notification.flags | Notification.FLAG_ONLY_ALERT_ONCE;

		// On the two matched manufacturers nothing is posted to the shade here; only the badge
		// call below runs, which uses the builder state just set.
		if(!Util.getPhoneFirm().equalsIgnoreCase("Xiaomi") &&
				!Util.getPhoneFirm().equalsIgnoreCase(("samsung"))) {
			notificationManager.notify(notifyId, notification);
		}
		//设置角标
		setBadges(tipsSize, notifyId);
	}

	/**
	 * Same index mapping and flag setting as setNotification, but built silent and never passed to
	 * notificationManager.notify. Only setBadges receives the id, and Util.setAppBadges gets
	 * mBuilder's current notification. startNotify calls it only on the two matched manufacturers.
	 */
	private void setNotificationNoDefault(int index, String notify, int tipsSize, String tag) {
		Intent intent = new Intent();
		intent.setClass(mContext, IndexActivity.class);

		int notifyId = -1;
        JSONObject root = new JSONObject();
        JSONObject extras = new JSONObject();
		try {
            extras.put("page", "");
            if(LoginMessage.getOrgInterfaceType() == 3 && !StringUtils.isNull(tag)) {
                extras.put("page", getPageByTag(tag));
            }

			// Unlike setNotification, this chain has no final else, so an unknown index leaves
			// notifyId at its initial -1.
			if(index == 0) {
                isAcceptNotified = true;
                notifyId = 10005;
            } else if(index == 1) {
                isProcessNotified = true;
                notifyId = 10006;
            }  else if(index == 2) {
                isDocumentsApproveNotified = true;
                notifyId = 10007;
            } else if(index == 3) {
                isAssetsApproveNotified = true;
                notifyId = 10008;
            } else if(index == 4) {
                isLogisticsApproveNotified = true;
                notifyId = 10009;
            } else if(index == 5) {
				isApproveNotified = true;
				notifyId = 10010;
			} else if(index == 6) {
				isContractApproveNotified = true;
				notifyId = 10011;
			} else if(index == 7) {
				isOAApproveNotified = true;
				notifyId = 10012;
			} else if(index == 8) {
				isAssetsCollectApproveNotified = true;
				notifyId = 10013;
            } else if(index == 9) {
                isOAMettingSignNotified = true;
                notifyId = 10014;
            } else if(index == 10) {
                isOAMailReceiveNotified = true;
                notifyId = 10015;
            } else if(index == 11) {
                isOAStampApproveNotified = true;
                notifyId = 10016;
            } else if(index == 12) {
                isOAProcessTodoNotified = true;
                notifyId = 10017;
			} else if(index == 13) {
				isOAAttendanceApproveNotified = true;
				notifyId = 10018;
			} else if(index == 14) {
				isOAMettingApproveNotified = true;
				notifyId = 10019;
			} else if(index == 15) {
				isOAPostApproveNotified = true;
				notifyId = 10020;
			} else if(index == 16) {
				isOARegisterApproveNotified = true;
				notifyId = 10021;
			} else if(index == 17) {
				isOAPostCheckNotified = true;
				notifyId = 10022;
			} else if(index == 18) {
				isOAStampManageApproveNotified = true;
				notifyId = 10023;
			} else if(index == 19) {
				isPersonnelApproveNotified = true;
				notifyId = 10024;
			} else if(index == 20) {
				isLogisticsCollectApproveNotified = true;
				notifyId = 10025;
			} else if(index == 21) {
				isAssetsAcceptanceApproveNotified = true;
				notifyId = 10026;
			} else if(index == 22) {
				isAssetsMettingApproveNotified = true;
				notifyId = 10027;
			} else if(index == 23) {
				isAssetsMettingCollectApproveNotified = true;
				notifyId = 10028;
			} else if(index == 24) {
				isApplyApproveNotified = true;
				notifyId = 10029;
			} else if(index == 25) {
                isAssetStockOutVerifyNotified = true;
                notifyId = 10030;
            } else if(index == 26) {
                isAssetAllotOutVerifyNotified = true;
                notifyId = 10031;
            } else if(index == 27) {
				isAssetAllotInVerifyNotified = true;
				notifyId = 10032;
			} else if(index == 28) {
                isAssetsScrapApproveNotified = true;
                notifyId = 10033;
            } else if(index == 29) {
                isAssetsDeptChangeApproveNotified = true;
                notifyId = 10034;
            } else if(index == 30) {
                isAssetsRepairApplyNotified = true;
                notifyId = 10035;
            } else if(index == 31) {
                isAssetsPayNotifyNotified = true;
                notifyId = 10036;
            } else if(index == 32) {
                isAssetsAdminScrapApproveNotified = true;
                notifyId = 10037;
            } else if(index == 999) {
				isTodoNotified = true;
				notifyId = 999;
			}

            root.put("n_extras", extras);

			intent.setData(Uri.parse(root.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Request code per notification id, as in setNotification, so categories do not overwrite
		// each other's tap targets.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Registers the same silent "to-do" channel as clearNotify in case this runs before it,
		// and binds the builder to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("to-do", "待办消息", NotificationManager.IMPORTANCE_HIGH);
			mChannel.enableLights(false);
			mChannel.enableVibration(false);
			mChannel.setVibrationPattern(new long[]{0L});
			mChannel.setSound(null, null);
			mChannel.setShowBadge(true);
			notificationManager.createNotificationChannel(mChannel);
			mBuilder.setChannelId("to-do");
		}

		Notification notification;
		// No vibration, no sound and the pending-item count as the number, so the badge number can
		// be read from this builder state without an audible alert.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = mBuilder.setContentTitle("提醒！")
					.setContentText(notify)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
					.setContentIntent(pendingIntent)
					.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
					.setVibrate(new long[]{0L})
					.setSound(null)
                    .setNumber(tipsSize)
					.build();
		} else {
			notification = mBuilder.setContentTitle("提醒！")
					.setContentText(notify)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
					.setContentIntent(pendingIntent)
					.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
					.setVibrate(new long[]{0L})
					.setSound(null)
                    .setNumber(tipsSize)
					.getNotification();
		}

		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.flags = notification.flags | Notification.FLAG_ONLY_ALERT_ONCE;

		// The only output of this method: the built notification reaches the badge helpers through
		// mBuilder, not through this local variable.
		setBadges(tipsSize, notifyId);
	}

	/**
	 * 获取当前日期
	 * @return
	 */
	public String getDate() {
		// Year-month-day with zero padding, in the device's default time zone. Every HRP request
		// sends it as authDate. A new formatter is created on each call, so no formatter state is
		// shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}


	/** 更新所有的通知图标角标，累计后显示 */
	private void updateAllTips(int index, int mAmount) {
		// Inserts or updates this category's count, then sets the badge to the sum. For example,
		// with entries {2:3} and {6:0}, calling (6, 4) updates entry 6, the total becomes 7 and
		// the badge is 7. If every entry is 0 the total becomes -1.
		boolean isExist = false;
		// An empty list goes straight to the append branch; otherwise a linear search by index
		// finds an existing entry to overwrite.
		if(!tipsList.isEmpty()) {
			for(int i = 0; i < tipsList.size(); i++) {
				int notifyIndex = (int) tipsList.get(i).get("notifyId");
				if(notifyIndex == index) {
					tipsList.get(i).put("tips", mAmount);
					isExist = true;
					break;
				}
			}
			// A category seen for the first time this cycle is appended, so tipsList never holds
			// two entries for the same index.
			if(!isExist) {
				Map<String, Object> map = new HashMap<>();
				map.put("notifyId", index);
				map.put("tips", mAmount);
				tipsList.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("notifyId", index);
			map.put("tips", mAmount);
			tipsList.add(map);
		}

		// Sums the latest count of every category reported so far this cycle, including categories
		// whose count is 0.
		int totalTips = 0;
		for(int i = 0; i < tipsList.size(); i++) {
			totalTips = totalTips + (int) tipsList.get(i).get("tips");
		}
		// A total of 0 is sent as -1, the value the other callers also use when nothing is
		// pending.
		totalTips = totalTips == 0 ? -1 : totalTips;
		//设置未读图标消息角标
		setBadges(totalTips, null);
	}

    /**
     * 设置应用角标
     * @param count
     */
	private void setBadges(int count, Integer notifyId) {
		// Badge updates go three ways: the app's own Util helper, which gets the builder's current
		// notification and the optional id, and then two push SDKs. The same count reaches all
		// three.
		Util.setAppBadges(mContext, count, mBuilder.getNotification(), notificationManager, notifyId);
		// JPush and the PushManager SDK receive only the count, never the id, so per-category
		// clears also send -1 to both.
		JPushInterface.setBadgeNumber(mContext, count);
		PushManager.getInstance().setBadgeNum(mContext, count);
	}

	/**
	 * 根据名称返回对应的页面
	 * @param mTag
	 * @return
	 */
	private String getPageByTag(String mTag) {
		// Reads the cached menu JSON from preferences; if nothing is cached, no page is found and
		// "" is returned.
		String moduleInfo = AppPreference.getString("hrp_MENU_info", "");
		if(!StringUtils.isNull(moduleInfo)) {
			try {
				JSONArray jsonArray = new JSONArray(moduleInfo);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Only active groups (is_stop 0) with a non-empty list are searched. A group
					// missing "is_stop" or "list" throws, which ends the whole search and returns
					// "".
					if(jsonObject.getInt("is_stop") == 0 && jsonObject.getJSONArray("list").length() > 0) {
						JSONArray jsonArray1 = jsonObject.getJSONArray("list");
						for (int j = 0; j < jsonArray1.length(); j++) {
							JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
							if(jsonObject1.getInt("is_stop") == 0) {
								String title = jsonObject1.getString("title");
								String url = jsonObject1.getString("url");
								// Matches on exact title equality and returns the url of the first
								// active item whose title is the tag. Search order follows the
								// stored array.
								if(mTag.equals(title)) {
									return url;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when nothing matches, the preference is empty, or the JSON cannot be parsed.
		return "";
	}

	/**
     * 通用接口3待办数量监听类
     */
    private class get3TipsListResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Handles the interface-type-3 reply. Known tags map to fixed category indexes, and
         * unknown tags, or known ones past the notification limit, are folded into the combined
         * 999 notification. The badge is set from the sum of all counts, not through
         * updateAllTips.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Two gates: the outer "success" and the inner data.flag. If either is false, the
                // reply changes nothing and every notification from this cycle's clearNotify stays
                // cleared.
                if(Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject obj = response.getJSONObject("data");
					// The item array is read from data.data, a nested "data" inside the reply's
					// data.
					if(Boolean.valueOf(obj.getBoolean("flag"))) {
						JSONArray jsonArray = obj.getJSONArray("data");
						// mAmount collects counts that do not get their own notification.
						// mandatoryAmount sums every rsCount for the badge. notifyAmount counts
						// the per-category notifications posted so far in this reply.
						int mAmount = 0;
						int mandatoryAmount = 0;
						int notifyAmount = 0;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String tag = jsonObject.getString("tag");
							// optInt gives 0 when rsCount is missing, so an item without a count
							// clears its category.
							int rsCount = jsonObject.optInt("rsCount");
							// Each known tag follows the same steps: skip negative counts, skip if
							// already notified this cycle, post while
							// Util.isXiaomiNotifyTimesFull(notifyAmount) is false, or else add the
							// count to mAmount, and clear the category when the count is 0.
							if("维修受理".equals(tag)) {
                                if(rsCount >= 0) {
                                    if(!isAcceptNotified) {
										if (rsCount > 0) {
											// Once the helper reports the limit reached for the
											// current notifyAmount, later positive categories go
											// into the combined count instead of getting their own
											// notifications.
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
                                                mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(0, MSG_REPAIR_ACCEPT, rsCount, tag);
                                            }
										} else {
											// A zero count cancels this category's notification
											// and sends -1 for its id.
											clearNotifyById(0);
										}
                                    }
                                }
							} else if("维修处理".equals(tag)) {
                                if(rsCount >= 0) {
                                    if(!isProcessNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
                                                mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(1, MSG_REPAIR_PROCESS, rsCount, tag);
                                            }
										} else {
											clearNotifyById(1);
										}
                                    }
                                }
							} else if("报销审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isDocumentsApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
											} else {
												notifyAmount++;
												setNotification(2, MSG_DOCUMENTS_APPROVE, rsCount, tag);
											}
										} else {
											clearNotifyById(2);
										}
									}
								}
							} else if("资产采购审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isAssetsApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
											} else {
												notifyAmount++;
												setNotification(3, MSG_ASSETS_PURCHASE_APPROVE, rsCount, tag);
											}
										} else {
											clearNotifyById(3);
										}
									}
								}
							} else if("科室申购审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isLogisticsApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(4, MSG_LOGISTICS_PURCHASE_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(4);
										}
									}
								}
							} else if("维修审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(5, MSG_REPAIR_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(5);
										}
									}
								}
							} else if("采购汇总审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isAssetsCollectApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(8, MSG_ASSETS_PURCHASE_COLLECT_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(8);
										}
                                    }
								}
                            } else if("会议签到".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAMettingSignNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(9, MSG_OA_METTING_SIGN, rsCount, tag);
                                            }
										} else {
											clearNotifyById(9);
										}
                                    }
								}
                            } else if("消息收件箱".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAMailReceiveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(10, MSG_OA_MAIL_RECEIVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(10);
										}
                                    }
								}
                            } else if("印章审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAStampApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(11, MSG_OA_STAMP_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(11);
										}
                                    }
								}
                            } else if("流程督办".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAProcessTodoNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(12, MSG_OA_PROCESS_TODO, rsCount, tag);
                                            }
										} else {
											clearNotifyById(12);
										}
                                    }
								}
                            } else if("考勤审核".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAAttendanceApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(13, MSG_ATTENDANCE_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(13);
										}
                                    }
								}
                            } else if("会议室审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAMettingApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(14, MSG_METTING_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(14);
										}
                                    }
								}
                            } else if("发文审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAPostApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(15, MSG_POST_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(15);
										}
                                    }
								}
                            } else if("收文审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOARegisterApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(16, MSG_REGISTER_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(16);
										}
                                    }
								}
                            } else if("公文阅读".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAPostCheckNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(17, MSG_POST_CHECK, rsCount, tag);
                                            }
										} else {
											clearNotifyById(17);
										}
                                    }
								}
                            } else if("印章申请审核".equals(tag)) {
								if(rsCount >= 0) {
									if(!isOAStampManageApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(18, MSG_STAMP_MANAGE_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(18);
										}
                                    }
								}
                            } else if("申购汇总审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isLogisticsCollectApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(20, MSG_LOGISTICS_PURCHASE_COLLECT_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(20);
										}
                                    }
								}
                            } else if("资产验收审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isAssetsAcceptanceApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(21, MSG_ASSETS_ACCEPTANCE_COLLECT_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(21);
										}
                                    }
								}
                            } else if("会议纪要审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isAssetsMettingApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(22, MSG_ASSETS_METTING_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(22);
										}
                                    }
								}
                            } else if("汇总会议纪要审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isAssetsMettingCollectApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(23, MSG_ASSETS_METTING_COLLECT_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(23);
										}
                                    }
								}
                            } else if("维修申请审批".equals(tag)) {
								if(rsCount >= 0) {
									if(!isApplyApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(24, MSG_REPAIR_APPLY_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(24);
										}
                                    }
								}
                            } else if("资产报废审批".equals(tag)) {
                                if(rsCount >= 0) {
									if(!isAssetsScrapApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(28, MSG_ASSETS_SCRAP_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(28);
										}
                                    }
								}
                            } else if("部门间调拨审批".equals(tag)) {
                                if(rsCount >= 0) {
									if(!isAssetsDeptChangeApproveNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(29, MSG_ASSETS_DEPT_CHANGE_APPROVE, rsCount, tag);
                                            }
										} else {
											clearNotifyById(29);
										}
                                    }
								}
                            } else if("维修申请".equals(tag)) {
                                if(rsCount >= 0) {
									if(!isAssetsRepairApplyNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(30, MSG_ASSETS_REPAIR_APPLY, rsCount, tag);
                                            }
										} else {
											clearNotifyById(30);
										}
                                    }
								}
                            } else if("付款通知书".equals(tag)) {
                                if(rsCount >= 0) {
									if(!isAssetsPayNotifyNotified) {
										if (rsCount > 0) {
											if(Util.isXiaomiNotifyTimesFull(notifyAmount)) {
												mAmount = mAmount + rsCount;
                                            } else {
                                                notifyAmount++;
                                                setNotification(31, MSG_ASSETS_PAY_NOTIFY, rsCount, tag);
                                            }
										} else {
											clearNotifyById(31);
										}
                                    }
								}
							} else {
								// Tags with no known category always go to the combined count. A
								// negative count here lowers mAmount.
								mAmount = mAmount + rsCount;
							}
							// Runs for every item, including skipped and negative ones, so the
							// badge total can differ from what was notified.
							mandatoryAmount = mandatoryAmount + rsCount;
						}
						// Example: tag A (known) = 2, tag B (known) = 0, an unknown tag = 5, limit
						// not reached. A is posted, B is cleared, mAmount is 5, so 999 is posted
						// with 5 and the badge is set to 7.
						if(mAmount >= 0&&  !isTodoNotified) {
							if(mAmount > 0) {
								setNotification(999, MSG_TODO, mAmount, null);
							} else {
								clearNotifyById(999);
							}
						}
						// A zero total becomes -1 to clear the badge. A later updateAllTips call
						// from another listener replaces this value with the tipsList sum.
						mandatoryAmount = mandatoryAmount == 0 ? -1 : mandatoryAmount;
						setBadges(mandatoryAmount, null);
					}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	//监听
	private class getReimburseApproveAmountResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * Reads data.taskNumber into category 2. A missing field throws inside the try, and
		 * nothing changes for this cycle.
		 */
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject data = response.getJSONObject("data");
					// getInt throws if taskNumber is absent or not numeric; the catch below
					// swallows it.
					int tipsSize = data.getInt("taskNumber");
					// A negative count or an already-notified category skips both the notification
					// and the tipsList update.
					if(tipsSize >= 0&&  !isDocumentsApproveNotified) {
						if(tipsSize > 0) {
							setNotification(2, MSG_DOCUMENTS_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(2);
						}
						// Runs after either branch, so a count of 0 still records category 2 as
						// zero in the badge total.
						updateAllTips(2, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	//监听
	private class getContractApproveAmountResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * Reads data.taskNum into category 6, with the same checks and badge update as the
		 * reimbursement listener.
		 */
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject data = response.getJSONObject("data");

					// The key is "taskNum" here but "taskNumber" in the reimbursement reply. A
					// reply with the other key throws and is ignored.
					int tipsSize = data.getInt("taskNum");
					if(tipsSize >= 0 && !isContractApproveNotified) {
						if(tipsSize > 0) {
							setNotification(6, MSG_CONTRACT_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(6);
						}
						updateAllTips(6, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stage one of the reimbursement chain started by loadDocumentsTips. It gathers processIds
	 * from matching processes and, if any exist, sends the to-do list request.
	 */
	private class allDocumentsResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject data = response.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("root");
					String processIds = "";
					// Every entry must have both processIds and processName, or getString throws
					// and the whole reply is dropped.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String ids = jsonObject.getString("processIds");
						String processName = jsonObject.getString("processName");
						// A process matches when its name contains any of four fixed fragments.
						// Matching ids are comma-joined, for example "a" then "b" → "a,b".
						if (processName.contains("通用报销") || processName.contains("普通报销")
								|| processName.contains("差旅") || processName.contains("接待报销")) {
							if ("".equals(processIds)) {
								processIds = ids;
							} else {
								processIds = processIds + "," + ids;
							}
						}
					}

					// With no matching process, no second request is sent, and category 2 keeps
					// whatever another listener set.
					if (!StringUtils.isNull(processIds)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userGuid", LoginMessage.getUserGuid());
						params.put("processIds", processIds);
						// Page 1 with size 1: only the total size from the reply is used.
						params.put("page", 1);
						params.put("pageSize", 1);
						params.put("startTime", "");
						params.put("endTime", "");
						params.put("documentId", "");
						params.put("taskName", "");
						params.put("creator", "");
						params.put("keyWord", "");
						params.put("orgNo", LoginMessage.getOrgNo());

						Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_APPROVE_TODO_DOCUMENTSLIST, params, new todoDocumentsListResponseListener()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Stage two of the reimbursement chain. It turns data.totalSize into a count for category 2.
	 */
	private class todoDocumentsListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject data = response.getJSONObject("data");
					String totalSize = data.getString("totalSize");

					int tipsSize = 0;
					// totalSize may be a number or a JSON array. Text containing "[" is read as an
					// array and its length is used, for example a two-element array → 2.
					if (totalSize.contains("[")) {
						JSONArray jsonArray = data.getJSONArray("totalSize");
						tipsSize = jsonArray.length();
					} else {
						// Otherwise the text is parsed as an integer, for example "12" → 12. Text
						// that is not a number throws and is caught below.
						tipsSize = Integer.valueOf(totalSize);
					}

					if(tipsSize >= 0 &&  !isDocumentsApproveNotified) {
						if(tipsSize > 0) {
							setNotification(2, MSG_DOCUMENTS_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(2);
						}
						updateAllTips(2, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.amount into category 19 (id 10024) and updates the badge total.
	 */
	private class getPersonnelApproveListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// getInt throws on a missing "amount", which skips the rest of this reply.
					int tipsSize = obj.getInt("amount");
					if(tipsSize >= 0&&  !isPersonnelApproveNotified) {
						if(tipsSize > 0) {
							setNotification(19, MSG_PERSONNEL_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(19);
						}
						updateAllTips(19, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.rsCount into category 3. Because it uses optInt, a missing field counts as 0 and
	 * clears the category.
	 */
	private class getAssetsPurchaseApproveTodoListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// A missing or non-numeric rsCount gives 0, so it clears category 3 instead of
					// throwing.
					int tipsSize = obj.optInt("rsCount");
					if(tipsSize >= 0&&  !isAssetsApproveNotified) {
						if(tipsSize > 0) {
							setNotification(3, MSG_ASSETS_PURCHASE_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(3);
						}
						updateAllTips(3, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Reads data.count into category 8 (id 10013), the purchase-collect category.
     */
    private class getAssetsPurchaseCollectApproveTodoListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if(Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject obj = response.getJSONObject("data");

                    // Throws and is ignored if "count" is absent.
                    int tipsSize = obj.getInt("count");
                    if(tipsSize >= 0&&  !isAssetsCollectApproveNotified) {
						if(tipsSize > 0) {
							setNotification(8, MSG_ASSETS_PURCHASE_COLLECT_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(8);
						}
                        updateAllTips(8, tipsSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Reads data.totalSize into category 32 (id 10037), the admin scrap category.
	 */
	private class getAssetsAdminScrapApproveTodoListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// getInt is strict, so a missing totalSize leaves category 32 out of tipsList
					// for this cycle.
					int tipsSize = obj.getInt("totalSize");
					if(tipsSize >= 0&&  !isAssetsAdminScrapApproveNotified) {
						if(tipsSize > 0) {
							setNotification(32, MSG_ASSETS_ADMIN_SCRAP_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(32);
						}
						updateAllTips(32, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.total from the one-row logistics query into category 4.
	 */
	private class getLogisticsPurchaseApproveListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// "total" is the full count, independent of the single row that the page size
					// asked for.
					int tipsSize = obj.getInt("total");
					if(tipsSize >= 0&&  !isLogisticsApproveNotified) {
						if(tipsSize > 0) {
							setNotification(4, MSG_LOGISTICS_PURCHASE_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(4);
						}
						updateAllTips(4, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.totalSize into category 5, the repair approval category.
	 */
	private class getRepairApproveListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// Category 5 is also reachable through the type-3 reply's repair-approve tag.
					// isApproveNotified decides which of the two posts first.
					int tipsSize = obj.getInt("totalSize");
					if(tipsSize >= 0&&  !isApproveNotified) {
						if(tipsSize > 0) {
							setNotification(5, MSG_REPAIR_APPROVE, tipsSize, null);
						} else {
							clearNotifyById(5);
						}
						updateAllTips(5, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.rsCount into category 1 with optInt, so an absent count clears the category.
	 */
	private class getRepairProcessListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// Same reply shape as the accept listener; the index passed on is the only
					// difference.
					int tipsSize = obj.optInt("rsCount");
					if(tipsSize >= 0&&  !isProcessNotified) {
						if(tipsSize > 0) {
							setNotification(1, MSG_REPAIR_PROCESS, tipsSize, null);
						} else {
							clearNotifyById(1);
						}
						updateAllTips(1, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.rsCount into category 0 with optInt.
	 */
	private class getRepairAcceptListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// optInt returns 0 if the field is absent, which clears category 0 and records
					// 0 in tipsList.
					int tipsSize = obj.optInt("rsCount");
					if(tipsSize >= 0&&  !isAcceptNotified) {
						if(tipsSize > 0) {
							setNotification(0, MSG_REPAIR_ACCEPT, tipsSize, null);
						} else {
							clearNotifyById(0);
						}
						updateAllTips(0, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads data.totalSize into category 25, the stock-out confirmation category.
	 */
	private class getAssetStockOutVerifyTipsResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// Throws and is ignored if totalSize is absent.
					int tipsSize = obj.getInt("totalSize");
					if(tipsSize >= 0&&  !isAssetStockOutVerifyNotified) {
						if(tipsSize > 0) {
							setNotification(25, MSG_ASSET_STOCK_OUT_VERIFY, tipsSize, null);
						} else {
							clearNotifyById(25);
						}
						updateAllTips(25, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Reads data.totalSize into category 26, the allot-out confirmation category.
     */
    private class getAssetAllotOutVerifyTipsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if(Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject obj = response.getJSONObject("data");

                    // Same key as the stock-out and allot-in replies.
                    int tipsSize = obj.getInt("totalSize");
                    if(tipsSize >= 0&&  !isAssetAllotOutVerifyNotified) {
						if(tipsSize > 0) {
							setNotification(26, MSG_ASSET_ALLOT_OUT_VERIFY, tipsSize, null);
						} else {
							clearNotifyById(26);
						}
                        updateAllTips(26, tipsSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Reads data.totalSize into category 27, the allot-in confirmation category.
	 */
	private class getAssetAllotInVerifyTipsResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(Boolean.valueOf(response.getBoolean("success"))) {
					JSONObject obj = response.getJSONObject("data");

					// A missing totalSize throws inside the try and leaves category 27 unchanged.
					int tipsSize = obj.getInt("totalSize");
					if(tipsSize >= 0&&  !isAssetAllotInVerifyNotified) {
						if(tipsSize > 0) {
							setNotification(27, MSG_ASSET_ALLOT_IN_VERIFY, tipsSize, null);
						} else {
							clearNotifyById(27);
						}
						updateAllTips(27, tipsSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Handles loadTodoAmount's reply. Unlike the others, it does not check a "success" field; it
     * reads data.approval for category 7 directly.
     */
    private class getTodoAmountResponse extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A reply without "data" throws here and is caught, so category 7 gets no entry
                // this cycle.
                JSONObject data = response.getJSONObject("data");
                int tipsSize = data.getInt("approval");
                // isOAApproveNotified is reset at the start of every run(), so this category can
                // notify once in each cycle.
                if(tipsSize >= 0&&  !isOAApproveNotified) {
					if(tipsSize > 0) {
						setNotification(7, MSG_OA_APPROVE, tipsSize, null);
					} else {
						clearNotifyById(7);
					}
                    updateAllTips(7, tipsSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
