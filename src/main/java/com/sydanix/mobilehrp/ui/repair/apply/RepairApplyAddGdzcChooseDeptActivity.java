/*
 * Shows a pull-to-refresh list of departments loaded from the server and returns the tapped one to
 * the calling activity. init wires the loading view, the search button and the list, then calls
 * onRefresh, which posts a request to one of two endpoints depending on the organisation's
 * interface type. getListResponseListener parses the reply into tempDeptList, the full unfiltered
 * result, and copies it into deptList, which the adapter displays. The search dialog refills
 * deptList from tempDeptList in place and notifies the adapter. Tapping a row sets result code 1
 * with an "id name" string and finishes.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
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

/**
 * Implements IXListViewListener so that a pull-down gesture on the list calls onRefresh;
 * onLoadMore stays empty because pull-load is switched off.
 */
public class RepairApplyAddGdzcChooseDeptActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private XListView mLv;
    private LoadingView mLoadingView;
    private DeptAdapter deptAdapter;
    /**
     * Rows currently shown. The adapter keeps a reference to this exact instance, so search and
     * reset must clear and refill it rather than assign a new list.
     */
    private ArrayList<State> deptList;
    /**
     * Full server result for the latest load, kept unfiltered as the source for both search and
     * reset.
     */
    private ArrayList<State> tempDeptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_gdzc_choose_dept);
        setLeftTitle(R.string.title_activity_repair_apply_add_gdzc_choose_dept);
        init();
    }

    private void init() {
        // The loading view sits at android.R.id.empty and becomes the list's empty view; tapping
        // it in either the fail state or the empty state reloads through onRefresh.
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
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 搜索查询
                        searchDialog();
                    }
                }
        );

        mLv = (XListView) findViewById(R.id.lv_repair_apply_add_gdzc_choose_dept);
        // Pull-refresh is on and pull-load is off, because one request already fetches the whole
        // list.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks are ignored while nothing is loaded. Otherwise the header shifts indexes
                // by one: tapping the first data row gives position 1, which maps to
                // deptList.get(0).
                if (deptList.size() != 0) {
                    // position 0 is the list header
                    State state = deptList.get(position - 1);
                    Intent data = new Intent();
                    // The result carries id and name joined by a single space, e.g. id "12" and
                    // name "Ward" give "12 Ward".
                    data.putExtra("result", state.getId() + " " + state.getName());

                    // Result code 1 tells the caller this came from the department chooser; the
                    // place chooser uses 2.
                    RepairApplyAddGdzcChooseDeptActivity.this.setResult(1, data);
                    RepairApplyAddGdzcChooseDeptActivity.this.finish();
                }
            }
        });
        onRefresh();
    }

    /**
     * Builds a dialog with a free-text field. Confirm filters the loaded departments by that text,
     * and reset restores the full list; both work only on data already in memory and never call
     * the server.
     */
    private void searchDialog() {
        final EditText editText = new EditText(RepairApplyAddGdzcChooseDeptActivity.this);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(RepairApplyAddGdzcChooseDeptActivity.this);
        inputDialog.setTitle("请输入查询条件").setView(editText);
        inputDialog.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        String keyWord = String.valueOf(editText.getText());
                        // An empty keyword is rejected with a toast and the displayed list is left
                        // unchanged.
                        if ("".equals(keyWord)) {
                            ToastUtil.toast(
                                    RepairApplyAddGdzcChooseDeptActivity.this,
                                    "请输入正确的条件！");
                        } else {
                            dialog.dismiss();
                            //进行模糊查询并且加载
                            deptList.clear();
                            // A department matches if its id or name contains the keyword
                            // case-sensitively, or if its code contains it ignoring case. For
                            // example, "ab" matches code "ABC" but not name "ABC". Matches keep
                            // their server order.
                            for (int j = 0; j < tempDeptList.size(); j++) {
                                String id = tempDeptList.get(j).getId();
                                String name = tempDeptList.get(j).getName();
                                String ename = tempDeptList.get(j).getCode();
                                if (id.contains(keyWord) || name.contains(keyWord)
                                        || ename.toLowerCase().contains(keyWord.toLowerCase())) {
                                    deptList.add(tempDeptList.get(j));
                                }
                            }
                            // The adapter exists only after a successful, non-empty load, so the
                            // notify is skipped before then.
                            if (deptAdapter != null) {
                                deptAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        inputDialog.setNegativeButton("重置",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        //重新加载并且填充数据
                        deptList.clear();
                        // Reset copies every entry of tempDeptList back into deptList, undoing any
                        // filter.
                        deptList.addAll(tempDeptList);
                        if (deptAdapter != null) {
                            deptAdapter.notifyDataSetChanged();
                        }
                    }
                });
        inputDialog.create().show();
    }

    @Override
    public void onRefresh() {
        // Each refresh starts both lists as new empty instances, so the response appends into
        // clean lists. The previous adapter keeps the old instance until onSuccess installs a new
        // adapter.
        deptList = new ArrayList<State>();
        tempDeptList = new ArrayList<State>();
        // Interface type 2 posts directly to the department endpoint. Any other type goes through
        // the generic code-block endpoint and names the block "repair_DeptGridByApp".
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("keyWord", "");
            data.put("page", 0);
            // Page 0 with size 10000 asks for all rows in a single page.
            data.put("size", 10000);
            data.put("isPage", "1");
            data.put("filterParam", "");
            data.put("hrpId", LoginMessage.getUserId());
            data.put("hrpPwd", LoginMessage.getUserPwd());
            data.put("hrpUnitId", LoginMessage.getUserUnitId());
            data.put("authDate", getDate());
            data.put("orgNo", LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ASSET_UPLOAD_DEPT, data,
                    new getListResponseListener()));
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("keyWord", "");
            data.put("page", 0);
            data.put("size", 10000);
            data.put("isPage", "1");
            data.put("filterParam", "");
            data.put("hrpId", LoginMessage.getUserId());
            data.put("hrpPwd", LoginMessage.getUserPwd());
            data.put("hrpUnitId", LoginMessage.getUserUnitId());
            data.put("authDate", getDate());
            data.put("orgNo", LoginMessage.getOrgNo());
            data.put("context", "ygt");
            data.put("codeBlockName", "repair_DeptGridByApp");
            // "params" is a JSON snapshot of the map built so far, including context and
            // codeBlockName. The same fields are therefore sent both as top-level keys and inside
            // this string.
            data.put("params", (new JSONObject(data)).toString());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, data,
                    new getListResponseListener()));
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Handles the reply for both request branches. It expects the shape {success, msg, data:
     * {root: [...]}}.
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            // Stopping the refresh indicator first ends it on every success-path outcome,
            // including parse failures.
            mLv.stopRefresh();
            try {
                // With org.json, a missing success or msg key throws, and the catch below then
                // shows the fail state; msg is therefore required even on success.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("root");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            // Each row must have dept_id, dept_name and zjm. One missing key
                            // aborts the loop and the whole load is shown as failed.
                            String id = jsonData.getString("dept_id");
                            String name = jsonData.getString("dept_name");
                            String code = jsonData.getString("zjm");

                            State state = new State();
                            state.setId(id);
                            state.setName(name);
                            state.setCode(code);
                            tempDeptList.add(state);
                        }
                        // deptList gets the same State objects as tempDeptList, and a new adapter
                        // is bound to deptList on every successful load.
                        deptList.addAll(tempDeptList);
                        deptAdapter = new DeptAdapter(deptList);
                        mLv.setAdapter(deptAdapter);
                    } else {
                        // An empty array hides the list and shows the empty state, whose tap
                        // triggers a reload.
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                } else {
                    // When success is false, only the server's msg is shown and the loading view
                    // state is not changed.
                    Toast.makeText(RepairApplyAddGdzcChooseDeptActivity.this,
                            msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }

        }

        @Override
        public void onError(NetroidError error) {
            // Picks the toast text by error type (timeout, server error, anything else), then
            // stops the refresh and shows the fail state, whose tap retries.
            super.onError(error);
            // 根据具体的错误类型进行相应的提示
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddGdzcChooseDeptActivity.this,
                        "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddGdzcChooseDeptActivity.this,
                        "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(RepairApplyAddGdzcChooseDeptActivity.this,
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
        // Touches that reach the activity, i.e. that no child view consumed, hide the soft
        // keyboard of the focused view.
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
        // Only the first back press finishes, and it does so without calling setResult, so the
        // caller receives no selection. Auto-repeat events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Renders a list it holds by reference, so changes made to that list show up after
     * notifyDataSetChanged. Item ids are just positions.
     */
    private class DeptAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<State> list;
        private ViewHolder holder = null;

        public DeptAdapter(ArrayList<State> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairApplyAddGdzcChooseDeptActivity.this);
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
            // A view is inflated only when no recycled view is offered; its three TextViews are
            // cached in the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater
                        .inflate(
                                R.layout.listitem_repair_apply_add_gdzc_choose_dept,
                                null);
                holder.tvId = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_dept_id);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_dept_name);
                holder.tvCode = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_apply_add_gdzc_choose_dept_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            State state = getItem(position);

            // The columns show id, name and code, where code is the zjm field from the server.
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
