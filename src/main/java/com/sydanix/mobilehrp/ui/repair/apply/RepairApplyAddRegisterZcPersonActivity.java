/*
 * Lets the user pick one repair person from a department list loaded from the server, and hands
 * that person back to the calling screen. On start it posts a request built from the login data
 * and the "deptId" extra; the response listener parses the people into two lists, a full copy and
 * a displayed copy that the adapter shows. The search dialog rebuilds the displayed list in place
 * from the full copy by name, and "reset" restores it. Tapping a row returns the person's ids and
 * name as extras with result code 1 and closes the screen.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.Context;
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
import android.widget.ListView;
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Person;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairApplyAddRegisterZcPersonActivity extends BaseActivity {
    private ListView mLv;
    private PersonAdapter personAdapter;
    private Gson gson = new Gson();
    /**
     * Displayed list: the adapter holds this same object, so filtering must change it in place and
     * not replace it.
     */
    private ArrayList<Person> personList;
    /**
     * Full list as parsed from the server; the source for both name filtering and reset.
     */
    private ArrayList<Person> tempPersonList;
    /**
     * Taken from the launching intent; null if the caller sent no "deptId" extra, and then sent as
     * null in the request map.
     */
    private String deptId;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_add_register_zc_person);
        setLeftTitle(R.string.title_activity_repair_apply_add_register_zc_person);
        deptId = getIntent().getStringExtra("deptId");
        // init must run before initData, because the response listener writes to mLv and
        // mLoadingView, which init looks up.
        init();
        initData();
    }

    /**
     * 初始化
     */
    private void init() {
        // The loading view doubles as the list's empty view, and tapping it in the failed or empty
        // state reloads through initData.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog();
            }
        });
        mLv = (ListView) findViewById(R.id.lv_repair_apply_add_register_zc_person);
        mLv.setEmptyView(mLoadingView);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes personList, the list the adapter shows, so after a name
                // filter it still picks the row the user sees.
                Person person = personList.get(position);
                Intent mIntent = new Intent();
                mIntent.putExtra("id", person.getUser_guid());
                mIntent.putExtra("name", person.getTruename());
                mIntent.putExtra("fenpeiUserGuid", person.getRepair_group_id());//指派组guid
                mIntent.putExtra("fenpeiUserId", person.getUserid());//指派人id
                // The result code is 1, not RESULT_OK, so the caller has to test for 1 to read
                // these extras.
                RepairApplyAddRegisterZcPersonActivity.this.setResult(
                        1, mIntent);
                finish();
            }
        });
    }

    private void searchDialog() {
        final EditText editText = new EditText(this);
        editText.setText("");
        editText.setHint("输入人员姓名");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入查询条件");
        builder.setView(editText);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = String.valueOf(editText.getText());
                // Only an empty entry is rejected; the text is not trimmed, so a lone space
                // filters on names containing a space.
                if ("".equals(s)) {
                    ToastUtil.toast(RepairApplyAddRegisterZcPersonActivity.this, "请输入正确的条件！");
                } else {
                    dialog.dismiss();
                    // The list is cleared and refilled in place so the adapter keeps the same
                    // reference. Example: searching "张" keeps "张三" and "李张" and drops "王五", since
                    // contains is a case-sensitive substring match.
                    personList.clear();
                    for (int i = 0; i < tempPersonList.size(); i++) {
                        if (tempPersonList.get(i).getTruename().contains(s)) {
                            personList.add(tempPersonList.get(i));
                        }
                    }
                    // The adapter exists only after a non-empty successful load; before that the
                    // lists change but nothing is redrawn.
                    if (personAdapter != null) {
                        personAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                personList.clear();
                // Reset copies every parsed person back, undoing any earlier filter.
                personList.addAll(tempPersonList);
                if (personAdapter != null) {
                    personAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.create().show();
    }

    private void initData() {
        // Each load, including retries from the loading view, starts from new empty lists, so
        // entries from an earlier load are not repeated.
        personList = new ArrayList<>();
        tempPersonList = new ArrayList<>();
        // Interface type 2 posts the flat parameters to a dedicated list endpoint; any other type
        // goes through the shared code block endpoint.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("isPhone", "1");
            hashMap.put("deptId", deptId);
            hashMap.put("hrpId", LoginMessage.getUserId());
            hashMap.put("hrpPwd", LoginMessage.getUserPwd());
            hashMap.put("hrpUnitId", LoginMessage.getUserUnitId());
            hashMap.put("authDate", getDate());
            hashMap.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_APPLY_REGISTER_ZC_PERSON_LIST, hashMap, new getListResponseListener());
            Netroid.addRequest(jsonObjectPostRequest);
        } else {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("isPhone", "1");
            hashMap.put("deptId", deptId);
            hashMap.put("hrpId", LoginMessage.getUserId());
            hashMap.put("hrpPwd", LoginMessage.getUserPwd());
            hashMap.put("hrpUnitId", LoginMessage.getUserUnitId());
            hashMap.put("authDate", getDate());
            hashMap.put("orgNo", LoginMessage.getOrgNo());
            //通过codeBlock
            hashMap.put("context", "ygt");
            hashMap.put("codeBlockName", "repair_getDeptTaker");
            // The JSON is built after "context" and "codeBlockName" are added, so the "params"
            // string carries every key above but not itself; the map then goes out with both the
            // flat keys and that string.
            JSONObject p = new JSONObject(hashMap);
            hashMap.put("params", p.toString());
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, hashMap, new getListResponseListener());
            Netroid.addRequest(jsonObjectPostRequest);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard of the focused view, if that
        // view is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                            0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press closes the screen without setting a result, so the caller receives
        // the cancelled code; repeated key events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the list it is given by reference, so changes to personList show up after
     * notifyDataSetChanged without building a new adapter.
     */
    private class PersonAdapter extends BaseAdapter {
        private ArrayList<Person> list;
        private LayoutInflater mInflater;
        /**
         * Shared across getView calls and only valid inside the current call; each row keeps its
         * own holder in its tag.
         */
        private ViewHolder holder = null;

        private PersonAdapter(ArrayList<Person> resultList) {
            this.list = resultList;
            this.mInflater = LayoutInflater.from(RepairApplyAddRegisterZcPersonActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Person getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, so ids follow the current filtered order, not a person.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their tagged holder; new rows are inflated and their five text
            // views are looked up once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_repair_apply_add_register_zc_person, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_add_register_zc_person_name);
                holder.tvUndo = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_add_register_zc_person_undo);
                holder.tvDone = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_add_register_zc_person_done);
                holder.tvAll = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_add_register_zc_person_all);
                holder.tvLeader = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_add_register_zc_person_leader);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Person person = getItem(position);
            // Only the exact string "0" shows "否"; any other value, null included, shows "是".
            String fuzeren = "0".equals(person.getIs_fuzeren()) ? "否" : "是";
            holder.tvName.setText(person.getTruename());
            holder.tvUndo.setText(person.getRepair_count_no());
            holder.tvDone.setText(person.getRepair_count_yes());
            holder.tvAll.setText(person.getRepair_count_all());
            holder.tvLeader.setText(fuzeren);
            return convertView;
        }

        class ViewHolder {
            private TextView tvName;
            private TextView tvUndo;
            private TextView tvDone;
            private TextView tvAll;
            private TextView tvLeader;
        }
    }

    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing "success" or "msg" key throws, which lands in the catch below and
                // shows the failed state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // On success false only the server message is shown; the loading view state and
                // the list are left as they were.
                if (success) {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("repairUserListAll");
                    // An empty array hides the list and shows the empty state, whose tap reloads.
                    if (jsonArray.length() <= 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // Gson needs a TypeToken to keep the generic element type; a plain class
                        // literal would not yield Person elements.
                        ArrayList<Person> resultList = gson.fromJson(String.valueOf(jsonArray),
                                new TypeToken<ArrayList<Person>>() {
                                }.getType());
                        // The full copy is filled first and the displayed list copied from it, so
                        // both start equal before any filter.
                        tempPersonList.addAll(resultList);
                        personList.addAll(tempPersonList);
                        // A new adapter is created for each successful load because initData
                        // replaced personList with a new object.
                        personAdapter = new PersonAdapter(personList);
                        mLv.setAdapter(personAdapter);
                    }
                } else {
                    Toast.makeText(RepairApplyAddRegisterZcPersonActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            // The base listener handles the error first; the toast text then depends on whether it
            // was a timeout, a server error or anything else.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyAddRegisterZcPersonActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyAddRegisterZcPersonActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyAddRegisterZcPersonActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
            // Every error type ends in the failed state, so the user can tap the loading view to
            // retry.
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }
}
