/*
 * Shows the signed-in user's recent contacts, newest first, read from the local recent-contact
 * provider. init wires up the list, its empty/loading view and the click handler, then builds the
 * avatar options and calls loadContactData. loadContactData queries rows for the current org
 * number and user key, ordered by last_time descending, and binds them through a cursor adapter.
 * Each bound row stores its key and type as view tags, and the click handler reads them back to
 * open ContactHomeActivity for that contact.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatas;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ComMsgGroupActivity extends BaseActivity {

    private LoadingView mLoadingView;

    private ListView mContactListView;

    private DisplayImageOptions mDisplayImageOptions;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private final Uri uri = AppDatas.CONTENT_CONTACT_RECENT_URI;

    /**
     * Column order matters because bindView reads by index: 1 is key, 2 is name, 3 is icon_url and
     * 4 is type.
     */
    private String[] projection = {"_id", "key", "name", "icon_url", "type"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_recent_contact);
        setLeftTitle(R.string.title_my_recent_contact);
        init();
    }

    private void init() {
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mContactListView = (ListView) findViewById(android.R.id.list);
        // The loading view stands in for the list while the adapter has no rows. loadContactData
        // switches it to the empty state when the query returns nothing.
        mContactListView.setEmptyView(mLoadingView);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both tags are set in bindView. tag_2 holds the type column as a string, so "0"
                // parses to 0, which ContactHomeActivity treats as the inner org type. A
                // non-numeric value would throw NumberFormatException here.
                String key = view.getTag(R.id.tag_1).toString();
                int orgType =
                        Integer.valueOf(view.getTag(R.id.tag_2).toString());

                Intent intent = new Intent(ComMsgGroupActivity.this, ContactHomeActivity.class);
                intent.putExtra(ContactHomeActivity.EXTRA_EMPLOYEE_ID, key);
                intent.putExtra(ContactHomeActivity.EXTRA_ORG_TYPE, orgType);
                startActivity(intent);
            }
        });

        // Avatars with an empty or failing URL fall back to the default head image, and all
        // avatars are drawn as circles and cached on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_nosex_64)
                .showImageOnFail(R.mipmap.ic_nosex_64)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();

        loadContactData();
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

            // The key and type travel to the click handler on the row view itself, as strings
            // taken from columns 1 and 4.
            view.setTag(R.id.tag_1, cursor.getString(1));
            view.setTag(R.id.tag_2, cursor.getString(4));

            nameTv.setText(cursor.getString(2));
            String iconUrl = cursor.getString(3);

            // An empty or null URL hides the icon instead of loading it, so the placeholder shows
            // only when a load fails.
            if (!TextUtils.isEmpty(iconUrl)) {
                iconIv.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(iconUrl, iconIv, mDisplayImageOptions);
            } else {
                iconIv.setVisibility(View.GONE);
            }
        }
    }

    private void loadContactData() {
        logger.debug("ContactListFragment.ContactDataLoaderListener.onCreateLoader");
        String where = "org_num=? AND user_key=?";
        // Restricts rows to the current org and the current user. Both values are turned into
        // strings to fill the two placeholders in order.
        String[] selectionArgs = {String.valueOf(UserInfo.getOrgNum()),
                String.valueOf(UserInfo.getUserId())};
        CursorLoader loader;
        loader = new CursorLoader(ComMsgGroupActivity.this,
                uri, projection, where, selectionArgs, "last_time desc");
        // loadInBackground is called directly, so the query runs on this thread and returns the
        // cursor before the adapter is built.
        Cursor cursor = loader.loadInBackground();

        // The adapter takes over this cursor. autoRequery true asks CursorAdapter to requery when
        // the content changes.
        ContactAdapter adapter = new ContactAdapter(ComMsgGroupActivity.this, cursor, true);
        mContactListView.setAdapter(adapter);

        // A count of zero switches the empty view from its loading state to the empty state.
        // Otherwise the list shows the rows.
        if (cursor.getCount() <= 0) {
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
        }
    }
}
