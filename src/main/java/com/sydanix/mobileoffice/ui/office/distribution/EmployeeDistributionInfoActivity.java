/*
 * Shows one employee's profile, clock-in status and last position on a Baidu map. The
 * DistributionPerson comes from the intent, and the profile is fetched through the loading base
 * class. getLoadConfig builds its request from the person that onPreLoad reads. onLoadFinish then
 * inflates the layout, parses the reply into an Employee, and runs init followed by initData. init
 * creates the map and the marker view that initData later turns into a marker, so the two must run
 * in that order.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DistributionPerson;
import com.sydanix.mobileoffice.data.Employee;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 员工分布情况--详情页面
 */
public class EmployeeDistributionInfoActivity extends LoadingBaseActivity implements BaiduMap.OnMapLoadedCallback{

    private CircleImageView imgvIcon;
    private TextView tvName;
    private TextView tvJobNum;
    private TextView tvDept;
    private TextView tvJobTitle;
    private TextView tvPhone;
    private TextView tvClockTime;
    private TextView tvClockPlace;
    private TextView tvTime;
    private TextView tvPlace;
    private LinearLayout llSendMessage;
    private LinearLayout llCall;

    /**
     * Profile parsed from the server reply; it stays null until onLoadFinish runs.
     */
    private Employee mEmployee;
    /**
     * Person passed in the intent; it supplies the id for the request, the clock-in data, the
     * place text and the map coordinates.
     */
    private DistributionPerson person;

    // 声明一个装载了照片的ImageLoader对象
    private ImageLoader mImageLoader;

    // 声明一个显示头像用的DisplayImageOptions对象
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Created in init, so it is null until loading has finished; the lifecycle methods below check
     * for that.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MapStatus mMapStatus;

    /**
     * Inflated by createMyBitmap and drawn into a bitmap by initData's delayed task.
     */
    private View markerView;
    /**
     * Zoom used both for the first centring in initData and again in onMapLoaded.
     */
    private static final float DEFAULT_ZOOM = 18;

    public EmployeeDistributionInfoActivity() {
        // The ImageLoader singleton is taken at construction, so it is ready for both init and
        // createMyBitmap.
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onPreLoad(savedInstanceState);

        person = (DistributionPerson) getIntent().getSerializableExtra("person");
    }

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> param = new HashMap<>();
        param.put("orgType", 0);
        // The request asks for the contact detail with orgType 0 and the employee id taken from
        // the intent's person.
        param.put("employeeId", person.getEi());
        return new LoadConfig(getString(R.string.contact_detail), "",
                AppConfig.NetWork.URI_FETCH_CONTACT_DETAIL, param);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject data) throws Exception {
        setContentView(R.layout.activity_employee_distribution_info);

        // Only the reply's "data" object is mapped onto Employee; if that key is missing
        // getJSONObject throws, and the exception leaves onLoadFinish as its signature allows.
        mEmployee = JsonUtil.toBean(data.getJSONObject("data"), Employee.class);

        init();
        initData();
    }

    private void init() {
        // 显示头像用的DisplayImageOptions对象的实例化
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                        // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.mipmap.ic_mine_head)
                        // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        // 设置成圆形图片
                .displayer(new CircleDisplayer()).build();

        // The display options must be built first, because both this avatar and the marker avatar
        // in createMyBitmap use them.
        imgvIcon = (CircleImageView) findViewById(R.id.imgv_employee_distribution_info_icon);
        mImageLoader.displayImage(mEmployee.getUserIconUrl(), imgvIcon, mDisplayImageOptions);

        tvName = (TextView) findViewById(R.id.tv_employee_distribution_info_name);
        tvName.setText(mEmployee.getName());

        tvJobNum = (TextView) findViewById(R.id.tv_employee_distribution_info_job_num);
        tvJobNum.setText("工号：" + mEmployee.getJobNum());

        tvDept = (TextView) findViewById(R.id.tv_employee_distribution_info_dept);
        // An empty department or job title is shown as "未分配".
        tvDept.setText(TextUtils.isEmpty(mEmployee.getDeptName()) ? "未分配" : mEmployee.getDeptName());

        tvJobTitle = (TextView) findViewById(R.id.tv_employee_distribution_info_job_title);
        tvJobTitle.setText(TextUtils.isEmpty(mEmployee.getJobTitle()) ? "未分配" : mEmployee.getJobTitle());

        tvPhone = (TextView) findViewById(R.id.tv_employee_distribution_info_phone);
        tvPhone.setText(mEmployee.getPhone());

        tvClockTime = (TextView) findViewById(R.id.tv_employee_distribution_info_clock_time);
        // A clock time of 0 means no clock-in and shows "无"; any other value is formatted as a
        // full date-time.
        if (person.getClockTime() == 0) {
            tvClockTime.setText("无");
        } else {
            tvClockTime.setText(DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        // Only a clock-in on a day other than today turns red; never clocked in and clocked in
        // today both keep the normal colour. For example, a clock-in from last week shows in
        // money_red.
        if (person.getClockTime() == 0) {
            tvClockTime.setTextColor(getResources().getColor(R.color.main_text));
        } else {
            if (DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd").equals(DateUtil.getCurrDate())) {
                tvClockTime.setTextColor(getResources().getColor(R.color.main_text));
            } else {
                tvClockTime.setTextColor(getResources().getColor(R.color.money_red));
            }
        }

        tvClockPlace = (TextView) findViewById(R.id.tv_employee_distribution_info_clock_place);
        // Whatever StringUtils.isNull treats as missing is shown as "无".
        tvClockPlace.setText((StringUtils.isNull(person.getClockPlace())) ? "无" : person.getClockPlace());

        tvTime = (TextView) findViewById(R.id.tv_employee_distribution_info_time);
        tvTime.setText(DateUtil.getDateStr(person.getTime(), "yyyy-MM-dd HH:mm:ss"));

        tvPlace = (TextView) findViewById(R.id.tv_employee_distribution_info_place);
        tvPlace.setText(person.getPlace());

        llSendMessage = (LinearLayout) findViewById(R.id.ll_employee_distribution_info_send_message);

        llCall = (LinearLayout) findViewById(R.id.ll_employee_distribution_info_call);
        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials the number carried by the intent's person, using the dialer rather than
                // calling directly.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + person.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // The map is built in code with the scale, zoom and compass controls turned off, then
        // added to map_container.
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.map_container);
        // 百度地图相应的设置
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mapOptions.compassEnabled(false);

        mMapView = new MapView(this, mapOptions);
        rootLayout.addView(mMapView);

        mBaiduMap = mMapView.getMap();
        // Registers this activity so onMapLoaded runs once the map has loaded.
        mBaiduMap.setOnMapLoadedCallback(this);

        // The marker view is prepared now with the person's name and avatar, and initData turns it
        // into a map marker later.
        createMyBitmap(person.getEn(), person.getUrl());
    }

    private void initData() {
        double oldLatitude = person.getLat();
        double oldLongitude = person.getLon();
        final LatLng latLng = new LatLng(oldLatitude, oldLongitude);
        // Centres the map on the person's coordinates at DEFAULT_ZOOM.
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(DEFAULT_ZOOM).build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(update);

        // fromView draws markerView as it looks 500 ms from now. The avatar therefore appears on
        // the marker only if the image loader has filled it in by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 将View元素绘制为Bitmap，以添加到地图。
                BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerView);
                // 创建MarkerOptions,用于向地图添加Marker。
                MarkerOptions option = new MarkerOptions().position(latLng).icon(bd);
                // 向地图添加Marker并显示。
                mBaiduMap.addOverlay(option);
            }
        }, 500);
    }

    /**
     * 为地图获取定位人自定义标志
     */
    private void createMyBitmap(String name, String userIcon) {
        markerView = View.inflate(this, R.layout.employee_map_marker, null);

        TextView tvName = (TextView) markerView.findViewById(R.id.tv_employee_map_marker_name);
        CircleImageView imgvIcon = (CircleImageView) markerView.findViewById(R.id.imgv_employee_map_marker_icon_1);

        tvName.setText(name);
        mImageLoader.displayImage(userIcon, imgvIcon, mDisplayImageOptions);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mMapView exists only after loading has finished, so pause and resume before that skip
        // the map.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity's own teardown runs first, then the map view is destroyed if it was ever
        // created.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onMapLoaded() {
        // Only the zoom is set here, so the view animates back to DEFAULT_ZOOM once the map has
        // loaded.
        mMapStatus = new MapStatus.Builder().zoom(DEFAULT_ZOOM).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }
}
