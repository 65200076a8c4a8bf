/*
 * Lets the user pick employees from the organisation's contact list or from their recent contacts,
 * and returns the picked entries to the caller as the "datas" list of ValueItem. initView reads
 * the incoming selection, wires the buttons, search box and list, then fills the department map
 * before the first contact query. Each reload runs a query synchronously on the calling thread and
 * swaps in a new ContactAdapter. The adapter reads mode, mDeptCash and mValueItems to decide which
 * columns to show and whether a row carries a check mark.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.sydanix.mobileoffice.ui.office.approval.form.ValueItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmployeeChooserActivity extends BaseActivity {

    private static final Log logger = LogFactory.getLog(EmployeeChooserActivity.class);

    /**
     * 0 means the contact list (contactProjection columns) and 1 means recent contacts
     * (recentProjection columns); bindView picks column indexes by this value, so it must match
     * the cursor currently shown.
     */
    private int mode = 0;

    private Button mConfirmBtn;

    private Button btnChange;

    private EditText etSearch;

    private ListView mListView;
    private LoadingView mLoadingView;
    private ContactAdapter mContactAdapter;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * initView replaces this with the caller's "datas" extra; the click handlers then call
     * contains, add, remove and clear on it, so callers must pass that list.
     */
    private ArrayList<ValueItem> mValueItems = new ArrayList<>();

    //缓存所有部门数据 [部门编号, 部门名称]
    private Map<String, String> mDeptCash = new HashMap<>();

    //部门数据
    private final Uri deptUri = AppDatas.CONTENT_DEPARTMENT_URI;

    //联系人
    private final Uri contactUri = AppDatas.CONTENT_CONTACT_URI;
    /**
     * bindView reads these by position: 1 key, 2 name, 3 dept_key, 4 icon_url, 5 job_title, so the
     * order must not change.
     */
    private String[] contactProjection = new String[]{
            "_id",
            "key",
            "name",
            "dept_key",
            "icon_url",
            "job_title"
    };
    /**
     * Wrapped as "%"+searchName+"%" in the LIKE argument; the empty default matches every non-null
     * name.
     */
    private String searchName = "";

    //最近联系人
    private final Uri uri = AppDatas.CONTENT_CONTACT_RECENT_URI;
    /**
     * In this layout the icon URL sits at index 3, which is why bindView reads column 3 for the
     * icon in mode 1.
     */
    private String[] recentProjection = new String[]{
            "_id",
            "key",
            "name",
            "icon_url",
            "type"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_chooser);
        setLeftTitle(R.string.title_choose_employee);
        initView();
    }

    private void initView() {
        mValueItems = getIntent().getParcelableArrayListExtra("datas");

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_nosex_64)
                .showImageOnFail(R.mipmap.ic_nosex_64)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();

        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Hands back the whole current selection under the same key it arrived with.
                intent.putParcelableArrayListExtra("datas", mValueItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnChange = (Button) findViewById(R.id.btn_change);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the TextWatcher, which reloads the list for the old mode once
                // before the branch below sets the new mode and loads again.
                etSearch.setText("");
                searchName = "";
                // The button label names the view a click switches to: while it reads recent
                // contacts, the click enters mode 1 and relabels the button to all contacts, and
                // the reverse.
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

        setOnHeaderRightTextClickListener(R.string.clear_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the selection and returns to the full contact list; the new adapter
                // redraws every row without a check mark.
                mValueItems.clear();
                btnChange.setText(R.string.title_my_recent_contact);
                mode = 0;
                loadContactData();
            }
        });

        etSearch = (EditText) findViewById(R.id.et_employee_chooser_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the current mode's query with the new substring.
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
                // The tag is a fresh ValueItem built in bindView, so contains and remove match
                // stored items through ValueItem's equals, not by identity.
                ValueItem item = (ValueItem) view.getTag();
                if (mValueItems.contains(item)) {
                    mValueItems.remove(item);
                } else {
                    mValueItems.add(item);
                }
                mContactAdapter.notifyDataSetChanged();
            }
        });

        // Departments must be cached before the first contact load, because bindView resolves
        // dept_key through mDeptCash.
        loadDepartment();

        loadContactData();
    }

    private void loadDepartment() {
        mDeptCash.clear();

        String[] projection = new String[]{
                "_id",
                "key",
                "name",
        };

        // The org number is concatenated into the SQL text, and type=0 restricts the rows.
        String selecion = "org_num='" + UserInfo.getOrgNum() + "' AND type=0";

        Cursor cursor = (new CursorLoader(
                this, deptUri, projection, selecion, null, null)).loadInBackground();

        String key;
        String name;
        while (cursor.moveToNext()) {
            key = cursor.getString(1);
            name = cursor.getString(2);
            // Rows with a blank key are skipped; for a duplicate key, put keeps the last name
            // read.
            if (!TextUtils.isEmpty(key)) {
                mDeptCash.put(key, name);
            }
        }
        cursor.close();
    }

    private void loadContactData() {
        String selection = "org_num='" + UserInfo.getOrgNum() + "'"
                + " AND type=0"
                + " AND name like ?";
        // The search text is bound as a parameter, so a search for "li" becomes the pattern
        // "%li%".
        Cursor cursor = (new CursorLoader(this, contactUri, contactProjection, selection,
                new String[]{"%" + searchName + "%"}, null)).loadInBackground();
        // changeCursor(null) closes the previous adapter's cursor before the new adapter takes
        // over.
        if (mContactAdapter != null) {
            mContactAdapter.changeCursor(null);
        }
        mContactAdapter = new ContactAdapter(this, cursor, true);
        mListView.setAdapter(mContactAdapter);
        // mLoadingView is the list's empty view, so a zero-row result switches it to its empty
        // state.
        if (cursor.getCount() <= 0) {
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
        }
    }

    private void loadRecentData() {
        logger.debug("ContactListFragment.ContactDataLoaderListener.onCreateLoader");
        String selection = "org_num='" + UserInfo.getOrgNum() + "'"
                + " AND user_key='" + UserInfo.getUserId() + "'"
                + " AND name like ?";
        Cursor cursor = (new CursorLoader(this, uri, recentProjection, selection,
                new String[]{"%" + searchName + "%"}, "last_time desc")).loadInBackground();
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
     * Binds cursor rows to item_employee_chooser views and records each row's key and name as a
     * ValueItem tag for the click handler.
     */
    private class ContactAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        public ContactAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.item_employee_chooser, parent, false);
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {

            ImageView selectIv = (ImageView) view.findViewById(R.id.select_iv);

            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);

            ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);

            // Key and name sit at indexes 1 and 2 in both projections, so this part works in
            // either mode.
            final String key = cursor.getString(1);
            final String name = cursor.getString(2);
            ValueItem item = new ValueItem(key, name);
            view.setTag(item);
            nameTv.setText(cursor.getString(2));

            // Only the contact projection has dept_key and job_title, so the second text line is
            // filled only in mode 0.
            if (mode == 0) {
                String deptKey = cursor.getString(3);
                String dept = null;
                if (TextUtils.isEmpty(deptKey)) {
                    dept = "";
                } else {
                    // A key missing from the cache yields null, which TextUtils.isEmpty treats
                    // like a blank department.
                    dept = mDeptCash.get(deptKey);
                }
                String jobTile = cursor.getString(5);
                TextView deptAndJobTv = (TextView) view.findViewById(R.id.dept_and_job_tv);
                StringBuffer sb = new StringBuffer();
                // Department "Sales" with job "Manager" gives "Sales | Manager"; no department
                // gives "Manager"; neither gives an empty line.
                if (TextUtils.isEmpty(dept)) {
                    if (!TextUtils.isEmpty(jobTile)) {
                        sb.append(jobTile);
                    }
                } else {
                    sb.append(dept);
                    if (!TextUtils.isEmpty(jobTile)) {
                        sb.append(" | " + jobTile);
                    }
                }
                deptAndJobTv.setText(sb);

                iconIv.setVisibility(View.VISIBLE);
                // In mode 0 the icon URL is column 4; the options show the placeholder image for
                // an empty URL or a failed load.
                mImageLoader.displayImage(cursor.getString(4), iconIv, mDisplayImageOptions);
            } else {
                iconIv.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(cursor.getString(3), iconIv, mDisplayImageOptions);
            }

            // The check mark reflects the current selection on every rebind, which is why the
            // click handler calls notifyDataSetChanged after toggling.
            if (mValueItems.contains(item)) {
                selectIv.setVisibility(View.VISIBLE);
            } else {
                selectIv.setVisibility(View.GONE);
            }
        }
    }

}
