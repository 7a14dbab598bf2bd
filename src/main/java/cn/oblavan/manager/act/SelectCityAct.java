/*
 * Shows a list of regions and returns the one the user picks, or the located city stored in
 * SharedPreUtil. A non-empty cached "cityBean" JSON fills the list at once and turns off the
 * request's last flag. A "/system/dep_list" request is always sent, and a successful reply
 * rebuilds the list and replaces the cache. Both paths look up the id of the region whose name
 * equals the located city, which the location label returns.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.SelectCityAdapter;
import cn.oblavan.manager.entity.CityBean;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_city_select)
public class SelectCityAct extends RootActivity {


    @ViewInject(R.id.lv_question)
    ListView lvList;
    @ViewInject(R.id.tv_loca)
    TextView tvLoca;
    private String loca;
    /**
     * Id of the first region whose name equals loca, or 0 if none matched; a row tap also
     * overwrites it just before finishing.
     */
    private int id;
    private List<CityBean.DataBean> dataBeen = new ArrayList<>();
    private SelectCityAdapter adapter;
    private String city;

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.select_city);
        loca = SharedPreUtil.getCity(this);
        tvLoca.setText(loca);
        // The caller's current city is passed to the adapter.
        city = getIntent().getStringExtra("city");
        if (!getString("cityBean").isEmpty()) {
            CityBean cityBean = new Gson().fromJson(getString("cityBean"), CityBean.class);
            final List<CityBean.DataBean> data = cityBean.getData();
            adapter = new SelectCityAdapter(this, city, data);
            adapter.setOnSelectListener(new SelectCityAdapter.onSelectCityListener() {
                @Override
                public void onClick(CityBean.DataBean item, int position) {
                    // Values are taken from the captured list by position, so they match the
                    // adapter built from that same list.
                    String region_name = data.get(position).getRegion_name();
                    String region = data.get(position).getRegion();
                    SelectCityAct.this.id = data.get(position).getId();
                    setResult(RESULT_OK, new Intent().putExtra("region_name", region_name).putExtra("region", region).putExtra("id", SelectCityAct.this.id));
                    finish();
                }
            });
            lvList.setAdapter(adapter);
            // With cached data shown, false is passed as doRequest's last argument; without a
            // cache loadCity stays true.
            loadCity = false;
            for (int i = 0; i < data.size(); i++) {
                int cityId = data.get(i).getId();
                if (data.get(i).getRegion_name().equals(loca)) {
                    id = cityId;
                    break;
                }
            }
        }

        // No parameters are sent, and onComplete does not check the request code 0.
        doRequest("/system/dep_list", null, 0, "加载中..", loadCity);
    }

    private Boolean loadCity = true;

    @Override
    public void onComplete(String result, int code) {
        if (isSuccess(result)) {
            CityBean cityBean = new Gson().fromJson(result, CityBean.class);
            final List<CityBean.DataBean> list = cityBean.getData();
            adapter = new SelectCityAdapter(this, city, list);
            adapter.setOnSelectListener(new SelectCityAdapter.onSelectCityListener() {
                @Override
                public void onClick(CityBean.DataBean item, int position) {
                    String region_name = list.get(position).getRegion_name();
                    String region = list.get(position).getRegion();
                    SelectCityAct.this.id = list.get(position).getId();
                    setResult(RESULT_OK, new Intent().putExtra("region_name", region_name).putExtra("region", region).putExtra("id", SelectCityAct.this.id));
                    finish();
                }
            });
            lvList.setAdapter(adapter);
            // Only a successful reply is cached, so the next opening of this screen can show it
            // before the request returns.
            setString("cityBean", result);
            for (int i = 0; i < list.size(); i++) {
                int cityId = list.get(i).getId();
                if (list.get(i).getRegion_name().equals(loca)) {
                    id = cityId;
                    break;
                }
            }

        }
    }


    @Override
    public void onFailure(String error) {
        // On failure the cached list, if any, stays in place.
        ToastUtil.show(this, error);
    }

    @Event({R.id.tv_loca})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.tv_loca:
                // Returns the located city's name with the id found by the name match; unlike a
                // row tap, no "region" extra is set here.
                setResult(RESULT_OK, new Intent().putExtra("region_name", tvLoca.getText().toString()).putExtra("id", id));
                finish();
                break;

        }
    }
}
