/*
 * Shows one tab of expense claims fetched by POST from the pay-submit list endpoint, keeping only
 * items whose numeric status is below 0 or at least 18. onRefresh and onLoadMore build the same
 * parameter map apart from the page offset and hand the request to Netroid. The
 * JsonResponseListener carries the requested offset back, so onSuccess knows whether to replace or
 * append the adapter's rows, and then stores that offset in page. The adapter binds each
 * PaySubmitList to a recycled row, and the empty view serves as loading, empty and retry display.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.data.PaySubmitList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab listing finished claims of type djlx 7. Pulling to refresh reloads the first page and pulling
 * to load more appends the next one.
 */
public class DoneForSubmitFragment extends Fragment implements XListView.IXListViewListener {
	private static final Log logger = LogFactory.getLog(DoneForSubmitFragment.class);
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private XListView mXListView;
	private Adapter mAdapter;
	private LoadingView mLoadingView;
	private LoadingDialog mLoadingDialog;
	private LayoutInflater mLayoutInflater;

	/**
	 * Row offset of the last page shown (the server's "page" is a row offset). A refresh asks for
	 * offset 0 and loading more asks for the 20 rows after this offset.
	 */
	private Integer page = 0;

	{
		// Instance initializer: the shared ImageLoader is fetched when the fragment is
		// constructed, before any view exists.
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		return inflater.inflate(R.layout.xlistview_default, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Rounded-corner image options with a placeholder for empty or failed image loads.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.face_nothing)
				.showImageOnFail(R.mipmap.face_nothing).cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		mLoadingDialog = new LoadingDialog(getActivity());
		mXListView = (XListView) view.findViewById(android.R.id.list);
		mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
		// With LoadingView as the empty view it shows whenever the adapter has no rows, which is
		// why onPreExecute skips the dialog on a first load.
		mXListView.setEmptyView(mLoadingView);
		mXListView.setOnItemClickListener(new ChooseOrgListener());
		mAdapter = new Adapter(getActivity());
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);
		
		// Tapping the load-fail state retries from the first page.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		// The first load starts as soon as the view exists; the list is empty meanwhile, so the
		// empty view is what the user sees.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("size", 20);
		// Offset 0, paired with a listener whose mPage keeps its default 0, so onSuccess clears
		// the list before adding.
		params.put("page", 0);
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("djlx", 7);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		// authDate is computed afresh by getDate for every request.
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, params,
				new JsonResponseListener(true));
		Netroid.addRequest(request);
	}

	public String getDate() {
		// Formats the current time in the device's default time zone as four-digit year, two-digit
		// month and two-digit day joined by hyphens; a new formatter per call avoids sharing
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = simpleDateFormat.format(curDate);
		return date;
	}

	/**
	 * Same parameters as onRefresh except the page, which is the offset of the next 20 rows, so the
	 * response extends the list.
	 */
	@Override
	public void onLoadMore() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("size", 20);
		// page changes only in onSuccess, so a failed load-more leaves it alone and the next
		// attempt asks for the same offset. For example, from page 20 the request asks for 40, and
		// only after that succeeds will the next one ask for 60.
		params.put("page", page + 20);
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("djlx", 7);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonResponseListener listener = new JsonResponseListener(true);
		// The listener carries the requested offset so onSuccess treats the response as an append
		// and records that offset.
		listener.mPage = page + 20;
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, params,
				listener);
		Netroid.addRequest(request);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class JsonResponseListener extends
			BasicResponseListener<JSONObject> {
		
		/**
		 * Offset this request asked for; 0 means a refresh, because onRefresh never sets it.
		 */
		private int mPage;

		public JsonResponseListener(Object cookie) {
			super(cookie);
		}

		@Override
		public void onPreExecute() {
			// The dialog shows only when rows are already on screen; with an empty list the
			// LoadingView empty view acts as the indicator.
			if (mAdapter.getCount() > 0) {
				mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
				mLoadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// Ends both the pull-to-refresh and the load-more animations whether the request
			// succeeded or not.
			mXListView.stopAll();
		}

		@Override
		public void onSuccess(final JSONObject jsonObject) {
			try {
				// getBoolean and getString throw if success or msg is missing, which sends control
				// to the catch block and state 2.
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allDataObject = jsonObject;
					List<PaySubmitList> items = new ArrayList<PaySubmitList>();
					JSONArray itemsrArray = allDataObject.getJSONArray("data");
					for (int i = 0; i < itemsrArray.length(); i++) {
						PaySubmitList item = new PaySubmitList();
						JSONObject itemObject = itemsrArray.getJSONObject(i);
						// Every field is read with getString, which throws on a missing key, so
						// one malformed item fails the whole page; so does a status that is not an
						// integer, through Integer.valueOf.
						item.setDJH(itemObject.getString("djh"));
						item.setQuantity(itemObject.getString("quantity"));
						item.setStatus(itemObject.getString("status"));
						item.setSummary(itemObject.getString("summary"));
						item.setTheDate(itemObject.getString("thedate"));
						item.setBm_name(itemObject.getString("bm_name"));
						item.setBmname(itemObject.getString("bmname"));
						item.setId(itemObject.getString("id"));
						item.setNewtime(itemObject.getString("newtime"));
						item.setRs_name(itemObject.getString("rs_name"));
						item.setSkdw(itemObject.getString("skdw"));
						item.setTheyear(itemObject.getString("theyear"));
						// Keep only finished items: rejected (< 0) or approved (>= 18)
						int j = Integer.valueOf(item.getStatus());
						if(j<0||j>=18){
							items.add(item);
						}
					}
					// A refresh clears and refills the list; loading more appends to it.
					mAdapter.notifyDataSetInvalidated();
					if (mPage == 0) {
						mAdapter.getItems().clear();
					}
					mAdapter.getItems().addAll(items);
					mAdapter.notifyDataSetChanged();
					// Recorded only after success, so the next onLoadMore asks for mPage + 20.
					// Filtering drops the other statuses, so a page can add fewer than 20 rows
					// while the offset still advances by 20.
					page = mPage;
					// State 1 is set whenever this response kept no items, including an append
					// that brought nothing new.
					if (items.size() == 0) {
						mLoadingView.setLoadingState(1);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					// When the server reports failure, its msg is shown and the empty view goes to
					// state 2, the same state used when parsing throws below.
					mLoadingView.setLoadingState(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLoadingView.setLoadingState(2);
			}
		}
	}

	/**
	 * Backs the list with a mutable List that onSuccess edits directly through getItems before
	 * calling notifyDataSetChanged.
	 */
	private class Adapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<PaySubmitList> mItems;

		public Adapter(Context context) {
			this(context, new ArrayList<PaySubmitList>());
		}

		public Adapter(Context context, List<PaySubmitList> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = items;
		}

		public List<PaySubmitList> getItems() {
			// Replaces a null list, which can only happen if null was passed to the two-argument
			// constructor; getCount and getItem read mItems without this check.
			if (mItems == null) {
				mItems = new ArrayList<PaySubmitList>();
			}
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public PaySubmitList getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			// View holder pattern: a fresh row has its TextViews looked up once and stored under
			// the R.id.holder tag, and a recycled row reuses them.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_pay_submit_org, viewGroup, false);
				viewHolder = new ViewHolder();
				viewHolder.typeName = (TextView) view.findViewById(R.id.pay_type);
				viewHolder.titleName = (TextView) view.findViewById(R.id.tv_pay_type);
				viewHolder.department = (TextView) view.findViewById(R.id.tv_department);
				viewHolder.number = (TextView) view.findViewById(R.id.tv_pay_number);
				viewHolder.money = (TextView) view.findViewById(R.id.tv_pay_money);
				viewHolder.status = (TextView) view.findViewById(R.id.tv_pay_status);
				view.setTag(R.id.holder, viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag(R.id.holder);
			}
			final PaySubmitList item = getItem(position);
			// The bound item is also tagged on the row under R.id.data, next to the holder.
			view.setTag(R.id.data, item);
			// Every row gets the same fixed type label.
			viewHolder.typeName.setText("日常");
			viewHolder.money.setText(item.getQuantity());
			viewHolder.number.setText(item.getDJH());
			viewHolder.department.setText(item.getBm_name());
			viewHolder.titleName.setText(item.getSummary());
			// onSuccess keeps only statuses below 0 or at least 18, so one of these two texts
			// applies to each row.
			int j = Integer.valueOf(item.getStatus());
			if(j >= 18){
				viewHolder.status.setText("已通过");
			} else
			if(j < 0){
				viewHolder.status.setText("不通过");
			} 
			return view;
		}

		private class ViewHolder {
			private TextView typeName, titleName,department,number,money,status;
		}
	}

	private class ChooseOrgListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

}
