/*
 * Lets the user pick a functional department and returns its id and name to the caller as the
 * result extras departmentIdZN and departmentNameZN. onRefresh posts the login parameters to the
 * department endpoint. JsonResponseListener parses each row into tempDeptList, which holds the
 * full set, copies it into deptList, and builds a new DeptAdapter over deptList. The search dialog
 * filters by rebuilding deptList from tempDeptList in place, so the adapter, which keeps that same
 * list object, shows the result after notifyDataSetChanged. Failures and empty results hide the
 * list behind the LoadingView, whose clicks reload.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDepartment2Activity extends BaseActivity implements XListView.IXListViewListener {

    private XListView mLv;
    /**
     * Rows on screen. The adapter holds this same object, so search and reset clear and refill it
     * in place; only onRefresh replaces it.
     */
    private ArrayList<PaySubDepartment> deptList;
    /**
     * Unfiltered rows from the last response, used as the source for both search and reset.
     */
    private ArrayList<PaySubDepartment> tempDeptList;
    private DeptAdapter deptAdapter;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_department2);
        setLeftTitle("选择职能科室");
        init();
    }

    private void init() {
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the failure state and the empty state retry by reloading the whole list.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });
        this.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog();
            }
        });

        mLv = (XListView) findViewById(R.id.lv_add_pay_dept2);
        mLv.setPullRefreshEnable(true);
        // The request carries no paging parameters and the whole list arrives in one response, so
        // load-more is off and onLoadMore does nothing.
        mLv.setPullLoadEnable(false);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list's positions count its header row first, so subtracting 1 maps to
                // the adapter's list. The adapter's own list is read, so the index matches
                // the tapped row.
                intent.putExtra("departmentIdZN", deptAdapter.getItem(position - 1).getId());
                intent.putExtra("departmentNameZN", deptAdapter.getItem(position - 1).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Initial load; the LoadingView set as the empty view covers the list until the response
        // arrives.
        onRefresh();
    }

    /**
     * 查询对话框
     */
    private void searchDialog() {
        final EditText et = new EditText(SelectDepartment2Activity.this);

        AlertDialog.Builder builder = new AlertDialog.Builder(SelectDepartment2Activity.this);
        builder.setTitle("请输入查询条件").setView(et);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String condition = String.valueOf(et.getText());
                // Only an empty string is rejected; whitespace is kept as typed and matched
                // literally.
                if ("".equals(condition)) {
                    ToastUtil.toast(SelectDepartment2Activity.this,"请输入正确的条件！");
                } else {
                    dialog.dismiss();

                    deptList.clear();
                    // Matching is a case-sensitive substring test on id or name: a condition of 01
                    // keeps an id such as 0102, and keeps any name that contains 01.
                    for (int i = 0; i < tempDeptList.size(); i++) {
                        String id = tempDeptList.get(i).getId();
                        String name = tempDeptList.get(i).getName();
                        if (id.contains(condition) || name.contains(condition))
                            deptList.add(tempDeptList.get(i));
                    }

                    // The adapter exists only after a successful load that returned rows; before
                    // that, the filtered list has nothing to redraw.
                    if (deptAdapter != null)
                        deptAdapter.notifyDataSetChanged();
                    // With no matches, the list is hidden and the empty state shows; tapping it
                    // reloads from the server and drops the filter.
                    if (deptList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
            }
        });
        builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                deptList.clear();
                // Reset restores every row from the last response without sending a new request.
                deptList.addAll(tempDeptList);

                if (deptAdapter != null)
                    deptAdapter.notifyDataSetChanged();

            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    public void onRefresh() {
        // New list objects prevent repeated loads from accumulating rows in tempDeptList; the old
        // adapter keeps its previous rows until the response builds a new adapter over these
        // lists.
        deptList = new ArrayList<>();
        tempDeptList = new ArrayList<>();

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("hrpId", LoginMessage.getUserId());
        paramsMap.put("hrpPwd", LoginMessage.getUserPwd());
        paramsMap.put("hrpUnitId", LoginMessage.getUserUnitId());
        paramsMap.put("authDate",getDate());
        paramsMap.put("orgNo",LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_ZN_DEPARTMENT,
                paramsMap, new JsonResponseListener()));
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * 填充数据适配器
     */
    private class DeptAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<PaySubDepartment> list;
        private ViewHolder holder = null;

        /**
         * Keeps the caller's list object itself, so edits to deptList appear after
         * notifyDataSetChanged.
         */
        public DeptAdapter(ArrayList<PaySubDepartment> list) {
            this.list = list;
            mInflater = LayoutInflater.from(SelectDepartment2Activity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaySubDepartment getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches the two text views only for a new row; recycled rows reuse the
            // holder from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_add_pay_submit_dept2, null);
                holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_dept2_id);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_add_pay_submit_dept2_name);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.tvId.setText(list.get(position).getId());
            holder.tvName.setText(list.get(position).getName());

            return convertView;
        }

        class ViewHolder {
            public TextView tvId;
            public TextView tvName;
        }
    }

    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onFinish() {
            super.onFinish();
            // Both indicators are stopped, since the list only tracks them separately.
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if(success){
                    JSONArray array = response.getJSONArray("data");
                    // An empty array hides the list and shows the empty state, whose click
                    // reloads.
                    if (array.length() > 0) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject jsonObject = array.getJSONObject(j);

                            String deptId =jsonObject.getString("dept_id");
                            String deptName = jsonObject.getString("dept_name");
                            // Keeps only the text after the first space: a name X Y Z becomes Y Z,
                            // while a name without a space is kept whole.
                            if (deptName.contains(" "))
                                deptName = deptName.substring(deptName.indexOf(" ") + 1, deptName.length());
                            PaySubDepartment department = new PaySubDepartment();
                            department.setId(deptId);
                            department.setName(deptName);
                            tempDeptList.add(department);
                        }
                        // The screen starts with the full set; tempDeptList stays untouched as the
                        // source for later filtering.
                        deptList.addAll(tempDeptList);

                        // A new adapter on every successful load, bound to the deptList that
                        // onRefresh created for this request.
                        deptAdapter = new DeptAdapter(deptList);
                        mLv.setAdapter(deptAdapter);
                    } else{
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }else{
                    Toast.makeText(SelectDepartment2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parsing errors hide the list so that only the failure state, with its retry
                // click, is visible.
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // The toast text depends on whether the request timed out, the server returned an
            // error, or anything else failed; all three end in the same hidden list and failure
            // state.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(SelectDepartment2Activity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(SelectDepartment2Activity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SelectDepartment2Activity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }
}
