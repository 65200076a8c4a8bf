/*
 * Keeps an in-memory map of contacts keyed by IM identifier, backed by the contact table, and
 * serves it to EaseUI as its user profile provider. The constructor reads every row once through
 * the EaseDBHelper singleton, so getUser never touches the database. saveUser writes a row,
 * updating it if the IM value exists and inserting it otherwise, then replaces the map entry so
 * the map and table stay in step for data written through this class.
 */
package com.hyphenate.easeui.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

public class ContactProvider implements EaseUI.EaseUserProfileProvider {

    /**
     * Filled by loadContactData and saveUser; a later row or save with the same IM value
     * overwrites the earlier entry.
     */
    private Map<String, EaseUser> mUserCash = new HashMap<>();
    /**
     * The cursor reads in loadContactData use indexes 1 to 4 against this order, so index 4 is the
     * KEY column, stored as the opId.
     */
    private String[] projection = new String[]{
            EaseDatas.ContactColumn.ID,
            EaseDatas.ContactColumn.IM,
            EaseDatas.ContactColumn.NAME,
            EaseDatas.ContactColumn.ICON_URL,
            EaseDatas.ContactColumn.KEY};
    private Context mContext;

    public ContactProvider(Context context) {
        mContext = context;
        loadContactData();
    }

    private void loadContactData() {
        SQLiteDatabase db = EaseDBHelper.getInstance(mContext).getReadableDatabase();
        Cursor cursor = db.query(EaseDatas.CONTACT,
                projection,
                null, null, null, null, null);
        // An empty table leaves the map empty, and getUser then returns null for every name.
        while (cursor.moveToNext()) {
            String im = cursor.getString(1);
            String name = cursor.getString(2);
            String iconUrl = cursor.getString(3);
            String opId = cursor.getString(4);
            EaseUser easeUser = new EaseUser(im);
            easeUser.setAvatar(iconUrl);
            easeUser.setNickname(name);
            easeUser.setOpId(opId);
            mUserCash.put(im, easeUser);
        }
        cursor.close();
    }

    @Override
    public EaseUser getUser(String username) {
        return mUserCash.get(username);
    }

    @Override
    public void saveUser(String im, String userName, String iconUrl, String opId) {
        // A null or empty name stops here, so neither the table nor the map changes.
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        SQLiteDatabase db = EaseDBHelper.getInstance(mContext).getReadableDatabase();
        Cursor cursor = db.query(EaseDatas.CONTACT,
                projection,
                EaseDatas.ContactColumn.IM + "=?",
                new String[]{im}, null, null, null);
        // The count only chooses between update and insert; the cursor's rows are not read.
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put(EaseDatas.ContactColumn.NAME, userName);
            values.put(EaseDatas.ContactColumn.ICON_URL, iconUrl);
            values.put(EaseDatas.ContactColumn.KEY, opId);
            db.update(EaseDatas.CONTACT, values,
                    EaseDatas.ContactColumn.IM + "=?",
                    new String[]{im});
        } else {
            ContentValues values = new ContentValues();
            values.put(EaseDatas.ContactColumn.IM, im);
            values.put(EaseDatas.ContactColumn.NAME, userName);
            values.put(EaseDatas.ContactColumn.ICON_URL, iconUrl);
            values.put(EaseDatas.ContactColumn.KEY, opId);
            db.insert(EaseDatas.CONTACT, null, values);
        }
        cursor.close();
        // A new EaseUser replaces any cached one, so callers holding the old object do not see the
        // new values.
        EaseUser easeUser = new EaseUser(im);
        easeUser.setAvatar(iconUrl);
        easeUser.setNickname(userName);
        easeUser.setOpId(opId);
        mUserCash.put(im, easeUser);
    }

}
