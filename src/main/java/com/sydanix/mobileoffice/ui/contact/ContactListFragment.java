/*
 * Lists the contacts of one department from the local contact provider and filters them as the
 * user types. onViewCreated reads the org type, department key and path nodes from the fragment
 * arguments, hooks a text watcher onto the host DeptContactActivity's search box, and loads the
 * first list. Each text change stores the text in mName and reloads. loadContactData rebuilds the
 * selection from org number, org type, department and optional search text, swaps in a new cursor
 * adapter and releases the old cursor. onDestroyView detaches the watcher and clears the cursor,
 * so the shared search box no longer drives this view.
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

public class ContactListFragment extends Fragment {

    private static final Log logger = LogFactory.getLog(ContactListFragment.class);
    public static final int ORG_TYPE_INNER = 0;
    public static final String EXTRA_ORG_TYPE = "org_type";
    public static final String EXTRA_DEPT_KEY = "dept_key";
    public static final String EXTRA_PATH_NODES = "path_nodes";
    /**
     * Current search text. An empty string means no name, phone or job-number filter is applied.
     */
    private String mName = "";
    private LoadingView mLoadingView;

    private ListView mContactListView;

    private DisplayImageOptions mDisplayImageOptions;
    /**
     * The host is cast to DeptContactActivity, so attaching this fragment to any other activity
     * throws ClassCastException.
     */
    private DeptContactActivity deptContactActivity;

    private int mOrgType = ORG_TYPE_INNER;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private TextWatcher mSearchWatcher;

    private final Uri uri = AppDatas.CONTENT_CONTACT_URI;

    private String[] projection = {"_id", "key", "name",
            "icon_url"};



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared so that a recreated view starts out unfiltered.
        mName = "";
        deptContactActivity = (DeptContactActivity) getActivity();
        // The fragment needs arguments. Without them, getArguments returns null and this line
        // throws.
        final ArrayList<String> pathNodes = getArguments().getStringArrayList(EXTRA_PATH_NODES);
        mContactListView = (ListView) view.findViewById(android.R.id.list);
        mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
        mContactListView.setEmptyView(mLoadingView);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the key column that bindView stored on the row.
                String key = view.getTag().toString();

                Intent intent = new Intent(getActivity(), ContactHomeActivity.class);
                intent.putExtra(ContactHomeActivity.EXTRA_EMPLOYEE_ID, key);
                intent.putExtra(EXTRA_ORG_TYPE, mOrgType);
                intent.putStringArrayListExtra(EXTRA_PATH_NODES, pathNodes);
                startActivity(intent);
            }
        });

        // A missing argument reads as 0, which is the inner org type. It is set before the first
        // load, so both the query and the click intent see it.
        mOrgType = getArguments().getInt(EXTRA_ORG_TYPE);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_list_head_default)
                .showImageOnFail(R.mipmap.ic_list_head_default)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();

        mSearchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mName = String.valueOf(s);
                loadContactData();
            }
        };
        // The watcher sits on the host's shared search box and is removed in onDestroyView.
        // Otherwise typing would reload a destroyed view.
        deptContactActivity.etSearch.addTextChangedListener(mSearchWatcher);
        loadContactData();
    }

    @Override
    public void onDestroyView() {
        deptContactActivity.etSearch.removeTextChangedListener(mSearchWatcher);
        if (mContactListView != null && mContactListView.getAdapter() != null) {
            ((CursorAdapter) mContactListView.getAdapter()).changeCursor(null);
        }
        super.onDestroyView();
    }

    private class ContactAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        public ContactAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.item_contact_list, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);

            view.setTag(cursor.getString(1));

            nameTv.setText(cursor.getString(2));
            String iconUrl = cursor.getString(3);

            // Only inner contacts show an avatar. A null or failing URL falls back to the default
            // head image.
            if (mOrgType == ORG_TYPE_INNER) {
                iconIv.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(iconUrl, iconIv, mDisplayImageOptions);
            } else {
                iconIv.setVisibility(View.GONE);
            }
        }
    }


    private void loadContactData() {
        logger.debug("ContactListFragment.ContactDataLoaderListener.onCreateLoader");
        String deptKey = getArguments().getString(EXTRA_DEPT_KEY);
        ArrayList<String> args = new ArrayList<String>();
        // mOrgType is an int joined into the SQL text, while the other values are bound. The
        // argument order must match the placeholders: org number, then department key if present,
        // then the three search patterns.
        String where = "org_num=?"
                + " AND "
                + "type=" + mOrgType;
        args.add(String.valueOf(UserInfo.getOrgNum()));
        // A null department key selects contacts that have no department at all.
        if (deptKey == null) {
            where += " AND dept_key is null";
        } else {
            where += " AND dept_key=?";
            args.add(deptKey);
        }
        if (!"".equals(mName)) {
            // 按姓名、电话或工号模糊搜索
            where += " AND (name like ? OR phone like ? OR job_num like ?)";
            // For example, typing "li" gives "%li%", which matches name, phone or job number
            // containing that text.
            String pattern = "%" + mName + "%";
            args.add(pattern);
            args.add(pattern);
            args.add(pattern);
        }
        String[] selectionArgs = args.toArray(new String[args.size()]);

        CursorLoader loader;
        loader = new CursorLoader(deptContactActivity,
                uri, projection, where, selectionArgs, null);
        Cursor cursor = loader.loadInBackground();

        // The old adapter is kept so that its cursor can be closed after the new one is installed.
        CursorAdapter oldAdapter = (CursorAdapter) mContactListView.getAdapter();
        ContactAdapter adapter = new ContactAdapter(deptContactActivity, cursor, true);
        mContactListView.setAdapter(adapter);
        if (oldAdapter != null) {
            // changeCursor(null) closes the previous cursor, so each reload releases the one
            // before it.
            oldAdapter.changeCursor(null);
        }

        // No matching rows switches the empty view from its loading state to the empty state.
        if (cursor.getCount() <= 0) {
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
        }
    }
}
