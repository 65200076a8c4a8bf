/*
 * Loads the first page of handlers (users) from the server, lists them by real name, and returns
 * the tapped one to the caller. onCreate sets the title and layout, then init wires a LoadingView
 * as the list's empty view, adds retry, and sends the request. JsonResponseListener turns
 * data.rows into PaySubDepartment objects, storing userid as id, dept_name as name and truename as
 * num, then calls initViews. Each row carries its item as the view's plain tag, and the tap
 * handler returns num under HRPName and id under HRPID before finishing.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.data.PaySubDepartment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHRPadminActivity extends BaseActivity {

    private ListView mRelativeLv;
    private LoadingView mLoadingView;
    /**
     * Backing list shared between the listener, which appends to it, and the adapter built in
     * initViews.
     */
    private List<PaySubDepartment> departments = new ArrayList<PaySubDepartment>();

    private static final int REQUEST_CODE_DEPARTMENT_INFO = 0;
    private static final int REQUEST_CODE_ADMIN_INFO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to precede setContentView, since no window feature can be requested after content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_department);
        setLeftTitle("选择经办人");
        init();
    }

    private void init() {
        mRelativeLv = (ListView) findViewById(R.id.listview);
        // Set with setEmptyView, this LoadingView under the standard empty id is shown while the
        // list has no adapter or no rows.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mRelativeLv.setEmptyView(mLoadingView);
        // Tapping the loading view repeats the request through getHospitalDepartment, with the
        // same listener handling the reply.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

            @Override
            public void onClick() {
                getHospitalDepartment();
            }
        });

        getHospitalDepartment();
    }

    /**
     * Requests page 0 with 20 rows, an empty keyword and an empty deptId, along with the login
     * session fields and getDate. The request is queued on Netroid, and the reply comes back
     * asynchronously to JsonResponseListener.
     */
    private void getHospitalDepartment() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("size", 20);
        params.put("page", 0);
        params.put("keyWord", "");

        params.put("deptId", "");

        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_CUSTOMER, params, new JsonResponseListener()));
    }

    /**
     * Runs only once at least one row was parsed. It sets a new adapter over the list and the tap
     * handler that ends this activity.
     */
    private void initViews(List<PaySubDepartment> items) {
        reInitHeader();

        MyAdapter adapter = new MyAdapter(this, items);
        mRelativeLv.setAdapter(adapter);
        mRelativeLv.setItemsCanFocus(false);

        mRelativeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuffer departmentName = new StringBuffer();
                StringBuffer departmentId = new StringBuffer();
                // The tapped row's item is read from the plain tag that getView set, so the
                // returned values come from the view itself.
                PaySubDepartment DepartmentItem = (PaySubDepartment) view.getTag();
                // For handler rows, the num field holds the real name, so num goes into the name
                // buffer while id holds the user id.
                departmentName.append(DepartmentItem.getNum());
                departmentId.append(DepartmentItem.getId());
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("HRPName", departmentName.toString()); // 经办人姓名
                mBundle.putSerializable("HRPID", departmentId.toString()); // 经办人ID

                intent.putExtras(mBundle);
                // RESULT_OK and the extras reach the caller's onActivityResult after finish closes
                // this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // A missing or mistyped success or msg key makes these getters throw. That
                // exception is caught below and ends in state 2.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");

                if(success){
                    // Rows sit under data.rows. For example,
                    // {"success":true,"data":{"rows":[{"userid":"9","dept_name":"B","truename":"C"}]}}
                    // yields one entry with id 9, name B and num C.
                    JSONArray itemsrArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                    int total = itemsrArray.length();

                    if (total > 0) {
                        for (int i = 0; i < itemsrArray.length(); i++) {
                            JSONObject service = (JSONObject) itemsrArray.get(i);
                            PaySubDepartment department = new PaySubDepartment();
                            // Each row's userid, dept_name and truename are stored in the id, name
                            // and num fields of a department bean.
                            department.setId(service.getString("userid"));
                            department.setName(service.getString("dept_name"));
                            department.setNum(service.getString("truename"));
                            departments.add(department);
                        }
                        initViews(departments);
                    } else {
                        // With no rows returned, state 1 is set on the loading view and no adapter
                        // is attached, so the empty view stays up.
                        mLoadingView.setLoadingState(1);
                    }

                } else {
                    // A false success flag sets state 2, the same state that the exception path
                    // sets.
                    mLoadingView.setLoadingState(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mLoadingView.setLoadingState(2);
            }
        }
    }

    /**
     * Reuses row views, keeping the ViewHolder under the R.id.holder keyed tag while the plain tag
     * holds the row's item for the tap handler.
     */
    public class MyAdapter extends BaseAdapter {

        public List<PaySubDepartment> items;
        private LayoutInflater mInflater;

        /**
         * Swaps a null list for an empty one. getCount, getItem and getView read items directly
         * and assume it is non-null.
         */
        public List<PaySubDepartment> getItems() {
            if (items == null) {

                items = new ArrayList<PaySubDepartment>();
            }
            return items;
        }

        public MyAdapter(Context context, List<PaySubDepartment> items) {

            this.mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PaySubDepartment getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is returned as the id, so it stays tied to a given handler only while
            // the list order is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated only if no recycled view is offered. With a null root, the layout
            // is not attached to the list.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_select_department_list_view, null);

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.age = (TextView) convertView.findViewById(R.id.age);
                holder.relation = (TextView) convertView.findViewById(R.id.relation);
                // The holder uses a keyed tag so that it does not collide with the plain tag set
                // to the item further down.
                convertView.setTag(R.id.holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.holder);
            }

            PaySubDepartment departmentItem = items.get(position);

            // The handler's real name is kept in the num field
            holder.name.setText(departmentItem.getNum());
            // The tap handler casts this plain tag back to PaySubDepartment, so it must be set on
            // every bind, including for recycled views.
            convertView.setTag(departmentItem);
            return convertView;
        }

        /**
         * Caches the row's TextViews so that rebinding a recycled view skips findViewById.
         */
        public final class ViewHolder {
            public TextView name;
            public TextView age;
            public TextView relation;
        }
    }
}
