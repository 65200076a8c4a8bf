/*
 * An Android screen for adding or editing one fitting on a repair order; the caller's Intent
 * supplies a position, the order's current fittings, an edit code, an outsourcing flag and, when
 * editing, the existing item. A fitting is chosen from a popup search list filled by a Netroid
 * POST, and its quantity is kept at or below stock with amount = price × quantity. The chosen item
 * goes back to the caller through setResult: RESULT_OK with the item and position on save, code 2
 * with the position on delete or cancel. The caller's fitting list is read only to reject a
 * fitting whose id is already on the order.
 */
package com.sydanix.mobilehrp.ui.repair.process;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.sydanix.mobilehrp.bean.repair.process.FittingDetail;
import com.sydanix.mobilehrp.util.KeyBoardHandleUtil;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairProcessAddActivity extends BaseActivity {
    /**
     * 窗口相关模块
     */
    // 基本控制模块
    private LinearLayout llHandle;									// 操作界面
    private Button btnDelete,btnSave;								// 删除、保存按钮
    private TextView tvName,tvProvider,tvSize,tvStock,tvPrice,tvMoney;              // 各个文本框
    private EditText etCount;
    // 配件搜索窗口模块
    private PopupWindow fittingWindow;		                        // 配件搜索的PopupWindow
    private EditText etSearch;          							// 搜索栏
    // 配件列表模块
    private ArrayList<FittingDetail> fittingList;                   // 从网络获得的配件列表
    private MyAdapter myAdapter;                                    // 配件适配器

    /**
     * 功能模块
     */
    // 基本界面功能模块
    private DisplayMetrics dm;										// 屏幕管理器
    private LoadingDialog loadingDialog;							// 联网等待动画
    /**
     * Empty string means a new entry, anything else means editing; the value is passed back
     * unchanged in both results so the caller knows which row to replace or remove.
     */
    private String positon;                                          // 接受从订单传递的位置
    /**
     * The value "0" makes the screen read-only in checkState; other values leave it editable.
     */
    private String edit;                                             // 接受从订单传递的控制码，来控制哪些界面可修改
    /**
     * Forwarded as the isOut search parameter, so the fitting list is filtered by the caller's
     * outsourcing flag.
     */
    private String isOut;                                             // 接受从订单传递的是否委外的标志
    /**
     * The entry being built and returned; picking from the search list replaces the whole object
     * instead of copying fields into it.
     */
    private FittingDetail fittingDetail;							// 配件信息类
    /**
     * Read only in the search list's click handler, to reject a fitting whose id is already on the
     * order.
     */
    private ArrayList<FittingDetail> mList;                         // 从订单界面传递过来的配件列表

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_process_add);
        setLeftTitle("新增配件");

        /**
         * 获取传递过来的ArrayList<FittingDetail>数据
         */
        positon = getIntent().getStringExtra("position");
        mList = (ArrayList<FittingDetail>)getIntent().getSerializableExtra("mList");
        edit = getIntent().getStringExtra("edit");
        isOut = getIntent().getStringExtra("isOut");
        // init must run first because checkState needs its views and initFittingWindow needs dm
        // and fittingList; the empty keyword then loads an unfiltered first page into the popup.
        init();
        // 判断edit，来设置基本的查看和修改权限
        checkState();
        // 初始化搜库窗口
        initFittingWindow();
        loadFittings("");
    }

    private void init() {
        // The adapter keeps this same reference, so results are cleared and added in place;
        // assigning a new list here later would detach it from the ListView.
        fittingList = new ArrayList<>();
        // 加载动画框初始化
        loadingDialog = new LoadingDialog(this);
        // 获取屏幕管理器
        dm = new DisplayMetrics();
        // Screen size is read here only so initFittingWindow can size the popup relative to it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 文本框初始化
        tvName = (TextView)findViewById(R.id.tv_repair_process_add_name);
        tvProvider = (TextView)findViewById(R.id.tv_repair_process_add_provider);
        tvSize = (TextView)findViewById(R.id.tv_repair_process_add_size);
        tvPrice = (TextView)findViewById(R.id.tv_repair_process_add_price);
        tvMoney = (TextView)findViewById(R.id.tv_repair_process_add_money);
        tvStock = (TextView)findViewById(R.id.tv_repair_process_add_stock);
        etCount = (EditText)findViewById(R.id.et_repair_process_add_count);
        // 按钮赋值
        btnDelete = (Button)findViewById(R.id.btn_repair_process_add_delete);
        btnSave = (Button)findViewById(R.id.btn_repair_process_add_save);
        // 获取操作界面
        llHandle = (LinearLayout)findViewById(R.id.ll_repair_process_add_handle);

        // 新增，界面清空，点击取消即回退
        if ("".equals(positon)) {
            btnDelete.setText("取消");
            fittingDetail = new FittingDetail();
            // 修改，界面赋值，点击删除即删除
        } else {
            btnDelete.setText("删除");
            fittingDetail = (FittingDetail) getIntent().getSerializableExtra("item");
            tvName.setText(fittingDetail.getName());
            tvProvider.setText(fittingDetail.getProvider());
            tvSize.setText(fittingDetail.getSize());
            tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(fittingDetail.getPrice()));
            tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(fittingDetail.getMoney()));
            tvStock.setText(fittingDetail.getStock());
            etCount.setText(fittingDetail.getCount());

            // 设置文本框成为焦点，并且选中文本框
            etCount.setSelection(fittingDetail.getCount().length());
            etCount.setFocusable(true);
            etCount.setFocusableInTouchMode(true);
        }

        // 配件名称绑定监听，点击即弹出弹框
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出配件搜索窗口
                if (fittingWindow.isShowing()) {
                    fittingWindow.dismiss();
                }
                fittingWindow.showAtLocation((View) findViewById(R.id.ll_repair_process_add), Gravity.CENTER, 0, 0);
                // Dims the activity behind the popup; the popup's dismiss listener sets the alpha
                // back to 1.
                backgroundAlpha(0.5f);
                KeyBoardHandleUtil.handle(etSearch,1);
            }
        });

        // 配件数量绑定监听，当前配件信息为空不可修改
        etCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A price that is null or empty means no fitting has been picked yet; this only
                // shows a warning and does not stop typing.
                if ("".equals(fittingDetail.getPrice()) || fittingDetail.getPrice() == null) {
                    ToastUtil.shakeAndToast(RepairProcessAddActivity.this, tvName, "请先选择配件！");
                }
            }
        });

        // 配件数量绑定监听器，及时进行计算
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 库存总量
                BigDecimal stock = new BigDecimal(fittingDetail.getStock());
                BigDecimal count;

                // 计划领用
                if ("".equals(String.valueOf(etCount.getText()))) {
                    count = new BigDecimal("0");
                } else {
                    try {
                        count = new BigDecimal(String.valueOf(etCount.getText()));
                    } catch (NumberFormatException e) {
                        // Partial input such as "-" or "." cannot be parsed; the method returns
                        // and leaves the stored count and amount as they were.
                        return;
                    }
                }

                // 如果计划领用大于库存总量，则计划领用为库存总量
                if (count.compareTo(stock) > 0) {
                    count = stock;
                    // 对文本进行修改
                    etCount.setText(String.valueOf(stock.intValue()));
                    // 设置光标到当前文本框的尾部
                    etCount.setSelection(String.valueOf(stock.intValue()).length());
                }

                // 进行计算
                BigDecimal price = new BigDecimal(fittingDetail.getPrice());
                // The amount keeps BigDecimal's own scale, e.g. "12.50" × 3 gives "37.50";
                // MoneyUtil formats it only for display.
                BigDecimal money =  price.multiply(count);

                // 刷新值
                fittingDetail.setCount(String.valueOf(count.intValue()));
                fittingDetail.setMoney(money.toString());
                tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(fittingDetail.getMoney()));
            }
        });

        // 保存按钮绑定监听器
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有选择配件，保存数量不能为空
                if (fittingDetail.getCount() == null || "".equals(fittingDetail.getCount())) {
                    ToastUtil.shakeAndToast(RepairProcessAddActivity.this,etCount,"请先填写数量！");
                    // 配件的数量不能为0
                } else if ("0".equals(fittingDetail.getCount())) {
                    ToastUtil.shakeAndToast(RepairProcessAddActivity.this,etCount,"请输入正确的数量！");
                } else {
                    Intent i = new Intent();
                    i.putExtra("item",fittingDetail);
                    i.putExtra("position",positon);
                    // The caller receives the edited object together with the original position
                    // string, which is empty for a new entry.
                    setResult(RESULT_OK,i);
                    finish();
                }
            }
        });

        // 删除按钮绑定监听器
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击删除则把position传回，从列表中删除
                Intent i = new Intent();
                i.putExtra("position",positon);
                // Result code 2 is distinct from RESULT_OK and RESULT_CANCELED; for a new entry
                // the button reads "取消" and the returned position is empty.
                setResult(2,i);
                finish();
            }
        });
    }

    /**
     * 判断传递过来的edit是否可编辑
     */
    private void checkState() {
        // Only the exact string "0" locks the screen: the handle area is hidden and every field is
        // disabled and greyed.
        if ("0".equals(edit)) {
            llHandle.setVisibility(View.GONE);
            tvName.setEnabled(false);
            tvName.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvProvider.setEnabled(false);
            tvProvider.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvSize.setEnabled(false);
            tvSize.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvStock.setEnabled(false);
            tvStock.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            etCount.setEnabled(false);
            etCount.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvPrice.setEnabled(false);
            tvPrice.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvMoney.setEnabled(false);
            tvMoney.setTextColor(getResources().getColor(R.color.main_text_unchecked));
        }
    }

    /**
     * 新增配件的配件搜索弹窗
     */
    private void initFittingWindow() {
        // 加载布局
        View fittingView = getLayoutInflater().inflate(R.layout.pop_repair_process_add_fitting, null);
        // 获取搜索框，搜索按钮，列表
        etSearch = (EditText)fittingView.findViewById(R.id.et_repair_process_add_fitting_search);
        final TextView tvCommit = (TextView)fittingView.findViewById(R.id.tv_repair_process_add_fitting_commit);
        ListView lvFitting = (ListView)fittingView.findViewById(R.id.lv_repair_process_add_fitting);
        // 列表进行赋值
        myAdapter = new MyAdapter(fittingList);
        lvFitting.setAdapter(myAdapter);

        /**
         * 配件列表绑定监听器，触发事件
         */
        lvFitting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取数据类
                FittingDetail picked = (FittingDetail) view.getTag(R.id.data);
                // 判断是否存在相同配件
                Boolean isExist = false;
                for (int i = 0; i < mList.size(); i++) {
                    FittingDetail item = mList.get(i);
                    if (picked.getId().equals(item.getId())) {
                        isExist = true;
                        break;
                    }
                }

                /**
                 * 如果配件存在，则弹出警告提示，如不存在则进行赋值
                 */
                if (isExist) {
                    ToastUtil.toast(RepairProcessAddActivity.this, "该配件已存在");
                } else {
                    // 赋值
                    fittingDetail = picked;
                    tvName.setText(fittingDetail.getName());
                    tvProvider.setText(fittingDetail.getProvider());
                    tvSize.setText(fittingDetail.getSize());
                    tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(fittingDetail.getPrice()));
                    tvStock.setText(fittingDetail.getStock());
                    etCount.setFocusable(true);
                    etCount.setFocusableInTouchMode(true);

                    // 数量默认为1
                    etCount.setText("1");

                    // 计划领用
                    BigDecimal count;
                    if ("".equals(String.valueOf(etCount.getText()))) {
                        count = new BigDecimal("0");
                    } else {
                        BigDecimal stock = new BigDecimal(fittingDetail.getStock());
                        count = new BigDecimal(String.valueOf(etCount.getText()));
                        // 如果计划领用大于库存总量，则计划领用为库存总量
                        if (count.compareTo(stock) > 0) {
                            count = stock;
                            // 对文本进行修改
                            etCount.setText(String.valueOf(stock.intValue()));
                            // 设置光标到当前文本框的尾部
                            etCount.setSelection(String.valueOf(stock.intValue()).length());
                        }
                    }

                    // 进行计算
                    BigDecimal price = new BigDecimal(fittingDetail.getPrice());
                    BigDecimal money =  price.multiply(count);

                    // 刷新值
                    fittingDetail.setCount(String.valueOf(count.intValue()));
                    fittingDetail.setMoney(money.toString());
                    tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(fittingDetail.getMoney()));

                    // 关闭
                    fittingWindow.dismiss();
                }
            }
        });

        /**
         * 搜索按钮监听器，实现搜索功能
         */
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyWord = String.valueOf(etSearch.getText());
                // Old results are cleared and shown as empty before the request, because onSuccess
                // only appends rows.
                fittingList.clear();
                myAdapter.notifyDataSetChanged();
                // The loading dialog is shown only for searches made here; onFinish dismisses it
                // for both success and failure.
                loadingDialog.show();
                loadFittings(keyWord);
            }
        });

        /**
         * 设置PopupWindow基本信息
         */
        int mWidth = dm.widthPixels * 4 / 5;
        int mHeight = dm.heightPixels * 5 / 9;
        // Passing true makes the popup focusable, so its search box can take keyboard input.
        fittingWindow = new PopupWindow(fittingView, mWidth, mHeight, true);
        // A non-null background lets an outside touch or the back key dismiss the popup.
        fittingWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, whether by touch, back key or after a pick, restores full brightness.
        fittingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 自定义BaseAdapter的操作
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Same list object as the activity's fittingList, so notifyDataSetChanged reflects changes
         * made there.
         */
        private ArrayList<FittingDetail> list;
        /**
         * Scratch reference reassigned on each getView call; each row's real holder is stored in
         * its own view tag.
         */
        private ViewHolder holder = null;
        private LayoutInflater mInflater;

        private MyAdapter(ArrayList<FittingDetail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairProcessAddActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the fitting; callers get the data through the R.id.data tag
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 继承BaseAdapter必须实现的方法，获取列表所需要展示的列，进行赋值，并绑定数据
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_repair_process_add_fitting, null);
                holder.tvName = (TextView)convertView.findViewById(R.id.tv_item_repair_process_add_fitting_name);
                holder.tvSize = (TextView)convertView.findViewById(R.id.tv_item_repair_process_add_fitting_size);
                holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_item_repair_process_add_fitting_price);
                // The holder goes in the default tag and the item in a keyed tag, so the two do
                // not overwrite each other when rows are reused.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FittingDetail item = list.get(position);
            // Set on every bind, including recycled views, so a clicked row always carries its
            // current item.
            convertView.setTag(R.id.data, item);
            // 进行赋值
            holder.tvName.setText(item.getName());
            holder.tvSize.setText(item.getSize());
            holder.tvPrice.setText("¥" + MoneyUtil.getMoneyWith2Decimal(item.getPrice()));
            return convertView;
        }

        // 存放列表项中的子控件
        class ViewHolder {
            private TextView tvName;
            private TextView tvSize;
            private TextView tvPrice;
        }
    }

    /**
     * 配件列表响应器，获取JSON数据，填充配件列表
     */
    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and error, so the dialog closes whatever the
            // outcome.
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The response must contain "success" and "msg"; any missing key or type mismatch
                // throws a JSON exception, which the catch below only logs.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray root = data.getJSONArray("root");

                    // An empty "root" array only shows a toast; the list stays as it was cleared
                    // before the request.
                    if (root.length() == 0) {
                        ToastUtil.toast(RepairProcessAddActivity.this, "查询不到相关配件");
                        //添加item进列表
                    } else {
                        for (int i = 0; i < root.length(); i++) {
                            JSONObject row = root.getJSONObject(i);
                            FittingDetail item = new FittingDetail();

                            item.setId(row.getString("cailiao_guid"));
                            item.setName(row.getString("cailiao_name"));
                            item.setSize(row.isNull("cailiao_product") ? "":row.getString("cailiao_product"));
                            // 判断单价字段传递不同
                            if (row.has("single_price")) {
                                item.setPrice(row.isNull("single_price") ? "0":row.getString("single_price"));
                            } else {
                                item.setPrice(row.isNull("cailiao_price") ? "0":row.getString("cailiao_price"));
                            }
                            item.setProvider(row.isNull("provider_name") ? "":row.getString("provider_name"));
                            item.setProviderGuid(row.isNull("provider_guid") ? "" : row.getString("provider_guid"));
                            item.setProviderId(row.isNull("provider_id") ? "" : row.getString("provider_id"));
                            // Stock is read as an int and stored as a string, with "0" for null,
                            // because the quantity watcher parses it with BigDecimal.
                            item.setStock(row.isNull("cailiao_count") ? "0" : (row.getInt("cailiao_count") + ""));
                            item.setIsOut(row.isNull("is_outsource") ? "" : row.getString("is_outsource"));
                            fittingList.add(item);
                        }
                    }
                    // Called on the success path whether or not rows were added.
                    myAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(RepairProcessAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // TimeoutError and ServerError get their own messages; every other NetroidError gets a
            // general failure message.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessAddActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessAddActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairProcessAddActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载配件列表，按照配件搜索框中的关键字进行搜索
     */
    private void loadFittings(String keyWord) {
        // Interface type 2 posts the parameters straight to the fitting-list endpoint; any other
        // type posts to the code-block endpoint, naming the block to run.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            // 生成请求对象
            Map<String,Object> params = new HashMap<>();
            params.put("hrpId",LoginMessage.getUserId());
            params.put("hrpPwd",LoginMessage.getUserPwd());
            params.put("hrpUnitId",LoginMessage.getUserUnitId());
            params.put("authDate",getDate());
            params.put("orgNo",LoginMessage.getOrgNo());
            params.put("keyWord", keyWord);
            params.put("pageStart",0);
            // Only the first 100 matches are requested (pageStart 0), and this screen makes no
            // further page requests.
            params.put("pageLimit",100);
            params.put("isOut", isOut); // 是否委外

            JsonObjectPostRequest searchFitting = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_FITTING_LIST, params, new getListResponseListener());
            Netroid.addRequest(searchFitting);
        } else {
            // 生成请求对象
            Map<String,Object> params = new HashMap<>();
            params.put("hrpId",LoginMessage.getUserId());
            params.put("hrpPwd",LoginMessage.getUserPwd());
            params.put("hrpUnitId",LoginMessage.getUserUnitId());
            params.put("authDate",getDate());
            params.put("orgNo",LoginMessage.getOrgNo());
            params.put("keyWord", keyWord);
            params.put("pageStart", 0);
            params.put("pageLimit", 100);
            params.put("isOut", isOut);
            params.put("context", "ygt");
            params.put("codeBlockName", "repair_getFittingList");
            // The JSON string is built after "context" and "codeBlockName" are added, so it holds
            // those keys as well as the search fields.
            params.put("params", new JSONObject(params).toString());

            JsonObjectPostRequest searchFitting = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener());
            Netroid.addRequest(searchFitting);
        }
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the activity while the popup is open and 1 restores it; the value is the
        // window's alpha between 0 and 1.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 点击其它地方隐藏软键盘
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activities receive onTouchEvent only for touches no view consumed, so tapping empty
        // space hides the keyboard for whichever view has focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
