/*
 * Shows a searchable, alphabetically indexed list of people fetched from the server for the
 * logged-in user's organisation, lets the user tick any number of them, and returns the ticked ids
 * to the caller. Two lists are kept: tempPersonList holds every fetched person and is the source
 * of truth for ticks, while personList is the filtered, pinyin-sorted view the adapter draws.
 * Search text, row taps and the select-all box each update the maps in these lists and then
 * refresh the adapter. init must run before initData, because the response handler fills lists and
 * calls the adapter that init creates.
 */
package com.sydanix.mobilehrp.ui.director;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SectionIndexer;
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
import com.sydanix.mobilehrp.util.Hanzi2Pinyin;
import com.sydanix.mobilehrp.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectorSearchSchedulePersonActivity extends BaseActivity {

	private EditText etSearch;
	private IndexableListView mLv;
	private MyPersonAdapter adapter;
	private Hanzi2Pinyin hanzi2Pinyin;

	private Button btnCommit;
	private CheckBox cbAll;
	/**
	 * Records only the select-all box's last action; cbAll clicks flip it, and single-row taps
	 * never recompute it.
	 */
	private Boolean checkAll = false;
	
	/**
	 * Orders rows by the pinyin of each name with spaces removed, ignoring case, so Chinese names
	 * sort alphabetically by sound.
	 */
	private Comparator pinyinComp;
	
	/**
	 * The list the adapter is bound to; it is only changed in place with clear and addAll, so the
	 * adapter keeps seeing the same object.
	 */
	private ArrayList<Map<String, String>> personList;
	/**
	 * Every person from the server in arrival order; filtering reads from it and commit scans it.
	 */
	private ArrayList<Map<String, String>> tempPersonList;
	
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉Activity上面的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before super.onCreate and setContentView, because Android
		// requires window features to be set before content is added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_director_search_schedule_person);
		setLeftTitle("按人搜索");

		init();
		// initData needs the lists, dialog and adapter that init creates.
		initData();
	}

	private void init() {
		personList = new ArrayList<>();
		tempPersonList = new ArrayList<>();
		loadingDialog = new LoadingDialog(this);
		
		hanzi2Pinyin = new Hanzi2Pinyin();
		etSearch = (EditText) findViewById(R.id.et_director_search_schedule_person_search);
		mLv = (IndexableListView) findViewById(R.id.lv_director_search_schedule_person);
		btnCommit = (Button) findViewById(R.id.btn_director_search_schedule_person_commit);
		cbAll = (CheckBox) findViewById(R.id.cb_director_search_schedule_person_all);
		
		pinyinComp = new Comparator<Map<String,String>>() {
			@Override
			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
				String hanzi1 = String.valueOf(lhs.get("name")).replaceAll(" ", "");
				String hanzi2 = String.valueOf(rhs.get("name")).replaceAll(" ", "");
				String str1 = hanzi2Pinyin.getStringPinYin(hanzi1);
				String str2 = hanzi2Pinyin.getStringPinYin(hanzi2);
				return str1.compareToIgnoreCase(str2);
			}
		};

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// An empty query restores the full list. Otherwise names are matched by
				// case-insensitive substring on the raw name, not on pinyin: "an" matches "Anna"
				// and "Jan" but not a Chinese name whose pinyin merely contains "an".
				String str = String.valueOf(etSearch.getText());
				if (str.equals("")){
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, pinyinComp);
					adapter.notifyDataSetChanged();
				}else {
					ArrayList<Map<String, String>> tempList = new ArrayList<>();
					for (int i = 0; i < tempPersonList.size(); i++) {
						// Matches are copied into new maps, so a filtered personList holds copies
						// rather than the maps in tempPersonList; the tap handler therefore also
						// updates the original by id.
						Map<String, String> map = new HashMap<String, String>();
						String name = String.valueOf(tempPersonList.get(i).get("name"));
						String id = String.valueOf(tempPersonList.get(i).get("id"));
						String check = String.valueOf(tempPersonList.get(i).get("check"));
						if (name.toLowerCase().contains(str.toLowerCase())){
							map.put("name", name);
							map.put("id", id);
							map.put("check", check);
							tempList.add(map);
						}
					}
					personList.clear();
					personList.addAll(tempList);
					Collections.sort(personList, pinyinComp);
					adapter.notifyDataSetChanged();
				}
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A missing or unexpected check value parses as false, so a tap turns it on. The
				// tick is flipped on the shown row and then on the first full-list entry with the
				// same id; with no filter active both are the same map, so the second write
				// repeats the same value.
				Boolean isChecked = Boolean.valueOf(personList.get(position).get("check"));
				String str_id = String.valueOf(personList.get(position).get("id"));
				if (isChecked){
					personList.get(position).put("check", "false");
					for (int i = 0; i < tempPersonList.size(); i++) {
						String temp_id = String.valueOf(tempPersonList.get(i).get("id"));
						if (str_id.equals(temp_id)){
							tempPersonList.get(i).put("check", "false");
							break;
						}
					}
				}else {
					personList.get(position).put("check", "true");
					for (int i = 0; i < tempPersonList.size(); i++) {
						String temp_id = String.valueOf(tempPersonList.get(i).get("id"));
						if (str_id.equals(temp_id)){
							tempPersonList.get(i).put("check", "true");
							break;
						}
					}
				}

				adapter.notifyDataSetChanged();
			}
		});

		cbAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticks or clears every person, including those hidden by the current filter,
				// based on the flag rather than on the rows' current states.
				if (checkAll){
					for (int i = 0; i < personList.size(); i++) {
						personList.get(i).put("check", "false");
					}
					for (int i = 0; i < tempPersonList.size(); i++) {
						tempPersonList.get(i).put("check", "false");
					}
					checkAll = false;
				}else {
					for (int i = 0; i < personList.size(); i++) {
						personList.get(i).put("check", "true");
					}
					for (int i = 0; i < tempPersonList.size(); i++) {
						tempPersonList.get(i).put("check", "true");
					}
					checkAll = true;
				}
				adapter.notifyDataSetChanged();
			}
		});

		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> idList = new ArrayList<>();
				// The full list is scanned, so checked people hidden by the search text are
				// returned too.
				for (int i = 0; i < tempPersonList.size(); i++) {
					Boolean isChecked = Boolean.valueOf(tempPersonList.get(i).get("check"));
					String str_id = String.valueOf(tempPersonList.get(i).get("id"));
					if (isChecked){
						idList.add(str_id);
					}
				}
				// With nothing ticked the screen stays open with a prompt; otherwise the ids go
				// back under the extra "list" with result code 1.
				if (idList.size() == 0){
					ToastUtil.toast(DirectorSearchSchedulePersonActivity.this, "请选择人员");
				}else {
					Intent intent = new Intent();
					intent.putExtra("list", idList);
					setResult(1, intent);
					finish();
				}
			}
		});

		// The adapter wraps personList itself, so later in-place changes to that list appear after
		// notifyDataSetChanged.
		adapter = new MyPersonAdapter(personList);
		mLv.setAdapter(adapter);
		// Fast scrolling is turned on; the adapter supplies its sections through SectionIndexer.
		mLv.setFastScrollEnabled(true);
	}
	
	private void initData() {
		Map<String, Object> map = new HashMap<>();
		// The request posts only the logged-in user's organisation id; the listener below handles
		// the reply.
		map.put("orgId", LoginMessage.getOrgId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_SCHEDULE_PERSON_LIST, map, new getListResponseListener()));
	}

	private class getListResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		// The loading dialog is shown when the request starts and dismissed in onFinish, whether
		// it succeeded or failed.
		loadingDialog.show();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				
				// Each data item becomes a map with name, an id taken from doctorId, and check set
				// to false. Items are appended to tempPersonList before personList is rebuilt and
				// sorted; when success is false the server's msg is shown instead.
				if (success){
					JSONArray dataArray = response.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemObject = dataArray.getJSONObject(i);
						String  name = itemObject.getString("name");
						String  doctorId = itemObject.getString("doctorId");
						Map<String, String> map = new HashMap<>();
						map.put("name", name);
						map.put("id", doctorId);
						map.put("check", "false");
						tempPersonList.add(map);
					}
					personList.clear();
					personList.addAll(tempPersonList);
					Collections.sort(personList, pinyinComp);
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(DirectorSearchSchedulePersonActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts, server errors and any other failure each get their own retry prompt.
			if (error instanceof TimeoutError){
				Toast.makeText(DirectorSearchSchedulePersonActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			}else if (error instanceof ServerError){
				Toast.makeText(DirectorSearchSchedulePersonActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(DirectorSearchSchedulePersonActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Draws one checkbox row per person and supplies "#" plus A to Z as index sections for fast
	 * scrolling.
	 */
	private class MyPersonAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		/**
		 * Holds the holder of the row last bound; getView sets it before each use.
		 */
		private ViewHolder holder = null;

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public MyPersonAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(DirectorSearchSchedulePersonActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public int getPositionForSection(int section) {
			// Finds the first row for a section by searching that section and then each earlier
			// one, matching the first character of the name's pinyin. Section 0, "#", matches a
			// digit 0 to 9; any other section matches its letter in lowercase. For example, asking
			// for "D" (3) when no pinyin starts with "d" tries "c", "b", "a" and then digits, and
			// returns 0 if nothing matches.
			for (int i = section; i >= 0; i--) {

				for (int j = 0; j < getCount(); j++) {

					String str = String.valueOf(list.get(j).get("name").charAt(0));

					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (TextUtils.equals(
									String.valueOf(hanzi2Pinyin.getStringPinYin(
											String.valueOf(list.get(j).get("name"))).charAt(0)),
									String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (TextUtils.equals(
								String.valueOf(hanzi2Pinyin.getStringPinYin(
										String.valueOf(list.get(j).get("name"))).charAt(0)),
								String.valueOf(mSections.charAt(i)).toLowerCase())){
							return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Section labels are the single characters of mSections, so label i is the letter that
			// getPositionForSection looks up for section i.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}

			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and then recycled; the holder stored in the view's tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_director_search_schedule_person_search, null);
				holder.cbName = (CheckBox) convertView.findViewById(R.id.cb_item_director_search_schedule_person_search);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each bind sets both text and checked state from the map, so a recycled row never
			// keeps the previous person's tick.
			String str_name = String.valueOf(list.get(position).get("name"));
			Boolean isChecked = Boolean.valueOf(list.get(position).get("check"));
			holder.cbName.setText(str_name);
			holder.cbName.setChecked(isChecked);

			return convertView;
		}

		class ViewHolder {
			public CheckBox cbName;
		}

	}

}
