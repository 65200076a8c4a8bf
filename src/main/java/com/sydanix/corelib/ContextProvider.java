/*
 * Saves the Context that the platform gives this provider when it is created and exposes it
 * statically through get(). Every data operation is a no-op that returns null or 0.
 */
package com.sydanix.corelib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContextProvider extends ContentProvider {

	private static Context context;

	@Override
	public boolean onCreate() {
		context = getContext();
		return true;
	}

	/**
	 * Returns null until the platform has run onCreate.
	 */
	public static Context get() {
		return context;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
