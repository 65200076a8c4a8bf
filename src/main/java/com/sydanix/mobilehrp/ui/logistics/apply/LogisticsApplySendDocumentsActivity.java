/*
 * Shows a checkable list of requisition rows held as string maps, where each row's "isChecked"
 * entry stores its check state as the text "true" or "false". The select-all box rewrites that
 * entry in every map and redraws the list. Each row's own checkbox writes only its own map. The
 * adapter reads the same entries back when it binds rows. The confirm button closes the screen
 * with result code 1 and puts no data in the result.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.util.ChineseCharComp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 物流配送-配送单-请购单页面
 *
 */
public class LogisticsApplySendDocumentsActivity extends BaseActivity {

    private CheckBox cbAll;//全选
    private Button btnCommit;//确定按钮
    private ListView lvDocuments;//请购单列表
    private ChineseCharComp comp = new ChineseCharComp("name");

    private ArrayList<Map<String, String>> documentsList;//请购单列表
    private ArrayList<Map<String, String>> tempDocumentsList;//中转链表

    private DocumentsAdapter documentsAdapter;//请购单列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logistics_apply_send_documents);
        setLeftTitle("科室申请列表");

        // init looks views up by id, so it must run after setContentView has inflated the layout.
        init();
    }

    /**
     * 变量初始化
     */
    private void init(){
        documentsList = new ArrayList<Map<String, String>>();//初始化请购单列表
        tempDocumentsList = new ArrayList<Map<String, String>>();//初始化中转链表
        lvDocuments = (ListView)findViewById(R.id.lv_logistics_apply_send_documents);//初始化请购单列表
        cbAll = (CheckBox)findViewById(R.id.cb_logistics_apply_send_documents_all);//初始化全选
        // Changing the select-all box changes every row's entry. Ticking rows one by one never
        // changes the select-all box.
        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){//全部选择
                    for(int i = 0; i < documentsList.size(); i++){
                        // The value is stored as a string because getView parses it back with
                        // Boolean.valueOf.
                        documentsList.get(i).put("isChecked", "true");
                    }
                }else{//全部不选
                    for(int i = 0; i < documentsList.size(); i++){
                        documentsList.get(i).put("isChecked", "false");
                    }
                }
                // The maps were changed directly, so the adapter must be told. Otherwise rows
                // already on screen keep their old checkbox state until they are rebound.
                documentsAdapter.notifyDataSetChanged();
            }
        });
        btnCommit = (Button)findViewById(R.id.btn_logistics_apply_send_documents_commit);//初始化确定按钮
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 1 with no Intent, so the caller learns only that confirm was
                // pressed, not which rows were ticked.
                setResult(1);
                finish();
            }
        });

        //测试数据
        for(int i = 0; i < 5; i++){
            // Five rows with identical values, each with "isChecked" set to "false", so every box
            // starts clear.
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", "急诊输液厅");
            map.put("time", "2017-03-17 10:12:00");
            map.put("person", "小明");
            map.put("isChecked", "false");
            documentsList.add(map);
        }

        // The adapter keeps a reference to documentsList itself, not a copy. Changes made by
        // either listener are seen at the next bind.
        documentsAdapter = new DocumentsAdapter(documentsList);
        lvDocuments.setAdapter(documentsAdapter);
    }

    /**
     * 请购单列表适配器
     *
     */
    private class DocumentsAdapter extends BaseAdapter{

        /**
         * Reassigned on every getView call; it only holds the holder of the row currently being
         * bound.
         */
        private ViewHolder holder = null;
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;

        public DocumentsAdapter(ArrayList<Map<String, String>> list){
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsApplySendDocumentsActivity.this);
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
            // The position doubles as the id, so ids follow list order rather than the row's
            // content.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A null view means no recycled row is available. The child views are then looked up
            // once and cached in the tag.
            if(view == null){
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_logistics_apply_send_documents, null);
                holder.cb = (CheckBox)view.findViewById(R.id.cb_item_logistics_apply_send_documents);
                holder.tvName = (TextView)view.findViewById(R.id.tv_item_logistics_apply_send_documents_name);
                holder.tvTime = (TextView)view.findViewById(R.id.tv_item_logistics_apply_send_documents_time);
                holder.tvPerson = (TextView)view.findViewById(R.id.tv_item_logistics_apply_send_documents_person);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            // Boolean.valueOf(String) is true only for "true", ignoring case. A missing key
            // becomes the text "null" and so reads as unchecked.
            Boolean isChecked = Boolean.valueOf(String.valueOf(list.get(position).get("isChecked")));
            // The old listener is removed first. setChecked on a recycled view would otherwise
            // fire the listener of the row it last showed, writing this state into that row's map.
            holder.cb.setOnCheckedChangeListener(null);
            holder.cb.setChecked(isChecked);
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // documentsList is the same list this adapter was built with. The captured
                    // final position selects the map for this row.
                    documentsList.get(position).put("isChecked", String.valueOf(isChecked));
                }
            });
            // String.valueOf turns a missing key into the visible text "null".
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvTime.setText(String.valueOf(list.get(position).get("time")));
            holder.tvPerson.setText(String.valueOf(list.get(position).get("person")));

            return view;
        }

        class ViewHolder{
            public CheckBox cb;
            public TextView tvName;
            public TextView tvTime;
            public TextView tvPerson;
        }
    }
}
