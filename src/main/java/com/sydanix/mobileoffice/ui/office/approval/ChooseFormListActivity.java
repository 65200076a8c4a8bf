/*
 * Fetches the organisation's form templates, lists their titles and opens ApplyInputNewActivity
 * for the tapped one with its title, code and sys values. A LoadingView serves as the list's empty
 * view and reflects the loading, empty and failed states; tapping it after a failure repeats the
 * request. Responses arrive in FetchFormListResponseListener, which sets or clears the adapter on
 * each outcome.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFormListActivity extends BaseActivity {

    private ListView mListView;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_form_list);
        setTitle(R.string.title_choose_approval_list);

        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(android.R.id.list);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Retry path: a failed load can be restarted from the empty view.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                loadFormList();
            }
        });
        mListView.setEmptyView(mLoadingView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the FormItem set in getView.
                FormItem formItem = (FormItem) view.getTag();
                Intent intent = new Intent(ChooseFormListActivity.this, ApplyInputNewActivity.class);
                intent.putExtra("title", formItem.title);
                intent.putExtra("code", formItem.code);
                // sys travels as an int extra, while title and code are strings.
                intent.putExtra("sys", formItem.sys);

                startActivity(intent);
            }
        });

        // The first load starts as soon as the views exist.
        loadFormList();
    }

    private void loadFormList() {
        Map<String, Object> params = new HashMap<>();
        // Only the organisation id is sent.
        params.put("orgId", UserInfo.getOrgId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_FROM_TPL, params, new FetchFormListResponseListener()));
    }

    /**
     * One row of the response, filled field by field in onSuccess.
     */
    private class FormItem {
        private String opId;
        private int sys;
        private String code;
        private String title;
    }

    private class FormListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<FormItem> items;

        public FormListAdapter(Context context, List<FormItem> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FormItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the title and tag need resetting.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_choose_form_list, parent, false);
            }

            TextView titleTv = (TextView) convertView.findViewById(R.id.title_tv);



            FormItem item = getItem(position);



            titleTv.setText(item.title);



            // Tagging the row lets the click handler get the item without going through the
            // adapter.
            convertView.setTag(item);
            return convertView;
        }
    }

    private class FetchFormListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each request, retries included, starts by showing the loading state.
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Clearing the adapter leaves the list empty so the empty view, now in the failed
            // state, is shown.
            mListView.setAdapter(null);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                int total = response.getInt("total");
                // total decides between a list and the empty state, while the loop reads however
                // many rows the array holds.
                if (total > 0) {
                    JSONArray rows = response.getJSONArray("rows");
                    List<FormItem> items = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        FormItem item = new FormItem();
                        item.opId = row.getString("opId");
                        item.code = row.getString("code");
                        item.title = row.getString("title");
                        // Every key is read with the throwing getters, so one missing or mistyped
                        // field fails the whole response.
                        item.sys = row.getInt("sys");

                        items.add(item);
                    }

                    FormListAdapter adapter = new FormListAdapter(ChooseFormListActivity.this, items);
                    mListView.setAdapter(adapter);
                } else {
                    // No forms: the empty view shows the no-data state.
                    mListView.setAdapter(null);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                }
            } catch (JSONException e) {
                // A parse error is shown like a network failure, so the user can retry from the
                // empty view.
                e.printStackTrace();
                mListView.setAdapter(null);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }
    }
}
