/*
 * Exposes the department, contact and contact_recent tables through a ContentProvider. A
 * UriMatcher maps each table path, and that path followed by a numeric id, to a code. Query,
 * insert, update and delete each switch on this code to choose the table and, for item URIs, an
 * _id condition. Every call opens the database through the AppDatabaseHelper singleton, so the
 * first call triggers its copy-and-upgrade setup. Queries register for change notifications, and
 * successful writes send them so that observing cursors can reload. A URI a method does not handle
 * throws IllegalArgumentException, except in getType, which returns null.
 */
package com.sydanix.mobileoffice.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.data.provider.AppDatas.ContactColumn;
import com.sydanix.mobileoffice.data.provider.AppDatas.ContactRecentColumn;
import com.sydanix.mobileoffice.data.provider.AppDatas.DepartmentColumn;

public class AppProvider extends ContentProvider {
	private static final Log logger = LogFactory.getLog(AppProvider.class);

	/**
	 * Odd codes address a whole table; the even code that follows each one addresses a single row
	 * of that table.
	 */
	private static final int URI_DEPARTMENT = 1;
	private static final int URI_DEPARTMENT_ITEM = 2;
	private static final int URI_CONTACT = 3;
	private static final int URI_CONTACT_ITEM = 4;
    private static final int URI_CONTACT_RECENT = 5;
    private static final int URI_CONTACT_RECENT_ITEM = 6;

	private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.DEPARTMENT, URI_DEPARTMENT);
		// "#" matches only a run of digits, so in item branches getPathSegments().get(1) is always
		// numeric.
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.DEPARTMENT + "/#", URI_DEPARTMENT_ITEM);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CONTACT, URI_CONTACT);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CONTACT + "/#", URI_CONTACT_ITEM);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CONTACT_RECENT, URI_CONTACT_RECENT);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CONTACT_RECENT + "/#", URI_CONTACT_RECENT_ITEM);
	}

	/**
	 * Adds the caller's selection as an extra AND clause, or nothing when it is null or empty. For
	 * example, "name=?" gives " AND (name=?)", which follows "_id=5". The parentheses stop an OR
	 * in the selection from escaping the id condition.
	 */
	private String parseSelection(String selection) {
		String where = "";
		if (!TextUtils.isEmpty(selection)) {
			where += " AND (" + selection + ")";
		}
		return where;
	}

	@Override
	public boolean onCreate() {
		// Nothing is set up here; each operation opens the database through the helper when it
		// runs.
		return false;
	}

	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(getContext()).getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (mMatcher.match(uri)) {
			case URI_DEPARTMENT: {
				qb.setTables(AppDatas.DEPARTMENT);
				break;
			}
			case URI_DEPARTMENT_ITEM: {
				qb.setTables(AppDatas.DEPARTMENT);
				// SQLiteQueryBuilder ANDs this appended condition with the caller's selection.
				qb.appendWhere(DepartmentColumn.ID + "=" + uri.getPathSegments().get(1));
				break;
			}
			case URI_CONTACT: {
				qb.setTables(AppDatas.CONTACT);
				break;
			}
			case URI_CONTACT_ITEM: {
				qb.setTables(AppDatas.CONTACT);
				qb.appendWhere(ContactColumn.ID + "=" + uri.getPathSegments().get(1));
				break;
			}
            case URI_CONTACT_RECENT: {
                qb.setTables(AppDatas.CONTACT_RECENT);
                break;
            }
            case URI_CONTACT_RECENT_ITEM: {
                qb.setTables(AppDatas.CONTACT_RECENT);
                qb.appendWhere(ContactRecentColumn.ID + "=" + uri.getPathSegments().get(1));
                break;
            }
            default:
			    throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// "NULL" means no ordering; empty means default ordering
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = AppDatas.DEFAULT_SORT_ORDER;
		} else if(AppDatas.NULL_SORT_ORDER.equals(sortOrder)){
		    orderBy = null;
        } else {
			orderBy = sortOrder;
		}
		// No GROUP BY or HAVING clause; selectionArgs bind to the caller's selection only.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		if (c != null) {
			// The cursor registers for the request URI and its descendants, so an insert that
			// notifies an item URI also reaches cursors that are open on the table URI.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Nullable
	@Override
	public String getType(Uri uri) {
		switch (mMatcher.match(uri)) {
			case URI_DEPARTMENT:
				return AppDatas.CONTENT_TYPE_DIR;
			case URI_DEPARTMENT_ITEM:
				return AppDatas.CONTENT_TYPE_ITEM;
			case URI_CONTACT:
				return AppDatas.CONTENT_TYPE_DIR;
			case URI_CONTACT_ITEM:
				return AppDatas.CONTENT_TYPE_ITEM;
            case URI_CONTACT_RECENT:
                return AppDatas.CONTENT_TYPE_DIR;
            case URI_CONTACT_RECENT_ITEM:
                return AppDatas.CONTENT_TYPE_ITEM;
		}
		return null;
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		long rowId;

		switch (mMatcher.match(uri)) {
			case URI_CONTACT: {
				// insert returns -1 on failure instead of throwing; the rowId check below turns
				// that into an SQLException.
				rowId = db.insert(AppDatas.CONTACT, null, values);
				break;
			}
			case URI_DEPARTMENT: {
				rowId = db.insert(AppDatas.DEPARTMENT, null, values);
				break;
			}
			case URI_CONTACT_RECENT: {
				rowId = db.insert(AppDatas.CONTACT_RECENT, null, values);
				break;
			}
			default: {
			    throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		// Any positive rowId counts as success. The matcher runs again only to choose which base
		// URI gets the new id appended.
		if (rowId > 0) {
			Uri outUri = null;
			switch (mMatcher.match(uri)) {
				case URI_CONTACT: {
					outUri = ContentUris.withAppendedId(AppDatas.CONTENT_CONTACT_URI, rowId);
					break;
				}
				case URI_DEPARTMENT: {
					outUri = ContentUris.withAppendedId(AppDatas.CONTENT_DEPARTMENT_URI, rowId);
					break;
				}
                case URI_CONTACT_RECENT: {
                    outUri = ContentUris.withAppendedId(AppDatas.CONTENT_CONTACT_RECENT_URI, rowId);
                    break;
                }
                default: {
				    throw new IllegalArgumentException("Unknown URI " + uri);
				}
			}
			// Notifies the new row's URI; cursors registered on the table URI receive it as a
			// descendant change.
			getContext().getContentResolver().notifyChange(outUri, null);
			logger.debug("Insert record success uri:" + outUri);
			return outUri;
		}
		throw new SQLException("Fail to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = AppDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		int count = 0;
		switch (mMatcher.match(uri)) {
			case URI_DEPARTMENT: {
				// A null selection deletes every row in the table.
				count = db.delete(AppDatas.DEPARTMENT, selection, selectionArgs);
				break;
			}
			case URI_DEPARTMENT_ITEM: {
				// The digits are parsed as a long, so a run of digits too long for a long throws
				// NumberFormatException.
				long id = Long.parseLong(uri.getPathSegments().get(1));
				count = db.delete(AppDatas.DEPARTMENT, DepartmentColumn.ID + "=" + id + parseSelection(selection),
						selectionArgs);
				break;
			}
			case URI_CONTACT: {
				count = db.delete(AppDatas.CONTACT, selection, selectionArgs);
				break;
			}
			case URI_CONTACT_ITEM: {
				long id = Long.parseLong(uri.getPathSegments().get(1));
				count = db.delete(AppDatas.CONTACT, ContactColumn.ID + "=" + id + parseSelection(selection),
						selectionArgs);
				break;
			}
            case URI_CONTACT_RECENT: {
                count = db.delete(AppDatas.CONTACT_RECENT, selection, selectionArgs);
                break;
            }
            case URI_CONTACT_RECENT_ITEM: {
                long id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.delete(AppDatas.CONTACT_RECENT, ContactRecentColumn.ID + "=" + id + parseSelection(selection),
                        selectionArgs);
                break;
            }
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		// Observers are notified only when rows actually changed, so a delete that matches nothing
		// triggers no reloads.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			logger.debug("Delete record success uri:" + uri + ",count:" + count);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = AppDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		int count = 0;
		switch (mMatcher.match(uri)) {
			case URI_DEPARTMENT: {
				count = db.update(AppDatas.DEPARTMENT, values, selection, selectionArgs);
				break;
			}
			case URI_DEPARTMENT_ITEM: {
				count = db.update(AppDatas.DEPARTMENT, values, DepartmentColumn.ID
						+ "=" + uri.getPathSegments().get(1) + parseSelection(selection), selectionArgs);
				break;
			}
			case URI_CONTACT: {
				count = db.update(AppDatas.CONTACT, values, selection, selectionArgs);
				break;
			}
			case URI_CONTACT_ITEM: {
				count = db.update(AppDatas.CONTACT, values, ContactColumn.ID
						+ "=" + uri.getPathSegments().get(1) + parseSelection(selection), selectionArgs);
				break;
			}
            case URI_CONTACT_RECENT: {
                count = db.update(AppDatas.CONTACT_RECENT, values, selection, selectionArgs);
                break;
            }
            case URI_CONTACT_RECENT_ITEM: {
                count = db.update(AppDatas.CONTACT_RECENT, values, ContactRecentColumn.ID
                        + "=" + uri.getPathSegments().get(1) + parseSelection(selection), selectionArgs);
                break;
            }
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// As in delete, notification is sent only when at least one row was updated.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			logger.debug("Update record success uri:" + uri + ",count=" + count);
		}
		return count;
	}
}
