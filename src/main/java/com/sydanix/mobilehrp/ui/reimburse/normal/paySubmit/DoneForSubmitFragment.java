/*
 * Lists payment submissions with djlx set to 7 for the logged-in user, keeping only rows whose
 * status is below 0 (shown as not passed) or 18 and above (shown as passed). onViewCreated wires
 * the XListView, its empty LoadingView and this fragment as the pull listener, then calls
 * onRefresh. onRefresh and onLoadMore post the same parameters to the pay-submit list endpoint and
 * differ only in the offset and in the flag handed to JsonResponseListener. The listener filters
 * the parsed rows, then either replaces or extends the adapter's list, and it advances the page
 * counter that onLoadMore reads.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.sydanix.mobilehrp.bean.paySubmit.PaySubmitList;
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
 * Shows payment submissions that have reached a final status; pull-to-refresh reloads the list and
 * load-more appends the next page.
 */
public class DoneForSubmitFragment extends Fragment implements XListView.IXListViewListener {
	private static final Log logger = LogFactory.getLog(DoneForSubmitFragment.class);

	/**
	 * Blocking dialog used only while a request runs over a list that already has rows; when the
	 * list is empty, the LoadingView shows the progress instead.
	 */
	private LoadingDialog mLoadingDialog;
	private LoadingView mLoadingView;
	private XListView mXListView;
	private Adapter mAdapter;
	private LayoutInflater mLayoutInflater;
	/**
	 * Built in onViewCreated: a fallback image for empty or failed URIs, disk caching, and corners
	 * rounded with radius 10.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Last page loaded; reset to 0 on refresh and advanced after each successful load-more. The
	 * server's "page" parameter is a row offset, so page n is sent as n * 20.
	 */
	private Integer page = 0;

	@Override
	public View onCreateView(LayoutInflater mLayoutInflater ,ViewGroup container , Bundle savedInstanceState){
		this.mLayoutInflater = mLayoutInflater;
		// Inflated with attachToRoot false so that the fragment manager attaches the view itself.
		return mLayoutInflater.inflate(R.layout.xlistview_default, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.face_nothing)
				.showImageOnFail(R.mipmap.face_nothing).cacheOnDisc().displayer(new RoundedBitmapDisplayer(10)).build();

		mLoadingDialog = new LoadingDialog(getActivity());

		// The layout must provide android.R.id.list and android.R.id.empty; the list shows the
		// empty view while the adapter has no rows, so the first load's progress appears there.
		mXListView = (XListView) view.findViewById(android.R.id.list);
		mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
		mXListView.setEmptyView(mLoadingView);
		mXListView.setOnItemClickListener(new ChooseOrgListener());
		mAdapter = new Adapter(getActivity());
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);

		// A tap on the failure state retries by reloading from the first page.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});

		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting before the map is built means a refresh always asks for offset 0; the counter
		// then stays 0 until a load-more succeeds.
		page = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("size",20);
		map.put("page",page);
		map.put("userGuid", LoginMessage.getUserGuid());
		map.put("djlx", 7);
		map.put("hrpId",LoginMessage.getUserId());
		map.put("hrpPwd",LoginMessage.getUserPwd());
		map.put("hrpUnitId",LoginMessage.getUserUnitId());
		map.put("authDate",getDate());
		map.put("orgNo",LoginMessage.getOrgNo());
		// The flag true makes the listener clear the adapter's rows before adding the new ones.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST,map,new JsonResponseListener(true)));
	}

	public String getDate(){
		// A new formatter on each call, giving a four-digit year and two-digit month and day in
		// the device's default time zone; the result is sent as authDate.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}

	/**
	 * Sends the same parameters as onRefresh but asks for the next page, and the listener appends
	 * the result to the list.
	 */
	@Override
	public void onLoadMore() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("size",20);
		// page counts the pages already loaded beyond the first, so the offset is one page ahead:
		// after a refresh page is 0 and this sends 20; once that succeeds page becomes 1 and the
		// next call sends 40. Because page only advances on success, a failed load-more repeats
		// the same offset.
		map.put("page",(page + 1) * 20);
		map.put("userGuid", LoginMessage.getUserGuid());
		map.put("djlx", 7);
		map.put("hrpId",LoginMessage.getUserId());
		map.put("hrpPwd",LoginMessage.getUserPwd());
		map.put("hrpUnitId",LoginMessage.getUserUnitId());
		map.put("authDate",getDate());
		map.put("orgNo",LoginMessage.getOrgNo());
		// The flag false makes the listener append and advance page.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST,map,new JsonResponseListener(false)));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Holds the rows the response listener mutates in place through getItems; the adapter keeps
	 * the list object it was given rather than copying it.
	 */
	private class Adapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<PaySubmitList> mItems;

		public Adapter(Context context) {
			this(context, new ArrayList<PaySubmitList>());
		}

		public Adapter(Context context, List<PaySubmitList> data) {
			mLayoutInflater = LayoutInflater.from(context);
			mItems = data;
		}

		/**
		 * Recreates an empty list if the field is null, so callers can clear and addAll without a
		 * null check.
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

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_pay_submit_org, parent, false);
				holder = new ViewHolder();
				holder.typeName = (TextView) view.findViewById(R.id.pay_type);
				holder.titleName = (TextView) view.findViewById(R.id.tv_pay_type);
				holder.department = (TextView) view.findViewById(R.id.tv_department);
				holder.number = (TextView) view.findViewById(R.id.tv_pay_number);
				holder.money = (TextView) view.findViewById(R.id.tv_pay_money);
				holder.status = (TextView) view.findViewById(R.id.tv_pay_status);
				// The holder is stored under a keyed tag so that a second key, R.id.data, can
				// carry the row object on the same view.
				view.setTag(R.id.holder, holder);
			} else{
				holder = (ViewHolder) view.getTag(R.id.holder);
			}

			PaySubmitList org = getItem(position);
			// Set on every bind so that a recycled view always carries the row it currently shows.
			view.setTag(R.id.data, org);

			holder.typeName.setText("日常");
			holder.money.setText(org.getQuantity());
			holder.number.setText(org.getDJH());
			holder.department.setText(org.getBm_name());
			holder.titleName.setText(org.getSummary());

			// Only statuses below 0 or at 18 and above reach the adapter, because onSuccess drops
			// the rest. For example, 20 shows the passed text and -1 shows the not-passed text.
			int status = Integer.valueOf(org.getStatus());
			if (status >= 18){
				holder.status.setText("已通过");
			}else if (status < 0){
				holder.status.setText("不通过");
			}

			return view;
		}

		private class ViewHolder {
			private TextView typeName,titleName,department,number,money,status;
		}

	}

	/**
	 * 
	 * Description: json响应处理类
	 * 
	 */
	private class JsonResponseListener extends BasicResponseListener<JSONObject> {
		private final boolean mRefresh;

		public JsonResponseListener(Object flag) {
			super(flag);
			// Boolean.TRUE.equals is true only for a Boolean true flag; null or any other object
			// makes the response append.
			this.mRefresh = Boolean.TRUE.equals(flag);
		}

		@Override
		public void onPreExecute() {
			// With rows on screen the empty view is hidden, so a dialog shows the progress; on an
			// empty list the LoadingView already does.
			if (mAdapter.getCount() > 0) {
				mLoadingDialog.setLoadingText(getString(R.string.loading_processing));
				mLoadingDialog.show();
			}
		}

		@Override
		public void onFinish() {
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			// stopAll ends both the header refresh and footer load-more indicators, whichever
			// gesture started the request.
			mXListView.stopAll();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing key or a wrongly typed value throws, and the catch below turns that
				// into the failure state, so one bad row discards the whole page.
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if(success){

					List<PaySubmitList> pass = new ArrayList<PaySubmitList>();
					JSONArray array = response.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						PaySubmitList org = new PaySubmitList();
						JSONObject object = array.getJSONObject(i);
						org.setDJH(object.getString("djh"));
						org.setQuantity(object.getString("quantity"));
						org.setStatus(object.getInt("status"));
						org.setSummary(object.getString("summary"));
						org.setTheDate(object.getString("thedate"));
						org.setBm_name(object.getString("bm_name"));
						org.setBmname(object.getString("bmname"));
						org.setId(object.getString("id"));
						org.setNewtime(object.getString("newtime"));
						org.setRs_name(object.getString("rs_name"));
						org.setSkdw(object.getString("skdw"));
						org.setTheyear(object.getString("theyear"));

						// keep only finished items: rejected (< 0) or passed (>= 18)
						int status = Integer.valueOf(org.getStatus());
						if ((status < 0 || status>=18)){
							pass.add(org);
						}
					}
					// On refresh the adapter's own list object is cleared and refilled in place; on
					// load-more the new rows are appended and the page advances.
					if (mRefresh) {
						// The invalidation is signalled before the clear, and the change signal
						// follows the refill below, so the list redraws from the new contents.
						mAdapter.notifyDataSetInvalidated();
						mAdapter.getItems().clear();
					} else {
						page++;
					}
					mAdapter.getItems().addAll(pass);
					mAdapter.notifyDataSetChanged();
					// Checks only the rows this response kept, so a page where every row had an
					// intermediate status also sets the empty state.
					if (pass.size() == 0){
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}else{
					// The server reported failure: its msg is shown and the LoadingView switches
					// to the failure state with its retry click.
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parsing errors land here and show the same failure state as a server-reported
				// failure.
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

	/**
	 * 
	 * Description: 选择机构监听器
	 * 
	 */
	private class ChooseOrgListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	}

}
