/*
 * Shows a chat group's details (name, owner, member count and a member grid) and lets the owner
 * dissolve the group, while other users can only leave it. onCreate reads groupId from the intent
 * and renders the locally cached group through initData. getDataFromServer then refetches the
 * group on a worker thread and re-renders it with initData on the UI thread. Member names and
 * icons come from the local contact content provider, keyed by im id. Leave, dissolve and rename
 * run on plain threads, share loadingDialog, and post their results back with runOnUiThread. A
 * rename, or a RESULT_OK from the member chooser, triggers another server refresh.
 */
package com.sydanix.mobileoffice.ui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.CursorLoader;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.sydanix.mobileoffice.ui.contact.GroupMembersChooseActivity;
import com.sydanix.mobileoffice.widget.EditTextPopupWindow;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends BaseActivity {

	private LinearLayout llName;
	private TextView tvName;
	private TextView tvOwner;
	private TextView tvCount;
	private GridView gvMembers;
	private Button btnExit;
	private Button btnDelete;
	private CircleImageView imgvOwnerIcon;
	private LoadingDialog loadingDialog;

	private String groupId;
	private EMGroup group;

	private static final Uri uri = AppDatas.CONTENT_CONTACT_URI;
	private String[] projection = new String[] { "name", "icon_url" };
	private Map<String, String> ownerInfo;
	private ArrayList<Map<String, String>> membersList;
	private MembersAdapter membersAdapter;
	private List<String> members;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because Android rejects window feature
		// requests once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);

		setLeftTitle("群信息");

		groupId = getIntent().getStringExtra("groupId");
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		// Returning before init keeps every later step from touching a null group.
		if (group == null) {
			ToastUtil.toast(this, "当前组不存在！");
			this.finish();
			return;
		}

		mImageLoader = ImageLoader.getInstance();
		ownerInfo = new HashMap<String, String>();

		// init must come first, because initData uses the views, mUserInfo and
		// mDisplayImageOptions it sets, and getDataFromServer shows the loadingDialog it creates.
		init();
		initData();
		getDataFromServer();
	}

	private void init() {
		mUserInfo = UserInfo.getUserInfo();

		loadingDialog = new LoadingDialog(this);
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_mine_head) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.ic_mine_head) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.mipmap.ic_mine_head).cacheOnDisk(true).displayer(new CircleDisplayer())
				.build();

		llName = (LinearLayout) this.findViewById(R.id.ll_group_detail_name);
		tvName = (TextView) this.findViewById(R.id.tv_group_detail_name);
		tvOwner = (TextView) this.findViewById(R.id.tv_group_detail_owner);
		tvCount = (TextView) this.findViewById(R.id.tv_group_detail_count);
		gvMembers = (GridView) this.findViewById(R.id.gv_group_detail_members);
		btnExit = (Button) findViewById(R.id.btn_group_detail_exit);
		btnDelete = (Button) findViewById(R.id.btn_group_detail_delete);
		imgvOwnerIcon = (CircleImageView) findViewById(R.id.imgv_group_detail_owner_icon);

		// The owner's im is compared with the logged-in employee's im; the owner sees only the
		// dissolve button and everyone else sees only the exit button.
		if (!group.getOwner().equals(mUserInfo.getEmployee().getIm())) {
			btnExit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
		} else {
			btnExit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
		}

		gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = (Map<String, String>) view.getTag();
				// Only the owner's trailing "add" entry has both values as empty strings. A member
				// with no contact row has an empty map, so String.valueOf gives "null" and
				// clicking that member does nothing.
				if ("".equals(String.valueOf(item.get("icon"))) && "".equals(String.valueOf(item.get("name")))) {
					// The member ids are copied into an ArrayList because putStringArrayListExtra
					// requires that type.
					ArrayList<String> members = new ArrayList<String>();
					for (int i = 0; i < GroupDetailActivity.this.members.size(); i++)
						members.add(GroupDetailActivity.this.members.get(i));

					Intent intent = new Intent();
					intent.setClass(GroupDetailActivity.this, GroupMembersChooseActivity.class);
					intent.putStringArrayListExtra("members", members);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", group.getGroupName());

					// Request code 300 is matched in onActivityResult to refresh the group after
					// members change.
					startActivityForResult(intent, 300);
				}
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog("exit");
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog("delete");
			}
		});

		// The title-bar back action and the hardware back key both return the current group name
		// with RESULT_OK, so the caller can pick up a rename.
		setOnBackClickListener(new OnBackClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("groupName", group.getGroupName());
				setResult(RESULT_OK, intent);
				GroupDetailActivity.this.finish();
			}
		});
	}

	/**
	 * A mode of "exit" leaves the group; any other value dissolves it.
	 */
	private void myDialog(final String mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailActivity.this);
		builder.setTitle("提示");
		if ("exit".equals(mode)) {
			builder.setMessage("确定要退出该群吗？");
		} else {
			builder.setMessage("确定要解散该群吗？");
		}
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadingDialog.show();

				if ("exit".equals(mode)) {
					// leaveGroup is a blocking network call, so it runs on a worker thread and
					// only the UI updates are posted back.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								EMClient.getInstance().groupManager().leaveGroup(groupId);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										GroupDetailActivity.this.setResult(RESULT_OK);
										GroupDetailActivity.this.finish();
										// The open chat screen is closed as well, through its
										// static instance, when that instance is set.
										if (MessageActivity.activityInstance != null) {
											MessageActivity.activityInstance.finish();
										}
									}
								});
							} catch (Exception e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										ToastUtil.toast(GroupDetailActivity.this, e.getMessage());
									}
								});
							}
						}
					}).start();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								EMClient.getInstance().groupManager().destroyGroup(groupId);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										GroupDetailActivity.this.setResult(RESULT_OK);
										GroupDetailActivity.this.finish();
										if (MessageActivity.activityInstance != null) {
											MessageActivity.activityInstance.finish();
										}
									}
								});
							} catch (Exception e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										ToastUtil.toast(GroupDetailActivity.this, e.getMessage());
									}
								});
							}
						}
					}).start();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initData() {
		ownerInfo = this.searchMembers(group.getOwner());

		tvName.setText(group.getGroupName());
		tvOwner.setText(String.valueOf(ownerInfo.get("name")));
		// The displayed count is getMemberCount minus one; for example, 5 shows "4人".
		tvCount.setText((group.getMemberCount() - 1) + "人");
		mImageLoader.displayImage(String.valueOf(ownerInfo.get("icon")), imgvOwnerIcon, mDisplayImageOptions);

		// The list and the adapter are rebuilt on every call, so a server refresh replaces the
		// grid instead of appending to it.
		membersList = new ArrayList<Map<String, String>>();
		members = group.getMembers();

		// Each member runs its own synchronous provider query on the calling thread, which here is
		// the UI thread.
		if (members.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				Map<String, String> memberInfo = this.searchMembers(members.get(i));
				membersList.add(memberInfo);
			}
		}

		// Only the owner gets the rename handler and the trailing "add" entry. A new
		// SetNameListener is installed on each call, so it starts from the latest group name.
		if (group.getOwner().equals(mUserInfo.getEmployee().getIm())) {
			llName.setOnClickListener(new SetNameListener(group.getGroupName()));

			// 群主可添加成员：末尾追加"新增"项
			Map<String, String> lastMember = new HashMap<String, String>();
			lastMember.put("name", "");
			lastMember.put("icon", "");
			membersList.add(lastMember);
		}

		membersAdapter = new MembersAdapter(this, membersList);
		gvMembers.setAdapter(membersAdapter);
	}

	private void getDataFromServer() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The group field is replaced on the worker thread and read afterwards in the
					// posted UI runnable.
					EMGroup serverGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId, true);
					group = serverGroup;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							// A null group from the server closes the screen the same way a
							// missing local group does in onCreate.
							if (group == null) {
								ToastUtil.toast(GroupDetailActivity.this, "当前组不存在！");
								GroupDetailActivity.this.finish();
								return;
							}
							initData();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							ToastUtil.toast(GroupDetailActivity.this, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns name and icon from the first contact row whose im matches, or an empty map when
	 * there is none. Calling loadInBackground directly makes the query run synchronously on the
	 * caller's thread.
	 */
	private Map<String, String> searchMembers(String im) {
		Map<String, String> search = new HashMap<String, String>();

		String selection = "im=?";
		String[] selected = new String[] { im };
		String order = null;

		CursorLoader cursorLoader = new CursorLoader(this, uri, projection, selection, selected, order);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				search.put("name", cursor.getString(0));
				search.put("icon", cursor.getString(1));
			}
		}
		// The cursor is closed here because it is used directly rather than through a loader
		// callback.
		cursor.close();

		return search;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 300) {
			if (resultCode == RESULT_OK) {
				getDataFromServer();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of zero reacts only to the first back event and ignores
		// auto-repeats from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("groupName", group.getGroupName());
			setResult(RESULT_OK, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the membersList maps to grid cells and renders the empty-name, empty-icon entry as the
	 * "add" cell.
	 */
	private class MembersAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, String>> list;

		public MembersAdapter(Context context, ArrayList<Map<String, String>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_group_detail_members, parent, false);
			}

			ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);

			Map<String, String> item = getItem(position);
			// The item map is stored as the view's tag because the grid click listener reads it
			// back from the clicked view.
			convertView.setTag(item);

			if ("".equals(String.valueOf(item.get("icon"))) && "".equals(String.valueOf(item.get("name")))) {
				nameTv.setText("新增");
				iconIv.setBackgroundResource(R.mipmap.ic_members_add);
			} else {
				nameTv.setText(String.valueOf(item.get("name")));
				mImageLoader.displayImage(String.valueOf(item.get("icon")), iconIv, mDisplayImageOptions);
			}

			return convertView;
		}

	}

	/** 修改数值的事件监听处理 **/
	private abstract class SetValueListener implements View.OnClickListener {
		/**
		 * Holds the initial value, which is applied only when the popup is first created.
		 */
		private String mValue;
		private EditTextPopupWindow mEditTextPopupWindow;

		public SetValueListener(String value) {
			this.mValue = value;
		}

		@Override
		public void onClick(View v) {
			// The popup is created lazily once per listener and reused on later clicks.
			if (this.mEditTextPopupWindow == null) {
				this.mEditTextPopupWindow = new EditTextPopupWindow(GroupDetailActivity.this);
				this.mEditTextPopupWindow.initValue(this.mValue);
				this.mEditTextPopupWindow.setOnSetValueListener(new EditTextPopupWindow.OnSetValueListener() {
					@Override
					public void setValue(String value) {
						logger.debug("value====" + value);
						SetValueListener.this.mEditTextPopupWindow.dismiss();
						// The popup is dismissed first, and then the subclass's setValue is called
						// to apply the new value.
						SetValueListener.this.setValue(value);
					}
				});
			}
			// The popup is anchored bottom-centre on the activity's root layout.
			this.mEditTextPopupWindow.showAtLocation((View) findViewById(R.id.ll_group_detail),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		public abstract void setValue(String value);
	}

	private class SetNameListener extends SetValueListener {

		public SetNameListener(String value) {
			super(value);
		}

		@Override
		public void setValue(final String value) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMClient.getInstance().groupManager().changeGroupName(groupId, value);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								// The dialog is dismissed here, and getDataFromServer then shows
								// it again for the duration of the reload.
								getDataFromServer();
							}
						});
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								ToastUtil.toast(GroupDetailActivity.this, e.getMessage());
							}
						});
					}
				}
			}).start();
		}
	}

}
