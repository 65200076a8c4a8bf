/*
 * Lets the user build a new purchase plan from a header form (department, month, storage and
 * urgency spinners) and a list of goods rows kept in addList. Adding a row takes two steps: the
 * header add button opens the goods picker with request 0, and a pick appends a row and at once
 * opens the goods detail screen with request 1 to fill in its amount. Tapping an existing row
 * reopens that screen with request 2. onActivityResult edits addList by request and result code,
 * AddAdapter renders that same list, and so each change is followed by notifyDataSetChanged.
 * addList and itemSelected are kept across recreation in the saved-instance bundle.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LogisticsDeptBuyPlanAddActivity extends BaseActivity {
    private ArrayList<Map<String, String>> storageList;
    private ArrayList<Map<String, String>> stateList;
    /**
     * Goods rows of the plan, each a map with the keys name, size and amount. The same instance is
     * shared with AddAdapter, so it must be changed in place and not reassigned after init.
     */
    private ArrayList<Map<String, String>> addList;
    private EditText etDept;
    private EditText etTime;
    private Spinner spStorage;
    private Spinner spState;
    private ListView lvAdd;
    private AddAdapter addAdapter;
    private Button btnSave;
    private Button btnCommit;

    /**
     * Year and Calendar month last chosen in the time dialog. month is 0-based as in Calendar, so
     * 0 means January.
     */
    private int year;
    private int month;
    /**
     * years holds the year picker labels and is rebuilt each time the dialog opens. months maps a
     * 0-based Calendar month to its two-digit label, e.g. 2 gives 03.
     */
    private String[] years;
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private Calendar calendar;
    /**
     * Row of addList being edited through request 2. onActivityResult uses it to update or remove
     * that row.
     */
    private int itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logistics_dept_buy_plan_add);

        setLeftTitle("新增采购计划");

        init();

        // Restored after init, because init replaces addList with a new empty list and builds the
        // adapter, so restoring earlier would be lost. It is done in onCreate so the list is back
        // before a pending result from the detail screen reaches onActivityResult, which indexes
        // by last position or by itemSelected.
        if (savedInstanceState != null) {
            // getSerializable returns Serializable, so the cast to the list type is unchecked.
            @SuppressWarnings("unchecked")
            ArrayList<Map<String, String>> saved = (ArrayList<Map<String, String>>)
                    savedInstanceState.getSerializable("addList");
            if (saved != null) {
                addList.addAll(saved);
                addAdapter.notifyDataSetChanged();
            }
            itemSelected = savedInstanceState.getInt("itemSelected");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rows are HashMaps of strings inside an ArrayList, all Serializable, so the whole row
        // list fits in the bundle.
        outState.putSerializable("addList", addList);
        outState.putInt("itemSelected", itemSelected);
    }

    private void init() {
        storageList = new ArrayList<Map<String, String>>();
        stateList = new ArrayList<Map<String, String>>();
        addList = new ArrayList<Map<String, String>>();

        // The header add button starts the goods picker with request code 0, the first step of
        // adding a row.
        setOnHeaderRightClickListener(R.mipmap.ic_top_add,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goodsIntent = new Intent();
                        goodsIntent.setClass(LogisticsDeptBuyPlanAddActivity.this,
                                LogisticsDeptBuyPlanGoodsActivity.class);
                        startActivityForResult(goodsIntent, 0);
                    }
                });

        etDept = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_add_dept);
        etTime = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_add_time);
        spStorage = (Spinner) findViewById(R.id.sp_logistics_dept_buy_plan_add_storage);
        spState = (Spinner) findViewById(R.id.sp_logistics_dept_buy_plan_add_state);
        lvAdd = (ListView) findViewById(R.id.lv_logistics_dept_buy_plan_add);
        btnSave = (Button) findViewById(R.id.btn_logistics_dept_buy_plan_add_save);
        btnCommit = (Button) findViewById(R.id.btn_logistics_dept_buy_plan_add_commit);

        // Tapping the time field opens the year/month dialog.
        etTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog();
            }
        });

        // Position 0 holds a prompt label shown before any choice, and positions 1 to 5 hold the
        // entries.
        String[] storage = new String[6];
        storage[0] = "所属仓库";
        for (int i = 0; i < 5; i++) {
            storage[i + 1] = "普通耗材仓库";
        }
        ArrayAdapter<String> storageAdapter = new ArrayAdapter<String>
                (this, R.layout.sp_logistics_dept_buy_plan_add_storage, storage);
        // The same item layout serves both the closed spinner and its drop-down.
        storageAdapter.setDropDownViewResource(R.layout.sp_logistics_dept_buy_plan_add_storage);
        spStorage.setAdapter(storageAdapter);
        spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Built like the storage array: a prompt at 0 followed by five entries.
        String[] state = new String[6];
        state[0] = "紧急程度";
        for (int i = 0; i < 5; i++) {
            state[i + 1] = "普通";
        }
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>
                (this, R.layout.sp_logistics_dept_buy_plan_add_state, state);
        stateAdapter.setDropDownViewResource(R.layout.sp_logistics_dept_buy_plan_add_state);
        spState.setAdapter(stateAdapter);
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Stores the tapped position before opening the detail screen with request 2, because the
        // result comes back later in onActivityResult without the position.
        lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected = position;
                Intent detailIntent = new Intent();
                detailIntent.setClass(LogisticsDeptBuyPlanAddActivity.this,
                        LogisticsDeptBuyPlanGoodsDetailActivity.class);
                startActivityForResult(detailIntent, 2);
            }
        });

        // The adapter holds addList itself, not a copy, which is why later edits to addList need
        // only notifyDataSetChanged.
        addAdapter = new AddAdapter(addList);
        lvAdd.setAdapter(addAdapter);
    }

    /**
     * 时间选择对话框
     */
    private void timeDialog() {
        // Builds a new year/month chooser on each call and writes the choice into etTime as
        // year-month text. Nothing is written until the positive button is pressed.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_logistics_dept_buy_plan_add_time, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle("选择申报时间");

        // Both pickers start on the current year and month, read from a fresh Calendar each time
        // the dialog opens.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        final NumberPicker npYear = (NumberPicker) view.findViewById(R.id.np_logistics_dept_buy_plan_add_year);
        // 101 labels centred on the current year Y: index 0 is Y-50, index 50 is Y and index 100
        // is Y+50, which is why the picker starts at value 50.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocks focus on the picker's inner text field, so values change by scrolling and cannot
        // be typed.
        npYear.setDescendantFocusability
                (NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker npMonth = (NumberPicker) view
                .findViewById(R.id.np_logistics_dept_buy_plan_add_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        // Calendar.MONTH is 0-based, so it serves directly as an index into months: month 2
        // selects 03.
        npMonth.setValue(month);
        npMonth.setDescendantFocusability
                (NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Keeps calendar, year and month in step with the pickers. The positive button reads the
        // pickers directly, so these fields only mirror the selection.
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldV,
                                      int newV) {
                // years[newV] turns the picker index back into a real year, e.g. index 50 gives Y.
                calendar.set(Calendar.YEAR,
                        Integer.parseInt(years[newV]));
                year = calendar.get(Calendar.YEAR);
            }
        });

        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldV,
                                      int newV) {
                calendar.set(Calendar.MONTH, newV);
                month = calendar.get(Calendar.MONTH);
            }
        });

        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joins the two labels, e.g. year index 50 and month index 2 give Y-03.
                String date = years[npYear.getValue()] + "-" + months[npMonth.getValue()];
                etTime.setText(date);
                dialog.dismiss();
            }
        });
        // The negative button clears any month chosen earlier.
        alertDialogBuilder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etTime.setText("");
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Results use custom codes: 1 means saved or picked and 2 means delete. Any other code, such
     * as Activity.RESULT_CANCELED from the back key, leaves addList unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            // A pick appends a row with fixed values and a placeholder amount, because the picker
            // returns only code 1 and no row data.
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", "医用棉签");
            map.put("size", "1g（SM0005）");
            map.put("amount", "未填写");
            addList.add(map);
            addAdapter.notifyDataSetChanged();

            // Opens the detail screen at once with request 1 so the new row gets its amount. That
            // row is the last in addList.
            Intent goodsIntent = new Intent();
            goodsIntent.setClass(LogisticsDeptBuyPlanAddActivity.this,
                    LogisticsDeptBuyPlanGoodsDetailActivity.class);
            startActivityForResult(goodsIntent, 1);
        } else if (requestCode == 1) {
            if (resultCode == 1) {
                // The detail screen's save button always attaches amount, so data is non-null for
                // code 1.
                String amount = data.getExtras().getString("amount");
                addList.get(addList.size() - 1).put("amount", amount);
                addAdapter.notifyDataSetChanged();
            } else if (resultCode == 2) {
                addList.remove(addList.size() - 1);
                addAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2) {
            // Request 2 edits the row tapped in the list, found through itemSelected.
            if (resultCode == 1) {
                String amount = data.getExtras().getString("amount");
                addList.get(itemSelected).put("amount", amount);
                addAdapter.notifyDataSetChanged();
            } else if (resultCode == 2) {
                // remove(int) shifts later rows up by one. itemSelected is set again on the next
                // tap, so it is not adjusted here.
                addList.remove(itemSelected);
                addAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Renders addList rows using the recycled-view holder pattern. It reads the list live, so it
     * shows whatever onActivityResult last changed.
     */
    private class AddAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, String>> list;

        public AddAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsDeptBuyPlanAddActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id changes when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates a row and looks up its three text views only for a fresh row. Recycled rows
            // reuse the holder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_logistics_dept_buy_plan_add, null);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_dept_buy_plan_add_name);
                holder.tvSize = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_dept_buy_plan_add_size);
                holder.tvAmount = (TextView) convertView
                        .findViewById(R.id.tv_item_logistics_dept_buy_plan_add_amount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // String.valueOf turns a missing key into the text null instead of throwing.
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
            holder.tvAmount.setText(String.valueOf(list.get(position).get("amount")));

            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
            public TextView tvSize;
            public TextView tvAmount;
        }
    }
}
