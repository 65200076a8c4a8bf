/*
 * Shows a grid of cost-module entries and opens the activity behind the tapped one. Each entry is
 * a map with an Integer string resource under name, an Integer image resource under icon and an
 * activity class under class. CostAppAdapter renders the shared reportAppList and tags each cell
 * with its map, which the click handler reads back. init must run before initCostAppList, since it
 * creates the list and adapter that the latter fills.
 */
package com.sydanix.mobilehrp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.cost.DeptDirectCostWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CostActivity extends BaseActivity {

    private NoScrollGridView gvReport;
    private CostAppAdapter reportAppAdapter;

    private ArrayList<Map<String, Object>> reportAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost);
        setLeftTitle(R.string.cost_manager);

        init();
        initCostAppList();
    }

    private void init() {
        reportAppList = new ArrayList<Map<String, Object>>();

        gvReport = (NoScrollGridView) findViewById(R.id.gv_cost_report);
        reportAppAdapter = new CostAppAdapter(this, reportAppList);
        gvReport.setAdapter(reportAppAdapter);
        gvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) view.getTag();
                @SuppressWarnings("unchecked")
                Class<Activity> activityClazz = (Class<Activity>) item.get("class");
                String title = getString((Integer) item.get("name"));
                // A null class marks an entry with no screen yet and leads to the in-development
                // toast instead of an Intent; with the one entry added now, tapping it opens
                // DeptDirectCostWebActivity.
                if (activityClazz != null) {
                    Intent intent = new Intent(CostActivity.this, activityClazz);
                    startActivity(intent);
                } else {
                    ToastUtil.toast(CostActivity.this, "功能正在开发中");
                }
            }
        });
    }

    private void initCostAppList() {
        // Clearing first makes a repeat call rebuild the menu instead of adding a duplicate entry.
        reportAppList.clear();
        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("name", R.string.title_cost_dept_direct);
        item1.put("icon", R.mipmap.ic_dept_direct_cost);
        item1.put("class", DeptDirectCostWebActivity.class);
        reportAppList.add(item1);
        // The adapter already holds this same list, so notifying it is enough to redraw the grid.
        if (reportAppAdapter != null) {
            reportAppAdapter.notifyDataSetChanged();
        }
    }

    private class CostAppAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private ArrayList<Map<String, Object>> list;

        private CostAppAdapter(Context context, ArrayList<Map<String, Object>> list) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when no recycled cell is offered; a recycled cell keeps
            // its old views but is re-tagged and refilled below.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_assets_apps, parent, false);
            }
            ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            Map<String, Object> item = getItem(position);
            // Tagging on every bind keeps a recycled cell from carrying the map of the entry it
            // showed before, which the click handler would otherwise launch.
            convertView.setTag(item);
            nameTv.setText((Integer) item.get("name"));
            iconIv.setImageResource((Integer) item.get("icon"));
            return convertView;
        }
    }

}
