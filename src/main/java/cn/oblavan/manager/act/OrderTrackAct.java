/*
 * Shows one order's route and status history on an AMap map and in a list. The route response
 * draws a smoothed driving line and marks the waypoints. The finish, arrive and start positions
 * are then turned into addresses by a chain of asynchronous reverse-geocode lookups; each result
 * appends a row to routeList and may start the next lookup. Tabs switch the single ListView
 * between the route adapter and a track adapter whose data is requested when that tab is chosen,
 * and a checkbox switches either list between all rows and its first two. A location client
 * created in activate feeds the map's location layer, and tapping a receipt thumbnail opens an
 * ImageWatcher, which also gets first claim on back presses.
 */
package cn.oblavan.manager.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.OrderRouteAdapter;
import cn.oblavan.manager.adapters.OrderTrackAdapter;
import cn.oblavan.manager.entity.ReceiptList;
import cn.oblavan.manager.entity.RouteBean;
import cn.oblavan.manager.entity.RouteItemBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.MapUtil;
import cn.oblavan.manager.utils.OrderUtil;
import cn.oblavan.manager.utils.PathSmoothTool;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.ImageWatcher;
import cn.oblavan.manager.wight.MessagePicturesLayout;
import cn.oblavan.manager.wight.RadioButtonPlus;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_order_track)
public class OrderTrackAct extends RootActivity implements AMapLocationListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, MessagePicturesLayout.Callback {
    /**
     * Read from the "mapkey" extra and sent as order_id in both the route and the history request.
     */
    private String mOrderId;
    /**
     * Read from the "stringkey" extra, defaulting to 0; it is only used to pick the title text.
     */
    private int mStatus;
    @ViewInject(R.id.rb_track)
    private RadioButtonPlus rbTrack;
    @ViewInject(R.id.rb_route)
    private RadioButtonPlus rbRoute;
    @ViewInject(R.id.rg_tab)
    private RadioGroup rgTab;
    @ViewInject(R.id.cb_show_hide)
    private CheckBox cbShowHide;
    @ViewInject(R.id.lv_list)
    private ListView lvList;
    @ViewInject(R.id.id_mapview)
    private MapView mMapView;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient mapLocationClient = null;
    /**
     * Created the first time the track tab is selected, before doTrack is sent, so setTrackList
     * can notify it when the history arrives.
     */
    private OrderTrackAdapter trackAdapter;
    private OrderRouteAdapter routeAdapter;
    private AMap aMap;
    /**
     * A single parameter object shared by both requests; it is cleared before each use so an
     * order_id never lingers from the previous call.
     */
    private ReParam rp = new ReParam();
    /**
     * Request codes passed to doRequest and handed back as the method argument of onComplete,
     * which switches on them to pick the parser.
     */
    private final int doRoute = 100;
    private final int doTrack = 101;
    /**
     * trackList holds the full history from the last response; trackList2 holds its first two
     * entries, or is the same list object when there are two or fewer.
     */
    private List<Map> trackList;
    private List<Map> trackList2;
    /**
     * routeList is rebuilt on each route response and then extended by each reverse-geocode
     * result; routeList2 is the collapsed copy of its first two rows.
     */
    private List<RouteItemBean> routeList;
    private List<RouteItemBean> routeList2;
    /**
     * These are the lists the adapters were built with; their contents are replaced in place and
     * the fields are never reassigned, so the adapters keep seeing the current rows.
     */
    private List<Map> listTrack = new ArrayList<>();
    private List<RouteItemBean> listRoute = new ArrayList<>();
    /**
     * Set when the route has a finish position or the newest history entry has order_status 8;
     * while true, switching tabs reuses the cached lists instead of asking the server again.
     */
    private boolean isFinish;
    private String addressDetail;
    private GeocodeSearch geocoderSearch;
    /**
     * Mark which reverse-geocode result is expected next; the chain sets one at a time, and
     * onRegeocodeSearched checks them in the order finish, arrive, start and clears the one it
     * handles.
     */
    private boolean isGetFinish;
    private boolean isGetArrive;
    private boolean isGetStart;
    private ImageWatcher vImageWatcher;
    /**
     * Kept in fields because the geocode callbacks run after onComplete returns and still need the
     * waypoints, coordinates and last times from this response.
     */
    private RouteBean routeBean;
    private RouteBean.DataBean.FinishLocationBean finish_location;
    private RouteBean.DataBean.ArriveLocationBean arrive_location;
    private RouteBean.DataBean.StartLocationBean start_location;
    private LocationSource.OnLocationChangedListener mLocationListener;
    /**
     * True once a car marker has been drawn for the current route response; onComplete resets it
     * so each response draws at most one car.
     */
    private boolean hadCar;

    /**
     * Reads the order from the intent, sets up the map, shows the route list and requests the
     * route, then builds the image viewer and installs the listeners.
     */
    @Override
    public void initData() {
        headBack();
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("mapkey");
        mStatus = intent.getIntExtra("stringkey", 0);
        setHeadName(OrderUtil.setStatusStr(mStatus));
        // MapView needs onCreate with the saved bundle before getMap returns a usable map and
        // before the lifecycle calls forwarded in onResume, onPause and onDestroy.
        mMapView.onCreate(getSaveBundle());
        aMap = mMapView.getMap();
        MapUtil.setComMap(mMapView, aMap, this);
        routeAdapter = new OrderRouteAdapter(OrderTrackAct.this, listRoute).setPictureClickCallback(this);
        lvList.setAdapter(routeAdapter);
        // The route branch of onComplete calls latlonForAddress, which uses geocoderSearch; that
        // object is only created in initListener at the end of this method.
        doRoute(mOrderId);
        // The viewer loads each full picture as a Bitmap through Glide and forwards Glide's start,
        // ready and failure callbacks unchanged to the viewer's own callback.
        vImageWatcher = ImageWatcher.Helper.with(this)
                .setErrorImageRes(R.mipmap.error_picture)
                .setLoader(new ImageWatcher.Loader() {
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        lc.onResourceReady(resource);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        lc.onLoadStarted(placeholder);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        lc.onLoadFailed(errorDrawable);
                                    }
                                });
                    }
                })
                .create();
        initListener();
    }

    /**
     * Creates the reverse geocoder that the route chain depends on and wires the tab group and the
     * show-all checkbox.
     */
    private void initListener() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab puts its adapter on the shared ListView, then either refills from
                // cached data or asks the server again.
                switch (checkedId) {
                    case R.id.rb_route:
                        if (routeAdapter == null) {
                            routeAdapter = new OrderRouteAdapter(OrderTrackAct.this, listRoute).setPictureClickCallback(OrderTrackAct.this);
                        }
                        lvList.setAdapter(routeAdapter);
                        // Cached rows are reused only when the order is marked finished and the
                        // visible list already has rows; the checkbox picks the full or the
                        // two-row list.
                        if (isFinish && listRoute.size() > 0) {
                            if (listRoute.size() > 0) {
                                listRoute.clear();
                            }
                            if (cbShowHide.isChecked()) {
                                if (routeList != null) {
                                    listRoute.addAll(routeList);
                                    routeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (routeList2 != null) {
                                    listRoute.addAll(routeList2);
                                    routeAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Otherwise the route is fetched again, and onComplete with the
                            // geocode chain rebuilds routeList and listRoute from scratch.
                            doRoute(mOrderId);
                        }
                        break;
                    case R.id.rb_track:
                        if (trackAdapter == null) {
                            trackAdapter = new OrderTrackAdapter(OrderTrackAct.this, listTrack);
                        }
                        lvList.setAdapter(trackAdapter);
                        // Same reuse rule as the route tab; listTrack only has rows after a
                        // history response has been shown once.
                        if (isFinish && listTrack.size() > 0) {
                            if (listTrack.size() > 0) {
                                listTrack.clear();
                            }
                            if (cbShowHide.isChecked()) {
                                if (trackList != null) {
                                    listTrack.addAll(trackList);
                                    trackAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (trackList2 != null) {
                                    listTrack.addAll(trackList2);
                                    trackAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // The history response lands in onComplete under doTrack and is shown
                            // through setTrackList.
                            doTrack(mOrderId);
                        }
                        break;
                }
            }
        });
        // Refills the list of whichever tab is checked: all rows when checked, the first-two copy
        // when unchecked; if the chosen source list is still null, the visible list is left
        // cleared.
        cbShowHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rbRoute.isChecked()) {
                    if (listRoute.size() > 0) {
                        listRoute.clear();
                    }
                    if (isChecked) {
                        if (routeList != null) {
                            listRoute.addAll(routeList);
                            routeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (routeList2 != null) {
                            listRoute.addAll(routeList2);
                            routeAdapter.notifyDataSetChanged();
                        }

                    }
                } else if (rbTrack.isChecked()) {
                    if (listTrack.size() > 0) {
                        listTrack.clear();
                    }
                    if (isChecked) {
                        if (trackList != null) {
                            listTrack.addAll(trackList);
                            trackAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (trackList2 != null) {
                            listTrack.addAll(trackList2);
                            trackAdapter.notifyDataSetChanged();
                        }

                    }

                }
            }
        });
    }

    /**
     * Requests the order's route and stop locations; the reply comes back to onComplete with the
     * doRoute code.
     */
    private void doRoute(String orderId) {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("order_id", orderId);
        doRequest("/order/location", rp, doRoute, true);
    }

    /**
     * Requests the order's status history; the reply comes back to onComplete with the doTrack
     * code.
     */
    private void doTrack(String orderId) {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("order_id", orderId);
        doRequest("/order/history", rp, doTrack, true);
    }

    /**
     * 通过经纬度获取地址详情
     */
    private void latlonForAddress(LatLonPoint point) {
        // Looks up an address within 200 metres of the point, with coordinates in AMap's own
        // system; the answer arrives later in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Parses server replies by request code. Route replies redraw the map and start the address
     * chain; history replies refresh the track list and the isFinish flag.
     */
    @Override
    public void onComplete(String data, int method) {
        switch (method) {
            case doRoute:
                if (isSuccess(data)) {
                    try {
                        // Cleared before parsing so this response can place its own car marker.
                        hadCar = false;
                        routeBean = new Gson().fromJson(data, RouteBean.class);
                        if (routeList == null) {
                            routeList = new ArrayList<>();
                        } else {
                            routeList.clear();
                        }
                        List<RouteBean.DataBean.OrderTrackBean> order_track;//行车轨迹
                        List<RouteBean.DataBean.WaypointLocationBean> waypoint_location;//站点
                        RouteBean.DataBean routeData = routeBean.getData();
                        order_track = routeData.getOrder_track();
                        // The track line is drawn and the camera fitted before any markers are
                        // added.
                        setRouteLine(order_track);
                        finish_location = routeData.getFinish_location();
                        waypoint_location = routeData.getWaypoint_location();
                        arrive_location = routeData.getArrive_location();
                        start_location = routeData.getStart_location();
                        // A finished order is handled entirely by the chain: only the finish
                        // lookup starts here, and the waypoint rows are built once its address
                        // arrives, so the finish row comes first in routeList.
                        if (finish_location.getCur_latitude() != null) {
                            isGetFinish = true;
                            Double latitude = UnitUtil.toDouble(finish_location.getCur_latitude());
                            Double longitude = UnitUtil.toDouble(finish_location.getCur_longitude());
                            latlonForAddress(new LatLonPoint(latitude, longitude));
                            MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_finish);
                            // With hadCar already true, every setMapCar call for the rest of this
                            // response, including those in the chain, draws nothing.
                            hadCar = true;
                            isFinish = true;
                            // Leaves the switch at once, skipping the waypoint and arrive/start
                            // handling below.
                            break;
                        } else {
                            // Rows are added in the server's waypoint order; type 1 rows take the
                            // warehouse name as linker and use the map_ti marker, all other types
                            // use the waypoint's linker and map_xie.
                            if (waypoint_location.size() > 0) {
                                for (int i = 0; i < waypoint_location.size(); i++) {
                                    RouteBean.DataBean.WaypointLocationBean bean = waypoint_location.get(i);
                                    RouteItemBean itemBean = new RouteItemBean();
                                    int type = bean.getType();
                                    itemBean.setType(type);
                                    itemBean.setAddress_detail(bean.getAddress_detail());
                                    if (type == 1) {
                                        itemBean.setLinker(bean.getWarehouse().getName());
                                        Double latitude = UnitUtil.toDouble(bean.getLatitude());
                                        Double longitude = UnitUtil.toDouble(bean.getLongitude());
                                        // Only the first waypoint gets the car marker, because
                                        // setMapCar sets hadCar on its first call.
                                        setMapCar(latitude, longitude);
                                        MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_ti);
                                    } else {
                                        itemBean.setLinker(bean.getLinker());
                                        Double latitude = UnitUtil.toDouble(bean.getLatitude());
                                        Double longitude = UnitUtil.toDouble(bean.getLongitude());
                                        setMapCar(latitude, longitude);
                                        MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_xie);
                                    }
                                    itemBean.setComplete_time(bean.getComplete_time());
                                    List<RouteBean.DataBean.WaypointLocationBean.OrderReceiptBean> order_receipt = bean.getOrder_receipt();
                                    // Receipts are copied as thumb/url pairs only when present;
                                    // otherwise the row's receipt list is not set.
                                    if (order_receipt.size() > 0) {
                                        List<RouteItemBean.OrderReceiptBean> itemBeans = new ArrayList<>();
                                        for (int j = 0; j < order_receipt.size(); j++) {
                                            RouteBean.DataBean.WaypointLocationBean.OrderReceiptBean orderReceiptBean = order_receipt.get(j);
                                            RouteItemBean.OrderReceiptBean receiptBean = new RouteItemBean.OrderReceiptBean();
                                            receiptBean.setThumb(orderReceiptBean.getThumb());
                                            receiptBean.setUrl(orderReceiptBean.getUrl());
                                            itemBeans.add(receiptBean);
                                        }
                                        itemBean.setOrder_receipt(itemBeans);
                                    }
                                    routeList.add(itemBean);
                                }
                            }
                            arrive_location = routeData.getArrive_location();
                            start_location = routeData.getStart_location();
                            // The arrive position wins over the start position; only one of them
                            // is looked up here, and onRegeocodeSearched continues from arrive to
                            // start.
                            if (arrive_location.getCur_latitude() != null) {
                                isGetArrive = true;
                                Double latitude = UnitUtil.toDouble(arrive_location.getCur_latitude());
                                Double longitude = UnitUtil.toDouble(arrive_location.getCur_longitude());
                                latlonForAddress(new LatLonPoint(latitude, longitude));
                                setMapCar(latitude, longitude);
                                MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_arrive);
                            } else if (start_location.getCur_latitude() != null) {
                                isGetStart = true;
                                Double latitude = UnitUtil.toDouble(start_location.getCur_latitude());
                                Double longitude = UnitUtil.toDouble(start_location.getCur_longitude());
                                latlonForAddress(new LatLonPoint(latitude, longitude));
                                setMapCar(latitude, longitude);
                                MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_start);
                            } else {
                                // No lookup follows, so the waypoint rows are shown at once.
                                onRegeocodeSearched(null, 0);
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        // A malformed reply is only logged; nothing is shown, and routeList may
                        // hold rows added before the failure.
                        e.printStackTrace();
                    }

                } else {
                    // Shows the server's message from the failed reply.
                    ToastUtil.show(this, getMsg(data));
                }
                break;
            case doTrack:
                if (isSuccess(data)) {
                    trackList = getLists(data);
                    // The first history entry decides finished state, e.g. entries [status 8,
                    // status 5, …] set isFinish true, while an empty list sets it false.
                    if (trackList.size() > 0 && UnitUtil.toInt(getData(trackList.get(0), "order_status")) == 8) {
                        isFinish = true;
                    } else {
                        isFinish = false;
                    }
                    setTrackList();
                }
                break;
        }
    }

    /**
     * Rebuilds listTrack from trackList, e.g. five entries give trackList2 with entries 0 and 1,
     * and the list shows those two unless the checkbox is checked.
     */
    private void setTrackList() {
        if (listTrack.size() > 0) {
            listTrack.clear();
        }
        if (trackList.size() > 2) {
            trackList2 = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                trackList2.add(trackList.get(i));
            }
            if (!cbShowHide.isChecked()) {//隐藏中间訂單

                listTrack.addAll(trackList2);
            } else {
                listTrack.addAll(trackList);
            }

        } else {
            // With two or fewer entries there is nothing to hide, so both fields point at the same
            // list.
            trackList2 = trackList;
            listTrack.addAll(trackList);
        }
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Request failures of either kind are shown as a toast with the error text.
     */
    @Override
    public void onFailure(String error) {
        ToastUtil.show(this, error);
    }

    /**
     * Tapping the row around the checkbox toggles it, which runs the checkbox listener and refills
     * the visible list.
     */
    @Event({R.id.ll_show_hide})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.ll_show_hide:
                if (!cbShowHide.isChecked()) {
                    cbShowHide.setChecked(true);
                } else {
                    cbShowHide.setChecked(false);
                }

                break;
        }
    }


    /**
     * 平滑行车轨迹后绘制到地图上，并移动视角以显示整条轨迹
     */
    private void setRouteLine(List<RouteBean.DataBean.OrderTrackBean> order_track) {
        // Null or empty track data draws no line and leaves the camera unchanged.
        if (order_track != null && order_track.size() > 0) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < order_track.size(); i++) {
                RouteBean.DataBean.OrderTrackBean bean = order_track.get(i);
                Double lat = UnitUtil.toDouble(bean.getCur_latitude());
                Double lng = UnitUtil.toDouble(bean.getCur_longitude());
                list.add(new LatLng(lat, lng));
            }
            PathSmoothTool pathSmoothTool = new PathSmoothTool();
            // Intensity 4 is passed to the smoothing tool before the points are optimised; an
            // empty or null result draws nothing.
            pathSmoothTool.setIntensity(4);
            List<LatLng> optimizeList = pathSmoothTool.pathOptimize(list);
            if (optimizeList != null && optimizeList.size() > 0) {
                // Drawn as a 25-pixel-wide textured polyline with gradient enabled.
                aMap.addPolyline(new PolylineOptions().addAll(optimizeList).setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture)).useGradient(true).width(25));//以折线的形式在地图上展示行车轨迹
                // Fits the camera to the box around the smoothed points with 200 pixels of
                // padding.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(optimizeList), 200));
            }
        }
    }

    /**
     * Builds the smallest box holding every point; a null list returns the builder with no points
     * included.
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        //包含指定的经纬度点的矩形边界。
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (pointList == null) {
            return builder.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            builder.include(pointList.get(i));
        }
        return builder.build();
    }

    /**
     * Draws the car marker only for the first call after hadCar was reset, so later positions in
     * the same response are ignored.
     */
    private void setMapCar(double latitude, double longitude) {
        if (!hadCar) {
            MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.car);
            hadCar = true;
        }
    }

    /**
     * The map view is resumed after the activity so map rendering follows the activity lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume，执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，暂停地图
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        // The client exists only after activate has run; it is stopped and released here and the
        // field cleared so nothing uses it afterwards.
        if (null != mapLocationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }
    /**
     * Called through LocationSource when the map starts its location layer; it keeps the map's
     * listener and starts a high-accuracy client set to report every 2000 ms with Wi-Fi scans.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mLocationListener = listener;
        if (mLocationListener != null) {
            mapLocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mapLocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            //设置是否强制刷新WIFI
            mLocationOption.setWifiScan(true);
            //设置定位参数
            mapLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mapLocationClient.startLocation();
        }
    }

    /**
     * Stops and releases the client started in activate; it is safe to call when no client exists.
     */
    @Override
    public void deactivate() {
        if (null != mapLocationClient) {
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }

    /**
     * Only a successful fix is passed to the map, which draws the position dot, then zooms to
     * level 17.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mLocationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));//地图缩放
                // Location stops after the first successful fix even though the client was set for
                // repeated updates; the client object stays until deactivate or onDestroy.
                mapLocationClient.stopLocation();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Handles each reverse-geocode answer in the route chain: appends the row for the pending
     * position, starts the next lookup if needed, and re-shows the list.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A result without an address appends nothing and leaves the flag set, so the chain stops
        // there; the rows built so far are shown all the same.
        if (result != null && result.getRegeocodeAddress() != null) {
            addressDetail = result.getRegeocodeAddress().getFormatAddress();
            // Finish row first, then every waypoint row, then the arrive lookup; unlike
            // onComplete, there is no fallback to the start position here, so without arrive data
            // the chain ends after the waypoints.
            if (isGetFinish) {
                RouteItemBean itemBean = new RouteItemBean();
                itemBean.setType(8);
                itemBean.setAddress_detail(addressDetail);
                itemBean.setComplete_time(finish_location.getCur_lasttime());
                routeList.add(itemBean);
                isGetFinish = false;
                List<RouteBean.DataBean.WaypointLocationBean> waypoint_location = routeBean.getData().getWaypoint_location();
                if (waypoint_location.size() > 0) {
                    for (int i = 0; i < waypoint_location.size(); i++) {
                        RouteBean.DataBean.WaypointLocationBean bean = waypoint_location.get(i);
                        RouteItemBean waypointItem = new RouteItemBean();
                        int type = bean.getType();
                        waypointItem.setType(type);
                        waypointItem.setAddress_detail(bean.getAddress_detail());
                        if (type == 1) {
                            waypointItem.setLinker(bean.getWarehouse().getName());
                            Double latitude = UnitUtil.toDouble(bean.getLatitude());
                            Double longitude = UnitUtil.toDouble(bean.getLongitude());
                            // In this branch hadCar is already true from onComplete, so no car
                            // marker is drawn.
                            setMapCar(latitude, longitude);
                            MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_ti);
                        } else {
                            waypointItem.setLinker(bean.getLinker());
                            Double latitude = UnitUtil.toDouble(bean.getLatitude());
                            Double longitude = UnitUtil.toDouble(bean.getLongitude());
                            setMapCar(latitude, longitude);
                            MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_xie);
                        }
                        waypointItem.setComplete_time(bean.getComplete_time());
                        List<RouteBean.DataBean.WaypointLocationBean.OrderReceiptBean> order_receipt = bean.getOrder_receipt();
                        if (order_receipt.size() > 0) {
                            List<RouteItemBean.OrderReceiptBean> itemBeans = new ArrayList<>();
                            for (int j = 0; j < order_receipt.size(); j++) {
                                RouteBean.DataBean.WaypointLocationBean.OrderReceiptBean orderReceiptBean = order_receipt.get(j);
                                RouteItemBean.OrderReceiptBean receiptBean = new RouteItemBean.OrderReceiptBean();
                                receiptBean.setThumb(orderReceiptBean.getThumb());
                                receiptBean.setUrl(orderReceiptBean.getUrl());
                                itemBeans.add(receiptBean);
                            }
                            waypointItem.setOrder_receipt(itemBeans);
                        }
                        routeList.add(waypointItem);
                    }
                }
                if (arrive_location.getCur_latitude() != null) {
                    isGetArrive = true;
                    Double latitude = UnitUtil.toDouble(arrive_location.getCur_latitude());
                    Double longitude = UnitUtil.toDouble(arrive_location.getCur_longitude());
                    latlonForAddress(new LatLonPoint(latitude, longitude));
                }
            } else if (isGetArrive) {
                RouteItemBean itemBean = new RouteItemBean();
                itemBean.setType(5);
                itemBean.setAddress_detail(addressDetail);
                itemBean.setComplete_time(arrive_location.getCur_lasttime());
                routeList.add(itemBean);
                isGetArrive = false;
                if (start_location.getCur_latitude() != null) {
                    isGetStart = true;
                    Double latitude = UnitUtil.toDouble(start_location.getCur_latitude());
                    Double longitude = UnitUtil.toDouble(start_location.getCur_longitude());
                    latlonForAddress(new LatLonPoint(latitude, longitude));
                    setMapCar(latitude, longitude);
                    MapUtil.addComMark(latitude, longitude, aMap, R.mipmap.map_start);
                }
            } else if (isGetStart) {
                RouteItemBean itemBean = new RouteItemBean();
                itemBean.setType(3);
                itemBean.setAddress_detail(addressDetail);
                itemBean.setComplete_time(start_location.getCur_lasttime());
                routeList.add(itemBean);
                isGetStart = false;
            }
        }
        // The shown list is rebuilt after every lookup in the chain, so it grows as each result
        // arrives; a lookup without an address still shows the rows so far.
        if (listRoute.size() > 0) {
            listRoute.clear();
        }
        // With more than two rows, routeList2 takes the first two as the collapsed view. With two
        // or fewer, routeList2 holds them all and the full list is shown.
        if (routeList.size() > 2) {
            // For example, rows [finish, waypoint A, waypoint B] give routeList2 [finish, waypoint
            // A], and only those two show while the checkbox is unchecked.
            routeList2 = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                routeList2.add(routeList.get(i));
            }
            if (!cbShowHide.isChecked()) {//隐藏中间訂單

                listRoute.addAll(routeList2);
            } else {
                listRoute.addAll(routeList);
            }

        } else {
            // Here routeList2 is a separate copy, so later appends to routeList do not change it.
            routeList2 = new ArrayList<>(routeList);
            listRoute.addAll(routeList);
        }
        routeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThumbPicturePress(Map item, int position) {

    }

    /**
     * Opens the viewer on the tapped thumbnail, with every thumbnail, picture URL and receipt of
     * that row.
     */
    @Override
    public void onThumbPictureClick(ImageView iv, List<ImageView> thumbs, List<String> urls, List<ReceiptList> urlList) {
        vImageWatcher.show(iv, thumbs, urls, urlList);
    }

    @Override
    public void onThumbPictureSelect(int position, int width, List<ReceiptList> pictureUrls) {

    }

    /**
     * The viewer gets first claim on back; the activity only finishes when handleBackPressed
     * returns false.
     */
    @Override
    public void onBackPressed() {
        if (!vImageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
