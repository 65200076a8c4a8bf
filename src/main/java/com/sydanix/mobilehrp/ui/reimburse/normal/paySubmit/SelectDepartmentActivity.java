/*
 * Lets the user pick a department and returns its id and name to the calling activity as a result.
 * onRefresh posts one request for every department row, and JsonResponseListener fills
 * tempDeptList with the full set and copies it into deptList, which DeptAdapter shows by
 * reference. The search dialog filters deptList in place from tempDeptList, and reset copies
 * everything back, so the adapter only needs notifyDataSetChanged. LoadingView is the list's empty
 * view, and tapping its fail or empty state calls onRefresh again.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.app.Activity;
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

public class SelectDepartmentActivity extends BaseActivity implements XListView.IXListViewListener {
    private LoadingView mLoadingView;
    private XListView mLv;

    /**
     * Bound to the adapter by reference, so filtering changes it in place instead of building a
     * new adapter; a new list is only made in onRefresh.
     */
    private ArrayList<PaySubDepartment> deptList;//显示数据
    /**
     * Holds every row from the last successful response and is the source for both filtering and
     * reset.
     */
    private ArrayList<PaySubDepartment> tempDeptList;//全部数据
    private DeptAdapter deptAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_pay_department);
        //设置标题
        setLeftTitle("选择科室");

        init();
    }

    private void init() {
        //loading
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // A failed load and an empty result both retry with a full reload.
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

        //搜索框
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog();
            }
        });

        //列表
        mLv = (XListView) findViewById(R.id.lv_add_pay_dept);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);//不启用上拉加载更多
        // When the adapter has no items, the loading view shows in place of the list.
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // Subtracts one for the list header row that comes before the adapter items, so a
                // tap at position 1 reads adapter index 0.
                intent.putExtra("departmentId",deptAdapter.getItem(position-1).getId());
                intent.putExtra("departmentName",deptAdapter.getItem(position-1).getName());
                // The caller gets the departmentId and departmentName extras in its activity
                // result.
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        //列表数据
        onRefresh();
    }

    /**
     * 搜索
     */
    private void searchDialog() {
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入查询条件");
        builder.setView(editText);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String condition = String.valueOf(editText.getText());
                // Empty input only shows a toast and leaves the list as it was.
                if ("".equals(condition)) {
                    ToastUtil.toast(SelectDepartmentActivity.this, "请输入正确的条件！");
                } else {
                    dialogInterface.dismiss();
                    // Cleared rather than replaced, so the adapter's reference still points at the
                    // displayed list.
                    deptList.clear();
                    for (int j = 0; j < tempDeptList.size(); j++) {
                        String deptId = tempDeptList.get(j).getId();
                        String name = tempDeptList.get(j).getName();
                        String code = tempDeptList.get(j).getNum();
                        // Id and name match case-sensitively, while the code matches
                        // case-insensitively: condition "ab" matches code "ABC" but not name
                        // "ABC".
                        if (deptId.contains(condition)
                                || name.contains(condition) || code.toLowerCase().contains(condition.toLowerCase())) {
                            deptList.add(tempDeptList.get(j));
                        }
                    }
                    // The adapter is null until a load succeeds, so searching before that just
                    // empties deptList.
                    if (deptAdapter != null) {
                        deptAdapter.notifyDataSetChanged();
                    }

                    // With no match, the list is hidden and the empty state shows; tapping it
                    // reloads everything.
                    if (deptList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }
            }
        });

        builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deptList.clear();
                // Refills the shown list with every loaded row, undoing any filter.
                deptList.addAll(tempDeptList);
                if (deptAdapter != null) {
                    deptAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.create().show();
    }

    /**
     * 下拉刷新（或加载）操作
     */
    @Override
    public void onRefresh() {
        // Fresh lists drop old rows, but the current adapter keeps the previous list until a
        // successful response binds a new adapter.
        deptList = new ArrayList<PaySubDepartment>();
        tempDeptList = new ArrayList<PaySubDepartment>();

        Map<String, Object> params = new HashMap<String, Object>();
        // Page 0 with size 10000 asks for all rows in one page, which is why load-more is disabled
        // and onLoadMore does nothing.
        params.put("size", 10000);
        params.put("page", 0);
        params.put("keyWord", "");
        params.put("hrpId",LoginMessage.getUserId());
        params.put("hrpPwd",LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The request runs asynchronously, and its outcome arrives in JsonResponseListener.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_DEPARTMENT, params,
                new JsonResponseListener()));
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Json响应监听
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the pull-to-refresh animation when the request ends.
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing success or msg key throws a JSON exception, which the catch below
                // turns into the fail state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject value = response.getJSONObject("data");
                    JSONArray array = value.getJSONArray("rows");

                    // A successful response with no rows shows the empty state instead of the
                    // list.
                    if (array.length() <= 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Each row needs dept_id, dept_name and zjm; one missing key aborts
                            // the loop into the fail state, leaving tempDeptList partly filled.
                            String deptId = obj.getString("dept_id");
                            String deptName = obj.getString("dept_name");
                            String zjm = obj.getString("zjm");

                            PaySubDepartment department = new PaySubDepartment();
                            department.setId(deptId);
                            department.setName(deptName);
                            department.setNum(zjm);

                            tempDeptList.add(department);
                        }
                        // deptList and tempDeptList share the same department objects, and a new
                        // adapter wraps deptList.
                        deptList.addAll(tempDeptList);
                        deptAdapter = new DeptAdapter(deptList);
                        mLv.setAdapter(deptAdapter);
                    }
                } else {
                    // On a server-side failure the server's own msg is shown, then the fail state.
                    Toast.makeText(SelectDepartmentActivity.this, msg, Toast.LENGTH_SHORT).show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Picks the toast text by error type, with timeout and server errors checked before
            // the general case.
            if (error instanceof TimeoutError) {
                Toast.makeText(SelectDepartmentActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(SelectDepartmentActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SelectDepartmentActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // Every error ends in the fail state, which offers a retry through onRefresh.
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * 适配器
     */
    private class DeptAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolder holder = null;
        /**
         * Is the activity's deptList itself, so in-place filtering is seen after
         * notifyDataSetChanged.
         */
        private ArrayList<PaySubDepartment> list;

        public DeptAdapter(ArrayList<PaySubDepartment> list) {
            this.list = list;
            mInflater = LayoutInflater.from(SelectDepartmentActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaySubDepartment getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is just the position, so it doesn't follow a department once the list is
            // filtered.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag and skip inflation and view
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_repair_polling_dept, null);

                holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_dept_id);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_dept_name);
                holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_dept_code);

                convertView.setTag(holder);
            } else {
                //取出holder
                holder = (ViewHolder) convertView.getTag();
            }
            // Writes the id, name and zjm code of the department at this position into the row.
            holder.tvId.setText(list.get(position).getId());
            holder.tvName.setText(list.get(position).getName());
            holder.tvCode.setText(list.get(position).getNum());

            return convertView;
        }

        /**
         * Caches a row's three TextViews so getView can reach them without searching the layout
         * again.
         */
        class ViewHolder {
            public TextView tvId;
            public TextView tvName;
            public TextView tvCode;
        }
    }
}
