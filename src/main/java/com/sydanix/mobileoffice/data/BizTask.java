/*
 * Registers a fixed set of business task categories keyed by four-digit string codes, each with a
 * name string, a colour and an icon resource. It also sends a DailyTaskNotify to the screen that
 * matches its category. The static block fills a shared HashMap through create when the class
 * loads, and getBizTask only reads it. process checks the category of the notify and starts an
 * activity, passing either the notify's key or the notify itself as an extra.
 */
package com.sydanix.mobileoffice.data;

import android.content.Context;
import android.content.Intent;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.office.extra.NotifyDetailActivity;
import com.sydanix.mobileoffice.ui.office.notice.NoticeLoadDetailActivity;
import com.sydanix.mobileoffice.ui.office.salary.SalaryActivity;

import java.util.HashMap;
import java.util.Map;

public class BizTask {
	
	public static final String BIZ_NOTICE_0001 = "0001";
	public static final String BIZ_NOTIFY_0002 = "0002";
	public static final String BIZ_APPROVAL_0003 = "0003";
	public static final String BIZ_ATTENDANCE_0004 = "0004";
	public static final String BIZ_SALARY_0005 = "0005";
	
	/**
	 * Lookups for a code not put in this map return null. The instances are shared, so calling a
	 * setter on one that getBizTask returned changes it for every later caller.
	 */
	private static Map<String, BizTask> mCache = new HashMap<String, BizTask>();
	static{
		mCache.put(BIZ_NOTICE_0001, create(BIZ_NOTICE_0001, R.string.task_0001, R.color.color_task_0001, R.mipmap.ic_task_0001));
		mCache.put(BIZ_NOTIFY_0002, create(BIZ_NOTIFY_0002, R.string.task_0002, R.color.color_task_0002, R.mipmap.ic_task_0002));
		mCache.put(BIZ_APPROVAL_0003, create(BIZ_APPROVAL_0003, R.string.task_0003, R.color.color_task_0003, R.mipmap.ic_task_0003));
		mCache.put(BIZ_ATTENDANCE_0004, create(BIZ_ATTENDANCE_0004, R.string.task_0004, R.color.color_task_0004, R.mipmap.ic_task_0004));
		mCache.put(BIZ_SALARY_0005, create(BIZ_SALARY_0005, R.string.task_0005, R.color.color_task_0005, R.mipmap.ic_task_0005));
	}
	
	/**
	 * Static initializers run in text order, so logger is still null while the block above runs;
	 * that block must not use it.
	 */
	private static final Log logger = LogFactory.getLog(BizTask.class);
	
	/**
	 * Only the notice, salary and notify categories start an activity. Approval, attendance and
	 * any other category do nothing. Notice passes the key under "key", salary passes it under
	 * "ym", and notify passes the whole object under "notify", which compiles only because
	 * DailyTaskNotify is Serializable or Parcelable.
	 */
	public static void process(Context context, DailyTaskNotify notify) {
		logger.debug("xxxxxx1" + notify.getBizCategory());
		if (BIZ_NOTICE_0001.equals(notify.getBizCategory())) {
			Intent intent = new Intent(context, NoticeLoadDetailActivity.class);
			intent.putExtra("key", notify.getBizKey());
			context.startActivity(intent);
		} else if (BIZ_SALARY_0005.equals(notify.getBizCategory())) {
			Intent intent = new Intent(context, SalaryActivity.class);
			intent.putExtra("ym", notify.getBizKey());
			context.startActivity(intent);
		} else if (BIZ_NOTIFY_0002.equals(notify.getBizCategory())) {
			Intent intent = new Intent(context, NotifyDetailActivity.class);
			intent.putExtra("notify", notify);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Returns null for any category not registered in the static block, including a null category.
	 */
	public static BizTask getBizTask(String category){
		return mCache.get(category);
	}
	
	/**
	 * This is the only place the resource fields get set, and only the static block calls it.
	 */
	private static BizTask create(String category, int nameRes, int nameColorRes, int iconRes){
		BizTask task = new BizTask();
		task.nameRes = nameRes;
		task.nameColorRes = nameColorRes;
		task.category = category;
		task.iconRes = iconRes;
		return task;
	}
	
	private String category;
	private int nameRes;
	private int nameColorRes;
	private int iconRes;
	
	/**
	 * The constant is compared first, so a null category returns false instead of throwing.
	 */
	public boolean isNotice(){
		return BIZ_NOTICE_0001.equals(category);
	}
	
	public int getNameRes() {
		return nameRes;
	}
	public void setNameRes(int nameRes) {
		this.nameRes = nameRes;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getNameColorRes() {
		return nameColorRes;
	}

	public void setNameColorRes(int nameColorRes) {
		this.nameColorRes = nameColorRes;
	}
}
