/*
 * Screen for building a new delivery document as a list of goods rows. The header add button opens
 * LogisticsApplySendDocumentsActivity with request code 0, and a result code of 1 appends a row
 * with fixed name, size and department values to addList. Tapping a row opens
 * LogisticsApplySendGoodsDetailActivity with request code 1, and a result code of 1 from it only
 * shows a toast. AddAdapter renders addList directly, so each change to the list must be followed
 * by notifyDataSetChanged.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogisticsApplySendAddActivity extends BaseActivity {

    private ListView lvAdd;
    private AddAdapter addAdapter;
    /**
     * Backing list, shared by reference with AddAdapter; each map holds the keys name, size and
     * dept that getView reads.
     */
    private ArrayList<Map<String, String>> addList;
    private Button btnSave, btnCommit;
    /**
     * Position of the last tapped row, recorded before the detail screen opens.
     */
    private int itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_apply_send_add);
        setLeftTitle("新增配送单");

        init();
    }

    private void init() {
        addList = new ArrayList<>();

        lvAdd = (ListView) findViewById(R.id.lv_logistics_apply_send_add);
        btnSave = (Button) findViewById(R.id.btn_logistics_apply_send_add_save);
        btnCommit = (Button) findViewById(R.id.btn_logistics_apply_send_add_commit);

        // 提交
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 添加
        setOnHeaderRightClickListener(R.mipmap.ic_top_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogisticsApplySendAddActivity.this, LogisticsApplySendDocumentsActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // 详情
        lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected = position;
                Intent intent = new Intent();
                intent.setClass(LogisticsApplySendAddActivity.this, LogisticsApplySendGoodsDetailActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        addAdapter = new AddAdapter(addList);
        lvAdd.setAdapter(addAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加
        if (requestCode == 0 && resultCode == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "医用棉签");
            map.put("size", "100根/盒");
            map.put("dept", "妇产科");
            addList.add(map);
            // Needed because the adapter holds this same list and is not told about additions any
            // other way.
            addAdapter.notifyDataSetChanged();
        }

        // 更新
        else if (requestCode == 1 && resultCode == 1) {
            Toast.makeText(LogisticsApplySendAddActivity.this, "单据已更新", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over the activity's list that reuses row views through a ViewHolder stored as each
     * row's tag.
     */
    private class AddAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        private ViewHolder holder = null;

        public AddAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsApplySendAddActivity.this);// 得到一个LayoutInfalter对象用来导入布局
        }

        class ViewHolder {
            public TextView tvName, tvSize, tvDept;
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
            // The position doubles as the id, since rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {// 为view设置布局(填充)
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_logistics_apply_send_add, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_logistics_apply_send_add_name);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_logistics_apply_send_add_size);
                holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_logistics_apply_send_add_dept);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // String.valueOf turns a missing key into the text "null" rather than throwing.
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
            holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
            return convertView;
        }
    }
}
