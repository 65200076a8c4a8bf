/*
 * Holds the names shared by the provider and its callers: the authority, the table names, content
 * URIs built from them, the MIME types that getType returns, sort-order strings, and column names
 * for each table. AppProvider matches incoming URIs against these table names. Each column string
 * here must match a column that AppDatabaseHelper creates or adds.
 */
package com.sydanix.mobileoffice.data.provider;

import android.net.Uri;

public class AppDatas {
	public static final String AUTHORITY = "com.sydanix.mobileoffice";
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/mms";
	public static final String CONTENT_TYPE_ITEM = "vnd.anroid.cursor.item/mms";

	/**
	 * Used by query when the caller gives no sort order: rows in ascending _id order.
	 */
	public static final String DEFAULT_SORT_ORDER = BaseColumn.ID + " asc";
    /**
     * Newest last_time first, for listing recent contacts.
     */
    public static final String SORT_ORDER_TIME = ContactRecentColumn.LAST_TIME + " desc";
	/**
	 * Sentinel string that query turns into no ORDER BY clause at all.
	 */
	public static final String NULL_SORT_ORDER = "NULL";

	public static final String DEPARTMENT = "department";
	public static final String CONTACT = "contact";
	public static final String CONTACT_RECENT = "contact_recent";

	/**
	 * Authority followed by the table name as the only path segment; appending a numeric id
	 * addresses one row of that table.
	 */
	public static final Uri CONTENT_DEPARTMENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DEPARTMENT);
	public static final Uri CONTENT_CONTACT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTACT);
    public static final Uri CONTENT_CONTACT_RECENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTACT_RECENT);

	/**
	 * "_id" is the primary key column of all three tables.
	 */
	public interface BaseColumn {
		String ID = "_id";
	}

	public interface DepartmentColumn extends BaseColumn {
		/**
		 * 组织编号
		 */
		String ORG_NUM = "org_num";
		/**
		 * 部门名称
		 */
		String NAME = "name";
		/**
		 * 部門key
		 */
		String KEY = "key";
		/**
		 * 父部門key
		 */
		String P_KEY = "p_key";
		/**
		 * 0:内部；1：外部
		 */
		String TYPE = "type";
		/**
		 * Values stored in the type column.
		 */
		int TYPE_INNER = 0;
		int TYPE_OUTTER = 1;
	}

	public interface ContactColumn extends BaseColumn {
		/**
		 * 组织编号
		 */
		String ORG_NUM = "org_num";

		/**
		 * 联系人姓名
		 */
		String NAME = "name";
		/**
		 * 头像路径
		 */
		String ICON_URL = "icon_url";
		/**
		 * 联系人key
		 */
		String KEY = "key";

		/**
		 * 部门key
		 */
		String DEPT_KEY = "dept_key";

		/**
		 * 0内网员工，1外网联系人
		 */
		String TYPE = "type";

		/**
		 * 电话
		 */
		String PHONE = "phone";

		/**
		 * 职务
		 */
		String JOB_TITLE = "job_title";

		/**
		 * 工号
		 */
		String JOB_NUM = "job_num";

		/**
		 * IM
		 */
		String IM = "im";

		int TYPE_INNER = 0;
		int TYPE_OUTTER = 1;
	}

	/**
	 * The type and user_key columns are added by the version-2 upgrade, and the im column by the
	 * version-3 upgrade.
	 */
	public interface ContactRecentColumn extends BaseColumn {
		/**
		 * 组织编号
		 */
		String ORG_NUM = "org_num";
		/**
		 * 联系人姓名
		 */
		String NAME = "name";
		/**
		 * 头像路径
		 */
		String ICON_URL = "icon_url";
		/**
		 * 联系人key
		 */
		String KEY = "key";
		/**
		 * 最近一次与该人的沟通时间
		 */
		String LAST_TIME = "last_time";

		/**
		 * 类型
		 */
		String TYPE = "type";

		/**
		 * 用户key
		 */
		String USER_KEY = "user_key";

		/**
		 * IM
		 */
		String IM = "im";
	}

}
