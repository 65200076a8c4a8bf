/*
 * Lists the departments under one parent key, or the top-level ones when no key is given. The
 * activity's search box can switch the same list to a name, phone or job-number search over
 * contacts. Each query runs synchronously, and its cursor goes to a CursorAdapter through
 * swapAdapter, which closes the previous cursor. Tapping a department first extends the activity's
 * breadcrumb, then pushes onto the back stack either another instance of this fragment for its
 * sub-departments or a contact list. During a search, a tap opens the contact's home page, and
 * isDept tells the click listener which kind of row was tapped.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DeptListFragment extends Fragment {

	/**
	 * Names of the breadcrumb levels above this list; read into pathNodes and extended by one for
	 * each child fragment.
	 */
	public static final String EXTRA_PATH_NODES = "path_nodes";

	/**
	 * Key of the parent department; absent at the root, where top-level departments and the Others
	 * footer are shown.
	 */
	public static final String EXTRA_PARENT_KEY = "p_key";

	public static final String EXTRA_ORG_TYPE = "org_type";

	private static final Log logger = LogFactory.getLog(DeptListFragment.class);

	private ListView mDeptListView;

	private View footerView;

	private LoadingView mLoadingView;

	public static final int ORG_TYPE_INNER = 0;
	private int mOrgType = ORG_TYPE_INNER;

	/**
	 * Host activity, cast in onViewCreated; supplies the shared search box, nextPath and the
	 * fragment manager.
	 */
	private DeptContactActivity deptContactActivity;

	private String mName = "";

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	private ArrayList<String> pathNodes;
	/**
	 * True while the department adapter is shown, false during a contact search; decides how row
	 * tags are read in the click listener.
	 */
	private Boolean isDept = true;
	/**
	 * Tag that marks the Others footer so the click listener can tell it from real department
	 * keys.
	 */
	private static final String OTHERS = "others";

	public DeptListFragment() {
	}

	private final Uri uri = AppDatas.CONTENT_DEPARTMENT_URI;
	private String[] projection = {
			"_id",
			"key",
			"name"
	};
	private final Uri uri_contact = AppDatas.CONTENT_CONTACT_URI;
	private String[] projection_contact = {
			"_id",
			"key",
			"name",
			"icon_url",
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_dept_list, container, false);
	}

	@Override
	public void onDestroyView() {
		// The watcher lives on the activity's search box, which outlives this view; removing it
		// stops a replaced fragment from reacting to later searches.
		if (deptContactActivity != null && mSearchWatcher != null) {
			deptContactActivity.etSearch.removeTextChangedListener(mSearchWatcher);
		}
		super.onDestroyView();
	}

	private String mParentKey = null;

	private TextWatcher mSearchWatcher;

	private CursorAdapter mCurrentAdapter;

	/**
	 * Installs next first, then releases the previous adapter's cursor; changeCursor(null) closes
	 * the old cursor, so it runs only after the list has moved to the new adapter. Passing the
	 * same adapter again skips the close.
	 */
	private void swapAdapter(CursorAdapter next) {
		CursorAdapter prev = mCurrentAdapter;
		mDeptListView.setAdapter(next);
		mCurrentAdapter = next;
		if (prev != null && prev != next) {
			prev.changeCursor(null);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mName = "";
		isDept = true;
		deptContactActivity = (DeptContactActivity) getActivity();
		mOrgType = getArguments().getInt(EXTRA_ORG_TYPE);

		// Root instances get no path list and start from an empty one.
		pathNodes = getArguments().getStringArrayList(EXTRA_PATH_NODES);
		if (pathNodes == null) {
			pathNodes = new ArrayList<String>();
		}

		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_list_head_default)
				.showImageOnFail(R.mipmap.ic_list_head_default)
				.cacheOnDisk(true)
				.displayer(new CircleDisplayer())
				.build();

		// 部门列表
		mDeptListView = (ListView) view.findViewById(android.R.id.list);
		mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
		mDeptListView.setEmptyView(mLoadingView);
		mDeptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tags come from DeptAdapter.bindView or from the Others footer: the view tag
				// holds the department key and R.id.data holds its display name.
				if (isDept){
					String deptKey = (String) view.getTag();
					final String cuurrentPathName = (String) view.getTag(R.id.data);
					// Others opens a contact list with only the org type, so the list is not
					// narrowed to a department.
					if (OTHERS.equals(deptKey)){//点击了其他
						deptContactActivity.nextPath(cuurrentPathName);
						ContactListFragment contactListFragment = new ContactListFragment();
						Bundle args = new Bundle();
						args.putInt("org_type", mOrgType);
						contactListFragment.setArguments(args);

						deptContactActivity.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.content_fl, contactListFragment)
								.addToBackStack(null)
								.commit();
					}else{
						logger.debug("deptKey=" + deptKey);

						// Counts the direct children of the tapped department to choose between
						// another department level and a contact list.
						String selection = "org_num='" + UserInfo.getOrgNum() + "'" + " AND type=" + mOrgType
								+ " AND p_key='" + deptKey + "'";
						CursorLoader loader = new CursorLoader(deptContactActivity.getApplicationContext(), uri, projection, selection, null, null);
						final Cursor c = loader.loadInBackground();
						final int rowNum = c.getCount();
						c.close();

						// The breadcrumb grows before the transaction; the new fragment goes on
						// the back stack so the activity's back and breadcrumb handling can pop
						// both together.
						deptContactActivity.nextPath(cuurrentPathName);
						// Copied so this fragment's pathNodes stays unchanged while the child gets
						// the tapped name added; e.g. [Sales] becomes [Sales, East] for the child.
						ArrayList<String> childPathNodes = new ArrayList<String>(pathNodes);
						childPathNodes.add(cuurrentPathName);

						if (rowNum > 0){// 存在下级部门
							DeptListFragment deptListFragment = new DeptListFragment();
							Bundle args = new Bundle();
							args.putInt(DeptListFragment.EXTRA_ORG_TYPE, mOrgType);
							args.putString(DeptListFragment.EXTRA_PARENT_KEY, deptKey);
							args.putStringArrayList(DeptListFragment.EXTRA_PATH_NODES, childPathNodes);
							deptListFragment.setArguments(args);

							deptContactActivity.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_fl, deptListFragment)
									.addToBackStack(null)
									.commit();
						}else {// 不存在部门
							ContactListFragment contactListFragment = new ContactListFragment();
							Bundle args = new Bundle();
							args.putInt("org_type", mOrgType);
							args.putString("dept_key", deptKey);
							args.putStringArrayList("path_nodes", childPathNodes);
							contactListFragment.setArguments(args);

							deptContactActivity.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_fl, contactListFragment)
									.addToBackStack(null)
									.commit();
						}
					}

				}else {
					// In search mode the tag is the contact key set by ContactAdapter.bindView,
					// passed on as employeeId.
					String employeeId = view.getTag().toString();

					// 跳轉到個人中心頁
					final Intent intent = new Intent(deptContactActivity.getApplicationContext(), ContactHomeActivity.class);
					intent.putExtra("employeeId",
							employeeId);
					intent.putExtra(EXTRA_ORG_TYPE, mOrgType);
					intent.putStringArrayListExtra(EXTRA_PATH_NODES, pathNodes);

					startActivity(intent);
				}
			}
		});

		//搜索框词监听
		mSearchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mName = String.valueOf(s);

				// The activity clears the search box on every breadcrumb change, so this branch
				// also runs then and reloads the departments while the watcher is attached.
				if ("".equals(mName)){//如果为删完了，重新获取部门
					isDept = true;
					loadDeptData();
				}else {//否则获取联系人
					isDept = false;
					// The Others footer belongs only to department mode; loadDeptData adds it back
					// when the text is cleared at top level.
					mDeptListView.removeFooterView(footerView);
					loadContactData();
				}
			}
		};
		deptContactActivity.etSearch.addTextChangedListener(mSearchWatcher);

		loadDeptData();
	}

	private void loadDeptData() {
		// Read again from the arguments on each call, so clearing a search reloads the same level.
		mParentKey = getArguments().getString(EXTRA_PARENT_KEY);

		String selection = "org_num='" + UserInfo.getOrgNum() + "'" + " AND type=" + mOrgType;

		if (mParentKey == null){
			selection = selection + " AND p_key is null ";
		}else{
			selection = selection + " AND p_key='" + mParentKey + "'";
		}

		CursorLoader loader = new CursorLoader(deptContactActivity.getApplicationContext(), uri, projection, selection, null, null);
		final Cursor c = loader.loadInBackground();

		DeptAdapter deptAdapter = new DeptAdapter(deptContactActivity.getApplicationContext(),c, true);
		//添加其他选项
		if (mDeptListView.getFooterViewsCount() != 1 && mParentKey == null) {
			footerView = LayoutInflater.from(deptContactActivity.getApplicationContext()).inflate(R.layout.item_dept_list, null, false);
			((TextView) footerView.findViewById(R.id.name_tv)).setText(R.string.others);
			footerView.setTag(OTHERS);
			footerView.setTag(R.id.data, getString(R.string.others));

			mDeptListView.addFooterView(footerView);

		}

		swapAdapter(deptAdapter);
	}

	private void loadContactData() {

		logger.debug("ContactListFragment.ContactDataLoaderListener.onCreateLoader");

		String selection = "org_num='" + UserInfo.getOrgNum() + "'" + " AND type=" + mOrgType;
		String[] selectionArgs = null;

		if (!"".equals(mName)) {
			// 按姓名、电话或工号模糊匹配，限定在当前组织内
			selection = selection + " AND (name like ? OR phone like ? OR job_num like ?)";
			String pattern = "%" + mName + "%";
			selectionArgs = new String[]{pattern, pattern, pattern};
		}

		CursorLoader loader = new CursorLoader(deptContactActivity.getApplicationContext(), uri_contact, projection_contact, selection, selectionArgs, null);

		final Cursor c = loader.loadInBackground();

		ContactAdapter contactAdapter = new ContactAdapter(deptContactActivity.getApplicationContext(), c, true);
		swapAdapter(contactAdapter);

		// An empty result switches the list's empty view from its loading state to the empty
		// state.
		if (c.getCount() <= 0){
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
		}
	}

	private class ContactAdapter extends CursorAdapter {

		private LayoutInflater mLayoutInflater;

		public ContactAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mLayoutInflater.inflate(R.layout.item_contact_list, parent,
					false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
			ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);

			// Column indexes follow projection_contact: 1 is key, 2 is name, 3 is icon_url.
			view.setTag(cursor.getString(1));// employeeId

			nameTv.setText(cursor.getString(2));// name

			String iconUrl = cursor.getString(3);

			// Avatars load only for the inner organization, showing the default head image when
			// the URL is empty or the load fails; other types hide the image view.
			if (mOrgType == DeptContactActivity.ORG_TYPE_INNER) {
				iconIv.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(iconUrl, iconIv, mDisplayImageOptions);
			} else {
				iconIv.setVisibility(View.GONE);
			}
		}

	}

	private class DeptAdapter extends CursorAdapter {

		private LayoutInflater mLayoutInflater;

		public DeptAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mLayoutInflater.inflate(R.layout.item_dept_list, parent,
					false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String deptKey = cursor.getString(1);// key
			final String cuurrentPathName = cursor.getString(2);// name

			// The item click listener reads both tags back to choose and label the next level.
			view.setTag(deptKey);
			view.setTag(R.id.data, cuurrentPathName);

			TextView nameTv = (TextView) view.findViewById(R.id.name_tv);

			nameTv.setText(cuurrentPathName);// name
		}

	}

}
