/*
 * Builds a filter screen for a personal performance query: a unit spinner, a work-group spinner,
 * an index-name spinner, a multi-select index-type popup and a start/end month pair, all seeded
 * from the launching intent. The group, index-name and index-type choices come from JSON arrays
 * that are either passed in or fetched by chained POST requests: index types, then groups, then
 * index names. Each listener issues the next request only when the previous reply reports success.
 * Confirming a month reruns the group and name part of that chain so those lists match the new
 * range. The search button returns every chosen value as the activity result and closes the
 * screen, along with the three JSON strings, which onCreate accepts again to skip the fetch.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceSecondaryPersonalSearchActivity extends BaseActivity {

    private Button btnSearch;
    private EditText etTimeStart, etTimeEnd;
    private Spinner spStorage, spDept, spName;
    private TextView tvType;

    /**
     * Screen size, filled in init() and read by initTypeWindow() to size the popup.
     */
    private DisplayMetrics dm;
    private PopupWindow typeWindow;
    private ListView lvType;

    private LoadingDialog loadingDialog;
    /**
     * Current filter values; they start as the intent extras and are overwritten by spinner, popup
     * and dialog callbacks until the search button returns them.
     */
    private String beginDate = "", endDate = "";
    /**
     * dwbh holds only the code before the first space of a unit entry, group the selected groupId,
     * zb the selected indexId and zbTypeId the comma-joined guids of the checked index types.
     */
    private String dwbh = "", group = "", zb = "", zbTypeId = "";
    /**
     * Selects which stage of the request chain runs: 0 for the first load started by initData, 1
     * once reInitData has run after a month pick, which makes the group listener show the loading
     * dialog itself and stops the name listener from reparsing the type list.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_secondary_personal_search);
        setLeftTitle("查询");

        // Every filter starts from the caller's extras, and these must be set before init() fills
        // the widgets from them.
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        dwbh = getIntent().getStringExtra("dwbh");
        group = getIntent().getStringExtra("group");
        zb = getIntent().getStringExtra("zb");
        zbTypeId = getIntent().getStringExtra("zbTypeId");
        indexTypeJson = getIntent().getStringExtra("indexTypeJson");
        indexNameJson = getIntent().getStringExtra("indexNameJson");
        groupJson = getIntent().getStringExtra("groupJson");

        // initTypeWindow() reads dm, which init() fills, and creates typeWindowAdapter, which the
        // else branch below attaches, so this order matters.
        init();
        initTypeWindow();
        // An empty type JSON starts the full fetch chain; otherwise init() has already parsed the
        // passed-in JSON, so the type list only needs its adapter.
        if ("".equals(indexTypeJson)) {
            initData();
        } else {
            lvType.setAdapter(typeWindowAdapter);
        }
    }

    /**
     * Parsed rows backing the spinners and the type popup; when data is present, groupList and
     * indexNameList line up position for position with their spinner arrays, so a spinner position
     * indexes straight into its list.
     */
    private ArrayList<Map<String, String>> groupList, indexTypeList, indexNameList;
    /**
     * Raw JSON arrays as received from the server or the intent; each parser rebuilds its list
     * from these strings, and all three go back with the search result.
     */
    private String indexTypeJson = "", indexNameJson = "", groupJson = "";
    private String[] types, names, depts;
    private TypeWindowAdapter typeWindowAdapter;
    /**
     * Date-picker state written by timeDialog; the OK handler reads the pickers directly rather
     * than these fields.
     */
    private Calendar c;
    /**
     * Month labels are zero-padded and indexed from 0, which matches Calendar.MONTH.
     */
    private String[] years, months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
            "12"};
    private int year, month;

    /**
     * Wires every widget to the shared filter fields and fills the spinners from the current JSON
     * strings. With empty or unparsable JSON, each parser yields a single blank label and an empty
     * backing list.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        groupList = new ArrayList<Map<String, String>>();
        indexTypeList = new ArrayList<Map<String, String>>();
        indexNameList = new ArrayList<Map<String, String>>();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        btnSearch = (Button) findViewById(R.id.btn_performance_secondary_personal_search);
        etTimeStart = (EditText) findViewById(R.id.et_performance_secondary_personal_search_time_start);
        etTimeStart.setText(beginDate);
        etTimeEnd = (EditText) findViewById(R.id.et_performance_secondary_personal_search_time_end);
        etTimeEnd.setText(endDate);

        spStorage = (Spinner) findViewById(R.id.sp_performance_secondary_personal_search_storage);
        spDept = (Spinner) findViewById(R.id.sp_performance_secondary_personal_search_dept);
        spName = (Spinner) findViewById(R.id.sp_performance_secondary_personal_search_name);
        tvType = (TextView) findViewById(R.id.tv_performance_secondary_personal_search_type);
        // The unit list may arrive either as a list's bracketed text, split on comma-space, or as
        // plain comma-separated text; for example "[001 A, 002 B]" and "001 A,002 B" both give the
        // entries "001 A" and "002 B".
        String[] storages = LoginMessage.getDwbhList().contains("[")
                ? LoginMessage.getDwbhList().replace("[", "").replace("]", "").split(", ")
                : LoginMessage.getDwbhList().split(",");
        ArrayAdapter<String> adapterStorage = new ArrayAdapter<String>(this, R.layout.sp_performance_secondary_dept_search_storage, storages);
        adapterStorage.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
        spStorage.setAdapter(adapterStorage);
        // Preselects the entry whose code, the text before its first space, equals the incoming
        // dwbh; an entry without a space is compared whole.
        for (int i = 0; i < storages.length; i++) {
            String storageSN = storages[i].contains(" ") ? storages[i].substring(0, storages[i].indexOf(" ")) : storages[i];
            if (dwbh.equals(storageSN)) {
                spStorage.setSelection(i);
                break;
            }
        }
        spStorage.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps only the code part, so "001 A" stores "001".
                dwbh = storages[position].contains(" ") ? storages[position].substring(0, storages[position].indexOf(" ")) : storages[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        depts = getGroup();
        ArrayAdapter<String> adapterDept = new ArrayAdapter<String>(this, R.layout.sp_performance_secondary_dept_search_storage, depts);
        adapterDept.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
        spDept.setAdapter(adapterDept);
        // The size check covers the blank-label case, where depts has one element but groupList is
        // empty; otherwise both have the same length, with index 0 being the leading row whose
        // groupId is empty.
        if (groupList.size() > 0) {
            for (int i = 0; i < depts.length; i++) {
                if (group.equals(String.valueOf(groupList.get(i).get("groupId")))) {
                    spDept.setSelection(i);
                    break;
                }
            }
        }
        spDept.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With an empty groupList, the single blank entry leaves group unchanged.
                if (groupList.size() > 0) {
                    group = String.valueOf(groupList.get(position).get("groupId"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        names = getName();
        ArrayAdapter<String> adapterName = new ArrayAdapter<String>(this, R.layout.sp_performance_secondary_dept_search_storage, names);
        adapterName.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
        spName.setAdapter(adapterName);
        // Same guard as for groups; zb is matched against indexId, and row 0 carries an empty id.
        if (indexNameList.size() > 0) {
            for (int i = 0; i < names.length; i++) {
                if (zb.equals(String.valueOf(indexNameList.get(i).get("indexId")))) {
                    spName.setSelection(i);
                    break;
                }
            }
        }
        spName.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (indexNameList.size() > 0) {
                    zb = String.valueOf(indexNameList.get(position).get("indexId"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Parsing fills indexTypeList, the same list object the popup adapter reads, with every
        // type unchecked.
        types = getType();
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener and avoids showing a visible popup
                // twice; the window is then dimmed to half opacity until the next dismiss restores
                // it.
                if (typeWindow.isShowing()) {
                    typeWindow.dismiss();
                }
                typeWindow.showAtLocation((View) findViewById(R.id.ll_performance_secondary_personal_search), Gravity.CENTER, 0, 0);
                backgroundAlpha(0.5f);
            }
        });

        etTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog(etTimeStart);
            }
        });
        etTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end month can only be chosen once the start field holds text.
                if ("".equals(String.valueOf(etTimeStart.getText()))) {
                    Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
                } else {
                    timeDialog(etTimeEnd);
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates are re-read from the text fields, so values that came through the intent
                // and were never changed are returned as they are.
                beginDate = String.valueOf(etTimeStart.getText());
                endDate = String.valueOf(etTimeEnd.getText());
                Intent intent = new Intent();
                intent.putExtra("dwbh", dwbh);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("group", group);
                intent.putExtra("zb", zb);
                intent.putExtra("zbTypeId", zbTypeId);
                intent.putExtra("indexTypeJson", indexTypeJson);
                intent.putExtra("indexNameJson", indexNameJson);
                intent.putExtra("groupJson", groupJson);
                // Result code 1 carries the filters; leaving through the back key in onKeyDown
                // sets no result.
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * Builds the multi-select index-type popup. Tapping a row flips that row's isCheck text and
     * redraws the list; the chosen set is only turned into the label text and zbTypeId when the
     * popup closes.
     */
    private void initTypeWindow() {
        View viewType = getLayoutInflater().inflate(R.layout.pop_performance_secondary_dept_search_type, null);
        lvType = (ListView) viewType.findViewById(R.id.lv_pop_performance_secondary_dept_search_type);
        typeWindowAdapter = new TypeWindowAdapter(indexTypeList);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isCheck is stored as the text "true" or "false"; Boolean.valueOf treats anything
                // other than "true", ignoring case, as false.
                if (Boolean.valueOf(indexTypeList.get(position).get("isCheck"))) {
                    indexTypeList.get(position).put("isCheck", "false");
                } else {
                    indexTypeList.get(position).put("isCheck", "true");
                }
                typeWindowAdapter.notifyDataSetChanged();
            }
        });
        // The popup is four fifths of the screen width and half its height, for example 864 by 960
        // pixels on a 1080 by 1920 display.
        int width = dm.widthPixels * 4 / 5;
        int height = dm.heightPixels / 2;
        // The true flag makes the popup focusable, so it takes touches and the back key while
        // shown.
        typeWindow = new PopupWindow(viewType, width, height, true);
        typeWindow.setBackgroundDrawable(new BitmapDrawable());
        typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                // Joins the checked rows in list order. For example, rows A (g1, checked), B (g2)
                // and C (g3, checked) give the label "A,C" and zbTypeId "g1,g3", while no checked
                // rows give empty strings.
                String type = "";
                String typeID = "";
                for (int i = 0; i < indexTypeList.size(); i++) {
                    Boolean isCheck = Boolean.valueOf(indexTypeList.get(i).get("isCheck"));
                    String typeName = String.valueOf(indexTypeList.get(i).get("indexTypeName"));
                    String typeGuid = String.valueOf(indexTypeList.get(i).get("indexTypeGuid"));
                    if (isCheck) {
                        if ("".equals(type)) {
                            type = typeName;
                            typeID = typeGuid;
                        } else {
                            type += "," + typeName;
                            typeID += "," + typeGuid;
                        }
                    }
                }
                tvType.setText(type);
                zbTypeId = typeID;
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup and 1.0 restores
     * it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Rebuilds groupList from groupJson and returns the matching spinner labels. An array of n
     * groups yields n + 1 entries, where index 0 is an added row with an empty groupId and entry i
     * maps to array element i - 1. An empty array or unparsable text leaves the list empty and
     * returns one blank label.
     */
    private String[] getGroup() {
        groupList.clear();
        String[] group = new String[]{""};
        try {
            JSONArray array = new JSONArray(groupJson);
            if (array.length() > 0) {
                group = new String[array.length() + 1];
                for (int i = 0; i < array.length() + 1; i++) {
                    if (i == 0) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("groupId", "");
                        map.put("groupName", "所有工作组");
                        groupList.add(map);
                        group[i] = "所有工作组";
                    } else {
                        JSONObject object = array.getJSONObject(i - 1);
                        String groupId = object.getString("groupId");
                        String groupName = object.getString("groupName");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("groupId", groupId);
                        map.put("groupName", groupName);
                        groupList.add(map);
                        group[i] = groupName;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Same shape as getGroup: it reads zbId and zbName from each element into indexId and
     * indexName, after a leading row whose indexId is empty.
     */
    private String[] getName() {
        indexNameList.clear();
        String[] name = new String[]{""};
        try {
            JSONArray array = new JSONArray(indexNameJson);
            if (array.length() > 0) {
                name = new String[array.length() + 1];
                for (int i = 0; i < array.length() + 1; i++) {
                    if (i == 0) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("indexId", "");
                        map.put("indexName", "所有指标");
                        indexNameList.add(map);
                        name[i] = "所有指标";
                    } else {
                        JSONObject object = array.getJSONObject(i - 1);
                        String indexId = object.getString("zbId");
                        String indexName = object.getString("zbName");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("indexId", indexId);
                        map.put("indexName", indexName);
                        indexNameList.add(map);
                        name[i] = indexName;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Unlike the other two parsers, this adds no leading row, so n types give n labels and n rows.
     * Each row holds the values of zbType_id, zbType_name and zbType_guid and starts with isCheck
     * "false".
     */
    private String[] getType() {
        indexTypeList.clear();
        String[] type = new String[]{""};
        try {
            JSONArray array = new JSONArray(indexTypeJson);
            if (array.length() > 0) {
                type = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String typeId = object.getString("zbType_id");
                    String typeName = object.getString("zbType_name");
                    String typeGuid = object.getString("zbType_guid");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("indexTypeId", typeId);
                    map.put("indexTypeName", typeName);
                    map.put("indexTypeGuid", typeGuid);
                    map.put("isCheck", "false");
                    indexTypeList.add(map);
                    type[i] = typeName;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Starts the first-load chain by requesting the index-type list. Its listener then requests
     * groups, whose listener requests index names; each request sends the same login fields and
     * the current dwbh.
     */
    private void initData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", dwbh);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_INDEX_TYPE, map, new getIndexTypeResponseListener()));
    }

    /**
     * Reruns the chain from the group request after a month change, skipping the type request.
     * Mode 1 makes the group listener show the loading dialog, since no earlier stage did, and
     * leaves the type popup and its checked rows as they are.
     */
    private void reInitData() {
        mode = 1;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hbdwbh", LoginMessage.getHbdwbh());
        map.put("dwbh", dwbh);
        map.put("empGuid", LoginMessage.getUserGuid());
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("isPersonal", 1);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_GROUP, map, new getGroupResponseListener()));
    }

    /**
     * Shows a year and month picker and writes the choice into the given field as the year, a
     * hyphen and the two-digit month.
     */
    public void timeDialog(final EditText et) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_performance_secondary_dept_search_time, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择时间");

        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        final NumberPicker npYear = (NumberPicker) view.findViewById(R.id.np_performance_secondary_dept_search_year);
        // 101 years centred on the current one: index 50 is the current year, index 0 is fifty
        // years earlier and index 100 fifty years later, so setValue(50) opens on this year.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values are changed by scrolling rather than typing.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker npMonth = (NumberPicker) view.findViewById(R.id.np_performance_secondary_dept_search_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        // Calendar.MONTH is zero-based like the months index, so the picker opens on the current
        // month.
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // These listeners only keep c, year and month in step; the OK handler reads the pickers
        // themselves.
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int Button) {
                // The text is set before the identity checks, so the field passed in decides
                // whether beginDate or endDate is updated; either way, groups and names are then
                // refetched for the new range.
                et.setText(years[npYear.getValue()] + "-" + months[npMonth.getValue()]);
                dialog.dismiss();
                if (et == etTimeStart) {
                    beginDate = String.valueOf(et.getText());
                }
                if (et == etTimeEnd) {
                    endDate = String.valueOf(et.getText());
                }
                reInitData();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows each index type with a check box that mirrors its isCheck value. It holds the same
     * list object as indexTypeList, so rows that getType adds later appear once the adapter is set
     * or notified.
     */
    private class TypeWindowAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater = null;
        private ViewHolder holder = null;

        public TypeWindowAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(PerformanceSecondaryPersonalSearchActivity.this);
        }

        public int getCount() {
            return list.size();
        }

        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through the ViewHolder kept in the view's tag, and always resets the name
         * and check state, because a recycled row still shows its previous values.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_performance_secondary_dept_search_type_window, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_dept_search_type_window_name);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_performance_secondary_dept_search_type_window);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(String.valueOf(list.get(position).get("indexTypeName")));
            Boolean isCheck = Boolean.valueOf(list.get(position).get("isCheck"));
            holder.cb.setChecked(isCheck);
            return convertView;
        }

        class ViewHolder {
            public CheckBox cb;
            public TextView tvName;
        }
    }

    /**
     * A first back press closes the screen without calling setResult, so the caller receives no
     * filter values; repeats from a held key fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First link of the chain: it shows the loading dialog, stores the returned type array as
     * indexTypeJson and requests the group list. The dialog stays up across the following
     * requests; this listener dismisses it only on a false success flag, an exception while
     * reading the reply, or a network error.
     */
    private class getIndexTypeResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Both success and msg must be present; a missing key throws and lands in the
                // catch, which dismisses the dialog.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray dataArray = response.getJSONArray("data");
                    indexTypeJson = String.valueOf(dataArray);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("hbdwbh", LoginMessage.getHbdwbh());
                    map.put("dwbh", dwbh);
                    map.put("empGuid", LoginMessage.getUserGuid());
                    map.put("beginDate", beginDate);
                    map.put("endDate", endDate);
                    map.put("isPersonal", 1);
                    map.put("hrpId", LoginMessage.getUserId());
                    map.put("hrpPwd", LoginMessage.getUserPwd());
                    map.put("hrpUnitId", LoginMessage.getUserUnitId());
                    map.put("authDate", getDate());
                    map.put("orgNo", LoginMessage.getOrgNo());
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_GROUP, map, new getGroupResponseListener()));
                } else {
                    Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts, server errors and all other failures each get their own message, and the
            // chain stops here.
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Second link: it stores the group array as groupJson and requests the index names for the
     * same unit and date range.
     */
    private class getGroupResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // In mode 0 the type listener has already shown the dialog, so only a reload shows it
            // here.
            if (mode == 1) {
                loadingDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray dataArray = response.getJSONArray("data");
                    groupJson = String.valueOf(dataArray);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("hbdwbh", LoginMessage.getHbdwbh());
                    map.put("dwbh", dwbh);
                    map.put("beginDate", beginDate);
                    map.put("endDate", endDate);
                    map.put("hrpId", LoginMessage.getUserId());
                    map.put("hrpPwd", LoginMessage.getUserPwd());
                    map.put("hrpUnitId", LoginMessage.getUserUnitId());
                    map.put("authDate", getDate());
                    map.put("orgNo", LoginMessage.getOrgNo());
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_INDEX_NAME, map, new getIndexNameResponseListener()));
                } else {
                    Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Last link: it stores the name array, reparses the types on a first load only, and rebuilds
     * the group and name spinners from the fresh JSON. The new adapters are given no selection
     * here, so earlier spinner choices are not reapplied.
     */
    private class getIndexNameResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONArray dataArray = response.getJSONArray("data");
                    indexNameJson = String.valueOf(dataArray);
                    // Only initData fetches types, so a reload keeps the existing rows and their
                    // checks.
                    if (mode == 0) {
                        types = getType();
                        lvType.setAdapter(typeWindowAdapter);
                    }
                    depts = getGroup();
                    ArrayAdapter<String> adapterDept = new ArrayAdapter<String>(PerformanceSecondaryPersonalSearchActivity.this, R.layout.sp_performance_secondary_dept_search_storage, depts);
                    adapterDept.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
                    spDept.setAdapter(adapterDept);
                    names = getName();
                    ArrayAdapter<String> adapterName = new ArrayAdapter<String>(PerformanceSecondaryPersonalSearchActivity.this, R.layout.sp_performance_secondary_dept_search_storage, names);
                    adapterName.setDropDownViewResource(R.layout.sp_performance_secondary_dept_search_storage);
                    spName.setAdapter(adapterName);
                } else {
                    Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceSecondaryPersonalSearchActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }
    }
}
