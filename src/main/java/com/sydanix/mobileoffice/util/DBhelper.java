/*
 * Serves two kinds of data. The first is province, city and district rows read from a database
 * that DBManager opens, with each name blob decoded from GB2312 into Area objects. The second is
 * the per-user function_sort table in the caller's database mDb, keyed by org id, user phone,
 * feature code and hrp id. Four parallel arrays describe each feature at one shared index.
 * setDefaultFunctions reads permission flags from LoginMessage and, for each feature, either
 * deletes its rows through deleteFunction or adds the entry at a fixed index through
 * insertNewFunction. insertNewFunction then raises the count column for some codes through
 * updateFunctionCount. The area methods open and close the DBManager database inside each call,
 * while the function methods use mDb as given.
 */
package com.sydanix.mobileoffice.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.AssetsActivity;
import com.sydanix.mobilehrp.ui.DocumentsActivity;
import com.sydanix.mobilehrp.ui.LogisticsActivity;
import com.sydanix.mobilehrp.ui.PerformanceActivity;
import com.sydanix.mobilehrp.ui.ReimburseActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentListWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseApproveWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckStorageListActivity;
import com.sydanix.mobilehrp.ui.logistics.apply.LogisticsApplyListActivity;
import com.sydanix.mobilehrp.ui.logistics.approve.LogisticsPlanApproveWebActivity;
import com.sydanix.mobilehrp.ui.logistics.dept.LogisticsDeptBuyPlanActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersListActivity;
import com.sydanix.mobilehrp.ui.logistics.stock.LogisticsStockListActivity;
import com.sydanix.mobilehrp.ui.logistics.stockin.LogisticsStockInListActivity;
import com.sydanix.mobilehrp.ui.logistics.stockout.LogisticsStockOutListActivity;
import com.sydanix.mobilehrp.ui.performance.once.PerformanceOnceMoneyActivity;
import com.sydanix.mobilehrp.ui.performance.score.PerformanceManageActivity;
import com.sydanix.mobilehrp.ui.performance.secondary.PerformanceSecondaryActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.PaySubmitWebActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelWebActivity;
import com.sydanix.mobilehrp.ui.repair.accept.RepairAcceptListActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyListActivity;
import com.sydanix.mobilehrp.ui.repair.approve.RepairApproveListActivity;
import com.sydanix.mobilehrp.ui.repair.back.AssetsBackListActivity;
import com.sydanix.mobilehrp.ui.repair.evaluate.RepairEvaluateListActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListForLyActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessListActivity;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadListActivity;
import com.sydanix.mobilehrp.ui.zcpd.AssetsCheckPersonWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanOfflineWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanWebActivity;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.office.PersonnelActivity;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;

import java.util.ArrayList;

/**
 * Each instance is bound to one Context and one database handle for its whole life; the area
 * queries and the function_sort operations share no state beyond the fields below.
 */
public class DBhelper {
	private Context context;
	/**
	 * Reassigned from dbm.getDatabase() at the start of each area query and closed at its end, so
	 * its value is only meaningful inside one of those calls.
	 */
	private SQLiteDatabase db;
	/**
	 * Database that holds function_sort; this class runs queries and writes on it but never opens
	 * or closes it, so the caller owns its lifetime.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Source of the area database; each area method calls openDatabase before getDatabase and
	 * closeDatabase afterwards.
	 */
	private DBManager dbm;
	/**
	 * Title string resource ids. Index i here belongs with index i in icons, codes and classes,
	 * and setDefaultFunctions reads all four by fixed index, so a new feature must go at the same
	 * position in every array. For example, index 17 gives the repair approve title,
	 * ic_assets_approve, AssetsActivity.APP_CODE_APPROVE and RepairApproveListActivity; the arrays
	 * hold 35 entries, indices 0 to 34.
	 */
	private int[] names = { R.string.document_approve, R.string.title_activity_assets_approve, R.string.title_activity_logistics_manage_approve,
			R.string.salary_check, R.string.title_activity_logistics_manage_dept, R.string.title_activity_logistics_manage_apply,
			R.string.title_activity_logistics_manage_stock, R.string.title_activity_logistics_manage_stock_in,
			R.string.title_activity_logistics_manage_stock_out, R.string.title_activity_logistics_manage_order,
			R.string.title_activity_performance_score, R.string.title_activity_performance_once, R.string.title_activity_performance_secondary,
			R.string.title_activity_repair_apply, R.string.title_activity_repair_accept, R.string.title_activity_repair_process,
			R.string.title_activity_repair_handle, R.string.title_activity_repair_approve, R.string.title_activity_repair_evaluate,
			R.string.title_activity_assets_back, R.string.title_activity_assets_statement, R.string.title_activity_zcpd,
			R.string.title_activity_zcpd_offline, R.string.title_activity_assets_upload, R.string.title_activity_assets_check,
			R.string.title_activity_assets_check_person, R.string.title_activity_assets_search_scan,
			R.string.title_activity_repair_polling_type1, R.string.title_activity_repair_polling_type2,
			R.string.title_activity_repair_polling_type3, R.string.title_activity_repair_polling_type4, R.string.title_activity_repair_polling,
			// 添加新流程
			R.string.title_reimburse_normal, R.string.title_reimburse_travel,
			R.string.title_activity_contract_approve
	};
	/**
	 * Icon mipmap ids in the same index order as names; the same drawable is reused at several
	 * indices, such as ic_office_check at 7, 21 and 22.
	 */
	private int[] icons = { R.mipmap.ic_documents_process, R.mipmap.ic_documents_assets, R.mipmap.ic_documents_logistics,
			R.mipmap.ic_personnel_salary, R.mipmap.ic_assets_handle, R.mipmap.ic_assets_apply, R.mipmap.ic_assets_check,
			R.mipmap.ic_office_check, R.mipmap.ic_office_upload, R.mipmap.ic_assets_polling, R.mipmap.ic_assets_handle,
			R.mipmap.ic_assets_approve, R.mipmap.ic_assets_evaluate, R.mipmap.ic_assets_apply, R.mipmap.ic_assets_accept, R.mipmap.ic_assets_process,
			R.mipmap.ic_assets_handle, R.mipmap.ic_assets_approve, R.mipmap.ic_assets_evaluate, R.mipmap.ic_assets_back, R.mipmap.ic_assets_statement,
			R.mipmap.ic_office_check, R.mipmap.ic_office_check, R.mipmap.ic_office_upload, R.mipmap.ic_assets_check,
			R.mipmap.ic_assets_check_person, R.mipmap.ic_assets_check_scan, R.mipmap.ic_assets_polling_1, R.mipmap.ic_assets_polling_2,
			R.mipmap.ic_assets_polling_3, R.mipmap.ic_assets_polling_4, R.mipmap.ic_assets_polling,
			// 添加新流程
			R.mipmap.ic_assets_accept, R.mipmap.ic_assets_process,
			R.mipmap.ic_contract_approve
	};
	/**
	 * Feature codes written to the code column. Every lookup, update and delete in this class
	 * matches on code together with org id, user phone and hrp id, so these four values identify
	 * one function_sort row.
	 */
	private String[] codes = { DocumentsActivity.APP_CODE_PROCESS, DocumentsActivity.APP_CODE_ASSETS, DocumentsActivity.APP_CODE_LOGISTICS,
			PersonnelActivity.APP_CODE_SALARY, LogisticsActivity.APP_CODE_DEPT, LogisticsActivity.APP_CODE_APPLY, LogisticsActivity.APP_CODE_STOCK,
			LogisticsActivity.APP_CODE_STOCK_IN, LogisticsActivity.APP_CODE_STOCK_OUT, LogisticsActivity.APP_CODE_ORDER,
			PerformanceActivity.APP_CODE_SCORE, PerformanceActivity.APP_CODE_ONCE, PerformanceActivity.APP_CODE_SECONDARY,
			AssetsActivity.APP_CODE_APPLY, AssetsActivity.APP_CODE_ACCEPT, AssetsActivity.APP_CODE_PROCESS, AssetsActivity.APP_CODE_REPORT,
			AssetsActivity.APP_CODE_APPROVE, AssetsActivity.APP_CODE_EVALUATE, AssetsActivity.APP_CODE_BACK, AssetsActivity.APP_CODE_STATEMENT,
			AssetsActivity.APP_CODE_CHECK, AssetsActivity.APP_CODE_CHECK_OFFLINE, AssetsActivity.APP_CODE_UPLOAD, AssetsActivity.APP_CODE_SEARCH,
			AssetsActivity.APP_CODE_CHECK_PERSON, AssetsActivity.APP_CODE_SEARCH_SCAN, AssetsActivity.APP_CODE_POLLING_1,
			AssetsActivity.APP_CODE_POLLING_2, AssetsActivity.APP_CODE_POLLING_3, AssetsActivity.APP_CODE_POLLING_4, AssetsActivity.APP_CODE_POLLING,
			// 添加新流程
			ReimburseActivity.APP_CODE_NORMAL, ReimburseActivity.APP_CODE_TRAVEL,
			DocumentsActivity.APP_CODE_CONTRACT
	};
	/**
	 * Fully qualified activity class names written to the class column. One activity can serve
	 * several codes: indices 27 to 30 all name RepairPollingListForLyActivity, and indices 0 and
	 * 34 both name DocumentListWebActivity, so only the code tells such rows apart.
	 */
	private String[] classes = { DocumentListWebActivity.class.getName(), AssetsPurchaseApproveWebActivity.class.getName(),
			LogisticsPlanApproveWebActivity.class.getName(), SalaryWebActivity.class.getName(), LogisticsDeptBuyPlanActivity.class.getName(),
			LogisticsApplyListActivity.class.getName(), LogisticsStockListActivity.class.getName(), LogisticsStockInListActivity.class.getName(),
			LogisticsStockOutListActivity.class.getName(), LogisticsOrdersListActivity.class.getName(), PerformanceManageActivity.class.getName(),
			PerformanceOnceMoneyActivity.class.getName(), PerformanceSecondaryActivity.class.getName(), RepairApplyListActivity.class.getName(),
			RepairAcceptListActivity.class.getName(), RepairProcessListActivity.class.getName(), CaptureActivity.class.getName(),
			RepairApproveListActivity.class.getName(), RepairEvaluateListActivity.class.getName(), AssetsBackListActivity.class.getName(),
			AssetsStatementListActivity.class.getName(), ZcpdPlanWebActivity.class.getName(), ZcpdPlanOfflineWebActivity.class.getName(),
			AssetUploadListActivity.class.getName(), AssetsCheckStorageListActivity.class.getName(), AssetsCheckPersonWebActivity.class.getName(),
			AssetsCheckScanDetailWebActivity.class.getName(), RepairPollingListForLyActivity.class.getName(),
			RepairPollingListForLyActivity.class.getName(), RepairPollingListForLyActivity.class.getName(),
			RepairPollingListForLyActivity.class.getName(), RepairPollingListActivity.class.getName(),
			// 添加新流程
			PaySubmitWebActivity.class.getName(), ReimburseTravelWebActivity.class.getName(),
			DocumentListWebActivity.class.getName()
	};

	/**
	 * Keeps the caller's database for function_sort work and builds a DBManager from the context
	 * for the area queries; no database is opened here.
	 */
	public DBhelper(Context ctx, SQLiteDatabase mDb) {
		context = ctx;
		this.mDb = mDb;
		dbm = new DBManager(ctx);
	}

	// 获取市级数据
	public ArrayList<Area> getCity(String code) {
		// Returns the cities whose pcode equals the given province code. The loop adds the current
		// row and advances until the cursor reports the last row. Because the loop stops on that
		// row without reading it, the block after the loop adds it. With three rows, the loop
		// reads rows 0 and 1 and the trailing block reads row 2.
		dbm.openDatabase();
		db = dbm.getDatabase();
		ArrayList<Area> Arealist = new ArrayList<Area>();
		try {
			String sql = "select * from city where pcode=?";
			// The parent code is bound as a query argument rather than concatenated into the SQL
			// text.
			Cursor cursor = db.rawQuery(sql, new String[] { code });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code2 = cursor.getString(cursor.getColumnIndex("code"));
				// The name comes from column position 2 as raw bytes, while code is looked up by
				// column name; the table layout must keep the name blob in the third column.
				byte[] blod = cursor.getBlob(2);
				// Decoding uses the GB2312 charset name; an UnsupportedEncodingException or any
				// cursor error lands in the catch below.
				String name = new String(blod, "GB2312");
				Area area = new Area();
				area.setName(name);
				area.setCode(code2);
				// pcode is filled from the argument rather than read from the row, so every
				// returned city carries the code it was queried with.
				area.setPcode(code);
				Arealist.add(area);
				cursor.moveToNext();
			}
			// The cursor now rests on the last row, so this repeats the loop body once to include
			// it.
			String code2 = cursor.getString(cursor.getColumnIndex("code"));
			byte[] blod = cursor.getBlob(2);
			String name = new String(blod, "GB2312");
			Area area = new Area();
			area.setName(name);
			area.setCode(code2);
			area.setPcode(code);
			Arealist.add(area);
		} catch (Exception e) {
			// Any exception makes the method return null instead of a list, and the close calls
			// below are then not reached; callers must handle null.
			return null;
		}
		// The DBManager close comes before closing the handle obtained from it.
		dbm.closeDatabase();
		db.close();
		return Arealist;
	}

	// 获取省级数据
	public ArrayList<Area> getProvince() {
		// Returns every province row. It uses the same loop-plus-trailing-read pattern as getCity,
		// and the Area objects get no pcode because provinces have no parent.
		dbm.openDatabase();
		db = dbm.getDatabase();
		ArrayList<Area> Arealist = new ArrayList<Area>();
		try {
			// The query has no placeholders, so the selection arguments are null.
			Cursor cursor = db.rawQuery("select * from province", null);
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// As in getCity, the name is the GB2312-encoded blob at column position 2.
				byte[] blod = cursor.getBlob(2);
				String name = new String(blod, "GB2312");
				Area area = new Area();
				area.setName(name);
				area.setCode(code);
				Arealist.add(area);
				cursor.moveToNext();
			}
			// Adds the final row, which the loop condition stops on without reading.
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] blod = cursor.getBlob(2);
			String name = new String(blod, "GB2312");
			Area area = new Area();
			area.setName(name);
			area.setCode(code);
			Arealist.add(area);
		} catch (Exception e) {
			// Returns null on any failure, so callers cannot tell an error from a list without
			// checking for null.
			return null;
		}
		dbm.closeDatabase();
		db.close();
		return Arealist;
	}

	// 获取区级数据
	public ArrayList<Area> getDistrict(String code) {
		// Returns the districts under a city code. Unlike the other two area methods, it tests
		// moveToFirst so an empty result yields an empty list. Failures are logged, and the method
		// still closes the database and returns a list rather than null.
		dbm.openDatabase();
		db = dbm.getDatabase();
		ArrayList<Area> Arealist = new ArrayList<Area>();
		try {
			String sql = "select * from district where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { code });
			// moveToFirst is false when no district matches, which skips all reads and leaves the
			// list empty.
			if (cursor.moveToFirst()) {
				while (!cursor.isLast()) {
					String code2 = cursor.getString(cursor.getColumnIndex("code"));
					byte[] blod = cursor.getBlob(2);
					String name = new String(blod, "GB2312");
					Area area = new Area();
					area.setName(name);
					area.setCode(code2);
					// As in getCity, pcode is the queried city code, not a value read from the
					// row.
					area.setPcode(code);
					Arealist.add(area);
					cursor.moveToNext();
				}
				// Reads the last row, which the loop condition stops on without adding.
				String code2 = cursor.getString(cursor.getColumnIndex("code"));
				byte[] blod = cursor.getBlob(2);
				String name = new String(blod, "GB2312");
				Area area = new Area();
				area.setName(name);
				area.setCode(code2);
				area.setPcode(code);
				Arealist.add(area);
			}
		} catch (Exception e) {
			// The exception is only logged, so execution falls through to the close calls, and the
			// list may hold the rows added before the failure.
			Log.i("wer", e.toString());
		}
		dbm.closeDatabase();
		db.close();
		// Never returns null, unlike getCity and getProvince.
		return Arealist;
	}

	// 插入数据，只插入登录人员还未选中的功能
	public void insertNewFunction(String phone, String orgNo, int name, int icon, String code, String clazz, String hrpId) {
		// Looks for an existing row with the same org id, user phone, code and hrp id. The method
		// takes phone before orgNo, but the query binds orgNo first to match the column order in
		// the SQL.
		Cursor cursor = mDb.rawQuery("select * from function_sort where org_id=? and user_phone=? and code=? and hrp_id=?", new String[] { orgNo, phone, code, hrpId });
		// An existing row makes the method return without writing, so calling it again for the
		// same user and feature keeps one row and leaves its count as it was.
		if (cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		cursor.close();
		// New rows start with count 0. Name and icon are stored as integer resource ids, and class
		// as the activity name string.
		mDb.execSQL("insert into function_sort(org_id,user_phone,name,icon,code,class,count,hrp_id) values (?,?,?,?,?,?,?,?)", new Object[] { orgNo,
				phone, name, icon, code, clazz, 0, hrpId });

		// 设置待审批和待办
		if (DocumentsActivity.APP_CODE_PROCESS.equals(code) || DocumentsActivity.APP_CODE_ASSETS.equals(code)
				|| ReimburseActivity.APP_CODE_NORMAL.equals(code) || ReimburseActivity.APP_CODE_TRAVEL.equals(code)) {
			// For the process, assets, reimburse normal and travel codes, two updateFunctionCount
			// calls follow. Each reads the stored count and writes it back plus one, so a freshly
			// inserted row goes from 0 to 1 to 2.
			updateFunctionCount(phone, orgNo, code, hrpId);
			updateFunctionCount(phone, orgNo, code, hrpId);
		}
		// 设置资产流程的条目数
		if (AssetsActivity.APP_CODE_APPLY.equals(code) || AssetsActivity.APP_CODE_ACCEPT.equals(code) || AssetsActivity.APP_CODE_PROCESS.equals(code)
				|| AssetsActivity.APP_CODE_APPROVE.equals(code) || AssetsActivity.APP_CODE_EVALUATE.equals(code)) {
			// For these five repair codes, one update runs, taking the new row's count from 0 to
			// 1.
			updateFunctionCount(phone, orgNo, code, hrpId);
		}
	}

	// 更新条目数量
	public void updateFunctionCount(String phone, String orgNo, String code, String hrpId) {
		// 查询条目数量
		int count = 0;
		// Reads the current row for the four keys. When no row matches, count stays 0, and the
		// update below then matches nothing, so no row is created.
		Cursor cursor = mDb.rawQuery("select * from function_sort where org_id=? and user_phone=? and code=? and hrp_id=?", new String[] { orgNo,
				phone, code, hrpId });
		if (cursor.moveToFirst()) {
			// The stored count is read as text and parsed. getColumnIndexOrThrow throws if the
			// column is missing, and Integer.valueOf throws NumberFormatException if the text is
			// not a plain integer.
			String storedCount = cursor.getString(cursor.getColumnIndexOrThrow("count"));
			// A stored count of "3" becomes 4 here and is written back by the update below.
			count = Integer.valueOf(storedCount) + 1;
		}
		// The read cursor is closed before the write so it does not stay open across the update.
		cursor.close();
		// 更新条目数量
		mDb.execSQL("update function_sort set count=? where org_id=? and user_phone=? and code=? and hrp_id=?", new Object[] { count, orgNo,
				phone, code, hrpId });
	}

	// 删除selected功能
	public void deleteFunction(String phone, String orgNo, String code, String hrpId) {
		// Removes every row matching the four keys and does nothing if none exists. The parameters
		// arrive as phone then orgNo but are bound as org_id then user_phone.
		mDb.execSQL("delete from function_sort where org_id=? and user_phone=? and code=? and hrp_id=?", new Object[] { orgNo, phone, code, hrpId });
	}

	// 添加默认的功能
	public void setDefaultFunctions() {

		// 维修审批
		if (!LoginMessage.getRepairApprove()) {
			// Each block below checks one permission flag from LoginMessage for the logged-in
			// phone, org number and user id, which is stored as hrp_id. A false flag deletes the
			// rows by a code constant; a true flag inserts the array entry at a fixed index. Since
			// inserts skip existing rows, running this again adds only newly granted features and
			// removes revoked ones. Each delete constant must equal codes[] at the index its
			// insert uses; here codes[17] is AssetsActivity.APP_CODE_APPROVE.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_APPROVE, LoginMessage.getUserId());
		} else {
			// Index 17 is repair approve; after the first insert, its count is raised to 1.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[17], icons[17], codes[17], classes[17], LoginMessage.getUserId());
		}
		// 申请维修
		if (!LoginMessage.getRepairApply()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_APPLY, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[13], icons[13], codes[13], classes[13], LoginMessage.getUserId());
		}
		// 维修接单，工单处理，维修上报
		if (!LoginMessage.getRepairAccept()) {
			// One flag governs three codes, so accept, process and report are removed or added
			// together.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_ACCEPT, LoginMessage.getUserId());
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_PROCESS, LoginMessage.getUserId());
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_REPORT, LoginMessage.getUserId());

		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[14], icons[14], codes[14], classes[14], LoginMessage.getUserId());
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[15], icons[15], codes[15], classes[15], LoginMessage.getUserId());
			// Index 16 pairs APP_CODE_REPORT with CaptureActivity, so this entry opens the
			// scanner.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[16], icons[16], codes[16], classes[16], LoginMessage.getUserId());

		}
		// 维修评价
		if (!LoginMessage.getRepairEvaluate()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_EVALUATE, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[18], icons[18], codes[18], classes[18], LoginMessage.getUserId());
		}
		// 资产盘点：计划盘点，离线盘点，资产上传，盘点人员维护
		if (!LoginMessage.getAssetCheck()) {
			// One flag governs plan check, offline check, upload and check-person, at indices 21,
			// 22, 23 and 25.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_CHECK, LoginMessage.getUserId());
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_CHECK_OFFLINE, LoginMessage.getUserId());
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_UPLOAD, LoginMessage.getUserId());
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_CHECK_PERSON, LoginMessage.getUserId());

		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[21], icons[21], codes[21], classes[21], LoginMessage.getUserId());
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[22], icons[22], codes[22], classes[22], LoginMessage.getUserId());
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[23], icons[23], codes[23], classes[23], LoginMessage.getUserId());
			// Index 24 is skipped here because APP_CODE_SEARCH belongs to the separate
			// getAssetsCheck flag handled next.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[25], icons[25], codes[25], classes[25], LoginMessage.getUserId());

		}
		// 资产查询，扫码查询
		if (!LoginMessage.getAssetsCheck()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_SEARCH, LoginMessage.getUserId());
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_SEARCH_SCAN, LoginMessage.getUserId());
		} else {
			// Indices 24 and 26 are the search and scan-search entries, tied to getAssetsCheck
			// rather than getAssetCheck.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[24], icons[24], codes[24], classes[24], LoginMessage.getUserId());
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[26], icons[26], codes[26], classes[26], LoginMessage.getUserId());
		}
		// 维修巡检
		if (!LoginMessage.getRepairPolling()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_POLLING, LoginMessage.getUserId());
		} else {
			// Index 31 is the general polling entry. The four typed polling entries that follow
			// use indices 27 to 30, each under its own flag.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[31], icons[31], codes[31], classes[31], LoginMessage.getUserId());
		}
		// 服务器机巡检
		if (!LoginMessage.getRepairPolling1()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_POLLING_1, LoginMessage.getUserId());
		} else {
			// Index 27 pairs APP_CODE_POLLING_1 with RepairPollingListForLyActivity, the same
			// class used at indices 28 to 30.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[27], icons[27], codes[27], classes[27], LoginMessage.getUserId());
		}
		// 网络机巡检
		if (!LoginMessage.getRepairPolling2()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_POLLING_2, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[28], icons[28], codes[28], classes[28], LoginMessage.getUserId());
		}
		// 安全机巡检
		if (!LoginMessage.getRepairPolling3()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_POLLING_3, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[29], icons[29], codes[29], classes[29], LoginMessage.getUserId());
		}
		// 存储机巡检
		if (!LoginMessage.getRepairPolling4()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_POLLING_4, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[30], icons[30], codes[30], classes[30], LoginMessage.getUserId());
		}
		// 资产退库
		if (!LoginMessage.getAssetBack()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_BACK, LoginMessage.getUserId());
		} else {
			// Index 19 is the asset return entry; its code is not in the count-updating set, so
			// its count stays 0.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[19], icons[19], codes[19], classes[19], LoginMessage.getUserId());
		}
		// 资产转息
		if (!LoginMessage.getAssetStatement()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), AssetsActivity.APP_CODE_STATEMENT, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[20], icons[20], codes[20], classes[20], LoginMessage.getUserId());
		}
		// 绩效管理
		if ((!LoginMessage.getPerformanceRecord() && !LoginMessage.getPerformancePersonal() && !LoginMessage.getPerformanceDept())) {
			// The score row is removed only when all three performance flags are false; if any is
			// true, index 10 is inserted.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), PerformanceActivity.APP_CODE_SCORE, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[10], icons[10], codes[10], classes[10], LoginMessage.getUserId());
		}
		// 物流部门计划
		if (!LoginMessage.getLogisticsDept()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), LogisticsActivity.APP_CODE_DEPT, LoginMessage.getUserId());
		} else {
			// Indices 4 to 9 cover the logistics features, each with its own flag in the blocks
			// that follow.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[4], icons[4], codes[4], classes[4], LoginMessage.getUserId());
		}
		// 物资申请
		if (!LoginMessage.getLogisticsApply()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), LogisticsActivity.APP_CODE_APPLY, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[5], icons[5], codes[5], classes[5], LoginMessage.getUserId());
		}
		// 库存查询
		if (!LoginMessage.getLogisticsStock()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), LogisticsActivity.APP_CODE_STOCK, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[6], icons[6], codes[6], classes[6], LoginMessage.getUserId());
		}
		// 验收入库
		if (!LoginMessage.getLogisticsStockIn()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), LogisticsActivity.APP_CODE_STOCK_IN, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[7], icons[7], codes[7], classes[7], LoginMessage.getUserId());
		}
		// 物资领料
		if (!LoginMessage.getLogisticsStockOut()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), LogisticsActivity.APP_CODE_STOCK_OUT, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[8], icons[8], codes[8], classes[8], LoginMessage.getUserId());
		}
		// 在途订单
		if (!LoginMessage.getLogisticsOrder()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), LogisticsActivity.APP_CODE_ORDER, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[9], icons[9], codes[9], classes[9], LoginMessage.getUserId());
		}
		// 物流审批
		if (!LoginMessage.getLogisticsPlanApprove1() && !LoginMessage.getLogisticsPlanApprove2() && !LoginMessage.getLogisticsPlanApprove3()
				&& !LoginMessage.getLogisticsPlanApprove4()) {
			// The logistics approve row, index 2, is deleted only when all four plan approval
			// flags are false.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), DocumentsActivity.APP_CODE_LOGISTICS, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[2], icons[2], codes[2], classes[2], LoginMessage.getUserId());
		}
		// 月度绩效考核
		if (!LoginMessage.getPerformanceSecondaryPersonal() && !LoginMessage.getPerformanceSecondaryDept()) {
			// The secondary performance row, index 12, stays if either the personal or the dept
			// flag is true.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), PerformanceActivity.APP_CODE_SECONDARY, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[12], icons[12], codes[12], classes[12], LoginMessage.getUserId());
		}
		// 一次性绩效
		if (!LoginMessage.getPerformanceOnceMoney()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), PerformanceActivity.APP_CODE_ONCE, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[11], icons[11], codes[11], classes[11], LoginMessage.getUserId());
		}
		// 一般费用申请
		if (!LoginMessage.getReimburseNormal()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), ReimburseActivity.APP_CODE_NORMAL, LoginMessage.getUserId());
		} else {
			// Index 32 is reimburse normal; inserting it runs the count update twice, leaving
			// count 2.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[32], icons[32], codes[32], classes[32], LoginMessage.getUserId());
		}
		// 出差申请
		if (!LoginMessage.getReimburseTravel()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), ReimburseActivity.APP_CODE_TRAVEL, LoginMessage.getUserId());
		} else {
			// Index 33 is reimburse travel, with the same double count update as index 32.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[33], icons[33], codes[33], classes[33], LoginMessage.getUserId());
		}
		// 资产购置审批申请
		if (!LoginMessage.getAssetPurchaseApprove()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), DocumentsActivity.APP_CODE_ASSETS, LoginMessage.getUserId());
		} else {
			// Index 1 is asset purchase approval; its code is in the double-update set, so a new
			// row ends at count 2.
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[1], icons[1], codes[1], classes[1], LoginMessage.getUserId());
		}
		// 待办已办审批申请
		if (!LoginMessage.getApproveTodo() && !LoginMessage.getApproveDone()) {
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), DocumentsActivity.APP_CODE_PROCESS, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[0], icons[0], codes[0], classes[0], LoginMessage.getUserId());
		}
		
		// 合同管理-待办
		if (!LoginMessage.getContractApproveTodo() && !LoginMessage.getContractApproveDone()) {
			// Index 34 uses the same activity class as index 0 but a different code. Its code is
			// not in either count-updating set, so its count stays 0.
			deleteFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), DocumentsActivity.APP_CODE_CONTRACT, LoginMessage.getUserId());
		} else {
			insertNewFunction(LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), names[34], icons[34], codes[34], classes[34], LoginMessage.getUserId());
		}
	}

}
