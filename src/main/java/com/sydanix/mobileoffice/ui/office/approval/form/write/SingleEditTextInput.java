/*
 * Renders one single-line text field of an approval form, validates it, and for one specific title
 * and organisation offers a server-backed place search. onCreateView inflates an editable or
 * read-only layout, onCreatedView binds the widgets, and initView wires the adapter and, when the
 * search applies, a debounced text watcher. Typing schedules loadPlaces, whose response refills
 * placeList (the list shared with PlacesAdapter) and then forces the drop-down to re-filter.
 * Picking a suggestion writes the place into this field and copies the contact name and phone into
 * sibling inputs found in mContain.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.util.TelecomUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单行编辑框
 */
public class SingleEditTextInput extends WriteInput {

  protected TextView mTitleTv;

  /**
   * Holds the visible text. getValue, setValue and validation all use this field, and the place
   * search attaches to it.
   */
  protected AutoCompleteTextView mInputEt;
  
  /**
   * A separate text field, used only through getRealValue and setRealValue, so it can hold a value
   * different from the displayed text.
   */
  protected EditText mInputValueEt;

  protected ImageView mIconIv;

  protected TextView tvMust;

  private LayoutInflater mLayoutInflater;
  
  /**
   * Only the onCreateView overloads set this. showMust, onValidate and initView unbox it, so one
   * of those overloads must run before them.
   */
  private Boolean isEdit;

  public SingleEditTextInput(Context context) {
    super(context);
  }
  
  public SingleEditTextInput(Context context, Boolean isEdit) {
    super(context, isEdit);
  }
  
  public SingleEditTextInput(Context context, LinearLayout contain) {
    super(context);
    mContain = contain;
  }

  @Override
  public void setValue(String value) {
      mInputEt.setText(value);
  }
  
  public String getRealValue() {
	 return String.valueOf(mInputValueEt.getText());
  }
  
  public void setRealValue(String value) {
		mInputValueEt.setText(value);
	  }

  @Override
  public String getValue() {
    return String.valueOf(mInputEt.getText());
  }

  @Override
  public View onCreateView() {
	// The no-argument overload always treats the field as editable and inflates the editable
	// layout.
	isEdit = true;
    mLayoutInflater = LayoutInflater.from(getContext());
    return mLayoutInflater.inflate(R.layout.form_input_single_edit_text, null, false);
  }
  
  /**
   * Chooses the editable or read-only layout. Both must contain the ids that onCreatedView looks
   * up.
   */
  public View onCreateView(Boolean edit) {
	
	isEdit = edit;
	mLayoutInflater = LayoutInflater.from(getContext());
	if (edit) {
		return mLayoutInflater.inflate(R.layout.form_input_single_edit_text, null, false);
	} else {
		return mLayoutInflater.inflate(R.layout.form_input_single_edit_text_read, null, false);
	}
  }

  @Override
  public void onCreatedView(View view) {
    mTitleTv = (TextView) view.findViewById(R.id.title_tv);
    tvMust=(TextView) view.findViewById(R.id.tv_must);
    mInputEt = (AutoCompleteTextView) view.findViewById(R.id.input_et);
    mInputEt.setSingleLine(true);
    mInputValueEt = (EditText) view.findViewById(R.id.input_value_et);
    mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
  }
  
  public void onCreatedView(View view, Boolean edit) {
    mTitleTv = (TextView) view.findViewById(R.id.title_tv);
    tvMust=(TextView) view.findViewById(R.id.tv_must);
    mInputEt = (AutoCompleteTextView) view.findViewById(R.id.input_et);
	mInputEt.setSingleLine(true);
	mInputValueEt = (EditText) view.findViewById(R.id.input_value_et);
	mIconIv = (ImageView) view.findViewById(R.id.icon_iv);
	// In read-only mode the field is disabled rather than replaced, so getValue still returns its
	// text.
	if (!edit) {
		mInputEt.setEnabled(false);
	}
  }

  /**
   * Sets the invalid message before every false return so callers can show it. For example, a
   * required field left blank fails with the empty-field warning, while an optional blank phone
   * field passes because the format check skips empty text.
   */
  @Override
  public boolean onValidate(FormTplEle ele) {
    if (ele.isRequired()) {
      if(isEdit) {
        tvMust.setVisibility(View.VISIBLE);
      }
      if (TextUtils.isEmpty(mInputEt.getText().toString())) {
        setInvalidMsg(getContext().getString(R.string.warn_empty_field, ele.getTitle()));
        return false;
      }
    }

    if (ele.getType() == 14) {
      // 电话号码类型，验证格式是否正确
      if (!TextUtils.isEmpty(mInputEt.getText().toString()) && !TelecomUtil.isValidChinaCellPhoneNumer(mInputEt.getText().toString())) {
        setInvalidMsg(getContext().getString(R.string.warn_invalid_input_phone));
        return false;
      }
    }

    return true;
  }
  @Override
  public void showMust() {
	if(isEdit) {
      tvMust.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View getInvalidShakeView() {
    return mInputEt;
  }

  /**
   * Only toggles clickability; the field's enabled state is left unchanged.
   */
  @Override
  public void setEdiatble(boolean editable) {
    mInputEt.setClickable(editable);
  }

  @Override
  public void initView(FormTplEle ele) {
    // Must come first, because it creates placeList and placesAdapter, which the listeners below
    // and getPlacesResponseListener use.
    initPlaceWindow();
    Integer iconId = FormInputBuilder.getLabelIcon(ele.getLabelIcon());
    mIconIv.setImageResource(iconId);
    mTitleTv.setText(ele.getTitle());
    if (ele.isRequired() && isEdit) {
      tvMust.setVisibility(View.VISIBLE);
    }
    // The search is wired only when the title contains the given text and the logged-in
    // organisation number equals "11". Otherwise the field keeps an adapter whose list stays
    // empty.
    if (ele.getTitle().contains("单位名称") && "11".equals(LoginMessage.getOrgNo())) {
      mInputEt.addTextChangedListener(new TextWatcher() {
        // Runs on the main looper, so loadPlaces reads the field and queues the request on the UI
        // thread. Message code 1 is the only one used.
        private Handler searchHandler = new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message msg) {
            loadPlaces(String.valueOf(mInputEt.getText()));
          }
        };
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
          // 输入间隔较短时取消上一次的查询，延迟后再查询
          long now = (new Date()).getTime();
          // The tag holds the time of the previous keystroke, and a pending search is dropped when
          // keys come less than 700 ms apart. For example, keys at 0 ms and 300 ms cancel the
          // first search and run one at 900 ms, while a gap of 800 ms lets the first search run at
          // 600 ms before the second is queued.
          if (mInputEt.getTag() != null && now - (Long) mInputEt.getTag() < 700) {
            searchHandler.removeMessages(1);
          }
          searchHandler.sendEmptyMessageDelayed(1, 600);
          mInputEt.setTag(now);
        }
      });
      
      mInputEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // position indexes the adapter's filtered list, not placeList, so the map must come from
          // placesAdapter.
          Map<String, String> place = (Map<String, String>) placesAdapter.getItem(position);
          String value = String.valueOf(place.get("place"));
          String name = String.valueOf(place.get("name"));
          // Uses the mobile number unless it is the empty string, in which case it uses the
          // landline. The map always has both keys because onSuccess fills all four.
          String phone = "".equals(String.valueOf(place.get("mobilePhone"))) ? String.valueOf(place.get("telePhone")) : String.valueOf(place.get("mobilePhone"));
          mInputEt.setText(value);
          // Each sibling is found through the FormInput stored under the R.id.input tag of its
          // root view in mContain. Children without that tag, or whose input is not a WriteInput,
          // are skipped.
          for (int i = 0; i < mContain.getChildCount(); i++) {
            FormInput currentInput;
            View formEleRootView = mContain.getChildAt(i);
            currentInput = (FormInput) formEleRootView.getTag(R.id.input);
            if (currentInput != null && currentInput instanceof WriteInput) {
              // The two checks are independent. A title containing the second text also contains
              // the first, so that input first receives the name and then has it overwritten by
              // the phone.
              if (currentInput.getFormTplEle().getTitle().contains("联系人")) {
                currentInput.setValue(name);
              } 
            }
            if (currentInput != null && currentInput instanceof WriteInput) {
              if (currentInput.getFormTplEle().getTitle().contains("联系人号码")) {
                currentInput.setValue(phone);
              } 
            }
          }
        }
      });
      
    }
  }
  
  /**
   * Returns without a request when StringUtils.isNull accepts the text. Otherwise it posts the
   * text under "place" and leaves the reply to getPlacesResponseListener.
   */
  private void loadPlaces(String place) {
    
    if (StringUtils.isNull(place)) {
      return;
    }
    Map<String, Object> body = new HashMap<>();
    body.put("place", place);
    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_OA_TRAVEL_PLACES, body, new getPlacesResponseListener()));
  }
  
  /**
   * Handles the place-search reply. A reply whose success flag is false leaves the list and
   * drop-down as they were, and JSON errors are caught and printed.
   */
  private class getPlacesResponseListener extends BasicResponseListener<JSONObject> {
    
    @Override
    public void onSuccess(JSONObject response) {
      try {
        if (response.getBoolean("success")) {
          // placeList is the same list object the adapter holds as mOriginalValues, so clearing
          // and refilling it here replaces the data the filter searches.
          placeList.clear();
          JSONArray array = response.getJSONArray("data");
          // Each element needs all four string fields. A missing one throws JSONException, which
          // ends the loop with only the earlier elements added.
          for (int i=0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String place = object.getString("place");
            String name = object.getString("name");
            String mobilePhone = object.getString("mobilePhone");
            String telePhone = object.getString("telePhone");
            Map<String, String> mapPlace = new HashMap<>();
            mapPlace.put("place", place);
            mapPlace.put("name", name);
            mapPlace.put("mobilePhone", mobilePhone);
            mapPlace.put("telePhone", telePhone);
            placeList.add(mapPlace);
          }
          placesAdapter.notifyDataSetChanged();

          // 通过反射触发AutoCompleteTextView重新过滤并显示下拉列表
          Class<?> cls_AutoCompleteTextView;
          try {
        	 // The two private methods are looked up once and cached in fields for later replies.
        	 // Any failure in lookup or invocation is caught and printed.
        	 if (doAfterTextChanged == null) {
        		 cls_AutoCompleteTextView = Class.forName("android.widget.AutoCompleteTextView");
        		 doBeforeTextChanged = cls_AutoCompleteTextView.getDeclaredMethod("doBeforeTextChanged");
        		 doBeforeTextChanged.setAccessible(true);
        		 doAfterTextChanged = cls_AutoCompleteTextView.getDeclaredMethod("doAfterTextChanged");
                 doAfterTextChanged.setAccessible(true);
        	 }
        	 mInputEt.showDropDown();
        	 // Calling these hooks in this order makes the field re-run its filter on the current
        	 // text, so the new data reaches publishResults and the drop-down.
        	 doBeforeTextChanged.invoke(mInputEt);
             doAfterTextChanged.invoke(mInputEt);
      
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    
    }

  }
  
  /**
   * Caps how many rows the drop-down is sized for. The filter itself keeps every match, because
   * the adapter is built with maxMatch -1.
   */
  private int MAX_ONCE_MATCHED_ITEM = 5;
  
  private int simpleItemHeight;

  private ArrayList<Map<String, String>> placeList;
  /**
   * curCount is the clamped size of the latest filter result and prevCount is the last size
   * applied, so the height is reset only when it changes.
   */
  private int curCount;
  private int prevCount;
  private LinearLayout mContain;
  private Method doAfterTextChanged, doBeforeTextChanged;
  private PlacesAdapter placesAdapter;
  
  /**
   * placeList is passed by reference and becomes the adapter's source list, so later edits to
   * placeList change what the filter searches.
   */
  private void initPlaceWindow() {
    placeList = new ArrayList<>();
    placesAdapter = new PlacesAdapter(getContext(), placeList);
    placesAdapter.setDefaultMode(PlacesAdapter.MODE_CONTAINS);
    simpleItemHeight = PlacesAdapter.getSimpleItemHeight();
    // The listener must be set before the filter is first created, because getFilter hands it to
    // ArrayFilter only once. Setting it before setAdapter keeps that order.
    placesAdapter.setOnFilterResultsListener(new PlacesAdapter.OnFilterResultsListener() {
		
		@Override
		public void onFilterResultsListener(int resCount) {
			curCount = resCount;
			if (curCount > MAX_ONCE_MATCHED_ITEM) {
				curCount = MAX_ONCE_MATCHED_ITEM;
			}
			if (curCount != prevCount) {
				prevCount = curCount;
				// Height is the row count times the measured item height. For example, 8 matches
				// with 60 px rows clamp to 5 and give 300 px, and results of 5 and then 7 keep the
				// same height.
				mInputEt.setDropDownHeight(simpleItemHeight * curCount);
			}
		}
	});
    mInputEt.setAdapter(placesAdapter);
    // Filtering starts after one typed character.
    mInputEt.setThreshold(1);
  }

@Override
public GridView getPicEle() {
	return null;
}
  /**
   * Adapter over maps with place, name, mobilePhone and telePhone keys. mObjects is the list shown
   * and mOriginalValues the source searched, and each published filter result replaces mObjects.
   * The static item height is shared by all instances and set by the latest constructor.
   */
  @SuppressWarnings("unused")
private static class PlacesAdapter extends BaseAdapter implements Filterable {

	    private static final String SPLIT_SEPARATOR = "[,.\\s]+";
	    private static final int MODE_STARTSWITH = 2;
	    private static final int MODE_CONTAINS = 1;
	    private static final int MODE_NONE = 0;
	    private static final int MODE_SPLIT = 4;

	    private ArrayFilter mArrayFilter;
	    private LayoutInflater inflater;
	    private OnSimpleItemDeletedListener mDeleteListener;

	    @SuppressWarnings("unused")
		private boolean isFound = false;

	    private int defaultMode = MODE_STARTSWITH;

	    private ArrayList<Map<String, String>> mObjects;
	    /**
	     * Starts as the same list object as mObjects. After the first published filter the two
	     * differ, and add and clear act only on this one.
	     */
	    private ArrayList<Map<String, String>> mOriginalValues;
	    private final Object mLock = new Object();
	    private OnFilterResultsListener mFilterListener;
	    private int maxMatch = 5;

	    private char previewChar ='@'; 

	    private boolean isSupportPreview = false;

	    private static int simpleItemHeight;

	    /**
	     * A maxMatch of zero or less, such as the -1 passed by the two-argument constructor, means
	     * the filter keeps every match.
	     */
	    private PlacesAdapter(Context context, ArrayList<Map<String, String>> objects, int maxMatch) {
	        mObjects = objects;
	        mOriginalValues = objects;
	        this.maxMatch = maxMatch;
	        inflater = LayoutInflater.from(context);
	        initViewHeight();
	    }

	    private PlacesAdapter(Context context, ArrayList<Map<String, String>> objects) {
	        this(context, objects, -1);
	    }

	    private void initViewHeight() {
	        View row = inflater.inflate(R.layout.listitem_pop_approval_places, null);
	        View item = row.findViewById(R.id.layout_item);
	        // Measures with both specs 0, which is MeasureSpec.UNSPECIFIED, so the row takes its
	        // natural height without a parent.
	        item.measure(0, 0);
	        simpleItemHeight = item.getMeasuredHeight();
	    }

	    private static int getSimpleItemHeight() {
	        return simpleItemHeight;
	    }

	    public void setSupportPreview(boolean isSupportPreview){
	        this.isSupportPreview = isSupportPreview;
	    }

	    public void setSupportPreview(boolean isSupportPreview, char previewChar){
	        this.isSupportPreview = isSupportPreview;
	        this.previewChar = previewChar;
	    }

	    @Override
	    public int getCount() {
	        return mObjects.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mObjects.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      	ViewHolder holder = null;
	         
	      	// Recycles rows: a new row gets a ViewHolder stored as its tag, and a reused row gets
	      	// its holder back from that tag.
	      	if (convertView == null) {
	      	  holder = new ViewHolder();
	          convertView = inflater.inflate(R.layout.listitem_pop_approval_places, null);
	          
	          holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_pop_approval_places_title);
	          holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_pop_approval_places_name);
	          holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_item_pop_approval_places_phone);
	          convertView.setTag(holder);
	        } else {
	          holder = (ViewHolder) convertView.getTag();
	        }
	        Map<String, String> place = (Map<String, String>) getItem(position);
	        holder.tvTitle.setText(String.valueOf(place.get("place")));
	        holder.tvName.setText(String.valueOf(place.get("name")));
	        // Uses the same phone choice as the item click: mobile unless it is the empty string.
	        if ("".equals(String.valueOf(place.get("mobilePhone")))) {
	          holder.tvPhone.setText(String.valueOf(place.get("telePhone")));
	        } else {
	          holder.tvPhone.setText(String.valueOf(place.get("mobilePhone")));
	        }
	       return convertView;
	    }
	    

	    private void setDefaultMode(int defaultMode) {
	        this.defaultMode = defaultMode;
	    }

	    public void add(Map<String, String> object) {
	        mOriginalValues.add(object);
	        notifyDataSetChanged();
	    }
		
	    /**
	     * Notifies only when something was removed, so clearing an empty or null list causes no
	     * refresh.
	     */
	    public void clear() {
	        if (mOriginalValues != null && !mOriginalValues.isEmpty()) {
	            mOriginalValues.clear();
	            notifyDataSetChanged();
	        }
	    }

	    public void setOnSimpleItemDeletedListener(
	            OnSimpleItemDeletedListener deleteListener) {
	        mDeleteListener = deleteListener;
	    }
	    
	    private void setOnFilterResultsListener(OnFilterResultsListener listener){
	        mFilterListener = listener;
	    }

	    @Override
	    public Filter getFilter() {
	        // Created lazily and reused, so the results listener is fixed at the first call.
	        if (mArrayFilter == null) {
	            mArrayFilter = new ArrayFilter(mFilterListener);
	        }
	        return mArrayFilter;
	    }

	    private class ArrayFilter extends Filter {
	        private OnFilterResultsListener listener;

	        private ArrayFilter(OnFilterResultsListener listener) {
	            this.listener = listener;
	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence prefix) {
	            FilterResults results = new FilterResults();

	            // Rebuilds the source from the shown list if it is null. The lock guards this copy
	            // and the one below.
	            if (mOriginalValues == null) {
	                synchronized (mLock) {
	                    mOriginalValues = new ArrayList<Map<String, String>>(mObjects);
	                }
	            }

	            // Blank input publishes a copy of every source item, so later changes to the
	            // source do not alter the published list.
	            if (prefix == null || prefix.length() == 0) {
	                synchronized (mLock) {
	                    ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>(
	                            mOriginalValues);
	                    results.values = list;
	                    results.count = list.size();
	                }
	            } else {
	            	// With preview enabled, only the text after the first preview character is
	            	// matched; for example, "ab@cd" with '@' searches "cd". Preview is off unless
	            	// setSupportPreview is called.
	            	if(isSupportPreview){
	            		int i = prefix.toString().indexOf(String.valueOf(previewChar));
	            		if(i!=-1){
	            			prefix = prefix.toString().substring(i+1);
	            		}
	            	}
	                String prefixString = prefix.toString().toLowerCase();

	                final int count = mOriginalValues.size();
	                final ArrayList<Map<String, String>> newValues = new ArrayList<Map<String, String>>(
	                        count);

	                for (int i = 0; i < count; i++) {
	                    final Map<String, String> value = mOriginalValues.get(i);
	                    final String valueText = String.valueOf(value.get("place")).toLowerCase();

	                    // defaultMode is a bit set. initPlaceWindow sets MODE_CONTAINS, so a place
	                    // matches when its lower-cased text contains the lower-cased input
	                    // anywhere, and the branch below runs only in other modes.
	                    if ((defaultMode & MODE_CONTAINS) != 0) {
	                        if (valueText.contains(prefixString)) {
	                            newValues.add(value);
	                        }
	                    } else {

	                        // In other modes a starts-with match comes first. Split mode is tried
	                        // only when that failed, testing each word separated by commas, dots
	                        // or whitespace; for example, "north, gate" matches "ga". isFound is
	                        // reset for the next item.
	                        if ((defaultMode & MODE_STARTSWITH) != 0) {
	                            if (valueText.startsWith(prefixString)) {
	                                newValues.add(value);
	                                isFound = true;
	                            }
	                        }

	                        if (!isFound && ((defaultMode & MODE_SPLIT) != 0)) {
	                            final String[] words = valueText.split(SPLIT_SEPARATOR);
	                            final int wordCount = words.length;

	                            for (int k = 0; k < wordCount; k++) {
	                                if (words[k].startsWith(prefixString)) {
	                                    newValues.add(value);
	                                    break;
	                                }
	                            }
	                        }

	                        if (isFound) {
	                            isFound = false;
	                        }

	                    }

	                    // Stops once the match count reaches maxMatch. For example, with maxMatch
	                    // 5 the loop ends right after the fifth match.
	                    if (maxMatch > 0 && maxMatch - 1 < newValues.size()) {
	                        break;
	                    }
	                }

	                results.values = newValues;
	                results.count = newValues.size();
	            }

	            return results;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // The rows shown always follow the latest result. The size listener runs only for
	            // non-empty results, so an empty result leaves the drop-down height as it was.
	            mObjects = (ArrayList<Map<String, String>>) results.values;
	            if (results.count > 0) {
	                if(listener!=null)listener.onFilterResultsListener(results.count);
	                notifyDataSetChanged();
	            } else {
	                notifyDataSetInvalidated();
	            }
	        }
	    }

	    private class ViewHolder {
	      private TextView tvTitle;
	      private TextView tvName;
	      private TextView tvPhone;
	    }
	    
	    public static interface OnSimpleItemDeletedListener {
	        void onSimpleItemDeletedListener(String value);
	    }
	    
	    public static interface OnFilterResultsListener {
	        void onFilterResultsListener(int resCount);
	    }
}


}
