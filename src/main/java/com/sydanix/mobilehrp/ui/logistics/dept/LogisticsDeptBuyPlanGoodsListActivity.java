/*
 * Loads the goods of one plan entry from the server, shows them in a list, and opens a detail
 * screen when a row is tapped. onCreate reads the code extra, init wires the tap handler, and
 * initData sends a POST with that code and the login fields. getListResponseListener parses the
 * JSON root array into string maps and appends them to goodsList, which the adapter shares by
 * reference, then attaches the adapter. A tap reads the tapped map and forwards its eight fields
 * as extras to the detail activity.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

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
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsDeptBuyPlanGoodsListActivity extends BaseActivity {

	private ListView lvGoods;
    private String code;
    private ProgressDialog progressDialog;//加载框
    private ArrayList<Map<String, String>> goodsList;
    private GoodsAdapter goodsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_dept_buy_plan_goods_list);
        setLeftTitle("物品列表");
        //获取上一个界面传入的code
        code=getIntent().getStringExtra("code");

        // init runs before initData, so the listener exists before any data does. It can only fire
        // after onSuccess has filled goodsList and set the adapter, so goodsList is not read while
        // still null.
        init();
        initData();
    }

    private void init() {
        lvGoods=(ListView) findViewById(R.id.lv_logistics_dept_buy_plan_goods_list);
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //            ListView点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every value is passed as a String. String.valueOf would turn a missing key into
                // the text "null", but onSuccess puts all eight keys, using "" for absent fields.
                Intent intent=new Intent();
                intent.setClass(LogisticsDeptBuyPlanGoodsListActivity.this,LogisticsDeptBuyPlanGoodsListDetailActivity.class);
                intent.putExtra("name",String.valueOf(goodsList.get(position).get("name")));
                intent.putExtra("size",String.valueOf(goodsList.get(position).get("size")));
                intent.putExtra("unit",String.valueOf(goodsList.get(position).get("unit")));
                intent.putExtra("price",String.valueOf(goodsList.get(position).get("price")));
                intent.putExtra("company",String.valueOf(goodsList.get(position).get("company")));
                intent.putExtra("needQuantity",String.valueOf(goodsList.get(position).get("needQuantity")));
                intent.putExtra("finalQuantity",String.valueOf(goodsList.get(position).get("finalQuantity")));
                intent.putExtra("summary",String.valueOf(goodsList.get(position).get("summary")));
                startActivity(intent);
            }
        });
    }

    private void initData(){
        // The adapter keeps this same list object, so maps appended later in onSuccess reach it
        // without copying. It is not attached to the ListView until parsing ends.
        goodsList=new ArrayList<>();
        goodsAdapter=new GoodsAdapter(goodsList);

        //启动加载框
        progressDialog = new ProgressDialog(this, R.string.loading_data);
        progressDialog.setRoundDialog();
        // The dialog stays up until onSuccess or onError stops it.
        progressDialog.startDialog();

        //访问链接
        Map<String, Object> map = new HashMap<>();
        // The code from the previous screen is sent under bmyszbid, and a missing extra makes it
        // null here. The remaining fields carry the logged-in user's credentials taken from
        // LoginMessage.
        map.put("bmyszbid",code);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        // The reply is handled by getListResponseListener, which closes the dialog and fills the
        // list.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_DEPT_PLAN_GOODS, map, new getListResponseListener()));
    }

    // ListView适配器
    private class GoodsAdapter extends BaseAdapter{

        private ArrayList<Map<String, String>> list;
        /**
         * One holder field is shared across calls. getView reassigns it before each use, so it
         * only refers to the row currently being bound.
         */
        private ViewHolder holder=null;
        private LayoutInflater mInflater;

        private GoodsAdapter(ArrayList<Map<String, String>> list) {
            super();
            this.list = list;
            mInflater = LayoutInflater.from(LogisticsDeptBuyPlanGoodsListActivity.this);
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
            // Rows have no id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when no recycled view is offered. Its child views are
            // looked up once and cached in a ViewHolder stored as the view's tag, and recycled
            // rows reuse that tag instead of calling findViewById again.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.listitem_logistics_dept_buy_plan_goods_list,null);
                holder.tvName=(TextView)convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_goods_name);
                holder.tvUnit=(TextView)convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_goods_unit);
                holder.tvSize=(TextView)convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_goods_size);
                holder.tvPrice=(TextView)convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_goods_price);
                holder.tvNeedQuantity=(TextView)convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_goods_need_quantity);
                holder.tvApproveQuantity=(TextView)convertView.findViewById(R.id.tv_item_logistics_dept_buy_plan_goods_approve_quantity);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            // Price shows the value already passed through MoneyUtil in onSuccess, and the
            // approved column shows finalQuantity.
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvUnit.setText(String.valueOf(list.get(position).get("unit")));
            holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
            holder.tvPrice.setText(String.valueOf(list.get(position).get("price")));
            holder.tvNeedQuantity.setText(String.valueOf(list.get(position).get("needQuantity")));
            holder.tvApproveQuantity.setText(String.valueOf(list.get(position).get("finalQuantity")));
            return convertView;
        }

        class ViewHolder{
            private TextView tvName;
            private TextView tvUnit;
            private TextView tvSize;
            private TextView tvPrice;
            private TextView tvNeedQuantity;
            private TextView tvApproveQuantity;
        }
    }

    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            // The dialog is stopped before parsing, so it closes even when the JSON handling below
            // throws.
            progressDialog.stopDialog();
            try {
                // Both success and msg must be present. A missing key throws a JSONException into
                // the catch below, which only logs it, so the screen stays empty and shows no
                // message.
                Boolean success=response.getBoolean("success");
                String msg=response.getString("msg");
                if(success){
                    JSONObject jsonObject=response.getJSONObject("data");
                    JSONArray jsonArray=jsonObject.getJSONArray("root");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonV=jsonArray.getJSONObject(i);
                        // Each field becomes "" when the key is absent, holds JSON null, or holds
                        // the literal text "null". For example, {"wpgg":null} and {"wpgg":"null"}
                        // both give an empty size, while a numeric price of 12.5 becomes "12.5"
                        // through getString.
                        String name=(!jsonV.isNull("goods_name")&&!"null".equals(jsonV.getString("goods_name")))?jsonV.getString("goods_name"):"";
                        String size=(!jsonV.isNull("wpgg")&&!"null".equals(jsonV.getString("wpgg")))?jsonV.getString("wpgg"):"";
                        String unit=(!jsonV.isNull("unit3")&&!"null".equals(jsonV.getString("unit3")))?jsonV.getString("unit3"):"";
                        String price=(!jsonV.isNull("price")&&!"null".equals(jsonV.getString("price")))?jsonV.getString("price"):"";
                        String company=(!jsonV.isNull("providername")&&!"null".equals(jsonV.getString("providername")))?jsonV.getString("providername"):"";
                        String needQuantity=(!jsonV.isNull("needquantity")&&!"null".equals(jsonV.getString("needquantity")))?jsonV.getString("needquantity"):"";
                        String finalQuantity=(!jsonV.isNull("finalquantity")&&!"null".equals(jsonV.getString("finalquantity")))?jsonV.getString("finalquantity"):"";
                        String summary=(!jsonV.isNull("summary")&&!"null".equals(jsonV.getString("summary")))?jsonV.getString("summary"):"";
                        Map<String, String> map=new HashMap<String, String>();
                        map.put("name",name);
                        map.put("size",size);
                        map.put("unit",unit);
                        // Only price is transformed, by MoneyUtil.getMoneyWith2Decimal. These map
                        // keys are the ones the adapter and the tap handler read, so renaming one
                        // means changing all three places.
                        map.put("price", MoneyUtil.getMoneyWith2Decimal(price));
                        map.put("company",company);
                        map.put("needQuantity",needQuantity);
                        map.put("finalQuantity",finalQuantity);
                        map.put("summary",summary);
                        goodsList.add(map);
                    }
                    // The adapter is attached only after the whole array has been parsed. If an
                    // element throws partway through, the earlier maps stay in goodsList but the
                    // adapter is never set, so nothing is shown.
                    lvGoods.setAdapter(goodsAdapter);
                }else {
                    // When success is false, the server's msg is shown and the list stays empty.
                    Toast.makeText(LogisticsDeptBuyPlanGoodsListActivity.this,msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // The base listener's handling runs first, then a toast is chosen by error type:
            // timeout, server error, or any other failure.
            super.onError(error);
            if(error instanceof TimeoutError){
                Toast.makeText(LogisticsDeptBuyPlanGoodsListActivity.this,
                        "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            }else if(error instanceof ServerError){
                Toast.makeText(LogisticsDeptBuyPlanGoodsListActivity.this,
                        "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(LogisticsDeptBuyPlanGoodsListActivity.this,
                        "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // Stopping the dialog here matches onSuccess, so a failed request also closes it.
            progressDialog.stopDialog();
        }
    }
}
