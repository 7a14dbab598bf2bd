/*
 * Lets the user look up a car by number and returns the chosen car to the caller. Every change to
 * the search text sends a "/car/query" request with type 3 and then rewrites the box in upper
 * case. Each successful non-empty reply replaces carLists, which the adapter shows. Tapping a row
 * sets a RESULT_OK result with the car's id and the type text shown in that row, then finishes.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.CarQueryAdapter;
import cn.oblavan.manager.entity.CarBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ClearEditText;
import cn.oblavan.manager.wight.EmptyLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_select_car)
public class SelectCarActivity extends RootActivity {

    @ViewInject(R.id.lv_car)
    ListView lvCar;
    @ViewInject(R.id.cet_car_search)
    ClearEditText cetCarSearch;
    @ViewInject(R.id.mEmptyLayout)
    private EmptyLayout emptyLayout;
    /**
     * Rows from the latest non-empty reply, shared with adapter.
     */
    private List<CarBean.DataBean> carLists = new ArrayList<>();
    private ReParam rp = new ReParam();
    private CarQueryAdapter adapter;

    @Override
    public void initData() {
        adapter = new CarQueryAdapter(this, carLists);
        lvCar.setAdapter(adapter);
        initListeners();
    }

    private void initListeners() {

        cetCarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The query uses the text as typed, before the upper-case rewrite below, and is
                // skipped while the box is empty after trimming.
                input_Car = cetCarSearch.getText().toString().trim();
                if (input_Car != null && !input_Car.isEmpty()) {
                    searChCar(input_Car);
                }

                // re-set the text in upper case without triggering this watcher again
                cetCarSearch.removeTextChangedListener(this);
                cetCarSearch.setText(sequence.toString().toUpperCase());
                // The cursor is put at the end of the rewritten text.
                cetCarSearch.setSelection(sequence.toString().length());
                cetCarSearch.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        lvCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                int carId = carLists.get(position).getId();
                // The type name is read from the tapped row's ViewHolder, so the returned value is
                // whatever the adapter displayed rather than a field of the bean.
                CarQueryAdapter.ViewHolder holder = (CarQueryAdapter.ViewHolder) itemView.getTag();
                String carType = holder.tvCarNumType.getText().toString().trim();
                setResult(RESULT_OK, new Intent().putExtra("car_type_name", carType).putExtra("id", carId));
                finish();
            }
        });

        emptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                // Retry resends the last text read by the watcher.
                searChCar(input_Car);
            }
        }, false);
    }

    private String input_Car;
    /**
     * Every car query uses this same code, so replies from earlier keystrokes are not told apart
     * and the last one to arrive fills the list.
     */
    private final int doCarQuery = 100;
    private void searChCar(String carNumber) {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("car_number", carNumber);
        rp.put("type",3);
        doRequest("/car/query", rp, doCarQuery, true);
    }

    @Override
    public void onComplete(String result, int code) {
        if (code==doCarQuery) {
            if (isSuccess(result)) {
                try {
                    CarBean carBean = new Gson().fromJson(result, CarBean.class);
                    List<CarBean.DataBean> list = carBean.getData();
                    // Only a non-null, non-empty list replaces the rows; otherwise the no-data
                    // view is shown.
                    if (list != null && list.size() > 0) {
                        carLists.clear();
                        emptyLayout.complete(lvCar);
                        carLists.addAll(list);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    emptyLayout.noDatas(lvCar, R.mipmap.default_message, getString(R.string.no_data));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                emptyLayout.failure(lvCar, R.mipmap.default_network, getMsg(result));
            }
        }
    }

    @Override
    public void onFailure(String error) {
        ToastUtil.show(this, error);
        // The failure view is shown only while no cars are listed; otherwise the toast alone
        // reports the error.
        if (carLists.size() == 0)
            emptyLayout.failure(lvCar, R.mipmap.default_network, error);
    }

    @Event({R.id.tv_cancel})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
