/*
 * Lists delivery slips as string maps with "id", "dept" and "state" keys in an XListView that has
 * both pull-to-refresh and load-more turned on. The add button, the header search icon and a row
 * tap each start another activity with no extras. A LoadingView serves as the list's empty view,
 * and its load-failed and empty clicks both call onRefresh. onRefresh and onLoadMore only end
 * their list states and leave sendList unchanged.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 物流配送-配送单-列表页面
 *
 */
public class LogisticsApplySendListActivity extends BaseActivity implements XListView.IXListViewListener{

    private XListView lvSend;//配送单列表
    private LoadingView mLoadingView;
    private ImageButton imgbtnAdd;//增加按钮

    private ArrayList<Map<String, String>> sendList;//配送单列表

    private SendAdapter sendAdapter;//配送单列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to precede setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logistics_apply_send_list);
        setLeftTitle("配送单管理");

        init();
    }

    /**
     * 变量初始化
     */
    private void init(){
        // Opens the add screen and does not wait for a result.
        imgbtnAdd = (ImageButton)findViewById(R.id.imgbtn_logistics_apply_send_list_add);//初始化增加按钮
        imgbtnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogisticsApplySendListActivity.this, LogisticsApplySendAddActivity.class);
                startActivity(intent);
            }
        });
        // android.R.id.empty is looked up here and then registered as the list's empty view below.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

            @Override
            public void onClick() {
                // Retrying after a failed load goes through the same path as a pull-down refresh.
                onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

            @Override
            public void onClick() {
                // Tapping the empty state also triggers a refresh.
                onRefresh();
            }
        });

        // The search screen is started without any extras, so it receives no current filter or
        // list state.
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogisticsApplySendListActivity.this, LogisticsApplySendSearchActivity.class);
                startActivity(intent);
            }
        });
        lvSend = (XListView)findViewById(R.id.lv_logistics_apply_send_list);//初始化配送单列表
        // Both pull gestures report to this activity through onRefresh and onLoadMore, once the
        // listener is set below.
        lvSend.setPullRefreshEnable(true);
        lvSend.setPullLoadEnable(true);
        // The ListView shows mLoadingView in place of the list whenever the adapter reports zero
        // items.
        lvSend.setEmptyView(mLoadingView);
        lvSend.setXListViewListener(this);

        sendList = new ArrayList<Map<String, String>>();//初始化配送单列表

        //测试数据
        for(int i = 0; i < 5; i++){
            // Five identical rows, so the list is never empty here and the empty view stays
            // hidden.
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", "CG2017030001");
            map.put("dept", "妇产科");
            map.put("state", "审核通过");
            sendList.add(map);
        }

        // The adapter holds the sendList reference, not a copy.
        sendAdapter = new SendAdapter(sendList);
        lvSend.setAdapter(sendAdapter);
        lvSend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // No extras are set, so the detail screen is not told which row was tapped.
                Intent intent = new Intent();
                intent.setClass(LogisticsApplySendListActivity.this, LogisticsApplySendDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * XListViewListener - onRefresh()
     */
    @Override
    public void onRefresh() {
        // Only ends the refresh state started by the pull. No data is reloaded and the adapter is
        // not notified.
        lvSend.stopRefresh();
    }

    /**
     * XListViewListener - onLoadMore()
     */
    @Override
    public void onLoadMore() {
        // Only ends the load-more state. Nothing is appended to sendList.
        lvSend.stopLoadMore();
    }

    /**
     * 配送单列表适配器
     *
     */
    private class SendAdapter extends BaseAdapter{

        /**
         * Overwritten on each getView call; it only points at the holder of the row being bound.
         */
        private ViewHolder holder = null;
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;

        public SendAdapter(ArrayList<Map<String, String>> list){
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsApplySendListActivity.this);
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
            // The position is returned as the id, so ids change if rows are reordered.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled view already carries its holder in the tag, so the child lookups run only
            // when a row is first inflated.
            if(view == null){
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_logistics_apply_send_list, null);
                holder.tvId = (TextView)view.findViewById(R.id.tv_item_logistics_apply_send_list_id);
                holder.tvDept = (TextView)view.findViewById(R.id.tv_item_logistics_apply_send_list_dept);
                holder.tvState = (TextView)view.findViewById(R.id.tv_item_logistics_apply_send_list_state);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            // Every bind resets all three texts, so a recycled row never shows stale values. A
            // missing key is shown as "null".
            holder.tvId.setText(String.valueOf(list.get(position).get("id")));
            holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
            holder.tvState.setText(String.valueOf(list.get(position).get("state")));

            return view;
        }

        class ViewHolder{
            public TextView tvId;
            public TextView tvDept;
            public TextView tvState;
        }
    }
}
