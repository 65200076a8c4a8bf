/*
 * Shows a pull-to-refresh list of store places loaded from the server and returns the tapped one
 * to the calling activity. init wires the loading view and the list, then calls onRefresh. When
 * the organisation's interface type is 2, onRefresh posts to a dedicated place-list endpoint;
 * otherwise it uses the generic code-block endpoint with block "repair_getStoreList".
 * getListResponseListener fills placeList and binds it to a new PlaceAdapter on each non-empty
 * load. Tapping a row sets result code 2 with an "id name" string and finishes.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairApplyAddGdzcChoosePlaceActivity extends BaseActivity
        implements XListView.IXListViewListener {

    private XListView mLv;
    private LoadingView mLoadingView;
    private PlaceAdapter placeAdapter;
    /**
     * The only copy of the loaded places; this screen has no search, so no unfiltered backup is
     * kept.
     */
    private ArrayList<State> placeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_gdzc_choose_place);
        setLeftTitle(R.string.title_activity_repair_apply_add_gdzc_choose_place);
        init();
    }

    private void init() {

        // The loading view at android.R.id.empty is the list's empty view; tapping it in either
        // the fail state or the empty state reloads.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                // 加载失败后进行重新加载
                onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                // 加载数据为空时重新加载
                onRefresh();
            }
        });

        mLv = (XListView) findViewById(R.id.lv_repair_apply_add_gdzc_choose_place);
        // Pull-refresh calls onRefresh through the listener set below; pull-load stays off because
        // the reply is not paged.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks are ignored while nothing is loaded. Otherwise the header takes position
                // 0, so tapping the second data row gives position 2, which maps to
                // placeList.get(1).
                if (placeList.size() != 0) {
                    // position 0 is the list header
                    State state = placeList.get(position - 1);
                    Intent data = new Intent();
                    data.putExtra("result", state.getId() + " " + state.getName());

                    // Result code 2 marks the place chooser; the department chooser returns 1.
                    // Both send "id name" under the "result" extra.
                    RepairApplyAddGdzcChoosePlaceActivity.this.setResult(2, data);
                    RepairApplyAddGdzcChoosePlaceActivity.this.finish();
                }
            }
        });
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A new empty list on every refresh, so a reload never appends to the previous result.
        placeList = new ArrayList<State>();
        // Unlike the department request, neither branch sends paging or keyword fields, only the
        // login fields.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("hrpId", LoginMessage.getUserId());
            data.put("hrpPwd", LoginMessage.getUserPwd());
            data.put("hrpUnitId", LoginMessage.getUserUnitId());
            data.put("authDate", getDate());
            data.put("orgNo", LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_SAVE_PLACE_List, data,
                    new getListResponseListener()));
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("hrpId", LoginMessage.getUserId());
            data.put("hrpPwd", LoginMessage.getUserPwd());
            data.put("hrpUnitId", LoginMessage.getUserUnitId());
            data.put("authDate", getDate());
            data.put("orgNo", LoginMessage.getOrgNo());
            data.put("context", "ygt");
            data.put("codeBlockName", "repair_getStoreList");
            // "params" is the JSON text of the map at this point, including context and
            // codeBlockName.
            data.put("params", (new JSONObject(data)).toString());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, data,
                    new getListResponseListener()));
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Expects {success, msg, data: [...]}, with data as a plain array rather than an object
     * wrapping a root array.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            // Stopping the refresh first ends the indicator on every success-path outcome.
            mLv.stopRefresh();
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            // store_id and store_name are required; if either is missing, the
                            // exception ends the load and the fail state is shown.
                            String id = jsonData.getString("store_id");
                            String name = jsonData.getString("store_name");
                            // isNull is true both for a JSON null and for an absent key, so a
                            // missing manager becomes an empty string instead of throwing.
                            String manager = jsonData.isNull("store_manager") ? "" : jsonData.getString("store_manager");
                            State state = new State();
                            state.setId(id);
                            state.setName(name);
                            // The manager is stored in the code field, so the adapter shows it in
                            // the third column.
                            state.setCode(manager);
                            placeList.add(state);
                        }
                        placeAdapter = new PlaceAdapter(placeList);
                        mLv.setAdapter(placeAdapter);
                    } else {
                        // An empty array hides the list and shows the empty state; tapping it
                        // reloads.
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                } else {
                    // When success is false, only the server message is toasted and the loading
                    // view is left as it was.
                    Toast.makeText(RepairApplyAddGdzcChoosePlaceActivity.this,
                            msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any parse error, including a missing success or msg key, switches to the fail
                // state.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }

        }

        @Override
        public void onError(NetroidError error) {
            // Chooses the toast text by error type, then stops the refresh, hides the list and
            // shows the fail state so that a tap retries.
            super.onError(error);
            // 根据具体的错误类型进行相应的提示
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddGdzcChoosePlaceActivity.this,
                        "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddGdzcChoosePlaceActivity.this,
                        "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(RepairApplyAddGdzcChoosePlaceActivity.this,
                        "访问失败，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            }
            // 停止刷新，并显示相应的提示信息
            mLv.stopRefresh();
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by any view hide the soft keyboard of the currently focused view.
        if (getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus()
                    .getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A single back press closes the screen without setting a result, so the caller gets no
        // place. Repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Displays the list passed in by reference, and item ids are positions. Each row's views are
     * cached in a ViewHolder stored in the row's tag.
     */
    private class PlaceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<State> list;
        private ViewHolder holder = null;

        public PlaceAdapter(ArrayList<State> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairApplyAddGdzcChoosePlaceActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public State getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; recycled rows reuse the
            // cached TextViews from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater
                        .inflate(
                                R.layout.listitem_repair_apply_add_gdzc_choose_place,
                                null);
                holder.tvId = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_place_id);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_place_name);
                holder.tvCode = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_place_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            State state = getItem(position);

            holder.tvId.setText(state.getId());
            holder.tvName.setText(state.getName());
            holder.tvCode.setText(state.getCode());

            return convertView;
        }

        class ViewHolder {
            public TextView tvId;
            public TextView tvName;
            public TextView tvCode;
        }
    }
}
