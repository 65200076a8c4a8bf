/*
 * Shows where employees are on a Baidu map and lets the user search among them by an en value, a
 * dn value or a place suggestion. On start one POST request fills personList, the pool that later
 * searches scan on the device. Text typed in the search box is debounced into searchResult. That
 * method builds person and department rows from personList and then asks SuggestionSearch for
 * place rows, which its listener appends to the same resultList. Picking a department row filters
 * personList into employeeList. Picking a place row sends a second request whose listener fills
 * employeeList. In both cases employeeList backs the bottom list, the count label and the map
 * markers, which are added 800 ms later through markerHandler.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.KeyBoardHandleUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DistributionPerson;
import com.sydanix.mobileoffice.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map's load callback in initView, so onMapLoaded runs once the MapView has
 * finished loading.
 */
public class EmployeeDistributionSearchActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {

    // 地图初始化相关
    private static final float DEFAULT_ZOOM = 6;
    /**
     * Holds latitude first and longitude second, as consumed by the LatLng built at the end of
     * initView for the first camera position.
     */
    private static float[] DEFAULT_CENTER_POINT = {32.701145f, 109.033550f};
    private BaiduMap mBaiduMap;
    private MapStatus mMapStatus;
    private MapView mMapView;
    /**
     * Cap in pixels for the animated bottom list, set in initView to three fifths of the screen
     * height; it stays 0 until then.
     */
    private int MAX_LISTVIEW_HEIGHT;

    private LinearLayout llSearchResult;
    private LinearLayout llNumber;
    private ListView lvResult;
    private ImageView imgvBack;
    private TextView tvNumber;
    private TextView tvTouch;

    /**
     * Bottom list backed by employeeList; its height is driven only by adjustHeight and
     * hidePersonList, never by wrap_content.
     */
    private ListView mListView;

    private ResultAdapter resultAdapter;
    private EmployeeAdapter employeeAdapter;
    /**
     * Rows shown in the search dropdown: person rows (type 0), then department rows (type 1), then
     * place rows (type 2), each a map with "name", "type" and either "person" or "info".
     */
    private ArrayList<Map<String, Object>> resultList = new ArrayList<>();
    /**
     * Scratch lists that searchResult and the suggestion listener rebuild before copying them into
     * resultList.
     */
    private ArrayList<Map<String, Object>> resultPersonList = new ArrayList<>();
    private ArrayList<Map<String, Object>> resultDeptList = new ArrayList<>();
    private ArrayList<Map<String, Object>> resultPlaceList = new ArrayList<>();

    /**
     * Every DistributionPerson parsed from the initial location response; the local search and
     * loadDeptPersons read from it and never change it.
     */
    private ArrayList<DistributionPerson> personList = new ArrayList<>();
    /**
     * Subset currently on the map and in the bottom list; marker index i relies on
     * employeeList.get(i) matching viewList.get(i).
     */
    private ArrayList<DistributionPerson> employeeList = new ArrayList<>();
    private EditText etSearch;

    private SuggestionSearch mSuggestionSearch;
    /**
     * Evaluated once per instance; falls back to a fixed city name when StringUtils.isNull reports
     * the login city as missing, and is the city that place suggestions are limited to.
     */
    private String currentCity = StringUtils.isNull(LoginMessage.getCurrentCity()) ? "福州" : LoginMessage.getCurrentCity();
    private DisplayImageOptions mDisplayImageOptions;

    private ImageLoader mImageLoader;

    /**
     * Posts the delayed marker drawing on the main thread; loadDeptPersons and loadPlacePersons
     * clear it first so a runnable from an earlier selection cannot add markers after the map was
     * cleared.
     */
    private Handler markerHandler = new Handler(Looper.getMainLooper());

    private DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_distribution_search);

        // Assigned before initView because EmployeeAdapter.getView, reachable from adjustHeight,
        // uses mImageLoader.
        mImageLoader = ImageLoader.getInstance();
        initView();
        // Fills personList only; nothing is drawn on the map until a department or place is
        // picked.
        loadEmployeeLocation();
    }

    /**
     * 获取员工位置
     */
    private void loadEmployeeLocation() {
        Map<String, Object> params = new HashMap<>();
        // The org id and the current user's op id are the only parameters; the server decides
        // which employees come back.
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getUserInfo().getEmployee().getOpId());

        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_FETCH_EMPLOYEE_RECENT_LOCATIONS_NEW,
                params,
                new LocationRenderResponseListener()
        );

        // Queued asynchronously; LocationRenderResponseListener handles the reply on the callback
        // thread.
        Netroid.addRequest(request);
    }

    /**
     * 动态设置 Listview 的高度
     *
     * @param listAdapter
     */
    private void adjustHeight(EmployeeAdapter listAdapter) {
        // Builds each row through the adapter with no recycled view, measures it unconstrained and
        // sums the heights, so the cost grows with the item count.
        int totalHeight = 0;
        for (int i = 0; i < mListView.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, mListView);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so each row
            // reports its natural height.
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        int desireHeight = MAX_LISTVIEW_HEIGHT;
        // Takes the smaller of the cap and the content height; for example with a 1920 px screen
        // the cap is 1152, so three 200 px rows give 600 and ten give 1152.
        if (desireHeight >= totalHeight) desireHeight = totalHeight;
        // Skipping an equal height avoids starting a no-op animation when the list is already at
        // the target size.
        if (desireHeight != params.height) {
            // Animates from the current layout height, so a list hidden by hidePersonList grows
            // back from 0.
            ValueAnimator valueAnim = ValueAnimator.ofInt(params.height, desireHeight);
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (int) animation.getAnimatedValue();
                    mListView.getLayoutParams().height = val;
                    mListView.requestLayout();
                }
            });
            valueAnim.setDuration(250).start();
        }
    }

    private void initView() {

        // 获取屏幕大小
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // LListview 的最大高度
        MAX_LISTVIEW_HEIGHT = dm.heightPixels * 3 / 5;

        // The same drawable covers empty URLs, failures and loading, and CircleDisplayer shapes
        // the result; these options are shared by the list rows and the map markers.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head)
                .showImageOnLoading(R.mipmap.ic_mine_head)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();

        mListView = (ListView) findViewById(android.R.id.list);
        employeeAdapter = new EmployeeAdapter(employeeList);
        mListView.setAdapter(employeeAdapter);

        // employeeList is still empty here, so the total is 0 and, with a starting height of 0, no
        // animation runs.
        adjustHeight(employeeAdapter);

        imgvBack = (ImageView) findViewById(R.id.imgv_employee_distribution_back);
        imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llNumber = (LinearLayout) findViewById(R.id.ll_employee_distribution_number);
        llNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count row re-expands the bottom list to fit employeeList after
                // hidePersonList shrank it.
                EmployeeAdapter adapter = (EmployeeAdapter) mListView.getAdapter();
                adjustHeight(adapter);
            }
        });
        tvNumber = (TextView) findViewById(R.id.tv_employee_distribution_number);

        tvTouch = (TextView) findViewById(R.id.tv_employee_distribution_touch);
        tvTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the event still reaches other
                // handlers after the list collapses.
                hidePersonList();
                return false;
            }
        });

        etSearch = (EditText) findViewById(R.id.et_employee_distribution_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            // Runs searchResult on the main thread with the text as it is when the delayed message
            // fires, not as it was when the message was posted.
            private Handler searchHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // 发送搜索请求
                    searchResult(String.valueOf(etSearch.getText()));
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: when the previous change was under 700 ms ago, the pending search is
                // dropped before a new one is scheduled 300 ms out. Keys at 0 ms and 200 ms run
                // one search at 500 ms. Keys at 0 ms and 500 ms run two, at 300 ms and 800 ms,
                // since the first had already fired.
                long currentTime = new Date().getTime();
                if (null != etSearch.getTag()) {
                    long lastTime = (long) etSearch.getTag();
                    if (currentTime - lastTime < 700) {
                        searchHandler.removeMessages(1);
                    }
                }
                searchHandler.sendEmptyMessageDelayed(1, 300);
                // The edit time is kept in the view's tag, so the first change after launch, with
                // no tag yet, skips the cancel check.
                etSearch.setTag(currentTime);
            }
        });
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePersonList();
                // Opens the dropdown and collapses the bottom list so the two do not overlap.
                llSearchResult.setVisibility(View.VISIBLE);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard's search action runs the search at once, next to any
                // debounced one still pending; returning false keeps the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击搜索按键后的动作

                    searchResult(String.valueOf(etSearch.getText()));
                }
                return false;
            }
        });

        llSearchResult = (LinearLayout) findViewById(R.id.ll_employee_distribution_search_result);
        lvResult = (ListView) findViewById(R.id.lv_employee_distribution_search);
        resultAdapter = new ResultAdapter(resultList);
        lvResult.setAdapter(resultAdapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes mode 0 to the keyboard helper before acting on the tapped row.
                KeyBoardHandleUtil.handle(etSearch, 0);

                String name = String.valueOf(resultList.get(position).get("name"));
                // The stored Integer unboxes; every row is given a "type" by searchResult or the
                // suggestion listener, so this key is always present.
                int type = (int) resultList.get(position).get("type");
                DistributionPerson person = (DistributionPerson) resultList.get(position).get("person");

                // Person row: opens the detail screen with the stored DistributionPerson as a
                // Serializable extra.
                if (type == 0) {
                    Intent intent = new Intent();
                    intent.setClass(EmployeeDistributionSearchActivity.this, EmployeeDistributionInfoActivity.class);
                    intent.putExtra("person", person);
                    startActivity(intent);
                } else if (type == 1) {
                    llSearchResult.setVisibility(View.GONE);

                    // For department rows "name" holds the dn value, which loadDeptPersons
                    // compares with each person's getDn.
                    loadDeptPersons(name);
                } else if (type == 2) {
                    SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) resultList.get(position).get("info");

                    // Suggestions can come without coordinates; the request needs a latitude and
                    // longitude, so such a place is refused and the dropdown stays open.
                    if (info.getPt() == null) {
                        ToastUtil.toast(EmployeeDistributionSearchActivity.this, "该地点无坐标信息，请更换其他地点");
                        return;
                    }

                    llSearchResult.setVisibility(View.GONE);

                    loadPlacePersons(info);
                }
            }
        });


        // The MapView is built in code rather than in the layout so BaiduMapOptions can turn off
        // the scale bar and zoom buttons before it is created.
        ViewGroup map_container = (ViewGroup) findViewById(R.id.map_container);
        // 隐藏比例尺和缩放控件
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);

        // 初始化百度地图
        mMapView = new MapView(this, mapOptions);
        map_container.addView(mMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(this);
        // Enables the my-location layer; nothing here feeds it location data.
        mBaiduMap.setMyLocationEnabled(true);

        // Marker Click
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                // The "person" extra is put into every marker's Bundle when the markers are built,
                // so each marker added here carries it.
                DistributionPerson person_ = (DistributionPerson) bundle.getSerializable("person");
                Intent intent = new Intent();
                intent.setClass(EmployeeDistributionSearchActivity.this, EmployeeDistributionInfoActivity.class);
                intent.putExtra("person", person_);
                startActivity(intent);

                return true;    // 返回true时，将不调用默认点击动作
            }
        });

        mSuggestionSearch = SuggestionSearch.newInstance();
        // Delivers place suggestions asynchronously after searchResult has filled person and
        // department rows; they are appended, so places always come last.
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // Rebuilt on every reply; a null suggestion list leaves it empty, and no place
                // rows are added.
                resultPlaceList.clear();
                List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = new HashMap<>();

                        map.put("name", list.get(i).getKey());
                        map.put("type", 2);
                        map.put("info", list.get(i));

                        resultPlaceList.add(map);
                    }
                }

                resultList.addAll(resultPlaceList);
                resultAdapter.notifyDataSetChanged();
            }
        });

        // Initial camera at DEFAULT_CENTER_POINT with DEFAULT_ZOOM, before the map has finished
        // loading.
        LatLng latLng = new LatLng(DEFAULT_CENTER_POINT[0], DEFAULT_CENTER_POINT[1]);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(DEFAULT_ZOOM).build());
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // Passes mode 1 to the keyboard helper once the view setup is done.
        KeyBoardHandleUtil.handle(etSearch, 1);
    }

    /**
     * Builds the dropdown for keywords: local person and department matches first, then an
     * asynchronous place request whose rows the suggestion listener appends.
     */
    private void searchResult(String keywords) {
        resultList.clear();

        // Empty text only clears the dropdown and sends no suggestion request, so place rows from
        // an earlier search are dropped too.
        if ("".equals(keywords)) {
            resultAdapter.notifyDataSetChanged();
            return;
        }

        resultPersonList.clear();
        resultDeptList.clear();

        for (int i = 0; i < personList.size(); i++) {

            // Case-insensitive substring match on the en value; "an" matches "Han" and "ANNA".
            if (personList.get(i).getEn().toLowerCase().contains(keywords.toLowerCase())) {
                Map<String, Object> map = new HashMap<>();

                map.put("name", personList.get(i).getEn());
                map.put("type", 0);
                map.put("person", personList.get(i));

                resultPersonList.add(map);
            }

            // The same person can produce both a person row and a department row when the keyword
            // occurs in both fields.
            if (personList.get(i).getDn().toLowerCase().contains(keywords.toLowerCase())) {

                Map<String, Object> map;
                boolean contains = false;
                // Linear scan keeps one row per distinct dn value; with persons in departments A,
                // A and B matching, the rows are A then B in first-seen order.
                for (int j = 0; j < resultDeptList.size(); j++) {
                    String name = String.valueOf(resultDeptList.get(j).get("name"));

                    if (personList.get(i).getDn().equals(name)) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    map = new HashMap<>();
                    map.put("name", personList.get(i).getDn());
                    map.put("type", 1);
                    // Stores the first matching person, though the click handler uses only "name"
                    // for department rows.
                    map.put("person", personList.get(i));
                    resultDeptList.add(map);
                }
            }
        }

        // Person rows always precede department rows, matching the type order ResultAdapter
        // renders.
        resultList.addAll(resultPersonList);
        resultList.addAll(resultDeptList);

        resultAdapter.notifyDataSetChanged();

        // The reply reaches mSuggestionSearch's listener, which appends place rows to this
        // resultList.
        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(currentCity).keyword(keywords));
    }

    /**
     * 加载指定部门的人员分布
     *
     * @param deptName
     */
    private void loadDeptPersons(String deptName) {
        // Cancels any pending marker runnable and removes every overlay before the list is
        // refilled, so stale indexes into employeeList are never used.
        markerHandler.removeCallbacksAndMessages(null);
        mBaiduMap.clear();
        employeeList.clear();

        List<View> viewList = new ArrayList<>();

        for (int i = 0; i < personList.size(); i++) {
            if (!deptName.equals(personList.get(i).getDn())) {
                continue;
            }

            // employeeList and viewList grow together, one entry each per matching person, so
            // index i refers to the same person in both.
            employeeList.add(personList.get(i));

            View markView = View.inflate(this, R.layout.employee_map_marker, null);
            TextView tvMarkName = (TextView) markView.findViewById(R.id.tv_employee_map_marker_name);
            CircleImageView imgvMarkIcon = (CircleImageView) markView.findViewById(R.id.imgv_employee_map_marker_icon_1);

            tvMarkName.setText(personList.get(i).getEn());

            // Loads the avatar into the marker view asynchronously; only what has been drawn by
            // the time the delayed runnable runs ends up in the marker bitmap.
            mImageLoader.displayImage(personList.get(i).getUrl(), imgvMarkIcon, mDisplayImageOptions);

            viewList.add(markView);
        }

        // BitmapDescriptorFactory.fromView renders each view as a bitmap when the runnable runs,
        // 800 ms from now, on the main thread.
        markerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < viewList.size(); i++) {
                    View v = viewList.get(i);

                    // Position comes from the stored lat/lon; the person rides in the extra Bundle
                    // for the marker click handler.
                    LatLng point = new LatLng(employeeList.get(i).getLat(), employeeList.get(i).getLon());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("person", employeeList.get(i));

                    BitmapDescriptor desc = BitmapDescriptorFactory.fromView(v);
                    MarkerOptions option = new MarkerOptions()
                            .position(point)
                            .icon(desc)
                            .extraInfo(bundle);

                    mBaiduMap.addOverlay(option);
                }
            }
        }, 800);

        // Count label and bottom list refresh right away, before the markers appear.
        tvNumber.setText(employeeList.size() + "");
        employeeAdapter.notifyDataSetChanged();
    }

    /**
     * 加载指定位置的人员分布
     *
     * @param info
     */
    private void loadPlacePersons(SuggestionResult.SuggestionInfo info) {
        // Same reset as loadDeptPersons; the response listener then refills employeeList from the
        // server reply.
        markerHandler.removeCallbacksAndMessages(null);
        mBaiduMap.clear();
        employeeList.clear();

        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getUserInfo().getEmployee().getOpId());
        // getPt() was checked for null by the caller, so reading latitude and longitude here does
        // not hit a null point.
        params.put("lat", info.getPt().latitude);
        params.put("lng", info.getPt().longitude);
        params.put("city", info.getCity());
        params.put("district", info.getDistrict());

        JsonObjectPostRequest request = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_FETCH_APPOINTMENT_EMPLOYEES_LOCATIONS,
                params,
                new PlaceLocationRenderResponseListener(info.getPt().latitude, info.getPt().longitude));

        Netroid.addRequest(request);
    }

    private void hidePersonList() {
        ViewGroup.LayoutParams params = mListView.getLayoutParams();

        // Already-collapsed lists are left alone; otherwise the height animates to 0 over 250 ms.
        if (params.height > 0) {
            ValueAnimator valueAnim = ValueAnimator.ofInt(params.height, 0);
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (int) animation.getAnimatedValue();
                    mListView.getLayoutParams().height = val;
                    mListView.requestLayout();
                }
            });
            valueAnim.setDuration(250).start();
        }
    }

    @Override
    protected void onPause() {
        // MapView's own lifecycle calls are forwarded so the map can pause and resume its
        // rendering with the activity.
        mMapView.onPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();

        // Releases the suggestion search; its listener captures this activity.
        mSuggestionSearch.destroy();

        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // 设置地图缩放级别
        mMapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }

    private class ResultAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, Object>> list;
        /**
         * One holder field is reused across getView calls; it is reassigned on every call, so each
         * row still gets its own holder through the view tag.
         */
        private ViewHolder holder = null;

        private ResultAdapter(ArrayList<Map<String, Object>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(EmployeeDistributionSearchActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_employee_distribution_search_result, null);

                holder.imgvIcon = (ImageView) convertView.findViewById(R.id.imgv_item_employee_distribution_search_result_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_employee_distribution_search_result_name);
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_item_employee_distribution_search_result_type);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = getItem(position);

            holder.tvName.setText(String.valueOf(map.get("name")));

            // Type 0 and 1 get their own icon and label; any other value, in practice 2, is shown
            // as a place.
            int type = (int) map.get("type");

            if (type == 0) {
                holder.imgvIcon.setImageResource(R.mipmap.ic_map_person);
                holder.tvType.setText("人员");
            } else if (type == 1) {
                holder.imgvIcon.setImageResource(R.mipmap.ic_map_dept);
                holder.tvType.setText("部门");
            } else {
                holder.imgvIcon.setImageResource(R.mipmap.ic_map_place);
                holder.tvType.setText("地点");
            }

            return convertView;
        }

        class ViewHolder {
            private ImageView imgvIcon;

            private TextView tvName;
            private TextView tvType;
        }
    }


    /**
     * Backs the bottom list with employeeList; each row gives a call button, a details button and
     * a row click that opens the same details screen.
     */
    private class EmployeeAdapter extends BaseAdapter {
        private ArrayList<DistributionPerson> items;
        private LayoutInflater mLayoutInflater = LayoutInflater.from(EmployeeDistributionSearchActivity.this);

        private EmployeeAdapter(ArrayList<DistributionPerson> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DistributionPerson getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mLayoutInflater.inflate(R.layout.item_employee_distribution_search, parent, false);

            final DistributionPerson person = getItem(position);
            ImageButton ibPhone = (ImageButton) convertView.findViewById(R.id.phone_ib);
            ibPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the empty string is skipped; any other value is appended to "tel:" as
                    // is.
                    if (!"".equals(person.getPhone())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + person.getPhone()));
                        // The dial intent opens the dialer with the number filled in and does not
                        // place the call.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            ImageButton ibMore = (ImageButton) convertView.findViewById(R.id.more_ib);
            ibMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EmployeeDistributionSearchActivity.this, EmployeeDistributionInfoActivity.class);
                    intent.putExtra("person", person);
                    startActivity(intent);
                }
            });

            TextView tvTitle = (TextView) convertView.findViewById(R.id.name_tv);
            TextView tvSubTitle = (TextView) convertView.findViewById(R.id.sub_title_tv);
            TextView tvSubJobTitle = (TextView) convertView.findViewById(R.id.sub_job_title_tv);

            tvTitle.setText(person.getEn());
            tvSubTitle.setText(person.getDn());
            tvSubJobTitle.setText(person.getJt());

            ImageView imgvIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
            mImageLoader.displayImage(person.getUrl(), imgvIcon, mDisplayImageOptions);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EmployeeDistributionSearchActivity.this, EmployeeDistributionInfoActivity.class);
                    intent.putExtra("person", person);
                    startActivity(intent);
                }
            });

            TextView tvPlace = (TextView) convertView.findViewById(R.id.tv_item_employee_place);
            tvPlace.setText(person.getPlace());

            return convertView;
        }
    }

    /**
     * 获取指定员工位置相应 Listener
     */
    private class LocationRenderResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Passes mode 1 to the keyboard helper both when the request starts and when it finishes.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            KeyBoardHandleUtil.handle(etSearch, 1);
        }

        @Override
        public void onFinish() {
            super.onFinish();

            KeyBoardHandleUtil.handle(etSearch, 1);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A reply with success false is ignored, leaving personList unchanged.
                final boolean success = response.getBoolean("success");
                if (success) {
                    JSONArray arrays = response.getJSONArray("data");
                    // Each array entry wraps its fields in an "el" object.
                    for (int i = 0; i < arrays.length(); i++) {

                        String iconPath = arrays.getJSONObject(i).getJSONObject("el").getString("iconPath");
                        String phone = arrays.getJSONObject(i).getJSONObject("el").getString("phone");
                        double lon = arrays.getJSONObject(i).getJSONObject("el").getDouble("lon");
                        double lat = arrays.getJSONObject(i).getJSONObject("el").getDouble("lat");
                        // time, place, clockTime and clockPlace accept JSON null as 0 or ""; every
                        // other field is required and a missing one throws.
                        long time = arrays.getJSONObject(i).getJSONObject("el").isNull("time") ? 0 : arrays.getJSONObject(i).getJSONObject("el").getLong("time");
                        String place = arrays.getJSONObject(i).getJSONObject("el").isNull("place") ? "" : arrays.getJSONObject(i).getJSONObject("el").getString("place");
                        String province = arrays.getJSONObject(i).getJSONObject("el").getString("province");
                        String city = arrays.getJSONObject(i).getJSONObject("el").getString("city");
                        String district = arrays.getJSONObject(i).getJSONObject("el").getString("district");
                        long clockTime = arrays.getJSONObject(i).getJSONObject("el").isNull("clockTime") ? 0 : arrays.getJSONObject(i).getJSONObject("el").getLong("clockTime");
                        String clockPlace = arrays.getJSONObject(i).getJSONObject("el").isNull("clockPlace") ? "" : arrays.getJSONObject(i).getJSONObject("el").getString("clockPlace");
                        // deptSort is read as an int and stored as its decimal string, for example
                        // 3 becomes "3".
                        int deptSort = arrays.getJSONObject(i).getJSONObject("el").getInt("deptSort");
                        String ei = arrays.getJSONObject(i).getJSONObject("el").getString("ei");
                        String personUrl = arrays.getJSONObject(i).getJSONObject("el").getString("url");
                        String deptName = arrays.getJSONObject(i).getJSONObject("el").getString("dn");
                        String personName = arrays.getJSONObject(i).getJSONObject("el").getString("en");
                        String jobTitle = arrays.getJSONObject(i).getJSONObject("el").getString("jt");

                        DistributionPerson obj = new DistributionPerson();
                        obj.setIconPath(iconPath);
                        obj.setPhone(phone);
                        obj.setLon(lon);
                        obj.setLat(lat);
                        obj.setTime(time);
                        obj.setPlace(place);
                        obj.setProvince(province);
                        obj.setCity(city);
                        obj.setDistrict(district);
                        obj.setClockTime(clockTime);
                        obj.setClockPlace(clockPlace);
                        obj.setDeptSort(deptSort + "");
                        obj.setEi(ei);
                        obj.setUrl(personUrl);
                        obj.setDn(deptName);
                        obj.setEn(personName);
                        obj.setJt(jobTitle);

                        // Appended, not replaced; entries parsed before a JSONException stay in
                        // personList, while the failing entry and those after it are skipped.
                        personList.add(obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取指定地点相关人员分布
     */
    private class PlaceLocationRenderResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * 所搜结果的经纬度
         */
        private double mLat;
        /**
         * Coordinates of the picked suggestion, used to center the camera.
         */
        private double mLon;

        private PlaceLocationRenderResponseListener(double lat, double lon) {
            mLat = lat;
            mLon = lon;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                final boolean success = response.getBoolean("success");
                // A failed reply leaves employeeList empty and the map cleared, as
                // loadPlacePersons reset them before sending.
                if (!success) {
                    return;
                }

                List<View> viewList = new ArrayList<>();
                JSONObject data = response.getJSONObject("data");
                // data.type chooses the camera zoom: 0 gives 16, 1 gives 14, 2 gives 11, and any
                // other value leaves the camera where it is.
                int MapRenderId = data.getInt("type");

                /**
                 * 根据渲染类型，渲染地图
                 */
                if (MapRenderId == 0) {
                    // 定位
                    LatLng latLng = new LatLng(mLat, mLon);
                    // Each branch centers on the picked place rather than on the returned
                    // employees.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(16).build());
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                } else if (MapRenderId == 1) {
                    // 区
                    LatLng latLng = new LatLng(mLat, mLon);
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(14).build());
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                } else if (MapRenderId == 2) {
                    // 城市
                    LatLng latLng = new LatLng(mLat, mLon);
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(11).build());
                    mBaiduMap.setMapStatus(mapStatusUpdate);
                }

                // Entries here use different key names from the initial load: opId, iconUrl,
                // deptName, name and jobTitle are stored through setEi, setUrl, setDn, setEn and
                // setJt.
                JSONArray arrays = data.getJSONArray("eses");
                for (int i = 0; i < arrays.length(); i++) {

                    String iconPath = arrays.getJSONObject(i).getString("iconPath");
                    String phone = arrays.getJSONObject(i).getString("phone");
                    double lon = arrays.getJSONObject(i).getDouble("lon");
                    double lat = arrays.getJSONObject(i).getDouble("lat");
                    long time = arrays.getJSONObject(i).isNull("time") ? 0 : arrays.getJSONObject(i).getLong("time");
                    String place = arrays.getJSONObject(i).isNull("place") ? "" : arrays.getJSONObject(i).getString("place");
                    String province = arrays.getJSONObject(i).getString("province");
                    String city = arrays.getJSONObject(i).getString("city");
                    String district = arrays.getJSONObject(i).getString("district");
                    long clockTime = arrays.getJSONObject(i).isNull("clockTime") ? 0 : arrays.getJSONObject(i).getLong("clockTime");
                    String clockPlace = arrays.getJSONObject(i).isNull("clockPlace") ? "" : arrays.getJSONObject(i).getString("clockPlace");
                    String ei = arrays.getJSONObject(i).getString("opId");
                    String personUrl = arrays.getJSONObject(i).getString("iconUrl");
                    String deptName = arrays.getJSONObject(i).getString("deptName");
                    String personName = arrays.getJSONObject(i).getString("name");
                    String jobTitle = arrays.getJSONObject(i).getString("jobTitle");

                    DistributionPerson obj = new DistributionPerson();
                    obj.setIconPath(iconPath);
                    obj.setPhone(phone);
                    obj.setLon(lon);
                    obj.setLat(lat);
                    obj.setTime(time);
                    obj.setPlace(place);
                    obj.setProvince(province);
                    obj.setCity(city);
                    obj.setDistrict(district);
                    obj.setClockTime(clockTime);
                    obj.setClockPlace(clockPlace);
                    obj.setEi(ei);
                    obj.setUrl(personUrl);
                    obj.setDn(deptName);
                    obj.setEn(personName);
                    obj.setJt(jobTitle);

                    // Added in step with viewList below, so marker index i matches employeeList
                    // index i, as in loadDeptPersons.
                    employeeList.add(obj);

                    // Marker views are built now, and the avatar load starts now, while rendering
                    // to bitmaps waits for the delayed runnable.
                    View markView = View.inflate(EmployeeDistributionSearchActivity.this, R.layout.employee_map_marker, null);
                    TextView tvMarkName = (TextView) markView.findViewById(R.id.tv_employee_map_marker_name);
                    CircleImageView imgvMarkIcon = (CircleImageView) markView.findViewById(R.id.imgv_employee_map_marker_icon_1);

                    tvMarkName.setText(personName);

                    mImageLoader.displayImage(personUrl, imgvMarkIcon, mDisplayImageOptions);

                    viewList.add(markView);
                }

                // Same 800 ms delayed marker pass as in loadDeptPersons; a new department or place
                // pick cancels it through markerHandler.
                markerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < viewList.size(); i++) {
                            View v = viewList.get(i);

                            LatLng point = new LatLng(employeeList.get(i).getLat(), employeeList.get(i).getLon());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("person", employeeList.get(i));

                            BitmapDescriptor desc = BitmapDescriptorFactory.fromView(v);
                            MarkerOptions option = new MarkerOptions()
                                    .position(point)
                                    .icon(desc)
                                    .extraInfo(bundle);

                            mBaiduMap.addOverlay(option);
                        }
                    }
                }, 800);

                // Updated after parsing, so a JSONException part-way skips the count, the list
                // refresh and the markers even though some entries were added.
                tvNumber.setText(employeeList.size() + "");
                employeeAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
