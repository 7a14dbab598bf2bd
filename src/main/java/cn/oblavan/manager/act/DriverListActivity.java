/*
 * Lists drivers in pages of twenty through the shared ListActivity machinery, sending a latitude
 * and longitude with each page request. The starting position comes from saved preferences, and a
 * location callback can overwrite it with a fresh fix. Tapping a row asks for confirmation and
 * then opens the dialer with that row's tel value, while the filter icon only shows a toast.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.MyDriverAdapter;
import cn.oblavan.manager.root.ListActivity;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.LocationUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;

import com.amap.api.location.AMapLocation;

import java.util.Map;

import org.xutils.view.annotation.Event;

/**
 * Describe:司机列表
 */

public class DriverListActivity extends ListActivity {
    private LocationUtil mLocationUtil;
    private double mLat;
    private double mLon;
    private DialogUtils mDialogUtils;

    @Override
    public void initAdapter() {
        setFromType(2);
        setTitle("司机列表");
        mLocationUtil = new LocationUtil(this, 2000L, false);
        // Double.parseDouble throws if the stored value is not a number, so setup fails in that
        // case.
        mLat = Double.parseDouble(SharedPreUtil.getLatitude(this));
        mLon = Double.parseDouble(SharedPreUtil.getLongitude(this));
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.screen);
        //设置listView分割线高度
        getListView().setDividerHeight(0);
        mAdapter = new MyDriverAdapter(this,dataLists);
        initListener();
    }
    @Override
    public void getWebData() {
        ReParam rp = new ReParam();
        rp.put("page",page);
        // page_count fixes the page size at twenty, while page comes from the base class.
        rp.put("page_count",20);
        rp.put("latitude",mLat);
        rp.put("longitude",mLon);
        doRequest("/user/account/favorites",rp,0,"加载中...",true);
    }

    @Override
    public void onChildComplete(String result, int type) {
        // Ends the pull-to-refresh animation and swaps the empty layout for the list on every
        // reply.
        lvDatas.onRefreshComplete();
        mEmptyLayout.complete(lvDatas);
    }

    private void initListener(){
        mAdapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map dataMap, int position) {
                // A new dialog is built on each row tap. The number is captured in the final tel,
                // so the confirm button dials the row that was tapped.
                mDialogUtils = new DialogUtils(DriverListActivity.this);
                final String tel = getData(dataMap,"tel");
                mDialogUtils.setData(getString(R.string.sure_call) + tel,"取消","确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtils.hideDialog();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + tel);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                mDialogUtils.initDialog();
            }
        });
        mLocationUtil.setLocationListeners(new LocationUtil.ILocation() {
            @Override
            public void doLocation(AMapLocation aMapLocation) {
                // The coordinates change only on a successful fix. Location is stopped after the
                // first callback whatever its result, so later requests keep that one position.
                if(aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                    mLat = aMapLocation.getLatitude();
                    mLon = aMapLocation.getLongitude();
                }
                mLocationUtil.stopLocation();
            }
        });
    }


    @Event({R.id.ivRight})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.ivRight:
                ToastUtil.show(this,"筛选");
                break;

        }
    }
}
