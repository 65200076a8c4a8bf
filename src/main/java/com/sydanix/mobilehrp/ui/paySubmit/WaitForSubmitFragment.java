/*
 * Shows a pull-to-refresh list of pay submission records loaded page by page from a server.
 * onViewCreated wires up the list, adapter and loading view, then calls onRefresh. onRefresh and
 * onLoadMore each post a JSON request built from paging fields and LoginMessage values. Each
 * request carries its own JsonResponseListener, whose flag says whether the rows it gets replace
 * the list or are added to it. The shared page field holds the offset of the last batch loaded:
 * onRefresh resets it, and only a successful load-more moves it forward.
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

public class WaitForSubmitFragment extends Fragment implements XListView.IXListViewListener {

	@SuppressWarnings("unused")
	private static final Log logger = LogFactory
			.getLog(DoneForSubmitFragment.class);

	private LayoutInflater mLayoutInflater;
	private Adapter mAdapter;

	private XListView mXListView;
	private LoadingView mLoadingView;
	private LoadingDialog mLoadingDialog;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * Row offset of the most recent batch. It is 0 after a refresh, 20 after the first successful
	 * load-more, 40 after the second, and so on.
	 */
	private Integer page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		return inflater.inflate(R.layout.xlistview_default, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.face_nothing)
				.showImageOnFail(R.mipmap.face_nothing).cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();
		mLoadingDialog = new LoadingDialog(getActivity());

		mXListView = (XListView) view.findViewById(android.R.id.list);
		mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);

		// While the adapter has no rows the LoadingView is shown in place of the list. That is why
		// onPreExecute shows the dialog only when rows already exist.
		mXListView.setEmptyView(mLoadingView);
		mXListView.setOnItemClickListener(new ChooseOrgListener());

		mAdapter = new Adapter(getActivity());
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);

		// Retrying after a failed load runs a full refresh from offset 0, not the load-more that
		// failed.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});

		// The first load runs as a refresh, so its response replaces the adapter's empty list.
		onRefresh();
	}

	private class ChooseOrgListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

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

		/**
		 * Creates the list on demand so onSuccess can always clear it and add to it.
		 */
		public List<PaySubmitList> getItems() {
			if (mItems == null)
				mItems = new ArrayList<PaySubmitList>();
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

		private class ViewHolder {
			private TextView typeName;
			private TextView titleName;
			private TextView department;
			private TextView number;
			private TextView money;
			private TextView status;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_pay_submit_org, parent, false);
				holder = new ViewHolder();
				holder.typeName = (TextView) convertView
						.findViewById(R.id.pay_type);
				holder.titleName = (TextView) convertView
						.findViewById(R.id.tv_pay_type);
				holder.department = (TextView) convertView
						.findViewById(R.id.tv_department);
				holder.number = (TextView) convertView
						.findViewById(R.id.tv_pay_number);
				holder.money = (TextView) convertView
						.findViewById(R.id.tv_pay_money);
				holder.status = (TextView) convertView
						.findViewById(R.id.tv_pay_status);
				// The holder and the bound item are stored under separate tag ids, so the same
				// view carries both.
				convertView.setTag(R.id.holder, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder);
			}
			PaySubmitList item = getItem(position);
			convertView.setTag(R.id.data, item);
			// The type and status columns always get fixed text. Only the amount, number,
			// department and summary come from the item.
			holder.typeName.setText("日常");
			holder.money.setText(item.getQuantity());
			holder.number.setText(item.getDJH());
			holder.department.setText(item.getBm_name());
			holder.titleName.setText(item.getSummary());
			holder.status.setText("待审核");
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again at offset 0, whatever has been loaded so far.
		page = 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("size", 20);
		// Here page is always 0, so the first 20 rows are requested.
		params.put("page", page);
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("djlx", 7);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, params,
				new JsonResponseListener(true)));

	}

	/**
	 * Formats the current time as year-month-day in the device's default time zone. The value is
	 * sent as authDate with every request.
	 */
	public String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String datestr = format.format(date);
		return datestr;
	}

	@Override
	public void onLoadMore() {
		// The request matches onRefresh, with the same size and filters, but asks for the next
		// page; the server's "page" is a row offset, so that is 20 rows on. Its result goes
		// through the same listener and is appended to the list.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("size", 20);
		// Asks for the batch after the current one without changing page; the field moves only in
		// onSuccess. With page at 20 this sends 40, and a failed call sends 40 again on retry.
		params.put("page", page + 20);
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("djlx", 7);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST, params,
				new JsonResponseListener(false)));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class JsonResponseListener extends BasicResponseListener<JSONObject> {

		private final boolean mRefresh;

		/**
		 * Only a Boolean TRUE cookie marks a refresh. onRefresh passes true and onLoadMore passes
		 * false, so anything else counts as a load-more.
		 */
		public JsonResponseListener(Object cookie) {
			super(cookie);
			mRefresh = Boolean.TRUE.equals(cookie);
		}

		@Override
		public void onPreExecute() {
			// When the list is empty the LoadingView already shows progress, so the dialog would
			// only duplicate it.
			if (mAdapter.getCount() > 0) {
				mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
				mLoadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			// Ends the pull-to-refresh and load-more indicators so the list can be pulled again.
			mXListView.stopAll();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				// A missing "success" or "msg" key throws. The catch below then sets the loading
				// view to state 2 and leaves the list as it was.
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					// 解析dada 数组
					JSONObject allDataObject = jsonObject;
					List<PaySubmitList> items = new ArrayList<PaySubmitList>();
					JSONArray itemsrArray = allDataObject.getJSONArray("data");
					for (int i = 0; i < itemsrArray.length(); i++) {
						PaySubmitList item = new PaySubmitList();
						JSONObject itemObject = itemsrArray.getJSONObject(i);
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
						

						// keep only statuses 0 to 17
						int j = Integer.valueOf(item.getStatus());
						if ((j >= 0) && (j < 18)) {
							items.add(item);
						}
					}
					
					// Invalidate first so the list drops its current views before the backing list
					// is cleared. A refresh replaces the rows; a load-more response appends to them
					// and advances the page.
					if (mRefresh) {
						mAdapter.notifyDataSetInvalidated();
						mAdapter.getItems().clear();
					} else {
						// The offset moves forward only once a load-more has returned
						// successfully. With page at 0, a successful load-more sets it to 20,
						// matching the offset that was requested.
						page += 20;
					}
					mAdapter.getItems().addAll(items);
					mAdapter.notifyDataSetChanged();

					// This runs for a refresh and for a load-more alike. Any batch that is empty
					// after filtering sets state 1, even when earlier rows are still shown.
					if (items.size() == 0) {
						mLoadingView.setLoadingState(1);
					}
				} else {
					// Once the fragment is detached getActivity() is null, so the server's message
					// is dropped and the list stays unchanged.
					if (getActivity() != null)
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure shows state 2 on the loading view, and tapping it calls
				// onRefresh.
				mLoadingView.setLoadingState(2);
			}
		}
	}

}
