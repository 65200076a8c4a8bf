/*
 * Lets the user pick contacts and then either creates a new chat group or adds them to an existing
 * one through the Hyphenate group manager. The intent's groupId decides the path: an empty id
 * creates a group named groupName, and any other id adds to that group while hiding its current
 * members from the list. The list shows organisation contacts (mode 0) or the user's recent
 * contacts (mode 1), and it is reloaded on every mode switch and search edit. Each load builds a
 * new adapter, but picked im ids stay in mChosenIms, so picks survive reloads and confirm submits
 * all of them, including picks the current filter hides. Every query runs on the UI thread through
 * CursorLoader.loadInBackground.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupMembersChooseActivity extends BaseActivity {

	private static final Log logger = LogFactory.getLog(EmployeeChooserActivity.class);

	private int mode = 0; // 选择联系人 0，选择最近联系人 1
	private UserInfo mUserInfo;
	private LoadingDialog loadingDialog;
	private DisplayImageOptions mDisplayImageOptions;
	private Button mConfirmBtn, btnChange;
	private ListView mListView;
	private LoadingView mLoadingView;
	private EditText etSearch;
	private String groupName, groupId;
	/**
	 * The im ids of the group's current members, read from the intent; used only to exclude them
	 * from both queries when groupId is not empty.
	 */
	private ArrayList<String> members;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	// 联系人
	private ContactAdapter mContactAdapter;

	// 业务数据
	private String searchName = "";
	/**
	 * Maps a department key to its name; loadDepartment fills it once and bindView reads it to
	 * label contact rows.
	 */
	private Map<String, String> mDeptCash = new HashMap<String, String>();

	private final Uri deptUri = AppDatas.CONTENT_DEPARTMENT_URI;
	private final Uri contactUri = AppDatas.CONTENT_CONTACT_URI;
	private final Uri uri = AppDatas.CONTENT_CONTACT_RECENT_URI;

	/**
	 * Column order matters because bindView reads by index: here job_title is 5 and im is 6.
	 */
	private String[] contactProjection = {
			"_id", "key", "name", "dept_key",
			"icon_url", "job_title",
			"im"};

	/**
	 * Here icon_url is 3 and im is 5; bindView picks indices by mode, so mode must match the
	 * projection of the cursor being shown.
	 */
	private String[] recentProjection = { "_id", "key",
			"name", "icon_url",
			"type", "im", };

	// 已选择项集合
	private ArrayList<String> mChosenIms = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members_choose);
		this.setLeftTitle("组成员选择");

		groupName = getIntent().getStringExtra("groupName");
		groupId = getIntent().getStringExtra("groupId");
		members = getIntent().getStringArrayListExtra("members");

		init();
	}

	@Override
	protected void onDestroy() {
		if (mContactAdapter != null) {
			// Closes the cursor held by the last adapter.
			mContactAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	private void init() {
		mUserInfo = UserInfo.getUserInfo();
		loadingDialog = new LoadingDialog(this);

		mDisplayImageOptions = (new DisplayImageOptions.Builder())
				.showImageForEmptyUri(R.mipmap.ic_list_head_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.ic_list_head_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true).displayer(new CircleDisplayer()).build();

		mConfirmBtn = (Button) findViewById(R.id.btn_group_members_choose_confirm);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				// Only an exactly empty groupId creates a new group; any other value goes to the
				// add-to-group branch.
				if ("".equals(groupId)) {
					new Thread(new Runnable() {
						public void run() {
							// The picks are copied into an array on the worker thread, just before
							// the blocking server call.
							String[] ims = mChosenIms.toArray(new String[mChosenIms.size()]);
							try {
								EMGroupOptions option = new EMGroupOptions();
								// The new group holds at most 200 users, invitees are added
								// without confirming, and only the owner may invite.
								option.maxUsers = 200;
                                option.inviteNeedConfirm = false;
								option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
								EMClient.getInstance().groupManager().createGroup(groupName, "", ims, "", option);

								// Dialog and activity calls must run on the main thread, so the
								// result is posted back before finishing with RESULT_OK.
								runOnUiThread(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
							} catch (final HyphenateException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										ToastUtil
												.toast(GroupMembersChooseActivity.this, e.getLocalizedMessage());
									}
								});
							}
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						public void run() {
							String[] ims = mChosenIms.toArray(new String[mChosenIms.size()]);
							try {
								EMClient.getInstance().groupManager().addUsersToGroup(groupId, ims);

								runOnUiThread(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
							} catch (final HyphenateException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										// A failure whose message says the user is already in the
										// group is shown as a duplicate-member warning; any other
										// failure shows the raw message.
										if (e.getLocalizedMessage().contains("already in group")) {
											ToastUtil.toast(GroupMembersChooseActivity.this, "请勿重复添加群成员！");
										} else {
											ToastUtil
													.toast(GroupMembersChooseActivity.this, e.getLocalizedMessage());
										}
									}
								});
							}
						}
					}).start();
				}
			}
		});

		btnChange = (Button) findViewById(R.id.btn_group_members_choose_change);
		btnChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires the watcher below, which reloads under the old mode first; the
				// branch then reloads under the new mode.
				etSearch.setText("");
				searchName = "";
				// The button text doubles as state: it names the list the next press switches to,
				// so showing the recent-contact title means mode 0 is active.
				if ("最近联系人".equals(String.valueOf(btnChange.getText()))) {
					btnChange.setText(R.string.title_my_all_contact);
					mode = 1;
					loadRecentData();
				} else {
					btnChange.setText(R.string.title_my_recent_contact);
					mode = 0;
					loadContactData();
				}
			}
		});

		// Dropping all picks also returns to the full contact list; the search text is left as it
		// is.
		setOnHeaderRightTextClickListener(R.string.clear_all, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空已经选择的项
				mChosenIms.clear();
				btnChange.setText(R.string.title_my_recent_contact);
				mode = 0;
				loadContactData();
			}
		});

		etSearch = (EditText) findViewById(R.id.et_group_members_choose_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit requeries the current mode's source with the new text.
				searchName = String.valueOf(etSearch.getText());
				if (mode == 1) {
					loadRecentData();
				} else {
					loadContactData();
				}
			}
		});

		mListView = (ListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mListView.setEmptyView(mLoadingView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the im id that bindView stored on this row.
				String im = (String) view.getTag();
				// Both queries already exclude the user's own im, so this is a second guard.
				if (im.equals(mUserInfo.getEmployee().getIm())) {
					ToastUtil.toast(GroupMembersChooseActivity.this, "不允许选择本人！");
					return;
				}
				// A second tap on the same row removes the pick, so mChosenIms never holds an id
				// twice.
				if (mChosenIms.contains(im)) {
					mChosenIms.remove(im);
				} else {
					mChosenIms.add(im);
				}
				// Rebinds the visible rows so each check mark follows mChosenIms.
				mContactAdapter.notifyDataSetChanged();
			}
		});

		// 加载部门数据
		loadDepartment();

		loadContactData();
	}

	/**
	 * 加载部门数据
	 */
	private void loadDepartment() {
		// 清空部门缓存
		mDeptCash.clear();
		// 加载部门列表
		String[] deptProjection = {"_id", "key", "name"};
		// Only this organisation's rows with type 0 are cached.
		String deptWhere = "org_num=? AND type=0";
		CursorLoader deptCursorLoader = new CursorLoader(this, deptUri, deptProjection, deptWhere,
				new String[] { String.valueOf(UserInfo.getOrgNum()) }, null);
		// loadInBackground runs the query on the calling thread, here the UI thread, and returns
		// the cursor directly.
		Cursor cursor = deptCursorLoader.loadInBackground();
		while (cursor.moveToNext()) {
			String key = cursor.getString(1);
			String name = cursor.getString(2);
			// Rows without a key are skipped, so no contact's dept_key can resolve to them.
			if (!TextUtils.isEmpty(key)) {
				mDeptCash.put(key, name);
			}
		}
		cursor.close();
	}

	private void loadContactData() {
		// 搜索关键字作为查询参数传入
		ArrayList<String> selectionArgs = new ArrayList<String>();
		// All values are passed as ? arguments, so the search text is never spliced into the SQL.
		String where = "org_num=? AND "
				+ "type=0 AND "
				+ "im IS NOT NULL AND "
				+ "name like ? AND "
				+ "im <> ?";
		selectionArgs.add(String.valueOf(UserInfo.getOrgNum()));
		// Wrapping the text in % makes the search a substring match on name.
		selectionArgs.add("%" + searchName + "%");
		selectionArgs.add(String.valueOf(mUserInfo.getEmployee().getIm()));
		if (!"".equals(groupId)) {
			// Adds one clause and one argument per current member: with two members the query gets
			// five arguments, the three above plus two im ids to exclude.
			for (int i = 0; i < members.size(); i++) {
				where += " AND im <> ?";
				selectionArgs.add(String.valueOf(members.get(i)));
			}
		}
		CursorLoader contactCursorLoader = new CursorLoader(this, contactUri, contactProjection, where,
				selectionArgs.toArray(new String[selectionArgs.size()]), null);
		Cursor cursor = contactCursorLoader.loadInBackground();
		if (mContactAdapter != null) {
			// changeCursor(null) closes the previous cursor before the adapter is replaced.
			mContactAdapter.changeCursor(null);
		}
		// A new adapter is built on each load. The selection lives in mChosenIms, not in the
		// adapter.
		mContactAdapter = new ContactAdapter(this, cursor, true);
		mListView.setAdapter(mContactAdapter);
		// The list shows mLoadingView by itself when it has no rows; this switches that view to
		// its empty state.
		if (cursor.getCount() <= 0) {
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
		}
	}

	private void loadRecentData() {
		logger.debug("ContactListFragment.ContactDataLoaderListener.onCreateLoader");
		// 搜索关键字作为查询参数传入
		ArrayList<String> selectionArgs = new ArrayList<String>();
		String where = "org_num=? AND "
				+ "user_key=? AND "
				+ "im IS NOT NULL AND "
				+ "name like ? AND "
				+ "im <> ?";
		selectionArgs.add(String.valueOf(UserInfo.getOrgNum()));
		// Recent rows are kept per user as well as per organisation.
		selectionArgs.add(String.valueOf(UserInfo.getUserId()));
		selectionArgs.add("%" + searchName + "%");
		selectionArgs.add(String.valueOf(mUserInfo.getEmployee().getIm()));
		if (!"".equals(groupId)) {
			for (int i = 0; i < members.size(); i++) {
				where += " AND im <> ?";
				selectionArgs.add(String.valueOf(members.get(i)));
			}
		}
		CursorLoader recentContactLoader = new CursorLoader(this, uri, recentProjection, where,
				selectionArgs.toArray(new String[selectionArgs.size()]), "last_time desc");
		Cursor cursor = recentContactLoader.loadInBackground();
		if (mContactAdapter != null) {
			mContactAdapter.changeCursor(null);
		}
		mContactAdapter = new ContactAdapter(this, cursor, true);
		mListView.setAdapter(mContactAdapter);
		if (cursor.getCount() <= 0) {
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
		}
	}

	/**
	 * 联系人List Adapter
	 */
	private class ContactAdapter extends CursorAdapter {
		private LayoutInflater mLayoutInflater;

		/**
		 * autoRequery true asks CursorAdapter to requery when the cursor's content changes.
		 */
		public ContactAdapter(Context context, Cursor cursor, boolean autoRequery) {
			super(context, cursor, autoRequery);
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mLayoutInflater.inflate(R.layout.item_employee_chooser, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView selectIv = (ImageView) view.findViewById(R.id.select_iv);
			TextView mNameTv = (TextView) view.findViewById(R.id.name_tv);
			ImageView mIconIv = (ImageView) view.findViewById(R.id.icon_iv);

			String im;
			// The im column's index depends on the projection in use: 6 in contactProjection, 5 in
			// recentProjection.
			if (mode == 0) {
				im = cursor.getString(6);
			} else {
				im = cursor.getString(5);
			}
			// Stored for the item click listener, which reads it back as the key of the pick.
			view.setTag(im);

			String name = cursor.getString(2);
			mNameTv.setText(name);

			if (mode == 0) {
				String deptKey = cursor.getString(3);
				String deptName = "";
				if (!TextUtils.isEmpty(deptKey)) {
					// A key missing from the cache yields null, which is then treated like no
					// department.
					deptName = mDeptCash.get(deptKey);
				}

				// 职务名
				String jobTitle = cursor.getString(5);

				TextView dept_and_job_tv = (TextView) view.findViewById(R.id.dept_and_job_tv);
				// Builds "department | job" or either part alone; for example Sales and Engineer
				// give "Sales | Engineer", and no department gives just "Engineer".
				StringBuffer buff = new StringBuffer();
				if (TextUtils.isEmpty(deptName)) {
					if (!TextUtils.isEmpty(jobTitle)) {
						buff.append(jobTitle);
					}
				} else {
					buff.append(deptName);
					if (!TextUtils.isEmpty(jobTitle)) {
						buff.append(" | " + jobTitle);
					}
				}
				dept_and_job_tv.setText(buff);
				// 头像加载
				// 显示图像
				mIconIv.setVisibility(View.VISIBLE);
				// 设置视图
				mImageLoader.displayImage(cursor.getString(4), mIconIv, mDisplayImageOptions);
			} else {
				// 显示图像
				mIconIv.setVisibility(View.VISIBLE);
				// 设置视图
				mImageLoader.displayImage(cursor.getString(3), mIconIv, mDisplayImageOptions);
			}

			// The check mark follows mChosenIms rather than the row position, so it stays correct
			// across reloads and recycled views.
			if (mChosenIms.contains(im)) {
				selectIv.setVisibility(View.VISIBLE);
			} else {
				selectIv.setVisibility(View.GONE);
			}
		}
	}
}
