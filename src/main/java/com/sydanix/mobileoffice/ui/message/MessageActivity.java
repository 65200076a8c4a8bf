/*
 * Hosts an EaseChatFragment for one conversation, passing the launching intent's extras on to it,
 * and records one-to-one chats in the recent-contacts table. For a single chat it looks up the
 * user's profile. If that profile has no opId, it posts the IM id to the contact-info endpoint,
 * saves the returned profile, broadcasts a conversation refresh and then records the contact;
 * otherwise it records the contact at once. For group chats it installs a fragment helper whose
 * chat-details action opens GroupDetailActivity with request code 200, and a returned group name
 * becomes the chat title.
 */
package com.sydanix.mobileoffice.ui.message;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatabaseHelper;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends FragmentActivity {
	public Log logger = LogFactory.getLog(getClass());
	public static final int TYPE_SINGLE = 1;
	public static final int ORG_TYPE_INNER = 0;
	/**
	 * Never changed here, so every recent-contact row gets type ORG_TYPE_INNER.
	 */
	private int mOrgType = ORG_TYPE_INNER;
	private EaseChatFragment ecf;
	private String username;
	private int mType;
	private EaseUser user;
	private EMGroup emGroup;
	
	private final Uri uri = AppDatas.CONTENT_CONTACT_RECENT_URI;
	/**
	 * Only _id is fetched, because the query only tests whether a row exists.
	 */
	private String[] projection = new String[] {
			"_id",
	};
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no MessageActivity is
	 * alive.
	 */
	public static MessageActivity activityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ecf = new EaseChatFragment();
		// The fragment receives the same userId and chatType extras that this activity reads
		// below.
		ecf.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.container, ecf).commit();
		activityInstance = this;
		
		username = getIntent().getStringExtra("userId");
		// A missing chatType defaults to a one-to-one chat.
		mType = getIntent().getIntExtra("chatType", TYPE_SINGLE);
		if (mType == TYPE_SINGLE) {
			user = EaseUI.getInstance().getUserProfileProvider().getUser(username);
			// A null or empty opId means the local profile lacks server details, and the
			// recent-contact key cannot be built without it.
			if (user.getOpId() == null || "".equals(user.getOpId())) {
				// 请求用户详细信息
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("im", username);
				JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_CONTACT_IM_INFO, params,
						new LoadResponseListener());
				Netroid.addRequest(jsonRequest);
			} else {
				init();
			}
		} else {
			ecf.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentHelper() {
				
				@Override
				public void onSetMessageAttributes(EMMessage message) {
				}
				
				@Override
				public void onEnterToChatDetails() {
					Intent intent = new Intent();
					intent.setClass(MessageActivity.this, GroupDetailActivity.class);
					intent.putExtra("groupId", username);
					startActivityForResult(intent, 200);
				}
				
				@Override
				public void onAvatarClick(String username) {
				}
				
				@Override
				public boolean onMessageBubbleClick(EMMessage message) {
				    //消息框点击事件，不做覆盖，如需覆盖，return true
				    return false;
				}
				
				@Override
				public void onMessageBubbleLongClick(EMMessage message) {
				}
				
				@Override
				public boolean onExtendMenuItemClick(int itemId, View view) {
     			    //覆盖 条目点击事件，如果不覆盖，返回false
     			    return false;
     			}

    			@Override
    			public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
    			    //设置自定义chatrow提供者
    			    return null;
    			}
				
				@Override
				public void onAvatarLongClick(String username) {
				}
			});
		}
	}

	/**
	 * processRecent runs in one transaction; if it throws, the exception is printed and
	 * endTransaction rolls back because success was never marked.
	 */
	private void init() {
		//数据库处理
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(MessageActivity.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			
			// 联系人登记
			processRecent(db);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	private void processRecent(SQLiteDatabase db) {
		String where = "_id" + "=?";
		// The row key joins the current user id and the contact's opId as strings, so user id "12"
		// and opId "345" give "12345".
		String[] whereArgs = new String[] { UserInfo.getUserId() + user.getOpId() };
		CursorLoader cursorLoader = new CursorLoader(this, uri, projection, where, whereArgs, null);  
		// loadInBackground runs the query directly on the calling thread and returns its cursor.
		Cursor cursor = cursorLoader.loadInBackground();
		ContentValues values = new ContentValues();
		// A new contact gets a full row, while an existing one only has last_time and im updated.
		if (cursor.getCount() <= 0) {
			values.put("_id", UserInfo.getUserId() + user.getOpId());	// 主键
			values.put("org_num", UserInfo.getOrgNum());
			values.put("key", user.getOpId());
			values.put("icon_url", user.getAvatar());
			values.put("name", user.getNickname());
			// Stored as milliseconds since the epoch.
			values.put("last_time", getTimeNow());
			values.put("type", mOrgType);
			values.put("user_key", UserInfo.getUserId());
			values.put("im", username);
			logger.debug(values);
			db.insert("contact_recent", null, values);
		} else {
			values.put("last_time", getTimeNow());
			values.put("im", username);
			logger.debug(values);
			db.update("contact_recent", values, where, whereArgs);
		}
		cursor.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the group detail screen, opened with request code 200,
		// updates the title.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			ecf.setTitle(data.getStringExtra("groupName"));
		}
	}
	
	private Long getTimeNow() {
		return (new Date()).getTime();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}
	
	private class LoadResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
		}

		@Override
		public void onSuccess(JSONObject result) {
			try {
				boolean success = result.getBoolean("success");
				if (success) {
					JSONObject data = result.getJSONObject("data");
					String im = data.getString("im");
					String name = data.getString("name");
					String iconUrl = data.getString("userIconUrl");
					String opId = data.getString("opId");
					// If EaseUI or its profile provider is unavailable, user keeps the earlier
					// profile and init still runs with it.
					if (EaseUI.getInstance() != null && EaseUI.getInstance().getUserProfileProvider() != null) {
						EaseUI.getInstance().getUserProfileProvider().saveUser(im, name, iconUrl, opId);
						user = EaseUI.getInstance().getUserProfileProvider().getUser(im);
					}
					logger.debug("====已记录======");
					//刷新
					Intent intent = new Intent("BROADCAST.DATA.CONVERSATION.REFRESH");
		        	sendBroadcast(intent);
		        	init();
				}
			} catch (JSONException e) {
				// A missing key or a false success flag leaves nothing recorded for this contact.
				e.printStackTrace();
			}
		}

	}
}
