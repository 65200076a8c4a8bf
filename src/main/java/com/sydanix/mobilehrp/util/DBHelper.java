/*
 * Keeps the app's local SQLite database user.db: it creates the tables, migrates older copies step
 * by step to schema version 34, and raises a per-user usage counter in the function_sort table.
 * SQLiteOpenHelper calls onCreate when the file does not exist yet, and onUpgrade when the stored
 * version is lower than VERSION. onCreate builds the base tables and then replays every migration
 * from version 1, so a new install and an upgraded one end with the same schema. Each migration
 * step adds columns or tables and must run only once, because a repeated ADD COLUMN or CREATE
 * TABLE fails. updateFunctionCount depends on the function_sort table that the version 15 step
 * creates.
 */
package com.sydanix.mobilehrp.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opening and versioning come from SQLiteOpenHelper. The inherited getReadableDatabase and
 * getWritableDatabase calls are where onCreate and onUpgrade run.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's database directory. Changing it makes the helper open
     * a different, empty file and run onCreate again, and the old data stays behind in the old
     * file.
     */
    private static String name = "user.db";
    /**
     * Schema version stored in the database file; it must stay one above the highest case in
     * onUpgrade. A stored 33 with VERSION 34 runs case 33 only. Raising VERSION to 35 without
     * adding a case 34 would change no schema, yet HRP_INFO would still be emptied after the loop.
     */
    private static int VERSION = 34;

    // ### 此管理类管理数据库创建和升级 ###
    public DBHelper(Context context) {
        // The null argument selects the default cursor factory. The file is opened on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, name, null, VERSION);
    }

    // ### 改变常用功能APP排序 ###
    public void updateFunctionCount(SQLiteDatabase db, String user_phone,
                                    String org_id, String code, String hrpId) {
        // ### 查询当前功能的使用次数 ###
        Cursor cursor = db
                .rawQuery(
                        "select * from function_sort where org_id=? and user_phone=? and code=? and hrp_id=?",
                        new String[] { org_id, user_phone, code, hrpId });
        // Looks up the row keyed by the four values that form function_sort's primary key, so at
        // most one row matches. The caller passes an open writable database and keeps ownership of
        // it. function_sort exists only once the version 15 step has run.
        int i = 0;
        // moveToFirst returns false on an empty result, which leaves i at 0.
        if (cursor.moveToFirst()) {
            // count is declared varchar, so it is read as a string and must parse as an integer. A
            // stored "4" gives i = 5.
            i = Integer.valueOf(cursor.getString(cursor
                    .getColumnIndexOrThrow("count"))) + 1;
        }

        // The cursor is closed before the write, so its resources are released whatever the update
        // does.
        cursor.close();

        // Binds i first for the SET placeholder, then the key values in the order of the WHERE
        // clause, which differs from the query's order. UPDATE never inserts: when no row matched
        // above, this statement changes nothing, so a new entry is not created here. The integer
        // goes into a varchar column, and SQLite's type affinity stores it as text, for example
        // "5".
        db.execSQL(
                "update function_sort set count=? where org_id=? and user_phone=? and code=? and hrp_id=?",
                new Object[] { i, org_id, user_phone, code, hrpId });
    }

    /**
     * Runs only when user.db does not exist yet and builds the version 1 schema of eight tables,
     * HRP_INFO among them with its base columns. SQLite ignores the lengths in varchar(60),
     * double(9) or int(4) and chooses an affinity from the type name. COLLATE NOCASE makes text
     * comparisons on these columns ignore ASCII case. The creates must come before the upgrade
     * call below, because most later steps ALTER HRP_INFO.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //物品盘点
        db.execSQL("create table TWL_LSB_WLPD(ID varchar(60) COLLATE NOCASE not null,Goods_Name varchar(100) COLLATE NOCASE,WPGG varchar(100) COLLATE NOCASE,Unit1 varchar(50) COLLATE NOCASE,Change1 double(9) COLLATE NOCASE,Unit3 varchar(50) COLLATE NOCASE,InPrice double(9) COLLATE NOCASE,Zmquantity double(9) COLLATE NOCASE,CJ_Name varchar(60) COLLATE NOCASE,PCXH int(4) COLLATE NOCASE,GoodsBh varchar(100) COLLATE NOCASE,ZJM varchar(50) COLLATE NOCASE)");
        //资产临时表
        db.execSQL("create table TWL_LSB_ZCPD(ZCFLBH varchar(100) COLLATE NOCASE,ZCFLMC varchar(100) COLLATE NOCASE,ZCBH varchar(60) COLLATE NOCASE not null,ZCMC varchar(100) COLLATE NOCASE,ZCGG varchar(100) COLLATE NOCASE,ZCJZ decimal(20,3) COLLATE NOCASE,RZRQ varchar(60) COLLATE NOCASE,SYKS varchar(100) COLLATE NOCASE,SYRQ varchar(50) COLLATE NOCASE,CFDD varchar(100) COLLATE NOCASE,ZJNX varchar(100) COLLATE NOCASE,SYR varchar(100) COLLATE NOCASE,BGR varchar(100) COLLATE NOCASE,SSCKMC varchar(100) COLLATE NOCASE,GYS varchar(100) COLLATE NOCASE,SCCJ varchar(100) COLLATE NOCASE,FPH varchar(100) COLLATE NOCASE)");
        //资产盘点部门信息
        db.execSQL("create table ZCPD_DEPTS(isMx varchar(60) COLLATE NOCASE,dept_name varchar(60) COLLATE NOCASE,dept_guid varchar(100) COLLATE NOCASE,dept_id varchar(60) COLLATE NOCASE)");
        //资产盘点仓库名称信息
        db.execSQL("create table ZCPD_STORAGE(dw_name varchar(60) COLLATE NOCASE,dw_id varchar(60) COLLATE NOCASE)");
        //资产盘点编辑信息
        db.execSQL("create table ZCPD_INFO(shiystate_name varchar(50) COLLATE NOCASE,shebeibh varchar(100) COLLATE NOCASE," +
                "zicmc varchar(100) COLLATE NOCASE,card_guid varchar(100) COLLATE NOCASE,shiystate varchar(50) COLLATE NOCASE," +
                "zicjz decimal(20,3) COLLATE NOCASE,gouzdate varchar(60) COLLATE NOCASE,zicbh varchar(100) COLLATE NOCASE," +
                "dwbh varchar(50) COLLATE NOCASE,shiybm varchar(100) COLLATE NOCASE,zicgg varchar(100) COLLATE NOCASE," +
                "cunfdd varchar(100) COLLATE NOCASE,hbdwbh varchar(100) COLLATE NOCASE,pandstate varchar(50) COLLATE NOCASE," +
                "pandway varchar(50) COLLATE NOCASE,isunusual varchar(100) COLLATE NOCASE,pandman varchar(50) COLLATE NOCASE," +
                "remark varchar(200) COLLATE NOCASE,cunfdd_c varchar(50) COLLATE NOCASE,remark_c varchar(50) COLLATE NOCASE)");
        //ZCPD_USERS
        db.execSQL("create table ZCPD_USERS(dept_id varchar(60) COLLATE NOCASE,truename varchar(60) COLLATE NOCASE," +
                "userid varchar(100) COLLATE NOCASE,user_guid varchar(100) COLLATE NOCASE,password varchar(100) COLLATE NOCASE)");
        //ZCPD_SETTING
        db.execSQL("create table ZCPD_SETTING(zcpd_default_show varchar(60) COLLATE NOCASE)");
        //用户信息表
        db.execSQL("create table HRP_INFO(hrpId varchar(60) COLLATE NOCASE," +
                "hrpPwd varchar(60) COLLATE NOCASE," +
                "hrpUnitId varchar(60) COLLATE NOCASE," +
                "userName varchar(60) COLLATE NOCASE," +
                "userDept varchar(60) COLLATE NOCASE," +
                "userGuid varchar(60) COLLATE NOCASE," +
                "showRepairApprove varchar(60) COLLATE NOCASE," +
                "showRepairAccept varchar(60) COLLATE NOCASE," +
                "showRepairEvaluate varchar(60) COLLATE NOCASE," +
                "isHrpAuthorized varchar(60) COLLATE NOCASE," +
                "dwbh varchar(60) COLLATE NOCASE," +
                "hbdwbh varchar(60) COLLATE NOCASE," +
                "deptId varchar(60) COLLATE NOCASE)");

        // Replays every migration from version 1 to VERSION, so a fresh database gets the columns
        // and tables that steps 2 to 34 add. Without this call a new install would lack
        // function_sort and most HRP_INFO columns. The delete at the end of onUpgrade also runs
        // here, but it finds HRP_INFO empty.
        onUpgrade(db, 1, VERSION);
    }

    /**
     * SQLiteOpenHelper calls this with the stored and the target version inside one transaction
     * that also records the new version. A failing step therefore rolls back the earlier ones, and
     * the stored version stays as it was. After the loop, every row of HRP_INFO is deleted on each
     * upgrade, whatever the versions are, while the other tables keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ### 升级更新数据库 ###
        while (oldVersion<newVersion) {
            // The switch reads the current value and the post-increment then advances it, so each
            // pass applies exactly one step. Example: oldVersion 31 and newVersion 34 run cases
            // 31, 32 and 33, that is upgradeToVersion32, 33 and 34, and the loop ends when
            // oldVersion reaches 34.
            switch (oldVersion++) {
                case 1:
                    upgradeToVersion2(db);
                    break;
                case 2:
                    upgradeToVersion3(db);
                    break;
                case 3:
                    upgradeToVersion4(db);
                    break;
                case 4:
                    upgradeToVersion5(db);
                    break;
                case 5:
                    upgradeToVersion6(db);
                    break;
                case 6:
                    upgradeToVersion7(db);
                    break;
                case 7:
                    upgradeToVersion8(db);
                    break;
                case 8:
                    upgradeToVersion9(db);
                    break;
                case 9:
                    upgradeToVersion10(db);
                    break;
                case 10:
                    upgradeToVersion11(db);
                    break;
                case 11:
                    upgradeToVersion12(db);
                    break;
                case 12:
                    upgradeToVersion13(db);
                    break;
                case 13:
                    upgradeToVersion14(db);
                    break;
                case 14:
                    upgradeToVersion15(db);
                    break;
                case 15:
                    upgradeToVersion16(db);
                    break;
                case 16:
                    upgradeToVersion17(db);
                    break;
                case 17:
                    upgradeToVersion18(db);
                    break;
                case 18:
                    upgradeToVersion19(db);
                    break;
                case 19:
                    upgradeToVersion20(db);
                    break;
                case 20:
                    upgradeToVersion21(db);
                    break;
                case 21:
                    upgradeToVersion22(db);
                    break;
                case 22:
                    upgradeToVersion23(db);
                    break;
                case 23:
                    upgradeToVersion24(db);
                    break;
                case 24:
                    upgradeToVersion25(db);
                    break;
                case 25:
                    upgradeToVersion26(db);
                    break;
                case 26:
                    upgradeToVersion27(db);
                    break;
                case 27:
                    upgradeToVersion28(db);
                    break;
                case 28:
                    upgradeToVersion29(db);
                    break;
                case 29:
                    upgradeToVersion30(db);
                    break;
                case 30:
                    upgradeToVersion31(db);
                    break;
                case 31:
                    upgradeToVersion32(db);
                    break;
                case 32:
                    upgradeToVersion33(db);
                    break;
                case 33:
                    upgradeToVersion34(db);
                    break;
                // A version without a case, such as 0 or anything from 34 upward, applies nothing
                // but still advances the counter, so the loop always ends.
                default:
                    break;
            }
        }
        //升级完毕，清除用户信息和权限信息
        db.execSQL("delete from HRP_INFO");
    }

    /**
     * A column added by ALTER TABLE ADD COLUMN holds NULL in every existing HRP_INFO row until a
     * value is written. Running a step twice fails with a duplicate column error, which is why
     * only the steps above the stored version run.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPerformanceRecord varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPerformancePersonal varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPerformanceDept varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN dwbhList varchar(100) COLLATE NOCASE");
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsDept varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsApply varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsStock varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsStockIn varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsStockOut varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsOrder varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPerformanceSecondaryDept varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPerformanceSecondaryPersonal varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPerformanceOnceMoney varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsPlanApprove1 varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsPlanApprove2 varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsPlanApprove3 varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showLogisticsPlanApprove4 varchar(60) COLLATE NOCASE");
    }

    /**
     * Step 8 creates two tables instead of altering HRP_INFO. CREATE TABLE without IF NOT EXISTS
     * fails when the name is already taken, so this step must also run once. NOTICE_INFO requires
     * op_id, but with no primary key or unique constraint it accepts duplicate rows.
     */
    private void upgradeToVersion8(SQLiteDatabase db) {
        //薪资单信息
        db.execSQL("create table SALARY_INFO(ym varchar(60) COLLATE NOCASE," +
                "employee_id varchar(60) COLLATE NOCASE," +
                "is_read varchar(20) COLLATE NOCASE)");
        //消息通知表
        db.execSQL("create table NOTICE_INFO(op_id varchar(60) COLLATE NOCASE not null," +
                "employee_id varchar(60) COLLATE NOCASE," +
                "create_time integer COLLATE NOCASE," +
                "is_read varchar(20) COLLATE NOCASE)");
    }

    /**
     * showAssetCheck added here and showAssetsCheck added in step 24 are two separate columns, and
     * both remain.
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showRepairApply varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetCheck varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showRepairPolling varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN deptGuid varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetBack varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetStatement varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showReimburseNormal varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showReimburseTravel varchar(60) COLLATE NOCASE");
    }

    /**
     * The composite primary key (plan_detail_guid, theYear, theMonth) keeps one row per plan
     * detail, year and month. Inserting the same trio again fails unless the insert uses a
     * conflict clause. These columns have no COLLATE NOCASE, so text comparisons here are
     * case-sensitive, unlike those in the earlier tables. The decimal columns get NUMERIC
     * affinity.
     */
    private void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL("create table hrp_assets_check_plan_detail(org_id varchar(50)," +
                "plan_guid varchar(60) NOT NULL," +
                "plan_detail_guid varchar(60) NOT NULL," +
                "taoz_guid varchar(60)," +
                "hbdwbh varchar(50)," +
                "dwbh varchar(50) NOT NULL," +
                "theYear varchar(50) NOT NULL," +
                "theMonth varchar(50) NOT NULL," +
                "card_guid varchar(60)," +
                "zicfl varchar(50)," +
                "zicfl_parentid varchar(50)," +
                "caizfl varchar(50)," +
                "zicbh varchar(60) NOT NULL," +
                "zicmc varchar(100)," +
                "zicgg varchar(100)," +
                "shiybm varchar(50)," +
                "zhejbm varchar(50)," +
                "shiystate varchar(50)," +
                "cunfdd varchar(50)," +
                "zhejff varchar(50)," +
                "zhejzt varchar(50)," +
                "luzDate varchar(50)," +
                "shiyDate varchar(50)," +
                "isZheJiu int," +
                "zicjz decimal(18, 2)," +
                "yitzjMonth int," +
                "canz_yj decimal(18, 2)," +
                "monthzjl decimal(18, 6)," +
                "monthzje decimal(18, 2)," +
                "leijzj decimal(18, 2)," +
                "zhangmjz decimal(18, 2)," +
                "caizbz_1 decimal(18, 2)," +
                "caizbz_1_monthzje decimal(18, 2)," +
                "caizbz_1_leijzj decimal(18, 2)," +
                "caizbz_1_jizi decimal(18, 2)," +
                "caizbz_4 decimal(18, 2)," +
                "caizbz_4_monthzje decimal(18, 2)," +
                "caizbz_4_leijzj decimal(18, 2)," +
                "caizbz_4_jizi decimal(18, 2)," +
                "caizbz_2 decimal(18, 2)," +
                "caizbz_2_monthzje decimal(18, 2)," +
                "caizbz_2_leijzj decimal(18, 2)," +
                "caizbz_2_jizi decimal(18, 2)," +
                "caizbz_3 decimal(18, 2)," +
                "caizbz_3_monthzje decimal(18, 2)," +
                "caizbz_3_leijzj decimal(18, 2)," +
                "caizbz_3_jizi decimal(18, 2)," +
                "store_id varchar(20)," +
                "is_zhengfu int," +
                "is_moreDept int," +
                "provider_guid varchar(50)," +
                "provider_id varchar(50)," +
                "subtract_qudfs varchar(20)," +
                "card_state_temp varchar(30)," +
                "shebeibh varchar(50)," +
                "pandian_state varchar(50)," +
                "is_finish varchar(10)," +
                "submit_user varchar(50)," +
                "submit_time varchar(50)," +
                "card_remark varchar(100)," +
                "card_cunfdd varchar(50)," +
                "card_remark_c varchar(50)," +
                "card_cunfdd_c varchar(50)," +
                "card_saveuser varchar(50)," +
                "primary key(plan_detail_guid,theYear,theMonth))");
    }

    private void upgradeToVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetPurchaseApprove varchar(60) COLLATE NOCASE");
    }

    /**
     * Besides two HRP_INFO columns, step 15 creates function_sort, the table that
     * updateFunctionCount reads and writes. Its primary key (org_id, user_phone, code, hrp_id) is
     * exactly the key that method matches on. count is NOT NULL text, so every row needs a count
     * value that parses as an integer for that method to work.
     */
    private void upgradeToVersion15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showApproveTodo varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showApproveDone varchar(60) COLLATE NOCASE");
        // 常用功能
        db.execSQL("create table function_sort(org_id varchar(50) NOT NULL,"
                + "user_phone varchar(50) NOT NULL," + "name varchar(50) NOT NULL,"
                + "icon varchar(50) NOT NULL," + "code varchar(50) NOT NULL,"
                + "class varchar(100) NOT NULL," + "count varchar(100) NOT NULL,"
                + "hrp_id varchar(50) NOT NULL,"
                + "primary key(org_id,user_phone,code,hrp_id))");

    }

    private void upgradeToVersion16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetPurchaseList varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN dwbhName varchar(100) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN mobilePhone varchar(50) COLLATE NOCASE");
    }

    private void upgradeToVersion18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showDeptDirectCost varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPersonnelPersonInfo varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showPersonnelSalaryInfo varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaStartProcess varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaSchedulingInfo varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaAttendanceInfo varchar(60) COLLATE NOCASE");
    }

    /**
     * The four numbered columns sit beside showRepairPolling from step 9 and do not replace it.
     */
    private void upgradeToVersion21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showRepairPolling1 varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showRepairPolling2 varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showRepairPolling3 varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showRepairPolling4 varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMettingSign varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMettingOrder varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion23(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showContractApproveTodo varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showContractApproveDone varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion24(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetsCheck varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMailSend varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMailReceive varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMailDraft varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMailRecycle varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaStampApply varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion26(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showApprove3Todo varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion27(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaPersonalTask varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaProcessHandle varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showBiPlatform varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaMettingApprove varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion30(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showOaStampApplyApprove varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion31(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showReimburseSummary varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion32(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetStockOutVerify varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetAllotOutVerify varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetAllotInVerify varchar(60) COLLATE NOCASE");
    }

    private void upgradeToVersion33(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetScrapApply varchar(60) COLLATE NOCASE");
        db.execSQL("ALTER TABLE HRP_INFO ADD COLUMN showAssetScrapApprove varchar(60) COLLATE NOCASE");
    }

    /**
     * Step 34 is the last step and matches VERSION. It adds hrp_assets_info keyed by (org_id,
     * hbdwbh, card_number), so each card number appears once per org_id and hbdwbh pair, and
     * card_info holds free text with TEXT affinity. A step 35 would need its own method, a case 34
     * in onUpgrade, and VERSION raised to 35.
     */
    private void upgradeToVersion34(SQLiteDatabase db) {
        db.execSQL("create table hrp_assets_info(org_id varchar(50) NOT NULL," +
                "hbdwbh varchar(50) NOT NULL," +
                "card_number varchar(60) NOT NULL," +
                "card_info text," +
                "primary key(org_id,hbdwbh,card_number))");
    }


}
