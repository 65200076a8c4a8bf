/*
 * Shows where the organization's employees were last located on a Baidu map, groups nearby markers
 * into clusters, and lists the employees near the map's center in a collapsible list. onCreate
 * calls initView, which wires the views, map, location client and cluster manager and then starts
 * two server requests: one for all recent locations and one for employees near the current map
 * center. The recent-location response fills tempItems, the master marker list, and the search box
 * filters markers out of that list. Finishing a map drag fetches the nearby list again, and
 * tapping a marker either fills the list or opens a contact page. While a search term is entered,
 * isSearching blocks both requests so their responses cannot replace the filtered markers.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.EmployeeSimpExt;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.contact.ContactHomeActivity;
import com.sydanix.mobileoffice.ui.office.distribution.mapapi.clusterutil.clustering.Cluster;
import com.sydanix.mobileoffice.ui.office.distribution.mapapi.clusterutil.clustering.ClusterItem;
import com.sydanix.mobileoffice.ui.office.distribution.mapapi.clusterutil.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工分布
 *
 */
public class EmployeeDistributionActivity extends BaseActivity implements
        BaiduMap.OnMapLoadedCallback {

    /**
     * Zoom level used for the first map status and again in onMapLoaded, so the map settles at
     * this level once it has loaded.
     */
    private static final float DEFAULT_ZOOM = 6.0f;
    /**
     * Holds latitude at index 0 and longitude at index 1, the order initView reads them in when it
     * builds the starting center.
     */
    private static float[] DEFAULT_CENTER_POINT = new float[]{32.701145f, 109.03355f};

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    // 定位相关
    private LocationClient mLocationClient;

    // 放缩级别
    private MapStatus mMapStatus;

    /**
     * 地址位置数据
     */
    private String mPlace;

    /**
     * Stays null until the first location fix arrives, so taps on the location button do nothing
     * before then.
     */
    private LatLng mLocationLL;

    /**
     * Owns the markers currently on the map; every update clears it, adds a full list and calls
     * cluster() to redraw.
     */
    private ClusterManager<MarkerItem> mClusterManager;

    private View mSearchBar;

    private ListView mListView;

    private TextView mNearbyTv;

    private TextView mLocationTv;

    private ImageView mRefreshIb;

    private ImageView mLocationIb;

    /**
     * Shows the nearby-employee count, or "?" while a drag is in progress.
     */
    private TextView mNearbyNumberTv;

    private TextView mSearchTipTv;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Formats distances under 1000 m as whole meters, for example 850.4 becomes "850".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0");
    /**
     * Formats kilometers with two decimals, for example 2500 m / 1000 becomes "2.50".
     */
    private DecimalFormat mKilometerFormat = new DecimalFormat("0.00");

    private LinearLayout llNumber; //列表外框
    private TextView tvNumber; //员工数量
    private TextView tvTouch; //触摸框
    private EditText etSearch; //搜索框

    private String searchName = ""; //查询的人名

    private List<MarkerItem> showItems;
    /**
     * Markers from the last successful recent-location response; the search filter reads from it
     * and an empty search puts it back on the map unchanged.
     */
    private List<MarkerItem> tempItems;

    private DisplayMetrics dm;

    /**
     * Caps the expanded list at three fifths of the screen height, for example 1920 px tall gives
     * 1152 px.
     */
    private int MAX_LISTVIEW_HEIGHT;


    /**
     * True while the search box is non-empty; both loaders and the drag-start tip check it.
     */
    private Boolean isSearching = false;


    private ImageView imgvBack;

    @Override
    protected void onCreate(Bundle arg0) {
        // The title feature must be requested before any content view is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(R.layout.activity_employee_distribution);
        initView();
    }

    /**
     * 自定义 marker 样式
     *
     * @param text 显示的名字
     * @return
     */
    private View createMyBitmap(String text, int count) {
        // The inflated view becomes the marker icon through BitmapDescriptorFactory.fromView, and
        // only its name text is set here.
        View view = View.inflate(EmployeeDistributionActivity.this, R.layout.employee_map_marker, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_employee_map_marker_name);
        tv.setText(text);
        return view;
    }

    /**
     * load the employees' recent locations
     */
    private void loadEmployeeLocation() {
        // Skipped during a search because the response would replace the filtered markers with the
        // full tempItems list.
        if(!isSearching) {
            Map<String, Object> params = new HashMap<>();
            params.put("orgId", UserInfo.getOrgId());
            params.put("employeeId", UserInfo.getUserInfo().getEmployee().getOpId());
            Netroid.addRequest(new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_FETCH_EMPLOYEE_RECENT_LOCATIONS, params, new LocationRenderResponseListener()));
        }
    }

    /**
     * load the center employees
     */
    private void loadCenterEmployees() {
        if(!isSearching) {
            // Reads the live map target, so after a drag the request uses the new center rather
            // than the default point.
            LatLng target = mBaiduMap.getMapStatus().target;
            Map<String, Object> params = new HashMap<>();
            params.put("orgId", UserInfo.getOrgId());
            params.put("employeeId", UserInfo.getUserInfo().getEmployee().getOpId());
            params.put("lat", target.latitude);
            params.put("lng", target.longitude);
            Netroid.addRequest(new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_FETCH_NEARBY_EMPLOYEE_LOCATIONS, params, new NearbyEmployeesResponseListener()));
        }
    }

    /**
     * 跟据listview的个数调整列表的高度
     * @param adapter
     */
    private void adjustHeight(EmployeeAdapter adapter) {

        // Each row is built and measured without size limits, and the heights are summed to get
        // the height the list needs to show every row.
        int totalHeight = 0;
        for (int i = 0; i < mListView.getCount(); i++) {
            View listItem = adapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // Picks the smaller of the row total and the cap, for example rows of 1500 px against a
        // 1152 px cap give 1152, and rows of 400 px give 400.
        final int targetHeight = MAX_LISTVIEW_HEIGHT < totalHeight ? MAX_LISTVIEW_HEIGHT : totalHeight;
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        int currentHeight = params.height;
        // Animates only when the height changes; the start height may be 0 after a collapse, so
        // the same code both grows and shrinks the list.
        if (targetHeight != currentHeight) {
            // Do two-way animation
            ValueAnimator animator = ValueAnimator.ofInt(currentHeight, targetHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each animation frame writes the new height into the layout params and
                    // requests layout so the list resizes as the animation runs.
                    int h = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params = mListView.getLayoutParams();
                    params.height = h;
                    mListView.requestLayout();
                }
            });
            animator.setDuration(250);
            animator.start();
        }
    }

    private void initView() {
        /**
         * 获取手机屏幕参数
         */
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tempItems = new ArrayList<>();
        // Computed once from the screen metrics read just above.
        MAX_LISTVIEW_HEIGHT = dm.heightPixels * 3 / 5;
        mNearbyNumberTv = (TextView) findViewById(R.id.nearby_number_tv);
        mSearchBar = findViewById(R.id.search_bar);
        mSearchTipTv = (TextView) findViewById(R.id.search_tip_tv);
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head)
                .showImageOnLoading(R.mipmap.ic_mine_head)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();
        mListView = (ListView) findViewById(android.R.id.list);

        mNearbyTv = (TextView) findViewById(R.id.nearby_tv);
        mNearbyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 放大地图到19级
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder().zoom(19.0f).build());
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        });

        mLocationTv = (TextView) findViewById(R.id.location_tv);

        mRefreshIb = (ImageView) findViewById(R.id.refresh_ib);
        mRefreshIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches all recent locations; while searching, loadEmployeeLocation returns
                // without sending a request.
                loadEmployeeLocation();
            }
        });

        mLocationIb = (ImageView) findViewById(R.id.location_ib);
        mLocationIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLocationLL != null) {
                    // 移动到自己位置
                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mLocationLL).build());
                    mBaiduMap.animateMapStatus(u);
                }
            }
        });

        //返回键
        imgvBack = (ImageView) findViewById(R.id.imgv_employee_distribution_back);
        imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //员工数量栏
        llNumber = (LinearLayout) findViewById(R.id.ll_employee_distribution_number);
        llNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the list again to fit whatever adapter the list currently has, for
                // example after the touch bar collapsed it.
                adjustHeight((EmployeeAdapter) mListView.getAdapter());
            }
        });
        tvNumber = (TextView) findViewById(R.id.tv_employee_distribution_number);
        //触摸栏
        tvTouch = (TextView) findViewById(R.id.tv_employee_distribution_touch);
        tvTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                int currentHeight = params.height;
                // Collapses the list only when it is expanded; returning false leaves the touch
                // event unconsumed.
                if (currentHeight > 0) {
                    // 收起列表
                    ValueAnimator animator = ValueAnimator.ofInt(currentHeight, 0);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int h = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams params = mListView.getLayoutParams();
                            params.height = h;
                            mListView.requestLayout();
                        }
                    });
                    animator.setDuration(250);
                    animator.start();
                }
                return false;
            }
        });
        //搜索框
        etSearch = (EditText) findViewById(R.id.et_employee_distribution_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty term ends the search: fetching is allowed again and the full tempItems
                // markers are redrawn.
                searchName = String.valueOf(s);
                if ("".equals(searchName)) {
                    isSearching = false;
                    mClusterManager.clearItems();
                    mClusterManager.addItems(tempItems);
                    mClusterManager.cluster();
                } else {
                    try {
                        isSearching = true;
                        // 名称比较不区分大小写
                        String keyword = searchName.toLowerCase();
                        List<MarkerItem> items = new ArrayList<>();
                        // For each marker, only the embedded employees whose "en" or "dn" value
                        // contains the term are kept, and a marker with no matches is dropped.
                        for (MarkerItem item : tempItems) {
                            JSONArray arr = new JSONArray();
                            JSONArray employeeItems = new JSONArray(item.getEmployeeItems());
                            for (int i = 0; i < employeeItems.length(); i++) {
                                JSONObject employeeResult = employeeItems.getJSONObject(i);
                                if (employeeResult.getJSONObject("el").getString("en").toLowerCase().contains(keyword)||
                                        employeeResult.getJSONObject("el").getString("dn").toLowerCase().contains(keyword)) {
                                    arr.put(employeeResult);
                                }
                            }
                            if (arr.length() > 0) {
                                // The new marker's size is the number of matches, so a
                                // three-person marker with one match becomes a single-person
                                // marker that shows that person's name and opens the contact page
                                // when tapped.
                                MarkerItem markerItem = new MarkerItem(item.getPosition(), arr.length());
                                // The first matching entry supplies the marker's id and displayed
                                // name.
                                markerItem.setEmployeeId(arr.getJSONObject(0).getJSONObject("el").getString("ei"));
                                markerItem.setName(arr.getJSONObject(0).getJSONObject("el").getString("en"));
                                markerItem.setEmployeeItems(String.valueOf(arr));
                                items.add(markerItem);
                            }
                        }
                        mClusterManager.clearItems();
                        mClusterManager.addItems(items);
                        mClusterManager.cluster();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 地图配置
        ViewGroup mapContainer = (ViewGroup) findViewById(R.id.map_container);
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        // Hides the map's built-in scale and zoom controls.
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mMapView = new MapView(this, mapOptions);
        mapContainer.addView(mMapView);

        mBaiduMap = mMapView.getMap();

        // Lets onMapLoaded animate to the default zoom once the map has loaded.
        mBaiduMap.setOnMapLoadedCallback(this);

        // 打开定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 中心点移至默认位置
        LatLng cenpt = new LatLng(DEFAULT_CENTER_POINT[0],DEFAULT_CENTER_POINT[1]);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(cenpt).zoom(DEFAULT_ZOOM).build());
        // Applied at once without animation, so the map opens already centered on the default
        // point.
        mBaiduMap.setMapStatus(mapStatusUpdate);

        /**
         * 定位部分
         */
        // 定位初始化
        mLocationClient = new LocationClient(this);
        // Each fix is passed to MyLocationListenner, which updates the location dot and the
        // address text.
        mLocationClient.registerLocationListener(new MyLocationListenner());


        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Requests bd09ll coordinates, the coordinate type passed to the map's location layer.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a new fix every 5000 ms, so the location dot and address keep updating while
        // the client runs.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);

        // The cluster manager is registered for both map status changes and marker clicks, so it
        // can recluster on zoom or pan and pass clicks on to the listeners set below.
        mClusterManager = new ClusterManager<>(this, mBaiduMap);
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);

        mBaiduMap.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerItem>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                return false;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
            @Override
            public boolean onClusterItemClick(final MarkerItem markerItem) {
                // A marker holding more than one employee fills the list from its embedded JSON,
                // and a single-employee marker opens that employee's contact page.
                if (markerItem.mSize > 1) {
                    try {
                        JSONArray employeeItems = new JSONArray(markerItem.getEmployeeItems());
                        List<EmployeeSimpExt> items = new ArrayList<>();
                        for (int i = 0; i < employeeItems.length(); i++) {
                            JSONObject employeeResult = employeeItems.getJSONObject(i).getJSONObject("el");
                            String ei = employeeResult.getString("ei");
                            String en = employeeResult.getString("en");
                            // isNull is also true when the key is missing, so absent optional
                            // fields become "", which the adapter treats as empty; for example no
                            // "phone" means the dial button does nothing.
                            String dn = employeeResult.isNull("dn") ? "" : employeeResult.getString("dn");
                            String jt = employeeResult.isNull("jt") ? "" : employeeResult.getString("jt");
                            String url = employeeResult.isNull("url") ? "" : employeeResult.getString("url");
                            String phone = employeeResult.isNull("phone") ? "" : employeeResult.getString("phone");
                            EmployeeSimpExt empSimpExt = new EmployeeSimpExt();
                            empSimpExt.setOpId(ei);
                            empSimpExt.setName(en);
                            empSimpExt.setDeptName(dn);
                            empSimpExt.setJobTitle(jt);
                            // The embedded JSON carries no distance, so 0 is set and rows show "0"
                            // through the meter format.
                            empSimpExt.setDistance(0);
                            empSimpExt.setIconUrl(url);
                            empSimpExt.setPhone(phone);
                            items.add(empSimpExt);
                        }
                        EmployeeAdapter adapter = new EmployeeAdapter(EmployeeDistributionActivity.this, items);
                        mListView.setAdapter(adapter);
                        adjustHeight(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(EmployeeDistributionActivity.this, ContactHomeActivity.class);
                    // Passes the marker's id under the "employeeId" extra to the contact page.
                    intent.putExtra("employeeId", markerItem.getEmployeeId());
                    startActivity(intent);
                }
                return false;
            }
        });
        mClusterManager.setOnMapDragListener(new ClusterManager.OnMapDragListener() {
            @Override
            public void onMapDragStart() {
                // Shows the "?" placeholder and searching tip when a drag starts, but not during a
                // search.
                if(!isSearching) {
                    mNearbyNumberTv.setText("?");
                    mSearchTipTv.setText(R.string.nearby_searching);
                }
            }

            @Override
            public void onMapDrapFinish() {
                // loadCenterEmployees checks isSearching itself, so drags during a search do not
                // refresh the list.
                loadCenterEmployees();
            }
        });

        // The full location request goes out first, then the location client gets its options and
        // starts, and finally the nearby request for the default center is sent.
        loadEmployeeLocation();
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        loadCenterEmployees();
    }

    /**
     * 获取定位的结果
     */
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores empty fixes and fixes that arrive when there is no map view.
            if (location == null || mMapView == null)
                return;
            // Saved so the location button can move the map to this point.
            mLocationLL = new LatLng(location.getLatitude(), location.getLongitude());
            logger.debug("xxxxxxx");
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100) // 方向
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // 获取地址位置数据
            mPlace = "";
            // City, district, street and street number are joined with no separators, and each
            // empty part is skipped.
            mPlace += TextUtils.isEmpty(location.getCity()) ? "" : location
                    .getCity();
            mPlace += TextUtils.isEmpty(location.getDistrict()) ? "" : location
                    .getDistrict();
            mPlace += TextUtils.isEmpty(location.getStreet()) ? "" : location
                    .getStreet();
            mPlace += TextUtils.isEmpty(location.getStreetNumber()) ? ""
                    : location
                    .getStreetNumber();
            // If every part was empty, the text "未知" is shown instead of a blank.
            mPlace = TextUtils.isEmpty(mPlace) ? "未知" : mPlace;
            mLocationTv.setText(mPlace);
        }
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the map view is destroyed, so no more fixes come in during
        // teardown.
        mLocationClient.stop();
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Builds a status with only a zoom, so the map animates back to the default zoom and keeps
        // its current center.
        mMapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }

    /**
     * Binds EmployeeSimpExt rows for the nearby list and for the employees inside a clustered
     * marker, with a dial button, a contact page button, an avatar and a formatted distance.
     */
    private class EmployeeAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        private List<EmployeeSimpExt> items;

        public EmployeeAdapter(Context context, List<EmployeeSimpExt> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public EmployeeSimpExt getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view when the list supplies one; the click listeners below are set
            // again on each bind so they capture the current row's employee.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_employee,
                        parent, false);
            }
            final EmployeeSimpExt ese = getItem(position);
            ImageButton ib = (ImageButton) convertView.findViewById(R.id.phone_ib);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the dialer with the number filled in only when the phone is not "",
                    // and ACTION_DIAL does not place the call by itself.
                    if (!"".equals(ese.getPhone())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ese.getPhone()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            ImageButton moreIb = (ImageButton) convertView.findViewById(R.id.more_ib);
            moreIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EmployeeDistributionActivity.this, ContactHomeActivity.class);
                    intent.putExtra("employeeId", ese.getOpId());
                    startActivity(intent);
                }
            });

            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView subTitleTv = (TextView) convertView.findViewById(R.id.sub_title_tv);
            nameTv.setText(ese.getName());
            StringBuffer buffer = new StringBuffer();
            buffer.append(TextUtils.isEmpty(ese.getDeptName()) ? "" :
                    ese.getDeptName());
            // Adds the separator only when both parts are present, for example "Sales" and
            // "Manager" give "Sales | Manager", and a job title alone gives "Manager".
            if (!TextUtils.isEmpty(buffer)
                    && !TextUtils.isEmpty(ese.getJobTitle())) {
                buffer.append(" | ");
            }
            buffer.append(TextUtils.isEmpty(ese.getJobTitle()) ? "" :
                    ese.getJobTitle());
            subTitleTv.setText(buffer);

            ImageView headIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            // Falls back to the default head image while loading, on failure, or for an empty url,
            // as set in mDisplayImageOptions, and draws it with CircleDisplayer.
            mImageLoader.displayImage(ese.getIconUrl(), headIv,
                    mDisplayImageOptions);
            TextView distanctTv = (TextView) convertView.findViewById(R.id.distance_tv);
            distanctTv.setText(getDistanceStr(ese.getDistance()));
            //Place
            TextView placeTV = (TextView) convertView.findViewById(R.id.tv_item_employee_place);
            placeTV.setText(ese.getPlace());
            return convertView;
        }

        private String getDistanceStr(double distance) {
            // Distances above 500000 m show the very-far text, distances under 1000 m show whole
            // meters, and the rest show kilometers, for example 1500 gives "1.50" and exactly
            // 500000 gives "500.00".
            if (distance > 500000) {
                return getString(R.string.distance_very_far);
            } else {
                if (distance < 1000) {
                    return getString(R.string.distance_meter,
                            mDecimalFormat.format(distance));
                } else {
                    return getString(R.string.distance_kilometer,
                            mKilometerFormat.format(distance / 1000));
                }
            }
        }
    }

    /**
     * 更新最近一段时间的员工已知位置
     *
     */
    private class LocationRenderResponseListener extends BasicResponseListener<JSONObject> {

        public LocationRenderResponseListener() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Shows a failure toast; the markers already on the map stay in place.
            ToastUtil.toast(EmployeeDistributionActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Rebuilds tempItems from the response's "data" array and redraws the cluster manager with
         * it, and a response whose "success" is false changes nothing.
         */
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                if (jsonObject.getBoolean("success")) {
                    // 刷新时替换旧的位置数据
                    tempItems.clear();
                    JSONArray markers = jsonObject.getJSONArray("data");
                    for (int i = 0; i < markers.length(); i++) {
                        JSONObject markerObj = markers.getJSONObject(i);
                        JSONObject locationJson = markerObj.getJSONObject("position");
                        double lat = locationJson.getDouble("latitude");
                        double lng = locationJson.getDouble("longitude");
                        // The server-sent size decides whether the marker shows a name or a head
                        // count.
                        int size = markerObj.getInt("size");
                        LatLng latLng = new LatLng(lat, lng);
                        MarkerItem markerItem = new MarkerItem(latLng, size);
                        JSONArray employeeItems = markerObj.getJSONArray("items");
                        // Reads id and name from the first entry, so every marker in the response
                        // needs a non-empty "items" array.
                        markerItem.setEmployeeId(employeeItems.getJSONObject(0).getJSONObject("el").getString("ei"));
                        markerItem.setName(employeeItems.getJSONObject(0).getJSONObject("el").getString("en"));
                        // The raw items array is kept as a string, so both the search filter and
                        // the cluster-item click can parse it again.
                        markerItem.setEmployeeItems(String.valueOf(employeeItems));
                        tempItems.add(markerItem);
                    }
                    mClusterManager.clearItems();
                    mClusterManager.addItems(tempItems);
                    mClusterManager.cluster();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 当前地图中心点员工显示
     *
     */
    private class NearbyEmployeesResponseListener extends BasicResponseListener<JSONObject> {

        public NearbyEmployeesResponseListener() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or error alike and puts back the normal tip in place of the
            // "searching" one shown at drag start.
            mSearchTipTv.setText("附近员工");
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                if (jsonObject.getBoolean("success")) {
                    // JsonUtil turns each element of "data" into an EmployeeSimpExt, so these rows
                    // carry the server's distance and place.
                    List<EmployeeSimpExt> items = JsonUtil.toBeanList(
                            jsonObject.getJSONArray("data"), EmployeeSimpExt.class);
                    EmployeeAdapter adapter = new EmployeeAdapter(EmployeeDistributionActivity.this, items);
                    mListView.setAdapter(adapter);
                    // The same count goes to both the map-side label and the list header.
                    mNearbyNumberTv.setText(items.size() + "");
                    adjustHeight(adapter);
                    tvNumber.setText(items.size() + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A clusterable map point: it holds a position, the head count that decides its label, the id
     * and name of its first employee, and the employees' JSON array as a string for searching and
     * for building the list.
     */
    private class MarkerItem implements ClusterItem {
        private final LatLng mPosition;

        /**
         * The default of 1 is always overwritten, because the only constructor sets the size.
         */
        private int mSize = 1;

        private String employeeId;
        private String name;
        private String employeeItems;

        public MarkerItem(LatLng latLng, int size) {
            mPosition = latLng;
            mSize = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // Markers with more than one employee show the count followed by "个人", for example
            // size 3 shows "3个人", and single markers show the employee's name.
            if (mSize > 1) {
                //multi employees' bitmap
                return BitmapDescriptorFactory.fromView(
                        createMyBitmap(mSize + "个人", mSize));
            } else {
                //single employee's bitmap
                return BitmapDescriptorFactory.fromView(
                        createMyBitmap(this.getName(), mSize));
            }
        }

        private void setEmployeeId(String employeeId) {
            this.employeeId = employeeId;
        }

        private String getEmployeeId() {
            return employeeId;
        }

        /**
         * Returns the JSON array text that the search filter and the cluster-item click both parse
         * with new JSONArray.
         */
        public String getEmployeeItems() {
            return employeeItems;
        }

        public void setEmployeeItems(String employeeItems) {
            this.employeeItems = employeeItems;
        }
    }

}
