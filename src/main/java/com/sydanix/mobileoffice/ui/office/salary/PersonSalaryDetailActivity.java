/*
 * Shows one person's salary breakdown from values passed in the Intent by the summary list: name,
 * period label, three preformatted totals, and a JSON array string of salary records. onCreate
 * reads the extras, init finds the views and fills the fixed ones, and initData parses the records
 * and fills the list and totals. Each record becomes a SalaryItem with its lists of add and deduct
 * entries. Every row view carries its SalaryItem as a tag, and a tap sends that item to
 * SalaryItemActivity.
 */
package com.sydanix.mobileoffice.ui.office.salary;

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
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.SalaryExtItemValue;
import com.sydanix.mobileoffice.data.SalaryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从汇总中进入
 * 个人工资明细
 */
public class PersonSalaryDetailActivity extends BaseActivity {
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private LayoutInflater mLayoutInflater;
    private TextView mNameTv, mTotalPayAmountTv, mTotalDeductedAmountTv, mFinalPayingAmountTv, tvTime;
    private ImageView mIconIv;
    private ListView mListView;
    private SalaryAdapter mSalaryAdapter;
    private DecimalFormat df = new DecimalFormat("00");
    /**
     * Values from the launching Intent. The three amounts arrive already formatted to two
     * decimals.
     */
    private String userName, userSalarys, totalPayAmount, totalDeductedAmount, finalPayingAmount, time;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_salary_detail);
        setLeftTitle(R.string.title_salary_detail, getResources().getColor(R.color.white));

        userName = getIntent().getStringExtra("name");
        userSalarys = getIntent().getStringExtra("salarys");
        totalPayAmount = getIntent().getStringExtra("totalPayAmount");
        totalDeductedAmount = getIntent().getStringExtra("totalDeductedAmount");
        finalPayingAmount = getIntent().getStringExtra("finalPayingAmount");
        time = getIntent().getStringExtra("time");

        // init must run first because initData writes into views that init looks up.
        init();
        initData();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(this);
        // A circular default head image is used when the URI is empty or loading fails.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head).cacheOnDisk(true)
                .displayer(new CircleDisplayer()).build();
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mNameTv.setText(userName);

        mIconIv = (ImageView) findViewById(R.id.icon_iv);
        // No image URI is passed, so the loader shows the default head image configured for an
        // empty URI.
        mImageLoader.displayImage(null, mIconIv, mDisplayImageOptions);

        mTotalPayAmountTv = (TextView) findViewById(R.id.total_pay_amount_tv);
        mTotalDeductedAmountTv = (TextView) findViewById(R.id.total_deducted_amount_tv);
        mFinalPayingAmountTv = (TextView) findViewById(R.id.final_paying_amount_tv);
        tvTime = (TextView) findViewById(R.id.tv_person_salary_detail_time);
        tvTime.setText(time);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's tag is set in getView on every bind, so it always holds the item
                // currently shown, with no position arithmetic. putExtra compiles here only
                // because SalaryItem is Parcelable or Serializable.
                SalaryItem item = (SalaryItem) view.getTag();
                Intent intent = new Intent(PersonSalaryDetailActivity.this, SalaryItemActivity.class);
                intent.putExtra("salary", item);
                startActivity(intent);
            }
        });
    }

    /**
     * Any JSONException, whether from a malformed string or a missing key, aborts the whole
     * method. The list then gets no adapter and the three totals stay unset, since they are
     * written after parsing inside the try.
     */
    private void initData() {
        try {
            JSONArray array = new JSONArray(userSalarys);
            List<SalaryItem> salaryItems = new ArrayList<SalaryItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SalaryItem item = new SalaryItem();
                item.setTitle(object.getString("salaryName"));
                // createTime is parsed and formatted again with the same pattern, so the displayed
                // time keeps the yyyy-MM-dd HH:mm:ss form.
                item.setTime(DateUtil.getDateStr(DateUtil.toDate(
                        object.getString("createTime"),
                        "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
                item.setFinalPayingAmount(object.getString("finalPayingAmount"));
                item.setTotalPayAmount(object.getString("totalPayAmount"));
                item.setTotalDeductedAmount(object.getString("totalDeductedAmount"));
                /** 增项信息 */
                JSONArray addArray = object.getJSONArray("addItems");
                List<SalaryExtItemValue> addItems = new ArrayList<SalaryExtItemValue>();
                // Add entries keep server order; sort is stored on each entry but not applied
                // here.
                for (int j = 0; j < addArray.length(); j++) {
                    SalaryExtItemValue addItemValue = new SalaryExtItemValue();
                    JSONObject addItemObject = addArray.getJSONObject(j);
                    addItemValue.setItem(addItemObject.getString("item"));
                    addItemValue.setValue(addItemObject.getString("value"));
                    addItemValue.setType(addItemObject.getInt("type"));
                    addItemValue.setSort(addItemObject.getInt("sort"));
                    addItems.add(addItemValue);
                }
                item.setAddItems(addItems);
                /** 扣项信息 */
                JSONArray deduteArray = object.getJSONArray("deduteItems");
                List<SalaryExtItemValue> deduteItems = new ArrayList<SalaryExtItemValue>();
                // Deduct entries have the same shape as add entries but are read from the
                // deduteItems key.
                for (int j = 0; j < deduteArray.length(); j++) {
                    SalaryExtItemValue deduteItemValue = new SalaryExtItemValue();
                    JSONObject deduteItemObject = deduteArray.getJSONObject(j);
                    deduteItemValue.setItem(deduteItemObject.getString("item"));
                    deduteItemValue.setValue(deduteItemObject
                            .getString("value"));
                    deduteItemValue.setType(deduteItemObject.getInt("type"));
                    deduteItemValue.setSort(deduteItemObject.getInt("sort"));
                    deduteItems.add(deduteItemValue);
                }
                item.setDeduteItems(deduteItems);
                salaryItems.add(item);
            }
            mSalaryAdapter = new SalaryAdapter(this, salaryItems);
            mListView.setAdapter(mSalaryAdapter);

            // Each string resource takes the preformatted amount as its single format argument.
            mFinalPayingAmountTv.setText(getString(R.string.this_month_final_paying_amount, finalPayingAmount));
            mTotalPayAmountTv.setText(getString(R.string.this_month_total_pay_amount, totalPayAmount));
            mTotalDeductedAmountTv.setText(getString(R.string.this_month_total_deducted_amount, totalDeductedAmount));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class SalaryAdapter extends BaseAdapter {
        private List<SalaryItem> mSalaryItems;
        private Context mContext;

        private SalaryAdapter(Context context, List<SalaryItem> salaryItems) {
            mContext = context;
            mSalaryItems = salaryItems;
        }

        @Override
        public int getCount() {
            return mSalaryItems.size();
        }

        @Override
        public SalaryItem getItem(int position) {
            return mSalaryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating with parent and attachToRoot false gives the row layout params from
                // the list without adding it twice.
                convertView = getLayoutInflater().inflate(
                        R.layout.item_salary, parent, false);
            }
            SalaryItem item = getItem(position);
            // The tag is set on every bind, not only on inflate, so a recycled view never keeps
            // the previous row's item.
            convertView.setTag(item);
            TextView titleTv = (TextView) convertView.findViewById(R.id.salary_title_tv);
            TextView timeTv = (TextView) convertView.findViewById(R.id.salary_time_tv);
            TextView amountTv = (TextView) convertView.findViewById(R.id.salary_amount_tv);
            timeTv.setText(item.getTime());
            amountTv.setText(item.getFinalPayingAmount());
            titleTv.setText(item.getTitle());

            return convertView;
        }
    }
}
