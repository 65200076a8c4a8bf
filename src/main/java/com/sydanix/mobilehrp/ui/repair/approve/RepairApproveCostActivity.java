/*
 * Shows a repair job's cost lines on three swipeable pages and lets the user edit them. The lines
 * arrive as a JSON string in the "costArray" extra and are split into the pages by detail_type 1,
 * 2 and 3. When the "type" extra is "edit", each row offers an edit control that opens a price and
 * amount dialog. The dialog writes the new price, amount and their product both into the row's
 * CostDetail and into the matching entry of the shared detailArray. Leaving by the title-bar back
 * button or the hardware back key sums detailArray and returns it and the totals to the caller
 * with result code 1.
 */
package com.sydanix.mobilehrp.ui.repair.approve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.repair.CostDetail;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.widget.MyLoginDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairApproveCostActivity extends BaseActivity {
	private RadioButton rbFitting;// 材料费
	private RadioButton rbHanding;// 人工费
	private RadioButton rbWasting;// 废料收入
	private ViewPager vp;
	private List<View> viewList;
	private ImageView imgvCursor;// 动画图片
	/**
	 * Set equal to bmpw in initCursorPos; the cursor for page n sits at n times this offset.
	 */
	private int cursorOffset;// 动画图片偏移量
	
	/** 费用详细，返回时回传 */
	private JSONArray detailArray;
	/**
	 * Both sums start at zero and are only added to while leaving the screen; totalPrice takes
	 * every entry's cailiao_total, while cailiaoPrice takes only entries of type 1 or 3. Example:
	 * totals 100 (type 1), 50 (type 2) and 20 (type 3) give totalPrice 170 and cailiaoPrice 120.
	 */
	private BigDecimal totalPrice = new BigDecimal("0");
	private BigDecimal cailiaoPrice = new BigDecimal("0");
	
	/** 费用明细列表 */
	private ArrayList<CostDetail> fittingList;// 材料费
	private FittingAdapter fittingAdapter;
	private ListView lvFitting;// 材料费
	
	private ArrayList<CostDetail> personList;// 人工费
	private PersonAdapter personAdapter;
	private ListView lvPerson;
	
	private ArrayList<CostDetail> wastingList;// 废料抵偿
	private WastingAdapter wastingAdapter;
	private ListView lvWasting;
	
	/**
	 * Raw JSON text taken from the intent in onCreate and parsed in initData.
	 */
	private String costArray;
	private Gson gson = new Gson();
	/**
	 * Only the value "edit" makes the row edit controls visible, in all three adapters.
	 */
	private String type;
	/**
	 * Last selected page; onPageSelected uses it to pick the cursor's start position before
	 * overwriting it.
	 */
	private int index = 0;// 当前子页面索引

	/**
	 * One third of the screen width in pixels, one slot per tab.
	 */
	private int bmpw = 0;// 动画图片宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_approve_cost);
		setLeftTitle(R.string.title_activity_repair_approve_cost);
		// Both extras are read before the setup calls, because initData parses costArray and the
		// adapters read type.
		costArray = this.getIntent().getStringExtra("costArray");
		type = this.getIntent().getStringExtra("type");
		// The order matters: init finds the tab views, initViewPager creates the three lists and
		// ListViews, and initData then fills those lists and attaches the adapters.
		init();
		initViewPager();
		initData();

	}

	private void init() {
		rbFitting = (RadioButton) findViewById(R.id.rb_repair_approve_cost_fitting);
		rbHanding = (RadioButton) findViewById(R.id.rb_repair_approve_cost_handing);
		rbWasting = (RadioButton) findViewById(R.id.rb_repair_approve_cost_wasting);
		vp = (ViewPager) findViewById(R.id.vp_repair_approve_cost);
		imgvCursor = (ImageView) findViewById(R.id.imgv_repair_approve_cost_cursor);
		this.setOnBackClickListener(new OnBackClickListener(){

			@Override
			public void onClick(View v) {
				try {
					// The sums are rebuilt from detailArray, not from the lists, so they include
					// every edit written back by updateDialog; on a JSONException the loop stops
					// and whatever was summed so far is still returned.
					for (int i = 0; i < detailArray.length(); i++) {
						JSONObject jb = detailArray.getJSONObject(i);
						String detail_type =  jb.getString("detail_type");
						// Totals are stored as strings and parsed as BigDecimal, so the sums are
						// exact decimal arithmetic.
						BigDecimal cailiao_total = new BigDecimal(jb.getString("cailiao_total"));
						totalPrice = totalPrice.add(cailiao_total);
						
						if ("1".equals(detail_type) || "3".equals(detail_type)) {
							cailiaoPrice = cailiaoPrice.add(cailiao_total);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent i = new Intent();
				i.putExtra("detailArray", String.valueOf(detailArray));
				i.putExtra("totalPrice", String.valueOf(totalPrice));
				i.putExtra("cailiaoPrice", String.valueOf(cailiaoPrice));
				// The result code is 1, not RESULT_OK, so the caller has to test for 1.
				RepairApproveCostActivity.this.setResult(1, i);
				finish();
			}
			
		});
		// 既做各子页面的选项卡，也是子页面的切换按钮
		rbFitting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tab indices 0, 1 and 2 match the order of viewList.
				vp.setCurrentItem(0);
			}
		});
		rbHanding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
			}
		});
		rbWasting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(2);
			}
		});
	}

	// 添加子页面
	private void initViewPager() {

		viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View layoutFitting = inflater.inflate(R.layout.repair_approve_cost_fitting,
				null);
		View layoutHanding = inflater.inflate(R.layout.repair_approve_cost_handing,
				null);
		View layoutWasting = inflater.inflate(R.layout.repair_approve_cost_wasting,
				null);
		viewList.add(layoutFitting);
		viewList.add(layoutHanding);
		viewList.add(layoutWasting);
		// Must run before any page change, because onPageSelected multiplies cursorOffset.
		this.initCursorPos();// 设置动画初始位置——不动
		// These create fittingList, personList and wastingList and find their ListViews; initData
		// depends on them already existing.
		myFitting(layoutFitting);
		myHanding(layoutHanding);
		myWasting(layoutWasting);
		vp.setAdapter(new MyPagerAdapter(viewList));// 设置适配器
		// Set before the listener is attached, so the start page triggers no animation and index
		// stays 0.
		vp.setCurrentItem(0);// 设置默认子页面
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
             
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
               
			}

			@Override
			public void onPageSelected(int arg0) {
				// Pixel x positions of the cursor under the second and third tabs. Example: a 1080
				// px wide screen gives 360 and 720, so going from page 2 to page 0 animates x from
				// 720 to 0.
				int one = cursorOffset * 1;
				int two = cursorOffset * 2;
				Animation animation = null;
				// Each case also checks its tab, so swiping keeps the tabs in sync; the animation
				// runs from the old index's slot to the new page's slot.
				switch (arg0) {// 设置切换子页面时的动画
				case 0:
					rbFitting.setChecked(true);
					if (index == 1) {
						// 第二页到第一页
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (index == 2) {
						// 第三页到第一页
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					rbHanding.setChecked(true);
					if (index == 0) {
						// 第一页到第二页
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (index == 2) {
						// 第三页到第二页
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				case 2:
					rbWasting.setChecked(true);
					if (index == 1) {
						// 第二页到第三页
						animation = new TranslateAnimation(one, two, 0, 0);
					} else if (index == 0) {
						// 第一页到第三页
						animation = new TranslateAnimation(0, two, 0, 0);
					}
					break;
				}
				// Recorded before the animation starts, so the next change starts from this page's
				// slot.
				index = arg0;
				// A TranslateAnimation does not move the view itself, so fillAfter keeps the
				// cursor drawn at its end slot for 300 ms animations; the next animation states
				// its own start coordinate.
				animation.setFillAfter(true);
				animation.setDuration(300);
				imgvCursor.startAnimation(animation);
			}

		});
	}
	
	private void initData () {
		try {
			// The same text is kept twice, as the editable JSONArray that is returned and as
			// CostDetail objects for display, so any edit must update both copies.
			detailArray = new JSONArray(costArray);
			
			ArrayList<CostDetail> costList = gson.fromJson(
					String.valueOf(detailArray), 
					new TypeToken<ArrayList<CostDetail>>(){}.getType());
			
			for (int i = 0; i < costList.size(); i++) {
				CostDetail cost = costList.get(i);
				
				// Types are compared as ints here but as strings "1"–"3" in detailArray; entries
				// of any other type appear on no page but still count toward totalPrice.
				if (cost.getDetail_type() == 1) { // 材料
					fittingList.add(cost);
				} else if (cost.getDetail_type() == 2) { // 人工
					personList.add(cost);
				} else if (cost.getDetail_type() == 3) { // 废料
					wastingList.add(cost);
				}
			}
			
			// Each adapter keeps a reference to the same list that updateDialog edits, so
			// notifyDataSetChanged is enough to show a change.
			fittingAdapter = new FittingAdapter(fittingList);
			lvFitting.setAdapter(fittingAdapter);
			
			personAdapter = new PersonAdapter(personList);
			lvPerson.setAdapter(personAdapter);
			
			wastingAdapter = new WastingAdapter(wastingList);
			lvWasting.setAdapter(wastingAdapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化子页面列表
	private void myFitting(View v) {
		fittingList = new ArrayList<CostDetail>();
		lvFitting = (ListView) v.findViewById(R.id.lv_repair_approve_cost_fitting);
	}

	private void myHanding(View v) {
		personList = new ArrayList<CostDetail>();
		lvPerson = (ListView) v.findViewById(R.id.lv_repair_approve_cost_person);
	}

	private void myWasting(View v) {
		wastingList = new ArrayList<CostDetail>();
		lvWasting = (ListView) v.findViewById(R.id.lv_repair_approve_cost_wasting);
	}

	// 设定动画初始位置
	private void initCursorPos() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Divided by 3 because the cursor spans one of three equal tabs.
		bmpw = dm.widthPixels / 3;
		Matrix matrix = new Matrix();
		// Sets an identity matrix, so the cursor image starts unshifted at x 0 under the first
		// tab.
		imgvCursor.setImageMatrix(matrix);
		cursorOffset = bmpw;
	}
	
	/**
	 * 弹出修改对话框
	 */
	public void updateDialog (final int position, final String price, String amount, final String mode) {
		// Builds and shows the edit dialog for one row; position indexes the list selected by mode
		// ("fitting", "person" or "wasting"), and price and amount prefill the two fields.
		View view = getLayoutInflater().inflate(
				R.layout.dialog_repair_approve_cost_update, null);
		final MyLoginDialog mDialog = new MyLoginDialog(this, view,
				R.style.login_dialog);
		// Cancelling closes the dialog without touching any list or detailArray entry.
		mDialog.setCancelable(true);
		mDialog.show();
		
		final EditText etPrice = (EditText) view.findViewById(R.id.et_dialog_repair_approve_cost_price);
		etPrice.setFocusable(true);
		etPrice.setFocusableInTouchMode(true);
		
		final EditText etAmount = (EditText) view.findViewById(R.id.et_dialog_repair_approve_cost_amount);
		etAmount.setFocusable(true);
		etAmount.setFocusableInTouchMode(true);
		
		Button btnCommit = (Button) view.findViewById(R.id.btn_dialog_repair_approve_cost_update_commit);
		
		etPrice.setText(price);
		etAmount.setText(amount);
		
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String priceStr = "";
				String amountStr = "";
				try {
					// An empty field counts as 0. Example: price "12.5" with an empty amount saves
					// amount "0" and total 0.
					if ("".equals(String.valueOf(etPrice.getText()))) {
						priceStr = "0";
					} else {
						priceStr = String.valueOf(etPrice.getText());
					}
					
					if ("".equals(String.valueOf(etAmount.getText()))) {
						amountStr = "0";
					} else {
						amountStr = String.valueOf(etAmount.getText());
					}
					
					// Both fields must parse as decimals before any list or detailArray entry
					// changes.
					new BigDecimal(priceStr);
					new BigDecimal(amountStr);
					
					// The mode strings match those passed by the three adapters' edit listeners.
					if ("fitting".equals(mode)) {
						fittingList.get(position).setCailiao_price(priceStr);
						fittingList.get(position).setCailiao_count(amountStr);
						// BigDecimal multiplication is exact and adds the scales of its operands.
						// Example: price "12.50" times amount "3" gives "37.50".
						BigDecimal total = new BigDecimal(priceStr).multiply(new BigDecimal(amountStr));
						fittingList.get(position).setCailiao_total(String.valueOf(total));
						fittingAdapter.notifyDataSetChanged();
						
						// The list position differs from the detailArray index, since each list
						// holds only one type, so the JSON entry is found by matching both
						// detail_type and detail_guid; the loop stops at the first match.
						String guid = fittingList.get(position).getDetail_guid(); 
						for (int i = 0; i < detailArray.length(); i++) {
							JSONObject jb = detailArray.getJSONObject(i);
							String detail_type = jb.getString("detail_type");
							String detail_guid = jb.getString("detail_guid");
							if ("1".equals(detail_type) && guid.equals(detail_guid)) {
								detailArray.getJSONObject(i).put("cailiao_price", priceStr);
								detailArray.getJSONObject(i).put("cailiao_count", amountStr);
								detailArray.getJSONObject(i).put("cailiao_total", String.valueOf(total));
								break;
							}
						}
					} else if ("person".equals(mode)) {
						// Same steps as the fitting branch, on the labor list and type "2"
						// entries.
						personList.get(position).setCailiao_price(priceStr);
						personList.get(position).setCailiao_count(amountStr);
						BigDecimal total = new BigDecimal(priceStr).multiply(new BigDecimal(amountStr));
						personList.get(position).setCailiao_total(String.valueOf(total));
						personAdapter.notifyDataSetChanged();
						
						String guid = personList.get(position).getDetail_guid(); 
						for (int i = 0; i < detailArray.length(); i++) {
							JSONObject jb = detailArray.getJSONObject(i);
							String detail_type =  jb.getString("detail_type");
							String detail_guid = jb.getString("detail_guid");
							
							if ("2".equals(detail_type) && guid.equals(detail_guid)) {
								detailArray.getJSONObject(i).put("cailiao_price", priceStr);
								detailArray.getJSONObject(i).put("cailiao_count", amountStr);
								detailArray.getJSONObject(i).put("cailiao_total", String.valueOf(total));
								break;
							}
						}
					} else if ("wasting".equals(mode)) {
						// Same steps as the fitting branch, on the scrap list and type "3"
						// entries.
						wastingList.get(position).setCailiao_price(priceStr);
						wastingList.get(position).setCailiao_count(amountStr);
						BigDecimal total = new BigDecimal(priceStr).multiply(new BigDecimal(amountStr));
						wastingList.get(position).setCailiao_total(String.valueOf(total));
						wastingAdapter.notifyDataSetChanged();
						
						String guid = wastingList.get(position).getDetail_guid(); 
						for (int i = 0; i < detailArray.length(); i++) {
							JSONObject jb = detailArray.getJSONObject(i);
							String detail_type =  jb.getString("detail_type");
							String detail_guid = jb.getString("detail_guid");
							
							if ("3".equals(detail_type) && guid.equals(detail_guid)) {
								detailArray.getJSONObject(i).put("cailiao_price", priceStr);
								detailArray.getJSONObject(i).put("cailiao_count", amountStr);
								detailArray.getJSONObject(i).put("cailiao_total", String.valueOf(total));
								break;
							}
						}
					}
				} catch (JSONException e) {
					// After a JSONException the dialog still closes; the list row may already hold
					// the new values even if the JSON entry was not updated.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					// Returns before dismiss, so the dialog stays open for correction, and nothing
					// has changed yet because both numbers were parsed before any write.
					return;
				}
				
				mDialog.dismiss();
			}
		});
	}
	
	/** 材料费 */
	private class FittingAdapter extends BaseAdapter {
		/**
		 * One holder field is reused across calls and points at the holder of the row currently
		 * being bound.
		 */
		private ViewHolder holder = null;
		private LayoutInflater mInflater ;
		private ArrayList<CostDetail> list;
		
		private FittingAdapter(ArrayList<CostDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveCostActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CostDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, since CostDetail ids are not used here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated views and cached ViewHolder in the tag; only new
			// rows inflate and look up their children.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_repair_approve_cost_fitting, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_name);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_size);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_price);
				holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_amount);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_money);
				holder.tvProvider = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_provider);
				holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_fitting_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CostDetail cost = getItem(position);
			holder.tvName.setText(cost.getCailiao_name());
			holder.tvSize.setText(cost.getCailiao_guig());
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(cost.getCailiao_price()));
			holder.tvAmount.setText(cost.getCailiao_count());
			holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(cost.getCailiao_total()));
			holder.tvProvider.setText(cost.getProvider_name());
			// The listener is replaced on every bind, so a recycled row always edits its current
			// position with its current price and amount.
			holder.tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateDialog(position, cost.getCailiao_price(), cost.getCailiao_count(), "fitting");
				}
			});
			
			// Visibility is set on every bind because a recycled row keeps whatever state it was
			// given before.
			if ("edit".equals(type)) {
				holder.tvEdit.setVisibility(View.VISIBLE);
			} else {
				holder.tvEdit.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvSize;
			private TextView tvPrice;
			private TextView tvAmount;
			private TextView tvMoney;
			private TextView tvProvider;
			
			private TextView tvEdit;
		}
		
	}
	
	/** 人工费 */
	private class PersonAdapter extends BaseAdapter {
		private ViewHolder holder = null;
		private LayoutInflater mInflater ;
		private ArrayList<CostDetail> list;
		
		private PersonAdapter(ArrayList<CostDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveCostActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CostDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				// Same recycling pattern as FittingAdapter, with no size or provider columns.
				convertView = mInflater.inflate(R.layout.listitem_repair_approve_cost_person, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_name);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_price);
				holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_amount);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_money);
				holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CostDetail cost = getItem(position);
			holder.tvName.setText(cost.getCailiao_name());
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(cost.getCailiao_price()));
			holder.tvAmount.setText(cost.getCailiao_count());
			holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(cost.getCailiao_total()));
			holder.tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edits go to personList through the "person" branch of updateDialog.
					updateDialog(position, cost.getCailiao_price(), cost.getCailiao_count(), "person");
				}
			});
			
			if ("edit".equals(type)) {
				holder.tvEdit.setVisibility(View.VISIBLE);
			} else {
				holder.tvEdit.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvPrice;
			private TextView tvAmount;
			private TextView tvMoney;
			
			private TextView tvEdit;
		}
		
	}
	
	/** 废料收入 */
	private class WastingAdapter extends BaseAdapter {
		private ViewHolder holder = null;
		private LayoutInflater mInflater ;
		private ArrayList<CostDetail> list;
		
		private WastingAdapter(ArrayList<CostDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveCostActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CostDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_repair_approve_cost_wasting, null);
				// The scrap row layout is searched with the same view ids as the labor rows.
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_name);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_price);
				holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_amount);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_money);
				holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_repair_approve_cost_person_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CostDetail cost = getItem(position);
			holder.tvName.setText(cost.getCailiao_name());
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(cost.getCailiao_price()));
			holder.tvAmount.setText(cost.getCailiao_count());
			holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(cost.getCailiao_total()));
			holder.tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edits go to wastingList through the "wasting" branch of updateDialog.
					updateDialog(position, cost.getCailiao_price(), cost.getCailiao_count(), "wasting");
				}
			});
			
			if ("edit".equals(type)) {
				holder.tvEdit.setVisibility(View.VISIBLE);
			} else {
				holder.tvEdit.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvPrice;
			private TextView tvAmount;
			private TextView tvMoney;
			
			private TextView tvEdit;
		}
		
	}
	
	/** 关闭键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for touches that no child view consumed, such as taps on empty areas, and hides the
		// soft keyboard of whichever view has focus.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
	/** 处理返回键逻辑 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the first back-key event is handled, so a held key does not repeat this. It repeats
		// the title-bar back logic: sum detailArray, return it with result code 1 and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			try {
				for (int i = 0; i < detailArray.length(); i++) {
					JSONObject jb = detailArray.getJSONObject(i);
					String detail_type =  jb.getString("detail_type");
					BigDecimal cailiao_total = new BigDecimal(jb.getString("cailiao_total"));
					totalPrice = totalPrice.add(cailiao_total);
					
					if ("1".equals(detail_type) || "3".equals(detail_type)) {
						cailiaoPrice = cailiaoPrice.add(cailiao_total);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent i = new Intent();
			i.putExtra("detailArray", String.valueOf(detailArray));
			i.putExtra("totalPrice", String.valueOf(totalPrice));
			i.putExtra("cailiaoPrice", String.valueOf(cailiaoPrice));
			RepairApproveCostActivity.this.setResult(1, i);
			finish(); 
			// Returning true keeps the default back handling from also finishing the activity
			// without the result.
			return true; 
		} 

        // All other keys, and repeated back events, get the default handling.
        return super.onKeyDown(keyCode, event);
    } 
}
