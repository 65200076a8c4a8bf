/*
 * A form input that turns its text field into a pick list. Tapping the field opens a dialog,
 * fetches this form element's options from the server and lists them. Picking an option writes its
 * name and value into the two input fields. It can also show one related sibling input in the
 * container, after hiding the related inputs of all listed options. The dialog's list and loading
 * view are rebuilt on each tap and kept in fields that the network callback reads, and itemList is
 * shared by the adapter, the response handler and the item click handler.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEleItem;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleChoiceEditText extends SingleEditTextInput {

	private Gson gson = new Gson();
	private MyAdapter myAdapter;
	/**
	 * The same list instance is handed to the adapter, so the response handler refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<FormTplEleItem> itemList = new ArrayList<FormTplEleItem>();
	
	private Context mContext;
	private LinearLayout mContain;
	private ListView lvItems;
	private LoadingView mLoadingView;
	
	public SingleChoiceEditText(Context context) {
		super(context);
		mContext = context;
		myAdapter = new MyAdapter(mContext, itemList);
		// With focus disabled the field takes no typing, so its text only ever comes from a choice
		// made in the dialog.
		mInputEt.setFocusable(false);
		mInputEt.setFocusableInTouchMode(false);
		mInputEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog must be built first, because the response listener writes to lvItems
				// and mLoadingView, which chooseDialog assigns.
				chooseDialog();
				loadChooseItems();
			}
		});
		
	
	}
	
	/**
	 * Only this constructor stores the container that the item click and resetView walk to show or
	 * hide related inputs.
	 */
	public SingleChoiceEditText(Context context, LinearLayout contain) {
		super(context);
		mContain = contain;
		mContext = context;
		myAdapter = new MyAdapter(mContext, itemList);
		mInputEt.setFocusable(false);
		mInputEt.setFocusableInTouchMode(false);
		mInputEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				chooseDialog();
				loadChooseItems();
			}
		});
	
	}
	
	public SingleChoiceEditText(Context context, Boolean isEdit) {
		super(context, isEdit);
		
		mContext = context;
		myAdapter = new MyAdapter(mContext, itemList);
		mInputEt.setFocusable(false);
		mInputEt.setFocusableInTouchMode(false);
		mInputEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				chooseDialog();
				loadChooseItems();
			}
		});
		
	}
	
	 /**
	  * Maps each of the fixed display names below to a short code, and returns any other name
	  * unchanged. A null name throws NullPointerException, because a switch on a null String does.
	  */
	 public static String getCode(String name){
		 switch (name) {
			case "病假":
				name="bj";
				break;
			case "事假":
				name="sj";
				break;
			case "加班调休":
				name="tx";
				break;
			case "年假":
				name="nx";
				break;
			case "婚假":
				name="hunjia";
				break;
			case "丧假":
				name="sangjia";
				break;
			case "产假":
				name="changjia";
				break;
			case "陪产假":
				name="peichangjia";
				break;
			case "哺乳假":
				name="bulujia";
				break;
			case "工伤假":
				name="gongshangjia";
				break;
			case "其他(人事指定填写)":
				name="qt";
				break;
			case "产检假":
				name="changjianjia";
				break;
			}
		 return name;
	}
	
	/**
	 * Posts this element's opId and the login organisation id. The reply arrives later in
	 * LoadItemsResponseListener, and the loading view's retry click calls this again.
	 */
	private void loadChooseItems() {
		
		Map<String, Object> params = new HashMap<>();
		params.put("eleId", getFormTplEle().getOpId());
		params.put("orgId", LoginMessage.getOrgId());
		
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_FROM_TPL_ELE_ITEMS, params, new LoadItemsResponseListener());
		Netroid.addRequest(request);
	}

	private class LoadItemsResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			// loading
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			
			// A null adapter makes the ListView show its empty view, here the loading view, so the
			// failure state becomes visible.
			lvItems.setAdapter(null);
			// load failed
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					JSONArray array = response.getJSONArray("data");
					// An empty array shows the empty state but does not clear itemList.
					if (array.length() > 0) {
						itemList.clear();
						// Gson parses the array's JSON text into a typed list, and the TypeToken
						// keeps the element type FormTplEleItem.
						ArrayList<FormTplEleItem> list = gson
								.fromJson(
										String.valueOf(array),
										new TypeToken<ArrayList<FormTplEleItem>>() {
										}.getType());
						itemList.addAll(list);
						myAdapter.notifyDataSetChanged();
						lvItems.setAdapter(myAdapter);
					} else {
						lvItems.setAdapter(null);
						// empty
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// When success is false, the server's msg is shown as a toast and the fail
					// state is shown.
					String msg = response.getString("msg");
					ToastUtil.toast(mContext, msg);
					lvItems.setAdapter(null);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(mContext, "加载选项失败！");
				lvItems.setAdapter(null);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

	}
	
	private void chooseDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_single_choice_edittext, null);
		// The loading view is the list's empty view, so it covers the list while the adapter is
		// empty or null.
		mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			
			@Override
			public void onClick() {
				loadChooseItems();
			}
		});
		lvItems = (ListView) view.findViewById(R.id.lv_single_choice_items);
		lvItems.setEmptyView(mLoadingView);
		
		lvItems.setAdapter(myAdapter);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setView(view);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, if the picked item's relative id is "A", resetView first hides
				// every input tied to any listed option. The loop then makes visible and required
				// the first WriteInput child whose opId equals "A". If the relative id is empty,
				// the inputs are only hidden.
				String relativeetId = itemList.get(position).getRelativeElementId();
				String mname = itemList.get(position).getName();
				String mvalue = itemList.get(position).getValue();
				
				resetView();
				if (!StringUtils.isNull(relativeetId)) {
					for (int i = 0; i < mContain.getChildCount(); i++) {
						
						View child = mContain.getChildAt(i);
						// Children without an input tag, or whose input is not a WriteInput, are
						// skipped.
						FormInput formInput = (FormInput) child.getTag(R.id.input);
						if (formInput != null && formInput instanceof WriteInput) {
							if (relativeetId.equals(formInput.getFormTplEle().getOpId())) {
								formInput.getFormTplEle().setShow(true);
								formInput.getFormTplEle().setRequired(true);
								child.setVisibility(View.VISIBLE);
								((WriteInput)formInput).showMust();
								break;
							}
						}
					}
				}
				
				mInputEt.setText(mname);
				mInputValueEt.setText(mvalue);
				dialog.dismiss();
			}
			
		});
		dialog.show();
		
	}
	
	/**
	 * Hides every container input tied to a listed option's relative element id, and marks it not
	 * shown and not required. The loop stops at the first match per option, so only one input per
	 * id is changed.
	 */
	private void resetView() {
		
		for (FormTplEleItem item : itemList) {
			String id = item.getRelativeElementId();
			if (!StringUtils.isNull(id)) {
				for (int i = 0; i < mContain.getChildCount(); i++) {
					View child = mContain.getChildAt(i);
					FormInput formInput = (FormInput) child.getTag(R.id.input);
					if (formInput != null && formInput instanceof WriteInput) {
						if (id.equals(formInput.getFormTplEle().getOpId())) {
							formInput.getFormTplEle().setShow(false);
							formInput.getFormTplEle().setRequired(false);
							child.setVisibility(View.GONE);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies the text of the given TextView into the input field and closes the given dialog.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private  AlertDialog dialog;
		private  TextView tv;
		
		private MyOnClickListener(AlertDialog dialog, TextView tv) {
			super();
			this.dialog = dialog;
			this.tv = tv;
		}


		@Override
		public void onClick(View v) {
			mInputEt.setText(String.valueOf(tv.getText()));
			dialog.dismiss();
		}
		
	}
	
	private class MyAdapter extends BaseAdapter {

		private List<FormTplEleItem> items;
		private LayoutInflater mLayoutInflater;
		
		public MyAdapter(Context context, List<FormTplEleItem> list) {
			mLayoutInflater = LayoutInflater.from(context);
			items = list;
		}
		
		public List<FormTplEleItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FormTplEleItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the row id, because items have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row view is reused, and only its name text is reset.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_single_choice_edittext, parent, false);
			}
			
			TextView tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			// String.valueOf turns a null name into the text "null" rather than failing.
			tvName.setText(String.valueOf(getItem(position).getName()));
			
			return convertView;
		}
		
	}
}
