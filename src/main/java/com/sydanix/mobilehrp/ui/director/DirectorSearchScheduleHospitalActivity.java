/*
 * Lets the user pick one or more branch organisations from a list fetched from the server, narrow
 * the list by typed text, and hand the checked ids back to the calling screen. onCreate runs init,
 * which binds the views, attaches the listeners and creates the adapter, and then initData, which
 * posts the request. The response fills the master list tempDeptList and copies it into the
 * displayed list deptList, sorted by name. Both lists hold row maps with "name", "id" and "check"
 * string values, and every check change is written to both lists by matching id. Commit reads only
 * the master list.
 */
package com.sydanix.mobilehrp.ui.director;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectorSearchScheduleHospitalActivity extends BaseActivity {

    private EditText etSearch;
    private ListView mLv;
    private CheckBox cbAll;
    private Button btnCommit;
    /**
     * Select-all state kept apart from the CheckBox widget; only the select-all click flips it, so
     * toggling single rows leaves it unchanged.
     */
    private Boolean checkAll = false;
    private MyDeptAdapter adapter;
    /**
     * Rows currently shown. The adapter holds this same instance, so it is always cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<Map<String, String>> deptList;
    /**
     * Every row from the server, never filtered; the source for both filtering and commit.
     */
    private ArrayList<Map<String, String>> tempDeptList;
    /**
     * Built with the "name" key and used for every sort of deptList.
     */
    private ChineseCharComp comp = new ChineseCharComp("name");
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_director_search_schedule_hospital);
        setLeftTitle("按院搜索");

        // init must come first, because the response listener started by initData writes to the
        // lists and the adapter that init creates.
        init();
        initData();
    }

    private void init() {
        deptList = new ArrayList<Map<String, String>>();
        tempDeptList = new ArrayList<Map<String, String>>();

        loadingDialog = new LoadingDialog(this);

        etSearch = (EditText) findViewById(R.id.et_director_search_schedule_hospital_search);
        mLv = (ListView) findViewById(R.id.lv_director_search_schedule_hospital);
        cbAll = (CheckBox) findViewById(R.id.cb_director_search_schedule_hospital_all);
        btnCommit = (Button) findViewById(R.id.btn_director_search_schedule_hospital_commit);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = String.valueOf(etSearch.getText());
                // An empty query restores the whole master list. addAll shares the master's map
                // objects here, so edits to shown rows also reach the master.
                if (key.equals("")) {
                    deptList.clear();
                    deptList.addAll(tempDeptList);
                    Collections.sort(deptList, comp);
                    adapter.notifyDataSetChanged();
                } else {
                    // Matching rows are copied into new maps, so filtered rows are separate
                    // objects from master rows, which is why the click handlers look up the master
                    // row by id.
                    ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < tempDeptList.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        String name = String.valueOf(tempDeptList.get(i).get("name"));
                        String id = String.valueOf(tempDeptList.get(i).get("id"));
                        String check = String.valueOf(tempDeptList.get(i).get("check"));
                        // Case-insensitive substring match: with the key "east", a row named "East
                        // Branch" is kept and "West Branch" is dropped.
                        if (name.toLowerCase().contains(key.toLowerCase())) {
                            map.put("name", name);
                            map.put("id", id);
                            map.put("check", check);
                            list.add(map);
                        }
                    }
                    deptList.clear();
                    deptList.addAll(list);
                    Collections.sort(deptList, comp);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Check state is stored as the strings "true"/"false"; a missing value becomes
                // "null", which Boolean.valueOf reads as false.
                Boolean check = Boolean.valueOf(String.valueOf(deptList.get(position).get("check")));
                String orgId = String.valueOf(deptList.get(position).get("id"));
                // Flips the shown row, then the master row with the same id. The loop stops at the
                // first id match, so with duplicate ids only the first master row changes.
                if (check) {
                    deptList.get(position).put("check", "false");
                    for (int i = 0; i < tempDeptList.size(); i++) {
                        if (orgId.equals(String.valueOf(tempDeptList.get(i).get("id")))) {
                            tempDeptList.get(i).put("check", "false");
                            break;
                        }
                    }
                } else {
                    deptList.get(position).put("check", "true");
                    for (int i = 0; i < tempDeptList.size(); i++) {
                        if (orgId.equals(String.valueOf(tempDeptList.get(i).get("id")))) {
                            tempDeptList.get(i).put("check", "true");
                            break;
                        }
                    }
                }
                // Redraws the list so the row's CheckBox shows the new state.
                adapter.notifyDataSetChanged();
            }
        });

        cbAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies to every row in both lists, including rows hidden by the current filter.
                if (checkAll) {
                    for (int i = 0; i < deptList.size(); i++) {
                        deptList.get(i).put("check", "false");
                    }
                    for (int i = 0; i < tempDeptList.size(); i++) {
                        tempDeptList.get(i).put("check", "false");
                    }
                    checkAll = false;
                } else {
                    for (int i = 0; i < deptList.size(); i++) {
                        deptList.get(i).put("check", "true");
                    }
                    for (int i = 0; i < tempDeptList.size(); i++) {
                        tempDeptList.get(i).put("check", "true");
                    }
                    checkAll = true;
                }
                adapter.notifyDataSetChanged();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                // The master list is read, so checked rows hidden by the current filter are
                // still included in the result.
                for (int i = 0; i < tempDeptList.size(); i++) {
                    Boolean check = Boolean.valueOf(String.valueOf(tempDeptList.get(i).get("check")));
                    String orgId = String.valueOf(tempDeptList.get(i).get("id"));
                    if (check) {
                        list.add(orgId);
                    }
                }
                // When nothing is checked, only a toast is shown and the screen stays open.
                if (list.size() == 0) {
                    ToastUtil.toast(DirectorSearchScheduleHospitalActivity.this, "请选择分院");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("list", list);
                    // Result code 2 with the checked ids as an ArrayList<String> under "list"; the
                    // caller has to test for code 2 to read it.
                    setResult(2, intent);
                    finish();
                }
            }
        });

        // The adapter is bound to deptList itself, so every later in-place change shows up after
        // notifyDataSetChanged.
        adapter = new MyDeptAdapter(deptList);
        mLv.setAdapter(adapter);
    }

    private void initData() {
        Map<String, Object> maps = new HashMap<String, Object>();
        // The request body carries the logged-in user's org id under "orgId".
        maps.put("orgId", LoginMessage.getOrgId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_SCHEDULE_HOSPITAL_LIST, maps, new getListResponseListener()));
    }

    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown when the request starts and dismissed in onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                // A missing "success" or "msg" key throws JSONException, which the catch below
                // only logs, leaving the list empty.
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                if (success) {
                    // Each entry needs "name" and "orgId"; one bad entry throws, leaving the rows
                    // added before it only in the master list and not on screen.
                    JSONArray data = result.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        String name = json.getString("name");
                        String orgId = json.getString("orgId");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", name);
                        map.put("id", orgId);
                        map.put("check", "false");
                        // New rows start unchecked and are appended to the master list. initData
                        // runs once per onCreate, so this fills it once.
                        tempDeptList.add(map);
                    }
                    // The displayed copy shares the master's map objects until a filter is typed.
                    deptList.clear();
                    deptList.addAll(tempDeptList);
                    Collections.sort(deptList, comp);
                    adapter.notifyDataSetChanged();
                } else {
                    // When "success" is false, the server's "msg" is shown as is.
                    Toast.makeText(DirectorSearchScheduleHospitalActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The error type picks the message: timeout, server error, or a general failure for
            // anything else.
            if (error instanceof TimeoutError) {
                Toast.makeText(DirectorSearchScheduleHospitalActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(DirectorSearchScheduleHospitalActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DirectorSearchScheduleHospitalActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyDeptAdapter extends BaseAdapter {

        /**
         * The displayed list passed in by the activity, not a copy.
         */
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * Scratch reference reassigned on each getView call; the holder bound to each row view is
         * stored in that view's tag.
         */
        private ViewHolder holder = null;

        public MyDeptAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(DirectorSearchScheduleHospitalActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index rather than the row map; callers in this class read rows
            // from deptList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row view is inflated only when there is no recycled view to reuse; the
                // holder is attached as its tag.
                convertView = mInflater.inflate(R.layout.listitem_director_search_schedule_hospital_search, null);
                holder.cbName = (CheckBox) convertView.findViewById(R.id.cb_item_director_search_schedule_hospital_search);
                convertView.setTag(holder);
            } else {
                // A recycled view already carries its holder, so the CheckBox lookup is skipped.
                holder = (ViewHolder) convertView.getTag();
            }
            String name = String.valueOf(list.get(position).get("name"));
            Boolean check = Boolean.valueOf(String.valueOf(list.get(position).get("check")));
            holder.cbName.setText(name);
            // Every bind resets both text and checked state, so a recycled view never keeps the
            // previous row's check.
            holder.cbName.setChecked(check);
            return convertView;
        }

        class ViewHolder {
            public CheckBox cbName;
        }
    }

}
