/*
 * Shows the line items of a device approval document in a two-level expandable list. The fragment
 * reads a DeviceDetail from its arguments. It turns each DeviceItem into a DeviceItemGroup that
 * holds exactly one DeviceItemChild carrying that item's amounts. It then hands the groups to an
 * inner BaseExpandableListAdapter. Headers show the item name, and the expanded row shows the name
 * plus four formatted money fields. The view must be bound before the data, because the adapter is
 * attached to the list found during view setup.
 */
package com.sydanix.mobilehrp.ui.approve.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.device.DeviceDetail;
import com.sydanix.mobilehrp.bean.approve.device.DeviceItem;
import com.sydanix.mobilehrp.bean.approve.device.DeviceItemChild;
import com.sydanix.mobilehrp.bean.approve.device.DeviceItemGroup;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceApproveItemFragment extends Fragment {
    public Log logger = LogFactory.getLog(getClass());
    
    private ExpandableListView mListView;
    private MyAdapter mMyAdapter;
    /**
     * Kept from the arguments bundle; the adapter only sees the group and child lists built from
     * it.
     */
    private DeviceDetail deviceDetail;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_approve_item, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData calls setAdapter on mListView and would fail
        // while it is still null.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mListView = (ExpandableListView) view.findViewById(R.id.list);        
    }

    private void initData() {
        // Requires arguments that carry a DeviceDetail under the key "deviceDetail"; if the
        // arguments bundle or that entry is missing, the cast value is null and the loop below
        // throws.
        deviceDetail = (DeviceDetail) getArguments().getSerializable("deviceDetail");
        List<DeviceItemGroup> groups = new ArrayList<DeviceItemGroup>();
        // Group order follows the order of getItems(), so group position i is item i; an empty
        // item list yields an empty, blank list.
        for(DeviceItem item : deviceDetail.getItems()){
            
            DeviceItemGroup group = new DeviceItemGroup();
            group.setItemName(item.getItemName());
            
            // The child repeats the group's name, so an expanded row shows the name again next to
            // the amounts.
            List<DeviceItemChild> children = new ArrayList<DeviceItemChild>();
            DeviceItemChild child = new DeviceItemChild();
            child.setItemName(item.getItemName());
            child.setAdvanceMoney(item.getAdvanceMoney());
            child.setDeductionMoney(item.getDeductionMoney());
            child.setIncidentalMoney(item.getIncidentalMoney());
            child.setInStorageMoney(item.getInStorageMoney());
            children.add(child);
            group.setChildren(children);
            
            groups.add(group);
        }
        
        // getActivity() is used as the inflater context, so this must run while the fragment is
        // attached.
        mMyAdapter = new MyAdapter(getActivity(), groups);
        mListView.setAdapter(mMyAdapter);
    }
    
    /**
     * Serves the prepared group list by position; group and child lookups index straight into the
     * lists, so positions must lie within the counts reported here.
     */
    private class MyAdapter extends BaseExpandableListAdapter{
        
        private LayoutInflater mLayoutInflater;
        private List<DeviceItemGroup> items;

        public MyAdapter(Context context, List<DeviceItemGroup> items) {
            this.mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }
        
        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // For lists built in initData this is 1 per group.
            return items.get(i).getChildren().size();
        }

        @Override
        public DeviceItemGroup getGroup(int i) {
            return items.get(i);
        }

        @Override
        public DeviceItemChild getChild(int i, int i1) {
            return items.get(i).getChildren().get(i1);
        }

        @Override
        public long getGroupId(int i) {
            // Ids are just positions: group id i and child id i1 within its group.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            DeviceItemGroup group = getGroup(i);
            // A recycled row view is reused as is, and only its text is rebound below, so every
            // field must be set on each call to avoid showing stale values.
            if(view == null){
                view = mLayoutInflater.inflate(R.layout.item_device_approve_item_group, viewGroup, false);
            }
            
            TextView tv = (TextView) view.findViewById(R.id.approve_item_tv);
            tv.setText(group.getItemName());
            
            return view;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            DeviceItemChild child = getChild(i, i1);
            if(view == null){
                view = mLayoutInflater.inflate(R.layout.item_device_approve_item_child, viewGroup, false);
            }
            
            TextView item = (TextView) view.findViewById(R.id.item_approve_tv);
            item.setText(child.getItemName());
            
            TextView inStorageMoney = (TextView) view.findViewById(R.id.in_storage_money_tv);
            // Each of the four amounts goes through MoneyUtil.getMoneyWith2Decimal before display,
            // so raw values never reach the row directly.
            inStorageMoney.setText(MoneyUtil.getMoneyWith2Decimal(child.getInStorageMoney()));
            
            TextView incidentsMoney = (TextView) view.findViewById(R.id.incidentals_money_tv);
            incidentsMoney.setText(MoneyUtil.getMoneyWith2Decimal(child.getIncidentalMoney()));
            
            TextView deductionsMoney = (TextView) view.findViewById(R.id.deductions_money_tv);
            deductionsMoney.setText(MoneyUtil.getMoneyWith2Decimal(child.getDeductionMoney()));
            
            TextView advanceMoney = (TextView) view.findViewById(R.id.advance_money_tv);
            advanceMoney.setText(MoneyUtil.getMoneyWith2Decimal(child.getAdvanceMoney()));
            
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }
}
